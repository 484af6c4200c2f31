/*
 * Reports the outcome of sending a CSEvent to the server for a CSSession. Success posts an
 * EXTRA_INFORMATION SEND success event on the session's bus and logs the event name. Failure only
 * logs the event and the RetrofitError.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.util.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SessionEventCallback implements Callback {
    final CSEvent event;
    final CSSession session;

    SessionEventCallback(CSSession session, CSEvent event) {
        this.session = session;
        this.event = event;
    }

    @Override
    public final void success(Object o, Response response) {
        this.session.mEventBus.sendNext(new Event(Path.EXTRA_INFORMATION, Type.SEND, Status.SUCCESS));
        Logger.log(String.format("%s:Successfully sent the event %s to the server", "CSSession", this.event.toString()));
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        // No event is posted here, so bus listeners hear only about successful sends.
        Logger.log(String.format("%s:Unsuccessful in sending the event %s to the server due to %s", "CSSession", this.event.toString(), retrofitError.toString()));
    }
}
