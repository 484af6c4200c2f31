/*
 * Selection handler for a preset whose button is held in the first slot and labelled from
 * dollar_amount_3. It stores that label as the amount, bolds and underlines it, resets the other
 * slots, and clears and defocuses the other-amount field.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$5 implements View.OnClickListener {
	final RechargeActivity activity;
	final Button firstButton;
	final Button secondButton;
	final Button thirdButton;
	final Button fourthButton;

	/**
	 * The constructor's b3 to b6 fill the first to fourth slots in order, so "first" here is
	 * whichever button the activity passes first.
	 */
	RechargeActivity$5(RechargeActivity activity, Button b3, Button b4, Button b5, Button b6) {
		this.activity = activity;
		this.firstButton = b3;
		this.secondButton = b4;
		this.thirdButton = b5;
		this.fourthButton = b6;
	}

	@Override
	public final void onClick(View v) {
		this.activity.request_focus();
		this.activity.otherAmountCardField.setText("");
		this.activity.otherAmountCardField.setFocusableInTouchMode(false);
		this.activity.otherAmountCardField.setFocusable(false);
		this.activity.otherAmountCardField.setFocusableInTouchMode(true);
		this.activity.otherAmountCardField.setFocusable(true);
		this.activity.otherAmountCardField.setCursorVisible(false);
		this.firstButton.setTypeface(Typeface.DEFAULT_BOLD);
		this.secondButton.setTypeface(Typeface.DEFAULT);
		this.thirdButton.setTypeface(Typeface.DEFAULT);
		this.fourthButton.setTypeface(Typeface.DEFAULT);
		// Captured before the label is reset, so it holds the text on screen when tapped.
		this.activity.amount = this.firstButton.getText().toString();

		SpannableString card1 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_3));
		card1.setSpan(new UnderlineSpan(), 0, card1.length(), 0);
		this.firstButton.setText(card1);

		SpannableString card2 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_1));
		// Slots and resources do not pair by position here: first gets amount 3, second gets 2,
		// third gets 1 and fourth gets 4.
		this.thirdButton.setText(card2);

		SpannableString card3 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_2));
		this.secondButton.setText(card3);

		SpannableString card4 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_4));
		this.fourthButton.setText(card4);
		this.activity.otherAmountCardField.setTypeface(Typeface.DEFAULT);
	}
}
