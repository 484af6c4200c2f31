/*
 * Lets a signed-in member edit their profile and account details on one form. onCreate lays the
 * fields out in screen-relative units, then starts a chain of loads: EnrollmentConfigTask adds up
 * to six custom questions and the perks list, RetrieveUserInformation fills the inputs, and
 * AccountInfoTask checks the saved perks and shows the favorite store. The AsyncTask subclasses
 * share currentTask and taskQueue; a finishing task usually clears currentTask and starts the next
 * queued task. They also share validSelectionDialog or a ProgressDialog as the loading indicator.
 * Favorite-store choices come from a store group, from nearby stores once the fused location
 * client connects with permission, or from the stores of the user's state. Saving checks phone
 * lengths, then required fields, then runs SaveAccountTask, which sends fields built from the
 * views and shows server errors through the shared errors map and showFieldErrors.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.RetrieveUserInformation;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.CustomPhoneNumberFormattingTextWatcher;
import com.jalvivio.client.android.app.util.CustomTextWatcher;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.app.util.WorkQueue;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen has no layout of its own: onCreate inflates edit_account_activity_design1 into the
 * inherited frameLayout, and the inherited title, home button and drawer views are set up around
 * it.
 */
public class EditAccountActivityDesign1 extends DrawerActivity {

    //---------------------------------------------------------------------
    //  Static Declarations
    //---------------------------------------------------------------------

