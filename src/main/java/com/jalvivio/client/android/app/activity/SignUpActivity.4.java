package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.EnrollmentConfigSelectionFieldValues;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-page sign-up form. currentPage holds the 1-based page (1 to 4), and the page indicator
 * takes the 0-based index as a string. Back navigation skips page 1 when enrollOptionOne is empty.
 */
public class SignUpActivity extends DrawerActivity implements View.OnClickListener {

    /**
     * Six custom question views. Index i is sent as custom question number i + 1, so the order
     * here fixes the numbering. buildUserFields loops exactly six times, so this array must keep
     * six entries.
     */
    public static final int[] CUSTOM_QUESTION_IDS = { R.id.Custom_Question_1,
            R.id.Custom_Question_2, R.id.Custom_Question_3, R.id.Custom_Question_4, R
            .id.Custom_Question_5, R.id.Custom_Question_6 };

    ScrollView mainScrollView;

    ImageView logoImage;

    WebView webView;

    private TextView pageTitle;

    TextView nextButton;

    TextView nextButtonAlt;

    private AsyncTask<?, ?, ?> currentTask;

    TextView eighthLabel;

    TextView phoneLabel;

    private Typeface boldTypeface;

    private DatePickerHelper dateOfBirthPicker;

    private DatePickerHelper anniversaryDatePicker;

    private CheckBoxHelper optInHelper;

    private EnrollmentConfig enrollmentConfig = null;

    /**
     * Keyed by a custom question spinner's view id. Spinner position 0 is a placeholder entry, so
     * position p maps to array element p - 1.
     */
    private SparseArray<EnrollmentConfigSelectionFieldValues[]> selectionValuesById = new SparseArray<EnrollmentConfigSelectionFieldValues[]>();

    /**
     * The exact digit count a phone number must have after non-digits are stripped. It is unboxed
     * in the validators, so it must be set before they run; a null value throws
     * NullPointerException.
     */
    private Integer phoneDigitCount;

    private EditText phoneField;

    private EditText mobilePhoneField;

    private EditText usernameField;

    private EditText passwordField;

    Spinner stateProvinceSpinner;

    Spinner salutationSpinner;

    Spinner birthMonthSpinner;

    Spinner birthDaySpinner;

    Spinner birthYearSpinner;

    private CheckBox optInCheckBox;

    String enrollOptionOne;

    /**
     * 0 until a page is shown. checkScrollable and onBackPressed only act on the values 1 to 4.
     */
    int currentPage = 0;

    private boolean formComplete = false;

    private boolean hasPassword = false;

    String birthDateValue;

    boolean isEditing;

    String birthMonth;

    boolean birthMonthEnabled;

    boolean firstPageActive;

    boolean dataLoaded = false;

    /**
     * Compared with "" in checkScrollable, so it must be non-null once layout passes start. An
     * empty value gives the next button the primary-color background.
     */
    String hiddenFieldsPrimary;

    String hiddenFieldsSecondary;

    String[] fieldErrors2 = new String[4];

    List<String> missingFields = new ArrayList<String>();

    boolean fieldFocused = false;

    private boolean datePickerShowing = false;

    /**
     * Each key is a view id name, with "tv_" + key naming its error label. The value is an error
     * code that is looked up as a string resource name.
     */
    Map<String, String> fieldErrors = new HashMap<String, String>();

    boolean hasFieldErrors = false;

    boolean hasDuplicateError = false;

    String enrollOptionTwo = "";

    private boolean fromApi = false;
    private int screenWidth;
    private int screenHeight;

    private boolean isReverseEnrolling = false;

    private String errorText;

    String errorMessage;

    Bundle savedState;

    /**
     * Takes a 1-based page number as text and sets the indicator to the 0-based index. For
     * example, "3" shows page 3 with indicator "2". Only page 1 resets the next button text. A
     * non-numeric argument makes parseInt throw NumberFormatException.
     */
    private void showPage(String pageNumber) {
        String newPage = "";
        if (pageNumber.equalsIgnoreCase("1")) {
            newPage = "0";
            nextButton.setText(getString(R.string.next_button));
            pageTitle
                    .setText(getString(R.string.page_title_1));
        } else if (pageNumber.equalsIgnoreCase("2")) {
            newPage = "1";
            pageTitle
                    .setText(getString(R.string.page_title_2));
        } else if (pageNumber.equalsIgnoreCase("3")) {
            newPage = "2";
            pageTitle
                    .setText(getString(R.string.page_title_3));
        } else if (pageNumber.equalsIgnoreCase("4")) {
            newPage = "3";
            pageTitle
                    .setText(getString(R.string.page_title_4));
        }
        int pageNum = Integer.parseInt(pageNumber);
        showPage(pageNum);
        updatePageIndicator(newPage);
    }

