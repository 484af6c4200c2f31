package com.elvetro.sdk;

/**
 * Told of each change of a user session's state, with the new state.
 */
public interface StateChangeListener {
    void onChange(CSSessionState state);
}
