/*
 * Declares the backend calls as Retrofit 1 asynchronous methods. Each returns void and hands
 * either the parsed reply or a RetrofitError to its Callback. Every call is a POST with an ADData
 * JSON body. Most also send a priority query parameter, and the two site-arrival calls put the
 * site id into the URL path.
 */
package com.elvetro.sdk;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The arrival backend's calls. Every body is an ADData; priority is LocationPriority.value.
 */
interface ApiService {
    @POST("/trips/start")
    void startTrip(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    @POST("/trips/complete")
    void completeTrip(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    @POST("/trips/complete-all")
    void completeAllTrips(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    @POST("/trips/cancel")
    void cancelTrip(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    @POST("/trips/cancel-all")
    void cancelAllTrips(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    @POST("/tracking-ids/unregister")
    void unregisterTrackingId(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    @POST("/i-am-here")
    void notifyArrival(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    /**
     * With Callback<Object>, Gson parses the reply into generic maps and lists rather than a typed
     * model.
     */
    @POST("/track-failures")
    void reportTrackFailure(@Body ADData body, @Query("priority") int priority, Callback<Object> callback);

    @POST("/device-config")
    void sendDeviceConfig(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    /**
     * sendEvents, fetchLocationUpdates and ackLocationUpdate are the only calls that send no
     * priority parameter.
     */
    @POST("/events")
    void sendEvents(@Body ADData body, Callback<Object> callback);

    @POST("/locations")
    void sendLocation(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    @POST("/tracking-info")
    void fetchTrackedStores(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    @POST("/transport-mode")
    void sendTransportMode(@Body ADData body, @Query("priority") int priority, Callback<Object> callback);

    /**
     * The three /mock paths mirror trip start, location reporting and trip cancel.
     */
    @POST("/mock/trips/start")
    void mockStartTrip(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    @POST("/mock/locations")
    void mockLocation(@Body ADData body, @Query("priority") int priority, Callback<Object> callback);

    @POST("/mock/trips/cancel")
    void mockCancelTrip(@Body ADData body, @Query("priority") int priority, Callback<Object> callback);

    /**
     * The /monitoring calls cancel, complete or update a monitored trip, or stop monitoring.
     */
    @POST("/monitoring/trips/cancel")
    void monitorCancelTrip(@Body ADData body, @Query("priority") int priority, Callback<Object> callback);

    @POST("/monitoring/trips/complete")
    void monitorCompleteTrip(@Body ADData body, @Query("priority") int priority, Callback<Object> callback);

    @POST("/monitoring/stop")
    void stopMonitoring(@Body ADData body, @Query("priority") int priority, Callback<Object> callback);

    @POST("/monitoring/trips/update")
    void monitorUpdateTrip(@Body ADData body, @Query("priority") int priority, Callback<TrackingInfo> callback);

    /**
     * Retrofit replaces {siteId} with the siteId argument, URL-encoded, before the request is
     * sent.
     */
    @POST("/sites/{siteId}/arrivals")
    void fetchLocationUpdates(@Path("siteId") String siteId, @Body ADData body, Callback<SiteArrivalInformation> callback);

    @POST("/sites/{siteId}/arrivals/ack")
    void ackLocationUpdate(@Path("siteId") String siteId, @Body ADData body, Callback<SiteArrivalInformation> callback);
}
