package com.elvetro.sdk.model;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MockTripRoute$Route$Leg$Step {
    // Each step carries start and end info, locations and its own polyline; getPolyline returns
    // null when none was set.
    private MockTripRoute$Route$Leg$Info startInfo = null;

    private MockTripRoute$Route$Leg$Info endInfo = null;

    private MockTripRoute$Route$Bound$Loc startLocation = null;

    private MockTripRoute$Route$Bound$Loc endLocation = null;

    private String instructions = null;

    private MockTripRoute$Route$Leg$Step$Polyline polyline = null;

    private String maneuver = null;

    public MockTripRoute$Route$Leg$Step() {
    }

    public MockTripRoute$Route$Leg$Step$Polyline getPolyline() {
        return polyline;
    }
}
