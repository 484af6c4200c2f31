/*
 * Registers circular geofences for store regions fetched from a backend API, so that enter and
 * exit transitions arrive as broadcasts to GeofenceBroadcastReceiver carrying an access token and
 * a printed card number. startGeofence reads the card number, prepares a high-accuracy location
 * request and runs GetRegions in the background. Its onPostExecute stores the regions and token
 * and, when autoStart is set, builds the geofence list and connects a GoogleApiClient. Once
 * connected, the callback checks location permissions, looks up or requests a location, and hands
 * a non-empty list to the GeofencingClient. geofenceList and locationRequest are created only in
 * startGeofence, so that call starts the whole sequence.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalvivio.client.android.api.Coordinates;
import com.jalvivio.client.android.api.GeoRegions;
import com.jalvivio.client.android.api.RegionDefinitions;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.GeofenceBroadcastReceiver;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocationListener only to supply onLocationChanged, which the location-updates
 * callback in onConnected calls with each result.
 */
public class Geofencing implements LocationListener {
    private static final String TAG = Geofencing.class.getSimpleName();
    private GoogleApiClient googleApiClient;
    /**
     * Written by the last-location success listener and by each location update; onConnected reads
     * it to choose between requesting updates and building geofences.
     */
    Location lastLocation = null;
    private GeofencingClient geofencingClient;
    private Context context;
    private List<GeoRegions> geoRegions;
    private String accessToken;
    private String printedCardNumber;
    /**
     * Created empty by startGeofence and filled by createGeofences; onConnected registers it only
     * when it holds at least one geofence.
     */
    ArrayList<Geofence> geofenceList;
    private boolean autoStart = false;
    LocationRequest locationRequest;
    FusedLocationProviderClient fusedLocationClient;
    /**
     * onConnected uses this when set and otherwise builds its own broadcast PendingIntent for
     * GeofenceBroadcastReceiver.
     */
    PendingIntent pendingIntent;
    double latitude;
    double longitude;

    /**
     * autoStart decides whether GetRegions goes on to build geofences and connect, or instead
     * disconnects any existing client.
     */
    public Geofencing(Context context, boolean autoStart) {
        this.context = context;
        this.autoStart = autoStart;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        geofencingClient = LocationServices.getGeofencingClient(context);
    }

