/*
 * Click handler for the state field that attaches the activity's shared touch listener to the
 * state text and then opens the state bottom sheet.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

class EditAccountActivityDesign1$2
  implements View.OnClickListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$2(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.stateText.setOnTouchListener(this.activity.touchListener);
    this.activity.stateSheet.show();
  }
}
