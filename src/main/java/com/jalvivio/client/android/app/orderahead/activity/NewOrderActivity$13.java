/*
 * Confirm handler for a dialog: it dismisses the dialog first, then logs the user out through the
 * activity's LogOut.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.view.View;

final class NewOrderActivity$13 implements View.OnClickListener {
  final Dialog dialog;
  final NewOrderActivity this$0;

  NewOrderActivity$13(NewOrderActivity activity, Dialog dialog) {
    this.this$0 = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    this.dialog.dismiss();
    this.this$0.LogOut();
  }
}
