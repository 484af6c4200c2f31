/*
 * Handles a tap on the first-slot preset for the layout that uses otherAmountField. It clears that
 * field, hides its cursor and the soft keyboard, and stores the tapped label as the amount. It
 * then bolds and underlines the first button and returns the others to plain default text.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$7 implements View.OnClickListener {
	final RechargeActivity activity;
	final Button firstButton;
	final Button secondButton;
	final Button thirdButton;
	final Button fourthButton;

	RechargeActivity$7(RechargeActivity activity, Button b1, Button b2, Button b3, Button b4) {
		this.activity = activity;
		this.firstButton = b1;
		this.secondButton = b2;
		this.thirdButton = b3;
		this.fourthButton = b4;
	}

	@Override
	public final void onClick(View v) {
		this.activity.otherAmountField.setText("");
		this.activity.otherAmountField.setCursorVisible(false);
		// Read before the labels are reset so it matches the text seen; the next call hides the
		// soft keyboard through the field's window token with no flags.
		this.activity.amount = this.firstButton.getText().toString();
		((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.otherAmountField.getWindowToken(), 0);

		this.firstButton.setTypeface(Typeface.DEFAULT_BOLD);
		this.secondButton.setTypeface(Typeface.DEFAULT);
		this.thirdButton.setTypeface(Typeface.DEFAULT);
		this.fourthButton.setTypeface(Typeface.DEFAULT);

		SpannableString card1 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_1));
		// The underline over the whole label marks the selection.
		card1.setSpan(new UnderlineSpan(), 0, card1.length(), 0);
		this.firstButton.setText(card1);

		SpannableString card2 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_2));
		// Slots and resources: first 1 (underlined), second 3, third 2, fourth 4.
		this.thirdButton.setText(card2);

		SpannableString card3 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_3));
		this.secondButton.setText(card3);

		SpannableString card4 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_4));
		this.fourthButton.setText(card4);

		card1.removeSpan(this.activity.otherAmountField);
		this.activity.otherAmountField.setTypeface(Typeface.DEFAULT);
	}
}
