/*
 * Holds a latitude and longitude pair as boxed Doubles in a serializable bean.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class Coordinates implements Serializable{

    private static final long serialVersionUID = -7669406613099383739L;

    /**
     * Boxed, so a missing coordinate reads null rather than 0.0, which is itself a valid position.
     */
    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

}
