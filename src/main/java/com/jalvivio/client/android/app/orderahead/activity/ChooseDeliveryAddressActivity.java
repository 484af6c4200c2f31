/*
 * Shows the signed-in user's current delivery address and a form for a new one, then attaches the
 * chosen or entered address to the basket and closes the screen. A resource flag,
 * openDiningEnabled, picks one of two backends for all three steps (loading, adding and selecting
 * an address). One backend uses ODAddress account calls and the "DeliveryAddress" preference list.
 * The other uses the user address list and basket delivery or dispatch calls, chosen by the
 * Restaurant. Requests go through one ApiService built with this activity as its NetworkListener,
 * so replies come back to onResponse or onError keyed by tag strings. Each handler hides the
 * loading indicator that showLoading opened before the request.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.DeliveryAddress;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.ODAddressJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.json.DeliveryAddressJSON;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity will be used for selecting Delivery Address
 */
public class ChooseDeliveryAddressActivity extends BaseActivity implements View.OnClickListener, NetworkListener {
    /*Screen dimensions read from preferences*/
    int screenWidth;
    /**
     * onCreate multiplies both values by fixed fractions to size margins, paddings and views, so
     * if a stored value is 0 every size derived from it is 0 too.
     */
    int screenHeight;
    /*
     *This is used for storing and retrieving Preferences data
     */
    PreferencesManager preferencesManager;
    /*
     *This is arraylist Delivery addresses
     */
    ArrayList<DeliveryAddress> deliveryAddresses;
    /*
     *This is api service object
     */
    ApiService apiService;

    /**
     * Together with design1Enabled, this decides which of the two loading indicators showLoading
     * and hideLoading use.
     */
    boolean gifAvailable;
    /**
     * Built once in onCreate and only shown or dismissed afterwards; it serves as the loading
     * indicator only when design1Enabled and gifAvailable are both true.
     */
    Dialog validSelectionDialog;
    /**
     * To check whether design1 enabled or not
     */
    boolean design1Enabled;
    /*The below are UIView Objects*/
    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView;
    TextView slideMenuTitleTextView;
    ImageView slideMenuCartImageView;
    TextView slideMenuResetTextView;
    ImageView slideMenuFilterImageView;
    ImageView slideMenuHomeImageView;
    LinearLayout mainLayout;
    LinearLayout deliveryAddressLayout;
    /**
     * The summary text written here is parsed again when the layout is tapped in the ODAddress
     * flow, so the street and line-two parts must stay separated by a comma.
     */
    TextView streetBuildingTextView;
    /**
     * Holds "city, zip" in the user-address flow but only the zip in the ODAddress flow, where its
     * text is read back as the zip to save.
     */
    TextView countryZipTextView;
    TextView otherInstructionTextView;
    View deliveryAddressDividerView;
    TextView titleTextView;
    EditText streetEditText;
    View streetDividerView;
    EditText buildingNameEditText;
    View buildingNameDividerView;
    LinearLayout cityZipLayout;
    LinearLayout cityLayout;
    EditText cityEditText;
    View cityNameDividerView;
    LinearLayout zipLayout;
    EditText zipEditText;
    View zipNameDividerView;
    EditText otherInstructionEditText;
    View otherInstructionDividerView;
    /**
     * Submit button for the new-address form; onClick validates the fields before sending
     * anything.
     */
    TextView addTextView;
    /*
     *This is used for basketId object
     */
    String basketId = "";
    /*
     *This is used for boolean check flag for signed in
     */
    private boolean signedIn = false;
    /**
     * A progress dialog used to alert the user that an action is processing
     */
    private ProgressDialog progressDialog;
    /* For Open Dining Enabled */
    private boolean openDiningEnabled;
    // Open Dining address data
    List<ODAddress> addressList;
    /**
     * Reused for every save: saveAddress clears it and adds exactly one entry before writing it to
     * preferences.
     */
    List<ODAddress> savedAddresses;
    /**
     * Hold the address that saveAddress persists. They must be filled before saveAddress runs,
     * either from the form on submit or from the summary views when the shown address is tapped.
     */
    String street, cityLine, specialInstructions, zip;

