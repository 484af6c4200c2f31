/*
 * A Retrofit callback that ignores both outcomes, for requests whose result needs no handling. The
 * session is stored but never read.
 */
package com.elvetro.sdk;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class NoOpCallback implements Callback {
    @SuppressWarnings("unused")
    private final MobileSession session;

    NoOpCallback(MobileSession session) {
        this.session = session;
    }

    @Override
    public void success(Object o, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }
}
