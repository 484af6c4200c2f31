package com.jalvivio.client.android.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomPhoneNumberFormattingTextWatcher;
import com.jalvivio.client.android.app.util.CustomTextWatcher;
import com.jalvivio.client.android.app.util.WorkQueue;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-page sign-up screen. Pages are keyed "1" to "4" in pageKeys, and the page the indicator
 * row treats as current is kept in currentPage.
 */
public class SignUpActivity extends DrawerActivity implements View.OnClickListener {

    InputStream secondaryFontStream;
    InputStream headerFontStream;
    // page number indicator
    TextView pageIndicator;

    // for form new uis
    TextView salutationLabel;
    TextView firstNameLabel;
    TextView lastNameLabel;
    TextView emailLabel;
    TextView phoneLabel;
    TextView faxLabel;
    TextView mobilePhoneLabel;
    TextView dateOfBirthLabel;
    TextView anniversaryDateLabel;
    Bundle savedState;
    TextView passwordHintAnswerLabel;
    TextView customerNumberLabel;
    TextView favoriteStoreLabel;
    TextView printedCardNumberLabel;
    TextView registrationCodeLabel;
    TextView passwordLabel;
    TextView confirmPasswordLabel;
    TextView privacyPolicyText;
    TextView privacyPolicyTextNew;
    TextView cardNumberPrivacyText;
    TextView passwordPrivacyText;
    TextView perksLabel;

    // enrollment options
    String enrollOptionOne;
    TextView companyNameLabel;
    TextView address1Label;
    TextView address2Label;
    TextView cityLabel;
    TextView stateProvinceLabel;
    TextView postalCodeLabel;
    TextView countryLabel;
    TextView usernameLabel;
    TextView passwordHintQuestionLabel;

    private DatePickerHelper dateOfBirthPicker;
    private DatePickerHelper anniversaryDatePicker;
    private CheckBoxHelper optInHelper;
    private String activityTag;

    private int screenWidth;
    private int screenHeight;

    private WorkQueue<AsyncTask<?, ?, ?>> workQueue;

    // Checked Perks
    private SparseBooleanArray checkedPerks;

    // for new enroll flow
    private RelativeLayout passwordParentLay;
    private RelativeLayout existingCardParentLay;
    private LinearLayout fieldParentLay;
    TextView nextButton;
    private TextView plasticNextButton;
    private TextView registerButton;
    private TextView existingCardText;

    String birthMonth;
    boolean birthMonthEnabled;
    private LinearLayout pageCountParentLay;
    private TextView pageTitleTextView;
    private CheckBox optInCheckBox;
    private AsyncTask<?, ?, ?> loaderTask;
    ListView perksListView;

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private EditText faxEditText;
    private EditText mobilePhoneEditText;
    private EditText dateOfBirthEditText;
    private EditText anniversaryDateEditText;
    private EditText companyNameEditText;
    private EditText address1EditText;
    private EditText address2EditText;
    private EditText cityEditText;
    private EditText postalCodeEditText;
    private EditText passwordHintAnswerEditText;
    private EditText customerNumberEditText;
    private EditText usernameEditText;

    GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    private EditText cardNumberEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private RelativeLayout cardNumberLayout;
    private RelativeLayout registrationCodeLayout;
    private TextView skipButton;
    private LinearLayout parentLay;
    private EditText registrationCodeEditText;

    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private Typeface headerTypeface;
    private String primaryFont;
    private String secondaryFont;
    private String headerFont;
    private Integer phoneDigitCount;

    // form validation
    boolean formValidated;

    Spinner salutationSpinner;
    Spinner stateProvinceSpinner;
    Spinner countrySpinner;
    Spinner passwordHintQuestionSpinner;
    Spinner favoriteStoreSpinner;
    Spinner birthMonthSpinner;

    // for formatting fields
    int iconPadding;

    ImageView salutationIcon;
    ImageView stateProvinceIcon;
    ImageView countryIcon;
    ImageView passwordHintQuestionIcon;
    public LinearLayout titleParentLay;
    ImageView favoriteStoreIcon;
    ImageView birthMonthIcon;
    ScrollView scrollView;
    TextView newNextButton;
    InputStream primaryFontStream;

    private List<Store> favoriteStores = null;
    int currentFormPage = 0;

    // flags for login flow
    private boolean formComplete = false;
    private boolean hasPassword = false;

    private boolean noPasswordPage = false;
    boolean dataLoaded = false;
    List<String> pageKeys = new ArrayList<>();
    private int currentPage = -1;
    private boolean facebookSignInEnabled = false;
    boolean dateFieldFocused = false;
    private boolean anniversaryDialogShown = false;
    private String pxNumber = "";

    Map<String, String> fieldErrors = new HashMap<>();
    MyFocusListener focusListener = new MyFocusListener();
    MyTouchListener touchListener = new MyTouchListener();
    String enrollOptionTwo = "";
    private boolean isReverseEnrolling = false;

    /**
     * Builds the location client and binds and sizes every sign-up view. It fills fields from
     * saved preferences, picks the enroll pages, builds their indicator row and applies fonts.
     * screenWidth, screenHeight, iconPadding, the enroll options and the flow flags must be set
     * before this runs, because margins and page keys are computed from them here.
     */
    private void setupViews() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 10 seconds
        locationRequest.setInterval(10000L);
        // Set the fastest update interval to 2 seconds
        locationRequest.setFastestInterval(2000L);

