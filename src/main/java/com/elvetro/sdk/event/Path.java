/*
 * The channel an Event is posted on; there are two.
 */
package com.elvetro.sdk.event;

public enum Path {
    USER,
    EXTRA_INFORMATION
}
