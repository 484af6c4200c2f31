/*
 * Retrofit callback for the site arrival request made by UserLocationUpdateService. Both outcomes
 * first complete the wakeful intent the service was started with, then publish a USER
 * FETCH_LOCATION_UPDATE event on the monitoring session's event bus. Success converts the
 * SiteArrivalInformation body into CSUserStatusUpdate objects carried by the event; failure
 * carries a resolved CSErrorCode.
 */
package com.elvetro.sdk;

import android.content.Intent;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import com.elvetro.sdk.util.ErrorCodeResolver;

final class LocationUpdateCallback implements Callback {
    private final UserLocationUpdateService service;
    private final Intent intent;

    LocationUpdateCallback(UserLocationUpdateService userLocationUpdateService, Intent intent) {
        this.service = userLocationUpdateService;
        this.intent = intent;
    }

    public final void failure(RetrofitError retrofitError) {
        // The intent is completed first in both outcomes, so an exception later in the handler
        // cannot skip it.
        UserLocationUpdateReceiver.completeWakefulIntent(this.intent);
        // This event without an error code is built first so the catch block can still publish a
        // failure if resolving the error throws.
        Event event = new Event(Path.USER, Type.FETCH_LOCATION_UPDATE, Status.FAILURE);
        try {
            CSErrorCode errorCode = ErrorCodeResolver.resolve(retrofitError);
            event = new Event(Path.USER, Type.FETCH_LOCATION_UPDATE, Status.FAILURE, errorCode);
            SiteOpsSession.getMonitoringSession().getEventBus().sendNext(event);
        } catch (Exception e) {
            SiteOpsSession.getMonitoringSession().getEventBus().sendNext(event);
        }
    }

    public final void success(Object o, Response response) {
        UserLocationUpdateReceiver.completeWakefulIntent(this.intent);
        SiteArrivalInformation siteArrivalInformation = (SiteArrivalInformation) o;
        siteArrivalInformation.toString();
        // The response body is cast directly, so success assumes the request was declared to
        // return SiteArrivalInformation.
        List<CSUserStatusUpdate> updates = CSUserStatusUpdate.fromArrivalInformation(siteArrivalInformation);
        Event event = new Event(Path.USER, Type.FETCH_LOCATION_UPDATE, Status.SUCCESS, updates);
        SiteOpsSession.getMonitoringSession().getEventBus().sendNext(event);
    }
}
