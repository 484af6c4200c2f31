package com.elvetro.sdk;

/**
 * What happened to a user session; CSSessionState.onEvent moves the state on from these.
 */
public enum CSSessionStateEvent {
    ValidateSuccess,
    ValidateFailure,
    RegisterSuccess,
    UnregisterSuccess,
    UnregisterFailure,
    StartTripSuccess,
    StartTripFailure,
    CompleteTripSuccess,
    CompleteTripFailure,
    CancelTripSuccess,
    CancelTripFailure,
    TripsListEmpty,
    TripsListNotEmpty,
    GotFirstLocationLock
}
