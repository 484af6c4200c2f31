/*
 * Turns the distance slider's position into a mile limit. The limit is stored on the activity both
 * through setMaxMilesFromText and as maxDistanceText, and the chosen range is shown in the given
 * text view.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

final class NewOrderActivity$12 implements DiscreteSeekBar.OnProgressChangeListener {
  final NewOrderActivity this$0;
  final TextView resultTextView;

  NewOrderActivity$12(NewOrderActivity activity, TextView textView) {
    this.this$0 = activity;
    this.resultTextView = textView;
  }

  @Override
  public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
    // The value is treated as a percentage of maxMiles and truncated: value 50 with maxMiles 25
    // gives 12.5, stored as 12 miles.
    int distanceMiles = (int) (((float) value) / 100.0f * this$0.maxMiles);
    this$0.setMaxMilesFromText(String.valueOf(distanceMiles));
    this$0.maxDistanceText = String.valueOf(distanceMiles);
    resultTextView.setText("(Selected " + this$0.getResources().getInteger(R.integer.new_order_filter_alert_minimum_miles_value) + " - " + String.valueOf(distanceMiles) + " miles)");
  }

  @Override
  public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
  }
}
