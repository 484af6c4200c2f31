/*
 * Click handler that resets the static DrawerActivity.currentPosition to -1 before navigating to
 * the home screen through AppUtil.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

import com.jalvivio.client.android.app.util.AppUtil;

class EditAccountActivityDesign1$6
  implements View.OnClickListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$6(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    DrawerActivity.currentPosition = -1;
    AppUtil.navigateHomeScreen(this.activity);
  }
}
