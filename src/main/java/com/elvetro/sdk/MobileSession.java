/*
 * Runs a user's trip-tracking session on Android. It keeps the tracking identifier, SMS number and
 * an open-trips flag in SharedPreferences, builds ADData request bodies from those values plus
 * device info and LocationWatcher's location history, and sends them through ApiFactory with
 * callbacks that are given this session. Server tracking info enters through setTrackingInfo,
 * which decides whether any valid destination remains, starts or stops the foreground service on
 * Android O and later, and then rebuilds the approaching, arrived and notify site sets and posts
 * events on mEventBus. Session state changes go through dispatchStateEvent.
 * startTripToSiteWithIdentifierAndETA only sends a request once registerTrackingIdentifier has set
 * sessionValidated.
 */
package com.elvetro.sdk;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvetro.sdk.config.CSEnvironment;
import com.elvetro.sdk.config.SdkConfig;
import com.elvetro.sdk.credentialprovider.ElvetroBasicCredentialProvider;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.model.CSUserInfo;
import com.elvetro.sdk.model.PickupWindow;
import com.elvetro.sdk.util.CSUtils;
import com.elvetro.sdk.util.DeviceRegistry;
import com.elvetro.sdk.util.ErrorCodeResolver;
import com.elvetro.sdk.util.Logger;
import com.elvetro.sdk.util.StringUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import retrofit.RetrofitError;

/**
 * Concrete CSUserSession. Each trip operation first checks its arguments locally and reports a bad
 * argument as a FAILURE event on mEventBus, without a network call. Otherwise it posts an ADData
 * whose 14 positional arguments always carry the location history eleventh, or null when the
 * history is empty.
 */
final class MobileSession extends CSUserSession {

    /**
     * Name of the private SharedPreferences file that every persisted value of this session is
     * read from and written to.
     */
    private static final String CS_PREFS = "prefs";
    private static final String PREFS_REGISTRATION_ID = "registration_id";
    private static final String APP_VERSION = "app_version";
    private static final String PREFS_SMS_PHONE_NO = "sms_phone_no";

    private          int sessionVersion = 1;
    private          CSSessionState state;
    private          SensorInfo deviceInfo;
    private          CSUserInfo userInfo;
    /**
     * Sets rebuilt from scratch by updateTrackedSites on every tracking update. trackedSites stays
     * null until an update arrives whose destinations list is non-null.
     */
    private          Set<CSSite> trackedSites;
    private          Set<CSSite> arrivedSites;
    private Set<CSSite> approachingSites;
    private Set<CSSite> notifyMonitoringSites;
    private          List<StateChangeListener> stateChangeListeners;
    private          List<CSSessionStateEventListener> sessionStateListeners;
    private          int appVersion;
    private Context appContext;
    private String androidId;
    private String smsPhoneNumber;
    /**
     * Last site identifiers for which APPROACHING_SITE and ARRIVED_AT_SITE were posted. They are
     * used to avoid reposting for the same site, and are reset to null when no site is in that
     * status or tracking info becomes invalid.
     */
    private String approachingSiteId;
    private String arrivedSiteId;
    /**
     * Mirrors the "has_open_trips" preference, so the value survives a process restart and is
     * restored by the constructor.
     */
    private boolean hasOpenTrips;
    /**
     * Notification supplied by the host app through setNotificationForForegroundService.
     * Package-private so other classes in this package can read it.
     */
    Notification foregroundNotification;

    private static final String PREFS_COOKIES = "elvetro-cookies";

    private String trackingIdentifier;
    /**
     * Only set to true by registerTrackingIdentifier and to false by handleSessionError.
     * startTripToSiteWithIdentifierAndETA refuses to send while it is false.
     */
    private boolean sessionValidated;

    String packageName;
    final SharedPreferences prefs;

    Location currentLocation;

    /**
     * Last tracking info accepted by setTrackingInfo. It is stored even when judged invalid, so it
     * may hold null or a list with no valid destinations.
     */
    TrackingInfo trackingInfo = null;

    /**
     * Starts in state Unknown with no sites, then restores persisted values from preferences. The
     * registration id, app version and open-trips flag are restored here; the tracking identifier
     * and SMS number are read lazily by their getters.
     */
    MobileSession(Context context, ElvetroBasicCredentialProvider credentialProvider) {
        super(context, credentialProvider);
        trackingInfo = null;
        deviceInfo = null;
        userInfo = null;
        state = CSSessionState.Unknown;
        trackedSites = null;
        arrivedSites = null;
        approachingSites = null;
        notifyMonitoringSites = null;
        approachingSiteId = null;
        arrivedSiteId = null;
        hasOpenTrips = false;

        // Keeps the application context rather than the caller's, so the session, which outlives
        // any single screen, does not keep a component context alive.
        appContext = context.getApplicationContext();
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs = appContext.getSharedPreferences(CS_PREFS, Context.MODE_PRIVATE);

        // DeviceRegistry is given the same preferences and the stored push registration id before
        // anything can call getDeviceInfo. A missing id stays null here and is replaced later in
        // getDeviceInfo.
        DeviceRegistry.setPreferences(prefs);
        String regId = prefs.getString(PREFS_REGISTRATION_ID, null);

        DeviceRegistry.setRegistrationId(regId);
        // 0 means no app version has been saved yet.
        appVersion = prefs.getInt(APP_VERSION, 0);

        stateChangeListeners = new ArrayList<>();
        sessionStateListeners = new ArrayList<>();
        hasOpenTrips = prefs.getBoolean("has_open_trips", false);
        String.format("Android Elvetro SDK %s", getSDKVersion());
        packageName = appContext.getPackageName();
        DeviceRegistry.setContext(appContext);

    }

