/*
 * Handles the reply to a request that completes every trip of a MobileSession. On success it
 * dispatches CompleteTripSuccess, stores and forwards the returned TrackingInfo, emits a
 * COMPLETE_ALL_TRIPS success event and logs the info as Gson JSON. On failure 401 replies go to
 * handleSessionError and others to CompleteTripFailure, and the failure is then logged and sent as
 * an error event.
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

final class CompleteAllTripsCallback implements Callback {
    private final MobileSession session;

    CompleteAllTripsCallback(MobileSession session) {
        this.session = session;
    }

    @Override
    public void success(Object o, Response response) {
        TrackingInfo trackingInfo = (TrackingInfo)o;
        session.dispatchStateEvent(CSSessionStateEvent.CompleteTripSuccess);
        session.setTrackingInfo(trackingInfo);
        LocationWatcher.getInstance().onTrackingInfoFetched(trackingInfo);
        session.mEventBus.sendNext(new Event<>(Path.USER, Type.COMPLETE_ALL_TRIPS, Status.SUCCESS));
        Logger.log(String.format("%s: Stop TrackAll Successful, Tracking Info: %s", "CSUserSession", new Gson().toJson(trackingInfo)));
    }

    @Override
    public void failure(RetrofitError error) {
        // A null error, or one without a response, skips the 401 check and is treated as an
        // ordinary completion failure.
        if (error != null && error.getResponse() != null
                && error.getResponse().getStatus() == 401) {
            session.handleSessionError(CSEvent.COMPLETE_ALL_TRIPS);
        } else {
            session.dispatchStateEvent(CSSessionStateEvent.CompleteTripFailure);
        }
        Logger.log(String.format("%s: Stop TrackAll Unsuccessful due to %s", "CSUserSession", error));

        session.sendErrorEvent(error, Path.USER, Type.COMPLETE_ALL_TRIPS, Status.FAILURE);
    }
}