    // General
    private static final int[] customEditIds = {R.id.Custom_Question_1, R.id.Custom_Question_2, R.id.Custom_Question_3, R.id.Custom_Question_4
            , R.id.Custom_Question_5, R.id.Custom_Question_6};
    /**
     * Prefix for the log tags that AccountInfoTask.doInBackground writes when a load fails.
     */
    private static final String logTag = EditAccount.class.getSimpleName();
    private LinearLayout customQuestionsLayout;
    /**
     * Holds tasks waiting to run. Each handoff block below polls one task and executes it only
     * after currentTask has been cleared, so queued tasks run one at a time.
     */
    private WorkQueue<AsyncTask<?,?,?>> taskQueue;
    /**
     * The save task's progress dialog; null whenever none is open, which is the test
     * SaveAccountTask uses before creating another one.
     */
    private ProgressDialog progressDialog;
    private String locationGroupCode;
    /**
     * Static, so every instance of this screen shares it; onCreate parses it from the
     * favoritestore_maxlocations string each time the screen is created, and NearbyStoresTask
     * passes it as the result limit.
     */
    private static Long maxLocationCount;
    /**
     * Search radius passed to nearbyLocations; parsed in onCreate from favoritestore_maxdistacne,
     * and the parse throws if that string is not a number.
     */
    private static double maxDistanceKm;
    /**
     * Display size in pixels, read once in onCreate and used only to derive horizontalUnit and
     * verticalUnit.
     */
    private int screenWidth;
    int screenHeight;
    /**
     * Only ever set to true, by startGeofence, when the location_geofence preference is absent or
     * "true"; it is then passed to Geofencing.
     */
    private Boolean geofenceEnabled = false;
    /**
     * Ids for the wrapper layouts of selection-type custom questions. Index i belongs to question
     * i + 1, as in customEditIds and customAlertIds, so the three arrays must keep six entries in
     * the same order.
     */
    private static final int[] customSpinnerLayoutIds = {
            R.id.Custom_Spin_Lay_1, R.id.Custom_Spin_Lay_2, R.id.Custom_Spin_Lay_3,
            R.id.Custom_Spin_Lay_4, R.id.Custom_Spin_Lay_5, R.id.Custom_Spin_Lay_6};
    /**
     * Ids for the error TextView under each custom question, indexed like customEditIds.
     */
    private static final int[] customAlertIds = {
            R.id.Custom_Question_Alert_1, R.id.Custom_Question_Alert_2, R.id.Custom_Question_Alert_3, R.id.Custom_Question_Alert_4
            , R.id.Custom_Question_Alert_5, R.id.Custom_Question_Alert_6
    };
    /**
     * Read from is_design1_enabled; together with gifAvailable it decides whether tasks show
     * validSelectionDialog instead of a ProgressDialog.
     */
    boolean design1Enabled;
    /**
     * Checked in favoritestore; the results are not stored.
     */
    String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    };
    public static final int MULTIPLE_PERMISSIONS = 10;
    private LocationManager locationManager;
    /**
     * Set in favoritestore from the GPS provider state each time the favorite-store sheet is
     * rebuilt while that field is configured.
     */
    public boolean isGPSEnabled = false;
    // Server ApiCalls
    private EnrollmentConfig enrollmentConfig = null;
    /**
     * Backing list for the favorite-store sheet. StoreGroupTask and NearbyStoresTask put a blank
     * Store at index 0; StateStoresTask stores the list as returned. buildAccountFields searches
     * it to turn the chosen name into a store code.
     */
    private ArrayList<Store> stores = null;
    /**
     * Selection values of each selection-type custom question, keyed by that question's view id
     * from customEditIds.
     */
    private SparseArray<EnrollmentConfigSelectionFieldValues[]> customSpinnerValues = new SparseArray<>();
    /**
     * errorText is the line finally shown under a field; errorMessage is the fallback built from
     * the field name and the error string. Both are rewritten for each field in showFieldErrors.
     */
    String errorText;
    String errorMessage;
    TextView pageTitleView;
    TextView alertText;
    /**
     * Last custom-question label cut to at most 150 characters by abbreviate, used in that
     * question's hint.
     */
    String abbreviatedLabel;
    String optionalFieldsString;
    Map<String, HashMap<TextView, EditText>> customErrorViews;
    /**
     * From is_birthmonth_enabled. When true the date-of-birth field holds a month name picked from
     * monthSheet instead of a full date, and buildUserFields turns that name back into a date.
     */
    boolean birthMonthEnabled;
    /**
     * Placeholder date string in yyyy-MM-dd chosen by buildUserFields for the picked birth month.
     */
    String birthDateValue;

    // Location
    LocationRequest locationRequest;
    /**
     * Created in connectLocationUpdates and kept so onDestroy can unregister the same instance.
     */
    LocationListener locationListener;

    // Default Field Views
    EditText salutationEdit;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText customEntryEdit;
    private EditText anniversaryEdit;
    private EditText companyEdit;
    EditText phoneEdit;
    EditText mobilePhoneEdit;
    private EditText faxEdit;
    private EditText emailEdit;
    private EditText address1Edit;
    private EditText address2Edit;
    private EditText cityEdit;
    private EditText postalCodeEdit;
    EditText dateOfBirthEdit;
    EditText stateEdit;
    EditText countryEdit;
    EditText favoriteStoreEdit;
    private Button saveButton;
    /**
     * One loader dialog made in onCreate and reused: several tasks show it and dismiss it, so it
     * must never be replaced while a task may still dismiss it.
     */
    Dialog validSelectionDialog;
    Typeface secondaryTypeface;
    /**
     * Null until AccountInfoTask succeeds. While null, the perks click handler takes its first
     * branch and startGeofence does nothing; the state-based favorite-store listener sets it back
     * to null.
     */
    AccountInformation accountInfo;
    /**
     * Set by the RetrieveUserInformation callback just before populateUserInfo reads it.
     */
    UserInformation userInfo;
    Typeface primaryTypeface;

    ListView perksList;
    /**
     * True when AppUtil reports the animated loader is available; see design1Enabled.
     */
    boolean gifAvailable;
    CheckBox optInCheckBox;

    /**
     * Mobile number as loaded; after a successful save the mobile_number preference is rewritten
     * only when the saved number differs from it or it was null.
     */
    String originalMobilePhone;

    // New Data Points
    PerksListViewAdapter perksAdapter;
    SparseBooleanArray selectedPerks;
    /**
     * One item per perk value in config order, so position i here matches row i of perksList; both
     * buildAccountFields and AccountInfoTask depend on that alignment.
     */
    List<PerksItem> perksItems = new ArrayList<>();

    // Selection Bottom Sheets
    List<String> stateNames;
    /**
     * The ListBottomSheet behind favoriteStoreSheet, rebuilt on every favoritestore call.
     */
    ListBottomSheet listSheet;
    BottomSheetDialog salutationSheet;
    BottomSheetDialog stateSheet;
    BottomSheetDialog countrySheet;
    BottomSheetDialog monthSheet;
    /**
     * Built in favoritestore; the click handler shows it only when stores is non-empty, so it is
     * not used before a store list has arrived.
     */
    BottomSheetDialog favoriteStoreSheet;

    // Geofencing
    GoogleApiClient googleApiClient;
    /**
     * Last fix read by requestLocation; NearbyStoresTask receives it through its constructor.
     */
    Location lastLocation;

    /**
     * Raw resource strings behind maxLocationCount and maxDistanceKm.
     */
    String maxLocations;
    String maxDistance;

    /**
     * First name as loaded; after a successful save it is overwritten with the text of the
     * firstName field.
     */
    String firstName;

    /**
     * Task started most recently. Finishing handlers clear it before polling taskQueue;
     * AccountInfoTask is started without being stored here.
     */
    AsyncTask<?, ?, ?> currentTask;

    /**
     * Copy of the fromapi preference read in showFieldErrors; true means the error strings came
     * from the server and are shown without a field-name prefix.
     */
    boolean fromApi = false;

    // International Phones
    Integer phoneDigits;

    // Error Handling
    Map<String, String> errors = new HashMap<>();
    /**
     * One shared instance each; the handlers look the field up by the view's resource entry name,
     * so any view with a matching tv_ alert id can reuse them.
     */
    MyFocusListener focusListener = new MyFocusListener();
    MyTouchListener touchListener = new MyTouchListener();

    // Custom Field Helpers
    ArrayList<Integer> alertIds = new ArrayList<>();
    /**
     * Alert views for entry-type custom questions, in the order the config listed them.
     */
    ArrayList<TextView> alertViews = new ArrayList<>();
    /**
     * One entry per required entry-type custom question; showFieldErrors flags each whose text is
     * empty.
     */
    ArrayList<HelperClass> customHelpers = new ArrayList<>();
    /**
     * Numbers (1 to 6) of entry-type custom questions, parsed from the field names.
     */
    ArrayList<Integer> customFieldIndices = new ArrayList<>();

    /**
     * Wraps the optIn check box; getOptInHelpers hands it to the required-field and uniqueness
     * checks under the key "optIn".
     */
    CheckBoxHelper optInHelper;

    /**
     * Layout units of 1.53% of screen width and 0.89% of height, truncated. For a 1080 x 1920
     * screen: 1080 * 0.0153 = 16.52 gives 16 px and 1920 * 0.0089 = 17.09 gives 17 px.
     */
    int horizontalUnit;
    int verticalUnit;
    int selectedIndex = 0;

    //---------------------------------------------------------------------
    //  Event Listeners
    //---------------------------------------------------------------------

    public class MyFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus changes nothing. Gaining focus on an EditText also forces the soft
            // keyboard to stay visible.
            if (!hasFocus) {
                return;
            } else if (v instanceof EditText) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            // The view's resource entry name is the field name used as the errors key; for
            // example, the view with id email gives "email" and its alert id "tv_email". A view
            // without a resource id makes getResourceEntryName throw.
            int id = v.getId();
            String fieldName = getResources().getResourceEntryName(id);

            if (!TextUtils.isEmpty(fieldName)) {
                String alertName = "tv_" + fieldName;
                int resourceId = getResources().getIdentifier(alertName, "id", getPackageName());

                // getIdentifier returns 0 when no tv_ view exists, so fields without an alert view
                // are left untouched.
                if (resourceId > 0) {
                    TextView textView = findViewById(resourceId);
                    textView.setVisibility(View.GONE);
                    // Drops the field's entry so a later showFieldErrors call does not redisplay
                    // an error the user has started to correct.
                    errors.remove(fieldName);

                    // Restores the normal text colour and font that showFieldErrors replaced with
                    // high_contrast_color, then the normal background.
                    if (v instanceof EditText) {
                        EditText editText = (EditText) v;
                        editText.setTextColor(getResources().getColor(R.color.secondary_color));
                        editText.setTypeface(secondaryTypeface);
                    }
                    v.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                }
            }
        }
    }

    /**
     * Clears a field's error the same way MyFocusListener does, but on every touch event and
     * whether or not the view is focused, so tapping an error field already hides its alert.
     */
    public class MyTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            String fieldName = getResources().getResourceEntryName(id);

            if (!TextUtils.isEmpty(fieldName)) {
                String alertName = "tv_" + fieldName;
                int resourceId = getResources().getIdentifier(alertName, "id", getPackageName());

                if (resourceId > 0) {
                    TextView textView = findViewById(resourceId);
                    textView.setVisibility(View.GONE);
                    errors.remove(fieldName);

                    if (v instanceof EditText) {
                        EditText editText = (EditText) v;
                        editText.setTextColor(getResources().getColor(R.color.secondary_color));
                        editText.setTypeface(secondaryTypeface);
                    }
                    v.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                }
            }

            // Returning false leaves the event unconsumed, so the EditText still focuses, places
            // the cursor and fires click listeners.
            return false;
        }
    }

    //---------------------------------------------------------------------
    //  Android Lifecycle
    //---------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration conf) {
        // Locks the screen to portrait whenever a configuration change reaches the activity.
        super.onConfigurationChanged(conf);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the drawer closed; the drawer icon is hidden below and only the home button leads
        // away.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // For AsyncTask Queuing
        taskQueue = new WorkQueue<>();

        // Geofencing
        locationGroupCode = AppUtil.getLocationStoreGroupCode(this);
        // Both strings must parse as numbers; a non-numeric resource throws here and stops
        // onCreate.
        maxDistance = getResources().getString(R.string.favoritestore_maxdistacne);
        maxLocations = getResources().getString(R.string.favoritestore_maxlocations);
        maxDistanceKm = Double.parseDouble(maxDistance);
        maxLocationCount = Long.parseLong(maxLocations);

        // Screen size drives every margin, padding and height below through horizontalUnit and
        // verticalUnit.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        assert windowManager != null;
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Restores the shared API object from saved state when present; otherwise a new one is
        // made only if none exists yet.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        if (AppUtil.sPxAPI == null) {
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }

        // See horizontalUnit; these must be set before any field layout below uses them.
        horizontalUnit = (int) ((screenWidth) * 0.0153);
        verticalUnit = (int) ((screenHeight) * 0.0089);

        // The "ENF" extra equal to "nf" opens a notice asking for an email address. The custom
        // modal is used when sign-in refresh or design one is enabled, otherwise a plain
        // AlertDialog.
        Intent getIntent = getIntent();
        if (getIntent != null) {
            String nf = getIntent.getStringExtra("ENF");

            if (nf != null && nf.equals("nf")) {
                if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled) || isDesignOneEnabled) {
                    CustomDialogModal.newInstance((EditAccountActivityDesign1.this), "No email found", "Please enter your email address here", "OK", CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner() {
                        @Override
                        public void onClick(int clickedBtnId, Dialog dialogInstance, String aditionalValue) {
                            switch (clickedBtnId) {
                                case R.id.okButton:
                                    dialogInstance.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("No email found");
                    builder.setMessage("Please enter your email address here");
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog b = builder.create();
                    b.show();
                }

            }
        }

        // High-accuracy updates every 10 seconds, at most every 2 seconds; connectLocationUpdates
        // registers with these settings so the fused provider has a recent fix for
        // requestLocation.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);

        // Both the connected and the failed callback call connectLocationUpdates. After a failure
        // isConnected is false there, so the screen falls back to StoreGroupTask and still gets a
        // store list.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            connectLocationUpdates();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            connectLocationUpdates();
                        }
                    }).addApi(LocationServices.API).build();
            googleApiClient.connect();
        }

        // The inflated layout is added to the inherited frameLayout at index 0, below any views
        // already in it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View contentView = inflater.inflate(R.layout.edit_account_activity_design1, null, false);
        // A "title" extra wins; otherwise the switch title field decides whether the edit-account
        // title is shown.
        String title = getIntent().getStringExtra("title");

        if (title != null) {
            titleTextView.setText(title);
        } else if (strSwitchTitle != null) {
            titleTextView.setText(streditAccTitle);

        }
        titleTextView.setTextColor(ContextCompat.getColor(this, R.color.theme_one_color_navigation_bar_text));

        frameLayout.addView(contentView, 0);
        btn_drawerIcon.setVisibility(View.GONE);
        // Read here because dateOfBirthEdit's click handler and setupFieldHints below depend on
        // it.
        birthMonthEnabled = getResources().getBoolean(R.bool.is_birthmonth_enabled);

        homeButton.setVisibility(View.VISIBLE);
        if (getActionBar() != null)
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));

        // DEFAULT FIELD VIEWS

        salutationEdit = findViewById(R.id.salutation);
        // Each default field below gets the same sizing: side margins of 3 horizontal units,
        // height of 8 vertical units and padding of 2 units. With verticalUnit 17 a field is 136
        // px high.
        salutationEdit.setOnFocusChangeListener(focusListener);
        RelativeLayout.LayoutParams salutationEditMargins = (RelativeLayout.LayoutParams) salutationEdit.getLayoutParams();
        salutationEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, 3 * verticalUnit);
        salutationEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        salutationEditMargins.height = 8 * verticalUnit;
        salutationEdit.setLayoutParams(salutationEditMargins);

        // Fields given touchListener clear their error as soon as they are touched; fields given
        // only focusListener clear it when they gain focus.
        firstNameEdit = findViewById(R.id.firstName);
        RelativeLayout.LayoutParams firstNameEditMargins = (RelativeLayout.LayoutParams) firstNameEdit.getLayoutParams();
        firstNameEditMargins.setMargins(3 * horizontalUnit, 0, 3 * horizontalUnit, verticalUnit);
        firstNameEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        firstNameEditMargins.height = 8 * verticalUnit;
        firstNameEdit.setLayoutParams(firstNameEditMargins);
        firstNameEdit.setOnTouchListener(touchListener);

        lastNameEdit = findViewById(R.id.lastName);
        RelativeLayout.LayoutParams lastNameEditMargins = (RelativeLayout.LayoutParams) lastNameEdit.getLayoutParams();
        lastNameEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        lastNameEditMargins.height = 8 * verticalUnit;
        lastNameEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        lastNameEdit.setLayoutParams(lastNameEditMargins);
        lastNameEdit.setOnTouchListener(touchListener);

        companyEdit = findViewById(R.id.companyName);
        RelativeLayout.LayoutParams companyEditMargins = (RelativeLayout.LayoutParams) companyEdit.getLayoutParams();
        companyEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, 3 * verticalUnit);
        companyEditMargins.height = 8 * verticalUnit;
        companyEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        companyEdit.setLayoutParams(companyEditMargins);
        companyEdit.setOnFocusChangeListener(focusListener);

        phoneEdit = findViewById(R.id.phone);
        RelativeLayout.LayoutParams phoneEditMargins = (RelativeLayout.LayoutParams) phoneEdit.getLayoutParams();
        phoneEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        phoneEditMargins.height = 8 * verticalUnit;
        phoneEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        phoneEdit.setLayoutParams(phoneEditMargins);
        phoneEdit.setOnTouchListener(touchListener);

        mobilePhoneEdit = findViewById(R.id.mobilePhone);
        RelativeLayout.LayoutParams mobilePhoneEditMargins = (RelativeLayout.LayoutParams) mobilePhoneEdit.getLayoutParams();
        mobilePhoneEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        mobilePhoneEditMargins.height = 8 * verticalUnit;
        mobilePhoneEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        mobilePhoneEdit.setLayoutParams(mobilePhoneEditMargins);
        mobilePhoneEdit.setOnTouchListener(touchListener);

        faxEdit = findViewById(R.id.fax);
        RelativeLayout.LayoutParams faxEditMargins = (RelativeLayout.LayoutParams) faxEdit.getLayoutParams();
        faxEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        faxEditMargins.height = 8 * verticalUnit;
        faxEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        faxEdit.setLayoutParams(faxEditMargins);
        faxEdit.setOnFocusChangeListener(focusListener);
        faxEdit.setOnTouchListener(touchListener);

        emailEdit = findViewById(R.id.email);
        RelativeLayout.LayoutParams emailEditMargins = (RelativeLayout.LayoutParams) emailEdit.getLayoutParams();
        emailEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        emailEditMargins.height = 8 * verticalUnit;
        emailEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        emailEdit.setLayoutParams(emailEditMargins);
        emailEdit.setOnFocusChangeListener(focusListener);
        emailEdit.setOnTouchListener(touchListener);

        // Date-of-birth and anniversary are not typed into: their click handlers below open a
        // month list or a date wheel that writes the text.
        dateOfBirthEdit = findViewById(R.id.dateOfBirth);

        RelativeLayout.LayoutParams dateOfBirthEditMargins = (RelativeLayout.LayoutParams) dateOfBirthEdit.getLayoutParams();
        dateOfBirthEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        dateOfBirthEditMargins.height = 8 * verticalUnit;
        dateOfBirthEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        dateOfBirthEdit.setLayoutParams(dateOfBirthEditMargins);
        dateOfBirthEdit.setOnTouchListener(touchListener);

        anniversaryEdit = findViewById(R.id.anniversaryDate);
        RelativeLayout.LayoutParams anniversaryEditMargins = (RelativeLayout.LayoutParams) anniversaryEdit.getLayoutParams();
        anniversaryEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        anniversaryEditMargins.height = 8 * verticalUnit;
        anniversaryEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        anniversaryEdit.setLayoutParams(anniversaryEditMargins);
        anniversaryEdit.setOnTouchListener(touchListener);

        address1Edit = findViewById(R.id.address1);
        RelativeLayout.LayoutParams address1EditMargins = (RelativeLayout.LayoutParams) address1Edit.getLayoutParams();
        address1EditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        address1EditMargins.height = 8 * verticalUnit;
        address1Edit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        address1Edit.setLayoutParams(address1EditMargins);
        address1Edit.setOnFocusChangeListener(focusListener);


        address2Edit = findViewById(R.id.address2);
        RelativeLayout.LayoutParams address2EditMargins = (RelativeLayout.LayoutParams) address2Edit.getLayoutParams();
        address2EditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        address2EditMargins.height = 8 * verticalUnit;
        address2Edit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        address2Edit.setLayoutParams(address2EditMargins);
        address2Edit.setOnFocusChangeListener(focusListener);

        cityEdit = findViewById(R.id.city);
        RelativeLayout.LayoutParams cityEditMargins = (RelativeLayout.LayoutParams) cityEdit.getLayoutParams();
        cityEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        cityEditMargins.height = 8 * verticalUnit;
        cityEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        cityEdit.setLayoutParams(cityEditMargins);
        cityEdit.setOnFocusChangeListener(focusListener);

        postalCodeEdit = findViewById(R.id.postalCode);
        postalCodeEdit.setOnFocusChangeListener(focusListener);

        RelativeLayout.LayoutParams postalCodeEditMargins = (RelativeLayout.LayoutParams) postalCodeEdit.getLayoutParams();
        postalCodeEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        postalCodeEditMargins.height = 8 * verticalUnit;
        postalCodeEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        postalCodeEdit.setLayoutParams(postalCodeEditMargins);
        postalCodeEdit.setOnTouchListener(touchListener);

        stateEdit = findViewById(R.id.stateProvince);
        stateEdit.setOnFocusChangeListener(focusListener);

        RelativeLayout.LayoutParams stateEditMargins = (RelativeLayout.LayoutParams) stateEdit.getLayoutParams();
        stateEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);
        stateEditMargins.height = 8 * verticalUnit;
        stateEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        stateEdit.setLayoutParams(stateEditMargins);
        stateEdit.setOnFocusChangeListener(focusListener);

        countryEdit = findViewById(R.id.country);

        RelativeLayout.LayoutParams countryEditMargins = (RelativeLayout.LayoutParams) countryEdit.getLayoutParams();
        countryEditMargins.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, 0);
        countryEdit.setOnFocusChangeListener(focusListener);
        countryEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        countryEditMargins.height = 8 * verticalUnit;
        countryEdit.setLayoutParams(countryEditMargins);
        countryEdit.setOnFocusChangeListener(focusListener);


        // The favorite-store field stays inert until favoritestore attaches its click handler
        // after a store list arrives.
        favoriteStoreEdit = findViewById(R.id.favoriteStore);

        RelativeLayout.LayoutParams favoriteStoreEditMargins = (RelativeLayout.LayoutParams) favoriteStoreEdit.getLayoutParams();
        favoriteStoreEditMargins.setMargins(3 * horizontalUnit, verticalUnit, 3 * horizontalUnit, verticalUnit);
        favoriteStoreEdit.setOnFocusChangeListener(focusListener);
        favoriteStoreEditMargins.height = 8 * verticalUnit;
        favoriteStoreEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
        favoriteStoreEdit.setLayoutParams(favoriteStoreEditMargins);

        saveButton = findViewById(R.id.btn_save);

        LinearLayout.LayoutParams saveButtonmargins = (LinearLayout.LayoutParams) saveButton.getLayoutParams();
        saveButtonmargins.setMargins(horizontalUnit * 4, verticalUnit * 3, horizontalUnit * 4, verticalUnit * 2);
        saveButton.setLayoutParams(saveButtonmargins);

        // Must exist before validateAndSave or SaveAccountTask call getOptInHelpers.
        optInHelper = new CheckBoxHelper(this, R.id.optIn);
        pageTitleView = findViewById(R.id.pageTitleTextView);


        // Reads the shared API's signed-in state once at creation.
        isSignedIn = (AppUtil.sPxAPI != null) && AppUtil.sPxAPI.isSignedIn();
        String priFontName = getResources().getString(R.string.primary_font);
        String secFontName = getResources().getString(R.string.secondary_font);
        AssetManager assets = getResources().getAssets();
        // assetExists throws when the font file is absent; the catch keeps the default font, and
        // primaryTypeface stays null.
        if (!TextUtils.isEmpty(priFontName)) {
            try {
                if (assetExists(assets, priFontName)) {
                    primaryTypeface = Typeface.createFromAsset(getAssets(), priFontName);
                    saveButton.setTypeface(primaryTypeface);
                    titleTextView.setTypeface(primaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // secondaryTypeface is reused by the error handlers to restore fields, so when this block
        // fails they set a null typeface, which keeps the default.
        if (!TextUtils.isEmpty(secFontName)) {
            try {
                if (assetExists(assets, secFontName)) {
                    secondaryTypeface = Typeface.createFromAsset(getAssets(), secFontName);

                    salutationEdit.setTypeface(secondaryTypeface);
                    firstNameEdit.setTypeface(secondaryTypeface);
                    lastNameEdit.setTypeface(secondaryTypeface);
                    cityEdit.setTypeface(secondaryTypeface);
                    companyEdit.setTypeface(secondaryTypeface);
                    address1Edit.setTypeface(secondaryTypeface);
                    address2Edit.setTypeface(secondaryTypeface);
                    emailEdit.setTypeface(secondaryTypeface);
                    faxEdit.setTypeface(secondaryTypeface);
                    postalCodeEdit.setTypeface(secondaryTypeface);
                    phoneEdit.setTypeface(secondaryTypeface);
                    mobilePhoneEdit.setTypeface(secondaryTypeface);
                    dateOfBirthEdit.setTypeface(secondaryTypeface);
                    anniversaryEdit.setTypeface(secondaryTypeface);
                    stateEdit.setTypeface(secondaryTypeface);
                    countryEdit.setTypeface(secondaryTypeface);
                    favoriteStoreEdit.setTypeface(secondaryTypeface);
                    pageTitleView.setTypeface(secondaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Multiple choice lets perksList keep one checked state per row; buildAccountFields reads
        // them through getCheckedItemPositions.
        perksList = (ListView) findViewById(R.id.perks_lay);
        perksList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Created once here and shared by the save, state-stores and account-info tasks.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
        selectedPerks = new SparseBooleanArray();

        // Recolors the tapped perk label after the list has toggled its checked state. Before
        // account info has loaded it sets both text and background; afterwards it changes only the
        // background.
        perksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                if (accountInfo == null) {
                    final CheckedTextView checkedTextView = view.findViewById(R.id.perkLabel);
                    checkedTextView.setTextColor(Color.WHITE);
                    checkedTextView.setBackgroundColor(ContextCompat.getColor(EditAccountActivityDesign1.this, R.color.perks_editTheme1));
                    // Checked rows get white text on the theme colour; unchecked rows get
                    // theme-coloured text on white.
                    if (perksList.isItemChecked(position) && parent.getChildAt(position) != null) {

                        checkedTextView.setTextColor(Color.WHITE);
                        checkedTextView.setBackgroundColor(ContextCompat.getColor(EditAccountActivityDesign1.this, R.color.perks_editTheme1));
                    } else {
                        checkedTextView.setTextColor(ContextCompat.getColor(EditAccountActivityDesign1.this, R.color.perks_editTheme1));
                        checkedTextView.setBackgroundColor(Color.WHITE);
                    }
                }else{
                    final CheckedTextView checkedTextView = view.findViewById(R.id.perkLabel);
                    checkedTextView.setBackgroundColor(ContextCompat.getColor(EditAccountActivityDesign1.this, R.color.perks_editTheme1));
                    if (perksList.isItemChecked(position)) {
                        checkedTextView.setBackgroundColor(ContextCompat.getColor(EditAccountActivityDesign1.this, R.color.perks_editTheme1));
                    } else {
                        checkedTextView.setBackgroundColor(Color.WHITE);
                    }
                }
            }
        });

        // SET VISIBILITY OF ALL EDITTEXT RESOURCES
        setupFieldHints();
        // Reorders the children of llEditfields by the edit_field_order resource; dateOfBirth and
        // etanniversaryDate are passed as the list of immutable fields.
        int stringResId = R.string.edit_field_order;
        int containerResId = R.id.llEditfields;
        List<String> EditimmutableFields = new ArrayList();
        EditimmutableFields.add("dateOfBirth");
        EditimmutableFields.add("etanniversaryDate");
        AppUtil.neworder(this, stringResId, containerResId, EditimmutableFields);

        // Filled by EnrollmentConfigTask with custom questions; it must be found before that task
        // runs.
        customQuestionsLayout = findViewById(R.id.custom_questions_edit_layout);

        // Starts the load chain: the config adds custom questions, then user information fills the
        // form, then AccountInfoTask checks perks and shows the favorite store.
        currentTask = new EnrollmentConfigTask().execute();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone lengths are checked first; validateAndSave, and so the save, runs only
                // when they pass.
                if (validatePhoneNumbers()) {
                    validateAndSave();
                }
            }
        });

        String[] salutationArray = getResources().getStringArray(R.array.salutation_array);
        ArrayList<String> salutationList = new ArrayList<>(Arrays.asList(salutationArray));
        // A blank first entry lets the user clear the choice: picking position 0 writes "" into
        // the field. The state, country and month lists below get the same blank entry.
        salutationList.add(0, "");

        // Each sheet's listener copies the picked entry's text into its field; the sheets
        // themselves are only shown by the click handlers below.
        ListBottomSheet sheet = new ListBottomSheet();
        salutationSheet = sheet.createListBottomSheet((EditAccountActivityDesign1.this), salutationList, "salutation");
        sheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void OnListChangeListener(int id, List<String> lists, int position) {
                salutationEdit.setText(lists.get(position));
            }
        });

        String[] stateProvinceArray = getResources().getStringArray(R.array.stateProvince_array);
        ArrayList<String> stateProvinceList = new ArrayList<>(Arrays.asList(stateProvinceArray));
        stateProvinceList.add(0, "");

        String[] monthArray = getResources().getStringArray(R.array.months_array);
        ArrayList<String> monthsList = new ArrayList<>(Arrays.asList(monthArray));
        monthsList.add(0, "");

        ListBottomSheet stateSheetSelection = new ListBottomSheet();
        stateSheet = stateSheetSelection.createListBottomSheet(EditAccountActivityDesign1.this, stateProvinceList, "state");
        stateSheetSelection.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void OnListChangeListener(int id, List<String> lists, int position) {
                stateEdit.setText(lists.get(position));
            }
        });

        String[] countryArray = getResources().getStringArray(R.array.country_array);
        ArrayList<String> countryList = new ArrayList<>(Arrays.asList(countryArray));
        countryList.add(0, "");

        ListBottomSheet countrySheetSelection = new ListBottomSheet();
        countrySheet = countrySheetSelection.createListBottomSheet(EditAccountActivityDesign1.this, countryList, "country");
        countrySheetSelection.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void OnListChangeListener(int id, List<String> lists, int position) {
                countryEdit.setText(lists.get(position));
            }
        });

        ListBottomSheet monthSheetSelection = new ListBottomSheet();
        monthSheet = monthSheetSelection.createListBottomSheet(EditAccountActivityDesign1.this, monthsList, "month");
        monthSheetSelection.setListChangeListener(new ListBottomSheet.ListChangeListener() {
            @Override
            public void OnListChangeListener(int id, List<String> lists, int position) {
                dateOfBirthEdit.setText(lists.get(position));
            }
        });


        salutationEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                salutationSheet.show();

                return;
            } /* end of onClick() */
        }); /* end of setOnClickListener() */

        stateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stateSheet.show();

                return;
            } /* end of onClick() */
        }); /* end of setOnClickListener() */

        countryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                countrySheet.show();

                return;
            } /* end of onClick() */
        }); /* end of setOnClickListener() */

        // In birth-month mode the month list is shown; otherwise the date wheel writes a full
        // MM-dd-yyyy date.
        dateOfBirthEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (birthMonthEnabled) {
                    monthSheet.show();
                } else {
                    clickBottomSheetDate();
                }
                return;
            } /* end of onClick() */
        }); /* end of setOnClickListener() */

        anniversaryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBottomSheetAnniversaryDate();

                return;
            } /* end of onClick() */
        }); /* end of setOnClickListener() */

        // Clears the inherited currentPosition, then opens the screen registered under the action
        // "<package>.HomeActivity" and closes this one.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = -1;
                Intent intent  =  new Intent(getPackageName() + ".HomeActivity");
                EditAccountActivityDesign1.this.startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Opens a date wheel and writes the applied date into the anniversary field as MM-dd-yyyy, the
     * format buildUserFields parses back.
     */
    public void clickBottomSheetAnniversaryDate() {
        final DateBottomSheet dateSheet = new DateBottomSheet();
        dateSheet.setOnApplyListener(new DateBottomSheet.ApplyListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void OnApplyListener(WheelDatePicker dialog, int year, int month, int day, int startYear, int startMonth, int startDay, boolean isYearEnabled) {
                Calendar calendar;
                String currentDate;
                SimpleDateFormat sdf;
                // With a year chosen, the wheel's start values are used; startMonth is 1-based
                // while Calendar months are 0-based, hence the minus one. Year 1990, month 3, day
                // 15 gives "03-15-1990".
                if (isYearEnabled) {
                    calendar = Calendar.getInstance();

                    calendar.set(startYear, startMonth - 1, startDay);

                    sdf = new SimpleDateFormat("MM-dd-yyyy");
                    currentDate = sdf.format(calendar.getTime());
                } else {
                    // Without a year the field gets today's date in the same format.
                    calendar = Calendar.getInstance();
                    int currentYear = calendar.get(Calendar.YEAR);
                    int currentMonth = calendar.get(Calendar.MONTH);
                    int currentDay = calendar.get(Calendar.DATE);

                    calendar.set(currentYear, currentMonth, currentDay);
                    sdf = new SimpleDateFormat("MM-dd-yyyy");
                    currentDate = sdf.format(calendar.getTime());
                }

                anniversaryEdit.setText(currentDate);
            }
        });
        // The title is set after show.
        dateSheet.show((EditAccountActivityDesign1.this));
        dateSheet.updateTitle("Select Anniversary date");
    }

    /**
     * Same as clickBottomSheetAnniversaryDate, but writes into the date-of-birth field; it is used
     * only when birth-month mode is off.
     */
    public void clickBottomSheetDate() {
        final DateBottomSheet dateSheet = new DateBottomSheet();
        dateSheet.setOnApplyListener(new DateBottomSheet.ApplyListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void OnApplyListener(WheelDatePicker dialog, int year, int month, int day, int startYear, int startMonth, int startDay, boolean isYearEnabled) {
                Calendar calendar;
                String currentDate;
                SimpleDateFormat sdf;
                // startMonth 12 with day 31 and year 1985 gives calendar month 11 and
                // "12-31-1985".
                if (isYearEnabled) {
                    calendar = Calendar.getInstance();

                    calendar.set(startYear, startMonth - 1, startDay);

                    sdf = new SimpleDateFormat("MM-dd-yyyy");
                    currentDate = sdf.format(calendar.getTime());
                } else {
                    calendar = Calendar.getInstance();
                    int currentYear = calendar.get(Calendar.YEAR);
                    int currentMonth = calendar.get(Calendar.MONTH);
                    int currentDay = calendar.get(Calendar.DATE);

                    calendar.set(currentYear, currentMonth, currentDay);
                    sdf = new SimpleDateFormat("MM-dd-yyyy");
                    currentDate = sdf.format(calendar.getTime());
                }

                dateOfBirthEdit.setText(currentDate);
            }
        });
        dateSheet.show((EditAccountActivityDesign1.this));
        dateSheet.updateTitle("CHOOSE D.O.B");
    }

    /**
     * Hides the alert under every field currently in errors, restores its text colour, font and
     * background, then empties the map.
     */
    public void saveDataClearErrorMsg()
    {
        if (errors != null) {
            for (Map.Entry<String, String> entry : errors.entrySet()) {
                String fieldName = entry.getKey();
                String alertName = "tv_" + fieldName;
                int resourceId = getResources().getIdentifier(alertName, "id", getPackageName());
                // The field view is looked up by the same name as the errors key; only keys that
                // also have a tv_ alert id are restyled.
                int id = getResources().getIdentifier(fieldName, "id", getPackageName());
                View v = findViewById(id);

                if (resourceId > 0) {
                    TextView textView = findViewById(resourceId);
                    textView.setVisibility(View.GONE);
                    if (v instanceof EditText) {
                        EditText editText = (EditText) v;
                        editText.setTextColor(getResources().getColor(R.color.secondary_color));
                        editText.setTypeface(secondaryTypeface);
                    }
                    v.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                }
            }
            // Cleared after the loop because removing entries while iterating entrySet would
            // throw.
            errors.clear();
        }
    }

    // Checks the phone and mobile phone lengths and shows an error when one is invalid
    boolean validatePhoneNumbers() {
        // The immutable list is tested with a plain substring search on the whole resource string,
        // so any listed name that contains "phone" also skips the phone check.
        String immutableFields = getResources().getString(R.string.immutable_fields);
        // Starts as the "too short" key so a phone number below the limit keeps it without another
        // assignment. With phoneDigits 10 and "(555) 12-345", the digits "55512345" give 8, so the
        // phone is invalid and this key stays.
        String phoneError = "phonenumber_too_short";
        boolean valid = false;
        boolean phoneValid;
        // Length rules are known only once populateUserInfo has run. A phoneDigits of 14 is the
        // formatting watcher's character limit ("(555) 123-4567"), not a digit count, so no digit
        // count is checked then.
        if (phoneDigits == null || phoneDigits.intValue() == 14) {
            return true;
        }
        // An immutable or empty phone counts as valid.
        if (!immutableFields.contains("phone") && phoneEdit != null) {
            String phone = phoneEdit.getText().toString();
            if (!TextUtils.isEmpty(phone)) {
                // Only digits count, so formatting characters added by the text watchers do not
                // affect the length.
                String digits = phone.replaceAll("[^0-9]", "");
                if (digits.length() >= phoneDigits.intValue()) {
                    if (digits.length() <= phoneDigits.intValue()) {
                        phoneError = "";
                        phoneValid = true;
                    } else {
                        phoneError = "phonenumber_too_long";
                        phoneValid = false;
                    }
                } else {
                    phoneValid = false;
                }
            } else {
                phoneError = "";
                phoneValid = true;
            }
        } else {
            phoneError = "";
            phoneValid = true;
        }
        // A mobile error overwrites any phone error, so only one phone-related error is recorded
        // per call. With phoneDigits 10, an 8-digit phone and an 11-digit mobile, the result is
        // "mobilephone_too_long" and false.
        if (!immutableFields.contains("mobilePhone") && mobilePhoneEdit != null) {
            String mobilePhone = mobilePhoneEdit.getText().toString();
            if (!TextUtils.isEmpty(mobilePhone)) {
                String digits = mobilePhone.replaceAll("[^0-9]", "");
                // The mobile number must have exactly phoneDigits digits; only then, or when it is
                // empty or immutable, does the result take the phone's outcome.
                if (digits.length() < phoneDigits.intValue()) {
                    phoneError = "mobilephone_too_short";
                } else if (digits.length() > phoneDigits.intValue()) {
                    phoneError = "mobilephone_too_long";
                } else {
                    valid = phoneValid;
                }
            } else {
                valid = phoneValid;
            }
        } else {
            valid = phoneValid;
        }
        // Each error key is filed under the field it names, so showFieldErrors shows it under
        // phone or mobilePhone.
        if (!TextUtils.isEmpty(phoneError)) {
            List<String> phoneErrors = new ArrayList<>();
            phoneErrors.add("phonenumber_too_short");
            phoneErrors.add("phonenumber_too_long");
            phoneErrors.add("mobilephone_too_short");
            phoneErrors.add("mobilephone_too_long");
            for (String error : phoneErrors) {
                if (phoneError.equals(error)) {
                    if (error.contains("mobile")) {
                        errors.put("mobilePhone", error);
                    } else {
                        errors.put("phone", error);
                    }
                }
            }
            showFieldErrors();
        }
        // True only when both numbers pass; the save click does nothing more on false.
        return valid;
    }

    // Checks the required fields and saves the account when none is missing
    void validateAndSave() {
        // Marks the coming errors as local so showFieldErrors prefixes them with the field name;
        // SaveAccountTask sets the flag to true for server input errors.
        AppUtil.saveBoolToPrefs(this, "fromapi", false);
        int requiredLabel = R.string.edit_required_fields;
        HashMap<String, DatePickerHelper> datePickerHelpers = new HashMap<>();
        Map<String, CheckBoxHelper> helpers = getOptInHelpers();
        List<String> phoneFields = getPhoneFieldNames();
        List<String> excludedFields = new ArrayList<>();
        excludedFields.add("perks");
        // Default-field names still empty, from AppUtil; perks is excluded from the check. Custom
        // questions and the favorite store are appended by the two helpers below.
        List<String> missingFields = AppUtil.requiredFieldsolo(this, requiredLabel, datePickerHelpers, helpers, phoneFields, excludedFields);
        addMissingCustomFields(missingFields);
        addMissingFavoriteStore(missingFields);
        boolean hasMissingFields;
        // Missing names that appear as listed in edit_required_fields get an inline
        // "olo_required_field" error; every missing name is listed in the toast. Missing firstName
        // and Custom2 give the toast "<required_fields_text>\nfirstName\nCustom2".
        if (missingFields.size() > 0) {
            String[] requiredArray = getString(R.string.edit_required_fields).split(",");
            ArrayList<String> requiredList = new ArrayList<>(Arrays.asList(requiredArray));
            StringBuilder message = new StringBuilder(getString(R.string.required_fields_text));
            for (String missingField : missingFields) {
                for (String requiredField : requiredList) {
                    if (requiredField.equals(missingField)) {
                        errors.put(missingField, "olo_required_field");
                    }
                }
                message.append("\n");
                message.append(missingField);
            }
            showFieldErrors();
            AppUtil.showToast(this, message.toString(), false);
            hasMissingFields = true;
        } else {
            hasMissingFields = false;
        }
        // With nothing missing, alerts left from earlier attempts are hidden and the map emptied
        // before saving, so old errors are not redisplayed after the server reply.
        if (!hasMissingFields) {
            if (errors != null) {
                for (Map.Entry<String, String> entry : errors.entrySet()) {
                    String fieldName = entry.getKey();
                    int resourceId = getResources().getIdentifier("tv_" + fieldName, "id", getPackageName());
                    View v = findViewById(getResources().getIdentifier(fieldName, "id", getPackageName()));
                    TextView textView = (TextView) findViewById(resourceId);
                    if (v != null && textView != null) {
                        v.setBackgroundResource(R.drawable.input_field_bg);
                        textView.setVisibility(View.GONE);
                    }
                }
                errors.clear();
            }
            // Only now does the save task start; its onPreExecute reads the views again to build
            // the request.
            currentTask = new SaveAccountTask().execute();
        }
    }

    /**
     * Appends "Custom1" to "Custom6" for each custom question that has a view, is listed in
     * edit_required_fields and has no value.
     */
    private void addMissingCustomFields(List<String> missingFields) {
        String requiredFieldsString = getString(R.string.edit_required_fields);
        // An empty required list means nothing is appended.
        if (requiredFieldsString.trim().length() > 0) {
            String[] array = requiredFieldsString.split(",");
            ArrayList<String> requiredList = new ArrayList<>();
            for (String item : array) {
                requiredList.add(item.trim());
            }
            for (int i = 0; i < customEditIds.length; i++) {
                View view = findViewById(customEditIds[i]);
                if (view != null) {
                    // Index i in customEditIds is question i + 1, so index 2 checks "custom3" and
                    // reports "Custom3".
                    int number = i + 1;
                    String fieldName = "custom" + number;
                    boolean filled = true;
                    // Selection questions are built as non-focusable EditTexts too, so both
                    // question types are judged by their text here; a blank or whitespace-only
                    // value counts as empty.
                    if (view instanceof EditText) {
                        String value = AppUtil.getEditTextValue(this, customEditIds[i]);
                        if (value == null || value.trim().equals("")) {
                            filled = false;
                        }
                    } else if (view instanceof Spinner) {
                        int selectedPosition = ((Spinner) view).getSelectedItemPosition();
                        if (selectedPosition == -1 || selectedPosition == 0) {
                            filled = false;
                        }
                    } else {
                        // Any other view type is treated as unfilled.
                        filled = false;
                    }
                    if (requiredList.contains(fieldName) && !filled) {
                        missingFields.add("Custom" + number);
                    }
                }
            }
        }
    }

    /**
     * Appends the favorite_store label when a visible favorite_store Spinner has no usable
     * selection.
     */
    final void addMissingFavoriteStore(List<String> missingFields) {
        String requiredFieldsString = getString(R.string.edit_required_fields);
        if (requiredFieldsString.trim().length() > 0) {
            String[] array = requiredFieldsString.split(",");
            ArrayList<String> requiredList = new ArrayList<>();
            for (String item : array) {
                requiredList.add(item.trim());
            }
            View view = findViewById(R.id.favorite_store);
            if (view != null) {
                // A hidden view is never reported missing.
                if (view.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (view instanceof Spinner) {
                    int selectedPosition = ((Spinner) view).getSelectedItemPosition();
                    // No selection at all adds the label; the first entry adds it when
                    // favoriteStore is listed as required.
                    if (selectedPosition == -1 || selectedPosition == 0 && requiredList.contains("favoriteStore")) {
                        missingFields.add(getString(R.string.favorite_store));
                    }
                }
            }
        }
    }

    /**
     * Runs from both connection callbacks and decides where the favorite-store list comes from:
     * nearby stores when connected with both location permissions, otherwise the store group.
     */
    void connectLocationUpdates() {
        if (googleApiClient.isConnected()) {
            // 0 is PackageManager.PERMISSION_GRANTED; both fine and coarse location must be
            // granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == 0
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == 0) {
                // The listener ignores updates; registering it keeps the fused provider collecting
                // fixes, while requestLocation reads the last one.
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                    }
                };
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
                requestLocation();
                return;
            }
            // Connected but without permission still yields a store list from the group.
            currentTask = new StoreGroupTask().execute();
            return;
        }
        currentTask = new StoreGroupTask().execute();
    }

    /**
     * Saves the edited profile and account; the request is built from the views on the main thread
     * and sent from the background thread.
     */
    private final class SaveAccountTask extends AsyncTask<Void, Void, Object> {
        /**
         * Filled in onPreExecute and read by doInBackground.
         */
        private UserFields userFields;
        private AccountFields accountFields;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // CHECK FOR NETWORK CONNECTIVITY
            if (!AppUtil.isConnected(EditAccountActivityDesign1.this)) {
                AppUtil.showToast(EditAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);

                // Cancelling in onPreExecute means doInBackground is skipped and onCancelled runs,
                // which hides the loader and starts the next queued task.
                cancel(true);
                return;
            }
            // BUILD USER & ACCOUNT FIELDS FROM PAGE INPUTS

            userFields = buildUserFields();
            // Built here on the main thread because they read views; a parse failure in the date
            // fields leaves that date null rather than stopping the save.
            accountFields = buildAccountFields();

            // When the animated loader is configured, the shared validSelectionDialog is shown.
            // Otherwise a progress dialog is created only if none is open, so repeated saves do
            // not stack dialogs.
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else if (progressDialog == null) {
                // DISPLAY PROGRESS DIALOG ON MAIN THREAD
                progressDialog = AppUtil.showProgressDialog(EditAccountActivityDesign1.this,
                        R.string.edit_loading_label, R.string.edit_loading_text, this);
                progressDialog.show();

                progressDialog.setCancelable(false);
            }
        }

        /**
         * Each failure is returned instead of thrown, so onPostExecute can tell the results apart
         * by type; null means success.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {
                int uniquenessLabel = R.string.edit_unique_fields;
                HashMap<String, DatePickerHelper> datePickerHelpers = new HashMap<>();
                Map<String, CheckBoxHelper> helpers = getOptInHelpers();
                // Fields passed to AppUtil.uniqueFields as drop-downs, alongside the phone fields
                // and the opt-in helper.
                List<String> dropdowns = new ArrayList<>();
                dropdowns.add("salutation");
                dropdowns.add("stateProvince");
                dropdowns.add("country");
                List<String> uniqueFields = AppUtil.uniqueFields(EditAccountActivityDesign1.this, uniquenessLabel, datePickerHelpers, helpers, dropdowns, getPhoneFieldNames(), true);
                // The shared API object sends the request; editAccount is expected to throw the Px
                // exceptions handled in onPostExecute.
                AppUtil.sPxAPI.editAccount(EditAccountActivityDesign1.this, userFields, accountFields, uniqueFields);
            } catch (Exception e) {
                return e;
            }

            return null;
        } /* end of doInBackground() */

        /**
         * Mirrors onPostExecute's cleanup: hides whichever loader onPreExecute may have shown,
         * clears currentTask and starts the next queued task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                // DISMISS PROGRESS DIALOG ON MAIN THREAD
                progressDialog.dismiss();
                progressDialog = null;
            }

            currentTask = null;

            if (currentTask == null) {
                if (!taskQueue.isEmpty()) {
                    currentTask = taskQueue.poll();
                    currentTask.execute();
                }
            }
        }

        /**
         * Handles four results: a uniqueness clash, per-field input errors, any other exception,
         * and success (null).
         */
        @Override
        protected void onPostExecute(Object response) {

            super.onPostExecute(response);
            Boolean status = true;
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                // DISMISS PROGRESS DIALOG ON MAIN THREAD
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Errors from earlier attempts are cleared so only this response's problems are
            // displayed.
            errors.clear();
            if (response instanceof PxUniquenessException) {
                String fieldName = ((PxUniquenessException) response).getField();

                String error = AppUtil.editformatUniquenessError(EditAccountActivityDesign1.this, fieldName);
                AppUtil.showToast(EditAccountActivityDesign1.this, error, false);

            }
            else if (response instanceof PxInvalidInputsException) {
                // Server messages stand alone, so showFieldErrors is told not to prefix them with
                // the field name.
                AppUtil.saveBoolToPrefs(getApplicationContext(), "fromapi", true);
                // DISPLAY FIELD ERRORS
                Map<String, List<String>> errorByField = ((PxInvalidInputsException) response).getErrorsByField();

                // Keys must contain a "/" because the part after the first one is the field name:
                // "user/email" gives "email".
                for (Map.Entry<String, List<String>> entry : errorByField.entrySet()) {
                    String key = entry.getKey();
                    List<String> value = entry.getValue();
                    String fieldName = key.split("/")[1];

                    // username and password errors always get fixed keys; other fields keep the
                    // server's key, and when a field has several the last one wins since put
                    // overwrites. ["too_short", "invalid"] leaves "invalid".
                    for (String fieldError : value) {
                        if (fieldName.equalsIgnoreCase("username")) {
                            errors.put(fieldName, "user_name_too_short");
                        } else if (fieldName.equalsIgnoreCase("password")) {
                            errors.put(fieldName, "password_too_short");
                        } else {
                            errors.put(fieldName, fieldError);
                        }
                    }
                }

                showFieldErrors();
            } else {
                // Any other exception is shown as a mapped message and skips the success steps;
                // the queue handoff then happens here.
                if (response instanceof Exception) {
                    AppUtil.showToast(EditAccountActivityDesign1.this, AppUtil.mapError(EditAccountActivityDesign1.this, ((Exception) response).getMessage()), false);
                    status = false;
                    currentTask = null;

                    if (currentTask == null) {
                        if (!taskQueue.isEmpty()) {
                            currentTask = taskQueue.poll();
                            currentTask.execute();
                        }
                    }
                }
                // ON SUCCESS
                if (status) {
                    // Stores the new first name and refreshes the inherited name display when OLO
                    // or design one is enabled and the field is not empty.
                    if (isOloEnabled || getResources().getBoolean(R.bool.is_design1_enabled)) {
                        EditText firstNameText = findViewById(R.id.firstName);
                        firstName = firstNameText.getText().toString();
                        if (firstName != null && !firstName.equals("")) {
                            AppUtil.saveStringToPrefs(getApplicationContext(), "userFirstName", firstName);
                            updateUserNameUI();

                        }
                    }
                    AppUtil.showToast(EditAccountActivityDesign1.this, "Changes Saved", false);
                    // The mobile number is stored when it changed from what was loaded, or when
                    // nothing was loaded.
                    if (originalMobilePhone == null || !originalMobilePhone.equals(AppUtil.getPhoneValue(EditAccountActivityDesign1.this, R.id.mobilePhone))) {
                        AppUtil.saveStringToPrefs(EditAccountActivityDesign1.this, "mobile_number", AppUtil.getPhoneValue(EditAccountActivityDesign1.this, R.id.mobilePhone));
                    }
                    // Geofencing is started only when location was granted: "locationgranted" (Home's permission result) or
                    // "locationalreadygranted" (the permission was held when a screen checked it), as the dashboard reads them.
                    if (AppUtil.getBoolToPrefs(getApplicationContext(), "locationgranted")
                            || AppUtil.getBoolToPrefs(getApplicationContext(), "locationalreadygranted")) {
                        startGeofence();
                    }

                }
                // Both outcomes of this branch return here, so the handoff below runs only after
                // the uniqueness and input-error results.
                return;
            }

            currentTask = null;

            if (currentTask == null) {
                if (!taskQueue.isEmpty()) {
                    currentTask = taskQueue.poll();
                    currentTask.execute();
                }
            }
        }
    }

    //---------------------------------------------------------------------
    //  AsyncTasks
    //---------------------------------------------------------------------

    private final class StoreGroupTask extends AsyncTask<Void, Void, Object> {
        /**
         * Chosen in onPreExecute from the selected server; null when no server entry matches.
         */
        private String storeGroupCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // CHECK FOR NETWORK CONNECTIVITY
            if (!AppUtil.isConnected(EditAccountActivityDesign1.this)) {
                AppUtil.showToast(EditAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);

                cancel(true);
                return;
            }

            // The selected server comes from the server_key preference, falling back to
            // server_selection_default.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EditAccountActivityDesign1.this);
            String prefValue = preferences.getString("server_key", getString(R.string.server_selection_default));

            // favorite_store_group_code and server_url are parallel arrays; with more than one
            // group code, server_url needs entries up to the compared index.
            String[] serverFgr = getResources().getStringArray(R.array.favorite_store_group_code);
            String[] serveryUrlArr = getResources().getStringArray(R.array.server_url);

            // A single-entry group code array holding "999" turns the lookup off. Otherwise the
            // code at the index of the selected server_url entry is used; up to three servers are
            // compared; a single entry other than "999" is used as is. An unmatched server leaves
            // storeGroupCode null.
            if (serverFgr.length == 1) {
                if (serverFgr[0].equals("999")) {
                    cancel(true);
                    return;
                }
                storeGroupCode = serverFgr[0];
            } else {
                if (prefValue.equals(serveryUrlArr[0])) {
                    storeGroupCode = serverFgr[0];
                } else if (prefValue.equals(serveryUrlArr[1])) {
                    storeGroupCode = serverFgr[1];
                } else if (prefValue.equals(serveryUrlArr[2])) {
                    storeGroupCode = serverFgr[2];
                }
            }
        }

        /**
         * A cancel from onPreExecute ends here, which still passes control to the next queued
         * task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            currentTask = null;

            if (currentTask == null) {
                if (!taskQueue.isEmpty()) {
                    currentTask = taskQueue.poll();
                    currentTask.execute();
                }
            }
        }

        /**
         * Returns the store list or the exception; storeGroupCode may be null when no server
         * matched.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {
                return AppUtil.sPxAPI.getStoresByStoreGroup(EditAccountActivityDesign1.this, storeGroupCode);
            } catch (Exception e) {
                return e;
            }
        }

        /**
         * On success stores are sorted by name ignoring case, and a blank Store is added at index
         * 0 so the sheet's first row clears the choice. Names must be non-null for the sort.
         * ["Main St", "airport"] becomes [blank, "airport", "Main St"].
         */
        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);

            if (response instanceof Exception) {
                AppUtil.showToast(EditAccountActivityDesign1.this, response.toString(), false);
            }
            else {
                // A null or non-list result leaves stores null, and favoritestore then builds no
                // sheet.
                if ((response != null) && (response instanceof List)) {
                    stores = (ArrayList<Store>) response;

                    Collections.sort(stores, new Comparator<Store>() {
                        @Override
                        public int compare(Store o1, Store o2) {
                            String store1Name = o1.getName();
                            String store2Name = o2.getName();
                            return store1Name.compareToIgnoreCase(store2Name);
                        }
                    });

                    Store store = new Store();
                    stores.add(0, store);

                } else {
                    stores = null;
                }

                // Rebuilds the favorite-store sheet from the new list; it is not called on an
                // exception.
                favoritestore();

            }
            // The handoff runs whether the call succeeded or failed.
            currentTask = null;
            if (currentTask == null) {
                if (!taskQueue.isEmpty()) {
                    currentTask = taskQueue.poll();
                    currentTask.execute();
                }
            }
        }
    }

    /**
     * Loads the stores of one state for the favorite-store sheet; started by populateUserInfo when
     * is_favoritestore_based_state_enabled is set.
     */
    final class StateStoresTask extends AsyncTask<Void, Void, Object> {
        String state;
        List<Store> listA;
        private String groupCode;

        /**
         * The state text as loaded from user information.
         */
        public StateStoresTask(String stateProvince) {
            state = stateProvince;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // CHECK FOR NETWORK CONNECTIVITY
            if (!AppUtil.isConnected(EditAccountActivityDesign1.this)) {
                AppUtil.showToast(EditAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);

                cancel(true);
                return;
            }

            // Only the animated loader is used here; with it unavailable no indicator is shown.
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EditAccountActivityDesign1.this);
            String prefValue = preferences.getString("server_key", getString(R.string.server_selection_default));

            String[] serverFgr = getResources().getStringArray(R.array.favorite_store_group_code);
            String[] serveryUrlArr = getResources().getStringArray(R.array.server_url);

            // Cancels on the single "999" group code, as StoreGroupTask does; otherwise the server
            // index picks groupCode.
            if (serverFgr.length == 1) {
                if (serverFgr[0].equals("999")) {
                    cancel(true);
                    return;
                }
            } else {
                if (prefValue.equals(serveryUrlArr[0])) {
                    groupCode = serverFgr[0];
                } else if (prefValue.equals(serveryUrlArr[1])) {
                    groupCode = serverFgr[1];
                } else if (prefValue.equals(serveryUrlArr[2])) {
                    groupCode = serverFgr[2];
                }
            }

        }

        /**
         * Dismisses the loader that onPreExecute may have shown and passes control to the next
         * queued task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            }
            currentTask = null;

            if (currentTask == null) {
                if (!taskQueue.isEmpty()) {
                    currentTask = taskQueue.poll();
                    currentTask.execute();
                }
            }
        }


        /**
         * The result limit comes from the favorite_store_max_locations integer resource; the list
         * is also kept in listA.
         */
        @Override
        protected Object doInBackground(Void... params) {

            try {
                int favoriteStoreMaxLocations = getResources().getInteger(R.integer.favorite_store_max_locations);

                listA = AppUtil.sPxAPI.locationsForStateProvince(getApplicationContext(), (long) favoriteStoreMaxLocations, state, null);
            } catch (IOException e) {
                e.printStackTrace();
                return e;
            } catch (PxException e) {
                e.printStackTrace();
                return e;
            }
            return listA;
        }

        /**
         * Replaces stores with the state's list, or empties it, then builds stateNames: the
         * distinct store names sorted, with a blank first entry. Stores named "B", "A", "B" give
         * ["", "A", "B"].
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);

            // The loader is dismissed on both paths before anything else.
            if (response instanceof Exception) {
                validSelectionDialog.dismiss();
                AppUtil.showToast(EditAccountActivityDesign1.this, response.toString(), true);
            } else {
                validSelectionDialog.dismiss();
                if ((response != null) && (response instanceof List)) {
                    stores = (ArrayList<Store>) response;

                } else {
                    if (stores != null)
                        stores.clear();
                }

                ArrayList<String> storeList = new ArrayList<>();
                // Any earlier choice is cleared since it may not belong to the new list.
                favoriteStoreEdit.setText("");
                if (stores != null && stores.size() > 0) {
                    for (int i = 0; i < stores.size(); i++) {
                        storeList.add(stores.get(i).getName());
                    }
                    // The HashSet removes duplicate names; its order is undefined, hence the sort
                    // after it.
                    Set<String> set = new HashSet<>();
                    set.addAll(storeList);
                    stateNames = new ArrayList<>(set);

                    Collections.sort(stateNames);
                } else {
                    stateNames = new ArrayList<>();
                }
                stateNames.add(0, "");

                // favoritestore sees stateNames set and, when the state-based flag is on, builds
                // its sheet from these names.
                favoritestore();

            }


            currentTask = null;

            if (currentTask == null) {
                if (!taskQueue.isEmpty()) {
                    currentTask = taskQueue.poll();
                    currentTask.execute();
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Resets the inherited currentPosition before leaving, as the home button does.
        currentPosition = -1;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            // Location updates are removed while the client is still connected, since
            // removeLocationUpdates needs a connected client; disconnect follows.
            if (googleApiClient.isConnected() && locationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
            }
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Loads stores near one location; on failure it falls back to StoreGroupTask.
     */
    private final class NearbyStoresTask extends AsyncTask<Location, Void, Object> {
        private final Location location;
        List<Store> listBl = null;

        /**
         * The location is taken here instead of from execute's parameters, which requestLocation
         * leaves empty.
         */
        public NearbyStoresTask(Location location) {
            this.location = location;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // CHECK FOR NETWORK CONNECTIVITY
            if (!AppUtil.isConnected(EditAccountActivityDesign1.this)) {
                AppUtil.showToast(EditAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);

                cancel(true);
                return;
            }

            String[] serverFgr = getResources().getStringArray(R.array.favorite_store_group_code);

            // The single "999" group code cancels the request, as in the other store tasks.
            if (serverFgr.length == 1 && serverFgr[0].equals("999")) {
                cancel(true);
            }
        }

        @Override
        protected Object doInBackground(Location... params) {
            try {

                // Uses the static radius and limit from onCreate and the group code from AppUtil.
                listBl = AppUtil.sPxAPI.nearbyLocations(EditAccountActivityDesign1.this, location.getLatitude(),
                        location.getLongitude(), maxDistanceKm, maxLocationCount, locationGroupCode);
            } catch (Exception e) {
                return e;
            }

            return listBl;
        }

        /**
         * On success a blank Store goes in at index 0 and the list keeps the server's order.
         * Unlike the other tasks, this one does not clear currentTask or poll the queue.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            if (!(response instanceof Exception)) {
                if ((response != null) && (response instanceof List)) {
                    stores = (ArrayList<Store>) response;

                    Store store = new Store();
                    stores.add(0, store);

                } else {
                    stores = null;
                }
                favoritestore();
            } else {
                // After an error the group list is requested instead, so the sheet is still
                // filled.
                AppUtil.showToast(EditAccountActivityDesign1.this, response.toString(), false);
                currentTask = new StoreGroupTask().execute();
            }

        }
    }

    /**
     * Rebuilds the favorite-store sheet from stores, or from stateNames when state-based lookup is
     * enabled, and attaches the field's click handler. Every store task calls it after changing
     * stores.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void favoritestore(){

        if (stores != null) {
            boolean favStoreEnabled = false;

            // favoriteStore must be listed in edit_optional_fields or edit_required_fields for the
            // GPS check below to run; the sheet itself is built whenever stores is non-null.
            String optional = getString(R.string.edit_optional_fields);
            ArrayList<String> optionalArraylist = null;
            if (optional != null && optional.trim().length() > 0) {
                String[] optionalArray = optional.split(",");

                if (optionalArray != null && optionalArray.length != 0) {
                    optionalArraylist = new ArrayList<>();

                    for (String item : optionalArray) {
                        optionalArraylist.add(item.trim());
                    }
                }
            }
            ArrayList<String> arrayList = null;
            String requiredFieldsString = getString(R.string.edit_required_fields);

            if (requiredFieldsString.trim().length() > 0) {
                String[] array = requiredFieldsString.split(",");

                if (array != null && array.length != 0) {
                    arrayList = new ArrayList<>();

                    for (String item : array) {
                        arrayList.add(item.trim());
                    }
                }
            }
            if (optionalArraylist != null && optionalArraylist.contains("favoriteStore")) {
                favStoreEnabled = true;
            }
            if (!favStoreEnabled) {
                if (arrayList != null && arrayList.contains("favoriteStore")) {
                    favStoreEnabled = true;
                }
            }

            if (favStoreEnabled) {
                ArrayList<String> storeList = new ArrayList<>();
                for (int i = 0; i < stores.size(); i++) {
                    storeList.add(stores.get(i).getName());
                }
                final TextView favoriteStoreTextView = findViewById(R.id.favoriteStore);
                favoriteStoreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Updates isGPSEnabled each time; the permission checks are made but their results
                // are not kept.
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                for (String permission : locationPermissions) {
                    ContextCompat.checkSelfPermission(getApplicationContext(), permission);
                }
            }
        }
        // A new sheet replaces the previous one on every call, so its listener indexes the current
        // stores list.
        listSheet = new ListBottomSheet();
        favoriteStoreEdit = (EditText) findViewById(R.id.favoriteStore);
        if (stores != null) {
            favoriteStoreSheet = listSheet.createListBottomSheetFavor((EditAccountActivityDesign1.this), stores, "favouritestore");
            listSheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
                @Override
                public void OnListChangeListener(int id, List<String> lists, int position) {


                    // The field is cleared first so a "default" entry, or the blank row, leaves it
                    // empty.
                    favoriteStoreEdit.setText("");

                    // The picked position indexes stores and the sheet list together, which align
                    // because the sheet was built from stores. Any entry whose name contains
                    // "default" in any case clears the field; stores [blank, "Default Store",
                    // "Elm"] with position 1 gives "".
                    if (stores.get(position) != null && stores.get(position).getName() != null &&
                            stores.get(position).getName().toString().trim().toLowerCase().contains("default")) {
                        favoriteStoreEdit.setText("");
                        return;
                    } else {
                        favoriteStoreEdit.setText(lists.get(position));
                    }


                }
            });
            // With state-based lookup the sheet lists stateNames instead; this replaces the sheet
            // just built.
            if (stateNames != null && getResources().getBoolean(R.bool.is_favoritestore_based_state_enabled)) {
                favoriteStoreSheet = listSheet.createListBottomSheetFavoritestore((EditAccountActivityDesign1.this), (ArrayList<String>) stateNames, "favouritestore");
                listSheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
                    @Override
                    public void OnListChangeListener(int id, List<String> lists, int position) {

                        favoriteStoreEdit.setText(lists.get(position));
                        // Entries containing ".." and the blank first entry clear the field and
                        // stop here. Any other choice (a store of the state) nulls accountInfo.
                        // With accountInfo null, startGeofence does nothing and the perks click
                        // handler uses its first branch.
                        if (lists.get(position).trim().contains(".."))
                            favoriteStoreEdit.setText("");
                        if (favoriteStoreEdit.getText().toString() != null && favoriteStoreEdit.getText().toString().equals(""))
                            return;

                        accountInfo = null;
                    }
                });
            }

        }
        // Attached last so it replaces any earlier click handler on the field; an empty or missing
        // list shows nothing.
        favoriteStoreEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stores != null && stores.size() > 0) {
                    favoriteStoreSheet.show();
                }

                return;
            }
        });
    }

    /**
     * Loads the enrollment configuration that defines the perks list and custom questions, then
     * starts the user-information load.
     */
    private final class EnrollmentConfigTask extends AsyncTask<Void, Void, Object> {
        /**
         * Chosen by the selected server's index in server_url; null when no entry matches. Unlike
         * the store tasks, this one has no single-entry case.
         */
        private String cardTemplateCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(EditAccountActivityDesign1.this)) {
                AppUtil.showToast(EditAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);

                cancel(true);
                return;
            }
            // The same server_key preference as the store tasks, mapped through
            // card_template_code.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EditAccountActivityDesign1.this);
            String prefValue = preferences.getString("server_key", getString(R.string.server_selection_default));

            String[] serverFgr = getResources().getStringArray(R.array.card_template_code);
            String[] serveryUrlArr = getResources().getStringArray(R.array.server_url);

            if (prefValue.equals(serveryUrlArr[0])) {
                cardTemplateCode = serverFgr[0];
            } else if (prefValue.equals(serveryUrlArr[1])) {
                cardTemplateCode = serverFgr[1];
            } else if (prefValue.equals(serveryUrlArr[2])) {
                cardTemplateCode = serverFgr[2];
            }
        }

        /**
         * Passes control to the next queued task; no user information is loaded after a cancel.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            currentTask = null;

            if (currentTask == null) {
                if (!taskQueue.isEmpty()) {
                    currentTask = taskQueue.poll();
                    currentTask.execute();
                }
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                return AppUtil.sPxAPI.getEnrollmentConfig(EditAccountActivityDesign1.this, cardTemplateCode);
            } catch (Exception e) {
                return e;
            }
        }


        /**
         * Builds the perks list and custom questions from the config, then loads user information,
         * whose callback fills the views just made.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);

            // A screen that is already finishing skips all view work and the queue handoff below.
            if (isFinishing()) return;

            // On an exception nothing more is loaded; without an exception user information is
            // loaded below even if no config arrived.
            if (response instanceof Exception) {
                AppUtil.showToast(EditAccountActivityDesign1.this, response.toString(), true);
            } else {
                if ((response != null) && (response instanceof EnrollmentConfig)) {
                    enrollmentConfig = (EnrollmentConfig) response;

                } else {
                    enrollmentConfig = null;
                }
                if (enrollmentConfig != null) {

                    ViewPager.LayoutParams spinnerLayoutParams = new ViewPager.LayoutParams();
                    spinnerLayoutParams.width = ViewPager.LayoutParams.WRAP_CONTENT;
                    spinnerLayoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;

                    ViewPager.LayoutParams textViewLp = new ViewPager.LayoutParams();
                    textViewLp.width = ViewPager.LayoutParams.MATCH_PARENT;
                    textViewLp.height = ViewPager.LayoutParams.WRAP_CONTENT;

                    // Lists of optional and required names, trimmed; a custom question is built
                    // only when its name is in one of them.
                    String optionalFieldsString = getString(R.string.edit_optional_fields);
                    ArrayList<String> optionalFieldsArray = null;
                    String[] arrayFields;
                    if (optionalFieldsString != null && optionalFieldsString.trim().length() > 0) {
                        arrayFields = optionalFieldsString.split(",");

                        if (arrayFields != null && arrayFields.length != 0) {
                            optionalFieldsArray = new ArrayList<>();

                            for (String item : arrayFields) {
                                optionalFieldsArray.add(item.trim());
                            }
                        }
                    }
                    ArrayList<String> requiredArray = null;
                    String requiredFieldsString = getString(R.string.edit_required_fields);
                    if (requiredFieldsString != null && requiredFieldsString.trim().length() > 0) {
                        arrayFields = requiredFieldsString.split(",");
                        if (arrayFields != null && arrayFields.length != 0) {
                            requiredArray = new ArrayList<>();

                            for (String item : arrayFields) {
                                requiredArray.add(item.trim());
                            }
                        }
                    }

                    for (EnrollmentConfigField field : enrollmentConfig.getConfig()) {

                        // Perks come from the field named "perks" of type "multi-selection"; the
                        // cast needs it to be an EnrollmentConfigMultiSelectionField.
                        if (field.getField().equalsIgnoreCase("perks") && field instanceof EnrollmentConfigSelectionField && field.getType().equalsIgnoreCase("multi-selection")) {
                            EnrollmentConfigMultiSelectionField enrollmentConfigSelectionField = (EnrollmentConfigMultiSelectionField) field;

                            TextView perkslabel = (TextView) findViewById(R.id.perks_label_lay);
                            if (enrollmentConfigSelectionField != null) {
                                if (enrollmentConfigSelectionField.getValues() != null) {

                                    perkslabel.setText(enrollmentConfigSelectionField.getLabel());
                                    String requiredFieldsString2 = getApplicationContext().getString(R.string.edit_required_fields);
                                    // Here the list entries are compared untrimmed, so "perks"
                                    // shows the list only when written without spaces around its
                                    // comma.
                                    if (requiredFieldsString2 != null && requiredFieldsString2.trim().length() > 0) {
                                        arrayFields = requiredFieldsString2.split(",");
                                        if (arrayFields != null && arrayFields.length != 0) {
                                            for (String item : arrayFields) {
                                                if (item.equals("perks")) {
                                                    perksList.setVisibility(View.VISIBLE);
                                                    perkslabel.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }
                                    String optionalFieldsString2 = getApplicationContext().getString(R.string.edit_optional_fields);
                                    if (optionalFieldsString2 != null && optionalFieldsString2.trim().length() > 0) {
                                        arrayFields = optionalFieldsString2.split(",");
                                        if (arrayFields != null && arrayFields.length != 0) {
                                            for (String item : arrayFields) {
                                                if (item.equals("perks")) {
                                                    perksList.setVisibility(View.VISIBLE);
                                                    perkslabel.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }

                                    perkslabel.setText(enrollmentConfigSelectionField.getLabel());
                                    // One PerksItem per config value in order, keeping row i
                                    // aligned with perksItems index i.
                                    for (final EnrollmentConfigSelectionFieldValues enrollmentConfigSelectionFieldValues : enrollmentConfigSelectionField.getValues()) {
                                        PerksItem perksItem = new PerksItem(enrollmentConfigSelectionFieldValues.getCode(), enrollmentConfigSelectionFieldValues.getLabel());
                                        perksItems.add(perksItem);

                                    }

                                    // With no values the list gets no adapter and stays empty.
                                    if (perksItems.size() > 0) {
                                        perksAdapter = new PerksListViewAdapter(EditAccountActivityDesign1.this, R.layout.perks_item, perksItems, "edit");
                                        perksList.setAdapter(perksAdapter);
                                    }

                                } else {
                                    perksList.setVisibility(View.GONE);
                                }
                            } else {
                                perksList.setVisibility(View.GONE);
                            }
                        }

                        // Only custom1 to custom6 are handled; names outside that range never
                        // reach the array lookups below.
                        if (field.getField().equalsIgnoreCase("custom1") || field.getField().equalsIgnoreCase("custom2") || field.getField().equalsIgnoreCase("custom3") || field.getField().equalsIgnoreCase("custom4") ||
                                field.getField().equalsIgnoreCase("custom5") || field.getField().equalsIgnoreCase("custom6")) {
                            int index;
                            try {
                                // The digit after "custom" gives the question number: "custom4"
                                // gives 4 and array index 3.
                                index = Integer.parseInt(field.getField().substring(6));
                            } catch (Exception e2) {
                                continue;
                            }

                            int indexForArray = index - 1;
                            boolean flag = false;

                            if (optionalFieldsArray != null && optionalFieldsArray.contains("custom" + (index))) {
                                flag = true;
                            }
                            if (requiredArray != null && requiredArray.contains("custom" + (index))) {
                                flag = true;
                            }

                            // 10 dp in pixels, rounded: at density 2.625, 26.25 + 0.5 gives 26 px.
                            int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);

                            // Unlisted custom questions get no view, so validation and
                            // buildUserFields skip them because findViewById returns null.
                            if (flag) {
                                // A selection question is drawn as a non-focusable EditText with a
                                // drop-down icon; tapping it opens a list sheet whose pick becomes
                                // the text that is saved.
                                if (field instanceof EnrollmentConfigSelectionField && field.getType().equalsIgnoreCase("selection")) {
                                    EnrollmentConfigSelectionField enrollmentConfigSelectionField = (EnrollmentConfigSelectionField) field;

                                    String spinnerFirstItemPrefix = getString(R.string.spinner_first_item_prefix);
                                    String spinnerFirstItemSuffix = getString(R.string.spinner_first_item_suffix);
                                    // A required selection question always gets "*" as its hint
                                    // suffix.
                                    if (AppUtil.getRequired(EditAccountActivityDesign1.this, enrollmentConfigSelectionField.getField())) {
                                        spinnerFirstItemSuffix = "*";
                                    }

                                    ArrayAdapter<String> arrayAdapterCustom = new ArrayAdapter<>(EditAccountActivityDesign1.this, R.layout.simple_spinner_item_loader);
                                    arrayAdapterCustom.add(spinnerFirstItemPrefix.trim() + enrollmentConfigSelectionField.getLabel());
                                    EnrollmentConfigSelectionFieldValues[] configSelectionFieldValues = enrollmentConfigSelectionField.getValues();
                                    for (EnrollmentConfigSelectionFieldValues values : configSelectionFieldValues) {
                                        arrayAdapterCustom.add(values.getLabel());
                                    }

                                    RelativeLayout opspinnerlayout = new RelativeLayout(EditAccountActivityDesign1.this);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams.setMargins(3 * horizontalUnit, 2 * verticalUnit, 3 * horizontalUnit, verticalUnit);

                                    opspinnerlayout.setBackgroundResource(R.drawable.input_field_bg_design1);
                                    // Ids come from the arrays at the question's index so
                                    // validation, buildUserFields and populateCustomFields find
                                    // the view by customEditIds.
                                    opspinnerlayout.setId(customSpinnerLayoutIds[indexForArray]);
                                    opspinnerlayout.setLayoutParams(layoutParams);

                                    EditText editText = new EditText(EditAccountActivityDesign1.this);
                                    editText.setFocusable(false);
                                    editText.setBackground(null);
                                    editText.setId(customEditIds[indexForArray]);
                                    String editTextLabel = enrollmentConfigSelectionField.getLabel();
                                    editText.setHint(editTextLabel);
                                    editText.setTextSize(16);
                                    // The 0-based index in the tag is what populateCustomFields
                                    // switches on.
                                    editText.setTag(indexForArray);
                                    editText.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);
                                    layoutParams.height = 9 * verticalUnit;
                                    String secFontName = getResources().getString(R.string.secondary_font);
                                    AssetManager assets = getResources().getAssets();
                                    if (!TextUtils.isEmpty(secFontName)) {
                                        try {
                                            if (assetExists(assets, secFontName)) {
                                                primaryTypeface = Typeface.createFromAsset(getAssets(), secFontName);
                                                editText.setTypeface(secondaryTypeface);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    abbreviate(enrollmentConfigSelectionField.getLabel());
                                    // Labels of more than 150 characters are cut to 150 characters
                                    // plus "..." for the hint.
                                    abbreviatedLabel = abbreviate(enrollmentConfigSelectionField.getLabel());

                                    List<String> customList = new ArrayList<String>();


                                    // The blank first row lets the user clear the choice, as in
                                    // the other list sheets.
                                    customList.add(0, "");
                                    editText.setPadding(2 * horizontalUnit, verticalUnit, 0, 0);
                                    // The hint joins the trimmed prefix, the label cut to 150
                                    // characters and the suffix with no spaces added.
                                    editText.setHint(spinnerFirstItemPrefix.trim() + abbreviatedLabel + spinnerFirstItemSuffix);
                                    EnrollmentConfigSelectionFieldValues[] values = enrollmentConfigSelectionField.getValues();
                                    for (EnrollmentConfigSelectionFieldValues values2 : values) {
                                        customList.add(values2.getLabel());
                                    }
                                    opspinnerlayout.addView(editText);

                                    ImageView opspinnerimg = new ImageView(EditAccountActivityDesign1.this);
                                    opspinnerlayout.addView(opspinnerimg);

                                    RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                    dateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    dateParams.addRule(RelativeLayout.CENTER_VERTICAL);

                                    dateParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                                    opspinnerimg.setBackgroundResource(R.drawable.ic_dropdown);

                                    dateParams.setMargins(2 * horizontalUnit, 2 * verticalUnit, verticalUnit, verticalUnit);

                                    opspinnerimg.setPadding(0, padding, 0, 0);
                                    opspinnerimg.setLayoutParams(dateParams);

                                    // Its id comes from customAlertIds so the alert can be found
                                    // by the same index as its question.
                                    alertText = new TextView(EditAccountActivityDesign1.this);
                                    opspinnerlayout.addView(alertText);
                                    customQuestionsLayout.addView(opspinnerlayout);

                                    RelativeLayout.LayoutParams alertParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    alertText.setId(customAlertIds[indexForArray]);

                                    alertParams.addRule(RelativeLayout.ALIGN_BOTTOM, distanceSpinner.getId());
                                    alertParams.setMargins(padding, 0, 0, 0);
                                    alertText.setTextSize(14);
                                    alertText.setTextColor(ContextCompat.getColor(EditAccountActivityDesign1.this, R.color.primary_color));
                                    alertText.setLayoutParams(alertParams);
                                    alertText.setVisibility(View.GONE);
                                    alertText.setEllipsize(TextUtils.TruncateAt.END);
                                    ListBottomSheet sheet = new ListBottomSheet();
                                    // Picking a row writes its label into the question's EditText;
                                    // row 0 writes "".
                                    final BottomSheetDialog bottomSheet = sheet.createListBottomSheet((EditAccountActivityDesign1.this), (ArrayList<String>) customList, "custom");
                                    sheet.setListChangeListener(new ListBottomSheet.ListChangeListener() {
                                        @Override
                                        public void OnListChangeListener(int id, List<String> lists, int position) {
                                            editText.setText(lists.get(position));
                                        }
                                    });
                                    editText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheet.show();


                                            return;
                                        } /* end of onClick() */
                                    }); /* end of setOnClickListener() */


                                    // Keeps the selection values under the question's view id.
                                    customSpinnerValues.put(customEditIds[indexForArray], enrollmentConfigSelectionField.getValues());

                                } else if (field instanceof EnrollmentConfigEntryField && field.getType().equalsIgnoreCase("entry")) {
                                    EnrollmentConfigEntryField enrollmentConfigEntryField = (EnrollmentConfigEntryField) field;

                                    RelativeLayout relativeLayout = new RelativeLayout(EditAccountActivityDesign1.this);

                                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    linearParams.setMargins(2 * horizontalUnit, verticalUnit, 2 * horizontalUnit, 0);

                                    relativeLayout.setLayoutParams(linearParams);
                                    // The field is reassigned for each entry question, so it
                                    // refers to the last one built.
                                    customEntryEdit = new EditText(EditAccountActivityDesign1.this);

                                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    customEntryEdit.setId(customEditIds[indexForArray]);
                                    customEntryEdit.setTag(indexForArray);

                                    customEntryEdit.setBackgroundResource(R.drawable.register_input_field_bg_design1);

                                    customEntryEdit.setTextSize(16);
                                    customEntryEdit.setPadding(2 * horizontalUnit, 2 * verticalUnit, 0, 2 * verticalUnit);

                                    customEntryEdit.setTypeface(secondaryTypeface);
                                    String customentrylabel = enrollmentConfigEntryField.getLabel();
                                    customEntryEdit.setHint(customentrylabel);

                                    relativeParams.setMargins(horizontalUnit, verticalUnit, horizontalUnit, horizontalUnit);
                                    customEntryEdit.setLayoutParams(relativeParams);
                                    relativeLayout.addView(customEntryEdit);

                                    alertText = new TextView(EditAccountActivityDesign1.this);
                                    relativeLayout.addView(alertText);

                                    RelativeLayout.LayoutParams alertRelative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    alertText.setId(customAlertIds[indexForArray]);

                                    // The alert's tag is the question number as text, "3" for
                                    // custom3.
                                    String alertString = enrollmentConfigEntryField.getField().substring(6);
                                    alertText.setTag(alertString);
                                    customFieldIndices.add(Integer.valueOf(enrollmentConfigEntryField.getField().substring(6)));

                                    List<String> list = new ArrayList<>();
                                    list.add(enrollmentConfigEntryField.getField());

                                    customErrorViews = new HashMap<>();
                                    // Only required entry questions get a helper; optional ones
                                    // are never flagged.
                                    if (AppUtil.getEditRequired(EditAccountActivityDesign1.this, enrollmentConfigEntryField.getField())) {
                                        HashMap<TextView, EditText> customMap = new HashMap<>();
                                        customMap.put(alertText, customEntryEdit);
                                        customErrorViews.put(enrollmentConfigEntryField.getField(), customMap);
                                        HelperClass hc = new HelperClass();
                                        hc.setCustomtext(customEntryEdit);
                                        hc.setAlerttext(alertText);
                                        hc.setCustomValue(enrollmentConfigEntryField.getField());
                                        customHelpers.add(hc);
                                    }

                                    alertIds.add(customAlertIds[indexForArray]);
                                    alertRelative.setMargins(padding, 0, 0, 0);

                                    // Places the alert directly under the entry field.
                                    alertRelative.addRule(RelativeLayout.BELOW, customEntryEdit.getId());

                                    alertText.setTextSize(14);
                                    alertText.setTypeface(secondaryTypeface);
                                    alertText.setTextColor(ContextCompat.getColor(EditAccountActivityDesign1.this, R.color.primary_color));
                                    alertText.setLayoutParams(alertRelative);
                                    alertText.setVisibility(View.GONE);
                                    alertViews.add(alertText);
                                    // A positive maximum length from the config becomes an input
                                    // filter, so longer text cannot be typed.
                                    if (enrollmentConfigEntryField.getMaxLength() > 0) {
                                        InputFilter[] filterArray = new InputFilter[1];
                                        filterArray[0] = new InputFilter.LengthFilter(enrollmentConfigEntryField.getMaxLength().intValue());
                                        customEntryEdit.setFilters(filterArray);
                                    }
                                    customQuestionsLayout.addView(relativeLayout);
                                }
                            }

                            // The questions layout is shown once any custom field from custom1 to
                            // custom6 is in the config.
                            customQuestionsLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }
                // Loaded only after the custom views exist, so populateUserInfo can fill them
                // through populateCustomFields.
                new com.jalvivio.client.android.app.common.RetrieveUserInformation(EditAccountActivityDesign1.this, new com.jalvivio.client.android.app.common.RetrieveUserInformation.UserInfoCallback() {
                    @Override
                    public void onUserInfo(UserInformation information) {
                        userInfo = information;
                        currentTask = null;
                        populateUserInfo();
                        // AccountInfoTask is started directly, not through currentTask or the
                        // queue.
                        new AccountInfoTask().execute();
                    }
                }, true).execute();
            }

            // Runs even while the user-information load started above is still in progress.
            currentTask = null;

            if (currentTask == null) {
                if (!taskQueue.isEmpty()) {
                    currentTask = taskQueue.poll();
                    currentTask.execute();
                }
            }
        }
    }

    /**
     * Loads account information to check the saved perks and show the favorite store; it runs
     * after populateUserInfo so the perks adapter already exists.
     */
    private final class AccountInfoTask extends AsyncTask<Void, Void, Object> {
        /**
         * Its own dialog, separate from the activity's progressDialog used by the save.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // CHECK FOR NETWORK CONNECTIVITY
            if (!AppUtil.isConnected(EditAccountActivityDesign1.this)) {
                AppUtil.showToast(EditAccountActivityDesign1.this, getResources().getString(R.string.not_connected), true);

                cancel(true);
                return;
            }

            // Shows the shared animated loader when available, otherwise a new non-cancelable
            // progress dialog.
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                // DISPLAY PROGRESS DIALOG ON MAIN THREAD
                progressDialog = AppUtil.showProgressDialog(EditAccountActivityDesign1.this,
                        R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog.show();

                progressDialog.setCancelable(false);
            }
        }

        /**
         * Hides the loader and clears currentTask, but does not start a queued task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                // DISMISS PROGRESS DIALOG ON MAIN THREAD
                progressDialog.dismiss();
                progressDialog = null;
            }

            currentTask = null;
        }

        @Override
        @SuppressLint("LongLogTag")
        protected Object doInBackground(Void... params) {
            try {
                // A task cancelled before it gets here returns null without calling the API.
                if (!isCancelled()) {
                    return AppUtil.sPxAPI.getAccountInformation(EditAccountActivityDesign1.this);
                }
            } catch (IOException e) {
                Log.e(EditAccountActivityDesign1.logTag + ".RetrieveAccountInformation.doInBackground", e.getMessage(), e);
                return e;
            } catch (PxException e) {
                Log.e(EditAccountActivityDesign1.logTag + ".RetrieveAccountInformation.doInBackground", e.getMessage(), e);
                return e;
            } catch (PxInvalidTokenException e) {
                Log.e(EditAccountActivityDesign1.logTag + ".RetrieveAccountInformation.doInBackground", e.getMessage(), e);
                return e;
            }

            return null;
        }

        /**
         * Errors end the method after the loader is hidden: IO and Px errors show a toast, and an
         * invalid token returns silently.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                // DISMISS PROGRESS DIALOG ON MAIN THREAD
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result instanceof IOException) {
                AppUtil.showToast(EditAccountActivityDesign1.this, ((IOException) result).getMessage(), false);
                return;
            }

            if (result instanceof PxException) {
                AppUtil.showToast(EditAccountActivityDesign1.this, ((PxException) result).getMessage(), true);
                return;
            }

            if (result instanceof PxInvalidTokenException) {
                return;
            }

            // A null result (cancelled, or nothing returned) leaves accountInfo null and stops at
            // the check below.
            accountInfo = (AccountInformation) result;

            currentTask = null;

            // ACCOUNT INFO
            if (accountInfo == null) {
                return;
            }
            // The favorite store arrives as JSON text and its "label" is shown:
            // {"code":"12","label":"Elm St"} shows "Elm St". Malformed JSON shows "".
            if (accountInfo.getFields().getFavoriteStore() != null) {
                String fav = accountInfo.getFields().getFavoriteStore();
                String favorite = "";
                try {
                    JSONObject json = new JSONObject(fav);
                    favorite = json.optString("label");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TextView selfavoriteStore = (TextView) findViewById(R.id.favoriteStore);
                selfavoriteStore.setText(favorite);

            }
            // Each saved perk code is compared with every row's code parsed as an int; a match
            // checks that row. Perk code 7 with item codes ["3", "7"] checks row 1.
            if (accountInfo.getFields().getPerks() != null) {
                List<Perk> perkList = accountInfo.getFields().getPerks();
                int count = perksList.getCount();
                for (Perk perk : perkList) {
                    for (int i = 0; i < count; i++) {

                        if (perk.getCode() == Integer.parseInt(perksItems.get(i).getCode())) {
                            perksList.setItemChecked(i, true);

                            // getChildAt counts only the rows that currently have views; when it
                            // returns null the row is checked but not recolored.
                            View view1 = perksList.getChildAt(i);
                            if (view1 != null) {
                                ((TextView) view1.findViewById(R.id.perkLabel)).setTextColor(Color.WHITE);
                            }
                        }
                    }
                }
            }

        }
    }

    //---------------------------------------------------------------------
    //  Helpers
    //---------------------------------------------------------------------

    /**
     * Opens the named asset and closes it again. Throws when the asset is absent.
     */
    private static boolean assetExists(AssetManager assets, String name) throws IOException {
        // Returns true or throws; it never returns false, so callers treat the exception as
        // "missing".
        assets.open(name).close();
        return true;
    }

    private static String abbreviate(String s) {
        // Returns null for null. Strings of more than 150 characters become their first 150
        // characters plus "...", so a 200-character label gives 153 characters.
        if (s != null) {
            if (s.length() <= 150) {
                return s;
            }

            return s.substring(0, 150) + "...";
        }

        return s;
    }

    /**
     * Uses the same MM-dd-yyyy pattern that buildUserFields parses, so a loaded date survives an
     * unedited save: 15 March 1990 gives "03-15-1990".
     */
    private static String formatDate(Date date) {
        return new SimpleDateFormat("MM-dd-yyyy").format(date);
    }

    // Fills the custom question views from the user's fields
    private void populateCustomFields(UserInformation information) {
        // Each child is a RelativeLayout whose first view is the question field with its Integer
        // index tag; both builders in EnrollmentConfigTask keep that structure.
        ViewGroup layout = customQuestionsLayout;
        int childCount = layout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = ((RelativeLayout) layout.getChildAt(index)).getChildAt(0);
            // The tag is the 0-based question index: 0 reads custom1 and 5 reads custom6.
            int questionIndex = (Integer) child.getTag();
            String customValue;
            switch (questionIndex) {
                case 0:
                    customValue = information.getFields().getCustom1();
                    break;
                case 1:
                    customValue = information.getFields().getCustom2();
                    break;
                case 2:
                    customValue = information.getFields().getCustom3();
                    break;
                case 3:
                    customValue = information.getFields().getCustom4();
                    break;
                case 4:
                    customValue = information.getFields().getCustom5();
                    break;
                case 5:
                    customValue = information.getFields().getCustom6();
                    break;
                // An index outside 0 to 5 is skipped.
                default:
                    continue;
            }
            // Selection questions are EditTexts too, so both kinds get their saved text here.
            if (child instanceof EditText) {
                EditText editText = (EditText) layout.findViewById(customEditIds[questionIndex]);
                editText.setText(customValue);
            } else if (child instanceof Spinner) {
                Spinner spinner = (Spinner) layout.findViewById(customEditIds[questionIndex]);
                int selection = 0;
                // For a Spinner the last row equal to the value is selected, or row 0 when none
                // is.
                for (int position = 0; position < spinner.getCount(); position++) {
                    if (spinner.getItemAtPosition(position).equals(customValue)) {
                        selection = position;
                    }
                }
                spinner.setSelection(selection);
            } else if (child instanceof TextView) {
                TextView textView = (TextView) layout.findViewById(customEditIds[questionIndex]);
                textView.setText(customValue);
            }
        }
    }

    // Fills the page inputs from the retrieved user information
    void populateUserInfo() {
        // Does nothing until user information with fields has arrived; any exception while filling
        // is printed and stops the remaining fields.
        if (userInfo != null && userInfo.getFields() != null) {
            try {
                EditText salutationText = findViewById(R.id.salutation);
                EditText emailText = findViewById(R.id.email);
                EditText firstNameText = findViewById(R.id.firstName);
                EditText lastNameText = findViewById(R.id.lastName);
                phoneEdit = findViewById(R.id.phone);
                faxEdit = findViewById(R.id.fax);
                mobilePhoneEdit = findViewById(R.id.mobilePhone);
                EditText dateOfBirthText = findViewById(R.id.dateOfBirth);
                EditText companyText = findViewById(R.id.companyName);
                EditText anniversaryText = findViewById(R.id.anniversaryDate);
                EditText address1Text = findViewById(R.id.address1);
                EditText address2Text = findViewById(R.id.address2);
                EditText cityText = findViewById(R.id.city);
                EditText countryText = findViewById(R.id.country);
                EditText stateText = findViewById(R.id.stateProvince);
                // With a saved state and state-based lookup on, the stores of that state are
                // loaded for the favorite-store sheet.
                if (userInfo.getFields().getStateProvince() != null
                        && getResources().getBoolean(R.bool.is_favoritestore_based_state_enabled)) {
                    currentTask = new StateStoresTask(userInfo.getFields().getStateProvince()).execute();
                }
                stateText.setText(userInfo.getFields().getStateProvince());
                EditText postalCodeText = findViewById(R.id.postalCode);
                ((CheckBox) findViewById(R.id.optIn)).setChecked(userInfo.getFields().getOptIn());
                firstNameText.setText(userInfo.getFields().getFirstName());
                emailText.setText(userInfo.getFields().getEmail());
                lastNameText.setText(userInfo.getFields().getLastName());
                firstName = userInfo.getFields().getFirstName();
                // An empty NumberOfDigitsForPhone resource gives null; otherwise it must parse as
                // an integer.
                phoneDigits = getResources().getString(R.string.NumberOfDigitsForPhone).equals("") ? null
                        : Integer.valueOf(getResources().getString(R.string.NumberOfDigitsForPhone));
                // A digit count other than 14 gets CustomTextWatcher; null or 14 sets phoneDigits
                // to 14 and uses the formatting watcher. With "10", numbers are held to 10
                // characters; with "", to 14 characters such as "(555) 123-4567".
                if (phoneDigits != null && phoneDigits.intValue() != 14) {
                    phoneEdit.removeTextChangedListener(new CustomPhoneNumberFormattingTextWatcher(phoneEdit));
                    mobilePhoneEdit.removeTextChangedListener(new CustomPhoneNumberFormattingTextWatcher(mobilePhoneEdit));
                    phoneEdit.addTextChangedListener(new CustomTextWatcher(phoneEdit));
                    mobilePhoneEdit.addTextChangedListener(new CustomTextWatcher(mobilePhoneEdit));
                } else {
                    phoneDigits = 14;
                    phoneEdit.removeTextChangedListener(new CustomTextWatcher(phoneEdit));
                    phoneEdit.addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher(phoneEdit));
                    mobilePhoneEdit.removeTextChangedListener(new CustomTextWatcher(mobilePhoneEdit));
                    mobilePhoneEdit.addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher(mobilePhoneEdit));
                }
                // The numbers are set after the watchers are attached, so loaded values pass
                // through the same formatting as typed ones.
                phoneEdit.setText(userInfo.getFields().getPhone());
                mobilePhoneEdit.setText(userInfo.getFields().getMobilePhone());
                // Kept so a successful save can tell whether the mobile number changed.
                originalMobilePhone = userInfo.getFields().getMobilePhone();
                // The length filter counts characters, including any added by the formatting
                // watcher.
                if (phoneDigits != null) {
                    phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneDigits)});
                    mobilePhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneDigits)});
                } else {
                    phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                    mobilePhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                }
                faxEdit.setText(userInfo.getFields().getFax());
                companyText.setText(userInfo.getFields().getCompanyName());
                try {
                    if (userInfo.getFields().getDateOfBirth() != null) {
                        // Birth-month mode shows a month name one later than the stored date's
                        // month, which matches buildUserFields' placeholders. Stored 1924-03-31
                        // gives month 2, plus one is 3, which Calendar names "April", the name
                        // buildUserFields sends as 1924-03-31.
                        int month = getMonth(userInfo.getFields().getDateOfBirth()) + 1;
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
                        // The day is set to 1 before the month so a current day such as the 31st
                        // cannot roll into the following month.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.MONTH, month);
                        String monthName = monthFormat.format(calendar.getTime());
                        // Outside birth-month mode the full date is shown as MM-dd-yyyy.
                        dateOfBirthText.setText(!birthMonthEnabled ? "" + formatDate(userInfo.getFields().getDateOfBirth()) : monthName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (userInfo.getFields().getAnniversaryDate() != null) {
                        anniversaryText.setText("" + formatDate(userInfo.getFields().getAnniversaryDate()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                address1Text.setText(userInfo.getFields().getAddress1());
                address2Text.setText(userInfo.getFields().getAddress2());
                cityText.setText(userInfo.getFields().getCity());
                postalCodeText.setText(userInfo.getFields().getPostalCode());
                salutationText.setText(userInfo.getFields().getSalutation());
                countryText.setText(userInfo.getFields().getCountry());
                stateEdit.setText(userInfo.getFields().getStateProvince());
                // Custom questions are filled last; their views must already exist from
                // EnrollmentConfigTask.
                populateCustomFields(userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Builds UserFields From Inputs
    private UserFields buildUserFields() {

        // Collects every form value into the request; called from SaveAccountTask.onPreExecute on
        // the main thread.
        UserFields userFields = new UserFields();
        optInCheckBox = (CheckBox) findViewById(R.id.optIn);
        Boolean checked = optInCheckBox.isChecked();

        userFields.setOptIn(checked ? true : false);

        Date dateOfBirth = null;
        // A full date in MM-dd-yyyy becomes a java.sql.Date; text that does not parse, such as a
        // month name, leaves it null.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        String editTextval = AppUtil.getTextValue(EditAccountActivityDesign1.this, R.id.dateOfBirth);

        java.util.Date utilDate = null;
        if (!TextUtils.isEmpty(editTextval)) {
            try {
                utilDate = formatter.parse(editTextval);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (utilDate != null) {
            dateOfBirth = new Date(utilDate.getTime());
        }

        Date anniversaryDate = null;
        SimpleDateFormat formatterDate = new SimpleDateFormat("MM-dd-yyyy");
        String dateOfAnniversaryEditVal = AppUtil.getTextValue(EditAccountActivityDesign1.this, R.id.anniversaryDate);
        java.util.Date anniVersaryDate = null;

        if (!TextUtils.isEmpty(dateOfAnniversaryEditVal)) {
            try {
                anniVersaryDate = formatterDate.parse(dateOfAnniversaryEditVal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (anniVersaryDate != null) {
            anniversaryDate = new Date(anniVersaryDate.getTime());
        }


        // Phone and fax go through getPhoneValue, the other text fields through getEditTextValue.
        userFields.setSalutation(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.salutation));
        userFields.setFirstName(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.firstName));
        userFields.setLastName(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.lastName));
        userFields.setEmail(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.email));
        userFields.setPhone(AppUtil.getPhoneValue(EditAccountActivityDesign1.this, R.id.phone));
        userFields.setFax(AppUtil.getPhoneValue(EditAccountActivityDesign1.this, R.id.fax));
        userFields.setMobilePhone(AppUtil.getPhoneValue(EditAccountActivityDesign1.this, R.id.mobilePhone));
        userFields.setDateOfBirth(dateOfBirth);
        userFields.setAnniversaryDate(anniversaryDate);
        userFields.setCompanyName(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.companyName));
        userFields.setAddress1(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.address1));
        userFields.setAddress2(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.address2));
        userFields.setCity(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.city));
        userFields.setStateProvince(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.stateProvince));
        userFields.setPostalCode(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.postalCode));
        userFields.setCountry(AppUtil.getEditTextValue(EditAccountActivityDesign1.this, R.id.country));
        // In birth-month mode the parsed date is replaced by a placeholder date for the chosen
        // month.
        if (birthMonthEnabled) {

            String dateOfBirthEdit = AppUtil.getTextValue(EditAccountActivityDesign1.this, R.id.dateOfBirth);
            if (dateOfBirthEdit == null){
                userFields.setDateOfBirth(null);
            }else {
                // Each month maps to a fixed placeholder date
                if (dateOfBirthEdit.equals("January")) {
                    // Each month name is sent as the last day of the month before it (in 1924, or
                    // 1923 for January), so "March" gives 1924-02-29; populateUserInfo adds one
                    // month back when displaying it.
                    birthDateValue = "1923-12-31";
                } else if (dateOfBirthEdit.equals("February")) {
                    birthDateValue = "1924-01-31";
                } else if (dateOfBirthEdit.equals("March")) {
                    birthDateValue = "1924-02-29";
                } else if (dateOfBirthEdit.equals("April")) {
                    birthDateValue = "1924-03-31";
                } else if (dateOfBirthEdit.equals("May")) {
                    birthDateValue = "1924-04-30";
                } else if (dateOfBirthEdit.equals("June")) {
                    birthDateValue = "1924-05-31";
                } else if (dateOfBirthEdit.equals("July")) {
                    birthDateValue = "1924-06-30";
                } else if (dateOfBirthEdit.equals("August")) {
                    birthDateValue = "1924-07-31";
                } else if (dateOfBirthEdit.equals("September")) {
                    birthDateValue = "1924-08-31";
                } else if (dateOfBirthEdit.equals("October")) {
                    birthDateValue = "1924-09-30";
                } else if (dateOfBirthEdit.equals("November")) {
                    birthDateValue = "1924-10-31";
                } else if (dateOfBirthEdit.equals("December")) {
                    birthDateValue = "1924-11-30";
                }

                SimpleDateFormat birthFormatter = new SimpleDateFormat("yyyy-MM-dd");
                java.util.Date birthDate = null;
                try {
                    birthDate = birthFormatter.parse(birthDateValue);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dateOfBirth = new Date(birthDate.getTime());

                userFields.setDateOfBirth(dateOfBirth);
            }
        }else{
            userFields.setDateOfBirth(dateOfBirth);
        }
        // Custom answers are sent only once a config has loaded; the question number passed is i +
        // 1.
        if (enrollmentConfig != null) {

            String custom_field_val = "";
            for (int i = 0; i < 6; i++) {
                View view = findViewById(customEditIds[i]);

                if (view != null) {

                    if (view instanceof EditText) {
                        // Selection and entry questions are both EditTexts, so the text shown is
                        // what is sent.
                        custom_field_val = AppUtil.getEditTextValue(EditAccountActivityDesign1.this, customEditIds[i]);
                    }
                    userFields.setCustomQuestion(custom_field_val, (i + 1));
                }
            }
        }

        return userFields;
    }

    // Builds AccountFields From Inputs
    AccountFields buildAccountFields() {
        // Checked rows of perksList become Perk objects with the code and label from the same
        // position in perksItems.
        AccountFields accountFields = new AccountFields();
        int count = perksList.getCount();
        SparseBooleanArray checkedItemPositions = perksList.getCheckedItemPositions();
        List<Perk> perks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (checkedItemPositions.get(i)) {
                Perk perk = new Perk();
                // The code text is trimmed and must parse as a long.
                perk.setCode(Long.parseLong(perksItems.get(i).getCode().trim()));
                perk.setLabel(perksItems.get(i).getLabel().trim());
                perks.add(perk);
            }
            // Called on every loop pass; with no rows it is never called.
            accountFields.setPerks(perks);
        }
        // The shown store name is matched to the first store with the same name ignoring case, and
        // its code is sent: "elm st" matches "Elm St". No match, an empty field or no store list
        // sends null.
        String favoriteStoreCode = null;
        String favoriteStoreName = AppUtil.getTextValue(this, R.id.favoriteStore);
        if (!TextUtils.isEmpty(favoriteStoreName) && stores != null) {
            for (Store store : stores) {
                String name = store.getName();
                if (name != null && name.equalsIgnoreCase(favoriteStoreName)) {
                    favoriteStoreCode = store.getCode();
                    break;
                }
            }
        }
        accountFields.setFavoriteStore(favoriteStoreCode);
        return accountFields;
    }

    /**
     * The checkbox helper under the field name that the AppUtil checks expect.
     */
    final Map<String, CheckBoxHelper> getOptInHelpers() {
        Map<String, CheckBoxHelper> map = new HashMap<>();
        map.put("optIn", optInHelper);
        return map;
    }

    /**
     * The fields that hold phone numbers, passed to the required-field and uniqueness checks.
     */
    static List<String> getPhoneFieldNames() {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("phone");
        fieldNames.add("fax");
        fieldNames.add("mobilePhone");
        return fieldNames;
    }

    // Shows Custom Field Errors
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    final void showFieldErrors() {

        // GENERIC FIELDS
        if (errors.size() > 0) {
            // Each error is shown inline under its field when the field is an EditText with a
            // TextView tv_ alert; list views and other fields with an alert get a toast, and
            // fields without one are skipped.
            for (Map.Entry<String, String> entry : errors.entrySet()) {
                String fieldName = entry.getKey();
                String fieldError = entry.getValue();
                // The error key is looked up as a string resource; an unknown key falls back to
                // uniqueness_other.
                int errorId = R.string.uniqueness_other;
                String alertName = "tv_" + fieldName;
                int resourceId = getResources().getIdentifier(alertName, "id", getPackageName());
                int id = getResources().getIdentifier(fieldName, "id", getPackageName());
                View alertView = findViewById(resourceId);
                View v = findViewById(id);

                // DISPLAY CHECKBOX & LISTVIEW ERRORS
                if ((v instanceof RewardsListView)) {
                    // For list views the string resource is named "<field>_<error>".
                    errorId = getResources().getIdentifier(fieldName + "_" + fieldError, "string", getPackageName());

                    if (errorId == 0) {
                        errorId = R.string.uniqueness_other;
                    }
                }
                // DISPLAY EDITTEXT & DATEPICKER ERRORS
                else {
                    // Fields with no TextView alert are skipped without a toast.
                    if (!(alertView instanceof TextView)) {
                        continue;
                    }
                    errorId = getResources().getIdentifier(fieldError, "string", getPackageName());

                    if (errorId == 0) {
                        errorId = R.string.uniqueness_other;
                    }

                    if ((v instanceof EditText)) {
                        final View view = findViewById(id);
                        TextView textview = findViewById(resourceId);
                        String secFontName = getResources().getString(R.string.secondary_font);
                        AssetManager assets = getResources().getAssets();
                        if (!TextUtils.isEmpty(secFontName)) {
                            try {
                                if (assetExists(assets, secFontName)) {
                                    primaryTypeface = Typeface.createFromAsset(getAssets(), secFontName);
                                    textview.setTypeface(secondaryTypeface);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The field gets the error background and its alert is made visible before
                        // the text is chosen.
                        if (view != null && textview != null) {
                            view.setBackgroundResource(R.drawable.input_field_error_bg_design1);

                            textview.setVisibility(View.VISIBLE);

                            // The field name with its first letter upper-cased and the rest
                            // lower-cased: "firstName" becomes "Firstname".
                            final String alert = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1).toLowerCase();
                            fromApi = AppUtil.getBoolToPrefs(getApplicationContext(), "fromapi");
                            // Server errors are shown as given; local ones are prefixed with the
                            // field name. "email" with a string reading "is required" shows "Email
                            // is required".
                            if (fromApi) {
                                errorMessage = getString(errorId);
                            } else {
                                errorMessage = alert + " " + getString(errorId);
                            }

                            final String errorMessageClone = getString(errorId).toLowerCase();
                            String alertLowercase = alert.toLowerCase();


                            // A message that already names the field is shown without the prefix.
                            if (errorMessageClone.contains(alertLowercase)) {
                                errorText = getString(errorId);
                            } else if (alertLowercase.equalsIgnoreCase("Anniversarydate")) {
                                errorText = getResources().getString(R.string.invalid_anniversary);
                            } else if (alertLowercase.equalsIgnoreCase("dateOfBirth") && birthMonthEnabled){
                                // In birth-month mode a date-of-birth error always reads "Birth
                                // month required".
                                errorText = "Birth month required";
                            }  else {
                                errorText = errorMessage;
                            }

                            textview.setText(errorText);
                        }
                        // Error fields switch to high_contrast_color text; the focus and touch
                        // listeners restore secondary_color.
                        if (view instanceof EditText){
                            EditText editText = (EditText) view;
                            editText.setTextColor(getResources().getColor(R.color.high_contrast_color));
                            editText.setTypeface(secondaryTypeface);
                        }
                        continue;
                    }
                }
                // Reached by list views and by non-EditText fields that have an alert view.
                AppUtil.showToast(EditAccountActivityDesign1.this, getString(errorId), false);
            }
        }

        // CUSTOM ERRORS
        for (final HelperClass helper : customHelpers) {
            // Runs on every call, whether or not errors has entries: each required entry question
            // whose text is empty shows "customN field required", e.g. "custom3 field required".
            if (helper.getCustomtext().getText().toString().isEmpty()) {
                helper.getAlerttext().setVisibility(View.VISIBLE);
                helper.getAlerttext().setText(helper.getCustomValue() + " field required");
                helper.getCustomtext().setBackgroundResource(R.drawable.input_field_error_bg_design1);
                // The first touch on a flagged question hides its alert and restores its
                // background, replacing any earlier touch listener on that field.
                helper.getCustomtext().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        helper.getCustomtext().setBackgroundResource(R.drawable.register_input_field_bg_design1);
                        helper.getAlerttext().setVisibility(View.GONE);
                        return false;
                    }
                });
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupFieldHints() {

        // Required fields are shown by AppUtil; optional and immutable fields are handled below.
        AppUtil.signUpDisplayFields(EditAccountActivityDesign1.this, R.string.edit_required_fields, true);

        // Optional names are trimmed after splitting on commas; an empty resource leaves the list
        // empty.
        ArrayList<String> optionArray = new ArrayList();
        optionalFieldsString = getString(R.string.edit_optional_fields);
        if (optionalFieldsString.trim().length() > 0) {
            String[] optionArrayList = optionalFieldsString.split(",");
            if (optionArrayList.length != 0) {
                for (int j = 0; j < optionArrayList.length; j++) {
                    optionArray.add(optionArrayList[j].trim());
                }
            }
        }

        // An optional date of birth in birth-month mode gets a month placeholder as hint.
        if (optionArray.contains("dateOfBirth") && birthMonthEnabled) {
            dateOfBirthEdit.setHint(getResources().getString(R.string.birthmonthplaceholdertext));

        }

        AppUtil.signUpdisplayFields(EditAccountActivityDesign1.this, optionArray);

        // An empty immutable_fields resource passes null to displayImmutableFields instead of an
        // empty list.
        String display_text = getString(R.string.immutable_fields);
        List<String> immutableFields = null;
        if (display_text.trim().length() > 0) {
            String[] fields = display_text.split(",");
            if (fields != null && fields.length != 0) {
                immutableFields = new ArrayList();

                for (int i = 0; i < fields.length; i++) {
                    immutableFields.add(fields[i].trim());
                }
            }
        }

        AppUtil.displayImmutableFields(EditAccountActivityDesign1.this, immutableFields);

    }


    /**
     * Reads the fused provider's last fix and starts the nearby-stores load, or the store-group
     * load when no usable fix exists.
     */
    final void requestLocation() {
        try {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // A location counts only when both latitude and longitude are more than 0.1 away from
            // zero. Any value within that falls back to the store-group list, as does a null last
            // location.
            if (lastLocation != null && Math.abs(lastLocation.getLatitude()) > 0.1 && Math.abs(lastLocation.getLongitude()) > 0.1) {
                currentTask = new EditAccountActivityDesign1.NearbyStoresTask(lastLocation).execute();
            } else {
                currentTask = new EditAccountActivityDesign1.StoreGroupTask().execute();
            }
        } catch (SecurityException e) {
            // A SecurityException, thrown when location permission is missing at this point, is
            // printed and no store load starts.
            e.printStackTrace();
        }
    }

    /**
     * Returns the 0-based Calendar month, so January is 0 and December is 11.
     */
    public static int getMonth(Date date) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        return c1.get(Calendar.MONTH);
    }
    /**
     * Starts geofencing after a save when the account has a favorite store and the favorite_store
     * Spinner holds a different item.
     */
    public void startGeofence() {

        if (accountInfo != null) {
            boolean isNewStore = false;
            if (accountInfo.getFields().getFavoriteStore() != null) {
                // Quotes and the text "code" are removed, then the part after the first ":" is
                // kept minus its last character: {"code":"12"} becomes {:12}, then "12}", then
                // "12".
                String fav = accountInfo.getFields().getFavoriteStore().replace("\"", "").replace("code","");
                String[] splitString = fav.split(":");
                int lastIndex = splitString[1].length() - 1;
                fav = splitString[1].substring(0, lastIndex);

                // Expects a Spinner with id favorite_store in the layout.
                Spinner store = (Spinner) findViewById(R.id.favorite_store);
                try {
                    // isNewStore becomes true at the first item that differs from the stored code.
                    for (int i = 0; i < store.getCount(); i++) {
                        if (!store.getItemAtPosition(i).equals(fav)) {
                            isNewStore = true;
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (isNewStore) {
                    // Geofencing is enabled when the location_geofence preference is absent or
                    // "true"; Geofencing is started in either case, with geofenceEnabled passed
                    // in.
                    if (AppUtil.getStringToPrefs(EditAccountActivityDesign1.this, "location_geofence") == null
                            || AppUtil.getStringToPrefs(EditAccountActivityDesign1.this, "location_geofence").equals("true")) {
                        geofenceEnabled = true;
                    }
                    Geofencing geofencing = new Geofencing(EditAccountActivityDesign1.this, geofenceEnabled);
                    geofencing.startGeofence();
                }

            }
        }
    }

}
