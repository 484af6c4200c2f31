package com.elvetro.sdk;

/**
 * Why a trip could not start (state_changes of a track failure report).
 */
final class TrackFailureLog {
    final String status;
    final String rule;
    final String triggerCsin;
    final String triggerValue;
    final String deviceId;

    TrackFailureLog(String status, String rule, String triggerCsin, String triggerValue, String deviceId) {
        this.status = status;
        this.rule = rule;
        this.triggerCsin = triggerCsin;
        this.triggerValue = triggerValue;
        this.deviceId = deviceId;
    }
}
