/*
 * Focus listener for the card-path typed-amount field that keeps the four preset buttons and the
 * typed value consistent. Gaining focus opens the keyboard, enables the cursor and resets all four
 * buttons to plain text with a regular typeface, so none looks selected. Losing focus with
 * non-blank text makes that text the activity's amount and bolds the field, again resetting the
 * buttons. Losing focus with blank text changes nothing, so any earlier amount stays in place.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$2 implements View.OnFocusChangeListener {

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(activity.otherAmountCardField.getWindowToken(), 0);
			activity.otherAmountCardField.setFocusableInTouchMode(true);
			activity.otherAmountCardField.setFocusable(true);
			activity.otherAmountCardField.setCursorVisible(true);
			// Each button gets a fresh SpannableString built from the plain resource string, which
			// drops any underline left by an earlier selection.
			SpannableString content = new SpannableString(activity.getResources().getString(R.string.dollar_amount_1));
			amountButton1.setText(content);
			amountButton1.setTypeface(Typeface.DEFAULT);
			SpannableString content2 = new SpannableString(activity.getResources().getString(R.string.dollar_amount_2));
			amountButton2.setText(content2);
			amountButton2.setTypeface(Typeface.DEFAULT);
			SpannableString content3 = new SpannableString(activity.getResources().getString(R.string.dollar_amount_3));
			amountButton3.setText(content3);
			amountButton3.setTypeface(Typeface.DEFAULT);
			SpannableString content4 = new SpannableString(activity.getResources().getString(R.string.dollar_amount_4));
			amountButton4.setText(content4);
			amountButton4.setTypeface(Typeface.DEFAULT);
		} else {
			// keep a typed amount once the field loses focus
			if(!activity.otherAmountCardField.getText().toString().trim().equals("")){ 
			// The text is trimmed before storing, so input of "  25 " becomes the amount "25".
			activity.amount = activity.otherAmountCardField.getText().toString().trim();
			// Bolding marks the typed field as the active choice, the same way a selected preset
			// button is bolded.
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
			}
		}
	}

	/**
	 * Receives the four preset buttons so this listener can restyle them without looking them up.
	 */
	RechargeActivity$2(RechargeActivity rechargeActivity, Button amountButton1,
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
