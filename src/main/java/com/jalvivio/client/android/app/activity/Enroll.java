package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.EnrollmentConfigEntryField;
import com.jalvivio.client.android.api.EnrollmentConfigField;
import com.jalvivio.client.android.api.EnrollmentConfigMultiSelectionField;
import com.jalvivio.client.android.api.EnrollmentConfigSelectionField;
import com.jalvivio.client.android.api.EnrollmentConfigSelectionFieldValues;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Perk;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.WorkQueue;
import com.jalvivio.client.android.database.PxDatabase;
import com.popdeem.sdk.core.PopdeemSDK;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited members titleTextView, frameLayout, titleBarLayout, privacyPolicyButton,
 * isEnroll, currentPosition, distanceSpinner and IS_SIGNEDIN, none of which is declared in this
 * class.
 */
public class Enroll extends DrawerActivity {

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText phoneField;
    private EditText faxField;
    private EditText mobilePhoneField;
    EditText anniversaryDateField;
    private EditText companyNameField,address1Field,address2Field,cityField,postalCodeField, passwordHintAnswerField, customerNumberField, usernameField, passwordField;
    Spinner stateProvinceSpinner;
    /**
     * Exact digit count for phone entries, read from the NumberOfDigitsForPhone string in setupUI
     * and null when that string is empty. It sets the length filter on phone and mobile phone, and
     * only the value 8 turns on the digit-count check in the enroll button handler.
     */
    private Integer phoneDigits;


    /**
     * View ids for the six custom questions: index i is question custom(i+1). EnrollmentConfigTask
     * gives the spinner or EditText it creates for a question this id, so later findViewById calls
     * find it. buildUserFields loops a fixed 6 times over this array, so its length and that loop
     * must change together.
     */
    private static final int[] customQuestionIds = {R.id.Custom_Question_1, R.id.Custom_Question_2, R.id.Custom_Question_3,
                                                    R.id.Custom_Question_4, R.id.Custom_Question_5, R.id.Custom_Question_6,};
    String externalIdentifier;
    /**
     * Wraps the optIn check box; handed to AppUtil under the key "optIn" through
     * getCheckBoxHelpers.
     */
    private CheckBoxHelper optInHelper;

    /**
     * Stores behind the favorite-store spinner, replaced by whichever store task finished last and
     * null when a task got no list. buildAccountFields looks up the picked store here by name, so
     * it has to describe the same stores the spinner shows.
     */
    private List<Store> stores = null;
    /**
     * Set by EnrollmentConfigTask; stays null until that task succeeds, and while null
     * buildUserFields sends no custom-question answers.
     */
    private EnrollmentConfig enrollmentConfig = null;



    /**
     * Task now running, or null when none is; the enroll button and each task's finish handler
     * read it to choose between starting a task at once and queuing it.
     */
    private AsyncTask<?, ?, ?> currentTask;
    /**
     * Helpers for the dateOfBirth and anniversaryDate fields
     */
    private DatePickerHelper dateOfBirthHelper, anniversaryDateHelper;
    /**
     * Tasks waiting for currentTask to finish, taken with poll one at a time. onBackPressed and
     * the privacy-policy button replace it with a new queue, which drops everything pending.
     */
    private WorkQueue<AsyncTask<?, ?, ?>> taskQueue;
    /**
     * Created by a task only when null and set back to null whenever it is dismissed, so at most
     * one is open at a time; onPause also dismisses it so it does not outlive the window.
     */
    ProgressDialog progressDialog;
    /**
     * Selectable values for each spinner custom question, keyed by the question's view id. The
     * array is in the same order as the spinner rows after the prompt, so spinner position p maps
     * to values[p - 1].
     */
    private SparseArray<EnrollmentConfigSelectionFieldValues[]> customQuestionValues = new SparseArray<>();
    boolean isDialogShowing = false;
    boolean isSubmitting = false;
    /**
     * isSignedIn chooses register over createAndRegister, the screen opened after success, and
     * whether the bottom bar is managed at all; isBottomBarAdded keeps the layout listener from
     * adding the bar again on every layout pass.
     */
    private boolean isSignedIn, isBottomBarAdded = false;
    /*
     * for perks and birthmonth
     */
    CheckBox optInCheckBox;
    /**
     * Perks in config order, appended by EnrollmentConfigTask; list position i of perksList is
     * item i here, which buildAccountFields relies on when it reads checked positions.
     */
    List<PerksItem> perksItems = new ArrayList<>();
    PerksListViewAdapter perksAdapter;
    /**
     * Last checked-positions array read in the perk click handler, used to recolor the tapped
     * label.
     */
    SparseBooleanArray checkedPerks;
    /**
     * Multiple-choice list whose adapter EnrollmentConfigTask builds from perksItems.
     */
    ListView perksList;
    EditText dateOfBirthField;
    Spinner birthMonthSpinner;

    /**
     * Handed to AppUtil.gotoHomePage when a third-party page finishes loading; created fresh on
     * each successful registration.
     */
    Bundle resultBundle;

    /*
     * For birthMonth
     */
    String birthMonthDate;
    /**
     * Month-only picker shown in birth-month mode, rebuilt on every tap of the birth date field.
     */
    DatePickerDialog dateOfBirthDialog;
    /*custom date Picker*/
    int pickerYear, pickerMonth, pickerDay;
    /**
     * Read from is_birthmonth_enabled in onCreate. When true the birth date becomes a month choice
     * sent as a fixed date, and required-field messages show the birth-month placeholder instead
     * of the date label.
     */
    boolean isBirthmonthEnabled;
    /**
     * When both are true, the tasks show validSelectionDialog instead of creating progressDialog.
     */
    boolean isGifAvailable, isDesign1Enabled;
    Dialog validSelectionDialog;
    /**
     * Names shown by StateStoresTask, deduplicated and sorted, with its prompt row at position 0;
     * the other store tasks build their own local name lists instead of using this field.
     */
    List<String> storeNames;
    /*
     * Location based stores
     */
    GoogleApiClient googleApiClient;
    /**
     * High-accuracy request, used only once both location permissions are granted and the client
     * is connected.
     */
    private LocationRequest locationRequest;
    /**
     * Ignores every update; the screen uses the single fix from getLastLocation taken in the
     * connection callbacks. The same instance is passed to removeLocationUpdates in onDestroy,
     * which is why it is a final field.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
    };
    Location lastLocation;
    /**
     * Store-group code passed to nearbyLocations, read once in onCreate.
     */
    private String locationStoreGroupCode;
    /**
     * Checked in order by the store tasks; their loop keeps only the last result, so the
     * fine-location permission alone decides.
     */
    String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Static, so shared by every Enroll instance; set in onCreate by parsing string resources,
     * which throws if they are not numbers.
     */
    private static Long favoriteStoreMaxLocations;
    private static double favoriteStoreMaxDistance;
    /**
     * Queried for GPS_PROVIDER when a store list is shown; with GPS off the names are sorted
     * alphabetically.
     */
    private LocationManager locationManager;
    public boolean isGPSEnabled = false;
     String favoriteStoreMaxDistanceText;
     String favoriteStoreMaxLocationsText;
    /*
     * Where the screen was opened from
     */
    private boolean fromAddCard = false;
    /**
     * fromSignIn and fromAddCard come from the from_signin and from_add_card extras; either one
     * ends the PopdeemSDK session after a successful enrollment when popdeem_enable is set.
     */
    private boolean fromSignIn = false;
    /**
     * Read from the ISFB extra. On success the guest sign-in fields then carry the card number
     * instead of the password, and the flag is passed on to gotoHomePage.
     */
    private boolean fromFacebook = false;

    /*
     * Third-party SSO variables
     */
    WebView webView;
    /**
     * Guards the page-finished callbacks so gotoHomePage runs only on the first matching load;
     * reset to false whenever a new webView is created.
     */
    boolean isWebPageLoaded= false;

    /**
     * Returns a new list on each call; AppUtil.orderFields receives it when ordering the field
     * layout.
     */
    private static List<String> getDateFieldNames() {
        List<String> l = new ArrayList<String>();
        l.add("dateOfBirth");
        l.add("anniversaryDate");
        return l;
    }

    /**
     * Names of the spinner-backed fields; passed with the date, check-box and phone lists to
     * AppUtil.requiredFields and AppUtil.uniqueFields.
     */
    private static List<String> getDropdownFieldNames() {
        List<String> l = new ArrayList<String>();
        l.add("salutation");
        l.add("stateProvince");
        l.add("passwordHintQuestion");
        l.add("country");
        return l;
    }

    /**
     * Phone-style field names for the same AppUtil calls; buildUserFields reads these three
     * through AppUtil.getPhoneValue.
     */
    private static List<String> getPhoneFieldNames() {
        List<String> l = new ArrayList<String>();
        l.add("phone");
        l.add("fax");
        l.add("mobilePhone");
        return l;
    }

    // Full month name for a 0-based month index
    private static String getMonthName(int month) {
        String[] months = new DateFormatSymbols().getMonths();
        // Names come from DateFormatSymbols in the default locale; any index outside 0 to 11, such
        // as 12 or -1, gives the text "invalid".
        return month >= 0 && month <= 11 ? months[month] : "invalid";
    }

    /**
     * Adds a label for each displayed custom question that enroll_required_fields lists but the
     * user left empty. The resource is split on commas and each entry trimmed, so " custom2" still
     * matches; an empty resource adds nothing. Only questions whose view EnrollmentConfigTask
     * created are checked.
     */
    private void appendMissingCustomQuestions(List<String> missingRequired) {
        String requiredFieldsString = getString(R.string.enroll_required_fields);

        if (requiredFieldsString != null && requiredFieldsString.trim().length() > 0) {
            String[] requiredFields = requiredFieldsString.split(",");
            List<String> required = new ArrayList<String>();

            for (String s : requiredFields)
                required.add(s.trim());

            for (int i = 0; i < customQuestionIds.length; i++) {
                View customQuestionView = findViewById(customQuestionIds[i]);

                if (customQuestionView != null) {
                    // The lowercase name is what the resource lists, while the capitalized
                    // "Custom" + n is what the error message shows; for i = 1 these are custom2
                    // and Custom2.
                    String fieldName = "custom" + (i + 1);
                    boolean hasValue = false;

                    if (customQuestionView instanceof EditText) {
                        // Blank text such as three spaces counts as empty because the value is
                        // trimmed before the comparison.
                        if (AppUtil.getEditTextValue(this, customQuestionIds[i]) != null && !(AppUtil.getEditTextValue(this, customQuestionIds[i]).trim()).equals("")) {
                            hasValue = true;
                        }
                    } else if (customQuestionView instanceof Spinner) {
                        int spinnerSelection = ((Spinner) customQuestionView).getSelectedItemPosition();

                        // Position 0 is the prompt row built from the question label, so only a
                        // real choice counts as answered.
                        if (spinnerSelection != Spinner.INVALID_POSITION && spinnerSelection != 0) {
                            hasValue = true;
                        }
                    }
                    if (required.contains(fieldName) && !hasValue) {
                        missingRequired.add("Custom" + (i + 1));
                    }
                }
            }
        }
    }

    /**
     * Adds the favorite-store label when the spinner is visible but holds no real choice. A hidden
     * spinner, a missing view or an empty required-fields resource adds nothing.
     */
    private void appendMissingFavoriteStore(List<String> missingRequired) {
        String requiredFieldsString = getString(R.string.enroll_required_fields);

        if (requiredFieldsString != null && requiredFieldsString.trim().length() > 0) {
            String[] requiredFields = requiredFieldsString.split(",");
            List<String> required = new ArrayList<String>();

            for (String s : requiredFields)
                required.add(s.trim());

            View favoriteStoreView = findViewById(R.id.favorite_store);

            if (favoriteStoreView != null && favoriteStoreView.getVisibility() == View.VISIBLE) {
                if (favoriteStoreView instanceof Spinner) {
                        int spinnerSelection = ((Spinner) favoriteStoreView).getSelectedItemPosition();

                        // Hint: getSelectedItemPosition() initially returns INVALID_POSITION
                        if (spinnerSelection == Spinner.INVALID_POSITION || spinnerSelection == 0 && required.contains("favoriteStore")) {
                            // Because && binds before ||, INVALID_POSITION adds the label even
                            // when favoriteStore is not in the required list, while position 0,
                            // the prompt, adds it only when favoriteStore is required.
                            missingRequired.add(getString(R.string.favorite_store));
                        }
                }
            }
        }
    }


