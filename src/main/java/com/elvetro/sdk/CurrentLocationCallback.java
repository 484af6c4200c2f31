package com.elvetro.sdk;

import android.location.Location;

/**
 * Receives one current location, or why none could be had.
 */
interface CurrentLocationCallback {
    void onCurrentLocation(Location location);

    void onError(String error);
}
