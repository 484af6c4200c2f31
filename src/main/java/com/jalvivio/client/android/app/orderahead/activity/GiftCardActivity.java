/*
 * Lets the user pay for a basket with a gift card, either a stored card account or a newly typed
 * card number with a PIN when one is asked for. onCreate lays out the views and requests the
 * basket's billing schemes. ApiService answers through onResponse or onError, and the tag picks
 * the step: schemes fill the stored accounts and length limits, PIN validation decides whether a
 * PIN is needed, and a balance reply goes to validateGiftCardValue. That method builds the payment
 * JSON and opens the next screen, depending on whether the card balance covers the basket total
 * and whether the user is signed in. The pinRequired flag links the responses, the Continue button
 * and the card-number watcher, and the static width and height are read by the card page
 * fragments.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.BillingSchemesJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.api.model.BillingSchemes;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.Fields;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.FlipView;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.helper.WrapContentHeightViewPager;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the NetworkListener for its own ApiService, so every request started here comes
 * back through onResponse or onError with a string tag.
 */
public class GiftCardActivity extends BaseActivity implements View.OnClickListener, NetworkListener {
    public static final String BASKET_ARG = "basket";
    public static final String BILLING_SCHEME_ID = "billingSchemeId";
    public static final String CARD_ID = "CardId";
    public static final String PAYABLE_TOTAL = "payableTotal";
    public static final String STORE_ARG = "Store";
    public static final String REQUIRED_FIELD = "Required field";
    public static final String GIFT_CARD_NUMBER = "number";
    public static final String GIFT_CARD_PIN_NUMBER = "password";
    /**
     * Screen size is saved here in onCreate and read by ScreenSlidePageFragment to size its card
     * images, so pages must be laid out after this activity's onCreate has run.
     */
    public static int width, height;
    private RelativeLayout slideMenuLayout;
    private ImageView slideMenuImage;
    private TextView titleText;
    private ImageView slideMenuHomeImage;
    private LinearLayout newCardInfoLayout;
    private TextView selectedCardText;
    private LinearLayout selectedCardLayout;
    private TextView addNewCardText;
    private EditText cardNoEditText;
    private LinearLayout newCardContainerLayout;
    private LinearLayout cardDetailsLayout;
    private LinearLayout newCardDetailsLayout;
    private EditText pinEditText;
    private Button continueButton;
    private ImageView guestGiftCardImage;
    private WrapContentHeightViewPager cardViewPager;
    private TabLayout cardTabLayout;
    private GiftCardPagerAdapter pagerAdapter;
    private TextView payableValueText;
    private ApiService apiService;
    private List<Accounts> accounts;
    private List<Fields> fields;
    private ProgressDialog loadingDialog;
    private String billingSchemeId;
    /**
     * Filled from the gift card scheme's field of type "number" in loadBillingSchemes; they stay 0
     * when no such field exists, and onClick then substitutes its defaults.
     */
    private long cardNumberMinLength, cardNumberMaxLength;
    /**
     * Filled from the field of type "password"; onClick replaces a 0 maximum with 6 and a 0
     * minimum with 1.
     */
    private long pinMinLength, pinMaxLength;
    TextView cardNoErrorText, pinErrorText;
    /**
     * Together with design1Enabled, decides whether showLoading and hideLoading use a new
     * ProgressDialog or the shared validSelectionDialog.
     */
    boolean giftCardAvailable;
    Dialog validSelectionDialog;
    private String giftCardId;
    private PreferencesManager preferencesManager;
    boolean design1Enabled;
    private boolean requiresPhoneNumber;

    private final int pageLimit = 5;

    /**
     * Basket total as a double, set in validateGiftCardValue; an empty basket total gives 0.
     */
    private double payableAmount;
    private Restaurant restaurant;
    private Fields currentField;
    /**
     * Last digits of the card that is used, taken from the stored account or from the typed
     * number, and passed on to the next screen.
     */
    String cardSuffix = "";
    private CreateBasket basket;
    private Store store;

    /**
     * Any caller can open this screen with these extras; onCreate reads the scheme id and basket,
     * and validateGiftCardValue reads the store later. String.valueOf turns a null id into the
     * text "null".
     */
    public static void start(Context packageContext, String billingSchemeId,
                             Store store, CreateBasket basket) {
        Intent intent = new Intent(packageContext, GiftCardActivity.class);
        intent.putExtra(BASKET_ARG, basket);
        intent.putExtra(BILLING_SCHEME_ID, String.valueOf(billingSchemeId));
        intent.putExtra(STORE_ARG, store);
        packageContext.startActivity(intent);
    }

