/*
 * Collects the details of a catering order: pickup or delivery date, time slot and guest count,
 * plus an address for delivery. It validates them and saves them as a basket record, then either
 * moves on to the menu or updates an existing basket. onCreate finds the store's cached service
 * data in NewOrderActivity.storeLocalResponseList, builds the order guides shown in a two-column
 * grid, and picks pickup or delivery mode; it calls setupUI before touching any view field,
 * because setupUI assigns every view reference. Each continue button validates its fields and
 * stores a SaveMmBasket through Utils, then either starts MenuActivity or calls deleteBasketItem,
 * whose server reply is handled in onResponse. Preferences carry state between these steps,
 * chiefly "pickuptimevalue" (0 for pickup, 1 for delivery), "catering_item_request", "BasketID"
 * and "order_or_store_id".
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.activity.DateBottomSheet;
import com.jalvivio.client.android.app.activity.DrawerActivity;
import com.jalvivio.client.android.app.activity.EditAccount;
import com.jalvivio.client.android.app.activity.ListBottomSheet;
import com.jalvivio.client.android.app.activity.WheelDatePicker;
import com.jalvivio.client.android.app.bottomsheet.WheelView;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.CateringDetailsViewAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.json.OrderServiceSelectionJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.OrderGuideType;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceTypeObj;
import com.jalvivio.client.android.app.orderahead.api.model.SaveMmBasket;
import com.jalvivio.client.android.app.orderahead.api.model.ServiceChannel;
import com.jalvivio.client.android.app.orderahead.api.model.StoreResponseDatabase;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen inside the drawer shell that receives network callbacks through NetworkListener;
 * onResponse and onError act only on the "delete_basket_item_tag" request that deleteBasketItem
 * sends.
 */
public class CateringDetailsScreenActivity extends DrawerActivity implements NetworkListener {

    /**
     * Each key names a preference used by the save and get helpers near the end of the class.
     * Every key except SERVICE_CHANNEL_ID is also a field name in the JSON body deleteBasketItem
     * builds, so renaming one changes both the stored preference and the request.
     */
    public static final String SERVICE_CHANNEL_ID = "serviceChannelId";
    public static final String DISTRIBUTION_TYPE = "distributionType";
    public static final String FULL_FILLMENT_DATE_AND_TIME = "fulfillmentDateTime";
    public static final String NUMBER_OF_GUEST = "numberOfGuests";
    public static final String ADDRESSLINE1 = "addressLine1";
    public static final String ADDRESSLINE2 = "addressLine2";
    public static final String CITY = "addressCity";
    public static final String ZIPCODE = "addressZipcode";
    public static final String STATE = "addressState";
    RecyclerView recyclerView;
    CreateBasket createBasket;
    /**
     * True when the screen reopens details already applied to a basket. It is read from the intent
     * only when a "catering_item_request" extra is present. It makes onCreate restore from the
     * saved basket, makes continue call deleteBasketItem, and makes back simply finish.
     */
    boolean addressApplied;
    /**
     * Time-slot choices shared by both time wheels; setupUI fills it from orderTime_array and
     * inserts an empty entry at index 0.
     */
    public static List<String> salutationList;
    /**
     * View references are static and are assigned in setupUI. They stay null until setupUI runs,
     * and each new instance of this activity overwrites them.
     */
    public static EditText etpickupTime, etdeliverytime, etdeliveryDate, etnumberofGuest, etDeliveryToAddress, etDeliveryToOthers, etDeliveryToCity,etDeliverypostalCode;
    public static LinearLayout DeliveryOrderTo_Lay;
    public static Button catering_details_continue_button;
    public static Button catering_details_delivery_continue_button;
    private ProgressDialog progressDialog;
    public static TextView pageTitleDeliveryOrderfor;
    public static RelativeLayout DeliveryToAddress_lay, DeliveryToOthers_lay, DeliveryToCity_lay, DeliverypostalCode_lay, delivery_layout, stateProvince_lay;
    private static final String logTag = EditAccount.class.getSimpleName();
    public static ListBottomSheet listSalutationBottomSheet;
    public BottomSheetDialog bottomSheetDeliveryTime, bottomsalutationDialog;
    public static BottomSheetDialog bottomsalutationDialogDeliveryTIme,bottomSheetStateDialog;

    /**
     * Pixel size of the default display, read once in onCreate and used for every margin, padding
     * and height set in setupUI.
     */
    private int screenWidth;
    int screenHeight;
    PreferencesManager preferences;
    Store store;
    Typeface typeface;
    ListView perksListView;
    /**
     * Holds the perks list's checked rows; the item-click handler refreshes it from the ListView
     * on every tap.
     */
    SparseBooleanArray checkedPositions;
    private StaggeredGridLayoutManager gridLayoutManager;
    /**
     * Layout units derived from the screen size in onCreate: 1.53% of the width and 0.89% of the
     * height, truncated to int. On a 1080 by 1920 screen they are 16 and 17, so each field is 8 *
     * 17 = 136 px tall with 5 * 16 = 80 px side margins.
     */
    int marginUnitX, marginUnitY;

    public static String getOrderGuideName;
    public static TextView text_salutation, text_pickupTime, text_deliverydate, text_numberofGuest, tv_DeliveryToAddress, tv_DeliveryToCity, tv_DeliverypostalCode,tv_stateProvince;

    String maxDistanceText,maxLocationsText;
    public static EditText etstate;
    /**
     * Copied from ApiProvider in onCreate and passed to every bottom sheet through isMMEnabled.
     */
    private boolean isMMProvider;

    String optionalFields;
    com.jalvivio.client.android.app.orderahead.helper.PreferencesManager orderAheadPreferences;


    public boolean isGPSEnabled = false;
    String locationPermissions[] = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * True between onPause and onResume; deleteBasketItem reads it to decide whether the progress
     * dialog may be shown.
     */
    private boolean paused;
    /**
     * Drives pickup versus delivery mode in onCreate: pickup mode is used when the value contains
     * "Pick Up". When it stays null or empty, the screen falls into delivery mode.
     */
    String selectedDistributionType;



    /**
     * Keyed by a field's resource entry name; the focus and touch listeners remove a field's entry
     * when they clear its error.
     */
    Map<String, String> fieldsWithErrors = new HashMap<>();

    ApiService apiService;
    /**
     * One shared instance of each listener, attached to several fields in setupUI; both map a
     * field to its error TextView by naming convention.
     */
    MyFocusListener focusListener = new MyFocusListener();
    MyTouchListener touchListener = new MyTouchListener();
    ArrayList<Integer> pendingPositions = new ArrayList<>();
    OrderServiceTypeObj serviceTypeObj = new OrderServiceTypeObj();
    /**
     * One entry per distribution type of the chosen service channel, each holding the id of that
     * type's first order guide. It feeds the grid adapter and the "OrderGuideID" preference.
     */
    public List<OrderGuideType> orderGuideTypeList = new ArrayList<>();
    /**
     * Starts from the intent extra, then is overwritten with the restaurant id of the service type
     * whose channel is used. The saved basket and the MenuActivity intent get that value.
     */
    String storeId = "";
    /**
     * Set to true in the static block, so the null checks guarded by it in onCreate and setupUI
     * never throw.
     */
    static final boolean assertionsDisabled;
    /**
     * Guest count parsed on the last continue tap; 0 when the field is empty or not a whole
     * number, which fails the minimum of 2.
     */
    int numberOfGuests = 0;

    String cateringItemRequest = "";
    /**
     * Body of the request deleteBasketItem sends. It is rebuilt from the stored
     * "catering_item_request" preference, and onResponse saves it back and resets it to an empty
     * object.
     */
    JSONObject requestJson = new JSONObject();
    private CateringDetailsViewAdapter adapter;
    List<OrderServiceType> serviceTypes = new ArrayList<>();
    JSONArray storeResponse = new JSONArray();
    boolean cateringEnabled = false;
    /**
     * Service channel id of the service type whose distribution types were used; it is stored on
     * every saved basket.
     */
    String serviceChannelId = "";
    /**
     * True when the screen was opened from the menu; a successful new order then finishes back to
     * that menu instead of starting another MenuActivity.
     */
    boolean navigateFromMenu = false;


