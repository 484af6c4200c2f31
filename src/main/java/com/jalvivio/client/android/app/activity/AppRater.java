/*
 * Shows a rate-the-app dialog from the rate_us layout that cannot be cancelled and has two
 * buttons. The rate button tries to open the store details page for this app's package. Either
 * button then dismisses the dialog and saves "false" under "shouldShowAlert" through AppUtil.
 */
package com.jalvivio.client.android.app.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

public class AppRater {

    /**
     * Set each time showRateDialog runs, from the application context, and read later by the rate
     * button's click handler.
     */
    static String appPackageName;

    public static void showRateDialog(final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater dialogInflater = LayoutInflater.from(context);
        View dialogView = dialogInflater.inflate(R.layout.rate_us, null);

        final Button btnRateNow = (Button) dialogView.findViewById(R.id.btnRateNow);
        final Button btnClose = (Button) dialogView.findViewById(R.id.btnClose);

        // With cancelling turned off, back presses and outside touches leave the dialog open, so
        // the two buttons are the only way to close it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);
        dialogBuilder.create();

        final AlertDialog alertDialog = dialogBuilder.create();
        appPackageName = context.getApplicationContext().getPackageName();

        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    // No app can open the store link; still close the dialog below.
                }
                // Dismissal and the preference write run whether or not the store opened, because
                // the exception above is caught and ignored.
                alertDialog.dismiss();
                AppUtil.saveStringToPrefs(context.getApplicationContext(), "shouldShowAlert", "false");
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Passes the given context directly, while the rate handler passes the application
                // context.
                AppUtil.saveStringToPrefs(context, "shouldShowAlert", "false");
            }
        });
        alertDialog.show();
    }
}
