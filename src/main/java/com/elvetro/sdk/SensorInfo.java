package com.elvetro.sdk;

/**
 * The app and device a request comes from (sensor_data); active is "true", or "false" when the
 * device stops being tracked.
 */
final class SensorInfo {
    final String appId;
    final String deviceId;
    final String pushToken;
    final String smsNumber;
    final String active;

    SensorInfo(String appId, String deviceId, String pushToken, String smsNumber, String active) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.pushToken = pushToken;
        this.smsNumber = smsNumber;
        this.active = active;
    }
}
