/*
 * Dialog button listener that dismisses the dialog whichever button was pressed, since the which
 * argument is never checked.
 */
package com.jalvivio.client.android.app.activity;

import android.content.DialogInterface;

final class MyAccountActivityDesign1$7 implements DialogInterface.OnClickListener {
	final MyAccountActivityDesign1 activity;

	MyAccountActivityDesign1$7(MyAccountActivityDesign1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
