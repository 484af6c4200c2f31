/*
 * Wheel selection listener that puts the newly selected item's text into favoriteStoreView2 on
 * each change. The position arguments do not affect what is shown.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

final class SignUpWheelLogListener implements ListBottomSheet.ListChangeListener {
    final SignUpActivityDesign1 design;

    SignUpWheelLogListener(SignUpActivityDesign1 design) {
        this.design = design;
    }

    @Override
    public final void onListChangeListener(WheelView wheelView, int addPos, int delPos, String itemText) {
        // %02d pads each position to two digits, so positions 3 and 12 format as "03.12".
        String.format("Selected state changed ! %02d.%02d.%s", new Object[]{Integer.valueOf(addPos), Integer.valueOf(delPos), itemText});
        this.design.favoriteStoreView2.setText(itemText);
    }
}
