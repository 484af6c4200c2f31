package com.elvetro.sdk.event;

/**
 * TRUE and FALSE mark a state notice (approaching, arrived); SUCCESS and FAILURE end a request.
 */
public enum Status {
    SUCCESS,
    FAILURE,
    TRUE,
    FALSE
}
