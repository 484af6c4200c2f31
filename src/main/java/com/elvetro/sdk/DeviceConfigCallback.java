/*
 * Handles the reply to sending the device configuration to the server, mostly by logging the
 * outcome. Unlike the trip callbacks it neither stores the returned TrackingInfo nor publishes
 * events. Its one side effect is handing a 401 reply to the session's error handling.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.util.Logger;
import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class DeviceConfigCallback implements Callback {
    private final MobileSession session;

    DeviceConfigCallback(MobileSession session) {
        this.session = session;
    }

    @Override
    public void success(Object o, Response response) {
        TrackingInfo trackingInfo = (TrackingInfo) o;
        Logger.log(String.format("%s: Successfully sent device config to the server, Tracking Info: %s", "CSUserSession", new Gson().toJson(trackingInfo)));
    }

    @Override
    public void failure(RetrofitError error) {
        if (error != null && error.getResponse() != null) {
            if (error.getResponse().getStatus() == 401) {
                session.handleSessionError(CSEvent.SEND_DEVICE_CONFIG);
            }
        }
        Logger.log(String.format("%s: Failure in sending device config to the server due to %s", "CSUserSession", error));
    }
}
