package com.elvetro.sdk;

/**
 * Where a user stands relative to a site; status is the text sent back in acknowledgements.
 */
public enum CSUserStatus {
    UNKNOWN("unknown"),
    IN_TRANSIT("in_transit"),
    APPROACHING("approaching"),
    ARRIVED("arrived"),
    INITIATED_ARRIVED("initiated_arrived");

    public final String status;

    CSUserStatus(String status) {
        this.status = status;
    }
}
