/*
 * Site part of a trip record; Gson fills zone from the JSON key site_zone.
 */
package com.elvetro.sdk;

import com.google.gson.annotations.SerializedName;

final class SiteInfo {
    String id;

    @SerializedName("site_zone")
    ZoneInfo zone;
}
