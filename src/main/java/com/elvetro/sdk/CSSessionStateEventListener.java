package com.elvetro.sdk;

/**
 * Told of every session event, before the state moves.
 */
public interface CSSessionStateEventListener {
    void onEvent(CSSessionStateEvent event);
}
