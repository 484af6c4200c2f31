/*
 * Handles the two buttons of a confirm dialog shown from SignInSignUpActivityDesign1. Either
 * answer records that the dialog was shown and stores the choice as the string "true" or "false"
 * under gcm_checkbox_mode, and every click closes the dialog.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class SignInDialogClickListener implements DialogClickListner {
    final SignInSignUpActivityDesign1 design;

    SignInDialogClickListener(SignInSignUpActivityDesign1 design) {
        this.design = design;
    }

    @Override // com.jalvivio.client.android.app.util.DialogClickListner
    public final void onClick(int which, Dialog confirmDialog, String fragmentTag) {
        // Both branches set dialog_Shown in the private (mode 0) PREFERENCE file, so the flag is
        // written whether the user agrees or declines. Any other id leaves preferences untouched
        // but still dismisses the dialog.
        if (which == R.id.confirm_yes_btn) {
            this.design.getSharedPreferences("PREFERENCE", 0).edit().putBoolean("dialog_Shown", true).apply();
            AppUtil.saveStringToPrefs(this.design, "gcm_checkbox_mode", "true");
        } else if (which == R.id.confirm_no_btn) {
            this.design.getSharedPreferences("PREFERENCE", 0).edit().putBoolean("dialog_Shown", true).apply();
            AppUtil.saveStringToPrefs(this.design, "gcm_checkbox_mode", "false");
        }
        confirmDialog.dismiss();
    }
}
