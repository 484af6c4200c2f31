/*
 * List-change callback for a bottom-sheet wheel that copies the picked item into the
 * favorite-store text and stores its new index in the activity's spareCounter field.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

class EditAccountActivityDesign1$13
  implements ListBottomSheet.ListChangeListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$13(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onListChangeListener(WheelView wheelView, int oldIndex, int newIndex, String selectedItem)
  {
    this.activity.favoriteStoreText.setText(selectedItem);
    this.activity.spareCounter = newIndex;
  }
}