    /**
     * This callBack code is for back Button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the amount that validateGiftCardValue stored through
        // Utils.saveSelectedGiftCardAmount, so leaving this screen does not keep a chosen card
        // balance.
        Utils.clearSelectedGiftCardAmount();
    }

    /**
     * This callBack code is for onClick.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slideMenuImageView) {
            onBackPressed();
        } else if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(GiftCardActivity.this);
        } else if (id == R.id.continueButtonTextView) {
            // Writes the current giftCardId into preferences under CARD_ID before either payment
            // path runs.
            setGiftCardId(giftCardId);
            // Stored-account path: it is used only when accounts exist and the number field is
            // blank. The pager's current page index picks the account, because the adapter builds
            // one page per account in list order. Its balance goes straight to
            // validateGiftCardValue with no network request.
            if (!(accounts.isEmpty()) && TextUtils.isEmpty(getEnteredCardNumber())) {
                Accounts account = accounts.get(cardViewPager.getCurrentItem());

                try {
                    validateGiftCardValue(String.valueOf(account.getBalance().getBalance()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // validateCardInputs also fails when the hidden PIN field is empty, so the second
                // clause lets a typed number pass alone while the PIN is hidden. For example, a
                // number with a hidden empty PIN gives false from validateCardInputs but true from
                // the second clause.
                boolean isValid = validateCardInputs()
                        || (pinEditText.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(getEnteredCardNumber()));
                if (cardNumberMaxLength == 0) {
                    cardNumberMaxLength = 19;
                }
                if (cardNumberMinLength == 0) {
                    cardNumberMinLength = 1;
                }
                // A number is rejected when its length is below the minimum or above the
                // maximum. With the defaults, 20 characters is rejected and 19 passes. When the
                // scheme gives no limit, reported as 0, the defaults are a maximum of 19 and a
                // minimum of 1.
                if (getEnteredCardNumber().length() < cardNumberMinLength
                        || getEnteredCardNumber().length() > cardNumberMaxLength) {
                    isValid = false;
                    Toast.makeText(this, "Please enter valid Gift Card Number", Toast.LENGTH_SHORT).show();
                }
                // The pin is only checked when the card number passed
                if (isValid) {
                    // As with the card number, a 0 limit from the scheme means none was given, so
                    // defaults are used.
                    if (pinMaxLength == 0) {
                        pinMaxLength = 6;
                    }
                    if (pinMinLength == 0) {
                        pinMinLength = 1;
                    }
                    // Only the maximum rejects a PIN. With the defaults, a 7-character PIN fails,
                    // while PINs of 1 to 6 characters pass, because a length not above the minimum
                    // skips the inner check entirely.
                    if (pinEditText.getVisibility() == View.VISIBLE) {
                        if (getPinNumber().length() > pinMinLength) {
                            if (getPinNumber().length() > pinMaxLength) {
                                Toast.makeText(this, "Please enter valid pin Number", Toast.LENGTH_SHORT).show();
                                isValid = false;
                            }
                        }
                    }
                }
                if (isValid) {
                    // Starts the network step; depending on pinRequired this either asks whether a
                    // PIN is needed or goes straight to the balance request.
                    requestPinValidation();
                }
            }
        }
    }

    /**
     * This callBack code is for onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_gift_card_details);

        // The simple class name is given to ApiService, and this activity is the listener for
        // every request made from this screen.
        apiService = new ApiService(this, this, getClass().getSimpleName());
        preferencesManager = new PreferencesManager(this);

        // Must run before any card page fragment is created, since those pages size themselves
        // from these statics.
        width = getWidth();
        height = getHeight();
        accounts = new ArrayList<>();
        fields = new ArrayList<>();

        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImage = (ImageView) findViewById(R.id.slideMenuImageView);
        titleText = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImage = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        cardViewPager = (WrapContentHeightViewPager) findViewById(R.id.cardViewpager);
        cardTabLayout = (TabLayout) findViewById(R.id.cardTabLayout);
        cardNoEditText = (EditText) findViewById(R.id.cardNoEditText);
        newCardInfoLayout = (LinearLayout) findViewById(R.id.newCardInfoLinerLayout);
        selectedCardText = (TextView) findViewById(R.id.selectedCardTextView);
        addNewCardText = (TextView) findViewById(R.id.addNewCardTextView);
        selectedCardLayout = (LinearLayout) findViewById(R.id.selectedCradLinearLayout);
        newCardContainerLayout = (LinearLayout) findViewById(R.id.newCardContainerLinerLayout);
        cardDetailsLayout = (LinearLayout) findViewById(R.id.cardDetailsLayout);
        continueButton = (Button) findViewById(R.id.continueButtonTextView);
        newCardDetailsLayout = (LinearLayout) findViewById(R.id.newCardDetailsLinearLayout);
        payableValueText = (TextView) findViewById(R.id.valueAmountPayableTextView);
        pinEditText = (EditText) findViewById(R.id.pinNoEditText);
        guestGiftCardImage = (ImageView) findViewById(R.id.guestUserGiftCardImage);
        cardNoErrorText = (TextView) findViewById(R.id.tvCardNoEditText);
        pinErrorText = (TextView) findViewById(R.id.tvPinNoEditText);

        titleText.setText(getString(R.string.gift_card_details_label));
        slideMenuImage.setVisibility(View.GONE);
        slideMenuHomeImage.setVisibility(View.VISIBLE);
        selectedCardText.setVisibility(View.VISIBLE);
        cardViewPager.setVisibility(View.VISIBLE);
        cardTabLayout.setVisibility(View.VISIBLE);

        restaurant = getRestaurantObject();
        if (null != restaurant) {
            // True only when the restaurant flag is non-null and true; validateGiftCardValue uses
            // it to send signed-in users to the phone number screen.
            requiresPhoneNumber = restaurant.getRequiresPhoneNumber() != null && restaurant.getRequiresPhoneNumber();
        }
        giftCardAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Created once and reused by every showLoading call when the design1 layout is on and gift
        // cards are available.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        // Guests see the gift card illustration and no "add new card" label, and start with no
        // stored-card pager.
        signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        guestGiftCardImage.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        addNewCardText.setVisibility(signedIn ? View.VISIBLE : View.GONE);

        if (!signedIn) cardViewPager.setAdapter(null);

        // Sizes are fractions of the screen so the layout scales: on a 1080×1920 screen the header
        // is (int)(1920×0.0899) = 172 px and _37 is (int)(1080×0.037) = 39 px.
        int doubleTopHeaderHeight = (int) ((height) * 0.0899);
        int _37 = (int) (width * 0.037);
        int _61_7 = (int) (width * 0.0617);
        int _86_4 = (int) (width * 0.0864);
        int _7_4 = (int) (height * 0.0074);
        int _7_4_2 = (int) (height * 0.0074);
        int _82_1 = (int) (height * 0.0821);
        int _655_5 = (int) (width * 0.6555);
        int _473_1 = (int) (width * 0.4731);


        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = doubleTopHeaderHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        RelativeLayout.LayoutParams slideMenuImageViewParams = (RelativeLayout.LayoutParams) slideMenuImage.getLayoutParams();
        slideMenuImageViewParams.setMargins(_37, 0, _37, 0);
        slideMenuImageViewParams.width = _61_7;
        slideMenuImageViewParams.height = _61_7;
        slideMenuImage.setLayoutParams(slideMenuImageViewParams);

        LinearLayout.LayoutParams slideMenuHomeImageViewParams = (LinearLayout.LayoutParams) slideMenuHomeImage.getLayoutParams();
        slideMenuHomeImageViewParams.setMargins(_37, 0, _37, 0);
        slideMenuHomeImageViewParams.width = _86_4;
        slideMenuHomeImageViewParams.height = _86_4;
        slideMenuHomeImage.setLayoutParams(slideMenuHomeImageViewParams);

        LinearLayout.LayoutParams cardNoEditTextParams = (LinearLayout.LayoutParams) cardNoEditText.getLayoutParams();
        cardNoEditTextParams.setMargins(0, _7_4, 0, _7_4);
        cardNoEditText.setLayoutParams(cardNoEditTextParams);
        cardNoEditText.setPadding(0, 0, 0, _7_4_2);

        LinearLayout.LayoutParams newCardInfoLayoutParams = (LinearLayout.LayoutParams) newCardInfoLayout.getLayoutParams();
        newCardInfoLayoutParams.setMargins(0, 0, _37, 0);
        newCardInfoLayout.setLayoutParams(newCardInfoLayoutParams);

        LinearLayout.LayoutParams selectedCardLayoutParams = (LinearLayout.LayoutParams) selectedCardLayout.getLayoutParams();
        selectedCardLayoutParams.setMargins(_37, _37 * 2, _37, 0);
        selectedCardLayout.setLayoutParams(selectedCardLayoutParams);


        LinearLayout.LayoutParams newCardContainerLayoutParams = (LinearLayout.LayoutParams) newCardContainerLayout.getLayoutParams();
        newCardContainerLayoutParams.setMargins(_37, _37, _37, 0);
        newCardContainerLayout.setLayoutParams(newCardContainerLayoutParams);

        RelativeLayout.LayoutParams continueButtonParams = (RelativeLayout.LayoutParams) continueButton.getLayoutParams();
        continueButtonParams.height = _82_1;
        continueButton.setLayoutParams(continueButtonParams);
        // Guests have no card pager above the number field, so it gets a larger top margin of
        // seven times _7_4, which is 98 px on a 1920 px tall screen.
        if (!signedIn) {
            LinearLayout.LayoutParams cardNoEditTextParams1 = (LinearLayout.LayoutParams) cardNoEditText.getLayoutParams();
            cardNoEditTextParams1.setMargins(0, _7_4 * 7, 0, _7_4);
            cardNoEditText.setLayoutParams(cardNoEditTextParams1);
            cardNoEditText.setPadding(0, 0, 0, _7_4_2);
        }
        LinearLayout.LayoutParams pinNoEditTextParams = (LinearLayout.LayoutParams) pinEditText.getLayoutParams();
        pinNoEditTextParams.setMargins(0, _7_4 * 7, 0, _7_4 * 2);
        pinEditText.setPadding(0, 0, 0, _7_4_2);
        pinEditText.setLayoutParams(pinNoEditTextParams);

        LinearLayout.LayoutParams guesGiftlImageParams = (LinearLayout.LayoutParams) guestGiftCardImage.getLayoutParams();
        guesGiftlImageParams.setMargins(0, _37 * 5, 0, _37 * 2);
        guesGiftlImageParams.width = _655_5;
        guesGiftlImageParams.height = _473_1;
        guestGiftCardImage.setLayoutParams(guesGiftlImageParams);

        // The number watcher hides the PIN field and clears pinRequired on every edit, so any
        // change to the number starts validation over.
        continueButton.setOnClickListener(this);
        cardNoEditText.addTextChangedListener(cardNoWatcher);
        slideMenuHomeImage.setOnClickListener(this);
        slideMenuImage.setOnClickListener(this);
        pinEditText.addTextChangedListener(pinWatcher);

        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            titleText.setTextScaleX(1.2f);
        }

        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, titleText, continueButton);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, selectedCardText, addNewCardText, cardNoEditText, pinEditText, cardNoErrorText, pinErrorText);

        // Returning false lets the EditText still handle the touch (focus, cursor), while the
        // listener only hides any error text shown by inputFieldRequiredValidation.
        cardNoEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cardNoErrorText.getVisibility() == View.VISIBLE) {
                    cardNoErrorText.setVisibility(View.GONE);
                }
                return false;
            }
        });
        pinEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pinErrorText.getVisibility() == View.VISIBLE) {
                    pinErrorText.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Runs on both gaining and losing focus, so any focus change clears the field's error
        // text.
        cardNoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (cardNoErrorText.getVisibility() == View.VISIBLE) {
                    cardNoErrorText.setVisibility(View.GONE);
                }
            }
        });
        pinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (pinErrorText.getVisibility() == View.VISIBLE) {
                    pinErrorText.setVisibility(View.GONE);
                }
            }
        });

        // The basket must be present, because validateGiftCardValue reads its total; the store
        // extra is read later, in validateGiftCardValue.
        Intent intent = getIntent();
        if (intent != null) {
            billingSchemeId = intent.getStringExtra(BILLING_SCHEME_ID);
            basket = (CreateBasket) intent.getSerializableExtra(BASKET_ARG);
        }
        // Runs last, so every view, listener and extra is ready before the scheme response
        // arrives.
        getGiftCardOptionFromPayment();
    }

    /**
     * The reply arrives under the tag "billings_schemes_tag", and onResponse or onError hides the
     * loading indicator that is shown here.
     */
    public void getGiftCardOptionFromPayment() {
        showLoading();
        apiService.makeBillingSchemesRequest(getBasketId());
    }

