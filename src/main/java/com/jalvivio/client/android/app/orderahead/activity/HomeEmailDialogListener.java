/*
 * Handles the email confirmation dialog: yes starts a new HomeTask, and no shows a toast saying
 * the user cannot continue.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class HomeEmailDialogListener implements DialogClickListner {

	private final HomeActivity homeActivity;

	HomeEmailDialogListener(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public final void onClick(int resourceId, Dialog dialog, String methodType) {
		if (resourceId == R.id.confirm_yes_btn) {
			homeActivity.new HomeTask().execute();
		} else if (resourceId == R.id.confirm_no_btn) {
			AppUtil.showToast(homeActivity, homeActivity.getResources().getString(R.string.recharge_unverified_email_cannot_continue), true);
		}
		// Dismissal happens for every resource id, so a click on any other button closes the
		// dialog without further action.
		dialog.dismiss();
	}
}
