/*
 * Collects the customer's first name, last name, email and an optional phone number, then passes
 * the payment extras it was launched with on to PlaceOrderActivity. onCreate reads those extras
 * into fields, choosing which ones by flags: a cash screen type, a new or saved credit card, or
 * otherwise gift card data. It then sizes the views from the screen dimensions, wires listeners
 * that clear field errors, prefills the fields from preferences and formats the phone number as it
 * is typed. A click on continue runs validateUserNamePasswordIsEmpty, which checks the required
 * fields through the static inputFieldRequiredValidation and then checks lengths and formats. When
 * every check passes, the values are saved under the same preference keys the prefill reads, and
 * PlaceOrderActivity is started with extras chosen by the same flags read in onCreate.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

/**
 * Acts as the click listener for the menu, home and continue views, and onClick dispatches on the
 * clicked view's id.
 */
public class ContactInfoActivity extends BaseActivity implements View.OnClickListener {
    /*
      Here input fields are declared
     */
    RelativeLayout firstNameLayout, lastNameLayout, emailLayout, phoneLayout, menuLayout;
    EditText firstNameEditText, lastNameEditText, emailEditText, phoneEditText;
    TextView firstNameErrorTextView, lastNameErrorTextView, emailErrorTextView, phoneErrorTextView, continueTextView;
    ImageView menuImageView, homeImageView, contactImageView;

    /**
     * Filled once in onCreate and used only there, as the pixel base for every margin, padding and
     * size computed below.
     */
    int screenWidth, screenHeight;
    TextView titleTextView;

    PreferencesManager preferencesManager;
    /**
     * Taken from the ScreenType extra and may be null; when it equals CASH ignoring case, onCreate
     * reads both multiple payment extras and the continue step takes the cash route before the
     * credit and gift checks.
     */
    private String screenType;

    /**
     * Compared with equalsIgnoreCase, so "cash" in any letter case selects the cash route; it is
     * also the value written under SCREEN_TYPE for the next screen.
     */
    public static final String CASH = "Cash";

    /*Gift card Details*/
    public static final Object GIFT_CARD_DETAILS = "GiftCardDetails";
    /**
     * Read only when the IS_CREDIT_CARD extra is false, and forwarded unchanged on the gift card
     * route.
     */
    private GiftCardActivity.GiftCardInfo giftCardInfo;
    /**
     * Defaults to 0.0 when the extra is absent, and is passed on as is on the gift card route.
     */
    private double payableTotal;
    /*Gift card Details*/

    public static final String STORE_ARG = "Store";
    /**
     * These key constants name both the extras read in onCreate and the ones written for
     * PlaceOrderActivity, so each value keeps the same key through both screens.
     */
    public static final String CARD_INFO_ARG = "CardInfo";
    public static final String ACCOUNT_ARG = "Account";
    public static final String GIFT_BALANCE_ARG = "giftBalance";
    public static final String GIFT_CARD_NUMBER = "GiftCardNumber";
    public static final String GIFT_CARD_PIN_NUMBER = "GiftCardPinNumber";
    public static final String GIFT_CARD_SUFFIX_VALUE = "giftCardSuffixValue";
    public static final String CREDIT_CARD_SUFFIX_VALUE = "creditCardSuffixValue";
    public static final String PAYABLE_TOTAL = "payableTotal";


    private Store store;
    private CardDetailsActivity.CardInfo cardInfo;
    private Accounts account;