    /**
     * Screen dimensions are read before any layout math because every margin below is derived from
     * them. The ApiService is created with this activity as listener before any request is made.
     * Addresses are fetched only when the user is signed in, a basket id came with the intent, and
     * the network is up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_delivery_address);

        preferencesManager = new PreferencesManager(this);
        screenWidth = preferencesManager.getIntValue("ScreenWidth");
        screenHeight = preferencesManager.getIntValue("ScreenHeight");
        savedAddresses = new ArrayList<>();
        addressList = new ArrayList<>();
        apiService = new ApiService(this, this, getClass().getSimpleName());
        // Both a non-null AppUtil.sPxAPI and a positive isSignedIn are required. When this is
        // false, onCreate sends no request and shows no message.
        signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();

        // Read once here; this value decides the backend for the initial fetch, for adding an
        // address and for selecting the shown one.
        openDiningEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);
        deliveryAddresses = new ArrayList<>();
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuCartImageView = (ImageView) findViewById(R.id.slideMenuCartImageView);
        slideMenuResetTextView = (TextView) findViewById(R.id.slideMenuResetTextView);
        slideMenuFilterImageView = (ImageView) findViewById(R.id.slideMenuFilterImageView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        deliveryAddressLayout = (LinearLayout) findViewById(R.id.deliveryAddressLayout);
        streetBuildingTextView = (TextView) findViewById(R.id.streetBuildingTextView);
        countryZipTextView = (TextView) findViewById(R.id.countryZipTextView);
        otherInstructionTextView = (TextView) findViewById(R.id.otherInstructionTextView);
        deliveryAddressDividerView = (View) findViewById(R.id.deliveryAddressDividerView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        streetEditText = (EditText) findViewById(R.id.streetEditText);
        streetDividerView = (View) findViewById(R.id.streetDividerView);
        buildingNameEditText = (EditText) findViewById(R.id.buildingNameEditText);
        buildingNameDividerView = (View) findViewById(R.id.buildingNameDividerView);
        cityZipLayout = (LinearLayout) findViewById(R.id.cityZipLayout);
        cityLayout = (LinearLayout) findViewById(R.id.cityLayout);
        cityEditText = (EditText) findViewById(R.id.cityEditText);
        cityNameDividerView = (View) findViewById(R.id.cityNameDividerView);
        zipLayout = (LinearLayout) findViewById(R.id.zipLayout);
        zipEditText = (EditText) findViewById(R.id.zipEditText);
        zipNameDividerView = (View) findViewById(R.id.zipNameDividerView);
        otherInstructionEditText = (EditText) findViewById(R.id.otherInstructionEditText);
        otherInstructionDividerView = (View) findViewById(R.id.otherInstructionDividerView);
        addTextView = (TextView) findViewById(R.id.addTextView);
        slideMenuTitleTextView.setText(getString(R.string.choose_address_title_text));
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);
        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // The dialog is created up front even when the ProgressDialog path will be used;
        // showLoading decides which one to show.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
        // Casting to int truncates. For example, with a height of 1920 the menu bar gets 1920 ×
        // 0.0899 = 172.6, so 172 px, and with a width of 1080 the padding is 1080 × 0.037 = 39.96,
        // so 39 px.
        int slideMenuLayoutHeight = (int) (screenHeight * 0.0899);
        int mainLayoutPadding = (int) (screenWidth * 0.037);
        int cartValues = (int) (screenWidth * 0.0864);
        int deliveryAddressLayoutTopMargin = (int) (screenHeight * 0.0298);
        int deliveryAddressLayoutBottomMargin = (int) (screenHeight * 0.0075);
        int titleTextView3TopMargin = (int) (screenHeight * 0.0298);
        int addTextViewWidth = (int) (screenWidth * 0.1481);
        int addTextViewPadding = (int) (screenHeight * 0.0149);
        int edittextsTopMargin = (int) (screenHeight * 0.0149);
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
        // The side margins are twice the padding; with a width of 1080 that is 78 px on each side.
        mainLayoutParams.setMargins(mainLayoutPadding * 2, 0, mainLayoutPadding * 2, 0);
        mainLayout.setLayoutParams(mainLayoutParams);

        LinearLayout.LayoutParams slideMenuHomeImageViewLayoutParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageViewLayoutParams.setMargins(mainLayoutPadding, 0, mainLayoutPadding, 0);
        // The home icon is kept square; with a width of 1080 it is 1080 × 0.0864 = 93.3, so 93 px
        // on each side.
        slideMenuHomeImageViewLayoutParams.width = cartValues;
        slideMenuHomeImageViewLayoutParams.height = cartValues;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageViewLayoutParams);

        LinearLayout.LayoutParams deliveryAddressLayoutParams = (LinearLayout.LayoutParams) deliveryAddressLayout.getLayoutParams();
        deliveryAddressLayoutParams.setMargins(0, deliveryAddressLayoutTopMargin, 0, deliveryAddressLayoutBottomMargin);
        deliveryAddressLayout.setLayoutParams(deliveryAddressLayoutParams);

        LinearLayout.LayoutParams titleTextViewParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
        titleTextViewParams.setMargins(0, titleTextView3TopMargin, 0, titleTextView3TopMargin);
        titleTextView.setLayoutParams(titleTextViewParams);

        LinearLayout.LayoutParams streetEditTextParams = (LinearLayout.LayoutParams) streetEditText.getLayoutParams();
        streetEditTextParams.setMargins(0, edittextsTopMargin, 0, deliveryAddressLayoutBottomMargin);
        streetEditText.setLayoutParams(streetEditTextParams);

        LinearLayout.LayoutParams buildingNameEditTextParams = (LinearLayout.LayoutParams) buildingNameEditText.getLayoutParams();
        buildingNameEditTextParams.setMargins(0, titleTextView3TopMargin, 0, deliveryAddressLayoutBottomMargin);
        buildingNameEditText.setLayoutParams(buildingNameEditTextParams);

        LinearLayout.LayoutParams cityEditTextParams = (LinearLayout.LayoutParams) cityEditText.getLayoutParams();
        // The city field's right margin and the zip field's left margin are each
        // mainLayoutPadding, so the gap between the two columns is twice that value.
        cityEditTextParams.setMargins(0, titleTextView3TopMargin, mainLayoutPadding, 0);
        cityEditText.setLayoutParams(cityEditTextParams);

        LinearLayout.LayoutParams cityViewParams = (LinearLayout.LayoutParams) cityNameDividerView.getLayoutParams();
        cityViewParams.setMargins(0, deliveryAddressLayoutBottomMargin, mainLayoutPadding, 0);
        cityNameDividerView.setLayoutParams(cityViewParams);

        LinearLayout.LayoutParams zipEditTextParams = (LinearLayout.LayoutParams) zipEditText.getLayoutParams();
        zipEditTextParams.setMargins(mainLayoutPadding, titleTextView3TopMargin, 0, 0);
        zipEditText.setLayoutParams(zipEditTextParams);

        LinearLayout.LayoutParams zipViewParams = (LinearLayout.LayoutParams) zipNameDividerView.getLayoutParams();
        zipViewParams.setMargins(mainLayoutPadding, deliveryAddressLayoutBottomMargin, 0, 0);
        zipNameDividerView.setLayoutParams(zipViewParams);

        LinearLayout.LayoutParams otherInstructionEditTextParams = (LinearLayout.LayoutParams) otherInstructionEditText.getLayoutParams();
        otherInstructionEditTextParams.setMargins(0, titleTextView3TopMargin, 0, deliveryAddressLayoutBottomMargin);
        otherInstructionEditText.setLayoutParams(otherInstructionEditTextParams);

        LinearLayout.LayoutParams addTextViewParams = (LinearLayout.LayoutParams) addTextView.getLayoutParams();
        addTextViewParams.setMargins(0, deliveryAddressLayoutTopMargin, 0, 0);
        addTextViewParams.width = addTextViewWidth;
        addTextView.setLayoutParams(addTextViewParams);
        // The vertical padding is split evenly; with a height of 1920 it is 1920 × 0.0149 = 28.6,
        // so 28, giving 14 px at the top and 14 px at the bottom.
        addTextView.setPadding(0, addTextViewPadding / 2, 0, addTextViewPadding / 2);

        slideMenuHomeImageView.setOnClickListener(this);
        addTextView.setOnClickListener(this);
        // All three click targets share onClick, which tells them apart by view id.
        deliveryAddressLayout.setOnClickListener(this);

        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            // Letter spacing is approximated by stretching the title's glyphs 1.2 times
            // horizontally.
            slideMenuTitleTextView.setTextScaleX(1.2F);
        }
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,
                streetBuildingTextView, countryZipTextView, streetEditText,
                otherInstructionTextView, buildingNameEditText, cityEditText,
                zipEditText, otherInstructionEditText);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, titleTextView);
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, addTextView);
        Intent intent = getIntent();

        // Extract the basket id from the intent extras
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, which replaces the "" default;
            // the null check below covers that case.
            basketId = intent.getStringExtra("basketId");
        }

        if (signedIn) {
            if (basketId != null && basketId.length() > 0) {
                if (Utils.isNetworkAvailable(ChooseDeliveryAddressActivity.this)) {
                    showLoading();
                    // The user-address list call needs the auth token, while the ODAddress path
                    // reads its own stored token inside getAddressApi.
                    if (!openDiningEnabled) {
                        apiService.makeListUserDeliveryAddressRequest(Utils.getAuthToken(this));
                    } else {
                        getAddressApi();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A signed-in user with no basket id gets a generic error toast, and no address is
                // requested.
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This is used for adding custom progress bar
     */
    private void showLoading() {
        // The condition here must stay the same as the one in hideLoading, because each branch can
        // only dismiss the indicator it opened itself. The flags are set once in onCreate, so the
        // pair always matches.
        if (!design1Enabled || !gifAvailable) {
            try {
                // A RuntimeException while creating or showing the dialog is only logged, and the
                // screen carries on without an indicator.
                progressDialog = Utils.showProgressDialog(this,
                        R.string.loading_title_label,
                        R.string.loading_text_label);
                // The dialog is made non-cancelable so the user cannot dismiss it before the
                // reply's handler calls hideLoading.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (validSelectionDialog != null) {
                validSelectionDialog.show();
            }
        }
    }

