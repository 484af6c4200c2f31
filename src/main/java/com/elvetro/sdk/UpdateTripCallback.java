/*
 * Reports the result of the request made by updateTripToSiteWithETA as an UPDATE_TRIP event on the
 * session's bus, then logs it with the tracking token. The site id in the log is read from the
 * session when the reply arrives.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.util.Logger;
import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UpdateTripCallback implements Callback {
    final String trackingToken;
    final SiteOpsSession session;

    UpdateTripCallback(SiteOpsSession session, String trackingToken) {
        this.session = session;
        this.trackingToken = trackingToken;
    }

    @Override
    public final void failure(RetrofitError error) {
        // No CSErrorCode is attached here; the RetrofitError shows up only in the log.
        session.mEventBus.sendNext(new Event(Path.USER, Type.UPDATE_TRIP, Status.FAILURE));
        Logger.log(String.format("%s: Error in updating Trip for siteId: %s, trackToken: %s due to %s", "CSMonitoringSession",  session.getSiteId(), this.trackingToken, error));
    }

    @Override
    public final void success(Object responseStatus, Response response) {
        // The cast assumes the response body is a TrackingInfo, which is used only for the Gson
        // text in the log.
        TrackingInfo trackingInfo = (TrackingInfo)responseStatus;
        this.session.mEventBus.sendNext(new Event(Path.USER, Type.UPDATE_TRIP, Status.SUCCESS));
        Logger.log(String.format("%s: Trip updated successfully for siteId:%s trackTokens: %s, Tracking Info: %s", "CSMonitoringSession",  session.getSiteId(), this.trackingToken, (new Gson()).toJson(trackingInfo)));
    }
}
