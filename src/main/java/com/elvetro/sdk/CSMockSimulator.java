/*
 * Drives a simulated trip to a site through the API layer, so a user's travel can be tested
 * without moving. startMockTripToSite records the site and destination, creates a mock track token
 * and posts a start request. requestDirections turns origin and destination into a directions URL
 * for a route fetch task, and sendMockLocation posts one synthetic location fix, with a bearing
 * toward the next point when one is given. cancelMockTrip stops the timer and posts a cancel. All
 * trip state lives in the shared instance's fields; location reports and the cancel reuse the
 * siteIdentifier and trackToken set at start, so a start must come first.
 */
package com.elvetro.sdk;

import android.location.Location;

import com.elvetro.sdk.config.SdkConfig;
import com.elvetro.sdk.model.CSUserInfo;
import com.elvetro.sdk.util.CSUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CSMockSimulator {

  // Simulates a user traveling to a Site for testing.

  // Singleton implementation.
  private static CSMockSimulator instance;

  /**
   * Passed as the phone number of the mock user in the start request, so the mock user carries no
   * number.
   */
  private static final String SMS_NUMBER = null;

  // Singleton implementation.
  private CSMockSimulator() {}

  // Singleton implementation.
  public static CSMockSimulator getInstance() {
    // The outer check skips locking once the instance exists; the inner check, made under the
    // class lock, keeps two threads that both passed the outer check from each creating an
    // instance.
    if (instance == null) {
      synchronized (CSMockSimulator.class) {
        if (instance == null) {
          instance = new CSMockSimulator();
        }
      }
    }
    return instance;
  }

  int stepCount = 0;
  LatLng origin = null;
  LatLng destination = null;
  String siteIdentifier = null;
  String trackToken = null;
  Timer timer = null;
  /**
   * Guards startMockTripToSite against a second start; only cancelMockTrip and clearMockTripActive
   * reset it.
   */
  boolean mockTripActive = false;

  /**
   * Builds one fix at the given position with a fixed speed of 13 and accuracy of 30, stamped with
   * the current time. It wraps the fix in a report addressed to the simulator's site and track
   * token and posts it at low priority.
   */
  static void sendMockLocation(CSMockSimulator simulator, LatLng position, LatLng nextPosition) {
    List<Destination> dest = new ArrayList<>();
    dest.add(new Destination(simulator.siteIdentifier, simulator.trackToken));

    Location location = new Location("new");
    location.setLatitude(position.latitude);
    location.setLongitude(position.longitude);
    location.setSpeed(13.0F);
    location.setAccuracy(30.0F);
    location.setTime(System.currentTimeMillis());

    if (nextPosition != null) {
      // bearing towards the next position
      double bearing;
      if (position != null && nextPosition != null) {
        // Initial great-circle bearing from position to nextPosition. For example, moving east
        // along the equator gives a positive sine term and a zero second term, so atan2 returns 90
        // degrees.
        double latitude = Math.toRadians(position.latitude);
        double longitude = position.longitude;
        double nextLatitude = Math.toRadians(nextPosition.latitude);
        double deltaLongitude = Math.toRadians(nextPosition.longitude - longitude);
        // The remainder maps the atan2 result in degrees onto [0, 360). For example, -90 becomes
        // 270.
        bearing = (Math.toDegrees(Math.atan2(Math.sin(deltaLongitude) * Math.cos(nextLatitude),
            Math.cos(latitude) * Math.sin(nextLatitude)
            - Math.sin(latitude) * Math.cos(nextLatitude) * Math.cos(deltaLongitude))) + 360.0) % 360.0;
      } else {
        bearing = 0.0;
      }
      location.setBearing((float) bearing);
    }

    List<LocationReport.Location> locations = new ArrayList<>();
    locations.add(new LocationReport.Location(location));

    ADData body = new ADData(MobileSession.getMobileSession().packageName, "mock_trackingIdentifier_android", null,
        MobileSession.getMobileSession().getDeviceInfo(), new ArrayList<>(), new DestinationList(dest), null,
        null, null, null, locations, null, null, null);
    int priority = LocationPriority.LOW.value;
    ApiFactory.getInstance().mockLocation(body, priority, new EmptyMockTripCallback(simulator));
  }

  /**
   * Both origin and destination must be set before this runs. Each coordinate is printed with %s,
   * so an origin of 1.5, 2.0 yields "origin=1.5,2.0" after the configured base URL and "json?".
   */
  static void requestDirections(CSMockSimulator simulator) {
    LatLng from = simulator.origin;
    LatLng to = simulator.destination;
    String url = String.format("%s%s?%s", SdkConfig.getInstance().getContext().getString(R.string.elvetro_directions_api_url), "json",
        String.format("%s&%s&%s",
            String.format("origin=%s,%s", from.latitude, from.longitude),
            String.format("destination=%s,%s", to.latitude, to.longitude),
            "sensor=false"));
    new RouteFetchTask(simulator, url).execute();
  }

  /**
   * Clears the active flag so a new mock trip may start; it always returns false.
   */
  static boolean clearMockTripActive(CSMockSimulator simulator) {
    simulator.mockTripActive = false;
    return false;
  }

  /**
   * The active flag is cleared even when no cancel request follows. The request is skipped only
   * when no site or destination was ever recorded.
   */
  public void cancelMockTrip() {
    if (timer!=null) {
      timer.cancel();
    }

    mockTripActive = false;

    if (siteIdentifier == null || destination == null) {
      return;
    }

    List<Destination> dest = new ArrayList<>();
    dest.add(new Destination(siteIdentifier, trackToken));

    ADData body = new ADData(MobileSession.getMobileSession().packageName,
        "mock_trackingIdentifier_android", null, MobileSession.getMobileSession().getDeviceInfo(), new ArrayList<>(), null, null, null, new DestinationList(dest),
        null, null, null, null, null);
    int priority = LocationPriority.LOW.value;
    ApiFactory.getInstance().mockCancelTrip(body, priority, new MockTripCallback(this));
  }

  /**
   * The site and destination are stored before they are checked, so a rejected call still
   * overwrites them. The flag is set before the request is posted, so a second call made while the
   * first is in flight is ignored.
   */
  public void startMockTripToSite(String siteId, LatLng dest) {

    if (mockTripActive) {
      return;
    }

    this.siteIdentifier = siteId;
    this.destination = dest;

    if (siteIdentifier==null || siteIdentifier.isEmpty()) {
      return;
    }

    if (destination==null) {
      return;
    }

    mockTripActive = true;

    SensorInfo deviceInfo = MobileSession.getMobileSession().getDeviceInfo();
    String packageName = MobileSession.getMobileSession().packageName;
    CSUserInfo userInfo = new CSUserInfo("ARRIVE MockTester Android", "mockTester@mock.example", SMS_NUMBER, null, null, null);

    // A fresh unique suffix gives each mock trip its own token, which later location and cancel
    // requests reuse.
    trackToken = String.format("mockTrackToken.%s", CSUtils.generateUniqueId());

    List<Destination> theDest = new ArrayList<>();
    theDest.add(new Destination(siteIdentifier, trackToken));

    ADData body = new ADData(packageName, "mock_trackingIdentifier_android", userInfo, deviceInfo, new ArrayList<>(), new DestinationList(theDest), null,
        null, null, null, null, null, null, null);
    int priority = LocationPriority.LOW.value;
    ApiFactory.getInstance().mockStartTrip(body, priority, new MockTripCallback2(this));

  }

}
