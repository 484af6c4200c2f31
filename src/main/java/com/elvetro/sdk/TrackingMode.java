package com.elvetro.sdk;

/**
 * Location tracking modes named by TrackingSettings.mode.
 */
final class TrackingMode {
    static final int NONE = 0;
    static final int SIGNIFICANT = 1;
    static final int CONTINUOUS = 2;

    private TrackingMode() {
    }
}
