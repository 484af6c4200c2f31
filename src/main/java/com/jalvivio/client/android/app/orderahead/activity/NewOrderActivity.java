/*
 * Lets the user pick a store for a new order from a list or a map. The stores come from a nearby
 * search around the device's position, a postal code, a city, a two-letter state, or the whole
 * store group when location can't be used. Searches run on AsyncTasks or a plain thread against
 * AppUtil.sPxAPI and fill the shared storeList and unfilteredStoreList; showStoreList and
 * refreshStoreList then update the adapter (whose observer handles the empty state) or the map
 * markers. Tapping a store enters fetchRestaurantStoreNumber, which sets ApiProvider to OlO, MM or
 * OPENDINING and calls ApiService; replies return through onResponse and onError under a tag
 * string that selects the handler. Those handlers save store, basket and order-type values in
 * PreferencesManager and open the menu, catering, basket or store-info screen. Location comes from
 * the fused API, LocationManager listeners and permission and settings results, and each of these
 * can start a new search.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.jalvivio.client.android.api.GeoCodingCitySearchStatus;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.StoreListAdapter;
import com.jalvivio.client.android.app.orderahead.api.model.Favorites;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.json.OrderServiceSelectionJSON;
import com.jalvivio.client.android.app.orderahead.api.json.RestaurantJSON;
import com.jalvivio.client.android.app.orderahead.api.json.RestaurantsJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceTypeObj;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.SaveMmBasket;
import com.jalvivio.client.android.app.orderahead.api.model.ServiceChannel;
import com.jalvivio.client.android.app.orderahead.api.model.StoreResponseDatabase;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.json.FavoritesJSON;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.json.CitySearchDataParser;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener and the GoogleApiClient callbacks, but its own onLocationChanged,
 * onConnected, onConnectionFailed, onConnectionSuspended and provider callbacks do no real work.
 * Fixes arrive instead through the fused API in startLocationUpdates and checkLastLocation, and
 * through the LocationManager listeners built in createLocationListener and searchNearByLocation.
 * As the NetworkListener handed to ApiService, it receives API replies in onResponse and onError.
 */
public class NewOrderActivity extends BaseActivity implements LocationListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, NetworkListener {
    public static final String CHECKED_STORE_CODE = "CheckedStoreCode";
    public static final String IS_SIDE_DRAWER_LOACTION_ENABLE = "isSideDrawerLocationEnable";
    public static final String IS_NEED_TO_CALL_NEAR_BY_SERVICE = "IsNeedToCallNearByService";
    public static final String LAST_SEARCH_LOCATION = "last_search_location";
    /**
     * Holds "Map" or "Location". A non-empty value other than LOCATION_SCREEN makes onCreate open
     * the map and makes refreshStoreList redraw markers instead of notifying the adapter. onCreate
     * sets it to LOCATION_SCREEN when it is empty. onStop and onDestroy reset it to null, which
     * refreshStoreList also treats as the list.
     */
    public static final String LAST_VISIBLE_SCREEN = "LastVisibleScreen";
    /**
     * Preference key for the code of the first store in a non-empty NearbyLocationsTask result;
     * this class writes it but never reads it.
     */
    public static final String FIRST_STORE_CODE = "FirstStoreCode";
    public static final String LOCATION_SCREEN = "Location";
    /**
     * Preference key of the restaurant or store id chosen last. The selection flows compare a new
     * id with it, ignoring case, to decide whether the basket id, product count and cost must be
     * cleared before moving on.
     */
    public static final String STORE_ID = "StoreId";
    /**
     * Request code for the location-settings resolution started in showLocationPermissionDialog;
     * onActivityResult acts only on this code.
     */
    public static final int REQUEST_LOCATION = 1;
    /**
     * Request code for the runtime location permission requests from searchByType and
     * requestLocationPermissions, answered in onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Indexes into restaurantObjects. An MM reply goes to index 1 and an OlO reply to
     * OLO_RESTAURANT_OBJECT, which keeps its default of 0. Because JSONArray.put(index, value)
     * pads any gap with null, an MM reply stored alone leaves a null at index 0.
     */
    public static int MM_RESTAURANT_OBJECT = 1;
    public static int OLO_RESTAURANT_OBJECT;
    /**
     * Static cache of restaurant replies keyed by store code. fetchRestaurantStoreNumber searches
     * storeLocalResponseList for the selected store's code and, on a hit, reuses its replies and
     * catering flag instead of calling the API. Because it is static, it outlives this activity
     * instance.
     */
    public static StoreResponseDatabase storeLocalResponse = new StoreResponseDatabase();
    public static List<StoreResponseDatabase> storeLocalResponseList = new ArrayList<>();
    /**
     * Last store-group list from StoreGroupLoadTask, or null after a non-list result.
     * StateProvinceLocationsTask keeps only stores whose code appears here, so a state search made
     * before any group load shows no stores.
     */
    static List<Store> allStores;
    com.jalvivio.client.android.app.orderahead.helper.PreferencesManager preferencesManager;
    StoreListAdapter storeListAdapter;
    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView, slideMenuHomeImageView;
    TextView slideMenuTitleTextView;
    RecyclerView locationRecyclerView;
    LinearLayout mapLayout, parentLayout;
    MapView mapView;
    GoogleMap googleMap;
    LinearLayout filterOptionsLayout;
    ImageView locationFilterImageView, currentPlaceMapImageView, listIconImageView;
    RelativeLayout searchLayout;
    EditText searchEditText;
    ImageView clearSearchImageView;
    LinearLayout optionsLayout;
    FloatingActionButton favoriteButton;
    RelativeLayout filterLayout;
    TextView noLocationTextView;
    Map<Marker, Store> markerStoreMap;
    LocationManager locationManager;
    Location lastKnownLocation;
    int screenWidth, screenHeight;
    ApiService apiService;
    ProgressDialog progressDialog;
    Bitmap markerBitmap, scaledMarkerBitmap;
    BitmapDrawable markerDrawable;
    /**
     * locationSent stops updateMyLocation from running a second nearby search. locationUnavailable
     * records that a search was wanted while no provider or fix existed, so updateMyLocation runs
     * it once a fix appears. locationPermissionRequested is set in onResume. The remaining flags
     * are read in onCreate from resources, the intent or the sign-in state.
     */
    boolean locationSent, locationUnavailable, gifAvailable, design1Enabled, cityStateSearchEnabled, citySearchEnabled,
            basketTransferForMM, takeoutNavigationEnabled, signedIn, nativeOloEnabled, openDiningEnabled, locationPermissionRequested;
    /**
     * Distance chosen in the filter dialog, as text such as "25". searchLocations saves it under
     * "locationMaxDistance", and the search tasks parse it back through setMaxMilesFromText.
     */
    String maxDistanceText = "";
    JSONObject cateringItemRequest;
    Dialog validSelectionDialog;
    boolean gpsOrNetworkEnabled = false;
    /**
     * Coarse and fine location, in that order. A request built from this array puts coarse first
     * whenever both are missing. This matters because onRequestPermissionsResult looks only at the
     * first result.
     */
    String[] locationPermissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * favorites holds the user's favorite vendors and restaurants holds the full restaurant list.
     * favoriteRestaurants holds the restaurants whose numeric id equals a favorite's vendor id,
     * and links favorites to stores through each restaurant's extref.
     */
    List<Favorites> favorites = new ArrayList<>();
    List<Restaurant> restaurants = new ArrayList<>();
    List<Restaurant> favoriteRestaurants = new ArrayList<>();
    boolean favoritesFilterOn = false;
    /**
     * Search radius in miles passed to every nearby and postal-code search. onCreate replaces the
     * 50.0 start value with the default from resources, and setMaxMilesFromText later overwrites
     * it from the saved or dialog distance.
     */
    double maxDistanceMiles = 50.0;
    /**
     * Largest distance the filter offers, read from resources; the seek bar's top stop of 100
     * stands for this value.
     */
    int maxMiles = 0;
    /**
     * Restaurant replies collected for the selected store: index 0 for OlO, index 1 for MM.
     * proceedToNextScreen turns them into orderServiceTypes, and storeLocalResponseList keeps them
     * per store code.
     */
    JSONArray restaurantObjects = new JSONArray();
    List<OrderServiceType> orderServiceTypes = new ArrayList<>();
    /**
     * Maps each map marker to its position in storeList, which is the same number stored in the
     * marker's snippet.
     */
    HashMap<Marker, Integer> markerIndexMap = new HashMap<>();
    Location currentLocation;
    /**
     * storeList is the list given to the adapter and drawn on the map. unfilteredStoreList keeps
     * the last full result, so the favorites filter can remove entries from storeList and later
     * restore them. Every search task except StoreGroupLoadTask clears both lists before it runs.
     */
    List<Store> storeList, unfilteredStoreList;
    String storeGroupCode;
    Marker marker;
    /**
     * Result of the last state or province search, after filtering by allStores and sorting by
     * distance.
     */
    private List<Store> sortedFilteredStores = null;
    private GoogleApiClient googleApiClient;
    /**
     * Set by the delayed retry in checkLastLocation. The GPS listener built in
     * searchNearByLocation clears it and then calls updateMyLocation once.
     */
    private boolean locationRefreshPending = false;
    private String screenTitle = null;
    private String fromScreen = null;
    private boolean sideDrawerLocationEnabled;
    private boolean storeInfoEnabled = true;
    private boolean cateringEnabled = true;
    /**
     * Read from resources in onCreate. When on, store selection can ask OlO and then MM for the
     * same store and caches the replies, and a takeout onCreate requests an MM access token.
     */
    private boolean monkeyMediaEnabled = false;
    /**
     * Id of the chosen restaurant as the API knows it, which differs from the store code. Several
     * flows overwrite it; under MM, openBasket even replaces it with the saved order-guide id.
     */
    private String selectedStoreId;
    private boolean clearActivityStack;
    private LocationRequest locationRequest;
    private LocationListener gpsLocationListener;
    private LocationListener networkLocationListener;
    private LocationSettingsRequest.Builder settingsRequestBuilder;
    private PendingResult<LocationSettingsResult> settingsResult;
    /**
     * Store the user tapped, set first thing in fetchRestaurantStoreNumber. The reply handlers
     * match restaurants against its code and pass it on to the next screen.
     */
    private Store selectedStore;
    /**
     * Service type name from the intent. proceedToNextScreen maps "pickup" to "Pick Up" and
     * compares it with distribution type names to find the order guide for a basket transfer.
     */
    private String orderServiceTypeName = "";
    /**
     * Registered on every StoreListAdapter this class creates. onChanged runs after each
     * notifyDataSetChanged and sets the empty text, the list's visibility and the favorite
     * button's tint.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {

            RecyclerView.Adapter adapter = locationRecyclerView.getAdapter();

            if (adapter != null) {
                // With no rows, the favorite button's tint picks the empty text. The focus tint
                // shows "No Favorites"; any other tint shows the usual no-location text.
                if (adapter.getItemCount() == 0) {
                    ColorStateList colorStateList = favoriteButton.getBackgroundTintList();
                    int color = colorStateList.getDefaultColor();

                    if (color == ContextCompat.getColor(NewOrderActivity.this, R.color.theme_one_color_favorite_bg_focus)) {
                        noLocationTextView.setText("No Favorites");
                    } else
                        noLocationTextView.setText(getString(R.string.no_location_found_text));
                    noLocationTextView.setVisibility(View.VISIBLE);
                    locationRecyclerView.setVisibility(View.GONE);
                } else {
                    noLocationTextView.setVisibility(View.GONE);
                    // With rows present, the list is shown only while the map is hidden, so a
                    // refresh in map mode does not bring the list back over the map.
                    if (mapLayout.getVisibility() != View.VISIBLE)
                        locationRecyclerView.setVisibility(View.VISIBLE);
                    else
                        locationRecyclerView.setVisibility(View.GONE);
                }
                preferencesManager.getStringValue(LAST_VISIBLE_SCREEN);
                // The button gets the unfocus tint if any store is not a favorite, or if it
                // already has that tint. It gets the focus tint only when every store in storeList
                // is a favorite and the tint is not already unfocus. Example: three favorite
                // stores with a primary-color tint turn focus, while adding one non-favorite store
                // turns the tint to unfocus.
                boolean hasNonFavoriteStore = false;
                for (Store store : storeList) {
                    if (!store.isFaveStore()) {
                        hasNonFavoriteStore = true;
                        break;
                    }
                }
                if (hasNonFavoriteStore || favoriteButton.getBackgroundTintList().getDefaultColor() == ContextCompat.getColor(NewOrderActivity.this, R.color.theme_one_color_favorite_bg_unfocus)) {
                    favoriteButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(NewOrderActivity.this, R.color.theme_one_color_favorite_bg_unfocus)));
                } else {
                    favoriteButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(NewOrderActivity.this, R.color.theme_one_color_favorite_bg_focus)));
                }
            }
        }
    };

    /**
     * Reads the fused provider's last fix. With a fix, it starts one NearbyLocationsTask, but only
     * if locationUnavailable was set by an earlier attempt and no search has been sent yet.
     * Without a fix, it empties the list, hides progress and asks startLocationUpdates for fused
     * updates; their callback comes back here through checkLastLocation.
     */
    @SuppressLint("MissingPermission")
    void updateMyLocation() {
        try {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (currentLocation != null) {
                // Nothing in this class sets locationSent back to false, so this path searches at
                // most once per activity instance.
                if (locationSent) {
                    return;
                }

                if (locationUnavailable) {
                    StringBuilder builder = new StringBuilder(" Location Longitude: ");
                    builder.append(currentLocation.getLongitude());
                    builder.append(" ,Location Longitude: ");
                    builder.append(currentLocation.getLongitude());

                    // The task's onPreExecute clears both lists, so its results replace whatever
                    // was shown.
                    new NearbyLocationsTask(currentLocation).execute();
                    locationSent = true;
                }
            } else {

                StringBuilder builder = new StringBuilder(" updateMyLocation: ");
                builder.append(storeList != null);

                // Clearing first means the user sees an empty list, not stale stores, while a fix
                // is awaited.
                clearStoreList();
                hideProgress();
                startLocationUpdates();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one kind of search. NEAR_BY_LOCATION proceeds only when GPS or network location is on,
     * and asks for missing permissions first. POSTAL_CODE searches the trimmed search text whether
     * or not location is on. A nearby request with location off clears the lists and shows a
     * location-disabled message. Without network nothing is searched, and an alert or toast
     * explains why.
     */
    private void searchByType(int searchType) {

        if (Utils.isNetworkAvailable(this)) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With both providers off no fix can come, so locationUnavailable is raised below for
            // updateMyLocation to act on later.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                gpsOrNetworkEnabled = false;
            } else {
                gpsOrNetworkEnabled = true;
            }
            if (!gpsOrNetworkEnabled) {
                locationUnavailable = true;
            }

            if (gpsOrNetworkEnabled && searchType == LocationSearchType.NEAR_BY_LOCATION) {
                List<String> permissionsNeeded = new ArrayList<>();

                for (String permission : locationPermissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(permission);
                    }
                }

                // When a permission is missing, the search waits for onRequestPermissionsResult,
                // which starts it itself if the first requested permission is granted.
                if (!permissionsNeeded.isEmpty()) {
                    ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
                } else {
                    searchNearByLocation();
                }

            } else if (searchType == LocationSearchType.POSTAL_CODE) {
                // Postal-code searches switch the title to the choose-location text.
                slideMenuTitleTextView.setText(getString(R.string.new_order_choose_location_title_text));
                String postalCode = searchEditText.getText().toString().trim();
                new PostalCodeSearchTask(postalCode).execute();
            } else {
                if (storeList != null) {
                    storeList.clear();
                    unfilteredStoreList.clear();
                }
                // The notify lets the adapter observer show the no-location text for the now empty
                // list.
                storeListAdapter.notifyDataSetChanged();

                // takeoutNavigationEnabled chooses an alert from Utils; otherwise a toast is used,
                // here and in the offline branch below.
                if (takeoutNavigationEnabled) {
                    Utils.showLocationDisabledAlertMsg(this);
                } else {
                    AppUtil.showToast(this, getResources().getString(R.string.locations_disabled_error_text), false);
                }

            }
        } else {
            if (takeoutNavigationEnabled) {
                Utils.showInternetConnectionAlertMsg(this);
            } else {
                AppUtil.showToast(this, getResources().getString(R.string.no_internet_text), true);
            }
        }
    }