    /**
     * Create a Geofence list
     */
    public void createGeofences() {
        // Any exception, such as one from a null geoRegions, geofenceList or radius, is printed
        // and ends the loop, keeping the geofences added before it.
        try {
            for (GeoRegions geoRegion : geoRegions) {
                Coordinates coordinates = geoRegion.getCoordinates();
                // The radius passes through longValue, so any fractional part is dropped before it
                // becomes a float.
                float radius = geoRegion.getRadius().longValue();

                // Regions with a zero radius or a null or empty store code are skipped, because
                // the store code becomes the request id that identifies the geofence in transition
                // events.
                if (radius != 0 && !TextUtils.isEmpty(geoRegion.getStoreCode())) {
                    // Each fence never expires and fires both on entering and on leaving the
                    // circle.
                    Geofence geofence = new Geofence.Builder()
                            .setRequestId(geoRegion.getStoreCode())
                            .setTransitionTypes(
                                    Geofence.GEOFENCE_TRANSITION_ENTER |
                                            Geofence.GEOFENCE_TRANSITION_EXIT
                            )
                            .setCircularRegion(coordinates.getLatitude(), coordinates.getLongitude(), radius)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .build();
                    geofenceList.add(geofence);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize GoogleAPIClient for using LocationServices.API.
     */
    public void initGoogleAPIClient() {
        // Connecting is asynchronous; registration happens in connectionCallbacks.onConnected once
        // the connection succeeds.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
        googleApiClient.connect();
    }

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            String tag = Geofencing.TAG;

            // Both coarse and fine location must be granted for the location lookup; registration
            // below is attempted either way, and a SecurityException there is caught.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


                // The success listener runs later and is tied to the Activity's lifecycle, so
                // context must be an Activity here or the cast throws, and the null check below
                // does not see this result.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener((Activity) context, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                lastLocation = location;
                            }
                        });

                // With no known location, updates are requested at the one-second interval set in
                // startGeofence and delivered on the current thread's looper.
                if (lastLocation == null)
                    fusedLocationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) { //You can also get list of locations if you have multiple like: locationResult.getLocations()

                            onLocationChanged(locationResult.getLastLocation());
                            lastLocation = locationResult.getLastLocation();
                            if (pendingIntent == null) {
                                Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
                                intent.putExtra("accessToken", accessToken);
                                intent.putExtra("printedCardNumber", printedCardNumber);
                                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                        }
                    }, Looper.myLooper());
                else {
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();
                    String tag1 = TAG;
                    new StringBuilder().append(latitude).append(" WORKS ").append(longitude);

                    createGeofences();
                }

            }

            // GeofencingRequest.Builder rejects a request with no geofences, so a null or empty
            // list skips registration entirely.
            if (geofenceList != null && geofenceList.size() > 0) {
                try {
                    // INITIAL_TRIGGER_ENTER makes a fence the device is already inside report an
                    // enter transition as soon as it is added.
                    GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                            .addGeofences(geofenceList)
                            .build();

                    PendingIntent geofencePendingIntent = pendingIntent;
                    if (geofencePendingIntent == null) {
                        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
                        intent.putExtra("accessToken", accessToken);
                        intent.putExtra("printedCardNumber", printedCardNumber);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching
                        // PendingIntent for this receiver and replaces its extras with the current
                        // token and card number.
                        geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }


                    // Register Geofences
                    geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent)
                            .addOnSuccessListener((Activity) context, new OnSuccessListener<Void>() {
                                @Override public void onSuccess(Void aVoid) {
                                }
                            })
                            .addOnFailureListener((Activity) context, new OnFailureListener() {
                                @Override public void onFailure(@NonNull Exception e) {
                                }
                            });

                } catch (SecurityException securityException) {
                    // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
                    String info = tag;
                } catch (IllegalArgumentException illegalArgumentException) {
                    illegalArgumentException.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            String tag = Geofencing.TAG;
        }
    };
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            String tag = Geofencing.TAG;
        }
    };

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Entry point for the whole sequence; a failure to read the card number is ignored, leaving
     * its previous value (null on the first call), which is still sent as an extra.
     */
    public void startGeofence() {
        try {
            printedCardNumber = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber();
        } catch (Exception e) {

        }
        // A fresh list on each call, so fences from an earlier run are not registered again.
        geofenceList = new ArrayList<>();

        // Updates every second at high accuracy, used only when onConnected finds no known
        // location.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(1000);

        // The region API call runs off the main thread and the flow continues in onPostExecute.
        new GetRegions().execute();
    }

    /**
     * Produces the RegionDefinitions from the API, or null when the call fails with one of the
     * caught exceptions.
     */
    public class GetRegions extends AsyncTask<Void, Void, Object> {
        public RegionDefinitions regionDefinitions;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // Regions call API
                regionDefinitions = AppUtil.sPxAPI.getRegionDefinitions(context);
            } catch (IOException e) {
                new StringBuilder().append(TAG + ".GetRegionDefinitions.doInBackground").append(e.getMessage());
            } catch (PxException e) {
                new StringBuilder().append(TAG + ".GetRegionDefinitions.doInBackground").append(e.getMessage());
            } catch (PxInvalidTokenException e) {
                new StringBuilder().append(TAG + ".GetRegionDefinitions.doInBackground").append(e.getMessage());
            }
            // Stays null after any caught exception, which onPostExecute treats as nothing to do.
            return regionDefinitions;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                try {
                    // Parsing response for getting geofence coordinates and access token (for geofence events)
                    RegionDefinitions regionDefinition = (RegionDefinitions) o;
                    geoRegions = regionDefinition.getGeoRegions();
                    // The access token is read only when regions exist; otherwise accessToken
                    // keeps its earlier value.
                    if (geoRegions != null) {
                        accessToken = regionDefinition.getRegionEventAccessToken();

                        // Fences are built before connecting so the list is filled when
                        // onConnected registers it; without autoStart an existing client is
                        // disconnected and nothing is registered.
                        if (autoStart) {
                            createGeofences();
                            initGoogleAPIClient();
                        } else {
                            if (googleApiClient != null) {
                                googleApiClient.disconnect();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
