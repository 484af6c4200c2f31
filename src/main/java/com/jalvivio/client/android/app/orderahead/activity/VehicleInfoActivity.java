/*
 * Collects a vehicle's color, make and model for an order basket, then moves on to the payment
 * options screen. The starter methods pack the basket, store and totals into the launching Intent.
 * onCreate lays out the screen from fractions of the screen size, reads the Intent, and takes
 * field ids, required flags and current values from the basket's custom fields whose labels
 * mention make, model or color. It then builds a color picker list from resources, ending in an
 * "others" entry. Continue checks the required fields and sends make, model and color as three
 * chained requests, and onResponse advances the chain.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.VehicleColorAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.listeners.RecyclerTouchListener;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.CustomField;
import com.jalvivio.client.android.app.orderahead.api.model.VehicleColorObj;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own click listener and as the NetworkListener for its ApiService, so vehicle info
 * request results come back to onResponse and onError here.
 */
public class VehicleInfoActivity extends BaseActivity implements View.OnClickListener, NetworkListener {
    public static final String STORE_ARG = "Store";
    public static final String PAYABLE_TOTAL = "payableTotal";
    public static final String TOTAL = "total";
    public static final String COUPON_DISCOUNT = "couponDiscountt";
    public static final String SUB_TOTAL = "balancePayable";
    public static final String GIFT_BALANCE_ARG = "GiftBalance";
    public static final String BASKET_ARG = "basket";
    public static final String SHOW_COUPON_LAYOUT_ARG = "showCouponLayout";
    public static final String IS_MAY_WE_SUGGEST_ARG = "isMayWeSuggest";
    public static final String GIFT_CARD_SUFFIX_VALUE = "giftCardSuffixValue";
    CreateBasket basket;
    Store store;
    boolean design1Enabled;
    boolean isGifAvailable;
    Dialog validSelectionDialog;
    private ProgressDialog loadingDialog;
    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView;
    TextView slideMenuTitleTextView;
    ImageView slideMenuHomeImageView;
    private RelativeLayout scrollLayout;
    private ImageView vehicleTypeImageView;
    private TextView vehicleTypeTextView;
    private TextView vehicleColorTextView;
    private RecyclerView colorRecyclerView;
    EditText colorEditText;
    private TextView colorDividerTextView;
    private EditText makeEditText;
    private TextView makeDividerTextView;
    private EditText modelEditText;
    private TextView modelDividerTextView;
    private TextView continueTextView;
    VehicleColorAdapter colorAdapter;
    int screenWidth, screenHeight;
    ArrayList<VehicleColorObj> vehicleColors = new ArrayList<>();
    ArrayList<CustomField> customFields = new ArrayList<>();
    /**
     * Current values of the three fields, first from the basket's custom fields, then from the
     * trimmed edit texts on each Continue.
     */
    String make = "", model = "", color = "";
    /**
     * Custom field ids matched by label in onCreate; each stays "" if no field label contains that
     * word.
     */
    String makeFieldId = "", modelFieldId = "", colorFieldId = "";
    /**
     * Set one by one as each request in the make, model, color chain succeeds; Continue goes
     * straight to payment only once all three are true.
     */
    boolean makeSaved = false, modelSaved = false, unusedFlag = false, colorSaved = false;
    PreferencesManager preferencesManager;
    ApiService apiService;
    /**
     * Copied from the matching custom field's required flag; false when no custom field matches.
     */
    boolean makeRequired = false, modelRequired = false, colorRequired = false;
    /**
     * currentStep names the request in flight ("make", "model" or "color") so onResponse knows
     * which flag to set and what to send next.
     */
    String currentStep = "", basketId = "", payableTotal = "", total = "", couponDiscount = "";
    boolean showCouponLayout = false;
    /**
     * Read from the Intent; picks which PaymentOptionActivity starter goToPaymentOptions uses.
     */
    private boolean mayWeSuggest = false;

    /**
     * The may-we-suggest path passes the separate totals read from the Intent plus a true flag;
     * the other path passes the basket id taken from the Intent's "BasketID" extra.
     */
    private void goToPaymentOptions() {
        if (mayWeSuggest) {
            PaymentOptionActivity.start(this, showCouponLayout, true,
                    payableTotal, couponDiscount, total, store, basket);
        } else {
            PaymentOptionActivity.start(this, basketId, showCouponLayout, basket, store);
        }
    }

