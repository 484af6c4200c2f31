/*
 * Dialog click handler that closes the dialog only when the OK button is pressed.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class HomeDismissDialogListener implements DialogClickListner{
    private final HomeActivity homeActivity;
    HomeDismissDialogListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onClick(int resourceId, Dialog dialog, String methodType) {
        // Any other resource id leaves the dialog open.
        if (resourceId == R.id.okButton) {
            dialog.dismiss();
        }
    }
}
