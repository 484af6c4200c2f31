/*
 * Click handler that hides the keyboard for the typed-amount field and clears the chosen amount.
 * It then flips three views between shown and hidden: the dollar layout, the delete card image and
 * the quick pay button.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.jalvivio.client.android.app.R;

/**
 * Clears the selected amount and toggles the amount layout, the delete card image and the quick pay button.
 *
 */
final class RechargeActivity$19 implements View.OnClickListener {

	@Override
	public final void onClick(View v)// onClick()
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.otherAmountField.getWindowToken(),0);
		// An empty amount makes the amount payment click handler prompt for an amount again.
		activity.amount = "";
		LinearLayout dollar_layout = (LinearLayout) activity.findViewById(R.id.dollar_layout);
		activity.otherAmountField.setTypeface(Typeface.DEFAULT);
		activity.otherAmountField.setCursorVisible(false);
        // Any state other than VISIBLE, whether GONE or INVISIBLE, counts as hidden and becomes
        // VISIBLE, so repeated clicks alternate.
        if (dollar_layout.getVisibility() == View.VISIBLE){
        	dollar_layout.setVisibility(View.GONE);
        }else{
        	dollar_layout.setVisibility(View.VISIBLE);
        } 
        
        // The delete image toggles with INVISIBLE rather than GONE, so its space in the layout
        // stays reserved while hidden.
        if(activity.deleteCardImage.getVisibility() == View.VISIBLE){
            activity.deleteCardImage.setVisibility(View.INVISIBLE);
        }else{
            activity.deleteCardImage.setVisibility(View.VISIBLE);
        }
        
        if(activity.quickPayButton.getVisibility() == View.VISIBLE){
           activity.quickPayButton.setVisibility(View.GONE);
        }else{
        	activity.quickPayButton.setVisibility(View.VISIBLE);
        } 
	}  

	RechargeActivity$19(final RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;
}
