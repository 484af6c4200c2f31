package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.bottomsheet.WheelView;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomPhoneNumberFormattingTextWatcher;
import com.jalvivio.client.android.app.util.CustomTextWatcher;
import com.jalvivio.client.android.app.util.WorkQueue;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-page sign-up screen. A row of numbered circles shows the pages in fieldErrors2, and
 * bottom-sheet pickers feed the list-type fields.
 */
public class SignUpActivityDesign1 extends DrawerActivity implements View.OnClickListener {
    TextView headerTextView;
    TextView dateOfBirthLabel;
    TextView anniversaryDateLabel;
    TextView companyNameLabel;
    TextView address1Label;
    TextView address2Label;
    TextView cityLabel;
    TextView stateProvinceLabel;
    TextView favoriteStoreView;
    TextView countryLabel;
    TextView amountTextView;
    TextView passwordHintQuestionLabel;
    TextView helpTextView;
    TextView counterTextView;
    Bundle savedState;
    TextView perksLabel;
    String firstPageError;
    BottomSheetDialog countryBottomSheet;
    BottomSheetDialog countrySheet;
    BottomSheetDialog genderSheet;
    BottomSheetDialog dateSheet;
    BottomSheetDialog monthBottomSheet;
    BottomSheetDialog birthDateBottomSheet;
    TextView favoriteStoreLabel;
    TextView addressLabel;
    TextView cityLabel2;
    TextView passwordLabel;
    TextView conformPasswordLabel;
    TextView emailLabel;
    TextView birthdayLabel;
    TextView cardNumberPrivacyButton;
    TextView confirmLabel;
    private int screenWidth;
    private int screenHeight;
    private WorkQueue<AsyncTask<?, ?, ?>> taskQueue;
    private SparseBooleanArray checkedItems;
    private RelativeLayout customQuestionsContainer;
    private RelativeLayout existingCardParentLayout;
    private LinearLayout fieldParentLayout;
    private TextView nextButton;
    private TextView plasticNextButton;
    private TextView registerButton;
    private TextView cancelButton;
    private EditText emailEditText;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView skipButton;
    boolean birthMonthEnabled;
    private LinearLayout pageCountLayout;
    private TextView pageTitleView;
    private CheckBox optInCheckBox;
    AsyncTask<?, ?, ?> currentTask;
    private ListView perksList;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText addressInput;
    private EditText phoneInput;
    private EditText cityInput;
    private EditText mobilePhoneInput;
    private EditText companyNameInput;
    private EditText address1Input;
    private EditText address2Input;
    private EditText cityInput2;
    private EditText ageInput;
    private EditText passwordHintAnswerInput;
    private EditText customerNumberInput;
    private EditText cardNumberEditText;
    private DatePickerHelper dateOfBirthPicker;
    private DatePickerHelper anniversaryDatePicker;
    private CheckBoxHelper optInHelper;
    private EditText focusedInput;
    private Typeface secondaryTypeface;
    private Integer phoneDigit;
    private GoogleApiClient googleApiClient;
    private TextView dateOfBirthView;
    private TextView anniversaryDateView;
    private TextView countryView;
    private TextView stateProvinceView;
    TextView headerText;
    TextView passwordHintQuestionView;
    TextView favoriteStoreView2;
    int horizontalSpacing;
    int mode;
    ScrollView scrollView;
    TextView bottomButton;
    InputStream secondaryFontStream;
    TextView alertLabel;
    TextView salutationLabel;
    TextView firstNameLabel;
    TextView footerView;
    TextView emailLabel2;
    TextView phoneErrorLabel;
    TextView errorHintView;
    private int currentStep = 0;
    private boolean dobEnabled = false;
    private boolean anniversaryEnabled = false;
    private boolean facebookSignUp = false;
    boolean flag = false;
    List<String> fieldErrors2 = new ArrayList<>();
    private int currentPage = -1;
    private String existingCardValue = "";
    Map<String, String> fieldErrors = new HashMap<>();
    MyFocusListener focusListener = new MyFocusListener();
    MyTouchListener touchListener = new MyTouchListener();
    String optionalFieldNames = "";
    boolean isStoreSearched = false;
    private boolean birthSheetShowing = false;
    private boolean addCardExtra = false;

    // Wires up the sign-up screen: views, layout sizes, bottom-sheet pickers, listeners and the page indicator.
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n", "ResourceType"})
    private void initViews() {

        // High-accuracy location updates every 10 000 ms, accepted as often as every 2 000 ms.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        // The location client is built only once. Both a successful connection and a failed one
        // call onLocationClientReady, so the screen goes on whether or not location services are
        // available.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            onLocationClientReady();
                        }

