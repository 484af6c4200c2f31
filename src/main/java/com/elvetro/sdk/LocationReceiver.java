package com.elvetro.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Forwards each broadcast's extras to LocationService under a wake lock; LocationService releases
 * it through completeWakefulIntent.
 */
public class LocationReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent service = new Intent(context, LocationService.class);
            service.putExtras(intent);
            startWakefulService(context, service);
        } catch ( NullPointerException | IllegalStateException e ) {
            // Failures to start the location service are ignored so the library does not crash.
        }
    }
}