    /**
     * Shows a wait dialog, then sends one custom field as a JSON body of the form {"id": fieldId,
     * "value": value}. The basket id comes from preferences under "BasketID", not from the Intent
     * extra. The result is handled in onResponse or onError under the request type
     * put_vehicle_info_tag.
     */
    private void updateVehicleInfo(String fieldId, String value) {
            String basketId = getBasketId();
            // Progress dialog unless both design1 and the GIF dialog are available
            if (!design1Enabled || !isGifAvailable) {
                try {
                    // The progress dialog is built once and reused; hideLoadingDialogs sets it
                    // back to null after dismissing, so the next request builds a new one.
                    if (loadingDialog == null) {
                        loadingDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    loadingDialog.show();
                } catch (RuntimeException run) {
                    run.printStackTrace();
                }
            }else {
                // validSelectionDialog is set to null once dismissed, so a later upload (Continue
                // again after a failure) builds a new one.
                if(validSelectionDialog==null)
                    validSelectionDialog = AppUtil.showValidSelectionDialog(this);
                if(validSelectionDialog!=null)
                    validSelectionDialog.show();
            }
            // A failure building the JSON or sending the request is only printed. In that case no
            // callback drives the chain, and any dialog shown above stays up.
            try {
                JSONObject postData = new JSONObject();
                postData.put("id", fieldId);
                postData.put("value", value);
                apiService.makeUpdateVehicleInfoRequest(basketId, postData);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Uses the same design1/GIF test as updateVehicleInfo, so it dismisses whichever dialog was
     * shown.
     */
    private void hideLoadingDialogs() {
        if (!design1Enabled || !isGifAvailable) {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } catch (RuntimeException run) {
                run.printStackTrace();
            }
        }else{
            if(validSelectionDialog!=null && validSelectionDialog.isShowing()){
                validSelectionDialog.dismiss();
                validSelectionDialog = null;
            }
        }
    }

    /**
     * Builds and starts the normal launch Intent, and also returns it. PAYABLE_TOTAL is the basket
     * subtotal when the coupon layout is shown and the total otherwise; SUB_TOTAL and TOTAL both
     * carry basket.getTotal(). IS_MAY_WE_SUGGEST_ARG is not set, so onCreate reads it as false and
     * takes total from the TOTAL extra.
     */
    public static Intent start(Context context, String basketId, boolean couponLayout,
                               CreateBasket basket, Store store) {
        Intent intent = new Intent(context, VehicleInfoActivity.class);
        intent.putExtra("BasketID", basketId);
        intent.putExtra(PAYABLE_TOTAL, couponLayout ? basket.getSubTotal() : basket.getTotal());
        intent.putExtra(SUB_TOTAL, basket.getTotal());
        intent.putExtra(COUPON_DISCOUNT, basket.getCouponDiscount());
        intent.putExtra(TOTAL, basket.getTotal());
        intent.putExtra(SHOW_COUPON_LAYOUT_ARG, couponLayout);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(BASKET_ARG, basket);
        context.startActivity(intent);
        return intent;
    }

    /**
     * Starter for the may-we-suggest path: the caller supplies the totals, subTotal goes under
     * SUB_TOTAL (which onCreate reads as total when the flag is true), and no "BasketID" extra is
     * added.
     */
    public static Intent start(Context context, boolean couponLayout, boolean isMayWeSuggest, String payableTotal, String couponDiscount, String subTotal, Store store, CreateBasket basket){
        Intent intent = new Intent(context, VehicleInfoActivity.class);
        intent.putExtra(PAYABLE_TOTAL, payableTotal);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(COUPON_DISCOUNT, couponDiscount);
        intent.putExtra(SUB_TOTAL, subTotal);
        intent.putExtra(SHOW_COUPON_LAYOUT_ARG, couponLayout);
        intent.putExtra(IS_MAY_WE_SUGGEST_ARG, isMayWeSuggest);
        intent.putExtra(BASKET_ARG, basket);
        context.startActivity(intent);
        return intent;
    }

    /**
     * Returns the basket id saved in preferences under "BasketID"; updateVehicleInfo uses it for
     * every request.
     */
    public String getBasketId() {
        return preferencesManager.getStringValue("BasketID");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.continueTextView) {
            // Color is always read from the edit text, even when it is hidden. Picking a preset
            // color writes its name into the hidden edit text, so this covers both preset and
            // typed colors.
            color = colorEditText.getText().toString().trim();
            make = makeEditText.getText().toString().trim();
            model = modelEditText.getText().toString().trim();

            if (!Utils.isNetworkAvailable(this)) {
                Utils.showInternetConnectionAlertMsg(this);
            } else {
                // Required checks run in the order color, make, model, and only the first failure
                // is reported. The color message depends on whether the user is typing a color or
                // must pick one.
                if (colorRequired && color.isEmpty()) {
                    String colorEmptyText = colorEditText.getVisibility() == View.VISIBLE ? getResources().getString(R.string.vehicle_info_color_empty_text) : getResources().getString(R.string.vehicle_info_choose_color_text);
                    Utils.showToastMessage(this, colorEmptyText);
                    colorEditText.requestFocus();
                } else if (makeRequired && make.isEmpty()) {
                    makeEditText.requestFocus();
                    Utils.showToastMessage(this, getResources().getString(R.string.vehicle_info_make_empty_text));
                } else if (modelRequired && model.isEmpty()) {
                    modelEditText.requestFocus();
                    Utils.showToastMessage(this, getResources().getString(R.string.vehicle_info_model_empty_text));
                } else if (!makeSaved || !modelSaved || !colorSaved) {
                    currentStep = "make";
                    Utils.saveVehicleMake(make);
                    Utils.saveVehicleModel(model);
                    updateVehicleInfo(makeFieldId, make);
                } else {
                    // Reached only when all three saved flags are true, for example after an
                    // earlier chain finished.
                    goToPaymentOptions();
                }
            }
        } else if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info);
        // Screen width and height come from BaseActivity and drive every size computed below.
        screenWidth = getWidth();
        screenHeight = getHeight();

        preferencesManager = new PreferencesManager(this);
        apiService = new ApiService(this, this, getClass().getSimpleName());

        slideMenuLayout = findViewById(R.id.slideMenuLayout);
        slideMenuImageView = findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = findViewById(R.id.slideMenuHomeImageView);
        scrollLayout = findViewById(R.id.scrollLayout);
        vehicleTypeImageView = findViewById(R.id.vehicleTypeImageView);
        vehicleTypeTextView = findViewById(R.id.vehicleTypeTextView);
        vehicleColorTextView = findViewById(R.id.vehicleColorTextView);
        colorRecyclerView = findViewById(R.id.vehicleColorRecyclerView);
        colorEditText = findViewById(R.id.vehicleColorEditText);
        colorDividerTextView = findViewById(R.id.vehicleColorDividerTextView);
        makeEditText = findViewById(R.id.vehicleMakeEditText);
        makeDividerTextView = findViewById(R.id.vehicleMakeDividerTextView);
        modelEditText = findViewById(R.id.vehicleModelEditText);
        modelDividerTextView = findViewById(R.id.vehicleModelDividerTextView);
        continueTextView = findViewById(R.id.continueTextView);

        slideMenuTitleTextView.setText(getString(R.string.vehicle_info_title_text));

        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        isGifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Built here, before the design1/GIF check, so updateVehicleInfo can show it on the first
        // Continue when that design is in use.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        // Sizes are fractions of the screen, truncated by the int cast. For example, with screenHeight
        // = 1920 the bar is 0.0899 × 1920 = 172.6, so 172 px. With screenWidth = 1080 the home icon is
        // 0.0864 × 1080 = 93.3, so 93 px square.
        int slideMenuLayoutHeight = (int) (screenHeight * 0.0899);
        int slideMenuMargin = (int) (screenWidth * 0.03700);
        int slideMenuHomeImageSize = (int) (screenWidth * 0.0864);
        int continueTextViewHeight = (int) (screenHeight * 0.085);
        int vehicleTypeImageViewTopMargin = (int) (screenHeight * 0.0746);
        int vehicleTypeImageViewWidth = (int) (screenWidth * 0.3704);
        int vehicleTypeImageViewHeight = (int) (screenHeight * 0.1493);
        int scrollLayoutMargin = (int) (screenWidth * 0.03700);
        int vehicleColorTextViewTopMargin = (int) (screenHeight * 0.0373);
        int vehicleColorRecyclerViewTopMargin = (int) (screenHeight * 0.0224);
        int editTextViewTopMargin = (int) (screenHeight * 0.0149);
        int dividerTextViewTopMargin = (int) (screenHeight * 0.0075);

        // Each cast below must match the parent layout type in activity_vehicle_info; a different
        // parent type throws ClassCastException here.
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        LinearLayout.LayoutParams slideMenuHomeImageViewParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageViewParams.setMargins(slideMenuMargin, 0, slideMenuMargin, 0);
        slideMenuHomeImageViewParams.width = slideMenuHomeImageSize;
        slideMenuHomeImageViewParams.height = slideMenuHomeImageSize;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageViewParams);

