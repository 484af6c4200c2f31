/*
 * Click handler for the first preset amount button. It clears the typed-amount field and hides its
 * keyboard, then bolds and underlines the first button. The other three buttons get plain text and
 * a regular typeface, and the first button's displayed text is copied into the activity's amount.
 * The activity passes in the four buttons, which are kept as fields.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

/**
 * Selects the first amount button and clears the other amount field.
 * 
 */
final class RechargeActivity$10 implements View.OnClickListener {

	@Override
	public final void onClick(View v) // onClick()
	{
		activity.otherAmountField.setText("");
		activity.otherAmountField.setCursorVisible(false);
		// The keyboard is hidden using the typed-amount field's window token, so the keyboard
		// opened for that field is closed.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.otherAmountField.getWindowToken(), 0);
		amountButton1.setTypeface(Typeface.DEFAULT_BOLD);
		amountButton2.setTypeface(Typeface.DEFAULT);
		amountButton3.setTypeface(Typeface.DEFAULT);
		amountButton4.setTypeface(Typeface.DEFAULT);
		SpannableString content = new SpannableString(activity.getResources().getString(R.string.dollar_amount_4));
		// The underline runs from index 0 to the string's length, marking the whole label as the
		// chosen one.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		amountButton1.setText(content);
		SpannableString content2 = new SpannableString(activity.getResources().getString(R.string.dollar_amount_1));
		// The amount is read back from the button's text, so it holds exactly the string resource
		// just set on that button rather than a separate value.
		activity.amount = amountButton1.getText().toString();
		amountButton2.setText(content2);
		SpannableString content3 = new SpannableString(activity.getResources().getString(R.string.dollar_amount_3));
		amountButton4.setText(content3);
		SpannableString content4 = new SpannableString(activity.getResources().getString(R.string.dollar_amount_2));
		amountButton3.setText(content4);
		content.removeSpan(activity.otherAmountField);
		activity.otherAmountField.setTypeface(Typeface.DEFAULT);
	}

	RechargeActivity$10(RechargeActivity rechargeActivity, Button amountButton1,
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
