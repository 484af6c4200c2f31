package com.elvetro.sdk;

import com.elvetro.sdk.util.CSUtils;

public class LocationReport$BeaconWrapper {

    String deviceId;
    java.util.List<LocationReport$BeaconIds> beaconIds;

    /**
     * The device id is read once, when the wrapper is built.
     */
    public LocationReport$BeaconWrapper(java.util.List<LocationReport$BeaconIds> ids) {
        super();
        this.deviceId = CSUtils.getDeviceId();
        this.beaconIds = ids;
    }
}
