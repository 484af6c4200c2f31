/*
 * Keeps the search box's clear button in step with its text. The button shows whenever the field
 * holds at least one character and is removed from layout (GONE) when the field is empty; only
 * onTextChanged does any work.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class NewOrderActivity$11 implements TextWatcher {
  final NewOrderActivity this$0;

  NewOrderActivity$11(NewOrderActivity activity) {
    this.this$0 = activity;
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
    if (this$0.searchEditText.length() > 0) {
      this$0.clearSearchImageView.setVisibility(View.VISIBLE);
    } else {
      this$0.clearSearchImageView.setVisibility(View.GONE);
    }
  }
}
