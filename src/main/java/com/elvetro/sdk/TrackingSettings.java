/*
 * Settings with an interval stored in seconds. getIntervalMillis multiplies by 1000, so 30 gives
 * 30000.
 */
package com.elvetro.sdk;

final class TrackingSettings {

    String mode;
    String label;
    float radius;
    private int intervalSeconds;

    public final int getIntervalMillis() {
        return intervalSeconds * 1000;
    }
}
