/*
 * Click handler for the fourth rating option, the first one counted as high. It shows the fourth
 * option's overlap view and the other options' plain views. It then enlarges, bolds and colors the
 * fourth label while resetting the rest. Finally it enables submit and saves highrating true and
 * lowrating false, which route submit to the rate-the-app prompt.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Typeface;
import android.view.View;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

final class MyAccountActivityDesign1$3 implements View.OnClickListener {
	final MyAccountActivityDesign1 activity;
	/**
	 * Size applied to every label except the fourth.
	 */
	final float normalTextSize;

	MyAccountActivityDesign1$3(MyAccountActivityDesign1 activity,
			float normalTextSize) {
		this.activity = activity;
		this.normalTextSize = normalTextSize;
	}

	@Override
	public final void onClick(View view) {
		// Only ratingFour and ratingFourOverlap are inverted here; the other four pairs are set
		// back to plain visible.
		activity.ratingOne.setVisibility(View.VISIBLE);
		activity.ratingOneOverlap.setVisibility(View.INVISIBLE);
		activity.ratingTwo.setVisibility(View.VISIBLE);
		activity.ratingTwoOverlap.setVisibility(View.INVISIBLE);
		activity.ratingThree.setVisibility(View.VISIBLE);
		activity.ratingThreeOverlap.setVisibility(View.INVISIBLE);
		activity.ratingFour.setVisibility(View.INVISIBLE);
		activity.ratingFourOverlap.setVisibility(View.VISIBLE);
		activity.ratingFive.setVisibility(View.VISIBLE);
		activity.ratingFiveOverlap.setVisibility(View.INVISIBLE);
		activity.rateText1.setTextSize(normalTextSize);
		activity.rateText2.setTextSize(normalTextSize);
		activity.rateText3.setTextSize(normalTextSize);
		activity.rateText4.setTextSize(activity.rateTextScale);
		activity.rateText5.setTextSize(normalTextSize);
		// Typeface updates happen only when the activity holds a secondary typeface.
		if (activity.secondaryTypeface != null) {
			activity.rateText1.setTypeface(activity.secondaryTypeface);
			activity.rateText2.setTypeface(activity.secondaryTypeface);
			activity.rateText3.setTypeface(activity.secondaryTypeface);
			activity.rateText4.setTypeface(activity.secondaryTypeface, Typeface.BOLD);
			activity.rateText5.setTypeface(activity.secondaryTypeface);
		}
		activity.rateText1.setTextColor(activity.getResources().getColor(R.color.background_color));
		activity.rateText2.setTextColor(activity.getResources().getColor(R.color.background_color));
		activity.rateText3.setTextColor(activity.getResources().getColor(R.color.background_color));
		activity.rateText4.setTextColor(activity.getResources().getColor(R.color.primary_color));
		activity.rateText5.setTextColor(activity.getResources().getColor(R.color.background_color));

		activity.submitButton.setEnabled(true);
		activity.submitButton.setClickable(true);
		// Both flags are written every time, so switching from a low option to this one clears
		// lowrating. Example: tapping option two and then option four leaves highrating true and
		// lowrating false.
		AppUtil.saveBoolToPrefs(activity.getApplicationContext(), "highrating", true);
		AppUtil.saveBoolToPrefs(activity.getApplicationContext(), "lowrating", false);
	}
}
