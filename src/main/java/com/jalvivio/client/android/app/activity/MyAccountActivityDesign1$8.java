/*
 * Handles a yes/no confirmation dialog. Yes starts MockTripCompleteTask, and no shows a toast
 * saying recharge cannot continue.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class MyAccountActivityDesign1$8 implements DialogClickListner {
	final MyAccountActivityDesign1 activity;

	MyAccountActivityDesign1$8(MyAccountActivityDesign1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(int which, Dialog dialogInstance,
			String messageID) {
		if (which == R.id.confirm_yes_btn) {
			activity.new MockTripCompleteTask((byte) 0).execute();
		} else if (which == R.id.confirm_no_btn) {
			AppUtil.showToast(activity, activity.getResources().getString(R.string.recharge_unverified_email_cannot_continue), true);
		}
		// Dismissal sits outside the branches, so the dialog closes for yes, for no and for any
		// other id.
		dialogInstance.dismiss();
	}
}
