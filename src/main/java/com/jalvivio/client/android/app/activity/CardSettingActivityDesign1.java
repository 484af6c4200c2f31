/*
 * Lists the user's saved payment cards and offers a bottom-sheet form to add a card or edit one,
 * calling the payment API from background tasks. onResume starts SavedCardsTask to fill the list
 * and AutoRechargeStatusTask to learn isEnrolled, and the list adapter calls back into
 * afterEditCall and deleteCall. showAddCardBottomSheetDialog builds a new form on each call and
 * rebinds every form field, so scan results and save errors land in the latest sheet. Its Add or
 * Update button checks the required fields, turns month, year, state and country text into numbers
 * and codes, and runs SavePaymentTask. On success that task closes the sheet and reloads the list.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.AutoRechargeStatus;
import com.jalvivio.client.android.api.CreditCardPaymentMethod;
import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.CardSettingsAdapter;
import com.jalvivio.client.android.app.common.AfterDeleteCall;
import com.jalvivio.client.android.app.common.AfterEditCall;
import com.jalvivio.client.android.app.common.PaymentTextWatcherListner;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hosts the card list inside the DrawerActivity frame and implements the delete, edit and payment
 * text-watcher callbacks. It passes itself to CardSettingsAdapter and to
 * AppUtil.addPaymentTextWatcher.
 */
