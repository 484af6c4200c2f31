/*
 * Click handler that opens the activity's favorite-store bottom sheet, then shows a short
 * "clicked" toast built from the application context.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.widget.Toast;

class EditAccountActivityDesign1$11
  implements View.OnClickListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$11(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.favoriteStoreSheet.show();
    Toast.makeText(this.activity.getApplicationContext(), "clicked", Toast.LENGTH_SHORT).show();
  }
}
