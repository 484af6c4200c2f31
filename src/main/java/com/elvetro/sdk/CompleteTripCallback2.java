/*
 * Receives the result of the complete-trip request sent by SiteOpsSession and turns it into a
 * COMPLETE_TRIP_FOR_TRACKING_IDENTIFIER event. Success goes to the stored session's bus, and
 * failure goes to the bus returned by CSMonitoringSession.getInstance().
 */
package com.elvetro.sdk;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.util.ErrorCodeResolver;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class CompleteTripCallback2 implements Callback {
    final SiteOpsSession session;

    CompleteTripCallback2(SiteOpsSession session) {
        this.session = session;
    }

    @Override
    public final void success(Object responseStatus, Response response) {
        this.session.mEventBus.sendNext(new Event(Path.USER, Type.COMPLETE_TRIP_FOR_TRACKING_IDENTIFIER, Status.SUCCESS));
    }

    @Override
    public final void failure(RetrofitError error) {
        // Prepared without an error code so that a failure event is still posted when
        // ErrorCodeResolver.resolve throws.
        Event event = new Event(Path.USER, Type.COMPLETE_TRIP_FOR_TRACKING_IDENTIFIER, Status.FAILURE);
        try {
            CSErrorCode csError = ErrorCodeResolver.resolve(error);
            event = new Event(Path.USER, Type.COMPLETE_TRIP_FOR_TRACKING_IDENTIFIER, Status.FAILURE, csError);
            CSMonitoringSession.getInstance().getEventBus().sendNext(event);
        } catch (Exception e) {
            CSMonitoringSession.getInstance().getEventBus().sendNext(event);
        }
    }
}