    /**
     * Checks required fields first and only starts RegisterUserTask when none are missing.
     */
    private void validateAndSubmit() {
        // Clearing "fromapi" makes showFieldErrors prefix client-side messages with the field
        // name.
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

        // When email doubles as the username, Username is not required, because buildUserFields
        // falls back to the email value.
        if (getResources().getBoolean(R.bool.is_email_as_username_enabled)) {
            if (fieldNames.contains("Username")) {
                fieldNames.remove("Username");
            }

        }
        addMissingCustomQuestions(fieldNames);
        addMissingFavoriteStore(fieldNames);
        boolean hasError = false;
        // String.contains is a substring match against enrollOptionOne. If any missing field name
        // appears there, the form jumps to page 1; otherwise it jumps to page 2.
        if (fieldNames.size() > 0) {
            hasError = true;
            Boolean first = false;
            StringBuilder missingFieldsBuilder = new StringBuilder();
            missingFieldsBuilder.append(getString(R.string.required_fields_text));
            for (String s : fieldNames) {
                missingFieldsBuilder.append("\n").append(s);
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

        // Errors from a previous response are cleared before resubmitting, so stale error styling
        // and labels do not stay visible. Entries whose field or label view is not found are
        // skipped.
        if (!hasError) {
            if (fieldErrors != null) {
                for (Map.Entry<String, String> entry : fieldErrors.entrySet()) {
                    String s1 = entry.getKey();
                    String s2 = "tv_" + s1;

                    String packageName = getPackageName();
                    int id1 = getResources().getIdentifier(s2, "id", packageName);
                    int id2 = getResources().getIdentifier(s1, "id", packageName);
                    TextView text = (TextView) findViewById(id1);
                    View et = findViewById(id2);
                    if (et != null && text != null) {
                        et.setBackgroundResource(R.drawable.input_field_bg);
                        text.setVisibility(View.GONE);
                    }
                }
                fieldErrors.clear();
                hasFieldErrors = false;
                hasDuplicateError = false;
            }

            RegisterUserTask task = new RegisterUserTask();
            currentTask = task.execute();
        }

    }

    // Requires a value in the password field before starting the guest authentication task.
    static void authenticateGuest(SignUpActivity activity) {
        GuestAuthenticationFields fields = new GuestAuthenticationFields();
        // Username and password are sent only when the username field is non-blank. The printed
        // card number and registration code are always sent.
        if (activity.usernameField.getText().toString().trim().length() > 0) {
            fields.setUsername(AppUtil.getEditTextValue(activity, R.id.username));
            fields.setPassword(AppUtil.getEditTextValue(activity, R.id.password));
        }
        fields.setPrintedCardNumber(AppUtil.getEditTextValue(activity, R.id.printedCardNumber));
        fields.setRegistrationCode(AppUtil.getEditTextValue(activity, R.id.registrationCode));
        if (activity.passwordField.getText().toString().trim().length() > 0) {
            activity.currentTask = activity.new GuestAuthenticationTask(fields).execute();
            return;
        }
        AppUtil.showToast(activity, activity.getString(R.string.valid_edit_text_required), false);
    }

    /**
     * An empty field passes. Only digits are counted, so "(555) 123-4567" counts as 10 digits. The
     * count must equal phoneDigitCount exactly, and both shorter and longer numbers fail with the
     * same label text.
     */
    private boolean validatePhone() {
        boolean fine = true;
        String phoneNumber = (phoneField.getText().toString());
        if ((!(TextUtils.isEmpty(phoneNumber)))) {
            String phoneNum = phoneNumber.replaceAll("[^0-9]", "");
            if (phoneNum.length() != phoneDigitCount.intValue()) {
                fine = false;
                phoneLabel
                        .setText(getResources().getString(R.string.phonenumber_too_short));
                phoneLabel.setVisibility(View.VISIBLE);
                phoneField
                        .setBackgroundResource(R.drawable.input_field_error_bg);
                phoneField.setTextColor(getResources().getColor(
                        R.color.high_contrast_color));
                phoneField.setTypeface(boldTypeface);
            }
        }
        return fine;
    }

    /**
     * Same rule as validatePhone, applied to the mobile field, with the error shown in
     * eighthLabel.
     */
    private boolean validateMobilePhone() {
        boolean fine = true;
        String phoneNumber = (mobilePhoneField.getText().toString());
        if ((!(TextUtils.isEmpty(phoneNumber)))) {
            String phoneNum = phoneNumber.replaceAll("[^0-9]", "");
            if (phoneNum.length() != phoneDigitCount.intValue()) {
                fine = false;
                eighthLabel
                        .setText(getResources().getString(R.string.mobilephone_too_short));
                eighthLabel.setVisibility(View.VISIBLE);
                mobilePhoneField
                        .setBackgroundResource(R.drawable.input_field_error_bg);
                mobilePhoneField.setTextColor(getResources().getColor(
                        R.color.high_contrast_color));
                mobilePhoneField.setTypeface(boldTypeface);
            }
        }
        return fine;
    }

    /**
     * Builds the request from the current state of the views. Spinner values skip the placeholder
     * first entry.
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
        // When the month-only mode is on, the date picker is ignored. A null birthMonth sends a
        // null date of birth.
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

                // The pattern must match the literal dates above.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = sdf.parse(birthDateValue);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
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
        // The email is used as the username when the email-as-username flag is set or the username
        // field is blank.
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

        // Custom questions are sent only once enrollmentConfig is loaded. Views that are absent
        // are skipped, so each question keeps its index-based number even when earlier ones are
        // not shown.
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
                            // Position 0 is the placeholder and INVALID_POSITION means nothing is
                            // selected; both send null. For example, position 2 sends the code of
                            // possibleValues[1].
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

    /**
     * Returns a new list on each call, so callers may modify it.
     */
    private static List<String> getPhoneFieldNames() {
        List<String> phoneFieldNames = new ArrayList<String>();
        phoneFieldNames.add("phone");
        phoneFieldNames.add("fax");
        phoneFieldNames.add("mobilePhone");
        return phoneFieldNames;
    }

    /**
     * Returns a new list on each call, so callers may modify it.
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
        // The anniversary entry is keyed by its edit-text id name, not by "anniversaryDate".
        datePickerMap.put("anniversaryDate_edittext", anniversaryDatePicker);
        return datePickerMap;
    }

    /**
     * Shows each entry of fieldErrors. A RewardsListView target gets a toast whose text is looked
     * up as "key_value". Other fields are outlined and their "tv_" label is shown. Any code
     * without a matching string falls back to uniqueness_other.
     */
    private void showFieldErrors() {
        if (fieldErrors.size() > 0) {
            int idDrawable;

            for (Map.Entry<String, String> entry : fieldErrors.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                String textId = "tv_" + key;
                int id2 = (getResources().getIdentifier(textId, "id",
                        getPackageName()));
                int rewardsId = (getResources().getIdentifier(key, "id",
                        getPackageName()));
                View view1 = (findViewById(id2));
                View view2 = (findViewById(rewardsId));

                if (view2 instanceof RewardsListView) {
                    String errorMessageKey = key + "_" + value;
                    int errorContentId = getResources().getIdentifier(
                            errorMessageKey, "string", getPackageName());
                    idDrawable = R.string.uniqueness_other;

                    if (errorContentId != 0) {
                        idDrawable = errorContentId;
                    }

                    AppUtil.showToast(this, getString(idDrawable), false);
                } else if (view1 instanceof TextView) {
                    int contentId = getResources().getIdentifier(value,
                            "string", getPackageName());
                    idDrawable = R.string.uniqueness_other;

                    if (contentId != 0) {
                        idDrawable = contentId;
                    }

                    View l = findViewById(rewardsId);
                    TextView t = (TextView) findViewById(id2);
                    if (l != null && t != null) {
                        l.setBackgroundResource(R.drawable.input_field_error_bg);
                        t.setVisibility(View.VISIBLE);
                        // Assumes a non-empty key; substring(0, 1) throws on "". The key is turned
                        // into a label such as "firstName" becoming "Firstname".
                        String start = key.substring(0, 1).toUpperCase();
                        String rest = key.substring(1).toLowerCase();
                        String field = start + rest;
                        Context context = getApplicationContext();
                        fromApi = AppUtil.getBoolToPrefs(context, "fromapi");

                        // When "fromapi" is set, the message is shown alone. Otherwise it is
                        // prefixed with the field label.
                        if (fromApi) {
                            errorText = getString(idDrawable);
                        } else {
                            errorText = field + " " + getString(idDrawable);
                        }

                        String errorToLower = getString(idDrawable)
                                .toLowerCase();
                        String fieldToLower = field.toLowerCase();

                        // If the message already names the field, it is used without the prefix,
                        // so the field name is not repeated.
                        if (errorToLower.contains(fieldToLower)) {
                            errorMessage = getString(idDrawable);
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
                        editText.setTypeface(boldTypeface);
                    }
                }
            }
        }
    }

    /**
     * Always returns false after resetting the flag.
     */
    static boolean clearDatePickerShowing(SignUpActivity activity) {
        activity.datePickerShowing = false;
        return false;
    }

    /**
     * The listener runs on every layout pass. scrollHeight is the viewport height minus the
     * content height; for example, 800 - 1200 = -400 means the content overflows, and
     * nextButtonAlt replaces nextButton. The ScrollView must have a child by the first pass.
     */
    public void checkScrollable() {
        ViewTreeObserver vto = mainScrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int scrollHeight = mainScrollView.getMeasuredHeight()
                        - mainScrollView.getChildAt(0).getHeight();
                if (scrollHeight <= 0) {
                    AppUtil.saveBoolToPrefs(getApplicationContext(),
                            "scroll", true);
                    if (currentPage == 1) {
                        if (hiddenFieldsPrimary.equals("")) {
                            nextButtonAlt.setVisibility(View.VISIBLE);
                            nextButtonAlt
                                    .setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            nextButtonAlt.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.GONE);
                        }
                    } else if (currentPage == 2) {
                        if (hiddenFieldsSecondary.equals("")) {
                            nextButtonAlt.setVisibility(View.VISIBLE);
                            nextButtonAlt
                                    .setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            nextButtonAlt.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    AppUtil.saveBoolToPrefs(getApplicationContext(),
                            "scroll", false);
                    if (currentPage == 1) {
                        if (hiddenFieldsPrimary.equals("")) {
                            nextButtonAlt.setVisibility(View.GONE);
                            nextButton
                                    .setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            nextButtonAlt.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    } else if (currentPage == 2) {
                        if (hiddenFieldsSecondary.equals("")) {
                            nextButtonAlt.setVisibility(View.GONE);
                            nextButton
                                    .setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            nextButtonAlt.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }

                    } else if ((currentPage == 3) || (currentPage == 4)) {
                        nextButton.setVisibility(View.GONE);
                        nextButtonAlt.setVisibility(View.GONE);
                    }
                }
            }

        });
    }

    /**
     * Stores the screen size in pixels.
     */
    protected void initializeActivityDefaults() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public void onBackPressed() {

        // The condition reduces to !isReverseEnrolling && (formComplete || !hasPassword), because
        // the first clause is contained in the third. The int overload of showPage is used here,
        // so each branch sets the title itself.
        if (currentPage == 4) {
            if ((formComplete) && (hasPassword) && (!isReverseEnrolling)
                    || (!formComplete) && (!hasPassword)
                    && (!isReverseEnrolling) || (formComplete)
                    && (!isReverseEnrolling)) {
                showPage(3);
                pageTitle
                        .setText(getResources().getString(R.string.page_title_3));
                // The indicator goes to index 2 only when both "1" and "2" are in missingFields.
                if ((missingFields.contains("2")) && (missingFields.contains("1"))) {
                    updatePageIndicator("2");
                } else {
                    updatePageIndicator("1");
                }
            } else {
                if (!TextUtils.isEmpty(enrollOptionTwo)) {
                    showPage(2);
                    pageTitle
                            .setText(getResources().getString(R.string.page_title_2));
                    updatePageIndicator("1");
                } else {
                    showPage(1);
                    pageTitle
                            .setText(getResources().getString(R.string.page_title_1));
                    updatePageIndicator("0");
                }
            }
        } else if (currentPage == 3) {
            if ((!TextUtils.isEmpty(enrollOptionTwo))
                    && (!TextUtils.isEmpty(enrollOptionOne))) {
                showPage(2);
                pageTitle
                        .setText(getResources().getString(R.string.page_title_2));
                updatePageIndicator("1");
            } else if ((!TextUtils.isEmpty(enrollOptionTwo))
                    && (TextUtils.isEmpty(enrollOptionOne))) {
                showPage(2);
                pageTitle
                        .setText(getResources().getString(R.string.page_title_2));
                updatePageIndicator("0");
            } else {
                showPage(1);
                pageTitle
                        .setText(getResources().getString(R.string.page_title_1));
                updatePageIndicator("0");
            }
        } else if (currentPage == 2) {
            // With no option one there is no page 1, so back leaves the activity from page 2.
            if (TextUtils.isEmpty(enrollOptionOne)) {
                super.onBackPressed();
            } else {
                showPage(1);
                pageTitle
                        .setText(getResources().getString(R.string.page_title_1));
                updatePageIndicator("0");
            }

        } else {
            super.onBackPressed();
        }
    }

}
