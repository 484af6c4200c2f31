/*
 * Dialog click handler that closes the dialog only when the view id is the OK button. Clicks on
 * any other view leave it open.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class DrawerActivity$14 implements DialogClickListner {
    final DrawerActivity activity;

    DrawerActivity$14(DrawerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(int viewId, Dialog dialog, String text) {
        if (viewId == R.id.okButton){
            dialog.dismiss();
        }
    }
}
