/*
 * Dialog button handler that dismisses the dialog whichever button was pressed, since the which
 * argument is ignored.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.content.DialogInterface;

final class HomeDismissListener implements android.content.DialogInterface.OnClickListener {

	private final HomeActivity homeActivity;

	HomeDismissListener(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