public class CardSettingActivityDesign1 extends DrawerActivity implements AfterDeleteCall, AfterEditCall, PaymentTextWatcherListner {
    public static String selectedCardNumber;
    private TextView paymentMethodView, addAnotherCardView;
    private RelativeLayout addCardLayout, addNewCardLayout, manageCardLayout, noCardLayout;
    private ImageView addAnotherCardImage;
    private Typeface primaryTypeface, secondaryTypeface, headerTypeface;
    InputStream primaryFontStream, secondaryFontStream, headerFontStream;
    /**
     * Spacing unit set from the screen size in onCreate and multiplied for every margin on the
     * list screen. The bottom sheet computes its own local units from width and height instead.
     */
    private int heightUnit;
    private int widthUnit;
    private LinearLayout cvvLayout, yearLinearLayout;
    LinearLayout monthLinearLayout;
    /**
     * Rebuilt from the form fields on every save, with country and state stored as codes.
     */
    Address2 billingAddress;
    private RecyclerView recyclerView;
    /**
     * Cards from the latest SavedCardsTask. It is null while a fetch runs and after a failed one.
     * showAddCardBottomSheetDialog indexes it with the position handed to afterEditCall.
     */
    List<SavedCreditCardResponsePaymentMethod> savedCards;
    CardSettingsAdapter cardsAdapter;
    private ProgressDialog loadingDialog;
    Dialog validSelectionDialog;
    /**
     * creditCardMethod is rebuilt on every save. savedCardMethod is rebuilt only by the Add or
     * Update button and carries the identifiers of the card being updated.
     */
    CreditCardPaymentMethod creditCardMethod;
    SavedCreditCardResponsePaymentMethod savedCardMethod;
    private BottomSheetDialog addCardDialog;
    /**
     * True after a fetch that returns no cards. The next sheet then hides the set-default toggle.
     * The value is also handed to SavePaymentTask.
     */
    boolean noSavedCards;
    /**
     * Copied from the auto-recharge status once AutoRechargeStatusTask succeeds, and false until
     * then. It picks the first boolean sent when saving a default card and decides whether the
     * auto-recharge alert appears after a save.
     */
    boolean isEnrolled;
    AutoRechargeStatus autoRechargeStatus;
    /**
     * Static, so the value is shared by every instance of this activity and carries over between
     * sheets. True asks the save to make the card the default. SavePaymentTask reads it when it
     * runs, not when it is created.
     */
    static boolean setDefault;
    /**
     * True only while editing the card that is already the default. It suppresses the
     * auto-recharge alert after that card is saved.
     */
    boolean wasDefaultCard;
    private Map<String, String> spareMap = new HashMap<>();
    private boolean spareFlag = false;
    int iconWidth;
    /**
     * Last card type reported through onSelectedCardType, null until then. It is sent as the card
     * type on every save.
     */
    private String selectedCardType;
    private TextView cardNumberLabel, cardNameLabel, cardCvvLabel, monthError, yearError, countryError, stateError, postalCodeError, cityError, billingAddressError, addNewCardTitleView;
    /**
     * Month and year views of the current sheet, passed to SavePaymentTask together with
     * pEditText.
     */
    private TextView[] expiryTextFields;
    private ImageView scanCardImage, addCardImage, monthDropDown, yearDropDown, stateDropDown, countryDropDown, setDefaultImage;
    private TextView scanTextView, expiryMonthView, expiryYearView, setDefaultLabel, stateProvinceView, countryView;
    private TextView cancelButton, addNewCardButton, noCardFoundView;
    private EditText cardNumberEdit, cardNameEdit, cvvEdit, billingAddressEdit, cityEdit, zipCodeEdit;
    int iconHeight;
    private LinearLayout cardNumberLayout, cardNameLayout, cardMonthYearLayout, billingAddressLayout, cityLayout, postalCodeLayout, stateLayout, countryLayout, cancelLayout;
    RelativeLayout monthLayout, yearLayout;
    private RelativeLayout addNewCardTitleLayout, setDefaultLayout, cardImageLayout;
    LinearLayout cardNumberAndCvvLayout;
    /**
     * Numeric expiry parsed from the month and year views on each Add or Update press. It starts
     * at 0 and keeps its previous value when parsing returns null.
     */
    int expirationMonth;
    int expirationYear;
    /**
     * Expiry taken from the last successful card scan.
     */
    int scannedMonth;
    int scannedYear;
    /**
     * Card name, number and CVV inputs of the current sheet, in that order, as returned by
     * AppUtil.findPaymentEditFields.
     */
    public EditText[] pEditText;
    boolean saveOnFile;
    /**
     * Static, and set on every return from the scanner whether or not a card was read.
     */
    private static boolean cardScanned;
    String extraString;
    String spareString;
    InputStream spareStream;
    boolean resetFlagOne, resetFlagTwo, resetFlagThree, resetFlagFour;
    /**
     * Drop-down arrow size, recomputed from width each time a sheet opens.
     */
    int dropDownWidth, dropDownHeight;
    /**
     * List positions the popups scroll to when they open. primarySelection serves the month and
     * state lists, secondarySelection the year and country lists.
     */
    int primarySelection, secondarySelection;
    String fromScreen;
    boolean isDesign1Enabled, isGifAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // DrawerActivity's onCreate runs first. The inherited fields mDrawerLayout, titleTextView,
        // frameLayout, btn_drawerIcon and homeButton are used right after it.
        super.onCreate(savedInstanceState);
        mDrawerLayout.setDrawerLockMode(0x01);
        Intent intent = getIntent();
        // A caller can replace the screen title with the "title" extra. Without it the default
        // card-settings title is shown.
        if (intent.getStringExtra("title") != null) {
            titleTextView.setText(intent.getStringExtra("title"));
        } else {
            titleTextView.setText(getResources().getString(R.string.payment_card_setting_title_text));
        }
        // Read once here and compared with "addCardLayout" at the end of onCreate to decide
        // whether the add form opens straight away.
        fromScreen = intent.getStringExtra("from");
        // The drawer icon is swapped for a home button, whose listener below goes back.
        btn_drawerIcon.setVisibility(View.GONE);
        homeButton.setVisibility(View.VISIBLE);
        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }
        // Reset on each creation. deleteCall stores true after a card is removed.
        AppUtil.saveBoolToPrefs(this, "isShowDeleteCard", false);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflated with no parent and inserted at index 0 of frameLayout, so it is drawn beneath
        // any children added to the frame later.
        @SuppressLint("InflateParams") View convertView = inflater.inflate(R.layout.activity_card_settings_design1, null, false);
        frameLayout.addView(convertView, 0);
        paymentMethodView = (TextView) findViewById(R.id.tvPaymentMethod);
        addAnotherCardView = (TextView) findViewById(R.id.tvAddAnotherCard);
        noCardFoundView = (TextView) findViewById(R.id.tvNoCardFound);
        addAnotherCardImage = (ImageView) findViewById(R.id.imgAddAnotherCard);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        addCardLayout = (RelativeLayout) findViewById(R.id.addCardRelativeLayout);
        noCardLayout = (RelativeLayout) findViewById(R.id.rl_no_card);
        manageCardLayout = (RelativeLayout) findViewById(R.id.rl_manage_card);
        // Example on a 1080 by 1920 screen: widthUnit is (int) 16.524 = 16, heightUnit is (int)
        // 17.088 = 17, and each icon side is (int) 64.8 = 64 pixels. Both icon sides come from
        // screenWidth, which keeps the icon square.
        widthUnit = (int) (screenWidth * 0.0153);
        heightUnit = (int) (screenHeight * 0.0089);
        iconWidth = (int) (screenWidth * 0.06);
        iconHeight = (int) (screenWidth * 0.06);
        setDefault = false;
        // Both default flags start false for each new activity. The addCardLayout entry below may
        // raise setDefault again.
        wasDefaultCard = false;
        LinearLayout.LayoutParams paymentMethodLayoutParams = (LinearLayout.LayoutParams) paymentMethodView.getLayoutParams();
        paymentMethodLayoutParams.setMargins(widthUnit * 3, 0, 0, 0);
        paymentMethodView.setLayoutParams(paymentMethodLayoutParams);

        RelativeLayout.LayoutParams addCardTextLayoutParams = (RelativeLayout.LayoutParams) addAnotherCardView.getLayoutParams();
        addCardTextLayoutParams.setMargins(0, 0, widthUnit * 3, 0);
        addAnotherCardView.setLayoutParams(addCardTextLayoutParams);

        RelativeLayout.LayoutParams addCardImageLayoutParams = (RelativeLayout.LayoutParams) addAnotherCardImage.getLayoutParams();
        addCardImageLayoutParams.setMargins(widthUnit * 3, 0, widthUnit * 3, 0);
        addCardImageLayoutParams.width = widthUnit * 4;
        addCardImageLayoutParams.height = widthUnit * 4;
        // These replace the widthUnit-times-four size set just above, so only the icon size
        // reaches the view.
        addCardImageLayoutParams.width = iconWidth;
        addCardImageLayoutParams.height = iconHeight;
        addCardImageLayoutParams.setMarginEnd(widthUnit * 8);
        addCardImageLayoutParams.setMarginStart(widthUnit * 2);
        addAnotherCardImage.setLayoutParams(addCardImageLayoutParams);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        LinearLayout.LayoutParams noCardLayoutParams = (LinearLayout.LayoutParams) noCardLayout.getLayoutParams();
        noCardLayoutParams.setMargins(0, 0, 0, heightUnit * 10);
        noCardLayout.setLayoutParams(noCardLayoutParams);
        // Each font is named by a string resource that holds an asset path. An empty name skips
        // that font and leaves its Typeface null.
        String header_font = this.getResources().getString(R.string.header_font);
        String path = this.getResources().getString(R.string.primary_font);
        String secondaryFont = this.getResources().getString(R.string.secondary_font);
        AssetManager em = this.getResources().getAssets();
        if (!TextUtils.isEmpty(path)) {
            try {
                // The stream is opened first, so a missing asset throws into the catch below
                // before createFromAsset runs. The stream is closed right after the Typeface is
                // built.
                primaryFontStream = em.open(path);
                if (primaryFontStream != null) {
                    primaryTypeface = Typeface.createFromAsset(getAssets(), path);
                    primaryFontStream.close();
                    // headerTypeface is still null at this point, and the unconditional call after
                    // the if-else sets the primary face anyway. Only the header block further down
                    // can give the title a different font.
                    if (isOloEnabled)
                        titleTextView.setTypeface(headerTypeface);
                    else
                        titleTextView.setTypeface(primaryTypeface);
                    titleTextView.setTypeface(primaryTypeface);
                    paymentMethodView.setTypeface(primaryTypeface);
                    addAnotherCardView.setTypeface(primaryTypeface);
                    noCardFoundView.setTypeface(primaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(secondaryFont)) {
            try {
                secondaryFontStream = em.open(secondaryFont);
                if (secondaryFontStream != null) {
                    secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFont);
                    secondaryFontStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The header font is loaded only when isOloEnabled is set, and it then replaces the title
        // font chosen above.
        if (isOloEnabled && !TextUtils.isEmpty(header_font)) {
            try {
                headerFontStream = em.open(header_font);
                if (headerFontStream != null) {
                    headerTypeface = Typeface.createFromAsset(getAssets(), header_font);
                    headerFontStream.close();
                    titleTextView.setTypeface(headerTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored false each time this screen is created.
        AppUtil.saveBoolToPrefs(this, "fromapi", false);
        isGifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Built once and used as the busy indicator by all three tasks when isDesign1Enabled and
        // isGifAvailable are both true. Otherwise each task shows a ProgressDialog.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified super reference calls DrawerActivity's onBackPressed directly.
                CardSettingActivityDesign1.super.onBackPressed();
            }
        });
        manageCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four reset flags are raised before every sheet opens. Position -1 with a
                // null card opens an empty add form.
                resetFlagOne = true;
                resetFlagTwo = true;
                resetFlagThree = true;
                resetFlagFour = true;
                showAddCardBottomSheetDialog(-1, null);
            }
        });
        // Opened from the add-card entry point. The card is requested as the default, and the
        // sheet hides the set-default toggle because setDefault is already true.
        if (fromScreen.equals("addCardLayout")) {
            setDefault = true;
            resetFlagOne = true;
            resetFlagTwo = true;
            resetFlagThree = true;
            resetFlagFour = true;
            showAddCardBottomSheetDialog(-1, null);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code that both scan listeners in the sheet pass to
        // startActivityForResult.
        if (requestCode == 200) {
            cardScanned = true;
            String resultDisplayStr;
            // The form fields used below belong to the most recently built sheet. That sheet
            // exists, because only its scan controls start the scanner.
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                // Never log a raw card number.
                resultDisplayStr = "Card Number: " + stripSpaces(scanResult.getFormattedCardNumber()) + "\n";
                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                }
                if (scanResult.cvv != null) {
                    // Never log or display a CVV
                    resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                }
                if (scanResult.postalCode != null) {
                    resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
                }
                // Spaces are stripped from the formatted number, so "4111 1111 1111 1111" becomes
                // "4111111111111111". saveOnFile is always false for a scanned card.
                CardInfo cardInfo = new CardInfo(stripSpaces(scanResult.getFormattedCardNumber()), scanResult.expiryYear, scanResult.expiryMonth, scanResult.cvv, scanResult.postalCode, false);
                final CardInfo the_card = cardInfo;
                // Only non-empty scanned values overwrite the form, so a field the scan did not
                // read keeps what the user typed.
                if (!TextUtils.isEmpty(the_card.getCardNumber())) {
                    cardNumberEdit.setText(the_card.getCardNumber());
                }
                // Puts the cursor after the last digit whether or not the number changed.
                cardNumberEdit.setSelection(cardNumberEdit.getText().length());
                if (!TextUtils.isEmpty(the_card.getCvv())) {
                    cvvEdit.setText(the_card.getCvv());
                }
                if (!TextUtils.isEmpty(the_card.getZip())) {
                    zipCodeEdit.setText(the_card.getZip());
                }
                // Expiry is copied only when both parts are positive. The month number becomes a
                // full month name through getMonth, so 7 gives "July". The year is zero-padded to
                // two digits, so 2027 stays "2027" and 5 would become "05".
                if (the_card.getExpiryMonth() > 0 && the_card.getExpiryYear() > 0) {
                    scannedYear = the_card.getExpiryYear();
                    scannedMonth = the_card.getExpiryMonth();
                    expiryMonthView.setText(getMonth(Integer.parseInt(String.valueOf(the_card.getExpiryMonth()))));
                    expiryYearView.setText(String.format("%02d", the_card.getExpiryYear()));
                }
            }
        }
    }

    /**
     * Trimmed holder name from the current sheet. It only works after showAddCardBottomSheetDialog
     * has bound cardNameEdit.
     */
    private String getCardName() {
        return cardNameEdit.getText().toString().trim();
    }

    /**
     * Copies every non-space character in order, so "12 34" gives "1234" and an empty string gives
     * "". A null argument throws NullPointerException at s.length().
     */
    private static String stripSpaces(String s) {
        String res = "";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ') {
                res += c;
            }
        }
        return res;
    }

    private String getCardNumber() {
        return cardNumberEdit.getText().toString().trim();
    }

    private String getCardCvv() {
        return cvvEdit.getText().toString().trim();
    }

    /**
     * Listener callback. The stored type is sent as the card type on the next save.
     */
    @Override
    public void onSelectedCardType(String cardType) {
        selectedCardType = cardType;
    }

    /**
     * Shows the message in the given error view in upper case at 10 sp, replacing any earlier
     * text. The return value is null in every case.
     */
    public static String displayPaymentInvalidInputsError(final Activity activity, final String field, final String error, TextView errorView) {
        errorView.setVisibility(View.VISIBLE);
        String returnMessage = null;
        errorView.setText("");
        errorView.setAllCaps(true);
        errorView.setText(error);
        errorView.setTextSize(10);
        return returnMessage;
    }

    /**
     * R.array.countries is a typed array whose entries are string arrays holding a code and then a
     * name. The name shown in the country view is compared with each entry's name, ignoring case,
     * and the first match returns that entry's code. The result is null when nothing matches,
     * which includes an empty view.
     */
    private String getCountryCode() {
        String countryCode = null;
        String countryName = getTvCountry();
        TypedArray countryList = getResources().obtainTypedArray(R.array.countries);
        for (int i = 0; i < countryList.length(); i++) {
            // getStringArray runs once for the name test and again to read the code of the match.
            if (countryName.equalsIgnoreCase(getResources().getStringArray(countryList.getResourceId(i, 0))[1])) {
                countryCode = getResources().getStringArray(countryList.getResourceId(i, 0))[0];
                break;
            }
        }
        // The TypedArray is recycled before returning, after the loop has finished reading it.
        countryList.recycle();
        return countryCode;
    }

    /**
     * Same lookup as getCountryCode, but over R.array.states, turning the state name shown in the
     * form back into its code. The result is null when no name matches.
     */
    private String getStateCode() {
        String stateCode = null;
        String stateName = getTvStateProvince();
        TypedArray stateList = getResources().obtainTypedArray(R.array.states);
        for (int i = 0; i < stateList.length(); i++) {
            if (stateName.equalsIgnoreCase(getResources().getStringArray(stateList.getResourceId(i, 0))[1])) {
                stateCode = getResources().getStringArray(stateList.getResourceId(i, 0))[0];
                break;
            }
        }
        stateList.recycle();
        return stateCode;
    }

    /**
     * Opens the sheet in edit mode. i is the index into savedCards of the card to edit, and card
     * supplies the last four digits and saved-card code used by the update request.
     */
    @Override
    public void afterEditCall(int i, SavedCreditCardResponsePaymentMethod card) {
        resetFlagOne = true;
        resetFlagTwo = true;
        resetFlagThree = true;
        resetFlagFour = true;
        showAddCardBottomSheetDialog(i, card);
    }
    @Override
    public void deleteCall() {
        new SavedCardsTask().execute();
        AppUtil.saveBoolToPrefs(this, "isShowDeleteCard", true);
    }

    /**
     * DateFormatSymbols in the default locale returns a zero-based month array, hence month - 1: 1
     * gives "January" and 12 gives "December". A 0 throws ArrayIndexOutOfBoundsException, and 13
     * returns the array's empty thirteenth entry.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    @Override
    public void onSelectedExperyMonthAndYear(int[] monthAndYear, int[] expiryYears) {
    }

    /**
     * Listener callback that saves the form as a new card, built the same way as the Add button's
     * request but with the given flag and the scan image. expirationMonth and expirationYear come
     * from the last Add or Update press, or 0 before any press. savedCardMethod is whatever that
     * press left, and may be null.
     */
    @Override
    public void onClickPaymentButton(boolean isSaveOnFile, View view) {
        billingAddress = new Address2();
        billingAddress.setStreet(getEdtBillingAddress());
        billingAddress.setCity(getEdtCardCity());
        // Country and state are sent as codes looked up from the displayed names, so an unmatched
        // name sends null.
        billingAddress.setCountry(getCountryCode());
        billingAddress.setPostalCode(getEdtCardZipCode());
        billingAddress.setState(getStateCode());
        creditCardMethod = new CreditCardPaymentMethod();
        creditCardMethod.setCardHolderName(getCardName());
        creditCardMethod.setCardNumber(getCardNumber());
        creditCardMethod.setCardSecurityCode(getCardCvv());
        creditCardMethod.setExpirationMonth((long) expirationMonth);
        creditCardMethod.setExpirationYear((long) expirationYear);
        creditCardMethod.setCardType(selectedCardType);
        new SavePaymentTask(creditCardMethod, billingAddress, savedCardMethod, "save", isSaveOnFile, view, noSavedCards, scanCardImage, pEditText, expiryTextFields).execute();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, including after the scanner closes, so the list and
        // the enrollment flag are fetched again each time.
        super.onResume();
        new SavedCardsTask().execute();
        new AutoRechargeStatusTask().execute();
    }

    /**
     * These getters read the trimmed text of a field in the most recently built sheet.
     */
    public String getEdtCardZipCode() {
        return zipCodeEdit.getText().toString().trim();
    }

    public String getEdtBillingAddress() {
        return billingAddressEdit.getText().toString().trim();
    }

    public String getEdtCardCity() {
        return cityEdit.getText().toString().trim();
    }

    public String getTvCountry() {
        return countryView.getText().toString().trim();
    }

    public String getTvStateProvince() {
        return stateProvinceView.getText().toString().trim();
    }

    public String getTvCardExpirayYear() {
        return expiryYearView.getText().toString().trim();
    }

    public String getTvExpirayMonth() {
        return expiryMonthView.getText().toString();
    }

    /**
     * Walks parallel arrays of view ids and names and collects the names of views whose trimmed
     * text is empty, joined by newlines. It returns "" when every field is filled. For example, an
     * empty CVV and city give "CVV\nCity". Ids not found in fragmentView are skipped, and
     * fieldNames must be at least as long as fieldIds.
     */
    public String requiredFieldValidation(int[] fieldIds, String[] fieldNames, View fragmentView) {
        StringBuilder requiredString = new StringBuilder();
        int totalCounts = fieldIds.length;
        for (int i = 0; i < totalCounts; i++) {
            View currentView = fragmentView.findViewById(fieldIds[i]);
            // EditText extends TextView, so it is tested first. Both branches apply the same
            // emptiness check.
            if (currentView instanceof EditText) {
                if (((EditText) currentView).getText().toString().trim().equals("")) {
                    // A newline is placed only between names, never before the first one.
                    if (requiredString.toString().equals("")) {
                        requiredString.append(fieldNames[i]);
                    } else {
                        requiredString.append("\n").append(fieldNames[i]);
                    }
                }
            } else if (currentView instanceof TextView) {
                if (((TextView) currentView).getText().toString().trim().equals("")) {
                    if (requiredString.toString().equals("")) {
                        requiredString.append(fieldNames[i]);
                    } else {
                        requiredString.append("\n").append(fieldNames[i]);
                    }
                }
            }
        }
        return requiredString.toString();
    }

    /**
     * Builds a new add or edit sheet and shows it. Position -1 with a null card means add.
     * Otherwise position indexes savedCards and saveCard is the card being updated. Each call
     * inflates a new view and rebinds all form fields, listeners and pick lists. Only Cancel or a
     * successful save closes the sheet.
     */
    @SuppressLint("InflateParams")
    public void showAddCardBottomSheetDialog(int position, final SavedCreditCardResponsePaymentMethod saveCard) {
        getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new layout, so the fields reassigned below drop their references to
        // any earlier sheet.
        @SuppressLint("InflateParams") final View bottomSheetView = getLayoutInflater().inflate(R.layout.activity_card_settings_add_new_card, null);
        addCardDialog = new BottomSheetDialog(this);
        addCardDialog.setContentView(bottomSheetView);
        // Peek height and the sheet layout height are both this value times 100. On a 1080-wide
        // screen, (int) 12.96 = 12 gives 1200 pixels.
        int BOTTOM_SHEET_PEEK_HEIGHT_RATIO = (int) (screenWidth * 0.012);
        // These locals shadow the fields of the same names and are based on width and height
        // rather than screenWidth and screenHeight.
        int widthUnit = (int) (width * 0.0153);
        int heightUnit = (int) (height * 0.0089);
        iconWidth = (int) (width * 0.06);
        iconHeight = (int) (width * 0.06);
        // Example with width 1080: each drop-down arrow is (int) 43.2 = 43 pixels, imageSize is
        // (int) 41.04 = 41, and each icon side is 64.
        dropDownWidth = (int) (width * 0.04);
        dropDownHeight = (int) (width * 0.04);
        int imageSize = (int) (width * 0.038);
        // The parent exists only after setContentView, so the behavior lookup has to come after
        // that call.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        bottomSheetBehavior.setPeekHeight(BOTTOM_SHEET_PEEK_HEIGHT_RATIO * 100);
        addNewCardLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.rl_add_new_card);
        addNewCardTitleView = (TextView) bottomSheetView.findViewById(R.id.tvAddNewCardTitle);
        scanTextView = (TextView) bottomSheetView.findViewById(R.id.tvScanText);
        scanCardImage = (ImageView) bottomSheetView.findViewById(R.id.imgScanCard);
        cardNumberEdit = (EditText) bottomSheetView.findViewById(R.id.edtCardNumber);
        cardNumberLabel = (TextView) bottomSheetView.findViewById(R.id.cardNumberTextView);
        addCardImage = (ImageView) bottomSheetView.findViewById(R.id.imgAddCreditCard);
        cardNameEdit = (EditText) bottomSheetView.findViewById(R.id.edtCardName);
        cardNameLabel = (TextView) bottomSheetView.findViewById(R.id.cardNameTextView);
        cvvEdit = (EditText) bottomSheetView.findViewById(R.id.edtCvvNumber);
        cardCvvLabel = (TextView) bottomSheetView.findViewById(R.id.cardCvvTextView);
        monthDropDown = (ImageView) bottomSheetView.findViewById(R.id.imgMonthDropDown);
        expiryMonthView = (TextView) bottomSheetView.findViewById(R.id.tvExpirayMonth);
        expiryYearView = (TextView) bottomSheetView.findViewById(R.id.tvCardExpirayYear);
        billingAddressError = (TextView) bottomSheetView.findViewById(R.id.tvBillingAddressError);
        stateError = (TextView) bottomSheetView.findViewById(R.id.tvStateError);
        postalCodeError = (TextView) bottomSheetView.findViewById(R.id.tvPostalCodeError);
        cityError = (TextView) bottomSheetView.findViewById(R.id.tvCityError);
        yearDropDown = (ImageView) bottomSheetView.findViewById(R.id.imgYearDropDown);
        billingAddressEdit = (EditText) bottomSheetView.findViewById(R.id.edtBillingAddress);
        cityEdit = (EditText) bottomSheetView.findViewById(R.id.edtCardCity);
        zipCodeEdit = (EditText) bottomSheetView.findViewById(R.id.edtCardZipCode);
        stateProvinceView = (TextView) bottomSheetView.findViewById(R.id.tvStateProvince);
        countryError = (TextView) bottomSheetView.findViewById(R.id.tvCountryError);
        stateDropDown = (ImageView) bottomSheetView.findViewById(R.id.imgStateDropDown);
        countryView = (TextView) bottomSheetView.findViewById(R.id.tvCountry);
        countryDropDown = (ImageView) bottomSheetView.findViewById(R.id.imgCountryDropDown);
        setDefaultImage = (ImageView) bottomSheetView.findViewById(R.id.imgSetDefaultEnabled);
        setDefaultLabel = (TextView) bottomSheetView.findViewById(R.id.tvSetDefaultEnabled);
        addNewCardTitleLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.rlAddNewCardTitle);
        monthError = (TextView) bottomSheetView.findViewById(R.id.tvMonthError);
        yearError = (TextView) bottomSheetView.findViewById(R.id.tvYearError);
        cardNumberLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llCardNumber);
        cardNameLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llCardName);
        cardMonthYearLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llCardMonthandYear);
        billingAddressLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llBillingAddress);
        cityLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llCity);
        postalCodeLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llPostalcode);
        stateLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llStateProvince);
        countryLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llCountry);
        setDefaultLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.rlSetDefaultCard);
        cancelLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llCancelNewCard);
        cancelButton = (TextView) bottomSheetView.findViewById(R.id.tvCancel);
        addNewCardButton = (TextView) bottomSheetView.findViewById(R.id.tvAddNewCard);
        monthLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.rl_month);
        yearLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.rl_year);
        cardNumberAndCvvLayout = (LinearLayout) bottomSheetView.findViewById(R.id.ll_cardNumberAndCvv);
        cvvLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llCvv);
        yearLinearLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llYear);
        monthLinearLayout = (LinearLayout) bottomSheetView.findViewById(R.id.llMonth);
        cardImageLayout = (RelativeLayout) bottomSheetView.findViewById(R.id.rlCardImageView);
        // Title and buttons use the primary face. Inputs, labels and error texts use the secondary
        // one.
        addNewCardTitleView.setTypeface(primaryTypeface);
        scanTextView.setTypeface(secondaryTypeface);
        cardNumberEdit.setTypeface(secondaryTypeface);
        cardNameEdit.setTypeface(secondaryTypeface);
        cvvEdit.setTypeface(secondaryTypeface);
        expiryMonthView.setTypeface(secondaryTypeface);
        expiryYearView.setTypeface(secondaryTypeface);
        billingAddressEdit.setTypeface(secondaryTypeface);
        cityEdit.setTypeface(secondaryTypeface);
        zipCodeEdit.setTypeface(secondaryTypeface);
        stateProvinceView.setTypeface(secondaryTypeface);
        countryView.setTypeface(secondaryTypeface);
        setDefaultLabel.setTypeface(secondaryTypeface);
        cancelButton.setTypeface(primaryTypeface);
        addNewCardButton.setTypeface(primaryTypeface);
        cardNumberLabel.setTypeface(secondaryTypeface);
        cardNameLabel.setTypeface(secondaryTypeface);
        cardCvvLabel.setTypeface(secondaryTypeface);
        monthError.setTypeface(secondaryTypeface);
        yearError.setTypeface(secondaryTypeface);
        billingAddressError.setTypeface(secondaryTypeface);
        cityError.setTypeface(secondaryTypeface);
        postalCodeError.setTypeface(secondaryTypeface);
        stateError.setTypeface(secondaryTypeface);
        countryError.setTypeface(secondaryTypeface);
        // Same value as the peek height set above.
        LinearLayout.LayoutParams addNewCardLayoutLayoutParams = (LinearLayout.LayoutParams) addNewCardLayout.getLayoutParams();
        addNewCardLayoutLayoutParams.height = BOTTOM_SHEET_PEEK_HEIGHT_RATIO * 100;
        addNewCardLayout.setLayoutParams(addNewCardLayoutLayoutParams);
        RelativeLayout.LayoutParams addNewCardTitleLayoutParams = (RelativeLayout.LayoutParams) addNewCardTitleLayout.getLayoutParams();
        addNewCardTitleLayoutParams.setMargins(widthUnit * 3, heightUnit * 2, widthUnit, 0);
        addNewCardTitleLayout.setLayoutParams(addNewCardTitleLayoutParams);
        LinearLayout.LayoutParams cardNumberLayoutParams = (LinearLayout.LayoutParams) cardNumberLayout.getLayoutParams();
        cardNumberLayoutParams.setMargins(widthUnit * 3, heightUnit * 4, widthUnit * 3, heightUnit);
        cardNumberLayout.setLayoutParams(cardNumberLayoutParams);
        LinearLayout.LayoutParams cardImageLayoutParams = (LinearLayout.LayoutParams) cardImageLayout.getLayoutParams();
        cardImageLayoutParams.setMargins(widthUnit * 2, 0, widthUnit * 3, 0);
        cardImageLayout.setLayoutParams(cardImageLayoutParams);
        LinearLayout.LayoutParams cardNameLayoutParams = (LinearLayout.LayoutParams) cardNameLayout.getLayoutParams();
        cardNameLayoutParams.setMargins(widthUnit * 3, heightUnit * 4, widthUnit * 3, heightUnit);
        cardNameLayout.setLayoutParams(cardNameLayoutParams);
        LinearLayout.LayoutParams cvvLayoutParams = (LinearLayout.LayoutParams) cvvLayout.getLayoutParams();
        cvvLayoutParams.setMargins(widthUnit * 2, heightUnit, widthUnit * 3, 0);
        cvvLayout.setLayoutParams(cvvLayoutParams);
        LinearLayout.LayoutParams monthLayoutParams = (LinearLayout.LayoutParams) monthLinearLayout.getLayoutParams();
        monthLayoutParams.setMargins(widthUnit * 3, heightUnit * 2, widthUnit * 3, heightUnit);
        monthLinearLayout.setLayoutParams(monthLayoutParams);
        LinearLayout.LayoutParams yearLayoutParams = (LinearLayout.LayoutParams) yearLinearLayout.getLayoutParams();
        yearLayoutParams.setMargins(widthUnit * 2, heightUnit * 2, widthUnit * 3, heightUnit);
        yearLinearLayout.setLayoutParams(yearLayoutParams);
        LinearLayout.LayoutParams billingLayoutParams = (LinearLayout.LayoutParams) billingAddressLayout.getLayoutParams();
        billingLayoutParams.setMargins(widthUnit * 3, heightUnit * 2, widthUnit * 25, heightUnit);
        billingAddressLayout.setLayoutParams(billingLayoutParams);
        LinearLayout.LayoutParams cityLayoutParams = (LinearLayout.LayoutParams) cityLayout.getLayoutParams();
        cityLayoutParams.setMargins(widthUnit * 3, heightUnit * 2, widthUnit * 3, heightUnit);
        cityLayout.setLayoutParams(cityLayoutParams);
        LinearLayout.LayoutParams postalCodeLayoutParams = (LinearLayout.LayoutParams) postalCodeLayout.getLayoutParams();
        postalCodeLayoutParams.setMargins(widthUnit * 3, heightUnit * 2, widthUnit * 3, heightUnit);
        postalCodeLayout.setLayoutParams(postalCodeLayoutParams);
        LinearLayout.LayoutParams stateLayoutParams = (LinearLayout.LayoutParams) stateLayout.getLayoutParams();
        stateLayoutParams.setMargins(widthUnit * 3, heightUnit * 2, widthUnit * 3, heightUnit);
        stateLayout.setLayoutParams(stateLayoutParams);
        LinearLayout.LayoutParams countryLayoutParams = (LinearLayout.LayoutParams) countryLayout.getLayoutParams();
        countryLayoutParams.setMargins(widthUnit * 3, heightUnit * 2, widthUnit * 3, heightUnit);
        countryLayout.setLayoutParams(countryLayoutParams);
        LinearLayout.LayoutParams setDefaultLayoutCardLayoutParams = (LinearLayout.LayoutParams) setDefaultLayout.getLayoutParams();
        setDefaultLayoutCardLayoutParams.setMargins(0, heightUnit * 2, 0, 0);
        setDefaultLayout.setLayoutParams(setDefaultLayoutCardLayoutParams);
        RelativeLayout.LayoutParams cancelLayoutParams = (RelativeLayout.LayoutParams) cancelLayout.getLayoutParams();
        cancelLayoutParams.setMargins(widthUnit * 5, heightUnit, widthUnit * 2, heightUnit);
        cancelLayout.setLayoutParams(cancelLayoutParams);
        RelativeLayout.LayoutParams scanCardLayoutParams = (RelativeLayout.LayoutParams) scanCardImage.getLayoutParams();
        scanCardLayoutParams.setMargins(0, 0, widthUnit, 0);
        scanCardLayoutParams.width = iconWidth;
        scanCardLayoutParams.height = iconHeight;
        scanCardImage.setLayoutParams(scanCardLayoutParams);
        RelativeLayout.LayoutParams addCardImageLayoutParams = (RelativeLayout.LayoutParams) addCardImage.getLayoutParams();
        addCardImageLayoutParams.setMargins(0, heightUnit * 2, 0, 0);
        // The card-type image is twice the icon size on each side.
        addCardImageLayoutParams.width = iconWidth * 2;
        addCardImageLayoutParams.height = iconHeight * 2;
        addCardImage.setLayoutParams(addCardImageLayoutParams);
        RelativeLayout.LayoutParams dropMonthLayoutParams = (RelativeLayout.LayoutParams) monthDropDown.getLayoutParams();
        // The negative bottom margin moves each drop-down arrow down by one heightUnit.
        dropMonthLayoutParams.setMargins(0, 0, 0, -1 * heightUnit);
        dropMonthLayoutParams.width = dropDownWidth;
        dropMonthLayoutParams.height = dropDownHeight;
        monthDropDown.setLayoutParams(dropMonthLayoutParams);
        RelativeLayout.LayoutParams dropYearLayoutParams = (RelativeLayout.LayoutParams) yearDropDown.getLayoutParams();
        dropYearLayoutParams.setMargins(0, 0, 0, -1 * heightUnit);
        dropYearLayoutParams.width = dropDownWidth;
        dropYearLayoutParams.height = dropDownHeight;
        yearDropDown.setLayoutParams(dropYearLayoutParams);
        RelativeLayout.LayoutParams dropStateLayoutParams = (RelativeLayout.LayoutParams) stateDropDown.getLayoutParams();
        dropStateLayoutParams.setMargins(0, 0, 0, -1 * heightUnit);
        dropStateLayoutParams.width = dropDownWidth;
        dropStateLayoutParams.height = dropDownHeight;
        stateDropDown.setLayoutParams(dropStateLayoutParams);
        RelativeLayout.LayoutParams dropCountryLayoutParams = (RelativeLayout.LayoutParams) countryDropDown.getLayoutParams();
        dropCountryLayoutParams.setMargins(0, 0, 0, -1 * heightUnit);
        dropCountryLayoutParams.width = dropDownWidth;
        dropCountryLayoutParams.height = dropDownHeight;
        countryDropDown.setLayoutParams(dropCountryLayoutParams);
        RelativeLayout.LayoutParams setDefaultImageLayoutParams = (RelativeLayout.LayoutParams) setDefaultImage.getLayoutParams();
        setDefaultImageLayoutParams.setMargins(widthUnit * 3, 0, widthUnit, 0);
        setDefaultImageLayoutParams.width = imageSize;
        setDefaultImageLayoutParams.height = imageSize;
        setDefaultImage.setLayoutParams(setDefaultImageLayoutParams);
        RelativeLayout.LayoutParams scanTextLayoutParams = (RelativeLayout.LayoutParams) scanTextView.getLayoutParams();
        scanTextLayoutParams.setMargins(widthUnit, 0, widthUnit * 2, 0);
        scanTextView.setLayoutParams(scanTextLayoutParams);

        LinearLayout.LayoutParams cancelTextLayoutParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        cancelTextLayoutParams.setMargins(widthUnit * 6, 0, widthUnit * 3, heightUnit * 2);
        // Both buttons are seven height units tall, for example 119 pixels when heightUnit is 17.
        cancelTextLayoutParams.height = heightUnit * 7;
        cancelButton.setLayoutParams(cancelTextLayoutParams);
        LinearLayout.LayoutParams addNewCardButtonLayoutParams = (LinearLayout.LayoutParams) addNewCardButton.getLayoutParams();
        addNewCardButtonLayoutParams.setMargins(widthUnit * 3, 0, widthUnit * 6, heightUnit * 2);
        addNewCardButtonLayoutParams.height = heightUnit * 7;
        addNewCardButton.setLayoutParams(addNewCardButtonLayoutParams);

        // The id order makes pEditText name, number, CVV. This activity and addCardImage go to the
        // shared payment text watcher along with those fields.
        final int[] edtIds = {R.id.edtCardName, R.id.edtCardNumber, R.id.edtCvvNumber};
        pEditText = AppUtil.findPaymentEditFields(edtIds, bottomSheetView);
        expiryTextFields = AppUtil.findPaymentEditFieldsText(new int[]{R.id.tvExpirayMonth, R.id.tvCardExpirayYear}, bottomSheetView);
        AppUtil.addPaymentTextWatcher(this, pEditText, bottomSheetView, addCardImage);

        // With saved cards the toggle starts inactive. For a first card the toggle is hidden, and
        // setDefault keeps whatever value it already has.
        if (!noSavedCards) {
            setDefaultImage.setBackgroundResource(R.drawable.set_default_inactive);
        } else {
            setDefaultLayout.setVisibility(View.GONE);
        }
        // Edit mode fills everything except card number and CVV. Those stay empty, so required
        // validation makes the user enter them again.
        if (position != -1) {
            cardNameEdit.setText(savedCards.get(position).getCardHolderName());
            billingAddressEdit.setText(savedCards.get(position).getAddress2().getStreet());
            cityEdit.setText(savedCards.get(position).getAddress2().getCity());
            zipCodeEdit.setText(savedCards.get(position).getAddress2().getPostalCode());
            String stateCode;
            // Reverse lookup of the state code into its display name. An empty or unknown code
            // leaves the view empty, and required validation then flags State.
            stateCode = savedCards.get(position).getAddress2().getStateProvince();
            String stateName = null;
            if (!TextUtils.isEmpty(stateCode)) {
                TypedArray stateList = getResources().obtainTypedArray(R.array.states);
                for (int i = 0; i < stateList.length(); i++) {
                    if (stateCode.equalsIgnoreCase(getResources().getStringArray(stateList.getResourceId(i, 0))[0])) {
                        stateName = getResources().getStringArray(stateList.getResourceId(i, 0))[1];
                        break;
                    }
                }
                stateList.recycle();
            }
            stateProvinceView.setText(stateName);
            String countryCode;
            // Same reverse lookup for the country code.
            countryCode = savedCards.get(position).getAddress2().getCountry();
            String countryName = null;
            if (!TextUtils.isEmpty(countryCode)) {
                TypedArray countryList = getResources().obtainTypedArray(R.array.countries);
                for (int i = 0; i < countryList.length(); i++) {
                    if (countryCode.equalsIgnoreCase(getResources().getStringArray(countryList.getResourceId(i, 0))[0])) {
                        countryName = getResources().getStringArray(countryList.getResourceId(i, 0))[1];
                        break;
                    }
                }
                countryList.recycle();
            }
            countryView.setText(countryName);
            // The month number becomes a name through getMonth. The year is shown as stored.
            expiryMonthView.setText(getMonth(Integer.parseInt(String.valueOf(savedCards.get(position).getExpirationMonth()))));
            expiryYearView.setText(String.valueOf(savedCards.get(position).getExpirationYear()));
            addNewCardTitleView.setText(getResources().getString(R.string.edit_card_title));
            addNewCardButton.setText(getResources().getString(R.string.update_text));
            // Editing the current default card hides the toggle and raises setDefault and
            // wasDefaultCard. The update then sends the default flags and skips the auto-recharge
            // alert.
            if (savedCards.get(position).getPayByMobileDefault()) {
                setDefault = true;
                wasDefaultCard = true;
                setDefaultLayout.setVisibility(View.GONE);
            }
        } else {
            addNewCardTitleView.setText(getResources().getString(R.string.add_new_card_title));
            addNewCardButton.setText(getResources().getString(R.string.add_now_button_text));
            // setDefault may already be true from the addCardLayout entry in onCreate. In that
            // case the toggle is hidden and the save requests a default card.
            if (setDefault) {
                setDefaultLayout.setVisibility(View.GONE);
            }
        }
        // Back presses and outside taps do not close the sheet. Cancel and a successful save
        // dismiss it.
        addCardDialog.setCancelable(false);
        addCardDialog.show();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling clears the static default flags so the next sheet starts fresh, and
                // empties the error texts.
                addCardDialog.dismiss();
                setDefault = false;
                wasDefaultCard = false;
                cardNameLabel.setText("");
                cardCvvLabel.setText("");
                cardNumberLabel.setText("");
                yearError.setText("");
                monthError.setText("");
                cityError.setText("");
                countryError.setText("");
                stateError.setText("");
                billingAddressError.setText("");
            }
        });
        // Month names come from a string resource. The popup writes the chosen entry into
        // expiryMonthView, which the Add button later parses with the "MMM" pattern.
        final List<String> monthListLoop = Arrays.asList(getResources().getStringArray(R.array.months_array));
        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthYearPopup(monthLayout, expiryMonthView, "Month", monthListLoop);
                if (monthError.getVisibility() == View.VISIBLE) {
                    monthError.setVisibility(View.GONE);
                }
            }
        });
        // Year entries are written into expiryYearView and parsed later with the "yyyy" pattern.
        final List<String> yearsListLoop = Arrays.asList(getResources().getStringArray(R.array.year_array));
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthYearPopup(yearLayout, expiryYearView, "Year", yearsListLoop);
                if (yearError.getVisibility() == View.VISIBLE) {
                    yearError.setVisibility(View.GONE);
                }
            }
        });
        TypedArray stateArray = getResources().obtainTypedArray(R.array.states);
        final List<String> states = new ArrayList<>();
        final List<String> statesCodes = new ArrayList<>();
        // Names dropped from the state list when is_hide_country_territories is true. They are
        // matched by exact display name.
        List<String> strings = Arrays.asList("American Samoa", "Guam", "Northern Mariana Islands", "Puerto Rico", "Virgin Islands", "Bajo Nuevo Banka", "Baker Island", "Howland Island", "Jarvis Island", "Johnston Atoll", "Kingman Reef", "Midway Islands", "Navassa Island", "Palmyra Atoll", "Serranilla Bank", "Wake Island", "Northwest Territories", "Nunavut", "Yukon");
        boolean isHideCountryTerritories = getResources().getBoolean(R.bool.is_hide_country_territories);
        // Codes and names are collected in parallel, so one index refers to the same state in both
        // lists.
        for (int count = 0, length = stateArray.length(); count < length; count++) {
            final int resId = stateArray.getResourceId(count, 0);
            statesCodes.add(getResources().getStringArray(resId)[0]);
            states.add(getResources().getStringArray(resId)[1]);
        }
        new StringBuilder("Original State Size is").append(states.size());
        new StringBuilder("Original State Code Size is").append(statesCodes.size());
        List<String> updateStates = new ArrayList<>();
        List<String> updateStateCodes = new ArrayList<>();
        // Filtering copies code and name pairs together, keeping the lists aligned. clear and
        // addAll are used because both lists are final and captured by the state listener below.
        if (isHideCountryTerritories) {
            for (int j = 0; j < states.size(); j++) {
                if (!strings.contains(states.get(j))) {
                    updateStates.add(states.get(j));
                    updateStateCodes.add(statesCodes.get(j));
                }
            }
            states.clear();
            statesCodes.clear();
            states.addAll(updateStates);
            statesCodes.addAll(updateStateCodes);
            new StringBuilder("State Size is").append(states.size());
            new StringBuilder("State Code Size is").append(statesCodes.size());
        }
        stateArray.recycle();
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStateCountryPopup(stateLayout, stateProvinceView, "State", states, statesCodes);
                if (stateError.getVisibility() == View.VISIBLE) {
                    stateError.setVisibility(View.GONE);
                }
            }
        });
        // The country list is never filtered.
        TypedArray countryArray = getResources().obtainTypedArray(R.array.countries);
        final List<String> cntry = new ArrayList<>();
        final List<String> cntryCodes = new ArrayList<>();
        for (int count = 0, length = countryArray.length(); count < length; count++) {
            final int resId = countryArray.getResourceId(count, 0);
            cntryCodes.add(getResources().getStringArray(resId)[0]);
            cntry.add(getResources().getStringArray(resId)[1]);
        }
        countryArray.recycle();
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStateCountryPopup(countryLayout, countryView, "Country", cntry, cntryCodes);
                if (countryError.getVisibility() == View.VISIBLE) {
                    countryError.setVisibility(View.GONE);
                }
            }
        });
        addNewCardButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View view) {
                // Card numbers of 1 to 13 characters and CVVs of 1 to 2 get a "too short" label,
                // while an empty field is left to the required check. Whether the save runs
                // depends only on requiredFieldValidation below.
                if (cardNumberEdit.getText().toString().trim().length() < 14 && cardNumberEdit.getText().toString().trim().length() > 0) {
                    cardNumberLabel.setText("CardNumber Too short");
                    cardNumberLabel.setVisibility(View.VISIBLE);
                }
                if (cvvEdit.getText().toString().trim().length() < 3 && cvvEdit.getText().toString().trim().length() > 0) {
                    cardCvvLabel.setText("Too short");
                    cardCvvLabel.setVisibility(View.VISIBLE);
                }
                // ids and fieldNames are parallel. A name appears in the result when its view is
                // empty.
                final int[] ids = {cardNumberEdit.getId(), cardNameEdit.getId(), cvvEdit.getId(), expiryMonthView.getId(), expiryYearView.getId(), billingAddressEdit.getId(), cityEdit.getId(), zipCodeEdit.getId(), stateProvinceView.getId(), countryView.getId()};
                final String[] fieldNames = {"CardNumber", "CardName", "CVV", "Month", "Year", "BillingAddress", "City", "PostalCode", "State", "Country"};
                String result = requiredFieldValidation(ids, fieldNames, bottomSheetView);
                // An edit sheet, which has a non-null saveCard, sends "update". An add sheet sends
                // "save".
                String action = "save";
                if (null != saveCard) {
                    action = "update";
                }
                // Month text is parsed with "MMM", and Calendar months are zero-based, so "Mar"
                // gives 2 + 1 = 3. The year is parsed with "yyyy". When AppUtil.getCalender
                // returns null, the field keeps its previous value.
                String EXPIRE_MONTH = expiryMonthView.getText().toString().trim();
                String EXPIRE_YEAR = expiryYearView.getText().toString().trim();
                java.util.Calendar calendar = AppUtil.getCalender(EXPIRE_MONTH, "MMM");
                if (calendar != null) {
                    expirationMonth = calendar.get(Calendar.MONTH) + 1;
                }
                java.util.Calendar yearCal = AppUtil.getCalender(EXPIRE_YEAR, "yyyy");
                if (yearCal != null) {
                    expirationYear = yearCal.get(Calendar.YEAR);
                }
                // Only an empty result reaches the save. Otherwise the matching error views are
                // shown and the sheet stays open.
                if (result.equals("")) {
                    billingAddress = new Address2();
                    billingAddress.setStreet(getEdtBillingAddress());
                    billingAddress.setCity(getEdtCardCity());
                    billingAddress.setCountry(getCountryCode());
                    billingAddress.setPostalCode(getEdtCardZipCode());
                    billingAddress.setState(getStateCode());
                    creditCardMethod = new CreditCardPaymentMethod();
                    creditCardMethod.setCardHolderName(getCardName());
                    creditCardMethod.setCardNumber(getCardNumber());
                    creditCardMethod.setCardSecurityCode(getCardCvv());
                    creditCardMethod.setExpirationMonth((long) expirationMonth);
                    creditCardMethod.setExpirationYear((long) expirationYear);
                    creditCardMethod.setCardType(selectedCardType);
                    // For an update the new object carries the last four digits and saved-card
                    // code of the edited card. For a new card it carries neither.
                    savedCardMethod = new SavedCreditCardResponsePaymentMethod();

                    if (null != saveCard) {
                        savedCardMethod.setLastFour(saveCard.getLastFour());
                        savedCardMethod.setSavedCardCode(saveCard.getSavedCardCode());
                    }

                    // Here the set-default image is passed as the task's cardImage, and saveOnFile
                    // is the activity field.
                    new SavePaymentTask(creditCardMethod, billingAddress, savedCardMethod, action, saveOnFile, view, noSavedCards, setDefaultImage, pEditText, expiryTextFields).execute();
                } else {
                    // Errors are matched by substring in the joined names, so "CVV\nCity" shows
                    // the CVV and city errors.
                    if (result.contains("CardNumber")) {
                        cardNumberLabel.setText("CardNumber is required");
                        cardNumberLabel.setVisibility(View.VISIBLE);
                    }
                    if (result.contains("CardName")) {
                        cardNameLabel.setVisibility(View.VISIBLE);
                    }
                    if (result.contains("CVV")) {
                        cardCvvLabel.setText("required");
                        cardCvvLabel.setVisibility(View.VISIBLE);
                    }
                    if (result.contains("Month")) {
                        monthError.setVisibility(View.VISIBLE);
                    }
                    if (result.contains("Year")) {
                        yearError.setVisibility(View.VISIBLE);
                    }
                    if (result.contains("BillingAddress")) {
                        billingAddressError.setVisibility(View.VISIBLE);
                    }
                    if (result.contains("City")) {
                        cityError.setVisibility(View.VISIBLE);
                    }
                    if (result.contains("PostalCode")) {
                        postalCodeError.setVisibility(View.VISIBLE);
                    }
                    if (result.contains("State")) {
                        stateError.setVisibility(View.VISIBLE);
                    }
                    if (result.contains("Country")) {
                        countryError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Touching a field hides its error. Returning false lets the field still handle the touch
        // for focus and cursor placement.
        cardNumberEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cardNumberLabel.setVisibility(View.GONE);
                return false;
            }
        });
        cardNameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cardNameLabel.setVisibility(View.GONE);
                return false;
            }
        });
        cvvEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cardCvvLabel.setVisibility(View.GONE);
                return false;
            }
        });
        billingAddressEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                billingAddressError.setVisibility(View.GONE);
                return false;
            }
        });
        cityEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cityError.setVisibility(View.GONE);
                return false;
            }
        });
        zipCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                postalCodeError.setVisibility(View.GONE);
                return false;
            }
        });
        expiryMonthView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                monthError.setVisibility(View.GONE);
                return false;
            }
        });
        expiryYearView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yearError.setVisibility(View.GONE);
                return false;
            }
        });
        stateProvinceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                stateError.setVisibility(View.GONE);
                return false;
            }
        });
        countryView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                countryError.setVisibility(View.GONE);
                return false;
            }
        });

        // Opens the scanner requiring expiry and CVV but not postal code or cardholder name. The
        // result comes back through onActivityResult with request code 200. The scan text below
        // starts the same intent.
        scanCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent scanIntent = new Intent(CardSettingActivityDesign1.this, CardIOActivity.class)
                        .putExtra("io.card.payment.requireExpiry", true)
                        .putExtra("io.card.payment.requireCVV", true)
                        .putExtra("io.card.payment.requirePostalCode", false)
                        .putExtra("io.card.payment.requireCardholderName", false);
                startActivityForResult(scanIntent, 200);
            }
        });
        scanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent scanIntent = new Intent(CardSettingActivityDesign1.this, CardIOActivity.class)
                        .putExtra("io.card.payment.requireExpiry", true)
                        .putExtra("io.card.payment.requireCVV", true)
                        .putExtra("io.card.payment.requirePostalCode", false)
                        .putExtra("io.card.payment.requireCardholderName", false);
                startActivityForResult(scanIntent, 200);
            }
        });
        // Flips the static setDefault flag and its image. SavePaymentTask reads the flag when it
        // runs.
        setDefaultImage.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View view) {
                if (!setDefault) {
                    setDefault = true;
                    setDefaultImage.setBackgroundResource(R.drawable.set_default_active);
                } else {
                    setDefault = false;
                    setDefaultImage.setBackgroundResource(R.drawable.set_default_inactive);
                }
            }
        });
    }

    // Drop-down list for the expiry month or year, shown below the given anchor.
    private void showMonthYearPopup(View anchorView, final TextView targetView, final String type, final List<String> items) {
        @SuppressLint("InflateParams") View popupView = LayoutInflater.from(this).inflate(R.layout.spinner_popup_screen, null);
        // Popup size in units: the month list is 49 wide and the year list 20, both 40 high. On a
        // 1080 by 1920 screen the width unit is (int) 13.392 = 13 and the height unit is 17,
        // giving 637 by 680 for months and 260 by 680 for years.
        int dialogWidthRatio = (int) (width * 0.0124);
        int dialogHeightRatio = (int) (height * 0.0089);
        final PopupWindow popupWindow;
        if (type.equalsIgnoreCase("Month")) {
            popupWindow = new PopupWindow(popupView, dialogWidthRatio * 49, dialogHeightRatio * 40);
        } else {
            popupWindow = new PopupWindow(popupView, dialogWidthRatio * 20, dialogHeightRatio * 40);
        }
        ListView listView = (ListView) popupView.findViewById(R.id.listItemListView);
        // Each row inflates a new view, ignoring convertView, and sets the item text in the
        // secondary typeface.
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.shipping_dropdown_textview, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                @SuppressLint("ViewHolder") View view = inflater.inflate(R.layout.shipping_dropdown_textview, parent, false);
                TextView itemTextView = (TextView) view.findViewById(R.id.spinnerTextView);
                itemTextView.setText(items.get(position));
                itemTextView.setTypeface(secondaryTypeface);
                return view;
            }
        });
        // Month lists scroll to primarySelection and year lists to secondarySelection.
        if (type.equalsIgnoreCase("Month")) {
            listView.setSelection(primarySelection);
        }
        if (type.equalsIgnoreCase("Year")) {
            listView.setSelection(secondarySelection);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = items.get(position);
                // An entry whose text equals the type word, such as "Month", is ignored and the
                // popup stays open. Any other choice is written into targetView.
                if (!selectedItem.equalsIgnoreCase(type)) {
                    targetView.setText(selectedItem);
                    popupWindow.dismiss();
                }
            }
        });
        // With a background drawable set and outside touch enabled, a tap outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchorView);
    }

    // Drop-down list for the state or country names, shown below the given anchor.
    private void showStateCountryPopup(View anchorView, final TextView targetView, final String type, final List<String> names, final List<String> codes) {
        @SuppressLint("InflateParams") View popupView = LayoutInflater.from(this).inflate(R.layout.spinner_popup_screen, null);
        // The width unit here is 0.0085 of width, so 1080 gives (int) 9.18 = 9 and both lists are
        // 441 wide. The state list is 40 height units tall, and the country list wraps its
        // content.
        int dialogWidthRatio = (int) (width * 0.0085);
        int dialogHeightRatio = (int) (height * 0.0089);
        final PopupWindow popupWindow;
        if (type.equalsIgnoreCase("State")) {
            popupWindow = new PopupWindow(popupView, dialogWidthRatio * 49, dialogHeightRatio * 40);
        } else {
            popupWindow = new PopupWindow(popupView, dialogWidthRatio * 49, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = (ListView) popupView.findViewById(R.id.listItemListView);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.shipping_dropdown_textview, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                @SuppressLint("ViewHolder") View view = inflater.inflate(R.layout.shipping_dropdown_textview, parent, false);
                TextView itemTextView = (TextView) view.findViewById(R.id.spinnerTextView);
                itemTextView.setText(names.get(position));
                itemTextView.setTypeface(secondaryTypeface);
                return view;
            }
        });
        // States scroll to primarySelection and countries to secondarySelection.
        if (type.equalsIgnoreCase("State")) {
            listView.setSelection(primarySelection);
        }
        if (type.equalsIgnoreCase("Country")) {
            listView.setSelection(secondarySelection);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedName = names.get(position);
                // An entry equal to "State" or "Country" is ignored. Any other name is written
                // into targetView, which getStateCode or getCountryCode later turns back into a
                // code.
                if (!selectedName.equalsIgnoreCase(type)) {
                    targetView.setText(selectedName);
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Sends the card and billing address to addPaymentDetails off the main thread. Exceptions are
     * returned as the result rather than thrown, so onPostExecute chooses the feedback by type.
     * Field errors appear under the form, other failures become a toast, and success closes the
     * sheet and reloads the list.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("StaticFieldLeak")
    private final class SavePaymentTask extends AsyncTask<Void, Void, Object> {
        String action;
        CreditCardPaymentMethod cardMethod;
        boolean noSavedCards;
        Address2 address;
        boolean saveOnFile = false;
        TextView[] expiryFields;
        View anchorView;
        EditText[] editFields;
        ImageView cardImage;
        SavedCreditCardResponsePaymentMethod savedCard;
        JSONObject response;

        /**
         * The constructor keeps its arguments. setDefault and isEnrolled are not copied and are
         * read from the activity when doInBackground runs.
         */
        public SavePaymentTask(CreditCardPaymentMethod cardMethod, Address2 address, SavedCreditCardResponsePaymentMethod savePayment, String action, boolean saveOnFile, View view, boolean noSavedCards, ImageView cardImage, EditText[] editFields, TextView[] expiryFields) {

            this.saveOnFile = saveOnFile;
            anchorView = view;
            this.noSavedCards = noSavedCards;
            this.editFields = editFields;
            this.expiryFields = expiryFields;
            this.cardImage = cardImage;
            this.address = address;
            this.cardMethod = cardMethod;
            this.action = action;
            savedCard = savePayment;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, the task shows a toast and cancels before any indicator is shown.
            // Cancellation leads to onCancelled instead of onPostExecute.
            if (!AppUtil.isConnected(CardSettingActivityDesign1.this)) {
                AppUtil.notConnectedToast(CardSettingActivityDesign1.this);
                this.cancel(true);
                return;
            }
            // The GIF dialog is used when both flags are set. Otherwise a non-cancelable
            // ProgressDialog is stored in the shared loadingDialog field.
            if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.show();
            } else {
                loadingDialog = AppUtil.showProgressDialog(CardSettingActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Object doInBackground(Void... param) {
            try {
                if (!isCancelled()) {
                    // Boolean pair sent with each request. For save, setDefault gives isEnrolled
                    // then true, and no setDefault gives false, false. For update, setDefault
                    // gives true, true, and no setDefault gives false, false. Save sends empty
                    // strings for the last four digits and the saved-card code.
                    if (action != null && action.length() > 0) {
                        if (action.equalsIgnoreCase("save")) {
                            if (setDefault) {
                                if (isEnrolled) {
                                    response = AppUtil.sPxAPI.addPaymentDetails(CardSettingActivityDesign1.this, action, "", "", cardMethod, address, true, true, "");
                                } else {
                                    response = AppUtil.sPxAPI.addPaymentDetails(CardSettingActivityDesign1.this, action, "", "", cardMethod, address, false, true, "");
                                }
                            } else {
                                response = AppUtil.sPxAPI.addPaymentDetails(CardSettingActivityDesign1.this, action, "", "", cardMethod, address, false, false, "");
                            }
                        } else if (action.equalsIgnoreCase("update")) {
                            if (setDefault) {
                                if (isEnrolled) {
                                    // Update relies on savedCard being non-null. The Add button
                                    // always builds one, while onClickPaymentButton only ever
                                    // sends "save".
                                    response = AppUtil.sPxAPI.addPaymentDetails(CardSettingActivityDesign1.this, action, savedCard.getLastFour(), savedCard.getSavedCardCode(), cardMethod, address, true, true, "");
                                } else {
                                    response = AppUtil.sPxAPI.addPaymentDetails(CardSettingActivityDesign1.this, action, savedCard.getLastFour(), savedCard.getSavedCardCode(), cardMethod, address, true, true, "");
                                }
                            } else {
                                response = AppUtil.sPxAPI.addPaymentDetails(CardSettingActivityDesign1.this, action, savedCard.getLastFour(), savedCard.getSavedCardCode(), cardMethod, address, false, false, "");
                            }
                        }
                    }
                }
            } catch (PxException e) {
                // Exceptions become the task result. response stays null when the action matched
                // neither value.
                e.printStackTrace();
                return e;
            } catch (PxInvalidInputsException e1) {
                e1.printStackTrace();
                return e1;
            } catch (Exception e) {
                return e;
            }
            return response;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Hides whichever indicator onPreExecute chose.
            if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("DefaultLocale")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Field errors from the server. The sheet stays open so the user can correct the
            // inputs.
            if (result instanceof PxInvalidInputsException) {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                // Each field path is cut to its last "/" segment, so "a/b/cardNumber" becomes
                // "cardNumber". Only the first error code per field is shown. Known codes map to
                // short phrases, and an unknown code leaves the phrase empty.
                Map<String, List<String>> secondaryMap = ((PxInvalidInputsException) result).getErrorsByField();
                String msg = "";
                for (Iterator<String> iterator = secondaryMap.keySet().iterator(); iterator.hasNext(); ) {
                    final String field = iterator.next();
                    msg = "";
                    List<String> errors = secondaryMap.get(field);
                    if (errors.size() > 0) {
                        String[] spareArray = field.split("/");
                        // split returns an empty array only when the field is made of slashes
                        // alone, such as "//". The whole field is used in that case.
                        final String fieldName = spareArray.length == 0 ? field : spareArray[spareArray.length - 1];
                        String errorCode = errors.get(0);
                        if (errorCode.equalsIgnoreCase("too_low")) {
                            msg = " is too low.";
                        } else if (errorCode.equalsIgnoreCase("too_high")) {
                            msg = " is too high";
                        } else if (errorCode.equalsIgnoreCase("null_field")) {
                            msg = " cannot be empty";
                        } else if (errorCode.equalsIgnoreCase("too_short")) {
                            msg = " is too short";
                        } else if (errorCode.equalsIgnoreCase("too_long")) {
                            msg = " is too long";
                        } else if (errorCode.equalsIgnoreCase("invalid_date") || errorCode.equalsIgnoreCase("invalid_zip_format") || errorCode.equalsIgnoreCase("invalid_zip_state_combo")) {
                            msg = " is invalid";
                        }
                        // The first switch maps the field name to a slot. -1 means no error view,
                        // so the default case shows a toast of name and code.
                        int fieldId = -1;
                        switch (fieldName) {
                            case "cardholderName":
                                fieldId = 0;
                                break;
                            case "cardNumber":
                                fieldId = 1;
                                break;
                            case "expirationYear":
                                fieldId = 2;
                                break;
                            case "expirationMonth":
                                fieldId = 3;
                                break;
                            case "cardSecurityCode":
                                fieldId = 4;
                                break;
                            case "stateProvince":
                                fieldId = 5;
                                break;
                            case "country":
                                fieldId = 6;
                                break;
                            case "postalCode":
                                fieldId = 7;
                                break;
                        }
                        switch (fieldId) {
                            case 0:
                                // Slots 0 to 3 show the mapped phrase, such as " is too short".
                                // Slots 4 to 7 show the raw error code instead.
                                displayPaymentInvalidInputsError(CardSettingActivityDesign1.this, fieldName, msg, cardNameLabel);
                                break;
                            case 1:
                                displayPaymentInvalidInputsError(CardSettingActivityDesign1.this, fieldName, msg, cardNumberLabel);
                                break;
                            case 2:
                                displayPaymentInvalidInputsError(CardSettingActivityDesign1.this, fieldName, msg, yearError);
                                break;
                            case 3:
                                displayPaymentInvalidInputsError(CardSettingActivityDesign1.this, fieldName, msg, monthError);
                                break;
                            case 4:
                                displayPaymentInvalidInputsError(CardSettingActivityDesign1.this, fieldName, errorCode, cardCvvLabel);
                                break;
                            case 5:
                                displayPaymentInvalidInputsError(CardSettingActivityDesign1.this, fieldName, errorCode, stateError);
                                break;
                            case 6:
                                displayPaymentInvalidInputsError(CardSettingActivityDesign1.this, fieldName, errorCode, countryError);
                                break;
                            case 7:
                                displayPaymentInvalidInputsError(CardSettingActivityDesign1.this, fieldName, errorCode, postalCodeError);
                                break;
                            default:
                                AppUtil.showToast(CardSettingActivityDesign1.this, fieldName + " " + errorCode, true);
                                break;
                        }
                    }
                }
            } else if (result instanceof PxException) {
                // Failures other than field errors show the exception message as a toast and leave
                // the sheet open.
                AppUtil.showToast(CardSettingActivityDesign1.this, ((PxException) result).getMessage(), true);
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            } else if (result instanceof NumberFormatException) {
                // A NumberFormatException reaches here through the generic catch in
                // doInBackground.
                AppUtil.showToast(CardSettingActivityDesign1.this, ((NumberFormatException) result).getMessage(), true);
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            } else if (result instanceof Exception) {
                AppUtil.showToast(CardSettingActivityDesign1.this, ((Exception) result).getMessage(), true);
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            } else if (result != null) {
                // On success the sheet and indicator close. The auto-recharge alert appears only
                // for a card newly made default while enrolled. The static flags are then reset
                // and the list is reloaded.
                addCardDialog.dismiss();
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                if (setDefault && !wasDefaultCard && isEnrolled) {
                    CustomDialogModal.newInstance(CardSettingActivityDesign1.this, "", getResources().getString(R.string.alert_aurorecharge_enable_for_default), "OK", CustomDialogModal.DialogType.ALERT, new DialogClickListner() {
                        @Override
                        public void onClick(int id, Dialog dialog, String message) {
                            if (id == R.id.okButton) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                setDefault = false;
                wasDefaultCard = false;
                new SavedCardsTask().execute();
            }
        }
    }

    /**
     * Fetches the saved cards into savedCards and shows either the list or the empty layout. It
     * keeps its own progressDialog instead of the shared loadingDialog.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("StaticFieldLeak")
    private final class SavedCardsTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {

            // When offline, the task shows a toast and cancels before any indicator is shown.
            if (!AppUtil.isConnected(CardSettingActivityDesign1.this)) {
                AppUtil.showToast(CardSettingActivityDesign1.this, CardSettingActivityDesign1.this.getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
            if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.show();
            } else {
                progressDialog = AppUtil.showProgressDialog(CardSettingActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // AsyncTask's own onPreExecute does nothing, so calling it last changes nothing.
            super.onPreExecute();

        }

        @SuppressWarnings("deprecation")
        @Override
        protected Object doInBackground(Void... voids) {
            // Cleared before fetching, so the field is null until the call returns and stays null
            // on a caught failure.
            savedCards = null;
            try {
                if (!isCancelled())
                    savedCards = AppUtil.sPxAPI.getSavedCardDetails(CardSettingActivityDesign1.this);
            } catch (IOException e) {
                return e;
            } catch (PxException e) {
                return e;
            } catch (PxInvalidTokenException pxException1) {
                return pxException1;
            }
            return savedCards;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The indicator is hidden first, whatever the result.
            if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // A PxException leaves the current list on screen. An IOException or
            // PxInvalidTokenException reaches the branch below with savedCards null and shows the
            // empty layout.
            if (result instanceof PxInvalidInputsException) {
                ((PxInvalidInputsException) result).getMessage();
            } else if (result instanceof PxException) {
                return;
            } else if (result instanceof NumberFormatException) {
                ((NumberFormatException) result).getMessage();
                return;
            }
            if (result != null) {
                new StringBuilder().append(result.toString());
                // A new adapter is built on every reload. noSavedCards is updated for the next
                // sheet.
                if (savedCards != null && savedCards.size() > 0) {
                    noSavedCards = false;
                    cardsAdapter = new CardSettingsAdapter(CardSettingActivityDesign1.this, CardSettingActivityDesign1.this, savedCards, screenWidth, screenHeight, primaryTypeface, secondaryTypeface);
                    recyclerView.setAdapter(cardsAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    noCardLayout.setVisibility(View.GONE);
                } else {
                    noSavedCards = true;
                    recyclerView.setVisibility(View.GONE);
                    noCardLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fetches the auto-recharge status and copies its enrolled flag into isEnrolled, which
     * SavePaymentTask uses. A failure leaves isEnrolled unchanged. This task shares the
     * loadingDialog field with SavePaymentTask.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("StaticFieldLeak")
    private final class AutoRechargeStatusTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, the task shows a toast and cancels. onCancelled then hides the
            // indicator if one exists.
            if (!AppUtil.isConnected(CardSettingActivityDesign1.this)) {
                AppUtil.showToast(CardSettingActivityDesign1.this, CardSettingActivityDesign1.this.getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
            if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.show();
            } else {
                loadingDialog = AppUtil.showProgressDialog(CardSettingActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // On PxException, autoRechargeStatus keeps its earlier value and the exception is
                // returned.
                autoRechargeStatus = AppUtil.sPxAPI.getAutoRechargeStatus(getApplicationContext());
            } catch (PxException e) {
                e.printStackTrace();
                return e;
            } catch (Exception e) {
                return e;
            }
            return autoRechargeStatus;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Both failure branches only hide the indicator and return.
            if (result instanceof PxException) {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                return;
            } else if (result instanceof Exception) {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                return;
            }
            if (result != null) {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                // The result is the same object stored in autoRechargeStatus by doInBackground.
                isEnrolled = autoRechargeStatus.isEnrolled();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }
    }

    /**
     * Serializable value holder for one scanned card. onActivityResult builds it and reads it
     * straight back to fill the form. saveOnFile defaults to false.
     */
    public static class CardInfo implements Serializable {
        String cardNumber;
        int expiryYear;
        int expiryMonth;
        String cvv;
        String zip;
        boolean saveOnFile = false;

        /**
         * Leaves the strings null and the numbers 0.
         */
        public CardInfo() {
        }

        public CardInfo(String cardNumber, int expiryYear, int expiryMonth, String cvv, String zip, boolean saveOnFile) {
            this.cardNumber = cardNumber;
            this.expiryYear = expiryYear;
            this.expiryMonth = expiryMonth;
            this.cvv = cvv;
            this.zip = zip;
            this.saveOnFile = saveOnFile;

        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getCvv() {
            return cvv;
        }

        public int getExpiryMonth() {
            return expiryMonth;
        }

        public int getExpiryYear() {
            return expiryYear;
        }

        public String getZip() {
            return zip;
        }

        public boolean isSaveOnFile() {
            return saveOnFile;
        }
    }
}
