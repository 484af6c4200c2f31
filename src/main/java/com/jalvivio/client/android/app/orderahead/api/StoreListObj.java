/*
 * Carries one store's name, address, distance, favorite marker and pickup type as ready-made
 * strings, with no parsing or validation.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class StoreListObj implements Serializable {

    /**
     * Fields are package-private, so classes in this package can set them directly as well as
     * through the setters.
     */
    String storeName;
    String storeAddress;
    /**
     * Distance is text, so ordering stores by it needs parsing first; string order puts "10"
     * before "9".
     */
    String storeDistance;
    /**
     * The favorite marker is a String, not a boolean, so callers test it by comparing text, and an
     * unset value is null.
     */
    String storeFavorite;
    String storePickupType;

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreDistance() {
        return storeDistance;
    }

    public String getStoreFavorite() {
        return storeFavorite;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStorePickupType() {
        return storePickupType;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public void setStoreDistance(String storeDistance) {
        this.storeDistance = storeDistance;
    }

    public void setStoreFavorite(String storeFavorite) {
        this.storeFavorite = storeFavorite;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStorePickupType(String storePickupType) {
        this.storePickupType = storePickupType;
    }

}
