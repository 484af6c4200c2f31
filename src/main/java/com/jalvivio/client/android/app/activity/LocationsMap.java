/*
 * Shows a Google Map of stores within a distance picked in a spinner, searched around the device
 * location or, when a postal code is saved in preferences, around that code. onCreate builds the
 * screen and asks for the map; once onMapReady stores the map and both location permissions are
 * granted, refreshLocation picks a location, starts a background store query and moves the camera.
 * The query task's onPostExecute replaces all markers and keeps the list in stores for marker
 * taps. Spinner changes, permission grants and onResume rerun refreshLocation, so map must be set
 * before it runs. The API client is the shared static AppUtil.sPxAPI, which this activity saves
 * and restores with its instance state.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvivio.client.android.api.Address;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocationListener so the GPS updates registered on this activity arrive in
 * onLocationChanged.
 */
public class LocationsMap extends DrawerActivity implements LocationListener {

    /**
     * Set only in onMapReady; it stays null until the map fragment finishes loading, which is why
     * several callers check it first.
     */
    private GoogleMap map;
    /**
     * Best fix so far; written by onLocationChanged on each GPS update and chosen again in
     * refreshLocation, but markers only change when refreshLocation runs.
     */
    private Location lastLocation;
    /**
     * Loaded from the "postal_Code" preference in onCreate and onResume; any non-blank value makes
     * refreshLocation search by postal code instead of coordinates, and lets it search even with
     * no location fix.
     */
    String postalCode = "";
    private LocationManager locationManager;
    boolean signedIn;
    SharedPreferences prefs;
    /**
     * Spinner position last picked; static, so it is shared by all instances, and it is also
     * persisted as the "distance" preference string.
     */
    private static int selectedDistanceIndex;
    /**
     * Request code for the location permission dialog, matched in onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    String[] locationPermissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
    /**
     * Last non-empty result of either store task; onInfoWindowClick searches it by marker title.
     * An empty result leaves the previous list in place.
     */
    List<Store> stores;
    private String storeGroupCode;
    /**
     * Radius passed to both store queries and used to size the camera view; parsed from the
     * spinner's item text, with 5 used when the text is not a number.
     */
    private double searchRadius;
    /**
     * The store query started last, kept so onBackPressed can cancel it.
     */
    private AsyncTask<?, ?, ?> currentTask;

