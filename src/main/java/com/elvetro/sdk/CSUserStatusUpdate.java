/*
 * Builds per-user status updates for the monitoring side from a SiteArrivalInformation.
 * fromArrivalInformation joins each open trip with the trip record that has the same id. It copies
 * location, status, zone data and transport mode, and sets the monitoring session's refresh
 * interval. extractArrivedSites keeps only arrived users, and
 * monitoringSessionUserAcknowledgesUserWithMessage posts an acknowledgement for one update through
 * the API.
 */
package com.elvetro.sdk;

import android.location.Location;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.EventBus;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.model.CSUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CSUserStatusUpdate {
  private CSUserInfo userInfo;
  private String trackingIdentifier;
  private String monitoringSessionUserTrackingIdentifier;
  private String monitoringSessionUserAcknowledgedTimestamp;
  private String lastUpdateTimeStamp;
  private int distanceFromSiteInMeters;
  private Location location;
  private CSMotionActivity transportMode = CSMotionActivity.UNKNOWN;
  private float estimatedTimeOfArrivalInSeconds;
  private boolean acknowledgedUser;
  private CSUserStatus userStatus = CSUserStatus.UNKNOWN;
  private List<CSTripInfo> tripsInfo;
  private String arrivalZone;
  private String zoneGroupName;
  private String siteCsin;

  /**
   * Set from the monitoring session in fromArrivalInformation; an update created any other way has
   * no bus.
   */
  EventBus eventBus;

  public String getArrivalZone() {
    return arrivalZone;
  }

  public int getDistanceFromSiteInMeters() {
    return distanceFromSiteInMeters;
  }

  public float getEstimatedTimeOfArrivalInSeconds() {
    return estimatedTimeOfArrivalInSeconds;
  }

  public String getLastUpdateTimeStamp() {
    return lastUpdateTimeStamp;
  }

  public Location getLocation() {
    return location;
  }

  public String getMonitoringSessionUserAcknowledgedTimestamp() {
    return monitoringSessionUserAcknowledgedTimestamp;
  }

  public String getMonitoringSessionUserTrackingIdentifier() {
    return monitoringSessionUserTrackingIdentifier;
  }

  public String getTrackingIdentifier() {
    return trackingIdentifier;
  }

  public CSMotionActivity getTransportMode() {
    return transportMode;
  }

  public List<CSTripInfo> getTripsInfo() {
    return tripsInfo;
  }

  public CSUserInfo getUserInfo() {
    return userInfo;
  }

  public CSUserStatus getUserStatus() {
    return userStatus;
  }

  public boolean hasAcknowledgedUser() {
    return acknowledgedUser;
  }

  /**
   * The updates of users who have arrived (or said they are here).
   */
  static List<CSUserStatusUpdate> extractArrivedSites(SiteArrivalInformation arrivalInfo) {
    List<CSUserStatusUpdate> arrived = new ArrayList<>();
    for (CSUserStatusUpdate update : fromArrivalInformation(arrivalInfo)) {
      if (update.getUserStatus() == CSUserStatus.ARRIVED || update.getUserStatus() == CSUserStatus.INITIATED_ARRIVED) {
        arrived.add(update);
      }
    }
    return arrived;
  }

  /**
   * arrivalInfo must not be null, and the monitoring session must exist whenever openTrips is
   * non-null.
   */
  static List<CSUserStatusUpdate> fromArrivalInformation(SiteArrivalInformation arrivalInfo) {

    // build map of trip records by tracking id for easy lookup

    Map<String, TripRecord> distanceMatrixedLookup = new HashMap<>();
    if (arrivalInfo.arrivalSites != null) {
      for (TripRecord tripRecord: arrivalInfo.arrivalSites) {
        // When two records share an id, the later one replaces the earlier.
        distanceMatrixedLookup.put(tripRecord.id, tripRecord);
      }
    }
    boolean atLeastOneUserIsApproachingSite = false;

    List<CSUserStatusUpdate> userStatusUpdates = new ArrayList<>();
    if (arrivalInfo.openTrips != null) {
      for (OpenTrip thisTrip : arrivalInfo.openTrips) {
        CSUserStatusUpdate update = new CSUserStatusUpdate();
        update.trackingIdentifier = thisTrip.getTrackingIdentifier();
        update.tripsInfo = thisTrip.trips;
        update.eventBus = CSMonitoringSession.getMonitoringSession().getEventBus();
        update.userInfo = thisTrip.userInfo;

        TripRecord thisTripRecord;
        // An open trip without a matching record keeps the defaults: UNKNOWN status, distance 0
        // and no location.
        if (distanceMatrixedLookup.containsKey(thisTrip.getTrackingIdentifier())) {
          thisTripRecord = distanceMatrixedLookup.get(thisTrip.getTrackingIdentifier());
          update.distanceFromSiteInMeters = thisTripRecord.count;
          update.lastUpdateTimeStamp = thisTripRecord.label;
          Location loc = new Location("location");
          loc.setLatitude(thisTripRecord.latitude);
          loc.setLongitude(thisTripRecord.longitude);
          update.location = loc;

          String zId=null;
          // Only the first zone entry is read, and its id is stored here; an empty list leaves
          // null.
          if (thisTripRecord.zones != null && thisTripRecord.zones.zones != null) {
            Iterator<ZoneEntry> zoneEntryIterator = thisTripRecord.zones.zones.iterator();
            while (zoneEntryIterator.hasNext()) {
              ZoneEntry zoneEntry = zoneEntryIterator.next();
              zId = zoneEntry.id;
              break;
            }
          }
          update.monitoringSessionUserAcknowledgedTimestamp = zId;
          update.siteCsin = thisTripRecord.siteCsin;

          update.userStatus = thisTripRecord.getUserStatus();

          // Check if at least one user is approaching or has arrived at the site
          if (!atLeastOneUserIsApproachingSite && (update.getUserStatus() == CSUserStatus.APPROACHING
              || update.getUserStatus() == CSUserStatus.ARRIVED
              || update.getUserStatus() == CSUserStatus.INITIATED_ARRIVED)) {
            atLeastOneUserIsApproachingSite = true;
          }

          // The record's count fills the distance field and its distance value fills the ETA
          // field.
          update.estimatedTimeOfArrivalInSeconds = thisTripRecord.distance;
          update.acknowledgedUser = thisTripRecord.hasMatchingZone();

          String ackedZoneId=null;
          // Reads the first zone entry again, this time for its name.
          if (thisTripRecord.zones != null && thisTripRecord.zones.zones != null) {
            Iterator<ZoneEntry> zoneEntryIterator = thisTripRecord.zones.zones.iterator();
            while (zoneEntryIterator.hasNext()) {
              ZoneEntry zoneEntry = zoneEntryIterator.next();
              ackedZoneId = zoneEntry.name;
              break;
            }
          }
          update.monitoringSessionUserTrackingIdentifier = ackedZoneId;
          update.zoneGroupName = (thisTripRecord.zones != null? thisTripRecord.zones.name : null);
          String arrivalZone = null;
          if (thisTripRecord.site != null && thisTripRecord.site.zone!=null) {
            arrivalZone = thisTripRecord.site.zone.id;
          }
          update.arrivalZone = arrivalZone;
          // The comparison is exact and case-sensitive: "on_foot" gives ON_FOOT, while "On_Foot"
          // or any other unlisted value gives UNKNOWN.
          if (thisTripRecord.trackingId==null || thisTripRecord.trackingId.isEmpty()) {
            update.transportMode = CSMotionActivity.UNKNOWN;
          } else if (thisTripRecord.trackingId.equals("in_vehicle")) {
            update.transportMode = CSMotionActivity.IN_VEHICLE;
          } else if (thisTripRecord.trackingId.equals("on_bicycle")) {
            update.transportMode = CSMotionActivity.ON_BICYCLE;
          } else if (thisTripRecord.trackingId.equals("on_foot")) {
            update.transportMode = CSMotionActivity.ON_FOOT;
          } else if (thisTripRecord.trackingId.equals("still")) {
            update.transportMode = CSMotionActivity.STILL;
          } else {
            update.transportMode = CSMotionActivity.UNKNOWN;
          }
        }

        userStatusUpdates.add(update);
      }

      // If at least one user is approaching or at the site - use the shorter refresh interval
      if (atLeastOneUserIsApproachingSite) {
        CSMonitoringSession.getMonitoringSession().updateIntervalMinutes = 5;
      } else {
        // set refresh interval back to the default
        CSMonitoringSession.getMonitoringSession().updateIntervalMinutes = 15;
      }
    }

    return userStatusUpdates;
  }

  /**
   * Identifiers longer than 36 characters publish a failure on the update's bus and stop; a null
   * identifier passes the check.
   */
  public void monitoringSessionUserAcknowledgesUserWithMessage(String message) {
    String userTrackId = getTrackingIdentifier();
    if (userTrackId!=null && userTrackId.length()>CSSession.TRACKING_ID_MAX_LENGTH) {
      String.format("Length of tracking id: %d is greater than allowed max length: %d, hence, returning",
          userTrackId.length(), CSSession.TRACKING_ID_MAX_LENGTH);

      eventBus.sendNext(new Event<Void>(Path.USER, Type.ACK_LOCATION_UPDATE, Status.FAILURE, CSErrorCode.TRACKING_IDENTIFIER_INVALID));
      return;
    }


    List<NearbyReading> readings = new ArrayList<>();
    // The reading carries the zone group name, the numeric value of the user's status and the
    // message.
    readings.add(new NearbyReading(zoneGroupName, getUserStatus().status, message));

    ADData body = new ADData(CSMonitoringSession.getMonitoringSession().packageName, getTrackingIdentifier(), null,
        CSMonitoringSession.getMonitoringSession().buildClientInfo(), null, null, null, null, null, null, null,
        readings, null, null);

    // The site id and client info come from the monitoring session, and the callback is given this
    // update.
    String siteId = CSMonitoringSession.getMonitoringSession().getSiteId();
    ApiFactory.getInstance().ackLocationUpdate(siteId, body, new AckLocationUpdateCallback(this));

  }
}
