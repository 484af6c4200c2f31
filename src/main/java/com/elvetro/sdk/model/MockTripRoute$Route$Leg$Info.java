package com.elvetro.sdk.model;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MockTripRoute$Route$Leg$Info {

    // Ties a label and a sequence, which starts at 0, to its owning leg.
    final MockTripRoute$Route$Leg leg;

    private String label = null;

    private int sequence = 0;

    public MockTripRoute$Route$Leg$Info(final MockTripRoute$Route$Leg leg) {
        this.leg = leg;
    }
}
