/*
 * Handles the reply to a start-trip request for a site and track token. On success it stores the
 * returned TrackingInfo, passes it to LocationWatcher, emits a START_TRIP success event and logs,
 * dispatching StartTripSuccess last. On failure 401 replies go to handleSessionError and others to
 * StartTripFailure, before the failure is logged and the error event is sent.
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

final class StartTripCallback implements Callback {
    private final MobileSession session;
    /**
     * siteId and trackToken are kept only for the log messages.
     */
    private final String siteId;
    private final String trackToken;

    StartTripCallback(MobileSession session, String siteId, String trackToken) {
        this.session = session;
        this.siteId = siteId;
        this.trackToken = trackToken;
    }

    @Override
    public void success(Object o, Response response) {
        TrackingInfo trackingInfo = (TrackingInfo) o;
        session.setTrackingInfo(trackingInfo);
        LocationWatcher.getInstance().onTrackingInfoFetched(trackingInfo);
        session.mEventBus.sendNext(new Event<>(Path.USER, Type.START_TRIP, Status.SUCCESS));
        Logger.log(String.format("%s: Start Tracking Successful for siteId:%s trackTokens: %s, Tracking Info: %s", "CSUserSession", siteId, trackToken, new Gson().toJson(trackingInfo)));
        // Here the state event comes after the bus event and the log, the reverse of the cancel
        // and complete callbacks, which dispatch their success state first.
        session.dispatchStateEvent(CSSessionStateEvent.StartTripSuccess);
    }

    @Override
    public void failure(RetrofitError error) {
        if (error != null && error.getResponse() != null
                && error.getResponse().getStatus() == 401) {
            session.handleSessionError(CSEvent.START_TRIP);
        } else {
            session.dispatchStateEvent(CSSessionStateEvent.StartTripFailure);
        }
        Logger.log(String.format("%s: Failure in start tracking for siteId: %s, trackToken: %s due to %s", "CSUserSession", siteId, trackToken, error));
        session.sendErrorEvent(error, Path.USER, Type.START_TRIP, Status.FAILURE);
    }
}
