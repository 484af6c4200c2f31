/*
 * Dialog button listener that, for any button, shows the recharge_unverified_email_cannot_continue
 * string as a toast on the owning activity, then dismisses the dialog.
 */
package com.jalvivio.client.android.app.activity;

import android.content.DialogInterface;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

final class DrawerActivity$5 implements DialogInterface.OnClickListener {
    final DrawerActivity activity;

    DrawerActivity$5(DrawerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        AppUtil.showToast(this.activity, this.activity.getResources().getString(R.string.recharge_unverified_email_cannot_continue), true);
        dialog.dismiss();
    }
}
