/*
 * Handles a click in the state or country popup. It closes the popup, shows the clicked name, and
 * finds the name's code by locating it in displayNames and reading the same index in codes. For
 * "State" it stores the code in k and the position in h and clears m. For "Country" it uses l, i
 * and n, which the state adapter reads to choose the highlighted row.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import java.util.List;

final class CardSettingActivityDesign1StateItemListener implements
    AdapterView.OnItemClickListener {
  private final CardSettingActivityDesign1 design;
  private final PopupWindow window;
  private final List lookupNames;
  private final List displayNames;
  private final List codes;
  private final TextView textView;
  private final String fieldType;

  CardSettingActivityDesign1StateItemListener(CardSettingActivityDesign1 design1,
                                              PopupWindow window,
                                              List lookupNames1, List displayNames1,
                                              List codes1, TextView textView,
                                              String fieldType) {
    design = design1;
    this.window = window;
    lookupNames = lookupNames1;
    displayNames = displayNames1;
    codes = codes1;
    this.textView = textView;
    this.fieldType = fieldType;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    window.dismiss();
    String selectedStateName = (String) lookupNames.get(i);
    // The name must appear in displayNames, because a -1 from indexOf makes codes.get throw.
    // Example: a click at position 3 whose name sits at displayNames index 5 reads codes index 5.
    int index = displayNames.indexOf(selectedStateName);
    String selectedStateCode = (String) codes.get(index);
    StringBuilder var = new StringBuilder("Selected state code: ");
    var.append(selectedStateCode);
    var.append("Selected state: ");
    var.append(selectedStateName);
    textView.setText(selectedStateName);

    // The text colour is reset to secondary_color on every pick, whatever the field type.
    textView.setTextColor(design.getResources().getColor(R.color.secondary_color));
    if(fieldType.equalsIgnoreCase("State")) {
      design.k = selectedStateCode;
      design.h = i;
      design.m = false;
    }
    if(fieldType.equalsIgnoreCase("Country")) {
      design.l = selectedStateCode;
      design.i = i;
      design.n = false;
    }
  }
}