        FrameLayout.LayoutParams scrollLayoutParams = (FrameLayout.LayoutParams) scrollLayout.getLayoutParams();
        scrollLayoutParams.setMargins(scrollLayoutMargin, 0, scrollLayoutMargin, 0);
        scrollLayout.setLayoutParams(scrollLayoutParams);

        RelativeLayout.LayoutParams vehicleTypeImageViewParams = (RelativeLayout.LayoutParams) vehicleTypeImageView.getLayoutParams();
        vehicleTypeImageViewParams.setMargins(0, vehicleTypeImageViewTopMargin, 0, 0);
        vehicleTypeImageViewParams.width = vehicleTypeImageViewWidth;
        vehicleTypeImageViewParams.height = vehicleTypeImageViewHeight;
        vehicleTypeImageView.setLayoutParams(vehicleTypeImageViewParams);

        RelativeLayout.LayoutParams vehicleColorTextViewParams = (RelativeLayout.LayoutParams) vehicleColorTextView.getLayoutParams();
        vehicleColorTextViewParams.setMargins(0, vehicleColorTextViewTopMargin, 0, 0);
        vehicleColorTextView.setLayoutParams(vehicleColorTextViewParams);

        RelativeLayout.LayoutParams vehicleColorRecyclerViewParams = (RelativeLayout.LayoutParams) colorRecyclerView.getLayoutParams();
        vehicleColorRecyclerViewParams.setMargins(0, vehicleColorRecyclerViewTopMargin, 0, 0);
        colorRecyclerView.setLayoutParams(vehicleColorRecyclerViewParams);

