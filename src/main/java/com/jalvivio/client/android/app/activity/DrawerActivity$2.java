/*
 * Dialog button listener that dismisses the dialog whichever button was pressed, without using the
 * owning activity.
 */
package com.jalvivio.client.android.app.activity;

import android.content.DialogInterface;

final class DrawerActivity$2 implements DialogInterface.OnClickListener {
    final DrawerActivity activity;

    DrawerActivity$2(DrawerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
