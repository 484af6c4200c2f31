/*
 * Handles the add-card button. While the activity's list e holds fewer cards than the
 * theme_one_card_max_limit integer, it sets the activity's flags and opens the add-card bottom
 * sheet. At or above the limit it shows an alert with an OK button instead. Nothing happens when e
 * is null.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.CustomDialogModal;

final class CardSettingActivityDesign1MaxCardListener implements View.OnClickListener {
  private final CardSettingActivityDesign1 activity;
  CardSettingActivityDesign1MaxCardListener(CardSettingActivityDesign1 activity1) {
    activity = activity1;
  }
  @Override
  public final void onClick(View v) {
    int maxcardforDesignOne =
        activity.getResources().getInteger(R.integer.theme_one_card_max_limit);
    if(activity.e != null) {
      if(activity.e.size() < maxcardforDesignOne) {
        // True only for an empty list: size 0 gives true, size 2 gives false.
        CardSettingActivityDesign1.F = activity.e.size() <= 0;
        // Setting m, n, o and p makes the state, country, month and year adapters draw every row
        // unhighlighted until a pick clears the matching flag.
        activity.m = true;
        activity.n = true;
        activity.o = true;
        activity.p = true;
        activity.showAddCardBottomSheetDialog(-1, null);
        return;
      }

      CustomDialogModal
          .newInstance(activity,
                       activity.getResources()
                           .getString(R.string.payment_card_setting_switch_dialog_title),
                       activity.getResources()
                           .getString(R.string.theme_one_card_max_limit_alert_content), "OK",
                       CustomDialogModal.DialogType.ALERTTITLE,
                       new CardSettingActivityDesign1DialogListener(this));
    }
  }
}
