/*
 * Shows the pickup-or-delivery screen and manages the user's saved delivery addresses through
 * ApiService calls. onResume reloads the address list and rebuilds the order-type grid from
 * resources. onResponse and onError route each reply by its tag string. Adding, editing and
 * choosing an address share four pending-value fields and the "editAddress" preference flag; an
 * edit is a delete followed by an add, which starts once the delete reply arrives with the flag
 * set. Choosing an address or pickup writes "ODOrderType" (and for delivery a one-element
 * "DeliveryAddress" list) to preferences and opens NewOrderActivity.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvivio.client.android.app.activity.DrawerActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.ODDeliveryAddressItemAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.ODPickupDeliveryOrderTypeAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.ODAddressJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.ODAccounts;
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;
import com.jalvivio.client.android.app.orderahead.api.model.ODOrderTypeModel;
import com.jalvivio.client.android.app.orderahead.helper.ODAddressCall;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This activity is passed as the callback object to ApiService and to both adapters, so the
 * network replies and the row actions (changeOrderType, changeAddress, deleteCall, editCall) all
 * arrive here.
 */
public class ODOrderTypeActivity extends DrawerActivity implements NetworkListener, ODAddressCall {

    View contentView;
    com.jalvivio.client.android.app.orderahead.helper.PreferencesManager preferencesManager;
    ApiService apiService;
    RecyclerView orderTypeRecyclerView;
    RecyclerView deliveryAddressRecyclerView;
    TextView orderTypeText;
    TextView deliveryOrderForTitle;
    TextView addDeliveryOrderForTitle;
    TextView noAddressText;
    LinearLayout deliveryOrderForLayout;
    RelativeLayout addNewAddressLayout;
    EditText addressEdit;
    EditText addressLine2Edit;
    EditText zipCodeEdit;
    EditText specialInstructionsEdit;
    Button continueButton;
    List<ODOrderTypeModel> orderTypeModels;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    ODPickupDeliveryOrderTypeAdapter orderTypeAdapter;
    ODDeliveryAddressItemAdapter deliveryAddressAdapter;
    ImageView slideMenuImage;
    ScrollView scrollView;
    TextView addressErrorText;
    TextView addressLineErrorText;
    TextView zipCodeErrorText;
    TextView specialInstructionsErrorText;
    /**
     * gifAvailable and design1Enabled together decide which loading indicator showProgress and
     * hideProgress use: validSelectionDialog when both are true, progressDialog otherwise.
     */
    boolean gifAvailable;
    Dialog validSelectionDialog;
    boolean design1Enabled;
    /**
     * Addresses parsed from the last account-info reply. They are replaced on each reply and
     * handed to a new ODDeliveryAddressItemAdapter.
     */
    List<ODAddress> addresses;
    /**
     * Holds at most one address at a time: saveAddress clears it before adding. It is then written
     * to preferences under "DeliveryAddress".
     */
    List<ODAddress> deliveryAddresses;
    /**
     * Created lazily by showProgress and set back to null by hideProgress after dismissing, so the
     * next showProgress builds a fresh dialog.
     */
    ProgressDialog progressDialog;
    /**
     * address, addressLine2, zipCode and specialInstructions are the pending address values. They
     * are filled from the form, from changeAddress or from editCall, and then read by addAddress
     * and saveAddress. They are never cleared by clearInputFields.
     */
    String address;
    String addressLine2;
    String specialInstructions;
    String zipCode;

    public ODOrderTypeActivity() {

    }

