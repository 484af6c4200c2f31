/*
 * Answers the page's getCurrentLocation bridge call when the location lookup ends. Each outcome
 * gets a fresh map: lat_lng on success, or an error entry on failure.
 */
package com.elvetro.sdk;

import android.location.Location;

import java.util.HashMap;
import java.util.Locale;

final class LocationResponder implements CurrentLocationCallback {
    final WebBridge bridge;

    LocationResponder(WebBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onCurrentLocation(Location loc) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Same format as in ConfigLocationResponder: Locale.US and six decimals, for example
        // "40.700000,-74.000000".
        String latLng = String.format(Locale.US, "%f,%f", loc.getLatitude(), loc.getLongitude());
        map.put("lat_lng", latLng);
        String methodName = "getCurrentLocation";
        String message = "Received Location";
        bridge.respond(methodName, true, message, null, null, map);
    }

    @Override
    public final void onError(String code) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (code == null) {
            code = "Error retrieving location.";
        }
        map.put("error", code);
        String error = "Error retrieving location";
        String methodName = "getCurrentLocation";
        bridge.respond(methodName, false, null, error, null, map);
    }
}