    /**
     * For every location permission already granted it registers GPS updates and refreshes the
     * map, so with both granted this happens twice; missing permissions are requested together and
     * the method returns false, otherwise true.
     */
    private boolean checkLocationPermissions(Activity activity){

        List<String> permissionsNeeded = new ArrayList<String>();

        for (String p : locationPermissions) {
            int result = ContextCompat.checkSelfPermission(activity, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(p);
            } else {
                // Asks for a GPS fix at most every 60000 ms (one minute) with no minimum distance;
                // registering the same listener again replaces its earlier request, and onDestroy
                // removes it.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, this);
                refreshLocation();
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray( new String[permissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;

    }

    /**
     * Setup Account buttons
     */

    private void setupAccountButtons() {
        // sPxAPI is null-checked first, so a missing client counts as signed out.
        signedIn = (AppUtil.sPxAPI != null) && AppUtil.sPxAPI.isSignedIn();
        // The account and home buttons are only wired for signed-in users; signed-out users get
        // AppUtil.tab_Preferences from the callers instead.
        if (signedIn) {
            Button accountbtn = (Button) findViewById(R.id.accountbtn);
            accountbtn.setVisibility(View.VISIBLE);
            accountbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // REORDER_TO_FRONT brings an existing Balance screen forward instead of
                    // stacking a new copy.
                    Intent i = new Intent(LocationsMap.this, Balance.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
            });
            ((Button) findViewById(R.id.homebtn)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(LocationsMap.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Locks the screen back to portrait whenever the configuration changes, such as after a
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Refresh GPS Location
     */
    private void refreshLocation() {
        // Uses the GPS provider's last fix if GPS is on, otherwise the network provider's; with
        // both off it stays null.
        Location lastKnownLocation = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // With both a stored fix and a provider fix, the provider fix replaces the stored one
        // unless isBetterLocation finds the stored one better.
        if (lastLocation != null && lastKnownLocation != null) {
            if (!isBetterLocation(lastLocation, lastKnownLocation)) {
                lastLocation = lastKnownLocation;
            }
        } else if (lastLocation != null || lastKnownLocation == null) {
            if (lastLocation == null && lastKnownLocation == null) {
                // Fall back to the location reported by the map itself
                lastKnownLocation = map.getMyLocation();
                // With lastLocation null, isBetterLocation(null, x) returns false, so any non-null
                // location from the map is taken.
                if (lastKnownLocation != null && !isBetterLocation(lastLocation, lastKnownLocation)) {
                    lastLocation = lastKnownLocation;
                }
            }
        } else {
            lastLocation = lastKnownLocation;
        }

        // Without any fix the user is told, but a saved postal code still lets the search run
        // through the final else branch.
        if (lastLocation == null) {
            AppUtil.showToast(this, getResources().getString(R.string.no_location), true);
            if (postalCode.trim().length() == 0)
                return;
        }

        Location location = lastLocation;

        if (location != null) {

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // A saved postal code takes priority over the device location for the store query,
            // though the camera below still centres on the device location.
            if (postalCode.trim().length() > 0)

                currentTask = new PostalCodeStoreTask().execute();

            else

                currentTask = new LocationStoreTask(location).execute();

            final int DEFAULT_MAX_CAMERA_METERS = 500;

            // The cast binds to searchRadius before the multiplication, so the fraction is dropped
            // first: a radius of 5 gives 5 * 500 = 2500 m and 2.5 gives 2 * 500 = 1000 m from the
            // centre to each edge.
            int dist = (int) searchRadius * DEFAULT_MAX_CAMERA_METERS;
            final int dimens = 200;
            // 200 dp converted to pixels for this screen, e.g. 400 px at density 2.0; used as both
            // the width and height of the area the bounds must fit into.
            int maxCamera50km = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimens, getResources()
                    .getDisplayMetrics());

            LatLngBounds bounds = null;
            LatLng myLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The four points lie dist metres north, east, south and west of the fix, giving a box
            // about 2 * dist across centred on it.
            builder.include(computeOffset(myLatlng, dist, 0));
            builder.include(computeOffset(myLatlng, dist, 90));
            builder.include(computeOffset(myLatlng, dist, 180));
            builder.include(computeOffset(myLatlng, dist, 270));
            bounds = builder.build();

            if (bounds != null) {
                // Fits the box into a square of maxCamera50km pixels with 10 px padding;
                // animateCamera moves the view smoothly rather than jumping.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, maxCamera50km, maxCamera50km, 10);
                if (map != null) {
                    map.animateCamera(cu);
                }
            }
        } else {
            // Reached only with no fix and a non-blank postal code, so stores are searched by code
            // and the camera is not moved.
            currentTask = new PostalCodeStoreTask().execute();
        }
    }

    /**
     * Returns the point reached by travelling distance metres from from along heading degrees
     * clockwise from north, on a sphere of radius 6371009 m, with the great-circle destination
     * formula. Example: from (0, 0), 111195 m at heading 0 is an angle of 111195 / 6371009 ≈
     * 0.01745 rad, one degree, giving (1, 0).
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        final double EARTH_RADIUS_METERS = 6371009; // In meters

        // Turns metres into the angle, in radians, that the path spans at the earth's centre.
        distance /= EARTH_RADIUS_METERS;
        heading = Math.toRadians(heading);
        final double fromLat = Math.toRadians(from.latitude);
        final double fromLng = Math.toRadians(from.longitude);
        final double cosDistance = Math.cos(distance);
        final double sinDistance = Math.sin(distance);
        final double sinFromLat = Math.sin(fromLat);
        final double cosFromLat = Math.cos(fromLat);
        // Sine of the destination latitude; dLng is the change in longitude, with atan2 keeping
        // the correct quadrant.
        final double sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * Math.cos(heading);
        final double dLng = Math.atan2(sinDistance * cosFromLat * Math.sin(heading), cosDistance - sinFromLat * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
    }

    /**
     * Each call wires at most one fourth bottom-bar button, chosen by resource flags: the
     * third-party SSO button when that is enabled; otherwise the rewards button for signed-in
     * users if the rewards flag is on; otherwise the olo SSO button if its flag is on, or else the
     * embedded browser button if enabled. It runs from both onCreate and onResume and reads
     * signedIn, so signedIn must be set first.
     */
    public void fourthTabConfig(){

        Button tabBtn;

        Boolean tgRewardsEnabled = new Boolean(getResources().getBoolean(R.bool.is_third_party_sso_enabled));

        if( !tgRewardsEnabled ) {

            // tabBtn starts as the rewards button and is swapped for the embedded browser button
            // when the rewards flag is off.
            tabBtn = (Button) findViewById(R.id.tgRewardYourself);
            Boolean reYo = getResources().getBoolean( R.bool.is_bottombar_rewards_button_enabled);
            if( !reYo ) {
                tabBtn = (Button) findViewById(R.id.embeddedbrowserbtn);
                Boolean embeddedBrowserEnabled = getResources().getBoolean(R.bool.embedded_browser_enabled);
                Boolean oloEnabled = getResources().getBoolean(R.bool.is_olo_configuration_enabled);
                Button tabBtnOLO = (Button) findViewById(R.id.olossobtn);
                if (oloEnabled) {
                    tabBtnOLO.setVisibility(View.VISIBLE);
                    tabBtnOLO.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens OloSSO only when AppUtil.validateOloUrl accepts the configured
                            // logged-in URL, non-logged-in URL, redirect URI and client id;
                            // otherwise the tap starts nothing here.
                            if (AppUtil.validateOloUrl(LocationsMap.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                                    getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url),
                                    getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))) {
                                Intent intent = new Intent(LocationsMap.this, OloSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                LocationsMap.this.startActivity(intent);
                            }
                        }
                    });
                } else {
                    if (embeddedBrowserEnabled) {
                        tabBtn.setVisibility(View.VISIBLE);
                        tabBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                URLValidation urlValidate = new URLValidation(LocationsMap.this);
                                boolean isMultiSSO = getResources().getBoolean(R.bool.is_multisso_configured);
                                // A multi-SSO configuration always opens MultiSSO; only without it
                                // is the embedded browser URL validated before opening.
                                if (isMultiSSO) {
                                    startActivity(new Intent(LocationsMap.this, MultiSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                } else {
                                    if (urlValidate.validateUrl()) {
                                        startActivity(new Intent(LocationsMap.this, EmbeddedBrowser.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                    }
                                }
                            }

                        });
                    }
                }

            } else {

                // Signed-out users never see the rewards button; this return ends the whole
                // method.
                if( !signedIn)
                    return;

                tabBtn.setVisibility( View.VISIBLE );
                tabBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(LocationsMap.this, RewardYourself.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                });

            }
        } else {

            tabBtn = (Button) findViewById(R.id.btnThirdPartySso);
            tabBtn.setVisibility(View.VISIBLE);
            tabBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The bottom-bar position comes from a string resource and selects which
                    // third-party SSO configuration to use; the same index is passed to OloSSO as
                    // an extra.
                    int multiThredPartyPositionIndex = AppUtil.parseInt(getResources().getString(R.string.bottom_bar_third_party_sso_index_position));
                    MultiThirdPartySSOModel multiThirdPartySSOModel = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(multiThredPartyPositionIndex);
                    if (AppUtil.validateOloUrl(LocationsMap.this, true, getResources().getBoolean(R.bool.is_third_party_sso_enabled),
                            multiThirdPartySSOModel.getLoggedUrl(), multiThirdPartySSOModel.getNonLoggedUrl(), "null", multiThirdPartySSOModel.getClientId())) {
                        Intent intent = new Intent(LocationsMap.this, OloSSO.class);
                        // NO_HISTORY keeps OloSSO off the back stack once the user leaves it;
                        // NEW_TASK and BROUGHT_TO_FRONT are added alongside.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.putExtra("MultiThiredParySsoApiPositionArg", multiThredPartyPositionIndex);
                        LocationsMap.this.startActivity(intent);
                    }
                }
            });

        }

    }



    /**** Decides whether a location is better than the current best one ****/
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Returns true when location should replace currentBestLocation: a null best always loses,
        // a null candidate never wins, a fix over two minutes newer wins and one over two minutes
        // older loses. Within two minutes accuracy (a radius in metres) decides: a more accurate
        // fix wins; a newer one wins if not less accurate, or if at most 200 m less accurate and
        // from the same provider. Example: 30 s newer, same provider, 150 m worse wins; 250 m
        // worse loses.
        final int TWO_MINUTES = 1000 * 60 * 2;

        if (currentBestLocation == null) {
            return true;
        }
        if (location == null) {
            return false;
        }

        // Times are in milliseconds and TWO_MINUTES is 120000, so a candidate 180000 ms newer wins
        // outright.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The float difference is truncated toward zero, so gaps under one metre, such as 0.6 or
        // -0.6, count as equal accuracy.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        String provider = location.getProvider();
        String currentBestProvider = currentBestLocation.getProvider();
        boolean isFromSameProvider;
        // Two null providers count as the same provider; a null and a non-null one do not.
        if (provider == null) {
            isFromSameProvider = currentBestProvider == null;
        } else {
            isFromSameProvider = (provider.equals(currentBestProvider));
        }

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Queries stores around one fixed location, given through the constructor rather than
     * execute's arguments, which doInBackground ignores.
     */
    private final class LocationStoreTask extends AsyncTask<Location, Void, Object> {

        private final Location location;
        /**
         * Result of this run; onPostExecute copies it to the activity only when it is non-empty.
         */
        List<Store> stores = null;

        public LocationStoreTask(Location location) {
            this.location = location;
        }

        private Object queryStoresByLocation() {
            try {
                // Runs on the background thread; any exception is returned as the result instead
                // of thrown, so onPostExecute can report it on the UI thread.
                stores = AppUtil.sPxAPI.nearbyLocations(LocationsMap.this, location.getLatitude(), location.getLongitude(), searchRadius, null, storeGroupCode);
                return null;
            } catch (Exception e) {
                return (e);
            }
        }

        @Override
        protected Object doInBackground(Location... locations) {
            return queryStoresByLocation();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A failed query shows AppUtil.mapError's text for the message and leaves the existing
            // markers in place.
            if (result instanceof Exception) {
                AppUtil.showToast(LocationsMap.this, AppUtil.mapError(LocationsMap.this, ((Exception) result).getMessage()), false);
            } else {
                // Markers are cleared before the result is checked, so a null or empty list leaves
                // the map with no markers.
                map.clear();
                if (stores != null) {
                    if (stores.size() == 0) {
                        return;
                    }
                    LocationsMap.this.stores = stores;
                    for (Store store : stores) {
                        Address mAddress = store.getAddress();
                        // Set and append location and address values to the last
                        // entry
                        StringBuilder address = new StringBuilder();
                        // The snippet becomes address1, a newline, then city, a comma, state and
                        // postal code, shown under the title in the marker's info window.
                        if (address.length() > 0)
                            address.append('\n');
                        address.append(mAddress.getAddress1());
                        if (address.length() > 0)
                            address.append('\n');
                        address.append(mAddress.getCity()).append(", ").append(mAddress.getStateProvince())
                                .append(" ").append(mAddress.getPostalCode());
                        // The title is the store name, which onInfoWindowClick later matches
                        // against stores to find the tapped store.
                        map.addMarker(new MarkerOptions().position(
                                new LatLng(store.getLatitude(), store.getLongitude())).title(
                                store.getName().toString()).snippet(address.toString()));
                    }
                }
            }
        }
    }

    /**
     * Same flow as LocationStoreTask, but searches around the activity's postalCode field as it
     * stands when the background work runs.
     */
    private final class PostalCodeStoreTask extends AsyncTask<Location, Void, Object> {

        List<Store> stores = null;

        private Object queryStoresByPostalCode() {
            try {
                stores = AppUtil.sPxAPI.nearbyLocationsForPostalCode(LocationsMap.this, postalCode, searchRadius, null, storeGroupCode);
                return null;
            } catch (Exception e) {
                return (e);
            }
        }

        @Override
        protected Object doInBackground(Location... locations) {
            return queryStoresByPostalCode();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // As in LocationStoreTask, errors keep the markers, while a successful empty result
            // wipes them and keeps the previous stores list.
            if (result instanceof Exception) {
                AppUtil.showToast(LocationsMap.this, AppUtil.mapError(LocationsMap.this, ((Exception) result).getMessage()), false);
            } else {
                map.clear();
                if (stores != null) {
                    if (stores.size() == 0) {
                        return;
                    }
                    LocationsMap.this.stores = stores;
                    for (Store store : stores) {
                        Address mAddress = store.getAddress();
                        // Set and append location and address values to the last
                        // entry
                        StringBuilder address = new StringBuilder();
                        if (address.length() > 0)
                            address.append('\n');
                        address.append(mAddress.getAddress1());
                        if (address.length() > 0)
                            address.append('\n');
                        address.append(mAddress.getCity()).append(", ").append(mAddress.getStateProvince())
                                .append(" ").append(mAddress.getPostalCode());
                        map.addMarker(new MarkerOptions().position(
                                new LatLng(store.getLatitude(), store.getLongitude())).title(
                                store.getName().toString()).snippet(address.toString()));
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        currentPosition = -1;
        // Clears the "locations_tab" preference that onCreate and onResume set to "2", when this
        // screen is left with Back.
        AppUtil.saveStringToPrefs(LocationsMap.this, "locations_tab", "");
        if (currentTask != null) {
            // A cancelled AsyncTask does not get onPostExecute, so no markers are drawn for a
            // screen that is closing.
            currentTask.cancel(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only stores the fix; nothing is redrawn until refreshLocation next runs.
        lastLocation = location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_map);

        // Store group code passed to both queries; reloaded in onResume.
        this.storeGroupCode = AppUtil.getLocationStoreGroupCode(this);

        // Restores the shared API client saved by onSaveInstanceState, so a recreated activity
        // gets it back.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        AppUtil.saveStringToPrefs(LocationsMap.this, "locations_tab", "2");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The "distance" preference holds the spinner index as text, not a distance.
        String distance = prefs.getString("distance", null);

        /** Check if Postal Code set in Shared Preference **/

        if (AppUtil.getStringToPrefs(this, "postal_Code") != null)
            postalCode = AppUtil.getStringToPrefs(this, "postal_Code");

        /**Get GPS Location services **/
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        titleTextView.setText(getResources().getString(R.string.locations_map_title));

        locationButton.setVisibility(View.VISIBLE);
        filterLabel.setVisibility(View.VISIBLE);
        distanceSpinner.setVisibility(View.VISIBLE);
        btn_drawerIcon.setVisibility(View.GONE);

        // The drawer is locked closed and its icon hidden, so this screen is navigated with the
        // bottom bar and buttons only.
        this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        boolean isBottomBarButtonEnabled = getResources().getBoolean(R.bool.is_bottombar_button_enabled);

        if (isBottomBarButtonEnabled) {

            LinearLayout bBar = (LinearLayout) findViewById(R.id.bottombar);

            bBar.setVisibility(View.VISIBLE);

        }

        // Computed before setupAccountButtons and fourthTabConfig, which both read it.
        signedIn = (AppUtil.sPxAPI != null) && AppUtil.sPxAPI.isSignedIn();
        locationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(LocationsMap.this, LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
            }
        });

        if (signedIn) {

            setupAccountButtons();

        } else {

            AppUtil.tab_Preferences(LocationsMap.this, false);

        }
         fourthTabConfig();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; everything that needs map happens in onMapReady.
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap mMap) {
                map = mMap;

                /****Use map object to enable Current Location feature in Map
                 * ****/
                if (ContextCompat.checkSelfPermission(LocationsMap.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(LocationsMap.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    // The my-location layer and the info-window handler are only set up when both
                    // permissions are already granted; otherwise the dialog is shown and
                    // onRequestPermissionsResult turns the layer on.
                    map.setMyLocationEnabled(true);
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick(Marker arg0) {
                            Store matchingStore = null;

                            // Takes the first store whose name equals the tapped marker's title;
                            // with duplicate names the first one wins, and with no match a null
                            // store is passed on.
                            for (Store store : stores) {
                                if (arg0.getTitle().equals(store.getName())) {
                                    matchingStore = store;
                                    break;
                                }
                            }

                            Intent intent = new Intent(LocationsMap.this, LocationsDetails.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("store", matchingStore);
                            intent.putExtras(bundle);
                            // Records under the "activity" preference that the details screen was
                            // opened from the map.
                            AppUtil.saveStringToPrefs(LocationsMap.this, "activity", "map");
                            startActivity(intent);
                        }
                    });
                    // Both permissions are granted here, so this registers GPS updates and runs
                    // refreshLocation.
                    checkLocationPermissions(LocationsMap.this);
                } else {
                    // The answer arrives in onRequestPermissionsResult with request code
                    // MULTIPLE_PERMISSIONS.
                    ActivityCompat.requestPermissions(LocationsMap.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION }, MULTIPLE_PERMISSIONS);
                }
            }
        });

        /** Populate distance Spinner filter with values **/

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.distance_array, R.layout.distance_filter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distanceSpinner.setAdapter(adapter);

        /** Set Index position of Spinner filter from Preferences **/

        if (!TextUtils.isEmpty(distance)) {

            // A non-numeric stored index falls back to the first item, index 0.
            int selectedItem = 0;
            try {
                selectedItem = Integer.parseInt(distance);
            } catch (Exception e) {
                e.printStackTrace();
                selectedItem = 0;
            }
            distanceSpinner.setSelection(selectedItem);

        }

        /** Set On Item Selected Listener **/

        distanceSpinner.setOnItemSelectedListener(new DistanceSpinnerListener());
        // Reads the position just restored so searchRadius matches the spinner before any query;
        // item text such as "10" becomes 10.0, and anything non-numeric gives 5.
        final int selectedPosition = distanceSpinner.getSelectedItemPosition();

        // Set Search radius map center point to match the filter selected

        try {
            searchRadius = Double.valueOf(distanceSpinner.getItemAtPosition(selectedPosition).toString());
        } catch (NumberFormatException e) {
            searchRadius = 5d;
        }

    }

    /**
     * On each pick it clears the markers, updates searchRadius, saves the index and reruns the
     * search when the map is ready and fine location is granted.
     */
    private final class DistanceSpinnerListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

            // Re Create Markers for every change in Spinner Filter
            if (map != null)
                map.clear();
            try {
                // A non-numeric item leaves the markers cleared, sets the radius to 5 and skips
                // both saving and the refresh.
                searchRadius = Double.valueOf(adapter.getItemAtPosition(position).toString());

                selectedDistanceIndex = position;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("distance", String.valueOf(selectedDistanceIndex));
                // commit writes synchronously, so a later onResume reads the new index.
                editor.commit();
                // Only fine location is checked here, while onResume and onMapReady require both
                // permissions.
                if (map != null && ContextCompat.checkSelfPermission(LocationsMap.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                    refreshLocation();

            } catch (NumberFormatException e) {
                // If filter value can not be parsed, simply use a default
                searchRadius = 5d;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Turns the my-location layer off while paused; onResume turns it back on when both
        // permissions are granted.
        if (map != null && map.isMyLocationEnabled()) {
            map.setMyLocationEnabled(false);
        }

    }

    // android M permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case MULTIPLE_PERMISSIONS: {
                // Only the first result is checked. It belongs to the first permission requested,
                // fine location.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Both permission requests are made from the onMapReady path, so map is
                    // already set here; this registers one-minute GPS updates, shows the layer and
                    // runs the first search.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, this);
                    map.setMyLocationEnabled(true);
                    refreshLocation();

                }
            }
            break;

        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Recomputed on every resume so the bottom bar set up below follows the current sign-in
        // state.
        signedIn = (AppUtil.sPxAPI != null) && AppUtil.sPxAPI.isSignedIn();

        this.storeGroupCode = AppUtil.getLocationStoreGroupCode(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            if (map != null && (!map.isMyLocationEnabled())) {
                map.setMyLocationEnabled(true);
            }
        }

        if (AppUtil.getStringToPrefs(this, "postal_Code") != null)
            postalCode = AppUtil.getStringToPrefs(this, "postal_Code");
        // If the saved index equals the spinner's position, setSelection below changes nothing and
        // the listener does not fire, so the search is rerun here; if they differ, setSelection
        // triggers DistanceSpinnerListener, which reruns it.
        int Index = Integer.valueOf(prefs.getString("distance", "0"));
        int selectedPosition = distanceSpinner.getSelectedItemPosition();

        if (Index == selectedPosition)
            try {

                // Any exception here, such as from a map that is not ready yet on first launch, is
                // swallowed by the empty catch; onMapReady runs the search later in that case.
                if (map != null)
                    map.clear();

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED)
                    refreshLocation();

            } catch (Exception ignored) {
            }

        // Puts the spinner back on the saved index.
        if (prefs.getString("distance", null) != null) {
            int selectedItem = Integer.valueOf(prefs.getString("distance", null));
            distanceSpinner.setSelection(selectedItem);
        }

        // Sets the "locations_tab" preference to "2" on each resume, as onCreate does.
        AppUtil.saveStringToPrefs(LocationsMap.this, "locations_tab", "2");
        if (signedIn) {
            setupAccountButtons();
        } else {
            AppUtil.tab_Preferences(LocationsMap.this, false);
        }
         fourthTabConfig();
    }

    /**
     * Provider on/off events are ignored; refreshLocation checks which provider is enabled each
     * time it runs.
     */
    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

    }

    @Override
    protected void onDestroy() {
        // Stops the GPS updates registered for this listener.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Saves the shared API client so onCreate can restore it when the activity is recreated.
        state.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
        super.onSaveInstanceState(state);
    }
}
