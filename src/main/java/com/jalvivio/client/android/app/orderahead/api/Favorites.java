/*
 * Holds one favorite entry: its id, a name, a vendor id and vendor name, and two nullable flags
 * for online and disabled state. The accessors only read and write fields.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class Favorites implements Serializable {
    private long id;

    private long vendorId;

    /**
     * online and disabled are Boolean wrappers and are null when unset. Testing them with
     * Boolean.TRUE.equals avoids the NullPointerException that unboxing a null would throw.
     */
    private Boolean online;

    private String name;

    private Boolean disabled;

    private String vendorName;

    public Boolean getDisabled() {
        return this.disabled;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Boolean getOnline() {
        return this.online;
    }

    public long getVendorId() {
        return this.vendorId;
    }

    public String getVendorName() {
        return this.vendorName;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setVendorId(long vendorId) {
        this.vendorId = vendorId;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
}
