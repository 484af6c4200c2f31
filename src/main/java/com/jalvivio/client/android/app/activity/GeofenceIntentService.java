/*
 * Handles geofence transitions delivered as queued JobIntentService work, reporting each entry or
 * exit to the server and showing the server's reply as a notification. onHandleWork parses the
 * intent into the geofencingEvent field, which geofenceEvent then reads, so the parse must happen
 * first. geofenceEvent takes the access token and printed card number from the intent extras,
 * builds a store-code Region from the first triggering geofence's request id and Coordinates from
 * the triggering location, and calls requestRegionEvent with "ENTER" or "EXIT". A non-null reply
 * goes to showNotification, whose tap target is chosen from resource flags.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jalvivio.client.android.api.Coordinates;
import com.jalvivio.client.android.api.Region;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.util.List;

/**
 * This class receives geofence transition events from Location Services, in the
 * form of an Intent containing the transition type and geofence id(s) that triggered
 * the transition. Creates a notification as the output.
 */
public class GeofenceIntentService extends JobIntentService {

    private static final String TAG = "GeofenceIntentService";

    /**
     * Set by onHandleWork at the start of each job and read by geofenceEvent during that same job.
     */
    GeofencingEvent geofencingEvent;

    public static final String TRANSITION_INTENT_SERVICE = "ReceiveTransitionsIntentService";


    boolean isOrderTakeoutDrawerEnabled, isDesign1Enabled;

    private String eventResult;


    private String requestRegionEvent(final String accessToken, final String eventType, final Region region, final Coordinates location, final String printedCardNumber) {
        // Reset first so a failed call cannot return the reply left over from an earlier call.
        eventResult = null;
        try {
            // Creates the shared API client with the application context when none exists yet, so
            // a job can run before anything else has set it.
            if (AppUtil.sPxAPI == null)
                AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(BaseAndroidApp.getAppContext());
            eventResult = AppUtil.sPxAPI.regionEvent(BaseAndroidApp.getAppContext(), accessToken, location, eventType, region, printedCardNumber);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PxException e) {
            e.printStackTrace();
        } catch (PxInsufficientTokenScopeException e) {
            e.printStackTrace();
        } catch (PxInvalidTokenException e) {
            e.printStackTrace();
        }
        // Every caught failure is only printed. The method then returns the eventResult field,
        // which a failed call leaves null.
        return eventResult;
    }

    private void showNotification(final String message) {
        Intent intent;
        isOrderTakeoutDrawerEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        long when = System.currentTimeMillis();

        // Either flag makes the tap fire an implicit intent whose action is the package name plus
        // ".HomeActivity", with IsNeedToClearAdapterObject set to true; otherwise Home is started
        // explicitly.
        if (isOrderTakeoutDrawerEnabled || isDesign1Enabled) {
            intent = new Intent(getPackageName() + ".HomeActivity");
            intent.putExtra("IsNeedToClearAdapterObject", true);
        } else {
            intent = new Intent(this, Home.class);
        }

        // FLAG_ACTIVITY_NEW_TASK + FLAG_ACTIVITY_CLEAR_TASK start the opened screen in a fresh task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // replaces its extras with this intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This channel id must match the NotificationChannel created below for the notification to
        // be shown on Android O and later.
        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(this, "my_channel_01");
        builderNotification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        builderNotification.setSmallIcon(R.drawable.icon_transperent);
        builderNotification.setColor(getResources().getColor(R.color.primary_color));
        builderNotification.setContentText(message).setContentTitle(getResources().getString(R.string.app_name)).setDefaults(Notification.DEFAULT_SOUND).setWhen(when).setAutoCancel(true).setContentIntent(contentIntent);


        // Define channel name.
        String name = getResources().getString(R.string.app_name);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //If device is running on Android O or higher version then we have to create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    "my_channel_01", name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(mChannel);
        }

        if (notificationManager != null) {
            // Every notification uses id 0, so a new region message replaces the previous one
            // instead of stacking.
            notificationManager.notify(0, builderNotification.build());// Will display the notification in the notification bar
        }

    }

    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService expects one fixed job id per service class; every enqueue for this
        // service uses 579.
        enqueueWork(context, GeofenceIntentService.class, 579, work);
    }

    /**
     * Reports the geofence transition to the server and shows the returned message.
     */

    public void geofenceEvent(@NonNull final Intent intent) {

        int transitionType = geofencingEvent.getGeofenceTransition();
        // Bundle.getString returns null for an absent key, so these become null when extras exist
        // but lack a key; they stay empty only when there are no extras at all.
        String accessToken = "", printedCardNumber = "";
        if (intent.getExtras() != null) {
            accessToken = intent.getExtras().getString("accessToken");
            printedCardNumber = intent.getExtras().getString("printedCardNumber");
        }
        String regionEventResult = null;
        Coordinates coordinates = new Coordinates();
        Region region = new Region();
        region.setRegionType("storeCode");


        // Check if the transition type equals 1 which stands for geofence is entered,2 as exited.
        if (transitionType == 1) {
            // Only the first triggering geofence is reported, with its request id sent as the
            // store code; other geofences triggered in the same event are ignored.
            List triggeredGeofences = geofencingEvent.getTriggeringGeofences();
            Location triggeringLocation = geofencingEvent.getTriggeringLocation();
            coordinates.setLatitude(triggeringLocation.getLatitude());
            coordinates.setLongitude(triggeringLocation.getLongitude());
            region.setStoreCode(((Geofence) triggeredGeofences.get(0)).getRequestId());
            regionEventResult = requestRegionEvent(accessToken, "ENTER", region, coordinates, printedCardNumber);
            // Nothing is shown when the call fails or the server returns null.
            if (regionEventResult != null) {
                ((Geofence) triggeredGeofences.get(0)).getRequestId();
                showNotification(regionEventResult);
            }


        } else if (transitionType == 2) {
            List triggeredGeofences = geofencingEvent.getTriggeringGeofences();
            Location triggeringLocation = geofencingEvent.getTriggeringLocation();
            coordinates.setLatitude(triggeringLocation.getLatitude());
            coordinates.setLongitude(triggeringLocation.getLongitude());
            region.setStoreCode(((Geofence) triggeredGeofences.get(0)).getRequestId());
            regionEventResult = requestRegionEvent(accessToken, "EXIT", region, coordinates, printedCardNumber);
            if (regionEventResult != null) {
                ((Geofence) triggeredGeofences.get(0)).getRequestId();
                showNotification(regionEventResult);
            }
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An event carrying an error code ends the job here: no request is sent and no
        // notification is shown.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            String errorMessage = "Goefencing Error " + errorCode;
        } else {
            geofenceEvent(intent);
        }
    }
}
