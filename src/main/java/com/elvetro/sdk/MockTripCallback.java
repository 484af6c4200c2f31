/*
 * Turns the result of a mock-trip request into a CANCEL_MOCK_TRIP event on the user session's
 * event bus. A RetrofitError gives FAILURE and any reply gives SUCCESS; the reply body itself is
 * not examined.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class MockTripCallback implements Callback {
    final CSMockSimulator simulator;

    MockTripCallback(CSMockSimulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        CSUserSession.getInstance().getEventBus().sendNext(new Event<>(Path.USER, Type.CANCEL_MOCK_TRIP, Status.FAILURE));
    }

    @Override
    public final void success(Object tripJson, Response response) {
        CSUserSession.getInstance().getEventBus().sendNext(new Event<>(Path.USER, Type.CANCEL_MOCK_TRIP, Status.SUCCESS));
    }
}
