/*
 * Opens the store-locator map under two location setups. In the first, permissions are granted and
 * a GPS fix is planted, and the test waits for the Google map to show a marker titled for a nearby
 * store. In the second, nothing is granted, and it only checks that opening the screen asks for
 * fine location.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationsMapTest {

    @Test
    public void storesNearTheDeviceAreMarked() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front so the screen goes straight to reading
        // the device's position instead of prompting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7130);
        here.setLongitude(-74.0050);
        // The fix is stamped with the current time so its age is near zero when the screen reads
        // it.
        here.setTime(System.currentTimeMillis());
        // This planted fix is what LocationManager will return as the GPS provider's last known
        // location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        LocationsMap activity = Robolectric.buildActivity(LocationsMap.class, new Intent(app, LocationsMap.class)).setup().get();
        List<GoogleMap> maps = new ArrayList<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(maps::add);
        Member.await(() -> !maps.isEmpty() && !maps.get(0).getMarkers().isEmpty());
        List<String> titles = new ArrayList<>();
        for (Marker marker : maps.get(0).getMarkers()) {
            titles.add(marker.getTitle());
        }
        // The list of titles is the failure message, so a miss shows which stores were marked.
        assertTrue(titles.toString(), titles.contains("Downtown"));
    }

    @Test
    public void aFirstOpenAsksForLocation() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        LocationsMap activity = Robolectric.buildActivity(LocationsMap.class, new Intent(app, LocationsMap.class)).setup().get();
        // No permissions were granted in this test, so the screen must request them; the wait
        // covers a request made after setup returns.
        Member.await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
