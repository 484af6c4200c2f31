package com.elvetro.sdk;

/**
 * Labels of the __VISUAL log lines.
 */
enum LogEventType {
    VLTypeSendLocation("send_location"),
    VLTypeGeoFenceEnter("geofence_enter"),
    VLTypeAddTrackingForStore("add_tracking_for_store");

    final String type;

    LogEventType(String type) {
        this.type = type;
    }
}
