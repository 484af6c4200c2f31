/*
 * Parses the install referrer string from a received broadcast into key/value pairs, keeps the
 * five UTM values in fields, and writes each pair to private shared preferences before passing the
 * intent on to the inherited campaign-tracking handling.
 */
package com.jalvivio.client.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class UtmReceiver extends CampaignTrackingReceiver {

    /**
     * Each field holds the value from the latest broadcast that carried that key; keys absent from
     * the referrer leave their field unchanged.
     */
    String utmSource;
    String utmMedium;
    String utmTerm;
    String utmContent;
    String utmCampaign;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            final Bundle extras = intent.getExtras();
            if (null != extras) {
                final String referrer = extras.getString("referrer");
                if(null != referrer) {
                    referrer.substring(0, referrer.length());
                    final String[] parameters = referrer.split("&");
                    if (parameters.length > 0) {
                        for (final String parameter : parameters) {
                            final String[] keyValue = parameter.split("=");
                            // Only pairs that split into exactly two parts are used:
                            // "utm_source=x" passes, while "utm_source=" (trailing empty dropped,
                            // length 1) and "a=b=c" (length 3) are skipped.
                            if (keyValue.length == 2) {
                                final String utmKey = keyValue[0];
                                final String utmValue = keyValue[1];
                                if (null != utmKey) {
                                    switch (utmKey) {
                                        case "utm_source":
                                            utmSource = utmValue;
                                            break;
                                        case "utm_medium":
                                            utmMedium = utmValue;
                                            break;
                                        case "utm_term":
                                            utmTerm = utmValue;
                                            break;
                                        case "utm_content":
                                            utmContent = utmValue;
                                            break;
                                        case "utm_campaign":
                                            utmCampaign = utmValue;
                                            break;
                                    }
                                    // This runs for every two-part pair, not only the five UTM
                                    // keys, so any key in the referrer ends up in preferences.
                                    saveParameter(context, utmKey, utmValue);
                                }
                            }
                        }
                    }
                }
            }
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        // Placed after the catch so the inherited handling still runs when parsing throws.
        super.onReceive(context, intent);
    }

    public void saveParameter(final Context context, final String key, final String value) {
        try {
            // The preferences file is named "utm_campaign".
            final SharedPreferences sharedPreferences = context.getSharedPreferences("utm_campaign", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // apply writes to disk asynchronously and reports no failure here.
            editor.apply();
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }
}
