/*
 * List-change callback bound to one TextView given at construction, so the same class can serve
 * any sheet; each selection writes the chosen item string into that view.
 */
package com.jalvivio.client.android.app.activity;

import android.widget.TextView;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

class EditAccountActivityDesign1$16
  implements ListBottomSheet.ListChangeListener
{
  final EditAccountActivityDesign1 activity;
  final TextView textView;

  EditAccountActivityDesign1$16(EditAccountActivityDesign1 activity, TextView textView)
  {
    this.activity = activity;
    this.textView = textView;
  }

  public void onListChangeListener(WheelView wheelView, int oldIndex, int newIndex, String selectedItem)
  {
    this.textView.setText(selectedItem);
  }
}
