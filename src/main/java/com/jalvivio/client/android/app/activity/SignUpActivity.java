/*
 * Runs a sign-up form of up to four pages: two field pages, an existing-card page (3) and a
 * password page (4). currentPage tracks the page shown, and a row of numbered bubbles marks it.
 * Background tasks load an enrollment configuration, from which custom questions and perks are
 * built, and a store list for the favorite-store spinner; a card lookup or a registration is then
 * submitted through the shared API object in AppUtil.sPxAPI. Required fields are checked on the
 * device, and errors the server returns per field go into fieldErrors and appear under each input.
 * After a successful lookup or registration, optional sign-on and token tasks run and the user
 * moves to a welcome, home or balance screen. The tasks share loadingDialog or confirmDialog and
 * currentTask, and most of them reset currentTask and call startNextTask when they finish.
 */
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
import android.annotation.SuppressLint;
import android.webkit.WebViewClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.Perk;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.AdapterView;
import com.google.android.gms.common.ConnectionResult;
import com.jalvivio.client.android.app.util.CustomPhoneNumberFormattingTextWatcher;
import com.jalvivio.client.android.app.util.CustomTextWatcher;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.UserFields;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Toolbar;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.database.PxDatabase;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.SharedPreferences;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.api.exception.PxUniquenessException;

public class SignUpActivity extends DrawerActivity implements View.OnClickListener {

