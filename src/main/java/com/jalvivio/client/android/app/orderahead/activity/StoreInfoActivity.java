package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.StoreInfoActionAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.StoreInfoAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.OrderServiceSelectionJSON;
import com.jalvivio.client.android.app.orderahead.api.json.StoreHoursJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.listeners.RecyclerTouchListener;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceTypeObj;
import com.jalvivio.client.android.app.orderahead.api.model.StoreHour;
import com.jalvivio.client.android.app.orderahead.api.model.StoreHourRange;
import com.jalvivio.client.android.app.orderahead.api.model.StoreResponseDatabase;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.GridBottomSheet;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One store: address, this week's business hours, a map (tap opens the store's location screen)
 * and its actions: call, directions and order. Ordering needs the ordering server's id of the
 * store; when the screen was opened without one it is looked up by the store's code first.
 */
public class StoreInfoActivity extends BaseActivity implements NetworkListener {
    public static final String STORE_ARG = "store";
    public static final String STORE_ID_ARG = "storeId";
    public static final String SELECTED_STORE_ID_ARG = "selectedStoreId";
    public static final String STORE_INFO_ENABLED_ARG = "storeInfoEnabled";
    public static final String SIDE_DRAWER_LOCATION_ENABLED_ARG = "isSideDrawerLocationEnable";
    static final String ACTION_CALL = "CALL";
    static final String ACTION_DIRECTIONS = "DIRECTIONS";
    static final String ACTION_ORDER = "ORDER";

    /**
     * One action tile: its name, shown as its label, and the name of its icon drawable.
     */
    public static class StoreInfoActionInfo {
        private final String actionName;
        private final String iconName;

        public StoreInfoActionInfo(String actionName, String iconName) {
            this.actionName = actionName;
            this.iconName = iconName;
        }

        public String getActionName() {
            return actionName;
        }

        public String getIconName() {
            return iconName;
        }
    }

    GoogleMap googleMap;
    Store store;
    boolean sideDrawerLocationEnabled;
    String storeId;
    TextView slideMenuTitleTextView, storeNameTextView, storeAddressTextView;
    ImageView slideMenuHomeImageView;
    RecyclerView hoursRecyclerView, actionsRecyclerView;
    List<StoreHourRange> storeHourRanges = new ArrayList<>();
    List<StoreInfoActionInfo> actionInfos = new ArrayList<>();
    StoreInfoAdapter hoursAdapter;
    ApiService apiService;
    PreferencesManager storePreferences;
    ProgressDialog progressDialog;

