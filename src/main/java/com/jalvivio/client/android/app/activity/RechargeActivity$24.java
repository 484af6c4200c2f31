/*
 * Text watcher on the card-path typed-amount field. On every text change, it bolds the field,
 * resets the four preset buttons to plain text and a regular typeface, and stores the trimmed text
 * as the activity's amount. As a result, typing always overrides a chosen preset.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$24 implements TextWatcher {
	

	@Override
	public final void afterTextChanged(Editable s) {
		if (activity.otherAmountCardField.getText().toString().trim().length() > 0) {

			activity.amount = activity.otherAmountCardField.getText().toString().trim();
		}
	} 

	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	} 

	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Resetting the buttons on each change clears a preset's selected look as soon as anything
		// is typed, even a single space.
		activity.otherAmountCardField.setTypeface(Typeface.DEFAULT_BOLD);
		SpannableString contentn1 = new SpannableString(activity.getResources().getString(R.string.dollar_amount_1));
		amountButton1.setText(contentn1);
		amountButton1.setTypeface(Typeface.DEFAULT);
		SpannableString contentn2 = new SpannableString(activity.getResources().getString(R.string.dollar_amount_2));
		amountButton2.setText(contentn2);
		amountButton2.setTypeface(Typeface.DEFAULT);
		SpannableString contentn3 = new SpannableString(activity.getResources().getString(R.string.dollar_amount_3));
		amountButton3.setText(contentn3);
		amountButton3.setTypeface(Typeface.DEFAULT);
		SpannableString contentn4 = new SpannableString(activity.getResources().getString(R.string.dollar_amount_4));
		amountButton4.setText(contentn4);
		amountButton4.setTypeface(Typeface.DEFAULT);
		// This runs before afterTextChanged, so clearing the field leaves amount empty; the later
		// non-blank check only rewrites the same value.
		activity.amount = activity.otherAmountCardField.getText().toString().trim();
	}

    
	RechargeActivity$24(RechargeActivity rechargeActivity, Button amountButton1,
			Button amountButton2, Button amountButton3, Button amountButton4) {
		activity = rechargeActivity;
		this.amountButton1 = amountButton1;
		this.amountButton2 = amountButton2;
		this.amountButton3 = amountButton3;
		this.amountButton4 = amountButton4;
	}

	final RechargeActivity activity;
	final Button amountButton1;
	final Button amountButton2;
	final Button amountButton3;
	final Button amountButton4;
}
