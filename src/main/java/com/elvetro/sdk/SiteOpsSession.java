/*
 * Keeps a device's tracking identifier, site id and SMS number, mirrored in the "prefs"
 * SharedPreferences, and turns public calls into server requests and event-bus results. The trip
 * and monitoring calls first check the stored or passed identifiers and post a FAILURE event with
 * an error code when one is missing. Otherwise they build an ADData body from a client SensorInfo
 * and a destination list and hand it to ApiFactory with HIGH priority, and a callback class posts
 * the outcome later. Local location tracking is driven by cancelling the
 * UserLocationUpdateReceiver alarm and sending that receiver an immediate broadcast.
 */
package com.elvetro.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvetro.sdk.util.CSUtils;
import com.elvetro.sdk.util.DeviceRegistry;
import com.elvetro.sdk.util.Logger;
import com.elvetro.sdk.util.StringUtils;
import com.elvetro.sdk.credentialprovider.ElvetroBasicCredentialProvider;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.model.CSUserInfo;
import com.elvetro.sdk.model.PickupWindow;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

final class SiteOpsSession extends CSMonitoringSession {
    /**
     * Cached result of buildClientInfo; it is reset to null when the push token or the SMS number
     * changes, so the next call rebuilds it.
     */
    private SensorInfo clientInfo = null;
    String packageName = null;
    private String androidId = null;
    private String trackingId = null;
    private String siteId = null;
    private String smsPhoneNo;
    private Context context = null;
    private SharedPreferences prefs = null;
    /**
     * Set false by cancelLocationAlarm and true by requestLocationUpdate; other classes in the
     * package can read it.
     */
    boolean locationUpdatesEnabled = true;
    int updateIntervalMinutes;
    private CSUserInfo userInfo;

    /**
     * Restores the tracking id, site id and SMS number from "prefs", so a session created after a
     * restart keeps the values written by persistIdentifiers. The same SharedPreferences object is
     * handed to DeviceRegistry.
     */
    SiteOpsSession(final Context applicationContext, ElvetroBasicCredentialProvider credentialProvider) {
        super(applicationContext, credentialProvider);
        this.context = applicationContext;
        this.androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.prefs = this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.trackingId = this.prefs.getString(this.context.getString(R.string.KEY_TRACKING_ID), null);
        this.siteId = this.prefs.getString("site_id", null);
        this.smsPhoneNo = this.prefs.getString("sms_phone_no", null);
        this.packageName = this.context.getPackageName();
        DeviceRegistry.setPreferences(prefs);
        // Set to 15 minutes here, and nothing in this class changes it.
        this.updateIntervalMinutes = 15;
        Logger.init();
        DeviceRegistry.setContext(context);
    }

    /**
     * Writes all three identifiers in one edit. apply() updates the in-memory preferences at once,
     * so later getString calls in this class see the new values. A null value removes its key,
     * which is how unregisterTrackingIdentifier clears them.
     */
    private void persistIdentifiers() {
        this.prefs.edit().putString(this.context.getString(R.string.KEY_TRACKING_ID), this.trackingId).putString("site_id", this.siteId).putString("sms_phone_no", this.smsPhoneNo).apply();
    }

    /**
     * Cancels the pending broadcast by rebuilding a PendingIntent with the same request code 150
     * and the same receiver class. AlarmManager matches on these, not on the extras.
     */
    private void cancelLocationAlarm() {
        AlarmManager alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        Intent intentReceiver = new Intent(this.context, UserLocationUpdateReceiver.class);
        intentReceiver.putExtra("fetch_customer_AD", 150);
        PendingIntent recurringLocationUpdate = PendingIntent.getBroadcast(this.context, 150, intentReceiver, 0);
        cal.add(Calendar.SECOND, 15);
        alarmManager.cancel(recurringLocationUpdate);
        this.locationUpdatesEnabled = false;
    }

