/*
 * Obtains a single current location from the Google Play services fused provider. requestLocation
 * checks permission, installs a LocationUpdateListener and connects; onConnected then registers a
 * high-accuracy request, and the listener removes it after the first fix. Suspension or connection
 * failure disconnects and reports an error to the stored callback. Each fix is cached in static
 * fields, which every instance shares and which stays valid for 10 seconds.
 */
package com.elvetro.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import com.elvetro.sdk.util.ErrorCodeResolver;

final class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static cache written only by LocationUpdateListener after a non-null fix; lastLocationTime
     * is in System.currentTimeMillis units.
     */
    static long lastLocationTime;
    static Location lastLocation;
    LocationListener locationListener;
    final GoogleApiClient apiClient;
    private CurrentLocationCallback locationCallback = null;
    private final Context context;

    public LocationProvider(Context context) {
        this.context = context;
        this.apiClient = new GoogleApiClient.Builder(this.context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    public static Location getLastLocation() {
        // The cache expires after 10000 ms: a fix stored at time t is returned at t+9999 and gives
        // null from t+10000 on.
        if (lastLocation == null || System.currentTimeMillis() - lastLocationTime >= 10000) {
            return null;
        }
        return lastLocation;
    }

    public final void requestLocation(CurrentLocationCallback locationCallback) {
        // The callback is stored before the permission check so the connection callbacks below can
        // report errors to it; on denial it gets an error at once and no connection is made.
        this.locationCallback = locationCallback;
        if (!ErrorCodeResolver.hasLocationPermission()) {
            locationCallback.onError("Permission denied to get location.");
            return;
        }
        this.locationListener = new LocationUpdateListener(this, locationCallback);
        this.apiClient.connect();
    }

    public final void onConnected(Bundle bundle) {
        LocationRequest request = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The 1000 ms fastest interval lets fixes arrive sooner than the 30000 ms interval,
        // although the listener stops after its first fix.
        request.setInterval(30000);
        request.setFastestInterval(1000);
        // Below API 23 permissions are granted at install time, so only API 23 and above checks
        // fine location at runtime; without it no updates are requested.
        if (Build.VERSION.SDK_INT < 23 || Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, request, this.locationListener);
        }
    }

    public final void onConnectionSuspended(int cause) {
        String.format("Google Api connection suspended with cause: %d", new Object[]{Integer.valueOf(cause)});
        // Disconnects only when connected, then reports the cause code to the pending callback if
        // requestLocation has set one.
        if (this.apiClient.isConnected()) {
            this.apiClient.disconnect();
        }
        if (this.locationCallback != null) {
            this.locationCallback.onError(String.format("Google Api connection was suspended with cause %d. Bailing out.", new Object[]{Integer.valueOf(cause)}));
        }
    }

    public final void onConnectionFailed(ConnectionResult connectionResult) {
        if (this.apiClient.isConnected()) {
            this.apiClient.disconnect();
        }
        if (this.locationCallback != null) {
            this.locationCallback.onError(connectionResult.toString());
        }
    }
}
