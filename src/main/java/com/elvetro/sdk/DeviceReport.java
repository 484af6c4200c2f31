/*
 * The class has mutable package-private fields and no logic, so only code in com.elvetro.sdk fills
 * and reads them. Unset numbers stay 0, booleans false and references null.
 */
package com.elvetro.sdk;

import java.util.List;

/**
 * Snapshot of the device's state sent with each report (device_report).
 */
final class DeviceReport {
    boolean bluetoothLeSupported;
    boolean active;
    boolean networkConnected;
    int locationStatus;
    int cellSignalDbm;
    float batteryLevel;
    List<String> networkNames;
    String device;
    String configKey;
    String bluetoothState;
    String carrierName;
    String osVersion;
    String androidCodename;
    String deviceModel;
    String platform;
    String sdkVersion;
    String appVersionName;
    String appVersionCode;
}
