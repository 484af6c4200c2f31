/*
 * Handles the reply to a tracked-stores fetch. On success it stores the returned TrackingInfo in
 * the session and passes it to LocationWatcher, which starts or stops monitoring. On failure it
 * logs the error and, for an HTTP 401, reports a session error.
 */
package com.elvetro.sdk;

import com.google.gson.Gson;

import com.elvetro.sdk.util.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class FetchStoresCallback implements Callback {

    final LocationService service;
    
    FetchStoresCallback(LocationService service) {
        this.service = service;
    }

    @Override
    public final void failure(final RetrofitError error) {
        // The null checks cover failures that have no HTTP response, such as network errors; these
        // are only logged.
        if (error != null && error.getResponse() != null
                && error.getResponse().getStatus() == 401)
            MobileSession.getMobileSession().handleSessionError(CSEvent.FETCH_TRACKED_STORES);
        Logger.log(String.format(
                "%s: Unsuccessful in fetching stores due to %s",
                "LocationService", error));
    }

    @Override
    public final void success(final Object o, final Response response) {
        final TrackingInfo trackingInfo = (TrackingInfo) o;

        MobileSession.getMobileSession().setTrackingInfo(trackingInfo);
        LocationWatcher.getInstance().onTrackingInfoFetched(trackingInfo);
        Logger.log(String.format("%s: Fetch Tracked Stores Successfully, TrackingInfo: %s",
                "LocationService", new Gson().toJson(trackingInfo)));
    }
}
