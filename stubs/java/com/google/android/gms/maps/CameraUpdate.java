package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps SDK's CameraUpdate (see README): a camera move, made by
 * CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
public final class CameraUpdate {
    private static final double TILE_SIZE = 256.0;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position) {
        this.position = position;
        this.bounds = null;
        this.width = 0;
        this.height = 0;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this.position = null;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this update. A bounds update centres the box and takes the highest zoom at
     * which it fits, in Web Mercator, into width x height pixels less the padding on each side.
     */
    CameraPosition apply() {
        if (position != null) {
            return position;
        }
        LatLng southwest = bounds.southwest;
        LatLng northeast = bounds.northeast;
        double longitudeFraction = (northeast.longitude - southwest.longitude) / 360.0;
        double latitudeFraction = (mercatorY(northeast.latitude) - mercatorY(southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(zoomToFit(width - 2 * padding, longitudeFraction),
                zoomToFit(height - 2 * padding, latitudeFraction));
        return new CameraPosition(bounds.getCenter(), (float) zoom);
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private static double zoomToFit(int pixels, double worldFraction) {
        if (worldFraction <= 0) {
            return Double.MAX_VALUE;
        }
        return Math.log(pixels / TILE_SIZE / worldFraction) / Math.log(2);
    }
}
