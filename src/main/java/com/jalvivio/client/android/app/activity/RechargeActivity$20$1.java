/*
 * Custom-dialog callback for the delete confirmation. The confirm-yes button starts a
 * DeleteCardTask on the outer listener's activity, and the dialog is dismissed whichever button
 * was pressed.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

	/**
	 * Deletes the card when the delete confirmation is accepted. */
	final class RechargeActivity$20$1 implements DialogClickListner {
		  @Override
		public final void onClick(int buttonId, Dialog dialog, String editTextValue) {
			if (buttonId == R.id.confirm_yes_btn) {
				outer.activity.new DeleteCardTask()
						.execute(new Void[0]);
			}

			dialog.dismiss();
		}

		RechargeActivity$20$1(final RechargeActivity$20 outer) {
			this.outer = outer;
		}

		final RechargeActivity$20 outer;
	}
