/*
 * Handles the NOTIFY_MONITORING_SESSION_USER event that WebBridge.notifyAssociate subscribes to.
 * It adds Success or Failure to the map, which already holds the notified store id, and sends a
 * second notifyAssociate reply. It then unsubscribes the host view's notifyAssociate subscription.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Status;

import java.util.HashMap;

import rx.functions.Action1;

final class NotifyAssociateSubscriber implements Action1 {
    final HashMap mapTemp;
    final WebBridge bridge;

    NotifyAssociateSubscriber(WebBridge bridge, HashMap map) {
        this.bridge = bridge;
        mapTemp = map;
    }

    @Override
    public final void call(Object event) {
        String methodName;
        String message;

        // Both branches use the same method name and differ only in the message and status; the
        // reply's success flag stays true.
        Event realEvent = (Event) event;
        if (realEvent.status == Status.SUCCESS) {
            methodName = "notifyAssociate";
            message = "store ops notified";
            mapTemp.put("status", "Success");
        } else {
            methodName = "notifyAssociate";
            message = "cannot notify store ops";
            mapTemp.put("status", "Failure");
        }
        bridge.respond(methodName, true, message, null, null, mapTemp);
        if (this.bridge.hostView.notifyAssociateSubscription != null) {
            this.bridge.hostView.notifyAssociateSubscription.unsubscribe();
        }
    }
}
