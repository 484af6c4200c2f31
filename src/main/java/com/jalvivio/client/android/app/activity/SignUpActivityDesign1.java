package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the sign-up screen. Its static helpers take the activity as an explicit argument and
 * read and write its fields directly.
 */
public class SignUpActivityDesign1 extends DrawerActivity implements View.OnClickListener {

    private static double maxDistance;
    private static Long maxLocations;
    public static boolean isRegisterd;

    /**
     * These three arrays are parallel. Slot i belongs to "custom" + (i + 1), so all three must
     * keep six entries in the same order.
     */
    public static final int[] CUSTOM_QUESTION_IDS = {R.id.Custom_Question_1, R.id.Custom_Question_2, R.id.Custom_Question_3, R.id.Custom_Question_4, R.id.Custom_Question_5, R.id.Custom_Question_6};
    private static final int[] customQuestionAlertIds = {R.id.Custom_Question_Alert_1, R.id.Custom_Question_Alert_2, R.id.Custom_Question_Alert_3, R.id.Custom_Question_Alert_4, R.id.Custom_Question_Alert_5, R.id.Custom_Question_Alert_6};
    private static final int[] customSpinLayoutIds = {R.id.Custom_Spin_Lay_1, R.id.Custom_Spin_Lay_2, R.id.Custom_Spin_Lay_3, R.id.Custom_Spin_Lay_4, R.id.Custom_Spin_Lay_5, R.id.Custom_Spin_Lay_6};

    TextView addressLabel, cityLabel, countryLabel, optinLabel, favoriteStoreLabel, emailLabel, birthdayLabel,
            confirmLabel, termsLabel, offersLabel, offersText, bdayText, cardLabel, dateOfBirthLabel;
    Bundle savedState;
    TextView perksLabel;
    String maxDistanceText, maxLocationsText, lastLocation;
    FusedLocationProviderClient fusedLocationClient;
    String pageOneFields;
    BottomSheetDialog birthDateBottomSheet, monthBottomSheet, favoriteStoreSheet, anniBottomSheet,
            countrySheet, genderSheet, addnewCardSheet;
    String selectedCountryName;
    boolean isInputFocused;
    Dialog infoDialog;
    boolean gifAvailable;
    List<String> stateList;
    TextView companyNameLabel, address1Label, address2Label, anniversaryDateLabel, counterTextView, amountTextView,
            helpTextView, disclaimerView, footerView;
    WebView webView;
    private int screenWidth;
    private int screenHeight;
    ProgressDialog progressDialog;
    private WorkQueue<AsyncTask<?, ?, ?>> taskQueue;
    private SparseBooleanArray checkedStates;
    private RelativeLayout optInContainer;
    private RelativeLayout existingCardParentLayout;
    private LinearLayout passwordRecoveryContainer;
    private TextView existingCardTitle;
    private TextView emailNextButton, passwordNextButton;
    private TextView cancelButton;
    private EditText emailEditText, passwordInput, confirmPasswordInput;
    private TextView skipButton;
    boolean design1Enabled;
    String countryCode;
    boolean isPrivacyAccepted;
    private LinearLayout pageCountLayout;
    private TextView pageTitleView;
    private CheckBox optInCheckBox;
    AsyncTask<?, ?, ?> currentTask;
    private ListView perksList;
    private EditText firstNameInput, lastNameInput, phoneInput, addressInput, cityInput, mobilePhoneInput,
            address1Input, address2Input, customerNumberInput, ageInput, cardNumberEditText, companyNameInput,
            zipCodeInput, stateInput;
    private DatePickerHelper dateOfBirthPicker, anniversaryDatePicker;
    private CheckBoxHelper optInHelper;
    private List<Integer> optionalFieldIds;
    private String reformattedPhoneNumber;
    private String requiredFields, requiredFieldsExtra, optionalFields, optionalFieldsExtra;
    private EditText focusedInput;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private Typeface headerTypeface;
    private String phoneErrorText;
    private Integer phoneDigitCount;
    private GoogleApiClient googleApiClient;
    private String countryValue;
    private TextView dateOfBirthView, anniversaryDateView, countryView, signUpGenderTextView;
    private List<Integer> firstPageFieldIds;
    private List<String> firstPageFieldNames;
    private List<String> customAnswers;
    private List<Integer> secondPageFieldIds;
    private List<String> secondPageFieldNames;
    boolean isStoreSearched;
    boolean addressError;
    TextView emailErrorTextView, phoneErrorTextView, favoriteStoreView;
    int horizontalSpacing;
    int verticalSpacing;
    ScrollView scrollView;
    TextView headerTextView;
    String questionLabel;
    InputStream inputStream;
    InputStream secondaryFontStream;
    InputStream fileStream;
    EditText customEntryInput;
    TextView alertLabel, customAlertView;
    TextView firstNameLabel, lastNameLabel, phoneLabel, passwordLabel, confirmPasswordLabel, zipCodeLabel;

