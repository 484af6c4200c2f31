/*
 * Focus listener for the typed-amount field. On gaining focus, it resets the four preset buttons
 * to plain text and a regular typeface so none appears chosen. On losing focus, it stores the
 * trimmed text as the activity's amount and rewrites the field with that text underlined and in
 * bold to mark it as the chosen amount. It then resets the buttons again.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$23 implements View.OnFocusChangeListener {

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) 
		{
			// requestFocusFromTouch lets the field take focus even when it is not focusable in
			// touch mode.
			activity.otherAmountField.requestFocusFromTouch();
			SpannableString content = new SpannableString(activity
					.getResources().getString(R.string.dollar_amount_1));
			amountButton1.setText(content);
			amountButton1.setTypeface(Typeface.DEFAULT);
			SpannableString content2 = new SpannableString(activity
					.getResources().getString(R.string.dollar_amount_2));
			amountButton2.setText(content2);
			amountButton2.setTypeface(Typeface.DEFAULT);
			SpannableString content3 = new SpannableString(activity
					.getResources().getString(R.string.dollar_amount_3));
			amountButton3.setText(content3);
			amountButton3.setTypeface(Typeface.DEFAULT);
			SpannableString content4 = new SpannableString(activity
					.getResources().getString(R.string.dollar_amount_4));
			amountButton4.setText(content4);
			amountButton4.setTypeface(Typeface.DEFAULT);
		} 
		else
		{
			// The field text is trimmed before storing, so "  40 " becomes "40", and an empty
			// field stores an empty amount.
			activity.amount = activity.otherAmountField.getText()
					.toString().trim();
			String amountString = activity.amount;
			SpannableString content = new SpannableString(
					amountString);
			// The underline runs from 0 to the text length, so for an empty amount the span covers
			// nothing.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			// Writing the underlined copy back replaces the field's text with the same characters
			// plus the span.
			activity.otherAmountField.setText(content);
			activity.otherAmountField.setTypeface(Typeface.DEFAULT_BOLD);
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

	RechargeActivity$23(RechargeActivity rechargeActivity, Button amountButton1,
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
