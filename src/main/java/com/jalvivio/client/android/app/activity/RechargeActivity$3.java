/*
 * Handles a tap on the first preset amount. It records that button's label as the activity's
 * chosen amount and marks the button as selected with bold text and an underline. The other three
 * buttons go back to plain text, and the activity's other-amount field is cleared and loses focus,
 * so a typed value and a preset are not both shown.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$3 implements View.OnClickListener {
	final RechargeActivity activity;
	final Button firstButton;
	final Button secondButton;
	final Button thirdButton;
	final Button fourthButton;

	RechargeActivity$3(RechargeActivity activity, Button b1, Button b2, Button b3, Button b4) {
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
		// Turning focusability off and back on makes the field drop its focus while still letting
		// a later touch focus it again; the cursor is then hidden.
		this.activity.otherAmountCardField.setFocusableInTouchMode(false);
		this.activity.otherAmountCardField.setFocusable(false);
		this.activity.otherAmountCardField.setFocusableInTouchMode(true);
		this.activity.otherAmountCardField.setFocusable(true);
		this.activity.otherAmountCardField.setCursorVisible(false);

		// Read before the labels are rewritten below, so the amount is the text shown at the
		// moment of the tap.
		this.activity.amount = this.firstButton.getText().toString();

		this.firstButton.setTypeface(Typeface.DEFAULT_BOLD);
		this.secondButton.setTypeface(Typeface.DEFAULT);
		this.thirdButton.setTypeface(Typeface.DEFAULT);
		this.fourthButton.setTypeface(Typeface.DEFAULT);

		SpannableString card1 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_1));
		// The underline covers the whole label, index 0 to its length, as the selected marker.
		card1.setSpan(new UnderlineSpan(), 0, card1.length(), 0);
		this.firstButton.setText(card1);

		SpannableString card2 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_2));
		this.secondButton.setText(card2);

		SpannableString card3 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_3));
		this.thirdButton.setText(card3);

		SpannableString card4 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_4));
		this.fourthButton.setText(card4);

		this.activity.otherAmountCardField.setTypeface(Typeface.DEFAULT);
	}
}
