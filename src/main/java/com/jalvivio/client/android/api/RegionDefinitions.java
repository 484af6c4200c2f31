/*
 * Holds what JalvivioAPI.getRegionDefinitions returns: a list of GeoRegions and a token string
 * kept beside them. Both stay null until their setters run.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class RegionDefinitions implements Serializable {

    private static final long serialVersionUID = 8487053791893764244L;

    private String regionEventAccessToken;
    private List<GeoRegions> geoRegions;

    public String getRegionEventAccessToken() {
        return regionEventAccessToken;
    }

    public void setRegionEventAccessToken(String regionEventAccessToken) {
        this.regionEventAccessToken = regionEventAccessToken;
    }

    public List<GeoRegions> getGeoRegions() {
        return geoRegions;
    }

    public void setGeoRegions(List<GeoRegions> geoRegions) {
        this.geoRegions = geoRegions;
    }
}