    // Shows the loaded stores, fetching favorites first where the favorites feature applies
    private void showStoreList(List<Store> stores) {
        // Favorites are fetched only for a signed-in user with takeout and native OlO on, and with
        // neither MM basket transfer nor open dining. The favorites reply is handled in
        // handleFavoritesResponse, which ends in refreshStoreList either directly or after the
        // restaurant list has marked the favorite stores.
        if (stores.size() > 0) {
            if (takeoutNavigationEnabled && nativeOloEnabled && signedIn && !basketTransferForMM && !openDiningEnabled) {
                getFavoriteLocationRequest();
            } else {
                refreshStoreList();
            }
        } else {
            // An empty result notifies the adapter, shows the no-location text and removes every
            // map marker, so neither view keeps stores from an earlier search.
            storeListAdapter.notifyDataSetChanged();
            noLocationTextView.setVisibility(View.VISIBLE);
            if (googleMap != null) {
                googleMap.clear();
            }
            markerStoreMap.clear();
        }
    }

    /**
     * Parses a distance with DecimalFormat("0.00") into maxDistanceMiles. An empty string leaves
     * the value unchanged. A null or unparsable string throws inside the try, and the value resets
     * to the default from resources. DecimalFormat reads only the leading number, so "12.5 mi"
     * gives 12.5 and "25" gives 25.0. The search tasks call this from their background thread.
     */
    private void setMaxMilesFromText(String maxDistance) {
        try {
            if (maxDistance.length() > 0) {
                String maxMilesString = String.valueOf(maxDistance);
                Number number = new DecimalFormat("0.00").parse(maxMilesString);
                double distance = number.doubleValue();
                maxDistanceMiles = distance;
                StringBuilder builder = new StringBuilder();
                builder.append(maxDistanceMiles);
            }
        } catch (Exception e) {
            maxDistanceMiles = getResources().getInteger(R.integer.new_order_filter_alert_default_miles_value);
            e.printStackTrace();
        }
    }

    /**
     * Starts CitySearchTask with the raw text when connected; otherwise shows a not-connected
     * toast and searches nothing.
     */
    private void searchCity(String searchString, Context context) {
        if (AppUtil.isConnected(this)) {
            new CitySearchTask(context).execute(searchString);
        } else {
            AppUtil.showToast(this, getResources().getString(com.jalvivio.client.android.app.R.string.not_connected), true);
        }
    }

