/*
 * One-shot fused location listener: on the first callback it unsubscribes and disconnects the
 * provider's client, then gives the location to the caller's callback or reports an error for
 * null.
 */
package com.elvetro.sdk;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

final class LocationUpdateListener implements LocationListener {
    private final LocationProvider provider;
    private final CurrentLocationCallback callback;


    LocationUpdateListener(LocationProvider locationProvider, CurrentLocationCallback locationCallback) {
        this.provider = locationProvider;
        this.callback = locationCallback;
    }

    public final void onLocationChanged(Location location) {
        // Unsubscribing and disconnecting happen before the null check, so even a null location
        // ends the request.
        LocationServices.FusedLocationApi.removeLocationUpdates(this.provider.apiClient, this.provider.locationListener);
        if (this.provider.apiClient.isConnected()) {
            this.provider.apiClient.disconnect();
        }
        if (location == null) {
            this.callback.onError("Google Api received location as null");
            return;
        }
        this.callback.onCurrentLocation(location);
        // The static cache is updated after onCurrentLocation returns, so getLastLocation called
        // inside that callback still sees the previous fix.
        LocationProvider.lastLocation = location;
        LocationProvider.lastLocationTime = System.currentTimeMillis();
    }
}
