/*
 * Holds five strings for one store (name, address, distance, storeFavorite and pickup type), each
 * reached through a plain getter and setter. storeFavorite is a String rather than a boolean, so
 * callers decide which text counts as a favorite.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class StoreListObj implements Serializable {

    String storeName;
    String storeAddress;
    String storeDistance;
    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getStoreDistance() {
        return storeDistance;
    }

    public void setStoreDistance(String storeDistance) {
        this.storeDistance = storeDistance;
    }

    public String getStoreFavorite() {
        return storeFavorite;
    }

    public void setStoreFavorite(String storeFavorite) {
        this.storeFavorite = storeFavorite;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStorePickupType() {
        return storePickupType;
    }

    public void setStorePickupType(String storePickupType) {
        this.storePickupType = storePickupType;
    }
    /**
     * Declared after the accessors that use them; Java allows fields anywhere in the class body,
     * and these start null like the others.
     */
    String storeFavorite;
    String storePickupType;
}