        RelativeLayout.LayoutParams vehicleColorEditTextParams = (RelativeLayout.LayoutParams) colorEditText.getLayoutParams();
        vehicleColorEditTextParams.setMargins(0, editTextViewTopMargin, 0, 0);
        colorEditText.setLayoutParams(vehicleColorEditTextParams);

        RelativeLayout.LayoutParams vehicleColorDividerTextViewParams = (RelativeLayout.LayoutParams) colorDividerTextView.getLayoutParams();
        vehicleColorDividerTextViewParams.setMargins(0, dividerTextViewTopMargin, 0, 0);
        colorDividerTextView.setLayoutParams(vehicleColorDividerTextViewParams);


        RelativeLayout.LayoutParams vehicleMakeEditTextParams = (RelativeLayout.LayoutParams) makeEditText.getLayoutParams();
        // Make and model edit texts also take the divider gap as a bottom margin, unlike the color
        // edit text.
        vehicleMakeEditTextParams.setMargins(0, editTextViewTopMargin, 0, dividerTextViewTopMargin);
        makeEditText.setLayoutParams(vehicleMakeEditTextParams);


        RelativeLayout.LayoutParams vehicleModelEditTextParams = (RelativeLayout.LayoutParams) modelEditText.getLayoutParams();
        vehicleModelEditTextParams.setMargins(0, editTextViewTopMargin, 0, dividerTextViewTopMargin);
        modelEditText.setLayoutParams(vehicleModelEditTextParams);


        RelativeLayout.LayoutParams continueButtonParams = (RelativeLayout.LayoutParams) continueTextView.getLayoutParams();
        continueButtonParams.height = continueTextViewHeight;
        continueTextView.setLayoutParams(continueButtonParams);

