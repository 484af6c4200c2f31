/*
 * Handles the tracking-info lookup that starts a mock trip. Only the first destination with a
 * matching csin is used: its coordinates become the simulator's origin, a START_MOCK_TRIP success
 * event is published and directions are requested. A null body, no destinations or no match clears
 * the active flag and publishes a failure with INVALID_SITE; a network error does the same without
 * an error code.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.google.android.gms.maps.model.LatLng;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the tracking-info response for a mock trip by finding the destination whose csin matches
 * simulator.siteIdentifier.
 */
final class MockTripCallback2 implements Callback {
    private final CSMockSimulator simulator;

    MockTripCallback2(CSMockSimulator simulator) {
        this.simulator = simulator;
    }

    public final void failure(RetrofitError retrofitError) {
        // Clears the active flag before reporting, so a failed start leaves the simulator
        // inactive.
        CSMockSimulator.clearMockTripActive(this.simulator);
        CSUserSession.getInstance().getEventBus().sendNext(new Event(Path.USER, Type.START_MOCK_TRIP, Status.FAILURE));
    }

    public final void success(Object o, Response response) {
        TrackingInfo trackingInfo = (TrackingInfo) o;
        if (trackingInfo != null && trackingInfo.destinations != null) {
            for (TrackingLocation trackingLocation : trackingInfo.destinations) {
                if (trackingLocation.csin.equals(this.simulator.siteIdentifier)) {
                    // origin is set before requestDirections is called.
                    this.simulator.origin = new LatLng(trackingLocation.geo.latitude, trackingLocation.geo.longitude);
                    CSUserSession.getInstance().getEventBus().sendNext(new Event(Path.USER, Type.START_MOCK_TRIP, Status.SUCCESS));
                    CSMockSimulator.requestDirections(this.simulator);
                    // Returning here skips the failure path below, which runs only when no
                    // destination matched.
                    return;
                }
            }
        }
        CSMockSimulator.clearMockTripActive(this.simulator);
        CSUserSession.getInstance().getEventBus().sendNext(new Event(Path.USER, Type.START_MOCK_TRIP, Status.FAILURE, CSErrorCode.INVALID_SITE));
    }
}
