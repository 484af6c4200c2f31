/*
 * A store code with coordinates and a radius, all null until set.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class GeoRegions implements Serializable {

    private static final long serialVersionUID = 4938506568064985225L;

    private String storeCode;
    private Coordinates coordinates;
    /**
     * The radius is a boxed Double, so an unset radius reads as null, which is not the same as
     * 0.0; unboxing it without a check throws NullPointerException.
     */
    private Double radius;

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }
}
