package com.elvetro.sdk;

import com.elvetro.sdk.model.PickupWindow;
import com.google.gson.annotations.SerializedName;

/**
 * Destination class represents a destination site. It has several fields as shown below.
 *
 */
public class Destination {

    /** Destination Identifier. It is also known as the site csin */
    @SerializedName("site_csin")
    private String siteCsin;

    /** Destination Name or Description */
    private String siteName;

    /** Object representing the preferred pickup window on the destination */
    private PickupWindow pickupWindow;

    /**
     * Leaves pickupWindow null, and Gson skips null fields by default, so a site built this way is
     * serialized without a pickup window.
     */
    public Destination(String csin, String name) {
        this.siteCsin = csin;
        this.siteName = name;
    }

    /**
     * Same as the two-argument form, but also sets the preferred pickup window; pw may be null.
     */
    public Destination(String csin, String name, PickupWindow pw) {
        this.siteCsin = csin;
        this.siteName = name;
        this.pickupWindow = pw;
    }
}
