/*
 * Makes the card number field focusable in touch mode on touch. Returning false leaves the event
 * unconsumed, so normal focus and cursor handling follow.
 */
package com.jalvivio.client.android.app.activity;

import android.view.MotionEvent;
import android.view.View;

final class RechargeActivity$12 implements android.view.View.OnTouchListener {

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		activity.cardNumberField.setFocusableInTouchMode(true);
		return false;
	} //onTouch

	RechargeActivity$12(RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;
}