    /**
     * Copies every form widget into a new UserFields. Called from RegisterAccountTask.onPreExecute
     * on the UI thread, since it reads views; spinner values go through
     * AppUtil.getSpinnerEntryWithDummyFirstEntry because each spinner starts with a label row. It
     * depends on anniversaryDateHelper, dateOfBirthHelper and optInCheckBox, all created in
     * setupUI.
     */
    private UserFields buildUserFields() {
        UserFields userFields = new UserFields();
        userFields.setOptIn(optInCheckBox.isChecked() ? true : false);

        userFields.setSalutation(AppUtil.getSpinnerEntryWithDummyFirstEntry(this, R.id.salutation));
        userFields.setFirstName(AppUtil.getEditTextValue(this, R.id.firstName));
        userFields.setLastName(AppUtil.getEditTextValue(this, R.id.lastName));
        userFields.setEmail(AppUtil.getEditTextValue(this, R.id.email));
        userFields.setPhone(AppUtil.getPhoneValue(this, R.id.phone));
        userFields.setFax(AppUtil.getPhoneValue(this, R.id.fax));
        userFields.setMobilePhone(AppUtil.getPhoneValue(this, R.id.mobilePhone));

        userFields.setAnniversaryDate(anniversaryDateHelper.asDate());
        userFields.setCompanyName(AppUtil.getEditTextValue(this, R.id.companyName));
        userFields.setAddress1(AppUtil.getEditTextValue(this, R.id.address1));
        userFields.setAddress2(AppUtil.getEditTextValue(this, R.id.address2));
        userFields.setCity(AppUtil.getEditTextValue(this, R.id.city));
        userFields.setStateProvince(AppUtil.getSpinnerEntryWithDummyFirstEntry(this, R.id.stateProvince));
        userFields.setPostalCode(AppUtil.getEditTextValue(this, R.id.postalCode));
        userFields.setCountry(AppUtil.getSpinnerEntryWithDummyFirstEntry(this, R.id.country));
        // The username field is used only when email-as-username is off and the field has text;
        // otherwise the email is sent as the username, so with the flag off and the field empty
        // the email still fills it.
        if(!getResources().getBoolean(R.bool.is_email_as_username_enabled) && !TextUtils.isEmpty(AppUtil.getEditTextValue(this, R.id.username))) {
            userFields.setUsername(AppUtil.getEditTextValue(this, R.id.username));
        }else {
            userFields.setUsername(AppUtil.getEditTextValue(this, R.id.email));
        }

        userFields.setPassword(AppUtil.getEditTextValue(this, R.id.password));
        userFields.setPasswordHintQuestion(AppUtil.getSpinnerEntryWithDummyFirstEntry(this, R.id.passwordHintQuestion));
        userFields.setPasswordHintAnswer(AppUtil.getEditTextValue(this, R.id.passwordHintAnswer));
        // Birth-month mode turns the chosen month into a fixed yyyy-MM-dd date. The label is
        // tested for three-letter English abbreviations from Jan to Dec and the first match wins,
        // so a label "March" matches "Mar" and becomes 1924-02-29, which parses because 1924 is a
        // leap year.
        if (isBirthmonthEnabled) {
            String birthMonthSelectedItem = AppUtil.getSpinnerEntryWithDummyFirstEntry(this, R.id.birthmonth);
            if (birthMonthSelectedItem != null) {
                // Each month is sent as the last day of the month before it
                if (birthMonthSelectedItem.contains("Jan")) {
                    birthMonthDate = "1923-12-31";
                } else if (birthMonthSelectedItem.contains("Feb")) {
                    birthMonthDate = "1924-01-31";
                } else if (birthMonthSelectedItem.contains("Mar")) {
                    birthMonthDate = "1924-02-29";
                } else if (birthMonthSelectedItem.contains("Apr")) {
                    birthMonthDate = "1924-03-31";
                } else if (birthMonthSelectedItem.contains("May")) {
                    birthMonthDate = "1924-04-30";
                } else if (birthMonthSelectedItem.contains("Jun")) {
                    birthMonthDate = "1924-05-31";
                } else if (birthMonthSelectedItem.contains("Jul")) {
                    birthMonthDate = "1924-06-30";
                } else if (birthMonthSelectedItem.contains("Aug")) {
                    birthMonthDate = "1924-07-31";
                } else if (birthMonthSelectedItem.contains("Sep")) {
                    birthMonthDate = "1924-08-31";
                } else if (birthMonthSelectedItem.contains("Oct")) {
                    birthMonthDate = "1924-09-30";
                } else if (birthMonthSelectedItem.contains("Nov")) {
                    birthMonthDate = "1924-10-31";
                } else if (birthMonthSelectedItem.contains("Dec")) {
                    birthMonthDate = "1924-11-30";
                }
                // Parsed in the default time zone and converted through its millisecond value into
                // a java.sql.Date. The string is kept in birthMonthDate, the same field the month
                // picker writes abbreviations into.
                SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = sdfdate.parse(birthMonthDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                userFields.setDateOfBirth(new java.sql.Date(date.getTime()));

            } else {
                // No month picked, meaning the helper returned null, sends no birth date.
                userFields.setDateOfBirth(null);
            }
        }else {
            // Outside birth-month mode the value comes from the date picker helper of the
            // dateOfBirth field.
            userFields.setDateOfBirth(dateOfBirthHelper.asDate());
        }


        // Custom answers are sent only after the config has loaded. Questions without a view are
        // skipped entirely, so setCustomQuestion is called only for questions that
        // EnrollmentConfigTask built.
        if (enrollmentConfig != null) {
            String customQuestionValue = "";

            for (int i = 0; i < 6; i++) {
                View customQuestionView = findViewById(customQuestionIds[i]);

                if (customQuestionView != null) {
                    if (customQuestionView instanceof EditText) {
                        customQuestionValue = AppUtil.getEditTextValue(this, customQuestionIds[i]);
                    } else if (customQuestionView instanceof Spinner) {
                        AppUtil.getSpinnerEntryWithDummyFirstEntry(this, customQuestionIds[i]);

                        int spinnerSelection = ((Spinner) customQuestionView).getSelectedItemPosition();

                        // The prompt row, or no selection at all, sends null for that question.
                        if (spinnerSelection == Spinner.INVALID_POSITION || spinnerSelection == 0) {
                            customQuestionValue = null;
                        } else {
                            EnrollmentConfigSelectionFieldValues[] values = customQuestionValues.get(customQuestionIds[i]);

                            // Example: with values [A, B, C] the spinner rows are prompt, A, B, C;
                            // picking row 2 sends values[1], the code of B.
                            if (values != null)
                                customQuestionValue = values[spinnerSelection - 1].getCode();
                            else
                                customQuestionValue = null;
                        }
                    }

                    // Question numbers passed on are 1-based: array index 0 is question 1.
                    userFields.setCustomQuestion(customQuestionValue, i + 1);
                }
            }
        }

        return userFields;
    }

    /**
     * Builds a new map on each call, keyed by field names AppUtil expects; the anniversary helper
     * is stored under "anniversaryDate_edittext". Both helpers are created in setupUI, so calling
     * this earlier would put nulls in the map.
     */
    private Map<String, DatePickerHelper> getDatePickerHelpers () {
        Map<String, DatePickerHelper> helpers = new HashMap<String, DatePickerHelper>();
        helpers.put("dateOfBirth", dateOfBirthHelper);
        helpers.put("anniversaryDate_edittext", anniversaryDateHelper);
        return helpers;
    }

    /**
     * Same pattern for check boxes; only optIn is registered.
     */
    private Map<String, CheckBoxHelper> getCheckBoxHelpers () {
        Map<String, CheckBoxHelper> helpers = new HashMap<String, CheckBoxHelper>();

        helpers.put("optIn", optInHelper);
        return helpers;
    }

    /**
     * Clears currentTask before looking at the queue, so a finished task is never treated as still
     * running; with an empty queue the screen is left idle. Used by NearbyStoresTask, while the
     * other tasks repeat the same steps inline.
     */
    private void runNextTask() {
        currentTask = null;
        if (!taskQueue.isEmpty()) {
            currentTask = taskQueue.poll();
            currentTask.execute();
        }
    }

    /**
     * Stops the running task and drops every queued one before leaving, so queued tasks never
     * start after the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (currentTask != null)
            currentTask.cancel(true);
        taskQueue = new WorkQueue<AsyncTask<?, ?, ?>>();
        super.onBackPressed();

    }

    /**
     * Requests portrait again after every configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sets the enroll flag before the base class runs, reads the store-search limits, restores or
     * creates the shared API object, inflates the enroll layout into the drawer frame, and ends
     * with setupUI, which does the rest of the wiring.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the flag is already true while DrawerActivity initializes.
        isEnroll = true;
        super.onCreate(savedInstanceState);
        locationStoreGroupCode = AppUtil.getLocationStoreGroupCode(Enroll.this);
        favoriteStoreMaxDistanceText = getResources().getString(R.string.favoritestore_maxdistacne);
        favoriteStoreMaxLocationsText = getResources().getString(R.string.favoritestore_maxlocations);
        favoriteStoreMaxDistance = Double.parseDouble(favoriteStoreMaxDistanceText);
        favoriteStoreMaxLocations = Long.parseLong(favoriteStoreMaxLocationsText);
        taskQueue = new WorkQueue<AsyncTask<?, ?, ?>>();
        // A saved API object wins over the static one; if neither exists a new one is made, so
        // AppUtil.sPxAPI is non-null for the tasks started in setupUI.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA))
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);

        if (AppUtil.sPxAPI == null)
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(Enroll.this);
        Intent intent = getIntent();
        fromAddCard = intent.getBooleanExtra("from_add_card", false);
        fromSignIn = intent.getBooleanExtra("from_signin", false);
        /**
         * Enroll.java extends from the base class DrawerActivity.java and
         * uses the enroll layout.
         */
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fragment content viewing area
        View contentView = mInflater.inflate(R.layout.enroll, null, false);
        titleTextView.setText(getResources().getString(R.string.enroll_new_title));
        privacyPolicyButton.setVisibility(View.VISIBLE);

        // To add the content view to the FrameLayout of the drawer
        frameLayout.addView(contentView, 0);
        titleBarLayout.setVisibility(View.VISIBLE);
        isBirthmonthEnabled = getResources().getBoolean(R.bool.is_birthmonth_enabled);
        // The ISFB extra is read only when the intent carries extras; otherwise fromFacebook stays
        // false.
        if (getIntent().getExtras() != null)
            fromFacebook = getIntent().getBooleanExtra("ISFB", false);
        setupUI();
    }

    /**
     * Builds the date dialog requested through showDialog. The birth-date id also hides the soft
     * keyboard and passes false as the second argument of makeDatePickerDialog, the anniversary id
     * passes true, and any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerHelper helper = null;
        Boolean dateOfBirth = true;

        if (id == R.id.dateOfBirth) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dateOfBirth = false;
            helper = dateOfBirthHelper;
        }

        if (id == R.id.anniversaryDate)
            helper = anniversaryDateHelper;
        if (helper != null)
            return helper.makeDatePickerDialog(this, dateOfBirth);

        return null;
    }

    /**
     * Location updates are removed and the client disconnected only while it is still connected;
     * the API's token info is updated whether or not location was used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
            googleApiClient.disconnect();
        }
        if (AppUtil.sPxAPI != null)
            AppUtil.sPxAPI.updateTokenInfo();
    }

    /**
     * Closes the progress dialog, then blanks the form: every EditText is cleared and every
     * Spinner reset to position 0, its label row, both for direct children of field_layout and for
     * children one LinearLayout deep. Deeper views are not touched. onResume refills some fields
     * afterwards.
     */
    @Override
    public void onPause() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onPause();
        ViewGroup table = (ViewGroup) findViewById(R.id.field_layout);
        int count = table.getChildCount();

