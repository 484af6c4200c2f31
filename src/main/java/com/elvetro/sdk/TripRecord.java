/*
 * A trip as parsed from backend JSON, with helpers that read its status string. Only siteCsin has
 * an explicit JSON name; the other fields rely on the Gson naming policy in use.
 */
package com.elvetro.sdk;

import com.google.gson.annotations.SerializedName;

final class TripRecord {
    String id = null;
    private String status = null;
    @SerializedName("site_csin")
    String siteCsin = null;
    float distance = 0F;
    double latitude = 0;
    double longitude = 0;
    int count = 0;
    SiteInfo site = null;
    ZoneGroup zones = null;
    String trackingId = null;
    String label;

    /**
     * True when status equals any zone entry's statusValue; false when zones, its list or status
     * is null.
     */
    final boolean hasMatchingZone() {
        if (zones != null && zones.zones != null && status != null) {
            for (ZoneEntry z : zones.zones) {
                if (status.equals(z.statusValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * "approaching" maps to APPROACHING. "arrived" maps to INITIATED_ARRIVED when the site id is
     * "i_am_here", and to ARRIVED otherwise. Any other value, null included, maps to IN_TRANSIT.
     */
    final CSUserStatus getUserStatus() {
        CSUserStatus s;
        if (status != null && status.equals("approaching")) {
            s = CSUserStatus.APPROACHING;
        } else if (status != null && status.equals("arrived")) {
            if (site != null && (site.id != null) && site.id.equals("i_am_here")) {
                s = CSUserStatus.INITIATED_ARRIVED;
            } else {
                s = CSUserStatus.ARRIVED;
            }
        } else {
            s = CSUserStatus.IN_TRANSIT;
        }
        return s;
    }
}