    /**
     * Returns null until the shared mobileSessionInstance is set. Callers such as
     * isLocationEnabled dereference the result without checking.
     */
    public static Context getAppContext() {
        if(mobileSessionInstance == null)
            return null;
        return mobileSessionInstance.appContext;
    }

    /**
     * Merges per-site status records into the destinations and recomputes the derived site sets,
     * then posts transition events. For example, if a destination with csin "A" has a TripRecord
     * with user status ARRIVED, then site A goes into trackedSites and arrivedSites.
     * ARRIVED_AT_SITE is posted only if arrivedSiteId was not already "A", and
     * UPDATED_TRACKED_SITES is always posted last.
     */
    private void updateTrackedSites(TrackingInfo trackingInfo) {
        Set<CSSite> trackedSites = null;
        Set<CSSite> approaching = new HashSet<>();
        Set<CSSite> arrived = new HashSet<>();
        Set<CSSite> notifyMonitoring = new HashSet<>();
        Map<String, TripRecord> itemMap = new HashMap<>();
        CSSite site;
        TripRecord itemStatus;

        // build location info map
        if (trackingInfo != null && trackingInfo.trackedItems != null) {
            List<TripRecord> itemStatuses = trackingInfo.trackedItems;
            for (TripRecord item : itemStatuses) {
                // Records are keyed by siteCsin. If two records share a csin, the later one in the
                // list wins.
                itemMap.put(item.siteCsin, item);
            }
        }

        // build tracked site list
        if (trackingInfo != null && trackingInfo.destinations != null) {
            trackedSites = new HashSet<>();
            for (TrackingLocation trackedLocation : trackingInfo.destinations) {
                // Invalid destinations are dropped entirely, so they appear in none of the sets.
                if (!trackedLocation.valid) {
                    continue;
                }
                site = new CSSite(trackedLocation.csin, trackedLocation.trackTokens);

                // retrieve status info for this site
                if (site.getSiteIdentifier() == null) {
                    itemStatus = null;
                } else {
                    itemStatus = itemMap.get(site.getSiteIdentifier());
                }

                // Without a matching record the site keeps whatever status and distance CSSite
                // starts with.
                if (itemStatus != null) {
                    site.userStatus = itemStatus.getUserStatus();
                    site.distanceFromSite = itemStatus.count;
                }
                trackedSites.add(site);
                if (trackedLocation.canNotifyMonitoringSessionUser) {
                    notifyMonitoring.add(site);
                }
                if (site.getUserStatus() == CSUserStatus.APPROACHING) {
                    approaching.add(site);
                }
                if (site.getUserStatus() == CSUserStatus.ARRIVED) {
                    arrived.add(site);
                }
            }
        }

        // Flexible destinations feed only the notify and arrived sets. They are never added to
        // trackedSites or approachingSites, even when their status is APPROACHING.
        if (trackingInfo != null && trackingInfo.flexibleDestinations != null) {
            for (TrackingLocation trackedLocation : trackingInfo.flexibleDestinations) {
                site = new CSSite(trackedLocation.csin);

                // retrieve status info for this site
                if (site.getSiteIdentifier() == null) {
                    itemStatus = null;
                } else {
                    itemStatus = itemMap.get(site.getSiteIdentifier());
                }

                if (itemStatus != null) {
                    site.userStatus = itemStatus.getUserStatus();
                    site.distanceFromSite = itemStatus.count;
                }
                if (trackedLocation.canNotifyMonitoringSessionUser) {
                    notifyMonitoring.add(site);
                }
                if (site.getUserStatus() == CSUserStatus.ARRIVED) {
                    arrived.add(site);
                }
            }
        }

        // The fields are replaced only after all sets are built. A reader therefore sees either
        // the previous sets or the complete new ones, never a partly filled set.
        this.trackedSites = trackedSites;
        approachingSites = approaching;
        arrivedSites = arrived;
        notifyMonitoringSites = notifyMonitoring;

        boolean currentApproaching = false;
        if (approaching.size() > 0) {
            for (CSSite app : approaching) {
                // With one approaching site, repeated updates post APPROACHING_SITE only on the
                // first update where it appears. The stored id then matches on the following
                // updates.
                if (!StringUtils.areEqual(approachingSiteId, app.getSiteIdentifier())) {
                    approachingSiteId = app.getSiteIdentifier();
                    mEventBus.sendNext(new Event<>(Path.USER, Type.APPROACHING_SITE, Status.TRUE, app));
                }
                currentApproaching = true;
            }
        }

        boolean currentArrived = false;
        if (arrived.size() > 0) {
            for (CSSite app : arrived) {
                if (!StringUtils.areEqual(arrivedSiteId, app.getSiteIdentifier())) {
                    arrivedSiteId = app.getSiteIdentifier();
                    mEventBus.sendNext(new Event<>(Path.USER, Type.ARRIVED_AT_SITE, Status.TRUE, app));
                }
                currentArrived = true;
            }
        }

        if (notifyMonitoring.size() > 0) {
            for (CSSite app : notifyMonitoring) {
                // Notify-capable sites are compared against arrivedSiteId, which the arrived loop
                // has just set. A site that is currently the recorded arrived site therefore gets
                // no CAN_NOTIFY_MONITORING_USER_AT_SITE event.
                if (!StringUtils.areEqual(arrivedSiteId, app.getSiteIdentifier())) {
                    mEventBus.sendNext(new Event<>(Path.USER, Type.CAN_NOTIFY_MONITORING_USER_AT_SITE, Status.TRUE, app));
                }
            }
        }

        // Clearing the id once no site is approaching means that a site becoming approaching again
        // later posts a fresh event.
        if (!currentApproaching) {
            approachingSiteId = null;
        }

        if (!currentArrived) {
            arrivedSiteId = null;
        }

        // The payload can be null when the tracking info had no destinations list.
        mEventBus.sendNext(new Event<>(Path.USER, Type.UPDATED_TRACKED_SITES, Status.SUCCESS, trackedSites));

    }

