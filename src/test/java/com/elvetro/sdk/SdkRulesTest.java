/*
 * Checks the preconditions and limits the arrival SDK enforces around a trip, plus its route
 * decoding. Each test drives a CSUserSession obtained through SdkTestSupport. It then reads the
 * outcome either from the events the session's bus published or from the state ArrivalHandler
 * recorded. setUp builds a fresh fixture and session for every test, so each test registers its
 * own tracking identifier. Location reports are injected by running LocationService directly on a
 * fused-location Intent.
 */
package com.elvetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.model.MockTripRoute;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ArrivalHandler;

/** The rules the arrival jobs rest on: trip checks, report throttling, error codes, routes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkRulesTest {
    /**
     * Rebuilt before every test; its events list holds everything the session's bus publishes, and
     * find reads from it.
     */
    private SdkTestSupport sdk;
    private CSUserSession session;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        session = sdk.initUser("usage-token");
    }

    @Test
    public void tripNeedsAValidatedUserASiteAndLocation() {
        // No tracking identifier is registered yet, so the start fails with NOT_AUTHENTICATED.
        // find, not awaitEvent, is used, so the failure must already be published when the call
        // returns.
        session.startTripToSiteWithIdentifier("store_r", "order-r");
        assertEquals(CSErrorCode.NOT_AUTHENTICATED, sdk.find(Type.START_TRIP).object);
        // This identifier is 44 characters long and is refused with TRACKING_IDENTIFIER_INVALID.
        session.registerTrackingIdentifier("a-tracking-identifier-that-is-longer-than-36");
        assertEquals(CSErrorCode.TRACKING_IDENTIFIER_INVALID, sdk.find(Type.REGISTER_TRACKING_ID).object);
        session.registerTrackingIdentifier("device-rules-1");
        // find returns the first event of a type, so without clearing, the earlier START_TRIP
        // failure would be found again instead of the next one.
        sdk.events.clear();
        // With a registered identifier, an empty site identifier is the only fault left here,
        // giving INVALID_SITE_INSTANCE.
        session.startTripToSiteWithIdentifier("", "order-r");
        assertEquals(CSErrorCode.INVALID_SITE_INSTANCE, sdk.find(Type.START_TRIP).object);
        sdk.events.clear();
        // SdkTestSupport set high-accuracy mode; switching location off turns an otherwise valid
        // start into LOCATION_NOT_AUTHORIZED.
        Settings.Secure.putInt(sdk.app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        session.startTripToSiteWithIdentifier("store_r", "order-r");
        assertEquals(CSErrorCode.LOCATION_NOT_AUTHORIZED, sdk.find(Type.START_TRIP).object);
    }

    @Test
    public void finishedOrderCannotStartATripAgain() throws Exception {
        session.registerTrackingIdentifier("device-rules-2");
        session.startTripToSiteWithIdentifier("store_r2", "order-used");
        // Success comes back asynchronously, so these steps wait for each event rather than
        // calling find.
        sdk.awaitEvent(Type.START_TRIP);
        session.completeTripToSiteWithIdentifier("store_r2", "order-used");
        sdk.awaitEvent(Type.COMPLETE_TRIP);
        sdk.events.clear();
        // The same site/order pair as the completed trip fails, and the event carries
        // TRACK_TOKEN_ALREADY_USED as its object.
        session.startTripToSiteWithIdentifier("store_r2", "order-used");
        assertEquals(Status.FAILURE, sdk.awaitEvent(Type.START_TRIP).status);
        assertEquals(CSErrorCode.TRACK_TOKEN_ALREADY_USED, sdk.find(Type.START_TRIP).object);
    }

    /** A small move is reported once the tracking interval (60 s from the stand-in) has passed. */
    @Test
    public void smallMoveIsReportedOnlyAfterTheInterval() throws Exception {
        // The site position is registered in ArrivalHandler before the trip starts.
        ArrivalHandler.putSite("store_r3", 45.0, -70.0);
        session.registerTrackingIdentifier("device-rules-3");
        session.startTripToSiteWithIdentifier("store_r3", "order-r3");
        sdk.awaitEvent(Type.START_TRIP);
        // First report at time 1,000,000 ms; it is sent, and await polls until the backend shows
        // latitude 45.1.
        reportLocation(45.1, -70.0, 1_000_000);
        SdkTestSupport.await(() -> Double.valueOf(45.1).equals(ArrivalHandler.user("device-rules-3").latitude));
        // Only 30,000 ms after the first report (1,030,000 − 1,000,000), so this tiny move must
        // not reach the backend.
        reportLocation(45.1001, -70.0, 1_030_000);
        // A fixed pause rather than await, because the check is that nothing changes.
        Thread.sleep(300);
        assertEquals(45.1, ArrivalHandler.user("device-rules-3").latitude, 1e-9);
        // Now 70,000 ms after the last sent report (1,070,000 − 1,000,000), past the interval, so
        // this one is sent.
        reportLocation(45.1002, -70.0, 1_070_000);
        SdkTestSupport.await(() -> Double.valueOf(45.1002).equals(ArrivalHandler.user("device-rules-3").latitude));
    }

    /** Each route's points appear once, however many legs it has. */
    @Test
    public void multiLegRouteDecodesEachPointOnce() {
        String json = "{\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}}]},"
                + "{\"steps\":[{\"polyline\":{\"points\":\"_t~fGfzxbW\"}}]}]}]}";
        // Gson maps the JSON onto MockTripRoute, and RouteDecoder returns one list of lat/lng maps
        // per route. Here there is one route with two legs, and the test expects three points in
        // that route's list.
        List<List<HashMap<String, Double>>> routes = RouteDecoder.decodeRoute(new Gson().fromJson(json, MockTripRoute.class));
        assertEquals(1, routes.size());
        assertEquals(3, routes.get(0).size());
        assertEquals(38.5, routes.get(0).get(0).get("lat"), 1e-9);
        assertEquals(43.252, routes.get(0).get(2).get("lat"), 1e-9);
    }

    /**
     * Wraps one location in a LocationResult under the extra key Play services uses, and runs
     * LocationService's handleIntent on the test thread. Any send to the backend may still finish
     * later, so callers poll afterwards.
     */
    private void reportLocation(double latitude, double longitude, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        Intent intent = new Intent(sdk.app, LocationService.class);
        intent.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location)));
        Robolectric.buildIntentService(LocationService.class, intent).create().handleIntent();
    }
}
