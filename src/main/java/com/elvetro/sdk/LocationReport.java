/*
 * Collects the parts of one location report: the device report, a list of fixes, optional beacon
 * ids wrapped with the device id, the tracking identifier, the site, the subscription and the
 * destinations. Nested classes hold one beacon id, the server's view of an Android fix, and the
 * site named by an i-am-here notice.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.util.CSUtils;

import java.util.List;

public class LocationReport {

    public DeviceReport deviceConfig;

    public List<Location> locations;

    public BeaconWrapper beacons;

    public SensorInfo subscription;

    /**
     * The constructor does not set this field, so it stays null unless it is assigned directly.
     */
    public IAmHere iAmHere;

    public List<Destination> destinations;

    /** Tracking Identifier */
    @SuppressWarnings("unused")
    private String trackingIdentifier;

    /** Store site id */
    @SuppressWarnings("unused")
    private String siteCsin;

    public LocationReport(DeviceReport deviceReport,
                          List<Location> locations,
                          List<BeaconIds> beaconIds,
                          String tracking,
                          String site,
                          SensorInfo subscription,
                          List<Destination> destinations) {
        super();
        this.deviceConfig = deviceReport;
        this.locations = locations;
        // A null or empty beacon list leaves beacons null rather than holding an empty wrapper.
        if ((beaconIds != null) && (beaconIds.size() > 0)) {
            this.beacons = new BeaconWrapper(beaconIds);
        }
        this.trackingIdentifier = tracking;
        this.siteCsin = site;
        this.subscription = subscription;
        this.destinations = destinations;
    }

    /**
     * Holds one beacon id for a BeaconWrapper.
     */
    public static class BeaconIds {
        Object[] slots = new Object[3];
        String beaconId;

        public BeaconIds(String id) {
            super();
            this.beaconId = id;
        }
    }

    public static class BeaconWrapper {

        String deviceId;
        java.util.List<BeaconIds> beaconIds;

        public BeaconWrapper(java.util.List<BeaconIds> ids) {
            super();
            // The device id is read from CSUtils when the wrapper is built, not passed in.
            this.deviceId = CSUtils.getDeviceId();
            this.beaconIds = ids;
        }
    }

    /**
     * One fix as the server takes it; the timestamp is the fix's own time.
     */
    public static class Location {
        public double lat;
        public double lng;
        public float hAccuracy;
        public float vAccuracy;
        public float course;
        public float speed;
        public String timestamp;

        public Location(android.location.Location location) {
            this.lat = location.getLatitude();
            this.lng = location.getLongitude();
            this.hAccuracy = location.getAccuracy();
            // Vertical accuracy falls back to 0 when the fix carries none, so a missing value
            // reads the same as zero.
            this.vAccuracy = location.hasVerticalAccuracy() ? location.getVerticalAccuracyMeters() : 0F;
            // Android reports 0 for bearing and speed when the fix has none, and those zeros are
            // copied as they are.
            this.course = location.getBearing();
            this.speed = location.getSpeed();
            this.timestamp = CSUtils.formatTimestamp(location.getTime());
        }
    }

    /**
     * The site a user says they have reached (i_am_here).
     */
    public static class IAmHere {
        String siteCsin;

        public IAmHere(String siteCsin) {
            this.siteCsin = siteCsin;
        }
    }
}