        continueTextView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);

        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            slideMenuTitleTextView.setTextScaleX(1.2f);
        }

        // Fonts
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, continueTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, vehicleColorTextView, colorEditText, makeEditText, modelEditText);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, vehicleTypeTextView);

        // Totals and ids come from the Intent extras set by the two start methods. The
        // GIFT_BALANCE_ARG read discards its result.
        Intent intent = getIntent();
        if (intent != null) {
            basketId = intent.getStringExtra("BasketID");
            mayWeSuggest = intent.getBooleanExtra(IS_MAY_WE_SUGGEST_ARG, false);
            couponDiscount = intent.getStringExtra(COUPON_DISCOUNT);
            payableTotal = intent.getStringExtra(PAYABLE_TOTAL);
            Utils.savePayableValue(payableTotal);
            // On the may-we-suggest path total is read from SUB_TOTAL, where the second starter
            // puts its subTotal argument; otherwise it is read from TOTAL.
            total = intent.getStringExtra(mayWeSuggest ? SUB_TOTAL : TOTAL);
            showCouponLayout = intent.getBooleanExtra(SHOW_COUPON_LAYOUT_ARG, false);
            store = (Store) intent.getSerializableExtra(STORE_ARG);
            intent.getStringExtra(GIFT_BALANCE_ARG);
            basket = (CreateBasket) intent.getSerializableExtra(BASKET_ARG);
        }

        if (basket != null) {
            // Each custom field is matched on its lower-cased label. The make test runs first, so
            // a label with both "make" and "model" counts as make. If several labels match one
            // word, the last one wins. Labels matching none of the three words are ignored.
            if (basket.getCustomFields() != null && basket.getCustomFields().size() > 0) {
                customFields = (ArrayList<CustomField>) basket.getCustomFields();
                if (customFields != null && !customFields.isEmpty()) {
                    for (int i = 0; i < customFields.size(); i++) {
                        CustomField customField = customFields.get(i);
                        long fieldId = customField.getId();
                        String label = customField.getLabel().toLowerCase();
                        if (label.contains("make")) {
                            makeFieldId = String.valueOf(fieldId);
                            boolean required = customField.getRequired();
                            String value = customField.getValue();
                            makeRequired = required;
                            make = value;
                        } else if (label.contains("model")) {
                            modelFieldId = String.valueOf(fieldId);
                            boolean required = customField.getRequired();
                            String value = customField.getValue();
                            modelRequired = required;
                            model = value;
                        } else if (label.contains("color")) {
                            colorFieldId = String.valueOf(fieldId);
                            boolean required = customField.getRequired();
                            String value = customField.getValue();
                            colorRequired = required;
                            color = value;
                        }
                    }
                }
            }
        }

        colorAdapter = new VehicleColorAdapter(this, vehicleColors, screenWidth, screenHeight);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorRecyclerView.setLayoutManager(layoutManager);
        colorRecyclerView.setAdapter(colorAdapter);

        // Tapping a color rebuilds the list with new objects in which only the tapped position is
        // marked, then refreshes the adapter. For example, with three preset colors plus "others",
        // tapping position 3 selects "others" and tapping 1 selects the second preset.
        colorRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, colorRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    ArrayList<VehicleColorObj> tempColors = new ArrayList<>(vehicleColors);
                    vehicleColors.clear();
                    if (tempColors.size() > 0) {
                        for (int i = 0; i < tempColors.size(); i++) {
                            try {
                                VehicleColorObj obj = tempColors.get(i);
                                VehicleColorObj obj1 = new VehicleColorObj();
                                obj1.setColorName(obj.getColorName());
                                obj1.setColorCode(obj.getColorCode());
                                if (i == position) {
                                    obj1.setIsBackgroundTransparent(true);
                                } else {
                                    obj1.setIsBackgroundTransparent(false);
                                }
                                vehicleColors.add(obj1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The last entry is "others", which lets the user type a color
                        if (position == (tempColors.size() - 1)) {
                            if (colorEditText.getVisibility() == View.GONE) {
                                colorEditText.setVisibility(View.VISIBLE);
                                colorEditText.getText().clear();
                                colorEditText.requestFocus();
                            }
                        } else {
                            // The preset name goes into the hidden edit text, so onClick still
                            // reads the chosen color from it.
                            String color = tempColors.get(position).getColorName();
                            colorEditText.setVisibility(View.GONE);
                            colorEditText.setText(color);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                colorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Presets come from integer vehicle_color_count and arrays vehicle_color_0 …
        // vehicle_color_{count-1}. Index 0 of each array is the name and index 1 is the color
        // code. A missing or broken array throws, is printed, and that entry is skipped.
        Integer color_count = getResources().getInteger(R.integer.vehicle_color_count);
        int count = 0;
        vehicleColors.clear();
        if (color_count != null && color_count > 0) {
            Resources resources = getResources();
            for (int i = 0; i < color_count; i++) {
                try {
                    final int resourceId = resources.getIdentifier("vehicle_color_" + i, "array", getPackageName());
                    TypedArray arr1 = resources.obtainTypedArray(resourceId);
                    String colorName = arr1.getString(0);
                    String color_code = arr1.getString(1);
                    arr1.recycle();


                    VehicleColorObj obj = new VehicleColorObj();
                    obj.setColorName(colorName);
                    obj.setColorCode(color_code);
                    // Matching is case-insensitive against the color from the custom fields. A
                    // null color never matches, because equalsIgnoreCase(null) returns false.
                    if (colorName.equalsIgnoreCase(this.color)) {
                        obj.setIsBackgroundTransparent(true);
                        count = count + 1;
                    } else {
                        obj.setIsBackgroundTransparent(false);
                    }
                    vehicleColors.add(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // "others" is always last, which the tap handler relies on. It is marked when no
            // preset matched but a color is present. With count 0 nothing is added at all, not
            // even "others".
            VehicleColorObj obj = new VehicleColorObj();
            obj.setColorName("others");
            obj.setColorCode("");
            obj.setIsBackgroundTransparent(count == 0 && color != null && !color.isEmpty());
            vehicleColors.add(obj);
        }
        // Worked cases: a saved color "blue" matching preset "Blue" gives count 1, so the edit
        // text is hidden and the preset is marked. A saved "Teal" matching nothing marks "others"
        // and shows the edit text. An empty color with presets present hides the edit text and
        // marks nothing. An empty list shows the edit text.
        if (count > 0) {
            colorEditText.setVisibility(View.GONE);
            colorAdapter.notifyDataSetChanged();
        } else if (vehicleColors.size() <= 0 || (color != null && !color.isEmpty())) {
            colorEditText.setVisibility(View.VISIBLE);
            colorAdapter.notifyDataSetChanged();
        } else {
            colorEditText.setVisibility(View.GONE);
            colorAdapter.notifyDataSetChanged();
        }

        makeEditText.setText(make);
        modelEditText.setText(model);
        // Filled even when hidden, so a preset matched from the custom fields passes the required
        // check without a tap.
        colorEditText.setText(color);
    }

    @Override
    public void onError(Object message, String reqType) {
        // On failure currentStep keeps the failed step, but the chain stops here. The next
        // Continue restarts from make until make, model and color are all saved.
        switch (reqType) {
            case "put_vehicle_info_tag":
                hideLoadingDialogs();
                break;

            default:
                break;
        }
    }

    @Override
    public <T> void onResponse(T response, String reqType) {
        switch (reqType) {
            case "put_vehicle_info_tag":
                // Make, model and color are sent one after another
                String fieldId = "", value = "";
                if (currentStep.equalsIgnoreCase("make")) {
                    makeSaved = true;
                    currentStep = "model";
                    fieldId = modelFieldId;
                    value = model;
                    updateVehicleInfo(fieldId, value);
                } else if (currentStep.equalsIgnoreCase("model")) {
                    modelSaved = true;
                    currentStep = "color";
                    fieldId = colorFieldId;
                    value = color;
                    updateVehicleInfo(fieldId, value);
                } else if (currentStep.equalsIgnoreCase("color")) {
                    colorSaved = true;
                    hideLoadingDialogs();
                    goToPaymentOptions();
                }
                break;

            default:
                break;
        }
    }

}
