/*
 * Location states, each with the numeric code that getConfig sends to the page as location_status.
 */
package com.elvetro.sdk;

enum LocationStatus {
    UNDETERMINED(0),
    LOCATION_DISABLED(2),
    LOCATION_ENABLED(3);

    public final int code;

    private LocationStatus(int i) {
        code = i;
    }
}
