/*
 * Handles the COMPLETE_ALL_TRIPS event that WebBridge.stopAllTracking subscribes to. It records
 * Success or Failure in the map and sends a second reply under method_name stopAllTracking. It
 * then unsubscribes the host view's stopAllTracking subscription.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Status;

import java.util.HashMap;

import rx.functions.Action1;

final class StopAllTrackingSubscriber implements Action1 {
    final HashMap mapTemp;
    final WebBridge bridge;

    StopAllTrackingSubscriber(WebBridge bridge, HashMap map) {
        this.bridge = bridge;
        mapTemp = map;
    }

    @Override
    public final void call(Object event) {
        String message;

        // The event's status picks the message and the map's status; the reply's success flag is
        // true in both branches.
        Event realEvent = (Event) event;
        if (realEvent.status == Status.SUCCESS) {
            message = "stopped all tracking";
            mapTemp.put("status", "Success");
        } else {
            message = "cannot stop all tracking";
            mapTemp.put("status", "Failure");
        }
        String methodName = "stopAllTracking";
        bridge.respond(methodName, true, message, null, null, mapTemp);
        if (this.bridge.hostView.stopAllTrackingSubscription != null) {
            this.bridge.hostView.stopAllTrackingSubscription.unsubscribe();
        }
    }
}
