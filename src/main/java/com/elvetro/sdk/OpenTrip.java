/*
 * Holds a tracking identifier, user info and a trip list, all null until they are filled from
 * outside. Only the identifier has a getter.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.model.CSUserInfo;

import java.util.List;

public class OpenTrip {
    @SuppressWarnings("unused")
    private String trackingIdentifier = null;

    @SuppressWarnings("unused")
    CSUserInfo userInfo = null;

    @SuppressWarnings("unused")
    List<CSTripInfo> trips = null;

    public String getTrackingIdentifier() {
        return trackingIdentifier;
    }
}
