/*
 * On click, sets DrawerActivity.currentPosition to -1 and then hands the held activity to
 * AppUtil.navigateHomeScreen.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

import com.jalvivio.client.android.app.util.AppUtil;

final class CardSettingActivityDesign1HomeListener implements View.OnClickListener {
  private final CardSettingActivityDesign1 activity;
  CardSettingActivityDesign1HomeListener(CardSettingActivityDesign1 activity1) {
    activity = activity1;
  }
  @Override
  public final void onClick(View v) {
    DrawerActivity.currentPosition = -1;
    AppUtil.navigateHomeScreen(activity);
  }
}
