/*
 * Makes the CVV field focusable in touch mode when it is touched. Returning false lets the touch
 * continue to the field's normal handling.
 */
package com.jalvivio.client.android.app.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Enables touch focus on the CVV field.
 *
 */
final class RechargeActivity$18 implements View.OnTouchListener {
	

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		activity.cvvField.setFocusableInTouchMode(true);
		return false;
	}

	RechargeActivity$18(final RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;
}
