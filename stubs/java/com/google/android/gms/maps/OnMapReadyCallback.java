package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's OnMapReadyCallback (see README).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
