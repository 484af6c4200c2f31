/*
 * Shows the order summary for the current basket and submits it with the payment chosen on earlier
 * screens. The static start methods pack that payment choice into Intent extras as JSON strings of
 * billing accounts. onCreate reads them into fields, and parsePaymentDetails turns each into
 * display rows in the shared paymentDetails list. onResume requests the basket by the stored
 * "BasketID"; when the MM provider is active without OpenDining it requests nothing, and onCreate
 * loads the saved catering basket instead. onResponse routes each reply by tag name: basket
 * replies go through populateBasket, and submit replies open OrderPlacedActivity before the stored
 * basket keys are cleared. Back and home first clear any tip on the server and navigate only when
 * that reply or an error arrives, using the exitOnBack and goHomeOnBack flags.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.BasketAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.CateringSavedCardsAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.ODActiveTaxAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.PlaceOrderCardDetailAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.json.SubmitOrderJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Coupon;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.AddNewCardBottomSheet;
import com.jalvivio.client.android.app.orderahead.helper.RemainderInterface;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Acts as its own click listener for every button registered in onCreate. It is also the
 * NetworkListener for the ApiService it creates, so every reply comes back through onResponse or
 * onError. It is also passed to AddNewCardBottomSheet, and its RemainderUpdate method opens the
 * month and year expiry picker.
 */
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener, NetworkListener, RemainderInterface {

    /**
     * Keys shared by the static start methods and onCreate for the Intent extras. Several of them,
     * such as FIRST_NAME, EMAIL_ADDRESS, CONTACT_NUMBER, AUTH_TOKEN, SAVE_ON_FILE and
     * BILLING_ACCOUNT_ID, also serve as field names in the submit request JSON. The contact ones
     * are also preference keys for guest details. Renaming one therefore changes every place it is
     * used, including what is sent to the server.
     */
    public static final String STORE_ARG = "Store";
    public static final String ACCOUNT_ARG = "Account";
    public static final String CARD_INFO_ARG = "CardInfo";
    public static final String IS_NEW_CARD_ARG = "IsNewCard";
    public static final String IS_CREDIT_CARD = "IsCreditCard";
    public static final String IS_NEW_GIFT_CARD = "IsNewGiftCard";
    public static final String GIFT_CARD_INFO_ARG = "GiftCardInfo";
    public static final String GIFT_CARD_NUMBER = "GiftCardNumber";
    public static final String CASH = "Cash";
    public static final String GIFT_BALANCE_ARG = "giftBalance";
    public static final String SUBMIT_ORDER_ARG = "SubmitOrderArg";
    public static final String BASKET_PRODUCT = "basketproduct";
    public static final String BASKET_ARG = "basket";
    public static final String AMOUNT = "amount";
    public static final String PAYABLE_TOTAL = "payableTotal";
    public static final String SCREEN_TYPE = "ScreenType";
    public static final String USER_TYPE = "usertype";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String EMAIL_ADDRESS = "emailaddress";
    public static final String CONTACT_NUMBER = "contactnumber";
    public static final String COUNTRY = "country";
    public static final String CARD_NUMBER = "cardnumber";
    public static final String CVV = "cvv";
    public static final String EXPIRY_MONTH = "expirymonth";
    public static final String EXPIRY_YEAR = "expiryyear";
    public static final String ZIP = "zip";
    public static final String BILLING_METHOD = "billingmethod";
    public static final String BILLING_ACCOUNT_ID = "billingaccountid";
    public static final String SAVE_ON_FILE = "saveonfile";
    public static final String REQUIRED_FIELD = "Required field";
    public static final String GIFT_CARD_PIN_NUMBER = "GiftCardPinNumber";
    public static final String CREDIT_CARD_SUFFIX_VALUE = "creditCardSuffixValue";
    public static final String GIFT_CARD_SUFFIX_VALUE = "giftCardSuffixValue";
    public static final String AUTH_TOKEN = "authtoken";
    /**
     * Static, so code outside this instance can reach the saved-card alert. onCreate assigns the
     * current screen's view, and onDestroy clears it only while it still points at this instance's
     * view. A newer instance's view therefore survives an older instance being destroyed.
     */
    public static FrameLayout savedCardAlertMainLayout;
    /**
     * Read from a boolean resource in onCreate. When true, the OPENDINING paths are taken for the
     * basket request in onResume and for the submit call. It also selects the OpenDining handling
     * of order mode, delivery address, discount, tax list and order time in populateBasket.
     */
    public static boolean isODEnabled;
    View discountDividerView;
    RelativeLayout deliveryEstimateLayout;
    TextView deliveryEstimateTitleTextView;
    TextView deliveryEstimateValueTextView;
    View deliveryEstimateDividerView;
    RelativeLayout taxLayout;
    TextView taxTitleTextView;
    TextView taxValueTextView;
    View taxDividerView;
    RelativeLayout tipLayout;
    TextView tipTitleTextView;
    TextView tipValueTextView;
    TextView addTipTextView;
    View tipDividerView;
    RelativeLayout estimateTotalLayout;
    TextView estimateTotalTextView;
    TextView estimateTotalValueTextView;
    View estimateTotalDividerView;
    RecyclerView placeOrderListView;
    TextView orderContentsTextView;
    RecyclerView placeOrderRecyclerView;
    TextView placeOrderTextView;
    /**
     * When both are true, the loading indicator is validSelectionDialog; otherwise showLoading and
     * hideLoading fall back to a ProgressDialog.
     */
    boolean gifAvailable, design1Enabled;
    TextView storeNameTextView;
    LinearLayout orderDetailsContainerLinerLayout;
    LinearLayout cashTotalLinearLayout;
    RelativeLayout slideMenuLayout;
    Dialog validSelectionDialog;
    /**
     * Filled by populateBasket from the stored OpenDining delivery address list, where the last
     * entry wins. They are sent with an OpenDining delivery submit; other order types send empty
     * strings instead.
     */
    String deliveryAddress, deliveryAddressLine2, deliveryZip;
    /**
     * Set from ApiProvider in onCreate. It selects the catering layout, loading the saved basket
     * instead of fetching one, and removing a tip through the delete-item call rather than the
     * add-tip call.
     */
    boolean isMMProvider = false;
    /**
     * Sent as the customer fields of every OpenDining submit; nothing in this class reassigns
     * them.
     */
    String customerFirstName = "Alex", customerLastName = "Sample", customerPhone = "5550100000", customerEmail = "alex.sample@mail.example", customerTag = "pip";
    TextView cashTotalTextView;
    TextView cashTotalValueTextView;
    ApiService apiService;
    BottomSheetDialog newCardBottomSheetDialog;
    /**
     * Taken from the window size in onCreate. Every size set in onCreate is a fraction of one of
     * these, and the adapters and the new-card bottom sheet receive them too.
     */
    int screenWidth;
    int screenHeight;
    FrameLayout locationAlertMainLayout;
    RelativeLayout locationAlertLayout;
    TextView locationAlertTextView;
    TextView locationAlertMessageTextView;
    TextView settingTextView;
    TextView cancelTextView;
    ImageView slideMenuImageView;
    TextView slideMenuTitleTextView;
    ImageView slideMenuHomeImageView;
    NestedScrollView nestedScrollView;
    TextView orderSummaryTextView;
    RelativeLayout orderTypeLayout;
    TextView orderTypeTitleTextView;
    TextView orderTypeValueTextView;
    LinearLayout billingAddressLayout;
    TextView billingAddressTextView;
    View placeOrderDividerView;
    RelativeLayout orderTimeLayout;
    TextView orderTimeTitleTextView;
    TextView orderTimeValueTextView;
    View orderTimeDividerView;
    RelativeLayout subTotalLayout;
    TextView subTotalTitleTextView;
    TextView subTotalValueTextView;
    View subTotalDividerView;
    RelativeLayout discountLayout;
    TextView discountTitleTextView;
    TextView discountValueTextView;
    private RelativeLayout noOfGuestLayout;
    private TextView noOfGuestTextView;
    private TextView noOfGuestValueTextView;
    private View noOfGuestDividerView;
    private LinearLayout cateringDetailsLayout;
    private TextView orderNoteTextView;
    private EditText orderNoteEditText;
    private TextView selectPaymentTypeTextView;
    private LinearLayout googlePayLayout;
    private ImageView googlePayImageView;
    private TextView googlePayTextView;
    private View googlePayDividerView;
    private RecyclerView paymentOptionRecyclerView;
    private LinearLayout addNewCardLayout;
    private ImageView addNewCardImageView;
    private TextView addNewCardTextView;
    private RelativeLayout savedCardAlertLayout;
    private TextView savedCardAlertMessageTextView;
    private TextView savedCardYesTextView;
    private TextView savedCardNoTextView;
    private List<OptionGroup> optionGroups;
    private List<BasketProduct> basketProducts;
    private ProgressDialog progressDialog;
    private BasketAdapter basketAdapter;
    private com.jalvivio.client.android.app.orderahead.helper.PreferencesManager preferencesManager;
    private Store store;

    private boolean isNewCard;
    private Accounts accounts;
    private CardDetailsActivity.CardInfo cardInfo;
    PlaceOrderCardDetailAdapter cardDetailsAdapter;
    /**
     * The credit card path of onCreate adds "Credit Card" as the first key and maps it to a
     * one-element list holding the card suffix.
     */
    private List<String> paymentMethodKeys;
    private LinkedHashMap<String, List<String>> cardSuffixMap;
    private boolean isNewGiftCard;
    private GiftCardActivity.GiftCardInfo giftCardInfo;
    /**
     * Read from the gift card start extras. onCreate derives remainingAmount as payableAmount
     * minus giftBalance; absent extras read as 0.
     */
    private double giftBalance;
    private double remainingAmount;
    private double payableAmount;
    private String giftCardNumber;

    /**
     * Null until populateBasket derives it from the basket. After that it holds a capitalised mode
     * such as "Delivery" or "Pickup". The place-order click and the multiple-submit reply compare
     * it with "elvetro" to decide whether location checks and trip tracking apply.
     */
    private String orderMode = null;
    /**
     * JSON array strings of billing accounts taken from the Intent. submitBasket checks them in a
     * fixed order and uses the first group that is set: both multiple strings, then single, gift
     * card, new credit card, old credit card. The credit card paths may also merge
     * multiplePaymentDetails in front of the card accounts.
     */
    private String multiplePaymentDetails;
    private String multiplePaymentDetails2;
    private boolean isOnlyCash;
    private boolean isOnlyGift;
    private String singlePaymentDetails;
    private String giftCardDetails;
    private String newCreditCardDetails;
    private String oldCreditCardDetails;
    /**
     * Start empty, but onCreate overwrites them with getStringExtra, which gives null when the
     * extra is absent. parsePaymentDetails treats null and empty alike and shows an empty card
     * number.
     */
    private String giftCardSuffix = "";
    private String creditCardSuffix = "";
    private CreateBasket basket;
    /**
     * Set from the multiple-submit reply so that onRequestPermissionsResult can start the trip
     * once location permission is granted.
     */
    private SubmitOrder submitOrder;
    private Restaurant restaurant;
    boolean tipEnabled;
    Subscription tripSubscription;
    private Subscription trackingIdSubscription;
    /**
     * Tip amount string copied from the basket in populateBasket. Exactly "0" or "0.0" (case
     * ignored) means no tip: the tip button then opens AddTipActivity, and back or home navigate
     * at once. Any other value makes the button, back and home send a request that clears the tip
     * first.
     */
    String tip = "";
    String subTotal = "";
    /**
     * Label passed to AddTipActivity: "creditCard", "cash" or a gift card label, set in onCreate.
     */
    String paymentType = "";
    /**
     * Card suffixes passed to AddTipActivity. The credit card path in onCreate replaces it with
     * the same list object stored in cardSuffixMap.
     */
    ArrayList<String> savedCardList = new ArrayList<>();
    /**
     * Pending navigation, set just before handleBackOrHome runs. Each reply or error that
     * completes navigation checks exitOnBack first, then goHomeOnBack, and resets the flag it acts
     * on.
     */
    boolean exitOnBack = false;
    boolean goHomeOnBack = false;
    /**
     * Display rows of {cardType, cardNumber, amount} shown by cardDetailsAdapter. The adapter
     * holds this same list. parsePaymentDetails and startCatering change what it shows by mutating
     * the list in place and then notifying or replacing the adapter.
     */
    ArrayList<JSONObject> paymentDetails = new ArrayList();
    TextView streetBuildingTextView, countryZipTextView, otherInstructionTextView;
    private RecyclerView activeTaxRecyclerView;
    private String screenType;
    /**
     * Kept so that PlaceOrderArrivalHelper subscribes to each arrival event at most once while the
     * earlier subscription is still live.
     */
    private Subscription arrivedAtSiteSubscription = null;
    private Subscription approachingSiteSubscription = null;
    RelativeLayout cashTotalValueContainerRelativeLayout;
    String orderReference = "";

    /**
     * Both paths reuse one indicator. It is either the design dialog created in onCreate, or a
     * non-cancellable ProgressDialog built on first use and rebuilt after hideLoading sets it to
     * null. A RuntimeException while showing is printed and dropped, so the caller's request still
     * goes out.
     */
    private void showLoading() {
        if (design1Enabled && gifAvailable) {
            if (validSelectionDialog != null) {
                validSelectionDialog.show();
            }
        } else {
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
    }

    /**
     * Computed in onCreate from the sign-in state. It chooses "user" or "guest" in the submit
     * request. It also decides whether contact details come from the signed-in profile or from the
     * guest preferences.
     */
    private boolean signedIn = false;

    /**
     * Returns 0 instead of throwing for null, empty or non-numeric text, so the amount arithmetic
     * in startCatering keeps going. For example "12.50" gives 12.5 and "" gives 0.
     */
    private static final double parseAmount(String s) {
        double result;
        try {
            result = Double.parseDouble(s);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Builds the submit request from the first payment field that is set and posts it. Every
     * branch adds the auth token, user type and contact details; the branches differ only in how
     * "billingaccounts" is assembled. Amount and tip are injected only when a single account is
     * sent; merged arrays keep the amounts from the earlier screens. The OpenDining path ignores
     * the JSON and sends separate parameters. basket must already be set by populateBasket.
     */
    private void submitBasket() {
        JSONObject request = new JSONObject();
        try {
            // Both multiple-payment strings are present: the second array is appended to the first
            // and sent with the amounts already in it.
            if (multiplePaymentDetails != null && multiplePaymentDetails2 != null) {
                request.put(AUTH_TOKEN, Utils.getAuthToken(this));
                request.put(USER_TYPE, signedIn ? "user" : "guest");
                // Signed-in users send blank first and last names and take email and phone from
                // the profile. Guests send the values saved under the same keys in preferences.
                String firstName = signedIn ? "" : preferencesManager.getStringValue(FIRST_NAME);
                String lastName = signedIn ? "" : preferencesManager.getStringValue(LAST_NAME);
                String email = signedIn ? getEmailAddress() : preferencesManager.getStringValue(EMAIL_ADDRESS);
                String phone = signedIn ? getPhoneNumber() : preferencesManager.getStringValue(CONTACT_NUMBER);
                request.put(FIRST_NAME, firstName);
                request.put(LAST_NAME, lastName);
                request.put(EMAIL_ADDRESS, email);
                request.put(CONTACT_NUMBER, phone);

                JSONArray billingAccounts = new JSONArray(multiplePaymentDetails);
                JSONArray billingAccounts2 = new JSONArray(multiplePaymentDetails2);
                try {
                    // Appends in order, so [A] and [B, C] give [A, B, C]. If an element is not an
                    // object, the objects appended before it stay and the rest are skipped.
                    for (int i = 0; i < billingAccounts2.length(); i++) {
                        billingAccounts.put(billingAccounts2.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request.put("billingaccounts", billingAccounts);
            } else if (singlePaymentDetails != null) {
                request.put(AUTH_TOKEN, Utils.getAuthToken(this));
                request.put(USER_TYPE, signedIn ? "user" : "guest");
                String firstName = signedIn ? "" : preferencesManager.getStringValue(FIRST_NAME);
                String lastName = signedIn ? "" : preferencesManager.getStringValue(LAST_NAME);
                String email = signedIn ? getEmailAddress() : preferencesManager.getStringValue(EMAIL_ADDRESS);
                String phone = signedIn ? getPhoneNumber() : preferencesManager.getStringValue(CONTACT_NUMBER);
                request.put(FIRST_NAME, firstName);
                request.put(LAST_NAME, lastName);
                request.put(EMAIL_ADDRESS, email);
                request.put(CONTACT_NUMBER, phone);

                JSONArray billingAccounts = new JSONArray(singlePaymentDetails);
                JSONObject billingJson = billingAccounts.optJSONObject(0);
                billingJson.put(AMOUNT, basket.getTotal());

                billingJson.put("tipportion", tip);

                // Serialising and reparsing gives the request its own array with the same content,
                // rather than the array just edited.
                JSONArray billingAccountsCopy = new JSONArray(billingAccounts.toString());
                request.put("billingaccounts", billingAccountsCopy);
            } else if (giftCardDetails != null) {
                request.put(AUTH_TOKEN, Utils.getAuthToken(this));
                request.put(USER_TYPE, signedIn ? "user" : "guest");
                String firstName = signedIn ? "" : preferencesManager.getStringValue(FIRST_NAME);
                String lastName = signedIn ? "" : preferencesManager.getStringValue(LAST_NAME);
                String email = signedIn ? getEmailAddress() : preferencesManager.getStringValue(EMAIL_ADDRESS);
                String phone = signedIn ? getPhoneNumber() : preferencesManager.getStringValue(CONTACT_NUMBER);
                request.put(FIRST_NAME, firstName);
                request.put(LAST_NAME, lastName);
                request.put(EMAIL_ADDRESS, email);
                request.put(CONTACT_NUMBER, phone);
                request.put(SAVE_ON_FILE, "true");
                JSONArray billingAccounts = new JSONArray(giftCardDetails);
                JSONObject billingJson = billingAccounts.optJSONObject(0);
                JSONObject newJson = new JSONObject();
                newJson.put("billingschemeid", billingJson.optString("billingschemeid"));
                newJson.put(BILLING_METHOD, billingJson.optString(BILLING_METHOD));
                newJson.put(AMOUNT, basket.getTotal());
                newJson.put("tipportion", tip);
                JSONArray newBillingAccounts = new JSONArray();
                newBillingAccounts.put(newJson);
                if (!billingJson.isNull("billingfields")) {
                    newJson.put("billingfields", billingJson.optJSONArray("billingfields"));
                    request.put(BILLING_ACCOUNT_ID, "0");
                } else {
                    newJson.put(BILLING_ACCOUNT_ID, billingJson.optString(BILLING_ACCOUNT_ID));
                }
                request.put("billingaccounts", newBillingAccounts);
            } else if (newCreditCardDetails != null) {
                request.put(AUTH_TOKEN, Utils.getAuthToken(this));
                request.put(USER_TYPE, signedIn ? "user" : "guest");
                String firstName = signedIn ? "" : preferencesManager.getStringValue(FIRST_NAME);
                String lastName = signedIn ? "" : preferencesManager.getStringValue(LAST_NAME);
                String email = signedIn ? getEmailAddress() : preferencesManager.getStringValue(EMAIL_ADDRESS);
                String phone = signedIn ? getPhoneNumber() : preferencesManager.getStringValue(CONTACT_NUMBER);
                request.put(FIRST_NAME, firstName);
                request.put(LAST_NAME, lastName);
                request.put(EMAIL_ADDRESS, email);
                request.put(CONTACT_NUMBER, phone);
                if (multiplePaymentDetails != null) {
                    JSONArray billingAccounts = new JSONArray(multiplePaymentDetails);
                    JSONArray billingAccounts2 = new JSONArray(newCreditCardDetails);
                    try {
                        for (int i = 0; i < billingAccounts2.length(); i++) {
                            billingAccounts.put(billingAccounts2.getJSONObject(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    request.put("billingaccounts", billingAccounts);
                } else {
                    JSONArray billingAccounts = new JSONArray(newCreditCardDetails);
                    JSONObject billingJson = billingAccounts.optJSONObject(0);
                    billingJson.put(AMOUNT, basket.getTotal());
                    billingJson.put("tipportion", tip);
                    JSONArray billingAccountsCopy = new JSONArray(billingAccounts.toString());
                    request.put("billingaccounts", billingAccountsCopy);
                }
            } else if (oldCreditCardDetails != null) {
                request.put(AUTH_TOKEN, Utils.getAuthToken(this));
                request.put(USER_TYPE, signedIn ? "user" : "guest");
                String firstName = signedIn ? "" : preferencesManager.getStringValue(FIRST_NAME);
                String lastName = signedIn ? "" : preferencesManager.getStringValue(LAST_NAME);
                String email = signedIn ? getEmailAddress() : preferencesManager.getStringValue(EMAIL_ADDRESS);
                String phone = signedIn ? getPhoneNumber() : preferencesManager.getStringValue(CONTACT_NUMBER);
                request.put(FIRST_NAME, firstName);
                request.put(LAST_NAME, lastName);
                request.put(EMAIL_ADDRESS, email);
                request.put(CONTACT_NUMBER, phone);
                if (!TextUtils.isEmpty(multiplePaymentDetails)) {
                    String paymentDetails = " Multiple payment details: " + multiplePaymentDetails;
                    JSONArray billingAccounts = new JSONArray(multiplePaymentDetails);
                    JSONArray billingAccounts2 = new JSONArray(oldCreditCardDetails);
                    try {
                        for (int i = 0; i < billingAccounts2.length(); i++) {
                            billingAccounts.put(billingAccounts2.getJSONObject(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    request.put("billingaccounts", billingAccounts);
                } else {
                    JSONArray billingAccounts = new JSONArray(oldCreditCardDetails);
                    JSONObject billingJson = billingAccounts.optJSONObject(0);
                    billingJson.put(AMOUNT, basket.getTotal());
                    billingJson.put("tipportion", tip);
                    JSONArray billingAccountsCopy = new JSONArray(billingAccounts.toString());
                    request.put("billingaccounts", billingAccountsCopy);
                }
            }
            String log = " the request: " + request;
            // Shown only after the request is fully built, so a JSONException above leaves no
            // indicator open; onResponse and onError hide it again.
            showLoading();
            // OpenDining switches the provider first, then sends the basket id, the client id
            // resource, order type, the fixed customer fields, order date and ETA. Only a
            // "delivery" order type (case ignored) sends the address fields filled by
            // populateBasket.
            if (isODEnabled) {
                if (basket.getOrderType().equalsIgnoreCase("delivery")) {
                    ApiProvider.getInstance();
                    ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                    apiService.postBasketSubmitMultipleRequestOD(getBasketId(), getResources().getString(R.string.od_client_id), basket.getOrderType(), customerFirstName, customerLastName, customerPhone, customerEmail, customerTag, basket.getOrderDate(), basket.getEta(), deliveryAddress, deliveryAddressLine2, deliveryZip);
                } else {
                    ApiProvider.getInstance();
                    ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                    apiService.postBasketSubmitMultipleRequestOD(getBasketId(), getResources().getString(R.string.od_client_id), basket.getOrderType(), customerFirstName, customerLastName, customerPhone, customerEmail, customerTag, basket.getOrderDate(), basket.getEta(), "", "", "");
                }
            } else {
                // Other providers post the built JSON; the reply arrives in onResponse under a
                // submit tag.
                apiService.postBasketSubmitMultipleRequest(getBasketId(), request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showToastMessage(this, "Unable to place the order. Please check the payment details.");
        }
    }

    /**
     * Runs after onBackPressed or the home button has set its flag. With a tip on the basket, it
     * sends a request that zeroes the tip and leaves navigation to the add_tip_tag or
     * delete_basket_item_tag reply, or to onError. Without a tip it navigates at once. Without
     * network it only shows a toast.
     */
    private void handleBackOrHome() {
        // Only the exact strings "0" and "0.0" count as no tip; a value such as "0.00" is treated
        // as a tip and triggers the clearing request.
        if (!tip.equalsIgnoreCase("0.0") && !tip.equalsIgnoreCase("0")) {
            if (Utils.isNetworkAvailable(this)) {
                // The catering provider clears the tip by re-sending the stored catering item
                // request with gratuity "0.0" through the delete-item call. If no request is
                // stored, nothing is sent and the pending navigation runs at once.
                if (isMMProvider) {
                    JSONObject request = null;
                    String mmCurrentOrderRequest = preferencesManager.getStringValue("catering_item_request");
                    if (mmCurrentOrderRequest != null && !mmCurrentOrderRequest.isEmpty()) {
                        showLoading();
                        try {
                            request = new JSONObject(mmCurrentOrderRequest.toString());
                            request.put("gratuity", "0.0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        apiService.makeDeleteItemFromBasketRequest(getBasketId(), request);
                    } else if (exitOnBack) {
                        exitOnBack = false;
                        super.onBackPressed();
                    } else if (goHomeOnBack) {
                        goHomeOnBack = false;
                        Utils.showHomeScreen(this);
                    }
                } else {
                    // Other providers zero the tip through the add-tip call on the stored basket
                    // id with amount "0.0"; the reply comes back as add_tip_tag.
                    showLoading();
                    String basketId = preferencesManager.getStringValue("BasketID");
                    JSONObject tipObject = new JSONObject();
                    try {
                        tipObject.put("amount", "0.0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    apiService.makeAddTipRequest(basketId, tipObject);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
            }
        } else if (exitOnBack) {
            exitOnBack = false;
            super.onBackPressed();
        } else if (goHomeOnBack) {
            goHomeOnBack = false;
            Utils.showHomeScreen(this);
        }
    }

    /**
     * Signed-in email comes from AppUtil preferences under "EmailId"; guest email comes from this
     * screen's preferences under EMAIL_ADDRESS.
     */
    private String getEmailAddress() {
        String email = "";
        if (signedIn) {
            email = AppUtil.getStringToPrefs(this, "EmailId");
        } else {
            email = preferencesManager.getStringValue(EMAIL_ADDRESS);
        }
        return email;
    }

    /**
     * Signed-in phone is read from preferences under "MobileNumber"; guest phone is read under
     * CONTACT_NUMBER.
     */
    private String getPhoneNumber() {
        String phone = "";
        if (signedIn) {
            phone = preferencesManager.getStringValue("MobileNumber");
        } else {
            phone = preferencesManager.getStringValue(CONTACT_NUMBER);
        }
        return phone;
    }

    /**
     * Blanks the stored basket id, cost and store id after an order is placed. getBasketId returns
     * "" afterwards, so callers that need the id must read it before this runs.
     */
    private void clearBasketPreferences() {
        preferencesManager.setStringValue("BasketID", "");
        preferencesManager.setStringValue("basketCost", "");
        preferencesManager.setStringValue("StoreId", "");
    }

    /**
     * Credit card entry point. isNewCard chooses between sending the card details with the new
     * billing accounts and sending the saved account with its billing accounts. onCreate reads the
     * same choice back from IS_NEW_CARD_ARG and stores the matching string.
     */
    public static void startFromCreditCardScreen(Context context, Store store, CardDetailsActivity.CardInfo cardInfo,
                                                 boolean isNewCard,
                                                 String giftCardSuffixValue,
                                                 String creditCardSuffixValue,
                                                 String newBillingAccounts,
                                                 String multiplePaymentDetails,
                                                 Accounts account,
                                                 String oldBillingAccounts) {
        Intent returnIntent = new Intent(context, PlaceOrderActivity.class);
        returnIntent.putExtra(STORE_ARG, store);
        returnIntent.putExtra(IS_NEW_CARD_ARG, isNewCard);
        returnIntent.putExtra(IS_CREDIT_CARD, true);
        returnIntent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        returnIntent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
        if (isNewCard) {
            returnIntent.putExtra(CARD_INFO_ARG, cardInfo);
            returnIntent.putExtra("NewCreditCardDetails", newBillingAccounts);
            // Added only when present; otherwise onCreate gets null, and parsePaymentDetails skips
            // it.
            if (multiplePaymentDetails != null) {
                returnIntent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
            }
        } else {
            returnIntent.putExtra(ACCOUNT_ARG, account);
            returnIntent.putExtra("OldCreditCardDetails", oldBillingAccounts);
            if (multiplePaymentDetails != null) {
                returnIntent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
            }
        }
        context.startActivity(returnIntent);
    }

    /**
     * Gift card entry point. It marks the payment as gift-only and not credit card, so onCreate
     * parses GiftCardDetails and computes the remaining amount from the payable total and balance
     * doubles.
     */
    public static void startFromGiftCardScreen(Context context,
                                               Store store,
                                               GiftCardActivity.GiftCardInfo giftInfo,
                                               String giftCardNumber,
                                               String giftCardSuffixValue,
                                               String creditCardSuffixValue,
                                               String billingAccounts,
                                               double payableTotal,
                                               double giftBalance,
                                               boolean isNewGiftCard,
                                               String giftCardPinNumber) {
        Intent returnIntent = new Intent(context, PlaceOrderActivity.class);
        returnIntent.putExtra(PAYABLE_TOTAL, payableTotal);
        returnIntent.putExtra(STORE_ARG, store);
        returnIntent.putExtra(IS_NEW_GIFT_CARD, isNewGiftCard);
        returnIntent.putExtra(GIFT_CARD_INFO_ARG, giftInfo);
        returnIntent.putExtra(IS_CREDIT_CARD, false);
        returnIntent.putExtra(GIFT_BALANCE_ARG, giftBalance);
        returnIntent.putExtra(GIFT_CARD_NUMBER, giftCardNumber);
        returnIntent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        returnIntent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
        returnIntent.putExtra("IsOnlyGift", true);
        returnIntent.putExtra("GiftCardDetails", billingAccounts);
        returnIntent.putExtra("GiftCardPinNumber", giftCardPinNumber);
        context.startActivity(returnIntent);
    }

    /**
     * Multiple-payment entry point. The CASH screen type makes onCreate read and parse both detail
     * strings. With no credit card flag, the payment type becomes "cash".
     */
    public static void startFromMultiplePaymentOptionScreen(Context context,
                                                            Store store,
                                                            String multiplePaymentDetails,
                                                            String multiplePaymentDetails2,
                                                            String giftCardSuffixValue) {
        Intent returnIntent = new Intent(context, PlaceOrderActivity.class);
        returnIntent.putExtra(STORE_ARG, store);
        returnIntent.putExtra(SCREEN_TYPE, CASH);
        returnIntent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
        returnIntent.putExtra("multiplePaymentDetails2", multiplePaymentDetails2);
        returnIntent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        context.startActivity(returnIntent);
    }

    /**
     * Gift-only entry point from the payment option screen. It sends no gift balance, so onCreate
     * reads that balance as 0.
     */
    public static void startFromPaymentOptionScreen(Context context, Store store, String payableTotal, String billingAccounts, String giftCardSuffixValue) {
        Intent returnIntent = new Intent(context, PlaceOrderActivity.class);
        returnIntent.putExtra(PAYABLE_TOTAL, payableTotal);
        returnIntent.putExtra(STORE_ARG, store);
        returnIntent.putExtra(IS_CREDIT_CARD, false);
        returnIntent.putExtra("IsOnlyGift", true);
        returnIntent.putExtra("GiftCardDetails", billingAccounts);
        returnIntent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        context.startActivity(returnIntent);
    }

    /**
     * Single-payment entry point. The CASH screen type finds no multiple details, and isOnlyCash
     * makes onCreate parse SinglePaymentDetails. submitBasket later sends that string with the
     * basket total and tip.
     */
    public static void startFromSinglePaymentOptionScreen(Context context, Store store, String billingAccounts, String giftCardSuffixValue) {
        Intent returnIntent = new Intent(context, PlaceOrderActivity.class);
        returnIntent.putExtra(STORE_ARG, store);
        returnIntent.putExtra(SCREEN_TYPE, CASH);
        returnIntent.putExtra("SinglePaymentDetails", billingAccounts);
        returnIntent.putExtra("isOnlyCash", true);
        returnIntent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        context.startActivity(returnIntent);
    }

    /**
     * Opens the month and year picker. The chosen values go into AddNewCardBottomSheet's static
     * expiry fields and its expiry text, so that sheet must already have been built.
     */
    @Override
    public void RemainderUpdate() {
        MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog();

        pickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 1 to 12 here because the picker dialog passes its month value
                // straight through. %02d pads it, so month 3 shows as "03/" followed by the
                // four-digit year.
                AddNewCardBottomSheet.expMonth = monthOfYear;
                AddNewCardBottomSheet.expYear = year;
                AddNewCardBottomSheet.expiryEditText.setText(String.format("%02d", monthOfYear) + "/" + year);
            }
        });
        pickerDialog.show(getSupportFragmentManager(), "MonthYearPickerDialog");
    }

    /**
     * A DialogFragment with month and year NumberPickers that reports through a DatePickerDialog
     * listener. setListener must be called before OK is pressed, because the OK handler calls the
     * listener directly.
     */
    public static class MonthYearPickerDialog extends DialogFragment {
        private DatePickerDialog.OnDateSetListener listener;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            Calendar cal = Calendar.getInstance();

            View dialog = inflater.inflate(R.layout.date_picker_dialog_screen, null);
            final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.pickerMonth);
            final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.pickerYear);

            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            // Calendar.MONTH counts from 0, so January (0) appears as 1 on a picker that ranges
            // from 1 to 12.
            monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

            int year = cal.get(Calendar.YEAR);
            // Years start at the current one, so no earlier expiry year can be picked.
            yearPicker.setMinValue(year);
            yearPicker.setMaxValue(2099);
            yearPicker.setValue(year);

            builder.setView(dialog)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The DatePicker argument is null and the day is 0; only year and
                            // month carry data.
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            MonthYearPickerDialog.this.getDialog().cancel();
                        }
                    });
            return builder.create();
        }

        public void setListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Returns whatever is stored under "BasketID", which is "" once clearBasketPreferences has
     * run.
     */
    public String getBasketId() {
        String basketId = "";
        basketId = preferencesManager.getStringValue("BasketID");
        return basketId;
    }

    /**
     * 321 is the request code used when onClick launches AddTipActivity. Only MM reloads here,
     * from the saved catering basket, and it skips a missing or empty one. Other providers refetch
     * in onResume, which runs after this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 321:
                if (resultCode == RESULT_OK) {
                    if (isMMProvider) {
                        basket = Utils.retriveMnCreateBasket();
                        if (basket == null) {
                            return;
                        }
                        if (basket.getProducts() == null || basket.getProducts().size() <= 0) {
                            return;
                        }
                        populateBasket(basket);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * While the location alert is shown, back does nothing, so the alert is closed only through
     * its Settings or Cancel buttons. Otherwise it marks an exit and lets handleBackOrHome clear
     * any tip first.
     */
    @Override
    public void onBackPressed() {
        if (!locationAlertMainLayout.isShown()) {
            exitOnBack = true;
            handleBackOrHome();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The back arrow is hidden in onCreate, but a click on it would take the same path as the
        // system back button.
        if (viewId == R.id.slideMenuImageView) {
            onBackPressed();

        } else if (viewId == R.id.slideMenuHomeImageView) {
            goHomeOnBack = true;
            handleBackOrHome();

        } else if (viewId == R.id.addTipTextView) {
            // When a tip exists, this button removes it. It sends the same clearing requests as
            // handleBackOrHome but sets no navigation flag, so the reply repopulates the basket.
            // MM with no stored request does nothing.
            if (!tip.equalsIgnoreCase("0.0") && !tip.equalsIgnoreCase("0")) {
                if (Utils.isNetworkAvailable(this)) {
                    if (isMMProvider) {
                        JSONObject request = null;
                        String mmCurrentOrderRequest = preferencesManager.getStringValue("catering_item_request");
                        if (mmCurrentOrderRequest != null && !mmCurrentOrderRequest.isEmpty()) {
                            showLoading();
                            try {
                                request = new JSONObject(mmCurrentOrderRequest.toString());
                                request.put("gratuity", "0.0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            apiService.makeDeleteItemFromBasketRequest(getBasketId(), request);
                        }
                    } else {
                        showLoading();
                        String basketId = preferencesManager.getStringValue("BasketID");
                        JSONObject tipObject = new JSONObject();
                        try {
                            tipObject.put("amount", "0.0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        apiService.makeAddTipRequest(basketId, tipObject);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                }
            } else {
                // No tip yet: AddTipActivity receives the subtotal, card suffixes and payment
                // type, and its result comes back with request code 321.
                String giftCard = " Add tip payment type: " + Utils.getSelectedGiftCardAmount();

                Intent addTipIntent = new Intent(PlaceOrderActivity.this, AddTipActivity.class);
                addTipIntent.putExtra("subTotal", subTotal);
                addTipIntent.putExtra("savedCardList", savedCardList);
                addTipIntent.putExtra("paymentType", paymentType);
                startActivityForResult(addTipIntent, 321);
            }

        } else if (viewId == R.id.placeOrderTextView) {
            // Submission needs network; otherwise an alert is shown and nothing is sent.
            if (Utils.isNetworkAvailable(PlaceOrderActivity.this)) {
                boolean isProceed = true;
                // The elvetro location check applies only outside OpenDining, for elvetro
                // orders, when the feature is enabled. orderMode must already be set by
                // populateBasket.
                if (!isODEnabled && orderMode.equalsIgnoreCase("elvetro") && getResources().getBoolean(R.bool.olo_elvetro_feature_enabled)) {
                    // GPS turned off shows the location alert. GPS on but permission missing stops
                    // without submitting and without an alert.
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        isProceed = false;
                        locationAlertMainLayout.setVisibility(View.VISIBLE);
                    } else if (!Utils.isLocationPermissionsEnabled(this)) {
                        isProceed = false;
                    }
                }

                if (isProceed) {
                    submitBasket();
                }
            } else {
                Utils.showInternetConnectionAlertMsg(this);
            }

        } else if (viewId == R.id.settingTextView) {
            // Hides the alert before opening the system location settings; nothing is submitted
            // until place order is tapped again.
            locationAlertMainLayout.setVisibility(View.GONE);
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);

        } else if (viewId == R.id.cancelTextView) {
            locationAlertMainLayout.setVisibility(View.GONE);

        } else if (viewId == R.id.googlePayLayout) {
            // Both this branch and the saved-card Yes button only show a development-in-progress
            // message.
            Utils.showDevelopmentInProgressMsg(this);

        } else if (viewId == R.id.addNewCardLayout) {
            // A new sheet is built on each click and receives this activity as the
            // RemainderInterface for its expiry picker.
            newCardBottomSheetDialog = new AddNewCardBottomSheet().addNewCardBottomSheet(this, screenWidth, screenHeight, this);
            newCardBottomSheetDialog.show();

        } else if (viewId == R.id.savedCardYesTextView) {
            Utils.showDevelopmentInProgressMsg(this);
            savedCardAlertMainLayout.setVisibility(View.GONE);

        } else if (viewId == R.id.savedCardNoTextView) {
            savedCardAlertMainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Setup order matters. Preferences and ApiService come first, then the sign-in, MM and
     * OpenDining flags, because the intent handling at the end depends on them. Both adapters are
     * bound to lists that later code fills in place, so they are created before any payment
     * details are parsed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_place_order);
        preferencesManager = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);
        screenWidth = getWidth();
        screenHeight = getHeight();

        apiService = new ApiService(this, this, getClass().getSimpleName());
        // Signed in only if the API object exists and reports a session.
        signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        ApiProvider.getInstance();
        isMMProvider = ApiProvider.isMMProvider();
        isODEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);
        // Used later for tip support in populateBasket and for the site reference in startTrip.
        restaurant = getRestaurantObject();
        optionGroups = new ArrayList<>();
        paymentMethodKeys = new ArrayList<>();
        cardSuffixMap = new LinkedHashMap<>();
        basketProducts = new ArrayList<>();
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        orderSummaryTextView = (TextView) findViewById(R.id.orderSummaryTextView);
        orderTypeLayout = (RelativeLayout) findViewById(R.id.orderTypeLayout);
        orderTypeTitleTextView = (TextView) findViewById(R.id.orderTypeTitleTextView);
        orderTypeValueTextView = (TextView) findViewById(R.id.orderTypeValueTextView);
        billingAddressLayout = (LinearLayout) findViewById(R.id.billingAddressLayout);
        billingAddressTextView = (TextView) findViewById(R.id.billingAddressTextView);
        streetBuildingTextView = (TextView) findViewById(R.id.streetBuildingTextView);
        countryZipTextView = (TextView) findViewById(R.id.countryZipTextView);
        otherInstructionTextView = (TextView) findViewById(R.id.otherInstructionTextView);
        placeOrderDividerView = findViewById(R.id.placeOrderDividerView);

        orderTimeLayout = (RelativeLayout) findViewById(R.id.orderTimeLayout);
        orderTimeTitleTextView = (TextView) findViewById(R.id.orderTimeTitleTextView);
        orderTimeValueTextView = (TextView) findViewById(R.id.orderTimeValueTextView);
        orderTimeDividerView = findViewById(R.id.orderTimeDividerView);

        subTotalLayout = (RelativeLayout) findViewById(R.id.subTotalLayout);
        subTotalTitleTextView = (TextView) findViewById(R.id.subTotalTitleTextView);
        subTotalValueTextView = (TextView) findViewById(R.id.subTotalValueTextView);
        subTotalDividerView = findViewById(R.id.subTotalDividerView);

        discountLayout = (RelativeLayout) findViewById(R.id.discountLayout);
        discountTitleTextView = (TextView) findViewById(R.id.discountTitleTextView);
        discountValueTextView = (TextView) findViewById(R.id.discountValueTextView);
        discountDividerView = findViewById(R.id.discountDividerView);

        deliveryEstimateLayout = (RelativeLayout) findViewById(R.id.deliveryEstimateLayout);
        deliveryEstimateTitleTextView = (TextView) findViewById(R.id.deliveryEstimateTitleTextView);
        deliveryEstimateValueTextView = (TextView) findViewById(R.id.deliveryEstimateValueTextView);
        deliveryEstimateDividerView = findViewById(R.id.deliveryEstimateDividerView);

        taxLayout = (RelativeLayout) findViewById(R.id.taxLayout);
        taxTitleTextView = (TextView) findViewById(R.id.taxTitleTextView);
        taxValueTextView = (TextView) findViewById(R.id.taxValueTextView);
        taxDividerView = findViewById(R.id.taxDividerView);

        tipLayout = (RelativeLayout) findViewById(R.id.tipLayout);
        tipTitleTextView = (TextView) findViewById(R.id.tipTitleTextView);
        tipValueTextView = (TextView) findViewById(R.id.tipValueTextView);
        addTipTextView = (TextView) findViewById(R.id.addTipTextView);
        tipDividerView = findViewById(R.id.tipDividerView);

        estimateTotalLayout = (RelativeLayout) findViewById(R.id.estimateTotalLayout);
        estimateTotalTextView = (TextView) findViewById(R.id.estimateTotalTextView);
        estimateTotalValueTextView = (TextView) findViewById(R.id.estimateTotalValueTextView);
        estimateTotalDividerView = findViewById(R.id.estimateTotalDividerView);

        placeOrderListView = (RecyclerView) findViewById(R.id.placeOrderListView);
        orderContentsTextView = (TextView) findViewById(R.id.orderContentsTextView);
        placeOrderRecyclerView = (RecyclerView) findViewById(R.id.placeOrderRecyclerView);
        placeOrderTextView = (TextView) findViewById(R.id.placeOrderTextView);
        storeNameTextView = (TextView) findViewById(R.id.storeNameTextView);
        orderDetailsContainerLinerLayout = (LinearLayout) findViewById(R.id.orderDetailsContainerLinerLayout);

        cashTotalLinearLayout = (LinearLayout) findViewById(R.id.cashTotalLinearLayout);
        cashTotalTextView = (TextView) findViewById(R.id.cashTotalTextView);
        cashTotalValueTextView = (TextView) findViewById(R.id.cashTotalValueTextView);
        cashTotalValueContainerRelativeLayout = (RelativeLayout) findViewById(R.id.cashTotalValueContainerRelativeLayout);

        locationAlertMainLayout = (FrameLayout) findViewById(R.id.locationAlertMainLayout);
        locationAlertLayout = (RelativeLayout) findViewById(R.id.locationAlertLayout);
        locationAlertTextView = (TextView) findViewById(R.id.locationAlertTextView);
        locationAlertMessageTextView = (TextView) findViewById(R.id.locationAlertMessageTextView);
        settingTextView = (TextView) findViewById(R.id.settingTextView);
        cancelTextView = (TextView) findViewById(R.id.cancelTextView);
        noOfGuestLayout = (RelativeLayout) findViewById(R.id.noOfGuestLayout);
        noOfGuestTextView = (TextView) findViewById(R.id.noOfGuestTextView);
        noOfGuestValueTextView = (TextView) findViewById(R.id.noOfGuestValueTextView);
        noOfGuestDividerView = findViewById(R.id.noOfGuestDividerView);
        cateringDetailsLayout = (LinearLayout) findViewById(R.id.cateringDetailsLayout);
        orderNoteTextView = (TextView) findViewById(R.id.orderNoteTextView);
        orderNoteEditText = (EditText) findViewById(R.id.orderNoteEditText);
        selectPaymentTypeTextView = (TextView) findViewById(R.id.selectPaymentTypeTextView);
        googlePayLayout = (LinearLayout) findViewById(R.id.googlePayLayout);
        googlePayImageView = (ImageView) findViewById(R.id.googlePayImageView);
        googlePayTextView = (TextView) findViewById(R.id.googlePayTextView);
        googlePayDividerView = findViewById(R.id.googlePayDividerView);
        paymentOptionRecyclerView = (RecyclerView) findViewById(R.id.paymentOptionRecyclerView);
        addNewCardLayout = (LinearLayout) findViewById(R.id.addNewCardLayout);
        addNewCardImageView = (ImageView) findViewById(R.id.addNewCardImageView);
        addNewCardTextView = (TextView) findViewById(R.id.addNewCardTextView);
        savedCardAlertMainLayout = (FrameLayout) findViewById(R.id.savedCardAlertMainLayout);
        savedCardAlertLayout = (RelativeLayout) findViewById(R.id.savedCardAlertLayout);
        savedCardAlertMessageTextView = (TextView) findViewById(R.id.savedCardAlertMessageTextView);
        savedCardYesTextView = (TextView) findViewById(R.id.savedCardYesTextView);
        savedCardNoTextView = (TextView) findViewById(R.id.savedCardNoTextView);
        activeTaxRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewActiveTax);
        slideMenuTitleTextView.setText(getString(R.string.place_order_title_text));

        // Rows are added later by parsePaymentDetails and recomputed by startCatering, which swaps
        // in a new adapter over the same list.
        cardDetailsAdapter = new PlaceOrderCardDetailAdapter(this, screenWidth, screenHeight, paymentDetails);
        placeOrderListView.setLayoutManager(new LinearLayoutManager(this));
        placeOrderListView.setAdapter(cardDetailsAdapter);

        // The basket list starts empty; handleBasketListResponse or populateBasket fills it before
        // calling notifyDataSetChanged.
        basketAdapter = new BasketAdapter(this, basketProducts, false, screenWidth, screenHeight, PlaceOrderActivity.class.getSimpleName());
        placeOrderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        placeOrderRecyclerView.setAdapter(basketAdapter);
        placeOrderRecyclerView.setNestedScrollingEnabled(false);

        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Created up front so that showLoading only has to show it when the design flag and GIF
        // support are both set.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        //Set the required sizes
        int slideMenuLayoutHeight = (int) (screenHeight * 0.0899);
        // Each size is a fixed fraction of the screen, truncated by the int cast. On a
        // 1080-pixel-wide screen, layoutFixedMargin is (int) 66.636 = 66.
        int layoutFixedMargin = (int) (screenWidth * 0.0617);
        int slideMenuHomeImageSize = (int) (screenWidth * 0.0864);
        int orderContentMargin = (int) (screenHeight * 0.0149);
        int placeOrderPadding = (int) (screenHeight * 0.085);
        int addTipPadding = (int) (screenHeight * 0.04);
        int addTipFixedPadding = (int) (screenWidth * 0.0185);
        int cateringNote = (int) (screenHeight * 0.07);
        int alertMainLayoutMargin = (int) (screenWidth * 0.0741);
        int alertTextFixedPadding = (int) (screenHeight * 0.0149);
        int alertBoxMessageTopMargin = (int) (screenHeight * 0.012);
        int alertBoxFixedMargin = (int) (screenWidth * 0.0494);
        int settingTextViewHeight = (int) (screenHeight * 0.08);
        int allowBoxHeight = (int) (screenHeight * 0.276);
        int settingTextViewWidth = (int) (screenWidth * 0.205);
        int alertBoxMessageTopMargin2 = (int) (screenHeight * 0.0109);
        int cateringNoteHeight = (int) (screenHeight * 0.2239);
        int cateringAddNewCardImageSize = (int) (screenWidth * 0.0494);
        int checkOutFixedPadding = (int) (screenWidth * 0.0988);
        int alertTextViewWidth = (int) (screenWidth * 0.1481);
        int savedCardTextPadding = (int) (screenHeight * 0.0109);
        int savedCardBottomMargin = (int) (screenHeight * 0.0224);
        int checkOutLayoutMargin = (int) (screenHeight * 0.0149);

        //Slide menu layout
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        // Each cast must match the view's parent layout type in the XML; a mismatch throws
        // ClassCastException at startup.
        slideMenuLayoutParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        //Slider menu home (home icon) layout
        LinearLayout.LayoutParams slideMenuHomeImageLayoutParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageLayoutParams.setMargins(layoutFixedMargin, 0, layoutFixedMargin, 0);
        slideMenuHomeImageLayoutParams.width = slideMenuHomeImageSize;
        slideMenuHomeImageLayoutParams.height = slideMenuHomeImageSize;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageLayoutParams);

        //Nested scroll view
        RelativeLayout.LayoutParams orderDetailsContainerLinearLayoutParams = (RelativeLayout.LayoutParams) nestedScrollView.getLayoutParams();
        orderDetailsContainerLinearLayoutParams.setMargins(layoutFixedMargin, 0, layoutFixedMargin, 0);
        nestedScrollView.setLayoutParams(orderDetailsContainerLinearLayoutParams);

        //Order type value layout
        LinearLayout.LayoutParams orderTypeLinearLayoutParams = (LinearLayout.LayoutParams) orderTypeLayout.getLayoutParams();
        orderTypeLinearLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        orderTypeLayout.setLayoutParams(orderTypeLinearLayoutParams);

        //Billing and address layout
        LinearLayout.LayoutParams billingAddressLayoutLayoutParams = (LinearLayout.LayoutParams) billingAddressLayout.getLayoutParams();
        billingAddressLayoutLayoutParams.setMargins(0, 0, 0, orderContentMargin);
        billingAddressLayout.setLayoutParams(billingAddressLayoutLayoutParams);

        //Order time layout
        LinearLayout.LayoutParams orderTimeLayoutParams = (LinearLayout.LayoutParams) orderTimeLayout.getLayoutParams();
        orderTimeLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        orderTimeLayout.setLayoutParams(orderTimeLayoutParams);

        //Sub total layout
        LinearLayout.LayoutParams subTotalLayoutParams = (LinearLayout.LayoutParams) subTotalLayout.getLayoutParams();
        subTotalLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        subTotalLayout.setLayoutParams(subTotalLayoutParams);

        //Discount layout
        LinearLayout.LayoutParams discountLayoutParams = (LinearLayout.LayoutParams) discountLayout.getLayoutParams();
        discountLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        discountLayout.setLayoutParams(discountLayoutParams);

        //deliveryEstimateLayout layout
        LinearLayout.LayoutParams deliveryEstimateLayoutLayoutParams = (LinearLayout.LayoutParams) deliveryEstimateLayout.getLayoutParams();
        deliveryEstimateLayoutLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        deliveryEstimateLayout.setLayoutParams(deliveryEstimateLayoutLayoutParams);

        //tax layout
        LinearLayout.LayoutParams taxLayoutParams = (LinearLayout.LayoutParams) taxLayout.getLayoutParams();
        taxLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        taxLayout.setLayoutParams(taxLayoutParams);

        //tip layout
        LinearLayout.LayoutParams tipLayoutParams = (LinearLayout.LayoutParams) tipLayout.getLayoutParams();
        tipLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        tipLayout.setLayoutParams(tipLayoutParams);

        //Estimate total layout
        LinearLayout.LayoutParams estimateTotalLayoutLayoutParams = (LinearLayout.LayoutParams) estimateTotalLayout.getLayoutParams();
        estimateTotalLayoutLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        estimateTotalLayout.setLayoutParams(estimateTotalLayoutLayoutParams);

        //Order contents textview layout
        LinearLayout.LayoutParams orderContentsTextViewLayoutParams = (LinearLayout.LayoutParams) orderContentsTextView.getLayoutParams();
        orderContentsTextViewLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        orderContentsTextView.setLayoutParams(orderContentsTextViewLayoutParams);

        //Tip value layout
        RelativeLayout.LayoutParams addTipValueTextViewLayoutParams = (RelativeLayout.LayoutParams) tipValueTextView.getLayoutParams();
        // The tip value gets twice the tip button's side padding as its side margins.
        addTipValueTextViewLayoutParams.setMargins((addTipFixedPadding * 2), 0, (addTipFixedPadding * 2), 0);
        tipValueTextView.setLayoutParams(addTipValueTextViewLayoutParams);

        //Add tip text view layout
        RelativeLayout.LayoutParams addTipTextViewLayoutParams = (RelativeLayout.LayoutParams) addTipTextView.getLayoutParams();
        addTipTextViewLayoutParams.height = addTipPadding;
        addTipTextView.setLayoutParams(addTipTextViewLayoutParams);
        addTipTextView.setPadding(addTipFixedPadding, 0, addTipFixedPadding, 0);

        //Place order text view layout
        RelativeLayout.LayoutParams placeOrderTextViewLayoutParams = (RelativeLayout.LayoutParams) placeOrderTextView.getLayoutParams();
        placeOrderTextViewLayoutParams.height = placeOrderPadding;
        placeOrderTextView.setLayoutParams(placeOrderTextViewLayoutParams);

        //cash total value container
        LinearLayout.LayoutParams cashTotalValueContainerRelativeLayoutParams = (LinearLayout.LayoutParams) cashTotalValueContainerRelativeLayout.getLayoutParams();
        cashTotalValueContainerRelativeLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        cashTotalValueContainerRelativeLayout.setLayoutParams(cashTotalValueContainerRelativeLayoutParams);

        //Place order list view
        LinearLayout.LayoutParams placeOrderListViewLayoutParams = (LinearLayout.LayoutParams) placeOrderListView.getLayoutParams();
        placeOrderListViewLayoutParams.setMargins(0, orderContentMargin, 0, 0);
        placeOrderListView.setLayoutParams(placeOrderListViewLayoutParams);

        //Location alert main layout
        RelativeLayout.LayoutParams locationAlertMainLayoutParams = (RelativeLayout.LayoutParams) locationAlertMainLayout.getLayoutParams();
        locationAlertMainLayoutParams.setMargins(alertMainLayoutMargin, alertTextFixedPadding, alertMainLayoutMargin, alertTextFixedPadding);
        locationAlertMainLayout.setLayoutParams(locationAlertMainLayoutParams);

        //Location alert layout
        FrameLayout.LayoutParams locationAlertLayoutLayoutParams = (FrameLayout.LayoutParams) locationAlertLayout.getLayoutParams();
        locationAlertLayoutLayoutParams.height = allowBoxHeight;
        // The alert box uses a fixed height and twice the alert padding above and below.
        locationAlertLayoutLayoutParams.setMargins(alertBoxFixedMargin, alertTextFixedPadding * 2, alertBoxFixedMargin, alertTextFixedPadding * 2);
        locationAlertLayout.setLayoutParams(locationAlertLayoutLayoutParams);

        //Location alert textview layout
        RelativeLayout.LayoutParams locationAlertTextViewLayoutParams = (RelativeLayout.LayoutParams) locationAlertTextView.getLayoutParams();
        locationAlertTextViewLayoutParams.setMargins(0, alertBoxMessageTopMargin * 2, alertBoxFixedMargin, alertBoxMessageTopMargin);
        locationAlertTextView.setLayoutParams(locationAlertTextViewLayoutParams);

        //Location alert message textview layout
        RelativeLayout.LayoutParams locationAlertMessageTextViewLayoutParams = (RelativeLayout.LayoutParams) locationAlertMessageTextView.getLayoutParams();
        locationAlertMessageTextViewLayoutParams.setMargins(alertBoxFixedMargin, 0, alertBoxFixedMargin, alertTextFixedPadding);
        locationAlertMessageTextView.setLayoutParams(locationAlertMessageTextViewLayoutParams);

        //Setting textview layout
        RelativeLayout.LayoutParams settingTextViewLayoutParams = (RelativeLayout.LayoutParams) settingTextView.getLayoutParams();
        settingTextViewLayoutParams.setMargins(alertBoxFixedMargin, alertTextFixedPadding, alertBoxFixedMargin * 3, alertTextFixedPadding * 2);
        settingTextViewLayoutParams.width = settingTextViewWidth;
        settingTextViewLayoutParams.height = settingTextViewHeight;
        settingTextView.setLayoutParams(settingTextViewLayoutParams);
        settingTextView.setPadding(0, alertBoxMessageTopMargin2 / 2, 0, alertBoxMessageTopMargin2 / 2);

        //cancel textview layout
        RelativeLayout.LayoutParams cancelTextViewLayoutParams = (RelativeLayout.LayoutParams) cancelTextView.getLayoutParams();
        cancelTextViewLayoutParams.setMargins(alertBoxFixedMargin * 3, alertTextFixedPadding, alertBoxFixedMargin, alertTextFixedPadding * 2);
        cancelTextViewLayoutParams.width = settingTextViewWidth;
        cancelTextViewLayoutParams.height = settingTextViewHeight;
        cancelTextView.setLayoutParams(cancelTextViewLayoutParams);
        cancelTextView.setPadding(0, alertBoxMessageTopMargin2 / 2, 0, alertBoxMessageTopMargin2 / 2);

        // Only the catering layout adds space below the store name.
        if (isMMProvider) {

            //Store name layout
            LinearLayout.LayoutParams storeNameTextViewLayoutParams = (LinearLayout.LayoutParams) storeNameTextView.getLayoutParams();
            storeNameTextViewLayoutParams.setMargins(0, 0, 0, orderContentMargin);
            storeNameTextView.setLayoutParams(storeNameTextViewLayoutParams);
        }

        //Catering num of guest layout
        LinearLayout.LayoutParams noOfGuestLayoutParams = (LinearLayout.LayoutParams) noOfGuestLayout.getLayoutParams();
        noOfGuestLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        noOfGuestLayout.setLayoutParams(noOfGuestLayoutParams);

        //Catering order note layout
        LinearLayout.LayoutParams orderNoteTextViewLayoutParams = (LinearLayout.LayoutParams) orderNoteTextView.getLayoutParams();
        orderNoteTextViewLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        orderNoteTextView.setLayoutParams(orderNoteTextViewLayoutParams);

        //Catering order note edit text layout
        LinearLayout.LayoutParams orderNoteEditTextViewLayoutParams = (LinearLayout.LayoutParams) orderNoteEditText.getLayoutParams();
        orderNoteEditTextViewLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        orderNoteEditTextViewLayoutParams.height = cateringNoteHeight;
        orderNoteEditText.setLayoutParams(orderNoteEditTextViewLayoutParams);
        orderNoteEditText.setPadding((layoutFixedMargin / 2), orderContentMargin, (layoutFixedMargin / 2), cateringNote / 2);

        //Select Payment type text view layout
        LinearLayout.LayoutParams selectPaymentTypeTextViewTextViewLayoutParams = (LinearLayout.LayoutParams) selectPaymentTypeTextView.getLayoutParams();
        selectPaymentTypeTextViewTextViewLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        selectPaymentTypeTextView.setLayoutParams(selectPaymentTypeTextViewTextViewLayoutParams);

        //Google pay layout
        LinearLayout.LayoutParams googlePayLayoutLayoutParams = (LinearLayout.LayoutParams) googlePayLayout.getLayoutParams();
        googlePayLayoutLayoutParams.setMargins(0, 0, 0, orderContentMargin / 2);
        googlePayLayout.setLayoutParams(googlePayLayoutLayoutParams);

        //Google pay image layout
        LinearLayout.LayoutParams googlePayImageLayoutParams = (LinearLayout.LayoutParams) googlePayImageView.getLayoutParams();
        googlePayImageLayoutParams.width = slideMenuHomeImageSize;
        googlePayImageLayoutParams.height = slideMenuHomeImageSize;
        googlePayImageView.setLayoutParams(googlePayImageLayoutParams);

        //Google pay textview layout
        LinearLayout.LayoutParams googlePayTextViewLayoutParams = (LinearLayout.LayoutParams) googlePayTextView.getLayoutParams();
        googlePayTextViewLayoutParams.setMargins((layoutFixedMargin / 2), 0, layoutFixedMargin, 0);
        googlePayTextView.setLayoutParams(googlePayTextViewLayoutParams);

        //Add new card layout
        LinearLayout.LayoutParams addNewCardLayoutParams = (LinearLayout.LayoutParams) addNewCardLayout.getLayoutParams();
        addNewCardLayoutParams.setMargins(0, orderContentMargin, 0, orderContentMargin);
        addNewCardLayout.setLayoutParams(addNewCardLayoutParams);

        //Add new card image layout
        LinearLayout.LayoutParams addNewCardImageLayoutParams = (LinearLayout.LayoutParams) addNewCardImageView.getLayoutParams();
        // The chained assignment makes the icon square.
        addNewCardImageLayoutParams.height = addNewCardImageLayoutParams.width = cateringAddNewCardImageSize;
        addNewCardImageView.setLayoutParams(addNewCardImageLayoutParams);

        //Add new card textview layout
        LinearLayout.LayoutParams addNewCardTextViewLayoutParams = (LinearLayout.LayoutParams) addNewCardTextView.getLayoutParams();
        addNewCardTextViewLayoutParams.setMargins((layoutFixedMargin / 2), 0, layoutFixedMargin, 0);
        addNewCardTextView.setLayoutParams(addNewCardTextViewLayoutParams);

        //Saved card alert layout
        FrameLayout.LayoutParams savedCardAlertLayoutParams = (FrameLayout.LayoutParams) savedCardAlertLayout.getLayoutParams();
        savedCardAlertLayoutParams.setMargins(checkOutFixedPadding, 0, checkOutFixedPadding, 0);
        savedCardAlertLayout.setLayoutParams(savedCardAlertLayoutParams);
        savedCardAlertLayout.setPadding((layoutFixedMargin * 2), 0, (layoutFixedMargin * 2), 0);

        //Saved card alert mesage layout
        RelativeLayout.LayoutParams savedCardAlertMessageTextViewLayoutParams = (RelativeLayout.LayoutParams) savedCardAlertMessageTextView.getLayoutParams();
        savedCardAlertMessageTextViewLayoutParams.setMargins(0, checkOutLayoutMargin * 2, 0, 0);
        savedCardAlertMessageTextView.setLayoutParams(savedCardAlertMessageTextViewLayoutParams);
        savedCardAlertMessageTextView.setText("Are you sure you want pay ending in 4111?");

        //Saved card Yes  layout
        RelativeLayout.LayoutParams savedCardYesTextViewLayoutParams = (RelativeLayout.LayoutParams) savedCardYesTextView.getLayoutParams();
        savedCardYesTextViewLayoutParams.setMargins(checkOutFixedPadding, checkOutLayoutMargin * 2, 0, savedCardBottomMargin);
        savedCardYesTextViewLayoutParams.width = alertTextViewWidth;
        savedCardYesTextView.setLayoutParams(savedCardYesTextViewLayoutParams);
        savedCardYesTextView.setPadding(0, savedCardTextPadding, 0, savedCardTextPadding);

        //Saved card No  layout
        RelativeLayout.LayoutParams savedCardNoTextViewLayoutParams = (RelativeLayout.LayoutParams) savedCardNoTextView.getLayoutParams();
        savedCardNoTextViewLayoutParams.setMargins(0, checkOutLayoutMargin * 2, checkOutFixedPadding, savedCardBottomMargin);
        savedCardNoTextViewLayoutParams.width = alertTextViewWidth;
        savedCardNoTextView.setLayoutParams(savedCardNoTextViewLayoutParams);
        savedCardNoTextView.setPadding(0, savedCardTextPadding, 0, savedCardTextPadding);

        // Each id registered here needs a matching branch in onClick; a click whose id matches no
        // branch does nothing.
        slideMenuImageView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);
        addTipTextView.setOnClickListener(this);
        placeOrderTextView.setOnClickListener(this);
        settingTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        googlePayLayout.setOnClickListener(this);
        addNewCardLayout.setOnClickListener(this);
        savedCardYesTextView.setOnClickListener(this);
        savedCardNoTextView.setOnClickListener(this);

        //Set the right font type
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, orderTypeTitleTextView, orderTypeValueTextView, billingAddressTextView, orderTimeTitleTextView, orderTimeValueTextView,
                subTotalTitleTextView, subTotalValueTextView, discountTitleTextView, discountValueTextView,
                deliveryEstimateTitleTextView, deliveryEstimateValueTextView, taxTitleTextView, taxValueTextView, tipTitleTextView, addTipTextView,
                storeNameTextView, cashTotalTextView, cashTotalValueTextView, streetBuildingTextView, countryZipTextView, otherInstructionTextView,
                locationAlertMessageTextView, orderNoteEditText, googlePayTextView, savedCardAlertMessageTextView);

        //Set the right font type
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, placeOrderTextView, cancelTextView, settingTextView, locationAlertTextView, savedCardYesTextView, savedCardNoTextView);

        //Set the right font type
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, tipValueTextView, estimateTotalValueTextView, estimateTotalTextView, storeNameTextView,
                orderContentsTextView, orderSummaryTextView, orderNoteTextView, selectPaymentTypeTextView, addNewCardTextView);

        //Slide Menu text view
        slideMenuImageView.setVisibility(View.GONE);
        // Only the home icon is visible; going back uses the system button.
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // MM: the basket is the saved catering basket and is shown at once, since onResume does
        // not fetch for MM without OpenDining. The payment list holds one fixed saved-card entry
        // with one icon.
        if (isMMProvider) {
            if (intent != null) {
                store = (Store) intent.getSerializableExtra(STORE_ARG);
            }
            basket = Utils.retriveMnCreateBasket();
            populateBasket(basket);

            int[] imageArray = {R.drawable.catering_master_card_icon};
            ArrayList<String> cardList = new ArrayList<>();
            cardList.add("Master Card Ending with 4111");
            CateringSavedCardsAdapter cateringSavedCardsAdapterCategoriesAdapter = new CateringSavedCardsAdapter(this,
                    screenWidth, screenHeight, imageArray, cardList);
            paymentOptionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            paymentOptionRecyclerView.setAdapter(cateringSavedCardsAdapterCategoriesAdapter);
            paymentOptionRecyclerView.setNestedScrollingEnabled(false);
            paymentOptionRecyclerView.setVisibility(View.VISIBLE);

        } else {
            // Other providers: the extras decide which payment fields are set. Each
            // parsePaymentDetails call appends rows, so row order follows the order of these
            // checks.
            if (intent != null) {
                giftCardSuffix = intent.getStringExtra(GIFT_CARD_SUFFIX_VALUE);
                creditCardSuffix = intent.getStringExtra(CREDIT_CARD_SUFFIX_VALUE);
                screenType = intent.getStringExtra(SCREEN_TYPE);
                isOnlyCash = intent.getBooleanExtra("isOnlyCash", false);
                isOnlyGift = intent.getBooleanExtra("IsOnlyGift", false);
                // The CASH screen type comes from the multiple-payment and single-payment entry
                // points; only the multiple one supplies these two strings.
                if (screenType != null && screenType.equalsIgnoreCase(CASH)) {
                    multiplePaymentDetails = intent.getStringExtra("multiplePaymentDetails");
                    multiplePaymentDetails2 = intent.getStringExtra("multiplePaymentDetails2");
                    parsePaymentDetails(multiplePaymentDetails);
                    parsePaymentDetails(multiplePaymentDetails2);
                }
                if (isOnlyCash) {
                    singlePaymentDetails = intent.getStringExtra("SinglePaymentDetails");
                    parsePaymentDetails(singlePaymentDetails);
                }
                if (isOnlyGift) {
                    giftCardDetails = intent.getStringExtra("GiftCardDetails");
                    parsePaymentDetails(giftCardDetails);
                }
                // Credit card path: any multiple details are parsed before the card's own
                // accounts, so their rows come first in the list that startCatering walks.
                if (intent.getBooleanExtra(IS_CREDIT_CARD, false)) {
                    paymentType = "creditCard";
                    store = (Store) intent.getSerializableExtra(STORE_ARG);
                    isNewCard = intent.getBooleanExtra(IS_NEW_CARD_ARG, false);
                    accounts = (Accounts) intent.getSerializableExtra(ACCOUNT_ARG);
                    cardInfo = (CardDetailsActivity.CardInfo) intent.getSerializableExtra(CARD_INFO_ARG);
                    paymentMethodKeys.add("Credit Card");
                    List cardSuffixes = new ArrayList<String>();
                    String creditCardDetails = null;
                    if (isNewCard) {
                        newCreditCardDetails = intent.getStringExtra("NewCreditCardDetails");
                        multiplePaymentDetails = intent.getStringExtra("multiplePaymentDetails");
                        parsePaymentDetails(multiplePaymentDetails);
                        creditCardDetails = newCreditCardDetails;
                    } else {
                        oldCreditCardDetails = intent.getStringExtra("OldCreditCardDetails");
                        multiplePaymentDetails = intent.getStringExtra("multiplePaymentDetails");
                        parsePaymentDetails(multiplePaymentDetails);
                        creditCardDetails = oldCreditCardDetails;
                    }
                    parsePaymentDetails(creditCardDetails);
                    String cardSuffix;
                    // A saved account supplies its suffix. Otherwise the last four characters of
                    // the entered number are used: "12345678" gives "5678", and a number of three
                    // characters or fewer is kept whole.
                    if (accounts != null) {
                        cardSuffix = accounts.getCardSuffix();
                    } else {
                        cardSuffix = cardInfo.getCardNumber();
                        if (cardSuffix.length() > 3) {
                            int end = cardSuffix.length();
                            int start = end - 4;
                            cardSuffix = cardSuffix.substring(start, end);
                        }
                    }
                    cardSuffixes.add(cardSuffix);
                    cardSuffixMap.put(paymentMethodKeys.get(0), cardSuffixes);
                    // savedCardList becomes the same list object stored in cardSuffixMap.
                    savedCardList = (ArrayList<String>) cardSuffixes;
                } else {
                    // Gift-only payments build the type label from Utils.getLastFourNumber on the
                    // gift card suffix; every other payment reaching this branch is labelled
                    // "cash".
                    if (isOnlyGift) {
                        paymentType = "Gift Card Ending with ****" + Utils.getLastFourNumber(giftCardSuffix);
                    } else {
                        paymentType = "cash";
                    }
                    store = (Store) intent.getSerializableExtra(STORE_ARG);
                    isNewGiftCard = intent.getBooleanExtra(IS_NEW_GIFT_CARD, false);
                    giftCardInfo = (GiftCardActivity.GiftCardInfo) intent.getSerializableExtra(GIFT_CARD_INFO_ARG);
                    intent.getBooleanExtra(IS_CREDIT_CARD, false);
                    payableAmount = intent.getDoubleExtra(PAYABLE_TOTAL, 0);
                    giftBalance = intent.getDoubleExtra(GIFT_BALANCE_ARG, 0);
                    giftCardNumber = intent.getStringExtra(GIFT_CARD_NUMBER);
                    // For example, a payable total of 30.00 and a balance of 12.50 give 17.50; a
                    // balance above the total gives a negative value.
                    remainingAmount = payableAmount - giftBalance;
                    accounts = (Accounts) intent.getSerializableExtra(ACCOUNT_ARG);
                }
            }

            // Shows the rows that parsePaymentDetails added above.
            cardDetailsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the indicator first. A pending back or home still navigates after a failed request,
     * including a failed tip removal, so an error does not block leaving. Without a pending
     * navigation, the service error is shown.
     */
    @Override
    public void onError(Object error, String tagName) {
        hideLoading();
        if (exitOnBack) {
            exitOnBack = false;
            super.onBackPressed();
        } else if (goHomeOnBack) {
            goHomeOnBack = false;
            Utils.showHomeScreen(this);
        } else {
            tagName.equalsIgnoreCase("post_orders_display_tag");
            Utils.showServiceErrorMessage(this, error);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 256:
                // binarySearch needs a sorted array. PERMISSION_DENIED is -1 and
                // PERMISSION_GRANTED is 0, so [0, -1] sorts to [-1, 0] and the denial is found. An
                // empty result array finds nothing and counts as granted.
                Arrays.sort(grantResults);
                // True if this array contains the given value, false otherwise.
                boolean isFound = Arrays.binarySearch(grantResults, PackageManager.PERMISSION_DENIED) >= 0;
                if (isFound) {
                    Utils.showToastMessage(this, "Location permission is needed to elvetro");
                } else {
                    // Uses the order saved from the multiple-submit reply; with none saved,
                    // nothing happens.
                    if (submitOrder != null) {
                        startTrip(submitOrder.getId(), submitOrder.getReadyTime());
                    }
                }
                break;
        }
    }

    /**
     * Hides the indicator for every reply before routing on the tag name; tags not listed here are
     * ignored.
     */
    @Override
    public <T> void onResponse(T response, String tagName) {
        String log = " Place order response: " + response.toString() + " ,tagName: " + tagName;
        hideLoading();
        switch (tagName) {
            // Fresh basket from the list request made in onResume.
            case "get_basket_list_tag":
                handleBasketListResponse(response.toString());
                break;

            // Clears the stored cost and multiple details and opens the confirmation with the
            // order, products, basket, store and basket id. The basket keys are cleared only
            // afterwards, because the id is read for the extra first.
            case "submit_basket_tag":
                preferencesManager.setStringValue("basketCost", "");
                preferencesManager.setStringValue("multiplePaymentDetails", "");
                try {
                    SubmitOrder submitOrder = SubmitOrderJSON.fromJSON(new JSONObject(response.toString()));
                    Intent submitOrderIntent = new Intent(PlaceOrderActivity.this, OrderPlacedActivity.class);
                    submitOrderIntent.putExtra(SUBMIT_ORDER_ARG, submitOrder);
                    submitOrderIntent.putExtra(BASKET_PRODUCT, (Serializable) basketProducts);
                    submitOrderIntent.putExtra(BASKET_ARG, basket);
                    submitOrderIntent.putExtra("store", store);
                    submitOrderIntent.putExtra("BasketID", getBasketId());
                    startActivity(submitOrderIntent);
                    clearBasketPreferences();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "submit_basket_multiple_tag":
                // A trip starts only with the feature flag on, a non-empty usage token, an
                // "elvetro" order mode and location permission. Missing permission returns here,
                // so the confirmation is not opened, and the order stays in submitOrder for
                // onRequestPermissionsResult.
                Utils.clearSelectedGiftCardAmount();
                preferencesManager.setStringValue("basketCost", "");
                try {
                    submitOrder = SubmitOrderJSON.fromJSON(new JSONObject(response.toString()));
                    if (getResources().getBoolean(R.bool.olo_elvetro_feature_enabled)) {
                        if (!TextUtils.isEmpty(getString(R.string.olo_elvetro_usage_token))) {
                            //Check our order type
                            if (!TextUtils.isEmpty(orderMode)) {
                                if (orderMode.equalsIgnoreCase("elvetro")) {
                                    if (Utils.isLocationPermissionsEnabled(this)) {
                                        if (submitOrder != null) {
                                            // This path passes getOloId as the trip's order id.
                                            startTrip(String.valueOf(submitOrder.getOloId()), submitOrder.getReadyTime());
                                        }
                                    } else {
                                        //Location permission is missing
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    Intent submitOrderIntent = new Intent(PlaceOrderActivity.this, OrderPlacedActivity.class);
                    submitOrderIntent.putExtra(SUBMIT_ORDER_ARG, submitOrder);
                    submitOrderIntent.putExtra(BASKET_PRODUCT, (Serializable) basketProducts);
                    submitOrderIntent.putExtra(BASKET_ARG, basket);
                    submitOrderIntent.putExtra("store", store);
                    submitOrderIntent.putExtra("BasketID", getBasketId());
                    startActivity(submitOrderIntent);
                    clearBasketPreferences();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // OpenDining returns a session token here. The token is used with the basket id to
            // request the order details, whose reply is routed by its own tag.
            case "submit_orders_multiple_tag":
                String multipleOrder = response.toString();
                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optString gives "" when the reply has no token.
                String sessionToken = responseObject.optString("token");

                apiService.makeGetOrderDetilsListOD(getBasketId(), sessionToken);
                break;

            // A pending back or home wins and navigates now that the tip is cleared. Otherwise the
            // returned basket replaces the current one and the summary is rebuilt; parse errors
            // are printed and ignored.
            case "add_tip_tag":
                String tipResponse = response.toString();
                hideLoading();
                if (exitOnBack) {
                    exitOnBack = false;
                    super.onBackPressed();
                } else if (goHomeOnBack) {
                    goHomeOnBack = false;
                    Utils.showHomeScreen(this);
                } else {
                    if (!TextUtils.isEmpty(tipResponse)) {
                        try {
                            basket = CreateBasketJSON.fromJSON(new JSONObject(tipResponse));
                            populateBasket(basket);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // The reply is the updated catering basket. It is saved as the MM basket before
            // navigation, so the saved copy no longer carries the tip. The summary is rebuilt only
            // while the current provider is MM.
            case "delete_basket_item_tag":
                String deleteResponse = response.toString();
                hideLoading();
                if (!TextUtils.isEmpty(deleteResponse)) {
                    JSONObject tempObject = null;
                    try {
                        tempObject = new JSONObject(deleteResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CreateBasket mCreateBasket = CreateBasketJSON.fromJSON(tempObject);
                    Utils.saveMmCreateBasketResponse(this, mCreateBasket);
                    if (exitOnBack) {
                        exitOnBack = false;
                        super.onBackPressed();
                    } else if (goHomeOnBack) {
                        goHomeOnBack = false;
                        Utils.showHomeScreen(this);
                    } else {
                        ApiProvider.getInstance();
                        ApiProvider.Provider apiCurrentProvider = ApiProvider.getApiCurrentProvider();
                        if (apiCurrentProvider == ApiProvider.Provider.MM) {
                            populateBasket(mCreateBasket);
                        }
                    }
                }
                break;

            case "post_orders_list_tag":
                handleBasketListResponse(response.toString());
                break;

            // Same finish as submit_basket_tag: the confirmation opens with the basket id read
            // before the keys are cleared.
            case "post_orders_display_tag":
                String orders = response.toString();

                preferencesManager.setStringValue("basketCost", "");
                preferencesManager.setStringValue("multiplePaymentDetails", "");
                try {
                    SubmitOrder submitOrder = SubmitOrderJSON.fromJSON(new JSONObject(response.toString()));
                    Intent submitOrderIntent = new Intent(PlaceOrderActivity.this, OrderPlacedActivity.class);
                    submitOrderIntent.putExtra(SUBMIT_ORDER_ARG, submitOrder);
                    submitOrderIntent.putExtra(BASKET_PRODUCT, (Serializable) basketProducts);
                    submitOrderIntent.putExtra(BASKET_ARG, basket);
                    submitOrderIntent.putExtra("store", store);
                    submitOrderIntent.putExtra("BasketID", getBasketId());
                    startActivity(submitOrderIntent);
                    clearBasketPreferences();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Turns one billing accounts string into display rows appended to paymentDetails.
     * creditcardonfile becomes "Credit Card" with creditCardSuffix, cash becomes "Cash", and
     * creditcard keeps its raw type and the account's own card number. Any other method becomes
     * "Gift Card" with giftCardSuffix. For example, {"billingmethod":"cash","amount":"5"} becomes
     * {"cardType":"Cash","cardNumber":"","amount":"5"}.
     */
    private void parsePaymentDetails(String details) {
        // Null or empty input adds no rows, which covers extras that the entry point did not send.
        if (details == null || details.isEmpty()) {
            return;
        }

        try {
            JSONArray detailsArray = new JSONArray(details);
            if (detailsArray.length() > 0) {
                for (int index = 0; index < detailsArray.length(); index++) {
                    JSONObject detailObject = detailsArray.optJSONObject(index);
                    String cardType = detailObject.optString("billingmethod");
                    String cardSuffix = detailObject.optString("cardnumber");
                    // optString returns "" for a missing field, so an account without
                    // billingmethod falls into the gift card case.
                    if (cardType.equalsIgnoreCase("cash") || cardType.equalsIgnoreCase("creditcard")
                            || cardType.equalsIgnoreCase("creditcardonfile")) {
                        if (cardType.equalsIgnoreCase("creditcardonfile")) {
                            cardType = "Credit Card";
                            if (creditCardSuffix == null || creditCardSuffix.isEmpty()) {
                                cardSuffix = "";
                            } else {
                                cardSuffix = creditCardSuffix;
                            }
                        }
                    } else {
                        cardType = "Gift Card";
                        if (giftCardSuffix == null || giftCardSuffix.isEmpty()) {
                            cardSuffix = "";
                        } else {
                            cardSuffix = giftCardSuffix;
                        }
                    }

                    if (cardType.equalsIgnoreCase("cash")) {
                        cardType = "Cash";
                    }

                    JSONObject json = new JSONObject();
                    json.put("cardType", cardType);
                    json.put("cardNumber", cardSuffix);
                    json.put(AMOUNT, detailObject.optString(AMOUNT));

                    paymentDetails.add(json);
                }
            }
        } catch (JSONException e) {
            // A parse failure keeps the rows added before it.
            e.printStackTrace();
        }
    }

    /**
     * Recomputes each row's amount against the basket total after every basket refresh. With one
     * row, that row gets the whole total. With several, other card types keep their requested
     * amount, a gift card capped at the total, and add it to a running count. Cash and Credit Card
     * rows get the total minus the count so far, so their position in the list matters.
     */
    private void startCatering(CreateBasket basket) {
        if (paymentDetails != null && !paymentDetails.isEmpty()) {
            // The list is copied and cleared so the rows can be re-added to the same list the
            // adapter holds; repeated calls therefore do not duplicate rows.
            List<JSONObject> paymentDetailsCopy = new ArrayList<>(paymentDetails);
            paymentDetails.clear();
            // Total 25.00 with [Gift Card 10, Cash]: the gift card keeps 10, the count becomes 10,
            // and Cash gets 15.0. With a gift card of 40 instead, it is capped to 25 and Cash gets
            // 0.
            int paymentCount = paymentDetailsCopy.size();
            double countedAmount = 0.0;
            for (JSONObject detailObject : paymentDetailsCopy) {
                try {
                    String cardType = detailObject.optString("cardType");
                    // With several payments, other cards keep their amount (a gift card at most the basket total);
                    // cash and credit card get the total minus the amounts counted so far
                    if (paymentCount != 1 && (TextUtils.isEmpty(cardType) || !cardType.equalsIgnoreCase("Cash"))
                            && !cardType.equalsIgnoreCase("Credit Card")) {
                        String amount = detailObject.optString(AMOUNT);
                        double cardAmount = parseAmount(basket.getTotal());
                        double requestedAmount;
                        if (!TextUtils.isEmpty(amount)) {
                            requestedAmount = parseAmount(amount);
                        } else {
                            requestedAmount = 0.0;
                        }
                        // Only gift cards are capped; any other non-cash type, including a raw
                        // "creditcard" row, keeps its requested amount even above the total.
                        if (cardType.equalsIgnoreCase("Gift Card") && requestedAmount > cardAmount) {
                            detailObject.put(AMOUNT, cardAmount);
                        } else {
                            cardAmount = requestedAmount;
                        }
                        countedAmount += cardAmount;
                    } else {
                        // Stored as a double, while rows that are not rewritten keep their
                        // original amount string.
                        detailObject.put(AMOUNT, parseAmount(basket.getTotal()) - countedAmount);
                    }
                    paymentDetails.add(detailObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A new adapter over the same list replaces the one created in onCreate.
            cardDetailsAdapter = new PlaceOrderCardDetailAdapter(this, screenWidth, screenHeight, paymentDetails);
            placeOrderListView.setLayoutManager(new LinearLayoutManager(this));
            placeOrderListView.setAdapter(cardDetailsAdapter);
        }
    }

    /**
     * Empty replies are ignored. The basket is shown first, then the product list is refilled; an
     * empty product list clears the items and leaves the store name as it was. Any exception
     * during parsing or display is printed, and the screen keeps whatever was set before the
     * failure.
     */
    private void handleBasketListResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                basket = CreateBasketJSON.fromJSON(new JSONObject(response));
                populateBasket(basket);
                basketProducts.clear();
                List<BasketProduct> products = basket.getProducts();
                if (products != null && !products.isEmpty()) {
                    storeNameTextView.setText(store.getName());
                    basketProducts.addAll(products);
                }
                basketAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the whole summary from a basket. orderMode is derived first because the address, MM
     * and elvetro checks compare it. Amounts are parsed with Double.parseDouble, so subtotal,
     * total, tip and, outside MM, sales tax must be numeric strings. Payment rows are recomputed
     * through startCatering on every call, and the MM or standard layout is chosen here.
     */
    private void populateBasket(CreateBasket basket) {
        if (isODEnabled) {
            orderMode = basket.getOrderType();
            if (orderMode.equalsIgnoreCase("takeout")) {
                orderMode = "Pickup";
            }
        } else {
            orderMode = basket.getDeliveryMode();
        }
        // Capitalises the first letter: "delivery" becomes "Delivery" and "pickUp" becomes
        // "PickUp". A null, empty or one-character mode becomes "".
        orderMode = TextUtils.isEmpty(orderMode) ? "" : (orderMode.length() > 1) ? orderMode.substring(0, 1).toUpperCase() + orderMode.substring(1) : "";
        orderTypeValueTextView.setText(orderMode);
        // OpenDining delivery shows the stored address list. Each entry overwrites the fields, so
        // the last entry is both the one shown and the one sent with the submit.
        if (isODEnabled) {
            if (basket.getOrderType().equalsIgnoreCase("Delivery")) {
                billingAddressLayout.setVisibility(View.VISIBLE);
                List<ODAddress> orderAddress = preferencesManager.getListValueOD("DeliveryAddress");
                for (int index = 0; index < orderAddress.size(); index++) {
                    deliveryAddress = orderAddress.get(index).getAddress();
                    deliveryAddressLine2 = orderAddress.get(index).getAddress_line_2();
                    deliveryZip = orderAddress.get(index).getZip();
                    streetBuildingTextView.setText(deliveryAddress);
                    countryZipTextView.setText(deliveryAddressLine2 + " " + deliveryZip);
                }
            } else {
                billingAddressLayout.setVisibility(View.GONE);
            }
        } else {
            // "delivery" and "dispatch" both show the street, then the building when set, joined
            // with a comma and ending in a comma, plus city and zip. Special instructions are
            // shown only when present. Other modes leave the address layout's visibility
            // unchanged.
            if (orderMode.equalsIgnoreCase("delivery")) {
                billingAddressLayout.setVisibility(View.VISIBLE);
                String address = TextUtils.isEmpty(basket.getDeliveryBuilding()) ? basket.getDeliveryStreetaddress() + "," : basket.getDeliveryStreetaddress() + ", " + basket.getDeliveryBuilding() + ",";
                streetBuildingTextView.setText(address);
                String countryZip = basket.getDeliveryCity() + ", " + basket.getDeliveryZipcode();
                countryZipTextView.setText(countryZip);
                if (!TextUtils.isEmpty(basket.getDeliverySpecialinstructions())) {
                    otherInstructionTextView.setVisibility(View.VISIBLE);
                    otherInstructionTextView.setText(basket.getDeliverySpecialinstructions());
                } else {
                    otherInstructionTextView.setVisibility(View.GONE);
                }

            } else if (orderMode.equalsIgnoreCase("dispatch")) {
                orderTypeValueTextView.setText("Delivery");
                billingAddressLayout.setVisibility(View.VISIBLE);
                String address = TextUtils.isEmpty(basket.getDeliveryBuilding()) ? basket.getDeliveryStreetaddress() + "," : basket.getDeliveryStreetaddress() + ", " + basket.getDeliveryBuilding() + ",";
                streetBuildingTextView.setText(address);
                String countryZip = basket.getDeliveryCity() + ", " + basket.getDeliveryZipcode();
                countryZipTextView.setText(countryZip);
                if (!TextUtils.isEmpty(basket.getDeliverySpecialinstructions())) {
                    otherInstructionTextView.setVisibility(View.VISIBLE);
                    otherInstructionTextView.setText(basket.getDeliverySpecialinstructions());
                } else {
                    otherInstructionTextView.setVisibility(View.GONE);
                }
            }
        }
        // Kept for AddTipActivity, which receives it as the subtotal.
        subTotal = basket.getSubTotal();
        subTotalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(subTotal)));
        estimateTotalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getTotal())));

        // The hand-off charge line appears only for a non-empty, non-zero amount.
        if (!TextUtils.isEmpty(basket.getCustomerHandOffCharge()) && (Double.parseDouble(basket.getCustomerHandOffCharge())) != Double.parseDouble("0") && (Double.parseDouble(basket.getCustomerHandOffCharge())) != Double.parseDouble("0.00")) {
            deliveryEstimateLayout.setVisibility(View.VISIBLE);
            deliveryEstimateDividerView.setVisibility(View.VISIBLE);
            deliveryEstimateValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getCustomerHandOffCharge())));
        } else {
            deliveryEstimateLayout.setVisibility(View.GONE);
            deliveryEstimateDividerView.setVisibility(View.GONE);
        }
        // Stores the total as the balance payable and flags the payment option screen for a
        // refresh.
        Utils.saveBalancePayable(String.valueOf(basket.getTotal()));
        Utils.saveIsNeedToRefreshPaymentOptionScreen(true);
        if (!isODEnabled) {
            if (!TextUtils.isEmpty(basket.getDiscount()) && (Double.parseDouble(basket.getDiscount()) != Double.parseDouble("0"))) {
                discountLayout.setVisibility(View.VISIBLE);
                discountDividerView.setVisibility(View.VISIBLE);
                discountValueTextView.setText("- " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getDiscount())));
            } else {
                discountLayout.setVisibility(View.GONE);
                discountDividerView.setVisibility(View.GONE);
            }
        } else {
            // OpenDining shows coupon discounts. Each coupon overwrites the line, so the last
            // coupon decides whether it is shown; with no coupons, the line keeps its previous
            // state.
            List<Coupon> coupon = basket.getCoupons();
            for (int i = 0; i < coupon.size(); i++) {
                if (!TextUtils.isEmpty
                        (String.valueOf(coupon.get(i).getDiscount())) && (String.valueOf(coupon.get(i).getDiscount()) != null) && !(String.valueOf(coupon.get(i).getDiscount())).equalsIgnoreCase("0")) {
                    discountLayout.setVisibility(View.VISIBLE);
                    discountDividerView.setVisibility(View.VISIBLE);
                    discountValueTextView.setText("- " + Utils.convertToTwoDecimalWithDollarSymbol(Double.valueOf(coupon.get(i).getDiscount())));
                } else {
                    discountLayout.setVisibility(View.GONE);
                    discountDividerView.setVisibility(View.GONE);
                }
            }
        }

        // Both branches recompute payment rows. The button reads as "remove tip" for a non-zero
        // tip, which matches onClick sending a clearing request instead of opening AddTipActivity.
        tip = basket.getTip();
        if (Double.parseDouble(basket.getTip()) != Double.parseDouble("0")) {
            tipValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(tip)));
            addTipTextView.setText(getString(R.string.place_order_remove_tip_text));
            startCatering(basket);
        } else {
            tipValueTextView.setText("");
            startCatering(basket);

            addTipTextView.setText(getString(R.string.place_order_add_tip_text));
        }

        if (isMMProvider) {
            //Work only for MM Catering
            orderMode = (orderMode.equals("PickUp")) ? "Pickup" : orderMode;
            // Capitalisation can produce "PickUp", which is shown as "Pickup". The time then comes
            // from the OpenDining time or from the catering time wanted, formatted by Utils.
            orderTypeValueTextView.setText(orderMode);
            String dateAndTime;
            if (isODEnabled) {
                dateAndTime = String.valueOf(basket.getTime());

            } else {
                dateAndTime = basket.getTimeWanted();

            }
            String cateringTimeDetails = Utils.getCateringTimeDetails(this, dateAndTime);
            (orderTimeValueTextView).setText(cateringTimeDetails);

            // An empty or null guest count leaves the previous text, but the guest row is shown
            // either way.
            String gstNumbers = basket.getNumberOfGuests();

            if (gstNumbers != null) {
                if (!gstNumbers.isEmpty()) {
                    noOfGuestValueTextView.setText(gstNumbers);
                }
            }
            // MM shows the catering block and hides the place-order button, so this screen's
            // button cannot reach submitBasket for MM.
            noOfGuestLayout.setVisibility(View.VISIBLE);
            noOfGuestDividerView.setVisibility(View.VISIBLE);
            cateringDetailsLayout.setVisibility(View.VISIBLE);
            placeOrderTextView.setVisibility(View.GONE);
            //Set To Enable To DISPLAY Order Note
            if (getResources().getBoolean(R.bool.is_catering_order_note_enabled)) {
                orderNoteTextView.setVisibility(View.VISIBLE);
                orderNoteEditText.setVisibility(View.VISIBLE);
            } else {
                orderNoteTextView.setVisibility(View.GONE);
                orderNoteEditText.setVisibility(View.GONE);
            }

            //Set To Enable To DISPLAY Google Pay
            if (getResources().getBoolean(R.bool.is_catering_google_pay_enabled)) {
                googlePayLayout.setVisibility(View.VISIBLE);
                googlePayDividerView.setVisibility(View.VISIBLE);
            } else {
                googlePayLayout.setVisibility(View.GONE);
                googlePayDividerView.setVisibility(View.GONE);
            }

            //Set To Enable To DISPLAY Tip
            tipEnabled = getResources().getBoolean(R.bool.is_catering_tip_enabled);
            if (tipEnabled) {
                tipLayout.setVisibility(View.VISIBLE);
                tipDividerView.setVisibility(View.VISIBLE);
            } else {
                tipLayout.setVisibility(View.GONE);
                tipDividerView.setVisibility(View.GONE);
            }

            // Products are replaced only when the basket has some; otherwise the previous list
            // stays.
            List<BasketProduct> products = basket.getProducts();
            if (products != null && !products.isEmpty()) {
                storeNameTextView.setText(store.getName());
                basketProducts.clear();
                basketProducts.addAll(products);
            }
            //Enable or disable tax
            if (basket.getSalesTax() != null && Double.parseDouble(basket.getSalesTax()) != Double.parseDouble("0")) {
                taxLayout.setVisibility(View.VISIBLE);
                taxDividerView.setVisibility(View.VISIBLE);
                taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getSalesTax())));
            } else {
                taxLayout.setVisibility(View.GONE);
                taxDividerView.setVisibility(View.GONE);
            }

            basketAdapter.notifyDataSetChanged();

        } else {

            // Other providers hide the catering parts and show the place-order button. The tax
            // line keeps its layout visibility, and only its text is updated.
            noOfGuestLayout.setVisibility(View.GONE);
            noOfGuestDividerView.setVisibility(View.GONE);
            cateringDetailsLayout.setVisibility(View.GONE);
            googlePayLayout.setVisibility(View.GONE);
            googlePayDividerView.setVisibility(View.GONE);
            placeOrderTextView.setVisibility(View.VISIBLE);

            taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getSalesTax())));
            // For example, an ASAP basket with a lead time of "15" shows "ASAP (15 mins
            // estimated)"; an empty or missing lead time shows "ASAP".
            if (basket.getTimeMode() != null && basket.getTimeMode().equalsIgnoreCase("asap")) {
                String leadTimeString = basket.getLeadTimeEstimateMinutes();
                if (leadTimeString != null) {
                    if (leadTimeString.length() > 0) {
                        orderTimeValueTextView.setText("ASAP"
                                + " (" + leadTimeString + " mins estimated)");
                    } else {
                        orderTimeValueTextView.setText("ASAP");
                    }
                } else {
                    orderTimeValueTextView.setText("ASAP");
                }

            } else if (basket.getTimeMode() != null && (basket.getTimeMode().equalsIgnoreCase("Later") || basket.getTimeMode().equalsIgnoreCase("advance"))) {
                // Later and advance times are expected as "yyyyMMdd HH:mm"; an empty or missing
                // value shows nothing.
                String laterTimeString = basket.getTimeWanted();
                if (laterTimeString != null) {
                    if (laterTimeString.length() > 0) {
                        setLaterTimeFormat(laterTimeString);
                    } else {
                        orderTimeValueTextView.setText("");
                    }
                } else {
                    orderTimeValueTextView.setText("");
                }
            } else if (isODEnabled) {
                // OpenDining has no time mode. "now" shows the ASAP lead time. "later" converts
                // the order date and ETA, given as "MM/dd/yyyy hh:mm a", to the "yyyyMMdd HH:mm"
                // form that setLaterTimeFormat reads; a failed conversion returns null and leaves
                // the time text unchanged.
                if (basket.getOrderingFor().equalsIgnoreCase("now")) {
                    String asapLeadTime = String.valueOf(basket.getAsap_lead_time());
                    if (asapLeadTime != null) {
                        if (asapLeadTime.length() > 0) {
                            orderTimeValueTextView.setText("ASAP" + " (" + asapLeadTime + " mins estimated)");
                        }
                    }
                } else if (basket.getOrderingFor().equalsIgnoreCase("later")) {
                    String orderingTime = setLaterTimeFormatOD(basket.getOrderDate() + " " + basket.getEta());
                    if (orderingTime != null) {
                        if (!orderingTime.equalsIgnoreCase("null")) {
                            if (orderingTime.length() > 0) {
                                setLaterTimeFormat(orderingTime);
                            }
                        }

                    }
                }


                // OpenDining lists each tax in its own recycler view when any exist, and hides the
                // list otherwise.
                if (basket.getTaxes().size() > 0) {
                    activeTaxRecyclerView.setVisibility(View.VISIBLE);
                    ODActiveTaxAdapter activeTaxAdapter = new ODActiveTaxAdapter(this, basket.getTaxes(), screenWidth, screenHeight, false);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    activeTaxRecyclerView.setLayoutManager(layoutManager);
                    activeTaxRecyclerView.setAdapter(activeTaxAdapter);
                    activeTaxRecyclerView.setNestedScrollingEnabled(false);

                } else {
                    activeTaxRecyclerView.setVisibility(View.GONE);
                }
            }

            // Tips need the restaurant's support flag to be exactly true; without a restaurant,
            // the previous value of tipEnabled is kept.
            if (restaurant != null) {
                tipEnabled = (restaurant.getSupportsTip() == null || !restaurant.getSupportsTip()) ? false : true;
            }

            // The tip row is shown only when both the restaurant and the basket allow tips.
            if (tipEnabled && basket.isAllowsTip()) {
                tipLayout.setVisibility(View.VISIBLE);
                tipDividerView.setVisibility(View.VISIBLE);
            } else {
                tipLayout.setVisibility(View.GONE);
                tipDividerView.setVisibility(View.GONE);
            }

            Double giftCardBalanceDouble = Double.parseDouble("0");
            Double totalValueInDouble = Double.parseDouble("0");

            try {
                if (Utils.isSelectedGiftCardAmountAvailable()) {
                    giftCardBalanceDouble = Double.parseDouble(Utils.getSelectedGiftCardAmount());
                }
                totalValueInDouble = Double.parseDouble(basket.getTotal());
            } catch (Exception e) {
                e.printStackTrace();
            }

            taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getSalesTax())));
            // Redraws the payment rows with the amounts startCatering computed for this basket.
            cardDetailsAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Registers this device with the elvetro SDK and starts a trip to the store's site for the
     * given order. The trip-success handler then hooks up the arrival events and stores
     * "curbStart".
     */
    private void startTrip(String orderId, String readyTime) {
        String extRef = "";
        if (restaurant != null) {
            extRef = restaurant.getExtRef();
        }

        // Success shows nothing; failure shows the SDK's error code in a toast.
        Action1<com.elvetro.sdk.event.Event> TrackingIdentifierEventListener = new Action1<com.elvetro.sdk.event.Event>() {
            @Override
            public void call(com.elvetro.sdk.event.Event response) {
                if (response.status == Status.SUCCESS) {
                    String successMessage = String.format("Register Tracking Identifier successful");

                } else if (response.status == Status.FAILURE) {
                    com.elvetro.sdk.CSErrorCode err = (com.elvetro.sdk.CSErrorCode) response.object;
                    String errMessage = String.format("Failure in Registering Tracking Identifier due to: %s", err);
                    Utils.showToastMessage(PlaceOrderActivity.this, errMessage);
                }
            }
        };
        // The device's ANDROID_ID is registered as the tracking identifier.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Observable<com.elvetro.sdk.event.Event> observable1 = CSUserSession.getInstance().getEventBus().getObservable(com.elvetro.sdk.event.Path.USER, com.elvetro.sdk.event.Type.REGISTER_TRACKING_ID);
        // Any earlier registration listener is dropped, so a second startTrip call does not leave
        // two listeners. The new one is subscribed before the registration call is made.
        if (trackingIdSubscription != null) {
            trackingIdSubscription.unsubscribe();
        }
        trackingIdSubscription = observable1.subscribe(TrackingIdentifierEventListener);
        CSUserSession.getInstance().registerTrackingIdentifier(android_id);
        Observable<com.elvetro.sdk.event.Event> observable = CSUserSession.getInstance().getEventBus().getObservable(com.elvetro.sdk.event.Path.USER, com.elvetro.sdk.event.Type.REGISTER_TRACKING_ID);


        Action1<com.elvetro.sdk.event.Event> StartTripEventListener = new Action1<com.elvetro.sdk.event.Event>() {
            @Override
            public void call(com.elvetro.sdk.event.Event vse) {
                if (vse.status == Status.SUCCESS) {
                    String message = String.format("Start Trip to Site successful");
                    PlaceOrderCanNotifyHelper(PlaceOrderActivity.this);
                    PlaceOrderArrivalHelper(PlaceOrderActivity.this);
                    AppUtil.saveBoolToPrefs(PlaceOrderActivity.this, "curbStart", true);
                } else if (vse.status == Status.FAILURE) {
                    com.elvetro.sdk.CSErrorCode err = (com.elvetro.sdk.CSErrorCode) vse.object;
                    String errorMessage = String.format("Failure in Start Trip to site due to: %s", err);
                    Utils.showToastMessage(PlaceOrderActivity.this, errorMessage);
                }
                // One answer per trip start: the listener goes once it has it, even after this
                // screen is gone, so the arrival listeners are still hooked up.
                if (tripSubscription != null) {
                    tripSubscription.unsubscribe();
                }
            }
        };

        String firstName1, lastName1;
        // Signed-in names come from AppUtil preferences and guest names from this screen's
        // preferences. A missing part becomes "", so a first name alone gives that name followed
        // by a space.
        firstName1 = (signedIn) ? AppUtil.getStringToPrefs(PlaceOrderActivity.this, "userFirstName") : preferencesManager.getStringValue(FIRST_NAME);
        lastName1 = (signedIn) ? AppUtil.getStringToPrefs(PlaceOrderActivity.this, "userLastName") : preferencesManager.getStringValue(LAST_NAME);
        String name = (TextUtils.isEmpty(firstName1)) ? "" : firstName1;
        String lastNameString = (TextUtils.isEmpty(lastName1)) ? "" : lastName1;
        String fullName = name + " " + lastNameString;
        com.elvetro.sdk.model.CSUserInfo userInfo;
        // Contact details follow the same signed-in or guest split. The vehicle make and model
        // come from Utils, and the fourth field is null.
        userInfo = new com.elvetro.sdk.model.CSUserInfo(fullName,
                ((signedIn) ? getEmailAddress() : preferencesManager.getStringValue(EMAIL_ADDRESS)),
                ((signedIn) ? getPhoneNumber() : preferencesManager.getStringValue(CONTACT_NUMBER))
                , null, Utils.getVehicleMake(), Utils.getVehicleModel());
        CSUserSession.getInstance().setUserInfo(userInfo);

        String convertedDateCS = Utils.convertDate(readyTime);
        Observable<com.elvetro.sdk.event.Event> observable3 = CSUserSession.getInstance().getEventBus().getObservable(com.elvetro.sdk.event.Path.USER, com.elvetro.sdk.event.Type.START_TRIP);
        // As with registration, an earlier start-trip listener is dropped before subscribing, so
        // only one waits for the result.
        if (tripSubscription != null) {
            tripSubscription.unsubscribe();
        }
        tripSubscription = observable3.subscribe(StartTripEventListener);
        // Sent once the user info is set and the result listener subscribed. The site id is the
        // configured prefix, an underscore, then the restaurant's external reference. Prefix "ABC" and reference "12" give "ABC_12". With no restaurant, it ends in
        // a bare underscore.
        CSUserSession.getInstance().startTripToSiteWithIdentifier(getString(R.string.olo_elvetro_site_prefix_value) + "_" + extRef, orderId);
    }

    // Subscribes to the elvetro notification that the user can be monitored at the site
    static void PlaceOrderCanNotifyHelper(PlaceOrderActivity activity) {
        CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.CAN_NOTIFY_MONITORING_USER_AT_SITE)
                .subscribe(new PlaceOrderNotifyListener(activity));
    }

    // Subscribes once to the elvetro arrival and approach events of the trip
    static void PlaceOrderArrivalHelper(PlaceOrderActivity activity) {
        Action1<Event> arrivedAtSiteListener = new PlaceOrderArrivalListener(activity);
        Action1<Event> approachingSiteListener = new PlaceOrderApproachListener(activity);
        // Each event gets a listener only when there is none or the old one has ended, so repeated
        // successful trips do not stack listeners. Being static, the helper reaches the activity's
        // private fields through the instance passed in.
        if (activity.arrivedAtSiteSubscription == null || activity.arrivedAtSiteSubscription.isUnsubscribed()) {
            activity.arrivedAtSiteSubscription = CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.ARRIVED_AT_SITE)
                    .subscribe(arrivedAtSiteListener);
        }
        if (activity.approachingSiteSubscription == null || activity.approachingSiteSubscription.isUnsubscribed()) {
            activity.approachingSiteSubscription = CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.APPROACHING_SITE)
                    .subscribe(approachingSiteListener);
        }
    }


    /**
     * Mirrors showLoading's choice of indicator. Clearing progressDialog makes the next
     * showLoading build a fresh dialog; when nothing is showing, this does nothing.
     */
    private void hideLoading() {
        if (design1Enabled && gifAvailable) {
            if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                validSelectionDialog.dismiss();
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // Refetches the basket on every resume, including the return from AddTipActivity and from
        // location settings. OpenDining switches the provider and uses its own list request. MM
        // without OpenDining fetches nothing and relies on the saved basket. Without network an
        // alert is shown.
        if (isODEnabled) {
            if (Utils.isNetworkAvailable(this)) {
                showLoading();
                String basketIdValue = getBasketId();
                ApiProvider.getInstance();
                ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                apiService.makeBasketListRequestOD(basketIdValue);
            } else {
                Utils.showInternetConnectionAlertMsg(this);
            }
        } else if (!isMMProvider) {
            if (Utils.isNetworkAvailable(this)) {
                showLoading();
                String basketId = getBasketId();
                apiService.makeBasketListRequest(basketId);
            } else {
                Utils.showInternetConnectionAlertMsg(this);
            }
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The trip subscription is not ended here; it unsubscribes itself once it receives its
        // first event.
        if (trackingIdSubscription != null) {
            trackingIdSubscription.unsubscribe();
        }
        // The static field is cleared only if it still holds this activity's view.
        if (savedCardAlertMainLayout != null && savedCardAlertMainLayout == findViewById(R.id.savedCardAlertMainLayout)) {
            savedCardAlertMainLayout = null;
        }
        super.onDestroy();
    }

    /**
     * Reformats "yyyyMMdd HH:mm" into "MMM dd @ hh:mm a" in the order time field; a 17:30 time
     * shows as "05:30 PM" after the month abbreviation and day. Month names and the AM/PM marker
     * follow the default locale. Text that does not parse leaves the field unchanged.
     */
    public void setLaterTimeFormat(String orderTimeValue) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");//input format
        SimpleDateFormat op = new SimpleDateFormat("MMM dd");//date output format
        SimpleDateFormat opp = new SimpleDateFormat("hh:mm a");//time output format
        try {
            Date date = simpleDateFormat.parse(orderTimeValue);
            String orderDate = op.format(date);
            String orderTime = opp.format(date);//time in 12 hours with AM or PM label
            String orderDetails = orderDate + " @ " + orderTime;
            orderTimeValueTextView.setText(orderDetails);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts "MM/dd/yyyy hh:mm a" to "yyyyMMdd HH:mm", so 05:30 PM becomes 17:30 with the date
     * fields reordered. It returns null when the text does not parse, and populateBasket skips a
     * null result.
     */
    public String setLaterTimeFormatOD(String orderTimeValue) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");//input format
        SimpleDateFormat op = new SimpleDateFormat("yyyyMMdd HH:mm");//output format
        String result = null;
        try {
            Date date = sdf.parse(orderTimeValue);
            result = op.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;

    }
}
