/*
 * Handles the first-slot preset labelled from dollar_amount_3 for the layout with
 * otherAmountField. After clearing that field and hiding its cursor and the soft keyboard, it
 * saves the tapped label as the amount and makes it the only bold, underlined button.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$9 implements View.OnClickListener {
	final RechargeActivity activity;
	final Button firstButton;
	final Button secondButton;
	final Button thirdButton;
	final Button fourthButton;

	/**
	 * The buttons are stored in the order passed, so the slot names follow the caller's argument
	 * order.
	 */
	RechargeActivity$9(RechargeActivity activity, Button b1, Button b2, Button b3, Button b4) {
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
		((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.otherAmountField.getWindowToken(), 0);

		this.firstButton.setTypeface(Typeface.DEFAULT_BOLD);
		this.secondButton.setTypeface(Typeface.DEFAULT);
		this.thirdButton.setTypeface(Typeface.DEFAULT);
		this.fourthButton.setTypeface(Typeface.DEFAULT);
		// Captured before the labels are rewritten, so it is the label shown at the tap.
		this.activity.amount = this.firstButton.getText().toString();

		SpannableString card1 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_3));
		card1.setSpan(new UnderlineSpan(), 0, card1.length(), 0);
		this.firstButton.setText(card1);

		SpannableString card2 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_1));
		// Mapping: first 3 (underlined), second 2, third 1, fourth 4.
		this.thirdButton.setText(card2);

		SpannableString card3 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_2));
		this.secondButton.setText(card3);

		SpannableString card4 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_4));
		this.fourthButton.setText(card4);

		card1.removeSpan(this.activity.otherAmountField);
		// The field's typeface returns to default; its text was cleared at the start.
		this.activity.otherAmountField.setTypeface(Typeface.DEFAULT);
	}
}
