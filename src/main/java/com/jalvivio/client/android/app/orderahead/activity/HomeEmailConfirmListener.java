/*
 * Confirm-button handler that starts a new HomeTask on the activity and then closes the dialog.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.content.DialogInterface;

final class HomeEmailConfirmListener implements DialogInterface.OnClickListener {

	private final HomeActivity homeActivity;

	HomeEmailConfirmListener(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// HomeTask is an inner class, so it needs the enclosing activity instance, and each click
		// creates a fresh task.
		homeActivity.new HomeTask().execute();
		dialog.dismiss();
	}
}
