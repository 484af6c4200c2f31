/*
 * Wheel selection listener bound to the one TextView given at construction, not to a field of the
 * activity. Each selection change writes the item's text into that view, whatever the positions
 * are.
 */
package com.jalvivio.client.android.app.activity;

import android.widget.TextView;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

final class SignUpWheelTextListener implements ListBottomSheet.ListChangeListener {
    final SignUpActivityDesign1 design;
    final TextView textView;

    SignUpWheelTextListener(SignUpActivityDesign1 design, TextView textView) {
        this.design = design;
        this.textView = textView;
    }

    @Override
    public final void onListChangeListener(WheelView wheelView, int addPos, int delPos, String itemText) {
        // For example, addPos 7, delPos 10 and text "A" format as "Selected state changed !
        // 07.10.A".
        String.format("Selected state changed ! %02d.%02d.%s", new Object[]{Integer.valueOf(addPos), Integer.valueOf(delPos), itemText});
        new StringBuilder().append(delPos);
        this.textView.setText(itemText);
    }
}
