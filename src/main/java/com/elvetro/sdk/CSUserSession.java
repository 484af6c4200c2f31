/*
 * Declares the user-side session API and keeps its single MobileSession in a static field. init
 * must run before getInstance or getMobileSession, which otherwise return null, and each call
 * replaces the instance. The declared operations cover trip start, completion and cancellation,
 * mock trips, state and event listeners, push handling and tracking identifier registration.
 */
package com.elvetro.sdk;

import android.app.Notification;
import android.content.Context;
import android.location.Location;

import com.elvetro.sdk.config.CSEnvironment;
import com.elvetro.sdk.credentialprovider.ElvetroBasicCredentialProvider;
import com.elvetro.sdk.model.CSUserInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Set;

import org.joda.time.DateTime;

public abstract class CSUserSession extends CSSession {
  protected static MobileSession mobileSessionInstance;


  protected CSUserSession(Context context, ElvetroBasicCredentialProvider credentialProvider) {
    super(context, credentialProvider);
  }


  /**
   * Package-private accessor that returns the concrete MobileSession, so SDK code such as
   * CSWebView can use its prefs and clearCookies.
   */
  static MobileSession getMobileSession() {
    return mobileSessionInstance;
  }

  public static CSUserSession getInstance() {
    return mobileSessionInstance;
  }

  public static void init(Context context, ElvetroBasicCredentialProvider credentialProvider) {
    mobileSessionInstance = new MobileSession(context, credentialProvider);
  }

  public abstract Location getCurrentLocation();
  public abstract CSEnvironment getEnvironment();

  abstract public CSSessionState getState();

  public abstract Set<String> getSitesToNotifyMonitoringSessionUserOfArrival();
  public abstract Set<CSSite> getTrackedSites();

  public abstract void notifyMonitoringSessionUserOfArrivalAtSite(CSSite site);

  public abstract boolean handlePushNotification(RemoteMessage remoteMessage);

  public abstract void addStateChangeListener(StateChangeListener listener);
  public abstract void removeStateChangeListener(StateChangeListener listener);
  public abstract void removeAllStateChangeListeners();

  public abstract void addEventListener(CSSessionStateEventListener listener);
  public abstract void removeEventListener(CSSessionStateEventListener listener);
  public abstract void removeAllEventListeners();

  public abstract boolean isTracking();

  public abstract void setNotificationForForegroundService(Notification notification);

  /**
   * Redeclared here so that MobileSession must supply its own implementation.
   */
  @Override
  public abstract void setUserInfo(CSUserInfo userInfo);

  /**
   * Mock trips are meant to exercise the same arrival flow as real ones; CSMockSimulator posts the
   * requests.
   */
  public abstract void startMockTripToSiteWithIdentifier(String siteId, LatLng location);
  public abstract void cancelMockTrip();
  public abstract void startTripToSiteWithIdentifier(String id, String shortHash);
  public abstract void startTripToSiteWithIdentifierAndETA(String siteId, String shortHash, DateTime from, DateTime to);

  public abstract void completeTripToSiteWithIdentifier(String id, String shortHash);
  public abstract void completeAllTrips();

  public abstract void cancelTripToSiteWithIdentifier(String id, String shortHash);
  public abstract void cancelAllTrips();

  /**
   * CSSession.sendEvent rejects events whose tracking identifier is null or empty.
   */
  public abstract void registerTrackingIdentifier(String identifier);
  public abstract String getTrackingIdentifier();
  public abstract void unregisterTrackingIdentifier();
}