    /**
     * This is used for hiding custom progress bar
     */
    private void hideLoading() {
        if (!design1Enabled || !gifAvailable) {
            try {
                // Setting the field to null after dismissing makes later calls do nothing. This
                // matters because the order-update path calls hideLoading twice in one reply.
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
     * Reads "BasketID" from preferences rather than the basketId field taken from the intent. In
     * the code shown, only the ODAddress order-type update uses it.
     */
    public String getBasketId() {
        String basketiId = "";
        basketiId = preferencesManager.getStringValue("BasketID");
        return basketiId;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id: the home icon, the add button, or a tap on the displayed saved
        // address.
        int id = view.getId();
        if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(ChooseDeliveryAddressActivity.this);
        } else if (id == R.id.addTextView) {
            // The ODAddress branch always returns, so the basket delivery code below runs only
            // when openDiningEnabled is false.
            if (openDiningEnabled) {
                String street = streetEditText.getText().toString().trim();
                String building = buildingNameEditText.getText().toString().trim();
                String city = cityEditText.getText().toString().trim();
                String zip = zipEditText.getText().toString().trim();
                String odInstruction = otherInstructionEditText.getText().toString().trim();
                // Checks run in this order: street, then city, then zip. The first empty field
                // gets focus and a toast, and no request is sent. Values are trimmed, so input
                // made only of spaces counts as empty. Building and instructions are optional.
                if (street.length() == 0) {
                    streetEditText.requestFocus();
                    Toast.makeText(getApplicationContext(), "Please enter your street address", Toast.LENGTH_SHORT).show();
                } else if (city.length() == 0) {
                    cityEditText.requestFocus();
                    Toast.makeText(getApplicationContext(), "Please enter your city address", Toast.LENGTH_SHORT).show();
                } else if (zip.length() == 0) {
                    zipEditText.requestFocus();
                    Toast.makeText(getApplicationContext(), "Please enter your zip code", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(ChooseDeliveryAddressActivity.this)) {
                        showLoading();
                        // These values are copied into fields so that saveAddress, called from the
                        // add_od_address_tag reply, persists exactly what was submitted.
                        this.street = streetEditText.getText().toString().trim();
                        // Building and city are joined into one line. For example, "Suite 4" and
                        // "Springfield" give "Suite 4 Springfield", while an empty building gives
                        // " Springfield", which trim turns into "Springfield".
                        cityLine = (building + " " + city).trim();
                        this.zip = zipEditText.getText().toString().trim();
                        specialInstructions = otherInstructionEditText.getText().toString().trim();

                        ApiProvider.getInstance();
                        // The provider is switched before the request so that ApiService targets
                        // the OPENDINING provider for this call.
                        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                        ODAddress odAddress = new ODAddress();
                        odAddress.setAddress(streetEditText.getText().toString().trim());
                        odAddress.setAddress_line_2((building + " " + city).trim());
                        odAddress.setZip(zipEditText.getText().toString().trim());
                        odAddress.setSpecial_instructions(otherInstructionEditText.getText().toString().trim());
                        // The access token comes from the "saveODAccessToken" preference, and the
                        // reply arrives in onResponse under add_od_address_tag.
                        apiService.makeAddAddressOpenDining(odAddress, preferencesManager.getStringValue("saveODAccessToken"));
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }

            String addSt = streetEditText.getText().toString().trim();
            String addBuild = buildingNameEditText.getText().toString().trim();
            String addCi = cityEditText.getText().toString().trim();
            String addZi = zipEditText.getText().toString().trim();
            String addOt = otherInstructionEditText.getText().toString().trim();
            if (addSt.length() == 0) {
                streetEditText.requestFocus();
                Toast.makeText(getApplicationContext(), "Please enter your street address", Toast.LENGTH_SHORT).show();
            } else if (addCi.length() == 0) {
                cityEditText.requestFocus();
                Toast.makeText(getApplicationContext(), "Please enter your city address", Toast.LENGTH_SHORT).show();
            } else if (addZi.length() == 0) {
                zipEditText.requestFocus();
                Toast.makeText(getApplicationContext(), "Please enter your zip code", Toast.LENGTH_SHORT).show();
            } else {
                if (Utils.isNetworkAvailable(ChooseDeliveryAddressActivity.this)) {
                    showLoading();
                    // The server fields are built from the trimmed form values, and phonenumber is
                    // always sent as an empty string.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("streetaddress", addSt);
                        jsonObject.put("building", addBuild);
                        jsonObject.put("city", addCi);
                        jsonObject.put("zipcode", addZi);
                        jsonObject.put("phonenumber", "");
                        jsonObject.put("specialinstructions", addOt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Delivery takes priority: dispatch is used only when the restaurant cannot
                    // deliver. If neither is supported, or there is no restaurant object, no
                    // request is sent.
                    Restaurant restaurantObject = getRestaurantObject();
                    if (restaurantObject != null) {
                        if (restaurantObject.getCanDeliver()) {
                            // The reply is handled by handleAddDeliveryAddressResponse, and the
                            // dispatch reply by handleAddDispatchAddressResponse.
                            apiService.makeAddDeliveryAddressRequest(basketId, jsonObject);
                        } else if (restaurantObject.getSupportsDispatch()) {
                            apiService.makeAddDispatchAddressRequest(basketId, jsonObject);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.deliveryAddressLayout) {
            if (openDiningEnabled) {
                // Set address Data
                String[] street_info = streetBuildingTextView.getText().toString()
                        .split(",");
                street = street_info[0];
                cityLine = street_info[1];
                zip = countryZipTextView.getText().toString();
                specialInstructions = otherInstructionTextView.getText().toString();
                if (openDiningEnabled) {
                    // The reply to this update comes back as post_update_order_tag, which saves
                    // the address again and leaves the screen.
                    apiService.makeOrderTypeUpdateOD(getBasketId(), "delivery", "", "", "");
                }
                // The address is saved right away, before the order-type reply arrives; no loading
                // indicator is shown on this path.
                saveAddress();
                return;
            }
            // handleAddressesResponse sorts the list newest first and makes this layout visible
            // only when the list is non-empty, so index 0 is the address on screen.
            DeliveryAddress deliveryAddress = deliveryAddresses.get(0);
            if (Utils.isNetworkAvailable(ChooseDeliveryAddressActivity.this)) {
                showLoading();
                JSONObject jsonObject = new JSONObject();
                try {
                    // Unlike the add form, this sends the existing address id and stored phone
                    // number together with the address fields.
                    jsonObject.put("specialinstructions", deliveryAddress.getSpecialinstructions());
                    jsonObject.put("id", deliveryAddress.getId());
                    jsonObject.put("streetaddress", deliveryAddress.getStreetaddress());
                    jsonObject.put("building", deliveryAddress.getBuilding());
                    jsonObject.put("city", deliveryAddress.getCity());
                    jsonObject.put("zipcode", deliveryAddress.getZipcode());
                    jsonObject.put("phonenumber", deliveryAddress.getPhonenumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Restaurant restaurantObject = getRestaurantObject();
                if (restaurantObject != null) {
                    if (restaurantObject.getCanDeliver()) {
                        apiService.makeAddDeliveryAddressRequest(basketId, jsonObject);
                    } else if (restaurantObject.getSupportsDispatch()) {
                        apiService.makeAddDispatchAddressRequest(basketId, jsonObject);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each tag matches an ApiService request made from this class; the same tags are routed to
     * onError when a request fails.
     */
    @Override
    public <T> void onResponse(T response, String tag) {
        response.toString();
        switch (tag) {
            case "get_user_delivery_addresses_tag": {
                handleAddressesResponse(response.toString(), false);
                break;
            }
            case "put_add_delivery_address_tag": {
                handleAddDeliveryAddressResponse(response.toString(), false);
                break;
            }
            case "put_add_dispatch_address_tag": {
                handleAddDispatchAddressResponse(response.toString(), false);
                break;
            }
            // Replies to getAddressApi: the last entry of the returned list is shown. When the
            // list is empty, or the body is empty, the layout visibility is left unchanged.
            case "get_od_account_info_tag": {
                hideLoading();
                response.toString();
                final String jsonResponse = response.toString();
                if (!TextUtils.isEmpty(jsonResponse)) {
                    try {
                        addressList = ODAddressJSON.fromJSON(new JSONObject(jsonResponse)).getAddressList();
                        if (addressList.size() > 0) {
                            ODAddress deliveryAddress = addressList.get(addressList.size() - 1);
                            deliveryAddressLayout.setVisibility(View.VISIBLE);
                            deliveryAddressDividerView.setVisibility(View.VISIBLE);
                            StringBuilder streetZipCode = new StringBuilder();
                            streetZipCode.append(deliveryAddress.getAddress());
                            streetZipCode.append(", ");
                            streetZipCode.append(deliveryAddress.getAddress_line_2());
                            // Written as "address, address_line_2" so that the tap handler can
                            // split it back on the comma.
                            streetBuildingTextView.setText(streetZipCode.toString());
                            String countryZip = deliveryAddress.getZip();
                            countryZipTextView.setText(countryZip);
                            if (TextUtils.isEmpty(deliveryAddress.getSpecial_instructions())) {
                                otherInstructionTextView.setVisibility(View.GONE);
                            } else {
                                otherInstructionTextView.setVisibility(View.VISIBLE);
                                otherInstructionTextView.setText(deliveryAddress.getSpecial_instructions());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Reply to adding an ODAddress: after requesting the order-type update, control falls
            // into the next case, so saveAddress and onBackPressed run in this same call rather
            // than waiting for the update's own reply.
            case "add_od_address_tag": {
                response.toString();
                hideLoading();
                if (openDiningEnabled) {
                    apiService.makeOrderTypeUpdateOD(getBasketId(), "delivery", "", "", "");
                }
            }
            // Falls through to the order update handling
            case "post_update_order_tag":
                // Calling hideLoading again after the add-address case is harmless, because
                // hideLoading only dismisses a dialog that is still showing.
                hideLoading();

                if (response != null) {
                    try {
                        // saveAddress uses the street, cityLine, zip and specialInstructions
                        // fields that were set when the request was started.
                        saveAddress();
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Tags this screen did not request are ignored.
            default:
                return;
        }
    }

    /*Saving Address*/
    public void saveAddress() {
        // Save Data
        savedAddresses.clear();
        // Builds one ODAddress from the fields, with an empty company, so the stored list holds
        // only the latest address.
        ODAddress savedAddress = new ODAddress();
        savedAddress.setCompany("");
        savedAddress.setZip(zip);
        savedAddress.setAddress_line_2(cityLine);
        savedAddress.setAddress(street);
        savedAddress.setSpecial_instructions(specialInstructions);
        savedAddresses.add(savedAddress);
        List<ODAddress> odAddresses = preferencesManager.getListValueOD("DeliveryAddress");
        // Any earlier list is removed before writing, and setListValue then stores a one-element
        // list under "DeliveryAddress".
        if (odAddresses != null && odAddresses.size() > 0) {
            preferencesManager.remove("DeliveryAddress");
        }
        preferencesManager.setListValue("DeliveryAddress", savedAddresses);
    }

    /**
     * The three basket address tags are handled by their handlers. Errors for the Open Dining tags
     * hide the loading indicator and show a generic error.
     */
    @Override
    public void onError(Object response, String tag) {
        response.toString();
        switch (tag) {
            case "get_user_delivery_addresses_tag": {
                // Each basket handler receives isFailure true, which makes it show the server's
                // "message" instead of parsing a success body.
                handleAddressesResponse(response.toString(), true);
                break;
            }
            case "put_add_delivery_address_tag": {
                handleAddDeliveryAddressResponse(response.toString(), true);
                break;
            }
            case "put_add_dispatch_address_tag": {
                handleAddDispatchAddressResponse(response.toString(), true);
                break;
            }
            case "get_od_account_info_tag":
            case "add_od_address_tag":
            case "post_update_order_tag": {
                hideLoading();
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                return;
        }
    }

    /**
     * Handles the response of the list user delivery addresses API.
     *
     * @param response  the raw response body
     * @param isFailure whether the request failed
     */
    private void handleAddressesResponse(String response, boolean isFailure) {
        // The indicator is hidden first, whether the reply succeeded or failed.
        hideLoading();
        if (!isFailure) {
            if (response != null) {
                try {
                    JSONObject respObj = new JSONObject(response);
                    List<DeliveryAddress> deliveryAddressList = DeliveryAddressJSON.fromJSON(respObj);
                    // A null result from the parser leaves the previous contents of
                    // deliveryAddresses in place instead of clearing them.
                    if (deliveryAddressList != null) {
                        deliveryAddresses.clear();
                        deliveryAddresses.addAll(deliveryAddressList);
                    }
                    if (!deliveryAddresses.isEmpty()) {
                        // Newest address (highest id) first
                        Collections.sort(deliveryAddresses, new Comparator<DeliveryAddress>() {
                            @Override
                            public int compare(DeliveryAddress deliveryAddress, DeliveryAddress otherAddress) {
                                // The ids are compared directly, giving descending order. For
                                // example, ids 3, 7 and 5 sort to 7, 5, 3, so the highest id
                                // becomes the shown address.
                                if (deliveryAddress.getId() > otherAddress.getId()) {
                                    return -1;
                                } else if (deliveryAddress.getId() < otherAddress.getId()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        DeliveryAddress deliveryAddress = deliveryAddresses.get(0);
                        deliveryAddressLayout.setVisibility(View.VISIBLE);
                        deliveryAddressDividerView.setVisibility(View.VISIBLE);
                        StringBuilder streetZipCode = new StringBuilder();
                        // The comma that follows is always present. For example, "12 Main St" with
                        // no building shows "12 Main St,", and with building "Unit 2" it shows "12
                        // Main St, Unit 2,".
                        if (TextUtils.isEmpty(deliveryAddress.getBuilding())) {
                            streetZipCode.append(deliveryAddress.getStreetaddress());
                            streetZipCode.append(",");
                        } else {
                            streetZipCode.append(deliveryAddress.getStreetaddress());
                            streetZipCode.append(", ");
                            streetZipCode.append(deliveryAddress.getBuilding());
                            streetZipCode.append(",");
                        }
                        streetBuildingTextView.setText(streetZipCode.toString());
                        // For example, Springfield with zip 12345 shows "Springfield, 12345".
                        String countryZip = deliveryAddress.getCity() + ", " + deliveryAddress.getZipcode();
                        countryZipTextView.setText(countryZip);
                        if (TextUtils.isEmpty(deliveryAddress.getSpecialinstructions())) {
                            otherInstructionTextView.setVisibility(View.GONE);
                        } else {
                            otherInstructionTextView.setVisibility(View.VISIBLE);
                            otherInstructionTextView.setText(deliveryAddress.getSpecialinstructions());
                        }
                    } else {
                        // With no saved addresses, the tappable summary and its divider are
                        // hidden, leaving only the add form.
                        deliveryAddressLayout.setVisibility(View.GONE);
                        deliveryAddressDividerView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (response != null && response.length() > 0) {
                try {
                    JSONObject errorObj = new JSONObject(response);
                    // optString returns "" when "message" is absent, so the toast is then empty. A
                    // body that is not JSON is caught and only logged, with no toast.
                    String errorMessage = errorObj.optString("message");
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * This method will handle response of add delivery address API.
     *
     * @param response  the raw response body
     * @param isFailure whether the request failed
     */
    private void handleAddDeliveryAddressResponse(String response, boolean isFailure) {
        // On success the body is only checked to be valid JSON, and the screen then closes. A body
        // that is not JSON leaves the user on this screen with nothing shown.
        hideLoading();
        if (!isFailure) {
            if (response != null) {
                try {
                    // Only proceeds if the response is valid JSON
                    new JSONObject(response);
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (response != null && response.length() > 0) {
                try {
                    JSONObject errorObj = new JSONObject(response);
                    String errorMessage = errorObj.optString("message");
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * This method will handle response of add dispatch address API.
     *
     * @param response  the raw response body
     * @param isFailure whether the request failed
     */
    private void handleAddDispatchAddressResponse(String response, boolean isFailure) {
        hideLoading();
        if (!isFailure) {
            if (response != null) {
                try {
                    // Only proceeds if the response is valid JSON
                    new JSONObject(response);
                    // Unlike the delivery handler, a dispatch success also calls
                    // saveIsFirstTimeBasketScreen(false) before closing the screen.
                    Utils.saveIsFirstTimeBasketScreen(false);
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (response != null && response.length() > 0) {
                try {
                    JSONObject errorObj = new JSONObject(response);
                    String errorMessage = errorObj.optString("message");
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /*For Open Dining Get Address*/
    public void getAddressApi() {
        // The provider is set to OPENDINING before the account-info request, which uses
        // HomeActivity.email and the stored "saveODAccessToken". The reply arrives under
        // get_od_account_info_tag.
        ApiProvider.getInstance();
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        apiService.makeGetAccountInfoOpenDining(HomeActivity.email, preferencesManager.getStringValue("saveODAccessToken"));
    }
}
