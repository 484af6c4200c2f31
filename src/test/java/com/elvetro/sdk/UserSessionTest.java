/*
 * Exercises the user-facing operations of CSUserSession end to end. These cover registering and
 * unregistering a tracking identifier; starting, completing and cancelling trips; location reports
 * with the approach and arrival events they raise; push commands; a rejected credential; and
 * batched analytics events. Each test calls the session, waits through SdkTestSupport for the
 * matching bus event, and checks both that event and what ArrivalHandler recorded. Tests that need
 * a site position register it with ArrivalHandler.putSite before the trip starts.
 */
package com.elvetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.model.CSUserInfo;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ArrivalHandler;

/** The user-side jobs of the arrival SDK, through CSUserSession against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserSessionTest {
    private SdkTestSupport sdk;
    private CSUserSession session;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        session = sdk.initUser("usage-token");
    }

    @Test
    public void initAndRegisterTrackingIdentifier() {
        // Before any identifier is registered the state is Unknown. Registration publishes its
        // success before returning, which lets find be used directly.
        assertEquals(CSSessionState.Unknown, session.getState());
        session.registerTrackingIdentifier("device-reg-1");
        assertEquals(Status.SUCCESS, sdk.find(Type.REGISTER_TRACKING_ID).status);
        assertEquals("device-reg-1", session.getTrackingIdentifier());
        assertEquals(CSSessionState.Registered, session.getState());
    }

    @Test
    public void userInfoTravelsWithTheTrip() throws Exception {
        session.registerTrackingIdentifier("device-info-1");
        // The phone value set here also reaches the backend's sensor data under sms_number, not
        // only the user info.
        session.setUserInfo(new CSUserInfo("Ann Lee", "ann@example.com", "5550100", null, "Volvo", "V70"));
        session.startTripToSiteWithIdentifier("store_info", "order-i");
        sdk.awaitEvent(Type.START_TRIP);
        // ArrivalHandler keeps what the trip start sent: user info with full_name and a nested
        // vehicle_info object.
        JsonObject info = ArrivalHandler.user("device-info-1").userInfo.getAsJsonObject();
        assertEquals("Ann Lee", info.get("full_name").getAsString());
        assertEquals("Volvo", info.getAsJsonObject("vehicle_info").get("make").getAsString());
        assertEquals("5550100", ArrivalHandler.user("device-info-1").sensorData.getAsJsonObject().get("sms_number").getAsString());
    }

    @Test
    public void startTripWithAndWithoutPickupWindow() throws Exception {
        session.registerTrackingIdentifier("device-trip-1");
        // The first trip is started without a pickup window, so the backend stores none for it, as
        // the assertNull below checks.
        session.startTripToSiteWithIdentifier("store_1", "order-1");
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.START_TRIP).status);
        sdk.events.clear();
        DateTime from = new DateTime(2030, 1, 1, 12, 0);
        // The window runs 15 minutes from from; its start_time string parses back to the same
        // instant, which isEqual checks without regard to zone.
        session.startTripToSiteWithIdentifierAndETA("store_2", "order-2", from, from.plusMinutes(15));
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.START_TRIP).status);
        // openTrips lists site/order pairs, and both trips are expected open, in start order.
        assertEquals(Arrays.asList("store_1/order-1", "store_2/order-2"), ArrivalHandler.openTrips("device-trip-1"));
        assertNull(ArrivalHandler.pickupWindow("device-trip-1", "store_1", "order-1"));
        assertTrue(from.isEqual(com.elvetro.sdk.util.CSUtils.parseDateTime(ArrivalHandler.pickupWindow("device-trip-1", "store_2", "order-2")
                .getAsJsonObject().get("start_time").getAsString())));
        // Two distinct sites were started, so the session tracks two.
        assertEquals(2, session.getTrackedSites().size());
    }

    @Test
    public void completeOneTripThenAll() throws Exception {
        session.registerTrackingIdentifier("device-done-1");
        session.startTripToSiteWithIdentifier("store_a", "order-a");
        sdk.awaitEvent(Type.START_TRIP);
        // The second start is not awaited. The assertions below expect it open once COMPLETE_TRIP
        // for the first has arrived.
        session.startTripToSiteWithIdentifier("store_b", "order-b");
        session.completeTripToSiteWithIdentifier("store_a", "order-a");
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.COMPLETE_TRIP).status);
        assertEquals("completed", ArrivalHandler.tripState("device-done-1", "store_a", "order-a"));
        assertEquals("open", ArrivalHandler.tripState("device-done-1", "store_b", "order-b"));
        // completeAllTrips closes what was still open, here only store_b.
        session.completeAllTrips();
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.COMPLETE_ALL_TRIPS).status);
        assertEquals("completed", ArrivalHandler.tripState("device-done-1", "store_b", "order-b"));
    }

    @Test
    public void cancelTargetsOneOrderThenAll() throws Exception {
        session.registerTrackingIdentifier("device-cancel-1");
        session.startTripToSiteWithIdentifier("store_c", "order-1");
        sdk.awaitEvent(Type.START_TRIP);
        // Both orders share store_c, so cancelling must match on the order too; only order-1 is
        // closed.
        session.startTripToSiteWithIdentifier("store_c", "order-2");
        session.cancelTripToSiteWithIdentifier("store_c", "order-1");
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.CANCEL_TRIP).status);
        assertEquals(Collections.singletonList("store_c/order-2"), ArrivalHandler.openTrips("device-cancel-1"));
        session.cancelAllTrips();
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.CANCEL_ALL_TRIPS).status);
        assertTrue(ArrivalHandler.openTrips("device-cancel-1").isEmpty());
    }

    @Test
    public void unregisterEndsTripsAndForgetsTheIdentifier() throws Exception {
        session.registerTrackingIdentifier("device-unreg-1");
        session.startTripToSiteWithIdentifier("store_u", "order-u");
        sdk.awaitEvent(Type.START_TRIP);
        // Unregistering marks the user unregistered on the backend, leaves no open trips there and
        // clears the session's identifier.
        session.unregisterTrackingIdentifier();
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.UNREGISTER_TRACKING_ID).status);
        assertFalse(ArrivalHandler.user("device-unreg-1").registered);
        assertTrue(ArrivalHandler.openTrips("device-unreg-1").isEmpty());
        assertNull(session.getTrackingIdentifier());
    }

    @Test
    public void locationReportReachesTheBackend() throws Exception {
        ArrivalHandler.putSite("store_loc", 40.0, -75.0);
        startTrip("device-loc-1", "store_loc");
        // A point 0.05 degrees north of the site; await polls until the backend has stored that
        // latitude.
        reportLocation(40.05, -75.0, 1000);
        SdkTestSupport.await(() -> Double.valueOf(40.05).equals(ArrivalHandler.user("device-loc-1").latitude));
    }

    @Test
    public void approachThenArrivalAreAnnounced() throws Exception {
        ArrivalHandler.putSite("store_near", 41.0, -74.0);
        startTrip("device-near-1", "store_near");
        // 0.01 degrees north, about 1.1 km, raises APPROACHING_SITE with status TRUE and the
        // CSSite as its object.
        reportLocation(41.01, -74.0, 2000);
        Event approaching = sdk.awaitEvent(Type.APPROACHING_SITE);
        assertEquals(Status.TRUE, approaching.status);
        assertEquals("store_near", ((CSSite) approaching.object).getSiteIdentifier());
        // 0.0005 degrees, about 55 m, with a later timestamp, raises ARRIVED_AT_SITE with user
        // status ARRIVED.
        reportLocation(41.0005, -74.0, 200000);
        Event arrived = sdk.awaitEvent(Type.ARRIVED_AT_SITE);
        assertEquals(CSUserStatus.ARRIVED, ((CSSite) arrived.object).getUserStatus());
    }

    @Test
    public void notifyMonitoringUserOfArrival() throws Exception {
        ArrivalHandler.putSite("store_here", 42.0, -73.0);
        startTrip("device-here-1", "store_here");
        reportLocation(42.05, -73.0, 3000);
        // Waits until the session's own tracked site shows the new distance (its value over 100
        // equal to 55). This means the session, not only the backend, has taken in the report
        // before the notification.
        SdkTestSupport.await(() -> session.getTrackedSites().iterator().next().getDistanceFromSite() / 100 == 55);
        // A CSSite built from the identifier alone names the site; the status checked afterwards
        // is read from the tracked copy.
        session.notifyMonitoringSessionUserOfArrivalAtSite(new CSSite("store_here"));
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.NOTIFY_MONITORING_SESSION_USER).status);
        CSSite site = session.getTrackedSites().iterator().next();
        assertEquals(CSUserStatus.INITIATED_ARRIVED, site.getUserStatus());
    }

    @Test
    public void pushCommandSendsDeviceConfig() throws Exception {
        session.registerTrackingIdentifier("device-push-1");
        // A data message with cscmd 100 is handled, returning true, and makes the session send a
        // device report with platform Android. cscmd 7 is not handled and returns false.
        assertTrue(session.handlePushNotification(new RemoteMessage.Builder("x@fcm.example").addData("cscmd", "100").build()));
        SdkTestSupport.await(() -> ArrivalHandler.user("device-push-1") != null && ArrivalHandler.user("device-push-1").deviceReport != null);
        assertEquals("Android", ArrivalHandler.user("device-push-1").deviceReport.getAsJsonObject().get("platform").getAsString());
        assertFalse(session.handlePushNotification(new RemoteMessage.Builder("x@fcm.example").addData("cscmd", "7").build()));
    }

    @Test
    public void rejectedCredentialInvalidatesTheSession() throws Exception {
        // Re-initialising with this token gives a credential the backend rejects; the rejection
        // only surfaces when the trip start reaches the backend.
        session = sdk.initUser("");
        List<CSSessionState> states = new java.util.ArrayList<>();
        // The expected sequence Validated, Registered, InvalidAuth shows that registration
        // succeeded locally before the trip start was refused. The refusal also clears the
        // identifier.
        session.addStateChangeListener(states::add);
        session.registerTrackingIdentifier("device-auth-1");
        session.startTripToSiteWithIdentifier("store_x", "order-x");
        Event failure = sdk.awaitEvent(Type.START_TRIP);
        assertEquals(CSErrorCode.NOT_AUTHENTICATED, failure.object);
        assertEquals(Arrays.asList(CSSessionState.Validated, CSSessionState.Registered, CSSessionState.InvalidAuth), states);
        assertNull(session.getTrackingIdentifier());
    }

    @Test
    public void eventsAreSentInBatchesOfTen() throws Exception {
        session.registerTrackingIdentifier("device-events-1");
        // registering queued the first event ("set-tid"); eight more make nine, still held
        for (int i = 0; i < 8; i++) {
            session.sendEvent(CSEvent.USER_READY, "device-events-1", "token-" + i, "store_e", new HashMap<>());
        }
        // A fixed pause, then the check that nothing has reached the backend yet. The backend user
        // may not exist at all, hence the null test.
        Thread.sleep(300);
        assertTrue(ArrivalHandler.user("device-events-1") == null || ArrivalHandler.user("device-events-1").events.isEmpty());
        // This fills the batch (1 + 8 + 1 = 10), and the ten events arrive together, this one last
        // at index 9.
        session.sendEvent(CSEvent.USER_READY, "device-events-1", "token-last", "store_e", new HashMap<>());
        SdkTestSupport.await(() -> ArrivalHandler.user("device-events-1") != null && ArrivalHandler.user("device-events-1").events.size() == 10);
        JsonObject last = ArrivalHandler.user("device-events-1").events.get(9).getAsJsonObject();
        assertEquals("token-last", last.get("token").getAsString());
        // The fourth sendEvent argument, store_e, is expected back in the version field.
        assertEquals("store_e", last.get("version").getAsString());
    }

    /**
     * Registers, starts a trip whose order name is built from the tracking id, and waits for
     * START_TRIP. It then clears events so later awaitEvent calls see only new events.
     */
    private void startTrip(String trackingId, String site) throws Exception {
        session.registerTrackingIdentifier(trackingId);
        session.startTripToSiteWithIdentifier(site, "order-" + trackingId);
        sdk.awaitEvent(Type.START_TRIP);
        sdk.events.clear();
    }

    /** Delivers a fused-location result to the SDK's LocationService, as Play services does. */
    private void reportLocation(double latitude, double longitude, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        Intent intent = new Intent(sdk.app, LocationService.class);
        intent.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location)));
        // handleIntent runs on the test thread, so the location is processed before this returns;
        // the backend send is polled for by the callers.
        Robolectric.buildIntentService(LocationService.class, intent).create().handleIntent();
    }
}
