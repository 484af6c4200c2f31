/*
 * Edits the signed-in user's profile on a drawer screen: it builds the form, fills it from the
 * server, checks it and sends the changes back. setupUI inflates the form and starts
 * EnrollmentConfigTask, whose result adds the perks list and the custom-question views and then
 * loads the user fields; that load in turn starts AccountInfoTask, which selects the saved
 * favorite store and perks. In parallel a location client connects and starts NearbyStoresTask or
 * StoreGroupTask to fill the favorite-store spinner, and picking a state can refill it through
 * StateStoresTask. The submit button checks phone lengths and required fields, then runs
 * SubmitEditTask, which reads the form through buildUserFields. The tasks share currentTask,
 * taskQueue, stores and the spinners, and most of them start the next queued task when they end.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.EnrollmentConfigEntryField;
import com.jalvivio.client.android.api.EnrollmentConfigField;
import com.jalvivio.client.android.api.EnrollmentConfigMultiSelectionField;
import com.jalvivio.client.android.api.EnrollmentConfigSelectionField;
import com.jalvivio.client.android.api.EnrollmentConfigSelectionFieldValues;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Perk;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.RetrieveUserInformation;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.app.util.WorkQueue;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class EditAccount
 * @purpose This class provides the fields to edit the user account
 * @extends {@link DrawerActivity}
 * *
 */
/**
 * This class is responsible to provide UI for the Edit account feature
 *
 *
 */
public class EditAccount extends DrawerActivity {

    /**
     * Shared by SubmitEditTask and StateStoresTask. Each creates it only when it is null and sets
     * it back to null after dismissing it, so a second dialog is not stacked while one is showing.
     * AccountInfoTask keeps its own field of the same name.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the date-of-birth field in setupUI. buildUserFields reads it only when birth-month
     * mode is off, and it is handed to AppUtil's required and unique field checks under the key
     * "dateOfBirth".
     */
    private DatePickerHelper dateOfBirthHelper;
    /**
     * Bound to the anniversary field in setupUI; buildUserFields always reads it, and
     * getDateHelpers hands it to AppUtil under the key "anniversaryDate".
     */
    private DatePickerHelper anniversaryDateHelper;
    /**
     * The task started most recently. Tasks set it to null when they end or are cancelled, then
     * start the next entry of taskQueue. Several tasks can run at once (store loading and the
     * enrollment chain start independently), so this holds only the last one assigned.
     */
    private AsyncTask<?, ?, ?> currentTask;
    /**
     * Set by the user-information callback inside EnrollmentConfigTask; populateCustomFields reads
     * its fields to fill the custom questions.
     */
    private UserInformation userInformation;
    /**
     * Set by AccountInfoTask; startGeofence does nothing while it is null and reads its favorite
     * store otherwise.
     */
    private AccountInformation accountInformation;
    private static final String logTag = EditAccount.class.getSimpleName();
    private CheckBoxHelper optInHelper;
    /**
     * Store group code passed to the nearby-stores lookup; read once in onCreate, before any store
     * task can start.
     */
    private String locationStoreGroupCode;
    /**
     * View ids given to custom questions 1 to 6, so index i holds question i+1. The same id is
     * used whether the question becomes a spinner or a text field, so findViewById on it returns
     * whichever one EnrollmentConfigTask created.
     */
    private static final int[] customQuestionIds = new int[] {
            R.id.Custom_Question_1, R.id.Custom_Question_2, R.id.Custom_Question_3,
            R.id.Custom_Question_4, R.id.Custom_Question_5, R.id.Custom_Question_6 };
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Store list behind the favorite-store spinner; each store task replaces it. SubmitEditTask
     * searches it by the selected name to find the store code to send.
     */
    private List<Store> stores = null;
    /**
     * Null until EnrollmentConfigTask succeeds; buildUserFields writes custom answers only when it
     * is set.
     */
    private EnrollmentConfig enrollmentConfig = null;
    /**
     * Keyed by custom-question view id. Holds the config's selection values in the order they
     * follow the spinner's prompt entry, so spinner position p maps to element p-1.
     */
    private SparseArray<EnrollmentConfigSelectionFieldValues[]> customQuestionValues =
                                        new SparseArray<EnrollmentConfigSelectionFieldValues[]>();
    /**
     * Container that EnrollmentConfigTask fills with custom-question views; each child carries its
     * zero-based question index as its tag, which populateCustomFields relies on.
     */
    private LinearLayout customQuestionsLayout;
    /**
     * Queue of tasks waiting to run. Finishing and cancelled tasks poll it when currentTask has
     * just been set to null, and the submit button starts the head entry when nothing is running.
     */
    private WorkQueue<AsyncTask<?, ?, ?>> taskQueue;
    /**
     * Parsed from a string resource in onCreate and passed to the nearby-stores lookup. Being
     * static, it holds the value set by the most recently created instance; a non-numeric resource
     * makes onCreate throw NumberFormatException.
     */
    private static double maxDistance;
    /**
     * Parsed with Long.parseLong in onCreate and used with maxDistance to limit the nearby-stores
     * lookup; the same static and parsing rules apply.
     */
    private static Long maxLocations;
    /**
     * Mobile number as loaded from the server. After a successful save, the number is written to
     * preferences only when this is null or differs from the number now in the form.
     */
    String originalMobilePhone;
    String maxDistanceText;
    String maxLocationsText;
    private boolean signedIn;
    /**
     * Passed to Geofencing in startGeofence. It becomes true when the "location_geofence"
     * preference is absent or "true"; nothing in this class sets it back to false.
     */
    private Boolean geofenceEnabled = false;
    private EditText phoneEdit;
    private EditText faxEdit;
    private EditText mobilePhoneEdit;
    /**
     * Digit count taken from the NumberOfDigitsForPhone resource when user info loads, so it is
     * null until then. An empty resource or a value of 14 leaves it at 14; the submit button runs
     * its length check only when it is 8.
     */
    private Integer phoneDigits;
    CheckBox optInCheckBox;
    private boolean pendingFlag = false;
    /**
     * Perk rows in the order they were added to perksListView, so list position i and
     * perksItems.get(i) describe the same perk; submit and the saved-perk restore both rely on
     * that.
     */
    List<PerksItem> perksItems = new ArrayList<PerksItem>();
    PerksListViewAdapter perksAdapter;
    ListView perksListView;
    SparseBooleanArray checkedPerks;
    private Button button;
    /**
     * birthMonthEdit is the date-of-birth text field and focusedDateEdit the anniversary field;
     * dateOfBirthEditInit attaches their touch handlers.
     */
    EditText birthMonthEdit, focusedDateEdit;
    /**
     * Date string picked from the birth-month spinner in buildUserFields; it keeps its value from
     * one call to the next.
     */
    String birthMonth;
    /**
     * When true, the date of birth is derived from the birth-month spinner and the date field
     * opens a month-only picker; read from the is_birthmonth_enabled resource in setupUI.
     */
    boolean birthMonthEnabled;
    String firstName;
    Spinner birthMonthSpinner, stateProvinceSpinner;
    /**
     * Initial year, month and day handed to the month-only picker that the date-of-birth field
     * opens.
     */
    int pickerYear, pickerMonth, pickerDay;
    boolean gifAvailable;
    /**
     * Shown instead of a progress dialog when design1Enabled and gifAvailable are both true;
     * created once in setupUI, shown and dismissed by the tasks.
     */
    Dialog validSelectionDialog;
    boolean design1Enabled;
    /**
     * Deduplicated, sorted store names built by StateStoresTask, with the default entry at index
     * 0; StoreGroupTask and NearbyStoresTask use local lists instead.
     */
    List<String> storeNames;
    /**
     * Checked one by one in the store tasks to decide whether the store names are sorted.
     */
    String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Whether the GPS provider was on when the last store list arrived; with it off the store
     * names are sorted alphabetically.
     */
    public boolean isGPSEnabled = false;
    GoogleApiClient googleApiClient;
    private LocationManager locationManager;
    private LocationRequest locationRequest;
    /**
     * Last fix from the fused provider. Updates replace it only with a fix whose accuracy radius
     * is smaller, meaning more accurate.
     */
    Location lastLocation;

