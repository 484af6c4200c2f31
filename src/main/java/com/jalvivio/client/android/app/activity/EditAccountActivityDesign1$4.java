/*
 * Birthday click handler that opens birthdaySheet and returns when isBirthdaySheetEnabled is true,
 * and otherwise falls back to the activity's clickBottomSheetDate.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

class EditAccountActivityDesign1$4
  implements View.OnClickListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$4(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    if (this.activity.isBirthdaySheetEnabled)
    {
      this.activity.birthdaySheet.show();
      return;
    }
    this.activity.clickBottomSheetDate();
  }
}
