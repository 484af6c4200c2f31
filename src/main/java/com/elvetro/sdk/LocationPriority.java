/*
 * Two priority levels, each with an int value: HIGH is 1 and LOW is 0.
 */
package com.elvetro.sdk;

enum LocationPriority {
    HIGH(1), 
    LOW(0);

    public final int value;
    LocationPriority(final int value) {
        this.value = value;
    }
}
