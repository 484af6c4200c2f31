/*
 * Handles the search key of the store search box. It clears the current store list and tells the
 * list adapter whether GPS is usable. It then routes the trimmed query to a city search, a state
 * task, a postal-code search or a nearby search, and finally hides the keyboard. Each route
 * records a "zipcity" preference flag before starting. Only IME_ACTION_SEARCH is acted on; other
 * editor actions fall through untouched.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.Manifest;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.util.AppUtil;

final class NewOrderActivity$10 implements TextView.OnEditorActionListener {
  final NewOrderActivity this$0;

  NewOrderActivity$10(NewOrderActivity activity) {
    this.this$0 = activity;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      this$0.clearStoreList();
      // Location counts as usable only when the provider is enabled and the fine-location
      // permission check returns 0 (PERMISSION_GRANTED).
      if (this$0.isLocationEnabled() && ContextCompat.checkSelfPermission(this$0, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
        this$0.storeListAdapter.setisGpsEnabled(true);
      } else {
        this$0.storeListAdapter.setisGpsEnabled(false);
      }
      if (this$0.searchEditText.getText().toString().trim().length() > 0) {
        if (this$0.cityStateSearchEnabled) {
          //if there are characters but no digits, must be city or state
          if (this$0.citySearchEnabled && (this$0.searchEditText.getText().toString().trim().length() > 2) && !TextUtils.isDigitsOnly(this$0.searchEditText.getText().toString().trim())) {
            // Example: "Austin" (six characters, not all digits) lands here when city search is
            // on, so "zipcity" is set true before searchCity runs.
            this$0.slideMenuTitleTextView.setText(this$0.getString(R.string.new_order_choose_location_title_text));
            AppUtil.saveBoolToPrefs(this$0.getApplicationContext(), "zipcity", true);
            this$0.searchCity(this$0.searchEditText.getText().toString().trim(), this$0);
          } else if ((this$0.searchEditText.getText().toString().trim().length() == 2) && !TextUtils.isDigitsOnly(this$0.searchEditText.getText().toString().trim())) {
            //state filter
            this$0.slideMenuTitleTextView.setText(this$0.getString(R.string.new_order_choose_location_title_text));
            // Exactly two characters that are not all digits, such as "TX", are treated as a state
            // and searched around lastKnownLocation in a background task, with "zipcity" stored
            // false.
            AppUtil.saveBoolToPrefs(this$0.getApplicationContext(), "zipcity", false);
            NewOrderActivity.LocationSearchTask locTask = this$0.new LocationSearchTask(this$0.searchEditText.getText().toString().trim(), this$0.lastKnownLocation);
            locTask.execute();
          } else {//currently we will go to postal for everything else
            // Everything else goes to postal search, e.g. "78701", a one-letter query, or "Austin"
            // when citySearchEnabled is false.
            AppUtil.saveBoolToPrefs(this$0.getApplicationContext(), "zipcity", true);
            this$0.searchByType(NewOrderActivity.LocationSearchType.POSTAL_CODE);
          }
        } else {
          // With city/state search off, every non-empty query is a postal-code search.
          AppUtil.saveBoolToPrefs(this$0.getApplicationContext(), "zipcity", true);
          this$0.searchByType(NewOrderActivity.LocationSearchType.POSTAL_CODE);

        }
      } else// no search criteria entered. Go get nearby locations
      {
        // A check result of -1 is PERMISSION_DENIED. Without enabled location or permission,
        // NearbyLocationTask runs instead of the NEAR_BY_LOCATION search, and "zipcity" is stored
        // false.
        if (!this$0.isLocationEnabled() || (ContextCompat.checkSelfPermission(this$0, Manifest.permission.ACCESS_FINE_LOCATION) == -1)) {
          AppUtil.saveBoolToPrefs(this$0.getApplicationContext(), "zipcity", false);
          NewOrderActivity.NearbyLocationTask loctask = this$0.new NearbyLocationTask();
          loctask.execute();
        } else {
          this$0.searchByType(NewOrderActivity.LocationSearchType.NEAR_BY_LOCATION);
        }
      }
      // The keyboard is hidden after whichever search was started, using the focused view's window
      // token.
      InputMethodManager imm = (InputMethodManager) this$0.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(this$0.getWindow().getCurrentFocus().getWindowToken(), 0);
    }
    // Returning false leaves the action unconsumed, so the view's default handling still runs.
    return false;
  }
}
