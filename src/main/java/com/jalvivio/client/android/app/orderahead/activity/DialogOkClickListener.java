/*
 * Dialog click callback for StoreInfoActivity that dismisses the dialog it is handed only when the
 * click came from the view with the okButton id; clicks from any other id leave the dialog open.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class DialogOkClickListener implements DialogClickListner {
    final StoreInfoActivity activity;

    DialogOkClickListener(final StoreInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final int id, final Dialog dialog, final String buttonclicked) {
        if (id == R.id.okButton) {
            dialog.dismiss();
        }
    }
}
