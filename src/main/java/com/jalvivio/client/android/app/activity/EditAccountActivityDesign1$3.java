/*
 * Click handler that opens the activity's options bottom sheet, whichever view was clicked.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

class EditAccountActivityDesign1$3
  implements View.OnClickListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$3(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.optionsSheet.show();
  }
}
