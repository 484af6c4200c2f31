/*
 * Declares the monitoring-side session API and keeps its single SiteOpsSession in a static field.
 * init must run before getInstance or getMonitoringSession, which otherwise return null. Each init
 * call replaces the previous instance, and through the CSSession constructor it initializes the
 * SDK configuration and API again.
 */
package com.elvetro.sdk;

import android.content.Context;

import com.elvetro.sdk.credentialprovider.ElvetroBasicCredentialProvider;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.joda.time.DateTime;

abstract public class CSMonitoringSession extends CSSession {
  protected static SiteOpsSession siteOpsSessionInstance;

  protected CSMonitoringSession(Context context, ElvetroBasicCredentialProvider credentialProvider) {
    super(context, credentialProvider);
  }

  /**
   * Package-private accessor that returns the concrete type, so SDK code such as
   * CSUserStatusUpdate can reach SiteOpsSession members like updateIntervalMinutes.
   */
  static SiteOpsSession getMonitoringSession() {
    return siteOpsSessionInstance;
  }

  public static CSMonitoringSession getInstance() {
    return siteOpsSessionInstance;
  }

  public static void init(Context context, ElvetroBasicCredentialProvider credentialProvider) {
    siteOpsSessionInstance = new SiteOpsSession(context, credentialProvider);
  }

  public abstract boolean handlePushNotification(RemoteMessage remoteMessage);
  abstract public void startMonitoringArrivalsToSiteWithIdentifier(String siteIdentifier);
  abstract public void stopMonitoringArrivals();


  abstract public void cancelTripForTrackingIdentifier(String trackTokenIdentifier, List<String> tripIds);
  abstract public void completeTripForTrackingIdentifier(String trackTokenIdentifier, List<String> destIdentifiers);
  abstract public void registerTrackingIdentifier(String identifier);
  abstract public String getTrackingIdentifier();
  abstract public void unregisterTrackingIdentifier();


  abstract public void updateTripToSiteWithETA(String tripId, String destId, DateTime etaFrom, DateTime etaTo);

}
