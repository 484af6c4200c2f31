/*
 * Checks that Geofencing turns each store region the server defines for the signed-in member into
 * one Geofence. The geofences are built asynchronously after startGeofence, so the test polls the
 * public geofenceList before reading the request ids.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {

    @Test
    public void eachStoreRegionBecomesAGeofence() throws Exception {
        Member.signIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Geofencing geofencing = new Geofencing(activity, true);
        geofencing.startGeofence();

        Member.await(() -> geofencing.geofenceList.size() == 4);
        List<String> stores = new ArrayList<>();
        for (Geofence geofence : geofencing.geofenceList) {
            stores.add(geofence.getRequestId());
        }
        // Arrival order is not fixed, so the ids are sorted before comparing.
        stores.sort(null);
        assertEquals("[1001, 1002, 1003, 2001]", stores.toString());
    }
}