    @Override
    public void onBackPressed() {
        currentPosition = -1;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The location client is created in setupUI; the null check covers an activity that was
        // destroyed before setupUI ran.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Position 0 of a custom spinner is the prompt entry, so position p is compared with
     * values[p-1]; for example position 2 checks values[1]. Returns false for position 0, for
     * positions past the stored values and for spinners with no stored values, so the array is
     * never read out of range.
     */
    private boolean customCodeMatches(final Spinner spinner, final int position, final String code) {
        EnrollmentConfigSelectionFieldValues[] values = customQuestionValues.get(spinner.getId());
        return (values != null) && (position > 0) && (position <= values.length)
                && TextUtils.equals(values[position - 1].getCode(), code);
    }

    /**
     * This method will populate the custom fields of the user
     *
     * @param userInformation
     */
    private void populateCustomFields(final UserInformation userInformation) {
        // Walks only the views EnrollmentConfigTask added. Each tag is the zero-based question
        // index, so a child without an Integer tag would fail the cast. Text fields receive their
        // customN value directly; spinners receive the position whose config code equals it.
        ViewGroup vg = (ViewGroup) customQuestionsLayout;
        int totalChildren = vg.getChildCount();
        for (int i = 0; i < totalChildren; i++) {
            View questionView = vg.getChildAt(i);
            int questionIndex = (Integer) questionView.getTag();
            if (questionView instanceof EditText) {
                // Looking the child up again by id finds this same view, since
                // customQuestionIds[questionIndex] is the id it was given.
                EditText customQuestions = (EditText) vg.findViewById(customQuestionIds[questionIndex]);
                switch (questionIndex) {
                    case 0:
                        customQuestions.setText(userInformation.getFields().getCustom1());
                        break;
                    case 1:
                        customQuestions.setText(userInformation.getFields().getCustom2());
                        break;
                    case 2:
                        customQuestions.setText(userInformation.getFields().getCustom3());
                        break;
                    case 3:
                        customQuestions.setText(userInformation.getFields().getCustom4());
                        break;
                    case 4:
                        customQuestions.setText(userInformation.getFields().getCustom5());
                        break;
                    case 5:
                        customQuestions.setText(userInformation.getFields().getCustom6());
                        break;
                    default:
                        break;
                }
            } else if (questionView instanceof Spinner) {
                // Each case below repeats one search for its own customN value: it scans every
                // position and keeps the last one whose code matches, so with no match the spinner
                // goes to 0, the prompt.
                Spinner customQuestions = (Spinner) vg.findViewById(customQuestionIds[questionIndex]);
                switch (questionIndex) {
                    case 0:
                        int count = 0;
                        int customNumber1 = 0;
                        // If several items match, the last match wins. With no match the selection
                        // is 0, the prompt entry. Each item's config code is compared with the
                        // stored value.
                        for (count = 0; count < customQuestions.getCount(); count++) {
                            if (customCodeMatches(customQuestions, count,
                                            userInformation.getFields().getCustom1())) {
                                customNumber1 = count;
                            }
                        }
                        customQuestions.setSelection(customNumber1);
                        break;
                    case 1:
                        int id = 0;
                        int customNumber2 = 0;
                        for (id = 0; id < customQuestions.getCount(); id++) {
                            if (customCodeMatches(customQuestions, id,
                                            userInformation.getFields().getCustom2())) {
                                customNumber2 = id;
                            }
                        }
                        customQuestions.setSelection(customNumber2);
                        break;
                    case 2:
                        int questionValuesIndex = 0;
                        int customNumber3 = 0;
                        for (questionValuesIndex = 0; questionValuesIndex < customQuestions.getCount(); questionValuesIndex++) {
                            if (customCodeMatches(customQuestions, questionValuesIndex,
                                            userInformation.getFields().getCustom3())) {
                                customNumber3 = questionValuesIndex;
                            }
                        }
                        customQuestions.setSelection(customNumber3);
                        break;
                    case 3:
                        int questionCode = 0;
                        int customNumber4 = 0;
                        for (questionCode = 0; questionCode < customQuestions.getCount(); questionCode++) {
                            if (customCodeMatches(customQuestions, questionCode,
                                            userInformation.getFields().getCustom4())) {
                                customNumber4 = questionCode;
                            }
                        }
                        customQuestions.setSelection(customNumber4);
                        break;
                    case 4:
                        int customNumber5 = 0;
                        for (questionCode = 0; questionCode < customQuestions.getCount(); questionCode++) {
                            if (customCodeMatches(customQuestions, questionCode,
                                            userInformation.getFields().getCustom5())) {
                                customNumber5 = questionCode;
                            }
                        }
                        customQuestions.setSelection(customNumber5);
                        break;
                    case 5:
                        int customNumber6 = 0;
                        for (questionCode = 0; questionCode < customQuestions.getCount(); questionCode++) {
                            if (customCodeMatches(customQuestions, questionCode,
                                            userInformation.getFields().getCustom6())) {
                                customNumber6 = questionCode;
                            }
                        }
                        customQuestions.setSelection(customNumber6);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * This method will add the required custom question fields that are empty
     * to the missing fields
     *
     * @param missingFields
     */
    private void addEmptyRequiredCustomFields(final List<String> missingFields) {
        // Names in edit_required_fields are comma separated and trimmed; for example "email,
        // custom2" yields [email, custom2]. A blank resource skips the whole check, so no custom
        // question is reported.
        String requiredField = this.getString(R.string.edit_required_fields);
        if ((requiredField != null) && (requiredField.trim().length() > 0)) {
            String[] requiredFields = requiredField.split(",");
            List<String> list = new ArrayList<String>();
            for (String string : requiredFields) {
                list.add(string.trim());
            }
            // Only questions that have a view on screen are checked; a question listed as required
            // whose view was never created is not reported.
            for (int i = 0; i < customQuestionIds.length; i++) {
                View questionView = findViewById(customQuestionIds[i]);
                if (questionView != null) {
                    int customNumber = i + 1;
                    String customField = "custom" + customNumber;
                    boolean hasValue = false;
                    // A text field counts as answered when its value is non-null and not blank
                    // after trimming; a spinner counts when its position is neither -1 (nothing
                    // selected) nor 0 (the prompt).
                    if (questionView instanceof EditText) {
                        hasValue = (AppUtil.getEditTextValue(this, customQuestionIds[i]) != null)
                                        && !AppUtil.getEditTextValue(this, customQuestionIds[i]).trim().equals("");
                    } else if (questionView instanceof Spinner) {
                        int spinnerIndex = ((Spinner) questionView).getSelectedItemPosition();
                        if ((spinnerIndex != -1) && (spinnerIndex != 0)) {
                            hasValue = true;
                        }
                    }
                    if (list.contains(customField)) {
                        if (!hasValue) {
                            // The name reported is "Custom" plus the number, for example
                            // "Custom3", while the resource list uses the lowercase key "custom3".
                            missingFields.add("Custom" + customNumber);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method will add the favorite store to the missing fields when it
     * is required and not selected
     *
     * @param missingFields
     */
    private void addEmptyRequiredFavoriteStore(final List<String> missingFields) {
        // Same comma-separated parsing as addEmptyRequiredCustomFields; a blank resource skips the
        // favorite-store check entirely.
        String requiredField = this.getString(R.string.edit_required_fields);
        if ((requiredField != null) && (requiredField.trim().length() > 0)) {
            String[] requiredFields = requiredField.split(",");
            List<String> list = new ArrayList<String>();
            for (final String string : requiredFields) {
                list.add(string.trim());
            }
            // A hidden store spinner returns without adding anything, so a required favorite store
            // is only enforced once a store list has been shown.
            View sv = findViewById(R.id.favorite_store);
            if (sv != null) {
                if (sv.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (sv instanceof Spinner) {
                    int index = ((Spinner) sv).getSelectedItemPosition();
                    // Position -1, which an empty adapter gives, is reported even when
                    // favoriteStore is not listed as required; position 0, the default entry, is
                    // reported only when it is.
                    if ((index == -1) || ((index == 0) && list.contains("favoriteStore"))) {
                        missingFields.add(getString(R.string.favorite_store));
                    }
                }
            }
        }
    }

    /**
     * This method will configure the optional fields
     */
    private void configureOptionalFields() {
        // Required fields are shown first, then the optional list, then the immutable list is
        // applied. Each list is null when its resource is blank, and that null is passed on to
        // AppUtil as it is.
        AppUtil.displayFields(this, R.string.edit_required_fields, true);
        String optionalField = this.getString(R.string.edit_optional_fields);
        List<String> list = null;
        if ((optionalField != null) && (optionalField.trim().length() > 0)) {
            String[] optionanlFields = optionalField.split(",");
            if ((optionanlFields != null) && (optionanlFields.length != 0)) {
                list = new ArrayList<String>();
                for (int i = 0; i < optionanlFields.length; i++) {
                    String field = optionanlFields[i];
                    list.add(field.trim());
                }
            }
        }
        // list stays null when edit_optional_fields is blank or splits into no entries.
        AppUtil.displayFields(this, list);
        /*
         * Setup the immutable fields (if any)
         */
        String immutableField = this.getString(R.string.immutable_fields);
        List<String> immutableList = null;
        if ((immutableField != null) && (immutableField.trim().length() > 0)) {
            String[] immutableFields = immutableField.split(",");
            if ((immutableFields != null) && (immutableFields.length != 0)) {
                immutableList = new ArrayList<String>();
                for (int i = 0; i < immutableFields.length; i++) {
                    String field = immutableFields[i];
                    immutableList.add(field.trim());
                }
            }
        }
        // immutableList is null when immutable_fields is blank; the submit handler also reads
        // immutable_fields directly to skip phone checks.
        AppUtil.displayImmutableFields(this, immutableList);
    }

    /**
     * This method will return the user field values against the respective
     * field names
     *
     * @return the user fields
     */
    private UserFields buildUserFields() {
        // Reads the whole form into a new UserFields for SubmitEditTask. It reads views, so it
        // must run on the UI thread, which is why SubmitEditTask calls it from onPreExecute. Phone
        // fields go through AppUtil.getPhoneValue and spinners through the dummy-first-entry
        // reader.
        UserFields userFields = new UserFields();
        boolean isChecked = optInCheckBox.isChecked();
        userFields.setOptIn(isChecked ? true : false);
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
        // In birth-month mode only a month is chosen, so each month name maps to a fixed date
        // string that is parsed as yyyy-MM-dd and sent as the date of birth. The month is picked
        // by the first English abbreviation found in the spinner text. With nothing selected the
        // reader returns null and the date of birth is sent as null.
        if (birthMonthEnabled) {
            String val = AppUtil.getSpinnerEntryWithDummyFirstEntry(this, R.id.birthmonth);
            if (val != null) {
                if (val.contains("Jan")) {
                    birthMonth = "1923-12-31";
                } else if (val.contains("Feb")) {
                    birthMonth = "1924-01-31";
                } else if (val.contains("Mar")) {
                    birthMonth = "1924-02-29";
                } else if (val.contains("Apr")) {
                    birthMonth = "1924-03-31";
                } else if (val.contains("May")) {
                    birthMonth = "1924-04-30";
                } else if (val.contains("Jun")) {
                    birthMonth = "1924-05-31";
                } else if (val.contains("Jul")) {
                    birthMonth = "1924-06-30";
                } else if (val.contains("Aug")) {
                    birthMonth = "1924-07-31";
                } else if (val.contains("Sep")) {
                    birthMonth = "1924-08-31";
                } else if (val.contains("Oct")) {
                    birthMonth = "1924-09-30";
                } else if (val.contains("Nov")) {
                    birthMonth = "1924-10-31";
                } else if (val.contains("Dec")) {
                    birthMonth = "1924-11-30";
                }
                // The parsed java.util.Date becomes a java.sql.Date through its millisecond value;
                // a ParseException is only printed.
                Date date = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    date = sdf.parse(birthMonth);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                userFields.setDateOfBirth(new java.sql.Date(date.getTime()));
            } else {
                userFields.setDateOfBirth(null);
            }
        } else {
            userFields.setDateOfBirth(dateOfBirthHelper.asDate());
        }
        // Custom answers are added only after the enrollment config has loaded. Each question
        // present on screen is sent through setCustomQuestion(value, n) with n from 1 to 6; absent
        // questions are left untouched.
        if (enrollmentConfig != null) {
            // keeps the previous value for views that are neither text nor spinner
            String customValue = "";
            // customValue is declared outside the loop, so a question view that is neither a text
            // field nor a spinner is sent with the value of the previous question.
            for (int i = 0; i < 6; i++) {
                View customQuestionView = findViewById(customQuestionIds[i]);
                if (customQuestionView != null) {
                    if (customQuestionView instanceof EditText) {
                        customValue = AppUtil.getEditTextValue(this, customQuestionIds[i]);
                    } else if (customQuestionView instanceof Spinner) {
                        AppUtil.getSpinnerEntryWithDummyFirstEntry(this, customQuestionIds[i]);
                        // A spinner answer is sent as a config code, not as the shown label:
                        // position 3 sends values[2].getCode(), while -1, 0 or missing values send
                        // null.
                        int spinnerIndex = ((Spinner) customQuestionView).getSelectedItemPosition();
                        if ((spinnerIndex == -1) || (spinnerIndex == 0)) {
                            customValue = null;
                        } else {
                            EnrollmentConfigSelectionFieldValues[] values = customQuestionValues
                                            .get(customQuestionIds[i]);
                            if (values != null) {
                                customValue = values[spinnerIndex - 1].getCode();
                            } else {
                                customValue = null;
                            }
                        }
                    }
                    userFields.setCustomQuestion(customValue, i + 1);
                }
            }
        }
        return userFields;
    }

    /**
     * Returns the zero-based month of the given date
     *
     * @param _d
     * @return the month
     */
    public static int getMonth(final java.sql.Date _d) {
        // Uses a Calendar in the default time zone and returns 0 for January through 11 for
        // December. A null date throws, which the caller in the user-info load catches.
        Calendar c = Calendar.getInstance();
        c.setTime(_d);
        int month = c.get(Calendar.MONTH);
        return month;
    }

    /**
     * This method will return the date picker helpers
     *
     * @return
     */
    private Map<String, DatePickerHelper> getDateHelpers() {
        // A new map is built on every call. It is passed to AppUtil.requiredFields and
        // AppUtil.uniqueFields along with the spinner and phone field names, keyed by the same
        // field names the resource lists use.
        Map<String, DatePickerHelper> dateHelpers = new HashMap<String, DatePickerHelper>();
        dateHelpers.put("dateOfBirth", dateOfBirthHelper);
        dateHelpers.put("anniversaryDate", anniversaryDateHelper);
        return dateHelpers;
    }

    /**
     * This method will return the CheckBox Helper.
     * @return
     */
    private Map<String, CheckBoxHelper> getCheckBoxHelpers() {
        // Maps the "optIn" field name to its checkbox helper for the same AppUtil field checks.
        Map<String, CheckBoxHelper> checkBoxHelpers = new HashMap<String, CheckBoxHelper>();
        checkBoxHelpers.put("optIn", optInHelper);
        return checkBoxHelpers;
    }

    /**
     * This method will return the list of Spinner Fields Names.
     * @return
     */
    private static List<String> getSpinnerFieldNames() {
        // Field names backed by spinners with a label entry at position 0, passed with the helper
        // maps to AppUtil's required and unique field checks.
        List<String> spinnerFields = new ArrayList<String>();
        spinnerFields.add("salutation");
        spinnerFields.add("stateProvince");
        spinnerFields.add("country");
        return spinnerFields;
    }

    /**
     * This method will return the list of Phone Fields.
     * @return
     */
    private static List<String> getPhoneFieldNames() {
        // Field names read through AppUtil.getPhoneValue, passed to the same AppUtil checks.
        List<String> phoneFields = new ArrayList<String>();
        phoneFields.add("phone");
        phoneFields.add("fax");
        phoneFields.add("mobilePhone");
        return phoneFields;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The API object must exist before setupUI, which reads the sign-in state from it and
        // starts EnrollmentConfigTask. A saved instance state carrying the API replaces the shared
        // AppUtil.sPxAPI, and a missing one is rebuilt.
        super.onCreate(savedInstanceState);
        taskQueue = new WorkQueue<AsyncTask<?, ?, ?>>();
        locationStoreGroupCode = AppUtil.getLocationStoreGroupCode(this);
        maxDistanceText = getResources().getString(R.string.favoritestore_maxdistacne);
        maxLocationsText = getResources().getString(R.string.favoritestore_maxlocations);
        // Both store limits must parse; a resource such as "5 km" would throw
        // NumberFormatException and end onCreate.
        maxDistance = Double.parseDouble(maxDistanceText);
        maxLocations = Long.parseLong(maxLocationsText);
        // Restores the serialized API object saved under PXCONTEXT_EXTRA, if present.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }
        if (AppUtil.sPxAPI == null) {
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }
        setupUI();
        Intent intent = getIntent();
        if (intent != null) {
            // An "ENF" extra equal to "nf" asks the user to enter an email. With
            // is_Signin_refresh_enabled a custom modal is used, otherwise a plain AlertDialog;
            // both close only through OK. The return ends onCreate, which has nothing after it.
            String strExtra = intent.getStringExtra("ENF");
            if (strExtra != null && strExtra.equals("nf")) {
                if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled)) {
                    CustomDialogModal.newInstance(this, "No email found", "Please enter your email address here", "OK", CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner() {
                        @Override
                        public void onClick(int actionId, Dialog dialog, String responseMsg) {
                            switch (actionId) {
                                case R.id.okButton:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    return;
                }else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("No email found");
                    alert.setMessage("Please enter your email address here");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();

                }
            }
        }
    }

    /**
     * This method will return the year month date dialogue box
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Reached through showDialog from the touch handlers. Date of birth uses a numeric month
        // picker (useMonthNames false), the anniversary uses month names, and any other id returns
        // null so no dialog is made.
        boolean useMonthNames = true;
        DatePickerHelper datePickerHelper = null;
        if (id == R.id.dateOfBirth) {
            useMonthNames = false;
            datePickerHelper = dateOfBirthHelper;
        }
        if (id == R.id.anniversaryDate) {
            datePickerHelper = anniversaryDateHelper;
        }
        return (datePickerHelper != null) ? datePickerHelper.makeDatePickerDialog(this, useMonthNames) : null;

    }


    /**
     * This method will setup the UI
     */
    public void setupUI() {
        // High-accuracy request with a 10 s interval and a 2 s fastest interval; the client below
        // is built only once per instance.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            // With the client connected and both location permissions granted, a
                            // one-shot update listener is registered and the last known fix is
                            // read straight away. The store task is chosen from that immediate
                            // fix, not from the update, which only refreshes lastLocation later.
                            // Without permission or connection the whole store group is loaded.
                            if (googleApiClient.isConnected()) {
                                if ((ContextCompat.checkSelfPermission(EditAccount.this,
                                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                                        (ContextCompat.checkSelfPermission(EditAccount.this,
                                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                                        @Override
                                        public void onLocationChanged(Location location) {
                                            // Keeps the more accurate of the two fixes, then
                                            // unregisters itself so only the first update is
                                            // taken.
                                            if (lastLocation == null || location.getAccuracy() < lastLocation.getAccuracy()) {
                                                lastLocation = location;
                                            }
                                            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                                        }
                                    });
                                    try {
                                        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                        // A missing fix, or one whose latitude or longitude is
                                        // within 0.1 of zero, loads the whole store group instead
                                        // of the stores near the device.
                                        if(lastLocation == null || Math.abs(lastLocation.getLatitude()) <= 0.1 || Math.abs(lastLocation.getLongitude()) <= 0.1){
                                            currentTask = new EditAccount.StoreGroupTask().execute();
                                        }else{
                                            currentTask = new EditAccount.NearbyStoresTask(lastLocation).execute();
                                        }
                                    } catch (SecurityException se) {
                                        // A SecurityException from the location calls is only
                                        // printed, and no store task starts, so the store spinner
                                        // stays unfilled.
                                        se.printStackTrace();
                                    }
                                } else {
                                    currentTask = new EditAccount.StoreGroupTask().execute();
                                }
                            } else {
                                currentTask = new EditAccount.StoreGroupTask().execute();
                            }
                        }
                        @Override
                        public void onConnectionSuspended(int i) {
                            // After a reconnect, onConnected runs again and starts another store
                            // task.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // Takes the same steps as onConnected; when isConnected() reports
                            // false it loads the whole store group.
                            if (googleApiClient.isConnected()) {
                                if ((ContextCompat.checkSelfPermission(EditAccount.this,
                                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                                        (ContextCompat.checkSelfPermission(EditAccount.this,
                                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new com.google.android.gms.location.LocationListener() {
                                        @Override
                                        public void onLocationChanged(android.location.Location location) {
                                            if (lastLocation == null || location.getAccuracy() < lastLocation.getAccuracy()) {
                                                lastLocation = location;
                                            }
                                            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                                        }
                                    });
                                    try {
                                        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                        if(lastLocation == null || Math.abs(lastLocation.getLatitude()) <= 0.1 || Math.abs(lastLocation.getLongitude()) <= 0.1){
                                            currentTask = new EditAccount.StoreGroupTask().execute();
                                        }else{
                                            currentTask = new EditAccount.NearbyStoresTask(lastLocation).execute();
                                        }
                                    } catch (SecurityException se) {
                                        se.printStackTrace();
                                    }
                                } else {
                                    currentTask = new EditAccount.StoreGroupTask().execute();
                                }
                            } else {
                                currentTask = new EditAccount.StoreGroupTask().execute();
                            }
                        }
                    })
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
        }

        // The layout is inflated with no parent and inserted at index 0 of frameLayout; its own
        // header and bottom bar are hidden and the title is set from streditAccTitle.
        View content = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                      R.layout.edit_account, null, false);
        RelativeLayout header = (RelativeLayout) content.findViewById(R.id.edit_acc_header);
        header.setVisibility(View.GONE);
        titleTextView.setText(streditAccTitle);
        frameLayout.addView(content, 0);
        findViewById(R.id.editacc_layout);
        birthMonthSpinner = (Spinner) findViewById(R.id.birthmonth);
        View bottomBar = findViewById(R.id.bottombar);
        bottomBar.setVisibility(View.GONE);
        // Each spinner gets a label entry at position 0 ahead of its array items; the code in this
        // class treats position 0 as no choice when reading and validating.
        AppUtil.addDummyFirstEntryToSpinner(this, R.id.salutation, R.string.salutation_label,
                      R.array.salutation_array);
        AppUtil.addDummyFirstEntryToSpinner(this, R.id.stateProvince, R.string.stateProvince_label,
                      R.array.stateProvince_array);
        AppUtil.addDummyFirstEntryToSpinner(this, R.id.country, R.string.country_label,
                      R.array.country_array);
        AppUtil.addDummyFirstEntryToSpinner(this, R.id.birthmonth, R.string.birthmonthplaceholdertext,
                      R.array.months_array);
        // birthMonthEnabled must be read before the birth-month hint is set and before the date
        // field's touch handler decides which picker to open.
        birthMonthEnabled = getResources().getBoolean(R.bool.is_birthmonth_enabled);
        dateOfBirthHelper = new DatePickerHelper(this, R.id.dateOfBirth);
        anniversaryDateHelper = new DatePickerHelper(this, R.id.anniversaryDate);
        optInHelper = new CheckBoxHelper(this, R.id.optIn);
        birthMonthEnabled = getResources().getBoolean(R.bool.is_birthmonth_enabled);
        // True only when an API object exists and reports signed in.
        signedIn = (AppUtil.sPxAPI != null) && AppUtil.sPxAPI.isSignedIn();
        birthMonthEdit = (EditText) findViewById(R.id.dateOfBirth);
        if (birthMonthEnabled) {
            birthMonthEdit.setHint(getResources().getString(R.string.birthmonthplaceholdertext));
        }
        // Multiple-choice mode lets getCheckedItemPositions track several perks at once;
        // SubmitEditTask and AccountInfoTask read and set those positions.
        perksListView = (ListView) findViewById(R.id.perks);
        perksListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        checkedPerks = new SparseBooleanArray();
        // Tapping a perk toggles it in the list; only the tapped row's label is recolored, by its
        // new checked state. checkedPerks is replaced with the list's own checked positions.
        perksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view1, int position, long id) {
                TextView textView = (TextView) view1.findViewById(R.id.perkLabel);
                int checkedProductCount = perksListView.getCount();
                checkedPerks = perksListView.getCheckedItemPositions();
                for (int i = 0; i < checkedProductCount; i++) {
                    if (i == position) {
                        if (checkedPerks.get(i)) {
                            textView.setTextColor(getResources().getColor(R.color.perks_selected_item_text_color));
                        } else {
                            textView.setTextColor(getResources().getColor(R.color.perks_default_item_text_color));
                        }
                    }
                }
            }
        });
        stateProvinceSpinner = (Spinner) findViewById(R.id.stateProvince);
        // Choosing a state with a non-empty value refills the favorite-store spinner with that
        // state's stores when is_favoritestore_based_state_enabled is true. Spinner can also fire
        // this on its first layout and when setSelection changes the position, as happens when the
        // saved state is loaded.
        stateProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String stateProvince = null;
                // The label entry at position 0 reads back empty here, so it starts no lookup.
                if(!TextUtils.isEmpty(AppUtil.getSpinnerEntryWithDummyFirstEntry(EditAccount.this, R.id.stateProvince))){
                    stateProvince = AppUtil.getSpinnerEntryWithDummyFirstEntry(EditAccount.this, R.id.stateProvince);
                    boolean enabled = getResources().getBoolean(R.bool.is_favoritestore_based_state_enabled);
                    if (enabled) {
                        new EditAccount.StateStoresTask(stateProvince).execute();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        configureOptionalFields();
        // The fax field is formatted from the start; the phone and mobile fields get formatting
        // only when user info loads with a 14-digit count.
        EditText faxEditText = (EditText) findViewById(R.id.fax);
        faxEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        int orderResId = R.string.edit_field_order;
        int layoutId = R.id.edit_field_layout;
        // Date fields are excluded from AppUtil.orderFields.
        List<String> datesToIgnore = new ArrayList<String>();
        datesToIgnore.add("dateOfBirth");
        datesToIgnore.add("anniversaryDate");
        AppUtil.orderFields(this, orderResId, layoutId, datesToIgnore);
        customQuestionsLayout = (LinearLayout) findViewById(R.id.custom_questions_edit_layout);
        optInCheckBox = (CheckBox) findViewById(R.id.optIn);
        // gifAvailable and design1Enabled together decide, in every task, whether
        // validSelectionDialog or a progress dialog is shown.
        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Created once here and reused by every task that shows a loading dialog.
        validSelectionDialog = AppUtil.showValidSelectionDialog(EditAccount.this);
        // Starts the chain config, then user info, then account info; store loading is started
        // separately by the location client.
        currentTask = new EnrollmentConfigTask().execute();

        button = (Button) findViewById(R.id.signin_server_list);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EditAccount.this, ServerSelectionActivity.class));
            }
        });
        // The server selection button is made visible only in debug builds; otherwise it keeps the
        // visibility the layout gives it.
        if(BaseAndroidApp.isDebugBuild){
            button.setVisibility(View.VISIBLE);
        }

        button = (Button) findViewById(R.id.do_submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Phone lengths are checked only when phoneDigits is 8. Non-digits are stripped
                // before counting, so "12-34 56 78" counts 8 and passes, 7 digits is too short and
                // 9 too long. Empty fields pass, and fields listed in immutable_fields are
                // skipped. All messages go into one toast, and the submit stops if any check
                // failed.
                boolean phoneValid = true;
                if (phoneDigits != null) {
                    if (phoneDigits == 8) {
                        // Matching is by substring: any immutable entry containing "phone" skips
                        // the phone check.
                        String immutableField = getResources().getString(R.string.immutable_fields);
                        String phoneNumTooShort = getResources().getString(R.string.phonenumber_too_short);
                        String mobileNumTooShort = getResources().getString(R.string.mobilephone_too_short);
                        String phoneNumTooLong = getResources().getString(R.string.phonenumber_too_long);
                        String mobileNumTooLong = getResources().getString(R.string.mobilephone_too_long);
                        String numberError = "";

                        // Only the home phone check is skipped here; the mobile check below has
                        // its own test.
                        if(!immutableField.contains("phone")){
                            if(phoneEdit != null){
                                String phoneValue = phoneEdit.getText().toString();
                                if(!TextUtils.isEmpty(phoneValue)){
                                    phoneValue = phoneValue.replaceAll("[^0-9]", "");
                                    if(phoneValue.length() < phoneDigits){
                                        phoneValid = false;
                                        numberError += phoneNumTooShort +"\n";
                                    }else{
                                        if(!(phoneValue.length() <= phoneDigits)){
                                            phoneValid = false;
                                            numberError += phoneNumTooLong + "\n";
                                        }
                                    }
                                }
                            }
                        }

                        if(!immutableField.contains("mobilePhone")){
                            if(mobilePhoneEdit != null){
                                String mobilePhoneValue = mobilePhoneEdit.getText().toString();
                                if(!TextUtils.isEmpty(mobilePhoneValue)){
                                    mobilePhoneValue = mobilePhoneValue.replaceAll("[^0-9]", "");
                                    if(mobilePhoneValue.length() < phoneDigits){
                                        phoneValid = false;
                                        numberError += mobileNumTooShort;
                                    }else{
                                        if(mobilePhoneValue.length() > phoneDigits){
                                            phoneValid = false;
                                            numberError += mobileNumTooLong;
                                        }
                                    }
                                }
                            }
                        }

                        if(!TextUtils.isEmpty(numberError)){
                            AppUtil.showToast(EditAccount.this, numberError, false);
                        }
                        if(!phoneValid){
                            return;
                        }
                    }
                }
                // AppUtil lists the missing standard fields; custom questions and the favorite
                // store are then added by this class. "perks" is excluded from AppUtil's list.
                final int requiredFields = R.string.edit_required_fields;
                final Map<String, DatePickerHelper> dateHelpersToIgnore = getDateHelpers();
                final Map<String, CheckBoxHelper> checkBoxHelperToIgnore = getCheckBoxHelpers();
                final List<String> spinnersToIgnore = getSpinnerFieldNames();
                final List<String> phonesToIgnore = getPhoneFieldNames();
                List<String> fieldsToIgnore = new ArrayList<String>();
                fieldsToIgnore.add("perks");
                List<String> missingFields = AppUtil.requiredFields(EditAccount.this,
                                requiredFields, dateHelpersToIgnore, checkBoxHelperToIgnore,
                                spinnersToIgnore, phonesToIgnore,fieldsToIgnore);
                // Both helpers append to the same list, so their entries follow AppUtil's in the
                // toast.
                addEmptyRequiredCustomFields(missingFields);
                addEmptyRequiredFavoriteStore(missingFields);
                boolean hasError = false;
                warn: {
                    if (missingFields.size() > 0) {
                        hasError = true;
                        StringBuilder errorMessage = new StringBuilder(getString(R.string.required_fields_text));
                        for (String missingField : missingFields) {
                            // With birth-month mode on, a missing "Date Of Birth" entry is shown
                            // under the birth-month placeholder text instead.
                            if(missingField.contains("Date Of Birth") && getResources().getBoolean(R.bool.is_birthmonth_enabled)) missingField = getResources().getString(R.string.birthmonthplaceholdertext);
                            errorMessage.append("\n").append(missingField);
                        }
                        AppUtil.showToast(EditAccount.this, errorMessage.toString(), false);
                        break warn;
                    }
                }
                if (!hasError) {
                    // When nothing is running and a task is queued, that task starts first; the
                    // submit task then starts regardless and takes over currentTask.
                    if ((currentTask == null)) {
                        if (((currentTask == null)) && !taskQueue.isEmpty()) {
                            currentTask = taskQueue.poll();
                            currentTask.execute();
                        }
                    }
                    // SubmitEditTask reads the form in its onPreExecute, so the values sent are
                    // those present at the moment of the tap.
                    currentTask = new SubmitEditTask().execute();
                }
            }
        });
        // Runs after the submit button is wired because it also restyles that button.
        dateOfBirthEditInit();
    }

    private void dateOfBirthEditInit() {
        birthMonthEdit = (EditText) findViewById(R.id.dateOfBirth);
        // Taps open a picker on ACTION_UP. Making the field non-focusable keeps the soft keyboard
        // from editing it, and returning false lets the touch reach the view as usual.
        birthMonthEdit.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Without birth-month mode the full date dialog from onCreateDialog is
                            // used.
                            birthMonthEdit.setFocusable(false);
                            if (!birthMonthEnabled) {
                                showDialog(R.id.dateOfBirth);
                            } else {
                                // Month-only picker: the year and day columns are hidden by
                                // looking up the framework's "year" and "day" child ids. The
                                // chosen month's full name from DateFormatSymbols in the default
                                // locale is written into the field, or "invalid" when the month
                                // falls outside 0 to 11.
                                android.app.DatePickerDialog d = new android.app.DatePickerDialog(EditAccount.this,
                                        android.app.DatePickerDialog.THEME_HOLO_LIGHT, new android.app.DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // Only the text written to birthMonthEdit is used;
                                        // buildUserFields reads the birth month from the
                                        // birthmonth spinner, not from this field.
                                        String selectedMonth = ((monthOfYear >= 0) && (monthOfYear <= 11)) ? new DateFormatSymbols().getMonths()[monthOfYear]
                                                : "invalid";
                                        birthMonthEdit.setText(((monthOfYear >= 0) && (monthOfYear <= 11)) ? new DateFormatSymbols()
                                                .getMonths()[monthOfYear] : "invalid");
                                        final StringBuilder sb = new StringBuilder();
                                        sb.append(((monthOfYear >= 0) && (monthOfYear <= 11)) ? new DateFormatSymbols()
                                                .getMonths()[monthOfYear] : "invalid");
                                    }
                                }, pickerYear, pickerMonth, pickerDay) {
                                    @Override
                                    protected void onCreate(android.os.Bundle savedInstanceState) {
                                        super.onCreate(savedInstanceState);
                                    }
                                };
                                d.setTitle("");
                                // getIdentifier looks the ids up by name at run time because they
                                // belong to the framework's internal picker layout.
                                int datePickerChildIdYear = (getResources().getIdentifier("year", "id", "android"));
                                int datePickerChildIdDay = (getResources().getIdentifier("day", "id", "android"));
                                d.getDatePicker().findViewById(datePickerChildIdYear).setVisibility(View.GONE);
                                d.getDatePicker().findViewById(datePickerChildIdDay).setVisibility(View.GONE);
                                d.show();
                            }
                            AppUtil.hideKeyboard(birthMonthEdit, EditAccount.this);
                        }
                        return false;
                    }
                });
        // The anniversary field always opens the dialog built in onCreateDialog for its id.
        focusedDateEdit = (EditText) findViewById(R.id.anniversaryDate);
        focusedDateEdit.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            focusedDateEdit.setFocusable(false);
                            showDialog(R.id.anniversaryDate);
                            AppUtil.hideKeyboard(focusedDateEdit, EditAccount.this);
                        }
                        return false;
                    }
                });
        // The submit button uses the drawable named generic_button_image when it exists.
        // getIdentifier returns 0 for a missing name, getDrawable(0) then throws
        // NotFoundException, and the button keeps the layout's background.
        Drawable genericBtnImage;
        Boolean isDrawablePresent = true;
        Resources resources = getResources();
        Button signinButton = (Button) findViewById(R.id.do_submit);
        try {
            genericBtnImage = resources.getDrawable(resources.getIdentifier("generic_button_image", "drawable", getPackageName()));
        } catch (Resources.NotFoundException e) {
            isDrawablePresent = false;
            genericBtnImage = null;
        }
        if (isDrawablePresent)
            signinButton.setBackgroundDrawable(genericBtnImage);
    }


    /**
     * The stored favorite store text is reduced to its code by removing quotes and the word
     * "code", splitting on ":" and dropping the last character: {"code":"42"} becomes {:42},
     * splits into "{" and "42}", and yields 42. The spinner is then scanned; result becomes true
     * at the first item whose text differs from that code, and only then does geofencing start.
     */
    public void startGeofence() {
        if (accountInformation != null) {
            boolean result  = false;
            if (accountInformation != null) {
                if (accountInformation.getFields().getFavoriteStore() != null) {
                    String favStoreText = accountInformation.getFields().getFavoriteStore();
                    // Every occurrence is removed, so a store code that itself contains "code" or
                    // a quote is changed too.
                    favStoreText = favStoreText.replace("\"", "");
                    favStoreText = favStoreText.replace("code", "");
                    String[] split = favStoreText.split(":");
                    String favoriteStore = split[1];
                    favoriteStore = favoriteStore.substring(0, favoriteStore.length() - 1);
                    Spinner storesSpinner = (Spinner) findViewById(R.id.favorite_store);
                    int count = 0;
                    String itemText;
                    try {
                        // Items are compared as text with the extracted code, not with store
                        // names.
                        for (count = 0; count < storesSpinner.getCount(); count++) {
                            itemText = storesSpinner.getItemAtPosition(count).toString();
                            if (!itemText.equals(favoriteStore)) {
                                result = true;
                                break;
                            }
                        }
                    } catch (NumberFormatException ne) {
                        ne.printStackTrace();
                    }
                    if (result) {
                        // A missing preference or "true" turns geofencing on; any other value
                        // leaves geofenceEnabled as it was.
                        if ((AppUtil.getStringToPrefs(this, "location_geofence") == null)
                                || AppUtil.getStringToPrefs(this, "location_geofence").equals("true")) {
                            geofenceEnabled = true;
                        }
                        // A new Geofencing object is created and started on every call that
                        // reaches this point.
                        Geofencing geofence = new Geofencing(this, geofenceEnabled);
                        geofence.startGeofence();
                    }
                }
            }
        }
    }

    /*
     * Load all stores using PxAPI.getStoresByStoreGroup Hit Server in Background
     * thread Response comes into Main thread
     */
    private final class StoreGroupTask extends AsyncTask<Void, Void, Object> {

        /**
         * Chosen in onPreExecute from the resource arrays by matching the selected server; it
         * stays null when no server URL matches.
         */
        private String groupCode;

        private StoreGroupTask() {

        }

        /**
         * Runs on the worker thread; any exception becomes the result so onPostExecute can show it
         * on the UI thread.
         */
        private Object fetchStores() {
            List<Store> sl;
            try {
                sl = AppUtil.sPxAPI.getStoresByStoreGroup(EditAccount.this, this.groupCode);
                return sl;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected Object doInBackground(final Void... params) {
            return fetchStores();
        }

        /**
         * Reached when onPreExecute cancels (offline or group code "999"); frees currentTask and
         * starts the next queued task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            currentTask = null;
            if ((currentTask == null) && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);
            // An error shows its text in a toast and leaves the store spinner unchanged.
            if (o instanceof Exception) {
                AppUtil.showToast(EditAccount.this, o.toString(), false);
            } else {
                // A non-list result sets stores to null, which hides the store spinner below.
                if ((o != null) && (o instanceof List<?>)) {
                    stores = (List<Store>) o;
                } else {
                    stores = null;
                }
                if (stores != null) {

                    // The optional and required lists are rebuilt here only to decide whether the
                    // favorite store is shown at all.
                    String optionalField = EditAccount.this.getString(R.string.edit_optional_fields);
                    List<String> list = null;
                    if ((optionalField != null) && (optionalField.trim().length() > 0)) {
                        String[] optionanlFields = optionalField.split(",");
                        if ((optionanlFields != null) && (optionanlFields.length != 0)) {
                            list = new ArrayList<String>();
                            for (int i = 0; i < optionanlFields.length; i++) {
                                String field = optionanlFields[i];
                                list.add(field.trim());
                            }
                        }
                    }
                    String requiredField = EditAccount.this.getString(R.string.edit_required_fields);
                    List<String> requiredList = null;
                    if ((requiredField != null) && (requiredField.trim().length() > 0)) {
                        String[] requiredFields = requiredField.split(",");
                        if ((requiredFields != null) && (requiredFields.length != 0)) {
                            requiredList = new ArrayList<String>();
                            for (int i = 0; i < requiredFields.length; i++) {
                                String field = requiredFields[i];
                                requiredList.add(field.trim());
                            }
                        }
                    }

                    // The store spinner is filled only when favoriteStore appears in either list;
                    // otherwise stores is updated but the spinner is left as it was.
                    boolean favStoreFound = false;
                    if (list != null) {
                        favStoreFound = list.contains("favoriteStore");
                    }
                    if ((requiredList != null) && requiredList.contains("favoriteStore")) {
                        favStoreFound = true;
                    }
                    if (favStoreFound) {

                        // Names are taken in server order, so before any sort position i+1 of the
                        // spinner matches stores.get(i).
                        final List<String> storeNames = new ArrayList<String>();
                        for (int i = 0; i < stores.size(); i++) {
                            storeNames.add(stores.get(i).getName());
                        }
                        Spinner storesSpinner = (Spinner) findViewById(R.id.favorite_store);
                        // ArrayAdapter keeps the list it is given, so the sort and the default
                        // entry inserted below after setAdapter show up in the spinner.
                        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EditAccount.this,
                                        android.R.layout.simple_spinner_item, storeNames);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        storesSpinner.setAdapter(dataAdapter);
                        storesSpinner.setVisibility(View.VISIBLE);

                        // GPS state is read when the results arrive, not when the request was
                        // made.
                        locationManager = (LocationManager) EditAccount.this.getSystemService(Context.LOCATION_SERVICE);
                        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        boolean hasPermissions = false;
                        // Each pass overwrites hasPermissions, so it ends with the result for the
                        // last array entry, ACCESS_FINE_LOCATION.
                        for (String permission : locationPermissions) {
                            if (ContextCompat.checkSelfPermission(EditAccount.this.getApplicationContext(), permission)
                                    != PackageManager.PERMISSION_GRANTED)
                                hasPermissions = false;
                            else
                                hasPermissions = true;
                        }

                        // Names keep the server's order only when location permission is held and
                        // GPS is on; otherwise they are sorted alphabetically.
                        if (hasPermissions == false || isGPSEnabled == false) {
                            Collections.sort(storeNames);
                        }
                        // Index 0 is the default entry, which every reader of this spinner treats
                        // as no store chosen.
                        storeNames.add(0, getString(R.string.favorite_store_spinner_default));
                    }
                } else {
                    // A null store list hides the spinner, which also makes
                    // addEmptyRequiredFavoriteStore skip its check.
                    final Spinner storesSpinner = (Spinner) findViewById(R.id.favorite_store);
                    storesSpinner.setVisibility(View.GONE);
                }
            }
            // Reached after both success and error, so the queue advances either way.
            currentTask = null;
            if ((currentTask == null) && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline: a toast is shown and the task is cancelled, so AsyncTask runs onCancelled
            // instead of onPostExecute.
            if (!AppUtil.isConnected(EditAccount.this)) {
                AppUtil.showToast(EditAccount.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            // The selected server comes from default shared preferences under "server_key",
            // falling back to server_selection_default.
            final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(EditAccount.this);
            final String selectedServer = shared.getString("server_key",
                            getString(R.string.server_selection_default));
            final String[] groupCodeArr = getResources().getStringArray(R.array.favorite_store_group_code);
            final String[] serverUrls = getResources().getStringArray(R.array.server_url);
            // favorite_store_group_code is indexed in parallel with server_url. With more than one
            // code, at least three entries in each array are read. A single code equal to "999"
            // cancels the load; any other single code is used. A server matching none of the first
            // three URLs leaves groupCode null.
            if (groupCodeArr.length == 1) {
                if (groupCodeArr[0].equals("999") ) {
                    cancel(true);
                    return;
                }
                groupCode = groupCodeArr[0];
            } else {
                if (selectedServer.equals(serverUrls[0])) {
                    groupCode = groupCodeArr[0];
                } else if (selectedServer.equals(serverUrls[1])) {
                    groupCode = groupCodeArr[1];
                } else if (selectedServer.equals(serverUrls[2])) {
                    groupCode = groupCodeArr[2];
                }
            }
        }
    }

    /*
     * Update the Account information using PxAPI.editAccount
     * Hit Server in Background thread
     * Response comes into Main thread
     */
    private final class SubmitEditTask extends AsyncTask<Void, Void, Object> {
        /**
         * Both are built on the UI thread in onPreExecute and read by submitEdit on the worker
         * thread.
         */
        private UserFields userFields;
        private AccountFields accountFields;

        private SubmitEditTask() {

        }

        /**
         * result stays null when editAccount returns normally, so onPostExecute treats null as
         * success. The unique field list comes from edit_unique_fields, built with the same
         * helpers and field names as the required check.
         */
        private Object submitEdit() {
            Object result = null;
            try {
                AppUtil.sPxAPI.editAccount(EditAccount.this, userFields, accountFields, AppUtil.uniqueFields(EditAccount.this,
                                R.string.edit_unique_fields, getDateHelpers(), getCheckBoxHelpers(),
                                getSpinnerFieldNames(), getPhoneFieldNames(), true));
                return result;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected Object doInBackground(final Void... params) {
            return submitEdit();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Closes whichever loading dialog onPreExecute would have shown for the current design
            // settings.
            if(design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            currentTask = null;
            if (((currentTask == null)) && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);
            // The two specific exception types are tested before Exception so their field-level
            // messages are shown; any other exception text goes through AppUtil.mapError.
            Boolean result = true;
            if(design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // The uniqueness error names the field that clashed; the invalid-inputs error carries
            // messages grouped by field.
            if (o instanceof PxUniquenessException) {
                String formattedEditError = AppUtil.editformatUniquenessError(EditAccount.this,
                                ((PxUniquenessException) o).getField());
                AppUtil.showToast(EditAccount.this, formattedEditError, false);
                result = false;
            } else if (o instanceof PxInvalidInputsException) {
                String formattedEditInp = AppUtil.editformatInvalidInputsError(EditAccount.this,
                                ((PxInvalidInputsException) o).getErrorsByField());
                AppUtil.showToast(EditAccount.this, formattedEditInp, false);
                result = false;
            } else if (o instanceof Exception) {
                AppUtil.showToast(EditAccount.this, AppUtil.mapError(EditAccount.this, ((Exception) o).getMessage()), false);
                result = false;
            }
            if (result) {
                // When isOloEnabled is true, non-empty first and last names are saved to
                // preferences, and the drawer's name display is refreshed after the first name
                // changes.
                if (isOloEnabled) {
                    EditText firstNameText = (EditText) findViewById(R.id.firstName);
                    EditText lastNameText = (EditText) findViewById(R.id.lastName);
                    firstName = firstNameText.getText().toString();
                    final String lastName = lastNameText.getText().toString();
                    if ((firstName != null) && !firstName.equals("")) {
                        AppUtil.saveStringToPrefs(getApplicationContext(), "userFirstName", firstName);
                        updateUserNameUI();
                    }
                    if ((lastName != null) && !lastName.equals("")) {
                        AppUtil.saveStringToPrefs(getApplicationContext(), "userLastName", lastName);
                    }
                }
                AppUtil.showToast(EditAccount.this, "Changes Saved", false);
                // The mobile number is written to the "mobile_number" preference when it is new or
                // changed.
                if (originalMobilePhone == null || !originalMobilePhone.equals(AppUtil.getPhoneValue(EditAccount.this, R.id.mobilePhone))) {
                    AppUtil.saveStringToPrefs(EditAccount.this, "mobile_number",
                        AppUtil.getPhoneValue(EditAccount.this, R.id.mobilePhone));
                }

                // Geofencing is started only when location was granted: "locationgranted" (Home's permission result) or
                // "locationalreadygranted" (the permission was held when a screen checked it), as the dashboard reads them.
                boolean setLocationGeofence = AppUtil.getBoolToPrefs(getApplicationContext(), "locationgranted")
                        || AppUtil.getBoolToPrefs(getApplicationContext(), "locationalreadygranted");
                if (setLocationGeofence)
                    startGeofence();
            } else {
                // Only the failure path frees currentTask and advances the queue here.
                currentTask = null;
                if (((currentTask == null)) && !taskQueue.isEmpty()) {
                    currentTask = taskQueue.poll();
                    currentTask.execute();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(EditAccount.this)) {
                AppUtil.showToast(EditAccount.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
            // Views must be read on the UI thread, so the form is captured here before
            // doInBackground runs.
            userFields = buildUserFields();
            /* build the AccountFields for use later */
            AccountFields accountFields = new AccountFields();
            // Each checked row becomes a Perk whose code is the row's code text trimmed and parsed
            // as a long, so a row coded " 7 " sends 7. A non-numeric code throws
            // NumberFormatException here, on the UI thread.
            int checkedProductCount = perksListView.getCount();
            SparseBooleanArray selectedItems = perksListView.getCheckedItemPositions();
            List<Perk> list = new ArrayList<Perk>();
            for (int i = 0; i < checkedProductCount; i++) {
                if (selectedItems.get(i)) {
                    String perksString = perksItems.get(i).getCode() + " " + perksItems.get(i).getLabel();
                    final StringBuilder perkstrin = new StringBuilder();
                    perkstrin.append(perksString);
                    Perk perk = new Perk();
                    perk.setCode(Long.parseLong(perksItems.get(i).getCode().trim().toString()));
                    perk.setLabel(perksItems.get(i).getLabel().trim().toString());
                    list.add(perk);
                }
            }
            accountFields.setPerks(list);
            // The favorite store stays null unless an entry other than the default one is
            // selected.
            accountFields.setFavoriteStore(null);
            final Spinner storesSpinner = (Spinner) findViewById(R.id.favorite_store);
            if (storesSpinner != null) {
                // -1 means the spinner has no selection at all, for example when it has no
                // adapter.
                int selectedIndex = storesSpinner.getSelectedItemPosition();
                if (selectedIndex != -1) {
                    if (selectedIndex > 0) {
                            // Position 0 of the store spinner is the default entry. The names may be
                            // sorted apart from stores, so the store is found by the name picked.
                            for (Store store : stores) {
                                // If several stores share the selected name, the code of the last
                                // one in the list is sent.
                                if (store.getName().equals(storesSpinner.getSelectedItem())) {
                                    accountFields.setFavoriteStore(store.getCode());
                                }
                            }
                    }
                }
            }
            this.accountFields = accountFields;

            // A new progress dialog is made only when none exists; it is set non-cancelable, so it
            // closes only through onPostExecute or onCancelled.
            if(design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(EditAccount.this, R.string.edit_loading_label,
                            R.string.edit_loading_text, this);
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }
            }

        }
    }

    /*
     * Load the nearby stores using PxAPI.nearbyLocations Hit Server in
     * Background thread Response comes into Main thread
     */
    private final class NearbyStoresTask extends AsyncTask<Location, Void, Object> {
        /**
         * The fix chosen in setupUI; the execute parameters are not read.
         */
        private final Location location;
        /**
         * Holds this task's own copy of the result; onPostExecute writes the shared list through
         * EditAccount.this.stores.
         */
        List<Store> stores = null;
        private String groupCode;

        public NearbyStoresTask(final Location location) {
            this.location = location;

        }

        /**
         * Looks up stores around the fix within maxDistance, at most maxLocations of them, in
         * locationStoreGroupCode. Any exception becomes the result.
         */
        private Object fetchNearbyStores() {
            List<Store> sl;
            try {
                sl = AppUtil.sPxAPI.nearbyLocations(EditAccount.this, location.getLatitude(),
                                location.getLongitude(), maxDistance, maxLocations, locationStoreGroupCode);
                stores = sl;
                return sl;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected Object doInBackground(final Location... params) {
            return fetchNearbyStores();
        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);
            if (o instanceof Exception) {
                // A failed nearby lookup falls back to loading the whole store group.
                currentTask = new EditAccount.StoreGroupTask().execute();
                return;
            }
            // A non-list result sets the shared list to null, which hides the store spinner.
            if ((o != null) && (o instanceof List<?>)) {
                EditAccount.this.stores = (List<Store>) o;
            } else {
                EditAccount.this.stores = null;
            }
            // An empty result still fills the spinner, which then holds only the default entry.
            if (EditAccount.this.stores != null) {

                String optionalField = EditAccount.this.getString(R.string.edit_optional_fields);
                List<String> list = null;
                if ((optionalField != null) && (optionalField.trim().length() > 0)) {
                    String[] optionanlFields = optionalField.split(",");
                    if ((optionanlFields != null) && (optionanlFields.length != 0)) {
                        list = new ArrayList<String>();
                        for (int i = 0; i < optionanlFields.length; i++) {
                            String field = optionanlFields[i];
                            list.add(field.trim());
                        }
                    }
                }
                String requiredField = EditAccount.this.getString(R.string.edit_required_fields);
                List<String> requiredList = null;
                if ((requiredField != null) && (requiredField.trim().length() > 0)) {
                    String[] requiredFields = requiredField.split(",");
                    if ((requiredFields != null) && (requiredFields.length != 0)) {
                        requiredList = new ArrayList<String>();
                        for (int i = 0; i < requiredFields.length; i++) {
                            String field = requiredFields[i];
                            requiredList.add(field.trim());
                        }
                    }
                }

                boolean favStoreFound = false;
                if (list != null) {
                    favStoreFound = list.contains("favoriteStore");
                }
                if ((requiredList != null) && requiredList.contains("favoriteStore")) {
                    favStoreFound = true;
                }
                // The spinner is refilled only when favoriteStore is listed as optional or
                // required, as in StoreGroupTask.
                if (favStoreFound) {

                final List<String> storeNames = new ArrayList<String>();
                for (int i = 0; i < EditAccount.this.stores.size(); i++) {
                    storeNames.add(EditAccount.this.stores.get(i).getName());
                }
                final Spinner storesSpinner = (Spinner) findViewById(R.id.favorite_store);
                final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EditAccount.this,
                                android.R.layout.simple_spinner_item, storeNames);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                storesSpinner.setAdapter(dataAdapter);
                storesSpinner.setVisibility(View.VISIBLE);
                    // GPS state and permissions decide the sort order in the same way as in
                    // StoreGroupTask.
                    locationManager = (LocationManager) EditAccount.this.getSystemService(Context.LOCATION_SERVICE);
                    isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    // The flag ends with the result for the last permission in
                    // locationPermissions.
                    boolean hasPermissions = false;
                    for (String permission : locationPermissions) {
                        if (ContextCompat.checkSelfPermission(EditAccount.this.getApplicationContext(), permission)
                                != PackageManager.PERMISSION_GRANTED)
                            hasPermissions = false;
                        else
                            hasPermissions = true;
                    }

                    // Nearby results keep the server's order only when location permission is held
                    // and GPS is on.
                    if (hasPermissions == false || isGPSEnabled == false) {
                        Collections.sort(storeNames);
                    }

                    storeNames.add(0, getString(R.string.favorite_store_spinner_default));
            }
            } else {
                // Only a null store list hides the spinner; an error result has already started
                // StoreGroupTask instead.
                final Spinner storesSpinner = (Spinner) findViewById(R.id.favorite_store);
                storesSpinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline or group code "999" cancels the task, so no nearby lookup is made.
            if (!AppUtil.isConnected(EditAccount.this)) {
                AppUtil.showToast(EditAccount.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(EditAccount.this);
            final String selectedServer = shared.getString("server_key",
                            getString(R.string.server_selection_default));
            // favorite_store_group_code is read alongside server_url by index, as in
            // StoreGroupTask.
            final String[] groupCodeArr = getResources().getStringArray(R.array.favorite_store_group_code);
            final String[] serverUrls = getResources().getStringArray(R.array.server_url);
            if (groupCodeArr.length == 1) {
                if (groupCodeArr[0].equals("999") ) {
                    cancel(true);
                    return;
                }
            } else {
                if (selectedServer.equals(serverUrls[0])) {
                    groupCode = groupCodeArr[0];
                } else if (selectedServer.equals(serverUrls[1])) {
                    groupCode = groupCodeArr[1];
                } else if (selectedServer.equals(serverUrls[2])) {
                    groupCode = groupCodeArr[2];
                }
            }
        }
    }

    /*
     * Load the enrollment config using PxAPI.getEnrollmentConfig, build the
     * perks list and the custom question fields from it and then retrieve the
     * user information. Hit Server in Background thread Response comes into
     * Main thread
     */
    private final class EnrollmentConfigTask extends AsyncTask<Void, Void, Object> {
        /**
         * Chosen in onPreExecute from card_template_code by matching the selected server URL; it
         * stays null when none of the first three URLs matches, and that null is passed to
         * getEnrollmentConfig.
         */
        private String templateCode;

        private EnrollmentConfigTask() {

        }

        /**
         * Runs on the worker thread; a failure becomes the result and is shown as a toast on the
         * UI thread.
         */
        private Object fetchEnrollmentConfig() {
            EnrollmentConfig ec;
            try {
                ec = AppUtil.sPxAPI.getEnrollmentConfig(EditAccount.this, templateCode);
                return ec;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected Object doInBackground(final Void... params) {
            return fetchEnrollmentConfig();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            currentTask = null;
            if ((currentTask == null) && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);
            // A finishing activity ignores the result; the queue is not advanced in that case.
            if (EditAccount.this.isFinishing()) {
                return;
            }
            // On error no custom questions or perks are built and user info is not loaded.
            if (o instanceof Exception) {
                AppUtil.showToast(EditAccount.this, ((Exception) o).toString(), true);
            } else {
                if ((o != null) && (o instanceof EnrollmentConfig)) {
                    enrollmentConfig = (EnrollmentConfig) o;
                } else {
                    enrollmentConfig = null;
                }
                // Hidden first; it is shown again as soon as the config has any custom1 to custom6
                // field, even one that gets no view.
                customQuestionsLayout.setVisibility(View.GONE);
                if (enrollmentConfig != null) {
                    // Spinners wrap their content, while text fields take the full width.
                    ViewPager.LayoutParams spinnerLayoutParams = new ViewPager.LayoutParams();
                    spinnerLayoutParams.width = ViewPager.LayoutParams.WRAP_CONTENT;
                    spinnerLayoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
                    ViewPager.LayoutParams txtInputLayoutParams = new ViewPager.LayoutParams();
                    txtInputLayoutParams.width = ViewPager.LayoutParams.FILL_PARENT;
                    txtInputLayoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;

                    String optionalField = EditAccount.this.getString(R.string.edit_optional_fields);
                    List<String> list = null;
                    if ((optionalField != null) && (optionalField.trim().length() > 0)) {
                        String[] optionanlFields = optionalField.split(",");
                        if ((optionanlFields != null) && (optionanlFields.length != 0)) {
                            list = new ArrayList<String>();
                            for (int i = 0; i < optionanlFields.length; i++) {
                                String field = optionanlFields[i];
                                list.add(field.trim());
                            }
                        }
                    }
                    String requiredField = EditAccount.this.getString(R.string.edit_required_fields);
                    List<String> requiredList = null;
                    if ((requiredField != null) && (requiredField.trim().length() > 0)) {
                        String[] requiredFields = requiredField.split(",");
                        if ((requiredFields != null) && (requiredFields.length != 0)) {
                            requiredList = new ArrayList<String>();
                            for (int i = 0; i < requiredFields.length; i++) {
                                String field = requiredFields[i];
                                requiredList.add(field.trim());
                            }
                        }
                    }

                    // A single pass over the config: the perks field fills the perk list, and
                    // custom1 to custom6 become question views.
                    for (EnrollmentConfigField ecf : enrollmentConfig.getConfig()) {
                        if (ecf.getField().equalsIgnoreCase("perks")) {
                            // Perks are built only from a selection field whose type is
                            // "multi-selection", compared without regard to case.
                            if ((ecf instanceof EnrollmentConfigSelectionField)
                                            && ecf.getType().equalsIgnoreCase("multi-selection")) {
                                EnrollmentConfigMultiSelectionField perks = (EnrollmentConfigMultiSelectionField) ecf;
                                TextView perksLabel = (TextView) findViewById(R.id.perks_label);
                                if (perks != null) {
                                    EnrollmentConfigSelectionFieldValues[] values = perks.getValues();
                                    if (values != null) {
                                        // The list is made visible before the label, and the label
                                        // is shown only while the list is visible.
                                        perksListView.setVisibility(View.VISIBLE);

                                        perksLabel.setText(perks.getLabel());
                                        if (perksListView.getVisibility() == View.VISIBLE) {
                                            perksLabel.setVisibility(View.VISIBLE);
                                        }
                                        // Each config value becomes one PerksItem holding its code
                                        // and label, appended in config order.
                                        for (EnrollmentConfigSelectionFieldValues value : values) {
                                            PerksItem perksItem = new PerksItem(value.getCode(), value.getLabel());
                                            final StringBuilder sb = new StringBuilder();
                                            sb.append(value.getLabel());
                                            sb.append(value.getCode());
                                            perksItems.add(perksItem);
                                        }
                                        // The adapter is created only when at least one perk
                                        // exists; otherwise the list stays visible but empty.
                                        if (perksItems.size() > 0) {
                                            perksAdapter = new PerksListViewAdapter(EditAccount.this,
                                                            R.layout.perks_item, perksItems, "edit");
                                            perksListView.setAdapter(perksAdapter);
                                        }
                                    } else {
                                        perksListView.setVisibility(View.GONE);
                                    }
                                } else {
                                    perksListView.setVisibility(View.GONE);
                                }
                            }
                        }
                        // The field name is matched without regard to case, so "CUSTOM4" is
                        // accepted as well.
                        if (ecf.getField().equalsIgnoreCase("custom1")
                                        || ecf.getField().equalsIgnoreCase("custom2")
                                        || ecf.getField().equalsIgnoreCase("custom3")
                                        || ecf.getField().equalsIgnoreCase("custom4")
                                        || ecf.getField().equalsIgnoreCase("custom5")
                                        || ecf.getField().equalsIgnoreCase("custom6")) {
                            // The number comes from the text after "custom": "custom4" gives 4,
                            // index 3 and id customQuestionIds[3]. A parse failure skips just this
                            // field.
                            int fieldNum = 0;
                            try {
                                fieldNum = Integer.parseInt(ecf.getField().substring(6));
                            } catch (Exception e) {
                                continue;
                            }
                            // fieldIndex runs from 0 to 5, matching both customQuestionIds and the
                            // tag read by populateCustomFields.
                            int fieldIndex = fieldNum - 1;
                            boolean isOptional = false;
                            if (list != null) {
                                if (list.contains("custom" + (fieldIndex + 1))) {
                                    isOptional = true;
                                }
                            }
                            boolean isRequired = false;
                            if (requiredList != null) {
                                if (requiredList.contains("custom" + (fieldIndex + 1))) {
                                    isRequired = true;
                                }
                            }
                            // A view is created only for questions listed as optional or required;
                            // a selection field becomes a spinner and an entry field a text box.
                            if (isOptional || isRequired) {
                                View questionView = null;
                                if ((ecf instanceof EnrollmentConfigSelectionField)
                                                && ecf.getType().equalsIgnoreCase("selection")) {
                                    EnrollmentConfigSelectionField typedEcf = (EnrollmentConfigSelectionField) ecf;
                                    // The spinner is created in code, so its id, tag and adapter
                                    // must all be set before it is added to the layout.
                                    Spinner spinnerView = new Spinner(EditAccount.this);
                                    String prefixText = EditAccount.this.getString(R.string.spinner_first_item_prefix);
                                    String suffixText = EditAccount.this.getString(R.string.spinner_first_item_suffix);
                                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                                                    EditAccount.this, R.layout.simple_spinner_item_loader);
                                    // The prompt entry is the trimmed prefix resource followed by
                                    // the label; the config values follow it in order, which gives
                                    // the p-1 offset used when reading positions.
                                    adapter.add(prefixText.trim() + typedEcf.getLabel());
                                    EnrollmentConfigSelectionFieldValues[] values = typedEcf.getValues();
                                    for (EnrollmentConfigSelectionFieldValues val : values) {
                                        adapter.add(val.getLabel());
                                    }
                                    adapter.setDropDownViewResource(R.layout.custom_quest_dropdown);
                                    spinnerView.setAdapter(adapter);
                                    // The fixed id lets findViewById, buildUserFields and the
                                    // required check find this view later.
                                    spinnerView.setId(customQuestionIds[fieldIndex]);
                                    spinnerView.setTag(fieldIndex);
                                    spinnerView.setPrompt(typedEcf.getLabel());
                                    spinnerView.setLayoutParams(spinnerLayoutParams);
                                    // Storing the values under the view id is what lets
                                    // buildUserFields and populateCustomFields turn spinner
                                    // positions into codes and back.
                                    customQuestionValues.put(customQuestionIds[fieldIndex], typedEcf.getValues());
                                    questionView = spinnerView;
                                } else if ((ecf instanceof EnrollmentConfigEntryField)
                                                && ecf.getType().equalsIgnoreCase("entry")) {
                                    // An entry field takes its label as a hint and its id and tag
                                    // in the same way as a spinner.
                                    EnrollmentConfigEntryField typedEcf = (EnrollmentConfigEntryField) ecf;
                                    EditText editText = new EditText(EditAccount.this);
                                    questionView = editText;
                                    editText.setId(customQuestionIds[fieldIndex]);
                                    editText.setTag(fieldIndex);
                                    editText.setHint(typedEcf.getLabel());
                                    editText.setLayoutParams(txtInputLayoutParams);
                                    // A positive maximum length limits typing through a
                                    // LengthFilter; 0 or less leaves the field unlimited.
                                    if (typedEcf.getMaxLength() > 0) {
                                        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                                                        typedEcf.getMaxLength().intValue()) });
                                    }
                                }
                                if (questionView != null) {
                                    customQuestionsLayout.addView(questionView);
                                }
                            }
                            // Set visible for every custom field name seen in the config, whether
                            // or not a view was added for it.
                            customQuestionsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                /* retrive user information */
                com.jalvivio.client.android.app.common.RetrieveUserInformation retrieveUserInfo = new com.jalvivio.client.android.app.common.RetrieveUserInformation(EditAccount.this,
                                new com.jalvivio.client.android.app.common.RetrieveUserInformation.UserInfoCallback() {
                                    @Override
                                    public void onUserInfo(UserInformation userInfo) {
                                        // This callback runs after the custom views exist, so
                                        // populateCustomFields can fill them.
                                        userInformation = userInfo;
                                        userInfo.toString();
                                        // Cleared here so a queued task can start when the submit
                                        // button is tapped.
                                        currentTask = null;
                                        // The form is filled only when the user information has
                                        // fields; any exception while filling is printed, and the
                                        // account lookup below still starts.
                                        if (((userInformation != null) || (userInformation == null))
                                                        && (userInformation.getFields() != null)) {
                                            try {
                                                EditText email = (EditText) findViewById(R.id.email);
                                                EditText firstName = (EditText) findViewById(R.id.firstName);
                                                EditText lastName = (EditText) findViewById(R.id.lastName);
                                                phoneEdit = (EditText) findViewById(R.id.phone);
                                                faxEdit = (EditText) findViewById(R.id.fax);
                                                mobilePhoneEdit = (EditText) findViewById(R.id.mobilePhone);
                                                EditText dob = (EditText) findViewById(R.id.dateOfBirth);
                                                EditText companyName = (EditText) findViewById(R.id.companyName);
                                                EditText anniversaryDate = (EditText) findViewById(R.id.anniversaryDate);
                                                EditText address1 = (EditText) findViewById(R.id.address1);
                                                EditText address2 = (EditText) findViewById(R.id.address2);
                                                EditText city = (EditText) findViewById(R.id.city);
                                                Spinner country = (Spinner) findViewById(R.id.country);
                                                Spinner state = (Spinner) findViewById(R.id.stateProvince);
                                                EditText postalCode = (EditText) findViewById(R.id.postalCode);
                                                Spinner mr = (Spinner) findViewById(R.id.salutation);
                                                CheckBox optIn = (CheckBox) findViewById(R.id.optIn);
                                                // Every standard field is overwritten with the
                                                // server's value, which discards anything typed
                                                // before the data arrived.
                                                optIn.setChecked(userInformation.getFields().getOptIn());
                                                firstName.setText(userInformation.getFields().getFirstName());
                                                email.setText(userInformation.getFields().getEmail());
                                                lastName.setText(userInformation.getFields().getLastName());
                                                    EditAccount.this.firstName = userInformation.getFields().getFirstName();

                                                    final String phoneNumDigits = getResources().getString(R.string.NumberOfDigitsForPhone);
                                                    // An empty resource gives null, which is then
                                                    // treated as 14. A count of 14 adds formatting
                                                    // watchers to phone and mobile; other counts leave
                                                    // those fields without a formatting watcher.
                                                    phoneDigits = (phoneNumDigits.equals("")) ? null : Integer.valueOf(getResources().getString(R.string.NumberOfDigitsForPhone));
                                                    if (phoneDigits == null || phoneDigits == 14) {
                                                        phoneDigits = 14;
                                                        EditText phone = (EditText) findViewById(R.id.phone);
                                                        phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                                                        EditText mobilephone = (EditText) findViewById(R.id.mobilePhone);
                                                        mobilephone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                                                        
                                                    } else {
                                                        EditText phone = (EditText) findViewById(R.id.phone);
                                                        phone.removeTextChangedListener(new PhoneNumberFormattingTextWatcher());
                                                        EditText mobilephone = (EditText) findViewById(R.id.mobilePhone);
                                                        mobilephone.removeTextChangedListener(new PhoneNumberFormattingTextWatcher());
                                                    }

                                                // Values are set before the length filters below, so
                                                // existing text is not cut by them.
                                                phoneEdit.setText(userInformation.getFields().getPhone());
                                                mobilePhoneEdit.setText(userInformation.getFields().getMobilePhone());
                                                    // Kept so that after a save the mobile number is
                                                    // written to preferences only when it changed.
                                                    originalMobilePhone = userInformation.getFields().getMobilePhone();
                                                // Both phone fields are capped at phoneDigits
                                                // characters, with 14 used in the else branch.
                                                if(phoneDigits != null) {
                                                    phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneDigits)});
                                                    mobilePhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneDigits)});
                                                } else {
                                                    phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                                                    mobilePhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                                                }
                                                faxEdit.setText(userInformation.getFields().getFax());
                                                companyName.setText(userInformation.getFields().getCompanyName());
                                                try {
                                                    // The month read back is one past the stored date's
                                                    // zero-based month. A spinner choice of "Mar" stores
                                                    // a date in February, getMonth returns 1, w becomes
                                                    // 2, "MMMM" yields March and position 3 is selected.
                                                    // A stored December gives 12, which the lenient
                                                    // Calendar rolls over into January.
                                                    int w = getMonth(userInformation.getFields().getDateOfBirth()) + 1;
                                                    Calendar caal = Calendar.getInstance();
                                                    SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
                                                    // The day is set to 1 before the month so that a
                                                    // current day such as the 31st cannot spill into the
                                                    // next month when the target month is shorter.
                                                    caal.set(Calendar.DAY_OF_MONTH, 1);
                                                    caal.set(Calendar.MONTH, w);
                                                    String month_name = month_date.format(caal.getTime());
                                                    // In birth-month mode only the month spinner is set;
                                                    // otherwise the date field shows the date's toString
                                                    // text.
                                                    if (birthMonthEnabled) {
                                                        final StringBuilder sb = new StringBuilder();
                                                        sb.append(month_name);
                                                        if ((month_name != null) && !month_name.equals("")) {
                                                            if (month_name != null) {
                                                                // Position equals the month number because position
                                                                // 0 is the placeholder entry; the match is on
                                                                // English abbreviations in the month name.
                                                                if (month_name.contains("Jan")) {
                                                                    birthMonthSpinner.setSelection(1);
                                                                } else if (month_name.contains("Feb")) {
                                                                    birthMonthSpinner.setSelection(2);
                                                                } else if (month_name.contains("Mar")) {
                                                                    birthMonthSpinner.setSelection(3);
                                                                } else if (month_name.contains("Apr")) {
                                                                    birthMonthSpinner.setSelection(4);
                                                                } else if (month_name.contains("May")) {
                                                                    birthMonthSpinner.setSelection(5);
                                                                } else if (month_name.contains("Jun")) {
                                                                    birthMonthSpinner.setSelection(6);
                                                                } else if (month_name.contains("Jul")) {
                                                                    birthMonthSpinner.setSelection(7);
                                                                } else if (month_name.contains("Aug")) {
                                                                    birthMonthSpinner.setSelection(8);
                                                                } else if (month_name.contains("Sep")) {
                                                                    birthMonthSpinner.setSelection(9);
                                                                } else if (month_name.contains("Oct")) {
                                                                    birthMonthSpinner.setSelection(10);
                                                                } else if (month_name.contains("Nov")) {
                                                                    birthMonthSpinner.setSelection(11);
                                                                } else if (month_name.contains("Dec")) {
                                                                    birthMonthSpinner.setSelection(12);
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // A null date of birth throws before this point, so
                                                        // both the month spinner and the date field are left
                                                        // as they were.
                                                        dob.setText(userInformation.getFields().getDateOfBirth().toString());
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // The anniversary field is filled only when a date
                                                    // is stored.
                                                    if (userInformation.getFields().getAnniversaryDate() != null) {
                                                        anniversaryDate.setText(userInformation.getFields().getAnniversaryDate()
                                                                        .toString());
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                address1.setText(userInformation.getFields().getAddress1());
                                                address2.setText(userInformation.getFields().getAddress2());
                                                city.setText(userInformation.getFields().getCity());
                                                postalCode.setText(userInformation.getFields().getPostalCode());
                                                // Country, state and salutation are matched by exact
                                                // item text; the last match wins, and no match
                                                // selects position 0, the label entry.
                                                int count = 0;
                                                int cusNum = 0;
                                                try {
                                                    // Setting the state's selection can fire the state
                                                    // listener and start StateStoresTask.
                                                    for (count = 0; count < country.getCount(); count++) {
                                                        if (country.getItemAtPosition(count).equals(userInformation.getFields().getCountry())) {
                                                            cusNum = count;
                                                        }
                                                    }
                                                    country.setSelection(cusNum);
                                                } catch (NumberFormatException ne) {
                                                    ne.printStackTrace();
                                                }
                                                int id = 0;
                                                int customNumber = 0;
                                                try {
                                                    for (id = 0; id < state.getCount(); id++) {
                                                        if (state.getItemAtPosition(id).equals(userInformation.getFields().getStateProvince())) {
                                                            customNumber = id;
                                                        }
                                                    }
                                                    state.setSelection(customNumber);
                                                } catch (NumberFormatException ne) {
                                                    ne.printStackTrace();
                                                }
                                                int questionCode = 0;
                                                int customNum = 0;
                                                try {
                                                    for (questionCode = 0; questionCode < mr.getCount(); questionCode++) {
                                                        if (mr.getItemAtPosition(questionCode).equals(userInformation.getFields().getSalutation())) {
                                                            customNum = questionCode;
                                                        }
                                                    }
                                                    mr.setSelection(customNum);
                                                } catch (NumberFormatException ne) {
                                                    ne.printStackTrace();
                                                }
                                                // Runs last, after the custom views and their stored
                                                // values exist.
                                                populateCustomFields(userInformation);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Starts the account lookup every time this callback runs,
                                        // whether or not filling the form succeeded.
                                        new EditAccount.AccountInfoTask().execute();
                                    }
                                }, true);
                // User info is fetched asynchronously; the lines after this run without waiting
                // for it.
                retrieveUserInfo.execute();
            }
            // The queue advances as soon as the user-info fetch is started, not when it completes.
            currentTask = null;
            if ((currentTask == null) && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(EditAccount.this)) {
                AppUtil.showToast(EditAccount.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }

            // The server setting is read from the same preference as in the store tasks.
            final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(EditAccount.this);
            final String selectedServer = shared.getString("server_key",
                            getString(R.string.server_selection_default));
            final String[] cardTemplateCode = getResources().getStringArray(R.array.card_template_code);
            final String[] serverUrls = getResources().getStringArray(R.array.server_url);
            // Only the first three server URLs are compared, so card_template_code needs at least
            // three entries whenever none of the earlier URLs matches.
            if (selectedServer.equals(serverUrls[0])) {
                templateCode = cardTemplateCode[0];
            } else if (selectedServer.equals(serverUrls[1])) {
                templateCode = cardTemplateCode[1];
            } else if (selectedServer.equals(serverUrls[2])) {
                templateCode = cardTemplateCode[2];
            }
        }
    }

    /**
     * Load the account information using PxAPI.getAccountInformation Hit Server
     * in Background thread Response comes into Main thread
     */

    private final class AccountInfoTask extends AsyncTask<Void, Void, Object> {
        /**
         * This task's own dialog shadows the activity's field, so dismissing it does not touch the
         * dialog used by SubmitEditTask or StateStoresTask.
         */
        private ProgressDialog progressDialog;

        private AccountInfoTask() {
        }

        /**
         * Returns the account information, the caught exception, or null when cancelled before the
         * call. Exceptions of other types are not caught here.
         */
        private Object fetchAccountInfo() {
            try {
                // The isCancelled check avoids the network call for a task already cancelled.
                if (!isCancelled()) {
                    return AppUtil.sPxAPI.getAccountInformation(EditAccount.this);
                }
            } catch (IOException e) {
                final StringBuilder sb = new StringBuilder();
                sb.append(logTag);
                sb.append(".");
                sb.append("RetrieveAccountInformation.doInBackground");
                e.getMessage();
                return e;
            } catch (PxException e) {
                final StringBuilder sb = new StringBuilder();
                sb.append(logTag);
                sb.append(".");
                sb.append("RetrieveAccountInformation.doInBackground");
                e.getMessage();
                return e;
            } catch (PxInvalidTokenException e) {
                final StringBuilder sb = new StringBuilder();
                sb.append(logTag);
                sb.append(".");
                sb.append("RetrieveAccountInformation.doInBackground");
                e.getMessage();
                return e;
            }
            // Reached only when the task was cancelled before fetching.
            return null;
        }

        @Override
        protected Object doInBackground(final Void... params) {
            /* Send to server for processing */
            return fetchAccountInfo();

        }

        /**
         * Closes the loading dialog and frees currentTask but does not start a queued task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // The queue is left alone here, unlike in the other tasks.
            currentTask = null;
        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);
            // The dialog is closed before any result is handled, including the error returns
            // below.
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // An I/O error shows a short toast and a PxException a long one; both leave
            // accountInformation unchanged.
            if (o instanceof IOException) {
                AppUtil.showToast(EditAccount.this, ((IOException) o).getMessage(), false);
                return;
            }
            if (o instanceof PxException) {
                AppUtil.showToast(EditAccount.this, ((PxException) o).getMessage(), true);
                return;
            }
            // An invalid token is ignored without a message.
            if (o instanceof PxInvalidTokenException) {
                return;
            }
            // This is reached with null when the task was cancelled before fetching, which leaves
            // accountInformation null. Error results have already returned above.
            final AccountInformation accountInfo = (AccountInformation) o;
            // Stored before use so that a later startGeofence call can read it.
            accountInformation = accountInfo;
            currentTask = null;
            // The favorite store is selected by its JSON "label", which optString returns as an
            // empty string when absent. Malformed JSON leaves the label empty. The match runs over
            // whatever the store spinner holds at this moment, so it depends on a store task
            // having filled it already; no match selects position 0.
            if (accountInformation != null) {
                if (accountInformation.getFields().getFavoriteStore() != null) {
                    String favoriteStore = accountInformation.getFields().getFavoriteStore();
                    String favoriteStoreLabel = "";
                    try {
                        // Parsed here as JSON, while startGeofence extracts the code from the same
                        // text by string replacement.
                        JSONObject favoriteStoreObj = new JSONObject(favoriteStore);
                        favoriteStoreLabel = favoriteStoreObj.optString("label");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The last item whose text equals the label is selected.
                    Spinner storesSpinner = (Spinner) findViewById(R.id.favorite_store);
                    int count = 0;
                    int cusNum = 0;
                    try {
                        for (count = 0; count < storesSpinner.getCount(); count++) {
                            if (storesSpinner.getItemAtPosition(count).equals(favoriteStoreLabel)) {
                                cusNum = count;
                            }
                        }
                        storesSpinner.setSelection(cusNum);
                    } catch (NumberFormatException ne) {
                        ne.printStackTrace();
                    }
                }
                // Each saved perk code is compared with every row's code parsed as an int, and
                // matching rows are checked.
                if (accountInformation.getFields().getPerks() != null) {
                    List<Perk> perks = accountInformation.getFields().getPerks();
                    int checkedProductCount = perksListView.getCount();
                    for (Perk p : perks) {
                        {
                            for (int i = 0; i < checkedProductCount; i++) {
                                // A row whose code is not numeric throws NumberFormatException,
                                // which is not caught here.
                                if (p.getCode() == Integer.parseInt(perksItems.get(i).getCode())) {
                                    perksListView.setItemChecked(i, true);
                                    // getChildAt takes an index relative to the first visible row:
                                    // row 5 with first visible position 3 is child 2. Rows off
                                    // screen give null and keep their colour.
                                    View perkRow = perksListView.getChildAt(i - perksListView.getFirstVisiblePosition());
                                    if (perkRow != null) {
                                        TextView textView = (TextView) perkRow.findViewById(R.id.perkLabel);
                                        textView.setTextColor(Color.WHITE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(EditAccount.this)) {
                AppUtil.showToast(EditAccount.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
            // The loading dialog is shown only after the connection check, so an offline cancel
            // shows none.
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                // A new progress dialog is created on each run and made non-cancelable, so only
                // onPostExecute or onCancelled closes it.
                progressDialog = AppUtil.showProgressDialog(EditAccount.this, R.string.loading_title_label,
                        R.string.loading_title_label, this);
                progressDialog.show();
                progressDialog.setCancelable(false);
            }
        }
    }

    /*
     * Load the stores of the selected state using PxAPI.locationsForStateProvince
     * Hit Server in Background thread Response comes into Main thread
     */
    private final class StateStoresTask extends AsyncTask<Void, Void, Object> {
        /**
         * stateProvince is the spinner value that triggered the lookup; stores holds this task's
         * own result before it is copied to the shared list.
         */
        String stateProvince;
        private String groupCode;
        List<Store> stores;
                                            public StateStoresTask(final String stateProvince) {
                                                this.stateProvince = stateProvince;
                                            }

        private Object fetchStateStores() {
            // The result limit comes from the favorite_store_max_locations integer resource and is
            // passed as a long.
            int maxResults = EditAccount.this.getResources().getInteger(R.integer.favorite_store_max_locations);
                                                try {
                // I/O and API errors are logged and returned, so they are shown on the UI thread.
                stores = AppUtil.sPxAPI.locationsForStateProvince(getApplicationContext(), (long) maxResults,
                        stateProvince, null);
            } catch (IOException e) {
                                                    StringBuilder aa = new StringBuilder();
                                                    aa.append("ee").append(e.toString());
                e.printStackTrace();
                return e;
            } catch (PxException pe) {
                pe.printStackTrace();
                                                    StringBuilder a = new StringBuilder();
                                                    a.append("e").append(pe.toString());
                return pe;
            }
            // May be null when the API returns null, which onPostExecute treats as no stores.
            return stores;
        }

        @Override
        protected Object doInBackground(final Void[] params) {
            return fetchStateStores();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // Frees currentTask and starts the next queued task after closing the dialog.
            currentTask = null;
            if ((currentTask == null) && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);
            if(design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // An error shows a long toast and leaves the store spinner as it was.
            if (o instanceof Exception) {
                AppUtil.showToast(EditAccount.this, o.toString(), true);
            } else {
                // A list result replaces the shared store list used when submitting.
                if ((o != null) && (o instanceof List<?>)) {
                    EditAccount.this.stores = (ArrayList<Store>) o;
                } else {
                    // A null result clears the names and the distance spinner but keeps the
                    // previous shared store list, so the names rebuilt below come from that older
                    // list.
                    if (storeNames != null) {
                        storeNames.clear();
                    }
                    distanceSpinner.setAdapter(null);
                }
                // distanceSpinner's adapter is cleared on every non-error result.
                List<String> storeNames = new ArrayList<String>();
                distanceSpinner.setAdapter(null);
                if ((EditAccount.this.stores != null) && (EditAccount.this.stores.size() > 0)) {
                    if (o != null) {
                        for (int i = 0; i < EditAccount.this.stores.size(); i++) {
                            storeNames.add(EditAccount.this.stores.get(i).getName());
                        }
                        // Duplicates are removed through a HashSet and the rest sorted: [B, A, B]
                        // gives [A, B], and the spinner then shows the default entry, A, B.
                        // Positions therefore no longer match stores, which is why submit finds
                        // the store by name.
                        Set<String> set = new HashSet<String>();
                        set.addAll(storeNames);
                        EditAccount.this.storeNames = new ArrayList<String>(set);
                        Collections.sort(EditAccount.this.storeNames);
                    } else {
                        EditAccount.this.storeNames = new ArrayList<String>();
                        EditAccount.this.storeNames.clear();
                    }
                } else {
                    EditAccount.this.storeNames = new ArrayList<String>();
                    EditAccount.this.storeNames.clear();
                }
                // Index 0 is always the default entry, even when no stores were found.
                EditAccount.this.storeNames.add(0, getString(R.string.favorite_store_spinner_default));
                final Spinner storesSpinner = (Spinner) findViewById(R.id.favorite_store);
                final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EditAccount.this,
                                android.R.layout.simple_spinner_item, EditAccount.this.storeNames);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The list always holds at least the default entry at this point, so the adapter
                // is set.
                if ((EditAccount.this.storeNames != null) && (EditAccount.this.storeNames.size() > 0)) {
                    storesSpinner.setAdapter(dataAdapter);
                } else {
                    storesSpinner.setAdapter(null);
                }
                // The spinner is shown whether or not favoriteStore is listed as optional or
                // required.
                storesSpinner.setVisibility(View.VISIBLE);
            }
            // Reached after both success and error, so the queue advances either way.
            currentTask = null;
            if ((currentTask == null) && !taskQueue.isEmpty()) {
                currentTask = taskQueue.poll();
                currentTask.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown before the connection check; an offline cancel closes it
            // again in onCancelled.
            if(design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(EditAccount.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
            // Offline: a toast is shown and the task is cancelled, so onCancelled runs instead of
            // onPostExecute.
            if (!AppUtil.isConnected(EditAccount.this)) {
                AppUtil.showToast(EditAccount.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
            final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(EditAccount.this);
            final String selectedServer = shared.getString("server_key",
                            getString(R.string.server_selection_default));
            final String[] groupCodeArr = getResources().getStringArray(R.array.favorite_store_group_code);
            final String[] serverUrls = getResources().getStringArray(R.array.server_url);
            // A single group code of "999" cancels the state lookup, as it does for the other
            // store tasks.
            if (groupCodeArr.length == 1) {
                if (groupCodeArr[0].equals("999")) {
                    cancel(true);
                    return;
                }
            } else {
                if (selectedServer.equals(serverUrls[0])) {
                    groupCode = groupCodeArr[0];
                } else if (selectedServer.equals(serverUrls[1])) {
                    groupCode = groupCodeArr[1];
                } else if (selectedServer.equals(serverUrls[2])) {
                    groupCode = groupCodeArr[2];
                }
            }
        }
    }
}
