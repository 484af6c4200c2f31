/*
 * Handles the START_TRIP event that WebBridge.trackStore subscribes to. It overwrites the map's
 * status, which was Started or Failure, with Success or Failure and sends a second trackStore
 * reply. It then unsubscribes the host view's trackStore subscription.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Status;

import java.util.HashMap;

import rx.functions.Action1;

final class TrackStoreSubscriber implements Action1 {
    final HashMap mapTemp;
    final WebBridge bridge;

    TrackStoreSubscriber(WebBridge bridge, HashMap map) {
        this.bridge = bridge;
        mapTemp = map;
    }

    @Override
    public final void call(Object event) {
        String message;

        // The event's status picks the message and the status entry; the reply's success flag
        // stays true.
        Event realEvent = (Event) event;
        if (realEvent.status == Status.SUCCESS) {
            message = "successfully started tracking store";
            mapTemp.put("status", "Success");
        } else {
            message = "cannot track store";
            mapTemp.put("status", "Failure");
        }
        String methodName = "trackStore";
        bridge.respond(methodName, true, message, null, null, mapTemp);
        if (this.bridge.hostView.trackStoreSubscription != null) {
            this.bridge.hostView.trackStoreSubscription.unsubscribe();
        }
    }
}
