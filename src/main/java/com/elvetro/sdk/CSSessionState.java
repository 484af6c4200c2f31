package com.elvetro.sdk;

/**
 * State of a user session: Unknown until validated, InvalidAuth after a rejected credential,
 * Validated, Registered once a tracking id is set, Tracking while trips are open.
 */
public enum CSSessionState {
    Unknown,
    InvalidAuth,
    Validated,
    Registered,
    Tracking;

    /** The state after the event; events that do not apply leave the state as it is. */
    public CSSessionState onEvent(CSSessionStateEvent event) {
        switch (event) {
            case ValidateFailure:
                return InvalidAuth;
            case ValidateSuccess:
                return this == Unknown || this == InvalidAuth ? Validated : this;
            case RegisterSuccess:
                return this == Tracking ? Tracking : Registered;
            case UnregisterSuccess:
                return Validated;
            case StartTripSuccess:
            case TripsListNotEmpty:
                return this == InvalidAuth ? this : Tracking;
            case TripsListEmpty:
                return this == Tracking ? Registered : this;
            default:
                return this;
        }
    }
}
