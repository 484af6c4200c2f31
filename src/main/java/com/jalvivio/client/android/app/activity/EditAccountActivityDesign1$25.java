/*
 * List-change callback that copies the selected item into the activity's selectionText; the wheel
 * reference and the old and new indexes go unread.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

class EditAccountActivityDesign1$25
  implements ListBottomSheet.ListChangeListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$25(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onListChangeListener(WheelView wheelView, int oldIndex, int newIndex, String selectedItem)
  {
    this.activity.selectionText.setText(selectedItem);
  }
}
