package com.elvetro.sdk;

/**
 * A monitoring user's note on a user in a zone group (nearby_readings).
 */
final class NearbyReading {
    final String zoneGroupName;
    final String status;
    final String message;

    NearbyReading(String zoneGroupName, String status, String message) {
        this.zoneGroupName = zoneGroupName;
        this.status = status;
        this.message = message;
    }
}