        for (int i = 0; i < count; i++) {
            View row = table.getChildAt(i);

            if (row instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) row;
                int numberOfViewsInHorizontalLayout = linearLayout.getChildCount();

                for (int j = 0; j < numberOfViewsInHorizontalLayout; j++) {
                    View view = linearLayout.getChildAt(j);

                    if (view instanceof EditText) {
                        ((EditText) view).setText("");
                    }
                    if (view instanceof Spinner) {
                        ((Spinner) view).setSelection(0);
                    }
                }
            }
            if (row instanceof EditText) {
                ((EditText) row).setText("");
            } else if (row instanceof Spinner) {
                ((Spinner) row).setSelection(0);
            }
        }
    }

    @Override
    protected void onResume() {
        // Resets the drawer selection and refills the fields that onPause just cleared, using the
        // same preference keys as setupUI; firstNameField was already found in setupUI, which ran
        // in onCreate.
        super.onResume();
        currentPosition = -1;
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_FirstName") != null) {
            firstNameField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_FirstName").toString());
        }

        lastNameField = (EditText) findViewById(R.id.lastName);
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_Lastname") != null) {
            lastNameField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_Lastname").toString());
        }

        emailField = (EditText) findViewById(R.id.email);
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_Email") != null) {
            emailField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_Email").toString());
        }

        dateOfBirthField = (EditText) findViewById(R.id.dateOfBirth);
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_Birthday") != null) {
            dateOfBirthField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_Birthday").toString());
        }

        // Username is hidden when the email doubles as username; buildUserFields then sends the
        // email instead.
        usernameField = (EditText) findViewById(R.id.username);
        if(getResources().getBoolean(R.bool.is_email_as_username_enabled)) {
            usernameField.setVisibility(View.GONE);
        } else {
            usernameField.setVisibility(View.VISIBLE);
        }
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_Name") != null) {
            usernameField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_Name").toString());
        }

    }

    /**
     * Does most of the screen setup: starts the location client that picks the first store task,
     * wires spinners, pickers, the bottom-bar listener and the per-field checks, pre-fills from
     * preferences, starts EnrollmentConfigTask and attaches the enroll button handler. The date
     * helpers and optInCheckBox it creates must exist before any registration runs.
     */
    public void setupUI(){
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Set the update interval to 10 seconds
        locationRequest.setInterval(10 * 1000);

        // Set the fastest update interval to 2 seconds
        locationRequest.setFastestInterval(2 * 1000);

        // Built once. When the connection succeeds or fails, the callbacks choose the first store
        // task: nearby stores with permission and a usable fix, the store-group list otherwise.
        // The new task is stored in currentTask without checking whether EnrollmentConfigTask is
        // still running.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(
                    new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {

                            // Not connected at callback time means no location can be read, so the
                            // group list is loaded.
                            if(!googleApiClient.isConnected()){
                                currentTask  = new StoreGroupStoresTask().execute();
                                return;
                            }

                            // Either location permission missing skips location entirely; only
                            // with both granted are updates requested and the last fix read.
                            if (ContextCompat.checkSelfPermission(Enroll.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(Enroll.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                currentTask  = new StoreGroupStoresTask().execute();
                            } else {
                                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
                                try {
                                    lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                    // Nearby stores are requested only when both latitude and
                                    // longitude are more than 0.1 away from zero. Any other fix,
                                    // or no fix, falls back to the store-group list.
                                    if(lastLocation != null && Math.abs(lastLocation.getLatitude()) > 0.1 && Math.abs(lastLocation.getLongitude()) > 0.1){
                                        currentTask  = new NearbyStoresTask(lastLocation).execute();
                                    }else{
                                        currentTask  = new StoreGroupStoresTask().execute();
                                    }
                                } catch (SecurityException e) {
                                    // A SecurityException is logged and no store task starts, so
                                    // the favorite-store spinner keeps its layout state.
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onConnectionSuspended(int i) {
                            // A suspended connection is reopened; onConnected then makes its
                            // choice again.
                            googleApiClient.connect();
                        }
                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    // The failure path repeats onConnected's choice; a client that is not
                    // connected falls straight back to the store-group list.
                    if(!googleApiClient.isConnected()) {
                        currentTask  = new StoreGroupStoresTask().execute();
                        return;
                    }

                    if (ContextCompat.checkSelfPermission(Enroll.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(Enroll.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        currentTask  = new StoreGroupStoresTask().execute();
                    } else {
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
                        try {
                            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            if(lastLocation != null && Math.abs(lastLocation.getLatitude()) > 0.1 && Math.abs(lastLocation.getLongitude()) > 0.1){
                                currentTask  = new NearbyStoresTask(lastLocation).execute();
                            }else{
                                currentTask  = new StoreGroupStoresTask().execute();
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).addApi(LocationServices.API).build();
            // connect returns at once; the callbacks above run later, after setupUI has finished.
            googleApiClient.connect();
        }
        // validSelectionDialog is created once here and shown by the tasks instead of a progress
        // dialog when isGifAvailable and isDesign1Enabled are both true.
        isGifAvailable = AppUtil.isGifAvaialble(Enroll.this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(Enroll.this);


        // The API's sign-in state is the default; an IS_SIGNEDIN extra, when present, overrides
        // it.
        isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        if (getIntent().getExtras() != null)
            isSignedIn = getIntent().getExtras().getBoolean(IS_SIGNEDIN, isSignedIn);
        findViewById(R.id.field_layout);
        getWindow().setSoftInputMode(WindowManager.
                LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        /*
         * Added for perks
         */
        perksList = (ListView) findViewById(R.id.perks);
        // Multiple choice lets several perks stay checked; buildAccountFields reads the checked
        // positions.
        perksList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        stateProvinceSpinner = (Spinner) findViewById(R.id.stateProvince);
        // Picking a state reloads the favorite-store list for it when
        // is_favoritestore_based_state_enabled is set. StateStoresTask is started directly and not
        // stored in currentTask, so it can overlap queued tasks.
        stateProvinceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!TextUtils.isEmpty(AppUtil.getSpinnerEntryWithDummyFirstEntry(Enroll.this, R.id.stateProvince))) {
                    String state = AppUtil.getSpinnerEntryWithDummyFirstEntry(Enroll.this, R.id.stateProvince);
                    if(getResources().getBoolean(R.bool.is_favoritestore_based_state_enabled)){
                        if (stores != null)
                            stores.clear();
                        new StateStoresTask(state).execute();
                    }
                }
            }
        });
        checkedPerks = new SparseBooleanArray();
        // For highlight the perks selected items.
        perksList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v,
                                    int position, long id) {
                // Only the tapped row's label is recolored: the loop acts just when i equals
                // position and reads that row's checked state after the ListView has toggled it.
                TextView t = (TextView) v.findViewById(R.id.perkLabel);
                int numberOfView = perksList.getCount();
                checkedPerks = perksList.getCheckedItemPositions();

                for (int i = 0; i < numberOfView; i++) {
                    if (i == position) {
                        if (checkedPerks.get(i)) {
                            t.setTextColor(getResources().getColor(R.color.perks_selected_item_text_color));
                        } else {
                            t.setTextColor(getResources().getColor(R.color.perks_default_item_text_color));
                        }
                    }
                }
            }
        });
        dateOfBirthField = (EditText) findViewById(R.id.dateOfBirth);
        birthMonthSpinner = (Spinner) findViewById(R.id.birthmonth);
        if (isBirthmonthEnabled) {
            dateOfBirthField.setHint(getResources().getString(R.string.birthmonthplaceholdertext));
        }
        anniversaryDateField = (EditText) findViewById(R.id.anniversaryDate);
        // On finger lift the field stops taking focus, which keeps the keyboard away, and a picker
        // opens: the full date dialog through showDialog, or in birth-month mode a
        // DatePickerDialog showing only the month. Returning false lets the touch continue to
        // normal handling.
        dateOfBirthField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dateOfBirthField.setFocusable(false);

                    if (!isBirthmonthEnabled)

                        showDialog(R.id.dateOfBirth);
                    else {

                        // Confirming does nothing; the month is recorded only as the picker
                        // changes, into birthMonthDate.
                        dateOfBirthDialog = new DatePickerDialog(Enroll.this, new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                            }
                        }, pickerYear, pickerMonth, pickerDay) {
                            @Override
                            public void onDateChanged(DatePicker view, int year, int month, int day) {
                                int mnth1 = this.getDatePicker().getMonth();
                                switch (mnth1) {
                                    // The leading-zero cases are octal literals: 00 to 07 equal 0
                                    // to 7, and 8 and 9 are written plainly because 08 and 09
                                    // would not compile.
                                    case 00:
                                        birthMonthDate = "Jan";
                                        break;
                                    case 01:
                                        birthMonthDate = "Feb";
                                        break;
                                    case 02:
                                        birthMonthDate = "Mar";
                                        break;
                                    case 03:
                                        birthMonthDate = "Apr";
                                        break;
                                    case 04:
                                        birthMonthDate = "May";
                                        break;
                                    case 05:
                                        birthMonthDate = "Jun";
                                        break;
                                    case 06:
                                        birthMonthDate = "Jul";
                                        break;
                                    case 07:
                                        birthMonthDate = "Aug";
                                        break;
                                    case 8:
                                        birthMonthDate = "Sep";
                                        break;
                                    case 9:
                                        birthMonthDate = "Oct";
                                        break;
                                    case 10:
                                        birthMonthDate = "Nov";
                                        break;
                                    case 11:
                                        birthMonthDate = "Dec";
                                        break;
                                }
                                // After each change the picker is set back to pickerYear,
                                // pickerMonth and pickerDay with no listener, so the reset itself
                                // does not call onDateChanged again.
                                this.getDatePicker().init(pickerYear, pickerMonth, pickerDay, null);
                            }
                        };
                        dateOfBirthDialog.setTitle("");

                        // Only the month column stays visible
                        if (getResources().getIdentifier("day", "id", "android") != 0) {
                            if (dateOfBirthDialog.getDatePicker().findViewById(getResources().getIdentifier("day", "id", "android")) != null) {
                                dateOfBirthDialog.getDatePicker().findViewById(getResources().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                            }
                            if (dateOfBirthDialog.getDatePicker().findViewById(getResources().getIdentifier("year", "id", "android")) != null) {
                                dateOfBirthDialog.getDatePicker().findViewById(getResources().getIdentifier("year", "id", "android")).setVisibility(View.GONE);
                            }
                        }
                        dateOfBirthDialog.show();
                    }
                    AppUtil.hideKeyboard(dateOfBirthField, Enroll.this);
                }
                return false;
            }
        });
        anniversaryDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Same touch handling as the birth date field, always opening the full date
                    // dialog.
                    anniversaryDateField.setFocusable(false);
                    showDialog(R.id.anniversaryDate);
                    AppUtil.hideKeyboard(anniversaryDateField, Enroll.this);
                }
                return false;
            }
        });

        // Hide the bottom bar while the soft keyboard is shown
        final LinearLayout enrollLayout = (LinearLayout) findViewById(R.id.enroll);
        // Treats the soft keyboard as shown when the root view is taller than the enroll layout by
        // more than a third of the root height. Example: root 1920 and layout 1100 differ by 820,
        // above 640, so the bar is removed; when the keyboard closes the bar is added back once
        // through AppUtil.tab_UI. Signed-in users never get the bar from here.
        enrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (enrollLayout.getRootView().getHeight() - enrollLayout.getHeight() > enrollLayout.getRootView().getHeight() / 3) {
                    if (!isSignedIn) {
                        isBottomBarAdded = false;
                        ((LinearLayout) findViewById(R.id.enroll)).removeView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottombar, (ViewGroup) findViewById(R.id.bottombar), true));
                    }
                } else {
                    if (!isSignedIn && !isBottomBarAdded) {
                        isBottomBarAdded = true;
                        // isBottomBarAdded is set even when is_bottombar_button_enabled is false,
                        // so later layout passes skip this branch until the keyboard opens again.
                        if (getResources().getBoolean(R.bool.is_bottombar_button_enabled))
                            AppUtil.tab_UI(Enroll.this, "3", R.id.enroll);
                    }
                }
            }
        });
        // Each spinner gets a label row at position 0. The required-field checks, onPause's reset
        // to 0 and getSpinnerEntryWithDummyFirstEntry all depend on that row being there.
        AppUtil.addDummyFirstEntryToSpinner(this, R.id.salutation, R.string.salutation_label, R.array.salutation_array);
        AppUtil.addDummyFirstEntryToSpinner(this, R.id.stateProvince, R.string.stateProvince_label, R.array.stateProvince_array);
        AppUtil.addDummyFirstEntryToSpinner(this, R.id.passwordHintQuestion, R.string.passwordHintQuestion_label, R.array.passwordHintQuestion_array);
        AppUtil.addDummyFirstEntryToSpinner(this, R.id.country, R.string.country_label, R.array.country_array);
        AppUtil.addDummyFirstEntryToSpinner(this, R.id.birthmonth, R.string.birthmonthplaceholdertext, R.array.months_array);


        // Helpers for the two date fields and the opt-in box; getDatePickerHelpers,
        // getCheckBoxHelpers and buildUserFields read them.
        dateOfBirthHelper = new DatePickerHelper(this, R.id.dateOfBirth);
        anniversaryDateHelper = new DatePickerHelper(this, R.id.anniversaryDate);

        optInHelper = new CheckBoxHelper(this, R.id.optIn);

        // Shows the fields listed in the required and the optional resources; the boolean tells
        // AppUtil which of the two lists it is given.
        AppUtil.displayFields(this, R.string.enroll_required_fields, true);
        AppUtil.displayFields(this, R.string.enroll_optional_fields, false);


        externalIdentifier = getResources().getString(R.string.external_identifier);

        firstNameField = (EditText) findViewById(R.id.firstName);
        // Pre-fill keys are user_FirstName, user_Lastname, user_Email, user_Birthday, user_Name,
        // user_Location and user_Address; onResume repeats the first five after onPause clears the
        // form, while city and address stay blank after a pause.
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_FirstName") != null) {
            firstNameField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_FirstName").toString());
        }

        lastNameField = (EditText) findViewById(R.id.lastName);
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_Lastname") != null) {
            lastNameField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_Lastname").toString());
        }

        emailField = (EditText) findViewById(R.id.email);
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_Email") != null) {
            emailField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_Email").toString());
        }

        dateOfBirthField = (EditText) findViewById(R.id.dateOfBirth);
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_Birthday") != null) {
            dateOfBirthField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_Birthday").toString());
        }

        usernameField = (EditText) findViewById(R.id.username);
        if(getResources().getBoolean(R.bool.is_email_as_username_enabled)) {
            usernameField.setVisibility(View.GONE);
        } else {
            usernameField.setVisibility(View.VISIBLE);
        }
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_Name") != null) {
            usernameField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_Name").toString());
        }

        cityField = (EditText) findViewById(R.id.city);
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_Location") != null) {
            cityField.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_Location").toString());
        }

        address1Field = (EditText) findViewById(R.id.address1);
        if (AppUtil.getStringToPrefs(getApplicationContext(), "user_Address") != null) {
            address1Field.setText(AppUtil.getStringToPrefs(getApplicationContext(), "user_Address").toString());
        }
        TextView sectionTitle = (TextView) findViewById(R.id.enroll_section_title);
        sectionTitle.setText(getString(R.string.enroll_section_new_title));
        ((EditText) findViewById(R.id.fax)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Orders the children of field_layout by the field_order resource. The fax field got a
        // formatting watcher just before this, and the password gets the default typeface and a
        // masking transformation right after.
        AppUtil.orderFields(this, R.string.field_order, R.id.field_layout, getDateFieldNames());
        EditText password = (EditText) findViewById(R.id.password);
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());
        optInCheckBox = (CheckBox) findViewById(R.id.optIn);

        // Opt-in starts checked only when the default flag is on and the box is visible.
        if (getResources().getBoolean(R.bool.is_default_email_optin_checked) && optInCheckBox.getVisibility() == View.VISIBLE)
            optInCheckBox.setChecked(true);

        // The config load becomes currentTask at once, so an early enroll press queues
        // RegisterAccountTask behind it.
        currentTask = new EnrollmentConfigTask().execute();
        Button btn_server_select = (Button) findViewById(R.id.signin_server_list);
        btn_server_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Enroll.this, ServerSelectionActivity.class);
                startActivity(i);
            }
        });

        // The server picker appears only in debug builds; the tasks choose their template and
        // store-group codes by the selected server.
        if (BaseAndroidApp.isDebugBuild) {
            btn_server_select.setVisibility(View.VISIBLE);
        }

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for the policy page cancels the running task and drops queued ones. The
                // URL opens only if some activity can handle it; otherwise a toast is shown.
                if (currentTask != null)
                    currentTask.cancel(true);
                taskQueue = new WorkQueue<AsyncTask<?, ?, ?>>();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_policy_url)));
                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);
                else
                    AppUtil.showToast(Enroll.this, "Browser not found", false);
            }
        });

        // Final so the click and focus listeners below can use it.
        final Resources resources = getResources();
        boolean enableButton = true;
        Button enrollNowButton = (Button) findViewById(R.id.enroll_do_next);
        // Validation runs in three steps before anything is sent: the phone digit count when
        // phoneDigits is 8, the required fields, then dispatch of RegisterAccountTask through
        // currentTask and taskQueue. Each failing step shows a toast and returns.
        enrollNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(phoneDigits != null && phoneDigits == 8) {
                    String immutableFields = getResources().getString(R.string.immutable_fields);
                    String phoneTooShort = getResources().getString(R.string.phonenumber_too_short);
                    String mobilePhoneTooShort = getResources().getString(R.string.mobilephone_too_short);
                    String phoneTooLong = getResources().getString(R.string.phonenumber_too_long);
                    String mobilePhoneTooLong = getResources().getString(R.string.mobilephone_too_long);
                    String error = "";
                    boolean isValid = true;

                    String phone;
                    if(phoneField != null) {
                        phone = phoneField.getText().toString();
                        if(!TextUtils.isEmpty(phone)) {
                            // Only digits are counted. Example with phoneDigits 8: "12-34 56.78"
                            // keeps 12345678 and passes, while "1234 567" keeps 7 digits and adds
                            // the too-short message; any count other than phoneDigits adds that
                            // message.
                            phone = phone.replaceAll("[^0-9]", "");
                            if(phone.length() != phoneDigits) {
                                error += phoneTooShort + "\n";
                                isValid = false;
                            }
                        }
                    }

                    String mobilePhone;
                    if(mobilePhoneField != null) {
                        mobilePhone = mobilePhoneField.getText().toString();
                        if(!TextUtils.isEmpty(mobilePhone)) {
                            mobilePhone = mobilePhone.replaceAll("[^0-9]", "");
                            if(mobilePhone.length() != phoneDigits) {
                                error += mobilePhoneTooShort;
                                isValid = false;
                            }
                        }
                    }

                    // Phone and mobile messages are shown together in one toast; an empty field is
                    // not checked here.
                    if(!TextUtils.isEmpty(error)) {
                        AppUtil.showToast(Enroll.this, error, false);
                    }

                    if(!isValid)
                        return;
                }
                Map<String, DatePickerHelper> datePickerHelpers = getDatePickerHelpers();
                Map<String, CheckBoxHelper> checkBoxHelpers = getCheckBoxHelpers();
                List<String> dropdownFields = getDropdownFieldNames();
                List<String> phoneFields = getPhoneFieldNames();
                List<String> checkedFields = new ArrayList<>();
                checkedFields.add("perks");

                // perks is passed as a checked field, so AppUtil judges it by checked items; the
                // result is a list of field labels used in the message.
                List<String> missingRequired = AppUtil.requiredFields(Enroll.this, R.string.enroll_required_fields, datePickerHelpers, checkBoxHelpers, dropdownFields, phoneFields, checkedFields);

                // With email as username the username field is hidden, so its missing entry is
                // removed before the message is built.
                if (getResources().getBoolean(R.bool.is_email_as_username_enabled) && missingRequired.contains("Username")) {
                    missingRequired.remove("Username");
                }

                appendMissingCustomQuestions(missingRequired);
                appendMissingFavoriteStore(missingRequired);

                if (missingRequired.size() > 0) {
                    StringBuilder error = new StringBuilder(getString(R.string.required_fields_text));

                    for (String s : missingRequired) {
                        // In birth-month mode the "Date Of Birth" label is replaced by the
                        // birth-month placeholder text, so the message names the month choice.
                        if (s.contains("Date Of Birth") && resources.getBoolean(R.bool.is_birthmonth_enabled))
                            s = resources.getString(R.string.birthmonthplaceholdertext);

                        error.append("\n");
                        error.append(s);
                    }
                    AppUtil.showToast(Enroll.this, error.toString(), true);
                    return;
                }

                // When idle, a queued task is started first and RegisterAccountTask waits behind
                // it; with an empty queue registration starts at once. When a task is running the
                // registration is simply queued, so repeated presses can queue more than one.
                if (currentTask == null) {
                    if (currentTask == null && !taskQueue.isEmpty()) {
                        currentTask = taskQueue.poll();
                        currentTask.execute();
                    }
                    if (currentTask == null)
                        currentTask = new RegisterAccountTask().execute();
                    else {
                        taskQueue.add(new RegisterAccountTask());
                    }
                } else
                    taskQueue.add(new RegisterAccountTask());

            }
        });
        // If generic_button_image is not a drawable, getIdentifier returns 0 and getDrawable
        // throws, so the button keeps its layout background.
        Drawable button_image = null;
        try {
            button_image = resources.getDrawable((resources.getIdentifier("generic_button_image", "drawable",
                    getPackageName())));
        } catch (Resources.NotFoundException e) {
            enableButton = false;
        }
        if (enableButton) {
        enrollNowButton.setBackgroundDrawable(button_image);
        }

        // The focus-loss checks below only show a toast; none of them stops the enroll button.
        // First name allows letters, spaces, apostrophes and hyphens, so a hyphenated or
        // apostrophe name passes and any digit shows the error; an empty field shows nothing.
        firstNameField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();
                            if (!p.matches("^[a-zA-Z '-]+$")) {
                                if (!p.equals(""))
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.first_name_error_message), false);
                            }
                        }
                    }
                });
        lastNameField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            if (!p.matches("^[a-zA-Z '-]+$")) {
                                if (!p.equals(""))
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.last_name_error_message), false);
                            }
                        }
                    }
                });

        emailField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            if (!p.matches("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$")) {
                                if (!p.equals(""))
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_email_error_message), false);
                            }
                        }
                    }
                });

        phoneField = (EditText) findViewById(R.id.phone);
        phoneField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // An optional leading plus, then only digits and dots: "+1.555.0100"
                            // passes, "555 0100" fails on the space.
                            if (!p.matches("^[+]?[0-9.]+$")) {
                                if (!p.equals(""))
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_phone_error_message), false);

                            }
                        }
                    }
                });

        faxField = (EditText) findViewById(R.id.fax);
        faxField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // Fax uses the same pattern as phone with its own message.
                            if (!p.matches("^[+]?[0-9.]+$")) {
                                if (!p.equals(""))
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_fax_error_message), false);

                            }
                        }
                    }
                });

        mobilePhoneField = (EditText) findViewById(R.id.mobilePhone);

        /*
         * Phone digits configuration
         */
        phoneDigits = null;
        // An empty resource leaves phoneDigits null; a non-numeric one makes Integer.valueOf throw
        // during setup.
        if(!getResources().getString(R.string.NumberOfDigitsForPhone).equals(""))
            phoneDigits = Integer.valueOf(getResources().getString(R.string.NumberOfDigitsForPhone));

        // Phone and mobile phone get formatting watchers only in the else branch, that is when
        // phoneDigits is null or exactly 14.
        if(phoneDigits != null && phoneDigits != 14) {
            ((EditText) findViewById(R.id.phone)).removeTextChangedListener(new PhoneNumberFormattingTextWatcher());
            ((EditText) findViewById(R.id.mobilePhone)).removeTextChangedListener(new PhoneNumberFormattingTextWatcher());
        } else {
            ((EditText) findViewById(R.id.phone)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            ((EditText) findViewById(R.id.mobilePhone)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        // The maximum length is phoneDigits characters, separators included, or 14 when unset.
        // With no setting, fax gets a second formatting watcher, mobile phone gets one more, and
        // the field order is applied a second time.
        if(phoneDigits != null) {
            phoneField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(phoneDigits)});
            mobilePhoneField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(phoneDigits)});
        } else {
            phoneField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(14)});
            mobilePhoneField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(14)});

            EditText faxFieldTextWatcher = (EditText) findViewById(R.id.fax);
            faxFieldTextWatcher.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

            ((EditText) findViewById(R.id.mobilePhone)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            AppUtil.orderFields(this, R.string.field_order, R.id.field_layout, getDateFieldNames());
        }

        // Restrict entering fewer than 10 digits for the mobile phone
        mobilePhoneField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // Same pattern as phone, with the mobile message.
                            if (!p.matches("^[+]?[0-9.]+$")) {
                                if (!p.equals(""))
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_mobile_error_message), false);
                            }

                            // A second check wants exactly ten digits, with "0000000000" exempt:
                            // "555.123.4567" passes the first pattern but fails this one, while
                            // "5551234567" passes both.
                            if (!p.matches("^[0-9]{10}$")) {
                                if (!p.equals("") && !p.equals("0000000000"))
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_mobile_phone_error_message), false);
                            }
                        }
                    }
                });

        dateOfBirthField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // Birth date must be one or two digits, a slash, one or two digits, a
                        // slash and four digits; a value written with hyphens shows the
                        // invalid-date toast. An empty field is not checked.
                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            if (!TextUtils.isEmpty(textView.getText())) {
                                String p = textView.getText().toString();

                                if (!(p.matches("^[0-9]{1,2}\\/[0-9]{1,2}\\/[0-9]{4}$"))) {
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_dob), true);
                                }
                                //Adding Restrictions for checking the age
                                if (getResources().getBoolean(R.bool.is_age_restriction_enabled)) {
                                    if ((p.matches("^[0-9]{1,2}\\/[0-9]{1,2}\\/[0-9]{4}$"))) {
                                        // With the age check enabled, today is written as
                                        // year-month-day without zero padding and the input's
                                        // slashes become hyphens; both strings go to
                                        // AppUtil.calculateAgeAudit.
                                        final Calendar mCalendar = Calendar.getInstance();
                                        int thisday = mCalendar.get(Calendar.DAY_OF_MONTH);
                                        int mthYear = mCalendar.get(Calendar.YEAR);
                                        int thisMnth = mCalendar.get(Calendar.MONTH);
                                        String year = mthYear + "-" + (thisMnth + 1) + "-" + thisday;
                                        String birthDate = p.replace("/", "-");
                                        String[] age1 = AppUtil.calculateAgeAudit(birthDate, year);
                                        // Element 1 of the result is parsed as an int and compared
                                        // with 18; the warning appears only while the API reports
                                        // no signed-in user, and it does not block enrollment.
                                        if (Integer.parseInt(age1[1]) < 18 && AppUtil.sPxAPI.isSignedIn() == false)
                                            AppUtil.showToast(Enroll.this, resources.getString(R.string.age_restriction_message), true);
                                    }
                                }
                            }
                        }
                    }
                });

        anniversaryDateField = (EditText) findViewById(R.id.anniversaryDate);
        anniversaryDateField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString().trim();

                            // The anniversary date is trimmed and may be empty; any other text
                            // must match the same slash pattern as the birth date.
                            if (!(p.matches("^[0-9]{1,2}\\/[0-9]{1,2}\\/[0-9]{4}$|^$"))) {
                                AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_anniversary_date), true);
                            }
                        }
                    }
                });


        companyNameField = (EditText) findViewById(R.id.companyName);
        companyNameField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // The nested class is a union of digits and every character that is
                            // neither a digit nor a dot, which together allow any character except
                            // '.'. So "Acme 42" passes and "Acme Inc." shows the error.
                            if (!p.matches("^[\\d[^0-9.]]+$")) {
                                if (!p.equals(""))
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_company_name), true);
                            }
                        }
                    }
                });
        address1Field.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // Letters, digits, spaces, apostrophes, '#', '.' and '-' are allowed,
                            // or nothing at all; a comma anywhere fails.
                            if (!(p.matches("^[a-zA-Z0-9-.# '-]+$|^$"))) {
                                AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_address_1), true);
                            }
                        }
                    }
                });
        address2Field = (EditText) findViewById(R.id.address2);
        address2Field.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            if (!(p.matches("^[a-zA-Z0-9-.# '-]+$|^$"))) {
                                AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_address_2), true);
                            }
                        }
                    }
                });
        cityField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // City allows no digits: "St. Louis" passes, "Area 51" fails.
                            if (!(p.matches("^[a-zA-Z-.# '-]+$|^$"))) {
                                AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_city), true);
                            }
                        }
                    }
                });

        postalCodeField = (EditText) findViewById(R.id.postalCode);
        postalCodeField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // Five digits, five digits plus a hyphen and four, or empty: "12345"
                            // and "12345-6789" pass, "1234" fails.
                            if (!(p.matches("(^[0-9][0-9][0-9][0-9][0-9]-[0-9][0-9][0-9][0-9]$|^[0-9][0-9][0-9][0-9][0-9]$|^$)"))) {
                                AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_zip), true);
                            }
                        }
                    }
                });

        passwordHintAnswerField = (EditText) findViewById(R.id.passwordHintAnswer);
        passwordHintAnswerField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // Letters, digits, apostrophes and hyphens only, no spaces: "blue"
                            // passes, "light blue" fails.
                            if (!(p.matches("^[a-zA-Z0-9'-]+$|^$"))) {
                                AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_password_hint), true);
                            }
                        }
                    }
                });
        customerNumberField = (EditText) findViewById(R.id.customerNumber);
        customerNumberField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // Empty, seven digits starting with 9, or zeros ending in one nonzero
                            // digit: 13 zeros then 1 to 9 (14 characters) or 12 zeros then 1 to 9
                            // (13 characters). "9123456" passes, "8123456" fails.
                            if (!(p.matches("^$|^[9]{1}[0-9]{6}$|^0{13}[1-9]{1}$|^0{12}[1-9]$"))) {
                                AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_customer_number), true);
                            }
                        }
                    }
                });

        usernameField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // The union of \d and a class excluding '-', '_', '.', '+' and digits
                            // allows any character except those four symbols, so "john99" passes
                            // and "john.doe" fails.
                            if (!(p.matches("^[\\d[^-_.+0-9]]+$|^$"))) {
                                if (!p.equals(""))
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_username), false);

                            }
                        }
                    }
                });

        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (!hasFocus) {

                            EditText textView = (EditText) v;
                            String p = textView.getText().toString();

                            // Allowed are digits, letters, space and the symbols . @ # $ % & * _ +
                            // - = | < > ! : { } ( ) [ ] ^; "Pass word1!" passes, while a comma,
                            // '?' or an accented letter fails.
                            if (!(p.matches("^[\\d[a-zA-Z].@#$%&*_ +\\-=|<>!:{}()\\[\\]^]+$|^$"))) {
                                if (!p.equals(""))
                                    AppUtil.showToast(Enroll.this, getResources().getString(R.string.invalid_password), false);
                            }
                        }
                    }
                });

    }
    /**
     * Loads stores near a location fix and shows them in the favorite-store spinner. It is started
     * by the location client callbacks, and on every outcome, whether success, failure or cancel,
     * it hands over to the queue through runNextTask.
     */
    private final class NearbyStoresTask extends AsyncTask<Location, Void, Object>{
        private final Location location;

        private String storeGroupCode;
        List<Store> nearbyStores = null;

        public NearbyStoresTask(Location location) {
            this.location = location;
        }

        @Override
        protected Object doInBackground(Location[] params) {
            try {
                // Any exception is returned as the result so onPostExecute can tell it from a
                // store list; the search is bounded by favoriteStoreMaxDistance and
                // favoriteStoreMaxLocations.
                nearbyStores = AppUtil.sPxAPI.nearbyLocations(Enroll.this, location.getLatitude(), location.getLongitude(), favoriteStoreMaxDistance, favoriteStoreMaxLocations, locationStoreGroupCode);
            } catch (Exception e) {
                return e;
            }
            return nearbyStores;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cancelling in onPreExecute means doInBackground is not run and onCancelled follows,
            // which still starts the next queued task.
            if (!AppUtil.isConnected(Enroll.this)) {
                AppUtil.showToast(Enroll.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            String currentServer = android.preference.PreferenceManager.getDefaultSharedPreferences(Enroll.this).getString("server_key", getString(R.string.server_selection_default));
            String[] locationCodes = getResources().getStringArray(R.array.favorite_store_group_code);
            String[] serverURL = getResources().getStringArray(R.array.server_url);
            // With one configured group code, the code "999" cancels the load; with several, the
            // code at the index of the matching server URL is chosen, and only the first three
            // URLs are compared.
            if(locationCodes.length == 1) {
                if(locationCodes[0].equals("999")) {
                    cancel(true);
                    return;
                }
            } else {
                if (currentServer.equals(serverURL[0]))
                    storeGroupCode = locationCodes[0];
                else if (currentServer.equals(serverURL[1]))
                    storeGroupCode = locationCodes[1];
                else if (currentServer.equals(serverURL[2]))
                    storeGroupCode = locationCodes[2];
            }
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // A failed search shows nothing and leaves the spinner as it was; the queue moves on.
            if (result instanceof Exception) {
                runNextTask();
                return;
            }
            if (result == null || !(result instanceof List))
                stores = null;
            else stores = (List<Store>) result;

            if(stores != null) {
                String optionalFieldsString = getString(R.string.enroll_optional_fields);
                List<String> optionalFields = null;

                if (optionalFieldsString != null && optionalFieldsString.trim().length() > 0) {
                    String[] optionalFieldArray = optionalFieldsString.split(",");

                    if (optionalFieldArray != null && optionalFieldArray.length != 0) {
                        optionalFields = new ArrayList<String>();
                        for (int i = 0; i < optionalFieldArray.length; i++)
                            optionalFields.add(optionalFieldArray[i].trim());
                    }
                }
                String requiredFieldsString = getString(R.string.enroll_required_fields);
                List<String> requiredFields = null;

                if (requiredFieldsString != null && requiredFieldsString.trim().length() > 0) {
                    String[] requiredFieldArray = requiredFieldsString.split(",");

                    if (requiredFieldArray != null && requiredFieldArray.length != 0) {
                        requiredFields = new ArrayList<String>();

                        for (int i = 0; i < requiredFieldArray.length; i++)
                            requiredFields.add(requiredFieldArray[i].trim());
                    }
                }

                // The spinner is shown only if favoriteStore appears in the optional or required
                // field resource; otherwise it is hidden even with stores loaded.
                boolean showLocation = (optionalFields != null && optionalFields.contains("favoriteStore")) || (requiredFields != null && requiredFields.contains("favoriteStore"));
                if (showLocation) {
                    List<String> storeNames = new ArrayList<String>();

                    for (int i = 0; i < stores.size(); i++)
                        storeNames.add(stores.get(i).getName());

                    Spinner storeSpinner = (Spinner) findViewById(R.id.favorite_store);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(Enroll.this, android.R.layout.simple_spinner_item, storeNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    storeSpinner.setAdapter(adapter);
                    storeSpinner.setVisibility(View.VISIBLE);
                    locationManager = (LocationManager) Enroll.this.getSystemService(Context.LOCATION_SERVICE);
                    isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean hasLocationPermission = false;
                    for(String permission: locationPermissions){
                        hasLocationPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
                    }
                    // Names keep the server's order only when location permission and GPS are both
                    // on; otherwise they are sorted alphabetically.
                    if(!hasLocationPermission || !isGPSEnabled) {
                        Collections.sort(storeNames);
                    }
                    // The prompt is inserted after the adapter was built from this same list.
                    // Every real store therefore moves down one position; buildAccountFields
                    // finds the store by the name picked.
                    storeNames.add(0, getString(R.string.favorite_store_spinner_default));
                } else
                    ((Spinner) findViewById(R.id.favorite_store)).setVisibility(View.GONE);
            }else{
                ((Spinner) findViewById(R.id.favorite_store)).setVisibility(View.GONE);
            }
            runNextTask();
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            runNextTask();
        }
    }
    /**
     * Loads every store of the configured store group for the favorite-store spinner, used when no
     * usable location fix is available. It fills the spinner the same way as NearbyStoresTask and
     * then starts the next queued task inline.
     */
    private final class StoreGroupStoresTask extends AsyncTask<Void, Void, Object>{

        private String storeGroupCode;
        @Override
        protected Object doInBackground(Void[] params) {
            try {
                    return AppUtil.sPxAPI.getStoresByStoreGroup(Enroll.this, storeGroupCode);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(Enroll.this)) {
                AppUtil.showToast(Enroll.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            String currentServer = android.preference.PreferenceManager.getDefaultSharedPreferences(Enroll.this).getString("server_key", getString(R.string.server_selection_default));
            String[] locationCodes = getResources().getStringArray(R.array.favorite_store_group_code);
            String[] serverURL = getResources().getStringArray(R.array.server_url);
            // With one code it is used directly unless it is "999", which cancels; with several,
            // the server index picks it, and an unmatched server leaves the code null for the API
            // call.
            if(locationCodes.length == 1) {
                if(locationCodes[0].equals("999")) {
                    cancel(true);
                    return;
                }
                storeGroupCode = locationCodes[0];
            } else {
                if (currentServer.equals(serverURL[0]))
                    storeGroupCode = locationCodes[0];
                else if (currentServer.equals(serverURL[1]))
                    storeGroupCode = locationCodes[1];
                else if (currentServer.equals(serverURL[2]))
                    storeGroupCode = locationCodes[2];
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            currentTask = null;
            if (currentTask == null && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // A failure is shown as the exception's text and the spinner is left unchanged.
            if (result instanceof Exception)
                AppUtil.showToast(Enroll.this, result.toString(), true);
            else {
                if (result == null || !(result instanceof List))
                    stores = null;
                else stores = (List<Store>) result;

                if(stores != null) {
                    String optionalFieldsString = getString(R.string.enroll_optional_fields);
                    List<String> optionalFields = null;

                    if (optionalFieldsString != null && optionalFieldsString.trim().length() > 0) {
                        String[] optionalFieldArray = optionalFieldsString.split(",");

                        if (optionalFieldArray != null && optionalFieldArray.length != 0) {
                            optionalFields = new ArrayList<String>();
                            for (int i = 0; i < optionalFieldArray.length; i++)
                                optionalFields.add(optionalFieldArray[i].trim());
                        }
                    }
                    String requiredFieldsString = getString(R.string.enroll_required_fields);
                    List<String> requiredFields = null;

                    if (requiredFieldsString != null && requiredFieldsString.trim().length() > 0) {
                        String[] requiredFieldArray = requiredFieldsString.split(",");

                        if (requiredFieldArray != null && requiredFieldArray.length != 0) {
                            requiredFields = new ArrayList<String>();

                            for (int i = 0; i < requiredFieldArray.length; i++)
                                requiredFields.add(requiredFieldArray[i].trim());
                        }
                    }
                    boolean showLocation = (optionalFields != null && optionalFields.contains("favoriteStore")) || (requiredFields != null && requiredFields.contains("favoriteStore"));
                    if (showLocation) {
                        List<String> storeNames = new ArrayList<String>();

                        for (int i = 0; i < stores.size(); i++)
                            storeNames.add(stores.get(i).getName());

                        Spinner storeSpinner = (Spinner) findViewById(R.id.favorite_store);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Enroll.this, android.R.layout.simple_spinner_item, storeNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        storeSpinner.setAdapter(adapter);
                        storeSpinner.setVisibility(View.VISIBLE);
                        locationManager = (LocationManager) Enroll.this.getSystemService(Context.LOCATION_SERVICE);
                        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean hasLocationPermission = false;
                        for(String permission: locationPermissions){
                            hasLocationPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
                        }
                        if(!hasLocationPermission || !isGPSEnabled) {
                            Collections.sort(storeNames);
                        }
                        storeNames.add(0, getString(R.string.favorite_store_spinner_default));
                    } else
                        ((Spinner) findViewById(R.id.favorite_store)).setVisibility(View.GONE);
                }else{
                    ((Spinner) findViewById(R.id.favorite_store)).setVisibility(View.GONE);
                }
            }
            // Success and failure both end by starting the next queued task.
            currentTask = null;
            if (currentTask == null && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }

        }
    }
    /**
     * Reloads the favorite-store list for one state or province when the state spinner changes. It
     * shows a blocking dialog, asks the API for up to favorite_store_max_locations stores of that
     * state, then rebuilds the spinner with unique sorted names behind a "Select state/province"
     * row.
     */
    private final class StateStoresTask extends AsyncTask<Void, Void, Object>{

        private String storeStateCode;
        String stateProvince;
        List<Store> stateStores;
        public StateStoresTask(String stateProvince) {
            this.stateProvince = stateProvince;
        }

        @Override
        protected Object doInBackground(Void[] params) {
            // The store limit comes from an integer resource. I/O and API errors are logged and
            // returned, so onPostExecute reports them.
            int noOfStores = getResources().getInteger(R.integer.favorite_store_max_locations);
            try {
                stateStores = AppUtil.sPxAPI.locationsForStateProvince(getApplicationContext(), (long) noOfStores, stateProvince, null);

            } catch (IOException e) {
                e.printStackTrace();
                return e;
            } catch (PxException e) {
                e.printStackTrace();
                return e;
            }
            return stateStores;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opens before the connectivity check, so an offline cancel still reaches
            // onCancelled, which closes it.
            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.show();
            else if (progressDialog == null) {
                progressDialog = AppUtil.showProgressDialog(Enroll.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            if (!AppUtil.isConnected(Enroll.this)) {
                AppUtil.showToast(Enroll.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            String currentServer = android.preference.PreferenceManager.getDefaultSharedPreferences(Enroll.this).getString("server_key", getString(R.string.server_selection_default));
            String[] locationCodes = getResources().getStringArray(R.array.favorite_store_group_code);
            String[] serverURL = getResources().getStringArray(R.array.server_url);
            if(locationCodes.length == 1) {
                if(locationCodes[0].equals("999")) {
                    cancel(true);
                    return;
                }
            } else {
                if (currentServer.equals(serverURL[0]))
                    storeStateCode = locationCodes[0];
                else if (currentServer.equals(serverURL[1]))
                    storeStateCode = locationCodes[1];
                else if (currentServer.equals(serverURL[2]))
                    storeStateCode = locationCodes[2];
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
            if (currentTask == null && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // An error is shown as text and the spinner is left as it was.
            if (result instanceof Exception)
                AppUtil.showToast(Enroll.this, result.toString(), true);
            else {

                // A list result replaces stores; anything else empties the current list in place.
                if (result == null || !(result instanceof List))
                    stores.clear();
                else stores = (ArrayList<Store>) result;

                List<String> names = new ArrayList<>();
                // The inherited distanceSpinner loses its adapter before the favorite-store
                // spinner gets a new one.
                distanceSpinner.setAdapter(null);

                if(stores != null && stores.size() > 0) {
                    for (int i = 0; i < stores.size(); i++)
                        names.add(stores.get(i).getName());

                    // Eliminate duplicates
                    Set<String> hashSet = new HashSet<String>();
                    // A HashSet drops repeated names but loses their order, hence the sort.
                    // Example: stores named B, A, B give A, B.
                    hashSet.addAll(names);

                    storeNames = new ArrayList<String>(hashSet);


                    // Sorting based on store name
                    Collections.sort(storeNames);
                } else {
                    storeNames = new ArrayList<>();
                    storeNames.clear();
                }

                // The prompt row sits at position 0 with or without stores, so the list is never
                // empty and the adapter is always set.
                storeNames.add(0, "Select state/province");

                // Set data

                Spinner _spinner = (Spinner) findViewById(R.id.favorite_store);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Enroll.this, android.R.layout.simple_spinner_item, storeNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(storeNames != null && storeNames.size() > 0) {
                    _spinner.setAdapter(adapter);
                }else{
                    _spinner.setAdapter(null);
                }

                _spinner.setVisibility(View.VISIBLE);
            }
            currentTask = null;
            if (currentTask == null && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }

        }
    }
    /**
     * Fetches the enrollment config for the card template of the current server and builds the
     * config-driven widgets: the perks list and up to six custom questions, each a spinner or an
     * EditText added to custom_questions_enroll_layout. The new views carry ids from
     * customQuestionIds, which is how buildUserFields and appendMissingCustomQuestions find them.
     */
    private final class EnrollmentConfigTask extends AsyncTask<Void, Void, Object> {

        private String cardTemplateCode;

        @Override
        protected Object doInBackground(Void[] params) {
            try {
                return AppUtil.sPxAPI.getEnrollmentConfig(Enroll.this, cardTemplateCode);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Offline it cancels before showing any dialog; onCancelled then runs with no dialog
            // open and starts the next task.
            if (!AppUtil.isConnected(Enroll.this)) {
                AppUtil.showToast(Enroll.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.show();
            else if (progressDialog == null) {
                progressDialog = AppUtil.showProgressDialog(Enroll.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            String currentServer = android.preference.PreferenceManager.getDefaultSharedPreferences(Enroll.this).getString("server_key", getString(R.string.server_selection_default));
            String[] templateCodes = getResources().getStringArray(R.array.card_template_code);
            String[] serverURL = getResources().getStringArray(R.array.server_url);
            // Only the first three server URLs are matched; any other server leaves
            // cardTemplateCode null for the request.
            if (currentServer.equals(serverURL[0]))
                cardTemplateCode = templateCodes[0];
            else if (currentServer.equals(serverURL[1]))
                cardTemplateCode = templateCodes[1];
            else if (currentServer.equals(serverURL[2]))
                cardTemplateCode = templateCodes[2];
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
            if (currentTask == null && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result instanceof Exception)
                AppUtil.showToast(Enroll.this, result.toString(), true);
            else {
                // Anything that is not an EnrollmentConfig clears the config, which turns off
                // custom answers in buildUserFields.
                if (result != null && (result instanceof EnrollmentConfig))
                    enrollmentConfig = (EnrollmentConfig) result;
                else
                    enrollmentConfig = null;

                LinearLayout customQuestionsEnrollLayout;

                customQuestionsEnrollLayout = (LinearLayout) findViewById(R.id.custom_questions_enroll_layout);

                // Hidden first, and shown again only when a custom field is reached below.
                customQuestionsEnrollLayout.setVisibility(View.GONE);




                if (enrollmentConfig != null) {
                    // These params only carry width and height for the new views: spinners wrap
                    // their content and text fields fill the width.
                    ViewPager.LayoutParams spinnerLayoutParams = new ViewPager.LayoutParams();

                    spinnerLayoutParams.width = LayoutParams.WRAP_CONTENT;
                    spinnerLayoutParams.height = LayoutParams.WRAP_CONTENT;

                    ViewPager.LayoutParams editLayoutParams = new ViewPager.LayoutParams();

                    editLayoutParams.width = LayoutParams.MATCH_PARENT;
                    editLayoutParams.height = LayoutParams.WRAP_CONTENT;

                    String optionalFieldsString = getString(R.string.enroll_optional_fields);
                    List<String> optionalFields = null;

                    if (optionalFieldsString != null && optionalFieldsString.trim().length() > 0) {
                        String[] optionalFieldArray = optionalFieldsString.split(",");

                        if (optionalFieldArray != null && optionalFieldArray.length != 0) {
                            optionalFields = new ArrayList<>();
                            for (int i = 0; i < optionalFieldArray.length; i++)
                                optionalFields.add(optionalFieldArray[i].trim());
                        }
                    }

                    String requiredFieldsString = getString(R.string.enroll_required_fields);
                    List<String> requiredFields = null;

                    if (requiredFieldsString != null && requiredFieldsString.trim().length() > 0) {
                        String[] requiredFieldArray = requiredFieldsString.split(",");

                        if (requiredFieldArray != null && requiredFieldArray.length != 0) {
                            requiredFields = new ArrayList<>();

                            for (int i = 0; i < requiredFieldArray.length; i++)
                                requiredFields.add(requiredFieldArray[i].trim());
                        }
                    }

                    // Each config field is checked both as perks and as a custom question.
                    for (EnrollmentConfigField enrollmentConfigField : enrollmentConfig.getConfig()) {
                        if (enrollmentConfigField.getField().equalsIgnoreCase("perks")) {
                            // Perks need a selection field whose type is "multi-selection"; it is
                            // then cast to the multi-selection class.
                            if (enrollmentConfigField instanceof EnrollmentConfigSelectionField
                                    && enrollmentConfigField.getType().equalsIgnoreCase("multi-selection")) {
                                EnrollmentConfigMultiSelectionField perksEnrollmentConfigField = (EnrollmentConfigMultiSelectionField) enrollmentConfigField;
                                //for perks.
                                TextView perkTitle = (TextView) findViewById(R.id.perks_label);
                                if (perksEnrollmentConfigField != null && perksEnrollmentConfigField.getValues() != null) {
                                    perkTitle.setText(perksEnrollmentConfigField.getLabel());
                                    // The title follows the list's visibility as set earlier by
                                    // AppUtil.displayFields.
                                    if(perksList.getVisibility() == View.VISIBLE)
                                        perkTitle.setVisibility(View.VISIBLE);

                                    // Populate the perks list from the configured values.
                                    for (EnrollmentConfigSelectionFieldValues perksValues : perksEnrollmentConfigField.getValues()) {

                                            PerksItem perksItem = new PerksItem(perksValues.getCode(), perksValues.getLabel());
                                            perksItems.add(perksItem);

                                    }
                                    // The adapter is made only when there is at least one perk;
                                    // row positions follow perksItems, which buildAccountFields
                                    // relies on.
                                    if (perksItems.size() > 0) {
                                        perksAdapter = new PerksListViewAdapter(Enroll.this, R.layout.perks_item, perksItems, "new");
                                        perksList.setAdapter(perksAdapter);
                                    }


                                }
                            }

                        }
                        // Names custom1 to custom6 in any letter case; the number after the word
                        // picks the slot.
                        if (enrollmentConfigField.getField().equalsIgnoreCase("custom1")
                                || enrollmentConfigField.getField().equalsIgnoreCase("custom2")
                                || enrollmentConfigField.getField().equalsIgnoreCase("custom3")
                                || enrollmentConfigField.getField().equalsIgnoreCase("custom4")
                                || enrollmentConfigField.getField().equalsIgnoreCase("custom5")
                                || enrollmentConfigField.getField().equalsIgnoreCase("custom6")) {
                            int questionNumber;
                            try {
                                // Hint: substring(6) skips "custom"
                                questionNumber = Integer.parseInt(enrollmentConfigField.getField().substring(6));
                            } catch (Exception e) {
                                continue;
                            }
                            // Turns the 1-based number into an array index: "custom4" gives 4,
                            // then 3, which is R.id.Custom_Question_4.
                            questionNumber--;

                            String fieldName = "custom" + (questionNumber + 1);
                            boolean isOptionalField = optionalFields != null && optionalFields.contains(fieldName);
                            boolean isRequiredField = requiredFields != null && requiredFields.contains(fieldName);
                            // A question is built only if its name is in the optional or required
                            // field resource.
                            boolean isDisplayCustomField = isOptionalField || isRequiredField;

                            if (isDisplayCustomField) {
                                if (enrollmentConfigField instanceof EnrollmentConfigSelectionField
                                        && enrollmentConfigField.getType().equalsIgnoreCase("selection")) {
                                    EnrollmentConfigSelectionField selectionEnrollmentConfigField = (EnrollmentConfigSelectionField) enrollmentConfigField;
                                    Spinner customQuestionDropDown = new Spinner(Enroll.this);
                                    String first_item_prefix = getString(R.string.spinner_first_item_prefix);
                                    getString(R.string.spinner_first_item_suffix);
                                    ArrayAdapter<String> listItemAdapter = new ArrayAdapter<String>(Enroll.this, R.layout.simple_spinner_item_loader);
                                    // Row 0 is the trimmed prefix plus the question label; the
                                    // value labels follow in config order, matching the values
                                    // array stored below.
                                    listItemAdapter.add(first_item_prefix.trim() + selectionEnrollmentConfigField.getLabel());

                                    for (EnrollmentConfigSelectionFieldValues enrollmentConfigSelectionFieldValues : selectionEnrollmentConfigField.getValues()) {
                                        listItemAdapter.add(enrollmentConfigSelectionFieldValues.getLabel());
                                    }

                                    listItemAdapter.setDropDownViewResource(R.layout.custom_quest_dropdown);
                                    customQuestionDropDown.setAdapter(listItemAdapter);
                                    // The view id and the customQuestionValues key are the same
                                    // id, which ties the spinner to its codes.
                                    customQuestionDropDown.setId(customQuestionIds[questionNumber]);
                                    customQuestionDropDown.setPrompt(selectionEnrollmentConfigField.getLabel());
                                    customQuestionDropDown.setLayoutParams(spinnerLayoutParams);
                                    customQuestionValues.put(customQuestionIds[questionNumber], selectionEnrollmentConfigField.getValues());
                                    customQuestionsEnrollLayout.addView(customQuestionDropDown);

                                } else if (enrollmentConfigField instanceof EnrollmentConfigEntryField
                                        && enrollmentConfigField.getType().equalsIgnoreCase("entry")) {
                                    EnrollmentConfigEntryField entryEnrollmentConfigField = (EnrollmentConfigEntryField) enrollmentConfigField;

                                    EditText customQuestionText = new EditText(Enroll.this);
                                    customQuestionText.setId(customQuestionIds[questionNumber]);
                                    customQuestionText.setHint(entryEnrollmentConfigField.getLabel());
                                    customQuestionText.setLayoutParams(editLayoutParams);

                                    // A max length above zero limits typing to that many
                                    // characters.
                                    if (entryEnrollmentConfigField.getMaxLength() > 0)
                                        customQuestionText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(entryEnrollmentConfigField.getMaxLength().intValue())});

                                    customQuestionsEnrollLayout.addView(customQuestionText);
                                }
                            }
                            // The layout is shown for every customN field reached, even one not
                            // listed for display.
                            customQuestionsEnrollLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            // Chains to the queue after both success and failure; this is where a
            // RegisterAccountTask queued by an early enroll press starts.
            currentTask = null;
            if (currentTask == null && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

    }
    /**
     * Sends the enrollment. onPreExecute reads the form into userFields and accountFields and
     * picks the card template code; doInBackground calls createAndRegister for a new user or
     * register for a signed-in one and returns null on success or the exception. onPostExecute
     * either reports the error or runs the post-enrollment sign-in steps and navigation, then
     * starts the next queued task.
     */
    private final class RegisterAccountTask extends AsyncTask<Void, Void, Object> {
        private UserFields userFields;
        private AccountFields accountFields;

        private String cardTemplateCode;

        @Override
        protected Object doInBackground(Void[] params) {
            try {
                // isCancelled is checked once before the call; a cancel arriving during the
                // request does not stop it here.
                if (!isCancelled()) {
                    // The unique-field list comes from AppUtil.uniqueFields over the unique_fields
                    // resource; only the new-user call takes the card template code.
                    if (!isSignedIn)
                        AppUtil.sPxAPI.createAndRegister(Enroll.this, userFields, accountFields, AppUtil.uniqueFields(Enroll.this, R.string.unique_fields, getDatePickerHelpers(), getCheckBoxHelpers(), getDropdownFieldNames(), getPhoneFieldNames(), false), cardTemplateCode);
                    else
                        AppUtil.sPxAPI.register(Enroll.this, userFields, accountFields, AppUtil.uniqueFields(Enroll.this, R.string.unique_fields, getDatePickerHelpers(), getCheckBoxHelpers(), getDropdownFieldNames(), getPhoneFieldNames(), false));
                }
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Offline, the task cancels before building any fields; onCancelled starts the next
            // queued task.
            if (!AppUtil.isConnected(Enroll.this)) {
                AppUtil.showToast(Enroll.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.show();
            else if (progressDialog == null) {
                progressDialog = AppUtil.showProgressDialog(Enroll.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            // Built here rather than in doInBackground because they read views, which only the UI
            // thread may touch.
            userFields = buildUserFields();

            accountFields = buildAccountFields();

            String currentServer = android.preference.PreferenceManager.getDefaultSharedPreferences(Enroll.this).getString("server_key", getString(R.string.server_selection_default));
            String[] templateCodes = getResources().getStringArray(R.array.card_template_code);
            String[] serverURL = getResources().getStringArray(R.array.server_url);

            // The card template code is chosen by server index as in EnrollmentConfigTask; an
            // unmatched server leaves it null.
            if (currentServer.equals(serverURL[0])) {
                cardTemplateCode = templateCodes[0];
            } else if (currentServer.equals(serverURL[1])) {
                cardTemplateCode = templateCodes[1];
            } else if (currentServer.equals(serverURL[2])) {
                cardTemplateCode = templateCodes[2];
            }
        }

        /**
         * Collects the account part of the enrollment: customer number, checked perks, the
         * favorite store, and an external account when a saved user_ID exists.
         */
        private AccountFields buildAccountFields() {
            AccountFields accountFields = new AccountFields();
            ArrayList<ExternalAccount> externalAccountList = new ArrayList<ExternalAccount>();
            ExternalAccount externalAccountFields = new ExternalAccount();
            accountFields.setCustomerNumber(AppUtil.getEditTextValue(Enroll.this, R.id.customerNumber));
            /*
             * Selected perks
             */
            int count = perksList.getCount();
            // Each checked position i becomes a Perk from perksItems.get(i); its code is trimmed
            // and parsed as a long, so a non-numeric code throws NumberFormatException here.
            SparseBooleanArray checked = perksList.getCheckedItemPositions();
            List<Perk> perks = new ArrayList<>();
            for (int i = 0; i < count; i++) {

                if (checked.get(i)) {

                    Perk p =null;
                        p = new Perk();
                        p.setCode(Long.parseLong(perksItems.get(i).getCode().trim().toString()));
                        p.setLabel(perksItems.get(i).getLabel().trim().toString());
                        perks.add(p);
                }
            }

            accountFields.setPerks(perks);

            /*
             * Favorite store
             */
            accountFields.setFavoriteStore(null);
            // The inherited distanceSpinner is pointed at the favorite-store spinner before the
            // choice is read.
            distanceSpinner = (Spinner) findViewById(R.id.favorite_store);
            if (distanceSpinner != null) {
                // Position 0 is the default prompt inserted by the store tasks. The names may be
                // sorted apart from stores, so the store is found by the name picked.
                int favIndex = distanceSpinner.getSelectedItemPosition();

                if (favIndex != Spinner.INVALID_POSITION && favIndex > 0) {
                    for (Store store : stores) {
                        // Every store with the picked name sets the code, so with duplicate names
                        // the last match in stores wins. Example: picking "Main" with stores [Main
                        // 10, East 11, Main 12] sends 12.
                        if (store.getName().equals(distanceSpinner.getSelectedItem())) {
                            accountFields.setFavoriteStore(store.getCode());
                        }
                    }
                }
            }
            /*
             * External (social) account
             */
            if(AppUtil.getStringToPrefs(getApplicationContext(),"user_ID")!=null) {
                // Access token and account code come from the user_AccessToken and user_ID
                // preferences, and the integration name from the external_identifier resource.
                externalAccountFields.setAccessToken(AppUtil.getStringToPrefs(getApplicationContext(), "user_AccessToken"));
                externalAccountFields.setAccountCode(AppUtil.getStringToPrefs(getApplicationContext(), "user_ID"));
                externalAccountFields.setIntegration(getResources().getString(R.string.external_identifier));
                externalAccountList.add(externalAccountFields);
            }
            // An empty list is sent when no user_ID is saved.
            accountFields.setExternalAccounts(externalAccountList);


            return accountFields;

        }

        /**
         * Closes whichever dialog onPreExecute opened and starts the next queued task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            currentTask = null;
            if (currentTask == null && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A null result means success: the default identity is updated and guest sign-in
            // fields are built for the SSO step below.
            if (result == null) {
                AppUtil.sPxAPI.updateDefaultIdentity(Enroll.this);
                final GuestAuthenticationFields guestFields = new GuestAuthenticationFields();
                guestFields.setUsername(userFields.getUsername());

                // This will be a check to ensure if login is through Facebook
                if (fromFacebook) {
                    // With fromFacebook set, sign-in uses the card number; otherwise it uses the
                    // password just registered.
                    guestFields.setPrintedCardNumber(AppUtil.sPxAPI.getCardNumber());
                } else {
                    guestFields.setPassword(userFields.getPassword());
                }

                 /* PopDeem SDK*/
                if (fromAddCard || fromSignIn)
                {
                    // Coming from add-card or sign-in, the PopdeemSDK session is ended and the
                    // Popdeem_LoggedOut preference set, but only when popdeem_enable is true.
                    if(getResources().getBoolean(R.bool.popdeem_enable)) {
                        PreferenceManager.getDefaultSharedPreferences(Enroll.this).edit().putBoolean("Popdeem_LoggedOut", true).apply();
                        PopdeemSDK.logout(Enroll.this);
                    }
                }

                Resources resource = getResources();

                resultBundle = new Bundle();
                // With third-party SSO and preloading on, every model in the handler's
                // de-duplicated list is first marked PROGRESS under its logged-in URL, or its
                // non-logged URL when that is empty, and then gets its own ThirdPartySsoTask.
                // These tasks are neither stored in currentTask nor queued.
                if (resource.getBoolean(R.bool.is_third_party_sso_enabled) && getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled) && !MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty()) {
                	for(MultiThirdPartySSOModel multiThirdPartySSOModel:MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()){
                       String url = (!TextUtils.isEmpty(multiThirdPartySSOModel.getLoggedUrl()))? multiThirdPartySSOModel.getLoggedUrl():multiThirdPartySSOModel.getNonLoggedUrl();
                	   MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(multiThirdPartySSOModel.getClientId(), multiThirdPartySSOModel.getClientSecret(), url, MultiThirdPartApiStatus.PROGRESS);
                	}
                	for(MultiThirdPartySSOModel multiThirdPartySSOModel:MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()){
                		new ThirdPartySsoTask(
                        		multiThirdPartySSOModel.getClientId(),
                        		multiThirdPartySSOModel.getClientSecret(),
                        		!TextUtils.isEmpty(multiThirdPartySSOModel.getLoggedUrl()) ? multiThirdPartySSOModel.getLoggedUrl() : multiThirdPartySSOModel.getNonLoggedUrl()
                        		).execute();
                	}
                }

                // True only when AuthGrantTask was started and third-party SSO is off; in that
                // case OloAccessTokenTask navigates and the navigation below is skipped.
                boolean oloTaskNavigates = false;
                if (resource.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(
                        Enroll.this,
                        false,
                        getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                        getResources().getString(R.string.olo_loggedin_url),
                        getResources().getString(R.string.olo_non_loggedin_url),
                        getResources().getString(R.string.olo_redirect_uri),
                        getResources().getString(R.string.olo_sso_client_id))) {
                    // currentTask still refers to this task here because it is cleared only
                    // further down, so AuthGrantTask normally starts and replaces the reference.
                    if (currentTask != null) {
                        String sso_cleint_id = getResources().getString(R.string.olo_sso_client_id);
                        String sso_client_secret = getResources().getString(R.string.olo_sso_client_secret);
                        currentTask = new AuthGrantTask(sso_cleint_id, sso_client_secret).execute();
                        oloTaskNavigates = !resource.getBoolean(R.bool.is_third_party_sso_enabled);
                    } else {
                        if (currentTask == null && !taskQueue.isEmpty()) {
                            currentTask = taskQueue.poll();
                            currentTask.execute();
                        }
                    }
                }
                if (resource.getBoolean(R.bool.is_sso_configured)) {
                    // The same holds for SSO sign-in when is_sso_configured is set; either branch
                    // needs currentTask to be non-null.
                    if (currentTask != null)
                        currentTask = new SsoSignInTask(guestFields).execute();
                    else {
                        if (currentTask == null && !taskQueue.isEmpty()) {
                            currentTask = taskQueue.poll();
                            currentTask.execute();
                        }
                    }
                }

                if (resource.getBoolean(R.bool.is_third_party_sso_enabled)) {

                    // The web view AuthGrantTask loads the third-party page into; built with
                    // JavaScript and DOM storage, with isWebPageLoaded reset so the first matching
                    // page load sends the user home.
                    webView = new WebView(getApplicationContext());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    isWebPageLoaded = false;
                    webView.setWebViewClient(new WebViewController() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // Only a finished load of the third-party logged-in URL, compared
                            // without case, counts.
                            if (url.equalsIgnoreCase(getResources().getString(R.string.third_party_sso_loggedin_url)) && !isWebPageLoaded) {
                                isWebPageLoaded = true;
                                AppUtil.gotoHomePage(Enroll.this, fromSignIn, fromFacebook, resultBundle);
                            }
                        }
                    });
                }

                /*
                 * For OLO
                 */
                if (resource.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(Enroll.this,
                        true,
                        getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                        getResources().getString(R.string.olo_loggedin_url),
                        getResources().getString(R.string.olo_non_loggedin_url),
                        getResources().getString(R.string.olo_redirect_uri),
                        getResources().getString(R.string.olo_sso_client_id))) {
                    // With the olo configuration valid, a new web view replaces any made just
                    // above, and OloAccessTokenTask and AuthGrantTask load into whichever webView
                    // is current when they finish.
                    webView = new WebView(getApplicationContext());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    isWebPageLoaded = false;
                    webView.setWebViewClient(new WebViewController() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if (url.equalsIgnoreCase(getResources().getString(R.string.third_party_sso_loggedin_url)) && !isWebPageLoaded) {
                                isWebPageLoaded = true;
                                AppUtil.gotoHomePage(Enroll.this, fromSignIn, fromFacebook, resultBundle);
                            }
                        }
                    });
                }
                // When AuthGrantTask was started without third-party SSO, navigation is left to
                // OloAccessTokenTask after the token arrives. Otherwise, a new user goes to
                // Welcome, and a signed-in user goes to Home, to the drawer home screen, or to Balance.
                if(!oloTaskNavigates) {
                if (!isSignedIn)
                    startActivity(new Intent(Enroll.this, Welcome.class));
                else {
                    if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                        if (getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable)) {
                            DrawerActivity.currentPosition = -1;
                            AppUtil.navigateHomeScreen(Enroll.this);
                        } else
                            startActivity(new Intent(Enroll.this, Home.class));
                    } else {
                        startActivity(new Intent(Enroll.this, Balance.class));
                    }
                }
             }
            }

            // Uniqueness errors name the duplicate field and input errors list a message per
            // field; the form keeps its values so the user can correct them.
            if (result instanceof PxUniquenessException) {
                AppUtil.showToast(Enroll.this, AppUtil.formatUniquenessError(Enroll.this, ((PxUniquenessException) result).getField()),
                        false);
                currentTask = null;
            } else if (result instanceof PxInvalidInputsException) {
                AppUtil.showToast(Enroll.this, AppUtil.formatInvalidInputsError(Enroll.this, ((PxInvalidInputsException) result).getErrorsByField()),
                        false);
                currentTask = null;
            } else {
                if (result instanceof Exception) {
                    // Other exceptions are mapped to a message by AppUtil.mapError, and the next
                    // queued task starts.
                    AppUtil.showToast(Enroll.this, AppUtil.mapError(Enroll.this, ((Exception) result).getMessage()), false);
                    currentTask = null;
                    if (currentTask == null && !taskQueue.isEmpty()) {
                        currentTask = taskQueue.poll();
                        currentTask.execute();
                    }
                }

                // Success and plain exceptions reach here: currentTask is cleared, even when
                // AuthGrantTask or SsoSignInTask was just stored in it.
                currentTask = null;

                // Remember which external (social) account belongs to this card
                try {
                    // Links the card number to the saved user_ID under "fbId_usercard-" plus the
                    // card number; a NullPointerException from this step is ignored.
                    AppUtil.saveStringToPrefs(Enroll.this, "fbId_usercard-" + AppUtil.sPxAPI.getCardNumber(), AppUtil.getStringToPrefs(Enroll.this, "user_ID"));
                } catch (NullPointerException e) {

                }
            }
            // Every outcome ends by starting the next queued task if nothing is running.
            if (currentTask == null && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }
    }

    /**
     * Signs the new user in through SSO with the guest fields from registration, the sso client id
     * and secret, and the scopes "account_read user_read". Failures are swallowed and the result
     * is always null, so the screen carries on either way; finishing or cancelling starts the next
     * queued task.
     */
    private final class SsoSignInTask extends AsyncTask<Void, Void, Object> {

        private final GuestAuthenticationFields guestFields;

        private String cardTemplateCode;

        public SsoSignInTask(GuestAuthenticationFields guestFields) {
            this.guestFields = guestFields;
        }

        @Override
        protected Object doInBackground(Void[] params) {
            try {

                AppUtil.sPxAPI.signInSSO(Enroll.this, cardTemplateCode, guestFields,
                        getString(R.string.sso_client_id), getString(R.string.sso_client_secret),
                        "account_read user_read");

            } catch (Exception e) {
                // SSO sign-in failures are ignored
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String currentServer = android.preference.PreferenceManager.getDefaultSharedPreferences(Enroll.this).getString("server_key", getString(R.string.server_selection_default));
            String[] templateCodes = getResources().getStringArray(R.array.card_template_code);
            String[] serverURL = getResources().getStringArray(R.array.server_url);
            // Template code chosen by server index; an unmatched server leaves it null.
            if (currentServer.equals(serverURL[0]))
                cardTemplateCode = templateCodes[0];
            else if (currentServer.equals(serverURL[1]))
                cardTemplateCode = templateCodes[1];
            else if (currentServer.equals(serverURL[2]))
                cardTemplateCode = templateCodes[2];
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);


            currentTask = null;

            if (currentTask == null && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            currentTask = null;
            if (currentTask == null && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }
    }

    /**
     * Requests an auth grant for the given client. With third-party SSO on, the stored refresh
     * token is put into the logged-in URL and loaded into webView, whose page-finished handler
     * navigates; otherwise OloAccessTokenTask is started to fetch the access token. Its
     * onCancelled does not start queued tasks.
     */
    private final class AuthGrantTask extends AsyncTask<Void, Void, Object> {

        String clientId;
        String clientSecret;
        JSONObject authGrant = null;

        AuthGrantTask(String client, String clientSecret) {
            this.clientId = client;
            this.clientSecret = clientSecret;
        }

        @Override
        protected Object doInBackground(Void[] params) {
            try {
                // A PxException is returned for display; other exceptions are logged and the
                // grant, possibly null, is returned, which sends onPostExecute to its no-grant
                // branch.
                authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PxException e) {
                //Return the exception
                return e;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return authGrant;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The offline cancel comes before any dialog is shown.
            if (!AppUtil.isConnected(Enroll.this)) {
                AppUtil.showToast(Enroll.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.show();
            else if (progressDialog == null) {
                progressDialog = AppUtil.showProgressDialog(Enroll.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;

        }

        @Override
        protected void onPostExecute(final Object authGrant) {

            super.onPostExecute(authGrant);
            // currentTask is cleared first; a following OloAccessTokenTask sets it again.
            currentTask = null;
            // An API error closes the dialog and shows the message; authGrant is then null, so the
            // no-grant branch below also runs.
            if (authGrant instanceof PxException) {
                if (isGifAvailable && isDesign1Enabled)
                    validSelectionDialog.dismiss();
                else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                AppUtil.showToast(Enroll.this, ((PxException) authGrant).getMessage(), false);
            }

            if (this.authGrant != null) {
                if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                    PxDatabase database = new PxDatabase(getApplicationContext());
                    // The refresh token is looked up in the local database by card number.
                    String refreshTokenString = database.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                    // With no stored token the page is not loaded; the dialog closes as on a cancel.
                    if (refreshTokenString == null) {
                        onCancelled();
                        return;
                    }
                    // Every "XXX" in the URL, in any letter case, is replaced by the token;
                    // quoteReplacement keeps '$' and '\' in the token literal. Example: a token
                    // a$b turns "?t=xxx" into "?t=a$b".
                    String oloUrl = getResources().getString(R.string.third_party_sso_loggedin_url).replaceAll("(?i)XXX", Matcher.quoteReplacement(refreshTokenString));
                    webView.loadUrl(oloUrl);
                } else {
                    currentTask = new OloAccessTokenTask(getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret)).execute();
                }
            } else {
                // With no grant, only progressDialog is closed here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        }
    }

    /**
     * Exchanges the client id, secret and the redirect URI from olo_redirect_uri for an access
     * token, saves it, loads the logged-in page in webView with the token as a request header, and
     * opens the next screen. webView must have been created in RegisterAccountTask's olo block
     * before this runs.
     */
    private final class OloAccessTokenTask extends AsyncTask<Void, Void, Object> {

        String clientId, redirectUri, clientSecret, templateCode;
        String accessToken;

        public OloAccessTokenTask(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            redirectUri = getResources().getString(R.string.olo_redirect_uri);
        }

        @Override
        protected Object doInBackground(Void[] params) {
            try {
                // Both exception kinds are returned so onPostExecute can show the message.
                accessToken = AppUtil.sPxAPI.oloSSOAccessToken(Enroll.this, clientId, clientSecret, redirectUri, templateCode);
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                return e;
            }
            return accessToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(Enroll.this)) {
                AppUtil.showToast(Enroll.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            String currentServer = android.preference.PreferenceManager.getDefaultSharedPreferences(Enroll.this).getString("server_key", getString(R.string.server_selection_default));
            String[] templateCodes = getResources().getStringArray(R.array.card_template_code);
            String[] serverURL = getResources().getStringArray(R.array.server_url);
            if (currentServer.equals(serverURL[0]))
                templateCode = templateCodes[0];
            else if (currentServer.equals(serverURL[1]))
                templateCode = templateCodes[1];
            else if (currentServer.equals(serverURL[2]))
                templateCode = templateCodes[2];
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Cancelling closes the dialog but starts no queued task.
            currentTask = null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;

            // An error stops here, so the user stays on this screen.
            if (result instanceof Exception) {
                // Exceptions should be displayed
                AppUtil.showToast(Enroll.this, ((Exception) result).getMessage(), false);
                return;
            }
            // Only when a token came back is it saved through AppUtil and sent in the
            // X-Olo-ExternalToken header of the page load.
            if (accessToken != null) {
                AppUtil.updateOloAccessToken(Enroll.this, accessToken);
                HashMap<String, String> header = new HashMap<>();
                header.put("X-Olo-ExternalToken", accessToken);
                webView.loadUrl(getResources().getString(R.string.olo_loggedin_url), header);
            }

            // Navigation runs whether or not a token came back, but never after an error, which
            // returned above.
            if (!isSignedIn)
                startActivity(new Intent(Enroll.this, Welcome.class));
            else if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                if (getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable)) {
                    DrawerActivity.currentPosition = -1;
                    AppUtil.navigateHomeScreen(Enroll.this);
                } else
                    startActivity(new Intent(Enroll.this, Home.class));
            } else {
                startActivity(new Intent(Enroll.this, Balance.class));
            }
        }
    }

    /**
     * Prepares one third-party client's page after enrollment: it requests an auth grant, puts the
     * grant into the client's logged-in URL, loads that in a new web view and registers the view
     * with MultiThirdPartApiDataHandler. One task runs per de-duplicated model, and none take part
     * in the task queue.
     */
    private final class ThirdPartySsoTask extends AsyncTask<Void, Void, Object> {

        String clientId;
        String clientSecret;
        JSONObject requestGrant = null;
        String loggedUrl;

        ThirdPartySsoTask(String clientId, String clientSecret,String loggedUrl) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.loggedUrl = loggedUrl;
        }

        private Object requestGrant() {
            try {
                requestGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
                // Toasts must be shown on the UI thread, so the client id message is posted with
                // runOnUiThread from the background thread.
                runOnUiThread(() -> AppUtil.showToast(Enroll.this, "getClientID" + clientId, true));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PxException e) {
                //Return the exception
                return e;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return requestGrant;
        }

        @Override
        protected Object doInBackground(Void[] params) {
            return requestGrant();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(Enroll.this)) {
                AppUtil.showToast(Enroll.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.show();
            else if (progressDialog == null) {
                progressDialog = AppUtil.showProgressDialog(Enroll.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        /**
         * Nothing is closed or chained when this task is cancelled.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final Object requestGrant) {

            super.onPostExecute(requestGrant);
            // The dialog is dismissed on every outcome, and the message shown for API errors.
            if (isGifAvailable && isDesign1Enabled)
                validSelectionDialog.dismiss();
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // An API error is shown; the requestGrant field then stays null, so nothing is loaded.
            if (requestGrant instanceof PxException) {
                AppUtil.showToast(Enroll.this, ((PxException) requestGrant).getMessage(), false);
            }

            if (this.requestGrant != null) {
                if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                    PxDatabase database = new PxDatabase(getApplicationContext());
                    database.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());

                    // The mapping is found with the URL before the grant is filled in, and then
                    // updated with the filled URL.
                    MultiThirdPartyKey mapping = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl(loggedUrl);

                    // loggedUrl gets the grant filled in; the original URL is kept for the API map
                    String originalUrl = null;
                    if(loggedUrl!=null){
                    	if(this.requestGrant!=null){
                    		try {
                    			originalUrl = loggedUrl;
								// The "authorizationGrant" value replaces every case-insensitive
								// "XXX". A JSONException leaves loggedUrl unchanged while
								// originalUrl is already set. Example: grant g1 turns "code=XXX"
								// into "code=g1".
								loggedUrl = loggedUrl.replaceAll("(?i)XXX", this.requestGrant.getString("authorizationGrant"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
                    	}
                    }
                    if(mapping!=null){
                    	MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(mapping, loggedUrl);
                    }
                    // Each client gets its own web view using WebViewController, so redirects stay
                    // inside that view.
                    WebView webView = new WebView(getApplicationContext());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.setWebViewClient(new WebViewController());
                    webView.loadUrl(loggedUrl);

                    // Stored under the client id and the unfilled URL, the same URL used when the
                    // model was marked PROGRESS.
                    MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(clientId, originalUrl, webView);

                }
            }

        }
    }

    /**
     * Keeps all navigation inside the WebView: every requested URL is loaded into the same view,
     * and returning true tells the view the request was handled. The page callbacks only call
     * super; RegisterAccountTask overrides onPageFinished to detect the logged-in page.
     */
    public class WebViewController extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
