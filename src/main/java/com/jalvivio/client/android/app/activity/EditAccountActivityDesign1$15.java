/*
 * Click handler for the favorite-store field that opens the favorite-store sheet when one exists
 * and otherwise shows the favorite_store_empty string as a toast.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

class EditAccountActivityDesign1$15
  implements View.OnClickListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$15(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    if (this.activity.favoriteStoreSheet != null)
      this.activity.favoriteStoreSheet.show();
    else
      AppUtil.showToast(this.activity, this.activity.getResources().getString(R.string.favorite_store_empty), true);
    // Runs on every click, whether or not a sheet was shown, and re-attaches the activity's shared
    // touch and focus listeners to the favorite-store text.
    this.activity.favoriteStoreText.setOnTouchListener(this.activity.touchListener);
    this.activity.favoriteStoreText.setOnFocusChangeListener(this.activity.focusChangeListener);
  }
}
