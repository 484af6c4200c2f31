/*
 * Makes the cardholder name field focusable in touch mode when it is touched. Returning false
 * leaves the touch unconsumed, so the field's own touch handling still runs.
 */
package com.jalvivio.client.android.app.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Enables touch focus on the cardholder name field.
 *
 */

final class RechargeActivity$1 implements View.OnTouchListener {
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		activity.cardholderNameField.setFocusableInTouchMode(true);
		return false;
	}
	
	RechargeActivity$1(final RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;
}
