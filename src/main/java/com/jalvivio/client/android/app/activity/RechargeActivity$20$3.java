/*
 * Negative-button listener for the plain delete confirmation dialog; it only cancels the dialog,
 * so no deletion task starts.
 */
package com.jalvivio.client.android.app.activity;

import android.content.DialogInterface;

final class RechargeActivity$20$3 implements
		android.content.DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	RechargeActivity$20$3(RechargeActivity$20 rechargeactivitychildren20) {
		outer = rechargeactivitychildren20;
	}

	final RechargeActivity$20 outer;

}