    /**
     * This callBack code is for on Error.
     */
    @Override

    public void onError(Object error, String tag) {
        // Hidden before the tag switch, so the indicator goes away even for tags this switch does
        // not list.
        hideLoading();
        switch (tag) {
            case "billings_schemes_tag":
                Utils.showServiceErrorMessage(this, error);
                // Without schemes there are no stored accounts to show, so the pager and the
                // selected-card header are hidden.
                setCardViewsVisible(false);
                break;
            case "post_gift_card_pin_validation_tag":
                Utils.showServiceErrorMessage(this, error);
                break;
            case "post_retrieve_gift_card_balance":
                // With isError set to true, handleBalanceResponse only hides the loading
                // indicator. The user stays on this screen and is shown why the balance request
                // failed.
                handleBalanceResponse(error.toString(), true);
                Utils.showServiceErrorMessage(this, error);
                break;
        }
    }


    /**
     * This callBack code is for on Success.
     */
    @Override
    public <T> void onResponse(final T responseObej, String tag) {
        hideLoading();
        switch (tag) {
            // If the body does not parse as JSON, the exception is only printed and the card views
            // stay as onCreate left them.
            case "billings_schemes_tag": {
                try {
                    JSONObject jsonObject = new JSONObject(responseObej.toString());
                    loadBillingSchemes(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "post_gift_card_pin_validation_tag": {
                String result = responseObej.toString();
                if (result != null) {
                    String pinNumber = pinEditText.getText().toString().trim();
                    // When an earlier response already asked for a PIN and one is now typed,
                    // requestPinValidation takes its balance branch, because pinRequired is still
                    // true at this point.
                    if (pinRequired && !TextUtils.isEmpty(pinNumber)) {
                        if ("".equalsIgnoreCase(pinNumber)) {
                            if (TextUtils.isEmpty("")) {
                                requestPinValidation();
                            }
                        } else {
                            requestPinValidation();
                        }
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optBoolean gives false when "ispinrequired" is missing. A body that does
                        // not parse leaves pinRequired at its previous value.
                        pinRequired = jsonObject.optBoolean("ispinrequired");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When a PIN is needed, the field is shown and the flow waits for the user to
                    // press Continue again; that click then runs the PIN length check and
                    // requestPinValidation sends the balance request.
                    if (pinRequired) {
                        pinEditText.setVisibility(View.VISIBLE);
                    } else {
                        pinEditText.setVisibility(View.GONE);
                        requestGiftCardBalance();
                    }
                }
                break;
            }
            case "post_retrieve_gift_card_balance": {
                handleBalanceResponse(responseObej.toString(), false);
                break;
            }
        }
    }

    /**
     * Expects a JSON body with "balance", "success" and "message". On success, the balance string
     * goes to validateGiftCardValue; a missing balance becomes "" through optString, which makes
     * Double.parseDouble throw, and the generic catch only prints it. On failure, the message is
     * shown as a toast.
     */
    private void handleBalanceResponse(String title, boolean isError) {
        hideLoading();
        try {
            if (!isError && !TextUtils.isEmpty(title)) {
                JSONObject jsonObject = new JSONObject(title);
                String balance = jsonObject.optString("balance");
                boolean success = jsonObject.optBoolean("success");
                String message = jsonObject.optString("message");
                if (success) {
                    validateGiftCardValue(balance);
                } else {
                    hideLoading();
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String pendingText = "";
    /**
     * Set from the PIN validation response and cleared by cardNoWatcher on each number edit;
     * requestPinValidation reads it to choose between PIN validation and the balance request.
     */
    private boolean pinRequired = false;
    private boolean pendingFlag = false;

    /**
     * Offline, only a toast is shown and no loading indicator appears. Online, loading is shown
     * here and hidden by onResponse or onError. The validation request sends only the card number
     * with the scheme id.
     */
    private void requestPinValidation() {
        if (Utils.isNetworkAvailable(this)) {
            try {
                showLoading();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cardnumber", getEnteredCardNumber());
                if (!pinRequired) {
                    apiService.makeGiftCardPinValidation(billingSchemeId, jsonObject);
                } else {
                    requestGiftCardBalance();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set once in onCreate and read by the number watcher, loadBillingSchemes and
     * validateGiftCardValue to pick guest or signed-in behavior.
     */
    private boolean signedIn = false;
    private TextWatcher cardNoWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            pinEditText.setVisibility(View.GONE);
            pinRequired = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                cardNoEditText.setError(null);
            }
            String cardNo = cardNoEditText.getText().toString().trim();
            String pinNo = pinEditText.getText().toString().trim();

            // A guest with both fields empty gets a disabled, low-contrast button; every other
            // combination reaches a branch that enables it with the primary color.
            if (!signedIn && cardNo.equals("") && pinNo.equals("")) {
                continueButton.setEnabled(false);
                continueButton.setBackgroundResource(R.color.low_contrast_color);
            } else if (signedIn && cardNo.equals("") && pinNo.equals(" ")) {
                continueButton.setEnabled(true);
                continueButton.setBackgroundResource(R.color.primary_color);
            } else if (!signedIn && !cardNo.equals("")) {
                if (pinNo.equals("")) {
                } else {
                }
                continueButton.setEnabled(true);
                continueButton.setBackgroundResource(R.color.primary_color);
            } else {
                continueButton.setEnabled(true);
                continueButton.setBackgroundResource(R.color.primary_color);
            }
        }
    };

    /**
     * Only the first scheme whose type is "giftcard" (case ignored) is used. If none matches,
     * accounts and fields keep their earlier contents, which are empty on the first load.
     */
    private void loadBillingSchemes(JSONObject responseObejJson1) {
        List<BillingSchemes> billingSchemes = BillingSchemesJSON.fromJSON(responseObejJson1);
        for (BillingSchemes schemes : billingSchemes) {
            if (!schemes.getType().equalsIgnoreCase("giftcard")) {
                continue;
            }
            accounts.clear();
            // A scheme may report no accounts list, leaving accounts empty; its fields list is
            // copied without a null check.
            if (schemes.getAccountsList() != null)
                accounts.addAll(schemes.getAccountsList());
            fields.clear();
            fields.addAll(schemes.getFields());
            break;
        }

        // Fields of other types are ignored, and if several fields share a type, the last one's
        // limits win.
        for (Fields field : fields) {
            currentField = field;
            if (field.getType().equalsIgnoreCase(GIFT_CARD_NUMBER)) {
                cardNumberMaxLength = currentField.getMaxLength();
                cardNumberMinLength = currentField.getMinLength();
            }
            if (field.getType().equalsIgnoreCase(GIFT_CARD_PIN_NUMBER)) {
                pinMaxLength = currentField.getMaxLength();
                pinMinLength = currentField.getMinLength();
            }

        }
        // The two halves together reduce to signedIn: signed-in users get an enabled button
        // whether or not stored cards exist, and guests start disabled until cardNoWatcher enables
        // it.
        if ((!accounts.isEmpty() && signedIn) || (accounts.isEmpty() && signedIn)) {
            continueButton.setEnabled(true);
            continueButton.setBackgroundResource(R.color.primary_color);
        } else {
            continueButton.setEnabled(false);
            continueButton.setBackgroundResource(R.color.low_contrast_color);
        }
        // The pager is built only when stored accounts exist. A page margin of 40 px separates the
        // cards, and the tab layout shows one indicator per page.
        if (!accounts.isEmpty()) {
            setCardViewsVisible(true);
            pagerAdapter = new GiftCardPagerAdapter(getSupportFragmentManager());
            cardViewPager.setAdapter(pagerAdapter);
            cardViewPager.setClipToPadding(false);
            cardViewPager.setPageMargin(40);
            cardTabLayout.setupWithViewPager(cardViewPager, true);
        } else {
            setCardViewsVisible(false);
        }
    }

    private void setCardViewsVisible(boolean visible) {
        cardViewPager.setVisibility(visible ? View.VISIBLE : View.GONE);
        selectedCardLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * The adapter's getItem builds a new ScreenSlidePageFragment, so the result holds the same
     * account as the visible page but is a separate instance; it needs loadBillingSchemes to have
     * created pagerAdapter.
     */
    public Fragment getCurrentFragment() {
        return pagerAdapter.getItem(cardViewPager.getCurrentItem());
    }

    private String getEnteredCardNumber() {
        return cardNoEditText.getText().toString().trim();
    }

    private String getPinNumber() {
        return pinEditText.getText().toString().trim();
    }

    /**
     * Field and error views are looked up by their resource names, so the two arrays must list the
     * same fields in the same order as errorMap. Any failure during lookup counts as invalid.
     */
    private boolean validateCardInputs() {
        String[] editTextIds = {"cardNoEditText", "pinNoEditText"};
        String[] textViewIds = {"tvCardNoEditText", "tvPinNoEditText"};
        String[] errorMap = new String[]{getResources().getString(R.string.card_number_error_text),
                getResources().getString(R.string.pin_number_error_text)};
        try {
            return inputFieldRequiredValidation(this, editTextIds,
                    textViewIds, errorMap);

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Shows the error text of every visible required field that is empty.
     *
     * @return true when all required fields are filled.
     */
    public static boolean inputFieldRequiredValidation(Activity activity, String[] editTextIds,
                                                       String[] textViewIds, String[] errorMap) throws Exception {

        // An empty field sets the result to false even when it is hidden; only its error text is
        // skipped. A hidden, empty PIN therefore makes the result false while showing nothing.
        boolean isValid = true;

        try {
            for (int index = 0; index < editTextIds.length; index++) {
                EditText editText = (EditText) activity.findViewById(activity.getResources().getIdentifier(editTextIds[index], "id",
                        activity.getPackageName()));
                String title = editText.getText().toString();
                if (title.trim().length() == 0) {
                    TextView textView = (TextView) activity.findViewById(activity.getResources().getIdentifier(textViewIds[index], "id",
                            activity.getPackageName()));
                    if (editText.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(errorMap[index]);
                    }

                    isValid = false;
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a name with no matching view, is wrapped and rethrown to the
            // caller.
            throw new Exception(ex);
        }
        return isValid;
    }


    /**
     * Each call on the ProgressDialog path creates a new dialog that cannot be cancelled and
     * replaces loadingDialog, so hideLoading dismisses only the most recent one.
     */
    private void showLoading() {
        if (!design1Enabled || !giftCardAvailable) {
            try {
                loadingDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        } else {
            if (validSelectionDialog != null) {
                validSelectionDialog.show();
            }
        }
    }

    /**
     * Uses the same condition as showLoading so that the same kind of dialog is dismissed; it does
     * nothing when no dialog is showing.
     */
    private void hideLoading() {
        if (!design1Enabled || !giftCardAvailable) {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        } else {
            if (validSelectionDialog != null && validSelectionDialog.isShowing())
                validSelectionDialog.dismiss();
        }
    }

    private TextWatcher pinWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clears an EditText error once the PIN has at least one character.
            if (s.length() > 0) {
                pinEditText.setError(null);
            }
        }
    };

    /**
     * Read for both the billing scheme request and the balance request, so the basket id must
     * already be in preferences when this screen opens.
     */
    public String getBasketId() {
        return preferencesManager.getStringValue("BasketID");
    }

    public void setGiftCardId(String cardId) {
        preferencesManager.setStringValue(CARD_ID, cardId);
    }

    /**
     * Has one page per stored account. getCount reads accounts live, so the list must only change
     * before the adapter is set or together with a refresh.
     */
    private final class GiftCardPagerAdapter extends FragmentStatePagerAdapter {
        int loadCount = 1;

        public GiftCardPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Fragment getItem(int position) {
            loadCount++;
            return ScreenSlidePageFragment.newInstance(accounts.get(position));
        }
    }

    /**
     * The argument is the card balance, either a stored account's balance or the balance from the
     * balance response, and it is compared with the basket total. It needs the basket extra, and
     * it throws NumberFormatException if the balance is not numeric.
     */
    public void validateGiftCardValue(String grandTotal) throws JSONException {
        Intent intent = getIntent();
        if (null != intent) {
            double total = TextUtils.isEmpty(basket.getTotal()) ? 0 : Double.parseDouble(basket.getTotal());
            payableAmount = total != 0 ? total : 0;
            // The store passed to start is read here and handed to whichever screen comes next.
            store = (Store) intent.getSerializableExtra(STORE_ARG);
            JSONObject payment = new JSONObject();
            JSONArray paymentInfos = new JSONArray();

            JSONArray fieldArray = new JSONArray();
            JSONObject billingFieldCardNumber = new JSONObject();
            payment.put("billingschemeid", billingSchemeId);



            // A blank number field means a stored account was chosen, so the payment uses the
            // "billingaccount" method with the account id; otherwise it uses "storedvalue" with
            // number and pin billing fields, and the pin is added even when empty.
            if (TextUtils.isEmpty(getEnteredCardNumber())) {
                Accounts account = accounts.get(cardViewPager.getCurrentItem());
                cardSuffix = account.getCardSuffix();
                payment.put("billingaccountid", account.getAccountId());
                payment.put("billingmethod", "billingaccount");
            } else {
                payment.put("billingmethod", "storedvalue");
                billingFieldCardNumber.put("name", "number");
                billingFieldCardNumber.put("value", getEnteredCardNumber());
                // org.json keeps the array reference, so the number and pin entries added after
                // this put still appear in payment.
                payment.put("billingfields", fieldArray);
                fieldArray.put(billingFieldCardNumber);

                JSONObject billingFieldpinNumber = new JSONObject();
                billingFieldpinNumber.put("name", "pin");
                billingFieldpinNumber.put("value", getPinNumber());
                fieldArray.put(billingFieldpinNumber);

                cardSuffix = Utils.getLastFourNumber(getEnteredCardNumber());
            }
            // Both values are saved before "amount" is added, so the saved payment JSON has no
            // amount.
            Utils.saveSelectedGiftCardAmount(grandTotal);
            Utils.saveGiftCardDetails(payment.toString());

            // If the balance does not exceed the total, the card pays part and the remainder is
            // paid on the payment option screen. Total 25.00 and balance 10.00 send amount 10.00
            // there; equal values, 25.00 and 25.00, also take this branch.
            if (payableAmount >= Double.parseDouble(grandTotal)) {
                String amount = String.valueOf(payableAmount - Double.parseDouble(grandTotal));
                Utils.savePayableValue(grandTotal);
                payment.put("amount", grandTotal);
                paymentInfos.put(payment);

                PaymentOptionActivity.start(GiftCardActivity.this, grandTotal, paymentInfos.toString(),
                        String.valueOf(payableAmount), store, basket, cardSuffix);

                finish();
            } else {
                // Here the balance exceeds the total, for example a balance of 30.00 against a
                // total of 25.00, so the card pays the full 25.00. Unlike the branch above, this
                // activity is not finished and stays on the back stack.
                payment.put("amount", payableAmount);
                paymentInfos.put(payment);
                Utils.savePayableValue("" + payableAmount);

                // Signed-in users go to the phone number screen when the restaurant requires one,
                // and otherwise straight to placing the order; guests go to the contact info
                // screen.
                if (signedIn) {
                    if (requiresPhoneNumber) {
                        Intent phoneNumberIntent = new Intent(GiftCardActivity.this, PhoneNumberActivity.class);
                        startNextScreen(phoneNumberIntent, paymentInfos, grandTotal);
                    } else {
                        PlaceOrderActivity.startFromGiftCardScreen(this, store, buildGiftCardInfo(),
                                getEnteredCardNumber(), cardSuffix, null, paymentInfos.toString(),
                                payableAmount, Double.valueOf(grandTotal), false, getPinNumber());
                    }
                } else {
                    Intent contactInfoIntent = new Intent(GiftCardActivity.this, ContactInfoActivity.class);
                    startNextScreen(contactInfoIntent, paymentInfos, grandTotal);
                }
            }
        }
    }

    /**
     * Passes the whole gift card payment state as extras; IsNewGiftCard is true exactly when a
     * card number was typed instead of choosing a stored account.
     */
    private void startNextScreen(Intent nextIntent, JSONArray paymentInfos, String grandTotal) {
        nextIntent.putExtra(PAYABLE_TOTAL, payableAmount);
        nextIntent.putExtra(STORE_ARG, store);
        nextIntent.putExtra("IsNewGiftCard", !TextUtils.isEmpty(getEnteredCardNumber()));
        nextIntent.putExtra("GiftCardInfo", buildGiftCardInfo());
        nextIntent.putExtra("IsCreditCard", false);
        nextIntent.putExtra("GiftCardNumber", getEnteredCardNumber());
        nextIntent.putExtra("GiftCardPinNumber", getPinNumber());
        nextIntent.putExtra("IsOnlyGift", true);
        nextIntent.putExtra("GiftCardDetails", paymentInfos.toString());
        nextIntent.putExtra("giftBalance", grandTotal);
        nextIntent.putExtra("giftCardSuffixValue", cardSuffix);
        startActivity(nextIntent);
    }

    /**
     * The typed card number wins; when the field is blank, the current page's account id is used
     * instead.
     */
    private GiftCardInfo buildGiftCardInfo() {
        return new GiftCardInfo(TextUtils.isEmpty(getEnteredCardNumber()) ?
                (String.valueOf(accounts.get(cardViewPager.getCurrentItem()).getAccountId())) : getEnteredCardNumber());
    }

    /**
     * Sends the number and the PIN, which may be empty, with the basket and scheme ids; the reply
     * comes back under "post_retrieve_gift_card_balance". It shows no loading indicator itself.
     */
    private void requestGiftCardBalance() {
        JSONObject inputObject = new JSONObject();
        try {
            inputObject.put("cardnumber", getEnteredCardNumber());
            inputObject.put("pin", getPinNumber());
            apiService.makeRetrieveGiftCardBalance(getBasketId(), billingSchemeId, inputObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a card 180 degrees around its vertical axis over 700 ms, showing fromView for the
     * first half and toView for the second.
     */
    public static class FlipAnimation extends Animation {
        private Camera camera;

        private View fromView;
        private View toView;

        private float pivotX;
        private float pivotY;

        private boolean forward = true;

        /**
         * Creates a 3D flip animation between two views.
         *
         * @param fromView First view in the transition.
         * @param toView   Second view in the transition.
         */
        public FlipAnimation(View fromView, View toView) {
            this.fromView = fromView;
            this.toView = toView;
            setDuration(700);
            setFillAfter(false);
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        /**
         * Swaps the two views and flips the direction of rotation; calling it again swaps the
         * views back, but the direction stays reversed.
         */
        public void reverse() {
            forward = false;
            View switchView = toView;
            toView = fromView;
            fromView = switchView;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Pivots at the view's center; a new Camera is made each time the animation is
            // initialized.
            pivotX = width / 2.0f;
            pivotY = height / 2.0f;
            camera = new Camera();
        }

        /**
         * Rotates around the Y axis; past the halfway point the second view is shown instead of the first.
         */
        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation transformation) {
            // The PI factors cancel, leaving interpolatedTime × 180. At 0.25 the angle is 45°. At
            // 0.75 it is 135 − 180 = −45°, so the second view starts edge-on and turns to face the
            // viewer.
            float degrees = (float) (interpolatedTime * Math.PI * 180.0 / Math.PI);
            if (interpolatedTime >= 0.5f) {
                degrees -= 180;
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
            }
            degrees = forward ? -degrees : degrees;

            final Matrix matrix = transformation.getMatrix();

            camera.save();
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // Moving the pivot to the origin before rotating, and back afterwards, makes the turn
            // happen about the view's center rather than its top-left corner.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
    }

    /***
     * Fragment Class for Screen Slided
     */
    public static class ScreenSlidePageFragment extends Fragment implements View.OnClickListener, NetworkListener {

        private FlipView flipView;
        private Accounts account;
        private ApiService apiService;
        private LinearLayout frontImageLayout, backImageLayout, valueLayout, rootLayout;
        private TextView valueText, cardNoText;
        private boolean isFrontImageGone = false;
        private boolean flipped = false;

        /**
         * The account is kept in the arguments Bundle, so a page that FragmentStatePagerAdapter
         * recreates can still read it in onViewCreated.
         */
        public static ScreenSlidePageFragment newInstance(Accounts maskedNo) {

            ScreenSlidePageFragment f = new ScreenSlidePageFragment();
            Bundle args = new Bundle();
            args.putSerializable("SelectedAccount", maskedNo);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.gift_card_front_side_image, container, false);
        }

        @Override
        public void setMenuVisibility(boolean menuVisible) {
            super.setMenuVisibility(menuVisible);
            if (isResumed()) {
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            apiService = new ApiService(getActivity(), this, getClass().getSimpleName());
            account = (Accounts) getArguments().getSerializable("SelectedAccount");
            rootLayout = (LinearLayout) view.findViewById(R.id.main_activity_root);
            flipView = (FlipView)view.findViewById(R.id.cardFlipView);
            backImageLayout = (LinearLayout) view.findViewById(R.id.giftbackCardImageLinerLayout);
            valueLayout = (LinearLayout) view.findViewById(R.id.giftCardValueLayout);
            valueText = (TextView) view.findViewById(R.id.giftCardValueTextView);
            frontImageLayout = (LinearLayout) view.findViewById(R.id.giftCardImageLinerLayout);
            cardNoText = (TextView) view.findViewById(R.id.giftCardNoTextView);

            flipView.setOnClickListener(this);
            backImageLayout.setOnClickListener(this);
            frontImageLayout.setOnClickListener(this);

            Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, valueText);
            // Uses the same fractions as the activity's guest image: on a 1080 px wide screen,
            // each card face is (int)(1080×0.6555) = 707 by (int)(1080×0.4731) = 510 px.
            int width = GiftCardActivity.width;
            int _37 = (int) (GiftCardActivity.width * 0.037);
            int _65_5 = (int) (GiftCardActivity.width * 0.6555);
            int _47_3 = (int) (GiftCardActivity.width * 0.4731);
            int _19_3 =(int) (GiftCardActivity.height * 0.19);

            FrameLayout.LayoutParams frontImageParams = (FrameLayout.LayoutParams) frontImageLayout.getLayoutParams();
            frontImageParams.width = _65_5;
            frontImageParams.height = _47_3;
            frontImageLayout.setLayoutParams(frontImageParams);

            FrameLayout.LayoutParams backImageParams = (FrameLayout.LayoutParams) backImageLayout.getLayoutParams();
            backImageParams.setMargins(0, _37, 0, 0);
            backImageParams.width = _65_5;
            backImageParams.height = _47_3;
            backImageLayout.setLayoutParams(backImageParams);

            LinearLayout.LayoutParams cardNoParams = (LinearLayout.LayoutParams) cardNoText.getLayoutParams();
            // The card number sits 19% of the screen height below the top of its layout.
            cardNoParams.setMargins(0, _19_3,0,0);
            cardNoText.setLayoutParams(cardNoParams);

            if (null != account) {
                // The balance goes through string concatenation and parseDouble before being
                // formatted with a dollar sign and two decimals.
                valueText.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(account.getBalance().getBalance() + "")) + "");
                cardNoText.setText(account.getCardSuffix() + "");
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The FlipView itself also has this listener, but only taps on the front or back
            // layout flip the card.
            if (id == R.id.giftCardImageLinerLayout || id == R.id.giftbackCardImageLinerLayout) {
                flipView.flipTheView();
            }
        }

        @Override
        public void onError(Object error, String tag) {

        }

        @Override
        public <T> void onResponse(T responseObej, String tag) {

        }

        public Accounts getAccounts() {
            return account;
        }
    }

    /**
     * Serializable so it can travel as an intent extra; saveOnFile stays false for instances built
     * by buildGiftCardInfo, since neither constructor sets it.
     */
    public static class GiftCardInfo implements Serializable {
        String cardNumber;
        boolean saveOnFile;

        public GiftCardInfo() {
        }

        public GiftCardInfo(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public boolean isSaveOnFile() {
            return saveOnFile;
        }
    }

}
