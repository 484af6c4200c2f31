/*
 * Positive-button listener for the plain delete confirmation dialog that starts a DeleteCardTask
 * on the activity reached through the outer listener.
 */
package com.jalvivio.client.android.app.activity;

import android.content.DialogInterface;

final class RechargeActivity$20$2 implements
		android.content.DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		outer.activity.new DeleteCardTask().execute(new Void[0]);
	}

	RechargeActivity$20$2(RechargeActivity$20 rechargeactivitychildren20) {
		outer = rechargeactivitychildren20;
	}

	final RechargeActivity$20 outer;
}
