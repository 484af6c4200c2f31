/*
 * Collects the customer's phone number before an order is placed, then forwards the payment data
 * it was started with to PlaceOrderActivity. onCreate sizes the views from the screen dimensions
 * and attaches a watcher that inserts brackets, a space and a dash as digits are typed. It then
 * fills the field from the number saved in preferences under "MobileNumber", or, when none is
 * saved and open dining is off, asks the server through ApiService; the reply is handled by
 * handleContactDetailsResult via onResponse or onError. onCreate also copies the incoming intent
 * extras into fields, choosing the credit-card or gift-card group by the IsCreditCard flag. When
 * continue is tapped, onClick checks the number, saves it, and rebuilds a PlaceOrderActivity
 * intent from those fields for the cash, credit-card or gift-card route.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the click listener for the header and continue views, and as the NetworkListener that
 * ApiService reports back to.
 */
public class PhoneNumberActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

    /**
     * Intent extra keys: onCreate reads them from the launching intent, and onClick writes them
     * again on the intent sent to PlaceOrderActivity, so renaming one breaks both hand-offs.
     */
    public static final String IS_NEW_CARD_ARG = "IsNewCard";
    public static final String IS_NEW_GIFT_CARD = "IsNewGiftCard";
    public static final String CARD_INFO_ARG = "CardInfo";
    public static final String GIFT_CARD_INFO_ARG = "GiftCardInfo";
    public static final String IS_CREDIT_CARD = "IsCreditCard";
    public static final String ACCOUNT_ARG = "Account";
    public static final String STORE_ARG = "Store";
    public static final String PAYABLE_TOTAL = "payableTotal";
    public static final String GIFT_CARD_NUMBER = "GiftCardNumber";
    public static final String GIFT_BALANCE_ARG = "giftBalance";
    public static final Object GIFT_CARD_DETAILS = "GiftCardDetails";
    public static final String GIFT_CARD_PIN_NUMBER = "GiftCardPinNumber";
    public static final String CREDIT_CARD_SUFFIX_VALUE = "creditCardSuffixValue";
    public static final String GIFT_CARD_SUFFIX_VALUE = "giftCardSuffixValue";
    public static final String SCREEN_TYPE = "ScreenType";
    public static final String CASH = "Cash";
    /**
     * Created on first use, when a contact lookup starts without the animated dialog, and set back
     * to null once it is dismissed.
     */
    private ProgressDialog progressDialog;
    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView;
    TextView slideMenuTitleTextView;
    ImageView slideMenuHomeImageView;
    TextView subTitleTextView;
    TextView description1TextView;
    TextView description2TextView;
    ImageView phoneImageView;
    EditText phoneNumberEditText;
    TextView continueTextView;

    //Global Variables
    private boolean isCreditCard;
    private String giftCardNumber;
    private boolean isNewGiftCard;
    private double payableTotal;
    private String giftCardPinNumber;
    private double giftBalance;
    private String oldCreditCardDetails;
    private String newCreditCardDetails;
    private String giftCardDetails;
    private boolean onlyGift;
    /**
     * Start out empty, but onCreate overwrites them with whatever the intent holds, which is null
     * when the extra is absent.
     */
    private String giftCardSuffixValue = "", creditCardSuffixValue = "";
    private String screenType;
    private boolean onlyCash;
    private String singlePaymentDetails;
    private Store store;
    private boolean isNewCard;
    private CardDetailsActivity.CardInfo cardInfo;
    private Accounts account;
    private GiftCardActivity.GiftCardInfo giftCardInfo;
    /**
     * Pixel size of the screen, read once in onCreate and used for the proportional sizing there.
     */
    int screenWidth, screenHeight;//screen width n height
    com.jalvivio.client.android.app.orderahead.helper.PreferencesManager preferencesManager;
    ApiService apiService;
    boolean gifAvailable;
    /**
     * Animated loading dialog, used in place of progressDialog when design1Enabled and
     * gifAvailable are both true; it is nulled after its first dismissal.
     */
    Dialog validSelectionDialog;
    boolean design1Enabled;
    /**
     * Payment strings for the Cash screen type; the first one is also read on the credit-card
     * route.
     */
    private String multiplePaymentDetails, multiplePaymentDetails2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_phone_number);
        // Must be set before the phone-number lookup later in onCreate, which reads the saved
        // number through it.
        preferencesManager = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // This activity is passed as the NetworkListener, so server replies come back to
        // onResponse and onError, together with this class's simple name.
        apiService = new ApiService(this, this, getClass().getSimpleName());
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        subTitleTextView=(TextView) findViewById(R.id.subTitleTextView);
        description1TextView = (TextView) findViewById(R.id.description1TextView);
        description2TextView = (TextView) findViewById(R.id.description2TextView);
        phoneImageView = (ImageView) findViewById(R.id.phoneImageView);
        phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        continueTextView = (TextView) findViewById(R.id.continueTextView);

        slideMenuTitleTextView.setText(getString(R.string.phone_number_title_text));
        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Built here but shown only when no number is saved and the animated design is active.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        //size views relative to the screen
        int slideMenuLayoutHeight = (int) (0.0899 * screenHeight);
        // Each size is a fraction of the screen in pixels, truncated by the int cast; on a
        // 1080×1920 screen the header is 172 px tall (0.0899 × 1920 = 172.6) and the phone image
        // is 279 px square (0.2586 × 1080 = 279.3).
        int slideMenuImageViewMargin = (int) (0.037 * screenWidth);
        int slideMenuHomeImageViewLayoutSize = (int) (0.0864 * screenWidth);
        int description1TextViewTopMargin = (int) (0.015 * screenHeight);
        int imageviewSize = (int) (0.2586 * screenWidth);
        int continueTextViewHeight = (int) (0.0821 * screenHeight);
        int imageviewTopMargin = (int) (0.07 * screenHeight);
        int editviewTopMargin = (int) (0.08 * screenHeight);
        int editviewWidth = (int) (0.764 * screenWidth);

        // These casts depend on each view's parent in the layout: LinearLayout for all of them
        // except the continue button, whose parent is a RelativeLayout. Changing a parent type in
        // the XML makes the cast throw ClassCastException.
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);
        LinearLayout.LayoutParams slideMenuHomeImageViewParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageViewParams.setMargins(slideMenuImageViewMargin, 0, slideMenuImageViewMargin, 0);
        slideMenuHomeImageViewParams.width = slideMenuHomeImageViewLayoutSize;
        slideMenuHomeImageViewParams.height = slideMenuHomeImageViewLayoutSize;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageViewParams);
        LinearLayout.LayoutParams description1TextViewParams = (LinearLayout.LayoutParams) description1TextView.getLayoutParams();
        description1TextViewParams.setMargins(0, description1TextViewTopMargin, 0, 0);
        description1TextView.setLayoutParams(description1TextViewParams);
        LinearLayout.LayoutParams phoneImageViewParams = (LinearLayout.LayoutParams) phoneImageView.getLayoutParams();
        phoneImageViewParams.setMargins(0, imageviewTopMargin, 0, 0);
        phoneImageViewParams.width = imageviewSize;
        phoneImageViewParams.height = imageviewSize;
        phoneImageView.setLayoutParams(phoneImageViewParams);
        LinearLayout.LayoutParams phoneNumberEditTextParams = (LinearLayout.LayoutParams) phoneNumberEditText.getLayoutParams();
        phoneNumberEditTextParams.setMargins(0, editviewTopMargin, 0, 0);
        phoneNumberEditTextParams.width = editviewWidth;
        phoneNumberEditText.setLayoutParams(phoneNumberEditTextParams);
        RelativeLayout.LayoutParams continueTextViewParams = (RelativeLayout.LayoutParams) continueTextView.getLayoutParams();
        continueTextViewParams.height = continueTextViewHeight;
        continueTextView.setLayoutParams(continueTextViewParams);

        slideMenuImageView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);
        continueTextView.setOnClickListener(this);

        //for Spacing
        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            // Stretches the title glyphs horizontally by 20% when the resource flag asks for
            // letter spacing.
            slideMenuTitleTextView.setTextScaleX(1.2f);
        }

        //change font for textviews
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, continueTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, description1TextView, description2TextView,subTitleTextView,phoneNumberEditText);
        // The header shows the home button only; the back button stays hidden.
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        //Limit the phone number length
        phoneNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.number_of_digits_for_phone))});

        //Format the phone number with brackets, space and dashes while typing
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Reads the field rather than s. Each setText below re-enters this method with the
                // new text, and those nested calls finish the formatting.
                String text = phoneNumberEditText.getText().toString();
                int count = phoneNumberEditText.getText().length();
                // Nothing is inserted while the text ends with a separator, for example after
                // backspacing "(555) 1" to "(555) ", so the user can delete the separator.
                if (text.endsWith("-")) {
                    return;
                } else if (text.endsWith(" ")) {
                    return;
                }

                // Trace for typing 5551234567: "5" becomes "(5"; "(5551" (count 5) becomes
                // "(555)1", and the nested call at count 6 adds the space to give "(555) 1";
                // "(555) 1234" (count 10) becomes "(555) 123-4".
                if (count == 1) {
                    if (!text.contains("(")) {
                        // The mark goes before the last character so the typed digit stays last,
                        // and the cursor is moved back to the end.
                        phoneNumberEditText.setText(new StringBuilder(text).insert(text.length() - 1, "(").toString());
                        phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                        return;
                    }
                } else if (count == 5) {
                    // The contains check stops a second bracket when the length falls back to 5
                    // while deleting, as with "(555)".
                    if (!text.contains(")")) {
                        phoneNumberEditText.setText(new StringBuilder(text).insert(text.length() - 1, ")").toString());
                        phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                        return;
                    }
                } else if (count == 6) {
                    // Adds a space before the sixth character, for example "(555)1" becomes "(555)
                    // 1". The ends-with-space return above stops the nested call from adding
                    // another.
                    phoneNumberEditText.setText(new StringBuilder(text).insert(text.length() - 1, " ").toString());
                    phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                    return;
                } else if (count == 10) {
                    // Ten characters without a dash is either typed text like "(555) 1234" or ten
                    // bare digits set at once; the bracket tells the two apart.
                    if (!text.contains("-")) {
                        if (!text.contains("(")) {
                            // Bare digits: "5551234567" becomes "(555) 123-4567". Each insert
                            // index already counts the characters added before it.
                            text = new StringBuilder(text).insert(0, "(").insert(4, ")").insert(5, " ").insert(9, "-").toString();
                            phoneNumberEditText.setText(text);
                            phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                            return;
                        } else {
                            // Typed text: "(555) 1234" becomes "(555) 123-4".
                            phoneNumberEditText.setText(new StringBuilder(text).insert(text.length() - 1, "-").toString());
                            phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                            return;
                        }
                    }
                } else if (count == 15) {
                    // Only text that already holds a dash gets another one before its last
                    // character, for example "(555) 123-45678" becomes "(555) 123-4567-8".
                    if (text.contains("-")) {
                        phoneNumberEditText.setText(new StringBuilder(text).insert(text.length() - 1, "-").toString());
                        phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                        return;
                    }
                } else if (count == 18) {
                    // Same rule at eighteen characters; this branch has no return and simply ends
                    // the method.
                    if (text.contains("-")) {
                        phoneNumberEditText.setText(new StringBuilder(text).insert(text.length() - 1, "-").toString());
                        phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                    }
                }
            }
        });

        //get phone number
        if (Utils.isNetworkAvailable(this) || !getPhoneNumber().equalsIgnoreCase("")) {
            getPhoneNumber();
            if (getPhoneNumber().equalsIgnoreCase("")) {
                // When the open-dining flag is on, no lookup is made and the field stays empty.
                if (!getResources().getBoolean(R.bool.is_open_dining_enabled)) {
                    // The indicator chosen here must match the one handleContactDetailsResult
                    // dismisses, which uses the same design1Enabled && gifAvailable test.
                    if (design1Enabled && gifAvailable) {
                        if (validSelectionDialog != null) {
                            validSelectionDialog.show();
                        }
                    } else {
                        // Failures while showing the dialog are caught and logged, so they do not
                        // stop the request below.
                        try {
                            if (progressDialog == null) {
                                progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                            } else{
                                progressDialog.show();
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    // The reply is handled when onResponse or onError receives the tag
                    // "get_contact_details_tag".
                    apiService.getContactDetailsForUsers(Utils.getAuthToken(PhoneNumberActivity.this));
                }
            } else {
                String phoneNumber = getPhoneNumber();
                // Saved numbers are formatted in US style. setText then runs the watcher, which
                // acts only at lengths 1, 5, 6, 10, 15 and 18, and never on text that ends with a
                // separator.
                String phoneNo = PhoneNumberUtils.formatNumber(phoneNumber, "US");

                phoneNumberEditText.setText(phoneNo);
                // Moves the cursor to the end so typing continues after the prefilled number.
                if (phoneNumberEditText.getText().length() > 0)
                    phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }

        //get payment intent
        Intent intent = getIntent();
        // Extras are copied into fields here and forwarded by onClick. Absent extras give false,
        // 0.0 or null.
        if (intent != null) {
            isCreditCard = intent.getBooleanExtra(IS_CREDIT_CARD, false);
            screenType = intent.getStringExtra(SCREEN_TYPE);
            onlyCash = intent.getBooleanExtra("isOnlyCash", false);
            onlyGift = intent.getBooleanExtra("IsOnlyGift", false);

            if (onlyCash) {
                singlePaymentDetails = intent.getStringExtra("SinglePaymentDetails");
            }
            // ScreenType may be absent, hence the null check before comparing it with Cash.
            if (screenType != null && screenType.equalsIgnoreCase(CASH)) {
                multiplePaymentDetails = intent.getStringExtra("multiplePaymentDetails");
                multiplePaymentDetails2 = intent.getStringExtra("multiplePaymentDetails2");
            }

            if (onlyGift) {
                giftCardDetails = intent.getStringExtra("GiftCardDetails");
            }

            // IsCreditCard picks which group of extras is read; the store is read on both routes.
            if (isCreditCard)//payment with Credit card
            {
                store = (Store) intent.getSerializableExtra(STORE_ARG);
                isNewCard = intent.getBooleanExtra(IS_NEW_CARD_ARG, false);

                if (isNewCard) {
                    cardInfo = (CardDetailsActivity.CardInfo) intent.getSerializableExtra(CARD_INFO_ARG);
                    newCreditCardDetails = intent.getStringExtra("NewCreditCardDetails");
                } else {
                    account = (Accounts) intent.getSerializableExtra(ACCOUNT_ARG);
                    oldCreditCardDetails = intent.getStringExtra("OldCreditCardDetails");
                }

                // Read for both new and saved cards. On a Cash screen that is also a credit-card
                // flow, this replaces the value read above.
                multiplePaymentDetails = intent.getStringExtra("multiplePaymentDetails");
            } else//payment with Gift card
            {
                store = (Store) intent.getSerializableExtra(STORE_ARG);
                isNewGiftCard = intent.getBooleanExtra(IS_NEW_GIFT_CARD, false);
                giftCardInfo = (GiftCardActivity.GiftCardInfo) intent.getSerializableExtra(GIFT_CARD_INFO_ARG);
                isCreditCard = intent.getBooleanExtra(IS_CREDIT_CARD, false);
                payableTotal = intent.getDoubleExtra(PAYABLE_TOTAL, 0.00);
                giftBalance = intent.getDoubleExtra(GIFT_BALANCE_ARG, 0.00);
                giftCardNumber = intent.getStringExtra(GIFT_CARD_NUMBER);
                giftCardPinNumber = intent.getStringExtra(GIFT_CARD_PIN_NUMBER);
            }
            // Read on every route; null when the extra is absent, which replaces the empty
            // defaults.
            giftCardSuffixValue = intent.getStringExtra(GIFT_CARD_SUFFIX_VALUE);
            creditCardSuffixValue = intent.getStringExtra(CREDIT_CARD_SUFFIX_VALUE);
        }
    }

    /**
     * Returns the number saved under "MobileNumber", or "" when none is stored; saveContactDetails
     * writes the same key.
     */
    public String getPhoneNumber() {
        return preferencesManager.getStringValue("MobileNumber");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Commits at once, so a later launch of this screen finds the number and skips the server
     * lookup.
     */
    public void saveContactDetails(String mobileNumber) {
        preferencesManager.setStringValue("MobileNumber", mobileNumber);
    }

    @RequiresApi(api = 21)
    @Override
    public <T> void onResponse(T object, String reference) {
        // Only the contact-details tag is handled; replies under other tags are ignored.
        switch (reference) {
            case "get_contact_details_tag":
                handleContactDetailsResult(object.toString(), false);
                break;
        }
    }

    @RequiresApi(api = 21)
    private void handleContactDetailsResult(String object, boolean isError) {
        if (design1Enabled && gifAvailable) {
            if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                validSelectionDialog.dismiss();
                // Nulled after dismissal, so this activity instance does not show the dialog
                // again.
                validSelectionDialog = null;
            }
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
        if (!isError) {
            if (!TextUtils.isEmpty(object)) {

                try {
                    // Expects a JSON object whose "contactdetails" string is the number. A missing
                    // key or bad JSON throws; the exception is logged, nothing is saved and the
                    // field is left unchanged.
                    JSONObject jsonObject = new JSONObject(object);
                    String contactNumber = jsonObject.getString("contactdetails");
                    // Saved before it is displayed, so the next visit uses the stored number
                    // instead of calling the server.
                    saveContactDetails(contactNumber);

                    // The saved-number path in onCreate always formats for US, but this one uses
                    // the device's country code.
                    String phoneNumber = PhoneNumberUtils.formatNumber(contactNumber, Locale.getDefault().getCountry());
                    phoneNumberEditText.setText(phoneNumber);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // An error body may be JSON with a "message" field; optString gives "" when that field
            // is absent.
            if (object != null && object.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    String message = jsonObject.optString("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Reached only when the error body is empty.
            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = 21)
    @Override
    public void onError(Object object, String reference) {
        switch (reference) {
            case "get_contact_details_tag":
                handleContactDetailsResult(object.toString(), true);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slideMenuImageView:
                onBackPressed();
                break;


            case R.id.slideMenuCartImageView:
                break;


            case R.id.slideMenuHomeImageView:
                Utils.showHomeScreen(this);
                break;

            case R.id.continueTextView:
                // String.valueOf turns the Editable into its plain text.
                String contactNumber = String.valueOf(phoneNumberEditText.getText());
                // Removing the brackets, space and dash turns "(555) 123-4567" into "5551234567".
                String mobileNumber = PhoneNumberUtils.stripSeparators(contactNumber);
                // First check: all-letter input, or a length outside 6 to 13, gets the
                // valid-number message. For example "555123" (length 6) passes this check.
                if (Pattern.matches("[a-zA-Z]+", mobileNumber) || mobileNumber.length() < 6 || mobileNumber.length() > 13) {
                    Toast.makeText(PhoneNumberActivity.this, getString(R.string.enter_valid_phone_number), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Second check demands exactly ten characters, so "555123" is rejected here with a
                // different message and only ten-character input is saved.
                if (mobileNumber.length() != 10) {
                    Utils.showToastMessage(this, "Invalid phone number");
                    return;
                }

                // The stripped digits are saved, not the formatted text, so onCreate formats them
                // again on the next visit.
                saveContactDetails(mobileNumber);

                // A Cash screen type takes precedence over the card flags. Otherwise IsCreditCard
                // picks the credit-card or gift-card extras, matching what onCreate read for that
                // route.
                if (!TextUtils.isEmpty(screenType) && screenType.equalsIgnoreCase(CASH)) {
                    Intent placeOrderIntent = new Intent(PhoneNumberActivity.this, PlaceOrderActivity.class);
                    placeOrderIntent.putExtra(STORE_ARG, store);
                    placeOrderIntent.putExtra(SCREEN_TYPE, CASH);
                    placeOrderIntent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                    placeOrderIntent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
                    if (screenType.equalsIgnoreCase(CASH)) {
                        placeOrderIntent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                        placeOrderIntent.putExtra("multiplePaymentDetails2", multiplePaymentDetails2);
                    }
                    if (onlyCash) {
                        placeOrderIntent.putExtra("SinglePaymentDetails", singlePaymentDetails);
                        placeOrderIntent.putExtra("isOnlyCash", true);
                    }
                    startActivity(placeOrderIntent);
                } else {
                    if (isCreditCard)//payment with Credit card
                    {
                        Intent placeOrderIntent = new Intent(PhoneNumberActivity.this, PlaceOrderActivity.class);
                        placeOrderIntent.putExtra(STORE_ARG, store);
                        placeOrderIntent.putExtra(IS_NEW_CARD_ARG, isNewCard);
                        placeOrderIntent.putExtra(IS_CREDIT_CARD, isCreditCard);
                        placeOrderIntent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                        placeOrderIntent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
                        if (isNewCard) {
                            placeOrderIntent.putExtra(CARD_INFO_ARG, cardInfo);
                            placeOrderIntent.putExtra("NewCreditCardDetails", newCreditCardDetails);
                            // Added only when present, since the launching intent may not have
                            // carried it.
                            if (multiplePaymentDetails != null)
                                placeOrderIntent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                        } else {
                            placeOrderIntent.putExtra(ACCOUNT_ARG, account);
                            placeOrderIntent.putExtra("OldCreditCardDetails", oldCreditCardDetails);
                            if (multiplePaymentDetails != null)
                                placeOrderIntent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                        }
                        startActivity(placeOrderIntent);
                    } else//payment with gift card
                    {
                        Intent placeOrderIntent = new Intent(PhoneNumberActivity.this, PlaceOrderActivity.class);
                        placeOrderIntent.putExtra(PAYABLE_TOTAL, payableTotal);
                        placeOrderIntent.putExtra(STORE_ARG, store);
                        placeOrderIntent.putExtra(IS_NEW_GIFT_CARD, isNewGiftCard);
                        placeOrderIntent.putExtra(GIFT_CARD_INFO_ARG, giftCardInfo);
                        // The gift-card route always sends IsCreditCard as false.
                        placeOrderIntent.putExtra(IS_CREDIT_CARD, false);
                        placeOrderIntent.putExtra(GIFT_BALANCE_ARG, giftBalance);
                        placeOrderIntent.putExtra(GIFT_CARD_NUMBER, giftCardNumber);
                        placeOrderIntent.putExtra(GIFT_CARD_PIN_NUMBER, giftCardPinNumber);
                        placeOrderIntent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                        placeOrderIntent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
                        if (onlyGift) {
                            placeOrderIntent.putExtra("GiftCardDetails", giftCardDetails);
                            placeOrderIntent.putExtra("IsOnlyGift", onlyGift);
                        }
                        startActivity(placeOrderIntent);
                    }
                }
                break;

        }
    }
}
