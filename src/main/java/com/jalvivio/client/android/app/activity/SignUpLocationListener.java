/*
 * Takes location updates for SignUpActivity. It keeps the first fix, or any later fix with a
 * smaller accuracy radius, in lastLocation, and removes itself from the fused location API on each
 * callback.
 */
package com.jalvivio.client.android.app.activity;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

final class SignUpLocationListener implements LocationListener {
    final SignUpActivity activity;

    SignUpLocationListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override // com.google.android.gms.location.LocationListener
    public final void onLocationChanged(Location location) {
        // getAccuracy is a radius in metres, so smaller is more precise: a 15 m fix replaces a 40
        // m one, and a 60 m fix does not.
        if (this.activity.lastLocation == null || location.getAccuracy() < this.activity.lastLocation.getAccuracy()) {
            this.activity.lastLocation = location;
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(this.activity.googleApiClient, this);
    }
}