    static {
        assertionsDisabled = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requests portrait on every configuration change. The sizes computed from the screen in
        // onCreate are not recomputed here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        maxDistanceText = this.getResources().getString(R.string.favoritestore_maxdistacne);
        maxLocationsText = this.getResources().getString(R.string.favoritestore_maxlocations);

        DisplayMetrics dimension = new DisplayMetrics();
        WindowManager window = (WindowManager)
                this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        if (!assertionsDisabled && window == null)
            throw new AssertionError();

        // The real pixel size read here feeds marginUnitX, marginUnitY and the continue-button
        // height in setupUI.
        window.getDefaultDisplay().getMetrics(dimension);

        screenWidth = dimension.widthPixels;
        screenHeight = dimension.heightPixels;

        // A JalvivioAPI saved in the instance state takes precedence. Otherwise a new one is built
        // only when AppUtil.sPxAPI is still null, so an existing shared instance is reused.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)){
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        if (AppUtil.sPxAPI == null){
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }



        marginUnitX = (int) (screenWidth * 0.0153);
        marginUnitY = (int) (screenHeight * 0.0089);

        preferences = new PreferencesManager(CateringDetailsScreenActivity.this);
        apiService = new ApiService(this, this, getClass().getSimpleName());
        orderAheadPreferences = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(getApplicationContext());

        isMMProvider = ApiProvider.getInstance().isMMProvider();
        Intent intent = getIntent();
        // The extras decide the flow: "store" and "storeId" identify the store, and
        // "navigate_from_menu_screen" marks an entry from the menu. When a "catering_item_request"
        // extra is present, addressApplied is read and storeId is read again.
        if (getIntent() != null) {
            createBasket = new CreateBasket();
            store = (Store) intent.getSerializableExtra("store");
            navigateFromMenu = intent.getBooleanExtra("navigate_from_menu_screen", false);
            storeId = intent.getStringExtra("storeId");
            if (getIntent() != null) {
                if (getIntent().getStringExtra("catering_item_request") != null) {
                    cateringItemRequest = intent.getStringExtra("catering_item_request");
                    addressApplied = intent.getBooleanExtra("IsCateringDeatilsAddressApplied", false);
                    storeId = intent.getStringExtra("storeId");
                }
            }
        }

        // First visit: the store is matched by store.getCode() against the cached store responses.
        // The search stops at the first match; if nothing matches, serviceTypes stays empty and no
        // order guides are built.
        if (!addressApplied) {
            for (int i = 0; i < NewOrderActivity.storeLocalResponseList.size(); i++) {
                StoreResponseDatabase item = NewOrderActivity.storeLocalResponseList.get(i);
                if (item != null && item.getStoreId().equalsIgnoreCase(store.getCode())) {
                    storeResponse = NewOrderActivity.storeLocalResponseList.get(i).getStoreResponse();
                    serviceTypes = OrderServiceSelectionJSON.fromType(storeResponse);
                    cateringEnabled = NewOrderActivity.storeLocalResponseList.get(i).isCateringEnabled();
                    break;
                }
            }

            // orderGuideTypeList is cleared on each pass whose channel has distribution types. Only the order
            // guides of the last service type whose channel has distribution types survive.
            // serviceChannelId, storeId and the "order_or_store_id" preference likewise end up
            // holding that last entry's values.
            for (int j = 0; j < serviceTypes.size(); j++) {
                if (serviceTypes.get(j).getServiceChannel() != null && serviceTypes.get(j).getServiceChannel().getDistributionTypes() != null) {
                    orderGuideTypeList.clear();
                    serviceChannelId = serviceTypes.get(j).getServiceChannel().getServiceChannelId();
                    int serviceChannelsListLen = serviceTypes.get(j).getServiceChannel().getDistributionTypes().size();
                    storeId = serviceTypes.get(j).getRestaurant().getId();

                    for (int k = 0; k < serviceChannelsListLen; k++) {
                        String distributionTypeName = serviceTypes.get(j).getServiceChannel().getDistributionTypes().get(k).getDistributionTypeName();
                        String distributionTypeId = serviceTypes.get(j).getServiceChannel().getDistributionTypes().get(k).getDistributionTypeId();
                        // Only the first order guide of each distribution type is kept, so every
                        // distribution type is expected to carry at least one order guide.
                        String OrderGuideId = serviceTypes.get(j).getServiceChannel().getDistributionTypes().get(k).getOrderGuides().get(0).getOrderGuideId();

                        final OrderGuideType orderGuidetypeObj = new OrderGuideType();
                        orderGuidetypeObj.setOrderGuideId(OrderGuideId);
                        orderGuidetypeObj.setDistributionTypeId(distributionTypeId);
                        orderGuidetypeObj.setOrderGuideName(distributionTypeName);
                        orderGuideTypeList.add(orderGuidetypeObj);
                        preferences.setStringValue("order_or_store_id", OrderGuideId);
                    }
                }
            }
            // The loop body assigns the same value on every pass. selectedDistributionType
            // therefore ends as the first guide's name when the list is non-empty, and stays null
            // when it is empty, which selects delivery mode below.
            for (int k = 0; k < orderGuideTypeList.size(); k++) {
                int distributionTypeId = Integer.parseInt(orderGuideTypeList.get(k).getDistributionTypeId());
                selectedDistributionType = orderGuideTypeList.get(0).getOrderGuideName();
            }
        } else {
            // Reopening applied details: the basket saved earlier by a continue button replaces
            // the intent's choices. Here the store is matched by the storeId extra rather than the
            // Store object, and the same guide-building pass follows. When no basket is saved,
            // nothing is set and delivery mode follows.
            SaveMmBasket saveMmBasket = Utils.retriveMmAddress();
            if (saveMmBasket != null) {
                for (int i = 0; i < NewOrderActivity.storeLocalResponseList.size(); i++) {
                    StoreResponseDatabase item = NewOrderActivity.storeLocalResponseList.get(i);
                    if (item != null && item.getStoreId().equalsIgnoreCase(storeId)) {
                        storeResponse = NewOrderActivity.storeLocalResponseList.get(i).getStoreResponse();
                        serviceTypes = OrderServiceSelectionJSON.fromType(storeResponse);
                        cateringEnabled = NewOrderActivity.storeLocalResponseList.get(i).isCateringEnabled();
                        break;
                    }
                }

                for (int j = 0; j < serviceTypes.size(); j++) {
                    if (serviceTypes.get(j).getServiceChannel() != null && serviceTypes.get(j).getServiceChannel().getDistributionTypes() != null) {
                        orderGuideTypeList.clear();
                        serviceChannelId = serviceTypes.get(j).getServiceChannel().getServiceChannelId();
                        int serviceChannelsListLen = serviceTypes.get(j).getServiceChannel().getDistributionTypes().size();
                        storeId = serviceTypes.get(j).getRestaurant().getId();

                        for (int k = 0; k < serviceChannelsListLen; k++) {
                            String distributionTypeName = serviceTypes.get(j).getServiceChannel().getDistributionTypes().get(k).getDistributionTypeName();
                            String distributionTypeId = serviceTypes.get(j).getServiceChannel().getDistributionTypes().get(k).getDistributionTypeId();
                            String OrderGuideId = serviceTypes.get(j).getServiceChannel().getDistributionTypes().get(k).getOrderGuides().get(0).getOrderGuideId();

                            final OrderGuideType orderGuidetypeObj = new OrderGuideType();
                            orderGuidetypeObj.setOrderGuideId(OrderGuideId);
                            orderGuidetypeObj.setDistributionTypeId(distributionTypeId);
                            orderGuidetypeObj.setOrderGuideName(distributionTypeName);
                            orderGuideTypeList.add(orderGuidetypeObj);
                            preferences.setStringValue("order_or_store_id", OrderGuideId);
                        }
                    }
                }

                // The saved value "PickUp" maps to the display value "Pick Up" that the mode
                // switch below looks for. The "Pick Up" preference is written as "Pick Up" or
                // "Delivery"; clickBottomSheetDate reads it to title the date sheet.
                if (saveMmBasket.getDistributionType().equalsIgnoreCase("PickUp")) {
                    selectedDistributionType = "Pick Up";
                    AppUtil.saveStringToPrefs(this, "Pick Up", "Pick Up");
                    orderAheadPreferences.setIntValue("value", 0);
                } else {
                    selectedDistributionType = saveMmBasket.getDistributionType();
                    AppUtil.saveStringToPrefs(this, "Pick Up", "Delivery");
                    orderAheadPreferences.setIntValue("value", 1);
                }
            }
        }
        // Must come before the mode switch below, because setupUI assigns every view the switch
        // touches.
        setupUI();

        // Pickup mode hides the delivery time field, the address block and its state row, and
        // shows the pickup time field. Delivery mode does the reverse. Both modes hide the three
        // error labels. "pickuptimevalue" is set to 0 for pickup and 1 for delivery; the continue
        // handlers read it to choose the date error text.
        if (!TextUtils.isEmpty(selectedDistributionType) && selectedDistributionType.contains("Pick Up")) {
            AppUtil.saveStringToPrefs(getApplicationContext(), "changePickupTimeTime", "changePickupTimeTime");
            AppUtil.saveIntegerToPrefs(getApplicationContext(), "pickuptimevalue", 0);
            AppUtil.saveStringToPrefs(getApplicationContext(), "Pick Up", "Pick Up");
            if (orderGuideTypeList != null && orderGuideTypeList.size() > 0) {
                // The first guide's id becomes "OrderGuideID" only in pickup mode and only when at
                // least one guide exists.
                AppUtil.saveStringToPrefs(getApplicationContext(), "OrderGuideID", orderGuideTypeList.get(0).getOrderGuideId());
            }

            text_deliverydate.setVisibility(View.GONE);
            text_numberofGuest.setVisibility(View.GONE);
            text_salutation.setVisibility(View.GONE);
            etpickupTime.setVisibility(View.VISIBLE);
            etdeliverytime.setVisibility(View.GONE);

            // The continue handlers compare the pickup-time hint set here with the same resource
            // string to choose between the pickup and delivery time error texts.
            etdeliveryDate.setHint(getResources().getString(R.string.hint_pickup_date));
            etpickupTime.setHint(getResources().getString(R.string.hint_pickup_time));
            pageTitleDeliveryOrderfor.setText(getResources().getString(R.string.text_pickuporderfor_title));
            DeliveryOrderTo_Lay.setVisibility(View.GONE);
            DeliverypostalCode_lay.setVisibility(View.GONE);
            DeliveryToAddress_lay.setVisibility(View.GONE);
            DeliveryToOthers_lay.setVisibility(View.GONE);
            DeliveryToCity_lay.setVisibility(View.GONE);
            stateProvince_lay.setVisibility(View.GONE);
            // The error text is preset while the label is hidden; a continue tap with an empty
            // date makes it visible.
            text_deliverydate.setText(getResources().getString(R.string.error_pickup_date));
        } else {
            AppUtil.saveIntegerToPrefs(getApplicationContext(), "pickuptimevalue", 1);
            AppUtil.saveStringToPrefs(getApplicationContext(), "changeDeliveryTimeTime", "changeDeliveryTimeTime");
            text_deliverydate.setVisibility(View.GONE);
            text_numberofGuest.setVisibility(View.GONE);
            text_salutation.setVisibility(View.GONE);
            etpickupTime.setVisibility(View.GONE);
            etdeliverytime.setVisibility(View.VISIBLE);
            etdeliveryDate.setHint(getResources().getString(R.string.hint_delivery_date));
            pageTitleDeliveryOrderfor.setText(getResources().getString(R.string.text_deliveryorderfor_title));
            DeliveryOrderTo_Lay.setVisibility(View.VISIBLE);
            DeliverypostalCode_lay.setVisibility(View.VISIBLE);
            DeliveryToAddress_lay.setVisibility(View.VISIBLE);
            DeliveryToOthers_lay.setVisibility(View.VISIBLE);
            DeliveryToCity_lay.setVisibility(View.VISIBLE);
            stateProvince_lay.setVisibility(View.VISIBLE);
            text_deliverydate.setText(getResources().getString(R.string.error_delivery_date));
        }

        // Refills the fields from the saved basket and shows the continue button matching its
        // distribution type, so a repeat continue goes through deleteBasketItem.
        if(addressApplied) {
            SaveMmBasket saveMmBasket = Utils.retriveMmAddress();

            if (saveMmBasket != null) {
                if (saveMmBasket.getDistributionType().equalsIgnoreCase("Delivery")) {
                    orderAheadPreferences.setIntValue("value", 1);
                    catering_details_continue_button.setVisibility(View.GONE);
                    catering_details_delivery_continue_button.setVisibility(View.VISIBLE);
                    // In delivery mode etpickupTime also receives the delivery time, because both
                    // continue handlers require etpickupTime to be non-empty before they save.
                    etpickupTime.setText(saveMmBasket.getDeliveryTime());

                    etdeliveryDate.setText(saveMmBasket.getDeliveryDate());
                    etdeliverytime.setText(saveMmBasket.getDeliveryTime());
                    etnumberofGuest.setText(saveMmBasket.getNoOfGuest());
                    etDeliveryToAddress.setText(saveMmBasket.getDeliveryAddressLIne1());
                    etDeliveryToOthers.setText(saveMmBasket.getDeliveryAddressLIne2());
                    etDeliveryToCity.setText(saveMmBasket.getCity());
                    etstate.setText(saveMmBasket.getState());
                    etDeliverypostalCode.setText(saveMmBasket.getZipcode());
                    tv_stateProvince.setVisibility(View.GONE);
                } else {
                    orderAheadPreferences.setIntValue("value", 0);
                    catering_details_continue_button.setVisibility(View.VISIBLE);
                    catering_details_delivery_continue_button.setVisibility(View.GONE);
                    etdeliverytime.setText(saveMmBasket.getPickupTime());
                    etpickupTime.setText(saveMmBasket.getPickupTime());
                    etdeliveryDate.setText(saveMmBasket.getPickupDate());
                    etnumberofGuest.setText(saveMmBasket.getNoOfGuest());
              }
                // The grid adapter is created only when a saved basket exists here, or on a first
                // visit with at least one order guide; otherwise the grid has no adapter.
                adapter = new CateringDetailsViewAdapter(getApplicationContext(), orderGuideTypeList, addressApplied, screenWidth, screenHeight);
                recyclerView.setAdapter(adapter);
            }
        } else if (orderGuideTypeList != null && !orderGuideTypeList.isEmpty()) {
            orderAheadPreferences.setIntValue("value", 0);
            adapter = new CateringDetailsViewAdapter(getApplicationContext(), orderGuideTypeList, addressApplied, screenWidth, screenHeight);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Applies three comma-separated string resources through AppUtil: required, optional and
     * immutable fields. A value such as "a, b" becomes the list [a, b] with spaces trimmed, and a
     * blank resource passes null instead of a list. The local optionalFields list shadows the
     * field, which keeps the raw string.
     */
    private void setupFieldDisplay() {
        ArrayList<String> optionalFields, immutableFields;

        AppUtil.displayFields(this, R.string.catering_edit_required_fields, true);

        this.optionalFields = getString(R.string.catering_edit_optional_fields);
        optionalFields = null;
        if (this.optionalFields.trim().length() > 0){
            String[] opt = this.optionalFields.split(",");
            if (opt.length != 0) {
                optionalFields = new ArrayList<>();
                for (int i = 0; i < opt.length; i++) {
                    optionalFields.add(opt[i].trim());
                }
            }
        }
        AppUtil.displayFields(this, optionalFields);

        immutableFields = null;
        String immutable = getString(R.string.immutable_fields);
        if (immutable.trim().length() > 0){
            String[] imm = immutable.split(",");
            if (imm.length != 0) {
                immutableFields = new ArrayList<>();
                for (int i = 0; i < imm.length; i++) {
                    immutableFields.add(imm[i].trim());
                }
            }
        }

        AppUtil.displayImmutableFields(this, immutableFields);
    }

    /**
     * Dismisses and drops the dialog only while the activity is not finishing. Clearing the
     * reference makes a second call, from onResponse or onError, do nothing.
     */
    private void dismissProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Opens the date sheet and writes the applied date into etdeliveryDate as MM-dd-yyyy. A range
     * pick uses its end day, month and year; a non-range pick writes today's date whatever the
     * wheel shows. Either way the date error is hidden and the normal background restored.
     */
    public void clickBottomSheetDate() {
        final DateBottomSheet dateBottomSheet = new DateBottomSheet();
        dateBottomSheet.setOnApplyListener(new DateBottomSheet.ApplyListener() {
            @Override
            public void OnApplyListener(WheelDatePicker picker, int yearStart, int monthStart, int dayStart, int dayEnd, int monthEnd, int yearEnd, boolean isRange) {

                if (isRange) {
                    Calendar cal = Calendar.getInstance();
                    // The sheet hands day, month (1-based) and year; Calendar months are 0-based,
                    // so picker month 3 becomes Calendar.MARCH (2). The text is a two-digit month,
                    // two-digit day and four-digit year, joined by dashes.
                    cal.set(yearEnd, monthEnd - 1, dayEnd);
                    SimpleDateFormat format1 = new SimpleDateFormat("MM-dd-yyyy");
                    String dtPickUpCatering = format1.format(cal.getTime());
                    etdeliveryDate.setText(dtPickUpCatering);
                    etdeliveryDate.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                }else {
                    Calendar cal = Calendar.getInstance();
                    // Setting the calendar to its own year, month and day leaves it at the current
                    // date, so the non-range branch always writes today.
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    SimpleDateFormat format1 = new SimpleDateFormat("MM-dd-yyyy");
                    String dtPickUpCatering = format1.format(cal.getTime());
                    etdeliveryDate.setText(dtPickUpCatering);
                }
                text_deliverydate.setVisibility(View.GONE);
                etdeliveryDate.setBackgroundResource(R.drawable.register_input_field_bg_design1);
            }
        });

        // show date picker bottom sheet
        dateBottomSheet.show(this);
        // The title is set after show from the "Pick Up" preference: exactly "Pick Up" gives the
        // pickup title, and any other value, including none, gives the delivery title.
        String pickUp = AppUtil.getStringToPrefs(getApplicationContext(), "Pick Up");


        dateBottomSheet.isMMEnabled(isMMProvider);

        if (!TextUtils.isEmpty(pickUp) && pickUp.equals("Pick Up")) {
            dateBottomSheet.updateTitle("PICK UP DATE");
        } else {
            dateBottomSheet.updateTitle("DELIVERY DATE");
        }
    }

    /**
     * On gaining focus, clears a field's error by naming convention: the error TextView's id is
     * "tv_" plus the field's resource entry name, so numberofGuest pairs with tv_numberofGuest.
     * getIdentifier returns 0 when no such id exists, and then nothing is reset. The view must
     * have a resource id, because getResourceEntryName is called on it.
     */
    public class MyFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v instanceof EditText) {
                    // Any focused EditText asks for the soft keyboard to be shown, even when it
                    // has no matching error label.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                String resourceName = getResources().getResourceEntryName(v.getId());
                if (!TextUtils.isEmpty(resourceName)) {
                    int errorId = getResources().getIdentifier("tv_" + resourceName, "id", getPackageName());
                    if (errorId > 0) {
                        TextView errorTV = (TextView) findViewById(errorId);
                        errorTV.setVisibility(View.GONE);
                        fieldsWithErrors.remove(resourceName);


                        if (v instanceof EditText) {
                            final EditText edit = (EditText) v;
                            edit.setTextColor(getResources().getColor(R.color.secondary_color));
                            edit.setTypeface(typeface);
                            v.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same error clearing as MyFocusListener, run on every touch event. Returning false lets the
     * touch continue to the view, so click and focus handling still happen. It is attached to the
     * state field after a state is picked.
     */
    public class MyTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            String resourceName = getResources().getResourceEntryName(v.getId());
            if (!TextUtils.isEmpty(resourceName)) {
                int errorId = getResources().getIdentifier("tv_" + resourceName, "id", getPackageName());
                if (errorId > 0) {
                    TextView errorTV = (TextView) findViewById(errorId);
                    errorTV.setVisibility(View.GONE);
                    fieldsWithErrors.remove(resourceName);


                    if (v instanceof EditText) {
                        final EditText edit = (EditText) v;
                        edit.setTextColor(getResources().getColor(R.color.secondary_color));
                        edit.setTypeface(typeface);
                        v.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setupUI() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!assertionsDisabled && inflater == null)
            throw new AssertionError();
        // Inflates the details layout into frameLayout at index 0. titleTextView, btn_drawerIcon,
        // frameLayout and homeButton are inherited from DrawerActivity.
        View contentView = inflater.inflate(R.layout.activity_detailspage_layout, null, false);
        titleTextView.setText(getResources().getString(R.string.text_detailpage_title));
        btn_drawerIcon.setVisibility(View.GONE);
        titleTextView.setTextColor(ContextCompat.getColor(this, R.color.theme_one_color_navigation_bar_text));
        frameLayout.addView(contentView, 0);
        homeButton.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Order guides are shown in two vertical columns of a staggered grid.
        recyclerView.setLayoutManager(gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        if (this.getActionBar() != null)
            getActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent_color)));

        etdeliverytime = (EditText) findViewById(R.id.deliverytime);
        etdeliverytime.setOnFocusChangeListener(focusListener);
        // When the delivery time field loses focus, this listener paints its background white.
        etdeliverytime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)  {
                if (!hasFocus) {
                    etdeliverytime.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }

        });
        RelativeLayout.LayoutParams fname = (RelativeLayout.LayoutParams) etdeliverytime.getLayoutParams();
        // Every field gets the same sizing pattern: 5 X units side margins, 3 Y units bottom
        // margin, padding of 2 X units left and 2 Y units top and bottom, and a height of 8 Y
        // units. Only the top margin and the state field's bottom margin vary.
        fname.setMargins(marginUnitX * 5, marginUnitY * 0, marginUnitX * 5, marginUnitY * 3);
        etdeliverytime.setPadding(marginUnitX * 2, marginUnitY * 2, 0, marginUnitY * 2);
        fname.height = marginUnitY * 8;
        etdeliverytime.setLayoutParams(fname);
        etpickupTime = (EditText) findViewById(R.id.pickupTime);
        text_pickupTime = (TextView) findViewById(R.id.text_pickupTime);
        etpickupTime.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams fname2 = (RelativeLayout.LayoutParams) etpickupTime.getLayoutParams();
        fname2.setMargins(marginUnitX * 5, marginUnitY * 0, marginUnitX * 5, marginUnitY * 3);
        etpickupTime.setPadding(marginUnitX * 2, marginUnitY * 2, 0, marginUnitY * 2);
        fname2.height = marginUnitY * 8;
        etpickupTime.setLayoutParams(fname2);
        pageTitleDeliveryOrderfor = (TextView) findViewById(R.id.pageTitleDeliveryOrderfor);
        DeliveryOrderTo_Lay = (LinearLayout) findViewById(R.id.DeliveryOrderTo_Lay);
        DeliveryToAddress_lay = (RelativeLayout) findViewById(R.id.DeliveryToAddress_lay);
        DeliveryToOthers_lay = (RelativeLayout) findViewById(R.id.DeliveryToOthers_lay);
        DeliveryToCity_lay = (RelativeLayout) findViewById(R.id.DeliveryToCity_lay);
        DeliveryToCity_lay = (RelativeLayout) findViewById(R.id.DeliveryToCity_lay);
        stateProvince_lay = (RelativeLayout) findViewById(R.id.stateProvince_lay);
        DeliverypostalCode_lay = (RelativeLayout) findViewById(R.id.DeliverypostalCode_lay);
        catering_details_continue_button = (Button) findViewById(R.id.catering_details_continue_button);
        catering_details_delivery_continue_button = (Button) findViewById(R.id.catering_details_delivery_continue_button);
        // Both continue buttons are 8.21% of the screen height tall; on a 1920 px screen that is
        // (int) 157.632 = 157 px.
        int delivery_height = (int)(screenHeight*0.0821);

        RelativeLayout.LayoutParams catering_details_continue_button_params = (RelativeLayout.LayoutParams) catering_details_continue_button.getLayoutParams();
        catering_details_continue_button_params.height = delivery_height;
        catering_details_continue_button.setLayoutParams(catering_details_continue_button_params);
        RelativeLayout.LayoutParams catering_details_delivery_continue_button_params = (RelativeLayout.LayoutParams) catering_details_delivery_continue_button.getLayoutParams();
        catering_details_delivery_continue_button_params.height = delivery_height;
        catering_details_delivery_continue_button.setLayoutParams(catering_details_delivery_continue_button_params);
        // Pickup continue. Each empty field gets its error text and the curved error background.
        // The save then runs only when date, pickup time and guest count are filled and the count
        // is at least 2. The delivery time field is checked for errors but does not gate the save.
        catering_details_continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etnumberofGuest.clearFocus();
                etDeliveryToAddress.clearFocus();
                etDeliveryToOthers.clearFocus();
                etDeliveryToCity.clearFocus();
                etDeliverypostalCode.clearFocus();

                if (etdeliveryDate.getText().toString().equals("")) {
                    text_deliverydate.setVisibility(View.VISIBLE);
                    etdeliveryDate.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                    if (AppUtil.getIntegerToPrefs(getApplicationContext(), "pickuptimevalue") == 0) {
                        text_deliverydate.setText(getString(R.string.error_pickup_date));
                    } else {
                        text_deliverydate.setText(getString(R.string.error_delivery_date));
                    }
                }


                // text_salutation is toggled by several checks, and the last check decides: it
                // stays visible whenever the delivery time is blank, even if the pickup-time check
                // hid it.
                if (etdeliverytime.getText().toString().equals("")) {
                    text_salutation.setVisibility(View.VISIBLE);
                    text_salutation.setText(getString(R.string.error_delivery_time));
                    etdeliverytime.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                }

                if (etnumberofGuest.getText().toString().equals("")) {
                    text_numberofGuest.setVisibility(View.VISIBLE);
                    text_numberofGuest.setText(getString(R.string.error_numberof_guest));
                    etnumberofGuest.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                }
                if (etpickupTime.getText().toString().equals("")) {
                    etpickupTime.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));

                    text_salutation.setVisibility(View.GONE);
                    String pickUp = getResources().getString(R.string.hint_pickup_time);
                    // The hint tells the modes apart: onCreate gives etpickupTime the pickup-time
                    // hint in pickup mode, so a matching hint selects the pickup time error text.
                    if (etpickupTime.getHint().toString().equals(pickUp)) {
                        text_pickupTime.setVisibility(View.VISIBLE);
                        text_salutation.setVisibility(View.GONE);
                        text_pickupTime.setText(getResources().getString(R.string.error_pickup_time));
                    } else {
                        text_pickupTime.setVisibility(View.VISIBLE);
                        text_pickupTime.setText(getResources().getString(R.string.error_delivery_time));
                    }
                }

                if (etdeliverytime.getText().toString().trim().isEmpty()) {
                    text_salutation.setVisibility(View.VISIBLE);
                }

                // An empty or non-numeric guest count is swallowed here. numberOfGuests is then
                // reset to 0, so it fails the minimum check below. Only 0 and 1
                // get the minimum-guest message.
                try {
                    numberOfGuests = Integer.parseInt(etnumberofGuest.getText().toString().trim());
                    if (numberOfGuests == 0 || numberOfGuests == 1) {
                        text_numberofGuest.setVisibility(View.VISIBLE);
                        text_numberofGuest.setText(getString(R.string.error_min_numberofGuest));
                    }
                } catch (Exception e) {
                    numberOfGuests = 0;

                }


                // The empty then-branch is the failure path: any missing field, or fewer than 2
                // guests, leaves the screen as it is with the errors above showing. A guest count
                // of 1 shows the minimum-guest message and stops here.
                if (etdeliveryDate.getText().toString().equals("") ||
                        etpickupTime.getText().toString().equals("") || etnumberofGuest.getText().toString().equals("") ||
                        numberOfGuests < 2) {
                } else {
                    // Inside this else every field is filled and numberOfGuests is at least 2, so
                    // this test reduces to pickuptimevalue == 1. Both branches save the same
                    // pickup basket and navigate the same way; only the order of two preference
                    // resets differs.
                    if (etdeliveryDate.getText().toString().equals("") ||
                            etpickupTime.getText().toString().equals("") || etnumberofGuest.getText().toString().equals("") ||
                            numberOfGuests >= 2 && AppUtil.getIntegerToPrefs(getApplicationContext(), "pickuptimevalue") == 1) {

                        // The pickup record holds guest count, date, time slot, service channel
                        // and store. Utils.saveMmBasketAddress stores it, and deleteBasketItem and
                        // a later onCreate read it back through Utils.retriveMmAddress.
                        SaveMmBasket saveMmBasket = new SaveMmBasket();
                        saveMmBasket.setNoOfGuest(etnumberofGuest.getText().toString().trim());
                        saveMmBasket.setPickupDate(etdeliveryDate.getText().toString().trim());
                        saveMmBasket.setPickupTime(etpickupTime.getText().toString().trim());
                        saveMmBasket.setDistributionType("PickUp");
                        saveMmBasket.setServiceChannelid(serviceChannelId);
                        saveMmBasket.setStoreId(storeId);
                        Utils.saveMmBasketAddress(getApplicationContext(), saveMmBasket);
                        // Details already applied to a basket are sent to the server through
                        // deleteBasketItem instead of navigating; onResponse finishes the screen
                        // when the reply arrives.
                        if (addressApplied) {
                            deleteBasketItem();
                        } else {
                            // New catering order: the API provider becomes MM, and the service
                            // type is marked "Catering", which onBackPressed clears again. The
                            // basket id, product count, cost and stored item request are reset
                            // before the menu opens.
                            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.MM);
                            preferences.setStringValue("selected_order_service_type", "Catering");
                            preferences.setStringValue("BasketID", "");
                            if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
                                Utils.saveBasketProductListCount(getApplicationContext(), 0);
                            }
                            preferences.setStringValue("basketCost", "");
                            if (preferences.getStringValue("catering_item_request") != null) {
                                preferences.setStringValue("catering_item_request", "");
                            }

                            if (navigateFromMenu) {
                                finish();
                            } else {
                                // MenuActivity receives the store, its id and the order guide id
                                // left in "order_or_store_id" by the guide-building pass in
                                // onCreate.
                                Intent intent = new Intent(CateringDetailsScreenActivity.this, MenuActivity.class);
                                intent.putExtra("storeId", storeId);
                                intent.putExtra("store", store);
                                intent.putExtra("order_or_store_id", preferences.getStringValue("order_or_store_id"));
                                startActivity(intent);
                            }
                        }
                    } else {
                        SaveMmBasket saveMmBasket = new SaveMmBasket();
                        saveMmBasket.setNoOfGuest(etnumberofGuest.getText().toString().trim());
                        saveMmBasket.setPickupDate(etdeliveryDate.getText().toString().trim());
                        saveMmBasket.setPickupTime(etpickupTime.getText().toString().trim());
                        saveMmBasket.setDistributionType("PickUp");
                        saveMmBasket.setServiceChannelid(serviceChannelId);
                        saveMmBasket.setStoreId(storeId);
                        Utils.saveMmBasketAddress(getApplicationContext(), saveMmBasket);
                        if (addressApplied) {
                            deleteBasketItem();
                        } else {
                            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.MM);
                            preferences.setStringValue("selected_order_service_type", "Catering");
                            preferences.setStringValue("BasketID", "");
                            if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
                                Utils.saveBasketProductListCount(getApplicationContext(), 0);
                            }
                            if (preferences.getStringValue("catering_item_request") != null) {
                                preferences.setStringValue("catering_item_request", "");
                            }
                            preferences.setStringValue("basketCost", "");

