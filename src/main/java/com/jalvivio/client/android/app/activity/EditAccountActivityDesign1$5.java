/*
 * Click handler that passes every click straight to the activity's
 * clickBottomSheetAnniversaryDate, ignoring which view was clicked.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

class EditAccountActivityDesign1$5
  implements View.OnClickListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$5(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.clickBottomSheetAnniversaryDate();
  }
}
