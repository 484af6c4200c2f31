/*
 * Robolectric tests for the user session's simulated trip and for the arrival web page's
 * JavaScript bridge. setUp opens one user session through SdkTestSupport, and each test places
 * sites in ArrivalHandler and then checks the resulting events and that handler's state. The web
 * test drives the same user session through the bridge, so the tracking identifier it sets is read
 * back from that session.
 */
package com.elvetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ArrivalHandler;

/** The simulated trip and the arrival web page's bridge, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MockTripAndWebPageTest {
    private SdkTestSupport sdk;
    private CSUserSession session;

    @Before
    public void setUp() throws Exception {
        // A fresh support object per test, so events from one test are not seen by the next.
        sdk = new SdkTestSupport();
        session = sdk.initUser("usage-token");
    }

    @Test
    public void mockTripDrivesFixesAlongTheRouteThenCancels() throws Exception {
        // The site is placed at 44.0, -71.0. The trip starts 0.02 degrees of latitude north of it.
        ArrivalHandler.putSite("store_mock", 44.0, -71.0);
        session.startMockTripToSiteWithIdentifier("store_mock", new LatLng(44.02, -71.0));
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.START_MOCK_TRIP).status);
        // The mock trip reports under this fixed identifier, not under a registered user.
        String mockUser = "mock_trackingIdentifier_android";
        // the route runs site -> user and is replayed backwards, so the first fix is the user's spot
        SdkTestSupport.await(() -> ArrivalHandler.user(mockUser).latitude != null);
        // A tolerance of 0.0001 degrees accepts the first fix at 44.02 with small rounding.
        assertEquals(44.02, ArrivalHandler.user(mockUser).latitude, 1e-4);
        session.cancelMockTrip();
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.CANCEL_MOCK_TRIP).status);
        // Cancelling must leave no open trip for the mock user.
        assertTrue(ArrivalHandler.openTrips(mockUser).isEmpty());
    }

    @Test
    public void aRefusedMockTripLeavesTheNextOneFree() throws Exception {
        // the backend places no such site, so the start is refused
        session.startMockTripToSiteWithIdentifier("store_unplaced", new LatLng(44.02, -71.0));
        assertEquals(Status.FAILURE, sdk.awaitEvent(Type.START_MOCK_TRIP).status);
        // Clearing drops the FAILURE event, so the next awaitEvent finds the second start instead
        // of the first one.
        sdk.events.clear();
        ArrivalHandler.putSite("store_mock2", 44.0, -71.0);
        session.startMockTripToSiteWithIdentifier("store_mock2", new LatLng(44.02, -71.0));
        // The refused start must not block a later mock trip from starting.
        assertEquals(Status.SUCCESS, sdk.awaitEvent(Type.START_MOCK_TRIP).status);
        session.cancelMockTrip();
        sdk.awaitEvent(Type.CANCEL_MOCK_TRIP);
    }

    @Test
    public void webPageLogsInAndTracksAStore() throws Exception {
        // A real activity hosts the page so the web view can be built and shown.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CSWebView page = new CSWebView(host);
        host.setContentView(page);
        // The bridge is the object the page registered as JavaScript interface "crbsweb", fetched
        // through the Robolectric shadow.
        WebBridge bridge = (WebBridge) shadowOf(page).getJavascriptInterface("crbsweb");
        bridge.login("web-user-1");
        // The bridge answers by loading a URL into the page, so the test waits for the first load.
        SdkTestSupport.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("started registering tid"));
        assertEquals("web-user-1", session.getTrackingIdentifier());
        // The argument maps a site identifier to an order identifier. The trip is then expected in
        // ArrivalHandler as "store_web/order-w".
        bridge.trackStore("{\"store_web\":\"order-w\"}");
        SdkTestSupport.await(() -> shadowOf(page).getLastLoadedUrl().contains("successfully started tracking store"));
        assertEquals(Collections.singletonList("store_web/order-w"), ArrivalHandler.openTrips("web-user-1"));
    }
}
