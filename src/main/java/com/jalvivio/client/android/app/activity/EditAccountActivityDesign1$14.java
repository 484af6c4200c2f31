/*
 * List-change callback that only writes the selected item string into the activity's
 * favorite-store text, unlike the sibling callback that also stores newIndex.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

class EditAccountActivityDesign1$14
  implements ListBottomSheet.ListChangeListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$14(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onListChangeListener(WheelView wheelView, int oldIndex, int newIndex, String selectedItem)
  {
    this.activity.favoriteStoreText.setText(selectedItem);
  }
}
