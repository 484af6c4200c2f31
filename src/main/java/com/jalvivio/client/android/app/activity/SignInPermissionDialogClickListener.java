/*
 * Closes the permission-denied alert raised by SignInFacebookCallback when its OK button is
 * pressed. A click reported with any other id leaves the dialog open.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class SignInPermissionDialogClickListener implements DialogClickListner {
    final SignInFacebookCallback callback;

    SignInPermissionDialogClickListener(SignInFacebookCallback callback) {
        this.callback = callback;
    }

    @Override // com.jalvivio.client.android.app.util.DialogClickListner
    public final void onClick(int which, Dialog view, String fragmentTag) {
        if (which == R.id.okButton) {
            view.dismiss();
        }
    }
}
