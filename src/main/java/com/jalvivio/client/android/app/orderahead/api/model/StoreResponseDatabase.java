/*
 * Bundles a store id, a catering flag and an org.json JSONArray into one record, which callers
 * build with the three-argument constructor or fill through setters. Unlike the other models here,
 * it does not implement Serializable, and it holds the given JSONArray itself rather than a copy.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import org.json.JSONArray;

public class StoreResponseDatabase {
    String storeId;

    public StoreResponseDatabase(String storeId, boolean cateringEnabled, JSONArray storeResponse) {
        this.storeId = storeId;
        this.cateringEnabled = cateringEnabled;
        this.storeResponse = storeResponse;
    }

    /**
     * Leaves storeId and storeResponse null and cateringEnabled false until the setters run.
     */
    public StoreResponseDatabase() {
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public JSONArray getStoreResponse() {
        return storeResponse;
    }

    public void setStoreResponse(JSONArray storeResponse) {
        this.storeResponse = storeResponse;
    }

    JSONArray storeResponse;


    public boolean isCateringEnabled() {
        return cateringEnabled;
    }

    public void setCateringEnabled(boolean cateringEnabled) {
        this.cateringEnabled = cateringEnabled;
    }

    boolean cateringEnabled;
}
