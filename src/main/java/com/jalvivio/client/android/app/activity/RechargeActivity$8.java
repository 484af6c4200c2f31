/*
 * Same flow as the first-slot handler for otherAmountField, but for the second slot. The field is
 * emptied and its cursor and the soft keyboard are hidden. The second button's label is stored as
 * the amount and shown bold and underlined while the rest revert to plain text.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$8 implements View.OnClickListener {
	final RechargeActivity activity;
	final Button firstButton;
	final Button secondButton;
	final Button thirdButton;
	final Button fourthButton;

	RechargeActivity$8(RechargeActivity activity, Button b1, Button b2, Button b3, Button b4) {
		this.activity = activity;
		this.firstButton = b1;
		this.secondButton = b2;
		this.thirdButton = b3;
		this.fourthButton = b4;
	}

	@Override
	public final void onClick(View v) {
		this.activity.otherAmountField.setText("");
		// Hiding the cursor and, on the next line, the keyboard through the field's window token
		// ends any typing in progress.
		this.activity.otherAmountField.setCursorVisible(false);
		((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.otherAmountField.getWindowToken(), 0);

		this.firstButton.setTypeface(Typeface.DEFAULT);
		this.secondButton.setTypeface(Typeface.DEFAULT_BOLD);
		this.thirdButton.setTypeface(Typeface.DEFAULT);
		this.fourthButton.setTypeface(Typeface.DEFAULT);
		// Read after the typeface change but before setText; the typeface does not alter the text,
		// so this is the tapped label.
		this.activity.amount = this.secondButton.getText().toString();

		SpannableString card1 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_2));
		card1.setSpan(new UnderlineSpan(), 0, card1.length(), 0);
		this.secondButton.setText(card1);

		SpannableString card2 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_1));
		// Mapping here: first 1, second 2 (underlined), third 4, fourth 3.
		this.firstButton.setText(card2);

		SpannableString card3 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_3));
		this.fourthButton.setText(card3);

		SpannableString card4 = new SpannableString(this.activity.getResources().getString(R.string.dollar_amount_4));
		this.thirdButton.setText(card4);

		card1.removeSpan(this.activity.otherAmountField);
		this.activity.otherAmountField.setTypeface(Typeface.DEFAULT);
	}
}
