/*
 * Dialog callback for the missing-amount alert that dismisses the dialog only for the OK button
 * id; any other id leaves it open.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

/**
 * Dismisses the missing amount alert when OK is pressed. */
final class RechargeActivity$13$1 implements DialogClickListner {
	  @Override
	public final void onClick(int buttonId, Dialog dialog, String editTextValue) {
		if (buttonId == R.id.okButton) {
			dialog.dismiss();
		}		
	}

	RechargeActivity$13$1(final RechargeActivity$13 outer) {
		this.outer = outer;
	}

	final RechargeActivity$13 outer;
}
