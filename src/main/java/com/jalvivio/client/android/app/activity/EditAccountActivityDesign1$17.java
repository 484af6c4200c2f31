/*
 * Click handler that shows the BottomSheetDialog given to its constructor, so the same class can
 * open whichever dialog the activity wires it to.
 */
package com.jalvivio.client.android.app.activity;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;

class EditAccountActivityDesign1$17
  implements View.OnClickListener
{
  final EditAccountActivityDesign1 activity;
  final BottomSheetDialog dialog;

  EditAccountActivityDesign1$17(EditAccountActivityDesign1 activity, BottomSheetDialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    this.dialog.show();
  }
}
