/*
 * Callback for sending a detected transport mode. Failures are only logged. On success the
 * activity is saved through the service, but only on Android versions below 8.0 (API 26).
 */
package com.elvetro.sdk;

import android.os.Build;

import com.google.android.gms.location.DetectedActivity;

import com.elvetro.sdk.util.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class TransportModeCallback implements Callback {

    final LocationService service;
    /**
     * The activity that was sent, kept so that success can save it.
     */
    final DetectedActivity activity;
    
    TransportModeCallback(LocationService service, DetectedActivity activity) {
        this.service = service;
        this.activity = activity;
    }

    @Override
    public final void failure(final RetrofitError error) {
        Logger.log(String.format("%s: Error in sending Transport Mode due to: %s",
                "LocationService", error));
    }

    @Override
    public final void success(final Object arg0, final Response response) {
        Logger.log(String.format("%s: Transport Mode sent successfully",
                "LocationService"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            service.saveMotionActivity(activity);
    }
}
