/*
 * Confirmation callback tied to the auto-reload switch: yes starts AutoReloadToggleTask with
 * false, no sets the switch back to checked, and the dialog is dismissed for every view id,
 * matched or not.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class RechargeActivityDesign1$15 implements DialogClickListner {
	final RechargeActivityDesign1 design;

	RechargeActivityDesign1$15(RechargeActivityDesign1 design) {
		this.design = design;
	}

	@Override
	public final void onClick(int viewId, Dialog dialog, String repeatCount) {
		if (viewId == R.id.confirm_yes_btn) {
			this.design.new AutoReloadToggleTask(false).execute(new Void[0]);
		} else if (viewId == R.id.confirm_no_btn) {
			this.design.autoReloadSwitch.setChecked(true);
		}
		dialog.dismiss();
	}
}
