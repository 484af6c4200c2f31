/*
 * Holds a pickup window's start and end times as unparsed strings, and the no-argument constructor
 * leaves both null.
 */
package com.elvetro.sdk.model;

@SuppressWarnings("unused")
public class PickupWindow {
    private String startTime;

    private String endTime;

    public PickupWindow() {
    }

    public PickupWindow(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }
}
