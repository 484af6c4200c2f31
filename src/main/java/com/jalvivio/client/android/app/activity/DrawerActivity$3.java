/*
 * Confirmation handler for a dialog. The yes button starts a TripCancelTask on the owning
 * activity, and the no button shows the unverified-email toast.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class DrawerActivity$3 implements DialogClickListner {
    final DrawerActivity activity;

    DrawerActivity$3(DrawerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(int viewId, Dialog dialog, String text) {
        if (viewId == R.id.confirm_yes_btn) {
            activity.new TripCancelTask((byte)0).execute(new Void[0]);
        } else if (viewId == R.id.confirm_no_btn) {
            AppUtil.showToast(this.activity, this.activity.getResources().getString(R.string.recharge_unverified_email_cannot_continue), true);
        }

        // Runs for every click, including other view ids, so the dialog always closes.
        dialog.dismiss();
    }
}
