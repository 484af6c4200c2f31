/*
 * Dialog callback for a yes/no confirmation: yes dismisses the dialog and starts a new
 * DirectionsFetchTask on the activity with no arguments, no only dismisses, and any other view id
 * leaves the dialog open.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class RechargeActivityDesign1$11 implements DialogClickListner {
	final RechargeActivityDesign1 design;

	RechargeActivityDesign1$11(RechargeActivityDesign1 design) {
		this.design = design;
	}

	@Override
	public final void onClick(int viewId, Dialog dialog, String message) {
		if (viewId == R.id.confirm_yes_btn) {
			dialog.dismiss();
			this.design.new DirectionsFetchTask().execute(new Void[0]);
		} else if (viewId == R.id.confirm_no_btn) {
			dialog.dismiss();
		}
	}
}
