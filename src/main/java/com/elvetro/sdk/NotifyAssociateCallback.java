/*
 * Handles the reply to a request that notifies an associate. On success it stores the returned
 * TrackingInfo on the session and emits a NOTIFY_MONITORING_SESSION_USER success event. Unlike the
 * trip callbacks, it dispatches no state event and does not notify LocationWatcher.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.util.Logger;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class NotifyAssociateCallback implements Callback {
    private final MobileSession session;

    NotifyAssociateCallback(MobileSession session) {
        this.session = session;
    }

    @Override
    public void success(Object o, Response response) {
        TrackingInfo trackingInfo = (TrackingInfo)o;
        session.setTrackingInfo(trackingInfo);
        session.mEventBus.sendNext(new Event<>(Path.USER, Type.NOTIFY_MONITORING_SESSION_USER, Status.SUCCESS));
        Logger.log(String.format("%s: Successfully notified associate, TrackingInfo: %s", "CSUserSession", new Gson().toJson(trackingInfo)));
    }

    @Override
    public void failure(RetrofitError error) {
        // On failure listeners receive two FAILURE events of this type: this plain one first, then
        // the one sent by sendErrorEvent below.
        session.mEventBus.sendNext(new Event<>(Path.USER, Type.NOTIFY_MONITORING_SESSION_USER, Status.FAILURE));
        // A 401 additionally triggers the session's error handling.
        if (error != null && error.getResponse() != null) {
            if (error.getResponse().getStatus() == 401) {
                session.handleSessionError(CSEvent.NOTIFY_ASSOCIATE);
            }
        }
        Logger.log(String.format("%s: Unsuccessful in notifying associate due to %s", "CSUserSession", error));
        session.sendErrorEvent(error, Path.USER, Type.NOTIFY_MONITORING_SESSION_USER, Status.FAILURE);
    }
}
