package com.elvetro.sdk.model;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MockTripRoute$Route$Leg {
    // Distance and duration are kept as text, and getSteps returns null when no steps were set.
    private String distance = null;

    private String duration = null;

    private MockTripRoute$Route$Bound$Loc startLocation = null;

    private MockTripRoute$Route$Bound$Loc endLocation = null;

    private List<MockTripRoute$Route$Leg$Step> steps = null;

    public MockTripRoute$Route$Leg() {
    }

    public List<MockTripRoute$Route$Leg$Step> getSteps() {
        return steps;
    }
}
