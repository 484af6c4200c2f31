/*
 * Handles a click in the month or year popup list: it closes the popup, shows the clicked entry in
 * the target TextView, and stores the clicked position in the activity's h field for "Month" or i
 * for "Year", clearing o or p. The date adapter highlights the row at h or i unless o or p is
 * true, so the next draw shows the pick as selected.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import java.util.List;

final class CardSettingActivityDesign1DateItemListener implements
    AdapterView.OnItemClickListener {
  private final CardSettingActivityDesign1 design;
  private final PopupWindow window;

  private final List lookupNames;
  private final List displayNames;
  private final TextView textView;
  private final String fieldType;

  CardSettingActivityDesign1DateItemListener(CardSettingActivityDesign1 activity,
                                             PopupWindow window1, List lookupNames1,
                                             List displayNames1, TextView textView1,
                                             String str) {
    this.design = activity;
    this.window = window1;
    this.lookupNames = lookupNames1;
    this.displayNames = displayNames1;
    this.textView = textView1;
    this.fieldType = str;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    window.dismiss();
    // lookupNames is indexed by the raw click position, so it must hold the adapter's entries in
    // the same order.
    String selectedStateName = (String) lookupNames.get(i);
    displayNames.indexOf(selectedStateName);
    textView.setText(selectedStateName);

    textView.setTextColor(design.getResources().getColor(R.color.secondary_color));
    // The field type check ignores case; a type other than Month or Year updates only the text.
    if(fieldType.equalsIgnoreCase("Month")) {
      design.h = i;
      design.o = false;
    }
    if(fieldType.equalsIgnoreCase("Year")) {
      design.i = i;
      design.p = false;
    }
  }
}
