/*
 * Dialog callback that dismisses the dialog only when the view id is okButton; a click on any
 * other id leaves it showing.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class RechargeActivityDesign1$2 implements DialogClickListner {
	final RechargeActivityDesign1 design;

	RechargeActivityDesign1$2(RechargeActivityDesign1 design) {
		this.design = design;
	}

	@Override
	public final void onClick(int viewId, Dialog dialog, String message) {
		if (viewId == R.id.okButton) {
			dialog.dismiss();
		}
	}
}