        // The client is built and connected only once. A second call keeps the existing client.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public final void onConnected(Bundle bundle) {
                            setLocation();
                        }

                        @Override
                        public final void onConnectionSuspended(int cause) {
                            // Reconnects after a suspension so location updates can resume.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public final void onConnectionFailed(
                                ConnectionResult result) {
                            // setLocation runs on failure too, so the location step is reached
                            // whether or not the connection succeeded.
                            setLocation();
                        }
                    }).addApi(LocationServices.API).build();

            googleApiClient.connect();

        }

        // The drawer stays closed on this screen and cannot be swiped open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The task is kept in loaderTask so the privacy policy button can cancel it.
        loaderTask = new InitialDataLoader().execute();
        pageCountParentLay = (LinearLayout) findViewById(R.id.pageCountParentLay);
        titleParentLay = (LinearLayout) findViewById(R.id.titleParentLay);
        pageTitleTextView = (TextView) findViewById(R.id.pageTitleTextView);
        String titleColour= getResources().getString(R.string.regestration_title_color);
        // Only a non-empty colour string is parsed. A malformed one makes Color.parseColor throw
        // IllegalArgumentException.
        if(!TextUtils.isEmpty(titleColour)){
            titleColour=titleColour+"";
            int colour = Color.parseColor(titleColour);
            pageTitleTextView.setTextColor(colour);
        }
        findViewById(R.id.backgroundImage);

        nextButton = (TextView) findViewById(R.id.nextTextView);
        cardNumberEditText = (EditText) findViewById(R.id.printedCardNumber); // card number
        plasticNextButton = (TextView) findViewById(R.id.plasticNextTextView);
        registerButton = (TextView) findViewById(R.id.registerTextView);
        perksLabel = (TextView) findViewById(R.id.perks_label);

        parentLay = (LinearLayout) findViewById(R.id.parentLay);

        View leftLine = findViewById(R.id.leftLine);
        View rightLine = findViewById(R.id.rightLine);

        passwordParentLay = (RelativeLayout) findViewById(R.id.passwordParentLay);
        existingCardParentLay = (RelativeLayout) findViewById(R.id.existingCardParentLay);
        fieldParentLay = (LinearLayout) findViewById(R.id.fieldParentLay);

        // enroll Flow New Ui
        scrollView = (ScrollView) findViewById(R.id.scroll);
        newNextButton = (TextView) findViewById(R.id.nextTextView_new);
        salutationIcon = (ImageView) findViewById(R.id.img_salutation);
        birthMonthIcon = (ImageView) findViewById(R.id.img_birthmonth);
        stateProvinceIcon = (ImageView) findViewById(R.id.img_stateProvince);
        countryIcon = (ImageView) findViewById(R.id.img_country);
        passwordHintQuestionIcon = (ImageView) findViewById(R.id.img_passwordHintQuestion);
        favoriteStoreIcon = (ImageView) findViewById(R.id.img_favoriteStore);

        // formatting
        salutationIcon.setPadding(iconPadding * 2, iconPadding, iconPadding * 2, iconPadding);
        // Every dropdown icon gets twice as much horizontal as vertical padding. With iconPadding
        // 8 that is 16 left and right and 8 top and bottom.
        stateProvinceIcon.setPadding(iconPadding * 2, iconPadding, iconPadding * 2, iconPadding);
        countryIcon.setPadding(iconPadding * 2, iconPadding, iconPadding * 2, iconPadding);
        passwordHintQuestionIcon.setPadding(iconPadding * 2, iconPadding, iconPadding * 2, iconPadding);
        favoriteStoreIcon.setPadding(iconPadding * 2, iconPadding, iconPadding * 2, iconPadding);
        birthMonthIcon.setPadding(iconPadding * 2, iconPadding, iconPadding * 2, iconPadding);


        salutationLabel = (TextView) findViewById(R.id.tv_salutation);
        firstNameLabel = (TextView) findViewById(R.id.tv_firstName);
        lastNameLabel = (TextView) findViewById(R.id.tv_lastName);
        emailLabel = (TextView) findViewById(R.id.tv_email);
        phoneLabel = (TextView) findViewById(R.id.tv_phone);
        faxLabel = (TextView) findViewById(R.id.tv_fax);
        mobilePhoneLabel = (TextView) findViewById(R.id.tv_mobilePhone);
        dateOfBirthLabel = (TextView) findViewById(R.id.tv_dateOfBirth);
        anniversaryDateLabel = (TextView) findViewById(R.id.tv_anniversaryDate);
        companyNameLabel = (TextView) findViewById(R.id.tv_companyName);
        address1Label = (TextView) findViewById(R.id.tv_address1);
        address2Label = (TextView) findViewById(R.id.tv_address2);
        cityLabel = (TextView) findViewById(R.id.tv_city);
        stateProvinceLabel = (TextView) findViewById(R.id.tv_stateProvince);
        postalCodeLabel = (TextView) findViewById(R.id.tv_postalCode);
        countryLabel = (TextView) findViewById(R.id.tv_country);
        usernameLabel = (TextView) findViewById(R.id.tv_username);
        passwordHintQuestionLabel = (TextView) findViewById(R.id.tv_passwordHintQuestion);
        passwordHintAnswerLabel = (TextView) findViewById(R.id.tv_passwordHintAnswer);
        customerNumberLabel = (TextView) findViewById(R.id.tv_customerNumber);
        favoriteStoreLabel = (TextView) findViewById(R.id.tv_favoriteStore);
        printedCardNumberLabel = (TextView) findViewById(R.id.tv_printedCardNumber);
        registrationCodeLabel = (TextView) findViewById(R.id.tv_registrationCode);
        passwordLabel = (TextView) findViewById(R.id.tv_password);
        confirmPasswordLabel = (TextView) findViewById(R.id.tv_conformPassword);
        privacyPolicyText = (TextView) findViewById(R.id.tv_privacypolicy);
        privacyPolicyTextNew = (TextView) findViewById(R.id.tv_privacypolicy_new);
        cardNumberPrivacyText = (TextView) findViewById(R.id.privacy_button_card_number);
        passwordPrivacyText = (TextView) findViewById(R.id.privacy_button_password_screen);

        // margins scale with the screen size
        int mar4 = (int) (screenWidth * 0.0153);
        // The casts truncate. A 1080 px wide screen gives mar4 = 16 (from 16.52), and a 1920 px
        // tall one gives mar5 = 17 (from 17.09).
        int mar5 = (int) (screenHeight * 0.0089);

        birthMonthEnabled = getResources().getBoolean(R.bool.is_birthmonth_enabled);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pageCountParentLay
                .getLayoutParams();
        layoutParams.setMargins(0, mar5 * 4, 0, mar5);
        pageCountParentLay.setLayoutParams(layoutParams);
        pageTitleTextView.setPadding(mar4, 0, mar4, 0);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftLine
                .getLayoutParams();
        params.setMargins(mar4 * 2, 0, 0, 0);
        leftLine.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) rightLine.getLayoutParams();
        params.setMargins(0, 0, mar4 * 2, 0);
        rightLine.setLayoutParams(params);

        // padding for button
        params = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
        params.setMargins(mar4 * 2, mar5 * 2, mar4 * 2, mar5 * 3);
        nextButton.setLayoutParams(params);

        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) plasticNextButton
                .getLayoutParams();
        relParams.setMargins(mar4 * 2, 0, mar4 * 2, mar5 * 3);
        plasticNextButton.setLayoutParams(relParams);

        // card number privacy button margin
        relParams = (RelativeLayout.LayoutParams) cardNumberPrivacyText.getLayoutParams();
        relParams.setMargins(mar4 * 2, 0, mar4 * 2, mar5 * 3);
        cardNumberPrivacyText.setLayoutParams(relParams);
        cardNumberPrivacyText.setPadding(0, 0, 0, mar5 * 3);

        // password screen privacy button margin
        relParams = (RelativeLayout.LayoutParams) passwordPrivacyText.getLayoutParams();
        relParams.setMargins(mar4 * 2, 0, mar4 * 2, mar5 * 3);
        passwordPrivacyText.setLayoutParams(relParams);

        // update register button margins
        relParams = (RelativeLayout.LayoutParams) registerButton.getLayoutParams();
        relParams.setMargins(mar4 * 2, 0, mar4 * 2, mar5 * 3);
        registerButton.setLayoutParams(relParams);

        // enroll screen new ui
        params = (LinearLayout.LayoutParams) newNextButton.getLayoutParams();
        params.setMargins(mar4 * 2, mar5 * 3, mar4 * 2, mar5 * 3);
        newNextButton.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) privacyPolicyTextNew.getLayoutParams();
        params.setMargins(mar4 * 2, mar5 * 3, mar4 * 2, mar5 * 3);
        privacyPolicyTextNew.setLayoutParams(params);

        // privacy policy
        params = (LinearLayout.LayoutParams) privacyPolicyText.getLayoutParams();
        params.setMargins(mar4 * 3, 0, mar4 * 3, mar5 * 2);
        privacyPolicyText.setLayoutParams(params);

        String privacyString = getResources().getString(R.string.signup_termsofuse);
        // Longer text is cut to 50 characters plus "...", so a 60-character string shows as 53
        // characters.
        if (privacyString.length() > 50) {
            privacyString = privacyString.substring(0, 50) + "...";
        }
        SpannableString ss = new SpannableString(privacyString);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the underline a ClickableSpan draws by default and fakes bold instead.
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }

            @Override
            public final void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    AppUtil.showToast(SignUpActivity.this, "Browser does not exist", false);
                    exception.printStackTrace();
                }
            }
        };
        // The span covers the whole text, so a tap anywhere on it opens the privacy URL. If no
        // activity can handle the URL, a toast is shown and the exception is caught.
        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With Olo enabled the link takes the label text colour, otherwise the low contrast
        // colour. Each colour resource must be a string Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        if (isOloEnabled) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.label_text_color)));
            ss.setSpan(foregroundColorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.low_contrast_color)));
            ss.setSpan(foregroundColorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        privacyPolicyText.setText(ss);
        privacyPolicyTextNew.setText(ss);
        cardNumberPrivacyText.setText(ss);
        passwordPrivacyText.setText(ss);
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyTextNew.setMovementMethod(LinkMovementMethod.getInstance());
        cardNumberPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        passwordPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // enroll new ui
        nextButton.setOnClickListener(this);
        newNextButton.setOnClickListener(this);
        registrationCodeEditText = (EditText) findViewById(R.id.registrationCode);
        // Returning false keeps the field's normal touch handling after it is scrolled into view.
        registrationCodeEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                scrollToView(view);
                return false;
            }
        });

        plasticNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                String number = cardNumberEditText.getText().toString().trim();

                // Without a password page, a blank card number registers directly. With a password
                // page, a blank number makes this tap do nothing.
                if (noPasswordPage) {
                    if (TextUtils.isEmpty(number)) {
                        register();
                    } else {
                        loadfile();
                    }
                } else {
                    if (!TextUtils.isEmpty(number)) {
                        // The comparison ignores case. A match jumps straight to page 4. The
                        // indicator key highlighted is "3" when page "2" exists and "2" otherwise.
                        if (pxNumber.equalsIgnoreCase(number)) {
                            // the entered number matches the returned PX number
                            if(pageKeys.contains("2")){
                                selectPageIndicator("3");
                            } else {
                                selectPageIndicator("2");
                            }
                            showPage(4);

                        } else {
                            // If a lookup already returned a number and a different one is now
                            // entered, the stored identity is deleted and the registration code is
                            // hidden and cleared before loading again. No code from the earlier
                            // card stays in the form.
                            if (!TextUtils.isEmpty(pxNumber)) {
                                AppUtil.sPxAPI.deleteIdentity(SignUpActivity.this);
                                registrationCodeEditText.setVisibility(View.GONE);
                                registrationCodeEditText.setText("");
                            }
                            loadfile();
                        }
                    }
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                String number = passwordEditText.getText().toString().trim();
                String number2 = confirmPasswordEditText.getText().toString().trim();

                // Both password fields must be non-blank after trimming, otherwise the tap does
                // nothing.
                if (!number.equals(""))
                    if (!number2.equals("")) {
                        register();
                    }
            }
        });

        perksListView = (ListView) findViewById(R.id.perks);
        // 2 is ListView.CHOICE_MODE_MULTIPLE, so several perks can be checked at once.
        perksListView.setChoiceMode(2);
        checkedPerks = new SparseBooleanArray();


        perksListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> adapterview, View view,
                                          int i, long l) {
                TextView perkTextView = (TextView) view.findViewById(R.id
                        .perkLabel);
                int j = perksListView.getCount();
                // The checked positions already include this tap. The loop only acts on the tapped
                // row, colouring its label as selected or default by its checked state.
                checkedPerks = perksListView.getCheckedItemPositions();
                for (int k = 0; k < j; k++) {
                    if (k != i)
                        continue;
                    if (checkedPerks.get(k)) {
                        perkTextView.setTextColor(ContextCompat.getColor(SignUpActivity.this, R.color.perks_selected_item_text_color));
                    } else {
                        perkTextView.setTextColor(ContextCompat.getColor(SignUpActivity.this, R.color.perks_default_item_text_color));
                    }

                }
            }
        });

        dateOfBirthEditText = (EditText) findViewById(R.id.dateOfBirth);
        dateOfBirthPicker = new DatePickerHelper(this, R.id.dateOfBirth);

        anniversaryDatePicker = new DatePickerHelper(this, R.id.anniversaryDate);
        relParams = (RelativeLayout.LayoutParams) dateOfBirthEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        anniversaryDateEditText = (EditText) findViewById(R.id.anniversaryDate);
        relParams = (RelativeLayout.LayoutParams) anniversaryDateEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        dateOfBirthEditText = (EditText) findViewById(R.id.dateOfBirth);
        anniversaryDateEditText = (EditText) findViewById(R.id.anniversaryDate);

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // cancel the task updating the fields
                if (loaderTask != null) {
                    // Cancels the loader with interruption before opening the browser. The work
                    // queue is then replaced with an empty one.
                    loaderTask.cancel(true);
                }
                workQueue = new WorkQueue<AsyncTask<?, ?, ?>>();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(intent);

            }
        });

        dateOfBirthEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                dateFieldFocused = true;
                // An anniversary dialog still marked as shown is dismissed before the
                // date-of-birth flow starts.
                if (anniversaryDialogShown)
                    dismissDialog(R.id.anniversaryDate);
                showSoftKeyboard();
                if (hasFocus) {
                    // Keeps the keyboard hidden while the date dialog is open.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    showDialog(R.id.dateOfBirth);
                }

            }
        });

        dateOfBirthEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // When the finger lifts, the field stops taking focus and hides its cursor, and
                // the dialog opens. Returning false lets the EditText still handle the touch
                // itself.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    dateOfBirthEditText.setFocusable(false);
                    dateOfBirthEditText.setCursorVisible(false);
                    showDialog(R.id.dateOfBirth);

                    AppUtil.hideKeyboard(dateOfBirthEditText, SignUpActivity.this);
                }
                return false;
            }
        });
        anniversaryDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Same handling as date of birth, for the anniversary field and its dialog.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    anniversaryDateEditText.setFocusable(false);
                    anniversaryDateEditText.setCursorVisible(false);
                    showDialog(R.id.anniversaryDate);

                    AppUtil.hideKeyboard(anniversaryDateEditText, SignUpActivity.this);
                }
                return false;
            }
        });

        AppUtil.signUpAddDummyFirstEntryToSpinner(this, R.id.salutation, R.string.salutation_label, R.array.salutation_array,
                "salutation");
        AppUtil.signUpAddDummyFirstEntryToSpinner(this, R.id.stateProvince, R.string.stateProvince_label, R.array.stateProvince_array,
                "stateProvince");
        AppUtil.signUpAddDummyFirstEntryToSpinner(this, R.id.passwordHintQuestion,
                R.string.passwordHintQuestion_label,
                R.array.passwordHintQuestion_array,
                "passwordHintQuestion");
        AppUtil.signUpAddDummyFirstEntryToSpinner(this, R.id.country,R.string.country_label,R.array.country_array,
                "country");

        AppUtil.signUpAddDummyFirstEntryToSpinner(this, R.id.birthmonth,
                R.string.birthmonthplaceholdertext,
                R.array.months_array,
                "birthmonth");


        dateOfBirthPicker = new DatePickerHelper(this, R.id.dateOfBirth);
        anniversaryDatePicker = new DatePickerHelper(this, R.id.anniversaryDate);
        optInHelper = new CheckBoxHelper(this, R.id.optIn);
        List<String> datePicker = new ArrayList<String>();
        datePicker.add("dateOfBirth");
        datePicker.add("anniversaryDate");

        AppUtil.signUpOrderFields(this, R.string.field_order, R.id.fieldParentLay,
                datePicker);

        activityTag = getResources().getString(R.string.external_identifier);

        //first name
        firstNameEditText = (EditText) findViewById(R.id.firstName);
        relParams = (RelativeLayout.LayoutParams) firstNameEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);
        firstNameEditText.setOnFocusChangeListener(focusListener);   //Setting listener on first name
        //Fetching First name from Preference
        String firstnameFromPreference= AppUtil.getStringToPrefs(this, "user_FirstName");
        // A saved preference only overwrites a field when it is non-empty. Blank preferences leave
        // the field as the layout has it.
        if(!TextUtils.isEmpty(firstnameFromPreference)){
            firstNameEditText.setText(firstnameFromPreference);
        }
        //Last name
        lastNameEditText = (EditText) findViewById(R.id.lastName);
        relParams = (RelativeLayout.LayoutParams) lastNameEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);
        String lastnameFromPreference= AppUtil.getStringToPrefs(this, "user_Lastname");
        if(!TextUtils.isEmpty(lastnameFromPreference)){
            lastNameEditText.setText(lastnameFromPreference);
        }
        lastNameEditText.setOnFocusChangeListener(focusListener);
        emailEditText = (EditText) findViewById(R.id.email);
        emailEditText.setOnFocusChangeListener(focusListener);   //Setting Listener on email
        relParams = (RelativeLayout.LayoutParams) emailEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        //Fetching email from preference
        String emailFromPreference= AppUtil.getStringToPrefs(this, "user_Email");
        if(!TextUtils.isEmpty(emailFromPreference)){
            emailEditText.setText(emailFromPreference);
        }

        dateOfBirthEditText = (EditText) findViewById(R.id.dateOfBirth);

        // A view holds one focus-change listener, so this replaces the date-dialog listener set on
        // dateOfBirthEditText earlier.
        dateOfBirthEditText.setOnFocusChangeListener(focusListener);   //Setting Focus Listener on DOB
        relParams = (RelativeLayout.LayoutParams) dateOfBirthEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        String dobFromPreference= AppUtil.getStringToPrefs(this, "user_Birthday");
        if(!TextUtils.isEmpty(dobFromPreference)){
            dateOfBirthEditText.setText(dobFromPreference);
        }

        RelativeLayout relLaUserName = (RelativeLayout) findViewById(R.id.username_lay);
        // When email doubles as username, the separate username row is hidden.
        if(getResources().getBoolean(R.bool.is_email_as_username_enabled)){

            relLaUserName.setVisibility(View.GONE);
        }else

           relLaUserName.setVisibility(View.VISIBLE);

        usernameEditText = (EditText) findViewById(R.id.username);
        usernameEditText.setOnFocusChangeListener(focusListener);
        relParams = (RelativeLayout.LayoutParams) usernameEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);
        //Fetching username from Prefernce
        String usernameFromPreference= AppUtil.getStringToPrefs(this, "user_Name");
        if(!TextUtils.isEmpty(usernameFromPreference)){
            usernameEditText.setText(usernameFromPreference);
        }

        // city
        cityEditText = (EditText) findViewById(R.id.city);
        cityEditText.setOnFocusChangeListener(focusListener);

        String cityFromPreference= AppUtil.getStringToPrefs(getApplicationContext(), "user_Location");
        if(!TextUtils.isEmpty(cityFromPreference)){
            cityEditText.setText(cityFromPreference);
        }

        // address
        address1EditText = (EditText) findViewById(R.id.address1);
        address1EditText.setOnFocusChangeListener(focusListener);

        String addressFromPreference= AppUtil.getStringToPrefs(getApplicationContext(), "user_Address");
        if(!TextUtils.isEmpty(addressFromPreference)){
            address1EditText.setText(addressFromPreference);
        }

        TextView sectionTitle = (TextView) findViewById(R.id.enroll_section_title);
        sectionTitle.setText(getString(R.string.enroll_section_new_title));


        EditText fax = (EditText) findViewById(R.id.fax);
        fax.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        mobilePhoneEditText = (EditText) findViewById(R.id.mobilePhone);
        mobilePhoneEditText.setOnTouchListener(touchListener);
        relParams = (RelativeLayout.LayoutParams) mobilePhoneEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        faxEditText = (EditText) findViewById(R.id.fax);
        faxEditText.setOnFocusChangeListener(focusListener);
        relParams = (RelativeLayout.LayoutParams) faxEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        phoneEditText = (EditText) findViewById(R.id.phone);
        phoneEditText.setOnTouchListener(touchListener);
        relParams = (RelativeLayout.LayoutParams) phoneEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);
        // company
        companyNameEditText = (EditText) findViewById(R.id.companyName);
        companyNameEditText.setOnFocusChangeListener(focusListener);

        relParams = (RelativeLayout.LayoutParams) companyNameEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);
        relParams = (RelativeLayout.LayoutParams) address1EditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        address2EditText = (EditText) findViewById(R.id.address2);
        address2EditText.setOnFocusChangeListener(focusListener);

        relParams = (RelativeLayout.LayoutParams) address2EditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        relParams = (RelativeLayout.LayoutParams) cityEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);
        // zip code
        postalCodeEditText = (EditText) findViewById(R.id.postalCode);
        postalCodeEditText.setOnFocusChangeListener(focusListener);
        relParams = (RelativeLayout.LayoutParams) postalCodeEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        salutationSpinner = (Spinner) findViewById(R.id.salutation);

        birthMonthSpinner = (Spinner) findViewById(R.id.birthmonth);

        salutationSpinner.setOnTouchListener(touchListener);
        birthMonthSpinner.setOnTouchListener(touchListener);

        relParams = (RelativeLayout.LayoutParams) salutationSpinner.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4); // salutation

        CustomArrayAdapter arrayAdapter = new CustomArrayAdapter(this,
                R.layout.simple_spinner_item_loader);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        stateProvinceSpinner = (Spinner) findViewById(R.id.stateProvince);
        stateProvinceSpinner.setOnTouchListener(touchListener);
        stateProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View
                    view, int i, long l) {

                // Runs only when the helper returns a non-empty state entry. The favorite stores
                // are reloaded for that state code only when the state-based favorite store
                // resource is on.
                if (!TextUtils.isEmpty(AppUtil.getSpinnerEntryWithDummyFirstEntry(
                        SignUpActivity.this, R.id.stateProvince))) {
                    String stateFipsCode = AppUtil.getSpinnerEntryWithDummyFirstEntry(
                            SignUpActivity.this, R.id.stateProvince);
                    if (getResources().getBoolean(
                            R.bool.is_favoritestore_based_state_enabled)) {
                        // reload the favorite stores for the selected state
                        favoriteStores.clear();
                        new FavoriteStoreLoader(stateFipsCode).execute();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        birthMonthSpinner.setOnTouchListener(touchListener);
        birthMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View
                    view, int i, long l) {

                // A blank entry leaves the previous birthMonth in place rather than clearing it.
                if (!TextUtils.isEmpty(AppUtil.getSpinnerEntryWithDummyFirstEntry(
                        SignUpActivity.this, R.id.birthmonth))) {
                    birthMonth = AppUtil.getSpinnerEntryWithDummyFirstEntry(
                            SignUpActivity.this, R.id.birthmonth);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        relParams = (RelativeLayout.LayoutParams) stateProvinceSpinner.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4); // state

        countrySpinner = (Spinner) findViewById(R.id.country);
        countrySpinner.setOnTouchListener(touchListener);

        relParams = (RelativeLayout.LayoutParams) countrySpinner.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4); // country

        favoriteStoreSpinner = (Spinner) findViewById(R.id.favoriteStore);
        favoriteStoreSpinner.setOnTouchListener(touchListener);

        relParams = (RelativeLayout.LayoutParams) favoriteStoreSpinner.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, 0); // favoriteStore
        relParams = (RelativeLayout.LayoutParams) perksListView.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4); // perks

        passwordHintQuestionSpinner = (Spinner) findViewById(R.id.passwordHintQuestion);
        passwordHintQuestionSpinner.setOnTouchListener(touchListener);

        relParams = (RelativeLayout.LayoutParams) passwordHintQuestionSpinner.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4); // passwordHintQuestion
        passwordHintAnswerEditText = (EditText) findViewById(R.id.passwordHintAnswer);
        passwordHintAnswerEditText.setOnFocusChangeListener(focusListener);
        relParams = (RelativeLayout.LayoutParams) passwordHintAnswerEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);
        customerNumberEditText = (EditText) findViewById(R.id.customerNumber);
        customerNumberEditText.setOnFocusChangeListener(focusListener);

        relParams = (RelativeLayout.LayoutParams) customerNumberEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        relParams = (RelativeLayout.LayoutParams) birthMonthSpinner.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4); // birthmonth
        // optIn checkbox
        optInCheckBox = (CheckBox) findViewById(R.id.optIn);
        optInCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Tapping opt-in on form page 1 or 2 shows that page's required-fields alert.
                // Other pages show nothing.
                if (currentFormPage == 1) {
                    showRequiredFieldsAlert(R.string.signup_required_fields_firstpage);
                } else if (currentFormPage == 2) {
                    showRequiredFieldsAlert(R.string.signup_required_fields_secondpage);
                }
            }
        });
        relParams = (RelativeLayout.LayoutParams) optInCheckBox.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);
        String digitcount = getResources().getString(R.string.NumberOfDigitsForPhone);
        // An empty resource leaves the count null. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException during setup.
        phoneDigitCount = (digitcount.equals("")) ? null : Integer.valueOf(getResources().getString(R.string
                .NumberOfDigitsForPhone));

        // Counts other than 14 use CustomTextWatcher. A missing count, or exactly 14, uses the
        // formatting watcher.
        if ((phoneDigitCount != null && phoneDigitCount != 14)) {
            ((EditText) findViewById(R.id.phone)).removeTextChangedListener(new CustomPhoneNumberFormattingTextWatcher((EditText) findViewById(R.id.phone)));
            ((EditText) findViewById(R.id.mobilePhone)).removeTextChangedListener(new CustomPhoneNumberFormattingTextWatcher((EditText) findViewById(R.id.mobilePhone)));

            ((EditText) findViewById(R.id.phone)
            ).addTextChangedListener(new CustomTextWatcher((EditText) findViewById(R.id.phone)));
            ((EditText) findViewById(R.id.mobilePhone)
            ).addTextChangedListener(new CustomTextWatcher((EditText) findViewById(R.id.mobilePhone)));

        } else {
            ((EditText) findViewById(R.id.phone)).removeTextChangedListener(new CustomTextWatcher((EditText) findViewById(R.id.phone)));
            ((EditText) findViewById(R.id.mobilePhone)).removeTextChangedListener(new CustomTextWatcher((EditText) findViewById(R.id.mobilePhone)));

            ((EditText) findViewById(R.id.phone)).addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher((EditText) findViewById(R.id
                    .phone)));
            ((EditText) findViewById(R.id.mobilePhone)).addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher((EditText) findViewById(R.id.mobilePhone)));
        }
        // setFilters replaces every filter on the field. With a count of 10 both phone fields
        // accept at most 10 characters. Without a count the cap is 14.
        if (phoneDigitCount != null) {
            phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneDigitCount)});
            mobilePhoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneDigitCount)});
        } else {
            phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
            mobilePhoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        }

        existingCardText = (TextView) findViewById(R.id.txtExistingCard);

        // The theme colour is used unless it resolves to transparent, in which case the high
        // contrast colour is used. The Olo header branch below can override this colour again.
        if (ContextCompat.getColor(SignUpActivity.this,
                R.color.theme_one_existing_card_text_color) != (ContextCompat.getColor
                (SignUpActivity.this, android.R.color.transparent) )) {

            existingCardText.setTextColor(getResources().getColor(R.color.theme_one_existing_card_text_color));
        } else {

            existingCardText.setTextColor(getResources().getColor(R.color.high_contrast_color));
        }


        optInCheckBox.setOnFocusChangeListener(focusListener);
        cardNumberLayout = (RelativeLayout) findViewById(R.id.rlCardNumber);  //layout for card number
        registrationCodeLayout = (RelativeLayout) findViewById(R.id.registrationCode_lay);   //layout for registration code
        relParams = (RelativeLayout.LayoutParams) registrationCodeEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        facebookSignInEnabled = getResources().getBoolean(R.bool.isFacebookSignInEnabled);

        passwordEditText = (EditText) findViewById(R.id.password);
        // password
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordEditText = (EditText) findViewById(R.id.conformPassword);
        confirmPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
        cardNumberEditText.addTextChangedListener(field);
        cardNumberEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                scrollToView(view);
                return false;
            }
        });

        passwordEditText.addTextChangedListener(field);
        passwordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                scrollToView(view);
                return false;
            }
        });
        confirmPasswordEditText.addTextChangedListener(field);

        // When the card field can take focus or clicks, the window pans instead of resizing when
        // the keyboard opens.
        if (cardNumberEditText.isFocusable() || cardNumberEditText.isClickable() || cardNumberEditText.isFocused()
                || cardNumberEditText.isFocusableInTouchMode())
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Keys are added in order "1" to "4", and the indicator row is built in this same order.
        if (!TextUtils.isEmpty(enrollOptionOne)) {
            pageKeys.add("1");
        }
        if (!TextUtils.isEmpty(enrollOptionTwo)) {
            pageKeys.add("2");
        }
        // && binds tighter than ||, so page "3" is added only when not reverse-enrolling, and then
        // in three cases: the form is complete with a password, neither is set, or the form is
        // complete and the reverse-enroll resource is off.
        if ((formComplete && hasPassword && !isReverseEnrolling) || (!formComplete && !hasPassword && !isReverseEnrolling) || formComplete
                && !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !isReverseEnrolling) {
            pageKeys.add("3");
        }
        if (!noPasswordPage) {
            pageKeys.add("4");
        }
        skipButton = (TextView) findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With three pages the password page carries indicator key "2", otherwise "3". The
                // registration code is hidden and cleared on the way.
                if (!noPasswordPage) {
                    // skip to the password page
                    if(pageKeys.size()==3){
                        selectPageIndicator("2");
                    }else{
                        selectPageIndicator("3");
                    }

                    showPage(4);
                    pageTitleTextView.setText(R.string.page_title_4);
                    registrationCodeEditText.setVisibility(View.GONE);
                    registrationCodeEditText.setText("");
                }
            }
        });

        int index = -1;
        int pageNumberFrom1 = 0;
        // Each indicator's tag keeps its page key, while the shown number counts from 1. Keys "1",
        // "3", "4" therefore display as 1, 2, 3, and a click compares the tag, not the shown
        // number, with currentPage.
        for (String key : pageKeys) {
            index++;
            pageNumberFrom1++;
            pageIndicator = new TextView(this);

            AssetManager assetManager = getResources().getAssets();
            String secondaryFontName = getResources().getString(R.string.secondary_font);

            // The secondary font is opened for each indicator. If the asset is missing, open
            // throws, the catch logs it, and the indicator keeps the default typeface.
            if (!TextUtils.isEmpty(secondaryFontName)) {
                try {
                    secondaryFontStream = assetManager.open(secondaryFontName);
                    if (secondaryFontStream != null) {
                        secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFontName);
                        pageIndicator.setTypeface(secondaryTypeface);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            pageCountParentLay.addView(pageIndicator);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // if index is at 0th
            if (index == 0) {
                // The first indicator starts highlighted and sets currentPage to 1. The rest start
                // dimmed.
                pageIndicator.setBackgroundResource(R.drawable.circle_bg_with_secondary_color);
                // current page number
                currentPage = 1;

            } else {
                pageIndicator.setBackgroundResource(R.drawable.circle_bg_with_low_contrast_color);

            }
            // 0x11 is Gravity.CENTER, the vertical and horizontal center flags combined.
            pageIndicator.setGravity(0x11);
            params.setMargins(mar4 * 4, 0, 0, 0);
            // The size is in sp, the default unit of setTextSize.
            pageIndicator.setTextSize(12);
            pageIndicator.setTag(key);
            pageIndicator.setTextColor(ContextCompat.getColor(this, R.color.white));

            pageIndicator.setLayoutParams(params);
            pageIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Page jumps are ignored while any field error is recorded. Only pages before
                    // currentPage can be reached from the indicator row. Tags come from pageKeys,
                    // so parseInt always gets "1" to "4".
                    if (fieldErrors.size() == 0) {
                        String pageNumber = (String) view.getTag();
                        int pageToScrollToFrom1 = Integer.parseInt(pageNumber);
                        boolean toContinue = true;
                        // only go back to an earlier page
                        if (pageToScrollToFrom1 < currentPage) {
                            if (pageNumber.equalsIgnoreCase("1")) {
                                showPage(pageToScrollToFrom1);
                                currentPage = 1;
                                // Only going back to page 1 resets the next button text.
                                nextButton.setText(getString(R.string.next_button));
                                pageTitleTextView.setText(getString(R.string.page_title_1));
                            } else if (pageNumber.equalsIgnoreCase("2")) {
                                showPage(pageToScrollToFrom1);
                                currentPage = 2;
                                pageTitleTextView.setText(getString(R.string.page_title_2));
                            } else if (pageNumber.equalsIgnoreCase("3")) {
                                showPage(pageToScrollToFrom1);
                                currentPage = 3;
                                pageTitleTextView.setText(getString(R.string.page_title_3));
                            } else if (pageNumber.equalsIgnoreCase("4")) {
                                showPage(pageToScrollToFrom1);
                                currentPage = 4;
                                pageTitleTextView.setText(getString(R.string.page_title_4));
                            } else {
                                toContinue = false;
                            }

                            if (toContinue) {
                                // highlight the indicator of the selected page
                                LinearLayout parent = (LinearLayout) view.getParent();
                                int childCount = parent.getChildCount();
                                for (int childIndex = 0; childIndex < childCount; childIndex++) {
                                    TextView child = (TextView) parent.getChildAt(childIndex);
                                    child.setBackgroundResource(pageNumber.equals((String) child.getTag())
                                            ? R.drawable.circle_bg_with_secondary_color
                                            : R.drawable.circle_bg_with_low_contrast_color);
                                }
                            }
                        }
                    }
                }
            });
            pageIndicator.setText(String.valueOf(pageNumberFrom1));
        } // for

        // True only when exactly one of formComplete and hasPassword is set. When both or neither
        // are set, the skip button keeps the visibility it has in the layout.
        if ((formComplete || hasPassword) && (!formComplete || !hasPassword)) {
            if (!formComplete && hasPassword) {
                skipButton.setVisibility(View.VISIBLE);
            } else if (formComplete && !hasPassword) {
                skipButton.setVisibility(View.GONE);
            }
        }
        headerFont = getResources().getString(R.string.header_font);
        primaryFont = getResources().getString(R.string.primary_font);
        secondaryFont = getResources().getString(R.string.secondary_font);
        AssetManager assetManager = getResources().getAssets();
        // If the primary font asset is missing, open throws, the catch logs it, and every field
        // keeps the layout typeface.
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                primaryFontStream = assetManager.open(primaryFont);
                if (primaryFontStream != null) {
                    primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFont);
                    firstNameEditText.setTypeface(primaryTypeface);
                    lastNameEditText.setTypeface(primaryTypeface);
                    emailEditText.setTypeface(primaryTypeface);
                    phoneEditText.setTypeface(primaryTypeface);
                    faxEditText.setTypeface(primaryTypeface);
                    mobilePhoneEditText.setTypeface(primaryTypeface);
                    dateOfBirthEditText.setTypeface(primaryTypeface);
                    anniversaryDateEditText.setTypeface(primaryTypeface);
                    companyNameEditText.setTypeface(primaryTypeface);
                    address1EditText.setTypeface(primaryTypeface);
                    address2EditText.setTypeface(primaryTypeface);
                    cityEditText.setTypeface(primaryTypeface);
                    postalCodeEditText.setTypeface(primaryTypeface);
                    passwordHintAnswerEditText.setTypeface(primaryTypeface);
                    customerNumberEditText.setTypeface(primaryTypeface);
                    usernameEditText.setTypeface(primaryTypeface);
                    optInCheckBox.setTypeface(primaryTypeface);
                    cardNumberEditText.setTypeface(primaryTypeface);
                    registrationCodeEditText.setTypeface(primaryTypeface);
                    passwordEditText.setTypeface(primaryTypeface);
                    confirmPasswordEditText.setTypeface(primaryTypeface);
                    titleTextView.setTypeface(primaryTypeface);
                    nextButton.setTypeface(primaryTypeface);
                    plasticNextButton.setTypeface(primaryTypeface);
                    registerButton.setTypeface(primaryTypeface);
                    skipButton.setTypeface(primaryTypeface);
                    privacyPolicyTextNew.setTypeface(primaryTypeface);
                    privacyPolicyText.setTypeface(primaryTypeface);
                    cardNumberPrivacyText.setTypeface(primaryTypeface);
                    existingCardText.setTypeface(primaryTypeface);
                    passwordPrivacyText.setTypeface(primaryTypeface);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(secondaryFont)) {
            try {
                secondaryFontStream = assetManager.open(secondaryFont);
                if (secondaryFontStream != null) {
                    secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFont);
                    newNextButton.setTypeface(secondaryTypeface);
                    pageTitleTextView.setTypeface(secondaryTypeface);
                    perksLabel.setTypeface(secondaryTypeface);
                    salutationLabel.setTypeface(secondaryTypeface);
                    firstNameLabel.setTypeface(secondaryTypeface);
                    lastNameLabel.setTypeface(secondaryTypeface);
                    emailLabel.setTypeface(secondaryTypeface);
                    phoneLabel.setTypeface(secondaryTypeface);
                    faxLabel.setTypeface(secondaryTypeface);
                    mobilePhoneLabel.setTypeface(secondaryTypeface);
                    dateOfBirthLabel.setTypeface(secondaryTypeface);
                    anniversaryDateLabel.setTypeface(secondaryTypeface);
                    companyNameLabel.setTypeface(secondaryTypeface);
                    address1Label.setTypeface(secondaryTypeface);
                    address2Label.setTypeface(secondaryTypeface);
                    cityLabel.setTypeface(secondaryTypeface);
                    stateProvinceLabel.setTypeface(secondaryTypeface);
                    postalCodeLabel.setTypeface(secondaryTypeface);
                    countryLabel.setTypeface(secondaryTypeface);
                    usernameLabel.setTypeface(secondaryTypeface);
                    passwordHintQuestionLabel.setTypeface(secondaryTypeface);
                    passwordHintAnswerLabel.setTypeface(secondaryTypeface);
                    customerNumberLabel.setTypeface(secondaryTypeface);
                    favoriteStoreLabel.setTypeface(secondaryTypeface);
                    printedCardNumberLabel.setTypeface(secondaryTypeface);
                    registrationCodeLabel.setTypeface(secondaryTypeface);
                    passwordLabel.setTypeface(secondaryTypeface);
                    confirmPasswordLabel.setTypeface(secondaryTypeface);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //header
        if(isOloEnabled) {
            // Runs after the primary font is applied. With Olo enabled, the title and buttons
            // therefore end up in the header font and the existing-card text in the label colour.
            if (!TextUtils.isEmpty(headerFont)) {
                try {
                    headerFontStream = assetManager.open(headerFont);
                    if (headerFontStream != null) {
                        headerTypeface = Typeface.createFromAsset(getAssets(), headerFont);
                        titleTextView.setTypeface(headerTypeface);
                        nextButton.setTypeface(headerTypeface);
                        plasticNextButton.setTypeface(headerTypeface);
                        registerButton.setTypeface(headerTypeface);
                        skipButton.setTypeface(headerTypeface);
                        existingCardText.setTextColor(ContextCompat.getColor(this, R.color.label_text_color));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (getResources().getBoolean(R.bool.is_default_email_optin_checked)) {
            // The default opt-in needs both the resource and an enroll option string containing
            // "optIn". A null enrollOptionOne concatenates as "null" and does not throw.
            if((enrollOptionOne+","+enrollOptionTwo).contains("optIn")){
                optInCheckBox.setChecked(true);
            }
        }
    }
}
