/*
 * Callback for the state wheel that always writes the selection into stateText and, when the
 * is_favoritestore_based_state_enabled flag is set, also refreshes the favorite stores.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.bottomsheet.WheelView;

class EditAccountActivityDesign1$23
  implements ListBottomSheet.ListChangeListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$23(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onListChangeListener(WheelView wheelView, int oldIndex, int newIndex, String selectedItem)
  {
    if (this.activity.getResources().getBoolean(R.bool.is_favoritestore_based_state_enabled))
    {
      // A non-empty state starts a FetchStoresTask kept in storeTask; a null or empty one clears
      // stateStores and rebuilds the favorite stores at once.
      if ((selectedItem != null) && (!selectedItem.equals("")))
      {
        this.activity.storeTask = this.activity.new FetchStoresTask(selectedItem).execute(new Void[0]);
      }
      else
      {
        this.activity.stateStores = null;
        this.activity.updateFavoriteStores();
      }
    }
    this.activity.stateText.setText(selectedItem);
  }
}
