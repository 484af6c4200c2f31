/*
 * Runs a multi-page loyalty sign-up screen. onCreate reads each page's field lists from string
 * resources. initViews sizes and wires every input, picker and page-indicator dot. The result of
 * ConfigLoadTask drives setUpCustomQuestions, which builds the perks and custom questions and
 * opens the first page. showPage, onClick, onBackPressed and the dots move among the field pages,
 * an existing-card page and a password page. validateAndSubmit checks required fields locally and
 * starts RegisterTask, whose outcome navigates on, chains SSO and OLO token tasks, or sends server
 * field errors to handleFieldErrors. Background tasks share currentTask and taskQueue, and store
 * lookups fill stores for the favorite-store picker.
 */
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
import android.content.pm.PackageManager;
import android.location.Location;
import android.webkit.WebViewClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.Perk;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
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
import com.google.android.gms.location.LocationRequest;
import com.jalvivio.client.android.app.bottomsheet.WheelView;
import com.jalvivio.client.android.app.util.CustomPhoneNumberFormattingTextWatcher;
import com.jalvivio.client.android.app.util.CustomTextWatcher;
import java.util.Arrays;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.UserFields;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import java.util.Calendar;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.widget.Toolbar;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.database.PxDatabase;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import android.provider.Settings;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class SignUpActivityDesign1 extends DrawerActivity implements View.OnClickListener {

    /**
     * Search radius and result cap for the nearby-store lookup. onCreate parses both from string
     * resources and LocationLookupTask passes them to nearbyLocations. Because they are static,
     * every instance of this screen shares them, and each new instance overwrites them.
     */
    private static double maxDistance;
    private static Long maxLocations;
    public static boolean isRegisterd;

    /**
     * View ids given to the custom question views, indexed by question number minus one, so
     * custom3 gets index 2. The same index picks the matching alert id and row layout id from the
     * two arrays below. buildUserFields and addMissingCustomFields walk all six slots and skip any
     * id with no view on screen.
     */
    public static final int[] CUSTOM_QUESTION_IDS = {R.id.Custom_Question_1, R.id.Custom_Question_2, R.id.Custom_Question_3, R.id.Custom_Question_4, R.id.Custom_Question_5, R.id.Custom_Question_6};
    private static final int[] customQuestionAlertIds = {R.id.Custom_Question_Alert_1, R.id.Custom_Question_Alert_2, R.id.Custom_Question_Alert_3, R.id.Custom_Question_Alert_4, R.id.Custom_Question_Alert_5, R.id.Custom_Question_Alert_6};
    private static final int[] customSpinLayoutIds = {R.id.Custom_Spin_Lay_1, R.id.Custom_Spin_Lay_2, R.id.Custom_Spin_Lay_3, R.id.Custom_Spin_Lay_4, R.id.Custom_Spin_Lay_5, R.id.Custom_Spin_Lay_6};

    TextView addressLabel, cityLabel, countryLabel, optinLabel, favoriteStoreLabel, emailLabel, birthdayLabel,
            confirmLabel, termsLabel, offersLabel, offersText, bdayText, dateOfBirthLabel;
    Bundle savedState;
    TextView perksLabel;
    String maxDistanceText, maxLocationsText, lastLocation;
    /**
     * Client used by requestLocation to read the last known location; it is created only when the
     * API client is connected and both location permissions are granted.
     */
    FusedLocationProviderClient fusedLocationClient;
    /**
     * Bottom-sheet pickers. birthDateBottomSheet is created empty in onCreate and shown when the
     * birth date gains focus. favoriteStoreSheet is built by setUpFavoriteStore. countrySheet,
     * genderSheet and monthBottomSheet are built in initViews, and despite their names they list
     * states, salutations and months.
     */
    BottomSheetDialog birthDateBottomSheet, monthBottomSheet, favoriteStoreSheet, anniBottomSheet,
            countrySheet, genderSheet, addnewCardSheet;
    String selectedCountryName;
    boolean isInputFocused;
    Dialog infoDialog;
    boolean gifAvailable;
    /**
     * Sorted, deduplicated store names for the chosen state, with a blank first entry.
     * FavoriteStoreByStateTask fills this list, and setUpFavoriteStore builds the state-based
     * picker from it when state-based favorite stores are enabled.
     */
    List<String> stateList;
    TextView companyNameLabel, address1Label, address2Label, anniversaryDateLabel, counterTextView, amountTextView,
            helpTextView, footerView;
    WebView webView;
    private int screenWidth;
    private int screenHeight;
    ProgressDialog progressDialog;
    /**
     * Queue of tasks waiting to run one after another. executeNextTask polls it only while
     * currentTask is null. The privacy button replaces it with an empty queue, which drops
     * anything still waiting.
     */
    private WorkQueue<AsyncTask<?, ?, ?>> taskQueue;
    private SparseBooleanArray checkedStates;
    private RelativeLayout optInContainer;
    private RelativeLayout existingCardParentLayout;
    private LinearLayout passwordRecoveryContainer;
    private TextView existingCardTitle;
    private TextView cancelButton;
    private EditText emailEditText, passwordInput, confirmPasswordInput;
    private TextView skipButton;
    boolean design1Enabled;
    String countryCode;
    boolean isPrivacyAccepted;
    private LinearLayout pageCountLayout;
    private TextView pageTitleView;
    private CheckBox optInCheckBox;
    /**
     * The task most recently started. Completion and cancel handlers set it back to null, and that
     * is what lets executeNextTask start the next queued task. RegisterTask also tests it before
     * it chains the OLO and SSO tasks.
     */
    AsyncTask<?, ?, ?> currentTask;
    private ListView perksList;
    private EditText firstNameInput, lastNameInput, phoneInput, addressInput, cityInput, mobilePhoneInput,
            address1Input, address2Input, customerNumberInput, ageInput, cardNumberEditText, companyNameInput,
            zipCodeInput, stateInput;
    private DatePickerHelper dateOfBirthPicker, anniversaryDatePicker;
    private CheckBoxHelper optInHelper;
    /**
     * Resolved view ids of the second-page fields, in the order of optionalFieldNames; a name with
     * no matching id resolves to 0. removePendingField checks these ids for fields that are not on
     * the first page.
     */
    private List<Integer> optionalFieldIds;
    private String reformattedPhoneNumber;
    private List<String> optionalFields;
    /**
     * Holds the registration-code input (R.id.registrationCode). The skip button hides and clears
     * it, and so does a changed card e-mail when an earlier one had been accepted.
     */
    private EditText focusedInput;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private Typeface headerTypeface;
    private String phoneErrorText;
    private GoogleApiClient googleApiClient;
    private String countryValue;
    private TextView dateOfBirthView, anniversaryDateView, countryView, signUpGenderTextView;
    /**
     * View ids of the first-page fields, resolved by name in onCreate, with 0 for a name that has
     * no id. removePendingField decides a field's page by whether its id is in this list.
     */
    private List<Integer> firstPageFieldIds;
    /**
     * Despite the name, onCreate fills this with both the first-page and the second-page field
     * names. clearErrorHighlights resets every field in it that has no current error.
     */
    private List<String> firstPageFieldNames;
    /**
     * Names of the fields that highlightErrors marked, reshaped to an upper-case first letter and
     * lower-case rest, such as Email. Each highlightErrors pass clears and refills it.
     * clearErrorHighlights compares against it ignoring case.
     */
    private List<String> customAnswers;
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

    /**
     * Stores offered by the favorite-store picker. The lookup tasks replace this list. StoresTask
     * and LocationLookupTask put a blank Store at index 0 as the empty choice, and a null list
     * makes setUpFavoriteStore hide the picker.
     */
    private ArrayList<Store> stores = null;
    /**
     * Set from the result of ConfigLoadTask, and null when that result was not an
     * EnrollmentConfig. While it is null, setUpCustomQuestions builds nothing and buildUserFields
     * sends no custom answers.
     */
    private EnrollmentConfig enrollmentConfig = null;
    /**
     * Perk choices from the config, in the same order as the rows of perksList. This lets
     * buildAccountFields map a checked row position back to the perk's code and label.
     */
    private List<PerksItem> perks = new ArrayList<>();
    /**
     * Selection values of each selection-type custom question, keyed by the question's view id.
     * buildUserFields uses them to turn the shown label back into its code.
     */
    private SparseArray<EnrollmentConfigSelectionFieldValues[]> customQuestionValues = new SparseArray<>();
    /**
     * Page shown by showPage: 1 and 2 are the field pages, 3 the existing-card page and 4 the
     * password page. It stays 0 until a page is shown. The opt-in click, checkScrollable, onClick
     * and onBackPressed all branch on it.
     */
    private int currentStep = 0;
    /**
     * Both flags are read in onCreate: dobEnabled from the plastic-card flag and
     * anniversaryEnabled from the reverse-enroll flag. Together with addCardExtra they decide
     * whether the existing-card page (3) is part of the flow and whether the skip button shows.
     */
    private boolean dobEnabled = false;
    private boolean anniversaryEnabled = false;
    /**
     * Set from the intent extra ISFB. When it is set, the password page is not part of the flow
     * and several buttons submit the form directly.
     */
    private boolean facebookSignUp = false;
    boolean design2Enabled = false;
    /**
     * Despite the name, holds the page numbers "1" to "4" that are part of the flow, built near
     * the end of initViews. Its size is the number of indicator dots, and several handlers test
     * its contents or its size to pick which dot to highlight.
     */
    List<String> fieldErrors2 = new ArrayList<>();
    /**
     * Page number used by the indicator dots. A dot only navigates, and only back, to a page whose
     * number is below this value.
     */
    private int currentPage = -1;
    /**
     * Card e-mail last accepted by GuestAuthenticationTask for a card that is not yet registered.
     * When the e-mail button is tapped with the same text, the user goes straight to the password
     * page. A different e-mail first deletes the stored identity.
     */
    private String existingCardValue = "";
    /**
     * Server-side field errors, keyed by field name with a message key as the value.
     * handleFieldErrors fills it, clearFieldError removes one field at a time, and
     * validateAndSubmit empties it. While it holds any entry, the indicator dots do nothing.
     */
    Map<String, String> fieldErrors = new HashMap<>();
    /**
     * Set by handleFieldErrors and cleared by validateAndSubmit. showSignUpFields and showPage(2)
     * call highlightErrors when the flag for their page is set.
     */
    boolean hasFirstPageErrors = false;
    boolean hasSecondPageErrors = false;

    /**
     * One focus listener and one touch listener shared by most inputs, so every field clears its
     * own error in the same way.
     */
    MyFocusListener focusListener = new MyFocusListener();
    MyTouchListener touchListener = new MyTouchListener();
    /**
     * Permissions checked before a store is found by location. requestLocation needs both of them
     * granted.
     */
    String[] locationPermissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    public boolean isGPSEnabled = false;
    boolean birthSheetShowing = false;
    private boolean fromApi = false;
    /**
     * Set from the intent extra "Add card". While it is true, the existing-card page is left out
     * of the flow in initViews, onClick and onBackPressed.
     */
    private boolean addCardExtra = false;
    private boolean autoLoginEnabled = false;

    /**
     * Shared watcher on the card e-mail, password and confirm-password inputs. On every change it
     * re-reads all three, so the button states reflect the current text of each input and not only
     * of the input that changed.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable s) {

        /*  read the password, confirm password and e-mail fields */
            String str_Pwd = passwordInput.getText().toString().trim();
            String str_CPwd = confirmPasswordInput.getText().toString().trim();
            String email = emailEditText.getText().toString().trim();

            // Both passwords are trimmed before they are compared, so "abc" and "abc " count as a
            // match. An empty value in either input keeps the register button disabled and greyed.
            if ((str_Pwd.equals("")) || (str_CPwd.equals("")) || !(str_Pwd.equals(str_CPwd))) {
                registerButton.setEnabled(false);/* enabled only when password and confirm password match */
                registerButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
            } else {
                registerButton.setEnabled(true);
                registerButton.setBackgroundResource(R.drawable.button_primary_color_bg);
            }

        /* A non-empty e-mail enables the e-mail button and hides or disables the skip button */
            if (!email.equals("")) {
                plasticNextButton.setEnabled(true);
                plasticNextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                // With anniversaryEnabled off, the skip button is hidden. With it on, skip stays
                // visible but disabled, so once an e-mail is typed the e-mail button is the only
                // way forward.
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
                // Skip is first shown and disabled, and the branches below settle it. It is hidden
                // when anniversaryEnabled is off. For a Facebook sign-up it stays disabled and the
                // e-mail button stays enabled, so the user can go on without an e-mail. Otherwise
                // skip is the enabled path and the e-mail button is disabled.
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setEnabled(false);
                if (!anniversaryEnabled) {
                    skipButton.setVisibility(View.GONE);
                    plasticNextButton.setEnabled(false);
                    plasticNextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                }
                else {
                    if (facebookSignUp) {
                        skipButton.setVisibility(View.VISIBLE);
                        skipButton.setEnabled(false);
                        plasticNextButton.setEnabled(true);
                        plasticNextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                    }
                    else {
                        skipButton.setVisibility(View.VISIBLE);
                        skipButton.setEnabled(true);
                        skipButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                        plasticNextButton.setEnabled(false);
                        plasticNextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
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

    /**
     * Focusing a text input forces the soft keyboard visible. The field's error label is cleared
     * at once, on gaining and on losing focus alike. Removing the field from the pending-error
     * list is posted, so it runs later on the UI thread, after this callback returns.
     */
    public class MyFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (v instanceof EditText) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            clearFieldError(SignUpActivityDesign1.this, v);
            v.post(new Runnable() {
                @Override
                public final void run() {
                    removePendingField(SignUpActivityDesign1.this, v.getId());
                }
            });
        }
    }

    /**
     * Clears the touched field's error on any touch event. It returns false so the view still does
     * its own touch handling, such as opening a picker on click.
     */
    public class MyTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            clearFieldError(SignUpActivityDesign1.this, v);
            return false;
        }
    }

    // Starts the next queued task when none is running.
    static void executeNextTask(SignUpActivityDesign1 design) {
        // A task polled here keeps currentTask set until its own completion or cancel handler
        // clears it, so queued tasks run one at a time. Tasks started by assigning currentTask
        // directly do not pass through the queue.
        if (design.currentTask == null && !design.taskQueue.isEmpty()) {
            design.currentTask = design.taskQueue.poll();
            design.currentTask.execute();
        }
    }

    // Shows the favorite store picker when the enrollment fields ask for it, else hides its layout.
    static void setUpFavoriteStore(final SignUpActivityDesign1 design) {
        design.favoriteStoreView = (TextView) design.findViewById(R.id.favoriteStore);
        RelativeLayout favoriteStoreLayout = (RelativeLayout) design.findViewById(R.id.favoriteStore_lay);
        // A null store list hides the layout. The required list is built from the first-page and
        // second-page required resources, and the optional list from both optional resources.
        // favoriteStore in either list turns the picker on.
        if (design.stores != null) {
            String required = design.firstPageValue + "," + design.countryCode;
            List<String> optionalList = null;
            List<String> requiredList = null;
            // Names are split on commas and trimmed, so "firstName, favoriteStore" gives
            // [firstName, favoriteStore]. When both resources are empty, the joined string is a
            // lone comma, which splits into no names at all; the list then stays null and counts
            // as not enabled.
            if (required.trim().length() > 0) {
                String[] names = required.split(",");
                if (names.length != 0) {
                    requiredList = new ArrayList<>();
                    for (String name : names) {
                        requiredList.add(name.trim());
                    }
                }
            }
            String optional = design.enabledFieldsA + "," + design.enabledFieldsB;
            if (optional.trim().length() > 0) {
                String[] names = optional.split(",");
                if (names.length != 0) {
                    optionalList = new ArrayList<>();
                    for (String name : names) {
                        optionalList.add(name.trim());
                    }
                }
            }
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
                // The hint ends with an asterisk when AppUtil.getRequired reports favoriteStore as
                // required.
                String requiredMark = AppUtil.getRequired(design, "favoriteStore") ? "*" : "";
                design.favoriteStoreView.setHintTextColor(design.getResources().getColor(R.color.low_contrast_color));
                design.favoriteStoreView.setHint(design.getString(R.string.layout_favoriteStore) + requiredMark);
                LocationManager locationManager = (LocationManager) design.getSystemService("location");
                assert locationManager != null;
                // Records in isGPSEnabled whether the GPS provider is on.
                design.isGPSEnabled = locationManager.isProviderEnabled("gps");
                for (String permission : design.locationPermissions) {
                    ContextCompat.checkSelfPermission(design.getApplicationContext(), permission);
                }
                // A sheet of the Store objects is built first. When a state list exists and
                // state-based favorite stores are enabled, the sheet is replaced by one listing
                // the state's store names. A pick writes the name into favoriteStoreView and
                // closes the sheet, and buildAccountFields later maps that name back to a store
                // code.
                ListBottomSheet sheet = new ListBottomSheet();
                design.favoriteStoreSheet = sheet.createListBottomSheetFavor(design, design.stores, "favouritestore");
                sheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
                    @Override
                    public void onListChanged(String value) {
                        design.favoriteStoreView.setText(value);
                        design.favoriteStoreSheet.dismiss();
                    }
                });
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
                // Tapping the field opens whichever sheet was built last.
                design.favoriteStoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        design.favoriteStoreSheet.show();
                    }
                });
                return;
            }
            // When favoriteStore is in neither list, only the layout is hidden.
            favoriteStoreLayout.setVisibility(View.GONE);
            return;
        }
        favoriteStoreLayout.setVisibility(View.GONE);
    }

    // Builds the perks list and the custom question views from the enrollment config, then opens the first page.
    static void setUpCustomQuestions(SignUpActivityDesign1 design) {
        LinearLayout customQuestionsLayout = (LinearLayout) design.findViewById(R.id.custom_questions_enroll_layout);
        // The container starts hidden. It is shown again as soon as any custom1 to custom6 field
        // appears in the config, even one that is not enabled.
        customQuestionsLayout.setVisibility(View.GONE);
        // With a null config, nothing else happens: no perks, no questions, and no page is opened
        // from here.
        if (design.enrollmentConfig != null) {
            // The same required and optional name lists as in setUpFavoriteStore. A custom
            // question is built only if its lower-case name, such as custom2, is in one of them.
            String required = design.firstPageValue + "," + design.countryCode;
            List<String> optionalList = null;
            List<String> requiredList = null;
            if (required.trim().length() > 0) {
                String[] names = required.split(",");
                if (names.length != 0) {
                    requiredList = new ArrayList<>();
                    for (String name : names) {
                        requiredList.add(name.trim());
                    }
                }
            }
            String optional = design.enabledFieldsA + "," + design.enabledFieldsB;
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
                // Perks come from a multi-selection field named perks. Each value becomes a
                // PerksItem in config order, and the adapter is attached only when at least one
                // perk was added.
                if (field.getField().equalsIgnoreCase("perks") && field instanceof EnrollmentConfigSelectionField
                        && field.getType().equalsIgnoreCase("multi-selection")) {
                    EnrollmentConfigMultiSelectionField perksField = (EnrollmentConfigMultiSelectionField) field;
                    if (perksField.getValues() != null) {
                        design.perksLabel.setText(perksField.getLabel());
                        // The perks label is shown only if the list is already visible.
                        if (design.perksList.getVisibility() == View.VISIBLE) {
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
                if (field.getField().equalsIgnoreCase("custom1") || field.getField().equalsIgnoreCase("custom2")
                        || field.getField().equalsIgnoreCase("custom3") || field.getField().equalsIgnoreCase("custom4")
                        || field.getField().equalsIgnoreCase("custom5") || field.getField().equalsIgnoreCase("custom6")) {
                    int questionNumber;
                    try {
                        // The number after the six-letter prefix "custom" picks the slot, so
                        // "Custom4" gives 4 and index 3. The name match ignores case, so the
                        // prefix is six letters for any casing. A name whose tail does not parse
                        // is skipped.
                        questionNumber = Integer.parseInt(field.getField().substring(6));
                    } catch (Exception e) {
                        continue;
                    }
                    int index = questionNumber - 1;
                    boolean enabled = requiredList != null && requiredList.contains("custom" + (index + 1));
                    if (optionalList != null && optionalList.contains("custom" + (index + 1))) {
                        enabled = true;
                    }
                    if (enabled) {
                        // A selection question becomes a tappable row: a TextView carrying the
                        // question id, showing the prefix, the label cut by truncate and an
                        // optional asterisk, plus a drop-down icon and a hidden alert label.
                        // Tapping the row opens a list sheet whose first option is blank, and a
                        // pick replaces the row text.
                        if (field instanceof EnrollmentConfigSelectionField
                                && field.getType().equalsIgnoreCase("selection")) {
                            EnrollmentConfigSelectionField selectionField = (EnrollmentConfigSelectionField) field;
                            String prefix = design.getResources().getString(R.string.spinner_first_item_prefix);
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
                            design.customAlertView = new TextView(design);
                            questionLayout.addView(design.customAlertView);
                            RelativeLayout.LayoutParams alertParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            design.customAlertView.setId(customQuestionAlertIds[index]);
                            alertParams.addRule(RelativeLayout.ALIGN_BOTTOM, questionView.getId());
                            alertParams.setMargins(design.horizontalSpacing * 2, 0, 0, 0);
                            design.customAlertView.setTextSize(10.0F);
                            design.customAlertView.setTextColor(ContextCompat.getColor(design, R.color.primary_color));
                            design.customAlertView.setLayoutParams(alertParams);
                            design.customAlertView.setVisibility(View.GONE);
                            design.customAlertView.setEllipsize(TextUtils.TruncateAt.END);
                            // The values are stored under the question's view id, so
                            // buildUserFields can find the code of the label the user picked.
                            design.customQuestionValues.put(CUSTOM_QUESTION_IDS[index], selectionField.getValues());
                            // The row is added hidden, like the entry input below.
                            questionLayout.setVisibility(View.GONE);
                            customQuestionsLayout.addView(questionLayout);
                            ListBottomSheet sheet = new ListBottomSheet();
                            final BottomSheetDialog optionsSheet = sheet.createListBottomSheet(design,
                                    (ArrayList<String>) options, "customQuestion");
                            sheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
                                @Override
                                public void onListChanged(String value) {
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
                            // An entry question is an EditText carrying the question id. Its hint
                            // is the label plus an asterisk when required, and it starts hidden.
                            // design.customEntryInput and design.customAlertView keep only the
                            // views built last.
                            EnrollmentConfigEntryField entryField = (EnrollmentConfigEntryField) field;
                            // 10 dp turned into pixels with rounding: a density of 2.0 gives
                            // (int)(20 + 0.5) = 20 px, and 1.5 gives (int)(15 + 0.5) = 15 px.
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
                            // A maximum length above zero sets a LengthFilter, which replaces any
                            // earlier filters. A maximum of 0 leaves the length unlimited.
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
                    // Shown for every custom field that parsed, whether or not it was enabled.
                    customQuestionsLayout.setVisibility(View.VISIBLE);
                }
            }
            // The first page that has fields opens first. That is page 1 when firstPageError, the
            // first-page field names, is non-empty; otherwise page 2 when optionalFieldNames, the
            // second-page names, is non-empty; otherwise the existing-card page or the password
            // page, chosen by the flags below.
            if (!TextUtils.isEmpty(design.firstPageError)) {
                design.showPage(1);
                design.pageTitleView.setText(design.getResources().getString(R.string.page_title_1));
                return;
            }
            if (!TextUtils.isEmpty(design.optionalFieldNames)) {
                design.showPage(2);
                design.pageTitleView.setText(design.getResources().getString(R.string.page_title_2));
                return;
            }
            // While autoLoginEnabled is false, and since anniversaryEnabled comes from the same
            // flag as is_reverse_enroll_enabled, this holds when dobEnabled is on or when both
            // flags are off. With dobEnabled off and anniversaryEnabled on, the password page
            // opens instead.
            if (design.dobEnabled && design.anniversaryEnabled && !design.autoLoginEnabled
                    || !design.dobEnabled && !design.anniversaryEnabled && !design.autoLoginEnabled
                    || design.dobEnabled && !design.getResources().getBoolean(R.bool.is_reverse_enroll_enabled)
                    && !design.autoLoginEnabled) {
                design.showPage(3);
                return;
            }
            // A Facebook sign-up that has no earlier page opens nothing here.
            if (!design.facebookSignUp) {
                design.showPage(4);
            }
        }
    }
    /**
     * Despite its name, holds the password page layout (R.id.passwordParentLay). showPage shows it
     * on page 4 and in its fallback branch.
     */
    private RelativeLayout customQuestionsContainer;
    private LinearLayout fieldParentLayout;
    /**
     * Next button at the end of the field list. bottomButton (nextTextView_new) is the alternative
     * shown when the form scrolls, and both buttons go to onClick.
     */
    private TextView nextButton;
    /**
     * Second-page required and optional field names, concatenated in onCreate; it is empty when
     * the flow has no page 2.
     */
    private String optionalFieldNames;
    /**
     * Despite the name, view ids of fields currently shown with a server error. highlightErrors
     * refills it, removePendingField removes a field once it gets focus, and the navigation
     * buttons come back once no id of that field's page is left.
     */
    private List<Integer> customQuestionIndexes;
    boolean onFirstPage;
    boolean onSecondPage;
    TextView headerText;
    int position;
    TextView bottomButton;
    String inputValue;
    TextView statusText;
    TextView infoText;
    /**
     * Reset by setUpWebView when it creates a new web view, and set true when a page finishes
     * loading in that view.
     */
    boolean pageLoaded = false;
    List<String> signUpPages = new ArrayList<String>();

    // Collects the entered sign-up data into the fields sent to the server.
    static AccountFields buildAccountFields(SignUpActivityDesign1 activity) {
        AccountFields fields = new AccountFields();
        ArrayList<ExternalAccount> externalAccounts = new ArrayList<>();
        ExternalAccount account = new ExternalAccount();
        fields.setCustomerNumber(AppUtil.getEditTextValue(activity, R.id.customerNumber));

        // Checked rows of perksList are mapped to perks by position. Each code is trimmed and
        // parsed as a long, so a code that is not a number throws here.
        int count = activity.perksList.getCount();
        SparseBooleanArray checkedPositions = activity.perksList.getCheckedItemPositions();
        List<Perk> selectedPerks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (checkedPositions.get(i)) {
                Perk perk = new Perk();
                perk.setCode(Long.parseLong(activity.perks.get(i).getCode().trim()));
                perk.setLabel(activity.perks.get(i).getLabel().trim());
                selectedPerks.add(perk);
            }
        }
        fields.setPerks(selectedPerks);

        // the favorite store is shown by name, the server expects its code
        String favoriteStoreCode = null;
        String favoriteStoreName = AppUtil.getTextValue(activity, R.id.favoriteStore);
        // The name is matched ignoring case and the first store with that name wins. With no
        // selection or no match, the code stays null.
        if (!TextUtils.isEmpty(favoriteStoreName) && activity.stores != null) {
            for (Store store : activity.stores) {
                String name = store.getName();
                if (name != null && name.equalsIgnoreCase(favoriteStoreName)) {
                    favoriteStoreCode = store.getCode();
                    break;
                }
            }
        }
        fields.setFavoriteStore(favoriteStoreCode);

        // When a user id is saved in preferences, it and the saved access token are sent as one
        // external account for the integration named by external_identifier. Otherwise an empty
        // list is sent.
        if (AppUtil.getStringToPrefs(activity, "user_ID") != null
                && !TextUtils.isEmpty(AppUtil.getStringToPrefs(activity, "user_ID"))) {
            account.setAccessToken(AppUtil.getStringToPrefs(activity.getApplicationContext(), "user_AccessToken"));
            account.setAccountCode(AppUtil.getStringToPrefs(activity.getApplicationContext(), "user_ID"));
            account.setIntegration(activity.getResources().getString(R.string.external_identifier));
            externalAccounts.add(account);
        }
        fields.setExternalAccounts(externalAccounts);
        return fields;
    }

    /**
     * Hands the unique_fields resource, the opt-in map, the phone fields and the picker field
     * names to AppUtil.oloUniqueFields. Both registration calls in RegisterTask send the result.
     */
    static List getUniqueFields(SignUpActivityDesign1 activity) {
        return AppUtil.oloUniqueFields(activity, R.string.unique_fields, activity.getOptInMap(),
                getRequiredPhoneFields(), getOptionalFieldNames(), false);
    }

    /**
     * Replaces activity.webView with a new web view that runs JavaScript and has DOM storage, and
     * resets pageLoaded, which its client sets true when a page finishes. OloAuthTask loads the
     * logged-in page into activity.webView, so the view has to exist before that task finishes.
     */
    static void setUpWebView(final SignUpActivityDesign1 activity) {
        activity.webView = new WebView(activity.getApplicationContext());
        activity.webView.getSettings().setJavaScriptEnabled(true);
        activity.webView.getSettings().setDomStorageEnabled(true);
        activity.pageLoaded = false;
        activity.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                activity.pageLoaded = true;
            }
        });
    }

    /**
     * Switches the visible layouts for a page number and sets currentStep and currentPage. A
     * number outside 1 to 4 falls to a branch that shows every layout. Callers set the title in
     * most cases, and highlightPage moves the indicator dot separately.
     */
    private void showPage(int page) {
        // field parent layout == first page
        // existing card parent layout == last page
        int fieldParent = View.VISIBLE;
        int existingCardParent = View.GONE;
        int customQuestionContainer;
        int nextButton;
        // Both flags are cleared first, so only the branch for the page being shown sets one.
        onFirstPage = false;
        onSecondPage = false;
        if (page == 1) {
            currentStep = 1;
            showSignUpFields();
            this.nextButton.setText(getString(R.string.next_button));
            onFirstPage = true;
            currentPage = 1;
            // For a Facebook sign-up with plastic card off, reverse enroll on and the Add card
            // extra, page 1 is not the last, so both buttons read Next. The privacy label that
            // goes with the current scroll state is hidden.
            if (facebookSignUp && !dobEnabled && anniversaryEnabled && addCardExtra) {
                this.nextButton.setText(getString(R.string.next_button));
                bottomButton.setText(getString(R.string.next_button));
                if (AppUtil.getBoolToPrefs(getApplicationContext(), "scroll")) {
                    birthdayLabel.setVisibility(View.GONE);
                } else {
                    emailLabel.setVisibility(View.GONE);
                }
            }
            // A flow of a single page makes page 1 the last, so both buttons read Register and the
            // privacy label for the scroll state is shown.
            if (signUpPages.size() == 1) {
                this.nextButton.setText(getString(R.string.register_button));
                bottomButton.setText(getString(R.string.register_button));
                if (AppUtil.getBoolToPrefs(getApplicationContext(), "scroll")) {
                    birthdayLabel.setVisibility(View.VISIBLE);
                } else {
                    emailLabel.setVisibility(View.VISIBLE);
                }
            }
            customQuestionContainer = View.GONE;
            nextButton = View.VISIBLE;
        } else if (page == 2) {
            currentStep = 2;
            this.nextButton.setText(getString(R.string.next_button));
            bottomButton.setText(getString(R.string.next_button));
            // Second-page fields are shown, with the required ones flagged true, and first-page
            // fields are hidden. This is how one shared field layout serves both pages.
            AppUtil.signUpDisplayFields(SignUpActivityDesign1.this, R.string.signup_required_fields_secondpage, true);
            AppUtil.signUpDisplayFields(SignUpActivityDesign1.this, R.string.signup_optional_fields_secondpage, false);
            if (hasSecondPageErrors) {
                highlightErrors();
            }
            // hide previous fields
            AppUtil.hideFieldsInSignUp(SignUpActivityDesign1.this, R.string.signup_required_fields_firstpage, true);
            AppUtil.hideFieldsInSignUp(SignUpActivityDesign1.this, R.string.signup_optional_fields_firstpage, true);
            onSecondPage = true;
            currentPage = 2;
            if (facebookSignUp && !dobEnabled && anniversaryEnabled && addCardExtra) {
                this.nextButton.setText(getString(R.string.register_button));
                bottomButton.setText(getString(R.string.register_button));
                if (AppUtil.getBoolToPrefs(getApplicationContext(), "scroll")) {
                    birthdayLabel.setVisibility(View.VISIBLE);
                } else {
                    emailLabel.setVisibility(View.VISIBLE);
                }
            }
            customQuestionContainer = View.GONE;
            nextButton = View.VISIBLE;
        } else if (page == 3) {
            // Page 3 hides both navigation buttons and both privacy labels; the existing-card
            // layout has its own buttons.
            currentStep = 3;
            this.nextButton.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);
            emailLabel.setVisibility(View.GONE);
            birthdayLabel.setVisibility(View.GONE);
            currentPage = 3;
            fieldParent = View.GONE;
            existingCardParent = View.VISIBLE;
            customQuestionContainer = View.GONE;
            nextButton = View.GONE;
        } else if (page == 4) {
            // Page 4 gives focus and the keyboard to the password input. The field layout and the
            // next button are hidden, and existingCardParent keeps its default, GONE.
            this.showSoftKeyboard(passwordInput);
            currentStep = 4;
            bottomButton.setVisibility(View.GONE);
            pageTitleView.setText(getString(R.string.page_title_4));
            currentPage = 4;
            fieldParent = View.GONE;
            customQuestionContainer = View.VISIBLE;
            nextButton = View.GONE;
        } else {
            // Any other number shows the card and password layouts and the next button, and
            // fieldParent keeps its default, VISIBLE.
            existingCardParent = View.VISIBLE;
            customQuestionContainer = View.VISIBLE;
            nextButton = View.VISIBLE;
        }

        // The four visibilities are applied together, after the branch has chosen each of them.
        fieldParentLayout.setVisibility(fieldParent);
        existingCardParentLayout.setVisibility(existingCardParent);
        customQuestionsContainer.setVisibility(customQuestionContainer);
        this.nextButton.setVisibility(nextButton);
    }

    // Uses the device location when it is available, otherwise falls back to the task without one.
    static void requestLocation(final SignUpActivityDesign1 activity) {
        // Location is used only when the API client is connected and both fine and coarse
        // permissions are granted. Otherwise StoresTask loads the stores of the configured group.
        if (activity.googleApiClient.isConnected()
                && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            try {
                activity.fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
                // The lookup is asynchronous, so the method returns before any task starts. A null
                // last location, as when none is known yet, also falls back to StoresTask.
                activity.fusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            activity.currentTask = activity.new LocationLookupTask(location).execute(location);
                        } else {
                            activity.currentTask = activity.new StoresTask().execute();
                        }
                    }
                });
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                return;
            }
        }
        activity.currentTask = activity.new StoresTask().execute();
    }

    // Enables the next/register button only when every field listed in the given resource is filled in.
    static void updateButtonState(SignUpActivityDesign1 activity, int fieldsResId, boolean lastPage) {
        // Counts how many listed fields hold a value and compares that with the number of names. A
        // name with no view id counts only if it is an answered custom question, and a resolved id
        // with no view on screen never counts. For "firstName,email" with both filled, 2 equals 2.
        String fieldList = activity.getString(fieldsResId);
        if (!TextUtils.isEmpty(fieldList) && fieldList.trim().length() > 0) {
            String[] fieldNames = fieldList.split(",");
            int filledCount = 0;
            for (String fieldName : fieldNames) {
                String name = fieldName.trim();
                int identifier = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                if (identifier != 0) {
                    View view = activity.findViewById(identifier);
                    if (view == null) {
                        continue;
                    }
                    boolean empty;
                    // The order of these checks matters, since EditText and CheckBox are both
                    // TextViews. An EditText needs trimmed text, a CheckBox a tick, the perks list
                    // a checked row, and any other TextView trimmed text.
                    if (view instanceof EditText) {
                        empty = TextUtils.isEmpty(((EditText) view).getText().toString().trim());
                    } else if (view instanceof CheckBox) {
                        empty = !((CheckBox) view).isChecked();
                    } else if (view instanceof RewardsListView) {
                        empty = activity.perksList.getCheckedItemPositions().size() <= 0;
                    } else {
                        empty = !(view instanceof TextView)
                                || TextUtils.isEmpty(((TextView) view).getText().toString().trim());
                    }
                    if (empty) {
                        continue;
                    }
                } else {
                    if (!name.contains("custom")) {
                        continue;
                    }
                    // custom questions are named custom1, custom2, ...
                    int index = Integer.parseInt(String.valueOf(name.charAt(name.length() - 1))) - 1;
                    // The last character is the digit, so "custom3" gives index 2. A final 0 gives
                    // -1, which is skipped.
                    if (index < 0) {
                        continue;
                    }
                    View view = activity.findViewById(CUSTOM_QUESTION_IDS[index]);
                    boolean empty;
                    if (view instanceof EditText) {
                        empty = TextUtils.isEmpty(((EditText) view).getText().toString());
                    } else {
                        empty = !(view instanceof TextView) || TextUtils.isEmpty(((TextView) view).getText().toString());
                    }
                    if (empty) {
                        continue;
                    }
                }
                filledCount++;
            }
            // On the last page, or whenever the form scrolls, the bottom button is used and the
            // next button is hidden; otherwise it is the other way round. The visible button gets
            // the primary background and becomes clickable only when every listed field is filled.
            // With 3 of 4 filled, it stays greyed out and unclickable.
            if (lastPage) {
                activity.nextButton.setVisibility(View.GONE);
                activity.bottomButton.setVisibility(View.VISIBLE);
                if (activity.optionalFieldNames.equals("")) {
                    activity.bottomButton.setVisibility(View.VISIBLE);
                    activity.bottomButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                } else {
                    activity.bottomButton.setVisibility(View.VISIBLE);
                }
                activity.nextButton.setVisibility(View.GONE);
                if (filledCount == fieldNames.length) {
                    activity.bottomButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                    activity.bottomButton.setClickable(true);
                    activity.bottomButton.setVisibility(View.VISIBLE);
                    activity.nextButton.setVisibility(View.GONE);
                    return;
                }
                activity.bottomButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                activity.bottomButton.setClickable(false);
                return;
            }
            activity.bottomButton.setVisibility(View.GONE);
            activity.nextButton.setVisibility(View.VISIBLE);
            if (filledCount == fieldNames.length) {
                activity.nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                activity.nextButton.setClickable(true);
                return;
            }
            activity.nextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
            activity.nextButton.setClickable(false);
            return;
        }
        // With an empty field list, both buttons are enabled, but only when no field is waiting on
        // a server error.
        if (activity.customQuestionIndexes == null || activity.customQuestionIndexes.isEmpty()) {
            activity.nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
            activity.bottomButton.setBackgroundResource(R.drawable.button_primary_color_bg);
            activity.nextButton.setClickable(true);
            activity.bottomButton.setClickable(true);
        }
    }

    // Hides the error label of the given field and restores its normal look.
    static void clearFieldError(SignUpActivityDesign1 activity, View view) {
        // The error label is found by naming convention: a field whose id is named email has its
        // label at tv_email. Fields without such a label are left untouched.
        int viewId = view.getId();
        String entryName = activity.getResources().getResourceEntryName(viewId);
        if (!TextUtils.isEmpty(entryName)) {
            int identifier = activity.getResources()
                    .getIdentifier("tv_" + entryName, "id", activity.getPackageName());
            if (identifier > 0) {
                ((TextView) activity.findViewById(identifier)).setVisibility(View.GONE);
                // Dropping the entry from fieldErrors re-enables the indicator dots once no
                // entries remain.
                activity.fieldErrors.remove(entryName);
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    editText.setTextColor(activity.getResources().getColor(R.color.secondary_color));
                    editText.setTypeface(activity.secondaryTypeface);
                }
                // An EditText is also a TextView, so both blocks run for it and set the same
                // colour and font.
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(activity.getResources().getColor(R.color.secondary_color));
                    textView.setTypeface(activity.secondaryTypeface);
                }
                view.setBackgroundResource(R.drawable.register_input_field_bg_design1);
            }
        }
    }

    // Stores the server's field errors and moves to the page holding the first failing field.
    static void handleFieldErrors(SignUpActivityDesign1 activity, Map errors) {
        boolean secondPageError = false;
        for (Object item : errors.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            // Keys are paths, and the part after the first slash is the field name, so
            // "user/email" gives email. A key without a slash throws here.
            String field = ((String) entry.getKey()).split("/")[1];
            // Each field keeps one message key. Username errors become username_exists or
            // user_name_too_short, any password error becomes password_too_short, and other fields
            // keep the server's code. When a field has several errors, the last one wins.
            for (String error : (List<String>) entry.getValue()) {
                if (field.equalsIgnoreCase("username")) {
                    if (error.equalsIgnoreCase("username_exists")) {
                        activity.fieldErrors.put(field, "username_exists");
                    } else {
                        activity.fieldErrors.put(field, "user_name_too_short");
                    }
                } else if (field.equalsIgnoreCase("password")) {
                    activity.fieldErrors.put(field, "password_too_short");
                } else {
                    activity.fieldErrors.put(field, error);
                }
            }
            // The page flags decide where the user lands: any first-page error opens page 1;
            // otherwise an error on a second-page field other than password opens page 2;
            // otherwise the errors are highlighted on the page already shown.
            if (activity.firstPageError.contains(field)) {
                activity.hasFirstPageErrors = true;
            }
            if (activity.optionalFieldNames.contains(field) && !field.equalsIgnoreCase("password")) {
                activity.hasSecondPageErrors = true;
                secondPageError = true;
            }
        }
        if (activity.hasFirstPageErrors) {
            activity.setCurrentPage("1");
        } else if (secondPageError) {
            activity.setCurrentPage("2");
        } else {
            activity.highlightErrors();
        }
    }

    /**
     * Colours the dot whose zero-based position equals pageNo and greys the rest, so "2" marks the
     * third dot. A number past the last dot leaves every dot grey.
     */
    private void highlightPage(String pageNo) {
        int currentPage = Integer.parseInt(pageNo);
        int childCount = pageCountLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView view = (TextView) pageCountLayout.getChildAt(i);
            view.setBackgroundResource(currentPage == i ? R.drawable.circle_bg_primary_color_design1 : R.drawable.circle_bg_with_low_contrast_color);
        }
    }

    /**
     * Adds the favorite-store label to the missing list when the favoriteStore view is visible,
     * its text is empty and favoriteStore appears among the page field names. The names are split
     * on commas and trimmed, so the name has to match exactly.
     */
    private void addMissingFavoriteStore(List<String> list) {

        String fieldNames = firstPageError + "," + optionalFieldNames;

        if (fieldNames.trim().length() > 0) {

            String[] parts = fieldNames.split(",");
            List<String> fieldNameList = new ArrayList<>();
            for (String s : parts) {
                fieldNameList.add(s.trim());
            }

            View field = findViewById(R.id.favoriteStore);
            if (field != null) {
                if (field.getVisibility() == View.VISIBLE) {

                    if (field instanceof TextView) {
                        String value = ((TextView) field).getText().toString();
                        if (TextUtils.isEmpty(value) && fieldNameList.contains("favoriteStore")) {
                            list.add(getString(R.string.favorite_store));
                        }
                    }
                }
            }

        }
    }

    private static String truncate(String value) {
        // Strings of more than 150 characters are cut to their first 150 and get "..." added. For
        // example, 200 characters become 153, and a 150-character string is kept as it is. A null
        // value is returned unchanged.
        if (value != null && value.length() > 150) {
            value = value.substring(0, 150) + "...";
        }
        return value;
    }

    /**
     * Adds "Custom" plus the number, such as Custom2, for each custom question that is on screen,
     * is listed among the page field names and has no answer. An entry question counts as answered
     * when its trimmed text is non-empty, and a selection question when its text is non-empty.
     */
    private void addMissingCustomFields(List<String> list) {
        String fieldNames = firstPageError + "," + optionalFieldNames;

        if (fieldNames.trim().length() > 0) {

            String[] parts = fieldNames.split(",");
            List<String> fieldNameList = new ArrayList<>();
            for (String s : parts) {
                fieldNameList.add(s.trim());
            }

            boolean filled = false;
            for (int i = 0; i < CUSTOM_QUESTION_IDS.length; i++) {

                View view = findViewById(CUSTOM_QUESTION_IDS[i]);
                if (view != null) {
                    String customKey = "custom" + (i + 1);
                    if (view instanceof EditText) {
                        new StringBuilder("Iteration: ").append(i).append(" EditText");
                        filled = (AppUtil.getEditTextValue(SignUpActivityDesign1.this, CUSTOM_QUESTION_IDS[i]) != null && !AppUtil.getEditTextValue(SignUpActivityDesign1.this, CUSTOM_QUESTION_IDS[i]).trim().equals(""));
                    } else if (view instanceof TextView) {
                        new StringBuilder("Iteration: ").append(i).append(" Spinner");
                        filled = !TextUtils.isEmpty(((TextView) view).getText().toString());
                    } else {
                        filled = false;
                    }
                    // The key is lower-case, custom1 to custom6, matching the config names in the
                    // field lists.
                    if (fieldNameList.contains(customKey) && filled == false) {
                        list.add("Custom" + (i + 1));
                    }
                }
            }
        }
    }
    TextView stateProvinceLabel;
    TextView passwordHintQuestionLabel;
    String firstPageError;
    BottomSheetDialog countryBottomSheet;
    BottomSheetDialog dateSheet;
    TextView cityLabel2;
    TextView conformPasswordLabel;
    TextView cardNumberPrivacyButton;
    private SparseBooleanArray checkedItems;
    /**
     * plasticNextButton submits from the existing-card page, and registerButton from the password
     * page. formTextWatcher enables the first when the card e-mail has text, and the second only
     * when both passwords match.
     */
    private TextView plasticNextButton;
    private TextView registerButton;
    /**
     * When set, the birth date field takes a month name from a wheel instead of a full date, and
     * buildUserFields maps the month to a fixed date.
     */
    boolean birthMonthEnabled;
    private EditText cityInput2;
    private EditText passwordHintAnswerInput;
    /**
     * Required phone digit count from NumberOfDigitsForPhone, or null when that resource is empty.
     * It caps the length of both phone inputs (14 when null) and is the exact digit count the
     * phone validators require.
     */
    private Integer phoneDigit;
    private TextView stateProvinceView;
    TextView passwordHintQuestionView;
    TextView favoriteStoreView2;
    /**
     * Vertical spacing unit in pixels, derived from the screen height below.
     */
    int verticalUnit;
    TextView salutationLabel;
    TextView emailLabel2;
    TextView phoneErrorLabel;
    TextView errorHintView;
    boolean flag = false;

    // Wires up the sign-up screen: views, layout sizes, bottom-sheet pickers, listeners and the page indicator.
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n", "ResourceType"})
    private void initViews() {

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        // The API client is built once. requestLocation runs both when it connects and when
        // connecting fails; in the failure case the isConnected check sends it to StoresTask. A
        // suspended connection is retried.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            requestLocation(SignUpActivityDesign1.this);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            requestLocation(SignUpActivityDesign1.this);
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


        // With a connection, the config load starts here. Its onPostExecute runs on the UI thread
        // after initViews returns, so the views assigned below exist by then. Offline, only the
        // first-page fields are shown.
        if (AppUtil.isConnected(SignUpActivityDesign1.this))
            currentTask = new ConfigLoadTask().execute();
        else {
            AppUtil.showToast(SignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
            showSignUpFields();
        }

        pageCountLayout = (LinearLayout) findViewById(R.id.pageCountParentLay);
        pageTitleView = (TextView) findViewById(R.id.pageTitleTextView);

        // An empty colour leaves the title as laid out. A non-empty one must be a format
        // Color.parseColor accepts, such as #RRGGBB, or the call throws.
        String color = getResources().getString(R.string.regestration_title_color);
        if (!TextUtils.isEmpty(color)) {
            int parsecolor = Color.parseColor(color);
            pageTitleView.setTextColor(parsecolor);
        }

        nextButton = (TextView) findViewById(R.id.nextTextView);
        // The card e-mail input uses the printedCardNumber id, so submitGuestAuthentication sends
        // its text as the printed card number.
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
        // Error labels follow the tv_ naming convention used by clearFieldError and
        // highlightErrors. Several are kept in fields whose names differ from their ids, such as
        // footerView for tv_lastName. applyFonts uses all of them, and the validators use the
        // phone and mobile labels.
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
        // favoriteStoreView first holds the postal code error label; setUpFavoriteStore later
        // replaces it with the favorite store view itself.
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
        // truncated. On a 1080x1920 screen that gives horizontalSpacing 16 and verticalUnit 17, so each
        // field is verticalUnit*8 = 136 px tall. screenWidth and screenHeight must be set before this
        // runs; while they are 0, every margin and every verticalUnit*8 height below is 0.
        horizontalSpacing = (int) (screenWidth * 0.0153);
        verticalUnit = (int) (screenHeight * 0.0089);


        headerText = (TextView) findViewById(R.id.salutation);
        // Pickers and inputs below follow one recipe: side margins of three horizontal units, a
        // height of eight vertical units and inner padding of two units. setLayoutParams applies
        // the changed params.
        RelativeLayout.LayoutParams mHeaderSectionParas = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
        mHeaderSectionParas.setMargins(horizontalSpacing * 3, verticalUnit * 4, horizontalSpacing * 3, verticalUnit * 1);
        mHeaderSectionParas.height = verticalUnit * 8;
        headerText.setPadding(horizontalSpacing * 2, verticalUnit * 2, horizontalSpacing * 2, verticalUnit * 2);
        headerText.setLayoutParams(mHeaderSectionParas);

        dateOfBirthView = (TextView) findViewById(R.id.dateOfBirth);
        RelativeLayout.LayoutParams dobParams = (RelativeLayout.LayoutParams) dateOfBirthView.getLayoutParams();
        dobParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        dobParams.height = verticalUnit * 8;
        dateOfBirthView.setPadding(horizontalSpacing * 2, verticalUnit * 2, horizontalSpacing * 2, verticalUnit * 2);
        dateOfBirthView.setLayoutParams(dobParams);


        anniversaryDateView = (TextView) findViewById(R.id.anniversaryDate);
        RelativeLayout.LayoutParams anniversaryParams = (RelativeLayout.LayoutParams) anniversaryDateView.getLayoutParams();
        anniversaryParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        anniversaryParams.height = verticalUnit * 8;
        anniversaryDateView.setPadding(horizontalSpacing * 2, verticalUnit * 2, horizontalSpacing * 2, verticalUnit * 1);
        anniversaryDateView.setLayoutParams(anniversaryParams);

        // State, country and favorite store clear their error on touch and open their sheet on
        // click.
        stateProvinceView = (TextView) findViewById(R.id.stateProvince);
        stateProvinceView.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams stateProvinceParams = (RelativeLayout.LayoutParams) stateProvinceView.getLayoutParams();
        stateProvinceParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        stateProvinceParams.height = verticalUnit * 8;
        stateProvinceView.setPadding(horizontalSpacing * 2, verticalUnit * 2, horizontalSpacing * 2, verticalUnit * 2);
        stateProvinceView.setLayoutParams(stateProvinceParams);


        countryView = (TextView) findViewById(R.id.country);
        countryView.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams countryParams = (RelativeLayout.LayoutParams) countryView.getLayoutParams();
        countryParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        countryParams.height = verticalUnit * 8;
        countryView.setPadding(horizontalSpacing * 2, verticalUnit * 2, horizontalSpacing * 2, verticalUnit * 1);
        countryView.setLayoutParams(countryParams);


        favoriteStoreView2 = (TextView) findViewById(R.id.favoriteStore);
        favoriteStoreView2.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams favParams = (RelativeLayout.LayoutParams) favoriteStoreView2.getLayoutParams();
        favParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        favParams.height = verticalUnit * 8;
        favoriteStoreView2.setPadding(horizontalSpacing * 2, verticalUnit * 2, horizontalSpacing * 2, verticalUnit * 2);
        favoriteStoreView2.setLayoutParams(favParams);


        RelativeLayout.LayoutParams printedCardParms = (RelativeLayout.LayoutParams) emailEditText.getLayoutParams();
        printedCardParms.setMargins(horizontalSpacing * 3, verticalUnit * 3, horizontalSpacing * 3, verticalUnit * 2);
        printedCardParms.height = verticalUnit * 8;
        emailEditText.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        emailEditText.setLayoutParams(printedCardParms);


        // The registration code input keeps this id for submitGuestAuthentication and is
        // referenced again through focusedInput further down.
        focusedInput = (EditText) findViewById(R.id.registrationCode);
        RelativeLayout.LayoutParams rCodeParams = (RelativeLayout.LayoutParams) focusedInput.getLayoutParams();
        rCodeParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        rCodeParams.height = verticalUnit * 8;
        focusedInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        focusedInput.setLayoutParams(rCodeParams);


        // Page-indicator row, title and the two divider lines get the same unit-based spacing as
        // the fields.
        RelativeLayout.LayoutParams pageCountParms = (RelativeLayout.LayoutParams) pageCountLayout.getLayoutParams();
        pageCountParms.setMargins(0, verticalUnit * 4, 0, verticalUnit);
        pageCountLayout.setLayoutParams(pageCountParms);

        pageTitleView.setPadding(horizontalSpacing * 4, 0, horizontalSpacing, 0);
        LinearLayout.LayoutParams tvFreeTxt1 = (LinearLayout.LayoutParams) pageTitleView.getLayoutParams();
        tvFreeTxt1.setMargins(0, verticalUnit * 3, 0, verticalUnit * 3);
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
        nextButtonParms.setMargins(horizontalSpacing * 3, verticalUnit * 3, horizontalSpacing * 2, verticalUnit * 3);
        nextButtonParms.height = verticalUnit * 8;
        nextButton.setLayoutParams(nextButtonParms);

        RelativeLayout.LayoutParams plasticButtonParms = (RelativeLayout.LayoutParams) plasticNextButton.getLayoutParams();
        plasticButtonParms.setMargins(horizontalSpacing * 3, 0, horizontalSpacing * 2, verticalUnit * 3);
        plasticButtonParms.height = verticalUnit * 8;
        plasticNextButton.setLayoutParams(plasticButtonParms);

        RelativeLayout.LayoutParams cardNoParms = (RelativeLayout.LayoutParams) cardNumberPrivacyButton.getLayoutParams();
        cardNoParms.setMargins(horizontalSpacing * 2, 0, horizontalSpacing * 2, verticalUnit * 3);
        cardNumberPrivacyButton.setLayoutParams(cardNoParms);
        cardNumberPrivacyButton.setPadding(0, 0, 0, verticalUnit * 3);

        RelativeLayout.LayoutParams cardPswdParms = (RelativeLayout.LayoutParams) confirmLabel.getLayoutParams();
        cardPswdParms.setMargins(horizontalSpacing * 2, 0, horizontalSpacing * 2, verticalUnit * 3);
        confirmLabel.setLayoutParams(cardPswdParms);

        RelativeLayout.LayoutParams rButtonParms = (RelativeLayout.LayoutParams) registerButton.getLayoutParams();
        rButtonParms.setMargins(horizontalSpacing * 3, 0, horizontalSpacing * 2, verticalUnit * 3);
        rButtonParms.height = verticalUnit * 8;
        registerButton.setLayoutParams(rButtonParms);


        LinearLayout.LayoutParams bottomButtonParms = (LinearLayout.LayoutParams) bottomButton.getLayoutParams();
        bottomButtonParms.setMargins(horizontalSpacing * 3, verticalUnit * 3, horizontalSpacing * 2, verticalUnit * 3);
        bottomButtonParms.height = verticalUnit * 8;
        bottomButton.setLayoutParams(bottomButtonParms);

        LinearLayout.LayoutParams birthdayLabelParms = (LinearLayout.LayoutParams) birthdayLabel.getLayoutParams();
        birthdayLabelParms.setMargins(horizontalSpacing * 2, verticalUnit * 3, horizontalSpacing * 2, verticalUnit * 3);
        birthdayLabel.setLayoutParams(birthdayLabelParms);

        LinearLayout.LayoutParams emailLabelParms = (LinearLayout.LayoutParams) emailLabel.getLayoutParams();
        emailLabelParms.setMargins(horizontalSpacing * 3, 0, horizontalSpacing * 3, verticalUnit * 2);
        emailLabel.setLayoutParams(emailLabelParms);

        passwordHintQuestionView = (TextView) findViewById(R.id.passwordHintQuestion);

        // With birthMonthEnabled, the birth date field hints for a month, and a click then opens
        // the month sheet instead of the date wheel.
        if (birthMonthEnabled) {
            dateOfBirthView.setHint(getResources().getString(R.string.birthmonthplaceholdertext));
        }

        // Gaining focus opens birthDateBottomSheet, the sheet created in onCreate, with the
        // keyboard forced hidden. isStoreSearched is set on every focus change, gained or lost.
        dateOfBirthView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {

                isStoreSearched = true;
                if (birthSheetShowing) {
                    birthDateBottomSheet.dismiss();
                    AppUtil.hideKeyboard(dateOfBirthView, SignUpActivityDesign1.this);
                }

                getDateFields();

                if (b) {

                    SignUpActivityDesign1.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    birthDateBottomSheet.show();

                    AppUtil.hideKeyboard(dateOfBirthView, SignUpActivityDesign1.this);
                }
            }

        });

        // On touch release, the field stops being focusable and hides its cursor and the keyboard.
        // Returning false lets the click listener still run and open the picker. After the first
        // tap the field can no longer take focus, so the focus listener above stops firing.
        dateOfBirthView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    dateOfBirthView.setFocusable(false);
                    dateOfBirthView.setCursorVisible(false);

                    AppUtil.hideKeyboard(dateOfBirthView, SignUpActivityDesign1.this);

                    hideSoftKeyboard();
                }
                return false;
            }
        });

        // Same treatment for the anniversary field, which has no focus listener of its own.
        anniversaryDateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    anniversaryDateView.setFocusable(false);
                    anniversaryDateView.setCursorVisible(false);

                    AppUtil.hideKeyboard(anniversaryDateView, SignUpActivityDesign1.this);

                    hideSoftKeyboard();
                }
                return false;
            }
        });


        // Each picker list gets an empty first entry, the blank choice at the top of its sheet.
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

        // Despite its name, countrySheet lists states (stateProvince_array) and fills
        // stateProvinceView.
        countrySheet = sheet.createListBottomSheet(this, (ArrayList<String>) data1, "state");

        sheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {


            @Override
            public void onListChangeListener(WheelView currentWheel, int itemIndex, int itemCount,
                                             String item
            ) {
                String.format("Selected state changed ! %02d.%02d.%s", itemIndex, itemCount, item);
                new StringBuilder().append(itemCount);
                stateProvinceView.setText(item);

                // When favorite stores go by state, each pick starts FavoriteStoreByStateTask for
                // that state and assigns it to currentTask directly, outside the queue.
                if (getResources().getBoolean(R.bool.is_favoritestore_based_state_enabled)) {
                    currentTask = new FavoriteStoreByStateTask(item).execute();
                }
            }
        });


        ListBottomSheet sheet1 = new ListBottomSheet();
        // The country sheet writes the chosen country into countryView.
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
        // genderSheet lists salutations and writes the pick into headerText, the salutation field.
        genderSheet = sheet2.createListBottomSheet(this, (ArrayList<String>) data2, "salutation");

        sheet2.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView currentWheel, int itemIndex, int itemCount, String item) {

                headerText.setText(item);
            }
        });


        ListBottomSheet sheet3 = new ListBottomSheet();
        // dateSheet lists password hint questions and writes the pick into
        // passwordHintQuestionView.
        dateSheet = sheet3.createListBottomSheet(this, (ArrayList<String>) data7, "hintQuestion");

        sheet3.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView currentWheel, int itemIndex, int itemCount, String item) {

                passwordHintQuestionView.setText(item);
            }
        });



        ListBottomSheet sheet4 = new ListBottomSheet();
        // Month sheet used by the birth date field in birth-month mode.
        monthBottomSheet = sheet4.createListBottomSheet(this, (ArrayList<String>) data6, "month");

        sheet4.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void onListChangeListener(WheelView currentWheel, int itemIndex, int itemCount, String item) {

                dateOfBirthView.setText(item);
            }
        });

        // Each picker field opens its own sheet on click.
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

        // A click opens the month sheet in birth-month mode; otherwise it opens the wheel date
        // picker, which writes an MM-dd-yyyy date.
        dateOfBirthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (birthMonthEnabled) {
                    monthBottomSheet.show();
                } else {
                    clickBottomSheetDate();
                }
            }
        });

        // The anniversary field always opens the wheel date picker.
        anniversaryDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickBottomSheetAnniversaryDate();
            }
        });


        // Privacy policy
        int MAX_LENGTH = 50;
        // The terms text is cut to 50 characters plus "..." when it is longer, so 64 characters
        // become 53. The whole text, ellipsis included, is one link to the privacy policy URL.
        String myPrivacyString = getResources().getString(R.string.signup_termsofuse);
        if (myPrivacyString.length() > MAX_LENGTH)
            myPrivacyString = myPrivacyString.substring(0, MAX_LENGTH) + "...";
        SpannableString ss = new SpannableString(myPrivacyString);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    // If no app can open the URL, a toast is shown instead.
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
                // The link is drawn bold and without an underline.
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }
        };

        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The link colour comes from label_text_color when OLO is enabled and from
        // low_contrast_color otherwise.
        if (isOloEnabled) {
            ForegroundColorSpan foregroundSpan2 = new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.label_text_color)));
            ss.setSpan(foregroundSpan2, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan foregroundSpan1 = new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.low_contrast_color)));
            ss.setSpan(foregroundSpan1, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The same spannable goes on all four privacy labels. LinkMovementMethod is what makes the
        // clickable span react to taps.
        emailLabel.setText(ss);
        birthdayLabel.setText(ss);
        cardNumberPrivacyButton.setText(ss);
        confirmLabel.setText(ss);
        emailLabel.setMovementMethod(LinkMovementMethod.getInstance());
        birthdayLabel.setMovementMethod(LinkMovementMethod.getInstance());
        cardNumberPrivacyButton.setMovementMethod(LinkMovementMethod.getInstance());
        confirmLabel.setMovementMethod(LinkMovementMethod.getInstance());

        // Both next buttons share this activity's onClick.
        nextButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        focusedInput = (EditText) findViewById(R.id.registrationCode);
        focusedInput.setOnFocusChangeListener(focusListener);

        // A Facebook sign-up submits at once, with or without an e-mail. Otherwise a non-empty
        // e-mail that differs from existingCardValue goes to validateAndSubmit; when an earlier
        // e-mail had been accepted, its stored identity is deleted and the registration code is
        // hidden and cleared first. The same e-mail moves straight to the password page.
        plasticNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString().trim();
                if (facebookSignUp) {
                    if (TextUtils.isEmpty(email)) {
                        validateAndSubmit();
                        return;
                    }
                    validateAndSubmit();

                } else if (!TextUtils.isEmpty(email)) {
                    if (!existingCardValue.equalsIgnoreCase(email)) {
                        if (!TextUtils.isEmpty(existingCardValue)) {
                            AppUtil.sPxAPI.deleteIdentity(SignUpActivityDesign1.this);
                            focusedInput.setVisibility(View.GONE);
                            focusedInput.setText("");
                        }
                        validateAndSubmit();
                    } else {
                        // The password dot is index 3 when page 2 is part of the flow and index 2
                        // when it is not.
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

        // Submits only when both passwords are non-empty. formTextWatcher keeps this button
        // disabled until they match, and a disabled view gets no clicks.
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
        // Multiple-choice mode lets buildAccountFields read every checked perk from the list's
        // checked positions.
        perksList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        checkedItems = new SparseBooleanArray();
        // Recolours the tapped row's label to the selected or the default colour, according to its
        // checked state; the loop acts only at the tapped position.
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


        // Cancels the running task and swaps in an empty taskQueue before opening the privacy
        // policy. The cancel handler's call to executeNextTask then finds nothing left to start.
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

        String dob;
        dob = AppUtil.getStringToPrefs(this, "user_Birthday");

        if (!TextUtils.isEmpty(dob)) {
            dateOfBirthView.setText(dob);
        }

        // Field order comes from the field_order resource, with dateOfBirth and anniversaryDate
        // passed in the merge list. Offline, the layout order is kept.
        if (AppUtil.isConnected(SignUpActivityDesign1.this)) {
            List<String> mMergeFieldsList = new ArrayList<>();
            mMergeFieldsList.add("dateOfBirth");
            mMergeFieldsList.add("anniversaryDate");
            AppUtil.signUpOrderFields(SignUpActivityDesign1.this,
                    R.string.field_order, R.id.fieldParentLay, mMergeFieldsList);
        } else
            AppUtil.showToast(SignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);


        // The date helpers back onCreateDialog's date dialogs. optInHelper feeds the opt-in map
        // used by the required-field and unique-field checks.
        dateOfBirthPicker = new DatePickerHelper(this, R.id.dateOfBirth);
        anniversaryDatePicker = new DatePickerHelper(this, R.id.anniversaryDate);
        optInHelper = new CheckBoxHelper(this, R.id.optIn);


        firstNameInput = (EditText) findViewById(R.id.firstName);


        RelativeLayout.LayoutParams rPostalCodeParms = (RelativeLayout.LayoutParams) firstNameInput.getLayoutParams();
        rPostalCodeParms.height = verticalUnit * 8;
        rPostalCodeParms.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        firstNameInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);


        AppUtil.hideKeyboard(firstNameInput, this);


        lastNameInput = (EditText) findViewById(R.id.lastName);
        lastNameInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams postalCodeLayoutParams = (RelativeLayout.LayoutParams) lastNameInput.getLayoutParams();
        postalCodeLayoutParams.height = verticalUnit * 8;
        lastNameInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        postalCodeLayoutParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);


        addressInput = (EditText) findViewById(R.id.email);
        addressInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams emailsectionParams = (RelativeLayout.LayoutParams) addressInput.getLayoutParams();
        emailsectionParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        addressInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        emailsectionParams.height = verticalUnit * 8;

        RelativeLayout userRl = (RelativeLayout) findViewById(R.id.username_lay);

        // When the e-mail doubles as the user name, the user-name row is hidden, and
        // validateAndSubmit no longer reports Username as missing.
        if (getResources().getBoolean(R.bool.is_email_as_username_enabled)) {

            userRl.setVisibility(View.GONE);

        } else {
            userRl.setVisibility(View.VISIBLE);
        }


        // cardNumberEditText is the user-name input. submitGuestAuthentication sends the user name
        // and password only when it holds text.
        cardNumberEditText = (EditText) findViewById(R.id.username);

        cardNumberEditText.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams usernameSectionParams = (RelativeLayout.LayoutParams) cardNumberEditText.getLayoutParams();
        usernameSectionParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        usernameSectionParams.height = verticalUnit * 8;
        cardNumberEditText.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);


        cityInput2 = (EditText) findViewById(R.id.city);
        cityInput2.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams citySectionParams = (RelativeLayout.LayoutParams) cityInput2.getLayoutParams();
        citySectionParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        citySectionParams.height = verticalUnit * 8;
        cityInput2.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);

        String location;
        location = AppUtil.getStringToPrefs(getApplicationContext(), "user_Location");
        if (!TextUtils.isEmpty(location)) {
            cityInput2.setText(location);
        }

        address1Input = (EditText) findViewById(R.id.address1);

        address1Input.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams add1SectionParams = (RelativeLayout.LayoutParams) address1Input.getLayoutParams();
        add1SectionParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        add1SectionParams.height = verticalUnit * 8;
        address1Input.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        address1Input.setLayoutParams(add1SectionParams);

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
        add2SectionParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        add2SectionParams.height = verticalUnit * 8;
        address2Input.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        address2Input.setLayoutParams(add2SectionParams);


        ageInput = (EditText) findViewById(R.id.postalCode);
        ageInput.setOnFocusChangeListener(focusListener);
        ageInput.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams postalCodeParams = (RelativeLayout.LayoutParams) ageInput.getLayoutParams();

        postalCodeParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        ageInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        postalCodeParams.height = verticalUnit * 8;
        ageInput.setLayoutParams(postalCodeParams);

        ((EditText) findViewById(R.id.fax)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());


        mobilePhoneInput = (EditText) findViewById(R.id.mobilePhone);
        mobilePhoneInput.setOnTouchListener(touchListener);
        mobilePhoneInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams faxParams = (RelativeLayout.LayoutParams) mobilePhoneInput.getLayoutParams();
        faxParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        faxParams.height = verticalUnit * 8;
        mobilePhoneInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        mobilePhoneInput.setLayoutParams(faxParams);

        // cityInput holds the fax input, which carries the platform phone-number formatting
        // watcher.
        cityInput = (EditText) findViewById(R.id.fax);
        cityInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams faxspaceParams = (RelativeLayout.LayoutParams) cityInput.getLayoutParams();
        faxspaceParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        faxspaceParams.height = verticalUnit * 8;
        cityInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        cityInput.setLayoutParams(faxspaceParams);

        phoneInput = (EditText) findViewById(R.id.phone);
        phoneInput.setOnFocusChangeListener(focusListener);
        phoneInput.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams phoneParam = (RelativeLayout.LayoutParams) phoneInput.getLayoutParams();
        phoneParam.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        phoneParam.height = verticalUnit * 8;
        phoneInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        phoneInput.setLayoutParams(phoneParam);

        companyNameInput = (EditText) findViewById(R.id.companyName);
        companyNameInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams companyNameLayoutParams = (RelativeLayout.LayoutParams) companyNameInput.getLayoutParams();
        companyNameLayoutParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        companyNameLayoutParams.height = verticalUnit * 8;
        companyNameInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        companyNameInput.setLayoutParams(companyNameLayoutParams);


        CustomArrayAdapter adapterConsentText = new CustomArrayAdapter(this, R.layout.simple_spinner_item_loader);
        adapterConsentText.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        RelativeLayout.LayoutParams perksParms = (RelativeLayout.LayoutParams) perksList.getLayoutParams();
        perksParms.setMargins(horizontalSpacing * 2, verticalUnit * 2, horizontalSpacing * 2, verticalUnit * 2);

        passwordHintQuestionView = (TextView) findViewById(R.id.passwordHintQuestion);
        passwordHintQuestionView.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams pswdHintParams = (RelativeLayout.LayoutParams) passwordHintQuestionView.getLayoutParams();
        pswdHintParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 1);
        pswdHintParams.height = verticalUnit * 8;
        passwordHintQuestionView.setPadding(horizontalSpacing * 2, verticalUnit * 2, horizontalSpacing * 2, verticalUnit * 2);
        passwordHintQuestionView.setLayoutParams(pswdHintParams);


        passwordHintAnswerInput = (EditText) findViewById(R.id.passwordHintAnswer);
        passwordHintAnswerInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams pswdHintAnswerParams = (RelativeLayout.LayoutParams) passwordHintAnswerInput.getLayoutParams();
        pswdHintAnswerParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        pswdHintAnswerParams.height = verticalUnit * 8;

        passwordHintAnswerInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        passwordHintAnswerInput.setLayoutParams(pswdHintAnswerParams);


        customerNumberInput = (EditText) findViewById(R.id.customerNumber);
        customerNumberInput.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams customerNumberParams = (RelativeLayout.LayoutParams) customerNumberInput.getLayoutParams();
        customerNumberParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        customerNumberParams.height = verticalUnit * 8;

        customerNumberInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        customerNumberInput.setLayoutParams(customerNumberParams);


        optInCheckBox = (CheckBox) findViewById(R.id.optIn);

        // Ticking the opt-in box re-runs the button check for the page being shown, since a
        // required opt-in counts as filled only while it is checked.
        optInCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentStep == 1) {
                    updateButtonState(SignUpActivityDesign1.this, R.string.signup_required_fields_firstpage, false);
                } else if (currentStep == 2) {
                    updateButtonState(SignUpActivityDesign1.this, R.string.signup_required_fields_secondpage, false);
                }
            }


        });

        RelativeLayout.LayoutParams optInParams = (RelativeLayout.LayoutParams) optInCheckBox.getLayoutParams();
        optInParams.setMargins(horizontalSpacing * 3, verticalUnit * 3, horizontalSpacing, verticalUnit * 1);

        String mobilePhoneStr = getResources().getString(R.string.NumberOfDigitsForPhone);
        // An empty resource gives null and no parsing; any other text must be an integer.
        phoneDigit = mobilePhoneStr.equals("") ? null : Integer.valueOf(getResources().getString(R.string.NumberOfDigitsForPhone));
        // A count other than 14 gives both phone inputs the plain CustomTextWatcher; 14 or no
        // count gives them the formatting watcher.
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

        // The cap counts every character, while the validators count only digits. With phoneDigit
        // 8, an input takes 8 characters and must also strip to exactly 8 digits.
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
        skipCardParams.setMargins(horizontalSpacing * 2, verticalUnit * 2, horizontalSpacing * 2, 0);
        cancelButton.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        cancelButton.setLayoutParams(skipCardParams);

        RelativeLayout.LayoutParams rParms = (RelativeLayout.LayoutParams) focusedInput.getLayoutParams();
        rParms.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 2);
        rParms.height = verticalUnit * 8;
        focusedInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);

        // Both password inputs are masked with PasswordTransformationMethod.
        passwordInput = (EditText) findViewById(R.id.password);
        RelativeLayout.LayoutParams passwordParams = (RelativeLayout.LayoutParams) passwordInput.getLayoutParams();
        passwordParams.setMargins(horizontalSpacing * 3, verticalUnit * 3, horizontalSpacing * 3, verticalUnit * 2);
        passwordParams.height = verticalUnit * 8;
        passwordInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        passwordInput.setLayoutParams(passwordParams);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        confirmPasswordInput = (EditText) findViewById(R.id.conformPassword);
        RelativeLayout.LayoutParams confirmpasswordParams = (RelativeLayout.LayoutParams) confirmPasswordInput.getLayoutParams();
        confirmpasswordParams.setMargins(horizontalSpacing * 3, verticalUnit * 2, horizontalSpacing * 3, verticalUnit * 1);
        confirmpasswordParams.height = verticalUnit * 8;
        confirmPasswordInput.setPadding(horizontalSpacing * 2, verticalUnit * 2, 0, verticalUnit * 2);
        confirmPasswordInput.setLayoutParams(confirmpasswordParams);
        confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());


        // The three inputs share formTextWatcher and the focus listener, and touching one clears
        // its error label.
        emailEditText.addTextChangedListener(formTextWatcher);
        emailEditText.setOnFocusChangeListener(focusListener);
        emailEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                clearFieldError(SignUpActivityDesign1.this, v);
                return false;
            }
        });
        passwordInput.addTextChangedListener(formTextWatcher);
        passwordInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                clearFieldError(SignUpActivityDesign1.this, v);
                return false;
            }
        });
        confirmPasswordInput.addTextChangedListener(formTextWatcher);
        confirmPasswordInput.setOnFocusChangeListener(focusListener);
        confirmPasswordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                clearFieldError(SignUpActivityDesign1.this, v);
                return false;
            }
        });

        // When the card e-mail input can take focus or clicks, the window pans rather than resizes
        // for the keyboard.
        if (emailEditText.isFocusable() || emailEditText.isClickable() || emailEditText.isFocused()) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Pages of the flow go into fieldErrors2 as "1" to "4": 1 when the first page has fields,
        // 2 when the second has, 3 under the existing-card rule, and 4 unless it is a Facebook
        // sign-up. Fields on both pages, dobEnabled on, no Add card extra and no Facebook give
        // four entries and four dots.
        if (!TextUtils.isEmpty(firstPageError)) {
            fieldErrors2.add("1");
        }

        if (!TextUtils.isEmpty(optionalFieldNames)) {
            fieldErrors2.add("2");
        }

        // Since anniversaryEnabled comes from the reverse-enroll flag, this holds without the Add
        // card extra when dobEnabled is on or both flags are off.
        if ((dobEnabled && anniversaryEnabled && !addCardExtra) ||
                (!dobEnabled && !anniversaryEnabled && !addCardExtra) ||
                (dobEnabled && (!(getResources().getBoolean(R.bool.is_reverse_enroll_enabled))) && !addCardExtra)) {
            fieldErrors2.add("3");
        }

        if (!facebookSignUp) {
            fieldErrors2.add("4");
        }

        skipButton = (TextView) findViewById(R.id.skip);
        // Skip (not for Facebook) jumps to the password page. With three pages in the flow the
        // password dot is index 2, otherwise 3, and the registration code is hidden and cleared.
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!facebookSignUp) {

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


        // One numbered dot is built per entry in fieldErrors2. The text counts from 1, and the tag
        // holds the page number, so pages 1, 3 and 4 give dots reading 1, 2, 3 with tags "1", "3"
        // and "4".
        int i = 0;

        for (int j = 0; j < fieldErrors2.size(); j++) {
            i++;
            alertLabel = new TextView(this);
            AssetManager am = getResources().getAssets();
            String secondaryFontUrl = getResources().getString(R.string.secondary_font);
            if (!TextUtils.isEmpty(secondaryFontUrl)) {
                try {
                    // The stream is opened only to check that the font asset exists and is closed
                    // at once. A missing asset is printed and leaves the dot in the default font.
                    secondaryFontStream = am.open(secondaryFontUrl);
                    if (secondaryFontStream != null) {
                        secondaryFontStream.close();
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

            // The first dot starts highlighted, and currentPage starts at 1.
            if (j == 0) {
                currentPage = 1;
                alertLabel.setBackgroundResource(R.drawable.circle_bg_primary_color_design1);
            } else {
                alertLabel.setBackgroundResource(R.drawable.circle_bg_with_low_contrast_color);
            }

            alertLabel.setGravity(Gravity.CENTER);
            birthDateLayoutParams.setMargins(horizontalSpacing * 2, 0, 0, 0);
            alertLabel.setTextSize(12);
            // The tag, not the shown number, says which page the dot opens.
            alertLabel.setTag(fieldErrors2.get(j));
            alertLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
            alertLabel.setLayoutParams(birthDateLayoutParams);


            alertLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dots act only while no field error is pending, and only go back: a dot whose
                    // page is below currentPage shows that page, sets its title and highlights
                    // itself. On page 4, the dot tagged "2" returns to page 2.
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
                                // The dot matching the chosen tag is highlighted and every sibling
                                // is greyed.
                                LinearLayout ll = (LinearLayout) v.getParent();
                                int nTextViews = ll.getChildCount();
                                for (int k = 0; k < nTextViews; k++) {
                                    TextView rb = (TextView) ll.getChildAt(k);
                                    String codeTag = (String) rb.getTag();
                                    rb.setBackgroundResource((value).equals(codeTag) ? R.drawable.circle_bg_primary_color_design1
                                            : R.drawable.circle_bg_with_low_contrast_color);
                                }
                            }
                        }
                    }
                }

            });
            alertLabel.setText(String.valueOf(i));

        }

        // Skip is visible with plastic card off and reverse enroll on, and hidden in the opposite
        // case. Other combinations keep the layout's setting until formTextWatcher changes it.
        if (!dobEnabled && anniversaryEnabled) {
            skipButton.setVisibility(View.VISIBLE);
        } else if (dobEnabled && !anniversaryEnabled) {
            skipButton.setVisibility(View.GONE);
        }

        // applyFonts runs last because it sets fonts on almost every view assigned above.
        applyFonts();

        // The opt-in box starts checked when the resource asks for it and optIn occurs in the
        // joined field-name strings.
        if (getResources().getBoolean(R.bool.is_default_email_optin_checked) && (firstPageError + "," + optionalFieldNames).contains("optIn")) {
            optInCheckBox.setChecked(true);
        }

    }
  Bundle                      saved_instance_state;
  String                      dobDateString;
  /**
   * Required first-page field names, comma separated, from signup_required_fields_firstpage.
   */
  private String              firstPageValue;
  private String              primaryFontName;
  boolean                     dataLoaded;
  int                         selectedIndex;
  String                      lastPageId;
  TextView                    statusView;
  boolean                     started                 = false;
  /**
   * Cleared by resetProcessing.
   */
  private boolean             isProcessing            = false;

  // Drops the field from the pending list; once no field of its page is pending, updates the submit state.
  static void removePendingField(SignUpActivityDesign1 design, int fieldId) {
    // Only the first matching id is removed; highlightErrors records each errored field once per
    // pass.
    Iterator<Integer> iterator = design.customQuestionIndexes.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().intValue() == fieldId) {
        iterator.remove();
        break;
      }
    }
    // A field not found in firstPageFieldIds is treated as a second-page field, even when
    // optionalFieldIds does not list it.
    boolean onFirstPage = false;
    // The page is decided by membership in firstPageFieldIds alone.
    for (Integer id : design.firstPageFieldIds) {
      if (fieldId == id.intValue()) {
        onFirstPage = true;
        break;
      }
    }
    boolean stillPending = false;
    if (onFirstPage) {
      for (Integer pageId : design.firstPageFieldIds) {
        int value = pageId;
        for (Integer pendingId : design.customQuestionIndexes) {
          if (value == pendingId.intValue()) {
            stillPending = true;
          }
        }
      }
    } else {
      for (Integer pageId : design.optionalFieldIds) {
        int value = pageId;
        for (Integer pendingId : design.customQuestionIndexes) {
          if (value == pendingId.intValue()) {
            stillPending = true;
          }
        }
      }
    }
    // The submit state is refreshed only once no id of the field's page remains in
    // customQuestionIndexes. Fields pending on the other page do not block it.
    if (!stillPending) {
      design.enableButtons();
    }
  }

  /**
   * Shows a page from its number as a string and highlights the dot one below it, so "2" shows
   * page 2 and marks dot index 1. Unlike showPage alone, it also sets the title. Only "1" to "4"
   * are expected, since other text leaves index empty and highlightPage cannot parse it.
   */
  private void setCurrentPage(String page) {
    String index = "";
    if (page.equalsIgnoreCase("1")) {
      index = "0";
      nextButton.setText(getString(R.string.next_button));
      pageTitleView.setText(getString(R.string.page_title_1));
    } else if (page.equalsIgnoreCase("2")) {
      index = "1";
      pageTitleView.setText(getString(R.string.page_title_2));
    } else if (page.equalsIgnoreCase("3")) {
      index = "2";
      pageTitleView.setText(getString(R.string.page_title_3));
    } else if (page.equalsIgnoreCase("4")) {
      index = "3";
      pageTitleView.setText(getString(R.string.page_title_4));
    }
    showPage(Integer.parseInt(page));
    highlightPage(index);

  }

  /**
   * Clears isProcessing and always returns false.
   */
  static boolean resetProcessing(SignUpActivityDesign1 design) {
    design.isProcessing = false;
    return false;
  }

  /**
   * Loads up to three asset fonts named by string resources: primary for the title and buttons,
   * secondary for inputs and labels, and, with OLO on, a header font for the title and buttons.
   * Each asset is opened and closed first to confirm it exists, and any failure is printed and
   * leaves that group on the default font.
   */
  private void applyFonts() {
    String headerFontName = getResources().getString(R.string.header_font);
    primaryFontName = getResources().getString(R.string.primary_font);
    String secondaryFontName = getResources().getString(R.string.secondary_font);

    AssetManager assetManager = getResources().getAssets();

    if (!TextUtils.isEmpty(primaryFontName)) {
      try {
        inputStream = assetManager.open(primaryFontName);
        if (inputStream != null) {
          inputStream.close();
          primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFontName);
          if (isOloEnabled) {
            titleTextView.setTypeface(headerTypeface);
          } else {
            titleTextView.setTypeface(primaryTypeface);
          }
          titleTextView.setTypeface(primaryTypeface);
          nextButton.setTypeface(primaryTypeface);
          plasticNextButton.setTypeface(primaryTypeface);
          registerButton.setTypeface(primaryTypeface);
          skipButton.setTypeface(primaryTypeface);
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }

    // The secondary font covers the inputs, pickers, privacy labels and every tv_ error label
    // found in initViews.
    if (!TextUtils.isEmpty(secondaryFontName)) {
      try {
        secondaryFontStream = assetManager.open(secondaryFontName);
        if (secondaryFontStream != null) {
          secondaryFontStream.close();
          secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFontName);

          confirmLabel.setTypeface(secondaryTypeface);
          birthdayLabel.setTypeface(secondaryTypeface);
          cardNumberPrivacyButton.setTypeface(secondaryTypeface);
          cancelButton.setTypeface(secondaryTypeface);

          emailLabel.setTypeface(secondaryTypeface);
          firstNameInput.setTypeface(secondaryTypeface);
          lastNameInput.setTypeface(secondaryTypeface);
          addressInput.setTypeface(secondaryTypeface);
          phoneInput.setTypeface(secondaryTypeface);
          cityInput.setTypeface(secondaryTypeface);

          mobilePhoneInput.setTypeface(secondaryTypeface);
          headerText.setTypeface(secondaryTypeface);
          dateOfBirthView.setTypeface(secondaryTypeface);
          anniversaryDateView.setTypeface(secondaryTypeface);
          stateProvinceView.setTypeface(secondaryTypeface);
          countryView.setTypeface(secondaryTypeface);
          companyNameInput.setTypeface(secondaryTypeface);
          address1Input.setTypeface(secondaryTypeface);
          address2Input.setTypeface(secondaryTypeface);
          cityInput2.setTypeface(secondaryTypeface);
          ageInput.setTypeface(secondaryTypeface);
          passwordHintQuestionView.setTypeface(secondaryTypeface);
          favoriteStoreView2.setTypeface(secondaryTypeface);
          passwordHintAnswerInput.setTypeface(secondaryTypeface);

          customerNumberInput.setTypeface(secondaryTypeface);
          cardNumberEditText.setTypeface(secondaryTypeface);
          optInCheckBox.setTypeface(secondaryTypeface);

          emailEditText.setTypeface(secondaryTypeface);
          focusedInput.setTypeface(secondaryTypeface);
          passwordInput.setTypeface(secondaryTypeface);
          confirmPasswordInput.setTypeface(secondaryTypeface);
          bottomButton.setTypeface(secondaryTypeface);
          pageTitleView.setTypeface(secondaryTypeface);

          perksLabel.setTypeface(secondaryTypeface);
          salutationLabel.setTypeface(secondaryTypeface);
          firstNameLabel.setTypeface(secondaryTypeface);
          footerView.setTypeface(secondaryTypeface);
          emailLabel2.setTypeface(secondaryTypeface);
          phoneErrorLabel.setTypeface(secondaryTypeface);
          errorHintView.setTypeface(secondaryTypeface);

          headerTextView.setTypeface(secondaryTypeface);
          dateOfBirthLabel.setTypeface(secondaryTypeface);
          anniversaryDateLabel.setTypeface(secondaryTypeface);
          companyNameLabel.setTypeface(secondaryTypeface);
          address1Label.setTypeface(secondaryTypeface);
          address2Label.setTypeface(secondaryTypeface);
          cityLabel.setTypeface(secondaryTypeface);
          stateProvinceLabel.setTypeface(secondaryTypeface);
          favoriteStoreView.setTypeface(secondaryTypeface);
          countryLabel.setTypeface(secondaryTypeface);

          amountTextView.setTypeface(secondaryTypeface);
          passwordHintQuestionLabel.setTypeface(secondaryTypeface);
          helpTextView.setTypeface(secondaryTypeface);
          counterTextView.setTypeface(secondaryTypeface);
          favoriteStoreLabel.setTypeface(secondaryTypeface);
          addressLabel.setTypeface(secondaryTypeface);
          cityLabel2.setTypeface(secondaryTypeface);
          passwordLabel.setTypeface(secondaryTypeface);
          conformPasswordLabel.setTypeface(secondaryTypeface);

        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }

    // Runs after the primary block, so with OLO on the header font wins on the title and the four
    // buttons, and the card-skip text takes the label colour.
    if (isOloEnabled && !TextUtils.isEmpty(headerFontName)) {
      try {
        fileStream = assetManager.open(headerFontName);
        if (fileStream != null) {
          fileStream.close();
          headerTypeface = Typeface.createFromAsset(getAssets(), headerFontName);
          titleTextView.setTypeface(headerTypeface);
          nextButton.setTypeface(headerTypeface);
          plasticNextButton.setTypeface(headerTypeface);
          registerButton.setTypeface(headerTypeface);
          skipButton.setTypeface(headerTypeface);
          cancelButton.setTextColor(ContextCompat.getColor(this, R.color.label_text_color));
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

  /**
   * Hides the keyboard for whichever view holds focus; with no focused view, nothing happens.
   */
  static void hideKeyboard(SignUpActivityDesign1 design) {
    View currentFocus = design.getCurrentFocus();
    if (currentFocus != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) design.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null) {
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  /**
   * Shows the first-page fields (required ones flagged true), highlights any first-page errors and
   * hides every second-page field, so the shared layout shows page 1 only.
   */
  private void showSignUpFields() {

    AppUtil.signUpDisplayFields(SignUpActivityDesign1.this, R.string.signup_required_fields_firstpage, true);
    AppUtil.signUpDisplayFields(SignUpActivityDesign1.this, R.string.signup_optional_fields_firstpage, false);
    if (hasFirstPageErrors) {
      highlightErrors();
    }
    AppUtil.hideFieldsInSignUp(SignUpActivityDesign1.this, R.string.signup_required_fields_secondpage, true);
    AppUtil.hideFieldsInSignUp(SignUpActivityDesign1.this, R.string.signup_optional_fields_secondpage, true);

  }

  /**
   * Builds the list of missing required fields locally. If any are missing, a toast lists them and
   * page 1 opens when one is a first-page field, otherwise page 2. With nothing missing, stale
   * error styling and fieldErrors are cleared and RegisterTask starts; that task reads the form
   * values itself.
   */
  private void validateAndSubmit() {

    // Resetting fromapi makes highlightErrors put the field name before each message.
    AppUtil.saveBoolToPrefs(this, "fromapi", false);

    // The first-page and second-page required names, joined with a comma.
    String cardOrCustomerNumber = firstPageValue + "," + countryCode;
    Map<String, CheckBoxHelper> optins = getOptInMap();

    List<String> phoneFieldsList = getRequiredPhoneFields();
    List<String> optionalFields = new ArrayList<String>();
    optionalFields.add("perks");

    List<String> optionalFieldNames = getOptionalFieldNames();
    List<String> requiredFields = AppUtil.oloSignUpRequiredFields(SignUpActivityDesign1.this, cardOrCustomerNumber, optins,
        phoneFieldsList, optionalFields, optionalFieldNames);

    // Username is not reported as missing when the e-mail serves as the user name.
    if (getResources().getBoolean(R.bool.is_email_as_username_enabled) && requiredFields.contains("Username")) {
      requiredFields.remove("Username");
    }
    
    // Custom questions and the favorite store are checked here, apart from the AppUtil check.
    addMissingCustomFields(requiredFields);
    addMissingFavoriteStore(requiredFields);

    boolean showpageOne = false;
    if (requiredFields.size() > 0) {

      StringBuilder sb = new StringBuilder(getString(R.string.required_fields_text));
      for (String value : requiredFields) {
        sb.append("\n");
        sb.append(value);
        // A missing entry found within the first-page names sends the user to page 1.
        if (firstPageError.contains(value)) {
          showpageOne = true;
        }

      }
      String currentPage = "2";
      if (showpageOne) {
        currentPage = "1";
      }
      setCurrentPage(currentPage);
      AppUtil.showToast(SignUpActivityDesign1.this, sb.toString(), true);
      return;
    }
    // Before a new attempt, every field still marked with a server error gets the plain background
    // and its label hidden, and both page error flags are reset, so errors from the last attempt
    // do not linger.
    if (fieldErrors != null) {

      for (Map.Entry<String, String> entry : fieldErrors.entrySet()) {
        String key = entry.getKey();
        String labelId = "tv_" + key;
        int id = getResources().getIdentifier(labelId, "id", getPackageName());
        View view = findViewById(getResources().getIdentifier(key, "id", getPackageName()));
        TextView label = (TextView) findViewById(id);

        if (view != null && label != null) {
          view.setBackgroundResource(R.drawable.input_field_bg_design1);
          label.setVisibility(View.GONE);
        }

      }
      fieldErrors.clear();
      hasFirstPageErrors = false;
      hasSecondPageErrors = false;

    }

    // RegisterTask builds the user and account fields in its onPreExecute.
    currentTask = new RegisterTask().execute();
  }

  /**
   * An empty phone passes. Otherwise the error text goes to the tv_phone label and the field is
   * painted as an error.
   */
  private boolean validatePhoneNumber() {
    boolean number = true;
    String phone = phoneInput.getText().toString();
    if (TextUtils.isEmpty(phone)) {
      return number;
    }
    String phoneNumber = phone.replaceAll("[^0-9]", "");
    // The length must equal phoneDigit exactly, so longer numbers fail too. "(555) 123-4567"
    // strips to "5551234567", which is 10 digits. phoneDigit is unboxed here, so it must be
    // set before this runs.
    if (phoneNumber.length() != phoneDigit) {
      number = false;
      String message = getResources().getString(R.string.phonenumber_too_short);
      phoneErrorLabel.setText(message);
      phoneErrorLabel.setVisibility(View.VISIBLE);
      phoneInput.setBackgroundResource(R.drawable.input_field_error_bg_design1);
      phoneInput.setTextColor(getResources().getColor(R.color.high_contrast_color));
      phoneInput.setTypeface(secondaryTypeface);
    }
    return number;
  }

  /**
   * Mirrors validatePhoneNumber for the mobile number. Its error goes to the tv_mobilePhone label,
   * kept in headerTextView.
   */
  private boolean validateMobileNumber() {
    boolean number = true;
    String mobilenumber = mobilePhoneInput.getText().toString();
    if (TextUtils.isEmpty(mobilenumber)) {
      return number;
    }
    String mobilePhoneNumber = mobilenumber.replaceAll("[^0-9]", "");
    if (mobilePhoneNumber.length() != phoneDigit) {
      number = false;

      String mobileErrorMessage = getResources().getString(R.string.mobilephone_too_short);
      headerTextView.setText(mobileErrorMessage);
      headerTextView.setVisibility(View.VISIBLE);
      mobilePhoneInput.setBackgroundResource(R.drawable.input_field_error_bg_design1);
      mobilePhoneInput.setTextColor(getResources().getColor(R.color.high_contrast_color));
      mobilePhoneInput.setTypeface(secondaryTypeface);
    }
    return number;
  }

  /**
   * Reads every sign-up field into a UserFields. Dates are parsed as MM-dd-yyyy, the format the
   * wheel pickers write; text that fails to parse is printed and sent as null. Phone fields go
   * through AppUtil.getPhoneValue.
   */
  private UserFields buildUserFields() {
    UserFields userFields = new UserFields();
    userFields.setOptIn(optInCheckBox.isChecked() ? Boolean.valueOf(true) : Boolean.valueOf(false));

    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
    String dob = AppUtil.getTextValue(this, R.id.dateOfBirth);
    java.sql.Date dateOfBirth = null;
    Date utilDate = null;
    if (!TextUtils.isEmpty(dob)) {
      try {
        utilDate = dateFormat.parse(dob);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    if (utilDate != null) {
      dateOfBirth = new java.sql.Date(utilDate.getTime());
    }

    dateFormat = new SimpleDateFormat("MM-dd-yyyy");
    dob = AppUtil.getTextValue(this, R.id.anniversaryDate);
    java.sql.Date anniversaryDate = null;
    utilDate = null;
    if (!TextUtils.isEmpty(dob)) {
      try {
        utilDate = dateFormat.parse(dob);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    if (utilDate != null) {
      anniversaryDate = new java.sql.Date(utilDate.getTime());
    }

    userFields.setSalutation(AppUtil.getTextValue(this, R.id.salutation));
    userFields.setStateProvince(AppUtil.getTextValue(this, R.id.stateProvince));
    userFields.setCountry(AppUtil.getTextValue(this, R.id.country));
    userFields.setPasswordHintQuestion(AppUtil.getTextValue(this, R.id.passwordHintQuestion));
    userFields.setFirstName(AppUtil.getEditTextValue(this, R.id.firstName));
    userFields.setLastName(AppUtil.getEditTextValue(this, R.id.lastName));
    userFields.setEmail(AppUtil.getEditTextValue(this, R.id.email));
    userFields.setPhone(AppUtil.getPhoneValue(this, R.id.phone));
    userFields.setFax(AppUtil.getPhoneValue(this, R.id.fax));
    userFields.setMobilePhone(AppUtil.getPhoneValue(this, R.id.mobilePhone));
    userFields.setCompanyName(AppUtil.getEditTextValue(this, R.id.companyName));
    userFields.setAddress1(AppUtil.getEditTextValue(this, R.id.address1));
    userFields.setAddress2(AppUtil.getEditTextValue(this, R.id.address2));
    userFields.setCity(AppUtil.getEditTextValue(this, R.id.city));
    userFields.setPostalCode(AppUtil.getEditTextValue(this, R.id.postalCode));
    // The user name is the e-mail when the e-mail serves as the user name or the user-name input
    // is empty.
    int userNameId = R.id.username;
    if (getResources().getBoolean(R.bool.is_email_as_username_enabled)
        || TextUtils.isEmpty(AppUtil.getEditTextValue(this, userNameId))) {
      userNameId = R.id.email;
    }
    userFields.setUsername(AppUtil.getEditTextValue(this, userNameId));
    userFields.setPassword(AppUtil.getEditTextValue(this, R.id.password));
    userFields.setPasswordHintAnswer(AppUtil.getEditTextValue(this, R.id.passwordHintAnswer));

    // When only the birth month is asked for, the month name is mapped to a fixed date.
    if(birthMonthEnabled){

    String temp = AppUtil.getTextValue(this, R.id.dateOfBirth);
    if (temp == null) {
    userFields.setDateOfBirth(null);
    } else {
    // Each month name maps to the last day of the month before it, so January gives 1923-12-31 and
    // December gives 1924-11-30. 1924 is a leap year, so March maps to 1924-02-29. Only the twelve
    // English month names are matched. Any other text leaves dobDateString holding whatever value
    // it had before; while it holds none (a full birthday filled in from Facebook), the date read
    // above is sent.
    if (temp.equals("January")) {
    dobDateString = "1923-12-31";
    } else if (temp.equals("February")) {
    dobDateString = "1924-01-31";
    } else if (temp.equals("March")) {
    dobDateString = "1924-02-29";
    } else if (temp.equals("April")) {
    dobDateString = "1924-03-31";
    } else if (temp.equals("May")) {
    dobDateString = "1924-04-30";
    } else if (temp.equals("June")) {
    dobDateString = "1924-05-31";
    } else if (temp.equals("July")) {
    dobDateString = "1924-06-30";
    } else if (temp.equals("August")) {
    dobDateString = "1924-07-31";
    } else if (temp.equals("September")) {
    dobDateString = "1924-08-31";
    } else if (temp.equals("October")) {
    dobDateString = "1924-09-30";
    } else if (temp.equals("November")) {
    dobDateString = "1924-10-31";
    } else if (temp.equals("December")) {
    dobDateString = "1924-11-30";
    }

    SimpleDateFormat dateFormatHere = new SimpleDateFormat("yyyy-MM-dd");
    java.util.Date utilDateHere = null;
    try {
    if (dobDateString != null) {
    utilDateHere = dateFormatHere.parse(dobDateString);
    }
    } catch (ParseException e) {
    e.printStackTrace();
    }
    java.sql.Date dob2 = utilDateHere != null ? new java.sql.Date(utilDateHere.getTime()) : dateOfBirth;
    userFields.setDateOfBirth(dob2);
    }
    }else{
    userFields.setDateOfBirth(dateOfBirth);
    }

    userFields.setAnniversaryDate(anniversaryDate);

    // For each of the six question ids found on screen, an entry question sends its text and a
    // selection question the code whose label matches the shown text. A selection with empty text
    // or no stored values sends null. Text matching no label keeps the value from
    // AppUtil.getTextEntryWithDummyFirstEntry, and questions not on screen are not set.
    if (enrollmentConfig != null) {

      String selectedCount = "";
      for (int i = 0; i < 6; i++) {
        View customQView = findViewById(CUSTOM_QUESTION_IDS[i]);
        if (customQView != null) {
          if (customQView instanceof EditText) {
            selectedCount = AppUtil.getEditTextValue(this, CUSTOM_QUESTION_IDS[i]);
          } else if (customQView instanceof TextView) {
            selectedCount = AppUtil.getTextEntryWithDummyFirstEntry(this, CUSTOM_QUESTION_IDS[i]);
            final String selection = ((TextView) customQView).getText().toString();
            if (!TextUtils.isEmpty(selection)) {
              EnrollmentConfigSelectionFieldValues[] entry = customQuestionValues.get(CUSTOM_QUESTION_IDS[i]);

              if (entry != null) {
                for (EnrollmentConfigSelectionFieldValues customQ : entry) {
                  if (selection.equalsIgnoreCase(customQ.getLabel())) {
                    selectedCount = customQ.getCode();
                    break;
                  }
                }
              } else {
                selectedCount = null;
              }
            } else {
              selectedCount = null;
            }

          }
          // Answers are numbered from 1, matching custom1 to custom6.
          userFields.setCustomQuestion(selectedCount, i+1);
        }

      }

    }
    return userFields;
  }

  /**
   * Phone-type field names passed to the AppUtil required-field and unique-field helpers; a new
   * list is built on each call.
   */
  private static List<String> getRequiredPhoneFields() {
    List<String> list = new ArrayList<String>();
    list.add("phone");
    list.add("fax");
    list.add("mobilePhone");
    return list;
  }

  /**
   * Names of fields filled from pickers rather than typed, passed to the same helpers; a new list
   * is built on each call.
   */
  private static List<String> getOptionalFieldNames() {
    List<String> list = new ArrayList<String>();
    list.add("salutation");
    list.add("stateProvince");
    list.add("passwordHintQuestion");
    list.add("country");
    list.add("dateOfBirth");
    list.add("anniversaryDate");
    list.add("favoriteStore");
    return list;
  }

  /**
   * user name and password go along only when the user-name input has text. The card e-mail input
   * is sent as the printed card number, with the registration code. The task starts only when the
   * card e-mail is non-empty; otherwise a toast asks for a valid entry.
   */
  static void submitGuestAuthentication(SignUpActivityDesign1 design) {
    GuestAuthenticationFields fields = new GuestAuthenticationFields();
    if (design.cardNumberEditText.getText().toString().trim().length() > 0) {
      fields.setUsername(AppUtil.getEditTextValue(design, R.id.username));
      fields.setPassword(AppUtil.getEditTextValue(design, R.id.password));
    }
    fields.setPrintedCardNumber(AppUtil.getEditTextValue(design, R.id.printedCardNumber));
    fields.setRegistrationCode(AppUtil.getEditTextValue(design, R.id.registrationCode));
    if (design.emailEditText.getText().toString().trim().length() > 0) {
      design.currentTask = design.new GuestAuthenticationTask(fields).execute();
      return;
    }
    AppUtil.showToast(design, design.getString(R.string.valid_edit_text_required), false);
  }

  /**
   * Maps the opt-in field name to its CheckBoxHelper for the AppUtil field checks; a new map is
   * built on each call.
   */
  private Map<String, CheckBoxHelper> getOptInMap() {
    Map<String, CheckBoxHelper> map = new HashMap<String, CheckBoxHelper>();
    map.put("optIn", optInHelper);
    return map;
  }
    TextView messageLabel;
    TextView detailLabel;
    InputStream firstInputStream;
    InputStream secondInputStream;
    InputStream thirdInputStream;
    private String errorText;
    String errorMessage;

    /**
     * Turns fieldErrors into on-screen errors. Each key is a field id and, with tv_ prepended, the
     * id of its label. The message comes from a string resource named by the value, falling back
     * to uniqueness_other. Marked fields go into customQuestionIndexes and customAnswers, and
     * clearErrorHighlights then resets the fields that have no error.
     */
    private void highlightErrors() {
        // Both lists are rebuilt from scratch, so only the current errors are pending.
        customQuestionIndexes.clear();
        customAnswers.clear();
        if (fieldErrors.size() > 0) {
            boolean bool=false;
            for (Map.Entry<String, String> eachValue : fieldErrors.entrySet()) {

                String key = eachValue.getKey();
                String value = eachValue.getValue();
                int errorTextId = getResources().getIdentifier("tv_" + key, "id", getPackageName());
                int fieldId = getResources().getIdentifier(key, "id", getPackageName());
                View errorLabel = findViewById(errorTextId);
                View fieldView2=findViewById(fieldId);
                // The perks list has no label, so its error is shown as a toast from a string
                // named key_value, such as perks_invalid, and no field is marked.
                if(fieldView2 instanceof RewardsListView){
                    int messageId = getResources().getIdentifier(key + "_" + value, "string", getPackageName());
                    if (messageId == 0) {
                        messageId = R.string.uniqueness_other;
                    }
                    AppUtil.showToast(this, getString(messageId), false);
                    continue;
                }
                if (errorLabel instanceof TextView) {

                    int messageId = getResources().getIdentifier(value, "string", getPackageName());
                    if (messageId == 0) {
                        messageId = R.string.uniqueness_other;
                    }
                    View fieldView = findViewById(fieldId);
                    TextView errorLabel2 = (TextView) findViewById(errorTextId);
                    if(fieldView != null && errorLabel2 != null){
                        fieldView.setBackgroundResource(R.drawable.input_field_error_bg_design1);
                        errorLabel2.setVisibility(View.VISIBLE);

                        // The key is reshaped for display: email becomes Email and mobilePhone
                        // becomes Mobilephone. A message that already contains that word is used
                        // alone. Birth and anniversary dates get invalid_anniversary. Any other
                        // message gets the key in front of it, unless fromapi is set.
                        key = key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase();
                        fromApi = AppUtil.getBoolToPrefs(getApplicationContext(), "fromapi");
                        errorText = (fromApi) ? getString(messageId) : key + " " +getString(messageId);
                        if (getString(messageId).toLowerCase().contains(key.toLowerCase())) {
                            errorMessage = getString(messageId);
                        } else if(key.toLowerCase().equalsIgnoreCase("Anniversarydate") || key.toLowerCase().equalsIgnoreCase("dateOfBirth")){
                            errorMessage = getResources().getString(R.string.invalid_anniversary);
                        }else {
                            errorMessage = errorText;
                        }
                        errorLabel2.setText(errorMessage);
                        bool=true;
                    }

                    // EditText is tested first because it is also a TextView; either way the field
                    // is recorded as pending and coloured.
                    if (fieldView instanceof EditText) {
                        customQuestionIndexes.add(fieldId);
                        customAnswers.add(key);
                        EditText errorField2 = (EditText) fieldView;
                        errorField2.setTextColor(getResources().getColor(R.color.high_contrast_color));
                        errorField2.setTypeface(secondaryTypeface);
                        bool=true;
                    } else if (fieldView instanceof TextView) {
                        customQuestionIndexes.add(fieldId);
                        customAnswers.add(key);
                        TextView errorField2 = (TextView) fieldView;
                        errorField2.setTextColor(getResources().getColor(R.color.high_contrast_color));
                        errorField2.setTypeface(secondaryTypeface);
                        bool=true;
                    }
                }
            }
            // Once any field is marked, both navigation buttons are disabled until
            // removePendingField finds that page's errors gone.
            if (bool) {
                nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_low_contrast_color_bg));
                nextButton.setEnabled(false);
                bottomButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_low_contrast_color_bg));
                bottomButton.setEnabled(false);
            }
            clearErrorHighlights();
        }
    }

    /**
     * Resets the colour, font and background of each EditText whose name is in firstPageFieldNames
     * (both pages' names) or in optionalFields and has no entry in customAnswers. The comparison
     * ignores case, because customAnswers holds reshaped names such as Email.
     */
    private void clearErrorHighlights() {
        List<String> defaultFields = new ArrayList<>();
        for (String requiredField : firstPageFieldNames) {
            boolean remove = true;
            for (String errorField : customAnswers) {
                if (errorField.equalsIgnoreCase(requiredField)) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                defaultFields.add(requiredField);
            }
        }
        for (String fieldName : optionalFields) {
            boolean remove = true;
            for (String errorField : customAnswers) {

                if (errorField.equalsIgnoreCase(fieldName)) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                defaultFields.add(fieldName);
            }
        }
        for (String fieldName : defaultFields) {

            int resourceId = getResources().getIdentifier(fieldName, "id", getPackageName());
            if (resourceId > 0) {
                TextView fieldView = (TextView) findViewById(resourceId);
                if (fieldView instanceof EditText) {
                    EditText field = (EditText) fieldView;
                    field.setTextColor(getResources().getColor(R.color.secondary_color));
                    field.setTypeface(secondaryTypeface);

                    fieldView.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                }
            }
        }
    }

    /**
     * Re-enables both navigation buttons with the primary background. removePendingField calls it
     * once no field of a page is still pending.
     */
    private void enableButtons() {
        nextButton.setEnabled(true);
        nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_primary_color_bg));
        bottomButton.setEnabled(true);
        bottomButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_primary_color_bg));
    }

    /**
     * Registers a layout listener that is never removed, so it runs after each layout pass. It
     * decides whether the form overflows the scroll view and saves that in the scroll preference
     * read by showPage. Overflowing pages 1 and 2 use the bottom button; fitting pages use the
     * next button, and pages 3 and 4 hide both.
     */
    public void checkScrollable() {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                int scrollViewHeight = scrollView.getMeasuredHeight();
                int viewHeight = scrollView.getChildAt(0).getHeight();
                int linearLayoutive= ((LinearLayout) findViewById(R.id.fieldParentLay)).getHeight();
                int scroll= scrollView.getHeight();
                int top= scrollView.getPaddingTop();
                int bottom= scrollView.getPaddingBottom();

                // A 1600 px form in a 1400 px view gives 1400 − 1600 = −200, which counts as
                // scrollable, and so do equal heights.
                if (scrollViewHeight - viewHeight <= 0) { // if (Scrollable)
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "scroll", true);
                    if(currentStep == 1){
                        updateButtonState(SignUpActivityDesign1.this, R.string.signup_required_fields_firstpage, true);
                        // With no required first-page fields, the bottom button is also given the
                        // primary background.
                        if(firstPageValue.equals("")) {
                            bottomButton.setVisibility(View.VISIBLE);
                            bottomButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.GONE);
                        }else{
                            bottomButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.GONE);
                        }
                    } else if(currentStep == 2){
                        updateButtonState(SignUpActivityDesign1.this, R.string.signup_required_fields_secondpage, true);
                        if (countryCode.equals("")) {
                            bottomButton.setVisibility(View.VISIBLE);
                            bottomButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            bottomButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.GONE);
                        }
                    }

                } else { // if (!Scrollable)
                    // Not scrollable: the next button at the end of the fields is used instead of
                    // the bottom button.
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "scroll", false);
                    if(currentStep == 1){
                        if(firstPageValue.equals("")) {
                            bottomButton.setVisibility(View.GONE);
                            nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.VISIBLE);
                        }else {
                            bottomButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    } else if(currentStep == 2){
                        if (countryCode.equals("")) {
                            bottomButton.setVisibility(View.GONE);
                            nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            bottomButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    }else if(currentStep == 3 || currentStep == 4 ) {
                        nextButton.setVisibility(View.GONE);
                        bottomButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Opens a wheel date sheet and writes the picked date into the anniversary field as
     * MM-dd-yyyy, the format buildUserFields parses.
     */
    public void clickBottomSheetAnniversaryDate() {
          DateBottomSheet dateFragment = new DateBottomSheet();
          dateFragment.setOnApplyListener(new DateBottomSheet.ApplyListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public final void OnApplyListener (WheelDatePicker wheelDatePicker,int selectedDay, int selectedMonth, int selectedYear, int currentDay, int currentMonth, int currentYear, boolean isDateSelected) {
                String selectedDate = String.format("Selected date changed ! %02d.%02d.%04d -> %02d.%02d.%04d",
                        selectedDay, selectedMonth, selectedYear,
                        currentDay, currentMonth, currentYear);

                Calendar cal;
                SimpleDateFormat dateFormat;
                // The wheel month is taken as 1-based, so day 5 of month 3 in 1990 gives
                // 03-05-1990. Applying without a selection writes today's date.
                if (isDateSelected) {
                    cal = Calendar.getInstance();
                    cal.set(currentYear, currentMonth - 1, currentDay);
                    dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                } else {
                    cal = Calendar.getInstance();
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                }

                String dateOfBirth = dateFormat.format(cal.getTime());
                anniversaryDateView.setText(dateOfBirth);

                }
            });
        dateFragment.show(this);
        dateFragment.updateTitle("Select Anniversary date");
    }

    /**
     * Same as the anniversary picker, but it writes into the birth date field.
     */
    public void clickBottomSheetDate() {
        DateBottomSheet dateFragment = new DateBottomSheet();
        dateFragment.setOnApplyListener(new DateBottomSheet.ApplyListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public final void OnApplyListener(WheelDatePicker wheelDatePicker, int selectedDay, int selectedMonth, int selectedYear, int currentDay, int currentMonth, int currentYear, boolean isDateSelected) {
                String selectedDate = String.format("Selected date changed ! %02d.%02d.%04d -> %02d.%02d.%04d",
                        selectedDay, selectedMonth, selectedYear,
                        currentDay, currentMonth, currentYear);
                Calendar cal;
                SimpleDateFormat dateFormat;
                if (isDateSelected) {
                    cal = Calendar.getInstance();
                    cal.set(currentYear, currentMonth - 1, currentDay);
                    dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                } else {
                    cal = Calendar.getInstance();
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                }
                String dateOfBirth = dateFormat.format(cal.getTime());
                dateOfBirthView.setText(dateOfBirth);
            }
        });
        dateFragment.show(this);
        dateFragment.updateTitle("CHOOSE D.O.B");
    }

    /**
     * Maps field names to their date picker helpers; a new map is built on each call.
     */
    protected Map<String, DatePickerHelper> getDateFields() {
        Map<String, DatePickerHelper> datePickerFields = new HashMap<>();
        datePickerFields.put("dateOfBirth", dateOfBirthPicker);
        datePickerFields.put("anniversaryDate_edittext", anniversaryDatePicker);
        return datePickerFields;
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Reads the display size in pixels into screenWidth and screenHeight. onCreate calls it before
     * initViews, which derives every spacing unit from these values.
     */
    protected void initializeActivityDefaults() {
        // Obtain display screen information
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        assert windowManager != null;
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Walks the flow backwards: the password page goes to the existing-card page or page 2, the
     * existing-card page to page 2, and page 2 to page 1. The screen closes from page 1, or from
     * page 2 when there is no first page. Any case not handled above falls through to page 1.
     */
    @Override
    public void onBackPressed() {
        if (currentStep == 4) {
            // True without the Add card extra when dobEnabled is on or both flags are off; those
            // flows include page 3.
            if ((dobEnabled && anniversaryEnabled && !addCardExtra) || (!dobEnabled && !anniversaryEnabled && !addCardExtra) || (dobEnabled && !addCardExtra)) {
                showPage(3);
                pageTitleView.setText(getResources().getString(R.string.page_title_3));
                // The page-3 dot is index 2 when pages 1 and 2 both exist, otherwise index 1.
                if (fieldErrors2.contains("2") && fieldErrors2.contains("1")) {
                    highlightPage("2");
                } else {
                    highlightPage("1");
                }
                return;
            } else if (!TextUtils.isEmpty(optionalFieldNames)) {
                showPage(2);
                pageTitleView.setText(getResources().getString(R.string.page_title_2));
                highlightPage("1");
                return;
            }
        }

        else if (currentStep == 3) {
            // With a first page, page 2 is the second dot, index 1.
            if (!TextUtils.isEmpty(optionalFieldNames) && !TextUtils.isEmpty(firstPageError)) {
                showPage(2);
                pageTitleView.setText(getResources().getString(R.string.page_title_2));
                highlightPage("1");
                return;
            } else if (!TextUtils.isEmpty(optionalFieldNames) && TextUtils.isEmpty(firstPageError)) {
                showPage(2);
                pageTitleView.setText(getResources().getString(R.string.page_title_2));
                highlightPage("0");
                return;
            }
        } else if (currentStep == 2) {
            // With no first page, page 2 is where the flow starts, so back leaves the screen.
            if(TextUtils.isEmpty(firstPageError)) {
                super.onBackPressed();
                return;
            }
        }

        // Page 2 with a first page goes back to page 1, and an unhandled step 3 or 4 does the
        // same.
        if (currentStep == 2) {
            showPage(1);
            pageTitleView.setText(getResources().getString(R.string.page_title_1));
            highlightPage("0");
        } else if (currentStep != 3 && currentStep != 4) {
            super.onBackPressed();
        } else {
            showPage(1);
            pageTitleView.setText(getResources().getString(R.string.page_title_1));
            highlightPage("0");
        }
    }

     @Override
    public void onClick(View view) {
        boolean showNext = true;
        int viewId = view.getId();

        if (viewId == R.id.nextTextView || viewId == R.id.nextTextView_new) {

            // Format validation
            if (phoneDigit != null && phoneDigit == 8) {
                // This check also requires the resource text to be neither "14" nor empty.
                if (!getResources().getString(R.string.NumberOfDigitsForPhone).equals("14") && !TextUtils.isEmpty(getResources().getString(R.string.NumberOfDigitsForPhone))) {
                    if (currentStep == 1) {
                        if (firstPageError.contains("phone") && firstPageError.contains("mobilePhone")) {
                            if ((!validateMobileNumber()) && (!validatePhoneNumber())) {
                                showNext = false;
                            } else if (!validateMobileNumber()) {
                                showNext = false;
                            } else if (!validatePhoneNumber()){
                                showNext = false;
                            }
                        } else if (firstPageError.contains("phone") && phoneInput != null) {
                            if (!validatePhoneNumber()) {
                                showNext = false;
                            }
                        } else if (firstPageError.contains("mobilePhone") && mobilePhoneInput != null) {
                            if (!validateMobileNumber()) {
                                showNext = false;
                            }
                        }
                    } else if (currentStep == 2) {
                        if (optionalFieldNames.contains("phone") && optionalFieldNames.contains("mobilePhone")) {
                            if ((!validateMobileNumber()) && (!validatePhoneNumber())) {
                                showNext = false;
                            } else if (!validateMobileNumber()) {
                                showNext = false;
                            } else if (!validatePhoneNumber()){
                                showNext = false;
                            }
                        } else if (optionalFieldNames.contains("phone") && phoneInput != null) {
                            if (!validatePhoneNumber()) {
                                showNext = false;
                            }
                        } else if (optionalFieldNames.contains("mobilePhone") && mobilePhoneInput != null) {
                            if (!validateMobileNumber()) {
                                showNext = false;
                            }

                        }
                    }
                }
            }

            // Leaving page 1 highlights the second dot, index 1.
            if (showNext) {
                if (currentStep == 1) {
                    highlightPage("1");
                    if (!TextUtils.isEmpty(optionalFieldNames)) {
                        showPage(2);
                        pageTitleView.setText(R.string.page_title_2);
                    } else if ((dobEnabled && anniversaryEnabled && !addCardExtra) || (!dobEnabled && !anniversaryEnabled && !addCardExtra) || (dobEnabled && !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !addCardExtra)) {
                        showPage(3);
                        pageTitleView.setText(R.string.page_title_3);
                    } else if (facebookSignUp) {
                        validateAndSubmit();
                    } else {
                        showPage(4);
                        pageTitleView.setText(R.string.page_title_4);
                    }
                    return;
                } else if (currentStep == 2) {
                    // Leaving page 2, the next dot is index 2 when page 1 exists, otherwise index
                    // 1.
                    if (!TextUtils.isEmpty(firstPageError)) {
                        highlightPage("2");
                    }
                    else {
                        highlightPage("1");
                    }

                    // The same flag rule as in initViews decides whether the existing-card page
                    // comes next.
                    if ((dobEnabled && anniversaryEnabled && !addCardExtra) || (!dobEnabled && !anniversaryEnabled && !addCardExtra) || (dobEnabled && !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !addCardExtra)) {
                        showPage(3);
                        pageTitleView.setText(R.string.page_title_3);
                    } else if (!facebookSignUp) {
                        showPage(4);
                        pageTitleView.setText(R.string.page_title_4);
                    }

                    // When the next button reads Register, the form is also submitted after the
                    // page switch above.
                    if (nextButton.getText().toString().equalsIgnoreCase("Register")) {
                        validateAndSubmit();
                    }
                    return;
                } else if (currentStep == 3) {
                    // From the existing-card page, the next step is the password page.
                    highlightPage("3");
                    showPage(4);
                    pageTitleView.setText(R.string.page_title_4);
                    return;
                } else if (currentStep == 4) {
                    pageTitleView.setText(R.string.page_title_4);
                    return;
                }
            }
        }
    }
    /**
     * Optional field names of the first (A) and second (B) page, from the optional-field
     * resources.
     */
    private String enabledFieldsA, enabledFieldsB;
    String selectedStoreState;
    ProgressDialog progressDialog16;
    Dialog dialog;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        birthDateBottomSheet = new BottomSheetDialog(this);
        lastLocation = AppUtil.getLocationStoreGroupCode(this);
        maxDistanceText=getResources().getString(R.string.favoritestore_maxdistacne);
        maxLocationsText=getResources().getString(R.string.favoritestore_maxlocations);
        // Both resources must parse as numbers; a value that does not throws here and the screen
        // does not open.
        maxDistance=Double.parseDouble(maxDistanceText);
        maxLocations= Long.parseLong(maxLocationsText);
        customAnswers = new ArrayList<String>();
        customQuestionIndexes = new ArrayList<Integer>();
        firstPageFieldIds = new ArrayList<Integer>();
        optionalFieldIds = new ArrayList<Integer>();
        firstPageFieldNames = new ArrayList<String>();
        optionalFields = new ArrayList<String>();
        stores = new ArrayList<Store>();

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert vi != null;
        // The sign-up layout is inflated and inserted into frameLayout at index 0.
        View v = vi.inflate(R.layout.signup_activity_design1, null, false);
        frameLayout.addView(v, 0);
        btn_drawerIcon.setVisibility(View.GONE);

        // Each page's field names come from a required and an optional string resource.
        firstPageValue = getResources().getString(R.string.signup_required_fields_firstpage);
        enabledFieldsA = getResources().getString(R.string.signup_optional_fields_firstpage);

        birthMonthEnabled = getResources().getBoolean(R.bool.is_birthmonth_enabled);

        // firstPageError holds the first-page required and optional strings concatenated, and it
        // is later searched with contains. firstPageFieldNames gets its comma-separated parts.
        firstPageError=firstPageValue+enabledFieldsA;

        firstPageFieldNames.addAll(Arrays.asList(firstPageError.split(",")));

        //resolving the view ids of the first page fields
        for (String field : firstPageFieldNames) {
            // getIdentifier returns 0 for a name that has no view id, and that 0 stays in the
            // list.
            int id = getResources().getIdentifier(field, "id", getPackageName());
            firstPageFieldIds.add(id);
        }

        // countryCode holds the second-page required field names; checkScrollable tests it for
        // emptiness.
        countryCode = getResources().getString(R.string.signup_required_fields_secondpage);
        enabledFieldsB = getResources().getString(R.string.signup_optional_fields_secondpage);
        optionalFieldNames = countryCode + enabledFieldsB;

        // Second-page names are appended as well, so firstPageFieldNames covers both pages.
        firstPageFieldNames.addAll(Arrays.asList(optionalFieldNames.split(",")));

        for (String field : optionalFieldNames.split(",")) {
            int id = getResources().getIdentifier(field, "id", getPackageName());
            optionalFieldIds.add(id);
        }

        // Show the titleTextView
        titleTextView.setText(getString(R.string.new_register_title));
        titleTextView.setVisibility(View.VISIBLE);

        // loading dialog settings
        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        dialog = AppUtil.showValidSelectionDialog(this);

        // The intent extras ISFB and Add card are read only when the intent carries extras;
        // otherwise both flags stay false.
        dobEnabled=getResources().getBoolean(R.bool.is_plastic_card_enabled);
        anniversaryEnabled=getResources().getBoolean(R.bool.is_reverse_enroll_enabled);
        if(getIntent().getExtras()!=null){
            facebookSignUp = getIntent().getBooleanExtra("ISFB",false);
            addCardExtra = getIntent().getBooleanExtra("Add card",false);
        }

        /**hiding the privacy policy button*/
        privacyPolicyButton.setVisibility(View.GONE);
        // The hidden privacy button keeps its text unchanged by turning off its transformation
        // method.
        privacyPolicyButton.setTransformationMethod(null);

        Toolbar parent =(Toolbar) customTitleView.getParent();
        parent.setContentInsetsAbsolute(0,0);

        if(getActionBar() != null){
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }

        // The from preference picks the title for sign-ups started from the login or the
        // fingerprint screen. The equals call needs that preference to be non-null.
        if ((AppUtil.getStringToPrefs(SignUpActivityDesign1.this,"from")).equals("fromLogin")){
            selectedStoreState = getResources().getString(R.string.signup_with_email_title_design1);
            titleTextView.setText(selectedStoreState);
        }
        else if ((AppUtil.getStringToPrefs(SignUpActivityDesign1.this,"from")).equals("fromFinger")){
            selectedStoreState = getResources().getString(R.string.signup_with_finger_title_design1);
            titleTextView.setText(selectedStoreState);
        }
        titleTextView.setTextSize(30);

        // The queue has to exist before initViews starts tasks, because their completion handlers
        // call executeNextTask, which reads it.
        this.taskQueue = new WorkQueue<>();

        // A JalvivioAPI saved in the instance state is restored into the shared AppUtil.sPxAPI.
        // When none was saved and none is set, a new one is made.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)))
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);

        if (AppUtil.sPxAPI == null) {
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }

        // keep the keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The screen size must be known before initViews computes spacing from it.
        initializeActivityDefaults();

        initViews();

    }

    /**
     * Builds the date dialog for the birth date or the anniversary id through its
     * DatePickerHelper; any other id returns null. The flag passed is false for the birth date and
     * true for the anniversary, and the birth date also forces the keyboard hidden.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Boolean isIdForDateOfBirth = true;
        DatePickerHelper dateTimeHelper = null;

        if (id == R.id.dateOfBirth) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            isIdForDateOfBirth = false;
            dateTimeHelper = dateOfBirthPicker;
        }
        if (id == R.id.anniversaryDate)
            dateTimeHelper = anniversaryDatePicker;

        if (dateTimeHelper != null)
            return dateTimeHelper.makeDatePickerDialog(SignUpActivityDesign1.this, isIdForDateOfBirth);
        else
            return null;
    }

    /**
     * Dismisses the progress dialog if one exists, otherwise the GIF dialog. It then disconnects
     * the location client and calls updateTokenInfo on the shared API.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog16 != null) {
            progressDialog16.dismiss();
        } else if (dialog != null) {
            dialog.dismiss();
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        if (AppUtil.sPxAPI != null) {
            AppUtil.sPxAPI.updateTokenInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Requests an auth grant for one third-party client. With third-party SSO on, it puts the
     * grant into the client's URL template, stores the filled URL against the client's key, and
     * loads it into a new web view registered with MultiThirdPartApiDataHandler under the client
     * id and the template URL.
     */
    private final class ThirdPartySsoTask extends AsyncTask<Void, Void, Object> {
        JSONObject authGrant = null;
        String clientId, clientSecret;
        private String requestAuthGrantUrl;

        ThirdPartySsoTask(String clientId, String clientSecret, String requestAuthGrantUrl) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.requestAuthGrantUrl = requestAuthGrantUrl;

        }

        final private Object fetchAuthGrant() {
            try {
                authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
                runOnUiThread(() -> AppUtil.showToast(SignUpActivityDesign1.this, "getClientID" + clientId, true));
            } catch (Resources.NotFoundException exception1) {
                exception1.printStackTrace();
            } catch (PxException pxExcpn) {
                // A PxException is returned so onPostExecute can show its message; other failures
                // are printed and leave authGrant null.
                return pxExcpn;
            } catch (Exception excpn) {
                excpn.printStackTrace();
            }
            return authGrant;
        }

        @Override
        final protected Object doInBackground(Void... arg) {
            return fetchAuthGrant();
        }

        @Override

        final protected void onCancelled() {

            super.onCancelled();
            currentTask = null;

        }

        @Override

        final protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            currentTask = null;
            // The GIF dialog or the progress dialog is closed, whichever of the two this task
            // showed.
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else if (progressDialog16 != null) {
                progressDialog16.dismiss();
                progressDialog16 = null;
            }
            if (result instanceof PxException) {
                AppUtil.showToast(SignUpActivityDesign1.this, ((PxException) result).getMessage(), false);
            }
            // Only a grant loads the page: after a PxException authGrant is null, and the URL
            // would keep its placeholder.
            if (authGrant != null) {
                // The refresh-token lookup and the key lookup both run before the URL is
                // rewritten, so the key is found by the template URL.
                if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                    PxDatabase pxDB = new PxDatabase(getApplicationContext());
                    pxDB.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                    MultiThirdPartApiDataHandler mtpadataH = MultiThirdPartApiDataHandler.GetInstance();
                    MultiThirdPartyKey mthrdPartyKey = mtpadataH.findMultiThirdPartyKeyByRequestAuthGrantUrl(requestAuthGrantUrl);
                    String mapedKey = null;
                    if (requestAuthGrantUrl != null && authGrant != null) {
                        try {
                            mapedKey = requestAuthGrantUrl;
                            // Every "XXX" in the URL, in any letter case, becomes the grant's
                            // authorizationGrant value. mapedKey keeps the template URL for the
                            // handler map.
                            requestAuthGrantUrl = requestAuthGrantUrl.replaceAll("(?i)".concat("XXX"), authGrant.getString("authorizationGrant"));
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                    // The stored key is updated to the URL with the grant filled in. If the grant
                    // holds no authorizationGrant, it is updated with the template URL unchanged.
                    if (mthrdPartyKey != null) {
                        mtpadataH.updateMultiThirdPartyKey(mthrdPartyKey, requestAuthGrantUrl);
                    }

                    // create the web view for the third party
                    WebView webView = new WebView(getApplicationContext());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.setWebViewClient(new WebViewController());
                    // The controller keeps links inside this web view.
                    webView.loadUrl(requestAuthGrantUrl);
                    // store the api web view here
                    mtpadataH.putMultiThirdPartyApi(clientId, mapedKey, webView);
                }

            }
        }

        @Override

        final protected void onPreExecute() {

            super.onPreExecute();

            // Offline, the task cancels itself before any dialog is shown.
            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {
                AppUtil.showToast(SignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            if (design1Enabled && gifAvailable) {
                dialog.show();
            } else if (progressDialog16 == null) {
                progressDialog16 = AppUtil.showProgressDialog(SignUpActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog16.setCanceledOnTouchOutside(false);
                progressDialog16.setCancelable(false);
                progressDialog16.show();
            }
        }

    }

    /**
     * Keeps each link inside the same web view: it loads the URL there and returns true.
     */
    public class WebViewController extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * Shows the keyboard for the view only if the view accepts focus.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    TextView subtitleTextView;
    TextView messageTextView;
    InputStream gifInputStream;
    TextView stepTextView;
    boolean isPageLoaded = false;


    /**
     * Signs in with the entered card details and branches on the outcome. An unregistered card
     * moves on to the password page, or submits directly for Facebook. A registered one clears the
     * saved card preferences and navigates on. Failures report missing fields, field errors or
     * account status, and SSO, third-party and OLO tasks are chained from a good result.
     */
    private final class GuestAuthenticationTask extends AsyncTask<Void, Void, Object> {

        private final GuestAuthenticationFields guestFields;

        private ProgressDialog progressDialog;
        private String templateCode;

        public GuestAuthenticationTask(final GuestAuthenticationFields guestFields) {

            this.guestFields = guestFields;

            // The user name is cleared whenever a printed card number is present.
            if (!TextUtils.isEmpty(guestFields.getPrintedCardNumber())) {
                guestFields.setUsername(null);
            }

            // The shared API is created here when it is still missing.
            if (AppUtil.sPxAPI == null) {
                AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(SignUpActivityDesign1.this);
            }
        }

        private Object performSignIn() {

            try {
                // A cancelled task returns null without signing in.
                if (!isCancelled())
                    return AppUtil.sPxAPI.signIn(SignUpActivityDesign1.this, templateCode, guestFields, false);

            } catch (Exception e) {

                return e;
            }
            return null;
        }


        @Override
        protected final Object doInBackground(Void... params) {

            return performSignIn();
        }


        @Override
        protected final void onCancelled() {

            super.onCancelled();
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            }else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            currentTask = null;
        }


        @Override
        protected final void onPostExecute(final Object result) {

            super.onPostExecute(result);
            currentTask = null;
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            }else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // role turns 0 when any required auth method asks for a user name.
            int role = 1;
            // The account status is read by position from a comma separated "key":"value" string.
            String accountJson = AppUtil.sPxAPI.returnAccountStatus();
            String status = null;
            String statusName = null;
            if (accountJson != null && !accountJson.equals("")) {
                // Values are picked by position, and the first pair holds the status.
                // INVALID_STATUS takes the value of the second pair and SUCCESS that of the third,
                // each with its quotes removed. "status":"SUCCESS","k":"v","s":"SUSPENDED" gives
                // SUSPENDED.
                statusName = accountJson.split(",")[0].split(":")[1];
                statusName = statusName.replace("\"", "");
                if (statusName.toUpperCase().equals("INVALID_STATUS")) {
                    String ipAddress = accountJson.split(",")[1].split(":")[1];
                    status = ipAddress.replace("\"", "");
                } else if (statusName.toUpperCase().equals("SUCCESS")) {
                    String ipAddress = accountJson.split(",")[2].split(":")[1];
                    status = ipAddress.replace("\"", "");
                }
            }
            // Insufficient auth info: when any method needs a user name, the card is reported as
            // already registered. Otherwise the fields each method needs are shown and the user is
            // told more are required.
            if (result instanceof PxInsufficientAuthInfoException) {
                List<AuthenticationMethod> auths = ((PxInsufficientAuthInfoException) result)
                        .getAuthenticationMethods();
                if (auths != null) {
                    for (AuthenticationMethod m : auths) {
                        if (m.getRequiredFields().contains("username")) {
                            role = 0;
                        } else {
                            AppUtil.signUpdisplayFields(SignUpActivityDesign1.this,
                                    m.getRequiredFields());
                        }
                    }
                }

                if (role == 0) {
                    AppUtil.showToast(
                            SignUpActivityDesign1.this,
                            getString(R.string.already_registered_card), false);
                } else {
                    AppUtil.showToast(
                            SignUpActivityDesign1.this,
                            getString(R.string.more_auth_fields_required), false);
                }
                currentTask = null;
            } else if (result instanceof PxInvalidInputsException) {

                // Server field errors go through handleFieldErrors, which picks the page to show.
                handleFieldErrors(SignUpActivityDesign1.this, ((PxInvalidInputsException) result)
                        .getErrorsByField());
                currentTask = null;

            } else if (result instanceof PxException) {
                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        getResources().getString(
                                R.string.invalid_user_input), false);
            } else if (result instanceof Exception) {

                assert status != null;

                // TERMINATED and SUSPENDED get their own messages, and any other status shows the
                // exception message. Without a status, the text depends on which of the user-name
                // and password inputs are filled.
                if (status != null && !status.equals("")) {
                    switch (status.toUpperCase()) {

                        case "TERMINATED":
                            AppUtil.showToast(SignUpActivityDesign1.this,
                                    "Your account has been terminated", false);
                            break;
                        case "SUSPENDED":
                            AppUtil.showToast(SignUpActivityDesign1.this,
                                    "Your account has been suspended", false);
                            break;
                        default:

                            AppUtil.showToast(SignUpActivityDesign1.this,
                                    ((Exception) result).getMessage(), false);
                            break;
                    }
                } else {
                    if (cardNumberEditText.getText().toString()
                            .length() > 0
                            && passwordInput.getText().toString().length() == 0
                            || cardNumberEditText.getText().toString().length() == 0
                            && passwordInput.getText().toString().length() > 0
                            || cardNumberEditText.getText().toString().length() > 0
                            && cardNumberEditText.getText().toString().length() > 0) {
                        AppUtil.showToast(
                                SignUpActivityDesign1.this,
                                getResources().getString(
                                        R.string.invalid_user_input), false);
                    } else {
                        AppUtil.showToast(SignUpActivityDesign1.this,
                                "No matching guest found", false);
                    }
                }
                currentTask = null;
            } else {

                assert status != null;

                if (status != null && !status.equals("")) {
                    switch (status.toUpperCase()) {
                        case "TERMINATED":

                            AppUtil.showToast(SignUpActivityDesign1.this,
                                    "Your account has been terminated", false);
                            break;
                        case "SUSPENDED":
                            AppUtil.showToast(SignUpActivityDesign1.this,
                                    "Your account has been suspended", false);
                            break;
                    }
                }
                // Any result that is not an exception is taken as the account information; the
                // status toasts above do not stop the flow.
                AccountInformation accountInfo = (AccountInformation) result;
                // A fresh web view is made here, before OloAuthTask can load the OLO page into it.
                webView = new WebView(getApplicationContext());

                savedState = new Bundle();
                final Resources resources = getResources();
                if (resources.getBoolean(R.bool.is_third_party_sso_enabled)) {
                    // Every deduplicated SSO model is first recorded as PROGRESS, using its logged
                    // URL or, when that is empty, its non-logged URL. Only then are the tasks
                    // started for the same deduplicated list. This lets completion checks see all
                    // entries.
                    if (!MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty()) {
                        for (MultiThirdPartySSOModel multiThirdPartySSOModel : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                            String url = !TextUtils.isEmpty(multiThirdPartySSOModel.getLoggedUrl()) ? multiThirdPartySSOModel.getLoggedUrl() : multiThirdPartySSOModel.getNonLoggedUrl();
                            MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(multiThirdPartySSOModel.getClientId(), multiThirdPartySSOModel.getClientSecret(), url, MultiThirdPartApiStatus.PROGRESS);
                        }
                        for (MultiThirdPartySSOModel multiThirdPartySSOModel : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                            new ThirdPartySsoTask(multiThirdPartySSOModel.getClientId(), multiThirdPartySSOModel.getClientSecret(), !TextUtils.isEmpty(multiThirdPartySSOModel.getLoggedUrl()) ? multiThirdPartySSOModel.getLoggedUrl() : multiThirdPartySSOModel.getNonLoggedUrl()).execute();
                        }
                    }
                }
                boolean oloTaskNavigates = false;
                // validateOloUrl is asked with false here and with true for the web view below. A
                // valid result starts AuthGrantTask; otherwise a configured SSO sign-in runs with
                // the same fields.
                if (resources.getBoolean(R.bool.is_olo_configuration_enabled)) {
                    boolean isValidToken = AppUtil.validateOloUrl(SignUpActivityDesign1.this, false, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id));
                    if (isValidToken) {
                        currentTask = new AuthGrantTask(getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret), false).execute();
                        oloTaskNavigates = true;
                    } else if (resources.getBoolean(R.bool.is_sso_configured)) {
                        currentTask = new SsoLoginTask(guestFields).execute();
                    }
                } else if (resources.getBoolean(R.bool.is_sso_configured)) {
                    currentTask = new SsoLoginTask(guestFields).execute();
                }
                // For an unregistered card, the e-mail is kept in existingCardValue, so tapping
                // the e-mail button again with it goes straight to the password page.
                if (!accountInfo.isRegistered()) {

                    if (!facebookSignUp) {
                        if(fieldErrors2.size()==3) {
                            highlightPage("2");
                        } else {
                            highlightPage("3");
                        }
                        showPage(4);
                        existingCardValue = emailEditText.getText().toString()
                                .trim();
                    } else {
                        validateAndSubmit();
                    }
                } else {
                    // A registered card clears the saved printed-card and check-in preferences
                    // before navigating.
                    AppUtil.saveStringToPrefs(SignUpActivityDesign1.this,
                            "loc_printed_card_number", null);
                    AppUtil.saveStringToPrefs(SignUpActivityDesign1.this,
                            "printed_card_number", null);
                    AppUtil.saveStringToPrefs(SignUpActivityDesign1.this,
                            "corporate_checkin", null);

                    if (resources.getBoolean(R.bool.is_third_party_sso_enabled)){
                        setUpWebView(SignUpActivityDesign1.this);
                    }

                    if (resources.getBoolean(R.bool.is_olo_configuration_enabled)){
                        boolean isValidToken=AppUtil.validateOloUrl(SignUpActivityDesign1.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id));
                        if (isValidToken) {
                            setUpWebView(SignUpActivityDesign1.this);
                        }
                    }
                    // Navigation happens here unless AuthGrantTask was started; then leaving this
                    // screen is left to the OLO flow.
                    if (!oloTaskNavigates) {
                        Intent intent;

                        // HomeActivity is started by an action name built from the package name,
                        // and otherwise Balance is. This screen stays open in both cases.
                        if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                            intent = new Intent(getPackageName() + ".HomeActivity");
                            intent.putExtra("IsNeedToClearAdapterObject", true);
                            intent.putExtra("clearStoreInfoCountDown", true);
                            startActivity(intent);
                        } else {
                            Class<?> clazz;
                            clazz = Balance.class;
                            intent = new Intent(SignUpActivityDesign1.this, clazz);
                            startActivity(intent);
                        }
                    }
                }
                currentTask = null;
            }
        }


        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {
                AppUtil.showToast(SignUpActivityDesign1.this,
                        getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }


            // The card template code is chosen by matching the saved server key against the first
            // three server URLs. A key matching none leaves templateCode null.
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(SignUpActivityDesign1.this);
            final String tServer = prefs.getString(
                    "server_key",
                    getString(R.string.server_selection_default));
            final String[] templateCodes = getResources().getStringArray(
                    R.array.card_template_code);
            final String[] Serverlist = getResources().getStringArray(
                    R.array.server_url);
            if (tServer.equals(Serverlist[0])) {
                templateCode = templateCodes[0];
            } else if (tServer.equals(Serverlist[1])) {
                templateCode = templateCodes[1];
            } else if (tServer.equals(Serverlist[2])) {
                templateCode = templateCodes[2];
            }



            // A GIF dialog is shown when design1 and the GIF are both available, otherwise a
            // progress dialog that cannot be cancelled.
            if (design1Enabled && gifAvailable) {
                dialog.show();
            }else {
                progressDialog = AppUtil.showProgressDialog(SignUpActivityDesign1.this,
                        R.string.loading_title_label,
                        R.string.loading_title_label, this);

                progressDialog.setCancelable(false);

                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

    }

    /**
     * Fetches an OLO access token in the background. On success it stores the token and loads the
     * logged-in OLO URL into webView, with the token in the X-Olo-ExternalToken header, then
     * navigates. navigateToHome selects the Welcome path for a new account; without it,
     * HomeActivity or Balance always follows.
     */
    private final class OloAuthTask extends AsyncTask<Void, Void, Object> {
        boolean navigateToHome = false;
        private String clientId;
        private String clientSecret;
        private String templateCode;
        private String accessToken;
        private String redirectUri;

        /**
         * The redirect URI comes from olo_redirect_uri, and templateCode is filled in
         * onPreExecute.
         */
        public OloAuthTask(String mClientID, String mClientSecret, boolean toHome) {

            clientId = mClientID;
            clientSecret = mClientSecret;
            redirectUri = getResources().getString(R.string.olo_redirect_uri);
            navigateToHome = toHome;
        }

        /**
         * Any failure is returned so its message can be shown; otherwise the token.
         */
        private Object performAccessToken() {

            try {
                accessToken = AppUtil.sPxAPI.oloSSOAccessToken(SignUpActivityDesign1.this, clientId, clientSecret, redirectUri, templateCode);
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                return e;
            }
            return accessToken;
        }


        @Override
        protected final Object doInBackground(Void... params) {

            return performAccessToken();
        }

        @Override
        protected final void onCancelled() {

            super.onCancelled();
            if (design1Enabled&&gifAvailable){
                dialog.dismiss();
            } else {
                if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }
            }
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(final Object result) {

            super.onPostExecute(result);
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else {
                if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }
            }
            currentTask = null;

            // An exception stops here without navigating. A null token skips loading the page but
            // still navigates below.
            if (result instanceof Exception) {
                AppUtil.showToast(SignUpActivityDesign1.this, ((Exception) result).getMessage(), false);
                return;
            } else if (accessToken != null) {
                AppUtil.updateOloAccessToken(SignUpActivityDesign1.this, accessToken);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Olo-ExternalToken", accessToken);
                webView.loadUrl(getResources().getString(R.string.olo_loggedin_url), headers);
            }

            // With navigateToHome, a user who is not signed in goes to Welcome and this screen
            // finishes; a signed-in user goes to HomeActivity or Balance.
            if (navigateToHome) {
                if (!isSignedIn) {
                    Intent intent = new Intent(
                            SignUpActivityDesign1.this,
                            Welcome.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent;
                    Class<?> clazz;
                    if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                        intent = new Intent(getPackageName() + ".HomeActivity");
                        intent.putExtra("IsNeedToClearAdapterObject", true);
                        intent.putExtra("clearStoreInfoCountDown", true);
                        startActivity(intent);
                    } else {
                        clazz = Balance.class;
                        intent = new Intent(SignUpActivityDesign1.this, clazz);
                        startActivity(intent);
                    }
                }
            } else {
                Intent intent;

                if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                    intent = new Intent(getPackageName() + ".HomeActivity");
                    intent.putExtra("IsNeedToClearAdapterObject", true);
                    intent.putExtra("clearStoreInfoCountDown", true);
                    startActivity(intent);
                } else {
                    Class<?> clazz;
                    clazz = Balance.class;
                    intent = new Intent(SignUpActivityDesign1.this, clazz);
                    startActivity(intent);
                }
            }
        }

        @Override
        protected final void onPreExecute() {

            super.onPreExecute();

            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {

                AppUtil.showToast(SignUpActivityDesign1.this,
                        getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            // Same server-to-template matching as the other tasks.
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(SignUpActivityDesign1.this);
            final String tServer = prefs.getString(
                    "server_key",
                    getString(R.string.server_selection_default));
            final String[] templateCodes = getResources().getStringArray(
                    R.array.card_template_code);
            final String[] Serverlist = getResources().getStringArray(
                    R.array.server_url);

            if (tServer.equals(Serverlist[0])) {
                templateCode = templateCodes[0];
            } else if (tServer.equals(Serverlist[1])) {
                templateCode = templateCodes[1];
            } else if (tServer.equals(Serverlist[2])) {
                templateCode = templateCodes[2];
            }
        }

    }

    /**
     * Signs in through SSO with the guest fields and the fixed scope "account_read user_read".
     * Whatever the outcome, completion or cancel clears currentTask and starts the next queued
     * task. Unlike the other tasks, it does not check the connection first.
     */
    private final class SsoLoginTask extends AsyncTask {

        private final GuestAuthenticationFields guestFields;
        private String templateCode;

        public SsoLoginTask(final GuestAuthenticationFields guestFields) {

            this.guestFields = guestFields;
        }

        private Void performSignIn() {

            try {
                AppUtil.sPxAPI.signInSSO(SignUpActivityDesign1.this, templateCode,
                        guestFields, getString(R.string.sso_client_id),
                        getString(R.string.sso_client_secret),
                        "account_read user_read");

            } catch (Exception e) {
                // SSO sign-in failures are ignored; the flow continues either way.
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {

            return performSignIn();
        }

        @Override
        protected final void onCancelled() {

            super.onCancelled();
            currentTask = null;
            executeNextTask(SignUpActivityDesign1.this);
        }

        @Override
        protected final void onPostExecute(final Object result) {

            super.onPostExecute(result);
            currentTask = null;
            executeNextTask(SignUpActivityDesign1.this);
        }

        @Override
        protected final void onPreExecute() {

            super.onPreExecute();

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SignUpActivityDesign1.this);

            final String tServer = prefs.getString("server_key",
                    getString(R.string.server_selection_default));

            final String[] templateCodes = getResources().getStringArray(
                    R.array.card_template_code);
            final String[] Serverlist = getResources().getStringArray(
                    R.array.server_url);

            if (tServer.equals(Serverlist[0])) {
                templateCode = templateCodes[0];
            } else if (tServer.equals(Serverlist[1])) {
                templateCode = templateCodes[1];
            } else if (tServer.equals(Serverlist[2])) {
                templateCode = templateCodes[2];
            }
        }
    }
    boolean flagD;

    /**
     * Requests an auth grant for the OLO client. When one comes back, it starts OloAuthTask with
     * the same isLogin flag as navigateToHome. A PxException shows its message, and with no grant
     * the chain stops.
     */
    private final class AuthGrantTask extends
            AsyncTask<Void, Void, Object> {
        String clientId;
        String clientSecret;
        JSONObject authGrant = null;
        boolean isLogin;

        AuthGrantTask(String clientId, String clientSecret, boolean isLogin) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.isLogin = isLogin;
        }

        /**
         * A PxException is returned for its message; resource and other failures are printed and
         * leave authGrant null.
         */
        private Object fetchAuthGrant() {
            try {
                authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(),
                        clientId, clientSecret);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PxException p) {
                return p;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return authGrant;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return fetchAuthGrant();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            currentTask = null;
        }

        @Override
        protected final void onPostExecute(Object response) {
            super.onPostExecute(response);
            currentTask = null;

            if (response instanceof PxException) {
                AppUtil.showToast(SignUpActivityDesign1.this,
                        ((PxException) response).getMessage(), false);
            }

            // OloAuthTask replaces currentTask, so that task is the one the screen now tracks.
            if (authGrant != null) {
                currentTask = new OloAuthTask(getResources().getString(
                        R.string.olo_sso_client_id), getResources().getString(
                        R.string.olo_sso_client_secret), isLogin).execute();
            }

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Offline, the task cancels itself, so doInBackground and onPostExecute do not run.
            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {
                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        getResources().getString(
                                R.string.not_connected), true);
                cancel(true);
            }
        }
    }

    /**
     * Sends the collected fields to the server, using createAndRegister when no one is signed in
     * and register for a signed-in user. Success updates the default identity, starts third-party
     * preloads, chains OLO or SSO tasks and navigates. A uniqueness error opens the field's page,
     * invalid inputs go to handleFieldErrors, and other errors show a mapped message.
     */
    private final class RegisterTask extends AsyncTask<Void, Void, Object> {
        private UserFields userFields;
        private AccountFields accountFields;
        private String cardTemplateCode;

        private RegisterTask() {
        }

        private Object registerUser() {// perform registration

            try {
                if (!isCancelled()) {
                    // isSignedIn is sampled in onPreExecute, before the fields are built.
                    if (!isSignedIn) {
                        AppUtil.sPxAPI.createAndRegister(
                                SignUpActivityDesign1.this, userFields,
                                accountFields,
                                getUniqueFields(SignUpActivityDesign1.this),
                                cardTemplateCode);

                    } else {
                        AppUtil.sPxAPI.register(SignUpActivityDesign1.this,
                                userFields, accountFields,
                                getUniqueFields(SignUpActivityDesign1.this));

                    }

                }
            } catch (Exception e) {
                // Any failure becomes the result, and null means success.
                return e;
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return registerUser();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else {
                if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }
            }
            currentTask = null;
            executeNextTask(SignUpActivityDesign1.this);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else {
                if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }
            }

            if (result == null) {// success Flow
                AppUtil.sPxAPI
                        .updateDefaultIdentity(SignUpActivityDesign1.this);
                // SSO credentials are taken from the fields just registered.
                GuestAuthenticationFields gFields = new GuestAuthenticationFields();
                gFields.setUsername(userFields.getUsername());
                gFields.setPassword(userFields.getPassword());
                Resources res = getResources();
                savedState = new Bundle();

                // Preloading needs both third-party flags on. Each deduplicated model is recorded
                // as PROGRESS with its logged URL, or its non-logged URL when that is empty, and a
                // ThirdPartySsoTask starts for models with a non-empty client id.
                if (res.getBoolean(R.bool.is_third_party_sso_enabled) && getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled)
                        && !MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty()) {
                    for (MultiThirdPartySSOModel updateTokenResponsePojo : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                        String url = null;
                        if (!TextUtils.isEmpty(updateTokenResponsePojo.getLoggedUrl())) {
                            url = updateTokenResponsePojo.getLoggedUrl();
                        } else {
                            url = updateTokenResponsePojo.getNonLoggedUrl();
                        }

                        MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(updateTokenResponsePojo.getClientId(),
                                updateTokenResponsePojo.getClientSecret(),
                                url,
                                MultiThirdPartApiStatus.PROGRESS);
                        if (!updateTokenResponsePojo.getClientId().isEmpty()) {
                            new ThirdPartySsoTask(updateTokenResponsePojo.getClientId(),
                                    updateTokenResponsePojo.getClientSecret(),
                                    url).execute();
                        }
                    }
                }


                boolean oloTaskNavigates = false;
                if (res.getBoolean(R.bool.is_olo_configuration_enabled)
                        && AppUtil
                        .validateOloUrl(
                                SignUpActivityDesign1.this, false,
                                getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                                getResources().getString(R.string.olo_loggedin_url),
                                getResources()
                                        .getString(R.string.olo_non_loggedin_url),
                                getResources().getString(R.string.olo_redirect_uri),
                                getResources().getString(
                                        R.string.olo_sso_client_id))) {
                    // On success, currentTask still refers to this task here, since it is cleared
                    // only at the end of onPostExecute.
                    if (currentTask != null) {
                        String clientId = getResources().getString(
                                R.string.olo_sso_client_id);
                        String clientSecret = getResources()
                                .getString(R.string.olo_sso_client_secret);

                        currentTask = new AuthGrantTask(clientId, clientSecret, true).execute();
                        oloTaskNavigates = true;
                    } else {
                        executeNextTask(SignUpActivityDesign1.this);
                    }
                }

                // SSO sign-in with the registered user name and password; when OLO is also
                // configured, it starts right after the OLO chain.
                if (res.getBoolean(R.bool.is_sso_configured)) {
                    if (currentTask != null) {
                        currentTask = new SsoLoginTask(gFields).execute();
                    } else {
                        executeNextTask(SignUpActivityDesign1.this);
                    }
                }

                // The third-party web view is created after the tasks are started; those tasks
                // deliver their results later, on the UI thread.
                if (res.getBoolean(R.bool.is_third_party_sso_enabled)) {
                    setUpWebView(SignUpActivityDesign1.this);
                }

                if (res.getBoolean(R.bool.is_olo_configuration_enabled)
                        && AppUtil
                        .validateOloUrl(
                                SignUpActivityDesign1.this, true,
                                getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                                getResources().getString(R.string.olo_loggedin_url),
                                getResources()
                                        .getString(R.string.olo_non_loggedin_url),
                                getResources().getString(R.string.olo_redirect_uri),
                                getResources().getString(
                                        R.string.olo_sso_client_id))) {
                    setUpWebView(SignUpActivityDesign1.this);
                }

                // Coming from the login screen: re-enable fingerprint login if it was set up
                if (AppUtil.getStringToPrefs(SignUpActivityDesign1.this,
                        "from").equals("fromLogin")) {
                    // Both fingerprint flags are cleared first. isFingerPrintEnable is set again
                    // only while the API still holds fingerprint data, and that data gets the new
                    // refresh token and the device's ANDROID_ID only when switchaccountenable is
                    // set.
                    AppUtil.saveBoolToPrefs(SignUpActivityDesign1.this, "isEnableFingerPrint", false);
                    AppUtil.saveBoolToPrefs(SignUpActivityDesign1.this, "isFingerPrintEnable", false);
                    if (AppUtil.sPxAPI.getFingerprintAutheticate(getApplicationContext()) != null) {
                        AppUtil.saveBoolToPrefs(SignUpActivityDesign1.this, "isFingerPrintEnable", true);
                        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (AppUtil.getBoolToPrefs(SignUpActivityDesign1.this, "switchaccountenable")) {
                            AppUtil.sPxAPI.updateFingerPrintAutheticate(
                                    getApplicationContext(),
                                    AppUtil.sPxAPI.getTokenInfo().getRefreshToken(),
                                    android_id);
                        }
                    }
                }

                // Navigation happens only when AuthGrantTask was not started. A new account goes to Welcome and
                // this screen finishes. A signed-in user goes to HomeActivity, resolved by an
                // action name built from the package name, or to Balance, and this screen stays
                // open.
                if (!oloTaskNavigates) {
                    if (!isSignedIn) {
                        startActivity(new Intent(SignUpActivityDesign1.this, Welcome.class));
                        finish();
                    } else {
                        if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                            Intent intentHome = new Intent(getPackageName() + ".HomeActivity");
                            intentHome.putExtra("IsNeedToClearAdapterObject", true);
                            intentHome.putExtra("clearStoreInfoCountDown", true);
                            startActivity(intentHome);

                        } else {
                            startActivity(new Intent(SignUpActivityDesign1.this, Balance.class));
                        }
                    }
                }

            }
            // Error handling runs after the success block; on success the result is null, so none
            // of these branches match.
            if (result instanceof PxUniquenessException) {
                String errorfield = ((PxUniquenessException) result).getField();
                String message;
                if (!TextUtils.isEmpty(errorfield)) {
                    // The page is chosen by whether the field name occurs in the first-page names.
                    // A blank field name shows no page and no message.
                    if (firstPageError.contains(errorfield)) {
                        setCurrentPage("1");
                    } else {
                        setCurrentPage("2");
                    }

                    String field = ((PxUniquenessException) result).getField();

                    message = AppUtil.registerFormatUniquenessError(
                            SignUpActivityDesign1.this, field);
                    AppUtil.showToast(SignUpActivityDesign1.this, message, false);
                }

            } else if (result instanceof PxInvalidInputsException) {
                // Server field errors are stored and highlighted on the page of the first failing
                // field.
                final PxInvalidInputsException exception = (PxInvalidInputsException) result;

                handleFieldErrors(SignUpActivityDesign1.this,
                        exception.getErrorsByField());
            } else if (result instanceof Exception) {
                // Other exceptions show a message that AppUtil.mapError derives from the exception
                // text.
                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        AppUtil.mapError(SignUpActivityDesign1.this, ((Exception) result).getMessage()),
                        false);
                currentTask = null;
                executeNextTask(SignUpActivityDesign1.this);
            }
            // Every outcome ends by clearing currentTask and starting the next queued task, if
            // there is one.
            currentTask = null;
            executeNextTask(SignUpActivityDesign1.this);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // Offline, the task cancels itself and builds no fields.
            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {
                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        getResources().getString(
                                R.string.not_connected), true);
                cancel(true);
            } else {
                // isSignedIn is taken here, so registerUser and onPostExecute see the same value.
                isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
                if (design1Enabled && gifAvailable) {
                    dialog.show();
                } else {
                    if (progressDialog16 == null) {
                        progressDialog16 = AppUtil.showProgressDialog(
                                SignUpActivityDesign1.this,
                                R.string.loading_title_label,
                                R.string.loading_title_label, this);
                        progressDialog16.setCanceledOnTouchOutside(false);
                        progressDialog16.setCancelable(false);

                        progressDialog16.show();
                    }
                }
                // The fields are read from the views here, on the UI thread, before doInBackground
                // runs, since views must only be touched from that thread.
                userFields = buildUserFields();
                accountFields = buildAccountFields(SignUpActivityDesign1.this);

                // card template code for the selected server
                final SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(SignUpActivityDesign1.this);
                // Same server-to-template matching as the other tasks; no match leaves
                // cardTemplateCode null.
                String serverName = sharedPrefs.getString("server_key", getString(R.string.server_selection_default));
                String[] cardTemplateCodes = getResources().getStringArray(R.array.card_template_code);
                String[] serverNames = getResources().getStringArray(R.array.server_url);
                if (serverName.equals(serverNames[0])) {
                    cardTemplateCode = cardTemplateCodes[0];
                } else if (serverName.equals(serverNames[1])) {
                    cardTemplateCode = cardTemplateCodes[1];
                } else if (serverName.equals(serverNames[2])) {
                    cardTemplateCode = cardTemplateCodes[2];
                }

            }
        }
    }

    /**
     * Loads the enrollment config for the selected server's card template. An exception result is
     * shown as a toast and nothing is built. Any other result sets enrollmentConfig, null unless
     * it is an EnrollmentConfig. setUpCustomQuestions then builds the questions and opens the
     * first page, and checkScrollable starts watching the layout.
     */
    private final class ConfigLoadTask extends
            AsyncTask<Void, Void, Object> {
        private String cardTemplateCode;

        private ConfigLoadTask() {
        }

        private Object fetchEnrollmentConfig() { // Loading enrollment
            // configuration

            try {
                return AppUtil.sPxAPI.getEnrollmentConfig(
                        SignUpActivityDesign1.this, cardTemplateCode);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return fetchEnrollmentConfig();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else {
                if (progressDialog16 != null) {
                    progressDialog16.dismiss();
                    progressDialog16 = null;
                }
            }
            currentTask = null;
            executeNextTask(SignUpActivityDesign1.this);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (design1Enabled && gifAvailable) {
                dialog.dismiss();
            } else {
                try {
                    // isDestroyed keeps the dialog of a destroyed screen from being dismissed. An
                    // IllegalArgumentException from dismissing is printed and ignored.
                    if (progressDialog16 != null && !isDestroyed()) {
                        progressDialog16.dismiss();
                        progressDialog16 = null;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (result instanceof Exception) {
                AppUtil.showToast(SignUpActivityDesign1.this, result.toString(), true);
            } else {
                if (result != null && result instanceof EnrollmentConfig) {

                    enrollmentConfig = (EnrollmentConfig) result;

                } else {
                    enrollmentConfig = null;
                }

                // Runs even when the config is null; in that case setUpCustomQuestions returns
                // without showing a page.
                setUpCustomQuestions(SignUpActivityDesign1.this);

                checkScrollable();
            }
            currentTask = null;
            executeNextTask(SignUpActivityDesign1.this);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {
                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        getResources().getString(
                                R.string.not_connected), true);
                cancel(true);
            } else {
                if (design1Enabled && gifAvailable) {
                    dialog.show();
                } else {
                    if (progressDialog16 == null) {
                        progressDialog16 = AppUtil.showProgressDialog(SignUpActivityDesign1.this,
                                R.string.loading_title_label,
                                R.string.loading_title_label, this);
                        progressDialog16.setCanceledOnTouchOutside(false);
                        progressDialog16.setCancelable(false);
                        progressDialog16.show();
                    }
                }

                final SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(SignUpActivityDesign1.this);
                String serverName = sharedPrefs.getString("server_key", getString(R.string.server_selection_default));
                String[] cardTemplateCodes = getResources().getStringArray(R.array.card_template_code);
                String[] serverNames = getResources().getStringArray(R.array.server_url);
                if (serverName.equals(serverNames[0])) {
                    cardTemplateCode = cardTemplateCodes[0];
                } else if (serverName.equals(serverNames[1])) {
                    cardTemplateCode = cardTemplateCodes[1];
                } else if (serverName.equals(serverNames[2])) {
                    cardTemplateCode = cardTemplateCodes[2];
                }
            }

        }
    }

    /**
     * Finds stores near a location, within maxDistance and up to maxLocations, using the group
     * code from AppUtil.getLocationStoreGroupCode. A list result gets a blank Store at index 0 and
     * replaces stores. Any other result sets stores to null and hides the picker, and an exception
     * returns silently, leaving the picker as it was.
     */
    final class LocationLookupTask extends
            AsyncTask<Location, Void, Object> {
        List<Store> nearbyStores = null;
        private final Location location;
        String storeGroupCode;

        public LocationLookupTask(Location location) {
            this.location = location;
        }

        private Object fetchNearbyStores() {

            try {
                // Latitude and longitude come from the location passed to the constructor.
                nearbyStores = AppUtil.sPxAPI.nearbyLocations(SignUpActivityDesign1.this,
                        location.getLatitude(), location.getLongitude(),
                        maxDistance, maxLocations, lastLocation);

            } catch (Exception e) {
                return e;

            }
            return nearbyStores;
        }

        @Override
        protected final Object doInBackground(Location... params) {
            return fetchNearbyStores();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (result instanceof Exception) {
                return;
            }
            // The blank Store at index 0 is the empty choice at the top of the picker.
            if (result != null && result instanceof List<?>) {
                SignUpActivityDesign1.this.stores = (ArrayList<Store>) result;
                Store emptyObj = new Store();
                SignUpActivityDesign1.this.stores.add(0, emptyObj);

            } else {
                SignUpActivityDesign1.this.stores = null;
            }

            setUpFavoriteStore(SignUpActivityDesign1.this);

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {

                AppUtil.showToast(
                        SignUpActivityDesign1.this,
                        getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                final SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(SignUpActivityDesign1.this);
                String serverName = sharedPrefs.getString("server_key",
                        getString(R.string.server_selection_default));
                String[] favStoreGroupCode = getResources().getStringArray(
                        R.array.favorite_store_group_code);
                String[] serverNames = getResources().getStringArray(
                        R.array.server_url);
                // A lone "999" group code cancels the lookup.
                if (favStoreGroupCode.length == 1) {
                    if (favStoreGroupCode[0].equals("999")) {
                        cancel(true);
                    }
                } else {
                    if (serverName.equals(serverNames[0])) {
                        storeGroupCode = favStoreGroupCode[0];
                    } else if (serverName.equals(serverNames[1])) {
                        storeGroupCode = favStoreGroupCode[1];
                    } else if (serverName.equals(serverNames[2])) {
                        storeGroupCode = favStoreGroupCode[2];
                    }
                }

            }

        }
    }
	boolean isSkippable;

	/**
	 * An async task that loads the stores of the chosen group code.
	 */
	final class StoresTask extends AsyncTask<Void, Void, Object> {

		/**
		 * Group code chosen in onPreExecute from the favorite_store_group_code array.
		 */
		private String groupCode;

		private StoresTask() {
		}

		/**
		 * Loads the stores of the chosen group code.
		 */
		private Object loadStoresByGroup() {
			try {
				// A failure is returned as the result, and onPostExecute shows it as a toast.
				return AppUtil.sPxAPI.getStoresByStoreGroup(SignUpActivityDesign1.this, groupCode);
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected final Object doInBackground(Void... params) {
			return loadStoresByGroup();
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			currentTask = null;

			executeNextTask(SignUpActivityDesign1.this);
		}

		@Override
		protected final void onPostExecute(java.lang.Object result) {
			super.onPostExecute(result);

			// Check to see if there's an error.
			if (result instanceof Exception) {
				AppUtil.showToast(SignUpActivityDesign1.this,
						result.toString(), true);
			} else {
				// If there's not an error, check to see if it's a list (of
				// Favorite Stores).
				if (result != null && result instanceof List<?>) {
					// Stores are sorted by name, ignoring case, before the blank entry is added,
					// so the picker shows the blank choice first and then A to Z.
					stores = (ArrayList<Store>) result;
					Collections.sort(stores, new Comparator<Store>() {
						public int compare(Store a, Store b) {
							return a.getName().compareToIgnoreCase(b.getName());
						}
					});
					Store temp = new Store();
					stores.add(0, temp);
				} else {
					stores = null;
				}
				setUpFavoriteStore(SignUpActivityDesign1.this);
			}

			currentTask = null;

			executeNextTask(SignUpActivityDesign1.this);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

			// Check to see if the device is connect before the task is
			// performed.
			if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {

				AppUtil.showToast(SignUpActivityDesign1.this,
						getResources().getString(R.string.not_connected), true);
				cancel(true);
			} else {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(SignUpActivityDesign1.this);
				String preferenceKey = prefs
						.getString("server_key",
								getString(R.string.server_selection_default));

				String[] availableGroupCodes = getResources().getStringArray(
						R.array.favorite_store_group_code);

				String[] availableServerUrls = getResources().getStringArray(
						R.array.server_url);

				if (availableGroupCodes.length == 1) {

					// A lone "999" entry cancels the load. A lone entry of any other value is the
					// groupCode.
					if (availableGroupCodes[0].equals("999")) {
						cancel(true);
					} else {
						groupCode = availableGroupCodes[0];
					}
				} else {
					// With several group codes, the one at the index of the matching server URL is
					// used. A server key matching none of the first three leaves groupCode null.
					if (preferenceKey.equals(availableServerUrls[0])) {
						groupCode = availableGroupCodes[0];
					} else if (preferenceKey.equals(availableServerUrls[1])) {
						groupCode = availableGroupCodes[1];
					} else if (preferenceKey.equals(availableServerUrls[2])) {
						groupCode = availableGroupCodes[2];
					}
				}
			}
		}
	}

	/**
	 * An async task that loads the favorite stores by state.
	 */
	private final class FavoriteStoreByStateTask extends
			AsyncTask<Void, Void, Object> {
		String state;
		List<Store> results;
		private String storeGroupCode;

		public FavoriteStoreByStateTask(String state) {
			this.state = state;
		}

		/**
		 * Loads the favorite stores by state.
		 */
		private Object loadLocations() {
			// The location limit comes from the integer resource favorite_store_max_locations.
			int maxLocationCode = getResources().getInteger(
					R.integer.favorite_store_max_locations);
			try {
				results = AppUtil.sPxAPI.locationsForStateProvince(
						getApplicationContext(), (long) maxLocationCode, state,
						null);
			} catch (IOException e) {
				e.printStackTrace();
				return e;
			} catch (PxException e) {
				e.printStackTrace();
				return e;
			}
			// IO and API failures are returned as the result, so onPostExecute can report them.
			return results;
		}

		@Override
		protected final Object doInBackground(Void... params) {
			return loadLocations();
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			currentTask = null;

			executeNextTask(SignUpActivityDesign1.this);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(java.lang.Object result) {
			super.onPostExecute(result);
			// The GIF dialog is dismissed on every outcome, including errors.
			if (result instanceof Exception) {
				dialog.dismiss();
				AppUtil.showToast(SignUpActivityDesign1.this,
						result.toString(), true);
			} else {
				dialog.dismiss();
				// A list result replaces stores; otherwise the current stores are emptied, and the
				// picker is rebuilt with only the blank entry.
				if (result != null && result instanceof List<?>) {
					stores = (ArrayList<Store>) result;
				} else if (stores != null) {
					stores.clear();
				}

				// Creates an ArrayList to hold the name of the locations.
				ArrayList<String> storeNames = new ArrayList<String>();
				// The previous favorite store text is cleared whenever a state's results arrive.
				favoriteStoreView2.setText("");
				if (stores != null && stores.size() > 0) {
					for (int i = 0; i < stores.size(); i++) {
						storeNames.add(stores.get(i).getName());
					}

					// Removes any duplicate store names.
					Set<String> set = new HashSet<String>();
					set.addAll(storeNames);
					// Deduplication keeps one entry per name, so two stores named Main become one.
					// stores keeps both, and buildAccountFields picks the first store with that
					// name.
					stateList = new ArrayList<String>(set);

					// Sorts the list in ascending order.
					Collections.sort(stateList);
				} else {
					stateList = new ArrayList<String>();
				}
				// Adds a placeholder just like a hint in an edit text.
				stateList.add(0, "");

				// setUpFavoriteStore sees the new stateList and, with state-based stores enabled,
				// builds the sheet from these names, provided stores is not null.
				setUpFavoriteStore(SignUpActivityDesign1.this);
			}
			currentTask = null;

			executeNextTask(SignUpActivityDesign1.this);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

			// Check to see if the device is connect before the task is
			// performed.
			if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {

				AppUtil.showToast(SignUpActivityDesign1.this,
						getResources().getString(R.string.not_connected), true);
				cancel(true);
			} else {

				// If GIF is enabled, show it.
				if (design1Enabled && gifAvailable) {
					// Only the GIF dialog is shown here; this task never creates a progress
					// dialog.
					dialog.show();
				}
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(SignUpActivityDesign1.this);
				String preferenceKey = prefs
						.getString("server_key",
								getString(R.string.server_selection_default));

				String[] availableGroupCodes = getResources().getStringArray(
						R.array.favorite_store_group_code);

				String[] availableServerUrls = getResources().getStringArray(
						R.array.server_url);

				// A lone "999" group code cancels the lookup, as in the other store tasks.
				if (availableGroupCodes.length == 1) {
					if (availableGroupCodes[0].equals("999")) {
						cancel(true);
					}
				} else {
					if (preferenceKey.equals(availableServerUrls[0])) {
						storeGroupCode = availableGroupCodes[0];
					} else if (preferenceKey.equals(availableServerUrls[1])) {
						storeGroupCode = availableGroupCodes[1];
					} else if (preferenceKey.equals(availableServerUrls[2])) {
						storeGroupCode = availableGroupCodes[2];
					}
				}
				isSkippable = getResources().getBoolean(R.bool.issort);
			}
		}
	}}
