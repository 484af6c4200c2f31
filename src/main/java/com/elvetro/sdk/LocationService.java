/*
 * Runs on an IntentService worker thread, taking one intent at a time and branching on what it
 * holds: a location result, a geofence event, an activity recognition result, or extras for a
 * beacon, a store fetch or a forced report. Branches that carry a fix record it in LocationWatcher
 * and call sendLocation. sendLocation builds a report, filters it against the static lastReport
 * and the interval and radius from the tracking settings, then posts it through ApiFactory. The
 * static sendRequested flag, set by the forced-report branch, bypasses that filtering until
 * startNewReport clears it. Motion activity is kept as JSON in shared preferences, which onCreate
 * must set up before any intent runs.
 */
package com.elvetro.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.elvetro.sdk.model.CSTransport;
import com.elvetro.sdk.util.ErrorCodeResolver;
import com.elvetro.sdk.util.Logger;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.altbeacon.beacon.Beacon;

/**
 * Intent service that handles location, geofence, activity recognition and beacon updates and reports them to the server.
 */
public class LocationService extends IntentService {

    /** Flag to indicate if ble beacon was detected */
    @SuppressWarnings("unused")
    private boolean beaconDetected;

    /** Flag to indicate if a repeat location report should be sent to the server */
    private static boolean sendRequested = false;

    /** Last location report prepared for sending to the server */
    static ADData lastReport;

    /** Shared preferences used to manage the motion activity used by android APIs 26 and above */
    private SharedPreferences preferences;

    /**
     * IntentService uses the given name for its worker thread.
     */
    public LocationService() {
        super("LocationService");
        Logger.log(String.format("%s:     Created new Location Service object",
                LocationService.class.getSimpleName()));
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The preferences are loaded here rather than in the constructor, because the service
        // Context is usable only from onCreate on. saveMotionActivity and loadMotionActivity both
        // read this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Method which saves the motion activity to shared preferences
     * @param activity
     *         Motion activity messages used by android APIs 26 and above
     */
    final void saveMotionActivity(DetectedActivity activity) {
        // The whole DetectedActivity is stored as Gson JSON under MOTION_ACTIVITY. apply updates
        // the in-memory copy at once, so a loadMotionActivity call made right after sees the new
        // value.
        Gson gson = new Gson();
        String json = gson.toJson(activity);
        preferences.edit().putString("MOTION_ACTIVITY", json).apply();
    }

    /**
     * Adjusts the location request priority, intervals and displacement to the current tracking settings.
     */
    static void adjustPowerLevel() {
        Logger.log(String.format("%s:         Adjusting power level", LocationService.class.getSimpleName()));
        TrackingInfo trackingInfo = MobileSession.getMobileSession().trackingInfo;
        // When tracking info or its settings are missing, nothing changes, and the current request
        // and geofence stay as they are.
        if ((trackingInfo != null) && (trackingInfo.settings != null)) {
            TrackingSettings settings = trackingInfo.settings;
            int mode;
            // The mode strings map as follows: "significant" to SIGNIFICANT, "continuous" to
            // CONTINUOUS, and anything else, null included, to NONE. The match is case-sensitive,
            // so "Continuous" gives NONE.
            if ((settings.mode != null) && settings.mode.equals("significant")) {
                mode = TrackingMode.SIGNIFICANT;
            }
            else if ((settings.mode != null) && settings.mode.equals("continuous")) {
                mode = TrackingMode.CONTINUOUS;
            }
            else {
                mode = TrackingMode.NONE;
            }
            if (mode == TrackingMode.NONE) {
                // NONE stops updates and returns before the request or the geofence is touched.
                LocationWatcher.getInstance().stopUpdates();
                return;
            }
            // Significant mode keeps balanced power accuracy, and only continuous mode asks for
            // high accuracy.
            int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            if (mode == TrackingMode.CONTINUOUS) {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            }
            int intervalMillis = trackingInfo.settings.getIntervalMillis();
            LocationWatcher locationWatcher = LocationWatcher.getInstance();
            // The int interval is widened to long and used as both interval and fastestInterval.
            // For example, 60000 ms from the settings makes both values 60000.
            long interval = intervalMillis;
            Logger.log(String.format("%s: Updating priority: %d, interval: %d, fastestInterval: %d",
                    "LocationWatcher", priority, interval, interval));
            locationWatcher.priority = priority;
            locationWatcher.interval = interval;
            locationWatcher.fastestInterval = interval;
            // The watcher fields are assigned first and updateLocationRequest applies them, so the
            // assignments must come before the call. The same order holds for geofenceRadius and
            // updateUserGeofence.
            locationWatcher.updateLocationRequest();
            // This settings radius also serves as the minimum distance between reports in
            // sendLocation.
            float radius = trackingInfo.settings.radius;
            locationWatcher.geofenceRadius = radius;
            locationWatcher.updateUserGeofence();
        }
    }

    /**
     * Gets the last DetectedActivity saved locally.
     *
     * @return The last DetectedActivity saved locally.
     */
    private DetectedActivity loadMotionActivity() {
        final String MOTION_ACTIVITY = "MOTION_ACTIVITY";
        // The key must match the one saveMotionActivity writes. With nothing saved, the method
        // returns null and callers treat that as no previous activity.
        String json = preferences.getString(MOTION_ACTIVITY, null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, DetectedActivity.class);
        }
        return null;
    }

