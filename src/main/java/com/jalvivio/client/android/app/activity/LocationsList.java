/*
 * Lists stores from the API, either near the device's location fix or near a searched city, postal
 * code or state, or lists the whole store group sorted by name when location can't be used. The
 * lifecycle methods, the search field, the cancel button and the distance spinner each start
 * AsyncTasks. Each task calls AppUtil.sPxAPI in the background, then on the UI thread replaces the
 * stores field and adds rows to locationItems through showStores, which the RecyclerAdapter
 * displays. Location permission is requested from onResume unless the stopPopup preference is set.
 * Fixes come from GPS and network listeners that remove themselves on the first update and then
 * start the nearby search. The search distance and spinner index sit in static fields and in the
 * "distance" preference.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvivio.client.android.api.GeoCodingCitySearchStatus;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.json.CitySearchDataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements SimpleGestureFilter.SwipeListener so that swipes reported by mDetector can hide or
 * show the search bar.
 */
@SuppressWarnings({"unchecked"})
public class LocationsList extends DrawerActivity implements SimpleGestureFilter.SwipeListener {

    // Spinner position last chosen in MyOnItemSelectedListener. Static, so every instance of the
    // screen shares it. The "distance" preference holds the same index as text.
    private static int selectedDistanceIndex;
    // Radius passed to the nearby and postal searches. It stays 0.0 until a spinner item that
    // parses as a number is selected. Because the field is static, the value outlives this
    // activity instance.
    private static double searchDistance;
    // Request code given to requestPermissions and matched in onRequestPermissionsResult; the two
    // must stay equal.
    public static final int MULTIPLE_PERMISSIONS = 10;
    // Rows the adapter shows, each a map with "NAME" and "DISTANCE" keys. The same list object is
    // handed to the adapter, so the code clears and refills it rather than assigning a new list.
    final List<Map<String, String>> locationItems = new ArrayList<>();
    // The whole store group from StoreGroupTask, sorted by name when listed, and loaded again by
    // each state search. It is static and shared; StateSearchTask keeps only state results whose
    // code is in this list.
    static List<Store> allStores;
    // Holds either the GPS provider's state or the state of any location provider, depending on
    // which method set it last. NearbyStoresTask and NearestStoreTask read it when they finish.
    public boolean isGPSEnabled = true;
    public RecyclerAdapter mAdapter;
    SharedPreferences preferences;
    /**
     * Checking whether city search is enabled or not
     */
    boolean citySearchEnabled;
    /**
     * Checking whether city state search is enabled or not
     */
    boolean citySearchStateEnabled;
    boolean isSignedIn;
    // Checked in this order by checkLocationPermissions, which collects the ones not yet granted
    // into one request.
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    // Store group code read in onCreate and again in onResume, and sent with the postal, nearby
    // and nearest searches. StoreGroupTask and StateSearchTask read the code again instead.
    private String storeGroupCode;
    /**
     * Determining current location of user
     */
    Location currentLocation;
    // Set when a row is clicked, from the saved last location or else currentLocation, and handed
    // to StateSearchTask from the search key handler.
    Location lastLocation;
    // Result of the last state search after matching against allStores and sorting by distance.
    private List<Store> filteredStores = null;
    // Stores behind the rows: a click at position i opens stores.get(i), so this list must be in
    // the same order as locationItems. Tasks replace it or clear and refill it.
    private List<Store> stores;
    EditText zipSearchEdittext;
    // Static so that it outlives the instance; onPause, onResume and the spinner listener set it
    // pressed again to mark this tab.
    private static ToggleButton locationBtn;
    private RecyclerView rvStores;
    Button btnCancel;
    ImageButton imgcancel;
    TextView txtNolocation;
    TextView txtNozipcode;
    TextView txtLocationServices;
    LinearLayout searchLayout;
    RelativeLayout no_ZipCodeLay;
    RelativeLayout locationServicesLay;
    RelativeLayout nolocationLay;
    TextView distanceLabel;
    ImageView fabMap;
    private LocationManager locationManager;
    // Non-null only while registered; stopLocationUpdates removes the listener and sets the field
    // back to null.
    private LocationListener gpsListener;
    private LocationListener networkListener;
    private SimpleGestureFilter mDetector;

