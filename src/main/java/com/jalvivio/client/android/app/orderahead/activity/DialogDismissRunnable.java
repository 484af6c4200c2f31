/*
 * Runnable that closes the AlertDialog it was built with, but only if that dialog is still
 * showing, so running it after the dialog was closed elsewhere does nothing.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.support.v7.app.AlertDialog;

final class DialogDismissRunnable implements Runnable {
    final StoreInfoActivity activity;
    final AlertDialog dialog;

    DialogDismissRunnable(final StoreInfoActivity activity, final AlertDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
