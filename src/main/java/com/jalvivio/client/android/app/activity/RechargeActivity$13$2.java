/*
 * Positive-button listener for the plain-alert version of the missing-amount prompt; it cancels
 * the dialog and does nothing else.
 */
package com.jalvivio.client.android.app.activity;

import android.content.DialogInterface;

final class RechargeActivity$13$2 implements
		android.content.DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	} //onClick

	RechargeActivity$13$2(RechargeActivity$13 rechargeactivitychildren13) {
		outer = rechargeactivitychildren13;
	}

	final RechargeActivity$13 outer;
}