    // Adds the view's offsets up the parent chain until the given ancestor is reached.
    static void offsetPointToAncestor(ViewGroup ancestor, final ViewParent parent, final View view, final Point point) {
        // Walks up the parent chain, adding each view's left/top, which is relative to its own
        // parent. The check comes after the add, so the ancestor's own offset is never included.
        // Example: a form at top 40 inside a layout at top 200 inside the scroll view gives 40,
        // then 200, then stops at the scroll view, so y = 240. The ancestor must lie on the chain,
        // and the caller must start with a zeroed Point.
        ViewGroup viewGroup = (ViewGroup) parent;
        point.x += view.getLeft();
        point.y += view.getTop();
        if (viewGroup.equals(ancestor)) {
            return;
        }
        offsetPointToAncestor(ancestor, viewGroup.getParent(), viewGroup, point);
    }

    /**
     * Clears only the on-screen EditTexts; the pending address fields keep their values so
     * saveAddress can still use them after a successful add.
     */
    final void clearInputFields() {
        addressEdit.setText("");
        addressLine2Edit.setText("");
        zipCodeEdit.setText("");
        specialInstructionsEdit.setText("");
        addressEdit.setFocusable(true);
    }
    /**
     * Builds the request from the pending fields, not from the EditTexts, so every caller must set
     * address, addressLine2, zipCode and specialInstructions first. The provider is switched to
     * OPENDINING before the call, and the access token comes from the "saveODAccessToken"
     * preference.
     */
    final void addAddress() {
        ApiProvider.getInstance();
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        ODAddress request = new ODAddress();
        request.setAddress(address);
        request.setAddress_line_2(addressLine2);
        request.setZip(zipCode);
        request.setSpecial_instructions(specialInstructions);
        apiService.makeAddAddressOpenDining(request, preferencesManager.getStringValue("saveODAccessToken"));
    }

    /**
     * The three resource arrays are parallel: entry i names a field id, its error TextView id and
     * its prompt. Any failure, such as a mismatched or wrong name, is printed and the method
     * returns false, so the form is not submitted.
     */
    final boolean validateRequiredFields() {
        String[] inputFieldsRequired = getResources().getStringArray(R.array.od_address_field_required);
        String[] inputErrorFieldsRequired = getResources().getStringArray(R.array.od_address_error_field_required);
        String[] inputErrorFieldPromts = getResources().getStringArray(R.array.od_address_error_field_text_required);
        try {
            return inputFieldRequiredValidation(this, inputFieldsRequired, inputErrorFieldsRequired, inputErrorFieldPromts);
        } catch (Exception ex) {
            ex.printStackTrace();
            new StringBuilder("Mis configured").append(ex);
        }
        return false;
    }

