/*
 * Handles the server reply to a location send. On success the reply is applied only if it matches
 * the current tracking id: the session's TrackingInfo is replaced, the newest location of the last
 * report is logged, and a new report is started. On failure it logs and reports a session error
 * for an HTTP 401.
 */
package com.elvetro.sdk;

import com.google.gson.Gson;

import com.elvetro.sdk.util.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class LocationSendCallback implements Callback {

    final LocationService service;
    
    LocationSendCallback(LocationService service) {
        this.service = service;
    }

    @Override
    public final void failure(final RetrofitError error) {
        if (error != null && error.getResponse() != null
                && error.getResponse().getStatus() == 401)
            MobileSession.getMobileSession().handleSessionError(CSEvent.SEND_LOCATION);
        Logger.log(String.format(
                "%s: Unsuccessful in sending location to the server due to %s",
                "LocationService", error.getMessage()));
    }

    @Override
    public final void success(final Object o, final Response response) {
        final TrackingInfo trackingInfo = (TrackingInfo) o;
        final String trackingId;
        if (CSUserSession.getInstance() == null)
            trackingId = null;
        else
            trackingId = CSUserSession.getInstance().getTrackingIdentifier();
        // Returns early when there is no user session or no tracking id, or when the reply names a
        // different id (current X, reply Y). A null reply, or one with no id, is accepted.
        if (trackingId == null
                || (trackingInfo != null && trackingInfo.trackingIdentifier != null
                && !trackingId.equals(trackingInfo.trackingIdentifier))) {
            Logger.log(String.format(
                    "%s: Successfully sent location to the server but response has a different tid: %s..hence returning.",
                    "LocationService", new Gson().toJson(
                            trackingInfo)));
            return;
        }
        Logger.log(String.format(
                "%s: Successfully sent location to the server, TrackingInfo: %s. Copying new location report to previous report",
                "LocationService", new Gson().toJson(
                        trackingInfo)));
        MobileSession.getMobileSession().setTrackingInfo(trackingInfo);

        // Reads the last entry of LocationService.lastReport, so this step must stay before
        // startNewReport.
        Logger.log("\n__VISUAL:"
                + LocationJsonBuilder.toLocationJson(
                        LocationService.lastReport.locations
                        .get(LocationService.lastReport.locations.size() - 1),
                        LogEventType.VLTypeSendLocation.type, 0, null));
        LocationService.startNewReport();
    }
}
