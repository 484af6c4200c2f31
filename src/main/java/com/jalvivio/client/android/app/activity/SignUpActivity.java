package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.EnrollmentConfigEntryField;
import com.jalvivio.client.android.api.EnrollmentConfigField;
import com.jalvivio.client.android.api.EnrollmentConfigMultiSelectionField;
import com.jalvivio.client.android.api.EnrollmentConfigSelectionField;
import com.jalvivio.client.android.api.EnrollmentConfigSelectionFieldValues;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.WorkQueue;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the sign-up form: builds the favorite store spinner and custom questions from the
 * enrollment config and chooses which page to show first.
 */
public class SignUpActivity extends DrawerActivity implements View.OnClickListener {

    /**
     * Brings up or hides the keyboard for whatever view is touched.
     */
    public class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            SignUpActivity.manageKeyboard(SignUpActivity.this, view);
            // Returning false leaves the touch unconsumed, so the view still gets its normal click
            // and focus handling.
            return false;
        }
    }

    public class MyFocusListener implements android.view.View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Acts only when focus arrives; losing focus changes nothing here.
            if (hasFocus) {
                if (v instanceof EditText) {
                    // Only text fields force the keyboard to stay visible; other views still go
                    // through manageKeyboard below.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                SignUpActivity.manageKeyboard(SignUpActivity.this, v);
            }
        }
    }

    private static double nearbyLatitudeRadius;
    private static Long nearbyRadiusLimit;
    public static boolean isRegisterd;

    /**
     * Index i holds question custom(i+1), so custom1 is index 0 and custom6 is index 5. The three
     * ID arrays are parallel and must keep the same length and order.
     */
    public static final int[] CUSTOM_QUESTION_IDS = {R.id.Custom_Question_1, R.id.Custom_Question_2, R.id.Custom_Question_3,
            R.id.Custom_Question_4, R.id.Custom_Question_5, R.id.Custom_Question_6};

    private final static int[] customQuestionAlertIds = {R.id.Custom_Question_Alert_1, R.id.Custom_Question_Alert_2,
            R.id.Custom_Question_Alert_3, R.id.Custom_Question_Alert_4, R.id.Custom_Question_Alert_5, R.id.Custom_Question_Alert_6};

    private final static int[] customSpinLayoutIds = {R.id.Custom_Spin_Lay_1, R.id.Custom_Spin_Lay_2, R.id.Custom_Spin_Lay_3,
            R.id.Custom_Spin_Lay_4, R.id.Custom_Spin_Lay_5, R.id.Custom_Spin_Lay_6};

    InputStream primaryStream;
    InputStream headerFontStream;

    EditText customEntryField;

    TextView stepLabel;
    TextView customQuestionAlert;
    TextView salutationLabel;
    TextView firstNameLabel;
    TextView lastNameLabel;
    TextView emailLabel;
    TextView phoneLabel;
    TextView faxLabel;
    TextView genderLabel;
    TextView questionLabel;
    TextView dateOfBirthLabel;

    Bundle savedState;

    TextView anniversaryDateLabel;
    TextView usernameLabel;
    TextView passwordLabel;
    TextView confirmPasswordLabel;
    TextView cardNumberLabel;
    TextView registrationCodeLabel;
    TextView favoriteStoreLabel;
    TextView optInLabel;
    TextView termsLabel;
    TextView privacyLabel;
    TextView requiredFieldsLabel;
    TextView perksLabel;

    String sessionToken;
    String accountNumber;
    String enrollOptionOne;
    String errorMessage;

    boolean dialogEnabled;

    Dialog confirmDialog;
    boolean isStepTwoDone;

    TextView companyNameLabel;
    TextView address1Label;
    TextView address2Label;
    TextView cityLabel;
    TextView stateLabel;
    TextView postalCodeLabel;
    TextView countryLabel;
    TextView mobilePhoneLabel;
    TextView passwordHintQuestionLabel;

    WebView webView;

    private DatePickerHelper dateOfBirthPicker;
    private DatePickerHelper anniversaryDatePicker;
    private CheckBoxHelper optInHelper;
    private String externalIdentifier;

    private int screenWidth;
    private int screenHeight;
    ProgressDialog loadingDialog;
    private WorkQueue<AsyncTask<?, ?, ?>> taskQueue;
    private SparseBooleanArray checkedPerks;
    private PerksListViewAdapter perksAdapter;

    private RelativeLayout headerLayout;
    private RelativeLayout existingCardParentLayout;
    private LinearLayout contentLayout;

    TextView continueButton;
    private TextView nextButton2;
    private TextView matchButton;
    private TextView cancelButton;

    List<String> selectedStoreNames;

    ArrayList<String> selectedStoreList;

    String selectedStoreCode;
    String selectedStoreName;
    boolean storeSelected;

    private LinearLayout optionsLayout;
    private TextView pageTitle;
    private CheckBox optInCheckBox;
    private AsyncTask<?, ?, ?> currentTask;
    ListView perksList;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText phoneField;
    private EditText faxField;
    private EditText mobilePhoneField;
    private EditText dateOfBirthField;
    private EditText anniversaryDateField;
    private EditText companyNameField;
    private EditText address1Field;
    private EditText address2Field;
    private EditText cityField;
    private EditText stateField;
    private EditText postalCodeField;
    private EditText customerNumberField;
    private EditText usernameField;

    GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private String locationProvider;
    Location lastLocation;
    private LocationManager locationManager;

    private String fromApi;

    private EditText passwordField;
    private EditText emailField2;
    private EditText confirmEmailField;
    private RelativeLayout bottomLayout;
    private RelativeLayout registrationCodeLayout;
    private TextView backButton;
    private LinearLayout checkboxLayout;
    private String requiredFieldsPrimary;
    private String requiredFieldsSecondary;
    String optionalFieldsPrimary;
    String optionalFieldsSecondary;
    private EditText passwordConfirmField;

    private Typeface inputTypeface;
    private Typeface boldTypeface;
    private Typeface headerTypeface;
    private String firstNameValue;
    private String lastNameValue;
    private String headerFontName;
    private Integer phoneDigitCount;

    boolean birthMonthEnabled;
    boolean firstPageActive;
    boolean isFirstRun;

    Spinner salutationSpinner;
    Spinner stateProvinceSpinner;
    Spinner birthMonthSpinner;
    Spinner birthDaySpinner;
    Spinner birthYearSpinner;
    Spinner anniversaryMonthSpinner;
    int basePadding;
    ImageView logoImage;
    ImageView checkImage;
    ImageView secondaryLogoImage;
    ImageView infoImage;
    public LinearLayout titleParentLay;
    ImageView closeImage;
    ImageView birthMonthIcon;
    ScrollView mainScrollView;
    TextView titleLabel;
    String customQuestionLabel;
    InputStream inputStream;

    private List<Store> stores = null;
    private EnrollmentConfig enrollmentConfig = null;
    private List<PerksItem> perkItems = new ArrayList<>();
    private SparseArray<EnrollmentConfigSelectionFieldValues[]> selectionValuesById = new SparseArray<>();

    int currentPage = 0;

    private boolean formComplete = false;

    private boolean hasPassword = false;

    private boolean isAlternateFlow = false;

    boolean dataLoaded = false;

    String[] dateParts = new String[4];

    List<String> missingFields = new ArrayList<>();

    private int selectedPage = -1;

    private boolean facebookSignInEnabled = false;

    boolean fieldFocused = false;

    private boolean datePickerShowing = false;

    private String pendingMessage = "";

    Map<String, String> fieldErrors = new HashMap<>();

    boolean hasFieldErrors = false;

    boolean hasDuplicateError = false;

    MyFocusListener focusListener = new MyFocusListener();
    MyTouchListener touchListener = new MyTouchListener();

    /**
     * Order matters: the permission check in setupFavoriteStoreSpinner keeps only the last entry's
     * result, which is the fine location permission.
     */
    String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public boolean isGPSEnabled = false;
    String enrollOptionTwo = "";

    private boolean locationRequested = false;
    private boolean isPlayServicesReady = false;
    private boolean isReverseEnrolling = false;

    /**
     * Enables or disables the match, next and back buttons on every edit of the email, confirm
     * email or password fields.
     */
    private TextWatcher credentialsWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String emailValue = emailField2.getText().toString().trim();
            String verifyEmailValue = confirmEmailField.getText().toString().trim();
            String passwordValue = passwordField.getText().toString().trim();

            if (emailValue.equals("") || verifyEmailValue.equals("") || !emailValue.equalsIgnoreCase(verifyEmailValue)) {
                matchButton.setEnabled(false);
                matchButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
            } else {
                matchButton.setEnabled(true);
                matchButton.setBackgroundResource(R.drawable.button_primary_color_bg);
            }

            // Any non-blank password enables the next button, whatever the email fields hold.
            if (!passwordValue.equals("")) {
                nextButton2.setEnabled(true);
                nextButton2.setBackgroundResource(R.drawable.button_primary_color_bg);

                // Without hasPassword the back button is hidden; with it, the button stays visible
                // but disabled while a password is typed.
                if (!hasPassword) {
                    backButton.setVisibility(View.GONE);
                } else {
                    backButton.setEnabled(false);
                    backButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                }
            } else {
                if (passwordValue.equals("")) {
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setEnabled(false);

                    if (!hasPassword) {
                        backButton.setVisibility(View.GONE);
                        nextButton2.setEnabled(false);
                        nextButton2.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                    } else {
                        // In the alternate flow, next stays enabled even with a blank password and
                        // back stays disabled.
                        if (!isAlternateFlow) {
                            backButton.setVisibility(View.VISIBLE);
                            backButton.setEnabled(true);
                            backButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton2.setEnabled(false);
                            nextButton2.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                        } else {
                            backButton.setVisibility(View.VISIBLE);
                            backButton.setEnabled(false);
                            nextButton2.setEnabled(true);
                            nextButton2.setBackgroundResource(R.drawable.button_primary_color_bg);
                        }
                    }
                }
            }
        }
    };

    // Runs the next queued task when no task is currently running.
    static void startNextTask(SignUpActivity activity) {
        // The queue advances only while currentTask is null, so at most one queued task runs at a
        // time from here.
        if (activity.currentTask == null && !activity.taskQueue.isEmpty()) {
            activity.currentTask = activity.taskQueue.poll();
            activity.currentTask.execute();
        }
    }

    static void setupFavoriteStoreSpinner(SignUpActivity activity) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.favoriteStore);
        RelativeLayout favoriteStoreLayout = (RelativeLayout) activity.findViewById(R.id.favoriteStore_lay);
        if (activity.stores != null) {
            // A null half becomes the text "null", so this joined string is never null and always
            // holds a comma. Trailing empty pieces are dropped by split, e.g.
            // "firstName,".split(",") gives ["firstName"] and ",".split(",") gives an empty array.
            String requiredFields = activity.requiredFieldsPrimary + "," + activity.requiredFieldsSecondary;
            List<String> optionalList = null;
            String[] requiredParts;
            List<String> requiredList;
            if (requiredFields != null && requiredFields.trim().length() > 0
                    && (requiredParts = requiredFields.split(",")) != null && requiredParts.length != 0) {
                requiredList = new ArrayList<>();
                for (int index = 0; index < requiredParts.length; index++) {
                    requiredList.add(requiredParts[index].trim());
                }
            } else {
                requiredList = null;
            }
            String optionalFields = activity.optionalFieldsPrimary + "," + activity.optionalFieldsSecondary;
            if (optionalFields != null && optionalFields.trim().length() > 0) {
                String[] optionalParts = optionalFields.split(",");
                if (optionalParts != null && optionalParts.length != 0) {
                    optionalList = new ArrayList<>();
                    for (int index = 0; index < optionalParts.length; index++) {
                        optionalList.add(optionalParts[index].trim());
                    }
                }
            }
            // The spinner is shown when "favoriteStore" appears in either the required or the
            // optional list; the match is exact and case-sensitive after trimming.
            boolean showField = requiredList != null && requiredList.contains("favoriteStore");
            if (optionalList != null && optionalList.contains("favoriteStore")) {
                showField = true;
            }
            if (showField) {
                ArrayList<String> storeNames = new ArrayList<>();
                for (int index = 0; index < activity.stores.size(); index++) {
                    storeNames.add(activity.stores.get(index).getName());
                }
                CustomArrayAdapter adapter = new CustomArrayAdapter(activity, R.layout.simple_spinner_item_loader,
                        storeNames);
                String requiredMark = "";
                // The asterisk goes on the prompt item only, e.g. "Select a store*" when the field
                // is required.
                if (AppUtil.getRequired(activity, "favoriteStore")) {
                    requiredMark = "*";
                }
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // The location manager is set up here, and only when the store spinner is going to
                // be shown.
                activity.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                activity.isGPSEnabled = activity.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // only the last permission in the list decides the result
                boolean permissionGranted = false;
                for (String permission : activity.locationPermissions) {
                    permissionGranted = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission)
                            == PackageManager.PERMISSION_GRANTED;
                }
                if (!(permissionGranted && activity.isGPSEnabled)) {
                    // without a location the stores are listed by name
                    Collections.sort(storeNames);
                }
                // The prompt is inserted after any sorting, so it is always at position 0 and
                // store names start at position 1.
                storeNames.add(0, activity.getString(R.string.favorite_store_spinner_default) + requiredMark);
                // Returns without changing the layout's visibility, so it stays as the layout file
                // defines it.
                return;
            }
            // Stores are present but the field is in neither list, so the whole row is hidden.
            favoriteStoreLayout.setVisibility(View.GONE);
            return;
        }
        // No store list at all also hides the row.
        favoriteStoreLayout.setVisibility(View.GONE);
    }

    // Builds the perks list and the custom question views from the enrollment config, then picks the first page.
    static void setupCustomQuestions(SignUpActivity activity) {
        LinearLayout customQuestionsLayout = (LinearLayout) activity.findViewById(R.id.custom_questions_enroll_layout);
        // Hidden first and made visible only once a custom1 to custom6 field is found in the
        // config.
        customQuestionsLayout.setVisibility(View.GONE);
        if (activity.enrollmentConfig != null) {
            String requiredFields = activity.requiredFieldsPrimary + "," + activity.requiredFieldsSecondary;
            List<String> optionalList = null;
            String[] requiredParts;
            List<String> requiredList;
            if (requiredFields != null && requiredFields.trim().length() > 0
                    && (requiredParts = requiredFields.split(",")) != null && requiredParts.length != 0) {
                requiredList = new ArrayList<>();
                for (int index = 0; index < requiredParts.length; index++) {
                    requiredList.add(requiredParts[index].trim());
                }
            } else {
                requiredList = null;
            }
            String optionalFields = activity.optionalFieldsPrimary + "," + activity.optionalFieldsSecondary;
            if (optionalFields != null && optionalFields.trim().length() > 0) {
                String[] optionalParts = optionalFields.split(",");
                if (optionalParts != null && optionalParts.length != 0) {
                    optionalList = new ArrayList<>();
                    for (int index = 0; index < optionalParts.length; index++) {
                        optionalList.add(optionalParts[index].trim());
                    }
                }
            }
            for (EnrollmentConfigField field : activity.enrollmentConfig.getConfig()) {
                // The perks field must be a multi-selection type; its values become one PerksItem
                // each.
                if (field.getField().equalsIgnoreCase("perks") && field instanceof EnrollmentConfigSelectionField
                        && field.getType().equalsIgnoreCase("multi-selection")) {
                    EnrollmentConfigMultiSelectionField perksField = (EnrollmentConfigMultiSelectionField) field;
                    if (perksField != null && perksField.getValues() != null) {
                        activity.perksLabel.setText(perksField.getLabel());
                        // The perks label is shown only if the list is already visible; otherwise
                        // only its text is set.
                        if (activity.perksList.getVisibility() == View.VISIBLE) {
                            activity.perksLabel.setVisibility(View.VISIBLE);
                        }
                        // Items are appended to activity.perkItems, which is not cleared here, so
                        // a second call adds every perk again.
                        for (EnrollmentConfigSelectionFieldValues values : perksField.getValues()) {
                            PerksItem item = new PerksItem(values.getCode(), values.getLabel());
                            activity.perkItems.add(item);
                        }
                        // An empty value list leaves the perks list without an adapter.
                        if (activity.perkItems.size() > 0) {
                            activity.perksAdapter = new PerksListViewAdapter(activity, R.layout.perks_item,
                                    activity.perkItems, "new");
                            activity.perksList.setAdapter(activity.perksAdapter);
                        }
                    }
                }
                // Only the names custom1 to custom6 are handled, matched ignoring case; any other
                // field name skips this block.
                if (field.getField().equalsIgnoreCase("custom1") || field.getField().equalsIgnoreCase("custom2")
                        || field.getField().equalsIgnoreCase("custom3") || field.getField().equalsIgnoreCase("custom4")
                        || field.getField().equalsIgnoreCase("custom5") || field.getField().equalsIgnoreCase("custom6")) {
                    int questionNumber;
                    try {
                        // substring(6) drops the six letters of "custom", e.g. "Custom4" gives 4.
                        // Because of the check above, the number is always 1 to 6.
                        questionNumber = Integer.parseInt(field.getField().substring(6));
                    } catch (Exception e) {
                        continue;
                    }
                    // The index runs 0 to 5, matching the positions in CUSTOM_QUESTION_IDS,
                    // customQuestionAlertIds and customSpinLayoutIds.
                    int index = questionNumber - 1;
                    // This lookup uses lowercase "custom" and is case-sensitive, unlike the match
                    // on the field name above.
                    boolean showField = requiredList != null && requiredList.contains("custom" + (index + 1));
                    if (optionalList != null && optionalList.contains("custom" + (index + 1))) {
                        showField = true;
                    }
                    // Converts 10dp to pixels, rounded to nearest. At density 2.0 it gives 20
                    // (20.5 truncated); at 1.5 it gives 15.
                    int spacing = (int) (activity.getResources().getDisplayMetrics().density * 10.0F + 0.5F);
                    if (showField) {
                        // Selection questions become a spinner with a dropdown icon and an alert
                        // line underneath.
                        if (field instanceof EnrollmentConfigSelectionField
                                && field.getType().equalsIgnoreCase("selection")) {
                            EnrollmentConfigSelectionField selectionField = (EnrollmentConfigSelectionField) field;
                            String spinnerPrefix = activity.getResources().getString(R.string.spinner_first_item_prefix);
                            String requiredMark = "";
                            if (AppUtil.getRequired(activity, selectionField.getField())) {
                                requiredMark = "*";
                            }
                            RelativeLayout questionLayout = new RelativeLayout(activity);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, spacing, 0, 0);
                            // The layout, spinner and alert share one index, so question n uses
                            // the n-th ID from each array.
                            questionLayout.setId(customSpinLayoutIds[index]);
                            questionLayout.setLayoutParams(layoutParams);
                            Spinner spinner = new Spinner(activity);
                            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            spinner.setBackgroundResource(R.drawable.input_field_bg);
                            spinner.setId(CUSTOM_QUESTION_IDS[index]);
                            spinner.setBackgroundResource(R.drawable.input_field_bg);
                            formatLabel(selectionField.getLabel());
                            activity.customQuestionLabel = formatLabel(selectionField.getLabel());
                            CustomArrayAdapter adapter = new CustomArrayAdapter(activity,
                                    R.layout.simple_spinner_item_loader);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item_loader);
                            // Position 0 is a prompt built from the prefix, label and required
                            // mark. Config values follow in order, so spinner position p is
                            // values[p - 1].
                            adapter.add(spinnerPrefix.trim() + activity.customQuestionLabel + requiredMark);
                            EnrollmentConfigSelectionFieldValues[] values = selectionField.getValues();
                            for (EnrollmentConfigSelectionFieldValues value : values) {
                                adapter.add(value.getLabel());
                            }
                            spinner.setAdapter(adapter);
                            spinnerParams.setMargins(activity.basePadding, 0, activity.basePadding, activity.basePadding);
                            spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            spinner.setLayoutParams(spinnerParams);
                            spinner.setPadding(activity.basePadding * 2, spacing, spacing * 2, spacing);
                            questionLayout.addView(spinner);
                            ImageView dropdownIcon = new ImageView(activity);
                            questionLayout.addView(dropdownIcon);
                            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            dropdownIcon.setBackgroundResource(R.drawable.ic_dropdown);
                            iconParams.setMargins(activity.basePadding * 2, activity.basePadding * 2, 0, activity.basePadding);
                            dropdownIcon.setPadding(0, spacing, 0, 0);
                            dropdownIcon.setLayoutParams(iconParams);
                            // customQuestionAlert is reassigned for every question, so afterwards
                            // it refers to the last one built. The others can only be found by
                            // their IDs.
                            activity.customQuestionAlert = new TextView(activity);
                            questionLayout.addView(activity.customQuestionAlert);
                            RelativeLayout.LayoutParams alertParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            activity.customQuestionAlert.setId(customQuestionAlertIds[index]);
                            alertParams.addRule(RelativeLayout.ALIGN_BOTTOM, spinner.getId());
                            alertParams.setMargins(spacing, 0, 0, 0);
                            activity.customQuestionAlert.setTextSize(10.0F);
                            activity.customQuestionAlert.setTextColor(
                                    ContextCompat.getColor(activity, R.color.new_register_primary_color));
                            activity.customQuestionAlert.setLayoutParams(alertParams);
                            activity.customQuestionAlert.setVisibility(View.GONE);
                            activity.customQuestionAlert.setEllipsize(TextUtils.TruncateAt.END);
                            // The raw values are kept under the spinner's ID so a chosen position
                            // can be mapped back to its config value.
                            activity.selectionValuesById.put(CUSTOM_QUESTION_IDS[index], selectionField.getValues());
                            // The question row starts hidden; nothing in this method shows it.
                            questionLayout.setVisibility(View.GONE);
                            customQuestionsLayout.addView(questionLayout);
                        } else if (field instanceof EnrollmentConfigEntryField
                                && field.getType().equalsIgnoreCase("entry")) {
                            EnrollmentConfigEntryField entryField = (EnrollmentConfigEntryField) field;
                            RelativeLayout questionLayout = new RelativeLayout(activity);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, spacing, 0, 0);
                            questionLayout.setLayoutParams(layoutParams);
                            // customEntryField is also overwritten per question and ends up
                            // holding the last entry question built.
                            activity.customEntryField = new EditText(activity);
                            RelativeLayout.LayoutParams entryParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            activity.customEntryField.setId(CUSTOM_QUESTION_IDS[index]);
                            activity.customEntryField.setTypeface(activity.inputTypeface);
                            String label = entryField.getLabel();
                            // The required mark is appended to the hint, e.g. "Member ID*".
                            if (AppUtil.getRequired(activity, entryField.getField())) {
                                label = label + "*";
                            }
                            activity.customEntryField.setHint(label);
                            // getMaxLength() is unboxed for this comparison, so it must not be
                            // null. A value of 0 or less applies no length limit.
                            if (entryField.getMaxLength() > 0L) {
                                InputFilter[] filters = {new InputFilter.LengthFilter(entryField.getMaxLength().intValue())};
                                activity.customEntryField.setFilters(filters);
                            }
                            activity.customEntryField.setBackgroundResource(R.drawable.input_field_bg);
                            activity.customEntryField.setPadding(spacing, spacing, spacing, spacing);
                            entryParams.setMargins(activity.basePadding, activity.basePadding, activity.basePadding,
                                    activity.basePadding);
                            activity.customEntryField.setLayoutParams(entryParams);
                            // Here the text field itself is hidden rather than its row, unlike the
                            // selection case.
                            activity.customEntryField.setVisibility(View.GONE);
                            questionLayout.addView(activity.customEntryField);
                            activity.customQuestionAlert = new TextView(activity);
                            questionLayout.addView(activity.customQuestionAlert);
                            RelativeLayout.LayoutParams alertParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            activity.customQuestionAlert.setId(customQuestionAlertIds[index]);
                            alertParams.setMargins(spacing, 0, 0, 0);
                            alertParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, activity.customEntryField.getId());
                            activity.customQuestionAlert.setTextSize(10.0F);
                            activity.customQuestionAlert.setTextColor(
                                    ContextCompat.getColor(activity, R.color.new_register_primary_color));
                            activity.customQuestionAlert.setLayoutParams(alertParams);
                            activity.customQuestionAlert.setVisibility(View.GONE);
                            customQuestionsLayout.addView(questionLayout);
                        }
                    }
                    // Runs for every custom1 to custom6 field in the config, even when showField
                    // is false and no view was added.
                    customQuestionsLayout.setVisibility(View.VISIBLE);
                }
            }
            // Page choice order: enrollOptionOne wins, then enrollOptionTwo, then the flag checks
            // below.
            if (!TextUtils.isEmpty(activity.enrollOptionOne)) {
                activity.showPage(1);
                activity.pageTitle.setText(activity.getResources().getString(R.string.page_title_1));
                return;
            }
            if (!TextUtils.isEmpty(activity.enrollOptionTwo)) {
                activity.showPage(2);
                activity.pageTitle.setText(activity.getResources().getString(R.string.page_title_2));
                return;
            }
            // && binds tighter than ||. Page 3 is shown when not reverse enrolling and any of
            // these holds: form complete with a password, form incomplete without a password, or
            // form complete with reverse enrollment disabled.
            if (activity.formComplete && activity.hasPassword && !activity.isReverseEnrolling
                    || !activity.formComplete && !activity.hasPassword && !activity.isReverseEnrolling
                    || activity.formComplete && !activity.getResources().getBoolean(R.bool.is_reverse_enroll_enabled)
                    && !activity.isReverseEnrolling) {
                activity.showPage(3);
                return;
            }
            // In the alternate flow, no page is chosen here at all.
            if (!activity.isAlternateFlow) {
                activity.showPage(4);
            }
        }
    }
}
