/*
 * Handles the server's reply to a cancel-all-trips request for a MobileSession. On success it
 * dispatches CancelTripSuccess, stores the returned TrackingInfo on the session, passes it to the
 * LocationWatcher singleton and publishes a CANCEL_ALL_TRIPS success event. On failure an HTTP 401
 * goes to the session's error handling and anything else dispatches CancelTripFailure; in both
 * cases the failure is then logged and an error event is sent.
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

final class CancelAllTripsCallback implements Callback {
    private final MobileSession session;

    CancelAllTripsCallback(MobileSession session) {
        this.session = session;
    }

    @Override
    public void success(Object o, Response response) {
        TrackingInfo trackingInfo = (TrackingInfo)o;
        session.dispatchStateEvent(CSSessionStateEvent.CancelTripSuccess);
        session.setTrackingInfo(trackingInfo);
        LocationWatcher.getInstance().onTrackingInfoFetched(trackingInfo);
        session.mEventBus.sendNext(new Event<>(Path.USER, Type.CANCEL_ALL_TRIPS, Status.SUCCESS));
        Logger.log(String.format("%s: Cancel All Trips Successful, Tracking Info: %s", "CSUserSession", new Gson().toJson(trackingInfo)));
    }

    @Override
    public void failure(RetrofitError error) {
        // Only a response with status 401 reaches handleSessionError. A null error, a network
        // error with no response, or any other status takes the CancelTripFailure path.
        if (error != null && error.getResponse() != null
                && error.getResponse().getStatus() == 401) {
            session.handleSessionError(CSEvent.CANCEL_ALL_TRIP);
        } else {
            session.dispatchStateEvent(CSSessionStateEvent.CancelTripFailure);
        }
        Logger.log(String.format("%s: Failure in cancelAllTrips due to %s", "CSUserSession", error));
        session.sendErrorEvent(error, Path.USER, Type.CANCEL_ALL_TRIPS, Status.FAILURE);
    }
}
