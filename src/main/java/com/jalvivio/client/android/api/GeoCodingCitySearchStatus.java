/*
 * Pairs a city Location with a search status string and serializes both. The Location is written
 * by hand as a presence flag followed by two coordinates.
 */
package com.jalvivio.client.android.api;

import android.location.Location;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GeoCodingCitySearchStatus implements Serializable {

    private static final long serialVersionUID = 2916330520795517983L;

    /**
     * Location is not Serializable, so its latitude and longitude (all that readers use) are
     * written in its place.
     */
    private transient Location cityLocation;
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

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The flag tells readObject whether two doubles follow, so writeObject and readObject must
        // keep this same order.
        out.writeBoolean(cityLocation != null);
        if (cityLocation != null) {
            out.writeDouble(cityLocation.getLatitude());
            out.writeDouble(cityLocation.getLongitude());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A false flag leaves cityLocation null.
        if (in.readBoolean()) {
            // The rebuilt Location has an empty provider and only a latitude and longitude; its
            // time, accuracy and other values are lost.
            cityLocation = new Location("");
            cityLocation.setLatitude(in.readDouble());
            cityLocation.setLongitude(in.readDouble());
        }
    }
}
