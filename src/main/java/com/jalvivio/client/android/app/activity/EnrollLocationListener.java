/*
 * Keeps the most accurate location fix on the owning Enroll screen, and unregisters itself from
 * the fused location provider, through the screen's Google API client, after the first update it
 * receives.
 */
package com.jalvivio.client.android.app.activity;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

final class EnrollLocationListener
        implements LocationListener
{

    // =========================================================================
    // === LocationListener Methods ============================================
    // =========================================================================

    @Override
    public final void onLocationChanged (Location paramLocation)
    {
        // A fix is stored only when none is stored yet or when its accuracy radius is smaller; a
        // 12 m fix replaces a 30 m one, but not the reverse.
        if ((enroll.lastLocation == null) || (paramLocation.getAccuracy() < enroll.lastLocation.getAccuracy())) {
            enroll.lastLocation = paramLocation;
        }
        // This runs whether or not the fix was kept, so one callback ends tracking.
        LocationServices.FusedLocationApi.removeLocationUpdates (enroll.googleApiClient, this);
    }

    EnrollLocationListener (Enroll enroll)
    {
        super();
        this.enroll = enroll;
    }

    final Enroll enroll;
}

/* End of EnrollLocationListener */