    private ArrayList<Store> stores = null;
    private EnrollmentConfig enrollmentConfig = null;
    private List<PerksItem> perks = new ArrayList<>();
    private SparseArray<EnrollmentConfigSelectionFieldValues[]> customQuestionValues = new SparseArray<>();
    private int currentStep = 0;
    private boolean dobEnabled = false;
    private boolean anniversaryEnabled = false;
    private boolean facebookSignUp = false;
    boolean design2Enabled = false;
    List<String> fieldErrors2 = new ArrayList<>();
    private int currentPage = -1;
    private String existingCardValue = "";
    Map<String, String> fieldErrors = new HashMap<>();
    boolean hasFieldErrors = false;
    boolean hasHighlights = false;

    MyFocusListener focusListener = new MyFocusListener();
    MyTouchListener touchListener = new MyTouchListener();
    /**
     * These strings equal Manifest.permission.ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION.
     */
    String[] locationPermissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    public boolean isGPSEnabled = false;
    String pageTwoFields = "";
    boolean birthSheetShowing = false;
    private boolean fromApi = false;
    private boolean addCardExtra = false;
    private boolean autoLoginEnabled = false;

    /**
     * Both buttons are recomputed from scratch on every edit, so the order in which the fields are
     * filled does not matter. The password, confirm and e-mail inputs must exist before this
     * watcher fires.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable s) {

        /*  read the password, confirm password and e-mail fields */
            String str_Pwd = passwordInput.getText().toString().trim();
            String str_CPwd = confirmPasswordInput.getText().toString().trim();
            String email = emailEditText.getText().toString().trim();

            if ((str_Pwd.equals("")) || (str_CPwd.equals("")) || !(str_Pwd.equalsIgnoreCase(str_CPwd))) {
                passwordNextButton.setEnabled(false);/* enabled only when password and confirm password match */
                passwordNextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
            } else {
                passwordNextButton.setEnabled(true);
                passwordNextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
            }