    /**
     * apply() writes asynchronously. Storing null for the number removes the key, so a later
     * getDeviceInfo finds no stored number.
     */
    private void saveSmsPhoneNumber() {
        prefs.edit().putString(PREFS_SMS_PHONE_NO, smsPhoneNumber).apply();
    }

    /**
     * A null trackingIdentifier removes the stored key, which is how clearSession makes
     * getTrackingIdentifier stop falling back to preferences.
     */
    private void saveSessionPrefs() {
        prefs.edit()
                .putInt(APP_VERSION, appVersion)
                .putString(appContext.getString(R.string.KEY_TRACKING_ID), trackingIdentifier)
                .putBoolean("has_open_trips", hasOpenTrips)
                .apply();
    }

    /**
     * On KitKat and later, location counts as enabled when LOCATION_MODE is anything but off, and
     * a missing setting counts as disabled. Earlier releases check that the allowed-providers
     * string is non-empty.
     */
    @SuppressWarnings("deprecation")
    private static boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(MobileSession.getAppContext().getContentResolver(),
                        Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
        }

        String s = Settings.Secure.getString(MobileSession.getAppContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(s);
    }


    /**
     * Wipes the identity both in memory and in preferences. Location watching is stopped only when
     * ErrorCodeResolver reports that it should be.
     */
    final void clearSession() {
        trackingIdentifier = null;
        userInfo = null;
        saveSessionPrefs();
        smsPhoneNumber = null;
        saveSmsPhoneNumber();
        if(ErrorCodeResolver.shouldStopWatching()) {
            LocationWatcher.getInstance().stopWatching();
        }
    }

    /**
     * The error event is sent with the current tracking identifier before clearSession erases it.
     * The order matters, because reversing it would send the event with no identifier.
     */
    public final void handleSessionError(CSEvent event) {
        sendEvent(event, getTrackingIdentifier(), null, null, null);
        dispatchStateEvent(CSSessionStateEvent.ValidateFailure);
        sessionValidated = false;
        clearSession();
    }