    /**
     * Handles the restaurant list requested for favorites. On error it hides progress, notifies
     * the adapter and toasts. On success it replaces restaurants with the parsed list and marks
     * the favorite stores. An empty reply string changes nothing, not even the progress indicator.
     */
    private void handleRestaurantsResponse(String jsonString, boolean error) {
        if (error) {
            hideProgress();
            storeListAdapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), getString(R.string.error_text), Toast.LENGTH_SHORT).show();
        } else {
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // Clearing before adding keeps a repeated reply from doubling the list.
                    restaurants.clear();
                    restaurants.addAll(RestaurantsJSON.fromJSON(json));
                    // Parse or matching exceptions are printed and dropped; the finally block
                    // hides progress on every outcome of this branch.
                    applyFavoriteRestaurants();
                    hideProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hideProgress();
                }
            }
        }
    }

    /**
     * Empties both lists and refreshes. In list mode refreshStoreList notifies the adapter; in map
     * mode it only hides the no-location text, so existing markers stay until setMarker runs
     * again.
     */
    void clearStoreList() {
        if (storeList != null) {
            storeList.clear();

            if (unfilteredStoreList != null) {
                unfilteredStoreList.clear();
            }

            refreshStoreList();
        }
    }

    /**
     * Opens StoreInfoActivity with the selected store, the given id, the stored selectedStoreId
     * and both feature flags. storeId may be empty or null when no restaurant id is known.
     */
    private void openStoreInfo(String storeId) {
        StoreInfoActivity.start(this, selectedStore, storeId, selectedStoreId, storeInfoEnabled, sideDrawerLocationEnabled);
    }

    /**
     * Handles a restaurants-by-reference reply for the selected store. An OlO error under
     * monkeyMedia retries the same store through MM; any other error moves on with the replies
     * already collected. A good reply takes one of three paths. Takeout without monkeyMedia, or
     * open dining, resolves one restaurant id and continues through showNextScreen, openMenu or
     * transferBasket. monkeyMedia gathers OlO and MM replies into restaurantObjects and calls
     * proceedToNextScreen, or opens store info when launched from the side drawer.
     */
    private void handleRestaurantByRefResponse(String jsonString, boolean error) {

        // Connectivity is checked first, so while offline any reply, error or not, produces only
        // the no-internet toast.
        if (Utils.isNetworkAvailable(this)) {

            if (error) {

                // An OlO error under monkeyMedia is not final. Any saved basket id is dropped, and
                // the same store is requested again from MM by its external store number.
                if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OlO && monkeyMediaEnabled) {

                    if (isBasketIdAvailable()) {
                        clearBasketId();
                    }
                    ApiProvider.getInstance();
                    ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
                    apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, selectedStore.getExternalStoreNumber());
                } else {
                    // Other errors still move on with whatever restaurantObjects holds;
                    // proceedToNextScreen shows the not-found toast when it is empty.
                    proceedToNextScreen();
                }

            } else {
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONArray jsonArray = jsonObject.optJSONArray("restaurants");
                        // Takeout without monkeyMedia, or open dining, takes this branch.
                        // Otherwise only monkeyMedia does anything below; with neither set, the
                        // reply is dropped.
                        if ((takeoutNavigationEnabled && !monkeyMediaEnabled) || openDiningEnabled) {
                            String storeId = null;
                            // Open dining replies carry the restaurant id at the top level instead
                            // of in a restaurants array.
                            if (openDiningEnabled) {
                                storeId = jsonObject.optString("id");
                                selectedStoreId = storeId;
                            } else {
                                // The restaurant whose extref equals the selected store's code,
                                // ignoring case, supplies the id, and the first match wins.
                                // Example: store code "a12" matches extref "A12". A reply without
                                // a restaurants array throws here and ends in the catch below.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject restaurant = jsonArray.optJSONObject(i);
                                        String restaurantId = restaurant.optString("id");
                                        String externalReference = restaurant.optString("extref");

                                        if (selectedStore != null && selectedStore.getCode().equalsIgnoreCase(externalReference)) {
                                            storeId = restaurantId;
                                            selectedStoreId = storeId;
                                            break;
                                        }
                                    }

                                }
                            }
                            // An empty id means no restaurant matched the store, and a toast
                            // reports it.
                            if (!TextUtils.isEmpty(storeId)) {
                                // A store different from the saved one starts over: the id is
                                // saved, showNextScreen moves on, and the saved basket cost is
                                // cleared. The same store keeps its basket and opens the menu, or
                                // transfers the basket when the basket-screen flag is set.
                                if (isStoreIdAvailable()) {
                                    if (!getLastStoreID().equalsIgnoreCase(storeId)) {
                                        saveStoreID(storeId);
                                        showNextScreen(storeId);
                                        setRestaurantObject(jsonObject);
                                        preferencesManager.setStringValue("basketCost", "");
                                    } else {
                                        if (!isShowBasketScreen()) {
                                            openMenu(storeId);
                                        } else {
                                            transferBasket(storeId);
                                        }
                                    }

                                } else {
                                    // With no saved id this is the first store chosen, so there is
                                    // no basket state to clear.
                                    saveStoreID(storeId);
                                    setRestaurantObject(jsonObject);
                                    showNextScreen(storeId);
                                }

                            } else {
                                Utils.showToastMessage(this, "Store Id not found");
                            }
                        } else {
                            String storeId = null;
                            if (monkeyMediaEnabled) {

                                if (!sideDrawerLocationEnabled) {
                                    if (nativeOloEnabled && !monkeyMediaEnabled) {
                                        makeSelectedStoreRequest(jsonObject, new OrderServiceTypeObj());
                                        hideProgress();
                                        return;
                                    }

                                    // A reply that is a single restaurant object, not a list, is
                                    // wrapped as {"restaurants":[reply]} so the MM slot has the
                                    // same shape as a list reply. Example:
                                    // {"id":"7","status":true} becomes
                                    // {"restaurants":[{"id":"7","status":true}]}. A reply that
                                    // already has a restaurants array leaves networkResponse with
                                    // no restaurants key.
                                    JSONObject networkResponse = new JSONObject();
                                    if (jsonArray == null) {
                                        if (jsonObject.length() > 0) {
                                            JSONArray restaurantsArray = new JSONArray();
                                            restaurantsArray.put(jsonObject);
                                            networkResponse.put("restaurants", restaurantsArray);
                                        }
                                    }

                                    ApiProvider.getInstance();
                                    // A reply received while OlO is the provider is tagged with
                                    // that provider and stored at index 0. An OlO restaurant also
                                    // turns catering off for this store.
                                    if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OlO) {
                                        jsonObject.put("apiProviderType", ApiProvider.Provider.OlO + "");
                                        restaurantObjects.put(OLO_RESTAURANT_OBJECT, jsonObject);
                                        cateringEnabled = false;

                                    } else {
                                        // An MM reply counts only when its status is true; a false
                                        // status stores nothing. Under basket transfer, the MM
                                        // restaurant id becomes selectedStoreId.
                                        if (jsonObject.optBoolean("status")) {
                                            if (basketTransferForMM) {
                                                selectedStoreId = jsonObject.optString("id");
                                            }
                                            networkResponse.put("apiProviderType", ApiProvider.Provider.MM + "");
                                            restaurantObjects.put(MM_RESTAURANT_OBJECT, networkResponse);
                                        }
                                    }

                                    // After an OlO reply, the same store is requested from MM by
                                    // its external store number, and the method returns. The MM
                                    // reply passes through here again and reaches the steps below,
                                    // so whenever OlO is asked in this path, OlO comes before MM.
                                    if (monkeyMediaEnabled) {
                                        ApiProvider.getInstance();
                                        if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OlO) {
                                            ApiProvider.getInstance();
                                            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
                                            apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, selectedStore.getExternalStoreNumber());
                                            return;

                                        }
                                    }
                                    // With the replies collected, the store is saved and the
                                    // replies are cached under the store code before moving on.
                                    saveStoreObject(selectedStore);
                                    if (monkeyMediaEnabled) {
                                        storeLocalResponse = new StoreResponseDatabase(selectedStore.getCode(), cateringEnabled, restaurantObjects);
                                        storeLocalResponseList.add(storeLocalResponse);
                                    }
                                    proceedToNextScreen();

                                } else {
                                    // From the side drawer, the reply only opens store info. It
                                    // passes the first restaurant's id under OlO, or a null id
                                    // under any other provider.
                                    ApiProvider.getInstance();
                                    if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OlO) {
                                        storeId = jsonArray.getJSONObject(0).optString("id");
                                    }
                                    openStoreInfo(storeId);
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Parse errors and missing fields are printed, and the selection stops
                        // here; onResponse has already hidden the progress indicator.
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a one-shot LocationManager listener. The first fix stops both the GPS and the network
     * listeners and saves the fix through AppUtil. It then looks up nearby stores on a new thread,
     * using the current radius and storeGroupCode, and hands the result to the UI thread.
     */
    private LocationListener createLocationListener() {
        return new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                // Whichever provider answers first wins. Removing both listeners here keeps the
                // other provider from starting a second search.
                removeLocationUpdates();

                currentLocation = location;

                AppUtil.updateMyLocation(getApplicationContext(), currentLocation.getLatitude(), currentLocation.getLongitude());

                final Location foundLocation = location;

                // The lookup is a network call, so it runs off the main thread; the lists are
                // changed only inside runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Store> found;
                        Exception failure = null;
                        try {
                            found = AppUtil.sPxAPI.nearbyLocations(NewOrderActivity.this, foundLocation.getLatitude(), foundLocation.getLongitude(), Double.valueOf(maxDistanceMiles), null, storeGroupCode);
                        } catch (Exception e) {
                            // If the store lookup throws, both lists stay empty, the adapter
                            // is not notified and the failure is shown in a toast.
                            found = null;
                            failure = e;
                        }
                        final List<Store> stores = found;
                        final Exception error = failure;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both lists get the same results, so turning the favorites filter
                                // off later restores this set.
                                storeList.clear();
                                unfilteredStoreList.clear();
                                if (stores != null) {
                                    storeList.addAll(stores);
                                    unfilteredStoreList.addAll(stores);
                                }
                                if (error != null) {
                                    Toast.makeText(NewOrderActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                }
                                if (storeList != null && storeList.size() > 0) {
                                    showStoreList(storeList);

                                    // Clearing the recycled view pool makes every row be built
                                    // again instead of reusing views bound to the old list.
                                    locationRecyclerView.getRecycledViewPool().clear();
                                    storeListAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * Hides progress first. It then opens store info when the side-drawer feature and the saved
     * show-store-info flag are both on; otherwise it opens MenuActivity with the restaurant id and
     * the store.
     */
    private void openMenu(String storeId) {
        hideProgress();
        if (Utils.isNetworkAvailable(this)) {
            if (doesSideDrawerMenuLocationActionFeatureEnabled() && Utils.doesShowStoreInfoScreen()) {
                openStoreInfo(storeId);
            } else {
                Intent intent = new Intent(this, MenuActivity.class);
                intent.putExtra("storeId", storeId);
                intent.putExtra("store", selectedStore);
                startActivity(intent);
            }

        } else {
            Toast.makeText(this, getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the LocationManager listeners and nulls their fields, so repeated calls do nothing.
     * Fused updates started in startLocationUpdates are not touched here.
     */
    void removeLocationUpdates() {
        if (locationManager == null)
            return;

        if (gpsLocationListener != null) {
            locationManager.removeUpdates(gpsLocationListener);
            gpsLocationListener = null;
        }

        if (networkLocationListener != null) {
            locationManager.removeUpdates(networkLocationListener);
            networkLocationListener = null;
        }
    }

    /**
     * Asks the API to move the saved basket to another restaurant by sending {"vendorid": storeId}
     * with the current basket id. onResponse's basket_transfer_tag case saves the returned basket
     * id and opens the basket screen.
     */
    private void transferBasket(String storeId) {
        JSONObject param = new JSONObject();
        try {
            param.put("vendorid", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiService.makeBasketTransferRequest(getBasketId(), param);

    }

    /**
     * Marks stores in storeList as favorites. A favorite matches a restaurant when its vendor id
     * equals the restaurant id read as an integer. A store matches when its code equals that
     * restaurant's extref, ignoring case. Example: favorite vendor 42, restaurant id "42" with
     * extref "S7", and store code "s7" make a favorite store. Flags are only ever set here, never
     * cleared.
     */
    private void applyFavoriteRestaurants() throws Exception {

        StringBuilder favRecordBuilder = new StringBuilder(" The fave list size: ");
        favRecordBuilder.append(favorites.size());
        favRecordBuilder.append(" ,store list size: ");
        favRecordBuilder.append(storeList.size());
        favRecordBuilder.append(" ,restaurant size: ");
        favRecordBuilder.append(restaurants.size());

        for (Favorites favoriteLocation : favorites) {
            for (Restaurant restaurant : restaurants) {
                // Restaurants missing an id or extref are skipped. An id that is not a whole
                // number becomes -1 and matches no favorite.
                if (!TextUtils.isEmpty(restaurant.getId()) && !TextUtils.isEmpty(restaurant.getExtRef())) {
                    int vendorId;
                    try {
                        vendorId = Integer.parseInt(restaurant.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        vendorId = -1;
                    }
                    StringBuilder builder = new StringBuilder(" restaurant condition: ");
                    builder.append(vendorId);
                    builder.append(" vendor id: ");
                    builder.append(favoriteLocation.getVendorId());
                    if (vendorId != -1) {
                        if (favoriteLocation.getVendorId() == vendorId)
                            favoriteRestaurants.add(restaurant);
                    }
                }
            }
        }

        // Each store is checked against every favorite restaurant, so the work grows with both
        // list sizes.
        for (Store store : storeList) {
            for (Restaurant restaurant : favoriteRestaurants) {
                if (restaurant.getExtRef().equalsIgnoreCase(store.getCode())) {
                    store.setFaveStore(true);
                }
            }
        }

        // refreshStoreList lets the adapter or the map show the new favorite marks.
        refreshStoreList();
    }

    /**
     * Finishes an MM catering add or a basket transfer. It saves the store, stores its code as the
     * store id, saves the catering request and the parsed basket reply, clears the basket-screen
     * flag, and opens BasketActivity with the restaurant id.
     */
    private void openBasket(String responseJSONString) {
        hideProgress();

        saveStoreObject(selectedStore);
        saveStoreID(selectedStore.getCode());
        try {
            JSONObject jsonObject = new JSONObject(responseJSONString);
            // cateringItemRequest is set only by the basket-transfer path in proceedToNextScreen.
            // When it is null, toString throws, and the catch skips saving both the request and
            // the basket reply.
            preferencesManager.setStringValue("catering_item_request", cateringItemRequest.toString());
            Utils.saveMmCreateBasketResponse(NewOrderActivity.this, CreateBasketJSON.fromJSON(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }

        saveIsBasketScreen(false);
        ApiProvider.getInstance();
        // Under MM, the id passed on is the order-guide id that proceedToNextScreen saved; the
        // same id is also written into the saved MM basket address.
        if (ApiProvider.isMMProvider()) {

            selectedStoreId = preferencesManager.getStringValue("order_or_store_id");
            SaveMmBasket saveMmBasket = Utils.retriveMmAddress();
            saveMmBasket.setStoreId(selectedStoreId);
            Utils.saveMmBasketAddress(getApplicationContext(), saveMmBasket);
        }
        Intent intent = new Intent(this, BasketActivity.class);
        intent.putExtra("store", selectedStore);
        intent.putExtra("storeId", selectedStoreId);
        intent.putExtra("IsItemQuantityScreen", true);
        intent.putExtra("isBasketTransferForMM", basketTransferForMM);
        // With clearActivityStack set, CLEAR_TOP is used and this activity finishes before the
        // basket opens.
        if (clearActivityStack) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
        }
        startActivity(intent);
    }

    /**
     * Uses the same favorite matching as applyFavoriteRestaurants, then removes every store not
     * marked favorite from storeList itself. unfilteredStoreList keeps the full set for when the
     * filter is turned off.
     */
    private void filterFavoriteStores() {

        for (Favorites favoriteLocation : favorites) {
            for (Restaurant restaurant : restaurants) {
                if (!TextUtils.isEmpty(restaurant.getId()) && !TextUtils.isEmpty(restaurant.getExtRef())) {
                    int vendorId;
                    try {
                        vendorId = Integer.parseInt(restaurant.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        vendorId = -1;
                    }
                    StringBuilder builder = new StringBuilder(" restaurant condition: ");
                    builder.append(vendorId);
                    builder.append(" vendor id: ");
                    builder.append(favoriteLocation.getVendorId());
                    if (vendorId != -1) {
                        if (favoriteLocation.getVendorId() == vendorId)
                            favoriteRestaurants.add(restaurant);
                    }
                }
            }
        }

        for (Store store : storeList) {
            for (Restaurant restaurant : favoriteRestaurants) {
                if (restaurant.getExtRef().equalsIgnoreCase(store.getCode())) {
                    store.setFaveStore(true);
                }
            }
        }

        // Iterator.remove deletes entries while walking the list without a
        // ConcurrentModificationException.
        Iterator<Store> iterator = storeList.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isFaveStore()) {
                iterator.remove();
            }
        }

        refreshStoreList();

    }

    /**
     * Rebuilds favorites from the favelocations array. If there is at least one favorite, the
     * restaurant list is requested so vendor ids can be matched to stores; otherwise the list is
     * refreshed as it is. A JSON error or an empty reply only hides progress.
     */
    private void handleFavoritesResponse(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                JSONArray jsonArray = json.optJSONArray("favelocations");

                // Both lists are cleared first, so each reply replaces the earlier favorites and
                // their restaurants.
                favorites.clear();
                favoriteRestaurants.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject favJSONObject = jsonArray.optJSONObject(i);
                    Favorites favoriteLocations = FavoritesJSON.fromJSON(favJSONObject);
                    favorites.add(favoriteLocations);
                }

                if (favorites != null && !favorites.isEmpty()) {
                    apiService.getRestaurantsList(ApiBase.APP_API_KEY);
                } else {
                    refreshStoreList();
                    hideProgress();
                }
            } catch (JSONException e) {
                e.printStackTrace();

                hideProgress();
            }
        } else {
            hideProgress();
        }
    }

    /**
     * Map mode means a saved screen that is set and is not LOCATION_SCREEN. In map mode this hides
     * the no-location text and redraws the markers centred on the first store. List mode, which
     * includes an empty value, only notifies the adapter, and its observer handles visibility.
     */
    void refreshStoreList() {
        String lastVisibleScreen = preferencesManager.getStringValue(LAST_VISIBLE_SCREEN);
        if (!TextUtils.isEmpty(lastVisibleScreen) && !lastVisibleScreen.equalsIgnoreCase(LOCATION_SCREEN)) {
            noLocationTextView.setVisibility(View.GONE);
            if (storeList != null && storeList.size() > 0) {
                setMarker(storeList.get(0));
            }
        } else {
            storeListAdapter.notifyDataSetChanged();
        }
    }

    // Re-runs the current search after the distance filter is applied
    private void searchLocations() {
        // The chosen distance is saved before any search, so the tasks read the new radius. With
        // city and state search on: "Springfield" goes to the city search, "tx" to the state
        // search, and "12345" or "A" to the postal-code search. Empty text searches nearby when
        // location and fine permission are available; otherwise it loads the whole store group.
        if (Utils.isNetworkAvailable(this)) {
            preferencesManager.setStringValue("locationMaxDistance", maxDistanceText);
            if (searchEditText.getText().toString().trim().length() > 0) {
                if (cityStateSearchEnabled) {
                    if (citySearchEnabled && searchEditText.getText().toString().trim().length() > 2 && !TextUtils.isDigitsOnly(searchEditText.getText().toString().trim())) {
                        searchCity(searchEditText.getText().toString(), this);
                    } else if (searchEditText.getText().toString().length() == 2 && !TextUtils.isDigitsOnly(searchEditText.getText().toString())) {
                        new StateProvinceLocationsTask(searchEditText.getText().toString().trim(), lastKnownLocation).execute();
                    } else {
                        searchByType(LocationSearchType.POSTAL_CODE);
                    }
                } else {
                    searchByType(LocationSearchType.POSTAL_CODE);
                }
            } else if (isLocationEnabled() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                searchByType(LocationSearchType.NEAR_BY_LOCATION);
            } else if (!isLocationEnabled() || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                // The adapter is told location is off and zipcity is cleared. StoreGroupLoadTask
                // then lists every store in the group, sorted by name.
                storeListAdapter.setisGpsEnabled(false);
                AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", false);
                new StoreGroupLoadTask().execute();
            }
        } else {
            if (takeoutNavigationEnabled) {
                Utils.showInternetConnectionAlertMsg(this);
            } else {
                AppUtil.showToast(this, getResources().getString(R.string.not_connected), false);
            }
        }
    }

    /**
     * Shows the ProgressDialog unless design1 and the GIF are both available on a live activity;
     * in that case the dialog from AppUtil.showValidSelectionDialog is shown instead. An existing
     * ProgressDialog is shown again rather than rebuilt. Runtime failures while showing are
     * printed and ignored.
     */
    private void showProgress() {
        if (!design1Enabled || !gifAvailable || isDestroyed()) {
            try {
                if (progressDialog == null) {
                    progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (validSelectionDialog != null)
                validSelectionDialog.show();
        }
    }

    /**
     * Dismissing also nulls progressDialog, so the next showProgress builds a fresh one. Calling
     * this when nothing is showing does nothing.
     */
    private void hideProgress() {
        if (!design1Enabled || !gifAvailable) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                validSelectionDialog.dismiss();
            }
        }
    }

    /**
     * Turns restaurantObjects into order service types and routes on. Under MM basket transfer, it
     * finds the order guide whose distribution type matches orderServiceTypeName and adds the
     * saved catering item to an MM basket; onResponse's add_product_to_basket_tag case then opens
     * the basket. Otherwise it saves the store, resets basket state if the store changed, and
     * opens catering details, store info or the menu. No replies, or no service types, end in the
     * not-found toast.
     */
    private void proceedToNextScreen() {
        if (monkeyMediaEnabled) {
            storeLocalResponse = new StoreResponseDatabase(selectedStore.getCode(), cateringEnabled, restaurantObjects);
            storeLocalResponseList.add(storeLocalResponse);
        }
        if (restaurantObjects == null) {
            hideProgress();
            Toast.makeText(getApplicationContext(), getString(R.string.external_store_number_not_found_text), Toast.LENGTH_SHORT).show();
        } else if (restaurantObjects.length() > 0) {
            orderServiceTypes = OrderServiceSelectionJSON.fromType(restaurantObjects);

            if (basketTransferForMM) {
                if (selectedStore.getExternalStoreNumber() != null) {
                    if (orderServiceTypes != null && !orderServiceTypes.isEmpty()) {
                        // The check ignores case, so "PICKUP" and "pickup" both become "Pick Up"
                        // before being matched against distribution type names.
                        if (orderServiceTypeName.equalsIgnoreCase("pickup")) {
                            orderServiceTypeName = "Pick Up";
                        }
                        // The break leaves only the inner loop. When several service channels have
                        // a matching type, the last one's order-guide id is the one saved.
                        for (int i = 0; i < orderServiceTypes.size(); i++) {
                            if (orderServiceTypes.get(i).getServiceChannel() != null && orderServiceTypes.get(i).getServiceChannel().getDistributionTypes() != null) {
                                int listSize = orderServiceTypes.get(i).getServiceChannel().getDistributionTypes().size();
                                for (int k = 0; k < listSize; k++) {
                                    String distributionTypeName = orderServiceTypes.get(i).getServiceChannel().getDistributionTypes().get(k).getDistributionTypeName();
                                    // Each distribution type's first order guide is read before
                                    // its name is compared.
                                    String orderGuideId = orderServiceTypes.get(i).getServiceChannel().getDistributionTypes().get(k).getOrderGuides().get(0).getOrderGuideId();
                                    if (distributionTypeName.equalsIgnoreCase(orderServiceTypeName)) {
                                        preferencesManager.setStringValue("order_or_store_id", orderGuideId);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The saved catering request is reused with storeId set to the external store
                    // number, and the provider is switched to MM for the add.
                    String itemRequest = preferencesManager.getStringValue("catering_item_request");
                    try {
                        cateringItemRequest = new JSONObject(itemRequest.toString());
                        cateringItemRequest.put("storeId", selectedStore.getExternalStoreNumber());
                        ApiProvider.getInstance();
                        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
                        apiService.makeAddProductToBasket("", cateringItemRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    hideProgress();
                    Toast.makeText(getApplicationContext(), getString(R.string.external_store_number_not_found_text), Toast.LENGTH_SHORT).show();
                }

            } else {
                if (orderServiceTypes == null || orderServiceTypes.isEmpty()) {
                    hideProgress();
                    Toast.makeText(getApplicationContext(), getString(R.string.external_store_number_not_found_text), Toast.LENGTH_SHORT).show();
                } else {
                    hideProgress();

                    if (storeLocalResponseList == null) {
                        Utils.showToastMessage(this, "Store Id not found");
                        return;
                    }
                    saveStoreObject(selectedStore);
                    // A store code different from the saved one clears the order type, basket id,
                    // product count and cost, so a basket from the previous store is not carried
                    // over. The same store keeps them.
                    if (isStoreIdAvailable()) {
                        if (!getLastStoreID().equalsIgnoreCase(selectedStore.getCode())) {
                            saveStoreID(selectedStore.getCode());
                            preferencesManager.setStringValue("selected_order_service_type", "");
                            preferencesManager.setStringValue("BasketID", "");
                            if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
                                Utils.saveBasketProductListCount(getApplicationContext(), 0);
                            }
                            preferencesManager.setStringValue("basketCost", "");
                        }
                    } else {
                        // For the first store ever chosen, only the id is saved and the order type
                        // cleared.
                        saveStoreID(selectedStore.getCode());
                        preferencesManager.setStringValue("selected_order_service_type", "");
                    }
                    String orderTypeName = preferencesManager.getStringValue("selected_order_service_type");

                    // Catering comes first: the order type is saved as "Catering" and catering
                    // details open. A later call for the same store finds that type saved and goes
                    // to store info or the menu instead.
                    if (cateringEnabled && !orderTypeName.equalsIgnoreCase("Catering")) {
                        preferencesManager.setStringValue("selected_order_service_type", "Catering");
                        Intent intent = new Intent(this, CateringDetailsScreenActivity.class);
                        intent.putExtra("storeId", selectedStoreId);
                        intent.putExtra("store", selectedStore);
                        startActivity(intent);
                    } else {
                        if (doesSideDrawerMenuLocationActionFeatureEnabled() && Utils.doesShowStoreInfoScreen()) {
                            openStoreInfo(selectedStoreId);
                        } else {
                            Intent intent = new Intent(this, MenuActivity.class);
                            intent.putExtra("storeId", selectedStoreId);
                            intent.putExtra("store", selectedStore);
                            startActivity(intent);
                        }
                    }
                }
            }
        } else {
            hideProgress();
            Toast.makeText(getApplicationContext(), getString(R.string.external_store_number_not_found_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks only for the location permissions not yet granted. When none are missing, nothing
     * happens and no callback follows.
     */
    private void requestLocationPermissions() {

        List<String> permissionsNeeded = new ArrayList<>();

        for (String permission : locationPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
        }

    }

    /**
     * Without a fused fix, it shows progress and, two seconds later, marks a refresh as pending
     * and asks for fused updates; the GPS listener from searchNearByLocation or the fused callback
     * then brings control back. With a fix, it hands over to updateMyLocation.
     */
    @SuppressLint("MissingPermission")
    private void checkLastLocation() {
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (currentLocation == null) {
            showProgress();
            // The Handler is tied to the calling thread's looper, so the delayed step runs on that
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    locationRefreshPending = true;
                    startLocationUpdates();
                }
            }, 2000);
        } else {
            updateMyLocation();
        }
    }

    /**
     * Reads the allowed-providers setting, a comma-separated list, and checks it for "gps" or
     * "network" by substring. Example: "gps,network" and "network" count as enabled; an empty
     * string does not.
     */
    boolean isLocationEnabled() {
        String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return locationProviders.contains("gps") || locationProviders.contains("network");
    }

    /**
     * With clearStack, NO_HISTORY keeps this activity out of the back stack once the user leaves
     * it, and CLEAR_TOP removes activities above an existing instance.
     */
    public static void start(Context context, boolean clearStack) {
        Intent intent = new Intent(context, NewOrderActivity.class);
        if (clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    public void clearBasketId() {
        saveBasketID("");
    }

    /**
     * Entry point for choosing a store. With no network, or a null store, it shows an alert or a
     * toast. A user who is neither a guest nor signed in, and any setup without takeout or open
     * dining, gets store info. monkeyMedia reuses a cached reply, or asks OlO by store code or MM
     * by external store number. Open dining asks by HomeActivity.resturantID, and the remaining
     * case asks OlO by store code.
     */
    public void fetchRestaurantStoreNumber(final Store store) {
        // selectedStore is set before the network check, so it changes even when the call goes no
        // further.
        selectedStore = store;

        if (Utils.isNetworkAvailable(this) && store != null) {
            saveStoreObject(store);
            if (takeoutNavigationEnabled || openDiningEnabled) {
                if (!AppUtil.getBoolToPrefs(this, "isguest") && !signedIn) {
                    openStoreInfo("");
                } else {
                    if (monkeyMediaEnabled) {
                        // A cached entry for this store code restores its replies and catering
                        // flag and skips the network.
                        if (storeLocalResponseList != null && storeLocalResponseList.size() > 0) {
                            boolean alreadyFetched = false;
                            int pos = -1;
                            for (int i = 0; i < storeLocalResponseList.size(); i++) {
                                if (storeLocalResponseList.get(i).getStoreId().equalsIgnoreCase(selectedStore.getCode())) {
                                    alreadyFetched = true;
                                    cateringEnabled = storeLocalResponseList.get(i).isCateringEnabled();
                                    pos = i;
                                    break;
                                }
                            }
                            if (alreadyFetched) {
                                restaurantObjects = storeLocalResponseList.get(pos).getStoreResponse();
                                saveStoreObject(selectedStore);
                                proceedToNextScreen();
                            } else {
                                // A fresh fetch starts with catering on; an OlO reply turns it off
                                // in handleRestaurantByRefResponse.
                                cateringEnabled = true;
                                if (takeoutNavigationEnabled) {
                                    // A new array keeps the replies of a previously selected store
                                    // out of this one.
                                    restaurantObjects = new JSONArray();
                                    // With native OlO, the store is asked from OlO by its code
                                    // first; without it, MM is asked by external store number.
                                    if (nativeOloEnabled) {
                                        ApiProvider.getInstance();
                                        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
                                        saveStoreObject(selectedStore);
                                        apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, selectedStore.getCode());
                                    } else if (monkeyMediaEnabled) {
                                        ApiProvider.getInstance();
                                        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
                                        apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, selectedStore.getExternalStoreNumber());
                                    } else {
                                        saveStoreObject(selectedStore);
                                        openStoreInfo("");
                                    }
                                } else {
                                    saveStoreObject(selectedStore);
                                    openStoreInfo("");
                                }
                            }
                        } else {
                            if (takeoutNavigationEnabled) {
                                restaurantObjects = new JSONArray();
                                if (nativeOloEnabled) {
                                    ApiProvider.getInstance();
                                    ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
                                    saveStoreObject(selectedStore);
                                    apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, selectedStore.getCode());
                                } else if (monkeyMediaEnabled) {
                                    ApiProvider.getInstance();
                                    ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
                                    apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, selectedStore.getExternalStoreNumber());
                                } else {
                                    saveStoreObject(selectedStore);
                                    openStoreInfo("");
                                }
                            } else {
                                saveStoreObject(selectedStore);
                                openStoreInfo("");
                            }
                        }
                    } else if (openDiningEnabled) {
                        showProgress();
                        ApiProvider.getInstance();
                        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                        // Open dining asks for the restaurant id kept in HomeActivity.resturantID,
                        // not for the store's code.
                        apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, HomeActivity.resturantID);
                    } else {
                        ApiProvider.getInstance();
                        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
                        apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, store.getCode());
                    }
                }
            } else {
                openStoreInfo("");
            }
        } else {
            if (takeoutNavigationEnabled) {
                Utils.showInternetConnectionAlertMsg(this);
            } else {
                AppUtil.showToast(this, getResources().getString(R.string.no_internet_text), false);
            }
        }
    }

    /**
     * Basket id kept in preferences. An empty string means there is no basket, which is what
     * isBasketIdAvailable checks and clearBasketId writes.
     */
    public String getBasketId() {
        return preferencesManager.getStringValue("BasketID");
    }

    /**
     * Requests the user's favorite stores from OlO with the auth token, only outside MM basket
     * transfer and with native OlO on. When offline it always shows the internet alert, whatever
     * takeoutNavigationEnabled says.
     */
    public void getFavoriteLocationRequest() {
        if (Utils.isNetworkAvailable(this)) {
            if (!basketTransferForMM && nativeOloEnabled) {
                ApiProvider.getInstance();
                ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
                apiService.getFavoriteLocationStore(Utils.getAuthToken(this));
            }
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    public String getLastStoreID() {
        return preferencesManager.getStringValue(STORE_ID);
    }

    public boolean isBasketIdAvailable() {
        return !TextUtils.isEmpty(getBasketId());
    }

    /**
     * Flag saved under IsShowBasketScreen. While it is set, choosing a store transfers the
     * existing basket instead of opening the menu; openBasket clears it.
     */
    public boolean isShowBasketScreen() {
        return preferencesManager.getBooleanValue("IsShowBasketScreen");
    }

    public boolean isSideDrawerLocationEnable() {
        return sideDrawerLocationEnabled;
    }

    public boolean isStoreIdAvailable() {
        return !TextUtils.isEmpty(getLastStoreID());
    }

    /**
     * Starts a new basket for a restaurant id. Open dining creates an empty order using the saved
     * ODOrderType; otherwise OlO creates a basket with the auth token. Both paths show progress.
     * onResponse's create_open_dining_order or post_create_basket_tag case saves the returned id
     * and opens the menu. The may-we-suggest store value is cleared first.
     */
    public void makeCreateBasketID(@NonNull String storeId) {
        preferencesManager.setStringValue("mayWeSuggestEnabledStore", "");
        selectedStoreId = storeId;
        if (openDiningEnabled) {
            ApiProvider.getInstance();
            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
            showProgress();
            apiService.createEmptyOrderInOpenDining(storeId, preferencesManager.getStringValue("ODOrderType"));

        } else {
            ApiProvider.getInstance();
            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
            showProgress();
            apiService.makeCreateBasketRequest(ApiBase.APP_API_KEY, storeId, Utils.getAuthToken(this));
        }
        ApiProvider.getInstance();

        if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {
            ApiProvider.getInstance();
            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
        }
    }

    /**
     * Picks a restaurant id and moves on. With native OlO and no monkeyMedia, the id comes from
     * matching restaurantsJson's restaurants to the store code. Otherwise the restaurant inside
     * orderServiceTypeObj decides: OlO when its provider is "OlO" and its extref matches the
     * store, MM in every other case. The OlO path then follows handleRestaurantByRefResponse; the
     * MM path resets catering state on a store change and opens catering details or the menu.
     */
    public void makeSelectedStoreRequest(JSONObject restaurantsJson, OrderServiceTypeObj orderServiceTypeObj) {
        String storeId = "";
        boolean isOlo = true;
        if (nativeOloEnabled && !monkeyMediaEnabled) {
            ApiProvider.getInstance();
            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
            setRestaurantObject(restaurantsJson);
            // Requires a restaurants array in the reply. The first extref equal to the store code,
            // ignoring case, supplies the id.
            JSONArray array = restaurantsJson.optJSONArray("restaurants");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject restaurant = array.optJSONObject(i);
                    String restaurantId = restaurant.optString("id");
                    String externalReference = restaurant.optString("extref");

                    if (selectedStore != null && selectedStore.getCode().equalsIgnoreCase(externalReference)) {
                        storeId = restaurantId;
                        selectedStoreId = storeId;
                        break;
                    }
                }

            }

        } else {
            // A null or empty restaurantsJson leaves the saved restaurant object as it was.
            if (restaurantsJson != null && restaurantsJson.length() > 0)
                setRestaurantObject(restaurantsJson);
            Restaurant restaurantObject = orderServiceTypeObj.getRestaurant();
            // Any restaurant that is not an OlO match for this store code is handled as MM,
            // including an OlO restaurant whose extref differs.
            if (orderServiceTypeObj.getApiProvider().equalsIgnoreCase("OlO") && restaurantObject.getExtRef().equalsIgnoreCase(selectedStore.getCode())) {
                ApiProvider.getInstance();
                ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
                storeId = restaurantObject.getId();
                selectedStoreId = restaurantObject.getId();
            } else {
                ApiProvider.getInstance();
                ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
                storeId = restaurantObject.getId();
                selectedStoreId = restaurantObject.getId();
                isOlo = false;
            }
        }
        if (!TextUtils.isEmpty(storeId)) {
            if (isOlo) {
                if (isStoreIdAvailable()) {
                    // A new store drops the old basket id, product count and cost before
                    // showNextScreen starts the next step.
                    if (!getLastStoreID().equalsIgnoreCase(storeId)) {
                        preferencesManager.setStringValue("BasketID", "");
                        if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
                            Utils.saveBasketProductListCount(getApplicationContext(), 0);
                        }

                        saveStoreID(storeId);
                        showNextScreen(storeId);
                        preferencesManager.setStringValue("basketCost", "");
                    } else {
                        if (!isShowBasketScreen()) {
                            openMenu(storeId);
                        } else {
                            transferBasket(storeId);
                        }
                    }

                } else {
                    saveStoreID(storeId);
                    showNextScreen(storeId);
                }
            } else {
                // An MM store change also clears the catering add-more flag, the saved catering
                // request, the saved MM basket reply and the subtotal.
                if (isStoreIdAvailable()) {
                    if (!getLastStoreID().equalsIgnoreCase(storeId)) {
                        preferencesManager.setStringValue("BasketID", "");
                        if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
                            Utils.saveBasketProductListCount(getApplicationContext(), 0);
                        }
                        preferencesManager.setBooleanValue("catering_add_more_clicked", false);
                        preferencesManager.setStringValue("catering_item_request", "");
                        Utils.saveMmCreateBasketResponse(NewOrderActivity.this, new CreateBasket());
                        saveStoreID(storeId);
                        Utils.clearGetSubTotal();
                        preferencesManager.setStringValue("basketCost", "");
                    }
                } else {
                    saveStoreID(storeId);
                }
                // The service type is saved as Gson JSON for later screens to read back.
                saveOrderServiceTypeObject(new Gson().toJson(orderServiceTypeObj));
                // catering_add_more_clicked picks the screen. When unset, catering details open;
                // when set, the menu opens straight away with the saved order-guide id. That id
                // must be stored as an integer string, because parseInt throws on anything else,
                // including an empty value.
                if (!preferencesManager.getBooleanValue("catering_add_more_clicked")) {
                    Intent intent = new Intent(this, CateringDetailsScreenActivity.class);
                    intent.putExtra("storeId", selectedStoreId);
                    intent.putExtra("store", selectedStore);
                    startActivity(intent);
                } else {
                    int orderGuideID = Integer.parseInt(AppUtil.getStringToPrefs(getApplicationContext(), "OrderGuideID"));
                    Intent intent = new Intent(this, MenuActivity.class);
                    intent.putExtra("storeId", selectedStoreId);
                    intent.putExtra("store", selectedStore);
                    intent.putExtra("order_or_store_id", orderGuideID);
                    startActivity(intent);
                }

            }
        } else {
            Utils.showToastMessage(this, "Store Id not found");
        }
    }

    /**
     * Handles only REQUEST_LOCATION results. On OK, when GPS is on or no manager exists, any
     * missing permission is requested; when GPS is still off, hasAllPermissions stays false and
     * requestLocationPermissions asks for whatever is missing. On cancel, the whole store group is
     * listed instead.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        LocationSettingsStates.fromIntent(data);

        switch (requestCode) {

            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        boolean hasAllPermissions = false;
                        if (locManager == null || locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            hasAllPermissions = true;
                            for (String permission : locationPermissions) {
                                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                                    hasAllPermissions = false;
                                    break;
                                }
                            }
                        }

                        if (!hasAllPermissions) {
                            requestLocationPermissions();
                        }
                        break;
                    }

                    case Activity.RESULT_CANCELED:
                        new StoreGroupLoadTask().execute();
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    /**
     * With clearActivityStack set, back returns to the basket. Otherwise, when Utils reports no
     * home screen and the user is signed in, the home screen opens; every other case uses the
     * default back action.
     */
    @Override
    public void onBackPressed() {
        if (clearActivityStack) {
            BasketActivity.start(this, true);
        } else {
            if (!Utils.isHomeScreenAvailable()) {
                if (signedIn) {
                    Utils.showHomeScreen(this);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Tells the views apart by id: filter dialog, map mode, list mode, home, clear search and the
     * favorites toggle.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.locationFilterImageView) {

            // A new dialog is built on each tap. Back and outside touches can't close it; only its
            // own buttons can.
            final Dialog dialog = new Dialog(this, R.style.AlertDialog);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.filter_popup_screen, null);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(dialogView);
            dialog.show();
            // Margins are fractions of the screen size. Example: a 1080 px width gives margin31s
            // 80, margin15s 53 and width27s 159; a 1920 px height gives margin10s 28.
            int margin31s = (int) (screenWidth * 0.0741);
            int margin15s = (int) (screenWidth * 0.0494);
            int margin10s = (int) (screenHeight * 0.0149);
            int margin16s = (int) (screenHeight * 0.0224);
            int margin11s = (int) (screenHeight * 0.0109);
            int width27s = (int) (screenWidth * 0.1481);

            dialogView.findViewById(R.id.filterAlertMainLayout);
            RelativeLayout alertLayout = (RelativeLayout) dialogView.findViewById(R.id.filterAlertLayout);
            TextView filterAlertTitleTextView = (TextView) dialogView.findViewById(R.id.filterAlertTitleTextView);
            TextView filterAlertMilesTextView = (TextView) dialogView.findViewById(R.id.filterAlertMilesTextView);
            DiscreteSeekBar filterAlertMilesSeekBar = (DiscreteSeekBar) dialogView.findViewById(R.id.filterAlertMilesSeekBar);
            TextView filterAlertMinimumMilesTextView = (TextView) dialogView.findViewById(R.id.filterAlertMinimumMilesTextView);
            TextView filterAlertMaximumMilesTextView = (TextView) dialogView.findViewById(R.id.filterAlertMaximumMilesTextView);
            final TextView filterAlertSelectedMilesTextView = (TextView) dialogView.findViewById(R.id.filterAlertSelectedMilesTextView);
            TextView filterAlertApplyTextView = (TextView) dialogView.findViewById(R.id.filterAlertApplyTextView);
            TextView filterAlertCancelTextView = (TextView) dialogView.findViewById(R.id.filterAlertCancelTextView);

            FrameLayout.LayoutParams mainLayoutParam = (FrameLayout.LayoutParams) alertLayout.getLayoutParams();
            mainLayoutParam.setMargins(margin31s, 0, margin31s, 0);
            alertLayout.setLayoutParams(mainLayoutParam);

            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) filterAlertTitleTextView.getLayoutParams();
            titleParams.setMargins(margin15s, margin10s, margin15s, 0);
            filterAlertTitleTextView.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams seekbarParams = (RelativeLayout.LayoutParams) filterAlertMilesSeekBar.getLayoutParams();
            seekbarParams.setMargins(margin15s, margin16s, margin15s, 0);
            filterAlertMilesSeekBar.setLayoutParams(seekbarParams);

            RelativeLayout.LayoutParams minimumParams = (RelativeLayout.LayoutParams) filterAlertMinimumMilesTextView.getLayoutParams();
            minimumParams.setMargins(margin31s, 0, 0, margin16s);
            filterAlertMinimumMilesTextView.setLayoutParams(minimumParams);

            RelativeLayout.LayoutParams maximumParams = (RelativeLayout.LayoutParams) filterAlertMaximumMilesTextView.getLayoutParams();
            maximumParams.setMargins(0, 0, margin15s, margin16s);
            filterAlertMaximumMilesTextView.setLayoutParams(maximumParams);

            RelativeLayout.LayoutParams selectedParams = (RelativeLayout.LayoutParams) filterAlertSelectedMilesTextView.getLayoutParams();
            selectedParams.setMargins(margin15s, 0, margin15s, margin10s);
            filterAlertSelectedMilesTextView.setLayoutParams(selectedParams);

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) filterAlertCancelTextView.getLayoutParams();
            linearParams.width = width27s;
            filterAlertCancelTextView.setLayoutParams(linearParams);
            filterAlertCancelTextView.setPadding(0, margin11s, 0, margin11s);

            linearParams = (LinearLayout.LayoutParams) filterAlertApplyTextView.getLayoutParams();
            linearParams.setMargins(0, margin10s, margin15s, margin10s);
            linearParams.width = width27s;
            filterAlertApplyTextView.setLayoutParams(linearParams);
            filterAlertApplyTextView.setPadding(0, margin11s, 0, margin11s);

            Utils.convertTextViewFont(NewOrderActivity.this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, filterAlertTitleTextView, filterAlertMilesTextView, filterAlertSelectedMilesTextView, filterAlertMinimumMilesTextView, filterAlertMaximumMilesTextView);
            Utils.convertTextViewFont(NewOrderActivity.this, Utils.HEADLINES_FONT_TYPE, filterAlertApplyTextView, filterAlertCancelTextView);

            String locationMaxDistance = preferencesManager.getStringValue("locationMaxDistance");
            if (locationMaxDistance != null && locationMaxDistance.length() > 0) {

                // A saved distance is shown as a share of maxMiles: 25 saved with maxMiles 100 puts
                // the bar at 25.
                double progress1 = Double.parseDouble(locationMaxDistance) / Double.parseDouble(maxMiles + "");
                filterAlertMilesSeekBar.setProgress((int) Math.round(progress1 * 100));
                StringBuilder builder = new StringBuilder("(Selected ");
                builder.append(getResources().getInteger(R.integer.new_order_filter_alert_minimum_miles_value));
                builder.append(" - ");
                builder.append(locationMaxDistance);
                builder.append(" miles)");

                filterAlertSelectedMilesTextView.setText(builder.toString());

            } else {
                // With no saved distance, the default miles value goes straight into the bar,
                // taken as miles rather than as a share of maxMiles, and also becomes
                // maxDistanceMiles.
                double defaultMaxDistance = getResources().getInteger(R.integer.new_order_filter_alert_default_miles_value);
                maxDistanceMiles = defaultMaxDistance;
                filterAlertMilesSeekBar.setProgress((int) defaultMaxDistance);
                StringBuilder builder = new StringBuilder("(Selected ");
                builder.append(getResources().getInteger(R.integer.new_order_filter_alert_minimum_miles_value));
                builder.append(" - ");
                builder.append((int) defaultMaxDistance);
                builder.append(" miles)");

                filterAlertSelectedMilesTextView.setText(builder.toString());

            }
            // The top stop, 100, stands for maxMiles; any other position is taken as miles.
            // Example: with maxMiles 100, position 100 gives "100" and position 30 gives "30".
            if (filterAlertMilesSeekBar.getProgress() == 100) {
                setMaxMilesFromText(String.valueOf(maxMiles));
                maxDistanceText = String.valueOf(maxMiles);
            } else {
                setMaxMilesFromText(String.valueOf(filterAlertMilesSeekBar.getProgress()));
                maxDistanceText = String.valueOf(filterAlertMilesSeekBar.getProgress());
            }
            // Each move updates the label and recomputes maxDistanceMiles and maxDistanceText by
            // the same top-stop rule as above.
            filterAlertMilesSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    double progress = Double.parseDouble(value + "");
                    StringBuilder builder = new StringBuilder("(Selected ");
                    builder.append(getResources().getInteger(R.integer.new_order_filter_alert_minimum_miles_value));
                    builder.append(" - ");
                    builder.append((int) progress);
                    builder.append(" miles)");
                    filterAlertSelectedMilesTextView.setText(builder.toString());
                    if (seekBar.getProgress() == 100) {
                        setMaxMilesFromText(String.valueOf(maxMiles));
                        maxDistanceText = String.valueOf(maxMiles);
                    } else {
                        setMaxMilesFromText(String.valueOf(seekBar.getProgress()));
                        maxDistanceText = String.valueOf(seekBar.getProgress());
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    // Releasing the thumb sets the bar to maxDistanceText. Below the top stop that
                    // is the same position. At the top stop it becomes maxMiles, so with maxMiles
                    // 60 the bar moves from 100 to 60.
                    seekBar.setProgress((int) Double.parseDouble(maxDistanceText));
                    seekBar.invalidate();
                }
            });

            // Apply runs searchLocations, which saves maxDistanceText and repeats the current
            // search with the new radius.
            filterAlertApplyTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    searchLocations();
                }
            });
            // Cancel only closes the dialog; values set while dragging remain in maxDistanceMiles
            // and maxDistanceText.
            filterAlertCancelTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else if (view.getId() == R.id.currentPlaceMapImageView) {

            // Map mode hides the favorites button, saves "Map" as the last screen, swaps the icons
            // and anchors the search box to the left of the list icon.
            favoriteButton.setVisibility(View.GONE);
            preferencesManager.setStringValue(LAST_VISIBLE_SCREEN, "Map");
            currentPlaceMapImageView.setVisibility(View.GONE);
            listIconImageView.setVisibility(View.VISIBLE);
            locationRecyclerView.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            searchEditText.setEnabled(true);
            searchEditText.setHint(getString(R.string.new_order_edit_text_hint));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchEditText.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, listIconImageView.getId());
            searchEditText.setLayoutParams(params);

            // Markers are drawn only when there are stores, centred on the first one.
            if (storeList != null && storeList.size() > 0) {
                setMarker(storeList.get(0));
                noLocationTextView.setVisibility(View.GONE);
            }

        } else if (view.getId() == R.id.newOrderListIconImageView) {

            // List mode shows the favorites button only to a signed-in takeout user and anchors
            // the search box to the left of the map icon.
            if (takeoutNavigationEnabled && signedIn) {
                favoriteButton.setVisibility(View.VISIBLE);
            }
            preferencesManager.setStringValue(LAST_VISIBLE_SCREEN, "Location");
            currentPlaceMapImageView.setVisibility(View.VISIBLE);
            listIconImageView.setVisibility(View.GONE);
            locationRecyclerView.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);

            searchEditText.setHint(getString(R.string.new_order_edit_text_hint));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchEditText.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, currentPlaceMapImageView.getId());
            searchEditText.setLayoutParams(params);
            if (storeList != null)
                storeListAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(this);
        } else if (view.getId() == R.id.clearSearchImageView) {
            // Clearing the text fires the TextWatcher, but its beforeTextChanged sees the old,
            // non-empty text, so no nearby search starts here.
            searchEditText.setText("");
            clearSearchImageView.setVisibility(View.GONE);
        } else if (view.getId() == R.id.favoriteDisableIconImageView) {
            // The first tap filters storeList down to favorites and tints the button with the
            // primary color. The next tap restores storeList from unfilteredStoreList.
            if (!favoritesFilterOn) {
                favoritesFilterOn = true;
                favoriteButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_color)));
                StringBuilder builder = new StringBuilder();
                builder.append(favoritesFilterOn);
                filterFavoriteStores();
            } else {
                favoritesFilterOn = false;
                favoriteButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.theme_one_color_favorite_bg_unfocus)));
                storeList.clear();
                storeList.addAll(unfilteredStoreList);
                // The off path installs a new adapter over storeList and registers the observer on
                // it before notifying, so the empty-state handling carries over to the new
                // adapter.
                storeListAdapter = new StoreListAdapter(this, storeList, screenWidth, screenHeight, isLocationEnabled());
                storeListAdapter.registerAdapterDataObserver(adapterDataObserver);
                locationRecyclerView.setAdapter(storeListAdapter);
                storeListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Sets things up in this order: preferences, lists, resource flags, views, the map, the
     * adapter, intent extras and title for takeout, an MM token request, the visible mode, the
     * GoogleApiClient with a settings check, sizes derived from the screen, and the search
     * listeners. The first search runs in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_new_order);

        preferencesManager = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);
        // An empty last screen defaults to the list.
        if (TextUtils.isEmpty(preferencesManager.getStringValue(LAST_VISIBLE_SCREEN))) {
            preferencesManager.setStringValue(LAST_VISIBLE_SCREEN, LOCATION_SCREEN);
        }
        StringBuilder builder = new StringBuilder(" New order activity on create ");
        builder.append(preferencesManager.getStringValue(LAST_VISIBLE_SCREEN));
        screenWidth = getWidth();
        screenHeight = getHeight();

        storeList = new ArrayList<>();
        unfilteredStoreList = new ArrayList<>();

        takeoutNavigationEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        // signedIn is read only here, so signing in later does not change it for this instance.
        signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();

        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Built once here and reused by showProgress and hideProgress when design1 and the GIF are
        // both enabled.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        nativeOloEnabled = getResources().getBoolean(R.bool.is_native_olo_enabled);
        monkeyMediaEnabled = getResources().getBoolean(R.bool.is_monkey_media_enabled);
        openDiningEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);

        // ApiService receives this activity as both context and listener, with the class's simple
        // name; the MM token reply later replaces it with a new instance.
        apiService = new ApiService(this, this, getClass().getSimpleName());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        storeGroupCode = AppUtil.getLocationStoreGroupCode(this);
        // The shared API object is restored from saved state only when the bundle holds its key.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA))
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);

        favoritesFilterOn = false;

        // maxMiles and the starting radius come from resources and replace the field defaults.
        maxMiles = getResources().getInteger(R.integer.new_order_filter_alert_maximum_miles_value);
        maxDistanceMiles = getResources().getInteger(R.integer.new_order_filter_alert_default_miles_value);

        Utils.setIsShowBackScreen(false);

        parentLayout = (LinearLayout) findViewById(R.id.newOrderParentLinearLayout);
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        locationRecyclerView = (RecyclerView) findViewById(R.id.locationRecyclerView);
        mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        filterOptionsLayout = (LinearLayout) findViewById(R.id.locationFilterOptionLinearLayout);
        locationFilterImageView = (ImageView) findViewById(R.id.locationFilterImageView);
        currentPlaceMapImageView = (ImageView) findViewById(R.id.currentPlaceMapImageView);
        listIconImageView = (ImageView) findViewById(R.id.newOrderListIconImageView);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        searchEditText = (EditText) findViewById(R.id.locationSearchEditText);
        clearSearchImageView = (ImageView) findViewById(R.id.clearSearchImageView);
        optionsLayout = (LinearLayout) findViewById(R.id.locationOptionsLinearLayout);
        filterLayout = (RelativeLayout) findViewById(R.id.locationFilterRelativeLayout);
        noLocationTextView = (TextView) findViewById(R.id.noLocationFoundTextView);
        favoriteButton = (FloatingActionButton) findViewById(R.id.favoriteDisableIconImageView);

        // MapsInitializer runs before any map object or BitmapDescriptorFactory is used.
        MapsInitializer.initialize(this);

        mapView = (MapView) findViewById(R.id.map);
        cityStateSearchEnabled = getResources().getBoolean(R.bool.is_citystate_search_enabled);
        citySearchEnabled = getResources().getBoolean(R.bool.is_city_search_enabled);
        // Runtime errors from the map view's onCreate are ignored, leaving the list usable without
        // a map.
        try {
            mapView.onCreate(savedInstanceState);
        } catch (RuntimeException e) {
        }
        // googleMap stays null until this callback runs, which is why every map use checks it
        // first.
        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                NewOrderActivity.this.googleMap = googleMap;
                NewOrderActivity.this.googleMap.setMinZoomPreference(2);
                NewOrderActivity.this.googleMap.setMaxZoomPreference(20);
            }
        });
        markerStoreMap = new HashMap<>();

        // The adapter is given storeList and told whether location is on; onResume updates that
        // flag.
        storeListAdapter = new StoreListAdapter(this, storeList, screenWidth, screenHeight, isLocationEnabled());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        locationRecyclerView.setAdapter(storeListAdapter);
        locationRecyclerView.setLayoutManager(linearLayoutManager);
        // The observer is registered on this adapter and on any adapter that replaces it.
        storeListAdapter.registerAdapterDataObserver(adapterDataObserver);

        if (takeoutNavigationEnabled) {
            if (getIntent() != null) {
                screenTitle = getIntent().getStringExtra("title");
                fromScreen = getIntent().getStringExtra("from");
                // Intent extras: side-drawer origin, whether to clear the stack on back, MM basket
                // transfer and the selected order service type.
                sideDrawerLocationEnabled = getIntent().getBooleanExtra(IS_SIDE_DRAWER_LOACTION_ENABLE, false);
                clearActivityStack = getIntent().getBooleanExtra("IsClearActivityInStack", false);
                basketTransferForMM = getIntent().getBooleanExtra("isBasketTransferForMM", false);
                orderServiceTypeName = getIntent().getStringExtra("selected_order_service_type");
            }

            if (!TextUtils.isEmpty(screenTitle)) {
                // Store info replaces the menu only when the screen was opened from "locations"
                // with the side-drawer feature on. Utils keeps that choice for openMenu and
                // proceedToNextScreen.
                if ((doesSideDrawerMenuLocationActionFeatureEnabled() && fromScreen.equals("locations"))) {
                    Utils.saveDoesShowStoreInfoScreen(true);
                } else {
                    Utils.saveDoesShowStoreInfoScreen(false);
                }
            } else {

                screenTitle = getString(R.string.new_order_title_text);
                Utils.saveDoesShowStoreInfoScreen(false);
            }

            slideMenuTitleTextView.setText(screenTitle);
            slideMenuImageView.setVisibility(View.GONE);

            // The home icon is hidden while the basket-screen flag is set.
            if (!isShowBasketScreen()) {
                slideMenuHomeImageView.setVisibility(View.VISIBLE);
            } else {
                slideMenuHomeImageView.setVisibility(View.GONE);
            }

            // Favorites are offered only to signed-in users outside open dining.
            if (signedIn && !openDiningEnabled) {
                favoriteButton.setVisibility(View.VISIBLE);
            } else {
                favoriteButton.setVisibility(View.GONE);

            }

            // The MM access token is requested with MM as the provider. Afterwards OlO is restored
            // unless MM was already current. Example: with OlO before, the request goes out under
            // MM and the provider returns to OlO; with MM before, it stays MM. onResponse saves
            // the token and rebuilds apiService.
            boolean isCurrentProvider = false;
            if (monkeyMediaEnabled) {
                showProgress();
                ApiProvider.getInstance();
                if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {
                    isCurrentProvider = true;
                }
                ApiProvider.getInstance();
                ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
                apiService.makeNewAccessTokenRequest();

                if (!isCurrentProvider) {
                    ApiProvider.getInstance();
                    ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
                }
            }

        } else {
            // Without takeout, the screen is a plain locations list: no favorites button, store
            // info enabled, a fixed title and the background drawable.
            favoriteButton.setVisibility(View.GONE);
            screenTitle = getString(R.string.locations_list_title);
            Utils.saveDoesShowStoreInfoScreen(true);
            slideMenuHomeImageView.setVisibility(View.VISIBLE);
            slideMenuImageView.setVisibility(View.GONE);
            slideMenuTitleTextView.setText(screenTitle);
            parentLayout.setBackground(getResources().getDrawable(R.drawable.background));
        }
        StringBuilder builderVisible = new StringBuilder(" The last visible screen: ");
        builderVisible.append(preferencesManager.getStringValue(LAST_VISIBLE_SCREEN));
        // The saved last screen chooses list or map on start, using the same rule as
        // refreshStoreList.
        if (!TextUtils.isEmpty(preferencesManager.getStringValue(LAST_VISIBLE_SCREEN)) && !preferencesManager.getStringValue(LAST_VISIBLE_SCREEN).equalsIgnoreCase(LOCATION_SCREEN)) {
            listIconImageView.setVisibility(View.VISIBLE);
            currentPlaceMapImageView.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            locationRecyclerView.setVisibility(View.GONE);
        } else {
            listIconImageView.setVisibility(View.GONE);
            currentPlaceMapImageView.setVisibility(View.VISIBLE);
            locationRecyclerView.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);
        }
        // The client is built once per instance. Connecting is asynchronous, and the settings
        // check issued right after may prompt the user, with the answer arriving in
        // onActivityResult.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            googleApiClient.connect();
            setLocationSetting();
        }

        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            slideMenuTitleTextView.setTextScaleX(1.2f);
        }
        Utils.convertTextViewFont(NewOrderActivity.this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView);
        Utils.convertTextViewFont(NewOrderActivity.this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, noLocationTextView);

        // Sizes are fractions of the screen. Example: a 1920 px height gives a 172 px header. A
        // 1080 px width gives 93 px for width8s, filterIconSize and width8Q, and 39 px for
        // width37s.
        int headerHeight = (int) (screenHeight * 0.0899);
        int width37s = (int) (screenWidth * 0.037);
        int width6s = (int) (screenWidth * 0.0617);
        int width8s = (int) (screenWidth * 0.0864);
        int listVerticalMargin = (int) (screenHeight * 0.0075);
        int width13s = (int) (screenWidth * 0.0123);
        int heightAdaptive = (int) (screenHeight * 0.0075);
        int filterIconSize = (int) (screenWidth * 0.0864);
        int width8Q = (int) (screenWidth * 0.0864);
        int width3s = (int) (screenWidth * 0.037);
        int width5s = (int) (screenWidth * 0.0494);
        int listHorizontalMargin = (int) (screenWidth * 0.037);
        int searchHeight = (int) (screenWidth * 0.0864);
        int width12s = (int) (screenWidth * 0.1296);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        params.height = headerHeight;
        slideMenuLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) slideMenuImageView.getLayoutParams();
        relativeLayout.setMargins(width37s, 0, width37s, 0);
        relativeLayout.width = width6s;
        relativeLayout.height = width6s;
        slideMenuImageView.setLayoutParams(relativeLayout);

        LinearLayout.LayoutParams linearList = (LinearLayout.LayoutParams) locationRecyclerView.getLayoutParams();
        linearList.setMargins(listHorizontalMargin, listVerticalMargin, listHorizontalMargin, listVerticalMargin);
        locationRecyclerView.setLayoutParams(linearList);
        // Draws the dotted divider below every visible row except the last. It spans from the
        // list's left padding to its right padding and starts just below the row's bottom margin.
        locationRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final Drawable divider = ContextCompat.getDrawable(NewOrderActivity.this, R.drawable.order_take_out_list_dotted_line_divider);

            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // Stopping at getChildCount() - 1 skips the last visible child, so no divider
                // follows it.
                for (int i = 0; i < parent.getChildCount() - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams childParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int top = child.getBottom() + childParams.bottomMargin;
                    int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }
        });

        LinearLayout.LayoutParams linearHome = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        linearHome.setMargins(width37s, 0, width37s, 0);
        linearHome.width = width8s;
        linearHome.height = width8s;
        slideMenuHomeImageView.setLayoutParams(linearHome);

        filterLayout.setPadding(width13s, heightAdaptive * 2, width13s, heightAdaptive * 2);
        filterOptionsLayout.setPadding(width13s, 0, width13s, 0);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) locationFilterImageView.getLayoutParams();
        // The filter icon's 5 px top and bottom margins are fixed and not scaled to the screen.
        layoutParams.setMargins(width3s / 2, 5, 0, 5);
        layoutParams.width = filterIconSize;
        layoutParams.height = filterIconSize;
        locationFilterImageView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams relative = (RelativeLayout.LayoutParams) currentPlaceMapImageView.getLayoutParams();
        relative.setMargins(width13s, 0, width13s, 0);
        relative.width = width8Q;
        relative.height = width8Q;
        currentPlaceMapImageView.setLayoutParams(relative);

        RelativeLayout.LayoutParams relativeListIcon = (RelativeLayout.LayoutParams) listIconImageView.getLayoutParams();
        relativeListIcon.setMargins(width13s, 0, width13s, 0);
        relativeListIcon.width = width8Q;
        relativeListIcon.height = width8Q;
        listIconImageView.setLayoutParams(relativeListIcon);

        RelativeLayout.LayoutParams relativeSearch = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
        relativeSearch.setMargins(width37s, 0, 0, 0);
        relativeSearch.height = searchHeight;
        searchLayout.setLayoutParams(relativeSearch);

        RelativeLayout.LayoutParams relativeEditLayout = (RelativeLayout.LayoutParams) searchEditText.getLayoutParams();
        relativeEditLayout.setMargins(width13s, heightAdaptive, 0, heightAdaptive);
        searchEditText.setLayoutParams(relativeEditLayout);
        // The 60 px right padding is fixed rather than derived from the screen size.
        searchEditText.setPadding(0, 0, 60, 0);

        RelativeLayout.LayoutParams relativeClear = (RelativeLayout.LayoutParams) clearSearchImageView.getLayoutParams();
        relativeClear.setMargins(width13s, 0, width13s, 0);
        relativeClear.width = width5s;
        relativeClear.height = width5s;
        clearSearchImageView.setLayoutParams(relativeClear);

        FrameLayout.LayoutParams favImage = (FrameLayout.LayoutParams) favoriteButton.getLayoutParams();
        favImage.setMargins(0, 0, width37s, width37s);
        favImage.width = width12s;
        favImage.height = width12s;
        favoriteButton.setLayoutParams(favImage);

        setOnClickListeners();

        searchEditText.setHint(getString(R.string.new_order_edit_text_hint));
        // Reacts only to the keyboard's search action. City and state searches return true to
        // consume it; postal-code and nearby searches fall through to false.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = searchEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchText) && searchText.trim().length() > 0) {
                        if (cityStateSearchEnabled) {
                            // A city search needs more than two characters that are not all
                            // digits, and it sets zipcity to true.
                            if (citySearchEnabled && searchText.trim().length() > 2 && !TextUtils.isDigitsOnly(searchText)) {

                                slideMenuTitleTextView.setText(getString(R.string.new_order_choose_location_title_text));
                                AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", true);
                                searchCity(searchText, NewOrderActivity.this);
                                return true;
                            } else {
                                // Exactly two characters that are not all digits count as a state
                                // or province code. The location passed in is replaced by the
                                // saved last location in the task's onPreExecute.
                                if (searchText.trim().length() == 2 && !TextUtils.isDigitsOnly(searchText)) {
                                    slideMenuTitleTextView.setText(getString(R.string.new_order_choose_location_title_text));
                                    AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", false);
                                    new StateProvinceLocationsTask(searchEditText.getText().toString().trim(), lastKnownLocation).execute();

                                    return true;
                                } else {

                                    AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", true);
                                    searchByType(LocationSearchType.POSTAL_CODE);
                                }
                            }
                        } else {
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", true);
                            searchByType(LocationSearchType.POSTAL_CODE);
                        }
                    } else {
                        // An empty search uses location when it is on and fine permission is not
                        // denied; otherwise it runs a postal-code search with the empty text.
                        if (isLocationEnabled() && ContextCompat.checkSelfPermission(NewOrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED) {
                            searchByType(LocationSearchType.NEAR_BY_LOCATION);
                        } else {
                            searchByType(LocationSearchType.POSTAL_CODE);
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", false);

                        }
                    }
                }
                return false;
            }

        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // beforeTextChanged sees the text as it was before the edit. A nearby search
                // therefore starts when the first character is typed into an empty box, not when
                // the box is cleared.
                String postalCodeValue = searchEditText.getText().toString().trim();
                if (postalCodeValue.length() == 0) {
                    searchByType(LocationSearchType.NEAR_BY_LOCATION);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon shows whenever the box holds any text.
                clearSearchImageView.setVisibility(charSequence != null && charSequence.length() != 0 ? View.VISIBLE : View.GONE);
                searchEditText.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Disconnects the location client and destroys the map view, resets stopPopup, clears the last
     * screen so the next start opens the list, removes the click listeners and hides progress.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        googleApiClient.disconnect();
        mapView.onDestroy();
        preferencesManager.setBooleanValue("stopPopup", false);
        preferencesManager.setStringValue(LAST_VISIBLE_SCREEN, null);

        removeClickListeners();
        hideProgress();
    }

    /**
     * Routes API errors by tag, ignoring case. Restaurant-list errors go to the error path of
     * handleRestaurantsResponse; byref errors may retry through MM in
     * handleRestaurantByRefResponse. The other known tags show a service error or a toast. Unknown
     * tags only get the progress hidden.
     */
    @Override
    public void onError(Object error, String tag) {
        hideProgress();
        if (tag.equalsIgnoreCase("get_nearby_restaurants")) {
            handleRestaurantsResponse(error.toString(), true);
        } else if (tag.equalsIgnoreCase("get_restaurants")) {
            handleRestaurantsResponse(error.toString(), true);
        } else if (tag.equalsIgnoreCase("restaurants_byref")) {
            handleRestaurantByRefResponse(error.toString(), true);
        } else if (tag.equalsIgnoreCase("basket_transfer_tag")) {
            Utils.showServiceErrorMessage(this, error);
        } else if (tag.equalsIgnoreCase("post_create_basket_tag")) {
            Utils.showServiceErrorMessage(this, error);
        } else if (tag.equalsIgnoreCase("get_favorite_location_tag")) {
            Utils.showServiceErrorMessage(this, error);
        } else if (tag.equalsIgnoreCase("get_restaurants_by_id_tag")) {
            Utils.showServiceErrorMessage(this, error);
        } else if (tag.equalsIgnoreCase("get_new_access_token_tag")) {
            Utils.showServiceErrorMessage(this, error);
        } else if (tag.equalsIgnoreCase("add_product_to_basket_tag")) {
            Utils.showToastMessage(this, getString(R.string.catering_basket_transfer_error_text));
        } else if (tag.equalsIgnoreCase("create_open_dining_order")) {
            Utils.showServiceErrorMessage(this, error);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
        System.gc();
    }

    /**
     * Unregisters the client callbacks and stops the LocationManager listeners; the client itself
     * is disconnected in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null) {
            googleApiClient.unregisterConnectionCallbacks(this);
            googleApiClient.unregisterConnectionFailedListener(this);
        }
        mapView.onPause();
        removeLocationUpdates();
        preferencesManager.setBooleanValue("stopPopup", false);

        hideProgress();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Only grantResults[0] is checked, and it is coarse location whenever both permissions were
     * requested, so coarse granted with fine denied counts as granted. On a grant, a fix that
     * AppUtil deems too old is dropped and GPS and network listeners wait for a new one; otherwise
     * the search runs now. Either way, the lists are cleared and StoreGroupLoadTask runs; it fills
     * allStores and lists stores only when location can't be used.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (AppUtil.sPxAPI == null) {
                        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
                    }

                    AppUtil.sPxAPI.getCardNumber();

                    // getBestLocation picks a fix from LocationManager; lastKnownLocation keeps
                    // AppUtil's saved location for later state searches.
                    currentLocation = AppUtil.getBestLocation(this, locationManager);
                    lastKnownLocation = AppUtil.getMyLastLocation(this);

                    gpsLocationListener = createLocationListener();
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);

                    // An outdated fix is discarded. GPS is requested again with the same listener
                    // and a network listener is added; the first fix from createLocationListener
                    // then runs the search.
                    if (AppUtil.locationTooOld(currentLocation)) {
                        currentLocation = null;
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);

                        networkLocationListener = createLocationListener();
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
                    } else {
                        if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                            searchByType(LocationSearchType.POSTAL_CODE);
                        } else {
                            searchNearByLocation();
                        }
                    }

                    clearStoreList();
                    new StoreGroupLoadTask().execute();
                } else {
                    clearStoreList();
                    new StoreGroupLoadTask().execute();
                }

                // stopPopup is set after any answer; onPause and onDestroy reset it to false.
                preferencesManager.setBooleanValue("stopPopup", true);
                break;
        }
    }

    /**
     * Routes API replies by tag with a case-sensitive switch; unknown tags are ignored.
     */
    @Override
    public <T> void onResponse(T responseJSON, String tag) {

        switch (tag) {
            case "get_nearby_restaurants":
                handleRestaurantsResponse(responseJSON.toString(), false);
                return;
            case "get_restaurants":
                handleRestaurantsResponse(responseJSON.toString(), false);
                return;
            case "restaurants_byref":
                hideProgress();
                handleRestaurantByRefResponse(responseJSON.toString(), false);
                return;
            // The new basket id is read from basket.id before openBasket saves the rest of the
            // reply and opens the basket screen.
            case "basket_transfer_tag":
                hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(responseJSON.toString());
                    JSONObject basketJsonObject = jsonObject.optJSONObject("basket");
                    saveBasketID(basketJsonObject.optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openBasket(responseJSON.toString());
                return;
            // The restaurant id is captured first. The basket reply then resets the first-time
            // flag, product count and guest info, the returned id replaces any old basket id, and
            // the menu opens for that restaurant.
            case "post_create_basket_tag": {
                hideProgress();
                String storeId = selectedStoreId;

                hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(responseJSON.toString());
                    CreateBasket createBasket = CreateBasketJSON.fromJSON(jsonObject);
                    Utils.saveIsFirstTimeBasketScreen(true);
                    Utils.clearBasketProductListCount(NewOrderActivity.this);
                    Utils.clearGuestinfo();

                    if (isBasketIdAvailable()) {
                        clearBasketId();
                    }
                    if (!TextUtils.isEmpty(createBasket.getId())) {
                        saveBasketID(createBasket.getId());
                    }
                    Restaurant restaurant = getRestaurantObject();
                    boolean canPickup = restaurant.getCanPickup();
                    boolean canDeliverOrDispatch = restaurant.getCanDeliver() || restaurant.getSupportsDispatch();

                    // Elvetro is requested only when the restaurant supports it and
                    // is_elvetro_default is on; the menu opens without waiting for that answer.
                    if (restaurant.getSupportsElvetro() && getResources().getBoolean(R.bool.is_elvetro_default)) {
                        HashMap<String, String> queryMap = new HashMap<>();
                        queryMap.put("deliverymode", "elvetro");
                        apiService.setParams(queryMap);
                        apiService.makeAddDeliveryModeRequest(createBasket.getId());
                    }
                    openMenu(storeId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            case "get_favorite_location_tag":
                handleFavoritesResponse(responseJSON.toString());
                return;
            // A restaurant fetched by id is added to favoriteRestaurants; the list on screen is
            // not refreshed here.
            case "get_restaurants_by_id_tag": {
                String jsonString = responseJSON.toString();
                hideProgress();

                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        Restaurant restaurant = RestaurantJSON.fromJSON("", new JSONObject(jsonString));
                        favoriteRestaurants.add(restaurant);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
                return;
            // The token is saved through the api.helper Utils, not the app helper of the same
            // name, and apiService is rebuilt after it is saved.
            case "get_new_access_token_tag":
                hideProgress();
                com.jalvivio.client.android.app.orderahead.api.helper.Utils.saveMMAccessToken(responseJSON.toString());
                apiService = new ApiService(this, this, getClass().getSimpleName());
                return;
            case "add_product_to_basket_tag":
                hideProgress();
                openBasket(responseJSON.toString());
                return;
            // Open dining returns an order_id, which is saved as the basket id. The menu then
            // opens for HomeActivity.resturantID, and openMenu hides the progress.
            case "create_open_dining_order":
                try {
                    JSONObject jsonObject = new JSONObject(responseJSON.toString());
                    String orderId = jsonObject.optString("order_id");
                    Utils.clearGuestinfo();

                    if (isBasketIdAvailable()) {
                        clearBasketId();
                    }
                    if (!TextUtils.isEmpty(orderId)) {
                        saveBasketID(orderId);
                    }
                    openMenu(HomeActivity.resturantID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Refreshes the adapter's location flag and the shared API object, then empties the list. With
     * an empty box, it loads the store group; without location access, the first resume asks for
     * permission and later resumes load the group. Non-empty text reruns the matching city, state
     * or postal search, and empty text with location on also searches nearby.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        storeGroupCode = AppUtil.getLocationStoreGroupCode(NewOrderActivity.this);
        if (isLocationEnabled() && ContextCompat.checkSelfPermission(NewOrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            storeListAdapter.setisGpsEnabled(true);
        } else {
            storeListAdapter.setisGpsEnabled(false);
        }

        if (AppUtil.sPxAPI == null) {
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }

        clearStoreList();

        if (TextUtils.isEmpty(searchEditText.getText().toString().trim()) || searchEditText.getText().length() == 0) {
            if (isLocationEnabled() && ContextCompat.checkSelfPermission(NewOrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                new StoreGroupLoadTask().execute();
                // Marking the request as done here means that if permission is lost later, the
                // group list loads instead of a new permission prompt.
                locationPermissionRequested = true;
            } else {
                AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", false);
                if (locationPermissionRequested) {
                    new StoreGroupLoadTask().execute();
                } else {
                    locationPermissionRequested = true;
                    requestLocationPermissions();
                }
            }
        }
        if (searchEditText.getText().toString().trim().length() > 0) {
            if (cityStateSearchEnabled) {
                if (citySearchEnabled && searchEditText.getText().toString().trim().length() > 2 && !TextUtils.isDigitsOnly(searchEditText.getText().toString().trim())) {
                    slideMenuTitleTextView.setText(getString(R.string.new_order_choose_location_title_text));
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", true);
                    searchCity(searchEditText.getText().toString().trim(), NewOrderActivity.this);

                } else {
                    if (searchEditText.getText().toString().trim().length() == 2 && !TextUtils.isDigitsOnly(searchEditText.getText().toString().trim())) {
                        slideMenuTitleTextView.setText(getString(R.string.new_order_choose_location_title_text));
                        AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", false);

                        new StateProvinceLocationsTask(searchEditText.getText().toString().trim(), lastKnownLocation).execute();

                    } else {
                        AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", true);
                        searchByType(LocationSearchType.POSTAL_CODE);
                    }
                }
            } else {
                AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", true);
                searchByType(LocationSearchType.POSTAL_CODE);
            }

        } else {
            // -1 is PackageManager.PERMISSION_DENIED, so this is the same not-denied test used
            // elsewhere.
            if ((isLocationEnabled() && ContextCompat.checkSelfPermission(NewOrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != -1)) {
                searchByType(LocationSearchType.NEAR_BY_LOCATION);
            } else {
                AppUtil.saveBoolToPrefs(getApplicationContext(), "zipcity", false);

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Reconnects the client each time the activity starts; onStop disconnects it.
     */
    @Override
    protected void onStart() {
        if (googleApiClient != null)
            googleApiClient.connect();

        super.onStart();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Clearing LAST_VISIBLE_SCREEN here means that after returning, refreshStoreList treats the
     * screen as the list until the map or list icon is tapped again.
     */
    @Override
    protected void onStop() {

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        preferencesManager.setStringValue(LAST_VISIBLE_SCREEN, null);
        super.onStop();
    }

    /**
     * Pairs with setOnClickListeners. onDestroy calls it so the views drop their reference to this
     * activity as a listener.
     */
    public void removeClickListeners() {
        currentPlaceMapImageView.setOnClickListener(null);
        listIconImageView.setOnClickListener(null);
        locationFilterImageView.setOnClickListener(null);
        slideMenuHomeImageView.setOnClickListener(null);
        clearSearchImageView.setOnClickListener(null);
        favoriteButton.setOnClickListener(null);
    }

    /**
     * An empty basket id means no basket, which is what clearBasketId writes.
     */
    public void saveBasketID(String basketId) {
        preferencesManager.setStringValue("BasketID", basketId);
    }

    public void saveIsBasketScreen(boolean isShow) {
        preferencesManager.setBooleanValue("IsShowBasketScreen", isShow);
    }

    public void saveSelectedItem(String itemId) {
        preferencesManager.setStringValue("SelectedItem", itemId);
    }

    public void saveStoreID(String storeId) {
        preferencesManager.setStringValue(STORE_ID, storeId);
    }

    /**
     * Finds a location for a nearby search. It tries the saved last location, then
     * LocationManager's best location together with a GPS listener, then the fused last location
     * when the client is connected. A location starts NearbyLocationsTask; none sets
     * locationUnavailable, so a later fix can start the search from updateMyLocation. Any
     * exception only hides progress.
     */
    @SuppressLint("MissingPermission")
    public void searchNearByLocation() {
        try {
            currentLocation = AppUtil.getMyLastLocation(this);
            if (currentLocation == null) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                currentLocation = AppUtil.getBestLocation(this, locationManager);

                // Any earlier GPS listener is removed so that only one is registered.
                if (gpsLocationListener != null) {
                    locationManager.removeUpdates(gpsLocationListener);
                }
                gpsLocationListener = new LocationListener() {

                    @Override
                    public void onLocationChanged(Location location) {
                        // The listener stops LocationManager updates on its first non-null fix. It
                        // calls updateMyLocation only when the retry in checkLastLocation left
                        // locationRefreshPending set, and clears the flag first.
                        if (location != null) {
                            currentLocation = location;
                            removeLocationUpdates();
                            if (locationRefreshPending) {
                                locationRefreshPending = false;
                                updateMyLocation();
                            }
                        }

                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    // When GPS is turned off, updateMyLocation tries the fused fix or starts fused
                    // updates.
                    @Override
                    public void onProviderDisabled(String provider) {
                        updateMyLocation();
                    }
                };

                // GPS updates are requested here even when getBestLocation already returned a fix.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
            }
            slideMenuTitleTextView.setText(screenTitle);
            if (currentLocation == null && googleApiClient != null && googleApiClient.isConnected()) {
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            }

            if (currentLocation == null) {
                locationUnavailable = true;
            } else {
                new NearbyLocationsTask(currentLocation).execute();
            }
        } catch (Exception e) {
            hideProgress();
        }
    }

    /**
     * High accuracy, updates every 10 000 ms and no faster than every 2 000 ms. The builder made
     * here is the one showLocationPermissionDialog checks.
     */
    public void setLocationSetting() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000 * 10);
        locationRequest.setFastestInterval(1000 * 2);

        settingsRequestBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        showLocationPermissionDialog();
    }

    /**
     * Redraws all store markers and focuses on one store. Each store with coordinates gets a
     * marker with the scaled icon and its storeList index as the snippet. The camera moves to the
     * chosen store at zoom 15, the my-location layer is enabled when permitted, and the chosen
     * store's info window opens 100 ms later.
     */
    public void setMarker(Store storeEntity) {

        if (googleMap == null) {
            return;
        }

        googleMap.clear();
        markerStoreMap.clear();

        markerDrawable = (BitmapDrawable) ContextCompat.getDrawable(NewOrderActivity.this, R.drawable.new_order_location_icon);
        markerBitmap = markerDrawable.getBitmap();

        // The icon is scaled to 100 by 100 pixels whatever the screen density.
        scaledMarkerBitmap = Bitmap.createScaledBitmap(markerBitmap, 100, 100, false);
        Marker defaultMarker = null;
        int index = 0;

        for (Store store : storeList) {

            // Store codes are compared exactly, case included, to find the chosen store's marker.
            if (store.getCode().equals(storeEntity.getCode())) {
                if (store.getLatitude() != null && store.getLongitude() != null) {
                    marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(store.getLatitude(), store.getLongitude())));
                    defaultMarker = marker;
                }
            } else {
                if (store.getLatitude() != null && store.getLongitude() != null) {
                    marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(store.getLatitude(), store.getLongitude())));
                }
            }

            // A store without coordinates gets no marker but still uses up an index, so snippets
            // stay equal to list positions. Example: for [A without coordinates, B], B's snippet
            // is "1".
            if (store.getLatitude() != null && store.getLongitude() != null) {
                markerStoreMap.put(marker, store);
                markerIndexMap.put(marker, index);

                try {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledMarkerBitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The snippet holds the store's position in storeList, which
                // StoreInfoWindowAdapter parses back to find the store.
                marker.setSnippet(String.valueOf(index));

            }
            index++;
        }
        // The info window adapter reads storeList when a window opens, through the snippet index.
        googleMap.setInfoWindowAdapter(new StoreInfoWindowAdapter(storeList));

        if (storeEntity.getLatitude() != null && storeEntity.getLongitude() != null) {
            LatLng latLng = new LatLng(storeEntity.getLatitude(), storeEntity.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
        }

        boolean isGranted = true;
        // Runtime permissions exist from API 23; on earlier versions they are granted at install,
        // so isGranted stays true.
        if (Build.VERSION.SDK_INT >= 23) {
            isGranted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        if (isGranted) {
            googleMap.setMyLocationEnabled(true);
        }

        StringBuilder builder = new StringBuilder(" The first marker object is: ");
        builder.append(defaultMarker != null);
        // The info window opens from a Handler post 100 ms later rather than at once.
        if (defaultMarker != null) {
            final Marker firstMarker = defaultMarker;

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstMarker.showInfoWindow();
                }
            }, 100);
        }
    }

    /**
     * Every clickable view shares onClick, which tells them apart by id.
     */
    public void setOnClickListeners() {
        currentPlaceMapImageView.setOnClickListener(this);
        listIconImageView.setOnClickListener(this);
        locationFilterImageView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);
        clearSearchImageView.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
    }

    /**
     * Checks the location settings against the high-accuracy request. SUCCESS needs nothing.
     * RESOLUTION_REQUIRED shows the system dialog, answered in onActivityResult under
     * REQUEST_LOCATION. A failure to start that dialog, and every other status, is ignored.
     */
    public void showLocationPermissionDialog() {
        settingsResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequestBuilder.build());
        settingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(NewOrderActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * With the basket-screen flag set, the basket is transferred to storeId. Otherwise monkeyMedia
     * opens the menu for selectedStoreId rather than the argument, open dining creates an order
     * for HomeActivity.resturantID, and the rest create an OlO basket for storeId.
     */
    public void showNextScreen(String storeId) {
        if (!isShowBasketScreen()) {
            if (monkeyMediaEnabled) {
                openMenu(selectedStoreId);
            } else {
                if (openDiningEnabled) {
                    makeCreateBasketID(HomeActivity.resturantID);
                } else
                    makeCreateBasketID(storeId);
            }
        } else {
            transferBasket(storeId);
        }
    }

    /**
     * Requests fused updates only when the client is connected, using locationRequest from
     * setLocationSetting. The listener keeps the more accurate fix, calls checkLastLocation, which
     * reads the fused last fix again, and then removes itself, so it handles a single fix.
     * Example: a current fix accurate to 30 m is replaced by one accurate to 12 m, but not by one
     * at 50 m.
     */
    @SuppressLint("MissingPermission")
    protected void startLocationUpdates() {
        if (googleApiClient == null) {
            return;
        }

        if (!googleApiClient.isConnected()) {
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new com.google.android.gms.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (currentLocation == null || location.getAccuracy() < currentLocation.getAccuracy()) {
                    currentLocation = location;
                }

                checkLastLocation();

                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        });
    }

    // Location search modes passed to searchByType()
    static final class LocationSearchType {
        public static final int NEAR_BY_LOCATION = 1;
        public static final int POSTAL_CODE = 2;

        /**
         * values() returns a copy, so callers cannot change the constants array.
         */
        private static final int[] constantValues = new int[] {NEAR_BY_LOCATION, POSTAL_CODE};

        /**
         * No instances are needed; the class only holds the two constants.
         */
        protected LocationSearchType() {
        }

        public static int[] values() {
            return constantValues.clone();
        }
    }

    /**
     * Loads every store in the configured store group. An exception hides progress and shows a
     * toast. A list is kept in allStores for the state search; only when location is off or fine
     * permission is denied is it also sorted by name, ignoring case, and shown. Any other result
     * sets allStores to null.
     */
    final class StoreGroupLoadTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... voids) {
            Object response = null;

            try {
                // A task cancelled in onPreExecute for lack of a connection skips the API call.
                if (!isCancelled()) {
                    response = AppUtil.sPxAPI.getStoresByStoreGroup(NewOrderActivity.this, AppUtil.getLocationStoreGroupCode(NewOrderActivity.this));
                }
            } catch (Exception e) {
                response = e;
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result instanceof Exception) {
                hideProgress();
                final Exception e = (Exception) result;
                Toast.makeText(NewOrderActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            } else if (result != null && result instanceof List) {
                allStores = (List<Store>) result;

                if (!isLocationEnabled() || (ContextCompat.checkSelfPermission(NewOrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == -1)) {
                    Collections.sort(allStores, new Comparator<Store>() {
                        @Override
                        public int compare(Store store, Store store1) {
                            return store.getName().compareToIgnoreCase(store1.getName());
                        }
                    });

                    // onPostExecute already runs on the main thread, so this block runs at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            storeList.clear();
                            noLocationTextView.setVisibility(View.GONE);

                            storeList.addAll(allStores);
                            showStoreList(storeList);
                        }
                    });

                }
            } else {
                allStores = null;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(NewOrderActivity.this)) {
                AppUtil.notConnectedToast(NewOrderActivity.this);
                cancel(true);
            }
        }
    }

    /**
     * Geocodes the city text through the shared API with the map key. When the status contains
     * "OK", it runs NearbyLocationsTask around the city's location. A missing status or location
     * shows the no-location text; any other status does nothing.
     */
    private final class CitySearchTask extends AsyncTask<String, Void, Object> {
        private Context context;

        public CitySearchTask(Context applicationContext) {
            this.context = applicationContext;

        }

        @Override
        protected Object doInBackground(String... strings) {
            String key = getResources().getString(R.string.mapkey);
            Object response = null;
            String passedKey = strings[0];

            response = AppUtil.sPxAPI.getCitySearch(NewOrderActivity.this, passedKey, key);
            return response;
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            String response = (String) responseObject;
            super.onPostExecute(response);

            // When offline at this point, getCitySearchStatus is saved as true in preferences.
            if (!AppUtil.isConnected(NewOrderActivity.this)) {
                AppUtil.saveBoolToPrefs(getApplicationContext(), "getCitySearchStatus", true);
            }

            GeoCodingCitySearchStatus geoCodingCitySearchStatus = new GeoCodingCitySearchStatus();
            CitySearchDataParser parser = new CitySearchDataParser(NewOrderActivity.this);

            geoCodingCitySearchStatus = parser.getCityLocation(response);

            if (geoCodingCitySearchStatus != null && geoCodingCitySearchStatus.getCitySearchStatus() != null && geoCodingCitySearchStatus.getCityLocation() != null) {
                if (geoCodingCitySearchStatus.getCitySearchStatus().contains("OK")) {
                    noLocationTextView.setVisibility(View.GONE);

                    new NearbyLocationsTask(geoCodingCitySearchStatus.getCityLocation()).execute();

                }
            } else {
                noLocationTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(NewOrderActivity.this)) {
                AppUtil.notConnectedToast(NewOrderActivity.this);
                cancel(true);
            } else {

                // The lists are emptied before the request, but the adapter is told only when
                // results arrive.
                storeList.clear();
                unfilteredStoreList.clear();

            }
        }
    }

    /**
     * Orders stores by distance, nearest first. A pair with any null distance compares as equal.
     * Example: a store at 1.2 comes before one at 3.4.
     */
    public class ListComparator implements Comparator<Store> {
        @Override
        public int compare(Store o1, Store o2) {
            if (o1.getDistance() != null && o2.getDistance() != null) {
                Double distanceStore1 = o1.getDistance();
                Double distanceStore2 = o2.getDistance();
                if (distanceStore1.compareTo(distanceStore2) < 0) {
                    return -1;
                } else if (distanceStore1.compareTo(distanceStore2) > 0) {
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Finds stores in a two-letter state or province, up to favorite_store_max_locations.
     * Distances are measured from currentLocation, or else the last saved location, when location
     * is available and from 0,0 otherwise. Results are kept only if their code is in allStores,
     * then sorted by distance.
     */
    final class StateProvinceLocationsTask extends AsyncTask<Void, Void, Object> {

        private String stateProvince;
        Location lastLocation;

        private StateProvinceLocationsTask(String stateProvince, Location lastLocation) {
            this.stateProvince = stateProvince;
            this.lastLocation = lastLocation;

        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // The maximum number of results comes from resources and is passed as a long.
                int limit = getResources().getInteger(com.jalvivio.client.android.app.R.integer.favorite_store_max_locations);
                List<Store> storeLists;
                if (!isCancelled()) {

                    // Location access is checked again here, on the background thread.
                    gpsOrNetworkEnabled = isLocationEnabled();
                    // Distances are measured from the current fix when there is one, else from the
                    // location set in onPreExecute.
                    Location searchLocation = currentLocation != null ? currentLocation : lastLocation;
                    if (gpsOrNetworkEnabled && searchLocation != null && (ContextCompat.checkSelfPermission(NewOrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                        // The code is upper-cased, so "tx" is sent as "TX".
                        storeLists = AppUtil.sPxAPI.locationsForStateProvinceList(NewOrderActivity.this, searchLocation.getLatitude(), searchLocation.getLongitude(), (long) limit, stateProvince.toUpperCase(), null);
                    } else {
                        storeLists = AppUtil.sPxAPI.locationsForStateProvinceList(NewOrderActivity.this, 0.0, 0.0, (long) limit, stateProvince.toUpperCase(), null);

                    }
                    // A non-empty list is returned at once; an empty list reaches the return
                    // below.
                    if (storeLists != null && !storeLists.isEmpty()) {
                        return storeLists;
                    }

                } else {
                    storeLists = null;
                }
                return storeLists;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            hideProgress();
            // On failure, both lists and the map are emptied and the adapter is notified, which
            // shows the no-location text.
            if (result instanceof Exception) {
                if (storeList != null) {
                    storeList.clear();
                    unfilteredStoreList.clear();
                }
                storeListAdapter.notifyDataSetChanged();

                if (googleMap != null) {
                    googleMap.clear();
                }
                markerStoreMap.clear();

            } else if (result instanceof PxException) {

                if (storeList != null) {
                    storeList.clear();
                    unfilteredStoreList.clear();
                }
                storeListAdapter.notifyDataSetChanged();

                if (googleMap != null) {
                    googleMap.clear();
                }
                markerStoreMap.clear();

            } else if (result != null && result instanceof List) {
                List<Store> response = (List<Store>) result;
                sortedFilteredStores = new ArrayList<>();

                // Keeps only response stores whose trimmed code also appears in allStores, adding
                // a store once for each match. A missing distance becomes 0, so that store sorts
                // first. Example: X with no distance and Y at 2.0 become X (0.0), then Y (2.0).
                if (allStores != null && response != null) {
                    for (int i = 0; i < response.size(); i++) {
                        for (int j = 0; j < allStores.size(); j++) {
                            if (allStores.get(j).getCode().trim().equals(response.get(i).getCode().trim())) {
                                Store store = response.get(i);
                                if (store.getDistance() == null)
                                    store.setDistance(0d);
                                sortedFilteredStores.add(store);
                            }
                        }
                    }
                }

                Collections.sort(sortedFilteredStores, new ListComparator());
                // unfilteredStoreList gets the whole response, including stores outside allStores,
                // while storeList gets the filtered and sorted set.
                unfilteredStoreList.addAll(response);
                storeList.clear();
                storeList.addAll(sortedFilteredStores);

                showStoreList(storeList);

            } else {
                // A null reply from the API shows the no-location text and leaves the lists empty.
                noLocationTextView.setVisibility(View.VISIBLE);

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(NewOrderActivity.this)) {
                AppUtil.notConnectedToast(NewOrderActivity.this);
                cancel(true);
            } else {
                showProgress();

                // The location passed to the constructor is replaced here by the saved last
                // location.
                lastLocation = AppUtil.getMyLastLocation(NewOrderActivity.this);
                noLocationTextView.setVisibility(View.GONE);
                storeList.clear();
                unfilteredStoreList.clear();

            }
        }
    }

    /**
     * Searches for stores within the saved distance of a postal code. The result is storeList
     * itself, filled once the search finishes.
     */
    private final class PostalCodeSearchTask extends AsyncTask<Void, Void, Object> {

        String postalCode = "";
        private List<Store> foundStores;

        public PostalCodeSearchTask(String postalCode) {

            this.postalCode = postalCode;
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object response = null;
            try {
                // The saved distance is read again on every run; this local hides the field of the
                // same name.
                String maxDistanceText = preferencesManager.getStringValue("locationMaxDistance");
                setMaxMilesFromText(maxDistanceText);
                if (AppUtil.sPxAPI != null) {
                    StringBuilder builder = new StringBuilder(" mStores object: ");
                    builder.append(storeList);
                    // When sPxAPI is null, no search runs and the empty storeList becomes the
                    // result.
                    List<Store> stores = AppUtil.sPxAPI.nearbyLocationsForPostalCode(NewOrderActivity.this, postalCode, maxDistanceMiles, null, storeGroupCode);
                    if (stores != null && !stores.isEmpty()) {
                        foundStores = stores;
                    }

                }
                // storeList is returned, but it was emptied in onPreExecute; found stores travel
                // in foundStores and are added in onPostExecute.
                response = storeList;
            } catch (IOException e) {
                response = e;
            } catch (PxException ex) {
                response = ex;
            }

            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            hideProgress();
            // Found stores are added before the error check. foundStores is set only on success,
            // so a failed run adds nothing.
            if (foundStores != null) {
                storeList.addAll(foundStores);
                unfilteredStoreList.addAll(foundStores);
            }
            if (result instanceof Exception) {
                // An error whose text contains "invalid" shows an invalid postal code dialog: an
                // AlertDialog with takeout, a CustomDialogModal otherwise. The map and lists are
                // then emptied.
                if (result.toString().contains("invalid")) {
                    if (takeoutNavigationEnabled) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewOrderActivity.this);
                        alertDialog.setMessage("Error:Invalid zipcode or unrecognized postal code");
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    } else {
                        CustomDialogModal.newInstance(NewOrderActivity.this, "Error", "Invalid zipcode or unrecognized postal code", "OK", CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner() {

                            @Override
                            public void onClick(int resId, Dialog dialog, String input) {
                                if (resId == R.id.okButton) dialog.dismiss();

                            }
                        });
                    }
                    storeListAdapter.notifyDataSetChanged();

                    if (googleMap != null) {
                        googleMap.clear();
                    }
                    markerStoreMap.clear();
                    if (storeList != null && storeList.size() > 0) {
                        storeList.clear();
                        unfilteredStoreList.clear();
                    }

                } else if (result instanceof IOException) {
                    // Other IO errors show their message. Other exceptions whose text lacks
                    // "invalid" show nothing.
                    CharSequence errorMsg = ((IOException) result).getMessage();

                    if (takeoutNavigationEnabled) {
                        Toast.makeText(NewOrderActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        AppUtil.showToast(NewOrderActivity.this, errorMsg.toString(), false);
                    }
                }

            } else if (storeList != null && storeList.size() != 0) {
                showStoreList(storeList);

            } else {
                // When nothing is found, the map is cleared and the adapter notified, so its
                // observer shows the empty text.
                if (googleMap != null) {
                    googleMap.clear();
                }
                markerStoreMap.clear();
                storeListAdapter.notifyDataSetChanged();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, the task is cancelled, so only onCancelled runs and hides progress.
            // Otherwise progress shows and both lists are emptied.
            if (!AppUtil.isConnected(NewOrderActivity.this)) {
                AppUtil.notConnectedToast(NewOrderActivity.this);
                cancel(true);
            } else {
                showProgress();

                storeList.clear();
                unfilteredStoreList.clear();

            }
        }
    }

    /**
     * Searches for stores within the saved distance of a point and saves the first store's code as
     * FIRST_STORE_CODE. A null result means success; the stores are added to storeList once the
     * search finishes.
     */
    private final class NearbyLocationsTask extends AsyncTask<Location, Void, Object> {

        /**
         * location is the centre of the search; foundStores carries the results from the
         * background thread to onPostExecute.
         */
        private final Location location;
        private List<Store> foundStores;

        public NearbyLocationsTask(Location location) {

            this.location = location;
        }

        @Override
        protected Object doInBackground(Location... params) {
            Object response = null;
            try {
                String maxDistanceText = preferencesManager.getStringValue("locationMaxDistance");
                setMaxMilesFromText(maxDistanceText);
                // maxDistanceMiles was just set from the saved distance. If sPxAPI is null, the
                // call throws, and that exception is returned as the failure.
                List<Store> nearyStores = AppUtil.sPxAPI.nearbyLocations(NewOrderActivity.this, location.getLatitude(), location.getLongitude(), maxDistanceMiles, null, storeGroupCode);
                StringBuilder builder = new StringBuilder(" Latitude: ");
                builder.append(location.getLatitude());
                builder.append(" ,Longitude: ");
                builder.append(location.getLongitude());
                builder.append(" storeList: ");
                builder.append(nearyStores);

                if (nearyStores != null && !nearyStores.isEmpty()) {
                    // The first store's code is saved only when the search finds something.
                    preferencesManager.setStringValue(FIRST_STORE_CODE, nearyStores.get(0).getCode());
                    foundStores = nearyStores;
                }

            } catch (Exception e) {
                e.printStackTrace();
                response = e;
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            hideProgress();

            if (result instanceof Exception) {
                if (storeList != null) {
                    storeList.clear();
                    unfilteredStoreList.clear();
                }
                storeListAdapter.notifyDataSetChanged();

                if (googleMap != null) {
                    googleMap.clear();
                }
                markerStoreMap.clear();

            } else {
                if (foundStores != null) {
                    storeList.addAll(foundStores);
                    unfilteredStoreList.addAll(foundStores);
                }

                // onPostExecute already runs on the main thread, so this block runs at once;
                // showStoreList also handles an empty list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (storeList == null) {
                            storeListAdapter.notifyDataSetChanged();
                            if (googleMap != null) {
                                googleMap.clear();
                            }
                            markerStoreMap.clear();

                        } else {
                            showStoreList(storeList);
                        }

                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(NewOrderActivity.this)) {
                AppUtil.notConnectedToast(NewOrderActivity.this);
                cancel(true);
            } else {
                showProgress();
                storeList.clear();
                unfilteredStoreList.clear();
            }
        }
    }

    /**
     * Gives markers a custom info window built from a single inflated view that is reused for
     * every marker. Because getInfoWindow always returns a view, the map does not ask
     * getInfoContents.
     */
    private final class StoreInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Holds storeList itself, so an index refers to whatever store sits at that position when
         * the window opens.
         */
        private List<Store> stores;

        private final View infoView;

        StoreInfoWindowAdapter(List<Store> stores) {
            this.stores = stores;

            infoView = getLayoutInflater().inflate(R.layout.new_order_custom_info_content, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getInfoWindow(final Marker marker) {
            final View hostView = infoView;

            // The snippet set in setMarker is the store's index, and every marker made there has
            // one.
            final int index = Integer.parseInt(marker.getSnippet());

            // Example: a 1080 px width gives 43 px margins and 64 px icons; a 1920 px height gives
            // 28 px vertical padding.
            int margin4s = (int) (screenWidth * 0.04);
            int paddingFixed = (int) (screenHeight * 0.015);
            int imageAdaptive = (int) (screenWidth * 0.06);

            LinearLayout main = (LinearLayout) hostView.findViewById(R.id.mainLayout);
            TextView title = (TextView) hostView.findViewById(R.id.infoNameTextView);
            TextView textViewAddress1 = (TextView) hostView.findViewById(R.id.infoAddressTextView);
            TextView textViewMile = (TextView) hostView.findViewById(R.id.infoDistanceTextView);
            LinearLayout linearLayout = (LinearLayout) hostView.findViewById(R.id.infoIconLayout);
            ImageView icon = (ImageView) hostView.findViewById(R.id.infoIconImageView);

            main.setPadding(0, paddingFixed, 0, paddingFixed);

            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            titleParams.setMargins(margin4s, 0, 0, 0);
            title.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams textView1Params = (RelativeLayout.LayoutParams) textViewAddress1.getLayoutParams();
            textView1Params.setMargins(margin4s, 0, 0, 0);
            textViewAddress1.setLayoutParams(textView1Params);

            RelativeLayout.LayoutParams textMileParams = (RelativeLayout.LayoutParams) textViewMile.getLayoutParams();
            textMileParams.setMargins(margin4s, 0, 0, 0);
            textViewMile.setLayoutParams(textMileParams);

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearParams.setMargins(margin4s, 0, margin4s / 2, 0);
            linearLayout.setLayoutParams(linearParams);

            linearParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            linearParams.height = imageAdaptive;
            linearParams.width = imageAdaptive;
            icon.setLayoutParams(linearParams);

            // Only an empty list is guarded against; the index must still fall inside the list.
            if (stores.size() > 0) {
                title.setText(stores.get(index).getName());
                Utils.convertTextViewFont(NewOrderActivity.this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, title);
                textViewAddress1.setText(stores.get(index).getAddress().getAddress1().trim());

                Utils.convertTextViewFont(NewOrderActivity.this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, textViewAddress1);

                // With no distance the field is not set, so it keeps whatever the shared view last
                // showed.
                if (stores.get(index).getDistance() != null) {

                    // Two decimals in the default locale: 1.234 shows as "1.23 mi".
                    textViewMile.setText(String.format("%.2f mi", stores.get(index).getDistance()));
                }
                Utils.convertTextViewFont(NewOrderActivity.this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, textViewMile);

            }

            return infoView;
        }

        /**
         * Not consulted while getInfoWindow returns a view.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public View getInfoContents(final Marker marker) {

            return null;
        }

    }
}
