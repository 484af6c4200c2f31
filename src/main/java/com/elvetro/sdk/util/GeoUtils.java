/*
 * Measures the distance between two LocationReport fixes with the platform's
 * Location.distanceBetween.
 */
package com.elvetro.sdk.util;

import android.location.Location;

import com.elvetro.sdk.LocationReport;

public final class GeoUtils {
    private GeoUtils() {
    }

    /** Great-circle distance in metres between two reported fixes. */
    public static float distanceMeters(LocationReport.Location from, LocationReport.Location to) {
        // A one-slot array receives only the distance; longer arrays would also get bearings.
        float[] results = new float[1];
        Location.distanceBetween(from.lat, from.lng, to.lat, to.lng, results);
        return results[0];
    }
}
