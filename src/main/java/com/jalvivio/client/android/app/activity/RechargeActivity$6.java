/*
 * Selection handler for the preset labelled from dollar_amount_4 and held in the first slot. Its
 * label becomes the activity's amount and is shown bold and underlined, the remaining three
 * buttons are rewritten as plain text in the default typeface, and the other-amount field is
 * emptied and loses focus.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$6 implements View.OnClickListener {
	final RechargeActivity activity;
	final Button firstButton;
	final Button secondButton;
	final Button thirdButton;
	final Button fourthButton;

	RechargeActivity$6(RechargeActivity activity, Button b5, Button b6, Button b7, Button b8) {
		this.activity = activity;
		this.firstButton = b5;
		this.secondButton = b6;
		this.thirdButton = b7;
		this.fourthButton = b8;
	}

	@Override
	public final void onClick(View v) {
		this.activity.request_focus();
		this.activity.otherAmountCardField.setText("");
		// The off-then-on focusable toggle forces the field to give up focus while leaving it
		// touch-focusable.
		this.activity.otherAmountCardField.setFocusableInTouchMode(false);
		this.activity.otherAmountCardField.setFocusable(false);
		this.activity.otherAmountCardField.setFocusableInTouchMode(true);
		this.activity.otherAmountCardField.setFocusable(true);
		this.activity.otherAmountCardField.setCursorVisible(false);

		this.firstButton.setTypeface(Typeface.DEFAULT_BOLD);
		this.secondButton.setTypeface(Typeface.DEFAULT);
		this.thirdButton.setTypeface(Typeface.DEFAULT);
		this.fourthButton.setTypeface(Typeface.DEFAULT);
		// Read before setText below, so it reflects the label at tap time.
		this.activity.amount = this.firstButton.getText().toString();

		SpannableString card1 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_4));
		card1.setSpan(new UnderlineSpan(), 0, card1.length(), 0);
		this.firstButton.setText(card1);

		// Labels by slot: first 4 (underlined), second 1, third 2, fourth 3.
		SpannableString card2 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_1));
		this.secondButton.setText(card2);

		SpannableString card3 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_2));
		this.thirdButton.setText(card3);

		SpannableString card4 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_3));
		this.fourthButton.setText(card4);

		// Only the typeface is reset on the field here; its text was already cleared at the start.
		this.activity.otherAmountCardField.setTypeface(Typeface.DEFAULT);
	}
}
