/*
 * Tracking data read by Gson. The two destination lists map to the JSON keys destinations and
 * flexible_destinations, and the other fields use their own names.
 */
package com.elvetro.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

final class TrackingInfo {

    public String trackingIdentifier;

    @SerializedName("destinations")
    public List<TrackingLocation> destinations;

    @SerializedName("flexible_destinations")
    public List<TrackingLocation> flexibleDestinations;

    public List<TripRecord> trackedItems;

    public TrackingSettings settings;
}
