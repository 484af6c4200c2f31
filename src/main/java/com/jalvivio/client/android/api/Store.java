/*
 * Serializable bean for one store: its identifiers, name, coordinates, opening hours,
 * pay-by-mobile flag, address, a distance and a favourite flag. Every field except faveStore is a
 * reference type, so null means "not set", while faveStore starts as false. toString gives a
 * display text that falls back from the name to the code and then to an empty string.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

/**
 * A store location, as LocationJSON reads it.
 */
public class Store implements Serializable {

    private static final long serialVersionUID = 3787025462713197392L;

    private String code;
    private String name;
    private String externalStoreNumber;
    private Double latitude;
    private Double longitude;
    private String hoursOfOperation;
    private Boolean isPayByMobileActive;
    private Address address;
    /**
     * Boxed, so it reads back null when no distance was set; nothing in this class computes it.
     */
    private Double distance;
    /**
     * Primitive, so it is false until setFaveStore is called, unlike the boxed fields above.
     */
    private boolean faveStore;

    public void setIsPayByMobileActive(Boolean isPayByMobileActive) {
        this.isPayByMobileActive = isPayByMobileActive;
    }

    @Override
    public String toString() {
        // toString never returns null: with name null and code "12" it gives "12", and with both
        // null it gives "".
        return name == null ? (code == null ? "" : code) : name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalStoreNumber() {
        return externalStoreNumber;
    }

    public void setExternalStoreNumber(String externalStoreNumber) {
        this.externalStoreNumber = externalStoreNumber;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getHoursOfOperation() {
        return hoursOfOperation;
    }

    public void setHoursOfOperation(String hoursOfOperation) {
        this.hoursOfOperation = hoursOfOperation;
    }

    public Boolean getIsPayByMobileActive() {
        return isPayByMobileActive;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public boolean isFaveStore() {
        return faveStore;
    }

    public void setFaveStore(boolean faveStore) {
        this.faveStore = faveStore;
    }
}
