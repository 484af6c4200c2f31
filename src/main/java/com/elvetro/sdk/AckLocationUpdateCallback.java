/*
 * Turns the server's reply to a location-update acknowledgement into one ACK_LOCATION_UPDATE event
 * on the status update's event bus. On success the response is cast to SiteArrivalInformation and
 * reduced to its arrived sites, which become the event payload. On failure the event carries a
 * resolved error code when one can be found.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.util.ErrorCodeResolver;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class AckLocationUpdateCallback implements Callback {
    private final CSUserStatusUpdate statusUpdate;

    AckLocationUpdateCallback(CSUserStatusUpdate statusUpdate) {
        this.statusUpdate = statusUpdate;
    }

    @Override
    public void success(Object o, Response response) {
        // The cast assumes the request was declared to return SiteArrivalInformation; any other
        // body type throws ClassCastException here.
        SiteArrivalInformation siteArrivalInformation = (SiteArrivalInformation) o;
        List arrivedSites = CSUserStatusUpdate.extractArrivedSites(siteArrivalInformation);
        this.statusUpdate.eventBus.sendNext(new Event<>(Path.USER, Type.ACK_LOCATION_UPDATE, Status.SUCCESS, arrivedSites));
        return;
    }

    @Override
    public void failure(RetrofitError error) {
        // A plain failure event is built first so that one is still sent if resolving the error
        // code throws.
        Event errorEvent = new Event<>(Path.USER, Type.ACK_LOCATION_UPDATE, Status.FAILURE);
        try {
            CSErrorCode ecode = ErrorCodeResolver.resolve(error);
            errorEvent = new Event<>(Path.USER, Type.ACK_LOCATION_UPDATE, Status.FAILURE, ecode);
        } catch (Exception e) {
            //unchanged errorEvent
        }
        this.statusUpdate.eventBus.sendNext(errorEvent);
        return;
    }
}
