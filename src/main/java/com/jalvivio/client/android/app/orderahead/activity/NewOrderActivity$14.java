/*
 * Cancel handler for a dialog: it only dismisses the dialog it was built with and leaves the
 * activity unchanged.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.view.View;

final class NewOrderActivity$14 implements View.OnClickListener {
  final Dialog dialog;
  final NewOrderActivity this$0;

  NewOrderActivity$14(NewOrderActivity activity, Dialog dialog) {
    this.this$0 = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    this.dialog.dismiss();
  }
}
