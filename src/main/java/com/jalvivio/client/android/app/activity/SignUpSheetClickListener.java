/*
 * Click listener that opens the activity's favoriteStoreSheet on each tap. The sheet is read from
 * the activity at click time, not at construction.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

final class SignUpSheetClickListener implements View.OnClickListener {
    final SignUpActivityDesign1 design;

    SignUpSheetClickListener(SignUpActivityDesign1 design) {
        this.design = design;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.design.favoriteStoreSheet.show();
    }
}