    // Saves the API object so that onCreate can put it back into AppUtil.sPxAPI after the process
    // is recreated.
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
        super.onSaveInstanceState(outState);
    }

    /**
     * To Search the city as per the searched string
     *
     * @param citySearch - City String
     */
    final void searchCity(String citySearch, Context activityContext) {

        // City search needs the network, so when offline only a toast is shown and no task starts.
        if (AppUtil.isConnected(this)) {
            CitySearchTask task = new CitySearchTask(activityContext);
            task.execute(citySearch);
        } else {

            AppUtil.showToast(
                    this,
                    getResources().getString(R.string.not_connected),
                    true);

        }
    }

    // Adds rows without clearing first, so callers clear locationItems beforehand to keep row i
    // matched with stores.get(i). For an empty or null list it only refreshes the adapter, so
    // whatever rows are already there stay on screen.
    private void showStores(List<Store> stores) {
        if (stores == null || stores.size() == 0) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        // Each store gives one row, its name plus its distance formatted by
        // AppUtil.formatDistance. With three stores, three maps are appended in the list's order.
        for (Store result : stores) {
            Map<String, String> datum = new HashMap<String, String>();
            locationItems.add(datum);
            datum.put("NAME", result.getName());
            datum.put("DISTANCE", AppUtil.formatDistance(result.getDistance()));
            // The adapter is refreshed after each row is added, so a list of n stores gives n
            // refreshes. The null check covers calls made before onCreate creates the adapter.
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    // Requests any location permission not yet granted. For each permission already granted, it
    // fetches a fix and nearby stores, so with both granted that block runs twice. Returns false
    // when permissions had to be requested, and true otherwise.
    private boolean checkLocationPermissions(Activity act) {
        // Only permissions not yet granted go into this list; each granted permission triggers a
        // location lookup at once.
        List<String> listPermissionsNeeded = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            } else {
                currentLocation = AppUtil.getBestLocation(this, locationManager);
                stopLocationUpdates();
                gpsListener = createLocationListener();

                // Updates start before the age check. The fresh-fix branch below stops them before
                // the store search starts.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);

                // When the best known fix is too old, the list is reduced to a single "waiting for
                // location" row with an empty distance, and both GPS and network listeners are
                // registered. The first fix from either provider stops both listeners and starts
                // the nearby search.
                if (AppUtil.locationTooOld(currentLocation)) {
                    currentLocation = null;
                    locationItems.clear();
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
                    networkListener = createLocationListener();
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
                    Map<String, String> datum = new HashMap<String, String>();
                    locationItems.add(datum);
                    datum.put("NAME", getString(R.string.waiting_for_location_text));
                    datum.put("DISTANCE", "");
                    mAdapter.notifyDataSetChanged();
                } else {
                    stopLocationUpdates();
                    new NearbyStoresTask(currentLocation).execute();
                }
            }
        }

        // Any missing permission sends one request for all of them, answered in
        // onRequestPermissionsResult under MULTIPLE_PERMISSIONS.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(act, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    // Handles the answer to the request made by checkLocationPermissions. A grant repeats the
    // fix-or-wait logic of that method and then loads the store group; a denial still loads the
    // group, so the user sees a name-sorted list.
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // Only the first result is checked; it belongs to the first permission that was
                // still missing, coarse before fine in the permissions array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    currentLocation = AppUtil.getBestLocation(this, locationManager);
                    gpsListener = createLocationListener();
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
                    if (AppUtil.locationTooOld(currentLocation)) {
                        currentLocation = null;
                        locationItems.clear();
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
                        networkListener = createLocationListener();
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
                        Map<String, String> datum = new HashMap<String, String>();
                        locationItems.add(datum);
                        datum.put("NAME", getString(R.string.waiting_for_location_text));
                        datum.put("DISTANCE", "");
                        mAdapter.notifyDataSetChanged();
                    } else {
                        stopLocationUpdates();
                        new NearbyStoresTask(currentLocation).execute();
                    }
                    // The store group is loaded on every granted path.
                    StoreGroupTask groupTask = new StoreGroupTask();
                    groupTask.execute();
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The two conditions differ only in provider state, so together they start the
                    // store group load whenever fine location is denied. When fine location is
                    // granted, this branch loads nothing.
                    if ((ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) && isLocationProviderEnabled()) {
                        StoreGroupTask groupTask = new StoreGroupTask();
                        groupTask.execute();
                    } else if ((ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) && !isLocationProviderEnabled()) {
                        StoreGroupTask groupTask = new StoreGroupTask();
                        groupTask.execute();
                    }
                }
                // This flag is set after the permission dialog closes. onPause already reset it to
                // false when the dialog appeared, so the onResume that follows skips
                // checkLocationPermissions instead of asking again.
                AppUtil.saveBoolToPrefs(getApplicationContext(), "stopPopup", true);
                return;
            }
        }
    }

    // Each call builds a new listener. The first fix it receives removes both registered
    // listeners, saves the coordinates and starts one NearbyStoresTask, so a burst of updates
    // leads to one search.
    private LocationListener createLocationListener() {
        return new LocationListener() {

            @Override
            public void onLocationChanged(Location loc) {
                stopLocationUpdates();
                currentLocation = loc;

                AppUtil.updateMyLocation(getApplicationContext(),
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude());

                // The search runs in the background; a failed search is ignored and the fix stays
                // saved.
                new NearbyStoresTask(currentLocation).execute();
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
            }
        };
    }

    // Can be called any number of times. After the first call both fields are null and nothing
    // more is removed; a null locationManager is skipped.
    private void stopLocationUpdates() {
        if (locationManager != null) {
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
                gpsListener = null;
            }
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
                networkListener = null;
            }
        }

    }

    /**
     * Checks whether the GPS or the network location provider is allowed
     */
    final boolean isLocationProviderEnabled() {
        // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of provider names, so a substring
        // test on "gps" or "network" shows whether either provider is on.
        String providers = Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return providers.contains(LocationManager.GPS_PROVIDER)
                || providers.contains(LocationManager.NETWORK_PROVIDER);
    }

    // Same settings lookup as isLocationProviderEnabled, but true only when the GPS provider is
    // listed; with only network location on, this returns false.
    final boolean isGpsProviderEnabled() {
        String providers = Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return providers.contains(LocationManager.GPS_PROVIDER);

    }

    // Each touch goes to the gesture filter before normal dispatch, so swipes are noticed even
    // over the list and the search field. The filter's return value is ignored, so touches still
    // reach the views.
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        mDetector.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    // Direction 1 hides the search bar and direction 2 shows it; any other value leaves it as it
    // is.
    @Override
    public void onSwipe(int direction) {
        switch (direction) {
            case 1:
                searchLayout.setVisibility(View.GONE);
                break;
            case 2:
                searchLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sets portrait orientation again after each configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Builds the screen inside the drawer frame and wires the search field, cancel button, map
    // button, list clicks and distance spinner. It makes no request of its own; onStart and
    // onResume load the data, and the adapter is created here before they run.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.storeGroupCode = AppUtil.getLocationStoreGroupCode(this);

        // Puts back the API object written by onSaveInstanceState, so calls through AppUtil.sPxAPI
        // work after the process is recreated.
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
                AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
            }
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mDetector = new SimpleGestureFilter(LocationsList.this, this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // Records this screen as tab "1" in preferences; onResume writes the same value again.
        AppUtil.saveStringToPrefs(this, "locations_tab", "1");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.locations_list, null, false);
        titleTextView.setText(getResources().getString(R.string.locations_list_title));
        filter_label.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        // The list layout goes in at index 0, below any views the frame already holds.
        frameLayout.addView(view, 0);
        rvStores = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvStores.setHasFixedSize(true);
        rvStores.setLayoutManager(mLayoutManager);
        rvStores.setItemAnimator(new DefaultItemAnimator());

        // To check whether location is enabled in phone or not
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        zipSearchEdittext = (EditText) findViewById(R.id.ed_Search);
        btnCancel = findViewById(R.id.btn_cancel);
        imgcancel = findViewById(R.id.ed_cancel);
        txtNolocation = findViewById(R.id.no_locations);
        txtNozipcode = findViewById(R.id.no_zip_locations);
        txtLocationServices = findViewById(R.id.no_location_service);
        searchLayout = findViewById(R.id.search_bar);
        no_ZipCodeLay = findViewById(R.id.no_zipcode_location_lay);
        nolocationLay = findViewById(R.id.no_location_lay);
        locationServicesLay = findViewById(R.id.no_location_service_lay);
        distanceLabel = (TextView) findViewById(R.id.distance_label);
        fabMap = findViewById(R.id.fab_places);

        // An empty field clears the saved postal code, so a code left over from an earlier search
        // is not kept.
        if (zipSearchEdittext.getText().toString().trim().length() == 0)
            AppUtil.saveStringToPrefs(this, "postal_Code", null);

        // City state search
        citySearchStateEnabled = this.getResources().getBoolean(R.bool.is_citystate_search_enabled);
        citySearchEnabled = this.getResources().getBoolean(R.bool.is_city_search_enabled);

        // set the Selected Tab
        locationBtn = (ToggleButton) findViewById(R.id.locationbtn);
        // The locations tab stays pressed and can't be clicked, because this screen is already
        // showing.
        locationBtn.setPressed(true);
        locationBtn.setClickable(false);
        tabUI();

        // Focus shows the cancel button and disables the distance spinner until the search ends or
        // is cancelled.
        zipSearchEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    btnCancel.setVisibility(View.VISIBLE);
                    spinner.setEnabled(false);
                    zipSearchEdittext.setGravity(Gravity.LEFT);
                }
            }
        });

        // The clear icon appears as soon as the field holds text; the clear icon's own click hides
        // it again.
        zipSearchEdittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (zipSearchEdittext.length() > 0) {
                    imgcancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clears the text without starting a search and keeps the keyboard open for new input.
        imgcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipSearchEdittext.setText("");
                imgcancel.setVisibility(View.GONE);
                zipSearchEdittext.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(zipSearchEdittext,
                        InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Only the search key is handled, and the handler returns false in every case, so the
        // editor's default handling still runs. The trimmed text is saved as "postal_Code" before
        // the search is chosen.
        zipSearchEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    zipSearchEdittext.clearFocus();
                    spinner.setEnabled(true);

                    //Hide the Layout when the search text area is clicked
                    locationServicesLay.setVisibility(View.GONE);
                    // Clears the Calculated distances and stores from the adapter
                    locationItems.clear();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(zipSearchEdittext.getWindowToken(), 0);
                    AppUtil.saveStringToPrefs(LocationsList.this, "postal_Code", zipSearchEdittext.getText().toString().trim());

                    // Blank or all-space input starts no location search. With sign-in refresh
                    // enabled, a custom dialog is shown. Otherwise, with the GPS provider on, a
                    // plain alert is shown. With GPS off, the whole store group is loaded and
                    // sorted by name.
                    if (zipSearchEdittext.getText().toString().trim().length() == 0) {
                        if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled)) {
                            CustomDialogModal.newInstance(LocationsList.this, "Zip/Postal code cannot be empty", "OK",
                                    CustomDialogModal.DialogType.ALERT, new DialogClickListner() {
                                        @Override
                                        public void onClick(int id, Dialog alert, String optionalMessage) {

                                            if (id == R.id.okButton) {
                                                alert.dismiss();
                                            }

                                        }
                                    });
                        } else {
                            if (isGpsProviderEnabled()) {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(LocationsList.this);
                                builder1.setMessage("Zip/Postal code cannot be empty");
                                builder1.setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {


                                            }
                                        });

                                AlertDialog alert11 = builder1.create();
                                alert11.show();
                                return false;
                            }
                            StoreGroupTask groupTask = new StoreGroupTask();
                            groupTask.execute();
                        }
                        return false;

                    }

                    // Chooses the search from the text when city/state search is enabled. Example
                    // with both flags on: "Springfield" (non-digit, longer than 2) goes to city
                    // search, "TX" (exactly 2, non-digit) to state search, and "90210" or "a" to
                    // postal search. With city search off, only two-letter non-digit text leaves
                    // the postal path.
                    if (zipSearchEdittext.length() > 0) {

                        // Not showing No zip data Found in Locations List
                        no_ZipCodeLay.setVisibility(View.GONE);
                        if (zipSearchEdittext.getText().toString().length() > 0) {
                            if (citySearchStateEnabled) {
                                // City and postal searches set showdistance true and
                                // showdistancestate false in preferences before starting.
                                if (citySearchEnabled && (zipSearchEdittext.getText().toString().length() > 2) && (!TextUtils.isDigitsOnly(zipSearchEdittext.getText().toString()))) {
                                    AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", true);
                                    AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", false);
                                    searchCity(zipSearchEdittext.getText().toString(), LocationsList.this);
                                } else if ((zipSearchEdittext.getText().toString().length() == 2) && (!TextUtils.isDigitsOnly(zipSearchEdittext.getText().toString()))) {
                                    if (isLocationProviderEnabled()) {
                                        if ((ContextCompat.checkSelfPermission(LocationsList.this,
                                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                            AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", true);
                                        } else {
                                            AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", false);
                                        }
                                    } else {
                                        AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", false);
                                    }
                                    StateSearchTask task = new StateSearchTask(zipSearchEdittext.getText().toString().trim(), lastLocation);
                                    task.execute();
                                } else {
                                    AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", true);
                                    AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", false);
                                    PostalSearchTask postalSearchTask = new PostalSearchTask();
                                    postalSearchTask.execute();
                                }
                            } else {
                                AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", true);
                                AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", false);
                                PostalSearchTask postalSearchTask = new PostalSearchTask();
                                postalSearchTask.execute();
                            }
                        } else {
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", true);
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", false);
                            new NearbyStoresTask(lastLocation).execute();
                        }
                    }
                    return false;
                }
                return false;
            }
        });

        // Resets the search field and goes back to location-based results, or to the name-sorted
        // group list when GPS or fine permission is missing.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 3.0 and older the field stays left-aligned with a hint; newer
                // versions center it.
                if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {

                    zipSearchEdittext.setGravity(Gravity.LEFT);
                    zipSearchEdittext.setHint("Search by ZIP");
                } else {
                    zipSearchEdittext.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                }
                zipSearchEdittext.setText("");
                zipSearchEdittext.clearFocus();
                btnCancel.setVisibility(View.GONE);
                spinner.setEnabled(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(zipSearchEdittext.getWindowToken(), 0);
                imgcancel.setVisibility(View.GONE);
                no_ZipCodeLay.setVisibility(View.GONE);
                // The cleared field's text, now empty, is saved as the postal code.
                AppUtil.saveStringToPrefs(LocationsList.this, "postal_Code", zipSearchEdittext.getText().toString().trim());
                Location location = AppUtil.getMyLastLocation(LocationsList.this);
                if (location == null)
                    location = currentLocation;
                // Clears the Calculated distances and stores from the adapter
                locationItems.clear();
                // The rows are emptied before the next search, so a new result is not added after
                // stale rows.
                mAdapter.notifyDataSetChanged();
                //To check whether gps is enabled or not
                if (isGPSEnabled && ContextCompat.checkSelfPermission(LocationsList.this, Manifest.permission.ACCESS_FINE_LOCATION) != -1) {

                    new NearbyStoresTask(location).execute();
                } else {
                    locationServicesLay.setVisibility(View.VISIBLE);
                    StoreGroupTask groupTask = new StoreGroupTask();
                    groupTask.execute();

                }
            }

        });

        // Opens the map view of the locations, reordering an existing map activity to the front if
        // there is one.
        fabMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapActivityIntent = new Intent(LocationsList.this, LocationsMap.class);
                mapActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mapActivityIntent);
            }
        });

        // Left-align the search field and show its hint on Android 3.0 and older
        if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {

            zipSearchEdittext.setGravity(Gravity.LEFT);
            zipSearchEdittext.setText("");
            zipSearchEdittext.setHint("Search by ZIP");
            zipSearchEdittext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search, 0, 0, 0);
        }
        // With the bottom bar hidden, the map button gets a 20-pixel right and bottom margin
        // instead.
        if (this.getResources().getBoolean(R.bool.is_bottombar_button_enabled)) {
            LinearLayout lrBottomHolder = findViewById(R.id.bottombar);
            lrBottomHolder.setVisibility(View.VISIBLE);

        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fabMap.getLayoutParams();
            params.setMargins(0, 0, 20, 20);
            fabMap.setLayoutParams(params);
        }

        stores = new ArrayList<Store>();

        currentLocation = null;


        // This settings-based GPS check replaces the earlier LocationManager value and is what the
        // adapter gets at construction.
        isGPSEnabled = isGpsProviderEnabled();

        // The adapter binds the "NAME" and "DISTANCE" values of each map to the two text views, in
        // the same order as the keys.
        mAdapter = new RecyclerAdapter(this, locationItems, R.layout.location_item, new String[]{"NAME",
                "DISTANCE"},
                new int[]{R.id.location_name, R.id.location_distance}, stores, isGPSEnabled);
        rvStores.setAdapter(mAdapter);

        // Opens the details screen for the row's store. The position indexes the stores field, so
        // it assumes rows were built from that same list in order; an empty or null list ignores
        // the click.
        mAdapter.setOnItemClickListener(new RecyclerAdapter.ClickListener() {
            public void onItemClick(int position, View view) {
                if (stores == null) {
                    return;
                } else {
                    if (stores.size() == 0) return;
                }
                Store result = stores.get(position);

                // The saved last location is preferred, with currentLocation as the fallback; it
                // may still be null.
                lastLocation = AppUtil.getMyLastLocation(LocationsList.this);
                if (lastLocation == null)
                    lastLocation = currentLocation;
                
                Intent intent = new Intent(LocationsList.this, LocationsDetails.class);
                Bundle bundle = new Bundle();

                    //For a search -- Add the store & the store's lat and long
                    if (zipSearchEdittext.getText().length() > 0) {
                        bundle.putSerializable("store", result);
                        bundle.putDouble("last_location_long", result.getLongitude());
                        bundle.putDouble("last_location_lat", result.getLatitude());
                    }
                    // Without a search -- Add the store & the last location lat and long
                 else {
                    bundle.putSerializable("store", result);

                    if (lastLocation != null) {
                        bundle.putDouble("last_location_long", lastLocation.getLongitude());
                        bundle.putDouble("last_location_lat", lastLocation.getLatitude());
                    }
                }

                // The "activity" preference "list" records which screen opened the details.
                intent.putExtras(bundle);
                AppUtil.saveStringToPrefs(LocationsList.this, "activity", "list");
                startActivity(intent);

            }
        });

        // To set Array using values in arrays file
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.distance_array,
                R.layout.distance_filter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Items come from R.array.distance_array; selecting one stores its index and reruns the
        // current search.
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

    }

    // Orders stores by ascending distance. Example: 1.0 against 2.5 gives -1, so the 1.0 store
    // comes first. A null distance compares equal to anything, so such stores keep their relative
    // place under Collections.sort, which is stable.
    public class ListComparator implements Comparator<Store> {
        @Override
        public int compare(Store firstStore, Store secondStore) {

            if ((firstStore.getDistance() == null) || secondStore.getDistance() == null)
                return 0;

            Double distance1 = firstStore.getDistance();
            Double distance2 = secondStore.getDistance();
            if (distance1.compareTo(distance2) < 0) {
                return -1;

            } else if (distance1.compareTo(distance2) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    // Loads the whole store group for the current group code. The result always goes into
    // allStores. The visible list is replaced only when location can't be used; otherwise
    // distance-based tasks fill the list.
    final class StoreGroupTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... paramObjects) {
            return loadStores();
        }

        /**
         * Returns the list, null when cancelled, or the caught exception, so onPostExecute can
         * tell the three cases apart by type.
         */
        private Object loadStores() {
            try {
                if (!isCancelled()) {
                    return AppUtil.sPxAPI.getStoresByStoreGroup(LocationsList.this, AppUtil.getLocationStoreGroupCode(LocationsList.this));
                }
                return null;
            } catch (Exception ex) {
                return ex;
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // An error is shown as a toast with the exception's text, and the list is left as it
            // was.
            if (result instanceof Exception) {
                AppUtil.showToast(
                        LocationsList.this,
                        result.toString(),
                        true);
            } else if (result != null && result instanceof List) {
                allStores = (List<Store>) result;
                spinner.setEnabled(true);
                // PERMISSION_DENIED is -1, so the group replaces the list when providers are off
                // or fine location is denied.
                if (!isLocationProviderEnabled() || ContextCompat
                        .checkSelfPermission(LocationsList.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == -1) {
                    // Sorted by name, ignoring case, because without a location the stores have no
                    // distance to sort by.
                    Collections.sort(allStores, new Comparator<Store>() {
                        @Override
                        public int compare(Store store1, Store store2) {
                            return store1.getName().compareToIgnoreCase(
                                    store2.getName());
                        }
                    });
                    locationItems.clear();
                    stores = allStores;
                    distanceLabel.setVisibility(View.GONE);
                    if (stores != null)
                        showStores(stores);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Clears only the reference. A later row click then finds stores null and does
                // nothing.
                stores = null;
            }
        }
    }

    // Searches stores by a two-letter state or province code, keeps only those in the store group
    // and shows them by distance.
    final class StateSearchTask extends AsyncTask<Void, Void, Object> {
        private String statecode;
        Location locationTemp;

        private StateSearchTask(String state, Location location) {
            this.statecode = state;
            this.locationTemp = location;
        }

        /**
         * Fallback order for the origin: the location given, then the saved last location, then
         * currentLocation.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (locationTemp == null)
                locationTemp = AppUtil.getMyLastLocation(LocationsList.this);
            if (locationTemp == null)
                locationTemp = currentLocation;

        }

        @Override
        protected Object doInBackground(Void... paramObjects) {
            return loadStates();
        }

        private Object loadStates() {
            Object result = null;
            try {
                // The maximum number of results comes from the favorite_store_max_locations
                // integer resource.
                int maxLocations = getResources()
                        .getInteger(R.integer.favorite_store_max_locations);
                // The store group is loaded again here so that onPostExecute matches against a
                // current allStores.
                if (!isCancelled()) {
                    isGPSEnabled = isGpsProviderEnabled();
                    allStores = AppUtil.sPxAPI.getStoresByStoreGroup(LocationsList.this, AppUtil.getLocationStoreGroupCode(LocationsList.this));

                    // Real coordinates are sent only with GPS on and fine location granted;
                    // otherwise 0, 0 is sent. locationTemp can still be null here, and the
                    // exception is then returned as the result.
                    if (isGPSEnabled) {
                        if ((ContextCompat.checkSelfPermission(LocationsList.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            // The activity's stores list is emptied and then filled here in the
                            // background; onPostExecute clears it and refills it with the filtered
                            // results.
                            stores.clear();
                            result = AppUtil.sPxAPI.locationsForStateProvinceList(
                                    LocationsList.this, locationTemp.getLatitude(),
                                    locationTemp.getLongitude(), (long) maxLocations,
                                    statecode.toUpperCase(), null);
                        } else {
                            result = AppUtil.sPxAPI.locationsForStateProvinceList(
                                    LocationsList.this, 0, 0, (long) maxLocations,
                                    statecode.toUpperCase(), null);
                        }
                    } else {
                        result = AppUtil.sPxAPI.locationsForStateProvinceList(
                                LocationsList.this, 0, 0, (long) maxLocations,
                                statecode.toUpperCase(), null);

                    }


                    // A null answer returns at once, and onPostExecute then does nothing.
                    if (result == null) {
                        return result;
                    }

                    if (!((List<Store>) result).isEmpty())
                        stores.addAll((List<Store>) result);
                }
            } catch (Exception ex) {
                result = ex;
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // On error the stores list is emptied and the adapter refreshed, and the rows are left
            // as they were.
            if (result instanceof Exception) {
                if (stores != null)
                    stores.clear();
            } else if (result instanceof PxException) {
                if (stores != null)
                    stores.clear();
            } else {
                if (result != null && result instanceof List) {

                    List<Store> stores;
                    stores = (List<Store>) result;
                    filteredStores = new ArrayList<Store>();

                    // Keeps only state results whose trimmed code appears in allStores (the store
                    // group, loaded by the search). Example: results " 101" and "205", with
                    // allStores holding "101", keep only 101. A code listed twice in allStores
                    // adds the store twice.
                    if ((allStores != null) && (stores != null)) {
                        for (int i = 0; i < stores.size(); i++) {
                            for (int j = 0; j < allStores.size(); j++) {
                                if (allStores.get(j).getCode()
                                        .trim()
                                        .equals(stores.get(i)
                                                .getCode()
                                                .trim())) {
                                    Store store = stores.get(i);
                                    if (store.getDistance() == null) {
                                        store.setDistance(0d);
                                    }
                                    filteredStores.add(store);
                                }
                            }
                        }
                    }
                    // Without providers or fine permission the distance label is hidden, although
                    // the results are still sorted by distance.
                    if (!isLocationProviderEnabled() || ContextCompat
                            .checkSelfPermission(LocationsList.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) == -1) {
                        distanceLabel.setVisibility(View.GONE);
                    }
                    // Missing distances were set to 0.0 above, so the comparator never sees null
                    // here and such stores sort first.
                    Collections.sort(filteredStores, new ListComparator());
                    // Cleared and refilled rather than reassigned, so the list object the stores
                    // field points to stays the same.
                    LocationsList.this.stores.clear();
                    LocationsList.this.stores.addAll(filteredStores);
                    showStores(LocationsList.this.stores);
                }
                return;
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    // Stops location updates while the screen is hidden. Resets stopPopup so the next onResume
    // asks for permissions again.
    @Override
    protected void onPause() {
        super.onPause();
        if (stores != null)
            stores.clear();
        locationBtn.setPressed(true);
        stopLocationUpdates();
        AppUtil.saveBoolToPrefs(getApplicationContext(), "stopPopup", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.saveBoolToPrefs(getApplicationContext(), "stopPopup", false);
    }

    // Both lists are emptied before onResume reloads them. The location-services panel shows
    // unless providers are on and fine location is granted.
    @Override
    protected void onStart() {
        super.onStart();
        isGPSEnabled = isGpsProviderEnabled();
        stores.clear();
        locationItems.clear();
        if (isLocationProviderEnabled() && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != -1) {
            locationServicesLay.setVisibility(View.GONE);
        } else {
            locationServicesLay.setVisibility(View.VISIBLE);
        }
    }

    // Reloads the list for the current state of the search text, location providers and
    // permission. It refreshes the bottom tabs, and tells the adapter whether distances can be
    // shown.
    @Override
    public void onResume() {
        super.onResume();
        if (locationItems != null)
            locationItems.clear();
        mAdapter.notifyDataSetChanged();
        // Skips the permission check when stopPopup is true, which onRequestPermissionsResult sets
        // after answering a request.
        boolean stopPopup = AppUtil.getBoolToPrefs(getApplicationContext(), "stopPopup");
        if (!stopPopup)
            checkLocationPermissions(this);

        this.storeGroupCode = AppUtil.getLocationStoreGroupCode(this);

        if (zipSearchEdittext.getText().toString().trim().length() == 0)
            AppUtil.saveStringToPrefs(this, "postal_Code", null);

        // With providers off, the location-services panel replaces the no-locations panel.
        if (!isLocationProviderEnabled()) {
            locationServicesLay.setVisibility(View.VISIBLE);
            nolocationLay.setVisibility(View.GONE);
        }
        // The reload runs only after a distance index has been saved, that is after the spinner
        // listener has run at least once.
        if ((preferences.getString("distance", null) != null)) {
            int searchDistance = Integer.valueOf(preferences.getString("distance", null));
            if (searchDistance == spinner.getSelectedItemPosition()) {
                isGpsProviderEnabled();
            }
            isGPSEnabled = isLocationProviderEnabled();
            locationItems.clear();
            stores.clear();
            mAdapter.notifyDataSetChanged();
            //To check whether gps is enabled or not
            if (isGPSEnabled && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == 0)) {

                // The store group is loaded unless the search below fails
                boolean loadStoreGroup = true;
                // Alongside the list search, a check-in search within the check_in_distance
                // resource radius saves the first returned store's code.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationServicesLay.setVisibility(View.GONE);

                    // To check for the stores within the check-in distance for showing store pop up
                    Location location = AppUtil.getMyLastLocation(LocationsList.this);
                    if (location == null)
                        location = currentLocation;
                    NearestStoreTask task = new NearestStoreTask(location,
                            Double.parseDouble(this.getResources().getString(R.string.check_in_distance)));
                    task.execute();


                    try {
                        if (zipSearchEdittext.length() > 0) {
                            // Not showing No zip data Found in Locations List
                            no_ZipCodeLay.setVisibility(View.GONE);
                            if (zipSearchEdittext.getText().toString().length() > 0) {
                                if (citySearchStateEnabled) {
                                    // Unlike the search key handler, the city branch here accepts
                                    // length 2. With city search on, a two-letter entry goes to
                                    // city search, and the state branch is reached only when city
                                    // search is off.
                                    if (citySearchEnabled && (zipSearchEdittext.getText().toString().length() >= 2) && (!TextUtils.isDigitsOnly(zipSearchEdittext.getText().toString()))) {
                                        AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", true);
                                        AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", false);
                                        searchCity(zipSearchEdittext.getText().toString(), this);
                                    } else if ((zipSearchEdittext.getText().toString().length() == 2) && (!TextUtils.isDigitsOnly(zipSearchEdittext.getText().toString()))) {
                                        if (isLocationProviderEnabled()) {
                                            if ((ContextCompat.checkSelfPermission(this,
                                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                                AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", true);
                                            }
                                        }
                                        // Here showdistance is set false for every state search,
                                        // after showdistancestate may have been set true.
                                        AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", false);
                                        StateSearchTask task1 = new StateSearchTask(zipSearchEdittext.getText().toString().trim(),
                                                location);
                                        task1.execute();
                                    } else {
                                        AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", true);
                                        AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", false);
                                        PostalSearchTask postalSearchTask = new PostalSearchTask();
                                        postalSearchTask.execute();
                                    }
                                } else {
                                    AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", true);
                                    AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", false);
                                    PostalSearchTask postalSearchTask = new PostalSearchTask();
                                    postalSearchTask.execute();
                                }
                            } else {
                                AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", true);
                                AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", false);
                                new NearbyStoresTask(location).execute();
                            }
                            zipSearchEdittext.setSelected(false);
                        } else {
                            nolocationLay.setVisibility(View.GONE);
                            locationServicesLay.setVisibility(View.GONE);
                            // Show the distance when the page loads
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", true);
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", false);
                            // No search text: distances are shown and the nearby search runs from
                            // the saved or current location.
                            new NearbyStoresTask(location).execute();
                        }
                    } catch (Exception e) {
                        // If anything in the search block throws, the group load is skipped; the
                        // tasks already started keep running.
                        loadStoreGroup = false;
                    }
                }
                // The group load runs after the distance search has been started, so allStores is
                // filled for later matching.
                if (loadStoreGroup) {
                    StoreGroupTask groupTask = new StoreGroupTask();
                    groupTask.execute();
                }
            } else {
                // Location can't be used here. Search text still runs a postal search; with an
                // empty field, only the store group is loaded.
                try {
                    if (zipSearchEdittext.length() > 0) {
                        // Not showing No zip data Found in Locations List
                        no_ZipCodeLay.setVisibility(View.GONE);
                        PostalSearchTask postalSearchTask = new PostalSearchTask();
                        postalSearchTask.execute();
                        zipSearchEdittext.setSelected(false);
                    } else {
                        // The group loads when fine location is granted with providers off, or
                        // denied with providers on. Example: denied with providers off loads
                        // nothing on this path.
                        if ((ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && !isLocationProviderEnabled() || (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) && isLocationProviderEnabled()) {
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistance", false);
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "showdistancestate", false);
                            StoreGroupTask groupTask = new StoreGroupTask();
                            groupTask.execute();
                        }
                        locationServicesLay.setVisibility(View.VISIBLE);
                        nolocationLay.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if ((preferences.getString("distance", null) != null)) {
            // Restores the saved spinner position. When it differs from the current one,
            // MyOnItemSelectedListener runs and searches again.
            spinner.setSelection(Integer.valueOf(preferences.getString("distance", null)));
        }
        locationBtn.setPressed(true);
        AppUtil.saveStringToPrefs(this, "locations_tab", "1");

        tabUI();

        currentPosition = -1;
        isGPSEnabled = isGpsProviderEnabled();
        // PERMISSION_GRANTED is 0; the adapter shows distances only with providers on and fine
        // location granted.
        if (isLocationProviderEnabled() && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
            mAdapter.setisGpsEnabled(true);
        } else {
            mAdapter.setisGpsEnabled(false);
        }
        loadMenu();

    }

    // Sets up the bottom bar: signed-in users get account and home buttons; otherwise
    // AppUtil.tab_Preferences configures the tabs. The fourth tab is then configured in both
    // cases.
    public void tabUI() {

        // A null API object counts as signed out.
        isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        //SignedIn Users
        if (isSignedIn) {
            Button btnHome, btnBalance;
            btnBalance = (Button) findViewById(R.id.accountbtn);
            btnBalance.setVisibility(View.VISIBLE);
            btnBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent balanceActivityIntent = new Intent(LocationsList.this, Balance.class);
                    balanceActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(balanceActivityIntent);
                }
            });
            btnHome = (Button) findViewById(R.id.homebtn);
            btnHome.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent homeActivityIntent = new Intent(LocationsList.this, Home.class);
                    homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(homeActivityIntent);
                }
            });
        } else {

            AppUtil.tab_Preferences(this, false);
        }

        // 4th tab config
        fourthTabConfig();
    }

    /**
     * Configures the fourth bottom bar tab
     */

    public void fourthTabConfig() {
        // Only one button is set up, in this order of precedence: rewards (flag on and signed in),
        // third-party SSO, the OLO SSO button, then the embedded browser button.
        Boolean isThirdPartySsoEnabled = new Boolean(getResources().getBoolean(R.bool.is_third_party_sso_enabled));

        Button btnThirdPartySso = (Button) findViewById(R.id.tgRewardYourself);
        if (this.getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled) && AppUtil.sPxAPI.isSignedIn()) {
            btnThirdPartySso.setVisibility(View.VISIBLE);
            btnThirdPartySso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent rewardYourselfIntent = new Intent(LocationsList.this, RewardYourself.class);
                    rewardYourselfIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(rewardYourselfIntent);

                }
            });
        } else if (isThirdPartySsoEnabled) {
            btnThirdPartySso = (Button) findViewById(R.id.btnThirdPartySso);
            btnThirdPartySso.setVisibility(View.VISIBLE);
            btnThirdPartySso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The SSO entry's position comes from a string resource; it selects the model
                    // and is passed on to OloSSO as an extra.
                    int currentIndex = AppUtil.parseInt(getResources().getString(R.string.bottom_bar_third_party_sso_index_position));
                    MultiThirdPartySSOModel model = null;
                    model = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(currentIndex);

                    // The activity starts only when AppUtil.validateOloUrl accepts the model's
                    // URLs and client id.
                    Boolean isValidUrl = AppUtil.validateOloUrl(LocationsList.this, true,
                            getResources().getBoolean(R.bool.is_third_party_sso_enabled),
                            model.getLoggedUrl(), model.getNonLoggedUrl(),
                            "null", model.getClientId());

                    if (isValidUrl) {
                        Intent oloFaq = new Intent(LocationsList.this, OloSSO.class);
                        oloFaq.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        oloFaq.putExtra("MultiThiredParySsoApiPositionArg", currentIndex);

                        startActivity(oloFaq);
                    }

                }
            });
        } else {

            // To check whether embedded browser is enabled or not for showing without Login or sign in
            Button embeddedBrowserBtn = (Button) findViewById(R.id.embeddedbrowserbtn);
            Boolean isEmbeddedBrowserEnabled = getResources().getBoolean(R.bool.embedded_browser_enabled);
            Boolean isOloConfigurationEnabled = getResources().getBoolean(R.bool.is_olo_configuration_enabled);
            // To check whether OLO Login for multiple SSO is enabled or not for showing without Login and sign in
            Button oloSsoBtn = (Button) findViewById(R.id.olossobtn);

            // The OLO SSO button takes precedence over the embedded browser button
            if (isOloConfigurationEnabled) {
                oloSsoBtn.setVisibility(View.VISIBLE);
                oloSsoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Validates the OLO URLs, redirect and client id from resources before
                        // launching; when validation fails, the click does nothing.
                        Boolean isValidUrl = AppUtil.validateOloUrl(LocationsList.this, true,
                                getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                                getResources().getString(R.string.olo_loggedin_url),
                                getResources().getString(R.string.olo_non_loggedin_url),
                                getResources().getString(R.string.olo_redirect_uri),
                                getResources().getString(R.string.olo_sso_client_id));

                        if (isValidUrl) {
                            // To clear previous data
                            AppUtil.saveStringToPrefs(getApplicationContext(), "dash_index", null);

                            Intent oloFaq = new Intent(LocationsList.this, OloSSO.class);
                            oloFaq.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(oloFaq);
                        }
                    }
                });

            } else if (isEmbeddedBrowserEnabled) {
                embeddedBrowserBtn.setVisibility(View.VISIBLE);
                embeddedBrowserBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // To clear previous data
                        AppUtil.saveStringToPrefs(getApplicationContext(), "dash_index", null);

                        // With multi-SSO configured, MultiSSO opens without URL validation;
                        // otherwise EmbeddedBrowser opens only when URLValidation accepts the URL.
                        URLValidation urlValidation = new URLValidation(LocationsList.this);
                        // To check with single embedded browser url or multiple embedded browser url
                        if (getResources().getBoolean(R.bool.is_multisso_configured)) {
                            Intent embeddedIntent = new Intent(LocationsList.this, MultiSSO.class);
                            embeddedIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(embeddedIntent);
                        } else {
                            if (urlValidation.validateUrl()) {
                                Intent embeddedIntent = new Intent(LocationsList.this, EmbeddedBrowser.class);
                                embeddedIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(embeddedIntent);
                            }
                        }
                    }
                });
            }
        }

    }

    // Saves the chosen distance and reruns whichever search matches the current text and location
    // state.
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            final Location location = AppUtil.getMyLastLocation(LocationsList.this);
            // Rows are cleared only when GPS is on and fine location is granted; in other cases
            // the old rows stay until a task replaces them.
            if (isGpsProviderEnabled() && ContextCompat.checkSelfPermission(LocationsList.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                // Clears the Calculated distances and stores from the adapter
                locationItems.clear();
            }
            // Not showing No zip data Found in Locations List
            no_ZipCodeLay.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            selectedDistanceIndex = pos;
            // commit writes synchronously, so onResume reads the new index even when it runs right
            // after this.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("distance", String.valueOf(selectedDistanceIndex));
            editor.commit();
            locationBtn.setPressed(true);
            Location newLocation = location;
            if (newLocation == null)
                newLocation = currentLocation;
            try {
                // The item's text becomes the radius; for example "10" gives 10.0. Text that is
                // not a number keeps the previous searchDistance.
                searchDistance = Double.valueOf((parent.getItemAtPosition(pos).toString()));

            } catch (NumberFormatException e) {

            }
            try {
                // Same routing as in onResume, including the length-2 city check, but no
                // preferences are changed here.
                if (zipSearchEdittext.length() > 0) {
                    // Not showing No zip data Found in Locations List
                    no_ZipCodeLay.setVisibility(View.GONE);
                    if (zipSearchEdittext.getText().toString().length() > 0) {
                        if (citySearchStateEnabled) {
                            if (citySearchEnabled && (zipSearchEdittext.getText().toString().length() >= 2) && (!TextUtils.isDigitsOnly(zipSearchEdittext.getText().toString()))) {
                                searchCity(zipSearchEdittext.getText().toString(), LocationsList.this);
                            } else if ((zipSearchEdittext.getText().toString().length() == 2) && (!TextUtils.isDigitsOnly(zipSearchEdittext.getText().toString()))) {
                                StateSearchTask task1 = new StateSearchTask(zipSearchEdittext.getText().toString().trim(),
                                        newLocation);
                                task1.execute();
                            } else {
                                PostalSearchTask postalSearchTask = new PostalSearchTask();
                                postalSearchTask.execute();
                            }
                        } else {
                            PostalSearchTask postalSearchTask = new PostalSearchTask();
                            postalSearchTask.execute();
                        }
                    } else {
                        new NearbyStoresTask(newLocation).execute();
                    }

                    zipSearchEdittext.setSelected(false);
                } else {
                    // Without search text: with providers on and fine location granted, runs the
                    // nearby and check-in searches; with providers off, shows the services panel.
                    // Providers on but permission missing does nothing. Exceptions in this block
                    // are swallowed.
                    if (isLocationProviderEnabled()) {
                        if ((ContextCompat.checkSelfPermission(LocationsList.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            locationServicesLay.setVisibility(View.GONE);

                            new NearbyStoresTask(newLocation).execute();

                            NearestStoreTask task = new NearestStoreTask(newLocation,
                                    Double.parseDouble(getResources().getString(R.string.check_in_distance)));
                            task.execute();
                        }

                    } else {
                        locationServicesLay.setVisibility(View.VISIBLE);

                    }

                }
            } catch (Exception e) {

            }

        }
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }

    }

    // Searches stores around the typed postal code within searchDistance for storeGroupCode and
    // shows them, or shows the no-zip panel when none are found.
    private final class PostalSearchTask extends
            AsyncTask<Location, Void, Object> {

        List<Store> mStores = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling before the background step means doInBackground and onPostExecute do not
            // run.
            if (!AppUtil.isConnected(LocationsList.this)) {
                AppUtil.showToast(
                        LocationsList.this,
                        getResources().getString(R.string.not_connected),
                        true);
                cancel(true);
            }
        }

        @Override
        protected Object doInBackground(Location... locations) {
            return loadPostalResults();
        }

        /**
         * The code is read from the search field when the task runs, not when it was created. IO
         * and API errors are returned as the result.
         */
        private Object loadPostalResults() {
            try {
                mStores = AppUtil.sPxAPI.nearbyLocationsForPostalCode(LocationsList.this, zipSearchEdittext.getText().toString(),
                        searchDistance, null, storeGroupCode);
            } catch (IOException e) {
                return e;
            } catch (PxException e) {
                return e;
            }

            return mStores;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (result instanceof Exception) {
                // An exception whose text contains "invalid" gets a dialog and stops here; other
                // IO or API errors show their message as a toast.
                if (result.toString().contains("invalid")) {
                    if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled)) {
                        CustomDialogModal.newInstance(LocationsList.this, "Error:Invalid zipcode or unrecognized postal code", "OK",
                                CustomDialogModal.DialogType.ALERT, new DialogClickListner() {
                                    @Override
                                    public void onClick(int id, Dialog alert, String optionalMessage) {

                                        if (id == R.id.okButton) {
                                            alert.dismiss();
                                        }

                                    }
                                });
                    } else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(LocationsList.this);
                        builder1.setMessage("Error:Invalid zipcode or unrecognized postal code");
                        builder1.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                    return;
                }

                if (result instanceof IOException) {
                    AppUtil.showToast(
                            LocationsList.this,
                            ((IOException) result).getMessage(),
                            true);
                }

                if (result instanceof PxException) {
                    AppUtil.showToast(
                            LocationsList.this,
                            ((PxException) result).getMessage(),
                            true);
                }
            } else {
                // No results shows the no-zip panel and leaves the existing rows as they were.
                if ((mStores == null) || (mStores.size() == 0)) {
                    LocationsList.this.no_ZipCodeLay.setVisibility(View.VISIBLE);
                    LocationsList.this.nolocationLay.setVisibility(View.GONE);

                } else {
                    LocationsList.this.distanceLabel.setVisibility(View.VISIBLE);
                    LocationsList.this.nolocationLay.setVisibility(View.GONE);
                    // The result becomes the stores field so that row clicks index into it.
                    LocationsList.this.stores = mStores;
                    showStores(mStores);
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    // Raw AsyncTask: doInBackground receives the city name as its first argument and returns the
    // geocoding response, which onPostExecute treats as a String.
    private final class CitySearchTask extends AsyncTask {
        private Context context;


        CitySearchTask(Context activityContext) {
            this.context = activityContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object... cityName) {
            // The API key for the geocoding call comes from the mapkey string resource.
            String key = (getResources().getString(R.string.mapkey));
            String SearchedCity = (String) cityName[0];
            // The visible stores list is emptied before the lookup, so until the nearby search
            // finishes a row click finds no store.
            stores.clear();
            Object geocodingAllResults = null;

            geocodingAllResults = AppUtil.sPxAPI.getCitySearch(LocationsList.this, SearchedCity,
                    key);
            return geocodingAllResults;
        }

        @Override
        protected void onPostExecute(Object result) {
            String cityResults = (String) result;
            super.onPostExecute(result);
            if (!AppUtil.isConnected(LocationsList.this)) {

                // When offline after the call, getCitySearchStatus is set true in preferences;
                // parsing still goes ahead.
                AppUtil.saveBoolToPrefs(getApplicationContext(), "getCitySearchStatus", true);

            }
            GeoCodingCitySearchStatus geoCodingCitySearchStatus = new GeoCodingCitySearchStatus();
            CitySearchDataParser parser = new CitySearchDataParser(LocationsList.this);
            // The parser turns the response into a status and a location. Only a status containing
            // "OK" with a location starts a nearby search around that city.
            geoCodingCitySearchStatus = parser.getCityLocation(cityResults);

            if (geoCodingCitySearchStatus != null) {
                if (geoCodingCitySearchStatus.getCitySearchStatus() != null && geoCodingCitySearchStatus.getCityLocation() != null) {
                    if (geoCodingCitySearchStatus.getCitySearchStatus().contains("OK")) {
                        LocationsList.this.distanceLabel.setVisibility(View.VISIBLE);
                        new NearbyStoresTask(geoCodingCitySearchStatus.getCityLocation()).execute();
                    }
                }
            }
        }

    }

    // Finds stores within the check-in radius of a location and saves the first returned store's
    // code; it never touches the visible list.
    private final class NearestStoreTask extends
            AsyncTask<Location, Void, Object> {
        List<Store> mStores = null;
        private final Location location;
        private final double distance;

        public NearestStoreTask(Location location, double distance) {
            this.location = location;
            this.distance = distance;
        }

        @Override
        protected Object doInBackground(Location... params) {
            return fetchNearest();
        }

        private Object fetchNearest() {
            try {
                // Success returns null; the stores are kept in mStores for onPostExecute.
                mStores = AppUtil.sPxAPI.nearbyLocations(LocationsList.this, location.getLatitude(), location
                                .getLongitude(), distance,
                        null, storeGroupCode);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Errors are dropped without notice, and the saved "store" value stays as it was.
            if (result instanceof Exception) {
                return;
            }
            // Remember the nearest store
            if (isGPSEnabled && mStores != null && !mStores.isEmpty()) {
                // The first store of the returned list is saved only while isGPSEnabled is true.
                AppUtil.saveStringToPrefs(LocationsList.this, "store", mStores.get(0).getCode());
            }
        }
    }

    // Searches stores around a location within searchDistance for storeGroupCode and replaces the
    // list when any are found.
    private final class NearbyStoresTask extends
            AsyncTask<Location, Void, Object> {
        private final Location location;
        List<Store> mStores = null;

        public NearbyStoresTask(Location location) {
            this.location = location;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Offline, the task shows a toast and cancels itself before the background step, so no
            // request is made.
            if (!AppUtil.isConnected(customTitleView.getContext().getApplicationContext())) {
                AppUtil.showToast(
                        LocationsList.this,
                        getResources().getString(R.string.not_connected),
                        true);
                cancel(true);
            }

        }

        @Override
        protected Object doInBackground(Location... params) {
            return fetchNearby();
        }

        private Object fetchNearby() {
            try {
                // The stores list is emptied before the request, so an error leaves it empty while
                // the rows stay on screen.
                stores.clear();
                mStores = AppUtil.sPxAPI.nearbyLocations(LocationsList.this, location.getLatitude(), location
                                .getLongitude(), searchDistance,
                        null, storeGroupCode);

            } catch (Exception e) {
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Errors are ignored without feedback, so the screen keeps whatever rows it already
            // has.
            if (result instanceof Exception) {
                return;
            } else {
                // With isGPSEnabled false, the services panel is shown before the results are
                // handled.
                if (!isGPSEnabled) {
                    locationServicesLay.setVisibility(View.VISIBLE);
                    no_ZipCodeLay.setVisibility(View.GONE);
                }

                // Empty results show the no-locations panel, unless the services panel is showing,
                // in which case the no-locations panel is hidden again.
                if ((mStores == null) || (mStores.size() == 0)) {

                    nolocationLay.setVisibility(View.VISIBLE);
                    if (locationServicesLay.isShown())
                        nolocationLay.setVisibility(View.GONE);

                } else {
                    nolocationLay.setVisibility(View.GONE);
                    locationServicesLay.setVisibility(View.GONE);
                    distanceLabel.setVisibility(View.VISIBLE);
                    // The result becomes the stores field and the rows are rebuilt from it in the
                    // same order, so clicks map to the right store.
                    LocationsList.this.stores = mStores;
                    locationItems.clear();
                    showStores(LocationsList.this.stores);
                    mAdapter.notifyDataSetChanged();
                }

            }

        }
    }

    }
