package com.elvetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.elvetro.sdk.credentialprovider.TokenElvetroCredentialProvider;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.model.CSUserInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ArrivalHandler;

/** The store associate's jobs, through CSMonitoringSession against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MonitoringSessionTest {
    /**
     * Bumped once per setUp. The second test uses "customer-2", "store_mon2" and "associate-2".
     */
    private static int run;
    private SdkTestSupport sdk;
    private CSMonitoringSession monitor;
    /**
     * The bus may add events on another thread while a test loops over the list. A copy-on-write
     * list lets find and count iterate a snapshot without ConcurrentModificationException.
     */
    private final List<Event> events = new CopyOnWriteArrayList<>();
    private String user;
    private String site;

    /** A user on two trips to the site, then an associate registered on the monitoring side. */
    @Before
    public void setUp() throws Exception {
        run++;
        user = "customer-" + run;
        site = "store_mon" + run;
        sdk = new SdkTestSupport();
        ArrivalHandler.putSite(site, 43.0, -72.0);
        CSUserSession session = sdk.initUser("usage-token");
        session.registerTrackingIdentifier(user);
        session.startTripToSiteWithIdentifier(site, "order-1");
        sdk.awaitEvent(Type.START_TRIP);
        // Clearing here makes the next await wait for the second START_TRIP, not match the first.
        sdk.events.clear();
        session.startTripToSiteWithIdentifier(site, "order-2");
        sdk.awaitEvent(Type.START_TRIP);
        // The monitoring session is built with the same usage token as the user session.
        CSMonitoringSession.init(sdk.app, new TokenElvetroCredentialProvider("usage-token"));
        monitor = CSMonitoringSession.getInstance();
        // Subscribed before anything is sent, so no monitoring event is missed.
        monitor.getEventBus().getObservable().subscribe(events::add);
        monitor.registerTrackingIdentifier("associate-" + run);
    }

    @Test
    public void watchArrivalsAtASiteThenStop() throws Exception {
        List<CSUserStatusUpdate> updates = startMonitoringAndFetch();
        assertEquals(user, updates.get(0).getTrackingIdentifier());
        // One entry for the customer carries both setUp trips, order-1 and order-2.
        assertEquals(2, updates.get(0).getTripsInfo().size());
        assertEquals(Collections.singleton("associate-" + run), ArrivalHandler.monitors(site));
        // the next fetch is due in 15 minutes (the session keeps minutes, the alarm takes seconds)
        AlarmManager alarms = (AlarmManager) sdk.app.getSystemService(Context.ALARM_SERVICE);
        long due = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        // 15 minutes is 900000 ms. A lower bound of 14 minutes (840000 ms) allows for the time
        // spent between scheduling and this check.
        assertTrue(due > 14 * 60 * 1000 && due <= 15 * 60 * 1000);
        monitor.stopMonitoringArrivals();
        assertEquals(Status.SUCCESS, awaitEvent(Type.STOP_MONITORING_ARRIVALS).status);
        // Stopping must remove the associate from the site's monitor list.
        assertTrue(ArrivalHandler.monitors(site).isEmpty());
    }

    @Test
    public void acknowledgeAUser() throws Exception {
        CSUserStatusUpdate update = startMonitoringAndFetch().get(0);
        // A freshly fetched update is not yet acknowledged.
        assertFalse(update.hasAcknowledgedUser());
        update.monitoringSessionUserAcknowledgesUserWithMessage("coming out now");
        assertEquals(Status.SUCCESS, awaitEvent(Type.ACK_LOCATION_UPDATE).status);
        // Cleared so that the second FETCH_LOCATION_UPDATE is the one awaited.
        events.clear();
        sdk.runStartedServicesAfter(() -> monitor.startMonitoringArrivalsToSiteWithIdentifier(site));
        List<CSUserStatusUpdate> again = (List<CSUserStatusUpdate>) awaitEvent(Type.FETCH_LOCATION_UPDATE).object;
        // The refetched update must show the acknowledgement and the associate who gave it.
        assertTrue(again.get(0).hasAcknowledgedUser());
        assertEquals("associate-" + run, again.get(0).getMonitoringSessionUserTrackingIdentifier());
    }

    @Test
    public void updateEtaThenCancelOneTripAndCompleteTheOther() throws Exception {
        startMonitoringAndFetch();
        // The window runs from 18:00 to 18:10 on that day.
        DateTime from = new DateTime(2030, 5, 1, 18, 0);
        monitor.updateTripToSiteWithETA(user, "order-1", from, from.plusMinutes(10));
        assertEquals(Status.SUCCESS, awaitEvent(Type.UPDATE_TRIP).status);
        // The updated pickup window must now hold an end time.
        assertTrue(ArrivalHandler.pickupWindow(user, site, "order-1").getAsJsonObject().has("end_time"));
        monitor.cancelTripForTrackingIdentifier(user, Collections.singletonList("order-1"));
        assertEquals(Status.SUCCESS, awaitEvent(Type.CANCEL_TRIP_FOR_TRACKING_IDENTIFIER).status);
        monitor.completeTripForTrackingIdentifier(user, Collections.singletonList("order-2"));
        assertEquals(Status.SUCCESS, awaitEvent(Type.COMPLETE_TRIP_FOR_TRACKING_IDENTIFIER).status);
        // Each trip ends in its own state, and the other trip is left untouched.
        assertEquals(Arrays.asList("cancelled", "completed"),
                Arrays.asList(ArrivalHandler.tripState(user, site, "order-1"), ArrivalHandler.tripState(user, site, "order-2")));
    }

    @Test
    public void restartedSessionKeepsTheStoredIdsWhenItsUserInfoIsSet() throws Exception {
        startMonitoringAndFetch();
        // the app restarts: a new session over the same stored ids, then the associate's details
        CSMonitoringSession.init(sdk.app, new TokenElvetroCredentialProvider("usage-token"));
        monitor = CSMonitoringSession.getInstance();
        monitor.getEventBus().getObservable().subscribe(events::add);
        // Setting the user info after the restart must not drop the site and associate identifier
        // kept from before.
        monitor.setUserInfo(new CSUserInfo("Store Associate", "associate@store.example", "5550100"));
        monitor.stopMonitoringArrivals();
        assertEquals(Status.SUCCESS, awaitEvent(Type.STOP_MONITORING_ARRIVALS).status);
        // The stop reaching the backend shows the restarted session still knew the site.
        assertTrue(ArrivalHandler.monitors(site).isEmpty());
    }

    @Test
    public void invalidRequestsAreRefusedOnceAndNotSent() throws Exception {
        startMonitoringAndFetch();
        // An empty tracking identifier is refused before any request is sent.
        monitor.cancelTripForTrackingIdentifier("", Collections.singletonList("order-1"));
        // A 42-character site identifier, expected to be refused.
        monitor.startMonitoringArrivalsToSiteWithIdentifier("s-0123456789012345678901234567890123456789");
        // Gives any stray second event time to arrive before the counts are taken.
        Thread.sleep(300);
        SdkTestSupport.await(() -> true);
        // Exactly one refusal event is expected, not one per attempt.
        assertEquals(1, count(Type.CANCEL_TRIP_FOR_TRACKING_IDENTIFIER));
        assertEquals(CSErrorCode.TRACKING_IDENTIFIER_INVALID, find(Type.CANCEL_TRIP_FOR_TRACKING_IDENTIFIER).object);
        // The trip staying "open" shows the cancel never reached the backend.
        assertEquals("open", ArrivalHandler.tripState(user, site, "order-1"));
        assertEquals(Status.FAILURE, find(Type.START_MONITORING_ARRIVALS).status);
    }

    /**
     * The fetch event's object is cast to the list type without a check.
     */
    @SuppressWarnings("unchecked")
    private List<CSUserStatusUpdate> startMonitoringAndFetch() throws Exception {
        // runStartedServicesAfter wraps the start call, and the fetch result arrives as a
        // FETCH_LOCATION_UPDATE event.
        sdk.runStartedServicesAfter(() -> monitor.startMonitoringArrivalsToSiteWithIdentifier(site));
        Event fetched = awaitEvent(Type.FETCH_LOCATION_UPDATE);
        assertEquals(Status.SUCCESS, fetched.status);
        // Clears the setup and fetch events so that later awaits match only what the test itself
        // triggers.
        events.clear();
        return (List<CSUserStatusUpdate>) fetched.object;
    }

    /**
     * Waits through SdkTestSupport.await until an event of the type is present, then returns the
     * first one found.
     */
    private Event awaitEvent(Type type) throws InterruptedException {
        SdkTestSupport.await(() -> find(type) != null);
        return find(type);
    }

    /**
     * Returns the earliest collected event of the type, or null when there is none. Tests clear
     * the list first to target a later event.
     */
    private Event find(Type type) {
        for (Event event : events) {
            if (event.type == type) {
                return event;
            }
        }
        return null;
    }

    /**
     * Counts the collected events of one type, used to check that a refusal was reported only
     * once.
     */
    private int count(Type type) {
        int n = 0;
        for (Event event : events) {
            n += event.type == type ? 1 : 0;
        }
        return n;
    }
}
