/*
 * Click handler that opens the activity's choices bottom sheet and changes nothing else on the
 * activity.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

class EditAccountActivityDesign1$26
  implements View.OnClickListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$26(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.choicesSheet.show();
  }
}
