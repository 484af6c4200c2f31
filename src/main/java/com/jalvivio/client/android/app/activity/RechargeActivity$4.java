/*
 * Does the same selection work as the first-amount handler, but for the second preset. The second
 * button's label becomes the activity amount and is shown bold and underlined, while the other
 * three buttons and the other-amount field go back to the default typeface.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$4 implements View.OnClickListener {
	final RechargeActivity activity;
	final Button firstButton;
	final Button secondButton;
	final Button thirdButton;
	final Button fourthButton;

	RechargeActivity$4(RechargeActivity activity, Button b1, Button b2, Button b3, Button b4) {
		this.activity = activity;
		this.firstButton = b1;
		this.secondButton = b2;
		this.thirdButton = b3;
		this.fourthButton = b4;
	}

	@Override
	public final void onClick(View v) {
		this.activity.request_focus();
		this.activity.otherAmountCardField.setText("");
		this.activity.otherAmountCardField.setFocusableInTouchMode(false);
		// Switching focusable off then on clears the field's focus without leaving it unfocusable
		// for later touches.
		this.activity.otherAmountCardField.setFocusable(false);
		this.activity.otherAmountCardField.setFocusableInTouchMode(true);
		this.activity.otherAmountCardField.setFocusable(true);
		this.activity.otherAmountCardField.setCursorVisible(false);

		this.firstButton.setTypeface(Typeface.DEFAULT);
		this.secondButton.setTypeface(Typeface.DEFAULT_BOLD);
		// Taken after the typeface change but before setText, so it is still the label the user
		// tapped; the typeface does not change the text.
		this.activity.amount = this.secondButton.getText().toString();
		this.thirdButton.setTypeface(Typeface.DEFAULT);
		this.fourthButton.setTypeface(Typeface.DEFAULT);

		SpannableString card1 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_2));
		card1.setSpan(new UnderlineSpan(), 0, card1.length(), 0);
		// Only the selected button gets a span; the others get fresh plain strings, which drops
		// any underline left from an earlier selection.
		this.secondButton.setText(card1);

		SpannableString card2 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_1));
		this.firstButton.setText(card2);

		SpannableString card3 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_3));
		this.thirdButton.setText(card3);

		SpannableString card4 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_4));
		this.fourthButton.setText(card4);

		this.activity.otherAmountCardField.setTypeface(Typeface.DEFAULT);
	}
}
