package com.elvetro.sdk;

import java.util.List;

/**
 * Location payload serialized for the server.
 */
public class LocationReport {

    public DeviceReport deviceConfig;

    public List<LocationReport$Location> locations;

    public LocationReport$BeaconWrapper beacons;

    public SensorInfo subscription;

    public LocationReport$IAmHere iAmHere;

    public List<Destination> destinations;

    /** Tracking Identifier */
    @SuppressWarnings("unused")
    private String trackingIdentifier;

    /** Store site id */
    @SuppressWarnings("unused")
    private String siteCsin;

    /**
     * beacons is only created for a non-empty beaconIds list.
     */
    public LocationReport(DeviceReport deviceReport,
                          List<LocationReport$Location> locations,
                          List<LocationReport$BeaconIds> beaconIds,
                          String tracking,
                          String site,
                          SensorInfo subscription,
                          List<Destination> destinations) {
        super();
        this.deviceConfig = deviceReport;
        this.locations = locations;
        // A null or empty list leaves beacons null, so no empty beacon wrapper is serialized.
        if ((beaconIds != null) && (beaconIds.size() > 0)) {
            this.beacons = new LocationReport$BeaconWrapper(beaconIds);
        }
        this.trackingIdentifier = tracking;
        this.siteCsin = site;
        this.subscription = subscription;
        this.destinations = destinations;
    }
}