    /**
     * Sends a location report to the server
     */
    private void sendLocation() {

        Logger.log(String.format("%s: sendLocation()", LocationService.class.getSimpleName()));

        // LocationWatcher assembles the report from its own stored state, and nothing from the
        // triggering intent is passed in.
        final ADData locationReport = LocationWatcher.getInstance().buildReportData();

        // Validate the output
        if ((locationReport == null) || (locationReport.locations == null) || (locationReport.locations.size() == 0)) {
            // A report without locations is never sent, even when sendRequested is set, and
            // lastReport stays unchanged.
            Logger.log(String.format("%s: Null or empty LocationReport..returning",
                    LocationService.class.getSimpleName()));
            return;
        }

        // Do not send duplicate location reports. For instance: if location was triggered by fcm, then this is okay
        // to send duplicate reports
        if (!sendRequested) {
            // The report counts as a duplicate when it matches lastReport. lastReport holds only
            // the fields copied further down, so the comparison is against that reduced copy.
            if (locationReport.isEqual(lastReport)) {
                Logger.log(String.format("%s: location report is equal to previous location report..returning",
                        LocationService.class.getSimpleName()));
                return;
            }
            Logger.log(String.format("%s: location report is not equal to previous location report",
                    LocationService.class.getSimpleName()));
            // This difference is multiplied by 1000 below before it is compared with the
            // millisecond interval, so it is handled as seconds.
            int TimeDifferenceBetweenLocation = locationReport.timeDifferenceBetweenLocation(lastReport);
            TrackingSettings trackingSetting = MobileSession.getMobileSession().trackingInfo.settings;
            int updateStrategyDelay = trackingSetting.getIntervalMillis();
            Logger.log(String.format("%s: TimeDifference is: %d  and updateStrategyDelay is : %d.",
                    LocationService.class.getSimpleName(),
                    TimeDifferenceBetweenLocation,
                    updateStrategyDelay)
            );

            // Do not send locations that are very close to each other
            float distanceBetweenLastLocationFromPrev = locationReport.distanceBetween(lastReport);
            float updateStrategyDistance = MobileSession.getMobileSession().trackingInfo.settings.radius;
            Logger.log(String.format("%s: Distance between two locations is: %.2f m  and updateStrategyDistance is : %.2f m.",
                    LocationService.class.getSimpleName(),
                    distanceBetweenLastLocationFromPrev,
                    updateStrategyDistance)
            );

            // If neither time or distance respected, then don't send location at this time
            boolean distanceRespectUpdateStrategy = distanceBetweenLastLocationFromPrev >= updateStrategyDistance;
            // The time difference is converted to milliseconds as a long before the comparison
            // with the configured interval.
            boolean timeRespectUpdateStrategy = TimeDifferenceBetweenLocation * 1000L >= updateStrategyDelay;
            // The report passes if either threshold is met. With a 60000 ms interval and a 50 m
            // radius, a 30 s gap gives 30000 < 60000 and a 40 m move gives 40 < 50, so both fail
            // and the report is dropped. A 55 m move would send it.
            if (!distanceRespectUpdateStrategy && !timeRespectUpdateStrategy) {
                Logger.log(String.format("%s: Neither time or distance strategy is respected..hence not sending location",
                        LocationService.class.getSimpleName()));
                return;
            }
        }
        else {
            // sendRequested is not cleared here. It stays set, and keeps bypassing the checks on
            // later calls, until startNewReport resets it.
            Logger.log(String.format("%s: Send location as fcm is asking for it.", LocationService.class.getSimpleName()));
        }

        Logger.log(String.format("%s: Preparing to send location to the server", LocationService.class.getSimpleName()));

        // The last saved motion activity, if there is one, goes along as the report's single
        // transport entry, with its confidence.
        DetectedActivity savedActivity = loadMotionActivity();
        if (savedActivity != null) {
            List<CSTransport> transport = new ArrayList<>();
            transport.add(new CSTransport(ErrorCodeResolver.toTransportMode(savedActivity.getType()), savedActivity.getConfidence()));
            locationReport.transport = transport;
        }
        // The copy kept as lastReport takes the request id, tracking id, sensor data,
        // destinations, locations and beacon ids, and every other constructor argument is null.
        ADData lastArrivalsReport = new ADData(locationReport.requestId,
                locationReport.trackingId,
                null,
                locationReport.sensorData,
                locationReport.destinations,
                null,
                null,
                null,
                null,
                null,
                locationReport.locations,
                null,
                locationReport.beacons == null ? null : locationReport.beacons.beaconIds,
                null);
        // lastReport is replaced before the request is made, so the next comparison uses this
        // report whether the send succeeds, fails or throws.
        lastReport = lastArrivalsReport;

        try {
            // Location reports always go at HIGH priority, and LocationSendCallback receives this
            // service. An exception from the call is only logged.
            int priorityCode = LocationPriority.HIGH.value;
            ApiFactory.getInstance().sendLocation(locationReport, priorityCode, new LocationSendCallback(this));
        } catch (Exception exception) {
            Logger.log(String.format("%s: Exception occurred due to %s", LocationService.class.getSimpleName(), exception.toString()));
        }
    }

