/*
 * List-change callback that copies the selected item string into the activity's choiceText,
 * ignoring the wheel and both index values passed in.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

class EditAccountActivityDesign1$24
  implements ListBottomSheet.ListChangeListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$24(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onListChangeListener(WheelView wheelView, int oldIndex, int newIndex, String selectedItem)
  {
    this.activity.choiceText.setText(selectedItem);
  }
}