                        // A suspended connection is reconnected right away instead of being left
                        // idle.
                        @Override
                        public void onConnectionSuspended(int i) {
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            onLocationClientReady();
                        }
                    })
                    .addApi(LocationServices.API)
                    .build();

            googleApiClient.connect();


        }

        /**
         * To disable drawerLayout set drawerLockMode
         */
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        // With a network, the remote config loads first. Without one, a toast is shown and the
        // sign-up fields appear at once.
        if (AppUtil.isConnected(SignUpActivityDesign1.this))
            currentTask = new ConfigLoadTask().execute();
        else {
            AppUtil.showToast(SignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
            showSignUpFields();
        }

        pageCountLayout = (LinearLayout) findViewById(R.id.pageCountParentLay);
        pageTitleView = (TextView) findViewById(R.id.pageTitleTextView);

        // An empty title color keeps the layout's color. Any other value must be a color string
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        String color = getResources().getString(R.string.regestration_title_color);
        if (!TextUtils.isEmpty(color)) {
            int parsecolor = Color.parseColor(color);
            pageTitleView.setTextColor(parsecolor);
        }

        nextButton = (TextView) findViewById(R.id.nextTextView);
        emailEditText = (EditText) findViewById(R.id.printedCardNumber);
        plasticNextButton = (TextView) findViewById(R.id.plasticNextTextView);
        registerButton = (TextView) findViewById(R.id.registerTextView);
        perksLabel = (TextView) findViewById(R.id.perks_label);
        View leftLine = findViewById(R.id.leftLine);
        View rightLine = findViewById(R.id.rightLine);


        customQuestionsContainer = (RelativeLayout) findViewById(R.id.passwordParentLay);
        existingCardParentLayout = (RelativeLayout) findViewById(R.id.existingCardParentLay);
        fieldParentLayout = (LinearLayout) findViewById(R.id.fieldParentLay);
        scrollView = (ScrollView) findViewById(R.id.scroll);


        bottomButton = (TextView) findViewById(R.id.nextTextView_new);
        salutationLabel = (TextView) findViewById(R.id.tv_salutation);
        firstNameLabel = (TextView) findViewById(R.id.tv_firstName);
        footerView = (TextView) findViewById(R.id.tv_lastName);
        emailLabel2 = (TextView) findViewById(R.id.tv_email);
        phoneErrorLabel = (TextView) findViewById(R.id.tv_phone);
        errorHintView = (TextView) findViewById(R.id.tv_fax);
        headerTextView = (TextView) findViewById(R.id.tv_mobilePhone);
        dateOfBirthLabel = (TextView) findViewById(R.id.tv_dateOfBirth);
        anniversaryDateLabel = (TextView) findViewById(R.id.tv_anniversaryDate);
        companyNameLabel = (TextView) findViewById(R.id.tv_companyName);
        address1Label = (TextView) findViewById(R.id.tv_address1);
        address2Label = (TextView) findViewById(R.id.tv_address2);
        cityLabel = (TextView) findViewById(R.id.tv_city);
        stateProvinceLabel = (TextView) findViewById(R.id.tv_stateProvince);
        favoriteStoreView = (TextView) findViewById(R.id.tv_postalCode);
        countryLabel = (TextView) findViewById(R.id.tv_country);
        amountTextView = (TextView) findViewById(R.id.tv_username);
        passwordHintQuestionLabel = (TextView) findViewById(R.id.tv_passwordHintQuestion);
        helpTextView = (TextView) findViewById(R.id.tv_passwordHintAnswer);
        counterTextView = (TextView) findViewById(R.id.tv_customerNumber);
        favoriteStoreLabel = (TextView) findViewById(R.id.tv_favoriteStore);
        addressLabel = (TextView) findViewById(R.id.tv_printedCardNumber);
        cityLabel2 = (TextView) findViewById(R.id.tv_registrationCode);
        passwordLabel = (TextView) findViewById(R.id.tv_password);
        conformPasswordLabel = (TextView) findViewById(R.id.tv_conformPassword);
        emailLabel = (TextView) findViewById(R.id.tv_privacypolicy);
        birthdayLabel = (TextView) findViewById(R.id.tv_privacypolicy_new);
        cardNumberPrivacyButton = (TextView) findViewById(R.id.privacy_button_card_number);
        confirmLabel = (TextView) findViewById(R.id.privacy_button_password_screen);

        // Spacing units come from the screen size: 1.53% of the width and 0.89% of the height,
        // truncated. On a 1080x1920 screen that gives horizontalSpacing 16 and mode 17, so each
        // field is mode*8 = 136 px tall. screenWidth and screenHeight must be set before this
        // runs; while they are 0, every margin and every mode*8 height below is 0.
        horizontalSpacing = (int) (screenWidth * 0.0153);
        mode = (int) (screenHeight * 0.0089);


        headerText = (TextView) findViewById(R.id.salutation);
        RelativeLayout.LayoutParams mHeaderSectionParas = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
        mHeaderSectionParas.setMargins(horizontalSpacing * 3, mode * 4, horizontalSpacing * 3, mode * 1);
        mHeaderSectionParas.height = mode * 8;
        headerText.setPadding(horizontalSpacing * 2, mode * 2, horizontalSpacing * 2, mode * 2);
        headerText.setLayoutParams(mHeaderSectionParas);

        dateOfBirthView = (TextView) findViewById(R.id.dateOfBirth);
        RelativeLayout.LayoutParams dobParams = (RelativeLayout.LayoutParams) dateOfBirthView.getLayoutParams();
        dobParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        dobParams.height = mode * 8;
        dateOfBirthView.setPadding(horizontalSpacing * 2, mode * 2, horizontalSpacing * 2, mode * 2);
        dateOfBirthView.setLayoutParams(dobParams);


        anniversaryDateView = (TextView) findViewById(R.id.anniversaryDate);
        RelativeLayout.LayoutParams anniversaryParams = (RelativeLayout.LayoutParams) anniversaryDateView.getLayoutParams();
        anniversaryParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        anniversaryParams.height = mode * 8;
        anniversaryDateView.setPadding(horizontalSpacing * 2, mode * 2, horizontalSpacing * 2, mode * 1);
        anniversaryDateView.setLayoutParams(anniversaryParams);

        stateProvinceView = (TextView) findViewById(R.id.stateProvince);
        stateProvinceView.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams stateProvinceParams = (RelativeLayout.LayoutParams) stateProvinceView.getLayoutParams();
        stateProvinceParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        stateProvinceParams.height = mode * 8;
        stateProvinceView.setPadding(horizontalSpacing * 2, mode * 2, horizontalSpacing * 2, mode * 2);
        stateProvinceView.setLayoutParams(stateProvinceParams);


        countryView = (TextView) findViewById(R.id.country);
        countryView.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams countryParams = (RelativeLayout.LayoutParams) countryView.getLayoutParams();
        countryParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        countryParams.height = mode * 8;
        countryView.setPadding(horizontalSpacing * 2, mode * 2, horizontalSpacing * 2, mode * 1);
        countryView.setLayoutParams(countryParams);


        favoriteStoreView2 = (TextView) findViewById(R.id.favoriteStore);
        favoriteStoreView2.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams favParams = (RelativeLayout.LayoutParams) favoriteStoreView2.getLayoutParams();
        favParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        favParams.height = mode * 8;
        favoriteStoreView2.setPadding(horizontalSpacing * 2, mode * 2, horizontalSpacing * 2, mode * 2);
        favoriteStoreView2.setLayoutParams(favParams);


        RelativeLayout.LayoutParams printedCardParms = (RelativeLayout.LayoutParams) emailEditText.getLayoutParams();
        printedCardParms.setMargins(horizontalSpacing * 3, mode * 3, horizontalSpacing * 3, mode * 2);
        printedCardParms.height = mode * 8;
        emailEditText.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        emailEditText.setLayoutParams(printedCardParms);


        focusedInput = (EditText) findViewById(R.id.registrationCode);
        RelativeLayout.LayoutParams rCodeParams = (RelativeLayout.LayoutParams) focusedInput.getLayoutParams();
        rCodeParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        rCodeParams.height = mode * 8;
        focusedInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        focusedInput.setLayoutParams(rCodeParams);


        RelativeLayout.LayoutParams pageCountParms = (RelativeLayout.LayoutParams) pageCountLayout.getLayoutParams();
        pageCountParms.setMargins(0, mode * 4, 0, mode);
        pageCountLayout.setLayoutParams(pageCountParms);

        pageTitleView.setPadding(horizontalSpacing * 4, 0, horizontalSpacing, 0);
        LinearLayout.LayoutParams tvFreeTxt1 = (LinearLayout.LayoutParams) pageTitleView.getLayoutParams();
        tvFreeTxt1.setMargins(0, mode * 3, 0, mode * 3);
        pageTitleView.setPadding(horizontalSpacing * 2, 0, horizontalSpacing, 0);
        pageTitleView.setLayoutParams(tvFreeTxt1);
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftLine.getLayoutParams();
        leftParams.setMargins(horizontalSpacing * 3, 0,
                horizontalSpacing * 2, 0);
        leftLine.setLayoutParams(leftParams);

        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightLine.getLayoutParams();
        rightParams.setMargins(horizontalSpacing * 2, 0,
                horizontalSpacing * 3, 0);
        rightLine.setLayoutParams(rightParams);

        LinearLayout.LayoutParams nextButtonParms = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
        nextButtonParms.setMargins(horizontalSpacing * 3, mode * 3, horizontalSpacing * 2, mode * 3);
        nextButtonParms.height = mode * 8;
        nextButton.setLayoutParams(nextButtonParms);

        RelativeLayout.LayoutParams plasticButtonParms = (RelativeLayout.LayoutParams) plasticNextButton.getLayoutParams();
        plasticButtonParms.setMargins(horizontalSpacing * 3, 0, horizontalSpacing * 2, mode * 3);
        plasticButtonParms.height = mode * 8;
        plasticNextButton.setLayoutParams(plasticButtonParms);

        RelativeLayout.LayoutParams cardNoParms = (RelativeLayout.LayoutParams) cardNumberPrivacyButton.getLayoutParams();
        cardNoParms.setMargins(horizontalSpacing * 2, 0, horizontalSpacing * 2, mode * 3);
        cardNumberPrivacyButton.setLayoutParams(cardNoParms);
        cardNumberPrivacyButton.setPadding(0, 0, 0, mode * 3);

        RelativeLayout.LayoutParams cardPswdParms = (RelativeLayout.LayoutParams) confirmLabel.getLayoutParams();
        cardPswdParms.setMargins(horizontalSpacing * 2, 0, horizontalSpacing * 2, mode * 3);
        confirmLabel.setLayoutParams(cardPswdParms);

        RelativeLayout.LayoutParams rButtonParms = (RelativeLayout.LayoutParams) registerButton.getLayoutParams();
        rButtonParms.setMargins(horizontalSpacing * 3, 0, horizontalSpacing * 2, mode * 3);
        rButtonParms.height = mode * 8;
        registerButton.setLayoutParams(rButtonParms);


        LinearLayout.LayoutParams bottomButtonParms = (LinearLayout.LayoutParams) bottomButton.getLayoutParams();
        bottomButtonParms.setMargins(horizontalSpacing * 3, mode * 3, horizontalSpacing * 2, mode * 3);
        bottomButtonParms.height = mode * 8;
        bottomButton.setLayoutParams(bottomButtonParms);

        LinearLayout.LayoutParams birthdayLabelParms = (LinearLayout.LayoutParams) birthdayLabel.getLayoutParams();
        birthdayLabelParms.setMargins(horizontalSpacing * 2, mode * 3, horizontalSpacing * 2, mode * 3);
        birthdayLabel.setLayoutParams(birthdayLabelParms);

        LinearLayout.LayoutParams emailLabelParms = (LinearLayout.LayoutParams) emailLabel.getLayoutParams();
        emailLabelParms.setMargins(horizontalSpacing * 3, 0, horizontalSpacing * 3, mode * 2);
        emailLabel.setLayoutParams(emailLabelParms);

        passwordHintQuestionView = (TextView) findViewById(R.id.passwordHintQuestion);

        if (birthMonthEnabled) {
            dateOfBirthView.setHint(getResources().getString(R.string.birthmonthplaceholdertext));
        }

        // Focus changes close an open birthday sheet and refresh the date fields. Gaining focus
        // keeps the soft keyboard hidden and opens the birthday sheet in its place.
        dateOfBirthView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {

                isStoreSearched = true;
                if (birthSheetShowing) {
                    birthDateBottomSheet.dismiss();
                    AppUtil.hideKeyboard(dateOfBirthView, SignUpActivityDesign1.this);
                }

                updateDateFields();

                if (b) {

                    // Keeping the keyboard hidden stops it from covering the bottom sheet opened
                    // next.
                    SignUpActivityDesign1.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    birthDateBottomSheet.show();

                    AppUtil.hideKeyboard(dateOfBirthView, SignUpActivityDesign1.this);
                }
            }

        });

        // On finger-up the field is made non-focusable and the keyboard hidden, so tapping never
        // opens a text cursor. Returning false lets the click listener below still fire.
        dateOfBirthView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    dateOfBirthView.setFocusable(false);
                    dateOfBirthView.setCursorVisible(false);

                    AppUtil.hideKeyboard(dateOfBirthView, SignUpActivityDesign1.this);

                    showDatePickerSheet();
                }
                return false;
            }
        });

        // Anniversary uses the same touch handling as the birthday field, so a tap shows the
        // picker sheet and also reaches the click listener.
        anniversaryDateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    anniversaryDateView.setFocusable(false);
                    anniversaryDateView.setCursorVisible(false);

                    AppUtil.hideKeyboard(anniversaryDateView, SignUpActivityDesign1.this);

                    showDatePickerSheet();
                }
                return false;
            }
        });


        // Every picker list gets a blank entry at index 0. The wheel therefore starts on an empty
        // choice, and resource entry n sits at index n+1.
        String[] myConditions = getResources().getStringArray(R.array.country_array);
        List<String> data = new ArrayList<>(Arrays.asList(myConditions));
        data.add(0, "");

        String[] myProductlist1 = getResources().getStringArray(R.array.stateProvince_array);
        List<String> data1 = new ArrayList<>(Arrays.asList(myProductlist1));
        data1.add(0, "");

        String[] myProductlist2 = getResources().getStringArray(R.array.salutation_array);
        List<String> data2 = new ArrayList<>(Arrays.asList(myProductlist2));
        data2.add(0, "");

        String[] myMonthlist = getResources().getStringArray(R.array.months_array);
        List<String> data6 = new ArrayList<>(Arrays.asList(myMonthlist));
        data6.add(0, "");

        String[] myquestionlist = getResources().getStringArray(R.array.passwordHintQuestion_array);
        List<String> data7 = new ArrayList<>(Arrays.asList(myquestionlist));
        data7.add(0, "");


        ListBottomSheet sheet = new ListBottomSheet();

        // countrySheet is built from the state/province list and opened by stateProvinceView. The
        // country list uses countryBottomSheet.
        countrySheet = sheet.createListBottomSheet(this, (ArrayList<String>) data1, "state");

        sheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {


            @Override
            public void onListChangeListener(WheelView currentWheel, int itemIndex, int itemCount,
                                             String item
            ) {
                String.format("Selected state changed ! %02d.%02d.%s", itemIndex, itemCount, item);
                new StringBuilder().append(itemCount);
                stateProvinceView.setText(item);

                // With favourite-store-by-state enabled, every state change starts a
                // FavoriteStoreByStateTask and replaces the reference held in currentTask.
                if (getResources().getBoolean(R.bool.is_favoritestore_based_state_enabled)) {
                    currentTask = new FavoriteStoreByStateTask(item).execute();
                }
            }
        });


        ListBottomSheet sheet1 = new ListBottomSheet();
        countryBottomSheet = sheet1.createListBottomSheet(this, (ArrayList<String>) data, "country");

        sheet1.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView currentWheel, int itemIndex, int itemCount, String item) {
                String.format("Selected state changed ! %02d.%02d.%s", itemIndex, itemCount, item);
                new StringBuilder().append(itemCount);
                countryView.setText(item);

            }
        });

        ListBottomSheet sheet2 = new ListBottomSheet();
        genderSheet = sheet2.createListBottomSheet(this, (ArrayList<String>) data2, "salutation");

        sheet2.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView currentWheel, int itemIndex, int itemCount, String item) {

                headerText.setText(item);
            }
        });


        ListBottomSheet sheet3 = new ListBottomSheet();
        dateSheet = sheet3.createListBottomSheet(this, (ArrayList<String>) data7, "hintQuestion");

        sheet3.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView currentWheel, int itemIndex, int itemCount, String item) {

                passwordHintQuestionView.setText(item);
            }
        });



        ListBottomSheet sheet4 = new ListBottomSheet();
        monthBottomSheet = sheet4.createListBottomSheet(this, (ArrayList<String>) data6, "month");

        sheet4.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView currentWheel, int itemIndex, int itemCount, String item) {

                dateOfBirthView.setText(item);
            }
        });

        passwordHintQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSheet.show();
            }
        });

        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderSheet.show();
            }
        });

        stateProvinceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countrySheet.show();
            }
        });

        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryBottomSheet.show();
            }
        });

        dateOfBirthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When birthMonthEnabled is set, the birthday field takes only a month from
                // monthBottomSheet; otherwise the full date picker is used.
                if (birthMonthEnabled) {
                    monthBottomSheet.show();
                } else {
                    clickBottomSheetDate();
                }
            }
        });

        anniversaryDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickBottomSheetAnniversaryDate();
            }
        });


        // Privacy policy
        int MAX_LENGTH = 50;
        // The terms text is capped at 50 characters plus "...". A 60-character string becomes 53
        // characters, and the link span covers the ellipsis too.
        String myPrivacyString = getResources().getString(R.string.signup_termsofuse);
        if (myPrivacyString.length() > MAX_LENGTH)
            myPrivacyString = myPrivacyString.substring(0, MAX_LENGTH) + "...";
        SpannableString ss = new SpannableString(myPrivacyString);
        // The whole string is one link to privacy_policy_url. If no app can handle ACTION_VIEW,
        // the user sees a toast instead of a crash.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    AppUtil.showToast(SignUpActivityDesign1.this, "Browser does not exist", false);
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }
        };

        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The link color depends on isOloEnabled: the label color when it is on, the low-contrast
        // color when it is off.
        if (isOloEnabled) {
            ForegroundColorSpan foregroundSpan2 = new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.label_text_color)));
            ss.setSpan(foregroundSpan2, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan foregroundSpan1 = new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.low_contrast_color)));
            ss.setSpan(foregroundSpan1, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // All four privacy labels share the same SpannableString. Each one needs
        // LinkMovementMethod, or taps on the span are not delivered.
        emailLabel.setText(ss);
        birthdayLabel.setText(ss);
        cardNumberPrivacyButton.setText(ss);
        confirmLabel.setText(ss);
        emailLabel.setMovementMethod(LinkMovementMethod.getInstance());
        birthdayLabel.setMovementMethod(LinkMovementMethod.getInstance());
        cardNumberPrivacyButton.setMovementMethod(LinkMovementMethod.getInstance());
        confirmLabel.setMovementMethod(LinkMovementMethod.getInstance());

        nextButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        focusedInput = (EditText) findViewById(R.id.registrationCode);
        focusedInput.setOnFocusChangeListener(focusListener);

        // Card step. For a Facebook sign-up, an empty card number goes to full validation and
        // anything else goes straight to registration. Otherwise an empty card number does
        // nothing. A card number that differs from existingCardValue (case ignored) is submitted.
        // If a different card was already stored, its identity is deleted first and the
        // registration code is cleared. Re-entering the same card skips submission and jumps to
        // page 4.
        plasticNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString().trim();
                if (facebookSignUp) {
                    if (TextUtils.isEmpty(email)) {
                        validateAndSubmit();
                        return;
                    }
                    submitRegistration();

                } else if (!TextUtils.isEmpty(email)) {
                    if (!existingCardValue.equalsIgnoreCase(email)) {
                        if (!TextUtils.isEmpty(existingCardValue)) {
                            AppUtil.sPxAPI.deleteIdentity(SignUpActivityDesign1.this);
                            focusedInput.setVisibility(View.GONE);
                            focusedInput.setText("");
                        }
                        submitRegistration();
                    } else {
                        // The circle highlighted here depends on whether page 2 is in the flow, so
                        // the indicator matches the page list built further down.
                        if (fieldErrors2.contains("2")) {
                            highlightPage("3");
                        } else {
                            highlightPage("2");
                        }
                        showPage(4);
                    }

                }
            }
        });

        // Registration starts only when both password fields hold non-blank text after trimming.
        // Otherwise the tap is ignored.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();
                if (!password.equals("") && !confirmPassword.equals("")) {
                    validateAndSubmit();
                }

            }
        });


        perksList = (ListView) findViewById(R.id.perks);
        perksList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        checkedItems = new SparseBooleanArray();
        // The ListView toggles the checked state before this callback runs. Only the tapped row is
        // recolored, using its new checked state.
        perksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get the custom view
                TextView adapterTextView = (TextView) view.findViewById(R.id.perkLabel);
                int size = perksList.getCount();

                checkedItems = perksList.getCheckedItemPositions();

                for (int i = 0; i < size; i++) {

                    if (i == position) {
                        int resourceId;
                        if (checkedItems.get(i)) {
                            resourceId = R.color.perks_selected_item_text_color;
                        } else {
                            resourceId = R.color.perks_default_item_text_color;
                        }

                        adapterTextView.setTextColor(ContextCompat.getColor(SignUpActivityDesign1.this, resourceId));

                    }

                }
            }
        });


        // Any running task is cancelled and the task queue replaced before the privacy page opens
        // in the browser.
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentTask != null)
                    currentTask.cancel(true);

                taskQueue = new WorkQueue<>();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(browserIntent);
            }
        });

        // A birthday saved in preferences prefills the field. An empty value leaves the hint
        // showing.
        String dob;
        dob = AppUtil.getStringToPrefs(this, "user_Birthday");

        if (!TextUtils.isEmpty(dob)) {
            dateOfBirthView.setText(dob);
        }

        // Field ordering from field_order runs only with a network. Birthday and anniversary are
        // passed in as merge fields.
        if (AppUtil.isConnected(SignUpActivityDesign1.this)) {
            List<String> mMergeFieldsList = new ArrayList<>();
            mMergeFieldsList.add("dateOfBirth");
            mMergeFieldsList.add("anniversaryDate");
            AppUtil.signUpOrderFields(SignUpActivityDesign1.this,
                    R.string.field_order, R.id.fieldParentLay, mMergeFieldsList);
        } else
            AppUtil.showToast(SignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);


        dateOfBirthPicker = new DatePickerHelper(this, R.id.dateOfBirth);
        anniversaryDatePicker = new DatePickerHelper(this, R.id.anniversaryDate);
        optInHelper = new CheckBoxHelper(this, R.id.optIn);


        firstNameInput = (EditText) findViewById(R.id.firstName);


        RelativeLayout.LayoutParams rPostalCodeParms = (RelativeLayout.LayoutParams) firstNameInput.getLayoutParams();
        rPostalCodeParms.height = mode * 8;
        rPostalCodeParms.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        firstNameInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);


        AppUtil.hideKeyboard(firstNameInput, this);


        lastNameInput = (EditText) findViewById(R.id.lastName);
        lastNameInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams postalCodeLayoutParams = (RelativeLayout.LayoutParams) lastNameInput.getLayoutParams();
        postalCodeLayoutParams.height = mode * 8;
        lastNameInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        postalCodeLayoutParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);


        addressInput = (EditText) findViewById(R.id.email);
        addressInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams emailsectionParams = (RelativeLayout.LayoutParams) addressInput.getLayoutParams();
        emailsectionParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        addressInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        emailsectionParams.height = mode * 8;

        RelativeLayout userRl = (RelativeLayout) findViewById(R.id.username_lay);

        // When the email doubles as the username, the username row is hidden.
        if (getResources().getBoolean(R.bool.is_email_as_username_enabled)) {

            userRl.setVisibility(View.GONE);

        } else {
            userRl.setVisibility(View.VISIBLE);
        }


        cardNumberEditText = (EditText) findViewById(R.id.username);

        cardNumberEditText.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams usernameSectionParams = (RelativeLayout.LayoutParams) cardNumberEditText.getLayoutParams();
        usernameSectionParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        usernameSectionParams.height = mode * 8;
        cardNumberEditText.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);


        cityInput2 = (EditText) findViewById(R.id.city);
        cityInput2.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams citySectionParams = (RelativeLayout.LayoutParams) cityInput2.getLayoutParams();
        citySectionParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        citySectionParams.height = mode * 8;
        cityInput2.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);

        // A saved location prefills the city field. An empty value leaves the field untouched.
        String location;
        location = AppUtil.getStringToPrefs(getApplicationContext(), "user_Location");
        if (!TextUtils.isEmpty(location)) {
            cityInput2.setText(location);
        }

        address1Input = (EditText) findViewById(R.id.address1);

        address1Input.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams add1SectionParams = (RelativeLayout.LayoutParams) address1Input.getLayoutParams();
        add1SectionParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        add1SectionParams.height = mode * 8;
        address1Input.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        address1Input.setLayoutParams(add1SectionParams);

        // A saved address prefills the first address line. An empty value leaves the field
        // untouched.
        String address;
        address = AppUtil.getStringToPrefs(getApplicationContext(), "user_Address");
        if (!TextUtils.isEmpty(address)) {
            address1Input.setText(address);
        }

        TextView sectionDesc = (TextView) findViewById(R.id.enroll_section_title);
        sectionDesc.setText(getString(R.string.enroll_section_new_title));

        address2Input = (EditText) findViewById(R.id.address2);
        address2Input.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams add2SectionParams = (RelativeLayout.LayoutParams) address2Input.getLayoutParams();
        add2SectionParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        add2SectionParams.height = mode * 8;
        address2Input.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        address2Input.setLayoutParams(add2SectionParams);


        ageInput = (EditText) findViewById(R.id.postalCode);
        ageInput.setOnFocusChangeListener(focusListener);
        ageInput.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams postalCodeParams = (RelativeLayout.LayoutParams) ageInput.getLayoutParams();

        postalCodeParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        ageInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        postalCodeParams.height = mode * 8;
        ageInput.setLayoutParams(postalCodeParams);

        ((EditText) findViewById(R.id.fax)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());


        mobilePhoneInput = (EditText) findViewById(R.id.mobilePhone);
        mobilePhoneInput.setOnTouchListener(touchListener);
        mobilePhoneInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams faxParams = (RelativeLayout.LayoutParams) mobilePhoneInput.getLayoutParams();
        faxParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        faxParams.height = mode * 8;
        mobilePhoneInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        mobilePhoneInput.setLayoutParams(faxParams);

        // cityInput holds the fax field. The phone formatting watcher added above is attached to
        // that same view.
        cityInput = (EditText) findViewById(R.id.fax);
        cityInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams faxspaceParams = (RelativeLayout.LayoutParams) cityInput.getLayoutParams();
        faxspaceParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        faxspaceParams.height = mode * 8;
        cityInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        cityInput.setLayoutParams(faxspaceParams);

        phoneInput = (EditText) findViewById(R.id.phone);
        phoneInput.setOnFocusChangeListener(focusListener);
        phoneInput.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams phoneParam = (RelativeLayout.LayoutParams) phoneInput.getLayoutParams();
        phoneParam.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        phoneParam.height = mode * 8;
        phoneInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        phoneInput.setLayoutParams(phoneParam);

        companyNameInput = (EditText) findViewById(R.id.companyName);
        companyNameInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams companyNameLayoutParams = (RelativeLayout.LayoutParams) companyNameInput.getLayoutParams();
        companyNameLayoutParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        companyNameLayoutParams.height = mode * 8;
        companyNameInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        companyNameInput.setLayoutParams(companyNameLayoutParams);


        CustomArrayAdapter adapterConsentText = new CustomArrayAdapter(this, R.layout.simple_spinner_item_loader);
        adapterConsentText.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        RelativeLayout.LayoutParams perksParms = (RelativeLayout.LayoutParams) perksList.getLayoutParams();
        perksParms.setMargins(horizontalSpacing * 2, mode * 2, horizontalSpacing * 2, mode * 2);

        passwordHintQuestionView = (TextView) findViewById(R.id.passwordHintQuestion);
        passwordHintQuestionView.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams pswdHintParams = (RelativeLayout.LayoutParams) passwordHintQuestionView.getLayoutParams();
        pswdHintParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 1);
        pswdHintParams.height = mode * 8;
        passwordHintQuestionView.setPadding(horizontalSpacing * 2, mode * 2, horizontalSpacing * 2, mode * 2);
        passwordHintQuestionView.setLayoutParams(pswdHintParams);


        passwordHintAnswerInput = (EditText) findViewById(R.id.passwordHintAnswer);
        passwordHintAnswerInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams pswdHintAnswerParams = (RelativeLayout.LayoutParams) passwordHintAnswerInput.getLayoutParams();
        pswdHintAnswerParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        pswdHintAnswerParams.height = mode * 8;

        passwordHintAnswerInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        passwordHintAnswerInput.setLayoutParams(pswdHintAnswerParams);


        customerNumberInput = (EditText) findViewById(R.id.customerNumber);
        customerNumberInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams customerNumberParams = (RelativeLayout.LayoutParams) customerNumberInput.getLayoutParams();
        customerNumberParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        customerNumberParams.height = mode * 8;

        customerNumberInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        customerNumberInput.setLayoutParams(customerNumberParams);


        optInCheckBox = (CheckBox) findViewById(R.id.optIn);

        optInCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping opt-in shows the required-fields message for step 1 or step 2. On any
                // other step it shows nothing.
                if (currentStep == 1) {
                    showFieldError(R.string.signup_required_fields_firstpage, false);
                } else if (currentStep == 2) {
                    showFieldError(R.string.signup_required_fields_secondpage, false);
                }
            }


        });

        RelativeLayout.LayoutParams optInParams = (RelativeLayout.LayoutParams) optInCheckBox.getLayoutParams();
        optInParams.setMargins(horizontalSpacing * 3, mode * 3, horizontalSpacing, mode * 1);

        String mobilePhoneStr = getResources().getString(R.string.NumberOfDigitsForPhone);
        // NumberOfDigitsForPhone may be empty, which means no limit is configured. Any other value
        // must parse as an integer, or Integer.valueOf throws NumberFormatException. A configured
        // value other than 14 uses CustomTextWatcher. An empty value or 14 uses the formatting
        // watcher.
        phoneDigit = mobilePhoneStr.equals("") ? null : Integer.valueOf(getResources().getString(R.string.NumberOfDigitsForPhone));
        if (phoneDigit != null && phoneDigit != 14) {
            ((EditText) findViewById(R.id.phone)).removeTextChangedListener(new CustomPhoneNumberFormattingTextWatcher((EditText) findViewById(R.id.phone)));
            ((EditText) findViewById(R.id.mobilePhone)).removeTextChangedListener(new CustomPhoneNumberFormattingTextWatcher((EditText) findViewById(R.id.mobilePhone)));
            ((EditText) findViewById(R.id.phone)).addTextChangedListener(new CustomTextWatcher((EditText) findViewById(R.id.phone)));
            ((EditText) findViewById(R.id.mobilePhone)).addTextChangedListener(new CustomTextWatcher((EditText) findViewById(R.id.mobilePhone)));
        } else {
            ((EditText) findViewById(R.id.phone)).removeTextChangedListener(new CustomTextWatcher((EditText) findViewById(R.id.phone)));
            ((EditText) findViewById(R.id.mobilePhone)).removeTextChangedListener(new CustomTextWatcher((EditText) findViewById(R.id.mobilePhone)));
            ((EditText) findViewById(R.id.phone)).addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher((EditText) findViewById(R.id.phone)));
            ((EditText) findViewById(R.id.mobilePhone)).addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher((EditText) findViewById(R.id.mobilePhone)));
        }

        // setFilters replaces any filters already on the field. The maximum length is the
        // configured digit count, falling back to 14 when none is set.
        if (phoneDigit != null) {
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneDigit)});
            mobilePhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneDigit)});
        } else {
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
            mobilePhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});

        }

        // For existing card: Activate & Skip Now

        cancelButton = (TextView) findViewById(R.id.txtExistingCard);

        optInCheckBox.setOnFocusChangeListener(focusListener);

        LinearLayout.LayoutParams skipCardParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        skipCardParams.setMargins(horizontalSpacing * 2, mode * 2, horizontalSpacing * 2, 0);
        cancelButton.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        cancelButton.setLayoutParams(skipCardParams);

        RelativeLayout.LayoutParams rParms = (RelativeLayout.LayoutParams) focusedInput.getLayoutParams();
        rParms.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 2);
        rParms.height = mode * 8;
        focusedInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);

        passwordInput = (EditText) findViewById(R.id.password);
        RelativeLayout.LayoutParams passwordParams = (RelativeLayout.LayoutParams) passwordInput.getLayoutParams();
        passwordParams.setMargins(horizontalSpacing * 3, mode * 3, horizontalSpacing * 3, mode * 2);
        passwordParams.height = mode * 8;
        passwordInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        passwordInput.setLayoutParams(passwordParams);
        // Both password fields mask their input. Confirmation is compared only after trimming, in
        // the register click handler.
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        confirmPasswordInput = (EditText) findViewById(R.id.conformPassword);
        RelativeLayout.LayoutParams confirmpasswordParams = (RelativeLayout.LayoutParams) confirmPasswordInput.getLayoutParams();
        confirmpasswordParams.setMargins(horizontalSpacing * 3, mode * 2, horizontalSpacing * 3, mode * 1);
        confirmpasswordParams.height = mode * 8;
        confirmPasswordInput.setPadding(horizontalSpacing * 2, mode * 2, 0, mode * 2);
        confirmPasswordInput.setLayoutParams(confirmpasswordParams);
        confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());


        emailEditText.addTextChangedListener(formTextWatcher);
        emailEditText.setOnFocusChangeListener(focusListener);
        // These touch listeners return false, so normal focus and cursor handling still runs after
        // onFieldTouched.
        emailEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                onFieldTouched(v);
                return false;
            }
        });
        passwordInput.addTextChangedListener(formTextWatcher);
        passwordInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                onFieldTouched(v);
                return false;
            }
        });
        confirmPasswordInput.addTextChangedListener(formTextWatcher);
        confirmPasswordInput.setOnFocusChangeListener(focusListener);
        confirmPasswordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                onFieldTouched(v);
                return false;
            }
        });

        // Pan mode keeps the focused card or password field above the soft keyboard instead of
        // resizing the layout.
        if (emailEditText.isFocusable() || emailEditText.isClickable() || emailEditText.isFocused()) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // fieldErrors2 holds the page numbers, as strings, that this flow shows. Page 1 is listed
        // only when firstPageError has text, and page 2 only when optionalFieldNames has text. For
        // a regular sign-up where all four conditions hold, the list is ["1","2","3","4"].
        if (!TextUtils.isEmpty(firstPageError)) {
            fieldErrors2.add("1");
        }

        if (!TextUtils.isEmpty(optionalFieldNames)) {
            fieldErrors2.add("2");
        }

        // Page 3 is listed only when addCardExtra is false and one of these holds: birthday and
        // anniversary are both on, both are off, or birthday is on while reverse enroll is off.
        if ((dobEnabled && anniversaryEnabled && !addCardExtra) ||
                (!dobEnabled && !anniversaryEnabled && !addCardExtra) ||
                (dobEnabled && (!(getResources().getBoolean(R.bool.is_reverse_enroll_enabled))) && !addCardExtra)) {
            fieldErrors2.add("3");
        }

        // Page 4 is part of every flow except a Facebook sign-up.
        if (!facebookSignUp) {
            fieldErrors2.add("4");
        }

        skipButton = (TextView) findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping is available only for non-Facebook sign-ups.
                if (!facebookSignUp) {

                    // With three pages listed, skipping highlights the circle tagged "2"; with any
                    // other count it highlights "3". In both cases it jumps to page 4 and clears
                    // and hides the registration code field.
                    if (fieldErrors2.size() == 3) {
                        highlightPage("2");
                    } else {
                        highlightPage("3");
                    }
                    showPage(4);
                    pageTitleView.setText(R.string.page_title_4);
                    focusedInput.setVisibility(View.GONE);
                    focusedInput.setText("");

                }
            }
        });


        // i runs one ahead of j and gives each circle its 1-based label.
        int i = 0;

        for (int j = 0; j < fieldErrors2.size(); j++) {
            i++;
            alertLabel = new TextView(this);
            AssetManager am = getResources().getAssets();
            String secondaryFontUrl = getResources().getString(R.string.secondary_font);
            if (!TextUtils.isEmpty(secondaryFontUrl)) {
                try {
                    // The asset is opened first only to confirm the configured font file exists.
                    // If opening or loading fails, the exception is logged and the label keeps the
                    // default typeface. An empty secondary_font skips loading altogether.
                    secondaryFontStream = am.open(secondaryFontUrl);
                    if (secondaryFontStream != null) {
                        secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFontUrl);
                        alertLabel.setTypeface(secondaryTypeface);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            pageCountLayout.addView(alertLabel);
            LinearLayout.LayoutParams birthDateLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // The first circle starts out highlighted and sets currentPage to 1, whatever page tag
            // it carries. Until this loop runs, currentPage stays at -1 and no backward tap can
            // pass the check.
            if (j == 0) {
                currentPage = 1;
                alertLabel.setBackgroundResource(R.drawable.circle_bg_primary_color_design1);
            } else {
                alertLabel.setBackgroundResource(R.drawable.circle_bg_with_low_contrast_color);
            }

            alertLabel.setGravity(Gravity.CENTER);
            birthDateLayoutParams.setMargins(horizontalSpacing * 2, 0, 0, 0);
            alertLabel.setTextSize(12);
            // The page number is stored as a String tag. The click handler parses it with
            // Integer.parseInt, so tags must stay numeric.
            alertLabel.setTag(fieldErrors2.get(j));
            alertLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
            alertLabel.setLayoutParams(birthDateLayoutParams);


            alertLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a page circle does nothing while fieldErrors has entries. Otherwise
                    // it only moves backwards, to a page whose number is below currentPage;
                    // forward moves go through the next buttons.
                    if (fieldErrors.size() == 0) {
                        String value = (String) v.getTag();
                        int pageNumber = Integer.parseInt(value);
                        if (pageNumber < currentPage) {

                            boolean isValueChanged = false;
                            if ((value).equalsIgnoreCase("1")) {
                                showPage(pageNumber);
                                currentPage = 1;
                                isValueChanged = true;
                                nextButton.setText(getString(R.string.next_button));
                                pageTitleView.setText(getString(R.string.page_title_1));
                            } else if ((value).equalsIgnoreCase("2")) {
                                showPage(pageNumber);
                                currentPage = 2;
                                isValueChanged = true;
                                pageTitleView.setText(getString(R.string.page_title_2));
                            } else if ((value).equalsIgnoreCase("3")) {
                                showPage(pageNumber);
                                currentPage = 3;
                                isValueChanged = true;
                                pageTitleView.setText(getString(R.string.page_title_3));
                            } else if ((value).equalsIgnoreCase("4")) {
                                showPage(pageNumber);
                                currentPage = 4;
                                isValueChanged = true;
                                pageTitleView.setText(getString(R.string.page_title_4));
                            }

                            if (isValueChanged) {
                                // This cast assumes every child of pageCountLayout is a TextView
                                // with a String tag. Adding any other kind of child to that layout
                                // makes this loop throw.
                                LinearLayout ll = (LinearLayout) v.getParent();
                                int nTextViews = ll.getChildCount();
                                for (int k = 0; k < nTextViews; k++) {
                                    TextView rb = (TextView) ll.getChildAt(k);
                                    String codeTag = (String) rb.getTag();
                                    // The circle whose tag equals the chosen page gets the primary
                                    // background and every other circle goes back to low contrast,
                                    // so exactly one circle is highlighted.
                                    rb.setBackgroundResource((value).equals(codeTag) ? R.drawable.circle_bg_primary_color_design1
                                            : R.drawable.circle_bg_with_low_contrast_color);
                                }
                            }
                        }
                    }
                }

            });
            // The label shows its 1-based position, not its page tag. With pages ["2","3","4"] the
            // circles read 1, 2, 3 but carry the tags "2", "3", "4", so navigation must always go
            // by the tag.
            alertLabel.setText(String.valueOf(i));

        }

        // The skip button shows only when anniversary is on and birthday is off, and hides when
        // only birthday is on. Other combinations keep the layout's visibility.
        if (!dobEnabled && anniversaryEnabled) {
            skipButton.setVisibility(View.VISIBLE);
        } else if (dobEnabled && !anniversaryEnabled) {
            skipButton.setVisibility(View.GONE);
        }

        applyFonts();

        // The opt-in box starts checked only when the default-checked flag is on and "optIn"
        // appears in one of the two field-name lists. The check is a plain substring match on the
        // joined text.
        if (getResources().getBoolean(R.bool.is_default_email_optin_checked) && (firstPageError + "," + optionalFieldNames).contains("optIn")) {
            optInCheckBox.setChecked(true);
        }

    }

}