    final void showProgress() {
        // The animated dialog is used only while the activity is not destroyed; otherwise control
        // falls through to the ProgressDialog path. If validSelectionDialog is null, no indicator
        // is shown at all.
        if (design1Enabled && gifAvailable && !isDestroyed()) {
            if (validSelectionDialog != null) {
                validSelectionDialog.show();
                return;
            }
            return;
        }
        // The ProgressDialog is built once, made non-cancelable so the user cannot dismiss it
        // before the reply arrives, and reused while it exists. RuntimeExceptions from showing it,
        // for example when the window is gone, are printed and swallowed.
        try {
            if (progressDialog == null) {
                progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Mirrors showProgress's choice of indicator, but without the isDestroyed check. A
     * ProgressDialog that exists but is not showing is kept, not nulled.
     */
    private void hideProgress() {
        if (!design1Enabled || !gifAvailable) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        } else if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
            validSelectionDialog.dismiss();
        }
    }

    /**
     * Field and error view ids are looked up by name at runtime with getIdentifier. Every field
     * whose trimmed text is empty is flagged, rather than stopping at the first, so all errors
     * show at once. Example: inputRequired {"address","zipcode"} with the address holding only
     * spaces marks the address red and shows prompt 0 in the view named by inputErrorRequired[0].
     * An unknown name gives id 0, a null view and an exception, which is rethrown wrapped.
     */
    public static boolean inputFieldRequiredValidation(final Activity activity, String[] inputRequired, String[] inputErrorRequired, String[] inputErrorFieldPromts) throws Exception {
        boolean hasValidFileds = true;
        try {
            int resourceId;
            for (int i = 0; i < inputRequired.length; i++) {
                EditText requiredEditText = (EditText) activity.findViewById(activity.getResources().getIdentifier(inputRequired[i], "id", activity.getPackageName()));
                if (requiredEditText.getText().toString().trim().length() == 0) {
                    hasValidFileds = false;
                    // Valid fields are not reset here; the touch and focus listeners in onCreate
                    // restore the normal background and hide the error.
                    requiredEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.input_field_error_bg_design1);
                    resourceId = activity.getResources().getIdentifier(inputErrorRequired[i], "id", activity.getPackageName());
                    TextView requiredTv = (TextView) activity.findViewById(resourceId);
                    requiredTv.setVisibility(View.VISIBLE);
                    requiredTv.setText(inputErrorFieldPromts[i]);
                }
            }
            return hasValidFileds;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // The inflated layout goes into DrawerActivity's frameLayout at index 0. The drawer is
        // locked closed and its menu icon hidden, so this screen is left only through the home
        // button or navigation.
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.activity_od_pick_or_delivery, null, false);
        frameLayout.addView(contentView, 0);
        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
        orderTypeModels = new ArrayList<>();
        preferencesManager = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);
        addresses = new ArrayList<>();
        deliveryAddresses = new ArrayList<>();
        apiService = new ApiService(this, this, this.getClass().getSimpleName());
        orderTypeRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerViewOrderType);
        orderTypeText = (TextView) contentView.findViewById(R.id.tvOrderTypeText);
        deliveryOrderForTitle = (TextView) contentView.findViewById(R.id.pageTitleDeliveryOrderfor);
        deliveryOrderForLayout = (LinearLayout) contentView.findViewById(R.id.deliveryOrderfor_Lay);
        deliveryAddressRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerViewDeliveryAddress);
        addNewAddressLayout = (RelativeLayout) contentView.findViewById(R.id.rlAddNewAddress);
        addressEdit = (EditText) contentView.findViewById(R.id.address);
        addressLine2Edit = (EditText) contentView.findViewById(R.id.addressLine);
        zipCodeEdit = (EditText) contentView.findViewById(R.id.zipcode);
        specialInstructionsEdit = (EditText) contentView.findViewById(R.id.specialIns);
        continueButton = (Button) contentView.findViewById(R.id.btnContinue);
        addDeliveryOrderForTitle = (TextView) contentView.findViewById(R.id.pageAddDeliveryOrderfor);
        slideMenuImage = (ImageView) contentView.findViewById(R.id.slideMenuImageView);
        addressErrorText = (TextView) contentView.findViewById(R.id.tvAddressError);
        addressLineErrorText = (TextView) contentView.findViewById(R.id.tvAddressLineError);
        zipCodeErrorText = (TextView) contentView.findViewById(R.id.tvZipcodeError);
        specialInstructionsErrorText = (TextView) contentView.findViewById(R.id.tvSpecialError);
        noAddressText = (TextView) contentView.findViewById(R.id.tvNoAddress);
        scrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        slideMenuImage.setVisibility(View.GONE);
        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.jalvivio.client.android.app.R.color.transparent_color)));
        }
        // One button serves two actions, chosen by comparing its current label text. With the "add
        // new address" label it reveals and scrolls to the form and switches the label to
        // "continue"; with the "continue" label it validates and submits. Changing either string
        // resource changes which branch runs.
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (continueButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.od_pick_up_add_new_address))) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    addressEdit.requestFocus();
                    addNewAddressLayout.setVisibility(View.VISIBLE);
                    clearInputFields();
                    continueButton.setText(getResources().getString(R.string.od_pick_up_continue));
                    if (noAddressText.getVisibility() == View.VISIBLE) {
                        noAddressText.setVisibility(View.GONE);
                    }
                    // The form's offset from the scroll view is computed from its parent chain so
                    // smoothScrollTo can bring it into view below the address list.
                    Point point = new Point();
                    offsetPointToAncestor(scrollView, addNewAddressLayout.getParent(), addNewAddressLayout, point);
                    scrollView.smoothScrollTo(0, point.y);
                } else {
                    if (continueButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.od_pick_up_continue))) {
                        boolean isValidAddress = validateRequiredFields();
                        if (isValidAddress) {
//After adding adress should go to NewOrderActivity.
                            preferencesManager.setBooleanValue("editAddress", false);
                            showProgress();
                            // The form values are copied into the pending fields because
                            // addAddress, and later saveAddress in onResponse, read only those
                            // fields.
                            address = addressEdit.getText().toString();
                            addressLine2 = addressLine2Edit.getText().toString();
                            zipCode = zipCodeEdit.getText().toString();
                            specialInstructions = specialInstructionsEdit.getText().toString();
                            addAddress();
                        }
                    }
                }
            }
        });
        // Spacing scales with the screen size taken from DrawerActivity's width and height.
        // Example: height 1920 gives (int) 17.088 = 17 px, so the list margins become 68, 51, 68,
        // 0. Width 1080 makes the special-instructions box (int) 275.4 = 275 px tall.
        int spAgeGap = (int) (height * 0.0089);
        int spEdtHeight = (int) (width * 0.255);
        // These casts require each view's parent in the layout to be a RelativeLayout; otherwise a
        // ClassCastException is thrown here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deliveryAddressRecyclerView.getLayoutParams();
        params.setMargins(spAgeGap * 4, spAgeGap * 3, spAgeGap * 4, 0);
        deliveryAddressRecyclerView.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) addNewAddressLayout.getLayoutParams();
        params.setMargins(spAgeGap * 2, spAgeGap * 4, spAgeGap * 2, spAgeGap * 5);
        addNewAddressLayout.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) deliveryOrderForLayout.getLayoutParams();
        params.setMargins(0, spAgeGap * 2, 0, 0);
        deliveryOrderForLayout.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) addressEdit.getLayoutParams();
        params.setMargins(0, spAgeGap * 4, 0, 0);
        addressEdit.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) addressLine2Edit.getLayoutParams();
        params.setMargins(0, spAgeGap * 2, 0, 0);
        addressLine2Edit.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) zipCodeEdit.getLayoutParams();
        params.setMargins(0, spAgeGap * 2, 0, 0);
        zipCodeEdit.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) specialInstructionsEdit.getLayoutParams();
        params.height = spEdtHeight;
        params.setMargins(0, spAgeGap * 2, 0, 0);
        specialInstructionsEdit.setLayoutParams(params);

        addressEdit.setPadding(spAgeGap * 3, spAgeGap, 0, spAgeGap);
        addressLine2Edit.setPadding(spAgeGap * 3, spAgeGap, 0, spAgeGap);
        zipCodeEdit.setPadding(spAgeGap * 3, spAgeGap, 0, spAgeGap);
        specialInstructionsEdit.setPadding(spAgeGap * 3, spAgeGap, 0, spAgeGap);

        // Resets currentPosition to -1 and clears HomeActivity's adapter before starting
        // HomeActivity.
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPosition = -1;
                HomeActivity.clearHomeAdapter();
                Intent homeIntent = new Intent(ODOrderTypeActivity.this, HomeActivity.class);
                startActivity(homeIntent);
            }
        });

        // Touching a field hides its error text and restores the normal background. Returning
        // false lets the touch continue to the EditText so focus and cursor handling still work.
        addressEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (addressErrorText.getVisibility() == View.VISIBLE) {
                    addressErrorText.setVisibility(View.GONE);
                    addressEdit.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
                return false;
            }
        });

        addressLine2Edit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (addressLineErrorText.getVisibility() == View.VISIBLE) {
                    addressLineErrorText.setVisibility(View.GONE);
                    addressLine2Edit.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
                return false;
            }
        });

        zipCodeEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (zipCodeErrorText.getVisibility() == View.VISIBLE) {
                    zipCodeErrorText.setVisibility(View.GONE);
                    zipCodeEdit.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
                return false;
            }
        });

        specialInstructionsEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (specialInstructionsErrorText.getVisibility() == View.VISIBLE) {
                    specialInstructionsErrorText.setVisibility(View.GONE);
                    specialInstructionsEdit.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
                return false;
            }
        });

        // Focus changes also fire when a field loses focus or is reached with the keyboard, so the
        // error is cleared even without a touch.
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (addressErrorText.getVisibility() == View.VISIBLE) {
                    addressErrorText.setVisibility(View.GONE);
                    addressEdit.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
            }
        });

        addressLine2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (addressLineErrorText.getVisibility() == View.VISIBLE) {
                    addressLineErrorText.setVisibility(View.GONE);
                    addressLine2Edit.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
            }
        });

        zipCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (zipCodeErrorText.getVisibility() == View.VISIBLE) {
                    zipCodeErrorText.setVisibility(View.GONE);
                    zipCodeEdit.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
            }
        });

        specialInstructionsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (specialInstructionsErrorText.getVisibility() == View.VISIBLE) {
                    specialInstructionsErrorText.setVisibility(View.GONE);
                    specialInstructionsEdit.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
            }
        });
    }

    @Override
    public void onError(Object error, String tag) {
        // The progress indicator is hidden for every reply, whatever the tag. All four known tags
        // show the same service error, and any other tag is ignored.
        hideProgress();
        if (tag.equalsIgnoreCase("get_od_account_info_tag")) {
            Utils.showServiceErrorMessage(this, error);
        } else if (tag.equalsIgnoreCase("delete_od_address_tag")) {
            Utils.showServiceErrorMessage(this, error);
        } else if (tag.equalsIgnoreCase("add_od_address_tag")) {
            Utils.showServiceErrorMessage(this, error);
        } else if (tag.equalsIgnoreCase("put_od_address_tag")) {
            Utils.showServiceErrorMessage(this, error);
        }
    }

    @Override
    public <T> void onResponse(T response, String tag) {
        // The indicator is hidden before dispatch. Each case matches a tag string exactly, since a
        // Java string switch is case-sensitive, unlike the equalsIgnoreCase checks in onError.
        hideProgress();
        switch (tag) {
            case "get_od_account_info_tag":
                // The reply's string form is parsed as JSON into an address list. Parse failures
                // are swallowed, leaving the previous list and visibility unchanged.
                String tempAddress = response.toString();
                if (!TextUtils.isEmpty(tempAddress)) {
                    try {
                        ODAccounts accounts = new ODAccounts();
                        JSONObject jsonObject = new JSONObject(tempAddress);
                        ODAddressJSON odAddressJSON = ODAddressJSON.fromJSON(jsonObject);
                        addresses = odAddressJSON.getAddressList();
                        if (addresses.size() > 0) {
                            noAddressText.setVisibility(View.GONE);
                            deliveryAddressRecyclerView.setVisibility(View.VISIBLE);
                            deliveryOrderForLayout.setVisibility(View.VISIBLE);
                            // A new adapter is built for each reply and given this activity twice,
                            // so row actions call back into changeAddress, deleteCall and
                            // editCall.
                            deliveryAddressAdapter = new ODDeliveryAddressItemAdapter(this, this, addresses, width, height);
                            deliveryAddressRecyclerView.setAdapter(deliveryAddressAdapter);
                            deliveryAddressRecyclerView.setNestedScrollingEnabled(false);
                            deliveryAddressAdapter.notifyDataSetChanged();
                        } else {
                            // The "no address" text is shown only when the add form is hidden, so
                            // it never appears alongside an open form.
                            if (addNewAddressLayout.getVisibility() == View.GONE) {
                                noAddressText.setVisibility(View.VISIBLE);
                            }
                            deliveryAddressRecyclerView.setVisibility(View.GONE);
                            deliveryOrderForLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                    }
                }
                break;
            // A true "editAddress" flag means this delete was the first half of editCall, so the
            // new values stored there are added now. Otherwise the list is reloaded.
            case "delete_od_address_tag":
                String message1 = response.toString();
                if (preferencesManager.getBooleanValue("editAddress")) {
                    addAddress();
                } else {
                    getAddressApi();
                }
                break;
            // When not editing, the newly added address becomes the current delivery address:
            // NewOrderActivity is opened, the address is saved from the pending fields, the order
            // type becomes "delivery", and the form and button label are reset. After an edit, the
            // list is only reloaded, and the flag stays true until continue or deleteCall resets
            // it.
            case "add_od_address_tag":
                String message = response.toString();
                if (!preferencesManager.getBooleanValue("editAddress")) {
                    Intent intent = new Intent(ODOrderTypeActivity.this, NewOrderActivity.class);
                    startActivity(intent);
                    saveAddress();
                    preferencesManager.setStringValue("ODOrderType", "delivery");
                    addNewAddressLayout.setVisibility(View.GONE);
                    continueButton.setText(getResources().getString(R.string.od_pick_up_add_new_address));
                    clearInputFields();
                    ODAddress odAddress = preferencesManager.getListValueOD("DeliveryAddress").get(0);
                    String savedAddr = odAddress.getAddress();
                } else {
                    getAddressApi();
                }
                break;
            case "put_od_address_tag":
                String message2 = response.toString();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The address list is fetched on every resume, so it is refreshed after returning from
        // other screens.
        getAddressApi();
        // The models are cleared first because onResume can run many times and would otherwise
        // append duplicate tiles.
        orderTypeModels.clear();
        titleTextView.setText(getResources().getString(R.string.od_pickup_delivery_title));
        btn_drawerIcon.setVisibility(View.GONE);
        homeButton.setVisibility(View.VISIBLE);
        orderTypeRecyclerView.setHasFixedSize(true);
        // Order types are shown as a two-column vertical staggered grid.
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        orderTypeRecyclerView.setLayoutManager(staggeredLayoutManager);
        int length = getResources().getInteger(R.integer.od_order_type_size);
        List<TypedArray> categoryList = Utils.getMultiTypedArray(ODOrderTypeActivity.this, "od_order_type_action");
        int size = 0;
        // Uses the smaller of the configured count and the number of typed arrays found. Example:
        // od_order_type_size 3 with two arrays gives 2 tiles.
        if (length > categoryList.size()) {
            size = categoryList.size();
        } else {
            size = length;
        }
        for (int i = 0; i < size; i++) {
            TypedArray typedArray = categoryList.get(i);
            // Each typed array holds the title at index 0 and an int icon value at index 1. Only
            // the exact title "Delivery" is created with the flag set to true.
            int iconId = typedArray.getInt(1, 0);
            String title = typedArray.getString(0);
            if (title.equals("Delivery")) {
                orderTypeModels.add(new ODOrderTypeModel(title, iconId, true));
            } else {
                orderTypeModels.add(new ODOrderTypeModel(title, iconId, false));
            }
        }
        // Every typed array is recycled, including any beyond size, and only after its values have
        // been read.
        for (TypedArray typedArray : categoryList) {
            typedArray.recycle();
        }
        orderTypeAdapter = new ODPickupDeliveryOrderTypeAdapter(this, getApplicationContext(), orderTypeModels, false, width, height);
        orderTypeRecyclerView.setAdapter(orderTypeAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        deliveryAddressRecyclerView.setLayoutManager(mLayoutManager);
        Utils.convertTextViewFont(getApplicationContext(), Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, addressEdit, addressLine2Edit, specialInstructionsEdit, zipCodeEdit, addressErrorText, addressLineErrorText, zipCodeErrorText);
        Utils.convertTextViewFont(getApplicationContext(), Utils.PRIMARY_FONT_TYPE, continueButton, titleTextView);
    }

    /**
     * Stores only the current pending address as a one-element list under "DeliveryAddress", with
     * company set to an empty string. Any existing entry is removed before the new list is
     * written.
     */
    public void saveAddress() {
        deliveryAddresses.clear();
        ODAddress odAddress = new ODAddress();
        odAddress.setCompany("");
        odAddress.setZip(zipCode);
        odAddress.setAddress_line_2(addressLine2);
        odAddress.setAddress(address);
        odAddress.setSpecial_instructions(specialInstructions);
        deliveryAddresses.add(odAddress);
        List<ODAddress> addrssList = preferencesManager.getListValueOD("DeliveryAddress");
        if (addrssList != null && addrssList.size() > 0) {
            preferencesManager.remove("DeliveryAddress");
        }
        preferencesManager.setListValue("DeliveryAddress", deliveryAddresses);
    }

    /**
     * Shows progress and requests account info for HomeActivity's static email with the stored
     * access token. onResponse reads the addresses from that reply.
     */
    public void getAddressApi() {
        showProgress();
        ApiProvider.getInstance();
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        apiService.makeGetAccountInfoOpenDining(HomeActivity.email, preferencesManager.getStringValue("saveODAccessToken"));
    }

    @Override
    public void changeOrderType(String id) {
        // Only ids containing "Pick" (case-sensitive) are handled: the order type becomes
        // "takeout" and any stored delivery address is removed. Other ids do nothing here;
        // delivery is chosen by picking an address.
        if(id.contains("Pick")){
            Intent intent = new Intent(ODOrderTypeActivity.this, NewOrderActivity.class);
            startActivity(intent);
            preferencesManager.setStringValue("ODOrderType", "takeout");
            deliveryAddresses.clear();
            preferencesManager.remove("DeliveryAddress");
        }
    }

    /**
     * Choosing an existing address copies it into the pending fields, stores it as the only
     * delivery address, sets the order type to "delivery" and opens NewOrderActivity.
     */
    @Override
    public void changeAddress(ODAddress odAddress) {
        address = odAddress.getAddress();
        addressLine2 = odAddress.getAddress_line_2();
        zipCode = odAddress.getZip();
        specialInstructions = odAddress.getSpecial_instructions();
        saveAddress();
        preferencesManager.setStringValue("ODOrderType", "delivery");
        ODAddress savedOdAddress = preferencesManager.getListValueOD("DeliveryAddress").get(0);
        String savedAddr = savedOdAddress.getAddress();
        Intent intent = new Intent(ODOrderTypeActivity.this, NewOrderActivity.class);
        startActivity(intent);
    }

    @Override
    public void deleteCall(String pos) {
        showProgress();
        // Clearing the flag makes the delete reply reload the list instead of re-adding an
        // address.
        preferencesManager.setBooleanValue("editAddress", false);
        ApiProvider.getInstance();
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        apiService.makeDeleteAddressOpenDining(pos, preferencesManager.getStringValue("saveODAccessToken"));
    }

    /**
     * An edit is carried out as a delete of the old address followed by an add of the new values.
     * The values wait in the pending fields, and the true flag tells the delete branch of
     * onResponse to call addAddress. If the delete fails, onError only shows the message and the
     * flag stays true.
     */
    @Override
    public void editCall(String id, ODAddress odAddress) {
        showProgress();
        address = odAddress.getAddress();
        addressLine2 = odAddress.getAddress_line_2();
        zipCode = odAddress.getZip();
        specialInstructions = odAddress.getSpecial_instructions();
        preferencesManager.setBooleanValue("editAddress", true);
        ApiProvider.getInstance();
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        apiService.makeDeleteAddressOpenDining(id, preferencesManager.getStringValue("saveODAccessToken"));
    }
}
