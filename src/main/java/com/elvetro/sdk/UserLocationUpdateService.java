/*
 * Runs one monitoring location-update request per intent. It first checks that a monitoring
 * session, a package name and a tracking identifier exist. It then builds a report from them with
 * the client info and asks the API for updates for the session's site. Each early exit releases
 * the wake lock itself, while on the request path the intent goes to the callback, which releases
 * it.
 */
package com.elvetro.sdk;

import android.app.IntentService;
import android.content.Intent;

public class UserLocationUpdateService extends IntentService {

    public UserLocationUpdateService() {
        super("UserLocUpdateService");
    }

    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        // Every early return must complete the wakeful intent, or the wake lock taken by
        // UserLocationUpdateReceiver stays held.
        if (CSMonitoringSession.getInstance() == null) {
            UserLocationUpdateReceiver.completeWakefulIntent(intent);
            return; // nothing to send
        }
        String apiId = SiteOpsSession.getMonitoringSession().packageName;
        String trackingId = CSMonitoringSession.getInstance().getTrackingIdentifier();
        if ((apiId == null) || (apiId.isEmpty()) || (trackingId == null) || (trackingId.isEmpty())) {
            UserLocationUpdateReceiver.completeWakefulIntent(intent);
            return; // early out
        }
        ADData locationReport = new ADData(SiteOpsSession.getMonitoringSession().packageName,
                CSMonitoringSession.getInstance().getTrackingIdentifier(),
                null,
                SiteOpsSession.getMonitoringSession().buildClientInfo(),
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
        String siteId = SiteOpsSession.getMonitoringSession().getSiteId();
        // The callback releases the wake lock once the request has answered.
        ApiFactory.getInstance().fetchLocationUpdates(siteId, locationReport, new LocationUpdateCallback(this, intent));
    }
}
