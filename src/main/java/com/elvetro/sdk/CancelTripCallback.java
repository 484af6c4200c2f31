/*
 * Handles the reply to a single cancel-trip request, following the cancel-all flow but with
 * CANCEL_TRIP events. On success the session records CancelTripSuccess and the new TrackingInfo,
 * which is also handed to LocationWatcher, before listeners get the success event.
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

final class CancelTripCallback implements Callback {
    private final MobileSession session;

    CancelTripCallback(MobileSession session) {
        this.session = session;
    }

    @Override
    public void success(Object o, Response response) {
        TrackingInfo trackingInfo = (TrackingInfo)o;
        session.dispatchStateEvent(CSSessionStateEvent.CancelTripSuccess);
        session.setTrackingInfo(trackingInfo);
        LocationWatcher.getInstance().onTrackingInfoFetched(trackingInfo);
        session.mEventBus.sendNext(new Event<>(Path.USER, Type.CANCEL_TRIP, Status.SUCCESS));
        Logger.log(String.format("%s: Cancel Tracking Successful, Tracking Info: %s", "CSUserSession", new Gson().toJson(trackingInfo)));
    }

    @Override
    public void failure(RetrofitError error) {
        // A 401 means the session itself was rejected, so handleSessionError with
        // CSEvent.CANCEL_TRIP replaces the CancelTripFailure state event. The error event at the
        // end is sent in both cases.
        if (error != null && error.getResponse() != null
                && error.getResponse().getStatus() == 401) {
            session.handleSessionError(CSEvent.CANCEL_TRIP);
        } else {
            session.dispatchStateEvent(CSSessionStateEvent.CancelTripFailure);
        }
        Logger.log(String.format("%s: Failure in cancel Tracking due to %s", "CSUserSession", error));
        session.sendErrorEvent(error, Path.USER, Type.CANCEL_TRIP, Status.FAILURE);
    }
}