    /**
     * Starts an immediate location fetch by broadcasting to UserLocationUpdateReceiver instead of
     * waiting for an alarm. The broadcast goes through the context of siteOpsSessionInstance, not
     * this.context.
     */
    private void requestLocationUpdate() {
        this.locationUpdatesEnabled = true;
        Intent locReceiverIntent = new Intent(this.context, UserLocationUpdateReceiver.class);
        locReceiverIntent.putExtra("fetch_customer_AD", 150);
        (siteOpsSessionInstance == null ? null : siteOpsSessionInstance.context).sendBroadcast(locReceiverIntent);
    }

    /**
     * Builds the SensorInfo once and caches it. The phone number is read from the preferences, not
     * from the smsPhoneNo field. The last argument is "true", unlike the "false" copy that
     * stopMonitoringArrivals builds.
     */
    public final SensorInfo buildClientInfo() {
        if (this.clientInfo != null) {
            return this.clientInfo;
        } else {
            String deviceUDID = DeviceRegistry.getPushToken();
            // Placeholder token when none has been registered
            String token = TextUtils.isEmpty(deviceUDID)?"ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff":deviceUDID;
            String phoneNo = this.prefs.getString("sms_phone_no", null);
            SensorInfo result = new SensorInfo(this.packageName, this.androidId, token, phoneNo, "true");
            return this.clientInfo = result;
        }
    }

    /**
     * Uses the field first and falls back to the stored value only when the field is null or
     * empty. For example, a null field with "S1" stored gives "S1". If both are empty, the field's
     * own null or empty value is returned.
     */
    public final String getSiteId() {
        if (this.siteId == null || this.siteId.isEmpty()) {
            String storedSiteId = this.prefs.getString("site_id", null);
            if (storedSiteId != null && !storedSiteId.isEmpty()) {
                return storedSiteId;
            }
        }
        return this.siteId;
    }

    @Override
    public final void cancelTripForTrackingIdentifier(String trackingIdentifier, List<String> trackingTokens) {
        // Checks the identifier passed in, not the registered one. A value that is null, empty or
        // longer than TRACKING_ID_MAX_LENGTH fails before the site check and before any request is
        // sent.
        if (trackingIdentifier == null || trackingIdentifier.isEmpty() || trackingIdentifier.length() > TRACKING_ID_MAX_LENGTH) {
            this.mEventBus.sendNext(new Event(Path.USER, Type.CANCEL_TRIP_FOR_TRACKING_IDENTIFIER, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID));
            return;
        }

        if (this.getSiteId() == null || this.getSiteId().isEmpty()) {
            this.mEventBus.sendNext(new Event(Path.USER, Type.CANCEL_TRIP_FOR_TRACKING_IDENTIFIER, Status.FAILURE, CSErrorCode.INVALID_SITE));
            return;
        }

        // Makes one destination per tracking token at the current site, so tokens ["a","b"] give
        // two destinations. With no tokens, a single destination with a null token is sent.
        List destinations = new ArrayList();
        if (trackingTokens != null && !trackingTokens.isEmpty()) {
            for (String trackingToken : trackingTokens) {
                destinations.add(new Destination(this.getSiteId(), trackingToken));
            }
        } else {
            destinations.add(0, new Destination(this.getSiteId(), null));
        }

        // Here the destination list is the ninth ADData argument.
        // completeTripForTrackingIdentifier and stopMonitoringArrivals put it seventh, so moving
        // it changes the body that is sent.
        ADData body = new ADData(this.packageName, trackingIdentifier, null, this.buildClientInfo(), null, null, null, null, new DestinationList(destinations), null, null, null, null, null);
        int priority = LocationPriority.HIGH.value;
        // Returns at once; the outcome arrives later as a CANCEL_TRIP_FOR_TRACKING_IDENTIFIER
        // event from CancelTripCallback2.
        ApiFactory.getInstance().monitorCancelTrip(body, priority, new CancelTripCallback2(this));
    }

