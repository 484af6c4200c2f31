package com.elvetro.sdk.model;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MockTripRoute {

    // Stays null unless populated elsewhere, so getRoutes can return null.
    private List<MockTripRoute$Route> routes = null;

    public MockTripRoute() {
    }

    public List<MockTripRoute$Route> getRoutes() {
        return routes;
    }
}
