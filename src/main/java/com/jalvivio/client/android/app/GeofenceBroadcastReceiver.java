/*
 * Forwards every broadcast it gets, unchanged, to GeofenceIntentService.enqueueWork, so onReceive
 * does no work of its own.
 */
package com.jalvivio.client.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvivio.client.android.app.activity.GeofenceIntentService;

/**
 * Receives geofence transitions and hands them to GeofenceIntentService.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceIntentService.enqueueWork(context, intent);
    }
}