    @Override
    public final void completeTripForTrackingIdentifier(String trackingIdentifier, List<String> trackingTokens) {
        if (trackingIdentifier == null || trackingIdentifier.isEmpty() || trackingIdentifier.length() > TRACKING_ID_MAX_LENGTH) {
            this.mEventBus.sendNext(new Event(Path.USER, Type.COMPLETE_TRIP_FOR_TRACKING_IDENTIFIER, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID));
            return;
        }

        if (this.getSiteId() == null || this.getSiteId().isEmpty()) {
            this.mEventBus.sendNext(new Event(Path.USER, Type.COMPLETE_TRIP_FOR_TRACKING_IDENTIFIER, Status.FAILURE, CSErrorCode.INVALID_SITE));
            return;
        }

        List destinations = new ArrayList();
        if (trackingTokens != null && !trackingTokens.isEmpty()) {
            for (String trackingToken : trackingTokens) {
                destinations.add(new Destination(this.getSiteId(), trackingToken));
            }
        } else {
            destinations.add(0, new Destination(this.getSiteId(), null));
        }

        // Same checks and destinations as cancelTripForTrackingIdentifier. Here the list is the
        // seventh argument, and CompleteTripCallback2 reports the result.
        ADData body = new ADData(this.packageName, trackingIdentifier, null, this.buildClientInfo(), null, null, new DestinationList(destinations), null, null, null, null, null, null, null);
        int priority = LocationPriority.HIGH.value;
        ApiFactory.getInstance().monitorCompleteTrip(body, priority, new CompleteTripCallback2(this));
    }

    @Override
    public final String getTrackingIdentifier() {
        // Same fallback as getSiteId, reading the key named by R.string.KEY_TRACKING_ID.
        if (this.trackingId == null || this.trackingId.isEmpty()) {
            String storedTrackingId = this.prefs.getString(this.context.getString(R.string.KEY_TRACKING_ID), null);
            if (storedTrackingId != null && !storedTrackingId.isEmpty()) {
                return storedTrackingId;
            }
        }
        return this.trackingId;
    }

