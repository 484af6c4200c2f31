package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the Google Maps SDK's MapsInitializer (see README). The stand-in map needs no
 * renderer loaded, so initialising always succeeds (0, ConnectionResult.SUCCESS).
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
