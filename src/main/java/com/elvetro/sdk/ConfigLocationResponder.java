/*
 * Finishes a pending getConfig bridge call once a location lookup ends. It adds either the
 * coordinates or an error text to the map that WebBridge.getConfig already filled, then sends that
 * map back as a successful getConfig reply.
 */
package com.elvetro.sdk;

import android.location.Location;

import java.util.HashMap;
import java.util.Locale;

final class ConfigLocationResponder implements CurrentLocationCallback {
    final HashMap configMap;
    final WebBridge bridge;

    ConfigLocationResponder(WebBridge bridge, HashMap map) {
        this.bridge = bridge;
        configMap = map;
    }

    @Override
    public final void onCurrentLocation(Location loc) {
        // Locale.US keeps the decimal separator a dot, and %f gives six decimals: 40.7, -74.0
        // becomes "40.700000,-74.000000".
        String latLng = String.format(Locale.US, "%f,%f", loc.getLatitude(), loc.getLongitude());
        configMap.put("lat_lng", latLng);
        bridge.respond("getConfig", true, null, null, null, configMap);
    }

    @Override
    public final void onError(String code) {
        if (code == null) {
            code = "Error retrieving location.";
        }
        configMap.put("location_error", code);
        bridge.respond("getConfig", true, null, null, null, configMap);
    }
}
