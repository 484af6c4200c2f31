/*
 * Five motion kinds, matching the five texts ErrorCodeResolver.toTransportMode returns.
 */
package com.elvetro.sdk;

public enum CSMotionActivity {
    UNKNOWN,
    IN_VEHICLE,
    ON_BICYCLE,
    ON_FOOT,
    STILL
}
