/*
 * Handles the cancel choice on an email prompt: it tells the user they cannot continue without a
 * verified email, then closes the dialog.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.content.DialogInterface;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

final class HomeEmailCancelListener implements DialogInterface.OnClickListener {

	private final HomeActivity homeActivity;

	HomeEmailCancelListener(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The toast is raised before dismissing, using the activity as its context.
		AppUtil.showToast(homeActivity, homeActivity.getResources().getString(R.string.recharge_unverified_email_cannot_continue), true);
		dialog.dismiss();
	}
}
