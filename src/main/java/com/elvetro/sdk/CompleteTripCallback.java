/*
 * Handles the reply to completing the trip at one site. It takes the same success and failure
 * paths as completing all trips but with COMPLETE_TRIP events, and it keeps the siteId only so
 * that it can appear in the log lines.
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

final class CompleteTripCallback implements Callback {
    private final MobileSession session;
    /**
     * The site this request was made for; it is used only in log messages, never in events or
     * session calls.
     */
    private final String siteId;

    CompleteTripCallback(MobileSession session, String siteId) {
        this.session = session;
        this.siteId = siteId;
    }

    @Override
    public void success(Object o, Response response) {
        TrackingInfo trackingInfo = (TrackingInfo)o;
        session.dispatchStateEvent(CSSessionStateEvent.CompleteTripSuccess);
        session.setTrackingInfo(trackingInfo);
        LocationWatcher.getInstance().onTrackingInfoFetched(trackingInfo);
        session.mEventBus.sendNext(new Event<>(Path.USER, Type.COMPLETE_TRIP, Status.SUCCESS));
        Logger.log(String.format("%s: Stop Tracking Successful for siteId: %s, Tracking Info: %s", "CSUserSession", siteId, new Gson().toJson(trackingInfo)));
    }

    @Override
    public void failure(RetrofitError error) {
        // Example: a 401 response calls handleSessionError(COMPLETE_TRIP) and skips
        // CompleteTripFailure, while a 500 or a network error dispatches CompleteTripFailure
        // instead.
        if (error != null && error.getResponse() != null
                && error.getResponse().getStatus() == 401) {
            session.handleSessionError(CSEvent.COMPLETE_TRIP);
        } else {
            session.dispatchStateEvent(CSSessionStateEvent.CompleteTripFailure);
        }
        Logger.log(String.format("%s: Stop Tracking Unsuccessful for siteId : %s due to %s", "CSUserSession", siteId, error));

        session.sendErrorEvent(error, Path.USER, Type.COMPLETE_TRIP, Status.FAILURE);
    }
}
