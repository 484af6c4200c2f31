package com.elvetro.sdk.model;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MockTripRoute$Route {
    private String summary = null;

    private List<MockTripRoute$Route$Bound> bounds = null;

    private List<MockTripRoute$Route$Leg> legs = null;

    private MockTripRoute$Route$Leg$Step$Polyline overviewPolyline = null;

    public MockTripRoute$Route() {
    }

    // Returns null when no legs were set, so callers must check before iterating.
    public List<MockTripRoute$Route$Leg> getLegs() {
        return legs;
    }
}
