package com.elvetro.sdk;

/**
* Represents coordinates measured on a standard Earth grid.
*/
final class Coordinates2 {
    /**
     * Both fields default to 0.0 until assigned.
     */
    public double latitude;

    public double longitude;
}
