/*
 * Click handler that switches the user to typing an amount. It shows the cursor in the
 * typed-amount field, clears the stored amount and moves focus to the field. It then resets the
 * four preset buttons to plain text with a regular typeface.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;

import com.jalvivio.client.android.app.R;

final class RechargeActivity$21 implements View.OnClickListener {

	@Override
	public final void onClick(View v) // onClick()
	{		activity.otherAmountField.setCursorVisible(true);
			// Clearing amount before focusing the field means a preset chosen earlier is no longer
			// the amount.
			activity.amount = "";
			activity.otherAmountField.requestFocusFromTouch();
			// A new SpannableString from the plain resource string carries no underline, which
			// removes the selection mark from whichever button had it.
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
				
	}  

	RechargeActivity$21(RechargeActivity rechargeActivity, Button amountButton1,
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
