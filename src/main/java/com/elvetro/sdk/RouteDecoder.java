/*
 * Turns a MockTripRoute into plain coordinate maps. For each route, every step polyline of every
 * leg is decoded and the points are appended, in order, to one list of maps with "lat" and "lng"
 * keys. Any exception stops decoding, and only the routes finished before it are returned.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.model.MockTripRoute;
import com.elvetro.sdk.model.MockTripRoute.Route;
import com.elvetro.sdk.model.MockTripRoute.Route.Leg;
import com.elvetro.sdk.model.MockTripRoute.Route.Leg.Step;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class RouteDecoder {
    static List<List<HashMap<String, Double>>> decodeRoute(MockTripRoute mockTripRoute) {
        List<List<HashMap<String, Double>>> result = new ArrayList();
        try {
            for (Route route : mockTripRoute.getRoutes()) {
                List points = new ArrayList();
                for (Leg leg : route.getLegs()) {
                    for (Step step : leg.getSteps()) {
                        for (LatLng latLng : decodePolyline(step.getPolyline().getPoint())) {
                            HashMap hashMap = new HashMap();
                            hashMap.put("lat", Double.valueOf(latLng.latitude));
                            hashMap.put("lng", Double.valueOf(latLng.longitude));
                            points.add(hashMap);
                        }
                    }
                }
                // A route is added only after all its steps decode, so a failure inside a route
                // drops that route and the ones after it.
                result.add(points);
            }
        } catch (Exception e) {
        }
        return result;
    }

    // Decodes an encoded polyline string into coordinates with five decimal places.
    private static List<LatLng> decodePolyline(String encoded) {
        int length = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        List<LatLng> points = new ArrayList();
        while (index < length) {
            int shift = 0;
            int value = 0;
            int chunk;
            do {
                // Each character minus 63 gives a 6-bit chunk: the low 5 bits are payload, least
                // significant first, and bit 32 means another chunk follows. For chunks 33 then 1,
                // the value is 1 | (1 << 5) = 33. A string that ends in the middle of a value
                // throws StringIndexOutOfBoundsException.
                chunk = encoded.charAt(index++) - 63;
                value |= (chunk & 31) << shift;
                shift += 5;
            } while (chunk >= 32);
            // The low bit carries the sign: value 4 gives +2 and value 3 gives ~1 = -2. The result
            // is a delta added to the running latitude, so each point is relative to the previous
            // one.
            lat += (value & 1) != 0 ? ~(value >> 1) : value >> 1;
            shift = 0;
            value = 0;
            do {
                chunk = encoded.charAt(index++) - 63;
                value |= (chunk & 31) << shift;
                shift += 5;
            } while (chunk >= 32);
            lng += (value & 1) != 0 ? ~(value >> 1) : value >> 1;
            // Running totals are in units of 1e-5 degrees, so a total of 3850000 becomes 38.5.
            points.add(new LatLng(((double) lat) / 100000.0d, ((double) lng) / 100000.0d));
        }
        return points;
    }
}
