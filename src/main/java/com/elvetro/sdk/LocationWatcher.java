/*
 * Singleton that drives location tracking for the destinations in the current TrackingInfo.
 * onTrackingInfoFetched stores the info, then either connects the Google API client when
 * destinations exist or tears down location, geofence, activity and beacon monitoring. Once the
 * client connects, onConnected records the last known location, requests fused location and
 * activity updates, registers five nested geofences per destination, adds an exit geofence around
 * the user and starts beacon region monitoring. Every update reaches LocationReceiver as a
 * broadcast through the pending intents built in the constructor. The recorded location and the
 * beacons seen while ranging are kept here and packed into a report by buildReportData. The
 * connected flag is set in onConnected and cleared on failure, suspension or disconnect, and it
 * gates every call that uses the client.
 */
package com.elvetro.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import com.elvetro.sdk.util.ErrorCodeResolver;
import com.elvetro.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Implements both Google API client listener interfaces, and the instance registers itself as each
 * listener when it builds the client, so connection state lands here.
 */
class LocationWatcher implements GoogleApiClient.ConnectionCallbacks, 
GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created lazily by getInstance. The constructor is private and is called only from there.
     */
    private static LocationWatcher instance;

    /**
     * Returns the shared LocationWatcher instance, creating it on first use.
     */
    public static LocationWatcher getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (LocationWatcher.class) {
                if (instance == null)
                    instance = new LocationWatcher();
            }
        }
        return instance;
    }

    /**
     * Radii in meters of the nested geofences around each destination. Index i pairs with
     * geofenceLoiterDelays[i] and appears in the request id as csin:i, so the 800 m fence for csin
     * A1 is A1:2.
     */
    public static final float[] geofenceRadii =
        new float[] { 200, 400, 800, 1600, 3200 };

    /**
     * Loitering delay and notification responsiveness in milliseconds for the fence at the same
     * index. It must be at least as long as geofenceRadii, because onConnected indexes both arrays
     * with one counter bounded by geofenceRadii.length.
     */
    public static final int[] geofenceLoiterDelays =
        new int[] { 2000, 2000, 2000, 2000, 2000 };

    /**
     * Each UUID becomes a monitored region with only its first identifier set, named
     * com.elvetro.console: plus the UUID. updateBeacons adds these even when there are no
     * destinations.
     */
    public static final String[] beaconUuids = new String[] {
            "CAC1B6D1-1C34-4C93-BD2D-60F977648E0A",
            "B921D9C5-1768-4124-9541-D116081198F2",
            "552EE7B1-537D-4BF4-9AF5-1D59D1B75E29",
            "ADB309EE-9139-46E2-BA8F-79B7F464D0D9" };

    /**
     * Read every time updateLocationRequest builds a request, so a change takes effect on the next
     * call. With the defaults the request uses balanced power accuracy, a 600000 ms interval and a
     * 5000 ms fastest interval.
     */
    int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 10 * 60 * 1000;
    long fastestInterval = 5 * 1000;
    /**
     * Radius in meters of the user's exit geofence built in updateUserGeofence.
     */
    float geofenceRadius = 200;
    int connectAttempts = 0;

    /**
     * Read from MobileSession when the instance is created. The prefs initializer below calls
     * getSharedPreferences on it, so the application context must already be set at the first
     * getInstance call.
     */
    Context context = MobileSession.getAppContext();
    private final SharedPreferences prefs =
            context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    private GoogleApiClient apiClient;
    private boolean connected;
    private RegionBootstrap regionBootstrap;
    private List<Location> locations = new ArrayList<Location>();
    /**
     * Holds at most one entry, because recordLocation appends and then removes the oldest entry
     * whenever the size goes above one.
     */
    private List<LocationReport.Location> locationHistory = 
            new LinkedList<LocationReport.Location>();
    /**
     * Set by onTrackingInfoFetched and cleared by stopWatching. It decides which geofences, beacon
     * regions and report destinations are built.
     */
    TrackingInfo trackingInfo;
    /**
     * Beacons seen while ranging, keyed by region. BeaconRangeNotifier only adds to a set that is
     * already in the map. buildReportData checks the map's size, and collectBeaconIds flattens all
     * of its sets.
     */
    Map<Region, Set<Beacon>> detectedBeacons = 
            new HashMap<Region, Set<Beacon>>();

    /**
     * All three target LocationReceiver. The distinct request codes 111, 113 and 115 keep them as
     * separate PendingIntents, and the geofence intent carries an extra so the receiver can tell
     * its broadcasts apart.
     */
    private final PendingIntent locationIntent;
    private final PendingIntent geofenceIntent;
    private final PendingIntent activityIntent;
    /**
     * A plain Intent with the BLE extra set. It is not wrapped in a PendingIntent here and is
     * visible to the whole package.
     */
    final Intent bleIntent;

    /**
     * Does no network work itself. It sends an explicit broadcast to LocationReceiver with the
     * tracking extra set to true and returns at once.
     */
    public static void fetchTrackingInfo() {
        Logger.log(String.format("%s: Fetching Tracking Info",
                "LocationWatcher"));
        final Intent intent = new Intent(MobileSession.getAppContext(),
                LocationReceiver.class);
        intent.putExtra("com.elvetro.EXTRA_TRACKING_LOCS", true);
        MobileSession.getAppContext().sendBroadcast(intent);
    }

    /**
     * Like fetchTrackingInfo, but sets the send-latest-report extra instead.
     */
    public static void sendLatestLocationReport() {
        Logger.log(String.format("%s: Sending Latest Location Report",
                "LocationWatcher"));
        final Intent intent = new Intent(MobileSession.getAppContext(),
                LocationReceiver.class);
        intent.putExtra("com.elvetro.SEND_LATEST_LOCATION_REPORT",
                true);
        MobileSession.getAppContext().sendBroadcast(intent);
    }

    /**
     * Private so that getInstance is the only way to create the watcher. This constructor
     * therefore runs once, and so adds the beacon parser to the shared BeaconManager only once.
     */
    private LocationWatcher() {
        Intent locationIntent = new Intent(MobileSession.getAppContext(), 
                LocationReceiver.class);
        // FLAG_UPDATE_CURRENT makes a later getBroadcast call with the same request code and
        // intent update the existing PendingIntent's extras instead of creating a new one.
        this.locationIntent = PendingIntent.getBroadcast(
                MobileSession.getAppContext(), 111, locationIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent geofenceIntent = new Intent(MobileSession.getAppContext(), 
                LocationReceiver.class);
        geofenceIntent.putExtra("com.elvetro.EXTRA_GEO_FENCE", true);
        this.geofenceIntent = PendingIntent.getBroadcast(
                MobileSession.getAppContext(), 113, geofenceIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent activityIntent = new Intent(MobileSession.getAppContext(), 
                LocationReceiver.class);
        this.activityIntent = PendingIntent.getBroadcast(
                MobileSession.getAppContext(), 115, activityIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT);

        bleIntent = new Intent(MobileSession.getAppContext(), LocationReceiver.class);
        bleIntent.putExtra("com.elvetro.EXTRA_BLE", true);

        // The beacon layout is registered only on API 18 and above, the same bound at which
        // updateBeacons returns early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BeaconManager.getInstanceForApplication(MobileSession.getAppContext())
                    .getBeaconParsers().add(new BeaconParser().setBeaconLayout(
                            "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        }
    }

    /** Connect to Google Location Services. */
    private void connectLocationServices() {
        // When location is disabled, this returns without reporting a failure, unlike the case
        // below where no client can be built.
        if (ErrorCodeResolver.isLocationEnabled() == false) {
            Logger.log(String.format("%s: Location services is disabled. " +
                    "Cannot connect to location services...returning",
                    "LocationWatcher"));
            return;
        }
        boolean serviceConnected;
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                MobileSession.getAppContext()) == ConnectionResult.SUCCESS) {
            Logger.log(String.format("%s: Services Connected",
                    "LocationWatcher"));
            serviceConnected = true;
        } else {
            Logger.log(String.format("%s: Services not Connected",
                    "LocationWatcher"));
            serviceConnected = false;
        }

        // The client is built once and reused on later calls. If Play services is unavailable and
        // no client was built earlier, apiClient stays null and the failure report below is sent.
        if (serviceConnected && apiClient == null) {
            Logger.log(String.format("%s: GooglePlayService is connected and " +
                    "ApiClient is null..building it.",
                    "LocationWatcher"));
            apiClient = new GoogleApiClient.Builder(MobileSession.getAppContext())
                    .addApi(LocationServices.API)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        if (apiClient != null) {
            // A client that is still connecting is left alone, because onConnected runs when it
            // finishes. A client that is already connected gets onConnected called directly with a
            // null bundle, which refreshes requests, geofences and beacons.
            if (apiClient.isConnected() || apiClient.isConnecting()) {
                if (apiClient.isConnected()) {
                    Logger.log(String.format("%s: ApiClient is connected", 
                            "LocationWatcher"));
                    onConnected(null);
                }
            } else {
                Logger.log(String.format("%s ApiClient is not connected " +
                        "and not connecting also..connect it",
                        "LocationWatcher"));
                apiClient.connect();
            }
        } else {
            // Reached only when Play services is unavailable now and no client was built on any
            // earlier call.
            MobileSession.getMobileSession().reportTrackFailure("location_connection_failure", null, 
                    null, null);
        }
    }

    /** Disconnect from Google Location Services. */
    private void disconnectLocationServices() {
        Logger.log(String.format("%s: Disconnect Location Services", 
                "LocationWatcher"));
        // Does nothing unless the client is connected. In that case the beacon bootstrap is not
        // disabled here either, so stopWatching disables it separately.
        if (apiClient != null && connected) {
            LocationServices.GeofencingApi.removeGeofences(apiClient, 
                    geofenceIntent);
            Logger.log(String.format("%s: Geofences removed",
                    "LocationWatcher"));

            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, 
                    locationIntent);
            Logger.log(String.format("%s: Location updates removed",
                    "LocationWatcher"));

            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient,
                    activityIntent);
            Logger.log(String.format("%s: Activity updates removed",
                    "LocationWatcher"));

            if (regionBootstrap != null) {
                regionBootstrap.disable();
                Logger.log(String.format("%s: BleRegionBootstrap disabled",
                        "LocationWatcher"));
            }

            // Cleared before disconnect, so every method that checks the flag stops issuing calls
            // to this client.
            connected = false;
            apiClient.disconnect();
            Logger.log(String.format("%s: ApiClient Disconnected",
                    "LocationWatcher"));
        }
    }

    /**
     * Rebuilds beacon monitoring from scratch. It disables the old bootstrap, then hands a new
     * RegionBootstrap one region per destination with beacons plus one region per console UUID.
     */
    private void updateBeacons() {
        Logger.log(String.format("%s: Update beacons",
                "LocationWatcher"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.log(String.format("%s: Build.VERSION.SDK_INT < " +
                    "Build.VERSION_CODES.JELLY_BEAN_MR2...returning",
                    "LocationWatcher"));
            return;
        }
        // Disabled before the Bluetooth check, so when Bluetooth is unavailable the old monitoring
        // stops and nothing replaces it.
        if (regionBootstrap != null) {
            Logger.log(String.format("%s: BleRegionBootstrap disabled",
                    "LocationWatcher"));
            regionBootstrap.disable();
        }
        if (!isBluetoothAvailable()) {
            Logger.log(String.format("%s: Bluetooth not available...returning",
                    "LocationWatcher"));
            return;
        }
        List<Region> regions = new ArrayList<Region>();
        if (trackingInfo != null && trackingInfo.destinations != null && trackingInfo.destinations.size() > 0) {
            for (TrackingLocation tloc : trackingInfo.destinations) {
                // Filter out stores w/o inner radius or no beacons.
                if (tloc.innerRadius != 0 && tloc.beaconIds != null) {
                    // Identifiers that fail to parse are skipped. A region can therefore end up
                    // with fewer identifiers than beaconIds has entries, or with none.
                    List<Identifier> ids = new ArrayList<Identifier>();
                    for (Object bid : tloc.beaconIds) {
                        try {
                            ids.add(Identifier.parse(String.valueOf(bid)));
                        } catch (Exception e) {
                            Logger.log(String.format("%s: Bad identifier",
                                    "LocationWatcher"));
                        }
                    }
                    // The region id is "com.elvetro:" plus the csin, e.g. csin A1 gives
                    // "com.elvetro:A1".
                    regions.add(new Region("com.elvetro:" + tloc.csin, ids));
                }
            }
        }
        for (String uuid : beaconUuids) {
            regions.add(new Region("com.elvetro.console:" + uuid,
                    Identifier.parse(uuid), null, null));
        }
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(
                MobileSession.getAppContext());
        // The range notifier is set on the shared manager before the bootstrap is created, so
        // ranging results are written into this instance's detectedBeacons.
        beaconManager.setRangeNotifier(new BeaconRangeNotifier(this));
        regionBootstrap = new RegionBootstrap(
                new BeaconRegionNotifier(this, beaconManager), regions);
    }

    /** Returns true if Bluetooth is available. */
    private static boolean isBluetoothAvailable() {
        Logger.log(String.format("%s: isBluetoothAvailable",
                "LocationWatcher"));
        BeaconManager beaconManager = BeaconManager
                .getInstanceForApplication(MobileSession.getAppContext());
        // Any exception thrown by checkAvailability counts as unavailable, not only a missing
        // adapter.
        try {
            return beaconManager.checkAvailability();
        } catch (Exception e) {
            Logger.log(String.format("%s: Error occurred while checking bluetooth availability due to %s",
                    "LocationWatcher", e.toString()));
            return false;
        }
    }

    /**
     * Maps each regular destination to a Destination that holds only its csin. Flexible
     * destinations are left out, and the result is never null.
     */
    private List<Destination> buildDestinations() {
        List<Destination> destinations = new ArrayList<Destination>();
        if (trackingInfo == null) {
            Logger.log(String.format("%s: mTrackingInfo is null",
                    "LocationWatcher"));
            return destinations;
        }
        if (trackingInfo.destinations != null)
            for (TrackingLocation t : trackingInfo.destinations)
                destinations.add(new Destination(t.csin, null));
        return destinations;
    }

    /**
     * Turns every beacon in every region set into an enter record holding the UUID string and the
     * second and third identifiers as ints. A beacon present in two region sets is listed twice.
     */
    private List<LocationReport.BeaconIds> collectBeaconIds() {
        if (detectedBeacons.size() > 0) {
            List<LocationReport.BeaconIds> result = new ArrayList<LocationReport.BeaconIds>();
            for (Set<Beacon> beacons : detectedBeacons.values()) {
                for (Beacon beacon : beacons) {
                        LocationReport.BeaconIds beaconIds =
                                new LocationReport.BeaconIds("enter");
                        beaconIds.slots[0] = beacon.getId1().toUuidString();
                        beaconIds.slots[1] = beacon.getId2().toInt();
                        beaconIds.slots[2] = beacon.getId3().toInt();
                        result.add(beaconIds);
                }
            }
            return result;
        }
        // Returns null, not an empty list, only when the map has no regions. Regions whose sets
        // are empty yield an empty list.
        return null;
    }

    /**
     * Keeps only the newest location and updates the session's current location. The first-lock
     * event fires on the change from no current location to a non-null one: null then A fires it,
     * A then B does not. Passing null clears the current location, so the next real location fires
     * the event again.
     */
    public final void recordLocation(final Location location) {
        final LocationReport.Location loc = new LocationReport.Location(location);
        // Appending before removing leaves exactly this one location in the list after every call.
        locationHistory.add(loc);
        if (locationHistory.size() > 1)
            locationHistory.remove(0);
        final MobileSession us = MobileSession.getMobileSession();
        boolean didGetFirstLocationLock = false;
        if (us.currentLocation == null && location != null)
            didGetFirstLocationLock = true;
        us.currentLocation = location;
        if (didGetFirstLocationLock)
            us.dispatchStateEvent(CSSessionStateEvent.GotFirstLocationLock);
    }

    public final void onTrackingInfoFetched(TrackingInfo trackingInfo) {
        Logger.log(String.format("%s: OnTrackingInfoFetched",
                "LocationWatcher"));
        // A null result leaves the stored tracking info and the connection as they were and posts
        // no notification.
        if (trackingInfo == null)
            return;
        this.trackingInfo = trackingInfo;
        List<TrackingLocation> destinations = this.trackingInfo.destinations;
        // Connecting only starts the process; geofences and beacons are set up later in
        // onConnected. An empty or missing list tears monitoring down but still keeps this info.
        if (destinations != null && destinations.size() > 0 ) {
            connectLocationServices();
        } else
            disconnectLocationServices();
        // Posted to the main looper, so the trips-list state event is dispatched on the main
        // thread after this method returns.
        Handler handler = new Handler(MobileSession.getAppContext().getMainLooper());
        handler.post(new TripsListNotifier(this, destinations));
    }

    public final void stopWatching() {
        Logger.log(String.format("%s: Stop Watching", 
                "LocationWatcher"));
        // Cleared first, so a later onConnected adds no destination geofences and
        // buildDestinations returns an empty list.
        trackingInfo = null;
        MobileSession.getMobileSession().dispatchStateEvent(CSSessionStateEvent.TripsListEmpty);
        disconnectLocationServices();
        // Disabled again here because disconnectLocationServices disables the bootstrap only while
        // the client is connected.
        if (regionBootstrap != null) {
            regionBootstrap.disable();
            Logger.log(String.format("%s: BleRegionBootstrap disabled", 
                    "LocationWatcher"));
        }
    }

    /** Removes the fused location updates; geofences and activity updates stay. */
    final void stopUpdates() {
        if (apiClient != null && connected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationIntent);
        }
    }

    /**
     * When not connected, this only starts a connection and returns. The request is made later,
     * because onConnected calls this method again once the client connects.
     */
    public final void updateLocationRequest() {
        Logger.log(String.format("%s: updateLocationRequest()",
                "LocationWatcher"));
        if (!connected) {
            Logger.log(String.format("%s: ** Location not connected...connecting location",
                    "LocationWatcher"));
            connectLocationServices();
            return;
        }
        // Built from the current priority, interval and fastestInterval fields, so their values at
        // this moment are what the client receives.
        LocationRequest request = new LocationRequest();
        request.setPriority(priority);
        request.setInterval(interval);
        request.setFastestInterval(fastestInterval);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                request, locationIntent);

        // Always request activity updates.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient,
                60 * 1000, activityIntent);
    }


    public final void updateUserGeofence() {
        Logger.log(String.format("%s: updateUserGeofence()",
                "LocationWatcher"));
        // Unlike updateLocationRequest, this does not connect when disconnected.
        if (!connected) {
            Logger.log(String.format("%s: ** Location not connected...returning",
                    "LocationWatcher"));
            return;
        }
        // The tracking id serves as the geofence request id, which lets the next call remove
        // exactly this fence.
        String userTrackingId = CSUserSession.getInstance()
                .getTrackingIdentifier();
        List<String> geofenceIds = new ArrayList<String>();
        if (userTrackingId != null)
            geofenceIds.add(userTrackingId);
        // Removes the previous user geofence by its request id, which is the tracking id. With no
        // tracking id nothing is removed.
        if (!geofenceIds.isEmpty())
            LocationServices.GeofencingApi.removeGeofences(apiClient, geofenceIds);
        List<Geofence> geofences = new ArrayList<Geofence>();
        final Location location = MobileSession.getMobileSession().currentLocation;
        // Needs both a current location and a tracking id. Without either, no fence is added,
        // although the old fence is still removed when an id exists.
        if (location != null && userTrackingId != null) {
            // An exit-only fence of geofenceRadius meters (200 by default) centered on the last
            // recorded location, so moving that far from it sends a broadcast through
            // geofenceIntent.
            geofences.add(new Geofence.Builder()
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setCircularRegion(location.getLatitude(),
                            location.getLongitude(), geofenceRadius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setRequestId(userTrackingId)
                    .setLoiteringDelay(2000)
                    .setNotificationResponsiveness(2000)
                    .build());
        }
        if (geofences.size() > 0) {
            LocationServices.GeofencingApi.addGeofences(apiClient, geofences,
                    geofenceIntent);
        }
    }

    /**
     * Returns null only when there is no recorded location and no region in detectedBeacons.
     * Otherwise the report carries the package name, tracking id, device info, destinations, a
     * copy of the history and the beacon records, with the other slots null.
     */
    public final ADData buildReportData() {
        if (locationHistory == null
                || (locationHistory.size() == 0 && detectedBeacons.size() == 0)) {
            Logger.log(String.format("%s: mLocationHistory=null or " +
                    "(mLocationHistory.size() == 0 and mDetectedBeacons.size() == 0)...returning null",
                    "LocationWatcher"));
            return null;
        } else {
            return new ADData(MobileSession.getMobileSession().packageName, 
                    MobileSession.getMobileSession().getTrackingIdentifier(),
                    null, MobileSession.getMobileSession().getDeviceInfo(), buildDestinations(), 
                    null, null, null, null, null, getLocationHistory(), null,
                    collectBeaconIds(), null);
        }
    }

    /**
     * Returns a new list on every call, so callers cannot change the stored list, though they
     * share its LocationReport.Location objects. The list holds at most one entry.
     */
    public final List<LocationReport.Location> getLocationHistory() {
        List<LocationReport.Location> result = new ArrayList<LocationReport.Location>();
        if (locationHistory != null)
            for (LocationReport.Location l : locationHistory)
                result.add(l);
        return result;
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        Logger.log(String.format("%s: onConnected",
                "LocationWatcher"));
        // Set first, because updateLocationRequest below would otherwise reconnect instead of
        // requesting updates.
        connected = true;
        // The last known location may be null, and in that case nothing is recorded and the
        // session is unchanged.
        Location location = LocationServices.FusedLocationApi.getLastLocation(
                apiClient);
        if (location != null)
            recordLocation(location);
        updateLocationRequest();

        Logger.log(String.format("%s: updateGeofences()",
                "LocationWatcher"));
        if (!connected) {
            Logger.log(String.format("%s: ** Location not connected...returning",
                    "LocationWatcher"));
        } else {
            // Removing by geofenceIntent also clears the user exit geofence, which shares that
            // intent. updateUserGeofence at the end adds it back, so it must stay after this.
            LocationServices.GeofencingApi.removeGeofences (apiClient, geofenceIntent);
            // With no tracking info or destinations, no destination fences are re-added after the
            // removal above, but the user fence and beacons below are still updated.
            if (trackingInfo == null || trackingInfo.destinations == null) {
                Logger.log(String.format("%s:     mTrackingInfo == null or " +
                        "mTrackingInfo.trackingLocs == null...returning",
                        "LocationWatcher"));
            } else {
                List<Geofence> geofences = new ArrayList<Geofence>();
                // Each destination with a nonzero inner radius gets five fences, one per radius,
                // each reporting enter, exit and dwell. For csin A1 the ids are A1:0 through A1:4,
                // at 200, 400, 800, 1600 and 3200 m.
                for (TrackingLocation tloc : trackingInfo.destinations) {
                    // Filter out stores w/o inner radius.
                    if (tloc.innerRadius != 0) {
                        for (int i = 0; i < geofenceRadii.length; i++) {
                            final float radius = geofenceRadii[i];
                            final int delay = geofenceLoiterDelays[i];
                            geofences.add(new Geofence.Builder()
                                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                                            | Geofence.GEOFENCE_TRANSITION_EXIT 
                                            | Geofence.GEOFENCE_TRANSITION_DWELL)
                                    .setCircularRegion(tloc.getLocation().getLatitude(),
                                            tloc.getLocation().getLongitude(), radius)
                                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                    .setRequestId(String.format(Locale.getDefault(), 
                                            "%s:%d", tloc.csin, i))
                                    .setLoiteringDelay(delay)
                                    .setNotificationResponsiveness(delay)
                                    .build());
                            Logger.log(String.format(Locale.getDefault(), 
                                    "%s: Adding GeoFence %s:%d for %.2f, %.2f at %f",
                                    "LocationWatcher", tloc.csin, i,
                                    tloc.getLocation().getLatitude(),
                                    tloc.getLocation().getLongitude(), geofenceRadii[i]));
                            Logger.log(String.format("\n__VISUAL:%s",
                                    LocationJsonBuilder.toLocationJson(tloc.getLocation(),
                                            LogEventType.VLTypeAddTrackingForStore.type, 
                                            radius, tloc.csin)));
                        }
                    }
                }
                // Flexible destinations get the same five fences and the same csin:i ids. This
                // list is null-checked on its own, so a missing list still lets the regular
                // destination fences be added.
                if (trackingInfo.flexibleDestinations != null) {
                    for (TrackingLocation tloc : trackingInfo.flexibleDestinations) {
                        // Filter out stores w/o inner radius.
                        if (tloc.innerRadius != 0) {
                            for (int i = 0; i < geofenceRadii.length; i++) {
                                final float radius = geofenceRadii[i];
                                final int delay = geofenceLoiterDelays[i];
                                geofences.add(new Geofence.Builder()
                                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                                                | Geofence.GEOFENCE_TRANSITION_EXIT 
                                                | Geofence.GEOFENCE_TRANSITION_DWELL)
                                        .setCircularRegion(tloc.getLocation().getLatitude(),
                                                tloc.getLocation().getLongitude(), radius)
                                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                        .setRequestId(String.format(Locale.getDefault(),
                                                "%s:%d", tloc.csin, i))
                                        .setLoiteringDelay(delay)
                                        .setNotificationResponsiveness(delay)
                                        .build());
                                Logger.log(String.format(Locale.getDefault(), 
                                        "%s: Adding GeoFence %s:%d for %.2f, %.2f at %f",
                                        "LocationWatcher", tloc.csin, i,
                                        tloc.getLocation().getLatitude(),
                                        tloc.getLocation().getLongitude(), geofenceRadii[i]));
                                Logger.log(String.format("\n__VISUAL:%s",
                                        LocationJsonBuilder.toLocationJson(tloc.getLocation(),
                                                LogEventType.VLTypeAddTrackingForStore.type,
                                                radius, tloc.csin)));
                            }
                        }
                    }
                }
                // All fences go out in one add call, and no call is made when no destination
                // qualifies.
                if (geofences.size() > 0)
                    LocationServices.GeofencingApi.addGeofences(apiClient, geofences, 
                            geofenceIntent);
            }
        }

        // Runs after the destination fences so that the user exit fence, removed with them, is
        // added back. Beacons are rebuilt last.
        updateUserGeofence();
        updateBeacons();
    }

    /**
     * Only clears the flag and does not retry here. The next connectLocationServices or
     * updateLocationRequest call attempts to connect again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log(String.format("%s: onConnectionFailed",
                "LocationWatcher"));
        connected = false;
    }

    /**
     * Clearing the flag makes updateLocationRequest reconnect and updateUserGeofence return early
     * until onConnected runs again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Logger.log(String.format("%s: onConnectionSuspended",
                "LocationWatcher"));
        connected = false;
    }
}