        /* A non-empty e-mail enables the e-mail button and hides or disables the skip button */
            if (!email.equals("")) {
                emailNextButton.setEnabled(true);
                emailNextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                // With anniversary disabled there is no skip path, so the skip button is removed.
                // Otherwise it stays visible but is disabled while an e-mail is present.
                if (!anniversaryEnabled) {
                    skipButton.setVisibility(View.GONE);
                }
                else
                {
                    skipButton.setEnabled(false);
                    skipButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                }
        /*  An empty e-mail decides between the skip button and the e-mail button */
            } else if (email.equals("")) {
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setEnabled(false);
                if (!anniversaryEnabled) {
                    skipButton.setVisibility(View.GONE);
                    emailNextButton.setEnabled(false);
                    emailNextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                }
                else {
                    // A Facebook sign-up may continue without an e-mail, so the e-mail button
                    // stays enabled and skip stays disabled.
                    if (facebookSignUp) {
                        skipButton.setVisibility(View.VISIBLE);
                        skipButton.setEnabled(false);
                        emailNextButton.setEnabled(true);
                        emailNextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                    }
                    else {
                        skipButton.setVisibility(View.VISIBLE);
                        skipButton.setEnabled(true);
                        skipButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                        emailNextButton.setEnabled(false);
                        emailNextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                    }

                }

            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start,
                                            int after, int before) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start,
                                        int before, int count) {

        }
    };

    public class MyFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (v instanceof EditText) {
                // This runs for focus loss as well as gain, since hasFocus is not checked.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            moveScrollView(v);
            // Posting defers focusedLayout until the current focus change has been dispatched. It
            // runs on both gaining and losing focus.
            v.post(new Runnable() {
                @Override
                public final void run() {
                    focusedLayout(v.getId());
                }
            });
        }
    }

    public class MyTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            moveScrollView(v);
            // Returning false leaves the touch unconsumed, so the view still takes focus and
            // clicks normally.
            return false;
        }
    }

    // Starts the next queued task when none is running.
    static void executeNextTask(SignUpActivityDesign1 design) {
        // Only one task runs at a time: the next one starts only after currentTask is null again.
        // poll removes each task from the queue, so no AsyncTask is handed out twice, since
        // execute may be called only once per instance.
        if (design.currentTask == null && !design.taskQueue.isEmpty()) {
            design.currentTask = design.taskQueue.poll();
            design.currentTask.execute();
        }
    }

    // Shows the favorite store picker when the enrollment fields ask for it, else hides its layout.
    static void setUpFavoriteStore(final SignUpActivityDesign1 design) {
        design.favoriteStoreView = (TextView) design.findViewById(R.id.favoriteStore);
        RelativeLayout favoriteStoreLayout = (RelativeLayout) design.findViewById(R.id.favoriteStore_lay);
        if (design.stores != null) {
            String required = design.requiredFields + "," + design.requiredFieldsExtra;
            List<String> optionalList = null;
            List<String> requiredList = null;
            if (required.trim().length() > 0) {
                // If both lists are empty, "," trims to length 1 but split(",") drops trailing
                // empty strings and returns an empty array, so the list stays null. For
                // "firstName, favoriteStore" plus "", the string "firstName, favoriteStore,"
                // splits into two names, which are trimmed.
                String[] names = required.split(",");
                if (names.length != 0) {
                    requiredList = new ArrayList<>();
                    for (String name : names) {
                        requiredList.add(name.trim());
                    }
                }
            }
            String optional = design.optionalFields + "," + design.optionalFieldsExtra;
            if (optional.trim().length() > 0) {
                String[] names = optional.split(",");
                if (names.length != 0) {
                    optionalList = new ArrayList<>();
                    for (String name : names) {
                        optionalList.add(name.trim());
                    }
                }
            }
            // A name in either list shows the picker. Required versus optional only decides the
            // "*" marker, through AppUtil.getRequired.
            boolean enabled = requiredList != null && requiredList.contains("favoriteStore");
            if (optionalList != null && optionalList.contains("favoriteStore")) {
                enabled = true;
            }
            if (enabled) {
                ArrayList<String> storeNames = new ArrayList<>();
                for (int index = 0; index < design.stores.size(); index++) {
                    storeNames.add(design.stores.get(index).getName());
                }
                System.out.println(storeNames);
                String requiredMark = AppUtil.getRequired(design, "favoriteStore") ? "*" : "";
                design.favoriteStoreView.setHintTextColor(design.getResources().getColor(R.color.low_contrast_color));
                design.favoriteStoreView.setText(requiredMark);
                // "location" and "gps" are the string values of Context.LOCATION_SERVICE and
                // LocationManager.GPS_PROVIDER.
                LocationManager locationManager = (LocationManager) design.getSystemService("location");
                assert locationManager != null;
                design.isGPSEnabled = locationManager.isProviderEnabled("gps");
                for (String permission : design.locationPermissions) {
                    ContextCompat.checkSelfPermission(design.getApplicationContext(), permission);
                }
                ListBottomSheet sheet = new ListBottomSheet();
                design.favoriteStoreSheet = sheet.createListBottomSheetFavor(design, design.stores, "favouritestore");
                sheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
                    @Override
                    public void onListChanged(String value) {
                        // favoriteStoreSheet is read when a choice is made, so it dismisses the
                        // sheet currently assigned, store-based or state-based.
                        design.favoriteStoreView.setText(value);
                        design.favoriteStoreSheet.dismiss();
                    }
                });
                // With state lists enabled, this sheet replaces the store-based one, and the new
                // listener replaces the old one on the same ListBottomSheet.
                if (design.stateList != null && design.getResources().getBoolean(R.bool.is_favoritestore_based_state_enabled)) {
                    design.favoriteStoreSheet = sheet.createListBottomSheetFavoritestore(design,
                            (ArrayList<String>) design.stateList, "favouritestore");
                    sheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
                        @Override
                        public void onListChanged(String value) {
                            design.favoriteStoreView.setText(value);
                            design.favoriteStoreSheet.dismiss();
                        }
                    });
                }
                // The field is read at click time, so whichever sheet was assigned last is the one
                // that opens.
                design.favoriteStoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        design.favoriteStoreSheet.show();
                    }
                });
                return;
            }
            favoriteStoreLayout.setVisibility(View.GONE);
            return;
        }
        // No store list at all hides the picker the same way as a config that never names
        // favoriteStore.
        favoriteStoreLayout.setVisibility(View.GONE);
    }

    // Builds the perks list and the custom question views from the enrollment config, then opens the first page.
    static void setUpCustomQuestions(SignUpActivityDesign1 design) {
        LinearLayout customQuestionsLayout = (LinearLayout) design.findViewById(R.id.custom_questions_enroll_layout);
        // Hidden until at least one custom1 to custom6 field is found below.
        customQuestionsLayout.setVisibility(View.GONE);
        if (design.enrollmentConfig != null) {
            String required = design.requiredFields + "," + design.requiredFieldsExtra;
            List<String> optionalList = null;
            List<String> requiredList = null;
            if (required.trim().length() > 0) {
                // As in setUpFavoriteStore, the "," joiner means an empty config splits into zero
                // names, and the list stays null rather than holding empty strings.
                String[] names = required.split(",");
                if (names.length != 0) {
                    requiredList = new ArrayList<>();
                    for (String name : names) {
                        requiredList.add(name.trim());
                    }
                }
            }
            String optional = design.optionalFields + "," + design.optionalFieldsExtra;
            if (optional.trim().length() > 0) {
                String[] names = optional.split(",");
                if (names.length != 0) {
                    optionalList = new ArrayList<>();
                    for (String name : names) {
                        optionalList.add(name.trim());
                    }
                }
            }
            for (EnrollmentConfigField field : design.enrollmentConfig.getConfig()) {
                if (field.getField().equalsIgnoreCase("perks") && field instanceof EnrollmentConfigSelectionField
                        && field.getType().equalsIgnoreCase("multi-selection")) {
                    EnrollmentConfigMultiSelectionField perksField = (EnrollmentConfigMultiSelectionField) field;
                    if (perksField.getValues() != null) {
                        design.perksLabel.setText(perksField.getLabel());
                        if (design.perksList.getVisibility() == View.VISIBLE) {
                            // The label is shown only if the list is already visible. Otherwise
                            // its existing visibility is kept.
                            design.perksLabel.setVisibility(View.VISIBLE);
                        }
                        for (EnrollmentConfigSelectionFieldValues values : perksField.getValues()) {
                            PerksItem item = new PerksItem(values.getCode(), values.getLabel());
                            design.perks.add(item);
                        }
                        if (design.perks.size() > 0) {
                            PerksListViewAdapter adapter = new PerksListViewAdapter(design, R.layout.perks_item,
                                    design.perks, "new");
                            design.perksList.setAdapter(adapter);
                        }
                    }
                }
                // The match ignores case, so "CUSTOM3" is also accepted and parses to 3.
                if (field.getField().equalsIgnoreCase("custom1") || field.getField().equalsIgnoreCase("custom2")
                        || field.getField().equalsIgnoreCase("custom3") || field.getField().equalsIgnoreCase("custom4")
                        || field.getField().equalsIgnoreCase("custom5") || field.getField().equalsIgnoreCase("custom6")) {
                    int questionNumber;
                    try {
                        // The match above limits the name to "custom1" to "custom6", so the parsed
                        // digit is 1 to 6. That keeps index within 0 to 5, the bounds of the three
                        // six-slot id arrays.
                        questionNumber = Integer.parseInt(field.getField().substring(6));
                    } catch (Exception e) {
                        continue;
                    }
                    int index = questionNumber - 1;
                    // The lists are searched with the lowercase name, so a name in any other case
                    // in the required or optional fields never enables the question.
                    boolean enabled = requiredList != null && requiredList.contains("custom" + (index + 1));
                    if (optionalList != null && optionalList.contains("custom" + (index + 1))) {
                        enabled = true;
                    }
                    if (enabled) {
                        if (field instanceof EnrollmentConfigSelectionField
                                && field.getType().equalsIgnoreCase("selection")) {
                            EnrollmentConfigSelectionField selectionField = (EnrollmentConfigSelectionField) field;
                            String prefix = design.getResources().getString(R.string.spinner_first_item_prefix);
                            // The "*" is appended after the label only for required questions.
                            String requiredMark = "";
                            if (AppUtil.getRequired(design, selectionField.getField())) {
                                requiredMark = "*";
                            }
                            RelativeLayout questionLayout = new RelativeLayout(design);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(design.horizontalSpacing, design.verticalSpacing * 2,
                                    design.horizontalSpacing, design.verticalSpacing);
                            questionLayout.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                            questionLayout.setId(customSpinLayoutIds[index]);
                            questionLayout.setLayoutParams(layoutParams);
                            final TextView questionView = new TextView(design);
                            questionView.setId(CUSTOM_QUESTION_IDS[index]);
                            questionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            questionView.setTextSize(16.0F);
                            questionView.setPadding(design.horizontalSpacing * 2, design.verticalSpacing * 2, 0,
                                    design.verticalSpacing * 2);
                            questionView.setTypeface(design.secondaryTypeface);
                            truncate(selectionField.getLabel());
                            design.questionLabel = truncate(selectionField.getLabel());
                            List<String> options = new ArrayList<>();
                            questionView.setText(prefix.trim() + design.questionLabel + requiredMark);
                            // The blank entry at position 0 shifts every label by one relative to
                            // the values array. Values [A, B] become options ["", A, B].
                            options.add(0, "");
                            EnrollmentConfigSelectionFieldValues[] values = selectionField.getValues();
                            for (EnrollmentConfigSelectionFieldValues value : values) {
                                options.add(value.getLabel());
                            }
                            questionLayout.addView(questionView);
                            ImageView dropdownIcon = new ImageView(design);
                            questionLayout.addView(dropdownIcon);
                            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            dropdownIcon.setBackgroundResource(R.drawable.ic_dropdown);
                            iconParams.setMargins(design.horizontalSpacing * 2, design.verticalSpacing * 2,
                                    design.horizontalSpacing, design.verticalSpacing);
                            dropdownIcon.setPadding(design.horizontalSpacing * 2, design.verticalSpacing * 2,
                                    design.horizontalSpacing, design.verticalSpacing * 2);
                            dropdownIcon.setLayoutParams(iconParams);
                            // This field holds only the alert view built most recently. Earlier
                            // ones stay reachable through their customQuestionAlertIds ids.
                            design.customAlertView = new TextView(design);
                            questionLayout.addView(design.customAlertView);
                            RelativeLayout.LayoutParams alertParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            design.customAlertView.setId(customQuestionAlertIds[index]);
                            alertParams.addRule(RelativeLayout.ALIGN_BOTTOM, design.customQuestionAnchorView.getId());
                            alertParams.setMargins(design.horizontalSpacing * 2, 0, 0, 0);
                            design.customAlertView.setTextSize(10.0F);
                            design.customAlertView.setTextColor(ContextCompat.getColor(design, R.color.primary_color));
                            design.customAlertView.setLayoutParams(alertParams);
                            design.customAlertView.setVisibility(View.GONE);
                            design.customAlertView.setEllipsize(TextUtils.TruncateAt.END);
                            // Option values are keyed by the question view's id, not by index.
                            // They are kept in config order, one position behind the options list.
                            design.customQuestionValues.put(CUSTOM_QUESTION_IDS[index], selectionField.getValues());
                            // Each question starts hidden. Nothing here makes it visible.
                            questionLayout.setVisibility(View.GONE);
                            customQuestionsLayout.addView(questionLayout);
                            ListBottomSheet sheet = new ListBottomSheet();
                            final BottomSheetDialog optionsSheet = sheet.createListBottomSheet(design,
                                    (ArrayList<String>) options, "customQuestion");
                            sheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
                                @Override
                                public void onListChanged(String value) {
                                    // Picking an option replaces the prefix, label and "*" with
                                    // the chosen label. Picking the blank first entry leaves the
                                    // view empty.
                                    questionView.setText(value);
                                }
                            });
                            questionLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    optionsSheet.show();
                                }
                            });
                        } else if (field instanceof EnrollmentConfigEntryField
                                && field.getType().equalsIgnoreCase("entry")) {
                            EnrollmentConfigEntryField entryField = (EnrollmentConfigEntryField) field;
                            // This converts 10dp to pixels, rounded to the nearest pixel. Density
                            // 2.0 gives 20.5, cast to 20, and density 1.5 gives 15.5, cast to 15.
                            int topMargin = (int) (design.getResources().getDisplayMetrics().density * 10.0F + 0.5F);
                            RelativeLayout questionLayout = new RelativeLayout(design);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, topMargin, 0, 0);
                            questionLayout.setLayoutParams(layoutParams);
                            design.customEntryInput = new EditText(design);
                            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            design.customEntryInput.setId(CUSTOM_QUESTION_IDS[index]);
                            design.customEntryInput.setTypeface(design.secondaryTypeface);
                            String label = entryField.getLabel();
                            if (AppUtil.getRequired(design, entryField.getField())) {
                                label = label + "*";
                            }
                            design.customEntryInput.setHint(label);
                            // Only a positive max length installs a filter. A value of 0 leaves
                            // the input unlimited.
                            if (entryField.getMaxLength() > 0L) {
                                InputFilter[] filters = {new InputFilter.LengthFilter(entryField.getMaxLength().intValue())};
                                design.customEntryInput.setFilters(filters);
                            }
                            design.customEntryInput.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                            inputParams.setMargins(design.horizontalSpacing, design.horizontalSpacing,
                                    design.horizontalSpacing, design.horizontalSpacing);
                            design.customEntryInput.setPadding(design.horizontalSpacing * 2, design.verticalSpacing,
                                    design.horizontalSpacing, design.verticalSpacing);
                            design.customEntryInput.setTextSize(16.0F);
                            design.customEntryInput.setMinHeight(design.verticalSpacing * 8);
                            design.customEntryInput.setLayoutParams(inputParams);
                            design.customEntryInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            design.customEntryInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            // The entry input starts hidden as well.
                            design.customEntryInput.setVisibility(View.GONE);
                            questionLayout.addView(design.customEntryInput);
                            design.customAlertView = new TextView(design);
                            questionLayout.addView(design.customAlertView);
                            RelativeLayout.LayoutParams alertParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            design.customAlertView.setId(customQuestionAlertIds[index]);
                            alertParams.setMargins(design.horizontalSpacing * 2, 0, 0, 0);
                            alertParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, design.customEntryInput.getId());
                            design.customAlertView.setTextSize(10.0F);
                            design.customAlertView.setTextColor(ContextCompat.getColor(design, R.color.primary_color));
                            design.customAlertView.setLayoutParams(alertParams);
                            design.customAlertView.setVisibility(View.GONE);
                            customQuestionsLayout.addView(questionLayout);
                        }
                    }
                    // The container is shown for any custom1 to custom6 field in the config, even
                    // one that is not enabled. Each question layout added inside it still starts
                    // GONE.
                    customQuestionsLayout.setVisibility(View.VISIBLE);
                }
            }
            // The first page with configured fields wins. Its title is set after showPage.
            if (!TextUtils.isEmpty(design.pageOneFields)) {
                design.showPage(1);
                design.pageTitleView.setText(design.getResources().getString(R.string.page_title_1));
                return;
            }
            if (!TextUtils.isEmpty(design.pageTwoFields)) {
                design.showPage(2);
                design.pageTitleView.setText(design.getResources().getString(R.string.page_title_2));
                return;
            }
            // Since && binds tighter than ||, page 3 is chosen only with auto-login off and one of
            // three cases: both dates enabled, neither date enabled, or date of birth enabled with
            // reverse enroll off.
            if (design.dobEnabled && design.anniversaryEnabled && !design.autoLoginEnabled
                    || !design.dobEnabled && !design.anniversaryEnabled && !design.autoLoginEnabled
                    || design.dobEnabled && !design.getResources().getBoolean(R.bool.is_reverse_enroll_enabled)
                    && !design.autoLoginEnabled) {
                design.showPage(3);
                return;
            }
            // When no earlier case matched, a Facebook sign-up opens no page here at all.
            if (!design.facebookSignUp) {
                design.showPage(4);
            }
        }
    }
}
