/*
 * Retrofit callback bound to a CSMockSimulator whose success and failure handlers both return
 * without reading the response or the error.
 */
package com.elvetro.sdk;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class EmptyMockTripCallback implements Callback {
    private final CSMockSimulator simulator;

    EmptyMockTripCallback(CSMockSimulator simulator) {
        this.simulator = simulator;
    }

    public final void failure(RetrofitError retrofitError) {
    }

    public final void success(Object obj, Response response) {
    }
}