    /**
     * Every event listener receives the raw event whether or not the state changes. State-change
     * listeners are called only when CSSessionState.onEvent returns a different state. An
     * exception from one listener is swallowed so the remaining listeners still run.
     */
    final void dispatchStateEvent(CSSessionStateEvent stateEvent) {

        for (CSSessionStateEventListener listener : sessionStateListeners) {
            try {
                listener.onEvent(stateEvent);
            } catch (Exception e) {

            }
        }

        CSSessionState newState = state.onEvent(stateEvent);
        if (newState != state) {
            String msg = "stateChange from: " + state + " to: " + newState;
            state = newState;
            for (StateChangeListener listener : stateChangeListeners) {
                try {
                    listener.onChange(state);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Tracking info is valid only when it is non-null and has at least one destination marked
     * valid. For example, three destinations that are all invalid give invalidLocations == 3 ==
     * size, so it is invalid. Flexible destinations are not considered here.
     */
    public final void setTrackingInfo(TrackingInfo trackingInfo_) {
        Logger.log(String.format("%s: Copying new trackingInfo in the previous trackingInfo", "CSUserSession"));

        boolean validTrackingInfo = true;

        if (trackingInfo_ == null) {
            validTrackingInfo = false;
            Logger.log(String.format("%s: Tracking info is null.", "CSUserSession"));
        } else if (trackingInfo_.destinations == null || trackingInfo_.destinations.size() == 0) {
            validTrackingInfo = false;
            Logger.log(String.format("%s: Tracking Locations is empty or null.", "CSUserSession"));
        } else {
            int invalidLocations = 0;
            for (TrackingLocation location : trackingInfo_.destinations) {
                if (!location.valid) {
                    invalidLocations++;
                }
            }
            if (invalidLocations == trackingInfo_.destinations.size()) {
                validTrackingInfo = false;
                Logger.log(String.format("%s:There are no valid locations to track.", "CSUserSession"));
            }
        }

        // With nothing left to track, location watching stops, TripsListEmpty is dispatched, and
        // on Android O and later the foreground service is asked to leave the foreground.
        // Otherwise, on O and later, the service is asked to enter it.
        if (!validTrackingInfo) {
            Logger.log(String.format("%s:Calling stopWatching()", "CSUserSession"));
            LocationWatcher.getInstance().stopWatching();
            dispatchStateEvent(CSSessionStateEvent.TripsListEmpty);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent removeForegroundNotificationIntent = new Intent(this.appContext, ForegroundService.class);
                removeForegroundNotificationIntent.setAction("com.elvetro.ForegroundService.action.stopForeground");
                appContext.startService(removeForegroundNotificationIntent);
            }
            // Resetting both ids means any site reported again later produces fresh approaching
            // and arrived events.
            approachingSiteId = null;
            arrivedSiteId = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent setForegroundNotificationIntent = new Intent(this.appContext, ForegroundService.class);
            setForegroundNotificationIntent.setAction("com.elvetro.ForegroundService.action.startForeground");
            appContext.startService(setForegroundNotificationIntent);
        }
        // The flag is persisted immediately, so a restart sees whether trips were open even if no
        // further update arrives.
        hasOpenTrips = validTrackingInfo;
        prefs.edit()
                .putBoolean("has_open_trips", hasOpenTrips)
                .apply();
        trackingInfo = trackingInfo_;

        // Called even for invalid input, so the site sets are rebuilt, emptied or nulled, and
        // UPDATED_TRACKED_SITES is still posted.
        updateTrackedSites(trackingInfo);
    }

    /**
     * Sends one failure log at low priority and ignores the response. Missing identifiers are
     * replaced by fixed markers so the log always carries a value in those fields, while the rule
     * and triggerCSIN are sent as given.
     */
    public final void reportTrackFailure(String status, String rule, String triggerCSIN, String triggerValue) {
        String trackingId = getTrackingIdentifier();
        if (trackingId == null || trackingId.isEmpty())
            trackingId = "_no_tid";
        if (triggerValue == null || triggerValue.isEmpty())
            triggerValue = "_no_orderIDS";

        List<TrackFailureLog> trackLogs = new ArrayList<>();
        TrackFailureLog trackLog = new TrackFailureLog(status, rule, triggerCSIN, triggerValue, this.androidId);
        trackLogs.add(trackLog);
        // The package name, tracking id and log list occupy the first, second and fourteenth
        // ADData arguments; all the rest are null.
        ADData trackFailureRequestBody = new ADData(this.packageName, trackingId, null, null, null, null, null, null, null, null, null, null, null, trackLogs);

        int priority = LocationPriority.LOW.value;
        ApiFactory.getInstance().reportTrackFailure(trackFailureRequestBody, priority, new NoOpCallback(this));
    }


    /**
     * If the Retrofit error cannot be resolved to a CSErrorCode, the event is still posted,
     * without an error code.
     */
    public final void sendErrorEvent(RetrofitError retrofitError, Path path, Type type, Status status) {
        Event<Object> event = new Event<Object>(path, type, status);
        try {
            CSErrorCode result = ErrorCodeResolver.resolveErrorCode(retrofitError);
            event = new Event<Object>(path, type, status, result);
        } catch (Exception e) {
            event = new Event<Object>(path, type, status);
        }
        mEventBus.sendNext(event);
    }

    /**
     * contains relies on the listener's equals, so adding the same listener twice keeps a single
     * entry. Both add methods follow this rule.
     */
    @Override
    public final void addEventListener(CSSessionStateEventListener listener) {
        if (!sessionStateListeners.contains(listener)) {
            sessionStateListeners.add(listener);
        }
    }

    @Override
    public final void addStateChangeListener(StateChangeListener listener) {
        if (!stateChangeListeners.contains(listener)) {
            stateChangeListeners.add(listener);
        }
    }

    /**
     * The cookie preference is overwritten with an empty string rather than removed.
     */
    public final void clearCookies() {
        prefs.edit().putString(PREFS_COOKIES, "").apply();
    }

    /**
     * Watching stops before the history is read and the request is built, so the history sent is
     * the one collected up to this call. An empty DestinationList in the tenth argument is what
     * ADData carries for cancel-all.
     */
    @Override
    public final void cancelAllTrips() {
        LocationWatcher.getInstance().stopWatching();
        List<LocationReport.Location> locationHistory = LocationWatcher.getInstance().getLocationHistory();
        ADData cancelAllTripsRequestBody = new ADData(this.packageName, getTrackingIdentifier(), null, getDeviceInfo(), null, null,
                null, null, null, new DestinationList(null), locationHistory.size() == 0 ? null : locationHistory, null, null, null);
        int priority = LocationPriority.HIGH.value;
        ApiFactory.getInstance().cancelAllTrips(cancelAllTripsRequestBody, priority, new CancelAllTripsCallback(this));
    }

    @Override
    public final void cancelMockTrip() {
        CSMockSimulator.getInstance().cancelMockTrip();
    }

    /**
     * The DestinationList goes in the ninth argument for a single cancel. An empty identifier
     * posts CANCEL_TRIP FAILURE and nothing is sent.
     */
    @Override
    public final void cancelTripToSiteWithIdentifier(String siteIdentifier, String trackingToken) {
        if ((siteIdentifier == null) || siteIdentifier.isEmpty()) {
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.CANCEL_TRIP, Status.FAILURE, CSErrorCode.INVALID_SITE_INSTANCE));
        } else {
            List<Destination> destinations = new ArrayList<Destination>();
            destinations.add(new Destination(siteIdentifier, trackingToken));
            List<LocationReport.Location> locationHistory = LocationWatcher.getInstance().getLocationHistory();
            ADData cancelTripRequestBody = new ADData(this.packageName, getTrackingIdentifier(), null, getDeviceInfo(), new ArrayList<>(), null,
                    null, null, new DestinationList(destinations), null, locationHistory.size() == 0 ? null : locationHistory, null, null, null);
            int priority = LocationPriority.HIGH.value;
            ApiFactory.getInstance().cancelTrip(cancelTripRequestBody, priority, new CancelTripCallback(this));
        }
    }

    /**
     * Like cancelAllTrips, but the empty DestinationList sits in the eighth argument, and
     * CompleteAllTripsCallback handles the reply.
     */
    @Override
    public final void completeAllTrips() {
        LocationWatcher.getInstance().stopWatching();
        List<LocationReport.Location> locationHistory = LocationWatcher.getInstance().getLocationHistory();
        ADData completeAllTripsRequestBody = new ADData(this.packageName, getTrackingIdentifier(), null, getDeviceInfo(), null, null,
                null, new DestinationList(null), null, null, locationHistory.size() == 0 ? null : locationHistory, null, null, null);
        int priority = LocationPriority.HIGH.value;
        ApiFactory.getInstance().completeAllTrips(completeAllTripsRequestBody, priority, new CompleteAllTripsCallback(this));
    }

    /**
     * The DestinationList goes in the seventh argument. The second parameter is placed where the
     * tracking token goes in the other single-site calls.
     */
    @Override
    public final void completeTripToSiteWithIdentifier(String siteIdentifier, String customerIdentifier) {
        if ((siteIdentifier == null) || siteIdentifier.isEmpty()) {
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.COMPLETE_TRIP, Status.FAILURE, CSErrorCode.INVALID_SITE_INSTANCE));
        } else {
            List<Destination> destinations = new ArrayList<Destination>();
            destinations.add(new Destination(siteIdentifier, customerIdentifier));
            List<LocationReport.Location> locationHistory = LocationWatcher.getInstance().getLocationHistory();
            ADData completeTripRequestBody = new ADData(this.packageName, getTrackingIdentifier(), null, getDeviceInfo(), new ArrayList<>(), null,
                    new DestinationList(destinations), null, null, null, locationHistory.size() == 0 ? null : locationHistory, null, null, null);
            int priority = LocationPriority.HIGH.value;
            ApiFactory.getInstance().completeTrip(completeTripRequestBody, priority, new CompleteTripCallback(this, siteIdentifier));
        }
    }

    /**
     * Built once and cached. registerFCMPushToken and setUserInfo clear the cache so the next call
     * rebuilds it. Without a registration id a fixed constant string is sent instead. The SMS
     * number falls back to the stored preference when the field is empty, for example after a
     * restart.
     */
    public final SensorInfo getDeviceInfo() {
        if (deviceInfo != null)
            return deviceInfo;
        String registrationId = DeviceRegistry.getRegistrationId();
        if (TextUtils.isEmpty(registrationId)) {
            registrationId = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
        }
        String smsFrom = smsPhoneNumber;
        if (TextUtils.isEmpty(smsFrom)) {
            smsFrom = prefs.getString(PREFS_SMS_PHONE_NO, null);
        }
        deviceInfo = new SensorInfo(packageName, androidId, registrationId, smsFrom, "true");
        return deviceInfo;
    }

    @Override
    public final Location getCurrentLocation() {
        return currentLocation;
    }

    @Override
    public final CSEnvironment getEnvironment() {
        return SdkConfig.getInstance().getEnvironment();
    }

    /**
     * Returns the identifiers of all notify-capable sites, but only when at least one site is
     * arrived. For example, with notify sites {A, B} and arrived {C} the result is {A, B}; with no
     * arrived sites it is empty.
     */
    @Override
    public final Set<String> getSitesToNotifyMonitoringSessionUserOfArrival() {
        Set<String> s = new HashSet<String>();
        if (arrivedSites != null && arrivedSites.size() > 0) {
            for (CSSite arrivedSite : notifyMonitoringSites) {
                s.add(arrivedSite.getSiteIdentifier());
            }
        }
        return s;
    }

    @Override
    public final CSSessionState getState() {
        return state;
    }

    @Override
    public final Set<CSSite> getTrackedSites() {
        return trackedSites;
    }

    /**
     * Prefers the in-memory identifier and falls back to the stored one. When neither is usable it
     * returns the field as it is, which may be null or an empty string.
     */
    @Override
    public final String getTrackingIdentifier() {
        if ((trackingIdentifier == null) || trackingIdentifier.isEmpty()) {
            String storedIdentifier = prefs.getString(appContext.getString(R.string.KEY_TRACKING_ID), null);
            if ((storedIdentifier != null) && !storedIdentifier.isEmpty())
                return storedIdentifier;
        }
        return trackingIdentifier;
    }

    /**
     * Dispatches on the "cscmd" data value. The result is false when the message or its data is
     * null, when the command is missing, or when it is unknown. Known commands, including "99",
     * return true.
     */
    @Override
    public final boolean handlePushNotification(RemoteMessage message) {

        boolean result = true;
        Logger.log(String.format("%s: handling Push Notification", "CSUserSession"));
        if (message != null && message.getData() != null) {

            String cscommand = message.getData().get("cscmd");
            if (cscommand == null) {
                Logger.log(String.format("%s: cscmd is null in fcm", "CSUserSession"));
                return false;
            }
            switch (cscommand) {
                case "2":
                    Logger.log(String.format("%s: fcm received to resumeLocationReports", "CSUserSession"));
                    Logger.log(String.format("%s, resumeLocationReports", "CSUserSession"));
                    LocationWatcher.getInstance().fetchTrackingInfo();
                    break;
                case "3":
                    Logger.log(String.format("%s: fcm received to stopLocationReports", "CSUserSession"));
                    Logger.log(String.format("%s, stopLocationReports", "CSUserSession"));
                    LocationWatcher.getInstance().stopWatching();
                    break;
                case "5":
                    Logger.log(String.format("%s: High priority FCM Received to send latest location to server on sdk", "CSUserSession"));
                    Logger.log(String.format("%s: sendLatestLocationReport", "CSUserSession"));
                    LocationWatcher.getInstance().sendLatestLocationReport();
                    break;
                case "100":
                    Logger.log(String.format("%s: fcm received to sendDeviceConfig", "CSUserSession"));
                    // With no identifier, command "100" still reports the message as handled but
                    // sends nothing.
                    String trackingId = (getTrackingIdentifier());
                    if (trackingId == null) {
                        Logger.log(String.format("%s: Tracking Id is null..returning", "CSUserSession"));
                        return true;
                    }
                    List<LocationReport.Location> locationHistory = LocationWatcher.getInstance().getLocationHistory();
                    ADData adData = new ADData(this.packageName, trackingId, null, getDeviceInfo(), null, null,
                            null, null, null, null, locationHistory.size() == 0 ? null : locationHistory, null, null, null);
                    int priority = LocationPriority.HIGH.value;
                    ApiFactory.getInstance().sendDeviceConfig(adData, priority, new DeviceConfigCallback(this));
                    break;
                case "99":
                    /** No-op*/
                    break;
                default:
                    Logger.log(String.format("%s: unknown command", "CSUserSession"));
                    result = false;
                    break;
            }
        } else {
            Logger.log(String.format("%s: either fcm is null or data in fcm is null", "CSUserSession"));
            result = false;
        }
        return result;
    }

    /**
     * Reads LocationWatcher's tracking info rather than this session's own trackingInfo field.
     */
    @Override
    public final boolean isTracking() {
        LocationWatcher lw = LocationWatcher.getInstance();
        return lw.trackingInfo != null && lw.trackingInfo.destinations != null && lw.trackingInfo.destinations.size() > 0;
    }

    /**
     * A null or empty site identifier returns without any event. Only a failure to build report
     * data posts NOTIFY_MONITORING_SESSION_USER FAILURE.
     */
    @Override
    public final void notifyMonitoringSessionUserOfArrivalAtSite(CSSite site) {
        if (site == null || site.getSiteIdentifier() == null) {
            return;
        }
        if (site.getSiteIdentifier().isEmpty()) {
            return;
        }

        ADData iAmHereRequestBody = LocationWatcher.getInstance().buildReportData();
        if (iAmHereRequestBody == null) {
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.NOTIFY_MONITORING_SESSION_USER, Status.FAILURE, CSErrorCode.INVALID_SITE));
            return;
        }
        // The report built by LocationWatcher is reused with the arrival marker for this site
        // attached.
        iAmHereRequestBody.iAmHere = new LocationReport.IAmHere(site.getSiteIdentifier());

        int priority = LocationPriority.HIGH.value;
        ApiFactory.getInstance().notifyArrival(iAmHereRequestBody, priority, new NotifyAssociateCallback(this));
    }

    /**
     * Clearing the cached SensorInfo makes the next getDeviceInfo pick up the new token from
     * DeviceRegistry.
     */
    @Override
    public final void registerFCMPushToken(String token) {
        DeviceRegistry.setRegistrationId(token);
        deviceInfo = null;
    }

    /**
     * The session is marked validated and ValidateSuccess is dispatched before the argument is
     * checked, so both happen even when registration then fails. On success the identifier is
     * persisted and RegisterSuccess is dispatched. The SET_TID event is sent, and tracking info is
     * fetched only after the identifier is stored.
     */
    @Override
    public final void registerTrackingIdentifier(String trackingIdentifier) {
        sessionValidated = true;
        dispatchStateEvent(CSSessionStateEvent.ValidateSuccess);

        String.format("Registering TrackingIdentifier: %s", trackingIdentifier);
        Logger.log(String.format("%s: Registering Tracking Id: %s", "CSUserSession", trackingIdentifier));
        if ((trackingIdentifier == null) || trackingIdentifier.isEmpty()) {
            String temp = "Cannot Register Tracking Id as tracking id is either null or empty";
            Logger.log(temp);
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.REGISTER_TRACKING_ID, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID));
        } else if ((trackingIdentifier.length()) > TRACKING_ID_MAX_LENGTH) {
            String temp = String.format("Cannot Register Tracking Id as length of tracking id: %d" +
                            " which is greater than allowed max length: %d",
                    trackingIdentifier.length(), TRACKING_ID_MAX_LENGTH);
            String logString = String.format("%s: %s", "CSUserSession", temp);
            Logger.log(logString);
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.REGISTER_TRACKING_ID, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID));
        } else {
            this.trackingIdentifier = trackingIdentifier;
            saveSessionPrefs();
            String temp = String.format("%s: Successfully registered Tracking Id: %s", "CSUserSession", trackingIdentifier);
            Logger.log(temp);

            dispatchStateEvent(CSSessionStateEvent.RegisterSuccess);

            mEventBus.sendNext(new Event<Object>(Path.USER, Type.REGISTER_TRACKING_ID, Status.SUCCESS));

            sendEvent(CSEvent.SET_TID, trackingIdentifier, null, null, null);

            LocationWatcher.getInstance().fetchTrackingInfo();

        }
    }

    /**
     * Only the session-state event listeners are cleared; state-change listeners are removed
     * separately.
     */
    @Override
    public final void removeAllEventListeners() {
        sessionStateListeners.clear();
    }

    @Override
    public final void removeAllStateChangeListeners() {
        stateChangeListeners.clear();
    }

    @Override
    public final void removeEventListener(CSSessionStateEventListener listener) {
        sessionStateListeners.remove(listener);
    }

    @Override
    public final void removeStateChangeListener(StateChangeListener listener) {
        stateChangeListeners.remove(listener);
    }

    /**
     * A null notification is ignored, so the previously set one stays in use.
     */
    @Override
    public final void setNotificationForForegroundService(Notification notification) {
        if (notification == null)
            return;

        foregroundNotification = notification;
    }

    /**
     * A null argument is ignored. The number is saved, and the cached device info is dropped, only
     * when the SMS number actually changes, so calling it again with the same details does not
     * force a rebuild.
     */
    @Override
    public final void setUserInfo(CSUserInfo userInfo) {

        if (userInfo == null) return;

        String.format("Setting User Information. Name: %s, Email: %s, SmsNumber: %s", userInfo.getFullName(), userInfo.getEmailAddress(), userInfo.getSmsNumber());

        this.userInfo = userInfo;
        if (!StringUtils.areEqual(smsPhoneNumber, userInfo.getSmsNumber())) {
            smsPhoneNumber = userInfo.getSmsNumber();
            saveSmsPhoneNumber();
            deviceInfo = null;
        }

    }

    @Override
    public final void startMockTripToSiteWithIdentifier(String siteIdentifier, LatLng origin) {
        CSMockSimulator.getInstance().startMockTripToSite(siteIdentifier, origin);
    }

    /**
     * Starts a trip with no pickup window by passing null for both ends.
     */
    @Override
    public final void startTripToSiteWithIdentifier(String siteIdentifier, String trackingToken) {
        startTripToSiteWithIdentifierAndETA(siteIdentifier, trackingToken, null, null);
    }

    /**
     * Checks are made in order: site id, tracking token, session validated, tracking identifier,
     * then location enabled. Each failure reports a track failure and posts START_TRIP FAILURE
     * with its own error code. For example, an unvalidated session with a valid site and token
     * fails with NOT_AUTHENTICATED before the identifier is looked at.
     */
    @Override
    public final void startTripToSiteWithIdentifierAndETA(String siteIdentifier, String trackingToken, DateTime pickupWindowStart, DateTime pickupWindowEnd) {
        if ((siteIdentifier == null) || siteIdentifier.isEmpty()) {
            reportTrackFailure("track_failure", "SiteId is either null or empty", null, null);
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.START_TRIP, Status.FAILURE, CSErrorCode.INVALID_SITE_INSTANCE));
        }
        else if ((trackingToken == null) || trackingToken.isEmpty()) {
            reportTrackFailure("track_failure", "No trackingTokens present in site region", siteIdentifier, null);
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.START_TRIP, Status.FAILURE, CSErrorCode.NO_TRACK_TOKENS_FOR_SITE));
        }
        else if (!sessionValidated) {
            reportTrackFailure("track_failure", String.format("Session Error. State %s", getState()), siteIdentifier, trackingToken);
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.START_TRIP, Status.FAILURE, CSErrorCode.NOT_AUTHENTICATED));
        }
        else if ((getTrackingIdentifier() == null) || getTrackingIdentifier().isEmpty()) {
            reportTrackFailure("track_failure", String.format("No tracking identifier set"), siteIdentifier, trackingToken);
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.START_TRIP, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID));
        }
        else if (!isLocationEnabled()) {
            reportTrackFailure("track_failure", "Location not authorized", siteIdentifier, trackingToken);
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.START_TRIP, Status.FAILURE, CSErrorCode.LOCATION_NOT_AUTHORIZED));
        }
        else {
            // A PickupWindow is attached when either formatted bound is non-null, so a window can
            // be sent with only one end set.
            String start = CSUtils.formatDateTime(pickupWindowStart);
            String end = CSUtils.formatDateTime(pickupWindowEnd);
            PickupWindow window = null;
            if ((end != null) || (start != null)) {
                window = new PickupWindow(start, end);
            }
            List<Destination> destinations = new ArrayList<Destination>();
            destinations.add(new Destination(siteIdentifier, trackingToken, window));
            SensorInfo cInfo = getDeviceInfo();
            List<LocationReport.Location> locationHistory = LocationWatcher.getInstance().getLocationHistory();
            // Only a trip start carries userInfo, in the third argument, with the DestinationList
            // in the sixth.
            ADData adData = new ADData(this.packageName, getTrackingIdentifier(), userInfo, cInfo, new ArrayList<>(), new DestinationList(destinations),
                    null, null, null, null, locationHistory.size() == 0 ? null : locationHistory, null, null, null);
            int priority = LocationPriority.HIGH.value;
            ApiFactory.getInstance().startTrip(adData, priority, new StartTripCallback(this, siteIdentifier, trackingToken));
        }
    }

    @Override
    public final void unregisterTrackingIdentifier() {
        // The identifier may come from preferences, so unregistering works after a restart before
        // any new registration.
        String trackingId = getTrackingIdentifier();
        Logger.log(String.format("%s: Unregistering Tracking Id: %s", "CSUserSession", trackingId));
        if ((trackingId == null) || trackingId.isEmpty()) {
            mEventBus.sendNext(new Event<Object>(Path.USER, Type.UNREGISTER_TRACKING_ID, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID));
            Logger.log(String.format("%s: Cannot unregister as tracking Id is null..returning", "CSUserSession"));
        } else {
            List<LocationReport.Location> locationHistory = LocationWatcher.getInstance().getLocationHistory();
            String registrationId = DeviceRegistry.getRegistrationId();
            if (TextUtils.isEmpty(registrationId)) {
                registrationId = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
            }
            String smsFrom = smsPhoneNumber;
            if (TextUtils.isEmpty(smsFrom)) {
                smsFrom = prefs.getString(PREFS_SMS_PHONE_NO, null);
            }
            // A fresh SensorInfo is built with "false" in its last field instead of the cached
            // "true" one. The cached deviceInfo is left untouched.
            SensorInfo clientInfo = new SensorInfo(this.packageName, this.androidId, registrationId, smsFrom, "false");
            ADData unregisterTrackingIdRequestBody = new ADData(this.packageName, trackingId, null, clientInfo, null, null,
                    null, null, null, null, locationHistory.size() == 0 ? null : locationHistory, null, null, null);
            int priority = LocationPriority.HIGH.value;
            // The callback is given the identifier that was sent, so it can act on that value even
            // if the session's identifier changes before the reply arrives.
            ApiFactory.getInstance().unregisterTrackingId(unregisterTrackingIdRequestBody, priority, new UnregisterTrackingIdCallback(this, trackingId));
        }
    }

}
