/*
 * Immutable record of a report's tracking id, device id, app version, platform and payload, plus a
 * createdAt timestamp formatted from the current time when the object is built.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.util.CSUtils;

final class PendingReport {

    private final String trackingId;

    private final String deviceId;
    private final String appVersion;
    private final String platform;
    private final String createdAt;
    private final String payload;

    public PendingReport(final String trackingId, final String deviceId, final String appVersion, 
            final String platform, final String payload) {
        this.trackingId = trackingId;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.platform = platform;
        this.createdAt = CSUtils.formatTimestamp(System.currentTimeMillis());
        this.payload = payload;
    }
}