    /**
     * Clears a field's error display as soon as it is touched. Returning false lets the view
     * handle the touch as usual, so spinners still open and text fields still take focus after the
     * error is cleared.
     */
    public class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            SignUpActivity.clearFieldError(SignUpActivity.this, view);
            return false;
        }
    }

    /**
     * Acts only when focus is gained: a text field forces the soft keyboard visible, and any field
     * clears its error label and styling through clearFieldError, which looks up the label by the
     * field's resource name.
     */
    public class MyFocusListener implements android.view.View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v instanceof EditText) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                SignUpActivity.clearFieldError(SignUpActivity.this, v);
            }
        }
    }

    /**
     * Search radius passed to nearbyLocations, parsed in onCreate from the
     * favoritestore_maxdistacne string; being static, it is shared by every instance of the
     * activity and is overwritten by the latest onCreate.
     */
    private static double nearbyLatitudeRadius;
    /**
     * Upper bound on the number of nearby stores requested, parsed in onCreate from
     * favoritestore_maxlocations with Long.parseLong.
     */
    private static Long nearbyRadiusLimit;
    public static boolean isRegisterd;

    /**
     * Ids given to the six generated custom question views. Index i belongs to the config field
     * custom(i+1), so custom3 uses index 2; the alert id and spinner-layout id arrays below are
     * parallel to this one and indexed the same way.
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

    /**
     * Holds the raw favoritestore_maxdistacne string read in onCreate before it is parsed into
     * nearbyLatitudeRadius; accountNumber below does the same for the favoritestore_maxlocations
     * limit.
     */
    String sessionToken;
    String accountNumber;
    /**
     * First-page required and optional lists joined with no separator, so "firstName,lastName" and
     * "email" give "firstName,lastNameemail". Code tests it with contains, a substring test rather
     * than a per-entry match, and an empty string means the flow has no first page.
     * enrollOptionTwo is built the same way for page 2.
     */
    String enrollOptionOne;
    String errorMessage;

    /**
     * When both this flag and isStepTwoDone are true, every task shows and dismisses
     * confirmDialog; otherwise tasks use loadingDialog, which is created on demand and set back to
     * null on dismissal so the next task creates a fresh one.
     */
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
    /**
     * Tasks waiting their turn. startNextTask takes the head only while currentTask is null, so at
     * most one queued task is started per call.
     */
    private WorkQueue<AsyncTask<?, ?, ?>> taskQueue;
    /**
     * Refreshed from the perks list on each item click and used to color the clicked row;
     * buildAccountFields reads the list's own checked positions instead of this copy.
     */
    private SparseBooleanArray checkedPerks;
    private PerksListViewAdapter perksAdapter;

    private RelativeLayout headerLayout;

    TextView continueButton;
    private TextView cancelButton;

    List<String> selectedStoreNames;

    ArrayList<String> selectedStoreList;

    String selectedStoreCode;
    String selectedStoreName;
    boolean storeSelected;

    private CheckBox optInCheckBox;
    /**
     * Task treated as running by the queue. Task callbacks set it back to null before calling
     * startNextTask; if a callback left it set, queued tasks would not start.
     */
    private AsyncTask<?, ?, ?> currentTask;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText faxField;
    private EditText dateOfBirthField;
    private EditText anniversaryDateField;
    private EditText companyNameField;
    private EditText address1Field;
    private EditText address2Field;
    private EditText cityField;
    private EditText stateField;
    private EditText postalCodeField;
    private EditText customerNumberField;

    GoogleApiClient googleApiClient;
    private LocationListener locationUpdateListener;
    private LocationRequest locationRequest;
    private String locationProvider;
    Location lastLocation;
    private LocationManager locationManager;

    /**
     * Copy of the "fromapi" preference taken in showFieldErrors; validateAndSubmit writes false to
     * that preference before each submit, which makes error messages carry the field name.
     */
    private boolean fromApi = false;

    private RelativeLayout bottomLayout;
    private RelativeLayout registrationCodeLayout;
    private LinearLayout checkboxLayout;
    /**
     * Holds the signup_optional_fields_firstpage list; requiredFieldsSecondary holds the second
     * page's optional list. The missing-field checks in this class read the hiddenFields lists,
     * not these.
     */
    private String requiredFieldsPrimary;
    private String requiredFieldsSecondary;
    private EditText passwordConfirmField;

    private Typeface headerTypeface;
    private String firstNameValue;
    private String lastNameValue;
    private String headerFontName;
    /**
     * Number of digits a phone number must have, or null when NumberOfDigitsForPhone is empty.
     * With null the phone inputs are capped at 14 characters; onClick validates phone numbers only
     * when this is 8.
     */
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
    TextView titleLabel;
    String customQuestionLabel;
    InputStream inputStream;

    /**
     * Stores behind the favorite-store spinner. The lookup tasks replace it; it becomes null after
     * a lookup that returned no list, which makes setupFavoriteStoreSpinner hide the field.
     * onCreate sets it to an empty list before any lookup returns.
     */
    private List<Store> stores = null;
    /**
     * Set by EnrollmentConfigTask. While null, setupCustomQuestions adds no custom questions or
     * perks and does not choose a starting page, and buildUserFields sends no custom answers.
     */
    private EnrollmentConfig enrollmentConfig = null;
    /**
     * Filled by setupCustomQuestions from the multi-selection "perks" config field in config
     * order; it backs perksAdapter, and list position i is read back as item i.
     */
    private List<PerksItem> perkItems = new ArrayList<>();
    /**
     * Maps a selection question's spinner id to its config values. buildUserFields uses it to turn
     * a spinner position into a value code: position 1 maps to values[0] because position 0 holds
     * the prompt.
     */
    private SparseArray<EnrollmentConfigSelectionFieldValues[]> selectionValuesById = new SparseArray<>();

    /**
     * Page being shown: 1 and 2 are the field pages, 3 the existing-card page and 4 the password
     * page; 0 only before any page has been chosen. onBackPressed, onClick, checkScrollable and
     * the opt-in handler all branch on it.
     */
    int currentPage = 0;

    /**
     * Read from is_plastic_card_enabled in onCreate. Together with hasPassword and
     * isReverseEnrolling it decides whether the existing-card page is part of the flow.
     */
    private boolean formComplete = false;

    /**
     * Read from is_reverse_enroll_enabled in onCreate. Several page tests read that resource again
     * directly, and since the shown code assigns this field only there, the two agree.
     */
    private boolean hasPassword = false;

    /**
     * Set from the "ISFB" intent extra. In this flow a found but unregistered card is submitted at
     * once, and page 1 with no second page submits instead of moving on.
     */
    private boolean isAlternateFlow = false;

    boolean dataLoaded = false;

    String[] dateParts = new String[4];

    /**
     * Read by showPage, onBackPressed and GuestAuthTask to pick button text and bubble indexes;
     * only its size and whether it holds "1" or "2" matter.
     */
    List<String> missingFields = new ArrayList<>();

    private int selectedPage = -1;

    private boolean facebookSignInEnabled = false;

    boolean fieldFocused = false;

    private boolean datePickerShowing = false;

    /**
     * Set to the entered card number when a found but unregistered card sends the user to the
     * password page.
     */
    private String pendingMessage = "";

    /**
     * Server-side errors keyed by field name, such as "username" to "username_exists"; the value
     * is a string resource name that showFieldErrors looks up. clearFieldError removes an entry,
     * and while any entry remains the page bubbles ignore clicks.
     */
    Map<String, String> fieldErrors = new HashMap<>();

    /**
     * Set by applyFieldErrors when a faulty field is on the first page; hasDuplicateError does the
     * same for the second. Only validateAndSubmit resets them, and while set, showPage(1) or
     * showPage(2) redisplays the stored errors.
     */
    boolean hasFieldErrors = false;

    boolean hasDuplicateError = false;

    MyFocusListener focusListener = new MyFocusListener();
    MyTouchListener touchListener = new MyTouchListener();

    /**
     * Checked in setupFavoriteStoreSpinner before stores are left unsorted; requestStores checks
     * the same two permissions by their literal names.
     */
    String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public boolean isGPSEnabled = false;
    String enrollOptionTwo = "";

    private boolean locationRequested = false;
    private boolean isPlayServicesReady = false;
    /**
     * Set from the "Add card" intent extra; when true, the page-3 rule fails, so the existing-card
     * page is left out of the flow.
     */
    private boolean isReverseEnrolling = false;

    /**
     * Attached to the card number, password and confirm password fields, so an edit to any of them
     * re-evaluates all three buttons. emailValue and verifyEmailValue read the password and
     * confirmation fields; passwordValue reads the card number field.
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
            String emailValue = passwordEditText.getText().toString().trim();
            String verifyEmailValue = confirmPasswordEditText.getText().toString().trim();
            String passwordValue = cardNumberEditText.getText().toString().trim();

            // Register is enabled only when both password fields are non-empty and equal after
            // trimming: "abc" and "abc " match, "abc" and "abd" do not, and two empty fields keep
            // it disabled.
            if (emailValue.equals("") || verifyEmailValue.equals("") || !emailValue.equals(verifyEmailValue)) {
                registerButton.setEnabled(false);
                registerButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
            } else {
                registerButton.setEnabled(true);
                registerButton.setBackgroundResource(R.drawable.button_primary_color_bg);
            }

            // A card number enables the next button on the existing-card page; the skip button is
            // then hidden when hasPassword is false, or left visible but disabled when it is true.
            if (!passwordValue.equals("")) {
                plasticNextButton.setEnabled(true);
                plasticNextButton.setBackgroundResource(R.drawable.button_primary_color_bg);

                if (!hasPassword) {
                    skipButton.setVisibility(View.GONE);
                } else {
                    skipButton.setEnabled(false);
                    skipButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                }
            } else {
                // With no card number: without hasPassword both buttons are off and skip is
                // hidden; with it, skip becomes the active choice in the normal flow, while the
                // alternate flow disables skip and keeps next enabled even for an empty number.
                if (passwordValue.equals("")) {
                    skipButton.setVisibility(View.VISIBLE);
                    skipButton.setEnabled(false);

                    if (!hasPassword) {
                        skipButton.setVisibility(View.GONE);
                        plasticNextButton.setEnabled(false);
                        plasticNextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                    } else {
                        if (!isAlternateFlow) {
                            skipButton.setVisibility(View.VISIBLE);
                            skipButton.setEnabled(true);
                            skipButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                            plasticNextButton.setEnabled(false);
                            plasticNextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                        } else {
                            skipButton.setVisibility(View.VISIBLE);
                            skipButton.setEnabled(false);
                            plasticNextButton.setEnabled(true);
                            plasticNextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                        }
                    }
                }
            }
        }
    };

    // Closes the loading dialog of a finished task and runs the next queued task.
    static void dismissLoading(SignUpActivity activity) {
        // Closes confirmDialog in the dialog mode chosen in onCreate, otherwise the shared
        // progress dialog, which is set to null so the next task's onPreExecute creates a new one.
        if (activity.isStepTwoDone && activity.dialogEnabled) {
            activity.confirmDialog.dismiss();
        } else if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
        // Callers clear currentTask first; otherwise startNextTask sees a running task and leaves
        // the queue untouched.
        startNextTask(activity);
    }

    // Runs the next queued task when no task is currently running.
    static void startNextTask(SignUpActivity activity) {
        // poll removes the head of the queue, and execute runs its onPreExecute on this thread
        // before returning, so the new task's dialog is up by the time this returns.
        if (activity.currentTask == null && !activity.taskQueue.isEmpty()) {
            activity.currentTask = activity.taskQueue.poll();
            activity.currentTask.execute();
        }
    }

    /**
     * Shows the favorite-store spinner only when stores were loaded and "favoriteStore" appears in
     * a required or optional page list; otherwise hides its layout. The store names go to a new
     * adapter in store order; the name list is then sorted when location permission or GPS is
     * missing, and a prompt, marked "*" when the field is required, is inserted at position 0.
     */
    static void setupFavoriteStoreSpinner(SignUpActivity activity) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.favoriteStore);
        RelativeLayout favoriteStoreLayout = (RelativeLayout) activity.findViewById(R.id.favoriteStore_lay);
        if (activity.stores != null) {
            // The two required lists joined with a comma: "firstName,email" and "phone" give
            // "firstName,email,phone". The result is never null; two empty lists give ",", which
            // splits to no entries and leaves requiredList null, and an empty first list gives
            // ",phone", whose empty first entry matches no field.
            String requiredFields = activity.hiddenFieldsPrimary + "," + activity.hiddenFieldsSecondary;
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
            // Same parsing for the two optional lists; optionalList stays null when they split to
            // nothing.
            String optionalFields = activity.requiredFieldsPrimary + "," + activity.requiredFieldsSecondary;
            if (optionalFields != null && optionalFields.trim().length() > 0) {
                String[] optionalParts = optionalFields.split(",");
                if (optionalParts != null && optionalParts.length != 0) {
                    optionalList = new ArrayList<>();
                    for (int index = 0; index < optionalParts.length; index++) {
                        optionalList.add(optionalParts[index].trim());
                    }
                }
            }
            // Being named in either list is enough to show the spinner. Whether the prompt gets a
            // "*" is decided separately by AppUtil.getRequired.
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
                if (AppUtil.getRequired(activity, "favoriteStore")) {
                    requiredMark = "*";
                }
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // Stores the GPS provider state in isGPSEnabled as well as using it below to
                // decide on sorting.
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
                // The prompt goes in after sorting so it stays first. addMissingFavoriteStore
                // treats position 0 as no choice, and buildAccountFields finds no store whose name
                // equals the prompt text, so it sends no store.
                storeNames.add(0, activity.getString(R.string.favorite_store_spinner_default) + requiredMark);
                return;
            }
            // favoriteStore is in neither page list, so the field is hidden even though stores
            // were loaded.
            favoriteStoreLayout.setVisibility(View.GONE);
            return;
        }
        // No store list at all: a null result from either lookup task ends here and hides the
        // field.
        favoriteStoreLayout.setVisibility(View.GONE);
    }

    // Builds the perks list and the custom question views from the enrollment config, then picks the first page.
    static void setupCustomQuestions(SignUpActivity activity) {
        // Starts hidden and is made visible once any custom1 to custom6 field is met in the
        // config, even when that question itself is not listed for display.
        LinearLayout customQuestionsLayout = (LinearLayout) activity.findViewById(R.id.custom_questions_enroll_layout);
        customQuestionsLayout.setVisibility(View.GONE);
        if (activity.enrollmentConfig != null) {
            // Same required and optional list parsing as setupFavoriteStoreSpinner; a custom
            // question gets views only when its lower-case name is in one of the lists.
            String requiredFields = activity.hiddenFieldsPrimary + "," + activity.hiddenFieldsSecondary;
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
            String optionalFields = activity.requiredFieldsPrimary + "," + activity.requiredFieldsSecondary;
            if (optionalFields != null && optionalFields.trim().length() > 0) {
                String[] optionalParts = optionalFields.split(",");
                if (optionalParts != null && optionalParts.length != 0) {
                    optionalList = new ArrayList<>();
                    for (int index = 0; index < optionalParts.length; index++) {
                        optionalList.add(optionalParts[index].trim());
                    }
                }
            }
            // Fields are handled in config order, so perk rows and custom question views are added
            // in that order.
            for (EnrollmentConfigField field : activity.enrollmentConfig.getConfig()) {
                // Only a field named "perks" that is a selection field with type "multi-selection"
                // becomes the perks list; the cast assumes such a field is built as the
                // multi-selection class.
                if (field.getField().equalsIgnoreCase("perks") && field instanceof EnrollmentConfigSelectionField
                        && field.getType().equalsIgnoreCase("multi-selection")) {
                    EnrollmentConfigMultiSelectionField perksField = (EnrollmentConfigMultiSelectionField) field;
                    if (perksField != null && perksField.getValues() != null) {
                        activity.perksLabel.setText(perksField.getLabel());
                        // The perks label follows the list view's current visibility; it is not
                        // shown when the list is hidden.
                        if (activity.perksListView.getVisibility() == View.VISIBLE) {
                            activity.perksLabel.setVisibility(View.VISIBLE);
                        }
                        for (EnrollmentConfigSelectionFieldValues values : perksField.getValues()) {
                            PerksItem item = new PerksItem(values.getCode(), values.getLabel());
                            activity.perkItems.add(item);
                        }
                        // The adapter is created only when at least one perk exists, so an empty
                        // values array leaves the list with no adapter.
                        if (activity.perkItems.size() > 0) {
                            activity.perksAdapter = new PerksListViewAdapter(activity, R.layout.perks_item,
                                    activity.perkItems, "new");
                            activity.perksListView.setAdapter(activity.perksAdapter);
                        }
                    }
                }
                // Accepts custom1 to custom6 in any letter case. substring(6) drops the six
                // letters of "custom", so "Custom4" gives 4 and index 3; the catch skips a field
                // whose suffix does not parse.
                if (field.getField().equalsIgnoreCase("custom1") || field.getField().equalsIgnoreCase("custom2")
                        || field.getField().equalsIgnoreCase("custom3") || field.getField().equalsIgnoreCase("custom4")
                        || field.getField().equalsIgnoreCase("custom5") || field.getField().equalsIgnoreCase("custom6")) {
                    int questionNumber;
                    try {
                        questionNumber = Integer.parseInt(field.getField().substring(6));
                    } catch (Exception e) {
                        continue;
                    }
                    int index = questionNumber - 1;
                    // This membership test is case-sensitive on the lower-case name, so a config
                    // field "Custom2" needs "custom2" in a page list to get views.
                    boolean showField = requiredList != null && requiredList.contains("custom" + (index + 1));
                    if (optionalList != null && optionalList.contains("custom" + (index + 1))) {
                        showField = true;
                    }
                    // 10 dp in pixels, rounded to nearest: density 2.0 gives 20.5 truncated to 20,
                    // and 2.625 gives 26.75 truncated to 26.
                    int spacing = (int) (activity.getResources().getDisplayMetrics().density * 10.0F + 0.5F);
                    if (showField) {
                        // A selection question becomes a spinner inside a RelativeLayout, with a
                        // dropdown icon and an error label; the wrapper is added hidden under
                        // customSpinLayoutIds[index].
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
                            questionLayout.setId(customSpinLayoutIds[index]);
                            questionLayout.setLayoutParams(layoutParams);
                            Spinner spinner = new Spinner(activity);
                            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            spinner.setBackgroundResource(R.drawable.input_field_bg);
                            spinner.setId(CUSTOM_QUESTION_IDS[index]);
                            spinner.setBackgroundResource(R.drawable.input_field_bg);
                            truncate(selectionField.getLabel());
                            // Labels over 150 characters are cut by truncate. The first spinner
                            // entry is the prompt prefix, label and required mark, so the config's
                            // answers start at position 1.
                            activity.customQuestionLabel = truncate(selectionField.getLabel());
                            CustomArrayAdapter adapter = new CustomArrayAdapter(activity,
                                    R.layout.simple_spinner_item_loader);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item_loader);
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
                            // customQuestionAlert is overwritten for each question built, so
                            // afterwards the field refers to the last one; each alert also gets
                            // its own id from customQuestionAlertIds so it can be found by id.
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
                            // Kept so buildUserFields can send the chosen value's code rather than
                            // its label.
                            activity.selectionValuesById.put(CUSTOM_QUESTION_IDS[index], selectionField.getValues());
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
                            // Like customQuestionAlert, customEntryField ends up on the last entry
                            // question built; other code finds these inputs through
                            // CUSTOM_QUESTION_IDS instead.
                            activity.customEntryField = new EditText(activity);
                            RelativeLayout.LayoutParams entryParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            activity.customEntryField.setId(CUSTOM_QUESTION_IDS[index]);
                            activity.customEntryField.setTypeface(activity.secondaryTypeface);
                            String label = entryField.getLabel();
                            if (AppUtil.getRequired(activity, entryField.getField())) {
                                label = label + "*";
                            }
                            activity.customEntryField.setHint(label);
                            // A maximum of 0 or less leaves the input unlimited; a maximum of 40
                            // caps it at 40 characters through a LengthFilter.
                            if (entryField.getMaxLength() > 0L) {
                                InputFilter[] filters = {new InputFilter.LengthFilter(entryField.getMaxLength().intValue())};
                                activity.customEntryField.setFilters(filters);
                            }
                            activity.customEntryField.setBackgroundResource(R.drawable.input_field_bg);
                            activity.customEntryField.setPadding(spacing, spacing, spacing, spacing);
                            entryParams.setMargins(activity.basePadding, activity.basePadding, activity.basePadding,
                                    activity.basePadding);
                            activity.customEntryField.setLayoutParams(entryParams);
                            // The input starts hidden while its wrapper is added visible.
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
                    customQuestionsLayout.setVisibility(View.VISIBLE);
                }
            }
            // Chooses the first page: page 1 if it has fields, else page 2, else the existing-card
            // page when the page-3 rule holds, else the password page outside the alternate flow.
            // In the alternate flow with none of these, no page is shown here.
            if (!TextUtils.isEmpty(activity.enrollOptionOne)) {
                activity.showPage(1);
                activity.pageTitleTextView.setText(activity.getResources().getString(R.string.page_title_1));
                return;
            }
            if (!TextUtils.isEmpty(activity.enrollOptionTwo)) {
                activity.showPage(2);
                activity.pageTitleTextView.setText(activity.getResources().getString(R.string.page_title_2));
                return;
            }
            // Because hasPassword is read from is_reverse_enroll_enabled, the three alternatives
            // reduce to: not reverse-enrolling, and formComplete true or hasPassword false. For
            // example, formComplete false with hasPassword true fails, so the password page
            // follows.
            if (activity.formComplete && activity.hasPassword && !activity.isReverseEnrolling
                    || !activity.formComplete && !activity.hasPassword && !activity.isReverseEnrolling
                    || activity.formComplete && !activity.getResources().getBoolean(R.bool.is_reverse_enroll_enabled)
                    && !activity.isReverseEnrolling) {
                activity.showPage(3);
                return;
            }
            if (!activity.isAlternateFlow) {
                activity.showPage(4);
            }
        }
    }
	// field names shown on the first / second sign-up page
	TextView nextButton;
	private AsyncTask<?, ?, ?> storesTask;
	ListView perksListView;
	Location currentLocation;
	/**
	 * Holds signup_required_fields_firstpage as set in onCreate, and hiddenFieldsSecondary the
	 * second page's required list; the missing-field checks and checkScrollable read these.
	 */
	String hiddenFieldsPrimary;
	String hiddenFieldsSecondary;
	Spinner firstSpinner;
	Spinner secondSpinner;
	Spinner thirdSpinner;
	Spinner fourthSpinner;
	Spinner fifthSpinner;
	ImageView imageView;
	private List<PerksItem> perksItems = new ArrayList<PerksItem>();
	/**
	 * Set to false when setUpWebView builds a new WebView and to true once that view reports a
	 * finished page load.
	 */
	boolean webViewLoaded = false;
	/**
	 * Mirrors the page number each time showPage(int) selects page 1, 2, 3 or 4.
	 */
	private int currentPage2 = -1;

	/**
	 * Builds the account fields sent on sign-up: customer number, checked perks,
	 * favorite store and the linked external account, if any.
	 */
	static AccountFields buildAccountFields( SignUpActivity activity ) {
		AccountFields fields = new AccountFields();
		ArrayList<ExternalAccount> externalAccounts = new ArrayList<ExternalAccount>();
		ExternalAccount account = new ExternalAccount();
		// The customer number is read from its field regardless of which page shows it.
		fields.setCustomerNumber(AppUtil.getEditTextValue(activity, R.id.customerNumber));

		// Collect the perks the user checked
		int count = activity.perksListView.getCount();
		SparseBooleanArray checkedPositions = activity.perksListView.getCheckedItemPositions();
		List<Perk> perks = new ArrayList<Perk>();
		for( int i = 0; i < count; i++ ) {
			// Positions the list never recorded read as false, so only checked rows produce a
			// Perk.
			if( checkedPositions.get(i) ) {
				Perk perk = new Perk();
				// Perk codes must be numeric text; Long.parseLong throws NumberFormatException
				// otherwise. List position i must match perkItems index i.
				perk.setCode(Long.parseLong(activity.perkItems.get(i).getCode().trim()));
				perk.setLabel(activity.perkItems.get(i).getLabel().trim());
				perks.add(perk);
			}
		}
		fields.setPerks(perks);

		// Match the selected store name against the loaded stores
		fields.setFavoriteStore(null);
		// The store is found by the selected row's displayed text, compared without case; the
		// first store with that name wins, so with duplicate names the earlier one is sent. The
		// prompt row or an unmatched name leaves favoriteStore null. The loop assumes stores is
		// non-null whenever the spinner has a selected row.
		Spinner storeSpinner = (Spinner) activity.findViewById(R.id.favoriteStore);
		if( storeSpinner != null ) {
			TextView selectedView = (TextView) storeSpinner.getSelectedView();
			if( selectedView != null ) {
				String storeName = selectedView.getText().toString();
				if( !TextUtils.isEmpty(storeName) ) {
					for( Store store : activity.stores ) {
						String name = store.getName();
						if( name != null && name.equalsIgnoreCase(storeName) ) {
							fields.setFavoriteStore(store.getCode());
							break;
						}
					}
				}
			}
		}

		// An external account is attached only when a "user_ID" preference exists, built from that
		// id, the stored access token and the external_identifier string; otherwise an empty list
		// is sent.
		if( AppUtil.getStringToPrefs(activity.getApplicationContext(), "user_ID") != null ) {
			account.setAccessToken(AppUtil.getStringToPrefs(activity.getApplicationContext(), "user_AccessToken"));
			account.setAccountCode(AppUtil.getStringToPrefs(activity.getApplicationContext(), "user_ID"));
			account.setIntegration(activity.getResources().getString(R.string.external_identifier));
			externalAccounts.add(account);
		}
		fields.setExternalAccounts(externalAccounts);
		return fields;
	}

	/**
	 * Builds the uniqueness field list from the unique_fields string with the same helper maps and
	 * name lists validateAndSubmit uses; RegisterUserTask calls this from doInBackground.
	 */
	static List getUniqueFields( SignUpActivity activity ) {
		return AppUtil.uniqueFields(activity, R.string.unique_fields, activity.getDatePickerHelpers(),
				activity.getCheckBoxHelpers(), getSpinnerFieldNames(), getPhoneFieldNames(), false);
	}

	/**
	 * Replaces webView with a new one that has JavaScript and DOM storage on. Nothing is loaded
	 * here; OloAccessTokenTask later loads into whatever webView holds, and webViewLoaded turns
	 * true when that load finishes.
	 */
	static void setUpWebView( final SignUpActivity activity ) {
		activity.webView = new WebView(activity.getApplicationContext());
		activity.webView.getSettings().setJavaScriptEnabled(true);
		activity.webView.getSettings().setDomStorageEnabled(true);
		activity.webViewLoaded = false;
		activity.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished( WebView view, String url ) {
				super.onPageFinished(view, url);
				activity.webViewLoaded = true;
			}
		});
	}

	/**
	 * Shows one of the four pages by setting the visibility of the field, existing-card and
	 * password containers, records currentPage and currentPage2, and adjusts button text and the
	 * privacy line. Only page 4 sets the title here; showPage(String) and the callers set it
	 * otherwise. Any other number shows all three containers and leaves currentPage unchanged.
	 */
	@SuppressLint("ResourceAsColor")
	private void showPage( int page ) {
		int contentVisibility = View.VISIBLE;
		int existingCardVisibility = View.GONE;
		int finalPageVisibility;
		int nextButtonVisibility;

		// Both flags are cleared on every call; page 1 sets firstPageActive again and page 2 sets
		// isFirstRun.
		firstPageActive = false;
		isFirstRun = false;

		if( page == 1 ) {
			currentPage = 1;

			// Display required fields
			AppUtil.signUpDisplayFields(SignUpActivity.this, R.string.signup_required_fields_firstpage, true );
			AppUtil.signUpDisplayFields(SignUpActivity.this, R.string.signup_optional_fields_firstpage, false );

			// If there has been errors from the server on the fields when the user provided answers
			if( hasFieldErrors ) {
				showFieldErrors();
			}

			// hide fields
			AppUtil.hideFieldsInSignUp(SignUpActivity.this, R.string.signup_required_fields_secondpage, false );
			AppUtil.hideFieldsInSignUp(SignUpActivity.this, R.string.signup_optional_fields_secondpage, false );


			nextButton.setText(getString(R.string.next_button) );

			firstPageActive = true;
			currentPage2=1;
			// alternate flow with a password and reverse enrolling: keep "Next" and hide the hint label
			if( isAlternateFlow && !formComplete && hasPassword && isReverseEnrolling ) {

				nextButton.setText(getString(R.string.next_button));
				newNextButton.setText(getString(R.string.next_button));

				// The "scroll" preference, written by checkScrollable, tells which of the two
				// privacy lines belongs to the current layout.
				if(AppUtil.getBoolToPrefs(getApplicationContext(),"scroll"))
				{
					privacyPolicyTextNew.setVisibility(View.GONE);
				}
				else
				{
					privacyPolicyText.setVisibility(View.GONE);
				}
			}

			// Exactly one entry in missingFields turns both next buttons into Register and shows
			// whichever privacy line the "scroll" preference selects.
			if( missingFields.size() == 1 ) {
				nextButton.setText(getString(R.string.register_button));
				newNextButton.setText(getString(R.string.register_button));
				if(AppUtil.getBoolToPrefs(getApplicationContext(),"scroll"))
				{
					privacyPolicyTextNew.setVisibility(View.VISIBLE);
				}
				else
				{
					privacyPolicyText.setVisibility(View.VISIBLE);
				}
			}
			finalPageVisibility = View.GONE;
			nextButtonVisibility = View.VISIBLE;
		}

		else if( page == 2 ) {
			currentPage = 2;

			nextButton.setText(getString(R.string.next_button) );
			newNextButton.setText(getString(R.string.next_button));

			// Display required fields
			AppUtil.signUpDisplayFields(SignUpActivity.this, R.string.signup_required_fields_secondpage, true );
			AppUtil.signUpDisplayFields(SignUpActivity.this, R.string.signup_optional_fields_secondpage, false );


			// If there has been errors from the server on the fields when the user provided answers
			if( hasDuplicateError ) {
				showFieldErrors();
			}

			// hide fields
			AppUtil.hideFieldsInSignUp(SignUpActivity.this, R.string.signup_required_fields_firstpage, false );
			AppUtil.hideFieldsInSignUp(SignUpActivity.this, R.string.signup_optional_fields_firstpage, false );

			isFirstRun=true;
			currentPage2=2;
			// Under the same four conditions as on page 1, page 2 gets Register on both buttons
			// and shows the selected privacy line.
			if( isAlternateFlow && !formComplete && hasPassword && isReverseEnrolling ) {


				nextButton.setText(getString(R.string.register_button));
				newNextButton.setText(getString(R.string.register_button));

				if(AppUtil.getBoolToPrefs(getApplicationContext(),"scroll"))
				{
					privacyPolicyTextNew.setVisibility(View.VISIBLE);
				}
				else
				{
					privacyPolicyText.setVisibility(View.VISIBLE);
				}
			}
			finalPageVisibility = View.GONE;
			nextButtonVisibility = View.VISIBLE;
		}

		else if( page == 3 ) {
			currentPage = 3;
			// The existing-card page hides both next buttons and both privacy lines; its own
			// buttons are plasticNextButton and skipButton.
			nextButton.setVisibility(View.GONE);
			newNextButton.setVisibility(View.GONE);
			privacyPolicyText.setVisibility(View.GONE);
			privacyPolicyTextNew.setVisibility(View.GONE);

			currentPage2=3;

			// alternate flow: disable the back button and offer registering
			if( isAlternateFlow ) {
				skipButton.setEnabled( false );
				skipButton.setClickable(false );
				skipButton.setBackgroundResource( R.drawable.button_low_contrast_color_bg );
				plasticNextButton.setBackgroundResource( R.drawable.button_primary_color_bg );
				plasticNextButton.setText(getString(R.string.register_button));

				// In the alternate flow without hasPassword the register button stays disabled
				// until credentialsWatcher sees a card number.
				cardNumberPrivacyText.setVisibility(View.VISIBLE);
				if( !hasPassword ) {
					plasticNextButton.setBackgroundResource( R.drawable.button_low_contrast_color_bg );
					plasticNextButton.setEnabled( false );
				}
			}
			finalPageVisibility = View.GONE;
			contentVisibility = View.GONE;
			nextButtonVisibility = View.GONE;
			existingCardVisibility = View.VISIBLE;
		}

		else if( page == 4 ) {
			currentPage = 4;
			// Only newNextButton is hidden directly; nextButton is hidden through
			// nextButtonVisibility at the end.
			newNextButton.setVisibility(View.GONE);
			pageTitleTextView.setText(getString(R.string.page_title_4));

			currentPage2=4;
			finalPageVisibility = View.VISIBLE;
			contentVisibility = View.GONE;
			nextButtonVisibility = View.GONE;
		}

		else {
			// An unknown page number shows every container and the next button.
			finalPageVisibility = View.VISIBLE;
			nextButtonVisibility = View.VISIBLE;
			existingCardVisibility = View.VISIBLE;
		}

		// Applied last so each branch only chooses values: field pages show the field container,
		// page 3 the existing-card container and page 4 the password container.
		fieldParentLay.setVisibility(contentVisibility);
		existingCardParentLay.setVisibility(existingCardVisibility);
		passwordParentLay.setVisibility(finalPageVisibility);

		nextButton.setVisibility(nextButtonVisibility);

	}

	/**
	 * Starts loading stores: near the last known location when it is usable,
	 * otherwise without a location.
	 */
	static void requestStores( final SignUpActivity activity ) {
		// Used when Play services are not connected or a location permission is missing; it loads
		// the configured store group without any location.
		FallbackLookupTask task;
		if( activity.googleApiClient.isConnected() ) {
			if( ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0
					&& ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == 0 ) {
				// The listener is created once and reused, so repeated connects register the same
				// object, and onDestroy can remove it.
				if( activity.locationUpdateListener == null ) {
					activity.locationUpdateListener = new LocationListener() {
						@Override
						public void onLocationChanged( Location location ) {
							activity.currentLocation = location;
						}
					};
				}
				// Updates only refresh currentLocation; the lookup below uses the last known
				// location at this moment.
				LocationServices.FusedLocationApi.requestLocationUpdates(activity.googleApiClient, activity.locationRequest,
						activity.locationUpdateListener);
				try {
					activity.currentLocation = LocationServices.FusedLocationApi.getLastLocation(activity.googleApiClient);
					// Any latitude or longitude within 0.1 of zero counts as unusable and falls
					// back to loading all stores.
					if( activity.currentLocation != null && Math.abs(activity.currentLocation.getLatitude()) > 0.1
							&& Math.abs(activity.currentLocation.getLongitude()) > 0.1 ) {
						activity.storesTask = activity.new LocationLookupTask(activity.currentLocation).execute(new Location[0]);
						return;
					}
					activity.storesTask = activity.new FallbackLookupTask().execute(new Void[0]);
					return;
				} catch( SecurityException e ) {
					// With no task started, stores keeps its current value and the spinner is not
					// set up.
					e.printStackTrace();
					return;
				}
			}
			task = activity.new FallbackLookupTask();
		} else {
			task = activity.new FallbackLookupTask();
		}
		activity.storesTask = task.execute(new Void[0]);
	}

	/**
	 * Hides the error label of the given input and restores its normal look.
	 */
	static void clearFieldError( SignUpActivity activity, View view ) {
		int viewId = view.getId();
		// The view's id must be a resource id: getResourceEntryName throws
		// Resources.NotFoundException otherwise. For R.id.firstName the label looked up is
		// tv_firstName.
		String entryName = activity.getResources().getResourceEntryName(viewId);
		if( !TextUtils.isEmpty(entryName) ) {
			// Only views with a matching tv_ label are reset. Removing the entry from fieldErrors
			// lets the page bubbles react again once no entries remain.
			int labelId = activity.getResources().getIdentifier("tv_" + entryName, "id", activity.getPackageName());
			if( labelId > 0 ) {
				((TextView) activity.findViewById(labelId)).setVisibility(View.GONE);
				activity.fieldErrors.remove(entryName);
				if( view instanceof EditText ) {
					EditText editText = (EditText) view;
					editText.setTextColor(activity.getResources().getColor(R.color.text_select_color));
					editText.setTypeface(activity.secondaryTypeface);
				}
				view.setBackgroundResource(R.drawable.input_field_bg);
				// padding in dp converted to pixels
				int padding = (int) ((view instanceof Spinner ? 3 : 10) * activity.getResources().getDisplayMetrics().density
						+ 0.5F);
				// At density 3.0 a spinner gets (int) 9.5 = 9 px on each side and any other input
				// (int) 30.5 = 30 px.
				view.setPadding(padding, padding, padding, padding);
			}
		}
	}

	/**
	 * Stores the server's field errors and goes to the page holding the first faulty field.
	 */
	static void applyFieldErrors( SignUpActivity activity, Map<String, List<String>> errors ) {
		boolean hasSecondPageError = false;
		for( Map.Entry<String, List<String>> entry : errors.entrySet() ) {
			// The field is the second slash-separated segment of the key: "user/email" gives
			// "email". A key without a slash throws ArrayIndexOutOfBoundsException.
			String field = entry.getKey().split("/")[1];
			// When one field has several errors the last one wins, since each is put under the
			// same key.
			for( String error : entry.getValue() ) {
				// Username keeps only "username_exists"; any other username error becomes
				// "user_name_too_short", and any password error "password_too_short". These values
				// are string resource names read by showFieldErrors.
				if( field.equalsIgnoreCase("username") ) {
					if( error.equalsIgnoreCase("username_exists") )
						activity.fieldErrors.put(field, "username_exists");
					else
						activity.fieldErrors.put(field, "user_name_too_short");
				}
				else if( field.equalsIgnoreCase("password") ) {
					activity.fieldErrors.put(field, "password_too_short");
				}
				else {
					activity.fieldErrors.put(field, error);
				}
			}
			// Substring tests on the joined page strings: "email" is found in
			// "firstName,lastNameemail". A field on neither page leaves both flags as they were.
			if( activity.enrollOptionOne.contains(field) ) {
				activity.hasFieldErrors = true;
			}
			// A password error never sends the user back to page 2, even when password is listed
			// there.
			if( activity.enrollOptionTwo.contains(field) && !field.equalsIgnoreCase("password") ) {
				activity.hasDuplicateError = true;
				hasSecondPageError = true;
			}
		}
		// hasFieldErrors keeps its value from earlier responses until validateAndSubmit clears it,
		// so an earlier first-page error also leads to page 1 here.
		if( activity.hasFieldErrors ) {
			activity.showPage("1");
		}
		else if( hasSecondPageError ) {
			activity.showPage("2");
		}
		else {
			// Errors on fields outside both pages are shown on the page already open.
			activity.showFieldErrors();
		}
	}

	/**
	 * Updates page indicator bubble to show which page the user is on.
	 * @param currentPage Page number that is currently being shown.
	 */
	private void updatePageIndicator( String currentPage ) {
		// The argument is a zero-based bubble index, not a page key: "0" highlights the first
		// bubble. Non-numeric text throws NumberFormatException, and an index past the last bubble
		// leaves every bubble dim.
		int pageIndex = Integer.parseInt( currentPage );
		int totalChildCount = pageCountParentLay.getChildCount();

		for( int i = 0; i < totalChildCount; i++ ) {
			TextView bubble = (TextView) pageCountParentLay.getChildAt( i );
			if( pageIndex == i )
				bubble.setBackgroundResource( R.drawable.circle_bg_with_secondary_color );
			else
				bubble.setBackgroundResource( R.drawable.circle_bg_with_low_contrast_color );
		}
	}

	/**
	 * Checks if a "favoriteStore" option is displayed on the screen but not selected by the user
	 * @param errors
	 */
	private void addMissingFavoriteStore( List<String> errors ) {
		// Only the required lists count, so an optional favorite store is never reported, and the
		// spinner must also be visible.
		String hiddenFields = hiddenFieldsPrimary + ","	+ hiddenFieldsSecondary;
		if( hiddenFields != null && hiddenFields.trim().length() > 0 ) {
			String[] splittedHiddenFields = hiddenFields.split(",");
			List<String> modifiedHiddenFields = new ArrayList<String>();

			// Just make a new array list trimming white spaces.
			for (String value : splittedHiddenFields)
				modifiedHiddenFields.add(value.trim());

			View favstoreOptionView = findViewById( R.id.favoriteStore );
			if( favstoreOptionView != null ) {
				if( favstoreOptionView.getVisibility() != View.VISIBLE )
					return;
				if( favstoreOptionView instanceof Spinner ) {
					int position = ((Spinner) favstoreOptionView).getSelectedItemPosition();
					// Position 0 counts as unselected, the same as INVALID_POSITION, where nothing
					// is selected at all.
					if( (position == AdapterView.INVALID_POSITION || position == 0) && modifiedHiddenFields.contains("favoriteStore") )
						errors.add(getString(R.string.favorite_store));
				}
			}
		}
	}

	/**
	 * Shortens custom question labels before they go into a spinner prompt; null is returned
	 * unchanged.
	 */
	private static String truncate( String text ) {
		if( text != null ) {
			int length = text.length();
			// Text of up to 150 characters is returned as is. Longer text is cut to 150 plus "...",
			// so 200 characters give 153.
			if( length <= 150 )
				return text;
			return text.substring(0,150) + "...";
		}
		return text;
	}

	/**
	 * Enables the "Next" buttons only when every field listed in the given string resource has a value.
	 */
	static void updateNextButtonState( SignUpActivity activity, int fieldsResId ) {
		String fieldList = activity.getString(fieldsResId);
		if( !TextUtils.isEmpty(fieldList) && fieldList.trim().length() > 0 ) {
			String[] fieldNames = fieldList.split(",");
			for( int i = 0; i < fieldNames.length; i++ ) {
				// Only an entry that is exactly "dateOfBirth" before trimming is swapped for
				// birthmonth in birth-month mode, so an entry with a leading space stays as it is.
				if( fieldNames[i].equals("dateOfBirth") && activity.getResources().getBoolean(R.bool.is_birthmonth_enabled) ) {
					fieldNames[i] = fieldNames[i].replaceAll("dateOfBirth", "birthmonth");
				}
			}
			int answeredCount = 0;
			for( String value : fieldNames ) {
				String fieldName = value.trim();
				// A name with a layout id is checked by view type. Names that contain "custom" but
				// have an id, such as customerNumber, take this branch too.
				int viewId = activity.getResources().getIdentifier(fieldName, "id", activity.getPackageName());
				if( viewId != 0 ) {
					View view = activity.findViewById(viewId);
					// A listed field whose view is missing counts as unanswered. Other view types
					// count only when the view is a RewardsListView and the perks list's
					// checked-position array is non-empty.
					if( view == null )
						continue;
					if( view instanceof EditText ) {
						if( TextUtils.isEmpty(((EditText) view).getText().toString().trim()) )
							continue;
					}
					else if( view instanceof Spinner ) {
						// Position 0 is the prompt and -1 means no selection; both count as
						// unanswered.
						if( ((Spinner) view).getSelectedItemPosition() <= 0 )
							continue;
					}
					else if( view instanceof CheckBox ) {
						if( !((CheckBox) view).isChecked() )
							continue;
					}
					else if( !(view instanceof RewardsListView) || activity.perksListView.getCheckedItemPositions().size() <= 0 ) {
						continue;
					}
				}
				else {
					if( !fieldName.contains("custom") )
						continue;
					// custom question number is the last character of the field name
					int index = Integer.parseInt(String.valueOf(fieldName.charAt(fieldName.length() - 1))) - 1;
					// A trailing 0 gives -1 and is skipped as unanswered; a non-digit last
					// character throws NumberFormatException, and "custom7" gives index 6, past
					// the six ids.
					if( index < 0 )
						continue;
					View view = activity.findViewById(CUSTOM_QUESTION_IDS[index]);
					if( view instanceof EditText ) {
						if( TextUtils.isEmpty(((EditText) view).getText().toString()) )
							continue;
					}
					else if( !(view instanceof Spinner) || ((Spinner) view).getSelectedItemPosition() <= 0 ) {
						continue;
					}
				}
				answeredCount++;
			}
			// Every listed name must be answered: with three names and two answered, both buttons
			// turn low-contrast and unclickable. An empty list goes straight to the enabled state
			// below.
			if( answeredCount != fieldNames.length ) {
				activity.nextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
				activity.newNextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
				activity.nextButton.setClickable(false);
				activity.newNextButton.setClickable(false);
				return;
			}
		}
		activity.nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
		activity.newNextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
		activity.nextButton.setClickable(true);
		activity.newNextButton.setClickable(true);
	}

	/**
	 * Adds "Custom1" to "Custom6" to errors for each generated question that is required on either
	 * page and has no answer. Blank text, or a spinner left on its prompt, counts as no answer,
	 * and an optional question is never reported.
	 */
	private void addMissingCustomQuestions( List<String> errors ) {
		String hiddenFields = hiddenFieldsPrimary + ","	+ hiddenFieldsSecondary;

		if( hiddenFields != null && hiddenFields.trim().length() > 0 ) {
			String[] splittedHiddenFields = hiddenFields.split(",");
			List<String> modifiedHiddenFields = new ArrayList<String>();

			// Just make a new array list trimming white spaces.
			for (String value : splittedHiddenFields)
				modifiedHiddenFields.add(value.trim());

			for( int i = 0; i < CUSTOM_QUESTION_IDS.length; i++ ) {
				boolean isValueSelected = false;
				View favstoreOptionView = findViewById( CUSTOM_QUESTION_IDS[i] );
				if( favstoreOptionView != null ) {
					String paramKey = "custom" + (i+1);

					if( favstoreOptionView instanceof EditText ) {
						isValueSelected = AppUtil.getEditTextValue(SignUpActivity.this, CUSTOM_QUESTION_IDS[i]) != null && !AppUtil.getEditTextValue(SignUpActivity.this, CUSTOM_QUESTION_IDS[i]).trim().equals("");
					}
					else if( favstoreOptionView instanceof Spinner ) {
						int position = ((Spinner) favstoreOptionView).getSelectedItemPosition();
						if( (position == AdapterView.INVALID_POSITION || position == 0) )
							isValueSelected = false;
						else
							isValueSelected = true;
					}

					if( ( modifiedHiddenFields.contains( paramKey ) && !isValueSelected ) )
						errors.add( "Custom" + ( i + 1 ) );
				}
			}
		}
	}

    InputStream secondaryFontStream;
    // page number indicator
    TextView pageIndicator;
    TextView passwordHintAnswerLabel;
    TextView customerNumberLabel;
    TextView printedCardNumberLabel;
    TextView privacyPolicyText;
    TextView privacyPolicyTextNew;
    TextView cardNumberPrivacyText;
    TextView passwordPrivacyText;
    TextView stateProvinceLabel;
    private String activityTag;

    /**
     * Replaced with an empty queue when the privacy button is used; startNextTask reads taskQueue,
     * not this one.
     */
    private WorkQueue<AsyncTask<?, ?, ?>> workQueue;

    // for new enroll flow
    private RelativeLayout passwordParentLay;
    private RelativeLayout existingCardParentLay;
    private LinearLayout fieldParentLay;
    private TextView plasticNextButton;
    private TextView registerButton;
    private TextView existingCardText;

    String birthMonth;
    private LinearLayout pageCountParentLay;
    private TextView pageTitleTextView;
    private AsyncTask<?, ?, ?> loaderTask;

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

    private EditText cardNumberEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private RelativeLayout cardNumberLayout;
    private TextView skipButton;
    private LinearLayout parentLay;
    private EditText registrationCodeEditText;

    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private String primaryFont;
    private String secondaryFont;
    private String headerFont;

    // form validation
    boolean formValidated;
    Spinner countrySpinner;
    Spinner passwordHintQuestionSpinner;
    Spinner favoriteStoreSpinner;

    // for formatting fields
    int iconPadding;

    ImageView salutationIcon;
    ImageView stateProvinceIcon;
    ImageView countryIcon;
    ImageView passwordHintQuestionIcon;
    ImageView favoriteStoreIcon;
    ScrollView scrollView;
    TextView newNextButton;
    InputStream primaryFontStream;

    private List<Store> favoriteStores = new ArrayList<>();
    int currentFormPage = 0;

    /**
     * When true, pageKeys has no "4", the skip button does nothing, and the existing-card button
     * submits the form when no number is typed.
     */
    private boolean noPasswordPage = false;
    /**
     * Keys of the pages in this flow in order, each one of "1" to "4". Every page bubble carries
     * one as its tag, and some handlers pick bubble indexes from the list's size.
     */
    List<String> pageKeys = new ArrayList<>();
    boolean dateFieldFocused = false;
    private boolean anniversaryDialogShown = false;
    /**
     * Compared with the entered card number on the existing-card page; an equal number goes
     * straight to the password page without a new lookup.
     */
    private String pxNumber = "";

    /**
     * Wires the form once from onCreate. It starts the Play services client, whose callbacks run
     * requestStores, and EnrollmentConfigTask; then it finds and sizes views, attaches listeners,
     * fills fields from stored profile preferences, builds pageKeys and the page bubbles, and
     * applies fonts. Margins come from screenWidth and screenHeight, so initializeActivityDefaults
     * must run first.
     */
    private void setupViews() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 10 seconds
        locationRequest.setInterval(10000L);
        // Set the fastest update interval to 2 seconds
        locationRequest.setFastestInterval(2000L);

        // Built once per activity. Connecting leads to onConnected or onConnectionFailed, and both
        // run requestStores, so a store lookup starts either way.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public final void onConnected(Bundle bundle) {
                            requestStores(SignUpActivity.this);
                        }

                        @Override
                        public final void onConnectionSuspended(int cause) {
                            // A suspended connection reconnects, which runs onConnected and
                            // requestStores again.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public final void onConnectionFailed(
                                ConnectionResult result) {
                            requestStores(SignUpActivity.this);
                        }
                    }).addApi(LocationServices.API).build();

            googleApiClient.connect();

        }

        // The drawer is locked closed so the side menu cannot open during sign-up.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Started before the views below are assigned. Its onPreExecute runs now, but
        // onPostExecute is delivered on this thread after onCreate returns, so
        // setupCustomQuestions sees every view set here.
        loaderTask = new EnrollmentConfigTask().execute();
        pageCountParentLay = (LinearLayout) findViewById(R.id.pageCountParentLay);
        titleParentLay = (LinearLayout) findViewById(R.id.titleParentLay);
        pageTitleTextView = (TextView) findViewById(R.id.pageTitleTextView);
        String titleColour= getResources().getString(R.string.regestration_title_color);
        // A non-empty regestration_title_color must be a color string Color.parseColor accepts, or
        // it throws IllegalArgumentException.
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

        // showPage switches between these three containers to show one page at a time.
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
        // For a 1080 x 1920 screen, mar4 = (int) 16.52 = 16 and mar5 = (int) 17.09 = 17 pixels;
        // later margins are small multiples of these two values.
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
        // Link text over 50 characters is cut to 50 plus "...", so 60 characters show as 53; the
        // whole text then becomes one clickable span.
        if (privacyString.length() > 50) {
            privacyString = privacyString.substring(0, 50) + "...";
        }
        SpannableString ss = new SpannableString(privacyString);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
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
        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // isOloEnabled chooses the label color rather than the low-contrast color for the link
        // text.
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
        // LinkMovementMethod makes the clickable span respond to taps inside these text views.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyTextNew.setMovementMethod(LinkMovementMethod.getInstance());
        cardNumberPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        passwordPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // enroll new ui
        nextButton.setOnClickListener(this);
        newNextButton.setOnClickListener(this);
        registrationCodeEditText = (EditText) findViewById(R.id.registrationCode);
        registrationCodeEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                clearFieldError(SignUpActivity.this, view);
                return false;
            }
        });

        // Existing-card button. With noPasswordPage, an empty number submits the form and any
        // other number is looked up; without it, an empty number does nothing here.
        plasticNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                String number = cardNumberEditText.getText().toString().trim();

                if (noPasswordPage) {
                    if (TextUtils.isEmpty(number)) {
                        validateAndSubmit();
                    } else {
                        authenticateGuest(SignUpActivity.this);
                    }
                } else {
                    if (!TextUtils.isEmpty(number)) {
                        // An unchanged number skips the lookup. A different number, once pxNumber
                        // is set, first drops the stored identity and clears the registration
                        // code, then looks the card up again; while pxNumber is empty, any
                        // non-empty number is looked up.
                        if (pxNumber.equalsIgnoreCase(number)) {
                            // the entered number matches the returned PX number
                            if(pageKeys.contains("2")){
                                updatePageIndicator("3");
                            } else {
                                updatePageIndicator("2");
                            }
                            showPage(4);

                        } else {
                            if (!TextUtils.isEmpty(pxNumber)) {
                                AppUtil.sPxAPI.deleteIdentity(SignUpActivity.this);
                                registrationCodeEditText.setVisibility(View.GONE);
                                registrationCodeEditText.setText("");
                            }
                            authenticateGuest(SignUpActivity.this);
                        }
                    }
                }
            }
        });
        // Submits only when both password fields have text; credentialsWatcher keeps the button
        // disabled until they also match.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                String password = passwordEditText.getText().toString().trim();
                String confirmPassword = confirmPasswordEditText.getText().toString().trim();

                if (!password.equals(""))
                    if (!confirmPassword.equals("")) {
                        validateAndSubmit();
                    }
            }
        });

        perksListView = (ListView) findViewById(R.id.perks);
        // Several perks can be checked at once.
        perksListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        checkedPerks = new SparseBooleanArray();


        // Recolors only the clicked row's label according to its checked state; the loop acts only
        // when k equals the clicked position i.
        perksListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> adapterview, View view,
                                          int i, long l) {
                TextView perkTextView = (TextView) view.findViewById(R.id
                        .perkLabel);
                int j = perksListView.getCount();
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

        // Opening the privacy page cancels a running configuration load and replaces workQueue.
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // cancel the task updating the fields
                if (loaderTask != null) {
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
                if (anniversaryDialogShown)
                    dismissDialog(R.id.anniversaryDate);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    showDialog(R.id.dateOfBirth);
                }

            }
        });

        dateOfBirthEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // On release the field stops taking focus and opens its picker dialog, and the
                // keyboard is hidden, so the date is picked rather than typed.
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


                if(event.getAction() == MotionEvent.ACTION_UP) {
                    anniversaryDateEditText.setFocusable(false);
                    anniversaryDateEditText.setCursorVisible(false);
                    showDialog(R.id.anniversaryDate);

                    AppUtil.hideKeyboard(anniversaryDateEditText, SignUpActivity.this);
                }
                return false;
            }
        });

        // Each spinner gets a prompt first entry from its label string; code elsewhere in this
        // class treats position 0 as no answer.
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

        // Orders the field rows inside fieldParentLay by field_order, with the two date fields
        // named separately.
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
        // Fields are prefilled from stored profile preferences when present; each preference key
        // fills one field.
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

        dateOfBirthEditText.setOnFocusChangeListener(focusListener);   //Setting Focus Listener on DOB
        relParams = (RelativeLayout.LayoutParams) dateOfBirthEditText.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);

        String dobFromPreference= AppUtil.getStringToPrefs(this, "user_Birthday");
        if(!TextUtils.isEmpty(dobFromPreference)){
            dateOfBirthEditText.setText(dobFromPreference);
        }

        RelativeLayout relLaUserName = (RelativeLayout) findViewById(R.id.username_lay);
        // The username row is hidden when the email serves as the username; buildUserFields then
        // sends the email as the username.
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


        // The fax field gets the platform phone-number formatter; phone and mobile use the custom
        // watchers chosen further down.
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

                if (!TextUtils.isEmpty(AppUtil.getSpinnerEntryWithDummyFirstEntry(
                        SignUpActivity.this, R.id.stateProvince))) {
                    String stateFipsCode = AppUtil.getSpinnerEntryWithDummyFirstEntry(
                            SignUpActivity.this, R.id.stateProvince);
                    // When stores are filtered by state, each selection with a non-empty state
                    // code clears favoriteStores and reloads the favorite stores for that state.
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

                // An empty entry leaves birthMonth unchanged, so it keeps the last non-empty
                // selection.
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
        // Ticking opt-in rechecks the required fields of the current field page, since the
        // checkbox can be one of them.
        optInCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (currentPage == 1) {
                    updateNextButtonState(SignUpActivity.this, R.string.signup_required_fields_firstpage);
                } else if (currentPage == 2) {
                    updateNextButtonState(SignUpActivity.this, R.string.signup_required_fields_secondpage);
                }
            }
        });
        relParams = (RelativeLayout.LayoutParams) optInCheckBox.getLayoutParams();
        relParams.setMargins(mar4 * 2, mar4, mar4 * 2, mar4);
        String digitcount = getResources().getString(R.string.NumberOfDigitsForPhone);
        // An empty NumberOfDigitsForPhone gives null; any other value must be an integer or
        // Integer.valueOf throws NumberFormatException.
        phoneDigitCount = (digitcount.equals("")) ? null : Integer.valueOf(getResources().getString(R.string
                .NumberOfDigitsForPhone));

        // A digit count other than 14 selects CustomTextWatcher; no count, or exactly 14, selects
        // CustomPhoneNumberFormattingTextWatcher.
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
        // The length filter equals the digit count, or 14 characters when no count is set.
        if (phoneDigitCount != null) {
            phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneDigitCount)});
            mobilePhoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneDigitCount)});
        } else {
            phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
            mobilePhoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        }

        existingCardText = (TextView) findViewById(R.id.txtExistingCard);

        // Uses the theme color for the existing-card text unless that color equals transparent,
        // and then falls back to high_contrast_color.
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
        // The watcher goes on all three credential fields so the button states follow any of them.
        cardNumberEditText.addTextChangedListener(credentialsWatcher);
        cardNumberEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                clearFieldError(SignUpActivity.this, view);
                return false;
            }
        });

        passwordEditText.addTextChangedListener(credentialsWatcher);
        passwordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                clearFieldError(SignUpActivity.this, view);
                return false;
            }
        });
        confirmPasswordEditText.addTextChangedListener(credentialsWatcher);

        // Pan mode shifts the window to keep the focused field in view instead of resizing the
        // layout.
        if (cardNumberEditText.isFocusable() || cardNumberEditText.isClickable() || cardNumberEditText.isFocused()
                || cardNumberEditText.isFocusableInTouchMode())
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // pageKeys gets "1" and "2" for field pages that have fields, "3" under the same page-3
        // rule setupCustomQuestions uses, and "4" unless noPasswordPage. With no first-page fields
        // and the existing-card page included, it is ["2","3","4"].
        if (!TextUtils.isEmpty(enrollOptionOne)) {
            pageKeys.add("1");
        }
        if (!TextUtils.isEmpty(enrollOptionTwo)) {
            pageKeys.add("2");
        }
        if ((formComplete && hasPassword && !isReverseEnrolling) || (!formComplete && !hasPassword && !isReverseEnrolling) || formComplete
                && !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !isReverseEnrolling) {
            pageKeys.add("3");
        }
        if (!noPasswordPage) {
            pageKeys.add("4");
        }
        skipButton = (TextView) findViewById(R.id.skip);
        // Skip jumps to the password page; with three pages in the flow the password bubble is
        // index 2, otherwise index 3. The registration code is hidden and cleared.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!noPasswordPage) {
                    // skip to the password page
                    if(pageKeys.size()==3){
                        updatePageIndicator("2");
                    }else{
                        updatePageIndicator("3");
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
        // One bubble per page key: its text is the 1-based position and its tag the page key, so
        // with keys ["2","3","4"] the bubble showing 2 is tagged "3". The first bubble starts
        // highlighted and sets currentPage to 1.
        for (String key : pageKeys) {
            index++;
            pageNumberFrom1++;
            pageIndicator = new TextView(this);

            AssetManager assetManager = getResources().getAssets();
            String secondaryFontName = getResources().getString(R.string.secondary_font);

            if (!TextUtils.isEmpty(secondaryFontName)) {
                try {
                    // The stream is opened only to check that the font asset exists and is closed
                    // at once; a missing asset throws and the bubble keeps the default font.
                    secondaryFontStream = assetManager.open(secondaryFontName);
                    if (secondaryFontStream != null) {
                        secondaryFontStream.close();
                        if (secondaryTypeface == null) {
                            secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFontName);
                        }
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
                pageIndicator.setBackgroundResource(R.drawable.circle_bg_with_secondary_color);
                // current page number
                currentPage = 1;

            } else {
                pageIndicator.setBackgroundResource(R.drawable.circle_bg_with_low_contrast_color);

            }
            pageIndicator.setGravity(0x11);
            params.setMargins(mar4 * 4, 0, 0, 0);
            pageIndicator.setTextSize(12);
            pageIndicator.setTag(key);
            pageIndicator.setTextColor(ContextCompat.getColor(this, R.color.white));

            pageIndicator.setLayoutParams(params);
            pageIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Bubbles ignore clicks while any field error is recorded.
                    if (fieldErrors.size() == 0) {
                        String pageNumber = (String) view.getTag();
                        // The tag's page key is compared with currentPage, so a bubble only moves
                        // backwards; tapping the current or a later page does nothing.
                        int pageToScrollToFrom1 = Integer.parseInt(pageNumber);
                        boolean toContinue = true;
                        // only go back to an earlier page
                        if (pageToScrollToFrom1 < currentPage) {
                            if (pageNumber.equalsIgnoreCase("1")) {
                                showPage(pageToScrollToFrom1);
                                currentPage = 1;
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
                                    child.setBackgroundResource(pageNumber.equals(child.getTag())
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

        // Acts only when exactly one of formComplete and hasPassword is true: hasPassword alone
        // shows skip, formComplete alone hides it.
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
        // Fonts are applied only when the asset opens; any failure is logged and the views keep
        // the platform fonts.
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                primaryFontStream = assetManager.open(primaryFont);
                if (primaryFontStream != null) {
                    primaryFontStream.close();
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
                    secondaryFontStream.close();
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
            // The header font and label color apply only when isOloEnabled is set, and they
            // override the primary font on the title and buttons.
            if (!TextUtils.isEmpty(headerFont)) {
                try {
                    headerFontStream = assetManager.open(headerFont);
                    if (headerFontStream != null) {
                        headerFontStream.close();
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

        // Opt-in starts checked only when is_default_email_optin_checked is true and "optIn"
        // occurs in one of the page lists.
        if (getResources().getBoolean(R.bool.is_default_email_optin_checked)) {
            if((enrollOptionOne+","+enrollOptionTwo).contains("optIn")){
                optInCheckBox.setChecked(true);
            }
        }
    }


    /**
     * Date string mapped from birthMonth in buildUserFields; it keeps its previous value when
     * birthMonth matches none of the twelve names.
     */
    String birthDateValue;

    boolean isEditing;

    String[] fieldErrors2 = new String[4];

    private String errorText;

    /**
     * Entry point by page key: shows the page, sets its title and highlights the bubble at key
     * minus one, so "3" highlights index 2. Only "1" to "4" are handled; other text ends in
     * NumberFormatException.
     */
    private void showPage(String pageNumber) {
        String newPage = "";
        if (pageNumber.equalsIgnoreCase("1")) {
            newPage = "0";
            nextButton.setText(getString(R.string.next_button));
            pageTitleTextView
                    .setText(getString(R.string.page_title_1));
        } else if (pageNumber.equalsIgnoreCase("2")) {
            newPage = "1";
            pageTitleTextView
                    .setText(getString(R.string.page_title_2));
        } else if (pageNumber.equalsIgnoreCase("3")) {
            newPage = "2";
            pageTitleTextView
                    .setText(getString(R.string.page_title_3));
        } else if (pageNumber.equalsIgnoreCase("4")) {
            newPage = "3";
            pageTitleTextView
                    .setText(getString(R.string.page_title_4));
        }
        int pageNum = Integer.parseInt(pageNumber);
        showPage(pageNum);
        updatePageIndicator(newPage);
    }

    private void validateAndSubmit() {
        // Marks the coming errors as not from the API, so showFieldErrors prefixes messages with
        // the field name.
        AppUtil.saveBoolToPrefs(this, "fromapi", false);
        String hiddenFields = hiddenFieldsPrimary + "," + hiddenFieldsSecondary;
        Map<String, DatePickerHelper> datePickerMap = getDatePickerHelpers();
        Map<String, CheckBoxHelper> checkBoxMap = getCheckBoxHelpers();
        List<String> spinnerFields = getSpinnerFieldNames();
        List<String> phoneFields = getPhoneFieldNames();
        List<String> customFields = new ArrayList<String>();
        customFields.add("perks");

        List<String> fieldNames = AppUtil.signUpRequiredFields(this,
                hiddenFields, datePickerMap, checkBoxMap, spinnerFields,
                phoneFields, customFields);

        // With the email used as username, a missing "Username" entry is dropped because the email
        // is sent in its place.
        if (getResources().getBoolean(R.bool.is_email_as_username_enabled)) {
            if (fieldNames.contains("Username")) {
                fieldNames.remove("Username");
            }

        }
        addMissingCustomQuestions(fieldNames);
        addMissingFavoriteStore(fieldNames);
        boolean hasError = false;
        if (fieldNames.size() > 0) {
            hasError = true;
            Boolean first = false;
            StringBuilder missingFieldsBuilder = new StringBuilder();
            missingFieldsBuilder.append(getString(R.string.required_fields_text));
            for (String s : fieldNames) {
                missingFieldsBuilder.append("\n").append(s);
                // Page 1 is chosen if any missing entry is a substring of the first-page string,
                // else page 2; for example a missing "email" with "firstName,lastNameemail"
                // selects page 1.
                if (enrollOptionOne.contains(s)) {
                    first = true;
                }
            }

            if (first) {
                showPage("1");
            } else {
                showPage("2");
            }
            AppUtil.showToast(this, missingFieldsBuilder.toString(), true);
        }

        // Before submitting, every server error shown earlier is cleared along with the two page
        // flags, so the bubbles respond again.
        if (!hasError) {
            if (fieldErrors != null) {
                for (Map.Entry<String, String> entry : fieldErrors.entrySet()) {
                    String fieldName = entry.getKey();
                    String labelName = "tv_" + fieldName;

                    String packageName = getPackageName();
                    int labelId = getResources().getIdentifier(labelName, "id", packageName);
                    int fieldId = getResources().getIdentifier(fieldName, "id", packageName);
                    TextView text = (TextView) findViewById(labelId);
                    View et = findViewById(fieldId);
                    if (et != null && text != null) {
                        et.setBackgroundResource(R.drawable.input_field_bg);
                        text.setVisibility(View.GONE);
                    }
                }
                fieldErrors.clear();
                hasFieldErrors = false;
                hasDuplicateError = false;
            }

            // Started directly rather than through taskQueue; currentTask holds it until its
            // callbacks run.
            RegisterUserTask task = new RegisterUserTask();
            currentTask = task.execute();
        }

    }

    // Requires a value in the password field before starting the guest authentication task.
    static void authenticateGuest(SignUpActivity activity) {
        GuestAuthenticationFields fields = new GuestAuthenticationFields();
        // Username and password go into the lookup only when a username was typed.
        if (activity.usernameEditText.getText().toString().trim().length() > 0) {
            fields.setUsername(AppUtil.getEditTextValue(activity, R.id.username));
            fields.setPassword(AppUtil.getEditTextValue(activity, R.id.password));
        }
        fields.setPrintedCardNumber(AppUtil.getEditTextValue(activity, R.id.printedCardNumber));
        fields.setRegistrationCode(AppUtil.getEditTextValue(activity, R.id.registrationCode));
        // The lookup needs a card number; with an empty one, valid_edit_text_required is shown and
        // nothing starts.
        if (activity.cardNumberEditText.getText().toString().trim().length() > 0) {
            activity.currentTask = activity.new GuestAuthTask(fields).execute();
            return;
        }
        AppUtil.showToast(activity, activity.getString(R.string.valid_edit_text_required), false);
    }

    /**
     * Counts only digits: "1234-5678" has 8 and passes when phoneDigitCount is 8, while "123-456"
     * fails; an empty field passes. On failure it shows phonenumber_too_short in phoneLabel and
     * marks the field. phoneDigitCount must be non-null, which holds where onClick calls it.
     */
    private boolean validatePhone() {
        boolean fine = true;
        String phoneNumber = (phoneEditText.getText().toString());
        if ((!(TextUtils.isEmpty(phoneNumber)))) {
            String phoneNum = phoneNumber.replaceAll("[^0-9]", "");
            if (phoneNum.length() != phoneDigitCount.intValue()) {
                fine = false;
                phoneLabel
                        .setText(getResources().getString(R.string.phonenumber_too_short));
                phoneLabel.setVisibility(View.VISIBLE);
                phoneEditText
                        .setBackgroundResource(R.drawable.input_field_error_bg);
                phoneEditText.setTextColor(getResources().getColor(
                        R.color.high_contrast_color));
                phoneEditText.setTypeface(secondaryTypeface);
            }
        }
        return fine;
    }

    /**
     * Same rule as validatePhone, applied to the mobile field, with the error shown in
     * mobilePhoneLabel.
     */
    private boolean validateMobilePhone() {
        boolean fine = true;
        String phoneNumber = (mobilePhoneEditText.getText().toString());
        if ((!(TextUtils.isEmpty(phoneNumber)))) {
            String phoneNum = phoneNumber.replaceAll("[^0-9]", "");
            if (phoneNum.length() != phoneDigitCount.intValue()) {
                fine = false;
                mobilePhoneLabel
                        .setText(getResources().getString(R.string.mobilephone_too_short));
                mobilePhoneLabel.setVisibility(View.VISIBLE);
                mobilePhoneEditText
                        .setBackgroundResource(R.drawable.input_field_error_bg);
                mobilePhoneEditText.setTextColor(getResources().getColor(
                        R.color.high_contrast_color));
                mobilePhoneEditText.setTypeface(secondaryTypeface);
            }
        }
        return fine;
    }

    /**
     * Collects every form value into UserFields for RegisterUserTask. It runs in that task's
     * onPreExecute on the UI thread because it reads the views.
     */
    private UserFields buildUserFields() {
        UserFields fields = new UserFields();
        boolean optin = optInCheckBox.isChecked();
        fields.setOptIn((optin) ? true : false);
        fields.setSalutation(AppUtil.getSpinnerEntryWithDummyFirstEntry(this,
                R.id.salutation));
        fields.setFirstName(AppUtil.getEditTextValue(this, R.id.firstName));
        fields.setLastName(AppUtil.getEditTextValue(this, R.id.lastName));
        fields.setEmail(AppUtil.getEditTextValue(this, R.id.email));
        fields.setPhone(AppUtil.getPhoneValue(this, R.id.phone));
        fields.setFax(AppUtil.getPhoneValue(this, R.id.fax));
        fields.setMobilePhone(AppUtil.getPhoneValue(this, R.id.mobilePhone));
        // In birth-month mode only birthMonth matters, and with no month chosen no date is sent;
        // otherwise the birth-date picker's value is used.
        if (birthMonthEnabled) {
            if (birthMonth != null) {
                // Only the birth month is collected; it is mapped to a fixed date.
                if (birthMonth.equals("January")) {
                    birthDateValue = "1923-12-31";
                } else if (birthMonth.equals("February")) {
                    birthDateValue = "1924-01-31";
                } else if (birthMonth.equals("March")) {
                    birthDateValue = "1924-02-29";
                } else if (birthMonth.equals("April")) {
                    birthDateValue = "1924-03-31";
                } else if (birthMonth.equals("May")) {
                    birthDateValue = "1924-04-30";
                } else if (birthMonth.equals("June")) {
                    birthDateValue = "1924-05-31";
                } else if (birthMonth.equals("July")) {
                    birthDateValue = "1924-06-30";
                } else if (birthMonth.equals("August")) {
                    birthDateValue = "1924-07-31";
                } else if (birthMonth.equals("September")) {
                    birthDateValue = "1924-08-31";
                } else if (birthMonth.equals("October")) {
                    birthDateValue = "1924-09-30";
                } else if (birthMonth.equals("November")) {
                    birthDateValue = "1924-10-31";
                } else if (birthMonth.equals("December")) {
                    birthDateValue = "1924-11-30";
                }

                // Each mapped string is the last day of the month before the chosen one, for
                // example April gives 1924-03-31. A month outside the twelve English names leaves
                // birthDateValue from an earlier call.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = sdf.parse(birthDateValue);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // java.sql.Date keeps the parsed instant, which is midnight of that day in the
                // device time zone.
                fields.setDateOfBirth(new java.sql.Date(date.getTime()));
            } else {
                fields.setDateOfBirth(null);
            }
        } else {
            fields.setDateOfBirth(dateOfBirthPicker.asDate());
        }

        fields.setAnniversaryDate(anniversaryDatePicker.asDate());
        fields.setCompanyName(AppUtil.getEditTextValue(this, R.id.companyName));
        fields.setAddress1(AppUtil.getEditTextValue(this, R.id.address1));
        fields.setAddress2(AppUtil.getEditTextValue(this, R.id.address2));
        fields.setCity(AppUtil.getEditTextValue(this, R.id.city));
        fields.setStateProvince(AppUtil.getSpinnerEntryWithDummyFirstEntry(
                this, R.id.stateProvince));
        fields.setPostalCode(AppUtil.getEditTextValue(this, R.id.postalCode));
        fields.setCountry(AppUtil.getSpinnerEntryWithDummyFirstEntry(this,
                R.id.country));

        boolean isemailbeused = getResources().getBoolean(
                R.bool.is_email_as_username_enabled);
        String userName;
        // The email becomes the username when that option is on or the username field is empty.
        if (isemailbeused
                || TextUtils.isEmpty(AppUtil.getEditTextValue(this,
                        R.id.username))) {
            userName = AppUtil.getEditTextValue(this, R.id.email);
        } else {
            userName = AppUtil.getEditTextValue(this, R.id.username);
        }

        fields.setUsername(userName);
        fields.setPassword(AppUtil.getEditTextValue(this, R.id.password));
        fields.setPasswordHintQuestion(AppUtil
                .getSpinnerEntryWithDummyFirstEntry(this,
                        R.id.passwordHintQuestion));
        fields.setPasswordHintAnswer(AppUtil.getEditTextValue(this,
                R.id.passwordHintAnswer));

        // Runs over the six question ids only when a config was loaded; an id with no view is
        // skipped, so a question that was never built sends nothing.
        if (enrollmentConfig != null) {
            String value = "";
            for (int i = 0;; i++) {
                if (i < 6) {
                    View customQuestionView = findViewById(CUSTOM_QUESTION_IDS[i]);
                    if (customQuestionView != null) {
                        if (customQuestionView instanceof EditText) {
                            new StringBuilder("Iteration: ").append(i).append(" EditText");
                            value = AppUtil.getEditTextValue(this, CUSTOM_QUESTION_IDS[i]);
                        } else if (customQuestionView instanceof Spinner) {
                            new StringBuilder("Iteration: ").append(i).append(" Spinner");
                            AppUtil.getSpinnerEntryWithDummyFirstEntry(this,
                                    CUSTOM_QUESTION_IDS[i]);
                            Spinner spinner = (Spinner) customQuestionView;
                            int selectedPosition = spinner.getSelectedItemPosition();
                            // A chosen row at position p sends the code of values[p-1]; the prompt
                            // row, no selection or a spinner with no stored values sends null.
                            if ((selectedPosition != AdapterView.INVALID_POSITION) && (selectedPosition != 0)) {
                                EnrollmentConfigSelectionFieldValues[] possibleValues = selectionValuesById
                                        .get(CUSTOM_QUESTION_IDS[i]);
                                if (possibleValues != null) {
                                    value = possibleValues
                                            [selectedPosition - 1].getCode();
                                } else {
                                    value = null;
                                }
                            } else {
                                value = null;
                            }
                        }
                        fields.setCustomQuestion(value, (i + 1));
                    }
                } else {
                    break;
                }
            }
        }

        return fields;
    }

    private static List<String> getPhoneFieldNames() {
        List<String> phoneFieldNames = new ArrayList<String>();
        phoneFieldNames.add("phone");
        phoneFieldNames.add("fax");
        phoneFieldNames.add("mobilePhone");
        return phoneFieldNames;
    }

    /**
     * Field names AppUtil treats as spinners in the required and uniqueness checks; favoriteStore
     * and custom questions are checked by this class instead.
     */
    private static List<String> getSpinnerFieldNames() {
        List<String> spinnerFieldNames = new ArrayList<String>();
        spinnerFieldNames.add("salutation");
        spinnerFieldNames.add("stateProvince");
        spinnerFieldNames.add("passwordHintQuestion");
        spinnerFieldNames.add("country");
        return spinnerFieldNames;
    }

    private Map<String, CheckBoxHelper> getCheckBoxHelpers() {
        Map<String, CheckBoxHelper> map = new HashMap<String, CheckBoxHelper>();
        map.put("optIn", optInHelper);
        return map;
    }

    private Map<String, DatePickerHelper> getDatePickerHelpers() {
        Map<String, DatePickerHelper> datePickerMap = new HashMap<String, DatePickerHelper>();
        datePickerMap.put("dateOfBirth", dateOfBirthPicker);
        datePickerMap.put("anniversaryDate_edittext", anniversaryDatePicker);
        return datePickerMap;
    }

    /**
     * Shows each entry of fieldErrors: errors for the perks list as a toast, others as text in the
     * field's tv_ label with the field marked. The entry value is a string resource name, and an
     * unknown name falls back to uniqueness_other.
     */
    private void showFieldErrors() {
        if (fieldErrors.size() > 0) {
            int messageId;

            for (Map.Entry<String, String> entry : fieldErrors.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                String textId = "tv_" + key;
                int labelId = (getResources().getIdentifier(textId, "id",
                        getPackageName()));
                int fieldId = (getResources().getIdentifier(key, "id",
                        getPackageName()));
                View labelView = (findViewById(labelId));
                View fieldView = (findViewById(fieldId));

                // For the perks list the message resource is "<field>_<error>", so field perks
                // with error x looks up perks_x; a missing resource uses uniqueness_other.
                if (fieldView instanceof RewardsListView) {
                    String errorMessageKey = key + "_" + value;
                    int errorContentId = getResources().getIdentifier(
                            errorMessageKey, "string", getPackageName());
                    messageId = R.string.uniqueness_other;

                    if (errorContentId != 0) {
                        messageId = errorContentId;
                    }

                    AppUtil.showToast(this, getString(messageId), false);
                } else if (labelView instanceof TextView) {
                    int contentId = getResources().getIdentifier(value,
                            "string", getPackageName());
                    messageId = R.string.uniqueness_other;

                    if (contentId != 0) {
                        messageId = contentId;
                    }

                    View l = findViewById(fieldId);
                    TextView t = (TextView) findViewById(labelId);
                    if (l != null && t != null) {
                        l.setBackgroundResource(R.drawable.input_field_error_bg);
                        t.setVisibility(View.VISIBLE);
                        // The display name capitalizes the first letter and lower-cases the rest:
                        // "firstName" becomes "Firstname". The key must have at least one
                        // character.
                        String start = key.substring(0, 1).toUpperCase();
                        String rest = key.substring(1).toLowerCase();
                        String field = start + rest;
                        Context context = getApplicationContext();
                        fromApi = AppUtil.getBoolToPrefs(context, "fromapi");

                        // When "fromapi" is true the bare message is used; otherwise the message
                        // is prefixed with the display name.
                        if (fromApi) {
                            errorText = getString(messageId);
                        } else {
                            errorText = field + " " + getString(messageId);
                        }

                        String errorToLower = getString(messageId)
                                .toLowerCase();
                        String fieldToLower = field.toLowerCase();

                        // A message that already contains the display name, ignoring case, is
                        // shown as is; anniversary date errors use invalid_anniversary; others use
                        // the text built above. For key "email", a message reading "Email is
                        // taken" is shown unchanged.
                        if (errorToLower.contains(fieldToLower)) {
                            errorMessage = getString(messageId);
                        } else if (fieldToLower.equalsIgnoreCase("Anniversarydate")) {
                            errorMessage = getResources().getString(
                                    R.string.invalid_anniversary);
                        } else {
                            errorMessage = errorText;
                        }

                        t.setText(errorMessage);
                    }

                    if (l instanceof EditText) {
                        EditText editText = (EditText) l;
                        editText.setTextColor(getResources().getColor(
                                R.color.high_contrast_color));
                        editText.setTypeface(secondaryTypeface);
                    }
                }
            }
        }
    }

    /**
     * Resets datePickerShowing and returns false on every call.
     */
    static boolean clearDatePickerShowing(SignUpActivity activity) {
        activity.datePickerShowing = false;
        return false;
    }

    /**
     * The listener runs on every layout pass. scrollHeight is the viewport height minus the
     * content height; for example, 800 - 1200 = -400 means the content overflows, and
     * newNextButton replaces nextButton. The ScrollView must have a child by the first pass.
     */
    public void checkScrollable() {
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int scrollHeight = scrollView.getMeasuredHeight()
                        - scrollView.getChildAt(0).getHeight();
                if (scrollHeight <= 0) {
                    // The "scroll" preference written here is read by showPage to choose between
                    // privacyPolicyTextNew and privacyPolicyText.
                    AppUtil.saveBoolToPrefs(getApplicationContext(),
                            "scroll", true);
                    if (currentPage == 1) {
                        // On a field page whose content overflows, the in-content button replaces
                        // the fixed one; when the page's required list is empty it also gets the
                        // primary background.
                        if (hiddenFieldsPrimary.equals("")) {
                            newNextButton.setVisibility(View.VISIBLE);
                            newNextButton
                                    .setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            newNextButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.GONE);
                        }
                    } else if (currentPage == 2) {
                        if (hiddenFieldsSecondary.equals("")) {
                            newNextButton.setVisibility(View.VISIBLE);
                            newNextButton
                                    .setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            newNextButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    AppUtil.saveBoolToPrefs(getApplicationContext(),
                            "scroll", false);
                    if (currentPage == 1) {
                        if (hiddenFieldsPrimary.equals("")) {
                            newNextButton.setVisibility(View.GONE);
                            nextButton
                                    .setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            newNextButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    } else if (currentPage == 2) {
                        if (hiddenFieldsSecondary.equals("")) {
                            newNextButton.setVisibility(View.GONE);
                            nextButton
                                    .setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            newNextButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }

                    } else if ((currentPage == 3) || (currentPage == 4)) {
                        // Pages 3 and 4 hide both next buttons only when the content fits; in the
                        // overflow branch they are left as they are.
                        nextButton.setVisibility(View.GONE);
                        newNextButton.setVisibility(View.GONE);
                    }
                }
            }

        });
    }

    /**
     * Caches the display size in pixels for the margin math in setupViews, which is why onCreate
     * calls this first.
     */
    protected void initializeActivityDefaults() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Steps back one page in the flow's order, updating title and bubble. The activity is left
     * from page 1, from page 2 when there is no first page, and from any currentPage other than 2,
     * 3 or 4.
     */
    @Override
    public void onBackPressed() {

        if (currentPage == 4) {
            // This condition reduces to the page-3 rule: not reverse-enrolling, and formComplete
            // true or hasPassword false. When it holds, back from the password page lands on the
            // existing-card page.
            if ((formComplete) && (hasPassword) && (!isReverseEnrolling)
                    || (!formComplete) && (!hasPassword)
                    && (!isReverseEnrolling) || (formComplete)
                    && (!isReverseEnrolling)) {
                showPage(3);
                pageTitleTextView
                        .setText(getResources().getString(R.string.page_title_3));
                // The existing-card bubble is index 2 when missingFields holds both "1" and "2",
                // otherwise index 1.
                if ((missingFields.contains("2")) && (missingFields.contains("1"))) {
                    updatePageIndicator("2");
                } else {
                    updatePageIndicator("1");
                }
            } else {
                if (!TextUtils.isEmpty(enrollOptionTwo)) {
                    showPage(2);
                    pageTitleTextView
                            .setText(getResources().getString(R.string.page_title_2));
                    updatePageIndicator("1");
                } else {
                    showPage(1);
                    pageTitleTextView
                            .setText(getResources().getString(R.string.page_title_1));
                    updatePageIndicator("0");
                }
            }
        } else if (currentPage == 3) {
            // From the existing-card page: to page 2 when it exists, highlighting index 1 if page
            // 1 also exists or index 0 if not; otherwise to page 1.
            if ((!TextUtils.isEmpty(enrollOptionTwo))
                    && (!TextUtils.isEmpty(enrollOptionOne))) {
                showPage(2);
                pageTitleTextView
                        .setText(getResources().getString(R.string.page_title_2));
                updatePageIndicator("1");
            } else if ((!TextUtils.isEmpty(enrollOptionTwo))
                    && (TextUtils.isEmpty(enrollOptionOne))) {
                showPage(2);
                pageTitleTextView
                        .setText(getResources().getString(R.string.page_title_2));
                updatePageIndicator("0");
            } else {
                showPage(1);
                pageTitleTextView
                        .setText(getResources().getString(R.string.page_title_1));
                updatePageIndicator("0");
            }
        } else if (currentPage == 2) {
            if (TextUtils.isEmpty(enrollOptionOne)) {
                super.onBackPressed();
            } else {
                showPage(1);
                pageTitleTextView
                        .setText(getResources().getString(R.string.page_title_1));
                updatePageIndicator("0");
            }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * This method is called when the activity is first created.
     *
     * @param savedInstanceState - Instance Bundle.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // dialogEnabled and isStepTwoDone together decide whether tasks use confirmDialog instead
        // of a progress dialog; confirmDialog is built here once and reused.
        dialogEnabled = AppUtil.isGifAvaialble(this);
        isStepTwoDone = getResources().getBoolean(R.bool.is_design1_enabled);
        confirmDialog = AppUtil.showValidSelectionDialog(this);

        locationProvider = AppUtil.getLocationStoreGroupCode(this);

        sessionToken = getResources().getString(R.string.favoritestore_maxdistacne);
        accountNumber = getResources().getString(R.string.favoritestore_maxlocations);

        // Both strings must be numeric, a decimal distance and a whole-number limit, or onCreate
        // throws NumberFormatException.
        nearbyLatitudeRadius = Double.parseDouble(sessionToken);
        nearbyRadiusLimit = Long.parseLong(accountNumber);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * Passing the layout file that needs to be shown and the alignment.
         */
        View signUpLayout = inflater.inflate(R.layout.signup_activity, null, false);

        //get the frame layout of base class and add the above inflated view.
        frameLayout.addView(signUpLayout, 0);

        btn_drawerIcon.setVisibility(View.GONE);

        isPlayServicesReady = getResources().getBoolean(R.bool.is_Signin_refresh_enabled);


        // Required and optional lists per page. Each pair is joined with no separator into
        // enrollOptionOne or enrollOptionTwo, and an empty result means that page does not exist.
        hiddenFieldsPrimary = getResources().getString(R.string.signup_required_fields_firstpage);
        requiredFieldsPrimary = getResources().getString(R.string.signup_optional_fields_firstpage);
        enrollOptionOne = hiddenFieldsPrimary + requiredFieldsPrimary;

        hiddenFieldsSecondary = getResources().getString(R.string.signup_required_fields_secondpage);
        requiredFieldsSecondary = getResources().getString(R.string.signup_optional_fields_secondpage);
        enrollOptionTwo = hiddenFieldsSecondary +  requiredFieldsSecondary;

        // set title text and its color
        titleTextView.setText(getString(R.string.new_register_title));
        if(isOloEnabled || isPlayServicesReady) {
            titleTextView.setTextColor(getResources().getColor(R.color.high_contrast_color));
        }

        // formComplete and hasPassword come from resources; the two intent extras below select the
        // alternate and reverse-enrolling flows and default to false.
        formComplete = getResources().getBoolean(R.bool.is_plastic_card_enabled);
        hasPassword = getResources().getBoolean(R.bool.is_reverse_enroll_enabled);

        if (getIntent().getExtras() != null) {
            isAlternateFlow = getIntent().getBooleanExtra("ISFB",false);
            isReverseEnrolling = getIntent().getBooleanExtra("Add card",false);
        }

        privacyPolicyButton.setVisibility(View.GONE);
        privacyPolicyButton.setTransformationMethod(null);

        Toolbar parent = (Toolbar) customTitleView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        getActionBar().setBackgroundDrawable(new
                ColorDrawable(getResources().getColor(R.color.new_register_primary_color)));
        titleBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.new_register_primary_color));

        taskQueue = new WorkQueue<>();
        /**
         * Restore the JalvivioAPI instance from the saved state if present.
         */
        if (savedInstanceState != null
                && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            // A saved API object is reused before a new one would be made, and a new one is made
            // only when none is set.
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState
                    .getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        if (AppUtil.sPxAPI == null) {
            // create the instance of JalvivioAPI
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }

        getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        isEditing = getResources().getBoolean(R.bool.is_design1_enabled);
        // Screen size must be known before setupViews sizes the margins.
        initializeActivityDefaults();
        setupViews();

        final View activityRootView = findViewById(R.id.signupRootLay);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView()
                                .getHeight()
                                - activityRootView.getHeight();
                        // At density 2.0 the 200 dp threshold is 400 px, so a root view 1920 px
                        // tall over a 1400 px layout, a difference of 520, hides the title and
                        // next button.
                        if (heightDiff > AppUtil.dpToPixel(
                                SignUpActivity.this, 200)) {
                            // if more than 200 dp, it's probably a
                            // keyboard...
                            titleTextView.setVisibility(View.GONE);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            // Next comes back through checkScrollable, which picks the page's Next
                            // button; showing it here too undid that choice on every layout pass.
                            titleTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Starts as an empty list so buildAccountFields can loop over it before any lookup
        // returns; lookup results arrive after onCreate finishes.
        stores = new ArrayList<>();
    }
    Spinner birthMonthSpinner2;

    /**
     * Sets up the Date picker dialog box for Dob &annibersory.
     *
     */
    @Override
    protected Dialog onCreateDialog(final int pickerId) {

        DatePickerHelper selectedDatePicker = null;
        // isDob is passed as false for the birth-date picker and true for the anniversary picker;
        // any other id gets no dialog.
        Boolean isDob = true;

        if (pickerId == R.id.dateOfBirth) {
            // The keyboard is kept hidden while the birth-date dialog is open.
            getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            selectedDatePicker = dateOfBirthPicker;
            isDob = false;
        }

        if (pickerId == R.id.anniversaryDate) {
            selectedDatePicker = anniversaryDatePicker;
        }

        return selectedDatePicker != null ? selectedDatePicker
                .makeDatePickerDialog(this, isDob) : null;

    }

    /**
     * Updates the token info and dismisses any open dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Location updates are removed only if they could have been requested, which needs a
        // connected client and a created listener; the client is disconnected either way.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected() && locationUpdateListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationUpdateListener);
            }
            googleApiClient.disconnect();
        }

        if (AppUtil.sPxAPI != null) {
            // update the token if it changed during execution
            AppUtil.sPxAPI.updateTokenInfo();
        }
        // Only one dialog is dismissed: the progress dialog when it exists, otherwise
        // confirmDialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        } else
            if(confirmDialog != null) {
                confirmDialog.dismiss();
            }
    }




    @Override
    public void onClick(View v) {



        switch (v.getId()) {
            case R.id.nextTextView:
            case R.id.nextTextView_new:
                // pass2 and pass3 stay true unless the phone checks fail on page 1 or 2; a failure
                // stops navigation, and the validators have already marked the fields.
                boolean pass2 = true, pass3 = true;

                // Phone checks run only when the digit count is 8; the string tests inside then
                // hold because the count was parsed from that same string.
                if(phoneDigitCount!=null && phoneDigitCount==8) {
                    String numOfDigitsPhone = getResources().getString(R.string.NumberOfDigitsForPhone);
                    if (!numOfDigitsPhone.equals("14") && !TextUtils.isEmpty(getResources().getString(R.string.NumberOfDigitsForPhone))) {
                        if (currentPage == 1) {
                            // Fails unless both numbers are valid; the validators may each run
                            // twice, which only repeats their error display.
                            if (enrollOptionOne.contains("phone") && enrollOptionOne.contains("mobilePhone")) {
                                // both numbers have to be valid
                                if ((!validateMobilePhone() && !validatePhone()) || !validateMobilePhone() || !validatePhone()) {
                                    pass2 = false;
                                }

                            } else {
                                // With only one of the two on the page, each present number is
                                // checked, and the mobile check is skipped once the phone check
                                // has failed.
                                if (enrollOptionOne.contains("phone") && null != phoneEditText) {
                                    if (!validatePhone()) {
                                        pass2 = false;
                                    }
                                }
                                if (pass2 && enrollOptionOne.contains("mobilePhone") && null != mobilePhoneEditText) {
                                    if (!validateMobilePhone()) {
                                        pass2 = false;
                                    }
                                }
                            }
                        }


                        else if (currentPage == 2) {
                            if (enrollOptionTwo.contains("phone") && enrollOptionTwo.contains("mobilePhone")) {
                                // both numbers have to be valid
                                if (!((validateMobilePhone() || validatePhone()) && validateMobilePhone() && validatePhone())) {
                                    pass3 = false;
                                }

                            } else {
                                if (enrollOptionTwo.contains("phone") && null != phoneEditText) {
                                    if (!validatePhone()) {
                                        pass3 = false;
                                    }
                                }
                                if (pass3 && enrollOptionTwo.contains("mobilePhone") && null != mobilePhoneEditText) {
                                    if (!validateMobilePhone()) {
                                        pass3 = false;
                                    }
                                }
                            }
                        }


                    }
                }
                if (!pass2 || !pass3)
                    return;
                // Register page
                if (currentPage == 1) {
                    // Bubble index 1 is highlighted before moving on, whichever page comes next.
                    updatePageIndicator("1");
                    if(!TextUtils.isEmpty(enrollOptionTwo)){ // if second page available then direct to second page
                        showPage(2);
                        pageTitleTextView.setText(R.string.page_title_2);
                    }else {
                        // No second page: the page-3 rule selects the existing-card page;
                        // otherwise the alternate flow submits straight away and the normal flow
                        // goes to the password page.
                        if ((formComplete && hasPassword && !isReverseEnrolling) || (!formComplete && !hasPassword && !isReverseEnrolling) || (formComplete && !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !isReverseEnrolling)) {
                            showPage(3);
                            pageTitleTextView.setText(R.string.page_title_3);
                        } else {
                            if(isAlternateFlow) {

                                validateAndSubmit();

                                break;
                            } else {
                                showPage(4);
                                pageTitleTextView.setText(R.string.page_title_4);
                            }
                        }
                    }
                }
                // Personal information page (PI)
                else if (currentPage == 2 ) {

                    // Bubble index 2 when a first page exists, else 1.
                    updatePageIndicator( !TextUtils.isEmpty(enrollOptionOne) ? "2" : "1");
                    if ((formComplete && hasPassword && !isReverseEnrolling) || (!formComplete && !hasPassword && !isReverseEnrolling) || (formComplete && !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !isReverseEnrolling)) {
                        showPage(3);
                        pageTitleTextView.setText(R.string.page_title_3);
                    } else {
                        if(!isAlternateFlow){
                            showPage(4);
                            pageTitleTextView.setText(R.string.page_title_4);

                        }
                    }
                    // Submit when the Next button reads "Register".
                    if (nextButton.getText().toString().equalsIgnoreCase("Register")) {

                            validateAndSubmit();

                    }
                }
                else if (currentPage == 3){
                    // From the existing-card page the next button moves to the password page with
                    // bubble index 3.
                    updatePageIndicator("3");
                    showPage(4);
                    pageTitleTextView.setText(R.string.page_title_4);

                }
                else if (currentPage == 4){
                    pageTitleTextView.setText(R.string.page_title_4);
                }
                break;
        }
    }






    /**
     * Reloads the favorite stores for one state. onPreExecute checks the connection and the
     * store-group setting and shows a dialog, fetchStores calls locationsForStateProvince on the
     * worker thread, and onPostExecute fills the spinner with de-duplicated, sorted names behind a
     * prompt entry before clearing currentTask and running the next queued task.
     */
    private final class FavoriteStoreLoader extends AsyncTask<Void, Void, Object> {
        String stateProvince;
        List<Store> stores;
        private String storeGroupCode;

        public FavoriteStoreLoader(final String stateProvinces) {
            this.stateProvince = stateProvinces;
        }

        /**
         * Returns the list, or the IOException or PxException, which onPostExecute reports.
         */
        private Object fetchStores() {
            // The number of stores returned is capped by the favorite_store_max_locations integer
            // resource.
            int favoriteStoreMaxLocations = getResources().getInteger(R.integer.favorite_store_max_locations);

            try {
                stores = AppUtil.sPxAPI.locationsForStateProvince(getApplicationContext(),
                        (long) favoriteStoreMaxLocations, this.stateProvince, null);
            } catch (IOException ioe) {
                new StringBuilder("ee").append(ioe.toString());
                ioe.printStackTrace();
                return ioe;
            } catch (PxException pxe) {
                pxe.printStackTrace();
                new StringBuilder("e").append(pxe.toString());
                return pxe;
            }

            return stores;
        }



        @Override
        protected final Object doInBackground(Void... args) {

            return fetchStores();

        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // A cancel from onPreExecute, for no connection or the "999" setting, ends here and
            // still closes the dialog and advances the queue.
            currentTask = null;
            dismissLoading(SignUpActivity.this);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            // An exception is only shown as a toast; the spinner keeps its old list and
            // dismissLoading below closes the dialog.
            if (result instanceof Exception) {
                AppUtil.showToast(SignUpActivity.this, result.toString(), true);
            } else {
                if (isStepTwoDone && dialogEnabled) {
                    confirmDialog.dismiss();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                if (result == null || !(result instanceof List)) {
                    SignUpActivity.this.stores.clear();
                } else {
                    // A returned list replaces the activity's stores, which buildAccountFields
                    // matches the selected name against.
                    SignUpActivity.this.stores = (ArrayList) result;
                }
                List<String> storeNames;
                storeNames = new ArrayList<>();
                String requiredText = "";
                if (AppUtil.getRequired(SignUpActivity.this, "favoriteStore")) {
                    requiredText = "*";
                }
                distanceSpinner.setAdapter(null);
                if (null != SignUpActivity.this.stores && SignUpActivity.this.stores.size() > 0) {
                    for (int i = 0; i < SignUpActivity.this.stores.size(); i++) {
                        storeNames.add(SignUpActivity.this.stores.get(i).getName());
                    }
                    // Duplicate names collapse to one and the rest are sorted, so ["B","A","B"]
                    // becomes ["A","B"] before the prompt goes in front.
                    Set<String> dupicatesRemoved = new HashSet<String>();
                    dupicatesRemoved.addAll(storeNames);
                    SignUpActivity.this.selectedStoreNames = new ArrayList<String>(
                            dupicatesRemoved);

                    Collections.sort(selectedStoreNames);
                    SignUpActivity.this.selectedStoreNames
                            .add(0, getString(R.string.favorite_store_spinner_default) + requiredText);
                } else {
                    SignUpActivity.this.selectedStoreNames = new ArrayList<String>();
                    SignUpActivity.this.selectedStoreNames
                            .add(0, getString(R.string.favorite_store_spinner_default) + requiredText);
                }
                selectedStoreList = new ArrayList<String>(selectedStoreNames.size());
                selectedStoreList.addAll(selectedStoreNames);
                Spinner spinner = (Spinner) findViewById(R.id.favoriteStore);

                CustomArrayAdapter spinnerArrayAdapter1 = new CustomArrayAdapter(
                        SignUpActivity.this, R.layout.simple_spinner_item_loader,
                        selectedStoreList);

                spinnerArrayAdapter1
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (SignUpActivity.this.selectedStoreNames != null && SignUpActivity.this.selectedStoreNames.size() > 0) {
                    spinner.setAdapter(spinnerArrayAdapter1);
                }
            }
            currentTask = null;
            dismissLoading(SignUpActivity.this);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SignUpActivity.this)) {
                AppUtil.showToast(
                        SignUpActivity.this,
                        getResources().getString(R.string.not_connected),
                        true);
                cancel(true);
                return;
            }
            if (isStepTwoDone && dialogEnabled) {
                confirmDialog.show();
            } else {
                if (null == loadingDialog) {
                    loadingDialog = AppUtil.showProgressDialog(
                            SignUpActivity.this,
                            R.string.loading_title_label,
                            R.string.loading_title_label, this);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            }
            String pref = PreferenceManager
                    .getDefaultSharedPreferences(SignUpActivity.this)
                    .getString("server_key",
                            getString(R.string.server_selection_default));
            String[] locationIDs = getResources().getStringArray(
                    R.array.favorite_store_group_code);
            String[] locationURlArray = getResources().getStringArray(
                    R.array.server_url);

            // A single group code of "999" cancels the lookup; otherwise the server URL equal to
            // the saved server_key picks the group code at the same index, and with no match among
            // the first three URLs storeGroupCode stays null.
            if (locationIDs.length == 1) {
                if (locationIDs[0].equals("999")) {
                    cancel(true);
                    return;
                }
            } else {
                if (pref.equals(locationURlArray[0])) {
                    storeGroupCode = locationIDs[0];
                } else if (pref.equals(locationURlArray[1])) {
                    storeGroupCode = locationIDs[1];
                } else if (pref.equals(locationURlArray[2])) {
                    storeGroupCode = locationIDs[2];
                }
            }

        }

    }

    /**
     * Keeps navigation inside the WebView: each URL the page asks to open is loaded into the same
     * view, and returning true stops the system from opening it elsewhere.
     */
    public class WebViewController extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

        }


        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }



    }

    /**
     * Gets an authorization grant for one third-party client and, when third-party SSO is enabled,
     * fills the grant into that client's URL and loads it in a new WebView that is not added to
     * any layout, registering the view with MultiThirdPartApiDataHandler.
     */
    private final class ThirdPartySsoTask extends AsyncTask<Void, Void, Object> {
        String clientId;
        String clientSecret;
        private String useSso;
        JSONObject authGrant = null;


        ThirdPartySsoTask(String clientId, String clientSecret, String requestAuthGrantUrl) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.useSso = requestAuthGrantUrl;
        }

        /**
         * Returns the grant, the PxException, or null when the resource lookup or any other call
         * fails.
         */
        private Object requestAuthGrant() {
            try {
                this.authGrant = AppUtil.sPxAPI.requestAuthGrant(SignUpActivity.this.getApplicationContext(), this.clientId, this.clientSecret);
            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
            } catch (PxException pxe) {
                return pxe;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.authGrant;
        }

        @Override
        protected final Object doInBackground(Void... args) {
            return requestAuthGrant();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            SignUpActivity.this.currentTask = null;
            String RequestAuthGrantUrl = null;
            // Only a grant runs the SSO block below; after a PxException authGrant is null. The
            // loading or confirm dialog is dismissed here on every outcome.
            if (isStepTwoDone && dialogEnabled) {
                confirmDialog.dismiss();
            }else if(loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (result instanceof PxException ) {

                AppUtil.showToast(SignUpActivity.this, ((PxException)result).getMessage(), false);


            }

            // With a grant, every "XXX" in the URL, in any letter case, is replaced by the grant's
            // authorizationGrant value, so "...?g=XXX" becomes "...?g=abc"; the URL as passed in
            // is kept in RequestAuthGrantUrl.
            if (this.authGrant != null && getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {

                PxDatabase db = new PxDatabase(SignUpActivity.this.getApplicationContext());
                db.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                MultiThirdPartyKey multiThirdPartyApiKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl( this.useSso);

                if (!(useSso == null || authGrant == null)) {
                    try {
                        RequestAuthGrantUrl = this.useSso;
                        this.useSso = this.useSso.replaceAll("(?i)XXX", this.authGrant.getString("authorizationGrant"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A key already stored for the original URL is updated to the filled-in URL.
                if (multiThirdPartyApiKey != null) {
                    MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(multiThirdPartyApiKey, this.useSso);
                }


                WebView webView = new WebView(SignUpActivity.this.getApplicationContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.setWebViewClient(new WebViewController());
                webView.loadUrl(this.useSso);
                // The handler keeps the WebView under the client id and the original URL.
                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(this.clientId,RequestAuthGrantUrl,webView);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (AppUtil.isConnected(SignUpActivity.this)) {
                if (isStepTwoDone && dialogEnabled) {
                    confirmDialog.show();
                } else if (null == loadingDialog) {
                    loadingDialog = AppUtil.showProgressDialog(SignUpActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            } else {
                AppUtil.showToast(SignUpActivity.this, SignUpActivity.this.getResources().getString(R.string.not_connected), true);
                cancel(true);
            }
        }


        @Override
        protected final void onCancelled() {
            super.onCancelled();
            SignUpActivity.this.currentTask = null;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This relies on passwordEditText being assigned during setup, before the first resume.
        passwordEditText.requestFocus();
    }

	ImageView logoImage2;

	/**
	 * Looks up a card and its account through sPxAPI.signIn, using the card template of the
	 * selected server. Depending on the result it shows field errors, sends a found but
	 * unregistered card to the password page or submits it, or, for a registered account, starts
	 * the sign-on tasks and leaves for the home or balance screen.
	 */
	private final class GuestAuthTask extends AsyncTask<Void, Void, Object> {
		private final GuestAuthenticationFields guestFields;
		private ProgressDialog progressDialog;
		private String cardTemplateCode;

		public GuestAuthTask(
				final GuestAuthenticationFields fields) {
			this.guestFields = fields;

			// A printed card number wins over a username: the username is cleared so the lookup
			// goes by card.
			if (!TextUtils
					.isEmpty(this.guestFields.getPrintedCardNumber())) {
				this.guestFields.setUsername(null);
			}
			if (AppUtil.sPxAPI == null) {
				AppUtil.sPxAPI = AppUtil
						.makeJalvivioAPI(SignUpActivity.this);
			}
		}

		public GuestAuthTask(final JalvivioAPI api,
				final GuestAuthenticationFields fields) {
			this.guestFields = fields;
			AppUtil.sPxAPI = api;
		}

		private Object signIn() {
			try {
				// The isCancelled check keeps a task cancelled in onPreExecute from calling the
				// API, since doInBackground can still run.
				if (!isCancelled()) {
					return AppUtil.sPxAPI.signIn(SignUpActivity.this,
							cardTemplateCode, guestFields,
							false);
				} else {
					return null;
				}
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected final void onPreExecute() {

			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(
						SignUpActivity.this,
						SignUpActivity.this.getResources().getString(
								R.string.not_connected), true);
				cancel(true);
				return;
			}

			SharedPreferences preferences;

			preferences = PreferenceManager
					.getDefaultSharedPreferences(SignUpActivity.this);

			String selectedServerKey = preferences.getString("server_key",
					getString(R.string.server_selection_default));

			String[] cardTemplateCodes = getResources().getStringArray(
					R.array.card_template_code);
			String[] serverURLS = getResources().getStringArray(
					R.array.server_url);

			// The server URL equal to server_key picks the card template at the same index; no
			// match among the first three leaves cardTemplateCode null.
			if (selectedServerKey.equals(serverURLS[0])) {
				cardTemplateCode = cardTemplateCodes[0];
			} else if (selectedServerKey.equals(serverURLS[1])) {
				cardTemplateCode = cardTemplateCodes[1];
			} else if (selectedServerKey.equals(serverURLS[2])) {
				cardTemplateCode = cardTemplateCodes[2];
			}

			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.show();
			} else {
				progressDialog = AppUtil.showProgressDialog(
						SignUpActivity.this, R.string.loading_title_label,
						R.string.loading_title_label, this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}

		@Override
		protected final Object doInBackground(Void... arg0) {
			return signIn();
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			// This task keeps its own progressDialog rather than the shared loadingDialog, so only
			// that one is closed, and the queue is not advanced.
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			currentTask = null;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			super.onPostExecute(result);

			currentTask = null;
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			String acStatus = "";

			// Pull the account status out of the raw status response.
			String Response = AppUtil.sPxAPI.returnAccountStatus();
			if (Response != null) {
				if (Response != "") {
					// Reads the raw text as comma-separated "name":"value" pairs:
					// '"status":"INVALID_STATUS","reason":"TERMINATED"' gives status
					// INVALID_STATUS and acStatus TERMINATED from the second pair, while a SUCCESS
					// status takes the value of the third pair.
					String status = Response.split(",")[0].split(":")[1]
							.toString().replace("\"", "");

					if (status.toUpperCase().equals("INVALID_STATUS")) {
						String errors = Response.split(",")[1].split(":")[1];
						String Error = errors.toString().replace("\"", "");
						acStatus = Error;
					} else if (status.toUpperCase().equals("SUCCESS")) {
						String errors = Response.split(",")[2].split(":")[1];
						String Error = errors.toString().replace("\"", "");
						acStatus = Error;
					}

				}

			}

			// Missing information: if any offered method requires a username the card is reported
			// as already registered; otherwise the fields those methods require are displayed.
			if (result instanceof PxInsufficientAuthInfoException) {
				PxInsufficientAuthInfoException e = (PxInsufficientAuthInfoException) result;
				List<AuthenticationMethod> authMethods = e
						.getAuthenticationMethods();
				boolean showRegisterCardDialog = false;
				if (authMethods != null) {
					for (AuthenticationMethod m : authMethods) {
						this.toString();
						new StringBuilder().append("Required Fields: ").append(
								m.getRequiredFields()).toString();
						if (m.getRequiredFields().contains("username")) {
							showRegisterCardDialog = true;
						} else {

							AppUtil.signUpdisplayFields(SignUpActivity.this,
									m.getRequiredFields());

						}
					}
				}
				if (showRegisterCardDialog) {
					AppUtil.showToast(
							SignUpActivity.this,
							getString(R.string.already_registered_card),
							false);
				} else {
					AppUtil.showToast(SignUpActivity.this,
							getString(R.string.more_auth_fields_required),
							false);
				}

				currentTask = null;
				return;
			} else if (result instanceof PxInvalidInputsException) {
				applyFieldErrors(SignUpActivity.this,
						((PxInvalidInputsException) result).getErrorsByField());
				currentTask = null;
				return;
			} else if (result instanceof PxException) {
				// Any other API error shows invalid_user_input and stops here.
				AppUtil.showToast(
						SignUpActivity.this,
						getResources().getString(R.string.invalid_user_input),
						false);
				return;
			} else if (result instanceof Exception) {
				// Terminated and suspended accounts get their own messages; any other status shows
				// the exception text.
				if (acStatus != "") {
					if (acStatus.toUpperCase().equals("TERMINATED")) {
						AppUtil.showToast(SignUpActivity.this,
								"Your account has been terminated", false);
					} else if (acStatus.toUpperCase().equals("SUSPENDED")) {
						AppUtil.showToast(SignUpActivity.this,
								"Your account has been suspended", false);
					} else {
						AppUtil.showToast(SignUpActivity.this, ((Exception) result)
								.getMessage(), false);
					}
				} else {
					String invalidError="";
					// With no account status, "No matching guest found" appears only when both
					// username and password are empty; a typed username or password shows
					// invalid_user_input.
					if(usernameEditText.getText().toString().length() > 0 && passwordEditText.getText().toString().length() ==0){
						invalidError = getResources().getString(R.string.invalid_user_input);
					}else if(usernameEditText.getText().toString().length() ==0 && passwordEditText.getText().toString().length() >0){
						invalidError = getResources().getString(R.string.invalid_user_input);
					}else if(usernameEditText.getText().toString().length() > 0 && usernameEditText.getText().toString().length() >0){
						invalidError = getResources().getString(R.string.invalid_user_input);
					}else{
						 invalidError = "No matching guest found";
					}
					AppUtil.showToast(SignUpActivity.this, invalidError, false);
				}
				currentTask = null;
				return;
			}

			else {
				// A successful result still reports a terminated or suspended status, then carries
				// on as a found account.
				if (acStatus != "") {
					if (acStatus.toUpperCase().equals("TERMINATED")) {
						AppUtil.showToast(SignUpActivity.this,
								"Your account has been terminated", false);
					} else if (acStatus.toUpperCase().equals("SUSPENDED")) {
						AppUtil.showToast(SignUpActivity.this,
								"Your account has been suspended", false);
					}
				}

			}

			// From here the result is the AccountInformation returned by signIn.
			AccountInformation info = (AccountInformation) result;
			webView = new WebView(getApplicationContext());

			savedState = new Bundle();
			Resources res = getResources();

			// Each SSO model is marked in progress under its logged URL, or its non-logged URL
			// when that is empty, and a ThirdPartySsoTask starts for each model with a client id.
			if (res.getBoolean(R.bool.is_third_party_sso_enabled) && getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled) && !(MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty())) {
				for (MultiThirdPartySSOModel model : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
					String thirdPartUrl = "";
					if (!TextUtils.isEmpty(model.getLoggedUrl())) {
						thirdPartUrl = model.getLoggedUrl();
					} else {
						thirdPartUrl = model.getNonLoggedUrl();
					}
					MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(model.getClientId(), model.getClientSecret(), thirdPartUrl, MultiThirdPartApiStatus.PROGRESS);
					if (!model.getClientId().isEmpty()) {
						new ThirdPartySsoTask(model.getClientId(), model.getClientSecret(), thirdPartUrl).execute();
					}
				}
			}

			// validateOloUrl is called with false here and with true in the registered branch
			// below; when it passes, a grant and then an access token are requested with
			// showWelcome false.
			boolean isoloEnabled1 = res.getBoolean(R.bool.is_olo_configuration_enabled)
					&& AppUtil
					.validateOloUrl(
							SignUpActivity.this,
							false,
							getResources()
									.getBoolean(
											R.bool.is_olo_configuration_enabled),
							getResources().getString(R.string.olo_loggedin_url),
							getResources().getString(
									R.string.olo_non_loggedin_url),
							getResources().getString(R.string.olo_redirect_uri),
							getResources().getString(R.string.olo_sso_client_id));

			if (isoloEnabled1 == true) {
				String clientId = getResources().getString(
						R.string.olo_sso_client_id);

				String clientSecret = getResources().getString(
						R.string.olo_sso_client_secret);

				currentTask = new RequestAuthGrantTask(clientId, clientSecret,
						false).execute();
			}

			if (res.getBoolean(R.bool.is_sso_configured)) {

				// SsoSignInTask replaces currentTask, so currentTask refers to the last task
				// started here.
				currentTask = new SsoSignInTask(AppUtil.sPxAPI,
						guestFields).execute();

			}

			// Unregistered card: the normal flow goes to the password page, highlighting index 2
			// when missingFields has three entries and index 3 otherwise, and keeps the card
			// number in pendingMessage; the alternate flow submits the form.
			if (info.isRegistered() == false) {

				if (isAlternateFlow == false) {
					if(missingFields.size()==3) {
						updatePageIndicator("2");
					} else {
						updatePageIndicator("3");

					}
					showPage(4);
					pendingMessage=cardNumberEditText.getText().toString().trim();

				} else {
					validateAndSubmit();
					}
			} else {

				// Clear the stored card numbers.
				AppUtil.saveStringToPrefs(SignUpActivity.this,
						"loc_printed_card_number", null);
				AppUtil.saveStringToPrefs(SignUpActivity.this,
						"printed_card_number", null);
				AppUtil.saveStringToPrefs(SignUpActivity.this,
						"corporate_checkin", null);

				// Registered card: the WebView used by later token loads is set up, and with olo
				// configuration on this task opens no screen; OloAccessTokenTask does so when it
				// was started above.
				if (res.getBoolean(R.bool.is_third_party_sso_enabled)) {
					setUpWebView(SignUpActivity.this);
				}
				if (res
						.getBoolean(R.bool.is_olo_configuration_enabled)
						&& AppUtil
								.validateOloUrl(
										SignUpActivity.this,
										true,
										getResources()
												.getBoolean(
														R.bool.is_olo_configuration_enabled),
										getResources().getString(
												R.string.olo_loggedin_url),
										getResources().getString(
												R.string.olo_non_loggedin_url),
										getResources().getString(
												R.string.olo_redirect_uri),
										getResources().getString(
												R.string.olo_sso_client_id)) == true) {
					setUpWebView(SignUpActivity.this);
				}

				if (getResources().getBoolean(
						R.bool.is_olo_configuration_enabled)) {
					// Do nothing.
				} else {
					// Home screen through an implicit HomeActivity action when isOloEnabled or
					// isEditing, else the Home class; without a home screen, the Balance screen.
					if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
						if (isOloEnabled || isEditing) {
							Intent intentHome = new Intent(getPackageName() + ".HomeActivity");
							intentHome.putExtra("IsNeedToClearAdapterObject", true);
							intentHome.putExtra("clearStoreInfoCountDown", true);
							startActivity(intentHome);
						} else {
							Intent intent = new Intent(SignUpActivity.this,
									Home.class);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(SignUpActivity.this,
								Balance.class);
						startActivity(intent);
					}
				}

			}

			currentTask = null;
		}
	}
	/**
	 * Signs in through sPxAPI.signInSSO with the sso client id and secret on the worker thread,
	 * swallowing any failure, then clears currentTask and starts the next queued task. It shows no
	 * dialog and returns null in every case.
	 */
	private final class SsoSignInTask extends AsyncTask {
		private final GuestAuthenticationFields guestFields;
		private String cardTemplateCode;

		public SsoSignInTask(JalvivioAPI pxAPI, GuestAuthenticationFields guestFields) {
			super();
			this.guestFields = guestFields;
		}

		private Void signIn() {
			try {
				// Scopes requested for the SSO sign-in.
				String commaRead = "account_read user_read";
				AppUtil.sPxAPI.signInSSO(SignUpActivity.this, cardTemplateCode,
						guestFields, getString(R.string.sso_client_id),
						getString(R.string.sso_client_secret), commaRead);

			} catch (Exception e) {
				this.toString();
			}
			return null;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return signIn();
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			currentTask = null;

			startNextTask(SignUpActivity.this);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

			SharedPreferences preferences;

			preferences = PreferenceManager
					.getDefaultSharedPreferences(SignUpActivity.this);

			String selectedServerKey = preferences.getString("server_key",
					getString(R.string.server_selection_default));

			String[] cardTemplateCodes = getResources().getStringArray(
					R.array.card_template_code);
			String[] serverURLS = getResources().getStringArray(
					R.array.server_url);

			// Same server-to-template selection as GuestAuthTask.
			if (selectedServerKey.equals(serverURLS[0])) {
				cardTemplateCode = cardTemplateCodes[0];
			} else if (selectedServerKey.equals(serverURLS[1])) {
				cardTemplateCode = cardTemplateCodes[1];
			} else if (selectedServerKey.equals(serverURLS[2])) {
				cardTemplateCode = cardTemplateCodes[2];
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((Void) result);
			currentTask = null;

			startNextTask(SignUpActivity.this);

		}
	}


	/**
	 * Exchanges the olo client id and secret for an access token, stores it with
	 * AppUtil.updateOloAccessToken, loads olo_loggedin_url into webView with the token as a
	 * header, and then opens the welcome, home or balance screen depending on showWelcome and
	 * isSignedIn.
	 */
	private final class OloAccessTokenTask extends
		AsyncTask<Void, Void, Object> {
	private String accessToken;
	private String clientId;
	private String clientSecret;
	private String redirectUri;
	private String cardTemplateCode;
	/**
	 * True when started after registration, in which case a user who was not signed in goes to
	 * Welcome and this screen finishes.
	 */
	boolean showWelcome;

	public OloAccessTokenTask(String clientId, String clientSecret,
			boolean showOloWelcome) {

		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = getResources().getString(R.string.olo_redirect_uri);
		this.showWelcome = showOloWelcome;
	}

	/**
	 * Returns the exception that occurred, or the token.
	 */
	private Object makeOloAccessToken() {

		try {


			this.accessToken = AppUtil.sPxAPI.oloSSOAccessToken(SignUpActivity.this,
					clientId, clientSecret, redirectUri, cardTemplateCode);

		} catch (PxException e) {

			return e;
		} catch (Exception e) {
			return e;
		}
		return accessToken;
	}

	@Override
	protected final Object doInBackground(Void... arg0) {
		return makeOloAccessToken();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();

		if (isStepTwoDone && dialogEnabled) {
			confirmDialog.dismiss();
		} else if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		currentTask = null;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute(result);

		if (isStepTwoDone && dialogEnabled) {
			confirmDialog.dismiss();
		} else if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		currentTask = null;

		// A failure shows its message and returns, so no screen change follows.
		if (result instanceof Exception) {
			AppUtil.showToast(SignUpActivity.this,
					((Exception) result).getMessage(), false);

			return;
		} else {
			// Relies on webView having been assigned earlier, which setUpWebView and GuestAuthTask
			// do.
			if (accessToken != null) {
				AppUtil.updateOloAccessToken(SignUpActivity.this, accessToken);

				// The token is sent as a request header on this single load.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("X-Olo-ExternalToken", accessToken);

				webView.loadUrl(getResources().getString(R.string.olo_loggedin_url),headers);

			}
		}

		if (showWelcome) {

			// isSignedIn is the value RegisterUserTask recorded before registering.
			if (!isSignedIn) {
				Intent pIntent = new Intent(SignUpActivity.this,
						Welcome.class);
				startActivity(pIntent);
				finish();

			} else {
				if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {

					if (isOloEnabled || isEditing) {
						Intent intentHome = new Intent(getPackageName()+".HomeActivity");
						intentHome.putExtra("IsNeedToClearAdapterObject", true);
						intentHome.putExtra("clearStoreInfoCountDown", true);
						startActivity(intentHome);
					} else {
						Intent intent = new Intent(SignUpActivity.this,
								Home.class);
						startActivity(intent);
					}


				} else {
					Intent intent = new Intent(SignUpActivity.this,
							Balance.class);
					startActivity(intent);
				}
			}
		}

		else {
			// Without showWelcome the user goes to home or balance whether or not they were signed
			// in.
			if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {


				if (isOloEnabled || isEditing) {
					Intent intentHome = new Intent(getPackageName()+".HomeActivity");
					intentHome.putExtra("IsNeedToClearAdapterObject", true);
					intentHome.putExtra("clearStoreInfoCountDown", true);
					startActivity(intentHome);
				} else {
					Intent intent = new Intent(SignUpActivity.this,
							Home.class);
					startActivity(intent);
				}


			} else {
				Intent intent = new Intent(SignUpActivity.this,
						Balance.class);
				startActivity(intent);
			}

		}
	}

	/**
	 * Cancels without a connection; otherwise picks the card template for the selected server as
	 * the other tasks do.
	 */
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (!AppUtil.isConnected(SignUpActivity.this)) {
			AppUtil.showToast(
					SignUpActivity.this,
					SignUpActivity.this.getResources().getString(
							R.string.not_connected), true);
			cancel(true);
			return;
		}

		SharedPreferences	preferences = PreferenceManager
					.getDefaultSharedPreferences(SignUpActivity.this);

		String selectedServerKey = preferences.getString("server_key",
				getString(R.string.server_selection_default));

		String[] cardTemplateCodes = getResources().getStringArray(
				R.array.card_template_code);
		String[] serverURLS = getResources().getStringArray(
				R.array.server_url);

		if (selectedServerKey.equals(serverURLS[0])) {
			cardTemplateCode = cardTemplateCodes[0];
		} else if (selectedServerKey.equals(serverURLS[1])) {
			cardTemplateCode = cardTemplateCodes[1];
		} else if (selectedServerKey.equals(serverURLS[2])) {
			cardTemplateCode = cardTemplateCodes[2];
		}
	}


}


	/** 
	 * Requests an authorization grant and then starts the OLO access token request.
	 */
	private final class RequestAuthGrantTask extends AsyncTask<Void, Void, Object> {
		JSONObject authgrant = null;
		String clientID;
		String clientSecret;
		boolean isOLOSSO;
		RequestAuthGrantTask(String clientId, String clientSecret, boolean isOpenLoOrderSso) {
			this.clientID = clientId;
			this.clientSecret = clientSecret;
			this.isOLOSSO = isOpenLoOrderSso;
		}
		private Object requestAuthGrant() {
			try {
				this.authgrant = AppUtil.sPxAPI.requestAuthGrant(SignUpActivity.this.getApplicationContext(), clientID, clientSecret);
			} catch (Resources.NotFoundException ex) {
				ex.printStackTrace();
			} catch (PxException e) {
				return e;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return this.authgrant;
		}

		@Override protected final Object doInBackground(Void... args) {
			return requestAuthGrant();
		}

		@Override protected final void onCancelled() {
			super.onCancelled();

			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}

			currentTask = null;
		}

		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			currentTask = null;

			// A PxException closes the dialog and is shown as a toast; authgrant is then null, so
			// the else branch below runs the dismissal again and no token task starts.
			if (result instanceof PxException) {
				if (isStepTwoDone && dialogEnabled) {
					confirmDialog.dismiss();
				} else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				}
				AppUtil.showToast(SignUpActivity.this,((PxException)result).getMessage(), false);
			}

			// With a grant the dialog stays up and OloAccessTokenTask, which dismisses it, becomes
			// currentTask; isOLOSSO becomes its showWelcome.
			if (this.authgrant != null) {
				currentTask = new OloAccessTokenTask( getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret), this.isOLOSSO).execute();
					
			} else {
				if (isStepTwoDone && dialogEnabled) {
					confirmDialog.dismiss();
				} else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				}
			}

		}

		@Override protected final void onPreExecute() {
			super.onPreExecute();

			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(SignUpActivity.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			} else {
				if (isStepTwoDone && dialogEnabled) {
					confirmDialog.show();
				} else {
					if (loadingDialog == null) {
						loadingDialog = AppUtil.showProgressDialog(SignUpActivity.this, R.string.loading_title_label, R.string.loading_title_label, RequestAuthGrantTask.this);
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
					}
				}
			}
		}
	}

	/** 
	 * Creates and registers the user, or registers the signed-in user.
	 */
	private final class RegisterUserTask extends AsyncTask<Void, Void, Object> {
		private UserFields userFields;
		private AccountFields accountFields;
		private String CARD_TEMPLATE_CODE;

		private RegisterUserTask() {
		}

		private Object registerUser() {
			try {
				if (!isCancelled()) {
					// isSignedIn, set in onPreExecute, picks between creating and registering a
					// new user and registering the signed-in user; only the first passes the card
					// template.
					if (!isSignedIn) {
						AppUtil.sPxAPI.createAndRegister(
								SignUpActivity.this,
								userFields,
								accountFields,
								getUniqueFields(SignUpActivity.this),
								CARD_TEMPLATE_CODE
							);
					} else {
						AppUtil.sPxAPI.register(SignUpActivity.this,
								userFields,
								accountFields,
								getUniqueFields(SignUpActivity.this)
							);
					}
				}
				// null means success; any exception is returned for onPostExecute to sort.
				return null;
			} catch (Exception ex) {
				return ex;
			}
		}

		@Override protected final Object doInBackground(Void... params) {
			return registerUser();
		}

		@Override protected final void onCancelled() {
			super.onCancelled();
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			currentTask = null;

			startNextTask(SignUpActivity.this);
		}

		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			// Success: the cached identity is refreshed, and sign-in fields are built from the
			// username plus either the card number in the alternate flow or the password, for
			// SsoSignInTask.
			if (result == null) {
				// Update cached information.
				AppUtil.sPxAPI.updateDefaultIdentity(SignUpActivity.this);
				GuestAuthenticationFields guestAuthFields = new GuestAuthenticationFields();
				guestAuthFields.setUsername(userFields.getUsername());
				if (isAlternateFlow) {
					guestAuthFields.setPrintedCardNumber(AppUtil.sPxAPI.getCardNumber());
					
				} else {
					guestAuthFields.setPassword(userFields.getPassword());
					
				}
				 Resources resources = getResources();
				 
				savedState = new Bundle();
				
				if (resources.getBoolean(R.bool.is_third_party_sso_enabled))
				{
					
					if(!MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty())
					{
					
						for(MultiThirdPartySSOModel model:MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull())
						{
							String url = "";
							if(!TextUtils.isEmpty(model.getLoggedUrl()))
							{
								url = model.getLoggedUrl();
							}
							else
							{
								url = model.getNonLoggedUrl();
							}
							MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(model.getClientId(), model.getClientSecret(),url,MultiThirdPartApiStatus.PROGRESS);
						}
						
						// This loop reads the same de-duplicated list as above, and always passes the
						// same URL.
						for(MultiThirdPartySSOModel model:MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull())
						{
							new ThirdPartySsoTask(model.getClientId(), model.getClientSecret(), !TextUtils.isEmpty(model.getLoggedUrl()) ? model.getLoggedUrl() : model.getNonLoggedUrl()).execute();
						}
					}
				}
				boolean oloTaskNavigates = false;
				if (resources.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(SignUpActivity.this,false, getResources().getBoolean(R.bool.is_olo_configuration_enabled),getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id)))
				{
						// currentTask normally still holds this task, set by validateAndSubmit, so
						// the grant task starts and oloTaskNavigates leaves navigation to
						// OloAccessTokenTask.
						if(currentTask != null)
						{
							String clientId = getResources().getString(R.string.olo_sso_client_id);
							String clientSecret = getResources().getString(R.string.olo_sso_client_secret);
							currentTask = new RequestAuthGrantTask(clientId, clientSecret, true).execute();
							oloTaskNavigates = true;
						}
						else
						{
							startNextTask(SignUpActivity.this);
						}
				}
				// SsoSignInTask replaces currentTask when one is set; otherwise the queue is
				// advanced instead.
				if (resources.getBoolean(R.bool.is_sso_configured)) {
					if(currentTask != null)
					{
						currentTask = new SsoSignInTask(AppUtil.sPxAPI, guestAuthFields).execute();
					}
					else
					{
						 startNextTask(SignUpActivity.this);
					}
				}

				if (resources.getBoolean(R.bool.is_third_party_sso_enabled)) {
					
					setUpWebView(SignUpActivity.this);
				}
				
				
				if (resources.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(SignUpActivity.this,true, getResources().getBoolean(R.bool.is_olo_configuration_enabled),getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id)))
				{
					setUpWebView(SignUpActivity.this);
				}
					
				
				// Navigation away from sign-up happens only when RequestAuthGrantTask was not started.
				// New users go to Welcome and this screen finishes; signed-in users go to Home or
				// Balance.
				if (!oloTaskNavigates)
				{
					if (!isSignedIn) {
						Intent intent = new Intent(SignUpActivity.this, Welcome.class);
						startActivity(intent);
						finish();
					} else {
						if (resources.getBoolean(R.bool.is_home_screen_enabled)) {
							if ((!isOloEnabled) && (!isEditing)) {
								Intent homeActivity = new Intent(SignUpActivity.this, Home.class);
								startActivity(homeActivity);
							}  else {
								Intent homeActivity = new Intent(getPackageName()+ ".HomeActivity");
								homeActivity.putExtra("IsNeedToClearAdapterObject", true);
								homeActivity.putExtra("clearStoreInfoCountDown", true);
								startActivity(homeActivity);
							} 
						} else {
							Intent balanceActivity = new Intent(SignUpActivity.this, Balance.class);
							startActivity(balanceActivity);
						}
					}
				}
				return;
			} else if (result instanceof PxUniquenessException) {
				PxUniquenessException originalException = (PxUniquenessException) result;
				String fieldName = originalException.getField();
				if (!TextUtils.isEmpty(fieldName)) {
					// Uniqueness failure: goes to page 1 when the field name is a substring of the
					// first-page string, else page 2, and shows the formatted message.
					if (enrollOptionOne.contains(fieldName)) {
						
						showPage("1");
					} else {
						
						showPage("2");
					}
					fieldName = originalException.getField();
					AppUtil.showToast(SignUpActivity.this,AppUtil.registerFormatUniquenessError(SignUpActivity.this,fieldName),false);
				}
				
				currentTask = null;
				startNextTask(SignUpActivity.this);
				return;
			} else if (result instanceof PxInvalidInputsException) {
				PxInvalidInputsException originalException = (PxInvalidInputsException) result;
				applyFieldErrors(SignUpActivity.this, originalException.getErrorsByField());
				currentTask = null;
				startNextTask(SignUpActivity.this);
				return;
			} else if (result instanceof Exception) {
				// Any other failure is turned into a message by AppUtil.mapError.
				Exception ex = (Exception)result;
				String errorString = AppUtil.mapError(SignUpActivity.this,ex.getMessage());
				AppUtil.showToast(SignUpActivity.this,errorString,false);
				currentTask = null;
				startNextTask(SignUpActivity.this);
			}
			currentTask = null;
			startNextTask(SignUpActivity.this);
		}

		@Override protected final void onPreExecute() {
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(SignUpActivity.this, getResources().getString(
						R.string.not_connected), true);
				cancel(true);
			} else {
				// Recorded on the UI thread before the worker starts, so doInBackground and
				// onPostExecute agree on which registration path ran.
				isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
				if (isStepTwoDone && dialogEnabled) {
					confirmDialog.show();
				} else {
					if (loadingDialog == null) {
						loadingDialog = AppUtil.showProgressDialog(SignUpActivity.this,
								R.string.loading_title_label,
								R.string.loading_title_label,
								RegisterUserTask.this);
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
					}
				}
				// Form values are read now, before the worker thread starts, because they come
				// from views.
				userFields = buildUserFields();
				accountFields = buildAccountFields(SignUpActivity.this);
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
				String serverPreference = sharedPreferences.getString("server_key", getString(R.string.server_selection_default));
				String[] cardTemplateCodes = getResources().getStringArray(R.array.card_template_code);
				String[] serverUrls = getResources().getStringArray(R.array.server_url);
				if(serverPreference.equals(serverUrls[0])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[0];
				}else if(serverPreference.equals(serverUrls[1])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[1];
				}else if(serverPreference.equals(serverUrls[2])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[2];
				}
			}
		}
	}

	/**
	 * Looks up the stores near the given Customer/User Location.
	 */
	private final class LocationLookupTask extends AsyncTask<Location, Void, Object> {
		List<Store> stores = null;
		private final Location userLocation;
		private String STORE_GROUP_CODE;

		public LocationLookupTask(Location userLocation) {
			this.userLocation = userLocation;
		}

		/**
		 * Asks for stores near the location within nearbyLatitudeRadius, at most nearbyRadiusLimit
		 * of them, for the store group code read in onCreate.
		 */
		private Object nearbyStores() {
			try {
				stores = AppUtil.sPxAPI.nearbyLocations(SignUpActivity.this,userLocation.getLatitude(),
						userLocation.getLongitude(), nearbyLatitudeRadius,
						nearbyRadiusLimit, locationProvider);
			} catch (Exception ex) {
				return ex;
			}
			return stores;
		}

		@Override protected final Object doInBackground(Location... args) {
			return nearbyStores();
		}

		/**
		 * Unlike the other lookups, this task leaves currentTask and the queue alone.
		 */
		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A failed lookup is silent and leaves the spinner unchanged; a result that is not a
			// list sets stores to null, which hides the field.
			if (result instanceof Exception) {
				return;
			} else if (result != null && result instanceof List<?>) {
				SignUpActivity.this.stores = (List<Store>)result;
			} else {
				SignUpActivity.this.stores = null;
			}
			setupFavoriteStoreSpinner(SignUpActivity.this);
		}

		@Override protected final void onPreExecute() {
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(SignUpActivity.this, getResources().getString(
						R.string.not_connected), true);
				cancel(true);
			} else {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
				String serverPreference = sharedPreferences.getString("server_key", getString(R.string.server_selection_default));
				String[] favoriteStoreGroupCodes = getResources().getStringArray(R.array.favorite_store_group_code);
				String[] serverUrls = getResources().getStringArray(R.array.server_url);
				// A lone "999" group code cancels the lookup; otherwise STORE_GROUP_CODE is chosen
				// by matching server URL as in FallbackLookupTask.
				if(favoriteStoreGroupCodes.length == 1){
					if(favoriteStoreGroupCodes[0].equals("999")){
						cancel(true);
					}
				}else{
					if(serverPreference.equals(serverUrls[0])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[0];
					}else if(serverPreference.equals(serverUrls[1])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[1];
					}else if(serverPreference.equals(serverUrls[2])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[2];
					}
				}
			}
		}
	}

	/**
	 * Retrieves the Enrollment Configuration for the selected server's card template.
	 */
	private final class EnrollmentConfigTask extends AsyncTask<Void, Void, Object> {
		private String CARD_TEMPLATE_CODE;

		private EnrollmentConfigTask() {
		}

		/**
		 * Returns the config or the exception; CARD_TEMPLATE_CODE was chosen in onPreExecute.
		 */
		private Object enrollmentConfig() {
			try {
				return AppUtil.sPxAPI.getEnrollmentConfig(SignUpActivity.this,
						CARD_TEMPLATE_CODE);
			} catch (Exception ex) {
				return ex;
			}
		}

		@Override protected final Object doInBackground(Void... args) {
			return enrollmentConfig();
		}

		@Override protected final void onCancelled() {
			super.onCancelled();
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			currentTask = null;

			startNextTask(SignUpActivity.this);
		}

		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isStepTwoDone && dialogEnabled) {
				confirmDialog.dismiss();
			} else {
				try {
					// Dismissal is skipped once the activity is destroyed, and an
					// IllegalArgumentException from a dialog no longer attached to a window is
					// caught.
					if (loadingDialog != null && !isDestroyed()) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			// On failure only a toast appears: no custom questions are built and no starting page
			// is chosen.
			if (result instanceof Exception) {
				AppUtil.showToast(SignUpActivity.this, result.toString(), true);
			} else {
				if (result != null && result instanceof EnrollmentConfig) {
					enrollmentConfig = (EnrollmentConfig)result;
				} else {
					enrollmentConfig = null;
				}
				// setupCustomQuestions builds the questions and picks the first page;
				// checkScrollable then places the next button on every later layout pass.
				setupCustomQuestions(SignUpActivity.this);
				checkScrollable();
			}
			currentTask = null;
			startNextTask(SignUpActivity.this);
		}

		@Override protected final void onPreExecute() {
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(SignUpActivity.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			} else {
				if (isStepTwoDone && dialogEnabled) {
					confirmDialog.show();
				} else {
					if (loadingDialog == null) {
						loadingDialog = AppUtil.showProgressDialog(SignUpActivity.this,
								R.string.loading_title_label,
								R.string.loading_title_label,
								EnrollmentConfigTask.this);
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
					}
				}
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
				String serverPreference = sharedPreferences.getString("server_key", getString(R.string.server_selection_default));
				String[] cardTemplateCodes = getResources().getStringArray(R.array.card_template_code);
				String[] serverUrls = getResources().getStringArray(R.array.server_url);
				if(serverPreference.equals(serverUrls[0])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[0];
				}else if(serverPreference.equals(serverUrls[1])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[1];
				}else if(serverPreference.equals(serverUrls[2])){
					CARD_TEMPLATE_CODE = cardTemplateCodes[2];
				}
			}
		}
	}

	/**
	 * Retrieves the stores of the store group configured for the selected server.
	 */
	private final class FallbackLookupTask extends AsyncTask<Void, Void, Object> {
		private String STORE_GROUP_CODE;

		private FallbackLookupTask() {
		}

		/**
		 * Returns the group's stores or the exception; STORE_GROUP_CODE is passed as is, null when
		 * no server URL matched.
		 */
		private Object stores() {
			try {
				return AppUtil.sPxAPI.getStoresByStoreGroup(SignUpActivity.this,
						STORE_GROUP_CODE);
			} catch (Exception ex) {
				return ex;
			}
		}

		@Override protected final Object doInBackground(Void... args) {
			return stores();
		}

		@Override protected final void onCancelled() {
			super.onCancelled();
			// A cancel, for example from the "999" setting, still clears currentTask and advances
			// the queue.
			currentTask = null;
			startNextTask(SignUpActivity.this);
		}

		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Failures are shown as a toast and leave the spinner as it was; a result that is not
			// a list sets stores to null and hides the field.
			if (result instanceof Exception) {
				AppUtil.showToast(SignUpActivity.this, result.toString(), true);
			} else {
				if (result != null && result instanceof List<?>) {
					SignUpActivity.this.stores = (List<Store>)result;
				} else {
					SignUpActivity.this.stores = null;
				}
				setupFavoriteStoreSpinner(SignUpActivity.this);
			}
			currentTask = null;
			startNextTask(SignUpActivity.this);
		}

		@Override protected final void onPreExecute() {
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpActivity.this)) {
				AppUtil.showToast(SignUpActivity.this, getResources().getString(
						R.string.not_connected), true);
				cancel(true);
			} else {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
				String serverPreference = sharedPreferences.getString("server_key", getString(R.string.server_selection_default));
				String[] favoriteStoreGroupCodes = getResources().getStringArray(R.array.favorite_store_group_code);
				String[] serverUrls = getResources().getStringArray(R.array.server_url);
				// A lone "999" disables the lookup and any other lone code is used as is; otherwise
				// the index of the matching server URL selects the store group.
				if(favoriteStoreGroupCodes.length == 1){
					if(favoriteStoreGroupCodes[0].equals("999")){
						cancel(true);
					}else{
						STORE_GROUP_CODE = favoriteStoreGroupCodes[0];
					}
				}else{
					if(serverPreference.equals(serverUrls[0])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[0];
					}else if(serverPreference.equals(serverUrls[1])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[1];
					}else if(serverPreference.equals(serverUrls[2])){
						STORE_GROUP_CODE = favoriteStoreGroupCodes[2];
					}
				}
			}
		}
	}}
