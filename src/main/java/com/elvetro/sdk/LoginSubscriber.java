/*
 * Handles the REGISTER_TRACKING_ID event that WebBridge.login subscribes to. It writes Success or
 * Failure into the map login started with and sends a second login reply to the page. It then
 * unsubscribes the host view's login subscription, so no later event is answered.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Status;

import java.util.HashMap;

import rx.functions.Action1;

final class LoginSubscriber implements Action1 {
    final HashMap mapTemp;
    final WebBridge bridge;

    LoginSubscriber(WebBridge bridge, HashMap map) {
        this.bridge = bridge;
        mapTemp = map;
    }

    @Override
    public final void call(Object event) {
        String message;

        // The event is assumed to be an Event. The outcome goes into the message and the map's
        // status; the reply's success flag is true either way.
        Event realEvent = (Event) event;
        if (realEvent.status == Status.SUCCESS) {
            message = "tid successfully registered";
            mapTemp.put("status", "Success");
        } else {
            message = "cannot register tid";
            mapTemp.put("status", "Failure");
        }
        String methodName = "login";
        bridge.respond(methodName, true, message, null, null, mapTemp);
        if (this.bridge.hostView.loginSubscription != null) {
            this.bridge.hostView.loginSubscription.unsubscribe();
        }
    }
}
