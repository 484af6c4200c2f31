package com.elvetro.sdk;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Tracked site location that is serialized by GSON into json.
 */
public class TrackingLocation {

    /** Indicates whether the object is valid or not */
    public boolean valid = true;

    public Coordinates2 geo;

    public boolean activeStaff;

    public double innerRadius;

    public String status;

    @SerializedName("site_csin")
    public String csin;

    /** Indicates whether or not user can be notified in the monitoring session */
    @SerializedName("i_am_here_permitted")
    public boolean canNotifyMonitoringSessionUser;

    public List<Object> beaconIds;

    public List<CSTripInfo> trackTokens = null;

    /**
     * Transient, so Gson neither writes nor reads this cached location.
     */
    public transient Location mLocation;

    /**
     * Built once and cached; later changes to geo are not reflected. A null geo gives a location
     * at 0, 0.
     */
    public Location getLocation() {
        if ( mLocation == null ) {
            mLocation = new Location("elvetro");
            if ( geo != null ) {
                mLocation.setLatitude(geo.latitude);
                mLocation.setLongitude(geo.longitude);
            }
        }
        return mLocation;
    }
}
