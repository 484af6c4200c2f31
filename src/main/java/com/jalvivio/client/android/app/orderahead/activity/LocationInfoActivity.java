/*
 * Shows one store, passed in the launch intent, as a marker on a map with a custom info window.
 * Tapping that window starts a store lookup through ApiService, and results come back to
 * onResponse or onError, matched by tag. The handlers then use resource flags and saved
 * preferences (StoreId, BasketID, IsShowBasketScreen) to decide whether to create or transfer a
 * basket, or to open the menu, catering, order service or store info screen. The handlers share
 * the fields storeId, storeResponse and cateringEnabled, along with the global ApiProvider current
 * provider, which each request sets before it is made. A loading dialog is shown before requests
 * and dismissed when any result arrives.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.OrderServiceSelectionJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.AddOdOrderItems;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceTypeObj;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.StoreResponseDatabase;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for the header and the NetworkListener that ApiService reports
 * to, so every request made from here returns through onResponse or onError on the main activity
 * instance.
 */
public class LocationInfoActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

    /**
     * Preference key for the stored basket cost; every path that switches to a different store
     * resets it to an empty string.
     */
    public static final String BASKET_COST = "basketCost";
    /**
     * Intent extra keys written by start and read back in onCreate; the constant names are kept as
     * spelled.
     */
    public static final String IS_SIDE_DRAWER_LOACTION_ENABLE = "isSideDrawerLocationEnable";
    public static final String IS_STORE_INFO_PREVIOUS_SCREEN = "IsStoreInfoPreviousScreen";
    /**
     * Indices into storeResponse: the OlO restaurant object goes at 0 and the MM object at 1.
     * JSONArray.put(index, value) pads any gap with null, so putting the MM object into an empty
     * array gives [null, mmObject].
     */
    public static int MM_RESTAURANT_OBJECT = 1;
    public static int OLO_RESTAURANT_OBJECT = 0;
    /**
     * Both location permissions must be granted, as checked by hasPermissions, before the
     * my-location layer is enabled in setMarker.
     */
    String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView;
    TextView slideMenuTitleTextView;
    ImageView slideMenuHomeImageView;
    LinearLayout mapLayout;
    LinearLayout locationInfoParentLayout;
    GoogleMap googleMap;
    LocationManager locationManager;
    ApiService apiService;
    ProgressDialog progressDialog;
    Bitmap scaledMarkerIcon;
    BitmapDrawable markerIconDrawable;
    Bitmap markerIconBitmap;
    /**
     * Screen size from BaseActivity; header and info-window dimensions are computed as fractions
     * of it.
     */
    int screenWidth;
    int screenHeight;
    PreferencesManager preferencesManager;
    /**
     * gifAvailable and design1Enabled together pick the loading UI: validSelectionDialog when both
     * are true, otherwise progressDialog. showLoadingDialog, dismissLoadingDialog and setMarker
     * all test the same condition, so a show and its dismiss always target the same dialog.
     */
    boolean gifAvailable;
    Dialog validSelectionDialog;
    boolean design1Enabled;
    Store store;
    // side drawer
    private boolean takeoutNavigationDrawerEnabled = false;
    /**
     * Restaurant id chosen by the response handlers or makeCreateBasketID and passed as the
     * "storeId" extra to later screens; it is distinct from store.getCode().
     */
    private String storeId;
    private boolean storeInfoScreenEnabled;
    private boolean isStoreInfoPreviousScreen;
    private boolean sideDrawerLocationEnabled;
    private boolean signedIn = false;
    /**
     * Restaurant objects collected across the OlO and then MM lookups, at the indices above. It is
     * turned into order service types by openOrderServiceScreen and cached per store code in
     * NewOrderActivity.storeLocalResponseList.
     */
    JSONArray storeResponse = new JSONArray();
    private boolean nativeOloEnabled = false;
    private boolean monkeyMediaEnabled = false;
    private boolean openDiningEnabled=false;
    /**
     * Filled from storeResponse in openOrderServiceScreen; an empty result there counts as "store
     * not found".
     */
    List<OrderServiceType> orderServiceTypes = new ArrayList<OrderServiceType>();
    /**
     * Starts true. It is set false when an OlO restaurant object is stored, restored from the
     * cache in fetchRestaurantStoreNumber, and reset to true before a fresh MM lookup.
     * openOrderServiceScreen uses it to choose the catering screen over the menu.
     */
    private boolean cateringEnabled = true;

    /**
     * Launches this screen for a store, which must be Serializable because onCreate reads it back
     * with getSerializableExtra. The isStoreInfoScreenEnabled argument is stored under
     * IS_STORE_INFO_PREVIOUS_SCREEN and ends up in isStoreInfoPreviousScreen.
     */
    public static void start(Context context, Store store, boolean isStoreInfoScreenEnabled, boolean isSideDrawerLocationEnabled) {
        Intent intent = new Intent(context, LocationInfoActivity.class);
        intent.putExtra("store", store);
        intent.putExtra(IS_STORE_INFO_PREVIOUS_SCREEN, isStoreInfoScreenEnabled);
        intent.putExtra(IS_SIDE_DRAWER_LOACTION_ENABLE, isSideDrawerLocationEnabled);
        context.startActivity(intent);
    }

    /**
     * Reads the feature flags from resources, binds and sizes the header views, and asks for the
     * map asynchronously; the marker is placed only once onMapReady fires. When online, it shows
     * the loading dialog, which setMarker later dismisses. It ends by making OPENDINING the global
     * provider and issuing removeCouponToOpenDiningOrder with empty arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_info);
        preferencesManager = new PreferencesManager(LocationInfoActivity.this);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Computed once at creation, so signing in while this screen is open does not change it; a
        // null AppUtil.sPxAPI counts as signed out.
        signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        takeoutNavigationDrawerEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        nativeOloEnabled = getResources().getBoolean(R.bool.is_native_olo_enabled);
        monkeyMediaEnabled = getResources().getBoolean(R.bool.is_monkey_media_enabled);
        openDiningEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);
        // ApiService is given this activity as both context and listener, plus the class's simple
        // name.
        apiService = new ApiService(LocationInfoActivity.this, LocationInfoActivity.this, getClass().getSimpleName());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationInfoParentLayout = (LinearLayout) findViewById(R.id.locationInfoParentLinearLayout);
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
        store = (Store) getIntent().getSerializableExtra("store");
        // Both booleans default to false when the screen is started without start() or without
        // these extras.
        isStoreInfoPreviousScreen = getIntent().getBooleanExtra(IS_STORE_INFO_PREVIOUS_SCREEN, false);
        sideDrawerLocationEnabled = getIntent().getBooleanExtra(IS_SIDE_DRAWER_LOACTION_ENABLE, false);
        FragmentManager fm = getSupportFragmentManager();
        SupportMapFragment supportMapFragment = ((SupportMapFragment) fm.findFragmentById(R.id.map));
        // googleMap stays null until this callback runs, and setMarker is called only from here,
        // so nothing else may touch the map earlier.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LocationInfoActivity.this.googleMap = googleMap;
                String location = " Lat: " + store.getName() + " ,Lon: " + store.getLongitude();
                setMarker(store);
            }
        });
        // With the takeout drawer the generic location-info title is used; otherwise the map title
        // is used and the parent layout gets the background drawable.
        if (takeoutNavigationDrawerEnabled) {
            slideMenuTitleTextView.setText(getString(R.string.location_info_title_text));
        } else {
            slideMenuTitleTextView.setText(getString(R.string.locations_map_title));
            locationInfoParentLayout.setBackground(getResources().getDrawable(R.drawable.background));
        }
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);
        gifAvailable = AppUtil.isGifAvaialble(LocationInfoActivity.this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(LocationInfoActivity.this);
        // title letter spacing
        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            slideMenuTitleTextView.setTextScaleX((float) 1.2);
        }
        Utils.convertTextViewFont(LocationInfoActivity.this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView);
        // convert to dynamic view height
        int actionBarHeight = (int) (screenHeight * 0.0899);
        int slideMenuImageViewDimensionsMargin = (int) (screenWidth * 0.037);
        int slideMenuImageViewDimensions = (int) (screenWidth * 0.0864);
        // Each LayoutParams cast must match the view's parent in activity_location_info: a
        // LinearLayout for the bar and the home icon, and a RelativeLayout for the menu icon. A
        // different parent type would throw ClassCastException here.
        LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        actionParams.height = actionBarHeight;
        slideMenuLayout.setLayoutParams(actionParams);
        RelativeLayout.LayoutParams slideMenuImageParams = (RelativeLayout.LayoutParams) slideMenuImageView.getLayoutParams();
        slideMenuImageParams.setMargins(slideMenuImageViewDimensionsMargin, 0, slideMenuImageViewDimensionsMargin, 0);
        slideMenuImageParams.width = slideMenuImageViewDimensions;
        slideMenuImageParams.height = slideMenuImageViewDimensions;
        slideMenuImageView.setLayoutParams(slideMenuImageParams);
        LinearLayout.LayoutParams slideMenuHomeImageParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageParams.setMargins(slideMenuImageViewDimensionsMargin, 0, slideMenuImageViewDimensionsMargin, 0);
        slideMenuHomeImageParams.width = slideMenuImageViewDimensions;
        slideMenuHomeImageParams.height = slideMenuImageViewDimensions;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageParams);
        // The home icon is the only view registered with onClick.
        slideMenuHomeImageView.setOnClickListener(this);
        // The loading dialog is shown only when online. Offline, the map still loads but only a
        // message appears, styled as a plain Toast when the drawer flag is on and through
        // AppUtil.showToast otherwise.
        if (Utils.isNetworkAvailable(LocationInfoActivity.this)) {
            if (design1Enabled && gifAvailable)
                validSelectionDialog.show();
            else {
                progressDialog = Utils.showProgressDialog(LocationInfoActivity.this, R.string.loading_title_label, R.string.loading_text_label);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } else {
            if (takeoutNavigationDrawerEnabled) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
            } else {
                AppUtil.showToast(LocationInfoActivity.this, getResources().getString(R.string.no_internet_text), false);
            }
        }
        // Sets the process-wide provider before the call. It stays OPENDINING until
        // fetchRestaurantStoreNumber or a later handler switches it, and the handlers below branch
        // on its value.
        ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        apiService.removeCouponToOpenDiningOrder("","");
        AddOdOrderItems oditems= new AddOdOrderItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the loading UI selected by design1Enabled and gifAvailable. An already showing
     * progressDialog is left as is, so repeated calls do not stack dialogs. Any RuntimeException
     * while building or showing it is printed and ignored, so the caller's request still goes out.
     */
    private void showLoadingDialog() {
        if (design1Enabled && gifAvailable) {
            if (validSelectionDialog != null) validSelectionDialog.show();
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) return;
                progressDialog = Utils.showProgressDialog(LocationInfoActivity.this, R.string.loading_title_label, R.string.loading_text_label);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes whichever loading UI is active. progressDialog is set to null so the next show builds
     * a new one, while validSelectionDialog, created once in onCreate, is reused.
     */
    private void dismissLoadingDialog() {
        if (design1Enabled && gifAvailable) {
            if (validSelectionDialog != null && validSelectionDialog.isShowing()) validSelectionDialog.dismiss();
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the loading UI first, so each response clears it and a handler that chains another
     * request must show it again. The basket tags are handled with the storeId field, which
     * makeCreateBasketID or the restaurant handlers set beforehand.
     */
    @Override
    public <T> void onResponse(T response, String tag) {
        dismissLoadingDialog();
        switch (tag) {
            case "restaurants_byref":
                handleRestaurantsResponse(response.toString(), false);
                break;
            case "basket_transfer_tag":
                handleBasketTransferResponse(response, storeId);
                break;
            case "post_create_basket_tag":
                // Repeats the dismissal; this has no effect because dismissLoadingDialog checks
                // isShowing first.
                dismissLoadingDialog();
                handleBasketTransferResponse(response, storeId);
                break;
            // The OPENDINING order id replaces the saved BasketID. optString returns an empty
            // string when "order_id" is missing; in that case the old basket id is cleared,
            // nothing new is saved, and the menu still opens. A parse failure skips all of these
            // steps.
            case "create_open_dining_order":

                try {
                    JSONObject odCreateOrderIDObject = new JSONObject(response.toString());
                    String orderId = odCreateOrderIDObject.optString("order_id");
                    Utils.clearGuestinfo();
                    if (isBasketIdAvailable()) {
                        clearBasketId();
                    }
                    if (!TextUtils.isEmpty(orderId)) {
                        saveBasketID(orderId);
                    }
                    openMenuScreen(storeId);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                break;
            // These two tags are accepted with no follow-up action on success.
            case "add_item_to_existing_order_open_dining_tag":
                break;
            case "add_coupons_to_order_open_dining_tag":
                break;
        }
    }

    @Override
    public void onError(Object error, String tag) {
        dismissLoadingDialog();
        if (tag.equalsIgnoreCase("restaurants_byref")) {
            handleRestaurantsResponse(error.toString(), true);
        } else if (tag.equalsIgnoreCase("basket_transfer_tag")) {
            Utils.showServiceErrorMessage(LocationInfoActivity.this, error);
        } else if (tag.equalsIgnoreCase("post_create_basket_tag")) {
            Utils.showServiceErrorMessage(LocationInfoActivity.this, error);
        } else if (tag.equalsIgnoreCase("create_open_dining_order")) {
            Utils.showServiceErrorMessage(LocationInfoActivity.this, error);
        } else if (tag.equalsIgnoreCase("add_item_to_existing_order_open_dining_tag")) {
            Utils.showServiceErrorMessage(LocationInfoActivity.this, error);
        }else if (tag.equalsIgnoreCase("add_coupons_to_order_open_dining_tag")) {
            Utils.showServiceErrorMessage(LocationInfoActivity.this, error);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slideMenuHomeImageView:
                Utils.showHomeScreen(LocationInfoActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Supplies the whole info-window frame for the marker. getInfoWindow always returns a view, so
     * the map never asks getInfoContents, which returns null.
     */
    public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View infoView;

        private Store store;

        public MapInfoWindowAdapter(Store store) {
            this.store = store;
            // The view is inflated once and reused; every getInfoWindow call resets its margins,
            // text and font.
            infoView = getLayoutInflater().inflate(R.layout.location_info_custom_content, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            if (marker != null) {
                // Margins are fractions of the screen: on 1080x1920, horizontal 1080*0.04=43.2
                // gives 43 and vertical 1920*0.015=28.8 gives 28.
                int infoLinearLayoutPadding = (int) (screenWidth * 0.04);
                int infoLinearLayoutPadding1 = (int) (screenHeight * 0.015);
                infoView.findViewById(R.id.customInfoLayout);
                TextView infoNameTextView = (TextView) infoView.findViewById(R.id.infoNameTextView);
                LinearLayout.LayoutParams infoNameLayoutParams = (LinearLayout.LayoutParams) infoNameTextView.getLayoutParams();
                infoNameLayoutParams.setMargins(infoLinearLayoutPadding, infoLinearLayoutPadding1, infoLinearLayoutPadding, infoLinearLayoutPadding1);
                infoNameTextView.setLayoutParams(infoNameLayoutParams);
                infoNameTextView.setText(store.getName());
                Utils.convertTextViewFont(LocationInfoActivity.this, Utils.HEADLINES_FONT_TYPE, infoNameTextView);
            }
            return infoView;
        }
    }

    /**
     * Closes the loading UI from onCreate, drops a marker at the store's coordinates, and zooms
     * the camera to level 15. It enables the my-location layer only when the GPS provider is on
     * and permissions are granted. Tapping the info window starts fetchRestaurantStoreNumber.
     * Everything runs inside one try block, so an exception part way through leaves the map only
     * partly set up.
     */
    @SuppressLint("MissingPermission")
    public void setMarker(final Store store) {
        try {
            if (design1Enabled && gifAvailable) {
                if (validSelectionDialog != null) {
                    validSelectionDialog.dismiss();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            final Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(store.getLatitude(), store.getLongitude())));
            markerIconDrawable = (BitmapDrawable) ContextCompat.getDrawable(LocationInfoActivity.this, R.drawable.new_order_location_icon);
            markerIconBitmap = markerIconDrawable.getBitmap();
            // The icon is scaled to exactly 100x100 pixels with filtering off, whatever the screen
            // density.
            scaledMarkerIcon = Bitmap.createScaledBitmap(markerIconBitmap, 100, 100, false);
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(store));
            LatLng latLng = new LatLng(store.getLatitude(), store.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // Starts as true, so when no LocationManager is available, only the permission checks
            // below decide.
            boolean hasPermission = true;
            if (lm != null) {
                hasPermission = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            //location check permission
            if (!hasPermissions(locationPermissions)) {
                hasPermission = false;
            }
            // On API 24 (N) and below the platform permission call is skipped; hasPermissions has
            // already checked both permissions through ContextCompat.
            if (hasPermission && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Uses the store captured from setMarker's parameter; in its MM branch,
                    // fetchRestaurantStoreNumber replaces it with this.store anyway.
                    fetchRestaurantStoreNumber(store);
                }
            });
            if (marker != null) {
                // The icon swap and info window are posted 100 ms after the marker is added rather
                // than done at once. The Handler is bound to the looper of the calling thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledMarkerIcon));
                        marker.showInfoWindow();
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "StoreId" preference can hold a restaurant id or a store code, depending on which path
     * saved it; all comparisons against it ignore case.
     */
    public void saveStoreID(String storeID) {
        preferencesManager.setStringValue("StoreId", storeID);
    }

    public String getLastStoreID() {
        return preferencesManager.getStringValue("StoreId");
    }

    /**
     * An empty or null stored value counts as no stored store; TextUtils.isEmpty treats both the
     * same way.
     */
    public boolean isStoreIdAvailable() {
        return !TextUtils.isEmpty(getLastStoreID());
    }

    public boolean isBasketIdAvailable() {
        return !TextUtils.isEmpty(getBasketId());
    }

    public String getBasketId() {
        return preferencesManager.getStringValue("BasketID");
    }

    public void saveBasketID(String basketID) {
        preferencesManager.setStringValue("BasketID", basketID);
    }

    /**
     * Clearing writes an empty string rather than removing the key, which isBasketIdAvailable
     * reads as absent.
     */
    public void clearBasketId() {
        saveBasketID("");
    }

    public void saveSelectedItem(String selectedItem) {
        preferencesManager.setStringValue("SelectedItem", selectedItem);
    }

    /**
     * When this flag is set, openMenuScreen, showNextScreen and makeSelectedStoreRequest transfer
     * the existing basket instead of opening the menu or creating a basket.
     */
    public void saveIsBasketScreen(boolean value) {
        preferencesManager.setBooleanValue("IsShowBasketScreen", value);
    }

    public boolean isShowBasketScreen() {
        return preferencesManager.getBooleanValue("IsShowBasketScreen");
    }

    /**
     * Returns true only if every listed permission is granted; the loop checks all entries without
     * stopping early, and an empty array yields true.
     */
    private boolean hasPermissions(String[] permissions) {
        boolean hasPermissions = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(LocationInfoActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
            }
        }
        return hasPermissions;
    }

    /**
     * Parses the basket reply into CreateBasket. It then resets the first-time basket flag,
     * product count and guest info, replaces the saved BasketID with the new id, and opens the
     * menu for stId. An empty id leaves BasketID cleared. A JSONException skips every step, so the
     * user stays on the map.
     */
    private void handleBasketTransferResponse(Object response, String stId) {
        try {
            JSONObject jsonResponse = new JSONObject(response.toString());
            CreateBasket createBasket = CreateBasketJSON.fromJSON (jsonResponse);
            Utils.saveIsFirstTimeBasketScreen(true);
            Utils.clearBasketProductListCount(LocationInfoActivity.this);
            Utils.clearGuestinfo();
            if (isBasketIdAvailable()) {
                clearBasketId();
            }
            if (!TextUtils.isEmpty(createBasket.getId())) {
                saveBasketID(createBasket.getId());
            }
            openMenuScreen(stId);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Sends the saved BasketID with the body {"vendorid": stId} so the current basket moves to the
     * new vendor. If building the body fails, the request is still sent with whatever the object
     * holds.
     */
    private void transferBasket(String stId) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("vendorid", stId);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        showLoadingDialog();
        apiService.makeBasketTransferRequest(getBasketId(), jsonBody);
    }

    /**
     * Records stId in storeId so the response handler can pass it on, and clears the
     * "mayWeSuggestEnabledStore" preference. The provider is chosen by openDiningEnabled:
     * OPENDINING creates an empty order using the saved "ODOrderType", otherwise OlO creates a
     * basket with the app key and auth token. The repeated showLoadingDialog calls return early
     * once a progressDialog is showing.
     */
    public void makeCreateBasketID(String stId) {
        preferencesManager.setStringValue("mayWeSuggestEnabledStore","");
        storeId = stId;
        showLoadingDialog();
        if (openDiningEnabled) {
            //opendining
            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
            showLoadingDialog();
            apiService.createEmptyOrderInOpenDining(stId,preferencesManager.getStringValue("ODOrderType"));
        }else {
            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OlO);
            showLoadingDialog();
            apiService.makeCreateBasketRequest(ApiBase.APP_API_KEY, stId,Utils.getAuthToken(LocationInfoActivity.this));
        }
    }

    /**
     * When the basket-screen flag is set, the current basket is transferred to stId. Otherwise
     * monkeyMediaEnabled opens the menu for the storeId field, openDiningEnabled creates a basket
     * for HomeActivity.resturantID, and any other setup creates a basket for stId.
     */
    public void showNextScreen(String stId) {
        if (!isShowBasketScreen()) {
            if (monkeyMediaEnabled) {
                openMenuScreen(storeId);
            } else if (openDiningEnabled){
                makeCreateBasketID(HomeActivity.resturantID);
            }else {
                makeCreateBasketID(stId);
            }
        } else {
            transferBasket(stId);
        }
    }

    /**
     * Handles the "restaurants_byref" lookup for both success and error. In drawer or OPENDINING
     * mode it picks a restaurant id and then creates, reuses or opens a basket. In MM mode it
     * collects the OlO and MM restaurant objects into storeResponse, chaining a second lookup, and
     * then opens the order service screen. Offline, it shows only a toast and discards the
     * response.
     */
    private void handleRestaurantsResponse(String response, boolean isError) {
        if (Utils.isNetworkAvailable(LocationInfoActivity.this)) {
            if (!isError) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        String id = null;
                        JSONObject jsonObject = new JSONObject(response);
                        // This is null when the reply is a single restaurant object rather than a
                        // list; the MM branch below wraps that shape.
                        JSONArray restaurnatsArray = jsonObject.optJSONArray("restaurants");
                        // OPENDINING replies carry the id at the top level; otherwise the first
                        // entry of "restaurants" is used.
                        if (takeoutNavigationDrawerEnabled || openDiningEnabled == true) {
                            if (openDiningEnabled){
                                id = jsonObject.optString("id");
                                storeId = id;
                            }else if (restaurnatsArray.length() > 0) {
                                if (restaurnatsArray.length() > 0) {
                                    JSONObject item = restaurnatsArray.optJSONObject(0);
                                    id = item.optString("id");
                                    storeId = id;
                                }
                            }
                            // Example: with "42" stored and id "42", an existing BasketID leads to
                            // openMenuScreen("42") with no request, while a missing one creates a
                            // basket. A different stored id saves the new id, caches the
                            // restaurant object, creates a basket and clears the cost. No stored
                            // id saves it and creates a basket.
                            if (!TextUtils.isEmpty(id)) {
                                if (isStoreIdAvailable()) {
                                    if (!getLastStoreID().equalsIgnoreCase(id)) {
                                        saveStoreID(id);
                                        setRestaurantObject(jsonObject);
                                        makeCreateBasketID(id);
                                        preferencesManager.setStringValue(BASKET_COST,"");
                                    } else {
                                        if (isBasketIdAvailable()) {
                                            openMenuScreen(id);
                                        } else {
                                            saveStoreID(id);
                                            makeCreateBasketID(id);
                                        }
                                    }
                                } else {
                                    saveStoreID(id);
                                    setRestaurantObject(jsonObject);
                                    makeCreateBasketID(id);
                                }
                            } else {
                                Utils.showToastMessage(LocationInfoActivity.this, "Store Id not found");
                            }
                        } else {
                            if (monkeyMediaEnabled) {
                                if (!sideDrawerLocationEnabled) {
                                    if (!nativeOloEnabled || monkeyMediaEnabled) {
                                        JSONObject monkeyObject = new JSONObject();
                                        // A single-object MM reply is wrapped as
                                        // {"restaurants":[reply]} so it has the same shape as an
                                        // OlO list.
                                        if (restaurnatsArray == null && jsonObject.length() > 0) {
                                            JSONArray monkeyArray = new JSONArray();
                                            monkeyArray.put(jsonObject);
                                            monkeyObject.put("restaurants", monkeyArray);
                                        }
                                        ApiProvider.getInstance();
                                        // The current provider tells which lookup answered. An OlO
                                        // reply is tagged and stored at index 0, and catering is
                                        // turned off. An MM reply is stored at index 1 only when
                                        // its "status" is true.
                                        if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OlO) {
                                            jsonObject.put("apiProviderType", ApiProvider.Provider.OlO + "");
                                            storeResponse.put(OLO_RESTAURANT_OBJECT, jsonObject);
                                            cateringEnabled = false;
                                        } else if (jsonObject.optBoolean("status")) {
                                            monkeyObject.put("apiProviderType", ApiProvider.Provider.MM + "");
                                            storeResponse.put(MM_RESTAURANT_OBJECT, monkeyObject);
                                        }
                                        // After the OlO answer, the provider switches to MM and
                                        // the external store number is looked up. That reply comes
                                        // back here with MM current and takes the else branch,
                                        // which opens the order service screen and caches
                                        // storeResponse under the store code for later taps.
                                        if (monkeyMediaEnabled && ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OlO) {
                                            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.MM);
                                            apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, store.getExternalStoreNumber());
                                        } else {
                                            openOrderServiceScreen();
                                                if (monkeyMediaEnabled) {
                                                    NewOrderActivity.storeLocalResponse = new StoreResponseDatabase(store.getCode(), cateringEnabled, storeResponse);
                                                    NewOrderActivity.storeLocalResponseList.add(NewOrderActivity.storeLocalResponse);
                                                }
                                        }
                                    } else {
                                        makeSelectedStoreRequest(jsonObject, new OrderServiceTypeObj());
                                        dismissLoadingDialog();
                                    }
                                } else {
                                    // When the screen was opened from the side-drawer location
                                    // entry, it goes straight to store info with a null id.
                                    openStoreInfoScreen(null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // On a failed lookup, an OlO failure with MM enabled retries against MM with the
                // external store number. Every other failure goes on to openOrderServiceScreen,
                // which shows a not-found toast if storeResponse is empty.
                if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OlO) {
                    if (monkeyMediaEnabled) {
                        showLoadingDialog();
                        ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.MM);
                        apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, store.getExternalStoreNumber());
                    } else {
                        openOrderServiceScreen();
                    }
                } else {
                    openOrderServiceScreen();
                }
            }
        } else {
            Toast.makeText(LocationInfoActivity.this, getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the restaurant id for the chosen store. With native OlO only, it looks for the
     * "restaurants" entry whose "extref" matches the store code. Otherwise it takes the restaurant
     * from selectedOption: OlO when its provider is "OlO" and its extRef matches the code, else
     * MM, which routes to catering. Changing stores resets the saved basket state before moving
     * on.
     */
    public void makeSelectedStoreRequest(JSONObject response, OrderServiceTypeObj selectedOption) {
        String id = null;
        boolean apiProvider = true;
        if (nativeOloEnabled && !monkeyMediaEnabled) {
            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OlO);
            setRestaurantObject(response);
            JSONArray restaurnatsArray = response.optJSONArray("restaurants");
            if (restaurnatsArray.length() > 0) {
                for (int i = 0; i < restaurnatsArray.length(); i++) {
                    JSONObject item = restaurnatsArray.optJSONObject(i);
                    id = item.optString("id");
                    String extRef = item.optString("extref");
                    if (store != null && store.getCode().equalsIgnoreCase(extRef)) {
                        storeId = id;
                        break;
                    }
                }
            }
        } else {
            if (response != null && response.length() > 0)
                setRestaurantObject(response);
            Restaurant restaurant = selectedOption.getRestaurant();
            if (selectedOption.getApiProvider().equalsIgnoreCase("OlO") && restaurant.getExtRef().equalsIgnoreCase(store.getCode())) {
                ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OlO);
                id = restaurant.getId();
                storeId = restaurant.getId();
            } else {
                ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.MM);
                id = restaurant.getId();
                storeId = restaurant.getId();
                apiProvider = false;
            }
        }
        if (!TextUtils.isEmpty(id)) {
            // OlO route. A store change saves the id, moves on through showNextScreen, and clears
            // the cost, BasketID and product count. For the same store, the menu opens, or the
            // basket is transferred when the basket-screen flag is set.
            if (apiProvider) {
                if (isStoreIdAvailable()) {
                    if (!getLastStoreID().equalsIgnoreCase(id)) {
                        saveStoreID(id);
                        showNextScreen(id);
                        preferencesManager.setStringValue(BASKET_COST, "");
                        preferencesManager.setStringValue("BasketID","");
                        if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
                            Utils.saveBasketProductListCount(getApplicationContext(), 0);
                        }
                    } else {
                        if (!isShowBasketScreen()) {
                            openMenuScreen(id);
                        } else {
                            transferBasket(id);
                        }
                    }
                } else {
                    saveStoreID(id);
                    showNextScreen(id);
                }
            } else {
                // MM route. A store change first resets the catering flags, the saved MM basket
                // response, the subtotal, BasketID, product count and cost. The selected option is
                // then saved as Gson JSON and the catering details screen opens.
                if (isStoreIdAvailable()) {
                    if (!getLastStoreID().equalsIgnoreCase(id)) {
                        preferencesManager.setBooleanValue("catering_add_more_clicked", false);
                        preferencesManager.setStringValue("catering_item_request","");
                        Utils.saveMmCreateBasketResponse(LocationInfoActivity.this,
                                new com.jalvivio.client.android.app.orderahead.api.model.CreateBasket());
                        saveStoreID(id);
                        Utils.clearGetSubTotal();
                        preferencesManager.setStringValue("BasketID","");
                        if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
                            Utils.saveBasketProductListCount(getApplicationContext(), 0);
                        }
                        preferencesManager.setStringValue(BASKET_COST, "");
                    }
                } else {
                    saveStoreID(id);
                }
                Gson gson = new Gson();
                String json = gson.toJson(selectedOption);
                saveOrderServiceTypeObject(json);
                Intent intent = new Intent(LocationInfoActivity.this, CateringDetailsScreenActivity.class);
                intent.putExtra("storeId", storeId);
                intent.putExtra("store", store);
                startActivity(intent);
            }
        } else {
            Utils.showToastMessage(LocationInfoActivity.this, "Store Id not found");
        }
    }

    /**
     * Online only. With the basket-screen flag set, the basket is transferred to stId instead.
     * Otherwise store info is shown first when both the side-drawer location feature and the
     * store-info screen are on, unless isStoreInfoPreviousScreen from the launch intent is true;
     * in every other case MenuActivity opens.
     */
    private void openMenuScreen(String stId) {
        if (Utils.isNetworkAvailable(LocationInfoActivity.this)) {
            if (!isShowBasketScreen()) {
                if (doesSideDrawerMenuLocationActionFeatureEnabled() && Utils.doesShowStoreInfoScreen() && !isStoreInfoPreviousScreen) {
                    openStoreInfoScreen(stId);
                } else {
                    Intent intent = new Intent(LocationInfoActivity.this, MenuActivity.class);
                    intent.putExtra("storeId", stId);
                    intent.putExtra("store", store);
                    startActivity(intent);
                }
            } else {
                transferBasket(stId);
            }
        } else {
            Toast.makeText(LocationInfoActivity.this, getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs when the info window is tapped. Guests and signed-in users in drawer or OPENDINING mode
     * start a restaurant lookup, whose result arrives in onResponse under "restaurants_byref";
     * everyone else goes to store info with an empty id. With MM enabled, a cached entry for the
     * store code skips the network and opens the order service screen directly.
     */
    public void fetchRestaurantStoreNumber(Store store) {
        if (takeoutNavigationDrawerEnabled || openDiningEnabled) {
            if (AppUtil.getBoolToPrefs(LocationInfoActivity.this, "isguest") || signedIn) {
                if (monkeyMediaEnabled) {
                    // In this branch the argument is replaced by the launch store, so the cache
                    // lookup and the requests always use this.store.
                    store = this.store;
                    if (Utils.isNetworkAvailable(LocationInfoActivity.this) && store != null) {
                        int index = -1;
                        if (NewOrderActivity.storeLocalResponseList != null && NewOrderActivity.storeLocalResponseList.size() > 0) {
                            boolean available = false;
                            // The first cache entry whose store id matches the store code,
                            // ignoring case, wins, and its catering flag is restored along with
                            // the saved restaurant objects.
                            for (int i = 0; i < NewOrderActivity.storeLocalResponseList.size(); i++) {
                                if (NewOrderActivity.storeLocalResponseList.get(i).getStoreId().equalsIgnoreCase(store.getCode())) {
                                    available = true;
                                    index = i;
                                    cateringEnabled = NewOrderActivity.storeLocalResponseList.get(i).isCateringEnabled();
                                    break;
                                }
                            }
                            if (available) {
                                storeResponse = NewOrderActivity.storeLocalResponseList.get(index).getStoreResponse();
                                saveStoreObject(store);
                                openOrderServiceScreen();
                            } else {
                                showLoadingDialog();
                                // A cache miss starts from a clean state: catering on and an empty
                                // storeResponse, filled first by the OlO lookup by store code, or
                                // directly by MM with the external store number when native OlO is
                                // off.
                                cateringEnabled = true;
                                if (takeoutNavigationDrawerEnabled) {
                                    storeResponse = new JSONArray();
                                    if (nativeOloEnabled) {
                                        ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OlO);
                                        if (AppUtil.getBoolToPrefs(LocationInfoActivity.this, "isguest") || signedIn) {
                                            saveStoreObject(store);
                                            apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, store.getCode());
                                        } else {
                                            openStoreInfoScreen("");
                                        }
                                    } else if (monkeyMediaEnabled) {
                                        ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.MM);
                                        apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, store.getExternalStoreNumber());
                                    } else {
                                        saveStoreObject(store);
                                        openStoreInfoScreen("");
                                    }
                                } else {
                                    openStoreInfoScreen("");
                                }
                            }
                        } else {
                            showLoadingDialog();
                            saveStoreObject(store);
                            if (takeoutNavigationDrawerEnabled) {
                                storeResponse = new JSONArray();
                                if (nativeOloEnabled) {
                                    ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OlO);
                                    apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, store.getCode());
                                } else if (monkeyMediaEnabled) {
                                    ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.MM);
                                    apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, store.getExternalStoreNumber());
                                } else {
                                    openStoreInfoScreen("");
                                }
                            } else {
                                openStoreInfoScreen("");
                            }
                        }
                    } else {
                        if (takeoutNavigationDrawerEnabled) {
                            Utils.showInternetConnectionAlertMsg(LocationInfoActivity.this);
                        } else {
                            AppUtil.showToast(LocationInfoActivity.this, getResources().getString(R.string.no_internet_text), false);
                        }
                    }
                }else{
                    // Without MM, a single lookup is made: OPENDINING with
                    // HomeActivity.resturantID, or OlO with the store code.
                    if (Utils.isNetworkAvailable(LocationInfoActivity.this) && this.store != null) {
                        showLoadingDialog();
                        saveStoreObject(this.store);
                        if (openDiningEnabled){
                            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                            apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, HomeActivity.resturantID);
                        }else {
                            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OlO);
                            apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, this.store.getCode());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                openStoreInfoScreen("");
            }
        } else {
            openStoreInfoScreen("");
        }
    }

    /**
     * Needs at least one order service type built from storeResponse, otherwise it shows the
     * not-found toast. A change of store code clears BasketID, product count, cost and the
     * selected service type before the code is saved. The activity it starts receives the storeId
     * field, which this method does not set.
     */
    private void openOrderServiceScreen() {
        if (storeResponse != null && storeResponse.length() > 0) {
            orderServiceTypes = OrderServiceSelectionJSON.fromType(storeResponse);
            if (orderServiceTypes != null && !orderServiceTypes.isEmpty()) {
                saveStoreObject(store);
                if (isStoreIdAvailable()) {
                    if (!getLastStoreID().equalsIgnoreCase(store.getCode())) {
                        preferencesManager.setStringValue("BasketID","");
                        if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
                            Utils.saveBasketProductListCount(getApplicationContext(), 0);
                        }
                        preferencesManager.setStringValue(BASKET_COST, "");
                        saveStoreID(store.getCode());
                        preferencesManager.setStringValue("selected_order_service_type", "");
                    }
                } else {
                    saveStoreID(store.getCode());
                    preferencesManager.setStringValue("selected_order_service_type", "");
                }
                String orderService = preferencesManager.getStringValue("selected_order_service_type");
                Intent intent;
                // Example: for a newly selected store the type is empty, so with catering on, the
                // catering screen opens and "Catering" is saved. A later call for the same store
                // sees "Catering" and opens MenuActivity instead.
                if (cateringEnabled && !orderService.equalsIgnoreCase("Catering")) {
                    preferencesManager.setStringValue("selected_order_service_type", "Catering");
                    intent = new Intent(LocationInfoActivity.this, CateringDetailsScreenActivity.class);
                } else {
                    intent = new Intent(LocationInfoActivity.this, MenuActivity.class);
                }
                intent.putExtra("storeId", storeId);
                intent.putExtra("store", store);
                startActivity(intent);
                dismissLoadingDialog();
            } else {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.external_store_number_not_found_text), Toast.LENGTH_SHORT).show();
            }
        } else {
            dismissLoadingDialog();
            Toast.makeText(getApplicationContext(), getString(R.string.external_store_number_not_found_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes both the argument and the storeId field to StoreInfoActivity, together with the
     * launch store and the two screen flags.
     */
    private void openStoreInfoScreen(String storeId) {
        StoreInfoActivity.start(LocationInfoActivity.this, store, storeId, this.storeId, storeInfoScreenEnabled, sideDrawerLocationEnabled);
    }
}
