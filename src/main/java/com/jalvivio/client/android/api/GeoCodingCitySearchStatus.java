package com.jalvivio.client.android.api;

import android.location.Location;

import java.io.Serializable;

public class GeoCodingCitySearchStatus implements Serializable {

    private static final long serialVersionUID = 2916330520795517983L;

    private Location cityLocation;
    private String citySearchStatus;

    public Location getCityLocation() {
        return cityLocation;
    }

    public void setCityLocation(Location cityLocation) {
        this.cityLocation = cityLocation;
    }

    public String getCitySearchStatus() {
        return citySearchStatus;
    }

    public void setCitySearchStatus(String citySearchStatus) {
        this.citySearchStatus = citySearchStatus;
    }
}
