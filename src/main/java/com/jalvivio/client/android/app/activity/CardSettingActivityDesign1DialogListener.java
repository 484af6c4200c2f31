/*
 * Dismisses the dialog when the OK button id arrives; any other view id leaves it open. The
 * max-card listener uses this for its limit alert.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class CardSettingActivityDesign1DialogListener implements DialogClickListner {
  private final CardSettingActivityDesign1MaxCardListener parent;
  CardSettingActivityDesign1DialogListener(CardSettingActivityDesign1MaxCardListener parent) {
    this.parent = parent;
  }
  @Override
  public final void onClick(int view, Dialog dialog, String str) {
    if(view == R.id.okButton) {
      dialog.dismiss();
    }
  }
}