                            if (navigateFromMenu) {
                                finish();
                            } else {
                                Intent intent = new Intent(CateringDetailsScreenActivity.this, MenuActivity.class);
                                intent.putExtra("storeId", storeId);
                                intent.putExtra("store", store);
                                intent.putExtra("order_or_store_id", preferences.getStringValue("order_or_store_id"));
                                startActivity(intent);
                            }
                        }
                    }
                }
                // The add-more flag is cleared on every tap, including taps that fail validation.
                preferences.setBooleanValue("catering_add_more_clicked", false);
            }
        });


        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, titleTextView, catering_details_continue_button, catering_details_delivery_continue_button);
        catering_details_delivery_continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etnumberofGuest.clearFocus();
                etDeliveryToAddress.clearFocus();
                etDeliveryToOthers.clearFocus();
                etDeliveryToCity.clearFocus();
                etDeliverypostalCode.clearFocus();

                if (etdeliveryDate.getText().toString().equals("")) {
                    text_deliverydate.setVisibility(View.VISIBLE);
                    etdeliveryDate.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                    if (AppUtil.getIntegerToPrefs(getApplicationContext(), "pickuptimevalue") == 0) {
                        text_deliverydate.setText(getString(R.string.error_pickup_date));
                    } else {
                        text_deliverydate.setText(getString(R.string.error_delivery_date));
                    }
                }


                if (etdeliverytime.getText().toString().equals("")) {
                    text_salutation.setVisibility(View.VISIBLE);
                    text_salutation.setText(getString(R.string.error_delivery_time));
                    etdeliverytime.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                }

                if (etnumberofGuest.getText().toString().equals("")) {
                    text_numberofGuest.setVisibility(View.VISIBLE);
                    text_numberofGuest.setText(getString(R.string.error_numberof_guest));
                    etnumberofGuest.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                }
                if (etpickupTime.getText().toString().equals("")) {
                    etpickupTime.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));

                    text_salutation.setVisibility(View.GONE);
                    String pickUp = getResources().getString(R.string.hint_pickup_time);
                    if (etpickupTime.getHint().toString().equals(pickUp)) {
                        text_pickupTime.setVisibility(View.VISIBLE);
                        text_salutation.setVisibility(View.GONE);
                        text_pickupTime.setText(getResources().getString(R.string.error_pickup_time));
                    } else {
                        text_pickupTime.setVisibility(View.VISIBLE);
                        text_pickupTime.setText(getResources().getString(R.string.error_delivery_time));
                    }
                }

                if (etdeliverytime.getText().toString().trim().isEmpty()) {
                    text_salutation.setVisibility(View.VISIBLE);
                }
                try {
                    numberOfGuests = Integer.parseInt(etnumberofGuest.getText().toString().trim());
                    if (numberOfGuests == 0 || numberOfGuests == 1) {
                        text_numberofGuest.setVisibility(View.VISIBLE);
                        text_numberofGuest.setText(getString(R.string.error_min_numberofGuest));
                    }
                } catch (Exception e) {
                    numberOfGuests = 0;

                }

                if (etDeliveryToAddress.getText().toString().equals("")) {
                    tv_DeliveryToAddress.setVisibility(View.VISIBLE);
                    tv_DeliveryToAddress.setText(getString(R.string.error_address));
                    etDeliveryToAddress.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                }

                if (etDeliveryToCity.getText().toString().equals("")) {
                    tv_DeliveryToCity.setVisibility(View.VISIBLE);
                    tv_DeliveryToCity.setText(getString(R.string.error_city));
                    etDeliveryToCity.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                }

                if (etstate.getText().toString().equals("")) {
                    tv_stateProvince.setVisibility(View.VISIBLE);
                    tv_stateProvince.setText(getString(R.string.error_state));
                    etstate.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                }

                if (etDeliverypostalCode.getText().toString().equals("")) {
                    tv_DeliverypostalCode.setVisibility(View.VISIBLE);
                    tv_DeliverypostalCode.setText(getString(R.string.error_postalcode));
                    etDeliverypostalCode.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                }
                // A postal code shorter than the configured length gets the same error as an empty
                // one. With a length of 5, "123" fails here. "123456" passes this check but is
                // still rejected by the exact-length test below.
                if (etDeliverypostalCode.getText().toString().length() < getResources().getInteger(R.integer.catering_delivery_pincode_length)) {
                    tv_DeliverypostalCode.setVisibility(View.VISIBLE);
                    tv_DeliverypostalCode.setText(getString(R.string.error_postalcode));
                    etDeliverypostalCode.setBackground(getResources().getDrawable(R.drawable.catering_details_continue_button_curve));
                }

                if (etdeliveryDate.getText().toString().equals("") ||
                        etpickupTime.getText().toString().equals("") || etnumberofGuest.getText().toString().equals("") ||
                        numberOfGuests < 2) {
                } else {
                    // && binds tighter than ||, and the first three tests are already false in
                    // this else. The guard therefore blocks when any address field is empty or the
                    // postal code length differs from the configured one. The empty then-branch
                    // leaves the shown errors in place.
                    if (etdeliveryDate.getText().toString().equals("") ||
                            etpickupTime.getText().toString().equals("") || etnumberofGuest.getText().toString().equals("") ||
                            numberOfGuests >= 2 && etDeliveryToAddress.getText().toString().equals("") || etDeliveryToCity.getText().toString().equals("") ||
                            etstate.getText().toString().equals("") || etDeliverypostalCode.getText().toString().equals("") || etDeliverypostalCode.getText().toString().length() != getResources().getInteger(R.integer.catering_delivery_pincode_length)) {
                    } else {
                        // The delivery record holds date, time slot, guest count, both address
                        // lines, city, state and postal code. The address is trimmed but stored as
                        // typed.
                        SaveMmBasket saveMmBasket = new SaveMmBasket();
                        saveMmBasket.setDeliveryDate(etdeliveryDate.getText().toString().trim());
                        saveMmBasket.setDeliveryTime(etdeliverytime.getText().toString().trim());
                        saveMmBasket.setNoOfGuest(etnumberofGuest.getText().toString().trim());
                        saveMmBasket.setDeliveryAddressLIne1(etDeliveryToAddress.getText().toString().trim());
                        saveMmBasket.setDeliveryAddressLIne2(etDeliveryToOthers.getText().toString().trim());
                        saveMmBasket.setCity(etDeliveryToCity.getText().toString().trim());
                        saveMmBasket.setState(etstate.getText().toString().trim());
                        saveMmBasket.setZipcode(etDeliverypostalCode.getText().toString().trim());
                        saveMmBasket.setDistributionType("Delivery");

                        saveMmBasket.setServiceChannelid(serviceChannelId);
                        saveMmBasket.setStoreId(storeId);
                        Utils.saveMmBasketAddress(getApplicationContext(), saveMmBasket);

                        if (addressApplied) {
                            deleteBasketItem();
                        } else {
                            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.MM);
                            preferences.setStringValue("selected_order_service_type", "Catering");
                            preferences.setStringValue("BasketID", "");
                            if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
                                Utils.saveBasketProductListCount(getApplicationContext(), 0);
                            }
                            if (preferences.getStringValue("catering_item_request") != null) {
                                preferences.setStringValue("catering_item_request", "");
                            }
                            preferences.setStringValue("basketCost", "");
                            if (navigateFromMenu) {
                                finish();
                            } else {
                                Intent intent = new Intent(CateringDetailsScreenActivity.this, MenuActivity.class);
                                intent.putExtra("storeId", storeId);
                                intent.putExtra("store", store);
                                intent.putExtra("order_or_store_id", preferences.getStringValue("order_or_store_id"));
                                startActivity(intent);
                            }
                        }
                    }
                }
                preferences.setBooleanValue("catering_add_more_clicked", false);
            }
        });

        text_salutation = (TextView) findViewById(R.id.text_salutation);
        text_deliverydate = (TextView) findViewById(R.id.text_deliverydate);
        text_numberofGuest = (TextView) findViewById(R.id.tv_numberofGuest);
        tv_DeliveryToAddress = (TextView) findViewById(R.id.tv_DeliveryToAddress);
        tv_DeliveryToCity = (TextView) findViewById(R.id.tv_DeliveryToCity);
        tv_stateProvince = (TextView) findViewById(R.id.tv_stateProvince);
        tv_DeliverypostalCode = (TextView) findViewById(R.id.tv_DeliverypostalCode);


        etdeliveryDate = (EditText) findViewById(R.id.deliverydate);
        etdeliveryDate.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams lid = (RelativeLayout.LayoutParams) etdeliveryDate.getLayoutParams();
        lid.setMargins(marginUnitX * 5, marginUnitY * 2, marginUnitX * 5, marginUnitY * 3);
        etdeliveryDate.setPadding(marginUnitX * 2, marginUnitY * 2, 0, marginUnitY * 2);
        lid.height = marginUnitY * 8;
        etdeliveryDate.setLayoutParams(lid);
        etnumberofGuest = (EditText) findViewById(R.id.numberofGuest);
        RelativeLayout.LayoutParams lil = (RelativeLayout.LayoutParams) etnumberofGuest.getLayoutParams();
        lil.setMargins(marginUnitX * 5, marginUnitY * 0, marginUnitX * 5, marginUnitY * 3);
        etnumberofGuest.setPadding(marginUnitX * 2, marginUnitY * 2, 0, marginUnitY * 2);
        lil.height = marginUnitY * 8;
        etnumberofGuest.setLayoutParams(lil);


        etDeliveryToAddress = (EditText) findViewById(R.id.DeliveryToAddress);
        RelativeLayout.LayoutParams phone = (RelativeLayout.LayoutParams) etDeliveryToAddress.getLayoutParams();
        phone.setMargins(marginUnitX * 5, marginUnitY * 0, marginUnitX * 5, marginUnitY * 3);
        etDeliveryToAddress.setPadding(marginUnitX * 2, marginUnitY * 2, 0, marginUnitY * 2);
        phone.height = marginUnitY * 8;
        etDeliveryToAddress.setLayoutParams(phone);


        etDeliveryToOthers = (EditText) findViewById(R.id.DeliveryToOthers);

        etDeliveryToOthers.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // Move focus on to the city field
                    etDeliveryToOthers.clearFocus();
                    // Returning true consumes the Enter key, so no newline is inserted into the
                    // second address line.
                    etDeliveryToCity.requestFocus();
                    return true;
                }
                return false;
            }
        });


        // Moving focus down from the second address line, for example with the keyboard's next
        // action, goes to the city field.
        etDeliveryToOthers.setNextFocusDownId(R.id.DeliveryToCity);
        RelativeLayout.LayoutParams street_phone_num = (RelativeLayout.LayoutParams) etDeliveryToOthers.getLayoutParams();
        street_phone_num.setMargins(marginUnitX * 5, marginUnitY * 0, marginUnitX * 5, marginUnitY * 3);
        etDeliveryToOthers.setPadding(marginUnitX * 2, marginUnitY * 2, 0, marginUnitY * 2);
        street_phone_num.height = marginUnitY * 8;
        etDeliveryToOthers.setLayoutParams(street_phone_num);


        etDeliveryToCity = (EditText) findViewById(R.id.DeliveryToCity);
        RelativeLayout.LayoutParams suite_num = (RelativeLayout.LayoutParams) etDeliveryToCity.getLayoutParams();
        suite_num.setMargins(marginUnitX * 5, marginUnitY * 0, marginUnitX * 5, marginUnitY * 3);
        etDeliveryToCity.setPadding(marginUnitX * 2, marginUnitY * 2, 0, marginUnitY * 2);
        suite_num.height = marginUnitY * 8;
        etDeliveryToCity.setLayoutParams(suite_num);


        etDeliverypostalCode = (EditText) findViewById(R.id.DeliverypostalCode);
        RelativeLayout.LayoutParams jalvivioCard = (RelativeLayout.LayoutParams) etDeliverypostalCode.getLayoutParams();
        jalvivioCard.setMargins(marginUnitX * 5, marginUnitY * 2, marginUnitX * 5, marginUnitY * 3);
        etDeliverypostalCode.setPadding(marginUnitX * 2, marginUnitY * 2, 0, marginUnitY * 2);
        jalvivioCard.height = marginUnitY * 8;
        etDeliverypostalCode.setLayoutParams(jalvivioCard);

        etstate = (EditText) findViewById(R.id.stateProvince);
        etstate.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams delivery_state_province = (RelativeLayout.LayoutParams) etstate.getLayoutParams();
        // The state field keeps a bottom margin of a single Y unit instead of three, unlike the
        // other fields.
        delivery_state_province.setMargins(marginUnitX * 5, marginUnitY * 0, marginUnitX * 5, marginUnitY);
        delivery_state_province.height = marginUnitY * 8;
        etstate.setPadding(marginUnitX * 2, marginUnitY * 2, 0, marginUnitY * 2);
        etstate.setLayoutParams(delivery_state_province);

        // With these calls every edit field on the screen uses the shared focus listener; the
        // delivery time field alone keeps the white-background listener set on it earlier.
        etstate.setOnFocusChangeListener(focusListener);
        etnumberofGuest.setOnFocusChangeListener(focusListener);
        etDeliveryToAddress.setOnFocusChangeListener(focusListener);
        etDeliveryToOthers.setOnFocusChangeListener(focusListener);
        etDeliveryToCity.setOnFocusChangeListener(focusListener);
        etDeliverypostalCode.setOnFocusChangeListener(focusListener);

        perksListView = (ListView) findViewById(R.id.perks_lay);
        // Multiple choice lets several perks stay checked at once; the click handler below only
        // recolors labels.
        perksListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        checkedPositions = new SparseBooleanArray();
        perksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //---get the TextView---
                TextView v = (TextView) view.findViewById(R.id.perkLabel);

                int count = perksListView.getCount();
                checkedPositions = perksListView.getCheckedItemPositions();
                // Only the tapped row is recolored: its label takes the selected color if the row
                // is now checked, and the default color otherwise.
                for (int i = 0; i < count; i++) {
                    if (i == position) {
                        if (checkedPositions.get(i)) {
                            v.setTextColor(getResources().getColor(R.color.perks_selected_item_text_color));
                        } else {
                            //---change back to default---
                            v.setTextColor(getResources().getColor(R.color.perks_default_item_text_color));
                        }
                    }
                }
            }
        });


        // Each of these four watchers restores the normal background on any edit and hides the
        // field's error once it has text. Erasing the text does not bring the error back; only the
        // next continue tap does.
        etnumberofGuest.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                etnumberofGuest.setBackgroundResource(R.drawable.register_input_field_bg_design1);

                if (s.toString().length() > 0) {
                    text_numberofGuest.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        etDeliveryToCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                etDeliveryToCity.setBackgroundResource(R.drawable.register_input_field_bg_design1);

                if (s.toString().length() > 0) {
                    tv_DeliveryToCity.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        etDeliveryToAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                etDeliveryToAddress.setBackgroundResource(R.drawable.register_input_field_bg_design1);

                if (s.toString().length() > 0) {
                    tv_DeliveryToAddress.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        etDeliverypostalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                etDeliverypostalCode.setBackgroundResource(R.drawable.register_input_field_bg_design1);

                if (s.toString().length() > 0) {
                    tv_DeliverypostalCode.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });



        // AppUtil.neworder receives the field-order resource, the llEditfields container and these
        // two names; setupFieldDisplay then applies the required, optional and immutable settings.
        List<String> webViews = new ArrayList<String>();
        webViews.add("dateOfBirth");
        webViews.add("etanniversaryDate");

        AppUtil.neworder(this, R.string.catering_details_edit_field_order, R.id.llEditfields, webViews);
        setupFieldDisplay();

        String[] orderTimeArray = getResources().getStringArray(R.array.orderTime_array);
        salutationList = new ArrayList<String>(Arrays.asList(orderTimeArray));


        // Index 0 holds an empty entry, so the wheel's first position is blank and every real slot
        // moves up one place.
        salutationList.add(0, "");

        listSalutationBottomSheet = new ListBottomSheet();
        AppUtil.getIntegerToPrefs(getApplicationContext(), "pickuptimevalue");

        listSalutationBottomSheet.isMMEnabled(isMMProvider);
        // Both time dialogs come from the same ListBottomSheet and differ only in their tag. The
        // tags match the "changePickupTimeTime" and "changeDeliveryTimeTime" preferences that
        // onCreate writes.
        bottomsalutationDialog = listSalutationBottomSheet.createListBottomSheet(this, (ArrayList<String>) salutationList, "changePickupTimeTime");
        bottomSheetDeliveryTime = listSalutationBottomSheet.createListBottomSheet(this, (ArrayList<String>) salutationList, "changeDeliveryTimeTime");


        listSalutationBottomSheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView wheel, int position, int old, String sourceEvent) {
                etdeliverytime.setText(sourceEvent);
                Toast.makeText(getApplicationContext(), sourceEvent, Toast.LENGTH_LONG).show();
                text_deliverydate.setVisibility(View.GONE);
                text_salutation.setVisibility(View.GONE);
                etdeliverytime.setBackgroundResource(R.drawable.register_input_field_bg_design1);
            }
        });

        listSalutationBottomSheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView wheel, int position, int old, String sourceEvent) {
                etpickupTime.setText(sourceEvent);
                etdeliverytime.setText(sourceEvent);
                text_pickupTime.setVisibility(View.GONE);
                text_salutation.setVisibility(View.GONE);
                etpickupTime.setBackgroundResource(R.drawable.register_input_field_bg_design1);
            }
        });

        String[] stateProvinceNameArray = getResources().getStringArray(R.array.statefillnameProvince);
        List<String> stateProvince = new ArrayList<String>(Arrays.asList(stateProvinceNameArray));

        // Like the time list, the state list gets an empty first entry at index 0.
        stateProvince.add(0, "");

        ListBottomSheet listBottomSheetState = new ListBottomSheet();
        listBottomSheetState.isMMEnabled(isMMProvider);
        bottomSheetStateDialog = listBottomSheetState.createListBottomSheet(this, (ArrayList<String>) stateProvince, "state");


        listBottomSheetState.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView wheel, int position, int old, String sourceEvent) {
                etstate.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                etstate.setOnTouchListener(touchListener);
                etstate.setText(sourceEvent);
                tv_stateProvince.setVisibility(View.GONE);
            }
        });

        etdeliverytime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the delivery time sheet sets "pickuptimevalue" to 1, so a later
                // empty-date error uses the delivery text.
                AppUtil.saveIntegerToPrefs(getApplicationContext(), "pickuptimevalue", 1);
                bottomSheetDeliveryTime.show();
            }
        });

        etpickupTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the pickup sheet is shown here; "pickuptimevalue" is left as onCreate set
                // it.
                bottomsalutationDialog.show();
            }
        });


        etstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetStateDialog.show();
            }
        });

        etdeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap opens a new DateBottomSheet.
                clickBottomSheetDate();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentPosition is inherited from DrawerActivity and set to -1 before home
                // opens. Home is started by an implicit intent whose action is the package name
                // plus ".HomeActivity".
                currentPosition = -1;
                Intent mIntent = new Intent(getPackageName() + ".HomeActivity");
                startActivity(mIntent);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Hides the soft keyboard on every resume; when no view has focus, a fresh View supplies
        // the window token for the call.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // to hide keypad on resume
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing marks the screen so that deleteBasketItem does not show its progress dialog
        // while the activity is in the background.
        paused = true;
    }

    /**
     * Handles replies to deleteBasketItem's request. The progress dialog is dismissed first for
     * every tag. A non-empty reply is parsed into a CreateBasket; only when the current provider
     * is MM is it saved, the sent request kept as the new "catering_item_request", and the screen
     * closed. A reply that is not valid JSON is printed and the screen stays open.
     */
    @Override
    public <T> void onResponse(T response, String tag) {
        dismissProgress();

        switch (tag) {

            case "delete_basket_item_tag":
                String deleteBasketItemMessage = response.toString();
                if (!TextUtils.isEmpty(deleteBasketItemMessage)) {
                    try {
                        JSONObject deleteBasketJSON = new JSONObject(deleteBasketItemMessage);
                        CreateBasket basket = CreateBasketJSON.fromJSON(deleteBasketJSON);
                        if (ApiProvider.getInstance().getApiCurrentProvider() == ApiProvider.Provider.MM) {
                            Utils.saveMmCreateBasketResponse(this, basket);
                            preferences.setStringValue("catering_item_request", requestJson.toString());
                            requestJson = new JSONObject();
                            // finish is followed by onBackPressed, which with addressApplied true
                            // calls finish again.
                            finish();
                            onBackPressed();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                break;

        }

    }

    /**
     * Merges the saved basket into the stored "catering_item_request" JSON and sends it with the
     * current basket id. If the stored text does not parse, requestJson keeps its previous value,
     * which starts as an empty object. The pickup date and time are used when both are non-empty,
     * otherwise the delivery date and time. Nothing is sent while the stored request is null or
     * empty.
     */
    private void deleteBasketItem() {
        SaveMmBasket mmBasket = Utils.retriveMmAddress();
        System.out.println("the mm basket is "+new Gson().toJson(mmBasket));
        // The saved basket must exist: it is read back right after a continue button stored it,
        // and its methods are called without a null check.
        String distributionType = mmBasket.getDistributionType();
        String cartingRequest =  preferences.getStringValue("catering_item_request");
        try {
            requestJson = new JSONObject(cartingRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            requestJson.put(NUMBER_OF_GUEST, mmBasket.getNoOfGuest());
            if (!TextUtils.isEmpty(mmBasket.getPickupDate())&&!TextUtils.isEmpty(mmBasket.getPickupTime())){
                String pickupTime = mmBasket.getPickupTime();
                // A time slot is split on "-" and its second part is used, or the whole text when
                // there is no dash. A slot "05:00 PM-05:30 PM" gives "05:30 PM"; joined to the
                // MM-dd-yyyy date and reformatted, the time part becomes T17:30.
                String[] pickupTimeArray = pickupTime.split("-");
                pickupTime =  pickupTimeArray.length>1?pickupTimeArray[1]:pickupTimeArray[0];
                String pickupDateTime = mmBasket.getPickupDate()+" "+pickupTime;
                pickupDateTime = Utils.changeDateFormat(pickupDateTime,"MM-dd-yyyy hh:mm a","yyyy-MM-dd'T'HH:mm");
                requestJson.put(FULL_FILLMENT_DATE_AND_TIME, pickupDateTime);
            } else {
                String deliveryTime = mmBasket.getDeliveryTime();
                String[] deliveryTimeArray = deliveryTime.split("-");
                deliveryTime = deliveryTimeArray.length>1?deliveryTimeArray[1]:deliveryTimeArray[0];
                String deliveryDateTime = mmBasket.getDeliveryDate()+" "+deliveryTime;
                deliveryDateTime = Utils.changeDateFormat(deliveryDateTime,"MM-dd-yyyy hh:mm a","yyyy-MM-dd'T'HH:mm");
                requestJson.put(FULL_FILLMENT_DATE_AND_TIME, deliveryDateTime);
            }

            requestJson.put(DISTRIBUTION_TYPE, distributionType);
            // Only delivery adds the address fields, taken from the live edit texts rather than
            // from the saved basket.
            if (!TextUtils.isEmpty(distributionType)&&distributionType.equalsIgnoreCase("Delivery")) {
                requestJson.put(ADDRESSLINE1, etDeliveryToAddress.getText().toString().trim());
                requestJson.put(ADDRESSLINE2, etDeliveryToOthers.getText().toString().trim());
                requestJson.put(CITY, etDeliveryToCity.getText().toString().trim());
                requestJson.put(STATE, etstate.getText().toString().trim());
                requestJson.put(ZIPCODE, etDeliverypostalCode.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (cartingRequest != null && !cartingRequest.isEmpty()) {
            new StringBuilder(" Add item request: ").append(requestJson).append(getBasketId());
            // The dialog cannot be cancelled by back or by touching outside it, and it is shown
            // only while the screen is active and not finishing. The request is sent either way,
            // and onResponse or onError dismisses it.
            progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing() && !paused) {
                progressDialog.show();
            }

            apiService.makeDeleteItemFromBasketRequest(getBasketId(), requestJson);
        }
    }

    /**
     * Preference accessors keyed by the constants at the top of the class; the getters further
     * down instead read the live edit texts.
     */
    public void saveServiceChannelId(String serviceChannelId) {
        preferences.setStringValue(SERVICE_CHANNEL_ID, serviceChannelId);
    }

    public String getServiceChannelId() {
        return preferences.getStringValue(SERVICE_CHANNEL_ID);
    }

    public void saveDistributionType(String distributionType) {
        preferences.setStringValue(DISTRIBUTION_TYPE, distributionType);
    }

    public String getDistributionType() {
        return preferences.getStringValue(DISTRIBUTION_TYPE);
    }

    public void saveDeliveryDate(String date) {
        preferences.setStringValue(FULL_FILLMENT_DATE_AND_TIME, date);
    }

    public void saveNumberOfGuest(String numberOfGuests) {
        preferences.setStringValue(NUMBER_OF_GUEST, numberOfGuests);
    }

    public void saveAddress(String address) {
        preferences.setStringValue(ADDRESSLINE1, address);
    }

    public void saveOtherAddress(String otherAddress) {
        preferences.setStringValue(ADDRESSLINE2, otherAddress);
    }

    public void saveCity(String city) {
        preferences.setStringValue(CITY, city);
    }

    public void saveState(String state) {
        preferences.setStringValue(STATE, state);
    }

    public void saveZipCode(String state) {
        preferences.setStringValue(ZIPCODE, state);
    }

    public String getDeliveryDate() {
        return etdeliveryDate.getText().toString();
    }

    public String getDeliveryTime() {
        return etdeliverytime.getText().toString();
    }

    public String getPickupTime() {
        return etpickupTime.getText().toString();
    }

    /**
     * Expects the guest field to hold a whole number; an empty or non-numeric value makes
     * Integer.valueOf throw NumberFormatException.
     */
    public int getNumberOfGuest() {
        return Integer.valueOf(etnumberofGuest.getText().toString());
    }

    public String getAddress()
    {
        return etDeliveryToAddress.getText().toString();
    }

    public String getOtherAddress()
    {
        return  etDeliveryToOthers.getText().toString();
    }

    public String getCity()
    {
        return etDeliveryToCity.getText().toString();
    }

    public String getState()
    {
        return etstate.getText().toString();
    }

    public String getZipCode()
    {
        return etDeliverypostalCode.getText().toString();
    }


    /**
     * Basket id kept in preferences; a new catering order clears it, and deleteBasketItem sends it
     * with its request.
     */
    public String getBasketId() {
        return preferences.getStringValue("BasketID");
    }

    /**
     * When details were already applied, back just finishes. Otherwise the "Catering" service type
     * set by a continue tap is cleared before the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (addressApplied) {
            finish();
        } else {
            preferences.setStringValue("selected_order_service_type", "");
            super.onBackPressed();
        }
    }

    /**
     * The progress dialog is dismissed for every failed request; an error message is shown only
     * for the delete-basket request.
     */
    @Override
    public void onError(Object errorResponse, String tag) {
        dismissProgress();
        if (tag.equalsIgnoreCase("delete_basket_item_tag")) {
            Utils.showServiceErrorMessage(this, errorResponse);
        }
    }

}
