/*
 * Handles the reply to unregistering a tracking identifier. On success it stores and forwards the
 * returned TrackingInfo, sends an UNSET_TID event, dispatches UnregisterSuccess and clears the
 * session, and only then emits an UNREGISTER_TRACKING_ID success event. On failure 401 replies go
 * to handleSessionError and others to UnregisterFailure.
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

final class UnregisterTrackingIdCallback implements Callback {
    private final MobileSession session;
    private final String trackingIdentifier;

    UnregisterTrackingIdCallback(MobileSession session, String trackingIdentifier) {
        this.session = session;
        this.trackingIdentifier = trackingIdentifier;
    }

    @Override
    public void success(Object o, Response response) {
        TrackingInfo trackingInfo = (TrackingInfo) o;
        Logger.log(String.format("%s: Unregister trackingIdentifier: %s successful, TrackingInfo: %s", "CSUserSession", trackingIdentifier, new Gson().toJson(trackingInfo)));

        session.setTrackingInfo(trackingInfo);
        LocationWatcher.getInstance().onTrackingInfoFetched(trackingInfo);
        // getTrackingIdentifier is read here, before clearSession runs, so the UNSET_TID event
        // carries the identifier the session holds at this point.
        session.sendEvent(CSEvent.UNSET_TID, session.getTrackingIdentifier(), null, null,null);

        session.dispatchStateEvent(CSSessionStateEvent.UnregisterSuccess);
        session.clearSession();
        // The success event is emitted only after clearSession has run, so listeners react to an
        // already cleared session.
        session.mEventBus.sendNext(new Event<>(Path.USER, Type.UNREGISTER_TRACKING_ID, Status.SUCCESS));
    }

    @Override
    public void failure(RetrofitError error) {
        // A missing response or a status other than 401 is treated as a plain unregister failure
        // rather than a session error.
        if (error != null && error.getResponse() != null
                && error.getResponse().getStatus() == 401) {
            session.handleSessionError(CSEvent.UNREGISTER_TRACKING_ID);
        } else {
            session.dispatchStateEvent(CSSessionStateEvent.UnregisterFailure);
        }
        Logger.log(String.format("%s: Unregister trackingIdentifier: %s unsuccessful due to %s", "CSUserSession", trackingIdentifier, error));
        session.sendErrorEvent(error, Path.USER, Type.UNREGISTER_TRACKING_ID, Status.FAILURE);
    }
}
