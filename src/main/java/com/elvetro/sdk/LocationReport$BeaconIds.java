package com.elvetro.sdk;

/**
 * Holds one beacon id for a LocationReport$BeaconWrapper.
 */
public class LocationReport$BeaconIds {
    Object[] slots = new Object[3];
    String beaconId;

    public LocationReport$BeaconIds(String id) {
        super();
        this.beaconId = id;
    }
}