    /**
     * isNewCard matters only on the credit card route, where it chooses between cardInfo and
     * account; isNewGiftCard is read only on the gift card route.
     */
    private boolean isNewCard, isCreditCard, isNewGiftCard;
    public static final String GIFT_CARD_INFO_ARG = "GiftCardInfo";
    public static final String IS_CREDIT_CARD = "IsCreditCard";
    public static final String IS_NEW_CARD_ARG = "IsNewCard";
    public static final String IS_NEW_GIFT_CARD = "IsNewGiftCard";
    public static final String SCREEN_TYPE = "ScreenType";
    /**
     * The "" defaults are replaced in onCreate whenever an Intent is present, so these become null
     * if the launching Intent lacks the suffix extras.
     */
    private String giftCardSuffixValue = "";
    private String creditCardSuffixValue = "";
    private double giftBalance;
    private String giftCardNumber;
    private String giftCardPinNumber;
    /**
     * Each payment detail string is read only under the flag or screen type that guards it, and is
     * forwarded under the same condition; otherwise it stays null.
     */
    private String multiplePaymentDetails2;
    private String multiplePaymentDetails;
    private String singlePaymentDetails;
    private boolean isOnlyCash;
    private String newCreditCardDetails, oldCreditCardDetails, giftCardDetails;
    private boolean isOnlyGift;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView so the inflated layout takes the theme.
        setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_contact_info);
        /*
        For Local session
        */
        preferencesManager = new PreferencesManager(ContactInfoActivity.this);

        /*
        Getting screen height and width for use in future
         */
        screenWidth = getWidth();
        // Both values come from BaseActivity and must be read before the size calculations further
        // down.
        screenHeight = getHeight();

        /*
        Finding Views by Id's that are already declared in xml
         */
        menuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        menuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        titleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        homeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);

        /*
        Here Finding the InputField layouts by their id's
         */
        firstNameLayout = (RelativeLayout) findViewById(R.id.firstName_lay);
        lastNameLayout = (RelativeLayout) findViewById(R.id.lastName_lay);
        emailLayout = (RelativeLayout) findViewById(R.id.email_lay);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_lay);

        /*
        Here Finding the editText by their id's
         */
        firstNameEditText = (EditText) findViewById(R.id.et_firstName);
        lastNameEditText = (EditText) findViewById(R.id.et_lastName);
        emailEditText = (EditText) findViewById(R.id.et_email);
        phoneEditText = (EditText) findViewById(R.id.et_phone);

        // Finding error TextView ids
        firstNameErrorTextView = (TextView) findViewById(R.id.tv_firstName);
        lastNameErrorTextView = (TextView) findViewById(R.id.tv_lastName);
        emailErrorTextView = (TextView) findViewById(R.id.tv_email);
        phoneErrorTextView = (TextView) findViewById(R.id.tv_phone);

        continueTextView = (TextView) findViewById(R.id.continueTextView);
        contactImageView = (ImageView) findViewById(R.id.img_contact_info);

        /*
        Here texts for headers and title that are come from xml are setting
        */
        titleTextView.setText(getString(R.string.contact_info_title_text));
        //Getting data from Intent

        Intent intent = getIntent();
        // The extras read depend on the flags read first: the cash and gift-only detail strings
        // have their own guards, and the isCreditCard flag splits the card data between the credit
        // card branch and the gift card branch.
        if (intent != null) {
            isCreditCard = intent.getBooleanExtra(IS_CREDIT_CARD, false);
            screenType = intent.getStringExtra(SCREEN_TYPE);
            // Extra keys are case-sensitive, so "isOnlyCash" and "IsOnlyGift" must match the
            // sender's spelling exactly, or the flag reads as false.
            isOnlyCash = intent.getBooleanExtra("isOnlyCash", false);
            isOnlyGift = intent.getBooleanExtra("IsOnlyGift", false);
            if (isOnlyCash) {
                singlePaymentDetails = intent.getStringExtra("SinglePaymentDetails");
            }
            if (screenType != null) {
                if (screenType.equalsIgnoreCase(CASH)) {
                    multiplePaymentDetails = intent.getStringExtra("multiplePaymentDetails");
                    multiplePaymentDetails2 = intent.getStringExtra("multiplePaymentDetails2");

                }
            }
            if (isOnlyGift) {
                giftCardDetails = intent.getStringExtra("GiftCardDetails");

            }
            // Store is read on both branches. A new card brings CardInfo plus its detail string,
            // and a saved card brings Accounts plus its own detail string.
            if (isCreditCard) {
                store = (Store) intent.getSerializableExtra(STORE_ARG);
                isNewCard = intent.getBooleanExtra(IS_NEW_CARD_ARG, false);
                if (isNewCard) {
                    cardInfo = (CardDetailsActivity.CardInfo) intent.getSerializableExtra(CARD_INFO_ARG);
                    newCreditCardDetails = intent.getStringExtra("NewCreditCardDetails");
                } else {
                    account = (Accounts) intent.getSerializableExtra(ACCOUNT_ARG);
                    oldCreditCardDetails = intent.getStringExtra("OldCreditCardDetails");
                }
                multiplePaymentDetails = intent.getStringExtra("multiplePaymentDetails");
            } else {
                store = (Store) intent.getSerializableExtra(STORE_ARG);
                isNewGiftCard = intent.getBooleanExtra(IS_NEW_GIFT_CARD, false);
                giftCardInfo = (GiftCardActivity.GiftCardInfo) intent.getSerializableExtra(GIFT_CARD_INFO_ARG);
                isCreditCard = intent.getBooleanExtra(IS_CREDIT_CARD, false);
                payableTotal = intent.getDoubleExtra(PAYABLE_TOTAL, 0.0);
                giftBalance = intent.getDoubleExtra(GIFT_BALANCE_ARG, 0.0);
                giftCardNumber = intent.getStringExtra(GIFT_CARD_NUMBER);
                giftCardPinNumber = intent.getStringExtra(GIFT_CARD_PIN_NUMBER);
            }
            // Read for every route, because all three branches in the continue step forward both
            // suffix values.
            giftCardSuffixValue = intent.getStringExtra(GIFT_CARD_SUFFIX_VALUE);
            creditCardSuffixValue = intent.getStringExtra(CREDIT_CARD_SUFFIX_VALUE);
        }

        /*
        Setting visibility and icons images and view
        */
        menuImageView.setVisibility(View.GONE);
        // The menu (back) icon is hidden and only the home icon is shown in the header, although
        // both keep the click listener set below.
        homeImageView.setVisibility(View.VISIBLE);

        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            // A resource flag widens the title glyphs by 20 percent, which gives the look of
            // letter spacing.
            titleTextView.setTextScaleX(1.2F);
        }
        //Creation of headline font is applied by using text view
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, titleTextView, continueTextView);

        //Creation of Subheadline font is applied by using text view
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, emailEditText, firstNameEditText, lastNameEditText, phoneEditText, emailErrorTextView, firstNameErrorTextView, lastNameErrorTextView, phoneErrorTextView);

        /*
        Do math calculation to get width and height of Objects
         */
        int headerHeight = (int) (screenHeight * 0.0899); // header height 8.99 % from screen
        int headerSmallMargin = (int) (screenWidth * 0.037); // back and home icon margins
        int imageViewSize = (int) (screenWidth * 0.0864); // back and home icon width and height
        int inputFieldMarginHorizontal = (int) (screenHeight * 0.031); // InputField right left margin
        int inputFieldMarginVertical = (int) (screenHeight * 0.015); // InputField top bottom margin
        int contactInfoImageWidth = (int) (screenWidth * 0.705); // contact info image in portrait width 70.5 from screen
        int contactInfoImageHeight = (int) (screenWidth * 0.705); //contact info image height 70.5 from screen width
        int padding = (int) (screenWidth * 0.0153); // out side textView left right bottom  padding 1.53 from screen
        int paddingBottom = (int) (screenHeight * 0.0089); //  out side textView top bottom padding 0.89 from screen


        /*
        Here height of header is setting
         */
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuLayout.getLayoutParams();
        layoutParams.height = headerHeight;
        menuLayout.setLayoutParams(layoutParams);

        /*
        Here header imageView size is setting
         */
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) homeImageView.getLayoutParams();
        layoutParams1.setMargins(headerSmallMargin, 0, headerSmallMargin, 0);
        layoutParams1.width = imageViewSize;
        layoutParams1.height = imageViewSize;
        homeImageView.setLayoutParams(layoutParams1);
        //Setting margins to input field Relative layout
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) firstNameLayout.getLayoutParams();
        // The first field gets twice the vertical margin on top, and the phone field below gets it
        // twice at the bottom, so the block of four fields has a wider gap at its outer edges than
        // between its fields.
        rlp.setMargins(inputFieldMarginHorizontal, inputFieldMarginVertical * 2, inputFieldMarginHorizontal, 0);

        firstNameLayout.setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams) lastNameLayout.getLayoutParams();
        rlp.setMargins(inputFieldMarginHorizontal, inputFieldMarginVertical, inputFieldMarginHorizontal, 0);
        lastNameLayout.setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams) emailLayout.getLayoutParams();
        rlp.setMargins(inputFieldMarginHorizontal, inputFieldMarginVertical, inputFieldMarginHorizontal, 0);
        emailLayout.setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams) phoneLayout.getLayoutParams();
        rlp.setMargins(inputFieldMarginHorizontal, inputFieldMarginVertical, inputFieldMarginHorizontal, inputFieldMarginVertical * 2);
        phoneLayout.setLayoutParams(rlp);

        //Setting width and height to contact info image
        rlp = (RelativeLayout.LayoutParams) contactImageView.getLayoutParams();
        rlp.setMargins(0, 0, 0, 0);
        rlp.width = contactInfoImageWidth;
        rlp.height = contactInfoImageHeight;
        contactImageView.setLayoutParams(rlp);

        //setting padding to the EditText of input field
        firstNameEditText.setPadding(padding * 2, paddingBottom * 2, padding * 2, paddingBottom * 2);
        lastNameEditText.setPadding(padding * 2, paddingBottom * 2, padding * 2, paddingBottom * 2);
        emailEditText.setPadding(padding * 2, paddingBottom * 2, padding * 2, paddingBottom * 2);
        phoneEditText.setPadding(padding * 2, paddingBottom * 2, padding * 2, paddingBottom * 2);

        /*
        Here setting onClickListener to the Views
         */
        menuImageView.setOnClickListener(this);
        homeImageView.setOnClickListener(this);
        continueTextView.setOnClickListener(this);

        //Here setting OnTouch to edittext for removing     error and  changing color
        firstNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (firstNameErrorTextView.getVisibility() == View.VISIBLE) {
                    firstNameErrorTextView.setVisibility(View.GONE);
                    firstNameEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
                return false;
            }
        });
        lastNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (lastNameErrorTextView.getVisibility() == View.VISIBLE) {
                    lastNameErrorTextView.setVisibility(View.GONE);
                    lastNameEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
                return false;
            }
        });
        emailEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emailErrorTextView.getVisibility() == View.VISIBLE) {
                    emailErrorTextView.setVisibility(View.GONE);
                    emailEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
                return false;
            }
        });
        phoneEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (phoneErrorTextView.getVisibility() == View.VISIBLE) {
                    phoneErrorTextView.setVisibility(View.GONE);
                    phoneEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
                return false;
            }
        });

        //Here setting setOnFocusChange to edittext for removing error and  changing color
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (phoneErrorTextView.getVisibility() == View.VISIBLE) {
                    phoneErrorTextView.setVisibility(View.GONE);
                    phoneEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
            }
        });
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (emailErrorTextView.getVisibility() == View.VISIBLE) {
                    emailErrorTextView.setVisibility(View.GONE);
                    emailEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
            }
        });
        lastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (lastNameErrorTextView.getVisibility() == View.VISIBLE) {
                    lastNameErrorTextView.setVisibility(View.GONE);
                    lastNameEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
            }
        });
        firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (firstNameErrorTextView.getVisibility() == View.VISIBLE) {
                    firstNameErrorTextView.setVisibility(View.GONE);
                    firstNameEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                }
            }
        });

        /*
         Retrieving last values from SharedPreference and put in their respective EditText's
       */

        if (preferencesManager.getStringValue("contactnumber") != null) {
            phoneEditText.setText(preferencesManager.getStringValue("contactnumber"));
        }
        if (preferencesManager.getStringValue("firstname") != null) {
            firstNameEditText.setText(preferencesManager.getStringValue("firstname"));
        }
        if (preferencesManager.getStringValue("lastname") != null) {
            lastNameEditText.setText(preferencesManager.getStringValue("lastname"));
        }
        if (preferencesManager.getStringValue("emailaddress") != null) {
            emailEditText.setText(preferencesManager.getStringValue("emailaddress"));
        }

        /*
        Here phone length limit and phone number formatting are set
        */
        int numberOfDigitsForPhone = getResources().getInteger(R.integer.number_of_digits_for_phone);
        // The maximum length comes from an integer resource and counts every character, including
        // the brackets, space and hyphen that the watcher inserts.
        phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(numberOfDigitsForPhone)});
        // Each setText inside afterTextChanged calls this watcher again with the longer text; the
        // contains checks and the changed length keep that nested call from inserting the same
        // character twice.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = phoneEditText.getText().toString();
                int textLength = phoneEditText.getText().length();
                // If the new character is a hyphen or space, do nothing
                if (text.endsWith("-")) {
                    return;
                } else if (text.endsWith(" ")) {
                    return;
                }
                // Insert the phone number formatting characters at fixed lengths
                if (textLength == 1) {
                    if (!text.contains("(")) {
                        phoneEditText.setText(new StringBuilder(text).insert(text.length() - 1, "(").toString());
                        phoneEditText.setSelection(phoneEditText.getText().length());
                    }
                } else if (textLength == 5) {
                    if (!text.contains(")")) {
                        phoneEditText.setText(new StringBuilder(text).insert(text.length() - 1, ")").toString());
                        phoneEditText.setSelection(phoneEditText.getText().length());
                    }
                } else if (textLength == 6) {
                    // This branch has no contains guard; it runs right after the ")" insertion
                    // above, and its own insertion moves the length to 7, so it does not repeat.
                    phoneEditText.setText(new StringBuilder(text).insert(text.length() - 1, " ").toString());
                    phoneEditText.setSelection(phoneEditText.getText().length());
                } else if (textLength == 10) {
                    if ((!text.contains("-"))) {
                        if ((!text.contains("("))) {
                            phoneEditText.setText(new StringBuilder(text).insert(0, "(").insert(4, ")").insert(5, " ").insert(9, "-").toString());
                            phoneEditText.setSelection(phoneEditText.getText().length());
                        } else {
                            phoneEditText.setText(new StringBuilder(text).insert(text.length() - 1, "-").toString());
                            phoneEditText.setSelection(phoneEditText.getText().length());
                        }
                    }
                } else if (textLength == 15) {
                    if (text.contains("-")) {
                        phoneEditText.setText(new StringBuilder(text).insert(text.length() - 1, "-").toString());
                        phoneEditText.setSelection(phoneEditText.getText().length());
                    }
                } else if (textLength == 18) {
                    if (text.contains("-")) {
                        phoneEditText.setText(new StringBuilder(text).insert(text.length() - 1, "-").toString());
                        phoneEditText.setSelection(phoneEditText.getText().length());
                    }
                }
            }
        });
    }

    /*
    To check the empty required fields (first name, last name and email)
    In this method, for each empty field the matching error text view is shown
     */
    private boolean validateRequiredFields() {
        // Checks first name, last name and email for emptiness. Any exception from the lookup, for
        // example a view name that doesn't resolve, is caught and counted as not all values
        // entered, so the continue step stops.
        boolean isAllValuesEntered = true;
        String[] inputFieldIds = {"et_firstName", "et_lastName", "et_email"};
        String[] errorTextViewIds = {"tv_firstName", "tv_lastName", "tv_email"};
        String[] errorMessages = {getResources().getString(R.string.contact_info_firstname_required), getResources().getString(R.string.contact_info_lastname_required),
                getResources().getString(R.string.contact_info_email_required)
        };
        try {
            isAllValuesEntered = inputFieldRequiredValidation(ContactInfoActivity.this, inputFieldIds, errorTextViewIds, errorMessages);

        } catch (Exception e) {
            e.printStackTrace();
            isAllValuesEntered = false;
            new StringBuilder("Mis configured").append(e);
        }


        return isAllValuesEntered;
    }

    /**
     * Looks up each field and its error view by resource name in the activity's package, so the
     * three arrays are parallel and must be the same length. Every field that is empty after
     * trimming is marked; the loop does not stop at the first one, so all empty fields show an
     * error at once, and whitespace-only input counts as empty. A failed lookup shows up as an
     * exception on the null view, and it is rethrown wrapped in a new Exception.
     */
    public static boolean inputFieldRequiredValidation(Activity activity, String[] inputFieldIds, String[] errorTextViewIds, String[] errorMessages) throws Exception {
        boolean isAllValuesEntered = true;
        TextView tv;
        EditText et;
        try {
            for (int i = 0; i < inputFieldIds.length; i++) {
                et = ((EditText) activity.findViewById(activity.getResources().getIdentifier(inputFieldIds[i], "id", activity.getPackageName())));
                if (et.getText().toString().trim().length() == 0) {
                    et.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.input_field_error_bg_design1);
                    tv = ((TextView) activity.findViewById(activity.getResources().getIdentifier(errorTextViewIds[i], "id", activity.getPackageName())));
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(errorMessages[i]);
                    isAllValuesEntered = false;
                }
            }
        } catch (Exception e) {
            throw new Exception(e);
        }
        return isAllValuesEntered;
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id: the menu icon acts as back, the home icon goes to the home screen
        // through Utils, and continue starts validation.
        if (v.getId() == R.id.slideMenuImageView) {
            onBackPressed();
        } else if (v.getId() == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(ContactInfoActivity.this);
        } else if (v.getId() == R.id.continueTextView) {
            validateUserNamePasswordIsEmpty();
        }
    }

    /*
    Here we are validating the contact details which we are getting from user as input
     */
    public void validateUserNamePasswordIsEmpty() {
        /*
          Here the validation is checked and, based on conditions, errors are shown on the fields
         */

        if (validateRequiredFields()) {
            // After the empty-field check passes, each later check runs only while all earlier
            // ones have passed, so at most one length or format error is shown per click.
            boolean isValidateFields = true;

            if (isValidateFields) {
                // Names are limited to 37 characters after trimming; the first name is checked
                // before the last name.
                if (firstNameEditText.getText().toString().trim().length() > 37) {
                    firstNameErrorTextView.setVisibility(View.VISIBLE);
                    firstNameErrorTextView.setText(getResources().getString(R.string.contact_info_firstname_long));
                    firstNameEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.input_field_error_bg_design1);
                    isValidateFields = false;
                }
            }
            if (isValidateFields) {
                if (lastNameEditText.getText().toString().trim().length() > 37) {
                    lastNameErrorTextView.setVisibility(View.VISIBLE);
                    lastNameErrorTextView.setText(getResources().getString(R.string.contact_info_lastname_long));
                    lastNameEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.input_field_error_bg_design1);
                    isValidateFields = false;
                }
            }
            if (isValidateFields) {
                // The 128-character limit is checked before the pattern, so an address that is too
                // long reports "too long" rather than "invalid".
                if (emailEditText.getText().toString().trim().length() > 128) {
                    emailErrorTextView.setVisibility(View.VISIBLE);
                    emailErrorTextView.setText(getResources().getString(R.string.contact_info_email_long));
                    emailEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.input_field_error_bg_design1);
                    isValidateFields = false;
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString().trim()).matches()) {
                    emailErrorTextView.setVisibility(View.VISIBLE);
                    emailErrorTextView.setText(getResources().getString(R.string.contact_info_invalid_email));
                    emailEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.input_field_error_bg_design1);
                    isValidateFields = false;
                }
            }
            if (isValidateFields) {
                // The phone is optional: empty text or a single character such as "(" passes.
                // Formatted input needs at least 14 characters, for example "(555) 123-4567", and
                // unformatted input needs at least 11.
                if (phoneEditText.getText().toString().trim().length() > 1) {
                    if (phoneEditText.getText().toString().contains("(")) {
                        if (phoneEditText.getText().toString().trim().length() < 14) {
                            phoneErrorTextView.setVisibility(View.VISIBLE);
                            phoneErrorTextView.setText(getResources().getString(R.string.enter_valid_phone_number));
                            phoneEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.input_field_error_bg_design1);
                            isValidateFields = false;
                        }
                    } else {
                        if (phoneEditText.getText().toString().trim().length() < 11) {
                            phoneErrorTextView.setVisibility(View.VISIBLE);
                            phoneErrorTextView.setText(getResources().getString(R.string.enter_valid_phone_number));
                            phoneEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.input_field_error_bg_design1);
                            isValidateFields = false;
                        }
                    }

                }
            }
            /*
            If validation successfully completed then the values are saved and navigate to the place order screen
             */
            if (isValidateFields) {
                // On success, the name and email errors are hidden and all four fields get back
                // their normal background before anything is saved or the next screen starts.
                if (emailErrorTextView.getVisibility() == View.VISIBLE) {
                    emailErrorTextView.setVisibility(View.GONE);
                }
                if (firstNameErrorTextView.getVisibility() == View.VISIBLE) {
                    firstNameErrorTextView.setVisibility(View.GONE);
                }
                if (lastNameErrorTextView.getVisibility() == View.VISIBLE) {
                    lastNameErrorTextView.setVisibility(View.GONE);
                }
                emailEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                phoneEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                lastNameEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);
                firstNameEditText.setBackgroundResource(com.jalvivio.client.android.app.R.drawable.register_input_field_bg_design1);

                // The raw, untrimmed text is stored under the keys that onCreate reads for the
                // prefill.
                preferencesManager.setStringValue("firstname", firstNameEditText.getText().toString());
                preferencesManager.setStringValue("lastname", lastNameEditText.getText().toString());
                preferencesManager.setStringValue("emailaddress", emailEditText.getText().toString());
                preferencesManager.setStringValue("contactnumber", phoneEditText.getText().toString());

                // The cash route is chosen first whenever the screen type is CASH, whatever the
                // card flags are, and it forwards both multiple payment strings even when they are
                // null.
                if (!TextUtils.isEmpty(screenType) && screenType.equalsIgnoreCase(CASH)) {
                    Intent intent = new Intent(ContactInfoActivity.this, PlaceOrderActivity.class);
                    intent.putExtra(STORE_ARG, store);
                    intent.putExtra(SCREEN_TYPE, CASH);
                    intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                    intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
                    if (screenType.equalsIgnoreCase(CASH)) {
                        intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                        intent.putExtra("multiplePaymentDetails2", multiplePaymentDetails2);

                    }
                    // The single payment string and the cash-only flag are added only when the
                    // launching Intent set isOnlyCash.
                    if (isOnlyCash) {
                        intent.putExtra("SinglePaymentDetails", singlePaymentDetails);
                        intent.putExtra("isOnlyCash", true);
                    }
                    startActivity(intent);
                } else {
                    // Credit card route: it forwards CardInfo and the new-card string for a new
                    // card, or Accounts and the saved-card string otherwise, together with the
                    // flags that tell which was sent.
                    if (isCreditCard) {
                        Intent intent = new Intent(ContactInfoActivity.this, PlaceOrderActivity.class);
                        intent.putExtra(STORE_ARG, store);
                        intent.putExtra(IS_NEW_CARD_ARG, isNewCard);
                        intent.putExtra(IS_CREDIT_CARD, isCreditCard);
                        intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                        intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
                        if (isNewCard) {
                            intent.putExtra(CARD_INFO_ARG, cardInfo);
                            intent.putExtra("NewCreditCardDetails", newCreditCardDetails);
                            // Multiple payment details are added only when they are non-null, so
                            // an absent value sends no extra at all instead of a null one.
                            if (multiplePaymentDetails != null) {
                                intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                            }
                        } else {
                            intent.putExtra(ACCOUNT_ARG, account);
                            intent.putExtra("OldCreditCardDetails", oldCreditCardDetails);
                            if (multiplePaymentDetails != null) {
                                intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                            }
                        }
                        startActivity(intent);
                    } else {
                        // Gift card route: it passes on the gift balance, card number, PIN,
                        // payable total and gift card info, and writes IS_CREDIT_CARD as false
                        // explicitly.
                        Intent intent = new Intent(ContactInfoActivity.this, PlaceOrderActivity.class);
                        intent.putExtra(PAYABLE_TOTAL, payableTotal);
                        intent.putExtra(STORE_ARG, store);
                        intent.putExtra(IS_NEW_GIFT_CARD, isNewGiftCard);
                        intent.putExtra(GIFT_CARD_INFO_ARG, giftCardInfo);
                        intent.putExtra(IS_CREDIT_CARD, false);
                        intent.putExtra(GIFT_BALANCE_ARG, giftBalance);
                        intent.putExtra(GIFT_CARD_NUMBER, giftCardNumber);
                        intent.putExtra(GIFT_CARD_PIN_NUMBER, giftCardPinNumber);
                        intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                        intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);

                        // The gift details string and its flag are forwarded only when the
                        // launching Intent marked the payment as gift-only.
                        if (isOnlyGift) {
                            intent.putExtra("GiftCardDetails", giftCardDetails);
                            intent.putExtra("IsOnlyGift", isOnlyGift);
                        }
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
