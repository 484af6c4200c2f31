/*
 * Click listener that shows the BottomSheetDialog handed in at construction, so every tap opens
 * that same sheet instance.
 */
package com.jalvivio.client.android.app.activity;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;

final class SignUpSheetOpenListener implements View.OnClickListener {
    final SignUpActivityDesign1 design;
    final BottomSheetDialog sheet;

    SignUpSheetOpenListener(SignUpActivityDesign1 design, BottomSheetDialog bottomSheetDialog) {
        this.design = design;
        this.sheet = bottomSheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.sheet.show();
    }
}