    public static void start(Activity from, Store store, String storeId, String selectedStoreId, boolean storeInfoEnabled, boolean sideDrawerLocationEnabled) {
        Intent intent = new Intent(from, StoreInfoActivity.class);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(STORE_ID_ARG, storeId);
        intent.putExtra(SELECTED_STORE_ID_ARG, selectedStoreId);
        intent.putExtra(STORE_INFO_ENABLED_ARG, storeInfoEnabled);
        intent.putExtra(SIDE_DRAWER_LOCATION_ENABLED_ARG, sideDrawerLocationEnabled);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_info);
        storePreferences = new PreferencesManager(this);
        apiService = new ApiService(this, this, getClass().getSimpleName());
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        storeNameTextView = (TextView) findViewById(R.id.storeNameTextView);
        storeAddressTextView = (TextView) findViewById(R.id.storeAddressTextView);
        hoursRecyclerView = (RecyclerView) findViewById(R.id.storeHoursRecyclerView);
        actionsRecyclerView = (RecyclerView) findViewById(R.id.storeActionsRecyclerView);
        slideMenuTitleTextView.setText(getString(R.string.store_info_title_text));
        slideMenuHomeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showHomeScreen(StoreInfoActivity.this);
            }
        });
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, storeNameTextView);

        Intent intent = getIntent();
        store = (Store) intent.getSerializableExtra(STORE_ARG);
        storeId = intent.getStringExtra(STORE_ID_ARG);
        sideDrawerLocationEnabled = intent.getBooleanExtra(SIDE_DRAWER_LOCATION_ENABLED_ARG, false);
        if (store == null) {
            store = getStoreObject();
        }
        storeNameTextView.setText(store.getName());
        if (store.getAddress() != null) {
            storeAddressTextView.setText(store.getAddress().getAddress1() + "\n" + store.getAddress().getCity());
        }

        actionInfos.add(new StoreInfoActionInfo(ACTION_CALL, "store_info_call_icon"));
        actionInfos.add(new StoreInfoActionInfo(ACTION_DIRECTIONS, "store_info_directions_icon"));
        if (getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable)) {
            actionInfos.add(new StoreInfoActionInfo(ACTION_ORDER, "store_info_order_icon"));
        }
        actionsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        actionsRecyclerView.setAdapter(new StoreInfoActionAdapter(this, actionInfos, getWidth(), getHeight()));
        actionsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, actionsRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                onAction(actionInfos.get(position).getActionName());
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        hoursAdapter = new StoreInfoAdapter(this, storeHourRanges, getWidth(), getHeight());
        hoursRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        hoursRecyclerView.setAdapter(hoursAdapter);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.storeInfoMap);
        mapFragment.getMapAsync(new StoreInfoMapReadyCallback(this));

        if (!TextUtils.isEmpty(storeId) && Utils.isNetworkAvailable(this)) {
            requestStoreHours();
        }
    }

    /**
     * This week's hours, today through six days on.
     */
    private void requestStoreHours() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String from = format.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        apiService.makeStoreHoursRequest(storeId, from, format.format(calendar.getTime()));
    }

    void setMarker(Store store) {
        LatLng latLng = new LatLng(store.getLatitude(), store.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(latLng).title(store.getName()));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    private void onAction(String actionName) {
        if (ACTION_CALL.equals(actionName)) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (store.getAddress() != null ? store.getAddress().getPhone() : ""))));
        } else if (ACTION_DIRECTIONS.equals(actionName)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + store.getLatitude() + "," + store.getLongitude() + "?q=" + Uri.encode(store.getName()))));
        } else if (ACTION_ORDER.equals(actionName)) {
            // The order types the store locator kept for this store (with catering on): with
            // more than one the user picks one, and the tile goes on to makeSelectedStoreRequest.
            List<OrderServiceType> orderServiceTypes = new ArrayList<>();
            for (StoreResponseDatabase kept : NewOrderActivity.storeLocalResponseList) {
                if (store.getCode().equalsIgnoreCase(kept.getStoreId())) {
                    orderServiceTypes = OrderServiceSelectionJSON.fromType(kept.getStoreResponse());
                    break;
                }
            }
            if (orderServiceTypes.size() > 1) {
                new GridBottomSheet().createGridBottomSheet(this, orderServiceTypes, getString(R.string.store_info_order_type_title_text), getWidth(), getHeight()).show();
            } else if (!TextUtils.isEmpty(storeId)) {
                openMenu(storeId);
            } else {
                fetchRestaurantStoreNumber(store);
            }
        }
    }

    /**
     * Looks the store up on the ordering server by its code. A user who is neither signed in nor
     * a guest is told to sign in first.
     */
    public void fetchRestaurantStoreNumber(Store store) {
        boolean signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        if (!signedIn && !AppUtil.getBoolToPrefs(this, "isguest")) {
            CustomDialogModal.newInstance(this, getString(R.string.store_info_sign_in_to_order_text), "OK",
                    CustomDialogModal.DialogType.ALERTTITLE, new DialogOkClickListener(this));
            return;
        }
        if (Utils.isNetworkAvailable(this)) {
            this.store = store;
            saveStoreObject(store);
            showLoading();
            ApiProvider.getInstance();
            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
            apiService.getRestaurantsWithStoreNumber(ApiBase.APP_API_KEY, store.getCode());
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * The restaurant chosen (from the order type picker, with its option and back end) is kept as
     * the current one and its menu opened. A lookup answer lists restaurants: the one whose extref is this
     * store's code is taken.
     */
    public void makeSelectedStoreRequest(JSONObject response, OrderServiceTypeObj selectedOption) {
        setRestaurantObject(response);
        String id = null;
        if (selectedOption != null) {
            ApiProvider.getInstance();
            ApiProvider.setApiCurrentProvider("OlO".equalsIgnoreCase(selectedOption.getApiProvider()) ? ApiProvider.Provider.OlO : ApiProvider.Provider.MM);
            id = selectedOption.getRestaurant().getId();
        } else {
            JSONArray restaurants = response.optJSONArray("restaurants");
            for (int i = 0; restaurants != null && i < restaurants.length(); i++) {
                JSONObject restaurant = restaurants.optJSONObject(i);
                if (store.getCode().equalsIgnoreCase(restaurant.optString("extref"))) {
                    id = restaurant.optString("id");
                }
            }
        }
        if (TextUtils.isEmpty(id)) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.external_store_number_not_found_text)).show();
            new Handler().postDelayed(new DialogDismissRunnable(this, dialog), 3000);
        } else {
            // Another store's basket does not carry over.
            if (!id.equals(storePreferences.getStringValue("StoreId"))) {
                storePreferences.setStringValue("BasketID", "");
                storePreferences.setStringValue("basketCost", "");
                Utils.clearBasketProductListCount(this);
            }
            storeId = id;
            storePreferences.setStringValue("StoreId", id);
            openMenu(id);
        }
    }

    private void openMenu(String id) {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra(MenuActivity.STORE_ID, id);
        intent.putExtra(MenuActivity.STORE, store);
        startActivity(intent);
    }

    private void showLoading() {
        progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
        progressDialog.show();
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public <T> void onResponse(T response, String tag) {
        hideLoading();
        try {
            if ("restaurants_byref".equals(tag)) {
                makeSelectedStoreRequest(new JSONObject(response.toString()), null);
            } else if ("get_store_business_hours_tag".equals(tag)) {
                storeHourRanges.clear();
                for (StoreHour storeHour : StoreHoursJSON.fromJSON(new JSONObject(response.toString()))) {
                    if ("business".equalsIgnoreCase(storeHour.getType()) && storeHour.getRange() != null) {
                        storeHourRanges.addAll(storeHour.getRange());
                    }
                }
                hoursAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Object error, String tag) {
        hideLoading();
        Utils.showServiceErrorMessage(this, error);
    }
}