    /**
     * Called after the server accepted a report: the next one passes the duplicate and threshold
     * checks again, and beacons count only when seen anew.
     */
    static void startNewReport() {
        sendRequested = false;
        // Each beacon set is emptied in place while the map keeps its keys, so beacons count again
        // only once they are detected afresh.
        for (Set<Beacon> beacons : LocationWatcher.getInstance().detectedBeacons.values()) {
            beacons.clear();
        }
    }

    public void fetchPickupStores() {
        try {
            MobileSession userSession = MobileSession.getMobileSession();
            String tracking = userSession.getTrackingIdentifier();
            // Without a tracking identifier no request is made, and null and empty are treated
            // alike.
            if ((tracking == null) || tracking.isEmpty()) {
                Logger.log(String.format("%s: Cannot fetch stores as tracking is null..returning",
                        LocationService.class.getSimpleName()));
                return;
            }

            Logger.log(String.format("%s: Fetching pickup stores as lastDelta > MIN_TIME_INTERVAL_FOR_STORE_FETCH",
                    LocationService.class.getSimpleName()));

            final LocationWatcher locationWatcher = LocationWatcher.getInstance();
            List<LocationReport.Location> locationHistory = locationWatcher.getLocationHistory();
            final MobileSession mobileSession = MobileSession.getMobileSession();

            // The report carries the package name, the tracking id, the device info and an empty
            // destination list. The location history is sent as null rather than as an empty list
            // when there is none.
            ADData report = new ADData(mobileSession.packageName,
                    tracking,
                    null,
                    mobileSession.getDeviceInfo(),
                    new ArrayList<>(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    locationHistory.size() == 0 ? null : locationHistory,
                    null,
                    null,
                    null);

            LocationPriority priority;
            // Priority follows the stored has_open_trips flag, which defaults to false, so the
            // fetch goes at LOW when nothing is stored.
            if (userSession.prefs.getBoolean("has_open_trips", false)) {
                priority = LocationPriority.HIGH;
            }
            else {
                priority = LocationPriority.LOW;
            }
            int priorityCode = priority.value;
            // FetchStoresCallback handles the reply. Any exception, including one thrown while
            // building the report, is logged and the fetch is dropped.
            ApiFactory.getInstance().fetchTrackedStores(report, priorityCode, new FetchStoresCallback(this));
        }
        catch (Exception exception) {
            Logger.log(String.format("%s: StringError occurred during fetching of stores due to %s",
                    LocationService.class.getSimpleName(), exception.toString()));
        }
    }

    /**
     * Processes location, geofence, activity recognition and beacon intents and reports locations to the server.
     *
     * @param intent
     *         Intent to be processed by the server
     */
    @Override
    protected synchronized void onHandleIntent(Intent intent) {

        Logger.log(String.format("%s: onHandleIntent", LocationService.class.getSimpleName()));

        try {

            // By default, assume that no beacon is detected
            beaconDetected = false;

            // The branches are tried in order and only the first match runs. For example, an
            // intent with both a location result and a BLE extra is handled as a location update
            // only.
            if (LocationResult.hasResult(intent)) {

                // Extract the location from the systems and save it to the locationManager. This will make sure
                // that the last seen locations are maintained
                LocationResult locationResult = LocationResult.extractResult(intent);
                // Only the newest fix in the result is recorded and reported, and earlier fixes in
                // a batched result are not used.
                android.location.Location lastLocation = locationResult.getLastLocation();
                // The fix is recorded before sendLocation builds the report.
                LocationWatcher.getInstance().recordLocation(lastLocation);
                // The coordinates are logged twice: first as latitude, longitude at eight
                // decimals, then in the KML longitude, latitude order at two decimals.
                Logger.log(String.format(Locale.getDefault(),
                        "%s:    Key location changed to: %.8f, %.8f \n__KML__ <Placemark><Point><coordinates>%.2f, %.2f</coordinates></Point></Placemark> ",
                        LocationService.class.getSimpleName(),
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude(),
                        lastLocation.getLongitude(),
                        lastLocation.getLatitude()));

                // Send out the location to the server
                sendLocation();
            }
            else if (intent.hasExtra("com.elvetro.EXTRA_GEO_FENCE")) {

                // The geofence extra is checked before parsing, so fromIntent only sees intents
                // that were marked as geofence events.
                GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
                if (!geofencingEvent.hasError()) {
                    Location triggeringLocation = geofencingEvent.getTriggeringLocation();
                    // The triggering location is recorded for every error-free event, including
                    // transitions that end up not being sent.
                    LocationWatcher.getInstance().recordLocation(triggeringLocation);
                    int geofenceTransition = geofencingEvent.getGeofenceTransition();
                    boolean sendLocation = false;
                    String transition = "Unknown";
                    List<String> fences = new ArrayList<>();
                    String eventType = null;
                    List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                    // An unrecognised transition code skips this block. In that case nothing is
                    // sent, fences stays empty and the log shows state Unknown.
                    if ((geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
                            || (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)
                            || (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)) {

                        // Log the geofence(s) that tripped the geofence event
                        for (Geofence fence : triggeringGeofences) {
                            fences.add(fence.getRequestId());
                        }

                        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                            transition = "Entered";
                            eventType = LogEventType.VLTypeGeoFenceEnter.type;

                            // Only send the locations if a fence other than the user's tracking fence was entered
                            if ((fences.size() != 1) || (!fences.contains(MobileSession.getMobileSession().getTrackingIdentifier()))) {
                                // For example, with tracking id T, entering only fence T sends
                                // nothing, while entering a store fence alone or together with T
                                // sends.
                                sendLocation = true;
                            }
                        }
                        else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            transition = "Exited";
                            // On exit, a report goes out whenever the user's own fence is among
                            // the exited fences, whatever other fences also exited.
                            if (fences.contains(MobileSession.getMobileSession().getTrackingIdentifier())) {
                                Logger.log("User fence exited..sending location.");
                                // send the location when the user leaves the user fence
                                sendLocation = true;
                            }
                        }
                        else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                            // Do NOT send the location if a fence dwells.
                            transition = "Dwell";
                        }

                        // eventType is set only on enter, so exit and dwell events are logged with
                        // a null event type.
                        Logger.log("\n" + "__VISUAL:" + LocationJsonBuilder.toLocationJson(triggeringLocation,
                                eventType,
                                0.0f,
                                null));
                    }

                    Logger.log(String.format(Locale.getDefault(),
                            "%s:    Geofence tripped and the new location is: %.2f,%.2f. Fences %s went to state %s",
                            LocationService.class.getSimpleName(), triggeringLocation.getLatitude(),
                            triggeringLocation.getLongitude(), fences.toString(),
                            transition));

                    // Send out the locations, if possible
                    if (sendLocation) {
                        Logger.log(String.format("%s: Sending locations after tripping geofence",
                                LocationService.class.getSimpleName()));
                        sendLocation();
                    }
                }
                else {
                    // Only the numeric error code is logged, and the intent is still released in
                    // the finally block.
                    String status = geofencingEvent == null ? "unknown" : String.format("%d", geofencingEvent.getErrorCode());
                    Logger.log(String.format("%s: Error occurred during Geofencing event. Error code is: %s",
                            LocationService.class.getSimpleName(), status));
                }
            }
            else if (ActivityRecognitionResult.hasResult(intent)) {
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                DetectedActivity mostProbableActivity = result.getMostProbableActivity();

                if (mostProbableActivity == null) {
                    Logger.log(String.format("%s: detected activity is null..returning",
                            LocationService.class.getSimpleName()));
                }
                else {
                    // Activities are compared by transport mode rather than by raw type, so two
                    // types that map to the same mode count as unchanged.
                    final String transportMode = ErrorCodeResolver.toTransportMode(mostProbableActivity.getType());
                    final DetectedActivity savedMotionActivity = loadMotionActivity();
                    final String savedMotionMode = savedMotionActivity == null ? null : ErrorCodeResolver.toTransportMode(savedMotionActivity.getType());

                    // Only send new transport mode that differs from the previous one
                    if ((savedMotionMode == null) || (!transportMode.equals(savedMotionMode))) {
                        // A send happens when no activity is saved yet or when the mode differs; a
                        // saved mode equal to the new one skips the request entirely.
                        Logger.log(String.format("%s: Sending transport mode %s",
                                LocationService.class.getSimpleName(), transportMode));

                        // Send the detected activity to the server
                        List<CSTransport> transport = new ArrayList<>();
                        transport.add(new CSTransport(ErrorCodeResolver.toTransportMode(mostProbableActivity.getType()), mostProbableActivity.getConfidence()));

                        // A fresh report that differs from lastReport carries the transport.
                        // Otherwise a report with no locations carries it. lastReport is not
                        // updated anywhere in this branch.
                        ADData lastArrivalsReport = LocationWatcher.getInstance().buildReportData();

                        if ((lastArrivalsReport != null) && (!lastArrivalsReport.isEqual(lastReport))) {
                            Logger.log(String.format("%s: Sending transport mode %s with location: %s",
                                    LocationService.class.getSimpleName(), transportMode, (new Gson()).toJson(lastArrivalsReport.locations)));
                            lastArrivalsReport.transport = transport;
                        }
                        else {
                            // only send transport info since no location is available
                            Logger.log(String.format("%s: Sending transport mode %s without location",
                                    LocationService.class.getSimpleName(), transportMode));
                            MobileSession mobileSession = MobileSession.getMobileSession();
                            // This report holds only the package name, the tracking id and the
                            // device info, and the transport list is added after it is built.
                            ADData locationReport = new ADData(mobileSession.packageName,
                                    MobileSession.getMobileSession().getTrackingIdentifier(),
                                    null,
                                    mobileSession.getDeviceInfo(),
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);
                            locationReport.transport = transport;
                            lastArrivalsReport = locationReport;
                        }

                        // Save activity to shared preferences
                        if (Build.VERSION.SDK_INT >= 26) {
                            // The activity is saved only on API 26 and above. On older versions
                            // this branch leaves the stored value untouched for the next
                            // comparison and for sendLocation.
                            saveMotionActivity(mostProbableActivity);
                        }
                        // Transport updates go at LOW priority, and TransportModeCallback receives
                        // the activity that was sent.
                        int priorityCode = LocationPriority.LOW.value;
                        ApiFactory.getInstance().sendTransportMode(lastArrivalsReport, priorityCode, new TransportModeCallback(this, mostProbableActivity));
                    }
                    else {
                        Logger.log(String.format("%s: detected activity %s similar to the previous activity %s..returning",
                                LocationService.class.getSimpleName(),
                                transportMode,
                                savedMotionMode));
                    }
                }

                // For debugging
                Logger.log(String.format("%s: ActivityRecognitionResult. Activity %d",
                        LocationService.class.getSimpleName(),
                        result.getMostProbableActivity().getType()));
            }
            else if (intent.hasExtra("com.elvetro.EXTRA_BLE")) {
                // beaconDetected is reset to false at the start of every intent and set to true
                // only here.
                beaconDetected = true;
                Logger.log(String.format("%s:     Beacon detected!!!", LocationService.class.getSimpleName()));
                // A beacon intent passes through the same duplicate, time and distance checks as a
                // location fix.
                sendLocation();
            }
            else if (intent.hasExtra("com.elvetro.EXTRA_TRACKING_LOCS")) {
                Logger.log(String.format("%s:     Extra Fetch Tracking Locs...fetching pickup stores now",
                        LocationService.class.getSimpleName()));
                // A store fetch is made only when the intent carries this extra; no other branch
                // starts one.
                fetchPickupStores();
            }
            else if (intent.hasExtra("com.elvetro.SEND_LATEST_LOCATION_REPORT")) {
                Logger.log(String.format("%s:   Sending latest location report",
                        LocationService.class.getSimpleName()));
                // Setting this first makes sendLocation skip the duplicate, time and distance
                // checks.
                sendRequested = true;
                sendLocation();
            }
        } catch (Exception e) {
            // An exception in any branch is logged and swallowed, so the worker goes on to the
            // next queued intent.
            Logger.log(String.format("%s:     Error in updating location due to: %s", LocationService.class.getSimpleName(), e.toString()));
        }
        finally {
            // pop down the wake lock.
            if (intent != null) {
                // Releasing the wake lock in the finally block covers every branch, including
                // early returns inside sendLocation and caught exceptions.
                LocationReceiver.completeWakefulIntent(intent);
            } else {
                Logger.log(String.format("%s:     Intent is null...", LocationService.class.getSimpleName()));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and never bound, so there is no binder to return.
        return null;
    }
}
