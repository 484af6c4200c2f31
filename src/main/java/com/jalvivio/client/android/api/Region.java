/*
 * Pairs a region type string with a store code; JalvivioAPI.regionEvent takes one alongside a
 * region name and coordinates.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class Region implements Serializable {

    private static final long serialVersionUID = 6164893809000792456L;

    private String regionType;
    private String storeCode;

    public String getRegionType() {
        return regionType;
    }

    public void setRegionType(String regionType) {
        this.regionType = regionType;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }
}
