package com.elvetro.sdk;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.util.ErrorCodeResolver;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Turns the cancel-trip response into a CANCEL_TRIP_FOR_TRACKING_IDENTIFIER event.
 */
final class CancelTripCallback2 implements Callback {
    final SiteOpsSession session;

    CancelTripCallback2(SiteOpsSession session) {
        this.session = session;
    }

    @Override
    public final void success(Object responseStatus, Response response) {
        this.session.mEventBus.sendNext(new Event(Path.USER, Type.CANCEL_TRIP_FOR_TRACKING_IDENTIFIER, Status.SUCCESS));
    }

    @Override
    public final void failure(RetrofitError error) {
        // Prepared without an error code so a failure is posted even when resolving the code
        // throws. The event goes to the stored session's bus, the same one used for success.
        Event event = new Event(Path.USER, Type.CANCEL_TRIP_FOR_TRACKING_IDENTIFIER, Status.FAILURE);
        try {
            CSErrorCode csError = ErrorCodeResolver.resolve(error);
            event = new Event(Path.USER, Type.CANCEL_TRIP_FOR_TRACKING_IDENTIFIER, Status.FAILURE, csError);
            this.session.mEventBus.sendNext(event);
        } catch (Exception e) {
            this.session.mEventBus.sendNext(event);
        }
    }
}
