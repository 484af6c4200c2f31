/*
 * Dialog button listener that starts a TripCancelTask on the owning activity for any button, then
 * dismisses the dialog.
 */
package com.jalvivio.client.android.app.activity;

import android.content.DialogInterface;

final class DrawerActivity$4 implements DialogInterface.OnClickListener {
    final DrawerActivity activity;

    DrawerActivity$4(DrawerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.new TripCancelTask((byte)0).execute(new Void[0]);
        dialog.dismiss();
    }
}
