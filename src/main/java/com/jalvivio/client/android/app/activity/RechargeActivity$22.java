/*
 * Text watcher on the typed-amount field that bolds the field and copies its trimmed text into the
 * activity's amount on each change.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;

final class RechargeActivity$22 implements TextWatcher {


	@Override
	public final void afterTextChanged(Editable s) {
		if (activity.otherAmountField.getText().toString().trim().length() > 0) {

			activity.amount = activity.otherAmountField.getText().toString().trim();
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	} 

	/**
	 * Android calls onTextChanged before afterTextChanged, so amount is already set here, even to
	 * an empty string when the field is cleared. afterTextChanged then only rewrites a non-blank
	 * value with the same text.
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

		activity.otherAmountField.setTypeface(Typeface.DEFAULT_BOLD);

		activity.amount = activity.otherAmountField.getText().toString().trim();
	} // onTextChanged


	RechargeActivity$22(RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;

}
