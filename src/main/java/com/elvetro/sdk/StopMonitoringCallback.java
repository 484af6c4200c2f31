/*
 * Reports the result of the stop-monitoring request from SiteOpsSession as a
 * STOP_MONITORING_ARRIVALS event. Success goes to the stored session's bus, and failure goes to
 * the bus from CSMonitoringSession.getInstance().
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

final class StopMonitoringCallback implements Callback {
    final SiteOpsSession session;

    StopMonitoringCallback(SiteOpsSession session) {
        this.session = session;
    }

    @Override
    public final void success(Object o, Response response) {
        this.session.mEventBus.sendNext(new Event(Path.USER, Type.STOP_MONITORING_ARRIVALS, Status.SUCCESS));
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        // A failure without an error code is prepared first, so one is still posted if resolving
        // the RetrofitError throws. Otherwise the event carries the resolved CSErrorCode.
        Event event = new Event(Path.USER, Type.STOP_MONITORING_ARRIVALS, Status.FAILURE);
        try {
            CSErrorCode csError = ErrorCodeResolver.resolve(retrofitError);
            event = new Event(Path.USER, Type.STOP_MONITORING_ARRIVALS, Status.FAILURE, csError);
            CSMonitoringSession.getInstance().getEventBus().sendNext(event);
        } catch (Exception e) {
            CSMonitoringSession.getInstance().getEventBus().sendNext(event);
        }
    }
}
