/*
 * Records the answer to the dashboard's yes/no notification dialog. Either button sets
 * "dialog_Shown" in the private "PREFERENCE" file and saves "true" or "false" as
 * "gcm_checkbox_mode" through AppUtil. The dialog is dismissed whichever id arrives. The
 * dashboard's message and survey loaders create this listener and stop offering the dialog once
 * "dialog_Shown" is set.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.content.Context;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class DashboardDialogClickListener implements DialogClickListner {
    final DashboardScreen screen;

    DashboardDialogClickListener(DashboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(int which, Dialog dialog, String param) {
        if (which == R.id.confirm_yes_btn) {
            screen.getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("dialog_Shown", true).apply();
            AppUtil.saveStringToPrefs(screen.getActivity(), "gcm_checkbox_mode", "true");
        } else if (which == R.id.confirm_no_btn){
            screen.getActivity().getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE).edit().putBoolean("dialog_Shown",true).apply();
            AppUtil.saveStringToPrefs(screen.getActivity(), "gcm_checkbox_mode","false");
        }
        dialog.dismiss();
    }
}
