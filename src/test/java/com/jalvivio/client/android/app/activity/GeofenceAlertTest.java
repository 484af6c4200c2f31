/*
 * Feeds the geofence path a store-region entry built the way Location Services builds one, then
 * checks what the member sees. The first test sends the broadcast to GeofenceBroadcastReceiver and
 * checks that it schedules a job. It then runs GeofenceIntentService's work directly with the same
 * intent and expects a notification plus a matching inbox message from the server. The second test
 * calls the service twice on one instance and shows that a refused region event posts no
 * notification. The private entering helper builds the same intent as the first test,
 * parameterised by store code.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.jalvivio.client.android.api.RegionDefinitions;
import com.jalvivio.client.android.app.GeofenceBroadcastReceiver;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeofenceAlertTest {

    @Test
    public void enteringAStoreRegionReportsItAndShowsTheStoreMessage() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        RegionDefinitions definitions = AppUtil.sPxAPI.getRegionDefinitions(app);

        // The broadcast Geofencing registers, filled in the way Location Services fills it on an entry.
        Intent intent = new Intent(app, GeofenceBroadcastReceiver.class);
        // The access token and printed card number come from the signed-in member's region
        // definitions and token info, so the server can match the event to this member.
        intent.putExtra("accessToken", definitions.getRegionEventAccessToken());
        intent.putExtra("printedCardNumber", AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber());
        // The request id is the store code the server's region list uses; the circle is 200
        // metres, never expires and fires only on entry.
        Geofence geofence = new Geofence.Builder().setRequestId("1001").setCircularRegion(40.7128, -74.0060, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // The Geofence is written to a Parcel and its marshalled bytes are stored as one list
        // element, the form the geofence_list extra carries.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        // The triggering location sits on the geofence's own centre, so the entry is consistent
        // with the region.
        Location location = new Location("fused");
        location.setLatitude(40.7128);
        location.setLongitude(-74.0060);
        intent.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER);
        intent.putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        intent.putExtra("com.google.android.location.intent.extra.triggering_location", location);

        // The receiver only hands the work on; a pending job with id 579 proves it was scheduled.
        new GeofenceBroadcastReceiver().onReceive(app, intent);
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(579));
        // The scheduled job is not run by the test; the service's work is invoked directly with
        // the same intent so the rest of the path runs synchronously.
        Robolectric.buildService(GeofenceIntentService.class).create().get().onHandleWork(intent);

        // Notification id 0 is the one the service posts; its text must be the store's welcome
        // message.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Welcome to Downtown", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The server also files that message in the member's inbox, and it must be the newest
        // entry.
        JSONArray messages = AppUtil.sPxAPI.getMyMessages(app, AppUtil.sPxAPI.getTokenInfo().getUsername()).getJSONArray("messages");
        assertEquals("Welcome to Downtown", messages.getJSONObject(messages.length() - 1).getString("message"));
    }

    @Test
    public void aFailedRegionEventShowsNoEarlierMessageAgain() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        String token = AppUtil.sPxAPI.getRegionDefinitions(app).getRegionEventAccessToken();
        // One service instance handles both events, so anything it kept from the first entry could
        // resurface on the second.
        GeofenceIntentService service = Robolectric.buildService(GeofenceIntentService.class).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        service.onHandleWork(entering("1001", token));
        assertEquals(1, shadowOf(notifications).size());
        // Clearing the first notification makes any later post visible as a count above zero.
        notifications.cancelAll();
        // the server refuses the next entry (a store it has no region for): nothing new to tell the member
        service.onHandleWork(entering("9999", token));
        // Zero notifications means the refused event neither posts a new message nor repeats the
        // one from store 1001.
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The broadcast Location Services sends on entering the given store's region. */
    private static Intent entering(String storeCode, String token) {
        // No component is set because the intent goes straight to onHandleWork rather than through
        // a broadcast.
        Intent intent = new Intent().putExtra("accessToken", token)
                .putExtra("printedCardNumber", AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber());
        Geofence geofence = new Geofence.Builder().setRequestId(storeCode).setCircularRegion(40.7128, -74.0060, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        Location location = new Location("fused");
        location.setLatitude(40.7128);
        location.setLongitude(-74.0060);
        return intent.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
    }
}
