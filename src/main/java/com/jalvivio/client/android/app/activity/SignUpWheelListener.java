/*
 * Wheel selection listener that copies the selected item's text into favoriteStoreView2 on every
 * change. The wheel and position arguments play no part.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

final class SignUpWheelListener implements ListBottomSheet.ListChangeListener {
    final SignUpActivityDesign1 design;

    SignUpWheelListener(SignUpActivityDesign1 design) {
        this.design = design;
    }

    @Override
    public final void onListChangeListener(WheelView wheelView, int addPos, int delPos, String itemText) {
        this.design.favoriteStoreView2.setText(itemText);
    }
}