    @Override
    public final boolean handlePushNotification(RemoteMessage fcm) {
        Logger.log(String.format("%s: handling Push Notification", "CSMonitoringSession"));
        if (fcm != null && fcm.getData() != null) {
            // Returns true only for "99", or for "1" when both identifiers are present; every
            // other command, and a missing message or data map, gives false.
            String cscmd = fcm.getData().get("cscmd");
            // "99" is accepted with no further action.
            if ("99".equals(cscmd)) {
                return true;
            } else if ("1".equals(cscmd)) {
                // "1" restarts location tracking only when both a tracking id and a site id are
                // known. Otherwise it returns false and leaves the alarm untouched.
                if (this.getTrackingIdentifier() != null && !this.getTrackingIdentifier().isEmpty()) {
                    if (this.getSiteId() != null && !this.getSiteId().isEmpty()) {
                        this.cancelLocationAlarm();
                        this.requestLocationUpdate();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                Logger.log(String.format("%s: unknown command", "CSMonitoringSession"));
                return false;
            }
        } else {
            Logger.log(String.format("%s: either fcm is null or data in fcm is null", "CSMonitoringSession"));
            return false;
        }
    }

    @Override
    public final void registerFCMPushToken(String token) {
        // Clearing clientInfo makes the next buildClientInfo use the new token instead of the
        // cached one or the placeholder.
        DeviceRegistry.setPushToken(token);
        this.clientInfo = null;
    }

    @Override
    public final void registerTrackingIdentifier(String trackingIdentifier) {
        Event e;
        // A null or empty identifier fails with TRACKING_IDENTIFIER_INVALID, and so does one that
        // is too long, which is also logged. On success the identifier is stored and persisted
        // before the event is posted.
        if (trackingIdentifier != null && !trackingIdentifier.isEmpty()) {
            if (trackingIdentifier.length() > TRACKING_ID_MAX_LENGTH) {
                Logger.log(String.format("%s: Cannot Register Tracking Id as length of tracking id: %d which is greater than allowed max length: %d", "CSMonitoringSession", Integer.valueOf(trackingIdentifier.length()), Integer.valueOf(TRACKING_ID_MAX_LENGTH)));
                e = new Event(Path.USER, Type.REGISTER_TRACKING_ID, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID);
                this.mEventBus.sendNext(e);
            } else {
                this.trackingId = trackingIdentifier;
                this.persistIdentifiers();
                e = new Event(Path.USER, Type.REGISTER_TRACKING_ID, Status.SUCCESS);
                this.mEventBus.sendNext(e);
            }
        } else {
            e = new Event(Path.USER, Type.REGISTER_TRACKING_ID, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID);
            this.mEventBus.sendNext(e);
        }
    }

    @Override
    public final void setUserInfo(CSUserInfo userInfo) {
        // A null argument is ignored and posts no event. The SMS number is persisted and
        // clientInfo dropped only when the number changes, because buildClientInfo reads the
        // number from the preferences.
        if (userInfo != null) {
            String.format("Setting User Information. Name: %s, Email: %s, SmsNumber: %s", userInfo.getFullName(), userInfo.getEmailAddress(), userInfo.getSmsNumber());
            this.userInfo = userInfo;
            if (!StringUtils.areEqual(this.smsPhoneNo, userInfo.getSmsNumber())) {
                this.smsPhoneNo = userInfo.getSmsNumber();
                this.persistIdentifiers();
                this.clientInfo = null;
            }

        }
    }

    @Override
    public final void startMonitoringArrivalsToSiteWithIdentifier(String siteId) {
        Event e;
        // A registered tracking id is needed first. The site id passed in is then stored and
        // persisted only if it has 36 characters or fewer; for example, a 37-character id fails
        // with INVALID_SITE and nothing is saved.
        if (this.getTrackingIdentifier() != null && !this.getTrackingIdentifier().isEmpty()) {
            if (siteId != null && !siteId.isEmpty()) {
                if (siteId != null && !siteId.isEmpty()) {
                    if (siteId.length() > 36) {
                        Logger.log(String.format("%s: Cannot Register Site Id as length of site id: %d which is greater than allowed max length: %d", "CSMonitoringSession", Integer.valueOf(siteId.length()), Integer.valueOf(36)));
                        this.mEventBus.sendNext(new Event(Path.USER, Type.START_MONITORING_ARRIVALS, Status.FAILURE, CSErrorCode.INVALID_SITE));
                        return;
                    } else {
                        this.siteId = siteId;
                        this.persistIdentifiers();
                    }
                }

                // Any existing alarm is cancelled before an immediate update is requested. The
                // SUCCESS event reports these local steps, not a server reply.
                this.cancelLocationAlarm();
                this.requestLocationUpdate();
                e = new Event(Path.USER, Type.START_MONITORING_ARRIVALS, Status.SUCCESS);
                this.mEventBus.sendNext(e);
            } else {
                e = new Event(Path.USER, Type.START_MONITORING_ARRIVALS, Status.FAILURE, CSErrorCode.INVALID_SITE);
                this.mEventBus.sendNext(e);
            }
        } else {
            e = new Event(Path.USER, Type.START_MONITORING_ARRIVALS, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID);
            this.mEventBus.sendNext(e);
        }
    }

    @Override
    public final void stopMonitoringArrivals() {
        if (this.getTrackingIdentifier() != null && !this.getTrackingIdentifier().isEmpty()) {
            if (this.getSiteId() != null && !this.getSiteId().isEmpty()) {
                // The alarm is cancelled locally before the request is sent, so location updates
                // stop even if the server call fails.
                this.cancelLocationAlarm();
                List destinations = new ArrayList();
                String currentSiteId = this.getSiteId();
                destinations.add(0, new Destination(currentSiteId, null));
                String trackingIdentifier = this.getTrackingIdentifier();
                String deviceUDID = DeviceRegistry.getPushToken();
                String token = TextUtils.isEmpty(deviceUDID)?"ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff":deviceUDID;
                String phoneNo = this.prefs.getString("sms_phone_no", null);
                // Built fresh with "false" instead of coming from buildClientInfo, so the cached
                // "true" SensorInfo stays in place.
                SensorInfo stoppedClientInfo = new SensorInfo(this.packageName, this.androidId, token, phoneNo, "false");
                DestinationList destinationList = new DestinationList(destinations);
                ADData body = new ADData(this.packageName, trackingIdentifier, null, stoppedClientInfo, null, null, destinationList, null, null, null, null, null, null, null);
                int priority = LocationPriority.HIGH.value;
                ApiFactory.getInstance().stopMonitoring(body, priority, new StopMonitoringCallback(this));
            } else {
                this.mEventBus.sendNext(new Event(Path.USER, Type.STOP_MONITORING_ARRIVALS, Status.FAILURE, CSErrorCode.INVALID_SITE));
            }
        } else {
            this.mEventBus.sendNext(new Event(Path.USER, Type.STOP_MONITORING_ARRIVALS, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID));
        }
    }

    @Override
    public final void unregisterTrackingIdentifier() {
        // Runs before the identifiers are cleared, because stopMonitoringArrivals checks both of
        // them. Its request finishes later, and UNREGISTER_TRACKING_ID SUCCESS is posted whatever
        // that outcome is. The SMS number is kept.
        this.stopMonitoringArrivals();
        this.trackingId = null;
        this.siteId = null;
        this.persistIdentifiers();
        this.mEventBus.sendNext(new Event(Path.USER, Type.UNREGISTER_TRACKING_ID, Status.SUCCESS));
    }

    @Override
    public final void updateTripToSiteWithETA(String siteId, String trackingToken, DateTime pickupWindowStart, DateTime pickupWindowEnd) {
        Event e;
        // Checks run in this order: the site id passed in, the stored site id, the tracking token,
        // then the stored tracking id. An empty site id passed in is reported with
        // TRACKING_IDENTIFIER_INVALID, and a missing stored site id with INVALID_SITE_INSTANCE.
        if (siteId != null && !siteId.isEmpty()) {
            if (this.getSiteId() != null && !this.getSiteId().isEmpty()) {
                if (trackingToken != null && !trackingToken.isEmpty()) {
                    if (this.getTrackingIdentifier() != null && !this.getTrackingIdentifier().isEmpty()) {
                        String windowStart = CSUtils.formatDateTime(pickupWindowStart);
                        String windowEnd = CSUtils.formatDateTime(pickupWindowEnd);
                        // A window is sent only when at least one end formats to a non-null value.
                        // If one end is missing, the PickupWindow holds null for that end.
                        PickupWindow window = windowStart == null && windowEnd == null?null:new PickupWindow(windowStart, windowEnd);
                        List destinations = new ArrayList();
                        destinations.add(destinations.size(), new Destination(this.getSiteId(), trackingToken, window));
                        SensorInfo sensorInfo = this.buildClientInfo();
                        // The site id passed in is the second argument here, where the other
                        // requests pass the tracking identifier; the destination still uses the
                        // stored site id. userInfo stays null until setUserInfo is called with a
                        // value.
                        ADData body = new ADData(this.packageName, siteId, this.userInfo, sensorInfo, new ArrayList(), new DestinationList(destinations), null, null, null, null, null, null, null, null);
                        int priority = LocationPriority.HIGH.value;
                        // The token is handed to UpdateTripCallback only for its log lines.
                        ApiFactory.getInstance().monitorUpdateTrip(body, priority, new UpdateTripCallback(this, trackingToken));
                    } else {
                        this.mEventBus.sendNext(new Event(Path.USER, Type.UPDATE_TRIP, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID));
                    }
                } else {
                    this.mEventBus.sendNext(new Event(Path.USER, Type.UPDATE_TRIP, Status.FAILURE, CSErrorCode.NO_TRACK_TOKENS_FOR_SITE));
                }
            } else {
                this.mEventBus.sendNext(new Event(Path.USER, Type.UPDATE_TRIP, Status.FAILURE, CSErrorCode.INVALID_SITE_INSTANCE));
            }
        } else {
            e = new Event(Path.USER, Type.UPDATE_TRIP, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID);
            this.mEventBus.sendNext(e);
        }
    }
}
