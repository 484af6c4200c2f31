/*
 * Runs a sign-up form whose name, email, birthday, city and address inputs start filled from
 * values saved in preferences under user_* keys. onCreate sizes every input from the screen and
 * wires bottom-sheet pickers and one shared text watcher, which keeps the sign-up button enabled
 * only while all required fields hold values; it then starts EnrollmentConfigTask for perks and
 * custom questions, and a Google API client whose callbacks load favorite stores either near the
 * device or for the whole store group. Pressing sign up while online either validates and runs
 * RegisterTask, or, with reverse enrollment, runs SignInTask, which falls back to validation and
 * registration for an account not yet registered. On success both paths start the configured SSO
 * and olo grant tasks and open the welcome, home or balance screen. Most tasks keep themselves in
 * the shared currentTask field, and most of them set it to null when they end.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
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
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.FingerPrintAuthetication;
import com.jalvivio.client.android.database.PxDatabase;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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
 * Extends DrawerActivity and relies on members not declared here, such as frameLayout,
 * titleTextView, btn_drawerIcon, mDrawerLayout, isOloEnabled and isSignedIn. For this form the
 * drawer icon is hidden and the drawer is locked closed.
 */
public class SignUpWithFacebookActivityDesign1 extends DrawerActivity
{
	/* Text views! */
	TextView dateOfBirthField, anniversaryDateField, stateProvinceField, countryField, favoriteStoreField;
	/**
	 * updateSignUpButtonState looks this button up again on each call. It is enabled, clickable
	 * and given the primary background only when every required field counts as filled.
	 */
	private TextView signUpButton;
	/**
	 * Its checked state becomes the opt-in flag in buildUserFields, and it counts as filled for a
	 * required optIn name only while checked.
	 */
	private CheckBox optInCheckBox;
	
	/* Edit text fields */
	EditText printedCardNumberField, registrationCodeField, usernameField;
	
	/* Tasks */
	AsyncTask<?, ?, ?> currentTask;	
	/**
	 * Wraps the optIn checkbox so that AppUtil's required and unique field checks can read it
	 * through optInCheckBoxMap.
	 */
	private CheckBoxHelper optInHelper;
	/**
	 * Built once in onCreate. Both its connected and its failed callbacks lead to
	 * loadFavoriteStores, and onDestroy disconnects it.
	 */
	GoogleApiClient googleApiClient;
	/**
	 * Store group read from AppUtil and used only by the nearby search in NearbyStoresTask; the
	 * group task chooses its code from resources instead.
	 */
	private String storeGroupCode;
	private String favoriteStoreRadiusText, favoriteStoreMaxLocationsText;
	private ScrollView scrollView;
	ListView perksList;
	SparseBooleanArray checkedPerks;
	/**
	 * Layout units set in onCreate to 1.53% of the screen width and 0.89% of its height. Margins,
	 * paddings and heights throughout the form are multiples of these, so the layout scales with
	 * the display.
	 */
	private int unitX, unitY;
	private Typeface primaryTypeface, secondaryTypeface;
	/**
	 * Holds the truncated label of the selection question that was built last.
	 */
	private String hintLabel;
	/**
	 * Rebuilt for each custom question in populateEnrollmentFields, so after population it refers
	 * only to the last question built.
	 */
	TextView customQuestionField;
	/**
	 * Like customQuestionField, this is replaced for every question, so it ends up holding the
	 * alert of the last question built.
	 */
	private TextView customQuestionAlert;
	private TextView privacyPolicyText;
	/**
	 * Holds one sheet per picker. Each sheet is created once, except that customQuestionSheet is
	 * replaced for every question and favoriteStoreSheet whenever populateFavoriteStores runs.
	 */
	BottomSheetDialog customQuestionSheet, favoriteStoreSheet, stateSheet, countrySheet;
	/**
	 * Hosts the olo and third-party logged-in pages. initWebView and SignInTask replace it, and
	 * the grant and token tasks load into whichever instance it holds when they finish.
	 */
	WebView webView;
	/**
	 * Shared by EnrollmentConfigTask, RegisterTask, OloAuthGrantTask, OloAccessTokenTask and
	 * SsoAuthGrantTask. Each creates it only when it is null and sets it back to null after
	 * dismissing, so overlapping tasks share one dialog.
	 */
	ProgressDialog progressDialog;
	Bundle resultBundle;
	/**
	 * Each label's entry name is tv_ plus its input's entry name. resetFieldError, showFieldErrors
	 * and the phone checks use these views to show and hide error text.
	 */
	private TextView salutationLabel, firstNameLabel, lastNameLabel,
	emailLabel, phoneLabel, faxLabel, mobilePhoneLabel, dateOfBirthLabel,
	anniversaryDateLabel, companyNameLabel, address1Label, address2Label,
	cityLabel, stateProvinceLabel, postalCodeLabel, countryLabel,
	usernameLabel, passwordHintQuestionLabel, passwordHintAnswerLabel,
	customerNumberLabel, favoriteStoreLabel, printedCardNumberLabel,
	registrationCodeLabel;
	TextView passwordHintQuestionField;
	
	/* Constants */
	public static final int CUSTOM_QUESTION_IDS[] =  {R.id.Custom_Question_1, R.id.Custom_Question_2, R.id.Custom_Question_3,
		R.id.Custom_Question_4, R.id.Custom_Question_5, R.id.Custom_Question_6};
	/**
	 * Index i of this array, of CUSTOM_QUESTION_IDS and of CUSTOM_QUESTION_LAYOUT belongs to the
	 * question named custom(i+1), so custom3 uses index 2 in all three.
	 */
	private static final int CUSTOM_QUESTION_ALERT[] =  {R.id.Custom_Question_Alert_1, R.id.Custom_Question_Alert_2, R.id.Custom_Question_Alert_3,
		R.id.Custom_Question_Alert_4, R.id.Custom_Question_Alert_5, R.id.Custom_Question_Alert_6};
	private static final int CUSTOM_QUESTION_LAYOUT[] = {R.id.Custom_Spin_Lay_1, R.id.Custom_Spin_Lay_2, R.id.Custom_Spin_Lay_3, R.id.Custom_Spin_Lay_4, R.id.Custom_Spin_Lay_5, R.id.Custom_Spin_Lay_6};
	private TextView pageTitleView, existingCardText;
	private EditText passwordHintAnswerField, customerNumberField;
	/**
	 * The page lists are comma-separated field names from string resources. Each name is either a
	 * view id entry name, such as email or favoriteStore, or customN for a custom question.
	 * errorMessage holds the last message built by showFieldErrors.
	 */
	private String errorMessage, optionalFieldsFirstPage, optionalFieldsSecondPage, requiredFieldsFirstPage, requiredFieldsSecondPage;
	/**
	 * Static value parsed from a string resource in onCreate and passed to the nearby-locations
	 * search as the radius, next to favoriteStoreMaxLocations as the location limit.
	 */
	private static double favoriteStoreRadius;
	private static Long favoriteStoreMaxLocations;
	BottomSheetDialog bottomSheet;
	private String primaryFontName;
	private String externalIdentifier;
	BottomSheetDialog salutationSheet, hintQuestionSheet;
	
	EditText mobilePhoneField;
	EditText phoneField;
	private EditText customEditText;
	private RelativeLayout plasticCardLayout;
	private TextView skipButton;
	private LocationRequest locationRequest;
	/**
	 * Both pages joined with a comma in onCreate. requiredFields drives the button state and the
	 * missing-field checks.
	 */
	private String requiredFields, optionalFields;
	
	/**
	 * Digit count from NumberOfDigitsForPhone, or null when that resource is empty. It sets the
	 * maximum length of both phone inputs, and only a value of 8 turns on the exact digit-count
	 * checks in validateAndRegister.
	 */
	Integer phoneDigits;
	private int screenHeight;
	private int screenWidth;
	BottomSheetDialog monthSheet;
	/**
	 * Holds the last error text that showFieldErrors placed on a label.
	 */
	String selectedTemplateCode;
	/**
	 * When both gifAvailable and isDesign1Enabled are true, every task shows loadingDialog.
	 * Otherwise several tasks use a ProgressDialog, and StoresByStateTask shows no dialog.
	 */
	boolean gifAvailable;
	Dialog loadingDialog;
	boolean isDesign1Enabled;
	/**
	 * Null until StoresByStateTask first finishes; then it holds the distinct store names that
	 * task returned, sorted, with an empty first entry. When state-based favorites are enabled,
	 * populateFavoriteStores lists these names instead of the stores.
	 */
	List<String> favoriteStates;
	boolean sortStores;
	/**
	 * Set from the month name in buildUserFields. Because it is a field, it keeps its last value
	 * between calls.
	 */
	String birthMonthDate;
	/**
	 * Turns the birth date input into a month picker and makes buildUserFields send one fixed date
	 * per month.
	 */
	boolean birthMonthEnabled;
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText companyNameField;
	private EditText faxField;
	private EditText emailField;
	private EditText postalCodeField;
	private EditText address1Field;
	private EditText address2Field;
	private EditText cityField;
	TextView salutationField;
	/**
	 * Shown together with topLayout only when plastic cards are enabled.
	 */
	public LinearLayout titleParentLay;
	public LinearLayout topLayout;
	/**
	 * Maps an input's entry name, such as email, to either a string resource name or a raw
	 * message. showInvalidInputs fills it, showFieldErrors draws it, resetFieldError removes
	 * single entries, and validateAndRegister clears it before registering.
	 */
	Map<String, String> fieldErrors = new HashMap<>();
	private boolean plasticCardEnabled = false;
	/**
	 * Chooses what the sign-up button does: true sends the card data through SignInTask, false
	 * validates the form and runs RegisterTask.
	 */
	private boolean reverseEnrollEnabled = false;
	/**
	 * Read by the client that initWebView sets; when true, the next finished page is loaded once
	 * more.
	 */
	boolean pendingWebLoad = false;
	/**
	 * Null until EnrollmentConfigTask succeeds. buildUserFields sends custom question answers only
	 * when it is set.
	 */
	private EnrollmentConfig enrollmentConfig = null;
	private SparseArray<EnrollmentConfigSelectionFieldValues[]> selectionValuesById = new SparseArray<>();
	/**
	 * Candidates for the favorite store. The group and nearby tasks put an empty Store first as
	 * the default row, while the state task stores its result as returned. buildAccountFields
	 * matches the chosen name against this list to get the store code.
	 */
	private ArrayList<Store> stores = null;
	/**
	 * Set from the ISFB intent extra. After registration it makes the follow-up sign-in fields
	 * carry the card number instead of the password.
	 */
	boolean isFacebookSignUp = false;
	String lastValue = "";
	/**
	 * One listener instance of each kind serves all inputs, and both clear the error display of
	 * the view they receive.
	 */
	private MyFocusListener focusListener = new MyFocusListener();
	private MyTouchListener touchListener = new MyTouchListener();
	/**
	 * Filled from the perks configuration in the same order as the list adapter, so position i of
	 * perksList is perksItems.get(i) in buildAccountFields.
	 */
	private List<PerksItem> perksItems = new ArrayList<>();
	/**
	 * Holds pairs of a custom input and its alert view; validateAndRegister hides the alert of
	 * each pair whose input has text.
	 */
	ArrayList<HelperClass> helperClasses = new ArrayList<>();
	/**
	 * Required and optional names joined. validateAndRegister tests this text with
	 * String.contains, so a test for "phone" also succeeds when only mobilePhone is listed.
	 */
	String allFields = "";
	/**
	 * validateAndRegister resets this to false after clearing errors; onCreate shows the stored
	 * errors when it is true.
	 */
	boolean fromApiFlag = false;
	/**
	 * Set by populateFavoriteStores from the GPS provider's enabled state.
	 */
	public boolean isGPSEnabled = false;
	String[] locationPermissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
	boolean hasSignUpError = false;
	boolean hasRegisterError = false;
	/**
	 * Copy of the fromapi preference taken in showFieldErrors; when it is true, the message is
	 * shown without the field name in front.
	 */
	private boolean fromApi = false;

	/* Re-evaluates the sign up button whenever an input changes */
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public final void afterTextChanged(Editable editable)
		{
			// Any edit in a watched input recounts every required field, so typing in an optional
			// field can also enable or disable the button.
			SignUpWithFacebookActivityDesign1.updateSignUpButtonState(SignUpWithFacebookActivityDesign1.this);
		}

		@Override
		public final void beforeTextChanged(CharSequence sequence, int start, int count, int after)
		{
		}

		@Override
		public final void onTextChanged(CharSequence sequence, int start, int before, int count)
		{
		}
	};
		
	/**
	 * After the default back handling, a non-empty stored user_ID is overwritten with an empty
	 * string. buildAccountFields tests that preference only against null.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		if(!TextUtils.isEmpty(AppUtil.getStringToPrefs(SignUpWithFacebookActivityDesign1.this, "user_ID")))
		{
			AppUtil.saveStringToPrefs(SignUpWithFacebookActivityDesign1.this, "user_ID", "");
		}
	}
	
	/**
	 * Builds the form in a fixed order: configuration from resources, view lookup and sizing,
	 * prefill from preferences, pickers and listeners, field visibility through AppUtil, then the
	 * enrollment config fetch and the location client. The shared text watcher is attached only at
	 * the end, so the prefill setText calls do not run updateSignUpButtonState.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// These flags are read before any task starts, because every task's onPreExecute consults
		// them to choose its dialog.
		gifAvailable = AppUtil.isGifAvaialble(SignUpWithFacebookActivityDesign1.this);
		isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
		// Created here but only shown by the tasks. onDestroy dismisses it when no ProgressDialog
		// is set.
		loadingDialog = AppUtil.showValidSelectionDialog(SignUpWithFacebookActivityDesign1.this);
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowmanager = (WindowManager) getApplicationContext().getSystemService(
		Context.WINDOW_SERVICE);
		assert windowmanager != null;
		// Full display size in pixels, which is the base for unitX and unitY below.
		windowmanager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		bottomSheet = new BottomSheetDialog(this);
		LayoutInflater inflaterObj = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		assert inflaterObj != null;
		View view_layout = inflaterObj.inflate(R.layout.signup_with_facebook_activity_design1, null, false);
		// The form is inflated without a parent and inserted as the first child of the inherited
		// frameLayout. The findViewById calls below only find its views after this insertion.
		frameLayout.addView(view_layout, 0);
		
		if (getActionBar() != null) 
		{
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
		}
		
		btn_drawerIcon.setVisibility(View.GONE);
		titleTextView.setText(getResources().getString(R.string.signup_with_facebook_title_design1));
		requiredFieldsFirstPage = getResources().getString(R.string.signup_required_fields_firstpage);
		requiredFieldsSecondPage = getResources().getString(R.string.signup_required_fields_secondpage);
		optionalFieldsFirstPage = getResources().getString(R.string.signup_optional_fields_firstpage);
		optionalFieldsSecondPage = getResources().getString(R.string.signup_optional_fields_secondpage);
		// Joining the two pages with a comma means the result always contains a comma. With both
		// resources empty it is ",", which split(",") turns into an empty array.
		requiredFields = requiredFieldsFirstPage + "," + requiredFieldsSecondPage;
		optionalFields = optionalFieldsFirstPage + "," + optionalFieldsSecondPage;
		
		allFields = requiredFields+","+optionalFields;
		
		plasticCardEnabled = getResources().getBoolean(R.bool.is_plastic_card_enabled);
		// Read once here; the sign-up button's click listener checks it on every press.
		reverseEnrollEnabled = getResources().getBoolean(R.bool.is_reverse_enroll_enabled);

		// Fetched once; NearbyStoresTask later reads it on its background thread.
		storeGroupCode = AppUtil.getLocationStoreGroupCode(SignUpWithFacebookActivityDesign1.this);

		birthMonthEnabled = getResources().getBoolean(R.bool.is_birthmonth_enabled);

		favoriteStoreRadiusText = getResources().getString(R.string.favoritestore_maxdistacne);
		favoriteStoreMaxLocationsText = getResources().getString(R.string.favoritestore_maxlocations);
		// parseDouble and parseLong throw NumberFormatException for non-numeric resource text,
		// which would end onCreate. For example, "25" and "10" give 25.0 and 10.
		favoriteStoreRadius = Double.parseDouble(favoriteStoreRadiusText);
		favoriteStoreMaxLocations = Long.parseLong(favoriteStoreMaxLocationsText);
		
		// The Jalvivio API is shared through AppUtil. It is only created here when no instance
		// exists yet.
		if (AppUtil.sPxAPI == null) {
			// SignInTask's constructors may also create this shared instance or replace it.
			AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(SignUpWithFacebookActivityDesign1.this);
		}
		
		if (getIntent().getExtras() != null) {
			// Only the ISFB extra is read; when there is no extras bundle, isFacebookSignUp stays
			// false.
			isFacebookSignUp = getIntent().getBooleanExtra("ISFB", false);
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Example: a 1080 x 1920 screen gives unitX = (int) 16.524 = 16 and unitY = (int) 17.088 =
		// 17. The input height unitY * 8 is then 136 pixels, and the usual side margin unitX * 3
		// is 48.
		unitX = (int) (screenWidth * 0.0153);
		unitY = (int) (screenHeight * 0.0089);
		
		scrollView = (ScrollView) findViewById(R.id.scroll);
		titleParentLay = (LinearLayout) findViewById(R.id.titleParentLay);
		plasticCardLayout = (RelativeLayout) findViewById(R.id.plastic_card_layout);
		skipButton = (TextView) findViewById(R.id.skip);
		pageTitleView = (TextView) findViewById(R.id.pageTitleTextView);
		existingCardText = (TextView) findViewById(R.id.txtExistingCard);
		topLayout = (LinearLayout) findViewById(R.id.topLayout);
		
		// On this form the plastic card block and the skip button start hidden.
		plasticCardLayout.setVisibility(View.GONE);
		skipButton.setVisibility(View.GONE);
		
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
		privacyPolicyText = (TextView) findViewById(R.id.tv_privacypolicy);
		// The top title block appears only when plastic cards are enabled.
		if(plasticCardEnabled)
		{
			topLayout.setVisibility(View.VISIBLE);
			titleParentLay.setVisibility(View.VISIBLE);
		}
		else
		{
			topLayout.setVisibility(View.GONE);
			titleParentLay.setVisibility(View.GONE);
		}
		salutationField = (TextView) findViewById(R.id.salutation);
		// Each input below follows one pattern: take the params the layout gave it, set margins
		// and a height of eight unitY, set padding, and apply them. The casts assume that each
		// view's parent is the layout type named; otherwise ClassCastException is thrown.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) salutationField.getLayoutParams();
		params.setMargins(unitX * 3, unitY * 6,unitX*3, 0);
		params.height = unitY * 8;
		salutationField.setPadding(unitX * 2, unitY * 2, unitX * 2, unitY * 2);
		salutationField.setLayoutParams(params);
		firstNameField = (EditText) findViewById(R.id.firstName);
		// The touch listener clears any error shown for this input as soon as the input is
		// touched.
		firstNameField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) firstNameField.getLayoutParams();
		params2.setMargins(unitX * 3, unitY,unitX*3, unitY * 2);
		params2.height = unitY * 8;
		firstNameField.setPadding(unitX * 2, unitY , unitX , unitY);
		firstNameField.setLayoutParams(params2);
		lastNameField = (EditText) findViewById(R.id.lastName);
		lastNameField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) lastNameField.getLayoutParams();
		params3.setMargins(unitX * 3, unitY*2,unitX*3,unitY*2);
		params3.height = unitY * 8;
		lastNameField.setPadding(unitX * 2, unitY , unitX , unitY);
		lastNameField.setLayoutParams(params3);
		companyNameField = (EditText) findViewById(R.id.companyName);
		companyNameField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) companyNameField.getLayoutParams();
		params4.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params4.height = unitY * 8;
		companyNameField.setPadding(unitX * 2, unitY*2, 0, unitY*2);
		companyNameField.setLayoutParams(params4);
		phoneField = (EditText) findViewById(R.id.phone);
		phoneField.setOnTouchListener(touchListener);
		phoneField.setFocusable(true);
		RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) phoneField.getLayoutParams();
		params5.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params5.height = unitY * 8;
		phoneField.setPadding(unitX * 2, unitY*2, 0, unitY*2);
		phoneField.setLayoutParams(params5);
		mobilePhoneField = (EditText) findViewById(R.id.mobilePhone);
		mobilePhoneField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) mobilePhoneField.getLayoutParams();
		params6.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params6.height = unitY * 8;
		mobilePhoneField.setPadding(unitX * 2, unitY*2, 0, unitY*2);
		mobilePhoneField.setLayoutParams(params6);
		faxField = (EditText) findViewById(R.id.fax);
		faxField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) faxField.getLayoutParams();
		params7.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params7.height = unitY * 8;
		faxField.setPadding(unitX * 2, unitY*2, 0, unitY*2);
		faxField.setLayoutParams(params7);
		emailField = (EditText) findViewById(R.id.email);
		emailField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) emailField.getLayoutParams();
		params8.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params8.height = unitY * 8;
		emailField.setPadding(unitX * 2, unitY*2, 0, unitY*2);
		emailField.setLayoutParams(params8);
		usernameField = (EditText) findViewById(R.id.username);
		usernameField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) usernameField.getLayoutParams();
		params9.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params9.height = unitY * 8;
		usernameField.setPadding(unitX * 2, unitY*2, 0, unitY*2);
		usernameField.setLayoutParams(params9);
		dateOfBirthField = (TextView) findViewById(R.id.dateOfBirth);
		RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) dateOfBirthField.getLayoutParams();
		params10.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params10.height = unitY * 8;
		dateOfBirthField.setPadding(unitX * 2, unitY*2,unitX * 2, unitY*2);
		dateOfBirthField.setLayoutParams(params10);
		anniversaryDateField = (TextView) findViewById(R.id.anniversaryDate);
		RelativeLayout.LayoutParams params11 = (RelativeLayout.LayoutParams) anniversaryDateField.getLayoutParams();
		params11.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params11.height = unitY * 8;
		anniversaryDateField.setPadding(unitX * 2, unitY*2,unitX * 2, unitY);
		anniversaryDateField.setLayoutParams(params11);
		address1Field = (EditText) findViewById(R.id.address1);
		address1Field.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params12 = (RelativeLayout.LayoutParams) address1Field.getLayoutParams();
		params12.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params12.height = unitY * 8;
		address1Field.setPadding(unitX * 2, unitY*2,0, unitY*2);
		address1Field.setLayoutParams(params12);
		address2Field = (EditText) findViewById(R.id.address2);
		address2Field.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params13 = (RelativeLayout.LayoutParams) address2Field.getLayoutParams();
		params13.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params13.height = unitY * 8;
		address2Field.setPadding(unitX * 2, unitY*2,0, unitY*2);
		address2Field.setLayoutParams(params13);
		cityField = (EditText) findViewById(R.id.city);
		cityField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params14 = (RelativeLayout.LayoutParams) cityField.getLayoutParams();
		params14.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params14.height = unitY * 8;
		cityField.setPadding(unitX * 2, unitY*2,0, unitY*2);
		cityField.setLayoutParams(params14);
		postalCodeField = (EditText) findViewById(R.id.postalCode);
		postalCodeField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params15 = (RelativeLayout.LayoutParams) postalCodeField.getLayoutParams();
		params15.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params15.height = unitY * 8;
		postalCodeField.setPadding(unitX * 2, unitY*2,0, unitY*2);
		postalCodeField.setLayoutParams(params15);
		stateProvinceField = (TextView) findViewById(R.id.stateProvince);
		stateProvinceField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params16 = (RelativeLayout.LayoutParams) stateProvinceField.getLayoutParams();
		params16.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params16.height = unitY * 8;
		stateProvinceField.setPadding(unitX * 2, unitY*2,unitX*2, unitY*2);
		stateProvinceField.setLayoutParams(params16);
		countryField = (TextView) findViewById(R.id.country);
		countryField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params17 = (RelativeLayout.LayoutParams) countryField.getLayoutParams();
		params17.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params17.height = unitY * 8;
		countryField.setPadding(unitX * 2, unitY*2,unitX*2, unitY);
		countryField.setLayoutParams(params17);
		passwordHintQuestionField = (TextView) findViewById(R.id.passwordHintQuestion);
		RelativeLayout.LayoutParams params18 = (RelativeLayout.LayoutParams) passwordHintQuestionField.getLayoutParams();
		params18.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params18.height = unitY * 8;
		passwordHintQuestionField.setPadding(unitX * 2, unitY*2,unitX * 2, unitY*2);
		passwordHintQuestionField.setLayoutParams(params18);
		passwordHintAnswerField = (EditText) findViewById(R.id.passwordHintAnswer);
		// This input clears its error when it gains focus rather than when it is touched.
		passwordHintAnswerField.setOnFocusChangeListener(focusListener);
		RelativeLayout.LayoutParams params19 = (RelativeLayout.LayoutParams) passwordHintAnswerField.getLayoutParams();
		params19.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params19.height = unitY * 8;
		passwordHintAnswerField.setPadding(unitX * 2, unitY*2,0, unitY*2);
		passwordHintAnswerField.setLayoutParams(params19);
		
		customerNumberField = (EditText) findViewById(R.id.customerNumber);
		customerNumberField.setOnFocusChangeListener(focusListener);
		// The customer number clears its error on focus as well as on touch.
		customerNumberField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params20 = (RelativeLayout.LayoutParams) customerNumberField.getLayoutParams();
		params20.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params20.height = unitY * 8;
		customerNumberField.setPadding(unitX * 2, unitY*2,0, unitY*2);
		customerNumberField.setLayoutParams(params20);
		favoriteStoreField = (TextView) findViewById(R.id.favoriteStore);
		RelativeLayout.LayoutParams params21 = (RelativeLayout.LayoutParams) favoriteStoreField.getLayoutParams();
		params21.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*2);
		params21.height = unitY * 8;
		favoriteStoreField.setPadding(unitX * 2, unitY*2,unitX * 2, unitY*2);
		favoriteStoreField.setLayoutParams(params21);
		signUpButton = (TextView) findViewById(R.id.tv_signup);
		// The sign-up button sits in a LinearLayout, so its params are LinearLayout params, unlike
		// those of the inputs.
		LinearLayout.LayoutParams params22 = (LinearLayout.LayoutParams) signUpButton.getLayoutParams();
		params22.setMargins(unitX * 3, unitY*3, unitX * 3, unitY);
		params22.height = unitY * 8;
		signUpButton.setLayoutParams(params22);
		
		optInCheckBox = (CheckBox) findViewById(R.id.optIn);
		optInCheckBox.setOnFocusChangeListener(focusListener);
		RelativeLayout.LayoutParams params23 = (RelativeLayout.LayoutParams) optInCheckBox.getLayoutParams();
		params23.setMargins(unitX * 3, unitY*3, unitX * 3, unitY);
		optInCheckBox.setPadding(unitX * 3, 0, unitX, 0);
		params23.height = unitY * 8;
		optInCheckBox.setLayoutParams(params23);
		printedCardNumberField = (EditText) findViewById(R.id.printedCardNumber);
		printedCardNumberField.setOnTouchListener(touchListener);
		RelativeLayout.LayoutParams params26 = (RelativeLayout.LayoutParams) printedCardNumberField.getLayoutParams();
		// The printed card inputs use no side margins, unlike the other inputs.
		params26.setMargins(0, unitY*4, 0, unitY);
		params26.height = unitY * 8;
		printedCardNumberField.setPadding(unitX * 2, unitY*2,0, unitY*2);
		printedCardNumberField.setLayoutParams(params26);
		registrationCodeField = (EditText) findViewById(R.id.registrationCode);
		RelativeLayout.LayoutParams params27 = (RelativeLayout.LayoutParams) registrationCodeField.getLayoutParams();
		params27.setMargins(0, unitY*2, 0, unitY*2);
		params27.height = unitY * 8;
		registrationCodeField.setPadding(unitX * 2, unitY*2,0, unitY*2);
		registrationCodeField.setLayoutParams(params27);
		
		LinearLayout.LayoutParams params28 = (LinearLayout.LayoutParams) privacyPolicyText.getLayoutParams();
		params28.setMargins(unitX * 3, unitY*2, unitX * 3, unitY*3);
		privacyPolicyText.setPadding(unitX * 3, 0, unitX, 0);
		params28.height = unitY * 8;
		privacyPolicyText.setLayoutParams(params28);
		
		RelativeLayout.LayoutParams params29 = (RelativeLayout.LayoutParams) titleParentLay.getLayoutParams();
		params29.setMargins(unitX * 3, unitY*3, unitX * 3, unitY*3);
		titleParentLay.setLayoutParams(params29);
		RelativeLayout.LayoutParams params30 = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
		params30.setMargins(unitX * 3, unitY*8, unitX * 3, unitY*3);
		topLayout.setLayoutParams(params30);
		// The two divider lines get mirrored margins: six units on the outer side and two units
		// toward the middle.
		View leftLine =  findViewById(R.id.leftLine);
		View rightLine = findViewById(R.id.rightLine);
		LinearLayout.LayoutParams params31 = (LinearLayout.LayoutParams) leftLine.getLayoutParams();
		params31.setMargins(unitX * 6, 0, unitX * 2,  0);
		leftLine.setLayoutParams(params31);
		LinearLayout.LayoutParams params32 = (LinearLayout.LayoutParams) rightLine.getLayoutParams();
		params32.setMargins(unitX * 2, 0, unitX * 6,  0);
		rightLine.setLayoutParams(params32);
		LinearLayout.LayoutParams params33 = (LinearLayout.LayoutParams) existingCardText.getLayoutParams();
		params33.setMargins(unitX * 3, unitY * 2, unitX * 3, 0);
		existingCardText.setGravity(Gravity.CENTER_HORIZONTAL);
		existingCardText.setLayoutParams(params33);

		externalIdentifier = getResources().getString(R.string.external_identifier);

		optInHelper = new CheckBoxHelper(SignUpWithFacebookActivityDesign1.this, R.id.optIn);

		if (getResources().getBoolean(R.bool.is_default_email_optin_checked))
		{
			// The default check applies only when optIn appears in the field lists; contains is a
			// substring test on the joined text.
			if((optionalFields  + "," + requiredFields).contains("optIn"))
			{
				optInCheckBox.setChecked(true);
			}
		}
		RelativeLayout username_lay = (RelativeLayout) findViewById(R.id.username_lay);
		// When the email is the username, the username row is hidden, and buildUserFields then
		// always sends the email as the username.
		if(getResources().getBoolean(R.bool.is_email_as_username_enabled))
		{
			username_lay.setVisibility(View.GONE);
		}
		else
		{
			username_lay.setVisibility(View.VISIBLE);
		}

		SpannableString spannableString = new SpannableString(getResources().getString(R.string.signup_termsofuse));
		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				SignUpWithFacebookActivityDesign1.hideSoftKeyboard(SignUpWithFacebookActivityDesign1.this);
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))), 1000);
			}
		};
		
		// The first 14 characters of the terms text become a link that opens the privacy policy
		// URL with ACTION_VIEW. The string needs at least 14 characters; otherwise setSpan throws
		// IndexOutOfBoundsException.
		spannableString.setSpan(clickableSpan, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The link color comes from a color resource read as text and parsed with
		// Color.parseColor, so the resource must resolve to a #RRGGBB or #AARRGGBB string.
		if(isOloEnabled)
		{
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.label_text_color))), 0, 14,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.low_contrast_color))), 0, 14,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		privacyPolicyText.setText(spannableString);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

		// An empty resource gives null, and a number such as "10" gives 10; any other text throws
		// NumberFormatException.
		phoneDigits = getResources().getString(R.string.NumberOfDigitsForPhone).equals("")?null:Integer.valueOf(getResources().getString(R.string.NumberOfDigitsForPhone));
		// The phone inputs get a formatting watcher only when there is no digit count or the count
		// is 14.
		if (phoneDigits == null || phoneDigits == 14)
		{
			((EditText)findViewById(R.id.phone)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
			((EditText)findViewById(R.id.mobilePhone)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		}
		else
		{
			((EditText)findViewById(R.id.phone)).removeTextChangedListener(new PhoneNumberFormattingTextWatcher());
			((EditText)findViewById(R.id.mobilePhone)).removeTextChangedListener(new PhoneNumberFormattingTextWatcher());
		}
		// The filter limits characters, not digits, so with formatting on, the punctuation counts
		// toward the limit. With no digit count the limit is 14.
		if (phoneDigits != null)
		{
			phoneField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(phoneDigits)});
			mobilePhoneField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(phoneDigits)});
		}
		else
		{
			phoneField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(14)});
			mobilePhoneField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(14)});
		}
		primaryFontName = getResources().getString(R.string.primary_font);
		String secondaryFontName = getResources().getString(R.string.secondary_font);
		AssetManager assetManager = this.getResources().getAssets();
		
		// A font is applied only when its name is set and the asset exists. Any failure is logged,
		// and the default typeface stays.
		if(!TextUtils.isEmpty(primaryFontName))
		{
			try
			{
				if(AppUtil.assetExists(assetManager, primaryFontName)) 
				{
					primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFontName);
					signUpButton.setTypeface(primaryTypeface);
					titleTextView.setTypeface(primaryTypeface);
					pageTitleView.setTypeface(primaryTypeface);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(secondaryFontName))
		{
			try
			{
				if(AppUtil.assetExists(assetManager, secondaryFontName)) 
				{
					secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFontName);
					salutationField.setTypeface(secondaryTypeface);
					firstNameField.setTypeface(secondaryTypeface);
					lastNameField.setTypeface(secondaryTypeface);
					usernameField.setTypeface(secondaryTypeface);
					existingCardText.setTypeface(secondaryTypeface);
					printedCardNumberField.setTypeface(secondaryTypeface);
					optInCheckBox.setTypeface(secondaryTypeface);
					registrationCodeField.setTypeface(secondaryTypeface);
					cityField.setTypeface(secondaryTypeface);
					companyNameField.setTypeface(secondaryTypeface);
					address1Field.setTypeface(secondaryTypeface);
					address2Field.setTypeface(secondaryTypeface);
					emailField.setTypeface(secondaryTypeface);
					faxField.setTypeface(secondaryTypeface);
					passwordHintAnswerField.setTypeface(secondaryTypeface);
					postalCodeField.setTypeface(secondaryTypeface);
					phoneField.setTypeface(secondaryTypeface);
					mobilePhoneField.setTypeface(secondaryTypeface);
					customerNumberField.setTypeface(secondaryTypeface);	
					
					dateOfBirthField.setTypeface(secondaryTypeface);
					anniversaryDateField.setTypeface(secondaryTypeface);
					stateProvinceField.setTypeface(secondaryTypeface);
					countryField.setTypeface(secondaryTypeface);
					favoriteStoreField.setTypeface(secondaryTypeface);
					passwordHintQuestionField.setTypeface(secondaryTypeface);
					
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
					privacyPolicyText.setTypeface(secondaryTypeface);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Values saved in preferences under user_* keys prefill the matching inputs; empty or
		// missing values leave an input untouched. The username input takes user_Name.
		this.firstNameField.setOnFocusChangeListener(this.focusListener);
		String firstNameFB = AppUtil.getStringToPrefs(SignUpWithFacebookActivityDesign1.this, "user_FirstName");
		if(!TextUtils.isEmpty(firstNameFB))
		{
			this.firstNameField.setText(firstNameFB);
		}
		this.lastNameField.setOnFocusChangeListener(this.focusListener);
		String lastNameFB = AppUtil.getStringToPrefs(SignUpWithFacebookActivityDesign1.this, "user_Lastname");
		if(!TextUtils.isEmpty(lastNameFB))
		{
			this.lastNameField.setText(lastNameFB);
		}
		this.emailField.setOnFocusChangeListener(this.focusListener);
		String emailFB = AppUtil.getStringToPrefs(SignUpWithFacebookActivityDesign1.this, "user_Email");
		if(!TextUtils.isEmpty(emailFB))
		{
			this.emailField.setText(emailFB);
		}
		
		// The birthday text is copied as stored. buildUserFields later parses it as MM-dd-yyyy,
		// or, with birth month enabled, expects a month name.
		this.dateOfBirthField.setOnFocusChangeListener(this.focusListener);
		String dobFB = AppUtil.getStringToPrefs(SignUpWithFacebookActivityDesign1.this, "user_Birthday");
		if (!TextUtils.isEmpty(dobFB))
		{
			dateOfBirthField.setText(dobFB);
		}
		
		String nameFB = AppUtil.getStringToPrefs(SignUpWithFacebookActivityDesign1.this, "user_Name");
		if(!TextUtils.isEmpty(nameFB))
		{
			usernameField.setText(nameFB);
		}
		
		this.cityField.setOnFocusChangeListener(this.focusListener);
		String cityFB = AppUtil.getStringToPrefs(getApplicationContext(), "user_Location");
		if(!TextUtils.isEmpty(cityFB))
		{
			cityField.setText(cityFB);
		}
		
		this.address1Field.setOnFocusChangeListener(this.focusListener);
		String addressFB = AppUtil.getStringToPrefs(getApplicationContext(), "user_Address");
		if(!TextUtils.isEmpty(addressFB))
		{
			address1Field.setText(addressFB);
		}
				
		// With birth month enabled, the hint asks for a month instead of a full date.
		if(birthMonthEnabled)
		{
			dateOfBirthField.setHint(getResources().getString(R.string.birthmonthplaceholdertext));
		}
		
		// A view keeps only one focus listener, so this replaces the focusListener set above; on
		// focus it only clears the error.
		dateOfBirthField.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) 
	        {
	            if (hasFocus) 
	            {
	            	SignUpWithFacebookActivityDesign1.resetFieldError(SignUpWithFacebookActivityDesign1.this, v);
	            }
	        }
	    });
		
		dateOfBirthField.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
                if (event.getAction() == MotionEvent.ACTION_UP) 
                {
                	SignUpWithFacebookActivityDesign1.resetFieldError(SignUpWithFacebookActivityDesign1.this, v);
                	SignUpWithFacebookActivityDesign1.hideSoftKeyboard(SignUpWithFacebookActivityDesign1.this);
            	}
				// Returning false lets the same touch go on to the click listener that opens the
				// date or month sheet.
				return false;
			}	
		});
		
		anniversaryDateField.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_UP) 
				{
					SignUpWithFacebookActivityDesign1.resetFieldError(SignUpWithFacebookActivityDesign1.this, v);
					SignUpWithFacebookActivityDesign1.hideSoftKeyboard(SignUpWithFacebookActivityDesign1.this);
				}
				return false;
			}
		});
		
		final String[] countryArray = getResources().getStringArray(R.array.country_array);
		// Each array is copied into an ArrayList before the empty first entry is added, because
		// the list from Arrays.asList has a fixed size and add would throw
		// UnsupportedOperationException.
		final List<String> countryList = new ArrayList<String>(Arrays.asList(countryArray));
		countryList.add(0, "");
		final String[] stateArray = getResources().getStringArray(R.array.stateProvince_array);
		final List<String> stateList = new ArrayList<String>(Arrays.asList(stateArray));
		stateList.add(0, "");
		final String[] salutationArray = getResources().getStringArray(R.array.salutation_array);
		final List<String> salutationList = new ArrayList<String>(Arrays.asList(salutationArray));
		salutationList.add(0, "");
		final String[] hintArray = getResources().getStringArray(R.array.passwordHintQuestion_array);
		final List<String> hintArrayList = new ArrayList<String>(Arrays.asList(hintArray));
		hintArrayList.add(0, "");
		final String[] monthArray = getResources().getStringArray(R.array.months_array);
		final List<String> monthArrayList = new ArrayList<String>(Arrays.asList(monthArray));
		monthArrayList.add(0,"");

		// Each ListBottomSheet is built from its list and a tag. Its listener copies the chosen
		// text into the field and re-evaluates the sign-up button. The ArrayList casts rely on the
		// copies made above.
		ListBottomSheet stateSheetDialog = new ListBottomSheet();
		stateSheet = stateSheetDialog.createListBottomSheet(SignUpWithFacebookActivityDesign1.this, (ArrayList<String>) stateList, "state");
		stateSheetDialog.setListChangeListener(new ListBottomSheet.ListBottomSheetListener()
		{
			@Override
			public void onStoreSelect(String name) 
			{
				if (stateProvinceField!= null)
				{
					stateProvinceField.setText(name);
				}
				SignUpWithFacebookActivityDesign1.updateSignUpButtonState(SignUpWithFacebookActivityDesign1.this);
			}

		});

		ListBottomSheet countrySheetDialog = new ListBottomSheet();
		countrySheet = countrySheetDialog.createListBottomSheet(SignUpWithFacebookActivityDesign1.this, (ArrayList<String>) countryList, "country");
		countrySheetDialog.setListChangeListener(new ListBottomSheet.ListBottomSheetListener() 
		{
			@Override
			public void onStoreSelect(String name) 
			{
				if (countryField!= null)
				{
					countryField.setText(name);
				}
				SignUpWithFacebookActivityDesign1.updateSignUpButtonState(SignUpWithFacebookActivityDesign1.this);
			}

		});

		ListBottomSheet salutationSheetDialog = new ListBottomSheet();
		salutationSheet = salutationSheetDialog.createListBottomSheet(SignUpWithFacebookActivityDesign1.this, (ArrayList<String>) salutationList, "salutation");
		salutationSheetDialog.setListChangeListener(new ListBottomSheet.ListBottomSheetListener() 
		{
			@Override
			public void onStoreSelect(String name) 
			{
				if (salutationField!= null)
				{
					salutationField.setText(name);
				}
				SignUpWithFacebookActivityDesign1.updateSignUpButtonState(SignUpWithFacebookActivityDesign1.this);
			}
		});

		ListBottomSheet hintSheetDialog = new ListBottomSheet();
		hintQuestionSheet = hintSheetDialog.createListBottomSheet(SignUpWithFacebookActivityDesign1.this, (ArrayList<String>) hintArrayList, "hintQuestion");
		hintSheetDialog.setListChangeListener(new ListBottomSheet.ListBottomSheetListener() 
		{
			@Override
			public void onStoreSelect(String name) 
			{
				if (passwordHintQuestionField!= null)
				{
					passwordHintQuestionField.setText(name);
				}
				SignUpWithFacebookActivityDesign1.updateSignUpButtonState(SignUpWithFacebookActivityDesign1.this);
			}
			
		});

		ListBottomSheet monthSheetDialog = new ListBottomSheet();
		monthSheet = monthSheetDialog.createListBottomSheet(SignUpWithFacebookActivityDesign1.this, (ArrayList<String>) monthArrayList, "month");
		monthSheetDialog.setListChangeListener(new ListBottomSheet.ListBottomSheetListener()
		{
			@Override
			public void onStoreSelect(String name)
			{
				// For the month sheet the button update runs only inside the null check.
				if (dateOfBirthField != null)
				{
					dateOfBirthField.setText(name);
					SignUpWithFacebookActivityDesign1.updateSignUpButtonState(SignUpWithFacebookActivityDesign1.this);
				}
			}
		});

		passwordHintQuestionField.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(hintQuestionSheet != null)
				{
					hintQuestionSheet.show();
				}
			}
		});

		salutationField.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(salutationSheet != null)
				{
					salutationSheet.show();
				}
			}
		});

		stateProvinceField.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(stateSheet != null)
				{
					stateSheet.show();
				}
			}
		});

		countryField.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(countrySheet != null)
				{
					countrySheet.show();
				}
			}
		});

		// With birth month enabled the month sheet opens; otherwise showDateOfBirthSheet opens a
		// date sheet.
		dateOfBirthField.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(birthMonthEnabled)
				{
					if(monthSheet != null)
					{
						monthSheet.show();
					}
				}
				else
				{
					SignUpWithFacebookActivityDesign1.showDateOfBirthSheet(SignUpWithFacebookActivityDesign1.this);
				}
			}
		});
		anniversaryDateField.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				SignUpWithFacebookActivityDesign1.showAnniversaryDateSheet(SignUpWithFacebookActivityDesign1.this);
			}
		});

		perksList = (ListView) findViewById(R.id.perks);
		// Multiple choice mode keeps the checked rows that updateSignUpButtonState and
		// buildAccountFields read through getCheckedItemPositions.
		perksList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		checkedPerks = new SparseBooleanArray();
		perksList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// A tap changes the checked rows, so the button is re-evaluated.
				updateSignUpButtonState(SignUpWithFacebookActivityDesign1.this);
			}
		});
		
		optInCheckBox.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
                SignUpWithFacebookActivityDesign1.resetFieldError(SignUpWithFacebookActivityDesign1.this, v);
                updateSignUpButtonState(SignUpWithFacebookActivityDesign1.this);
            }
        });
		
		// While offline, a press only shows a toast. Online, reverse enrollment sends the card
		// fields through submitGuestSignIn; otherwise validateAndRegister runs the checks and then
		// RegisterTask.
		signUpButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
                SignUpWithFacebookActivityDesign1.resetFieldError(SignUpWithFacebookActivityDesign1.this, v);
				if (AppUtil.isConnected(SignUpWithFacebookActivityDesign1.this)) 
				{
                    if (reverseEnrollEnabled) 
                    {
                        SignUpWithFacebookActivityDesign1.submitGuestSignIn(SignUpWithFacebookActivityDesign1.this);
                    }
                    else 
                    {
						SignUpWithFacebookActivityDesign1.validateAndRegister(SignUpWithFacebookActivityDesign1.this);
                    }
				} 
				else 
				{
					AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, getResources().getString(R.string.not_connected), true);
				}
			}
		});

		// AppUtil sets the visibility of the form fields from the four resource lists before the
		// button state below is decided.
		AppUtil.signUpDisplayFields(SignUpWithFacebookActivityDesign1.this, R.string.signup_required_fields_firstpage, true);
		AppUtil.signUpDisplayFields(SignUpWithFacebookActivityDesign1.this, R.string.signup_optional_fields_firstpage,false);
		AppUtil.signUpDisplayFields(SignUpWithFacebookActivityDesign1.this, R.string.signup_required_fields_secondpage, true);
		AppUtil.signUpDisplayFields(SignUpWithFacebookActivityDesign1.this, R.string.signup_optional_fields_secondpage,false);
		if(fromApiFlag)
		{
			SignUpWithFacebookActivityDesign1.this.showFieldErrors();
		}
		if (this.requiredFields.equals(""))
		{
			signUpButton.setVisibility(View.VISIBLE);
			signUpButton.setBackgroundResource(R.drawable.button_primary_color_bg);
			signUpButton.setClickable(true);
			signUpButton.setEnabled(true);
		}
		else
		{
			signUpButton.setVisibility(View.VISIBLE);
			signUpButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
			signUpButton.setClickable(false);
			signUpButton.setEnabled(false);
		}
		// The enrollment config fetch starts before the location client is built. Both
		// store-loading paths later overwrite currentTask, so it refers to the last task started.
		currentTask = new EnrollmentConfigTask().execute();
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(2000);
		// A failed connection also calls loadFavoriteStores. That method then finds the client not
		// connected and loads the whole store group instead of running a nearby search.
		if (googleApiClient == null)
		{
			googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
				{
					@Override
					public void onConnected(Bundle bundle)
					{
						SignUpWithFacebookActivityDesign1.loadFavoriteStores(SignUpWithFacebookActivityDesign1.this);
					}

					@Override
					public void onConnectionSuspended(int i) 
					{

					}

				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
				{
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult)
					{
						SignUpWithFacebookActivityDesign1.loadFavoriteStores(SignUpWithFacebookActivityDesign1.this);
					}
				})
				.addApi(LocationServices.API)
				.build();
			googleApiClient.connect();
		}

		// The watcher is attached after the prefill. Custom question inputs receive the same
		// watcher when populateEnrollmentFields builds them.
		salutationField.addTextChangedListener(this.textWatcher);
		firstNameField.addTextChangedListener(this.textWatcher);
		lastNameField.addTextChangedListener(this.textWatcher);
		cityField.addTextChangedListener(this.textWatcher);
		companyNameField.addTextChangedListener(this.textWatcher);
		address1Field.addTextChangedListener(this.textWatcher);
		address2Field.addTextChangedListener(this.textWatcher);
		emailField.addTextChangedListener(this.textWatcher);
		faxField.addTextChangedListener(this.textWatcher);
		postalCodeField.addTextChangedListener(this.textWatcher);
		phoneField.addTextChangedListener(this.textWatcher);
		mobilePhoneField.addTextChangedListener(this.textWatcher);
		dateOfBirthField.addTextChangedListener(this.textWatcher);
		anniversaryDateField.addTextChangedListener(this.textWatcher);
		stateProvinceField.addTextChangedListener(this.textWatcher);
		countryField.addTextChangedListener(this.textWatcher);
		favoriteStoreField.addTextChangedListener(this.textWatcher);
		usernameField.addTextChangedListener(this.textWatcher);
		signUpButton.addTextChangedListener(this.textWatcher);

		// The drawer stays closed and cannot be swiped open on this form.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Uses the current location when it is available, otherwise loads the stores of the store group.
	 */
	static void loadFavoriteStores(SignUpWithFacebookActivityDesign1 instance)
	{
		// A nearby search needs a connected client and both fine and coarse location permission
		// already granted. If any of these is absent, the whole store group is loaded instead.
		if (instance.googleApiClient.isConnected()
				&& ContextCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			instance.requestLocation();
			return;
		}
		// instance.new binds the inner task to the given activity, whose fields the task reads and
		// writes.
		instance.currentTask = instance.new StoresByGroupTask().execute();
	}

	/**
	 * Enables the sign up button only when every required field has a value.
	 */
	static void updateSignUpButtonState(SignUpWithFacebookActivityDesign1 instance)
	{
		// The button is looked up again on every call.
		instance.signUpButton = (TextView) instance.findViewById(R.id.tv_signup);
		// Example: with requiredFields "," the test passes, split gives no names, 0 filled equals
		// 0 names, and the button is enabled. With "firstName,email" and only firstName filled, 1
		// of 2 is counted and the button stays disabled.
		if (!TextUtils.isEmpty(instance.requiredFields) && instance.requiredFields.trim().length() > 0)
		{
			String[] requiredFields = instance.requiredFields.split(",");
			int filledCount = 0;
			for (String requiredField : requiredFields)
			{
				requiredField = requiredField.trim();
				// Each name is resolved as a view id entry name. A name with no such id that is
				// not a customN name, or a name whose view is not in the layout, is never counted,
				// so it keeps the button disabled.
				int resId = instance.getResources().getIdentifier(requiredField, "id", instance.getPackageName());
				if (resId != 0)
				{
					View view = instance.findViewById(resId);
					if (view == null)
					{
						continue;
					}
					boolean empty;
					// EditText and CheckBox both extend TextView, so they are tested before the
					// TextView branch. A checkbox counts as filled only when it is checked.
					if (view instanceof EditText)
					{
						// Trimming makes whitespace-only text count as empty; the custom branch
						// below does not trim.
						empty = TextUtils.isEmpty(((EditText)view).getText().toString().trim());
					}
					else if (view instanceof CheckBox)
					{
						empty = !((CheckBox)view).isChecked();
					}
					else if (view instanceof RewardsListView)
					{
						// For a RewardsListView, the perks list must report at least one entry
						// among its checked positions.
						empty = instance.perksList.getCheckedItemPositions().size() <= 0;
					}
					else if (view instanceof TextView)
					{
						empty = TextUtils.isEmpty(((TextView)view).getText().toString().trim());
					}
					else
					{
						empty = true;
					}
					if (empty)
					{
						continue;
					}
				}
				else
				{
					if (!requiredField.contains("custom"))
					{
						continue;
					}
					// The last character gives the question number: custom4 gives index 3. A name
					// containing custom without a trailing digit throws NumberFormatException, and
					// a digit above 6 overruns CUSTOM_QUESTION_IDS. custom0 gives -1 and is
					// skipped without being counted.
					int index = Integer.parseInt(String.valueOf(requiredField.charAt(requiredField.length() - 1))) - 1;
					if (index < 0)
					{
						continue;
					}
					// A question that was never built gives a null view, which fails both
					// instanceof tests and counts as empty.
					View view = instance.findViewById(CUSTOM_QUESTION_IDS[index]);
					boolean empty;
					if (view instanceof EditText)
					{
						empty = TextUtils.isEmpty(((EditText)view).getText().toString());
					}
					else if (view instanceof TextView)
					{
						empty = TextUtils.isEmpty(((TextView)view).getText().toString());
					}
					else
					{
						empty = true;
					}
					if (empty)
					{
						continue;
					}
				}
				filledCount++;
			}
			// Any unfilled name disables the button and returns; only a full count reaches the
			// enabling code below.
			if (filledCount != requiredFields.length)
			{
				instance.signUpButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
				instance.signUpButton.setClickable(false);
				instance.signUpButton.setEnabled(false);
				return;
			}
		}

		instance.signUpButton.setBackgroundResource(R.drawable.button_primary_color_bg);
		instance.signUpButton.setClickable(true);
		instance.signUpButton.setEnabled(true);
	}

	/**
	 * Loads the stores of one state or province, given as the text picked from the favorite store
	 * sheet, then rebuilds favoriteStates and the picker from the result.
	 */
	final class StoresByStateTask extends AsyncTask<Void, Void, Object>
	{
		List<Store> stores;
		private String groupCode;
		String stateProvince;

		public StoresByStateTask(String stateProvince)
		{
			this.stateProvince = stateProvince;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if(isDesign1Enabled && gifAvailable)
			{
				// The dialog is shown before the connectivity check, so the cancel below relies on
				// onCancelled to dismiss it.
				loadingDialog.show();
			}
			// While offline the task is cancelled before doInBackground runs; onCancelled then
			// dismisses the dialog and clears currentTask.
			if (!AppUtil.isConnected(SignUpWithFacebookActivityDesign1.this)) 
			{
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
				return;
			}
			// The saved server key is matched against server_url entries 0 to 2 to choose the same
			// index in favorite_store_group_code. An unmatched key leaves groupCode null. Reading
			// index 2 needs three entries in each array.
			String serverKey = PreferenceManager.getDefaultSharedPreferences(SignUpWithFacebookActivityDesign1.this).getString("server_key",
			getString(R.string.server_selection_default));
			String[] groupCodes = getResources().getStringArray(R.array.favorite_store_group_code);
			String[] serverValue = getResources().getStringArray(R.array.server_url);
			// A single group code of "999" cancels the task, which ends in onCancelled.
			if(groupCodes.length == 1)
			{
				if(groupCodes[0].equals("999"))
				{
					cancel(true);
				}
			}
			else
			{
				if (serverKey.equals(serverValue[0]))  
				{
					groupCode = groupCodes[0];
				} 
				else if (serverKey.equals(serverValue[1])) 
				{
					groupCode = groupCodes[1];
				} 
				else if (serverKey.equals(serverValue[2])) 
				{
					groupCode = groupCodes[2];
				} 
			}
			sortStores = getResources().getBoolean(R.bool.issort);
		}

		@Override
		protected Object doInBackground(Void... voids)
		{
			// The maximum number of stores comes from an integer resource, separate from
			// favoriteStoreMaxLocations.
			int maxLocations = getResources().getInteger(R.integer.favorite_store_max_locations);
			try 
			{
				// IOException and PxException are logged and returned, so a failed lookup is reported
				// below.
				stores = AppUtil.sPxAPI.locationsForStateProvince(getApplicationContext(), (long) maxLocations, stateProvince, null);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return e;
			} 
			catch (PxException e)
			{
				e.printStackTrace();
				return e;
			}
			return stores;
		}   

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			if (result instanceof Exception)
			{
				// On error the loading dialog closes and the exception text is shown; stores and
				// the picker stay as they were.
				loadingDialog.dismiss();
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, result.toString(), true);

			}
			else
			{
				loadingDialog.dismiss();
				// A result that is not a list, including null, empties the existing store list
				// instead of replacing it.
				if (result != null && result instanceof List<?>)
				{
					SignUpWithFacebookActivityDesign1.this.stores = (ArrayList<Store>) result;

				}
				else
				{
					if(SignUpWithFacebookActivityDesign1.this.stores != null)
					{
						SignUpWithFacebookActivityDesign1.this.stores.clear();
					}
				}
				ArrayList<String> storeNames = new ArrayList<String>();
				// The favorite store text is cleared because a new list is about to replace the
				// choices.
				favoriteStoreField.setText("");
				if(SignUpWithFacebookActivityDesign1.this.stores != null && SignUpWithFacebookActivityDesign1.this.stores.size() > 0)
				{
					for (int i = 0; i < SignUpWithFacebookActivityDesign1.this.stores.size(); i++)
					{
						storeNames.add(SignUpWithFacebookActivityDesign1.this.stores.get(i).getName());
					}
					// A HashSet drops repeated names, and sorting orders the rest: the names B, A,
					// B become A, B. After the empty entry is prepended, the list is "", A, B.
					Set<String> hs = new HashSet<>();
					hs.addAll(storeNames);
					favoriteStates = new ArrayList<>(hs);
					Collections.sort(favoriteStates);
				}
				else
				{
					favoriteStates = new ArrayList<>();
					favoriteStates.clear();
				}
				favoriteStates.add(0, "");
				populateFavoriteStores(SignUpWithFacebookActivityDesign1.this);
			}
			currentTask = null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			loadingDialog.dismiss();
			currentTask = null;
		}
	}

	/**
	 * Searches for stores around the location given to the constructor, within favoriteStoreRadius
	 * and favoriteStoreMaxLocations and limited to storeGroupCode. execute() is called without
	 * arguments, so the location always comes from the field.
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("StaticFieldLeak")
	private final class NearbyStoresTask extends AsyncTask<Location, Void, Object> {
		private String groupCode;
		List<Store> stores = null;
		private final Location location;

		public NearbyStoresTask(Location location)
		{
			this.location = location;
		}

		@Override
		protected Object doInBackground(Location... locations) 
		{
			try {
					stores = AppUtil.sPxAPI.nearbyLocations(SignUpWithFacebookActivityDesign1.this, location.getLatitude(), location.getLongitude(), favoriteStoreRadius, favoriteStoreMaxLocations, storeGroupCode);			
			} 
			catch (Exception e)
			{
				return e;
			}
			return stores;
		}

		@Override
		protected void onPostExecute(Object result) 
		{

			super.onPostExecute(result);
			// An error is dropped without a toast and without refreshing the picker.
			if(result instanceof Exception)
			{
				return;
			}
			else
			{
				if (result != null && result instanceof List<?>) 
				{
					SignUpWithFacebookActivityDesign1.this.stores = (ArrayList<Store>) result;
					Store defaultStore = new Store();
					// The empty Store at index 0 is the picker's default row.
					SignUpWithFacebookActivityDesign1.this.stores.add(0, defaultStore);
				} 
				else 
				{
					// With stores null, populateFavoriteStores builds nothing.
					SignUpWithFacebookActivityDesign1.this.stores = null;
				} 
			}
			populateFavoriteStores(SignUpWithFacebookActivityDesign1.this);
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpWithFacebookActivityDesign1.this)) {
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this,
						getResources().getString(R.string.not_connected), true);
				cancel(true);
			} else {
				String serverKey = PreferenceManager.getDefaultSharedPreferences(
						SignUpWithFacebookActivityDesign1.this).getString("server_key",
						getString(R.string.server_selection_default));
				String[] groupCodes = getResources().getStringArray(R.array.favorite_store_group_code);
				String[] serverValue = getResources().getStringArray(R.array.server_url);
				if(groupCodes.length == 1)
				{
					if(groupCodes[0].equals("999"))
					{
						cancel(true);
					}
				}
				else
				{
					if (serverKey.equals(serverValue[0])) 
					{
						groupCode = groupCodes[0];
					} 
					else if (serverKey.equals(serverValue[1])) 
					{
						groupCode = groupCodes[1];
					} 
					else if (serverKey.equals(serverValue[2])) 
					{
						groupCode = groupCodes[2];
					} 
				}
			}
		}
	}
	
	/**
	 * Loads every store of the group code chosen for the current server. It runs when
	 * loadFavoriteStores cannot search nearby and when no usable location is found.
	 */
	@SuppressLint("StaticFieldLeak")
	private final class StoresByGroupTask extends AsyncTask<Void, Void, Object>
	{
		private String groupCode;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpWithFacebookActivityDesign1.this)) 
			{
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			} 
			else 
			{
				String serverKey = PreferenceManager
						.getDefaultSharedPreferences(SignUpWithFacebookActivityDesign1.this).getString("server_key",
						getString(R.string.server_selection_default));
				String[] groupCodes = getResources().getStringArray(R.array.favorite_store_group_code);
				String[] serverValue = getResources().getStringArray(R.array.server_url);
				// A single group code is used for every server unless it is "999", which cancels.
				// With several codes, the position of the matching server_url entry picks one, and
				// an unmatched key leaves groupCode null.
				if(groupCodes.length == 1)
				{
					if(groupCodes[0].equals("999"))
					{
						cancel(true);
					}
					else
					{
						groupCode = groupCodes[0];
					}
				}
				else
				{
					if (serverKey.equals(serverValue[0])) 
					{
						groupCode = groupCodes[0];
					}
					else if (serverKey.equals(serverValue[1]))
					{
						groupCode = groupCodes[1];
					} 
					else if (serverKey.equals(serverValue[2])) 
					{
						groupCode = groupCodes[2];
					}
				}
			}
		}
	
		@Override
		protected Object doInBackground(Void... voids) 
		{
			try 
			{
				return AppUtil.sPxAPI.getStoresByStoreGroup(SignUpWithFacebookActivityDesign1.this, groupCode);
			} 
			catch (Exception e)
			{
				return e;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			if (result instanceof Exception) 
			{
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, result.toString(), true);
			}
			else
			{
				if (result != null && result instanceof List<?>) 
				{
					stores = (ArrayList<Store>) result;
					// Stores are sorted by name, ignoring case, before the empty default is added,
					// so the default stays first. Every store name must be non-null; otherwise
					// compare throws NullPointerException.
					Collections.sort(stores, new Comparator<Store>() 
					{
						@Override
						public int compare(Store s1, Store s2) 
						{
							return s1.getName().compareToIgnoreCase(s2.getName());
						}
					});

					// Empty first entry as the default choice
					Store defaultStore = new Store();
					stores.add(0, defaultStore);
				} 
				else 
				{
					stores = null;
				}
				populateFavoriteStores(SignUpWithFacebookActivityDesign1.this);
			}
			currentTask = null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			currentTask = null;
		}
	}

	/**
	 * Fetches the enrollment configuration for the card template code of the selected server and
	 * passes it to populateEnrollmentFields. The code is chosen from card_template_code by the
	 * index of the matching server_url entry.
	 */
	@SuppressLint("StaticFieldLeak")
	private final class EnrollmentConfigTask extends AsyncTask<Void, Void, Object> 
	{
		private String groupCode;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpWithFacebookActivityDesign1.this)) 
			{
				AppUtil.notConnectedToast(SignUpWithFacebookActivityDesign1.this);
				cancel(true);
			}
			else
			{
				if(isDesign1Enabled && gifAvailable)
				{
					loadingDialog.show();
				}
				else
				{
				   // A ProgressDialog is created only when none exists, so a dialog left open by
				   // another task is reused rather than stacked.
				   if (progressDialog == null) 
					{
						progressDialog = AppUtil.showProgressDialog(SignUpWithFacebookActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}
				}
			   String serverKey = PreferenceManager.getDefaultSharedPreferences(SignUpWithFacebookActivityDesign1.this).getString("server_key", getString(R.string.server_selection_default));
			   String[] groupCodes = getResources().getStringArray(R.array.card_template_code);
			   String[] serverValue = getResources().getStringArray(R.array.server_url);
			   // An unmatched server key leaves groupCode null, and that null is still sent to
			   // getEnrollmentConfig.
			   if (serverKey.equals(serverValue[0])) 
				{
					groupCode = groupCodes[0];
				}
				else if (serverKey.equals(serverValue[1])) 
				{
					groupCode = groupCodes[1];
				}
				else if (serverKey.equals(serverValue[2])) 
				{
					groupCode = groupCodes[2];
				}
			}
		}

		@Override
		protected Object doInBackground(Void... voids) 
		{
			try
			{
				return AppUtil.sPxAPI.getEnrollmentConfig(SignUpWithFacebookActivityDesign1.this, groupCode);
			} 
			catch (Exception e) 
			{
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) 
		{

			super.onPostExecute(result);
			// The isDestroyed checks keep the dialogs from being dismissed after the activity has
			// gone. Dismissing a detached dialog can throw IllegalArgumentException, which the
			// second branch catches.
			if(isDesign1Enabled && gifAvailable && !isDestroyed())
			{
				loadingDialog.dismiss();
			}
			else
			{
				try 
				{
					if (progressDialog !=null && !isDestroyed()) 
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				}
			}

			if (result instanceof Exception)
			{
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, result.toString(), true);
			}
			else 
			{
				// Any result that is not a config, null included, still calls
				// populateEnrollmentFields, which then adds nothing.
				if (result != null && result instanceof EnrollmentConfig)
				{
					enrollmentConfig = (EnrollmentConfig) result;
				}
				else 
				{
					enrollmentConfig = null;
				} 
				populateEnrollmentFields(SignUpWithFacebookActivityDesign1.this);
			}
			currentTask = null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if(isDesign1Enabled && gifAvailable)
			{
				loadingDialog.dismiss();
			}
			else
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			currentTask = null;
		}
	}

	/**
	 * Builds the perks list and the custom question inputs from the enrollment configuration.
	 */
	static void populateEnrollmentFields(final SignUpWithFacebookActivityDesign1 instance)
	{
		// Questions are built into the custom_questions_enroll_layout container; nothing is added
		// when enrollmentConfig is null.
		LinearLayout custom_questions_lay = (LinearLayout) instance.findViewById(R.id.custom_questions_enroll_layout);
		if (instance.enrollmentConfig != null)
		{
			// The page lists are split again with each name trimmed, so a listed " custom2" still
			// matches custom2 below.
			String all_optional = instance.optionalFieldsFirstPage + "," + instance.optionalFieldsSecondPage;
			List<String> optionalfields = null;
			List<String> requiredFields = null;
			if (all_optional != null && all_optional.trim().length() > 0)
			{
				String[] optionalArray = all_optional.split(",");
				if (optionalArray != null && optionalArray.length != 0)
				{
					optionalfields = new ArrayList<String>();
					for (String optionalField : optionalArray)
					{
						optionalField = optionalField.trim();
						optionalfields.add(optionalField);
					}
				}
			}
			String all_requried = instance.requiredFieldsFirstPage + "," + instance.requiredFieldsSecondPage;
			if (all_requried != null && all_requried.trim().length() > 0)
			{
				String[] requriedArray = all_requried.split(",");
				if (requriedArray != null && requriedArray.length != 0)
				{
					requiredFields = new ArrayList<String>();
					for (String requiredField : requriedArray)
					{
						requiredField = requiredField.trim();
						requiredFields.add(requiredField);
					}
				}
			}
			// Each configured field is checked for the perks name and then for custom1 to custom6;
			// a field can match only one of them.
			for (EnrollmentConfigField enrollmentConfigField : instance.enrollmentConfig.getConfig())
			{
				if (enrollmentConfigField.getField().equalsIgnoreCase("perks"))
				{
					if ((enrollmentConfigField instanceof EnrollmentConfigSelectionField)&& enrollmentConfigField.getType().equalsIgnoreCase("multi-selection"))
					{
						// The type check reads "multi-selection" on a selection field and then
						// casts to the multi-selection subclass, so such a field must be of that
						// subclass.
						EnrollmentConfigMultiSelectionField multiSelectionField = (EnrollmentConfigMultiSelectionField) enrollmentConfigField;
						TextView perks_label = (TextView) instance.findViewById(R.id.perks_label);
						if (multiSelectionField == null)
						{
							instance.perksList.setVisibility(View.GONE);
						}
						else if (multiSelectionField.getValues() != null)
						{
							// The perks list is made visible only when field_order lists perks
							// exactly. Its label is hidden whenever the list is still GONE.
							String field_order = instance.getApplicationContext().getString(R.string.field_order);
							if (field_order != null && field_order.trim().length() > 0)
							{
								String[] field_order_array = field_order.split(",");
								for (String field : field_order_array)
								{
									if (field.equals("perks"))
									{
										instance.perksList.setVisibility(View.VISIBLE);
									}
								}
							}
							perks_label.setText(multiSelectionField.getLabel());
							if (instance.perksList.getVisibility() == View.GONE)
							{
								perks_label.setVisibility(View.GONE);
							}
							for (EnrollmentConfigSelectionFieldValues values : multiSelectionField.getValues())
							{
								// Each configured value becomes a PerksItem in order, matching the
								// adapter rows that buildAccountFields later reads.
								PerksItem chk = new PerksItem(values.getCode(), values.getLabel());
								instance.perksItems.add(chk);
							}
							if (instance.perksItems.size() > 0)
							{
								final PerksListViewAdapter adapter = new PerksListViewAdapter(instance, R.layout.perks_item, instance.perksItems, "edit");
								instance.perksList.setAdapter(adapter);
							}
						}
						else
						{
							instance.perksList.setVisibility(View.GONE);
						}
					}
				}
				if (enrollmentConfigField.getField().equalsIgnoreCase("custom1") || enrollmentConfigField.getField().equalsIgnoreCase("custom2")
				|| enrollmentConfigField.getField().equalsIgnoreCase("custom3")|| enrollmentConfigField.getField().equalsIgnoreCase("custom4")
				|| enrollmentConfigField.getField().equalsIgnoreCase("custom5")|| enrollmentConfigField.getField().equalsIgnoreCase("custom6"))
				{
					int customKey;
					try
					{
						// The number after the six-letter prefix gives the index: custom4 parses
						// to 4, so custom becomes 3.
						customKey = Integer.parseInt(enrollmentConfigField.getField().substring(6));
					}
					catch (Exception e)
					{
						continue;
					}
					final int custom = customKey - 1;
					// The question is shown when it is listed as optional or as required
					boolean isListed = false;
					// The field lists are searched for the lower-case name customN, although the
					// configuration name above was matched ignoring case.
					if (optionalfields != null && optionalfields.contains("custom" + (custom+1)))
					{
						isListed = true;
					}
					if (requiredFields != null && requiredFields.contains("custom" + (custom+1)))
					{
						isListed = true;
					}
					DisplayMetrics dm = instance.getResources().getDisplayMetrics();
					float dp = dm.density;
					if (isListed)
					{
						if ((enrollmentConfigField instanceof EnrollmentConfigSelectionField)
								&& enrollmentConfigField.getType().equalsIgnoreCase("selection"))
						{
							final EnrollmentConfigSelectionField selectionField = (EnrollmentConfigSelectionField) enrollmentConfigField;
							// The hint is the trimmed prefix, then the label truncated to 150
							// characters, then either the suffix or "*" when AppUtil reports the
							// field as required. With prefix "Pick " and label "Size", trimming
							// drops the space and gives "PickSize" plus the ending.
							String spinner_first_item = instance.getString(R.string.spinner_first_item_prefix);
							String good_to_go_text = instance.getString(R.string.spinner_first_item_suffix);
							if (AppUtil.getRequired(instance, selectionField.getField()))
							{
								good_to_go_text = "*";
							}
							ArrayAdapter<String> adapter = new ArrayAdapter<>(instance, R.layout.simple_spinner_item_loader);
							adapter.add(spinner_first_item.trim() + selectionField.getLabel());
							EnrollmentConfigSelectionFieldValues[] values = selectionField.getValues();
							for (EnrollmentConfigSelectionFieldValues enrollmentConfigSelectionFieldValues : values)
							{
								adapter.add(enrollmentConfigSelectionFieldValues.getLabel());
							}
							RelativeLayout question_Layout = new RelativeLayout(instance);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(instance.unitX * 3, instance.unitY*2, instance.unitX * 3, instance.unitY);
							question_Layout.setBackgroundResource(R.drawable.register_input_field_bg_design1);
							// The row, the question view and its alert take the ids at the same
							// index of the three arrays, so later checks find the question through
							// CUSTOM_QUESTION_IDS alone.
							question_Layout.setId(CUSTOM_QUESTION_LAYOUT[custom]);
							question_Layout.setLayoutParams(layoutParams);
							
							instance.customQuestionField = new TextView(instance);
							instance.customQuestionField.setId(CUSTOM_QUESTION_IDS[custom]);
							instance.customQuestionField.setHint(selectionField.getLabel());
							// The tag holds the zero-based question index.
							instance.customQuestionField.setTag(custom);
							instance.customQuestionField.setTextSize(16);

							instance.customQuestionField.setPadding(instance.unitX * 2, instance.unitY*2,0,instance.unitY *2);
							instance.customQuestionField.addTextChangedListener(instance.textWatcher);
							
							// The typeface is created directly from the secondary_font asset, so
							// that asset must exist here; createFromAsset throws when it does not.
							Typeface secondaryTypeface = Typeface.createFromAsset(instance.getAssets(), instance.getResources().getString(R.string.secondary_font));
							instance.customQuestionField.setTypeface(secondaryTypeface);
			
							truncate(selectionField.getLabel());
							instance.hintLabel = SignUpWithFacebookActivityDesign1.truncate(selectionField.getLabel());
							final List<String> customQuestion = new ArrayList<String>();
							instance.customQuestionField.setHint(spinner_first_item.trim() + instance.hintLabel + good_to_go_text);
							
							EnrollmentConfigSelectionFieldValues[] values1 = selectionField.getValues();
							for (EnrollmentConfigSelectionFieldValues item : values1)
							{
								customQuestion.add(item.getLabel());
							}

							question_Layout.addView(instance.customQuestionField);
							ImageView imageView = new ImageView(instance);
							question_Layout.addView(imageView);
							RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
							imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							imageView.setBackgroundResource(R.drawable.ic_dropdown);
							imageViewParams.setMargins(instance.unitX*2, instance.unitY*2, instance.unitY, instance.unitY);
							imageView.setPadding(0,instance.unitY,0,0);
							imageView.setLayoutParams(imageViewParams);
							
							instance.customQuestionAlert = new TextView(instance);
							question_Layout.addView(instance.customQuestionAlert);
							RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							instance.customQuestionAlert.setId(CUSTOM_QUESTION_ALERT[custom]);
							// The alert is aligned to the bottom of the question text and stays
							// hidden until it is shown.
							params2.addRule(RelativeLayout.ALIGN_BOTTOM, instance.customQuestionField.getId());
							params2.setMargins(instance.unitX*2, 0, 0, 0);
							instance.customQuestionAlert.setTextSize(14);
							instance.customQuestionAlert.setTextColor(ContextCompat.getColor(instance, R.color.primary_color));
							instance.customQuestionAlert.setLayoutParams(params2);
							
							instance.customQuestionAlert.setVisibility(View.GONE);
							instance.customQuestionAlert.setEllipsize(TextUtils.TruncateAt.END);

							// The choices are kept by view id so that buildUserFields can turn a
							// picked label back into its code.
							instance.selectionValuesById.put(CUSTOM_QUESTION_IDS[custom], selectionField.getValues());
							custom_questions_lay.addView(question_Layout);
							ListBottomSheet customSheetDialog = new ListBottomSheet();
							instance.customQuestionSheet = customSheetDialog.createListBottomSheet(instance, (ArrayList<String>) customQuestion, "customQuestion");
							// The two fields hold only the question built last, so each question keeps
							// its own field and sheet for the listeners below.
							final TextView questionField = instance.customQuestionField;
							final BottomSheetDialog questionSheet = instance.customQuestionSheet;
							customSheetDialog.setListChangeListener(new ListBottomSheet.ListBottomSheetListener()
							{
								@Override
								public void onStoreSelect(String name)
								{
									if(questionField != null)
									{
										questionField.setText(name);
									}
									updateSignUpButtonState(instance);
								}

							});

							instance.customQuestionField.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									if(questionSheet != null)
									{
										questionSheet.show();
									}
								}
							});
						}
						else if ((enrollmentConfigField instanceof EnrollmentConfigEntryField)&& enrollmentConfigField.getType().equalsIgnoreCase("entry"))
						{
							EnrollmentConfigEntryField entryField = (EnrollmentConfigEntryField) enrollmentConfigField;
							// An entry question becomes an EditText inside its own RelativeLayout,
							// with its alert placed below it.
							final RelativeLayout custom_lay = new RelativeLayout(instance);
							LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							linearParams.setMargins(instance.unitX*2, instance.unitY, instance.unitX*2, 0);
							custom_lay.setLayoutParams(linearParams);
							instance.customEditText = new EditText(instance);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							
							instance.customEditText.setId(CUSTOM_QUESTION_IDS[custom]);
							instance.customEditText.setTag(custom);
							instance.customEditText.setBackgroundResource(R.drawable.register_input_field_bg_design1);
							instance.customEditText.setTextSize(16);
							instance.customEditText.setTypeface(instance.secondaryTypeface);
							layoutParams.setMargins(instance.unitX, instance.unitX, instance.unitX, instance.unitX);
							
							instance.customEditText.setMinHeight(8*instance.unitY);
							instance.customEditText.setLayoutParams(layoutParams);
							instance.customEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							instance.customEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
							instance.customEditText.addTextChangedListener(instance.textWatcher);
							instance.customEditText.setPadding(instance.unitX * 2, instance.unitY, instance.unitX, instance.unitY);
							custom_lay.addView(instance.customEditText);

							instance.customQuestionAlert = new TextView(instance);
							custom_lay.addView(instance.customQuestionAlert);
							String hintcustomEdittext = entryField.getLabel();
							// A required entry question gets "*" appended to its label in the
							// hint.
							if(AppUtil.getRequired(instance, entryField.getField()))
							{
								hintcustomEdittext = hintcustomEdittext+"*";
							}
							instance.customEditText.setHint(hintcustomEdittext);
							RelativeLayout.LayoutParams layoutParams2= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							instance.customQuestionAlert.setId(CUSTOM_QUESTION_ALERT[custom]);
							// The alert's tag holds the question number as text, such as "3" for
							// custom3.
							instance.customQuestionAlert.setTag(entryField.getField().substring(6));
							layoutParams2.setMargins(instance.unitX*2,0, 0, 0);
							layoutParams2.addRule(RelativeLayout.BELOW, instance.customEditText.getId());
							instance.customQuestionAlert.setTextSize(14);
							instance.customQuestionAlert.setTypeface(instance.secondaryTypeface);
							instance.customQuestionAlert.setTextColor(ContextCompat.getColor(instance, R.color.primary_color));
							instance.customQuestionAlert.setLayoutParams(layoutParams2);
							instance.customQuestionAlert.setVisibility(View.GONE);

							// getMaxLength is a boxed Long. A positive value such as 20 sets
							// LengthFilter(20); zero or less leaves the length open.
							if (entryField.getMaxLength() > 0L)
							{
								InputFilter[] fArray = new InputFilter[1];
								fArray[ 0 ] = new InputFilter.LengthFilter(entryField.getMaxLength().intValue());
								instance.customEditText.setFilters(fArray);
							}
							custom_questions_lay.addView(custom_lay);
						}
					}
					// The container becomes visible for any custom1 to custom6 entry in the
					// configuration, even one that is not listed in the field lists.
					custom_questions_lay.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Fills the favorite store selector when the field is listed as optional or required.
	 */
	static void populateFavoriteStores(final SignUpWithFacebookActivityDesign1 instance)
	{
		// Runs after each store task that finishes without error. With stores null nothing is
		// built, and the previous picker stays.
		instance.favoriteStoreField = (TextView) instance.findViewById(R.id.favoriteStore);
		instance.findViewById(R.id.favoriteStore_lay);
		String all_optional = "";
		String all_requried = "";
		List<String> optionalfields = null;
		List<String> requiredFields = null;
		if (instance.stores != null)
		{
			boolean required = false;
			all_optional = instance.optionalFieldsFirstPage + "," + instance.optionalFieldsSecondPage;
			if (all_optional.trim().length() > 0)
			{
				String[] optionalArray = all_optional.split(",");
				if (optionalArray.length != 0)
				{
					optionalfields = new ArrayList<String>();
					for (String optionalField : optionalArray)
					{
						optionalField = optionalField.trim();
						optionalfields.add(optionalField);
					}
				}
			}
			all_requried = instance.requiredFieldsFirstPage + "," + instance.requiredFieldsSecondPage;
			if (all_requried.trim().length() > 0)
			{
				String[] requriedArray = all_requried.split(",");
				if (requriedArray.length != 0)
				{
					requiredFields = new ArrayList<String>();
					for (String requiredField : requriedArray)
					{
						requiredField = requiredField.trim();
						requiredFields.add(requiredField);
					}
				}
			}
			// The flag named required is true when favoriteStore is listed at all, whether
			// optional or required; the asterisk comes separately from AppUtil.getRequired.
			if (!required && optionalfields != null && optionalfields.contains("favoriteStore"))
			{
				required = true;
			}
			if (!required && requiredFields != null && requiredFields.contains("favoriteStore"))
			{
				required = true;
			}
			if (required)
			{
				String choiceStore = "";
				final ArrayList<String> storeNames = new ArrayList<String>();
				for (int i = 0; i < instance.stores.size(); i++)
				{
					storeNames.add(instance.stores.get(i).getName());
				}

				System.out.println(storeNames);
				if (AppUtil.getRequired(instance, "favoriteStore"))
				{
					choiceStore = "*";
				}
				instance.favoriteStoreField.setHintTextColor(instance.getResources().getColor(R.color.low_contrast_color));
				instance.favoriteStoreField.setHint(instance.getString(R.string.layout_favoriteStore) + choiceStore);
				
				LocationManager manager = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);
				assert manager != null;
				// The GPS provider state is stored in the public isGPSEnabled field.
				instance.isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				ListBottomSheet customSheetDialog = new ListBottomSheet();
				if(instance.stores != null)
				{
					// The first sheet lists the Store objects. When favoriteStates exists and
					// state-based favorites are enabled, it is replaced by a sheet of those names.
					// Both sheets come from the same ListBottomSheet, so the second
					// setListChangeListener replaces the first listener.
					instance.favoriteStoreSheet = customSheetDialog.createListBottomSheetFavor(instance, instance.stores, "favouritestore");
					customSheetDialog.setListChangeListener(new ListBottomSheet.ListBottomSheetListener()
					{
						@Override
						public void onStoreSelect(String name)
						{
							if(instance.favoriteStoreField != null)
							{
								instance.favoriteStoreField.setText(name);
								updateSignUpButtonState(instance);
							}
						}
					});
					if(instance.favoriteStates != null && instance.getResources().getBoolean(R.bool.is_favoritestore_based_state_enabled))
					{
						instance.favoriteStoreSheet = customSheetDialog.createListBottomSheetFavoritestore(instance, (ArrayList<String>) instance.favoriteStates, "favouritestore");
						customSheetDialog.setListChangeListener(new ListBottomSheet.ListBottomSheetListener()
						{
							@Override
							public void onStoreSelect(String pos)
							{
								// Picking an entry clears the field and loads the stores for the
								// picked text, after which StoresByStateTask runs this method
								// again.
								instance.favoriteStoreField.setText("");
								instance.currentTask = instance.new StoresByStateTask(pos).execute();
							}
						});
					}
					// The click listener reads favoriteStoreSheet at tap time, so it always opens
					// the sheet built last.
					instance.favoriteStoreField.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if(instance.favoriteStoreSheet != null)
							{
								instance.favoriteStoreSheet.show();
							}
						}
					});
				}
			}
		}
	}
	
	private static String truncate(String text)
	{
		// null passes through unchanged.
		if (text != null)
		{
			// Text of up to 150 characters is returned unchanged. Longer text is cut to 150
			// characters plus "...", so 153 in total.
			int maxlength = 150;
			if (text.length() <= maxlength) 
			{
				return text;
			}
			String tTile = String.valueOf(text.substring(0, maxlength) + "...");
			return tTile;
		}
		return text;
	}

	static void hideSoftKeyboard(SignUpWithFacebookActivityDesign1 instance) 
	{
		// With no focused view there is no window token to close the keyboard against, so nothing
		// happens.
		View currentFocus = instance.getCurrentFocus();
		if (currentFocus != null)
		{
			InputMethodManager inputMethodManager = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null)
			{
				inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Keeps every link inside the same WebView by loading it there and returning true; the page
	 * callbacks only call the defaults. SsoAuthGrantTask attaches it to WebViews that are not
	 * added to any layout.
	 */
	public class WebViewController extends WebViewClient 
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
		}

	}

	static void resetFieldError(SignUpWithFacebookActivityDesign1 instance, View v)
	{
		// Pairs an input with its error label by name, so the entry name email pairs with
		// tv_email. v must have a resource id, since getResourceEntryName otherwise throws
		// Resources.NotFoundException.
		int resourceId = v.getId();
		String resString = instance.getResources().getResourceEntryName(resourceId);
		if(!TextUtils.isEmpty(resString))
		{
			int temp = instance.getResources().getIdentifier("tv_" + resString, "id",
			instance.getPackageName());
			// getIdentifier returns 0 when no tv_ view exists, and the view then keeps its current
			// style.
			if (temp > 0)
			{
				TextView tv = (TextView) instance.findViewById(temp);
				// The label is hidden, the error entry is removed, and the input's color, font and
				// background are restored. An EditText passes both instanceof tests and is
				// restyled twice with the same values.
				tv.setVisibility(View.GONE);
				instance.fieldErrors.remove(resString);
				if(v instanceof EditText)
				{
					EditText et = (EditText) v;
					et.setTextColor(instance.getResources().getColor(R.color.secondary_color));
					et.setTypeface(instance.secondaryTypeface);
				}
				if(v instanceof TextView)
				{
					TextView et = (TextView) v;
					et.setTextColor(instance.getResources().getColor(R.color.secondary_color));
					et.setTypeface(instance.secondaryTypeface);
				}
				v.setBackgroundResource(R.drawable.register_input_field_bg_design1);
			}
		}
	}

	/**
	 * When an EditText gains focus, the window is switched to keep the soft keyboard shown. Any
	 * view that gains focus has its error cleared.
	 */
	public class MyFocusListener implements View.OnFocusChangeListener 
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			if (hasFocus)
			{
				if(v instanceof EditText)
				{
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				SignUpWithFacebookActivityDesign1.resetFieldError(SignUpWithFacebookActivityDesign1.this, v);
			}
		}
	}

	public class MyTouchListener implements View.OnTouchListener 
	{

        @SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			SignUpWithFacebookActivityDesign1.resetFieldError(SignUpWithFacebookActivityDesign1.this, v);
			// Every touch event clears the error, whether down or up; returning false leaves the
			// touch to the view.
			return false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only one dialog is dismissed: the ProgressDialog while it is still set, otherwise the
		// loading dialog. The location client is disconnected afterwards.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
		else
		{
			loadingDialog.dismiss();
		}
		if (googleApiClient != null)
		{
			googleApiClient.disconnect();
		}
	}
	
	/**
	 * @apiNote Display api field error alert
	 *
	 */
	static void showInvalidInputs(SignUpWithFacebookActivityDesign1 instance, Map<String, List<String>> erorMap)
	{
		for (Map.Entry<String, List<String>> entry : erorMap.entrySet()) 
		{
			String key = entry.getKey();
			// Keys are split on "/" and the second part is taken, so "user/email" yields email. A
			// key without "/" throws ArrayIndexOutOfBoundsException.
			String keys[] = key.split("/");
			String field = keys[1];
			for (String value : entry.getValue()) 
			{
				// Username and password errors get fixed string resource names. For other fields
				// each message overwrites the previous one, so only the last message per field is
				// kept.
				if(field.equalsIgnoreCase("username"))
				{
					instance.fieldErrors.put(field, "user_name_too_short");
				}
				else if(field.equalsIgnoreCase("password"))
				{
					instance.fieldErrors.put(field, "password_too_short");
				}
				else
				{
					instance.fieldErrors.put(field, value);
				}
			}
			// showFieldErrors runs after each entry, every time over all errors collected so far.
			instance.showFieldErrors();
		}
	}

	/**
	 * @apiNote Display field error alert
	 *
	 */
	private void showFieldErrors()
	{
		// For each error, the label named tv_ plus the field name receives the message, and the
		// field's own view takes the error style. Nothing is shown when fieldErrors is empty.
		if(this.fieldErrors.size() > 0)
		{
			for (Map.Entry<String, String> entry : this.fieldErrors.entrySet())
			{
				String field = entry.getKey();
				String value = entry.getValue();
				int temp = this.getResources().getIdentifier("tv_" + field, "id", this.getPackageName());
				int edit = this.getResources().getIdentifier(field, "id", this.getPackageName());
				View labelView = this.findViewById(temp);
		    	// Errors on a RewardsListView field are skipped without being shown.
		    	if(this.findViewById(edit) instanceof RewardsListView)
		    	{
		    		getResources().getIdentifier( field + "_" +  value, "string", this.getPackageName());
		    		continue;
		    	}
		    	if (labelView instanceof TextView)
		    	{
		    		// The value is looked up as a string resource name. A raw message or an
		    		// unknown name falls back to uniqueness_other.
		    		int key = getResources().getIdentifier(value, "string", this.getPackageName());
		    		if(key == 0) 
		    		{
		    			key = R.string.uniqueness_other; 
		    		}
		    		View ev = this.findViewById(edit);
		    		TextView tv = (TextView) this.findViewById(temp);
		    		String secondaryFontName = this.getResources().getString(R.string.secondary_font);
		    		AssetManager assetManager = this.getResources().getAssets();
		    		if(!TextUtils.isEmpty(secondaryFontName))
		    		{
		    			try
		    			{
		    				if(AppUtil.assetExists(assetManager, secondaryFontName)) 
		    				{
								primaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFontName);
								tv.setTypeface(secondaryTypeface);
		    				}
		    			} 
		    			catch (Exception e) 
		    			{
		    				e.printStackTrace();
						}
		    		}
		    		// Both the input and its label must exist for any error text to be shown.
		    		if(ev != null && tv != null)
		    		{
		    			ev.setBackgroundResource(R.drawable.input_field_error_bg_design1);
			    		tv.setVisibility(View.VISIBLE);
			    		// capField capitalises only the first letter, so dateOfBirth becomes
			    		// Dateofbirth.
			    		String capField = field.substring(0, 1).toUpperCase() + field.substring(1).toLowerCase();
			    		// hasMissingRequiredFields stores false for fromapi before each check, so
			    		// client-side errors get the field name in front. When the preference is
			    		// true, the message appears alone.
			    		fromApi = AppUtil.getBoolToPrefs(getApplicationContext(), "fromapi");
			    		if(fromApi)
			    		{
			    			errorMessage = getString(key);
			    		}
			    		else
			    		{
			    			errorMessage = capField + " " + getString(key);
			    		}
			    		String mer = getString(key);
		            	String check = capField.toLowerCase();
		            	mer = mer.toLowerCase();
		            	// Example with field email: check is "email", and a message "Invalid
		            	// email" contains it, so it is shown as is. For field city with the
		            	// message "is required", the name is absent, so "City is required" is
		            	// shown, or just "is required" when fromapi is set. An anniversaryDate
		            	// message without the name shows invalid_anniversary.
		            	if(mer.contains(check))
		            	{
		            		selectedTemplateCode = getString(key);
		            	}
		            	else if(check.equalsIgnoreCase("Anniversarydate"))
		            	{
		            		selectedTemplateCode = getResources().getString(R.string.invalid_anniversary);
		            	}
		            	else
		            	{
		            		selectedTemplateCode = errorMessage;
		            	}
		            	tv.setText(selectedTemplateCode);
		    		}
		    		// The input's text turns to the high-contrast color with the secondary font;
		    		// an EditText passes both tests.
		    		if (ev instanceof EditText)
					{
						final EditText editText = (EditText) ev;
						editText.setTextColor(this.getResources().getColor(R.color.high_contrast_color));
						editText.setTypeface(secondaryTypeface);
					}
		    		if(ev instanceof TextView)
		    		{
		    			TextView tView = (TextView) ev;
		    			tView.setTextColor(this.getResources().getColor(R.color.high_contrast_color));
		    			tView.setTypeface(secondaryTypeface);
		    		}
		    	}
			}
		}
	}

	/**
	 * Adds the favorite store to the missing fields when it is required, visible and empty.
	 */
	private void addFavoriteStoreMissing(List<String> missingRequiredFields)
	{
		// Adds the favorite_store display string when favoriteStore is required, its view is
		// visible and its text is empty. A hidden favorite store never blocks sign-up.
		String all_requried = this.requiredFields;
		if (all_requried.trim().length() > 0)
		{
			String[] requriedArray = all_requried.split(",");
			List<String> requiredFields = new ArrayList<String>();
			for (String requiredField : requriedArray)
			{
				requiredField = requiredField.trim();
				requiredFields.add(requiredField);
			}
			int favoriteStoreId = R.id.favoriteStore;
			View editText = this.findViewById(favoriteStoreId);
			if(editText != null)
			{
				if (editText.getVisibility() != View.VISIBLE) 
				{
					return;
				}
				if ((editText instanceof TextView)) 
				{
					String value = ((TextView) editText).getText().toString();
					if (TextUtils.isEmpty(value) && requiredFields.contains("favoriteStore")) 
					{
						// Unlike the custom questions, which add CustomN, this adds a translated
						// display name.
						missingRequiredFields.add(getString(R.string.favorite_store));
					}
				}
			}
		}
	}

	/**
	 * Sets the flag and always returns true.
	 */
	static boolean setHasSignUpError(SignUpWithFacebookActivityDesign1 instance)
	{
		instance.hasSignUpError = true;
		return true;
	}

	/**
	 * Validates the phone numbers and the required fields, then starts the RegisterTask.
	 */
	static void validateAndRegister(SignUpWithFacebookActivityDesign1 instance)
	{
		// Digit-count checks run only when phoneDigits is 8. Empty numbers pass. For a failing
		// number, isPhoneValid or isMobilePhoneValid shows the error, and registration is not
		// started.
		if(instance.phoneDigits != null && instance.phoneDigits == 8)
		{
			if (!instance.getResources().getString(R.string.NumberOfDigitsForPhone).equals("14") && !TextUtils.isEmpty(
			instance.getResources().getString(R.string.NumberOfDigitsForPhone))) 
			{
				boolean isValidNumber = true;
				// allFields is tested by substring, and "mobilePhone" contains "phone", so listing
				// only mobilePhone also enters this branch; an empty phone input still passes.
				if (instance.allFields.contains("phone") && instance.allFields.contains("mobilePhone")) 
				{
					// When the mobile number fails, && also evaluates the phone check, so both
					// error labels can appear at once.
					if ((!instance.isMobilePhoneValid()) && ((!instance.isPhoneValid()))) 
					{
						isValidNumber = false;
					} 
					else if ((!instance.isMobilePhoneValid()) || (!instance.isPhoneValid())) 
					{
						isValidNumber = false;
					}
				} 
				else if (instance.allFields.contains("phone") && instance.phoneField != null)
				{
					if (!instance.isPhoneValid())
					{
						isValidNumber = false;
					}
				}
				else if (instance.allFields.contains("mobilePhone") && instance.mobilePhoneField != null) 
				{
					if (!instance.isMobilePhoneValid()) 
					{
						isValidNumber = false;
					}
				}
				if (!isValidNumber) 
				{
					return;
				}
			}
		}
		// The alerts of custom inputs that now hold text are hidden before the missing-field
		// check.
		for(HelperClass helperClass : instance.helperClasses)
		{
			String value = helperClass.getCustomtext().getText().toString();
			if (!value.isEmpty())
			{
				TextView customTextview = helperClass.getAlerttext();
				customTextview.setText("");
				customTextview.setVisibility(View.GONE);
			}
		}
		// Only a form with no required field missing reaches RegisterTask; a form with missing
		// fields simply stops here.
		if(!instance.hasMissingRequiredFields())
		{
			if(instance.fieldErrors != null)
			{
				// Error styling left from an earlier attempt is removed and fieldErrors is
				// emptied, so a new failure shows only its own errors.
				for (Map.Entry<String, String> entry : instance.fieldErrors.entrySet())
				{
					String field = entry.getKey();
					int temp = instance.getResources().getIdentifier("tv_" + field, "id", instance.getPackageName());
					int edit = instance.getResources().getIdentifier(field, "id", instance.getPackageName());
					View ev = instance.findViewById(edit);
					TextView tv = (TextView) instance.findViewById(temp);
			    	if(ev != null && tv != null)
			    	{
						ev.setBackgroundResource(R.drawable.input_field_bg_design1);
						tv.setVisibility(View.GONE);
			    	}
				}
				instance.fieldErrors.clear();
				instance.fromApiFlag = false;
			}
			// The task is started through instance.new so that it is bound to that activity.
			instance.currentTask = instance.new RegisterTask().execute();
		}
	}

	/**
	 * @apiNote Check missing required fields for submitting
	 */
	final boolean hasMissingRequiredFields()
	{
		// Resetting fromapi first makes showFieldErrors put the field name in front of later
		// client-side errors.
		AppUtil.saveBoolToPrefs(this, "fromapi", false);
		String all_requried = this.requiredFields;
		Map<String, CheckBoxHelper> mChkBx = optInCheckBoxMap();
		List<String> phoneFieldNames = SignUpWithFacebookActivityDesign1.phoneFieldNames();
		List<String> phoneFieldNamesList = new ArrayList<String>();
		phoneFieldNamesList.add("perks");
		// AppUtil builds the missing list from requiredFields, given the opt-in checkbox, the
		// phone names, perks and the picker field names. Username is then dropped when the email
		// is the username, and the custom questions and favorite store are checked here. The
		// method returns true when anything is missing.
		List<String> missingRequiredFields = AppUtil.oloSignUpRequiredFields(this, all_requried, mChkBx, phoneFieldNames, phoneFieldNamesList, optionalFieldNames());
		if(getResources().getBoolean(R.bool.is_email_as_username_enabled))
		{
			if(missingRequiredFields.contains("Username"))
			{
				missingRequiredFields.remove("Username");
			}
		}
		addCustomQuestionMissing(missingRequiredFields);
		addFavoriteStoreMissing(missingRequiredFields);
		if(missingRequiredFields.size() > 0)
		{
			StringBuilder missingFields = new StringBuilder(getString(R.string.required_fields_text));
			for(String key : missingRequiredFields)
			{
				missingFields.append("\n");
				missingFields.append(key);
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Fields that hold phone numbers.
	 */
	private static List<String> phoneFieldNames()
	{
		// The three phone-like inputs, passed to AppUtil for both the required and the unique
		// field checks.
		List<String> phoneNameList = new ArrayList<String>();
		phoneNameList.add("phone");
		phoneNameList.add("fax");
		phoneNameList.add("mobilePhone");
		return phoneNameList;
	}

	private static List<String> optionalFieldNames()
	{
		// Inputs filled by pickers rather than by typing; AppUtil receives them together with the
		// phone names.
		List<String> optionaFieldNamesList = new ArrayList<String>();
		optionaFieldNamesList.add("salutation");
		optionaFieldNamesList.add("stateProvince");
		optionaFieldNamesList.add("passwordHintQuestion");
		optionaFieldNamesList.add("country");
		optionaFieldNamesList.add("dateOfBirth");
		optionaFieldNamesList.add("anniversaryDate");
		optionaFieldNamesList.add("favoriteStore");
		return optionaFieldNamesList;
	}

	private Map<String, CheckBoxHelper> optInCheckBoxMap()
	{
		// optIn is the only checkbox passed to AppUtil, keyed by its field name.
		Map<String, CheckBoxHelper> mChkBx = new HashMap<String, CheckBoxHelper>();
		mChkBx.put("optIn", optInHelper);
		return mChkBx;
	}

	@SuppressWarnings("rawtypes")
	static List getOloUniqueFields(SignUpWithFacebookActivityDesign1 instance)
	{
		// Names from the unique_fields resource, resolved against the form by AppUtil. The list is
		// sent with both createAndRegister and register.
		return AppUtil.oloUniqueFields(instance, R.string.unique_fields, instance.optInCheckBoxMap(), phoneFieldNames(), optionalFieldNames(), false);
	}
	
	private void addCustomQuestionMissing(List<String> missingRequiredFields) {
		String all_requried = this.requiredFields;
		if (all_requried.trim().length() > 0) {
			String[] requriedArray = all_requried.split(",");
			List<String> requiredFields = new ArrayList<String>();
			for (String requiredField : requriedArray) {
				requiredField = requiredField.trim();
				requiredFields.add(requiredField);
			}
			// For each of the six ids present on screen, an empty value counts as missing only
			// when customN is listed as required: an empty, required custom2 adds "Custom2".
			// Questions that were not built are skipped.
			for (int i = 0; i < CUSTOM_QUESTION_IDS.length; i++) {
				int customQuestion = CUSTOM_QUESTION_IDS[i];
				View editText = this.findViewById(customQuestion);
				if (editText != null) {
					String key = "custom" + (i + 1);
					boolean missing = false;
					// An entry question is trimmed before the test, while a selection question
					// counts as empty only when it has no text at all.
					if (editText instanceof EditText) {
						if (AppUtil.getEditTextValue(this, CUSTOM_QUESTION_IDS[i]) == null || AppUtil.getEditTextValue(this, CUSTOM_QUESTION_IDS[i]).trim().equals(""))
						{
							missing = true;
						}
					} else if((editText instanceof TextView))
					{
						String value = ((TextView) editText).getText().toString();
						if(TextUtils.isEmpty(value))
						{
							missing = true;
						}
					}
					else
					{
						missing = true;
					}
					if (requiredFields.contains(key)) 
					{
						if (missing) 
						{
							missingRequiredFields.add("Custom" + (i + 1));
						}
					}
				}
			}
		}
	}

	/**
	 * A SecurityException from the location call, which is raised when permission is absent, is
	 * logged, and no store task starts.
	 */
	final void requestLocation()
	{
		try
		{
			FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			// getLastLocation returns the cached fix. Its success listener is registered with this
			// activity, so it is removed once the activity stops.
			mFusedLocationClient.getLastLocation()
				.addOnSuccessListener(this, new OnSuccessListener<Location>()
				{
					@Override
					public void onSuccess(Location location)
					{
						// A missing fix, or a latitude or longitude within 0.1 of zero, falls back
						// to the whole store group instead of a nearby search.
						if (location == null || Math.abs(location.getLatitude()) <= 0.1 || Math.abs(location.getLongitude()) <= 0.1)
						{
							SignUpWithFacebookActivityDesign1.this.currentTask = new StoresByGroupTask().execute();
						}
						else
						{
							SignUpWithFacebookActivityDesign1.this.currentTask = new NearbyStoresTask(location).execute();
						}
					}
				});
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the flag and always returns false.
	 */
	static boolean setHasRegisterErrorFalse(SignUpWithFacebookActivityDesign1 instance)
	{
		instance.hasRegisterError = false;
		return false;
	}

	static void showDateOfBirthSheet(final SignUpWithFacebookActivityDesign1 instance)
	{
		DateBottomSheet dateSheet = new DateBottomSheet();
		dateSheet.setOnApplyListener(new DateBottomSheet.OnApplyListener()
		{
			@Override
			public void onApply(String date)
			{
				// The applied text goes straight into the field and fires the text watcher.
				// buildUserFields parses it as MM-dd-yyyy, so text in another format is sent as no
				// date.
				instance.dateOfBirthField.setText(date);
			}
		});
		dateSheet.show(instance);
		dateSheet.updateTitle("CHOOSE D.O.B");
	}

	static void showAnniversaryDateSheet(final SignUpWithFacebookActivityDesign1 instance)
	{
		DateBottomSheet dateSheet = new DateBottomSheet();
		dateSheet.setOnApplyListener(new DateBottomSheet.OnApplyListener()
		{
			@Override
			public void onApply(String date)
			{
				// As with the birth date, this text must be in MM-dd-yyyy form to be sent as a
				// date.
				instance.anniversaryDateField.setText(date);
			}
		});
		dateSheet.show(instance);
		dateSheet.updateTitle("SELECT ANNIVERSARY DATE");
	}

	/**
	 * Registers the entered data: a user who is not signed in gets an account created and
	 * registered with the card template, while a signed-in user is only registered. doInBackground
	 * returns null on success and the exception otherwise, and onPostExecute branches on that
	 * result.
	 */
	@SuppressLint("StaticFieldLeak")
	private final class RegisterTask extends AsyncTask<Void, Void, Object>
	{
		private UserFields userFields;
		private AccountFields accountFields;
		private String cardTemplateCode;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpWithFacebookActivityDesign1.this))
			{
				AppUtil.notConnectedToast(SignUpWithFacebookActivityDesign1.this);
				cancel(true);
			} 
			else 
			{
				// The signed-in state is captured before the request, so after createAndRegister
				// it still reads false, and the success path opens the welcome screen.
				SignUpWithFacebookActivityDesign1.this.isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
				if(isDesign1Enabled && gifAvailable)
				{
					loadingDialog.show();
				}
				else
				{
					if(progressDialog == null)
					{
						progressDialog = AppUtil.showProgressDialog(SignUpWithFacebookActivityDesign1.this, R.string.loading_title_label,
						R.string.loading_title_label, this);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}
				}

				// Both field sets are built here on the UI thread because they read views;
				// doInBackground only sends them.
				userFields = buildUserFields();
				accountFields = buildAccountFields(SignUpWithFacebookActivityDesign1.this);
				String serverKey = PreferenceManager.getDefaultSharedPreferences(SignUpWithFacebookActivityDesign1.this).getString("server_key",
				getString(R.string.server_selection_default));
				String[] groupCodes = getResources().getStringArray(R.array.card_template_code);
				String[] serverValue = getResources().getStringArray(R.array.server_url);

				// The card template code follows the server selection by index, and an unmatched
				// key leaves it null.
				if (serverKey.equals(serverValue[0])) 
				{
					cardTemplateCode = groupCodes[0];
				}
				else if (serverKey.equals(serverValue[1])) 
				{
					cardTemplateCode = groupCodes[1];
				}
				else if (serverKey.equals(serverValue[2])) 
				{
					cardTemplateCode = groupCodes[2];
				}
			}
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected Object doInBackground(Void... voids) 
		{
			try 
			{
                if (!this.isCancelled()) 
				{
                    if(!isSignedIn)
                    {
						List uniqueFields = getOloUniqueFields(SignUpWithFacebookActivityDesign1.this);
						AppUtil.sPxAPI.createAndRegister(SignUpWithFacebookActivityDesign1.this, userFields, accountFields, uniqueFields, cardTemplateCode);
                    }
                    else
                    {
						List uniqueFields = getOloUniqueFields(SignUpWithFacebookActivityDesign1.this);
						AppUtil.sPxAPI.register(SignUpWithFacebookActivityDesign1.this, userFields, accountFields, uniqueFields);
                    }
				}
				return null;
			} 
			catch (Exception e) 
			{
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if(isDesign1Enabled && gifAvailable)
			{
				loadingDialog.dismiss();
			}
			else
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			if (result == null)
			{
				// A null result means success. The default identity is updated before any
				// follow-up task starts.
				AppUtil.sPxAPI.updateDefaultIdentity(SignUpWithFacebookActivityDesign1.this);
				// Retrieve username and password for quick signin
				GuestAuthenticationFields guestFields = new GuestAuthenticationFields();
				guestFields.setUsername(userFields.getUsername());
				// The quick sign-in uses the new username, plus the card number for an ISFB
				// sign-up or the password otherwise.
				if(SignUpWithFacebookActivityDesign1.this.isFacebookSignUp)
				{
					guestFields.setPrintedCardNumber(AppUtil.sPxAPI.getCardNumber());
				}
				else
				{
					guestFields.setPassword(userFields.getPassword());
				}

				Resources res = getResources();

				resultBundle = new Bundle();

				// Params for initial SSO API
				if (res.getBoolean(R.bool.is_third_party_sso_enabled) &&
						getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled) &&
						!MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty())
				{
					// Each deduplicated third-party client is first marked PROGRESS under its
					// logged-in URL, or under its non-logged-in URL when that one is empty. Then
					// one auth grant task starts per deduplicated model.
					for (MultiThirdPartySSOModel ms : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull())
					{
						String clientOriginalUrl = !(TextUtils.isEmpty(ms.getLoggedUrl())) ? ms.getLoggedUrl() : ms.getNonLoggedUrl();
						MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(ms.getClientId(), ms.getClientSecret(), clientOriginalUrl, MultiThirdPartApiStatus.PROGRESS);
					}

					for (MultiThirdPartySSOModel ms : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull())
					{
						new SsoAuthGrantTask(ms.getClientId(), ms.getClientSecret(), !TextUtils.isEmpty(ms.getLoggedUrl()) ? ms.getLoggedUrl() : ms.getNonLoggedUrl()).execute();
					}
				}

				boolean oloTaskNavigates = false;
				if (res.getBoolean(R.bool.is_olo_configuration_enabled) &&
				AppUtil.validateOloUrl(SignUpWithFacebookActivityDesign1.this, false, getResources().getBoolean(R.bool.is_olo_configuration_enabled),
				getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url),
				getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id)))
				{
					// currentTask is shared by all tasks, and the other tasks set it to null when
					// they finish, so the grant starts only if no task has cleared it since this
					// task was started.
					if(currentTask != null)
					{
						String ssoClientId = getResources().getString(R.string.olo_sso_client_id);
						String ssoClientSecret = getResources().getString(R.string.olo_sso_client_secret); 
						currentTask = new OloAuthGrantTask(ssoClientId, ssoClientSecret, true).execute();
						oloTaskNavigates = !res.getBoolean(R.bool.is_third_party_sso_enabled);
					}
				}

				// The SSO sign-in likewise needs currentTask to be set, which it is when the grant
				// task above was started.
				if (res.getBoolean(R.bool.is_sso_configured)) {
					if (currentTask != null) {
						currentTask = new SsoSignInTask(AppUtil.sPxAPI, guestFields).execute();
					}
				}

				// These run before the tasks started above deliver their results, because those
				// results are posted later on this same thread, so the grant and token tasks load
				// into the WebView created here. When both conditions hold, the second call
				// replaces the first WebView.
				if (res.getBoolean(R.bool.is_third_party_sso_enabled)) {
					initWebView(SignUpWithFacebookActivityDesign1.this);
				}

				if(res.getBoolean(R.bool.is_olo_configuration_enabled)  &&
				AppUtil.validateOloUrl(SignUpWithFacebookActivityDesign1.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled),
				getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url),
				getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id)))
				{
					initWebView(SignUpWithFacebookActivityDesign1.this);
				}

				// When the grant task above was started without third-party SSO this callback
				// navigates nowhere. The OloAccessTokenTask chained from it moves on, with
				// goHomeAfterLogin true.
				if (!oloTaskNavigates)
				{
					// A user who was not signed in before this task goes to the welcome screen,
					// and this activity finishes. A signed-in user goes to the home intent action
					// or the balance screen without finishing.
					if(!isSignedIn)
					{
						Intent welcomeActivity = new Intent(SignUpWithFacebookActivityDesign1.this, Welcome.class);
						startActivity(welcomeActivity);
						finish();
					}
					else
					{
						if (getResources().getBoolean(R.bool.is_home_screen_enabled))
						{
							Intent inI = new Intent(getPackageName() + ".HomeActivity");
							inI.putExtra("IsNeedToClearAdapterObject", true);
							inI.putExtra("clearStoreInfoCountDown", true);
							startActivity(inI);
						}
						else
						{
							startActivity(new Intent(SignUpWithFacebookActivityDesign1.this, Balance.class));
						}
					}
				}
			}

			// A uniqueness error is reported only when it names a field, and the message text
			// comes from AppUtil.
			if(result instanceof PxUniquenessException)
			{
				PxUniquenessException ex = (PxUniquenessException) result;
				if (!TextUtils.isEmpty(ex.getField()))
				{
					String field = ex.getField();
					String uniqueMsg = AppUtil.registerFormatUniquenessError(SignUpWithFacebookActivityDesign1.this, field);
					AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, uniqueMsg,false);
				}
			}
			else if(result instanceof PxInvalidInputsException)
			{
				// Field errors from the server are drawn on the form through showInvalidInputs.
				SignUpWithFacebookActivityDesign1.showInvalidInputs(SignUpWithFacebookActivityDesign1.this, ((PxInvalidInputsException) result).getErrorsByField());
			}
			else if (result instanceof Exception) 
			{
				// Other failures show a message mapped from the exception text.
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, AppUtil.mapError(SignUpWithFacebookActivityDesign1.this, ((Exception) result).getMessage()), false);
				currentTask = null;
			}
			currentTask = null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if(isDesign1Enabled && gifAvailable)
			{
				loadingDialog.dismiss();
			}
			else
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			currentTask = null;
		}

	}

	/**
	 * Creates the UserFields object from the entered values.
	 */
	private UserFields buildUserFields() 
	{
		UserFields userField = new UserFields();
		boolean checked = optInCheckBox.isChecked();
		userField.setOptIn(checked ? true : false);
		// Dates are read as MM-dd-yyyy, so "07-04-1990" becomes 4 July 1990 at local midnight and
		// is wrapped in java.sql.Date. Unparsable text is logged and sent as null.
		final String dateFormat = "MM-dd-yyyy";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
		String stringDate = AppUtil.getTextValue(SignUpWithFacebookActivityDesign1.this, R.id.dateOfBirth);
		Date dOfbrthDate = null;
		
		if (!TextUtils.isEmpty(stringDate)) 
		{
			try
			{
				dOfbrthDate = simpleDateFormat.parse(stringDate);
			} 
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		java.sql.Date dOfBrthDate = null;
		if (dOfbrthDate != null) 
		{
			dOfBrthDate = new java.sql.Date(dOfbrthDate.getTime());
		}

		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(dateFormat);
		String stringDate1 = AppUtil.getTextValue(SignUpWithFacebookActivityDesign1.this, R.id.anniversaryDate);
		Date anniversarydate = null;
		if (!TextUtils.isEmpty(stringDate1)) 
		{
			try 
			{
				anniversarydate = simpleDateFormat2.parse(stringDate1);
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}

		java.sql.Date anniversaryDate = null;
		if (anniversarydate != null) 
		{
			anniversaryDate = new java.sql.Date(anniversarydate.getTime());
		}

		userField.setSalutation(AppUtil.getTextValue(SignUpWithFacebookActivityDesign1.this, R.id.salutation));
		userField.setFirstName(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, R.id.firstName));
		userField.setLastName(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, R.id.lastName));
		userField.setEmail(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, R.id.email));
		userField.setPhone(AppUtil.getPhoneValue(SignUpWithFacebookActivityDesign1.this, R.id.phone));
		userField.setFax(AppUtil.getPhoneValue(SignUpWithFacebookActivityDesign1.this, R.id.fax));
		userField.setMobilePhone(AppUtil.getPhoneValue(SignUpWithFacebookActivityDesign1.this, R.id.mobilePhone));
		userField.setAnniversaryDate(anniversaryDate);
		userField.setCompanyName(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, R.id.companyName));
		userField.setAddress1(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, R.id.address1));
		userField.setAddress2(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, R.id.address2));
		userField.setCity(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, R.id.city));
		userField.setStateProvince(AppUtil.getTextValue(SignUpWithFacebookActivityDesign1.this, R.id.stateProvince));
		userField.setPostalCode(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, R.id.postalCode));
		userField.setCountry(AppUtil.getTextValue(SignUpWithFacebookActivityDesign1.this, R.id.country));
		// The email is the username unless email-as-username is off and the username input has
		// text. With the flag off and no username typed, the email is still used.
		int userIdFieldId = R.id.email;
		if(!getResources().getBoolean(R.bool.is_email_as_username_enabled) && !TextUtils.isEmpty(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, R.id.username)))
		{
			userIdFieldId = R.id.username;
		}
		userField.setUsername(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, userIdFieldId));
		userField.setPassword(AppUtil.getEditTextValue(SignUpWithFacebookActivityDesign1.this, R.id.password));
		userField.setPasswordHintQuestion(AppUtil.getTextValue(SignUpWithFacebookActivityDesign1.this, R.id.passwordHintQuestion));
		userField.setPasswordHintAnswer(AppUtil.getTextValue(SignUpWithFacebookActivityDesign1.this, R.id.passwordHintAnswer));
		// With birth month enabled, a month name picked from monthSheet is sent as a fixed date:
		// "May" becomes 1924-04-30. Null text sends null.
		if(birthMonthEnabled)
		{
			String dateValue = AppUtil.getTextValue(SignUpWithFacebookActivityDesign1.this, R.id.dateOfBirth);
			if(dateValue == null)
			{
				userField.setDateOfBirth(null);
			}
			else
			{
				if(dateValue.equals("January"))
				{
					birthMonthDate = "1923-12-31";
				}
				else if(dateValue.equals("February"))
				{
					birthMonthDate = "1924-01-31";
				}
				else if(dateValue.equals("March"))
				{
					birthMonthDate = "1924-02-29";
				}
				else if(dateValue.equals("April"))
				{
					birthMonthDate = "1924-03-31";
				}
				else if(dateValue.equals("May"))
				{
					birthMonthDate = "1924-04-30";
				}
				else if(dateValue.equals("June"))
				{
					birthMonthDate = "1924-05-31";
				}
				else if(dateValue.equals("July"))
				{
					birthMonthDate = "1924-06-30";
				}
				else if(dateValue.equals("August"))
				{
					birthMonthDate = "1924-07-31";
				}
				else if(dateValue.equals("September"))
				{
					birthMonthDate = "1924-08-31";
				}
				else if(dateValue.equals("October"))
				{
					birthMonthDate = "1924-09-30";
				}
				else if(dateValue.equals("November"))
				{
					birthMonthDate = "1924-10-31";
				}
				else if(dateValue.equals("December"))
				{
					birthMonthDate = "1924-11-30";
				}

				SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
				Date dOfbrthDate1 = null;
				try
				{
					// Text that is no month name (a full birthday filled in from Facebook) is not
					// parsed here; it keeps the date read above.
					if (birthMonthDate != null)
					{
						dOfbrthDate1 = simpleDateFormat3.parse(birthMonthDate);
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				if (dOfbrthDate1 != null)
				{
					dOfBrthDate = new java.sql.Date(dOfbrthDate1.getTime());
				}
				userField.setDateOfBirth(dOfBrthDate);
			}
		}
		else
		{
			userField.setDateOfBirth(dOfBrthDate);
		}

		// Custom answers are set only once the configuration has loaded, and only for the
		// questions present on screen, under their number i + 1.
		String customQuestion = "";
		if (enrollmentConfig != null)
		{
			for (int i = 0; i < 6; i++)
			{
				View et = this.findViewById(CUSTOM_QUESTION_IDS[i]);
				if (et != null)
				{
					// EditText is tested before TextView because it extends TextView.
					if (et instanceof EditText)
					{
						customQuestion = AppUtil.getEditTextValue(this, CUSTOM_QUESTION_IDS[i]);
					}
					else if (et instanceof Spinner)
					{
						Spinner sp = (Spinner) et;
						int position = sp.getSelectedItemPosition();
						// Row 0 is the prompt, so a selected row p maps to values[p - 1]: row 2
						// sends values[1].getCode(). No selection, or the prompt row, sends null.
						if (position == Spinner.INVALID_POSITION || position == 0) {
							customQuestion = null;
						} else {
							EnrollmentConfigSelectionFieldValues[] values = selectionValuesById.get(CUSTOM_QUESTION_IDS[i]);
							if (values != null)
							{
								customQuestion = values[position - 1].getCode();
							}
							else
							{
								customQuestion = null;
							}
						}
					}
					else if (et instanceof TextView)
					{
						// A selection question is a TextView showing the label picked in its sheet.
						// That label's code is sent; no pick sends null.
						customQuestion = null;
						String selection = ((TextView) et).getText().toString();
						EnrollmentConfigSelectionFieldValues[] values = selectionValuesById.get(CUSTOM_QUESTION_IDS[i]);
						// Labels are compared exactly; when two values share a label, the later
						// one wins.
						for (int v = 0; values != null && v < values.length; v++)
						{
							if (selection.equals(values[v].getLabel()))
							{
								customQuestion = values[v].getCode();
							}
						}
					}
					// Each question present on screen is set, even when its answer is null or
					// empty.
					userField.setCustomQuestion(customQuestion, i + 1);
				}
			}
		}
		return userField;
	}

	/**
	 * Creates the AccountFields object with the perks, favorite store and external account.
	 */
	static AccountFields buildAccountFields(SignUpWithFacebookActivityDesign1 instance)
	{
		// Collects the customer number, the checked perks, the favorite store code, and an
		// external account built from stored preferences.
		AccountFields accountField = new AccountFields();
		final ArrayList<ExternalAccount> externalAccountList = new ArrayList<>();
		ExternalAccount account = new ExternalAccount();
		accountField.setCustomerNumber(AppUtil.getEditTextValue(instance, R.id.customerNumber));
		int numPerks = instance.perksList.getCount();
		SparseBooleanArray checked = instance.perksList.getCheckedItemPositions();
		List<Perk> perksList = new ArrayList<>();
		for (int i = 0; i < numPerks; i++) 
		{
			// Row i of perksList maps to perksItems.get(i). Each code must be numeric text,
			// because it is trimmed and parsed with Long.parseLong: " 12 " gives 12.
			if (checked.get(i)) 
			{
				Perk perk = new Perk();
				perk.setCode(Long.parseLong(instance.perksItems.get(i).getCode().trim()));
				perk.setLabel(instance.perksItems.get(i).getLabel().trim());
				perksList.add(perk);
			}
		}
		accountField.setPerks(perksList);
		String favoriteStore = AppUtil.getTextValue(instance, R.id.favoriteStore);
		String favoriteStoreCode = null;
		// The store code is found by a case-insensitive name match, and no match leaves it null. A
		// non-empty name needs stores to be set, since the loop reads the list directly.
		if (!TextUtils.isEmpty(favoriteStore))
		{
			for (Store s : instance.stores)
			{
				String name = s.getName();
				if (name != null && name.equalsIgnoreCase(favoriteStore))
				{
					favoriteStoreCode = s.getCode();
					break;
				}
			}
		}
		accountField.setFavoriteStore(favoriteStoreCode);
		// The test is against null only, so an empty stored user_ID still adds an account with
		// that empty code and the stored access token.
		if(AppUtil.getStringToPrefs(instance.getApplicationContext(), "user_ID") != null)
		{
			account.setAccessToken(AppUtil.getStringToPrefs(instance.getApplicationContext(), "user_AccessToken"));
			account.setAccountCode(AppUtil.getStringToPrefs(instance.getApplicationContext(), "user_ID"));
			account.setIntegration(instance.getResources().getString(R.string.external_identifier));
			externalAccountList.add(account);
		}
		accountField.setExternalAccounts(externalAccountList);
		return accountField;
	}

	/**
	 * Username and password are included only when a username is typed; the printed card number
	 * and registration code are always read. Without a card number no request is made, and a toast
	 * asks for valid input.
	 */
	static void submitGuestSignIn(SignUpWithFacebookActivityDesign1 instance)
    {
        GuestAuthenticationFields guestFields = new GuestAuthenticationFields();
		if (instance.usernameField.getText().toString().trim().length() > 0)
		{
			guestFields.setUsername(AppUtil.getEditTextValue(instance, R.id.username));
			guestFields.setPassword(AppUtil.getEditTextValue(instance, R.id.password));
		}
		guestFields.setPrintedCardNumber(AppUtil.getEditTextValue(instance, R.id.printedCardNumber));
		guestFields.setRegistrationCode(AppUtil.getEditTextValue(instance, R.id.registrationCode));
		if(instance.printedCardNumberField.getText().toString().trim().length() > 0)
		{
			instance.currentTask = instance.new SignInTask(guestFields).execute();
		}
		else
		{
			 AppUtil.showToast(instance, instance.getString(R.string.valid_edit_text_required), false);
		}
    }

	/**
	 * Signs in with guest fields for the card template of the selected server. After parsing the
	 * account status, it either hands an unregistered account to validateAndRegister or completes
	 * sign-in with the SSO and olo follow-ups and navigation.
	 */
	@SuppressLint("StaticFieldLeak")
	private final class SignInTask extends AsyncTask<Void, Void, Object>
	{
		private final GuestAuthenticationFields guestFields;
		private ProgressDialog loginDialog;
		private String cardTemplateCode;

		/**
		 * This constructor replaces the shared API object with the one given.
		 */
		public SignInTask(JalvivioAPI api, GuestAuthenticationFields guestFields)
		{
			this.guestFields = guestFields;
			AppUtil.sPxAPI = api;
		}

		public SignInTask(GuestAuthenticationFields guestFields)
		{
			this.guestFields = guestFields;
			// When a card number is present, the username is cleared in the shared fields object
			// itself, so the sign-in uses the card. If no API object exists, one is created here
			// on the calling thread.
			if (!TextUtils.isEmpty(guestFields.getPrintedCardNumber())) 
			{
				guestFields.setUsername(null);
			}
			if (AppUtil.sPxAPI == null) {
				AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(SignUpWithFacebookActivityDesign1.this);
			}
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpWithFacebookActivityDesign1.this)) 
			{
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
				return;
			}
			String serverKey = PreferenceManager.getDefaultSharedPreferences(SignUpWithFacebookActivityDesign1.this).getString(
			"server_key", getString(R.string.server_selection_default));
			String[] groupCodes = getResources().getStringArray(R.array.card_template_code);
			String[] serverValue = getResources().getStringArray(R.array.server_url);
			if (serverKey.equals(serverValue[0])) 
			{
				cardTemplateCode = groupCodes[0];
			} 
			else if (serverKey.equals(serverValue[1])) 
			{
				cardTemplateCode = groupCodes[1];
			} 
			else if (serverKey.equals(serverValue[2])) 
			{
				cardTemplateCode = groupCodes[2];
			} 
			// The template code is picked before the dialog is shown; the offline path returns
			// earlier and shows no dialog.
			if(isDesign1Enabled && gifAvailable)
			{
				loadingDialog.show();
			}
			else
			{
				loginDialog = AppUtil.showProgressDialog(SignUpWithFacebookActivityDesign1.this, R.string.loading_title_label,
				R.string.loading_title_label, this);
				loginDialog.setCancelable(false);
				loginDialog.setCanceledOnTouchOutside(false);
				loginDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Void... voids)
		{
			try 
			{
				if (!this.isCancelled()) 
				{
					// false is passed as the last argument of signIn, and its result goes to
					// onPostExecute.
					Object obj = AppUtil.sPxAPI.signIn(SignUpWithFacebookActivityDesign1.this, cardTemplateCode, this.guestFields, false);
					return obj;
				}
				return null;
			} 
			catch (Exception e) 
			{
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			currentTask = null;
			if(isDesign1Enabled && gifAvailable)
			{
				loadingDialog.dismiss();
			}
			else
			{
				if (loginDialog != null) 
				{
					loginDialog.dismiss();
					loginDialog = null;
				}
			}
			
			// The fingerprint flags are reset for every result, then isFingerPrintEnable is set
			// again when the API returns a fingerprint record.
			FingerPrintAuthetication fingerPrintAutheticate = AppUtil.sPxAPI.getFingerprintAutheticate(getApplicationContext());
			AppUtil.saveBoolToPrefs(SignUpWithFacebookActivityDesign1.this, "isEnableFingerPrint", false);
			AppUtil.saveBoolToPrefs(SignUpWithFacebookActivityDesign1.this, "isFingerPrintEnable", false);
			if(fingerPrintAutheticate != null)
			{
				AppUtil.saveBoolToPrefs(SignUpWithFacebookActivityDesign1.this, "isFingerPrintEnable", true);
			}
			String accountStatus = "";
			// The status is read as comma-separated key:value pairs with quotes removed. Given
			// a:"SUCCESS",b:"x",c:"SUSPENDED", the first value SUCCESS selects the third value,
			// SUSPENDED; with INVALID_STATUS first, the second value is used; any other first
			// value leaves accountStatus empty.
			String AccountStatus = AppUtil.sPxAPI.returnAccountStatus();
			if(AccountStatus != null && !AccountStatus.equals(""))
			{
				String ValidateStatus = AccountStatus.split(",")[0].split(":")[1];
				ValidateStatus = ValidateStatus.replace("\"", "");
				if(ValidateStatus.toUpperCase().equals("INVALID_STATUS"))
				{
					accountStatus = AccountStatus.split(",")[1].split(":")[1];
					accountStatus = accountStatus.replace("\"", "");
				}
				else if(ValidateStatus.toUpperCase().equals("SUCCESS"))
				{
					accountStatus = AccountStatus.split(",")[2].split(":")[1];
					accountStatus = accountStatus.replace("\"", "");
				}
			}
			// Each failure type gets its own handling; this branch receives the authentication
			// methods the server would accept.
			if (result instanceof PxInsufficientAuthInfoException) 
			{
				boolean username = false;
				List<AuthenticationMethod> authenticationMethods = ((PxInsufficientAuthInfoException) result).getAuthenticationMethods();

				if(authenticationMethods != null)
				{
					for (AuthenticationMethod authenticationMethod : authenticationMethods)
					{
						// If any method needs a username, already_registered_card is shown. The
						// fields that the other methods require are revealed on the form for
						// another attempt.
						if(authenticationMethod.getRequiredFields().contains("username"))
						{
							username = true;
						}
						else
						{
							AppUtil.signUpdisplayFields(SignUpWithFacebookActivityDesign1.this, authenticationMethod.getRequiredFields());
						}
					}
				}
				if (username)
				{
					AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, getString(R.string.already_registered_card), false);
				}
				else 
				{
					AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, getString(R.string.more_auth_fields_required), false);
				}
				currentTask = null;
			}
			else if (result instanceof PxInvalidInputsException) 
			{
				showInvalidInputs(SignUpWithFacebookActivityDesign1.this, ((PxInvalidInputsException) result).getErrorsByField());
				currentTask = null;
			} 
			else if (result instanceof PxException)
			{
				// Other API errors show a generic invalid-input message.
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, getResources().getString(R.string.invalid_user_input), false);
			} 
			else if (result instanceof Exception)
			{
				// Failures that are not API errors use the parsed status to show a suspended or
				// terminated message, and otherwise the exception text.
				switch (accountStatus.toUpperCase()) 
				{
					case "SUSPENDED":
						AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, "Your account has been suspended", false);
						break;
					case "TERMINATED":
						AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, "Your account has been terminated", false);
						break;
					default:
						AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, ((Exception) result).getMessage(), false);
						break;
				}
				currentTask = null;
			} 
			else 
			{
				// A suspended or terminated status on success only adds a toast; the flow below
				// still continues.
				if (accountStatus.toUpperCase().equals("TERMINATED"))
				{
					AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, "Your account has been terminated", false);
				} 
				else if (accountStatus.toUpperCase().equals("SUSPENDED"))
				{
					AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, "Your account has been suspended", false);
				}
				// A result that is not an exception must be AccountInformation for this cast.
				AccountInformation accountInfo = (AccountInformation) result;
				// A fresh WebView is set before the follow-up tasks start, and initWebView may
				// replace it later in this method.
				webView = new WebView(getApplicationContext());
				resultBundle = new Bundle();

				// Params for initial SSO API
				Resources res = getResources();
				if (res.getBoolean(R.bool.is_third_party_sso_enabled) && !MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty()) 
				{
					for (MultiThirdPartySSOModel ms : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) 
					{
						String clientOriginalUrl = !(TextUtils.isEmpty(ms.getLoggedUrl())) ? ms.getLoggedUrl() : ms.getNonLoggedUrl();
						MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(ms.getClientId(), ms.getClientSecret(), clientOriginalUrl, MultiThirdPartApiStatus.PROGRESS);
					}

					for (MultiThirdPartySSOModel ms : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) 
					{
						new SsoAuthGrantTask(ms.getClientId(), ms.getClientSecret(), !TextUtils.isEmpty(ms.getLoggedUrl()) ? ms.getLoggedUrl() : ms.getNonLoggedUrl()).execute();
					}
				}

				boolean oloTaskNavigates = false;
				if (res.getBoolean(R.bool.is_olo_configuration_enabled) &&
				AppUtil.validateOloUrl(SignUpWithFacebookActivityDesign1.this, false, getResources().getBoolean(R.bool.is_olo_configuration_enabled),
				getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url),
				getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id)))
				{
					String ssoClientId = getResources().getString(R.string.olo_sso_client_id);
					String ssoClientSecret = getResources().getString(R.string.olo_sso_client_secret); 
					// sendToOlo false makes the chained OloAccessTokenTask open the home or
					// balance screen rather than the welcome screen.
					currentTask = new OloAuthGrantTask(ssoClientId, ssoClientSecret, false).execute();
					oloTaskNavigates = !res.getBoolean(R.bool.is_third_party_sso_enabled);
				}

				// When SSO is configured, this overwrites currentTask with the SSO task.
				if (res.getBoolean(R.bool.is_sso_configured)) {
					currentTask = new SsoSignInTask(AppUtil.sPxAPI, guestFields).execute();
				}

				// An account that is not yet registered continues into validateAndRegister with
				// the form's values, which starts RegisterTask only when nothing required is
				// missing. The follow-up tasks above are already running by then.
				if (!accountInfo.isRegistered())
				{
					validateAndRegister(SignUpWithFacebookActivityDesign1.this);
				}
				else 
				{
					// The stored card and check-in values are cleared for a registered account.
					AppUtil.saveStringToPrefs(SignUpWithFacebookActivityDesign1.this, "loc_printed_card_number", null);
					AppUtil.saveStringToPrefs(SignUpWithFacebookActivityDesign1.this, "printed_card_number", null);
					AppUtil.saveStringToPrefs(SignUpWithFacebookActivityDesign1.this, "corporate_checkin", null);
					
					if (res.getBoolean(R.bool.is_third_party_sso_enabled))
					{
						initWebView(SignUpWithFacebookActivityDesign1.this);
					}

					if(res.getBoolean(R.bool.is_olo_configuration_enabled)  &&
					AppUtil.validateOloUrl(SignUpWithFacebookActivityDesign1.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled),
					getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url),
					getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id)))
					{
						initWebView(SignUpWithFacebookActivityDesign1.this);
					}

					// When the olo grant is running and third-party SSO is off, OloAccessTokenTask
					// navigates instead.
					if (!oloTaskNavigates)
					{
						if (getResources().getBoolean(R.bool.is_home_screen_enabled)) 
						{
							Intent inI = new Intent(getPackageName() + ".HomeActivity");
							inI.putExtra("IsNeedToClearAdapterObject", true);
							inI.putExtra("clearStoreInfoCountDown", true);
							startActivity(inI);
						}
						else
						{
							startActivity(new Intent(SignUpWithFacebookActivityDesign1.this, Balance.class));
						}
					}
				}
				currentTask = null;
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if(isDesign1Enabled && gifAvailable)
			{
				loadingDialog.dismiss();
			}
			else
			{
				if (loginDialog != null)
				{
					loginDialog.dismiss();
					loginDialog = null;
				}
			}
			currentTask = null;
		}
	}
	
	/**
	 * Signs in through SSO with the account_read and user_read scopes. Any failure is swallowed,
	 * and the task always returns null.
	 */
	@SuppressWarnings("rawtypes")
	@SuppressLint("StaticFieldLeak")
	private final class SsoSignInTask extends AsyncTask {

		private final GuestAuthenticationFields guestFields;
		private String templateCode;

		public SsoSignInTask(JalvivioAPI api, GuestAuthenticationFields guestFields) {
			this.guestFields = guestFields;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String serverKey = PreferenceManager.getDefaultSharedPreferences(SignUpWithFacebookActivityDesign1.this).getString(
					"server_key", getString(R.string.server_selection_default));
			String[] groupCodes = getResources().getStringArray(R.array.card_template_code);
			String[] serverValue = getResources().getStringArray(R.array.server_url);
			if (serverKey.equals(serverValue[0])) {
				templateCode = groupCodes[0];
			} else if (serverKey.equals(serverValue[1])) {
				templateCode = groupCodes[1];
			} else if (serverKey.equals(serverValue[2])) {
				templateCode = groupCodes[2];
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			try {
				AppUtil.sPxAPI.signInSSO(SignUpWithFacebookActivityDesign1.this, templateCode, guestFields,
						getString(R.string.sso_client_id), getString(R.string.sso_client_secret), "account_read user_read");
			} catch (Exception ex) {
				ex.toString();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// The result is always null, so the cast to Void cannot fail.
			super.onPostExecute((Void) result);
			currentTask = null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			currentTask = null;
		}
	}

	/**
	 * Requests an authorization grant for the olo client. With third-party SSO on, a stored
	 * refresh token is placed into the third-party logged-in URL and loaded; otherwise
	 * OloAccessTokenTask follows and receives sendToOlo as goHomeAfterLogin.
	 */
	@SuppressLint("StaticFieldLeak")
	private final class OloAuthGrantTask extends AsyncTask<Void, Void, Object>
	{
		String clientId;
		String clientSecret;
		JSONObject authGrant = null;
		boolean sendToOlo;
		OloAuthGrantTask(String clientId, String clientSecret, boolean sendToOlo)
		{
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.sendToOlo = sendToOlo;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpWithFacebookActivityDesign1.this))
			{
				AppUtil.notConnectedToast(SignUpWithFacebookActivityDesign1.this);
				cancel(true);
			} 
			else
			{
				if(isDesign1Enabled && gifAvailable)
				{
					loadingDialog.show();
				}
				else
				{
	                if (progressDialog == null)
					{
						progressDialog = AppUtil.showProgressDialog(SignUpWithFacebookActivityDesign1.this, R.string.loading_title_label,
							R.string.loading_title_label, this);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}
				}
			}
		}

		/**
		 * Only a PxException is returned as the result. Other failures are logged and leave
		 * authGrant null, which onPostExecute treats as no grant.
		 */
		private Object fetchOloAuthGrant() {
			try {
				authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (PxException e) {
				return e;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return authGrant;
		}

		@Override
		protected Object doInBackground(Void[] params) {
			return fetchOloAuthGrant();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			currentTask = null;
			// After a PxException authGrant is null, so the else branch below dismisses the dialog
			// again; both dismissals are guarded.
			if (result instanceof PxException)
			{
				if (isDesign1Enabled && gifAvailable) 
				{
					loadingDialog.dismiss();
				}
                else 
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, ((PxException) result).getMessage(), false);
			}

			if (authGrant != null)
			{
				boolean is3rdPartySSOActive = getResources().getBoolean(R.bool.is_third_party_sso_enabled);
				if (is3rdPartySSOActive)
				{
                    PxDatabase pxDb = new PxDatabase(getApplicationContext());
					// The refresh token is looked up by the card number that the API holds.
					String refreshToken = pxDb.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
					// With no stored token the page is not loaded; the dialog closes as on a cancel.
					if (refreshToken == null)
					{
						// Calling onCancelled directly runs only its dialog cleanup; the task is
						// not marked as cancelled.
						onCancelled();
						return;
					}
                    // Every XXX in the URL, in any letter case, is replaced by the token;
                    // quoteReplacement keeps any $ or \ in the token literal.
                    String pageUrl = getResources().getString(R.string.third_party_sso_loggedin_url).replaceAll("(?i)XXX", Matcher.quoteReplacement(refreshToken));
					webView.loadUrl(pageUrl);
                }
				else
				{
					// The dialog stays open into the token task, which dismisses it.
					currentTask = new OloAccessTokenTask(getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret), sendToOlo).execute();
				}
			}
			else
			{
				if (isDesign1Enabled && gifAvailable)
				{
					loadingDialog.dismiss();
				}
				else
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (isDesign1Enabled && gifAvailable) 
			{
				loadingDialog.dismiss();
			}
			else 
			{
				if (progressDialog != null) 
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			currentTask = null;
		}
	}

	@SuppressLint("StaticFieldLeak")
	private final class OloAccessTokenTask extends AsyncTask<Void, Void, Object>
	{
		private String accessToken;
		private String templateCode;
		private String clientId;
		private String clientSecret;
		private String redirectUri;
		boolean goHomeAfterLogin;
		public OloAccessTokenTask(String clientId, String clientSecret, boolean goHomeAfterLogin)
		{
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			// The redirect URI is read when the task is constructed, on the thread that creates
			// it.
			this.redirectUri = getResources().getString(R.string.olo_redirect_uri);
			this.goHomeAfterLogin = goHomeAfterLogin;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if (!AppUtil.isConnected(SignUpWithFacebookActivityDesign1.this)) 
			{
				AppUtil.notConnectedToast(SignUpWithFacebookActivityDesign1.this);
				cancel(true);
			} 
			else 
			{
				String serverKey = PreferenceManager.getDefaultSharedPreferences(SignUpWithFacebookActivityDesign1.this).getString(
				 "server_key", getString(R.string.server_selection_default));
				String[] groupCodes = getResources().getStringArray(R.array.card_template_code);
				String[] serverValue = getResources().getStringArray(R.array.server_url);
				if (serverKey.equals(serverValue[0])) 
				{
					templateCode = groupCodes[0];
				} 
				else if (serverKey.equals(serverValue[1])) 
				{
					templateCode = groupCodes[1];
				} 
				else if (serverKey.equals(serverValue[2])) 
				{
					templateCode = groupCodes[2];
				} 
			}
		}

		private Object fetchOloAccessToken() 
		{
			try 
			{
				accessToken = AppUtil.sPxAPI.oloSSOAccessToken(SignUpWithFacebookActivityDesign1.this, clientId, clientSecret, redirectUri, templateCode);
			} 
			catch (PxException e) 
			{
				return e;
			} 
			catch (Exception ex) 
			{
				return ex;
			}

			return accessToken;
		}

		@Override
		protected Object doInBackground(Void[] params)
		{
			return fetchOloAccessToken();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (isDesign1Enabled && gifAvailable) 
			{
				loadingDialog.dismiss();
			}
            else 
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
            }
			currentTask = null;
			// On error the message is shown, and no navigation happens.
			if (result instanceof Exception)
			{
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, ((Exception) result).getMessage(), false);
				return;
			}
			// The token is stored and sent as the X-Olo-ExternalToken header when olo_loggedin_url
			// loads, in whatever webView holds at this point.
			if (accessToken != null)
			{
				AppUtil.updateOloAccessToken(SignUpWithFacebookActivityDesign1.this, accessToken);
				Map<String, String> extraHeaders = new HashMap<>();
				extraHeaders.put("X-Olo-ExternalToken", accessToken);
				webView.loadUrl(getResources().getString(R.string.olo_loggedin_url), extraHeaders);
			}

			// With goHomeAfterLogin true, as RegisterTask passes, a user who was not signed in
			// before registration goes to the welcome screen and this activity finishes. With
			// false, as SignInTask passes, the home or balance screen always opens. A null token
			// skips only the page load.
			if (goHomeAfterLogin)
			{
			   if (!isSignedIn) 
				{
					Intent welcomeActivity = new Intent(SignUpWithFacebookActivityDesign1.this, Welcome.class);
					startActivity(welcomeActivity);
					finish();
				} 
				else 
				{
					if (getResources().getBoolean(R.bool.is_home_screen_enabled))
					{
						Intent inI = new Intent(getPackageName() + ".HomeActivity");
						inI.putExtra("IsNeedToClearAdapterObject", true);
						inI.putExtra("clearStoreInfoCountDown", true);
						startActivity(inI);
					}
					else
					{
						startActivity(new Intent(SignUpWithFacebookActivityDesign1.this, Balance.class));
					}
				}
			}
			else
			{
				if (getResources().getBoolean(R.bool.is_home_screen_enabled)) 
				{
					Intent inI = new Intent(getPackageName() + ".HomeActivity");
					inI.putExtra("IsNeedToClearAdapterObject", true);
					inI.putExtra("clearStoreInfoCountDown", true);
					startActivity(inI);
				}
				else 
				{
					startActivity(new Intent(SignUpWithFacebookActivityDesign1.this, Balance.class));
				}
			}
		}    

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (isDesign1Enabled && gifAvailable) 
			{
				loadingDialog.dismiss();
			}
            else 
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
            }
			currentTask = null;
		}

	}

	/**
	 * Runs once per third-party client: it requests a grant, puts the grant into that client's URL
	 * in place of XXX, loads the page in a WebView that is not added to any layout, and records it
	 * with the shared handler under the client id and the original URL.
	 */
	@SuppressLint("StaticFieldLeak")
	private final class SsoAuthGrantTask extends AsyncTask<Void, Void, Object>
	{
		JSONObject authGrant = null;
		String clientId;
		String clientSecret;
		String loggedInUrl;

		SsoAuthGrantTask(String clientId, String clientSecret, String loggedInUrl)
		{
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.loggedInUrl = loggedInUrl;
		}

        private Object fetchAuthGrant() 
		{
            try 
			{
                authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
            } 
			catch (Resources.NotFoundException e) 
			{
                e.printStackTrace();
            } 
			catch (PxException e) 
			{
                return e;
            } 
			catch (Exception e) 
			{
                e.printStackTrace();
            }
            return authGrant;
        }

		@Override
		protected Object doInBackground(Void[] params) 
		{
            return fetchAuthGrant();
        }

		@Override
		protected void onPostExecute(Object result) 
		{
            super.onPostExecute(result);
			currentTask = null;
			if (isDesign1Enabled && gifAvailable) 
			{
				loadingDialog.dismiss();
			}
			else 
			{
				if (progressDialog != null) 
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			// A PxException shows its message; authGrant is then null, so nothing is loaded.
			if (result instanceof PxException) 
			{
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, ((PxException) result).getMessage(), false);
            }

			if (authGrant != null && getResources().getBoolean(R.bool.is_third_party_sso_enabled)) 
			{
				PxDatabase pxDb = new PxDatabase(getApplicationContext());
				pxDb.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
				// The key is looked up with the URL before substitution, because loggedInUrl is
				// overwritten below.
				MultiThirdPartyKey mtpk = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl(loggedInUrl);
				String clientOriginalUrl = null;
				if (loggedInUrl != null && authGrant != null)
				{
					try 
					{
						clientOriginalUrl = loggedInUrl;
						// Example: login?g=XXX with grant abc becomes login?g=abc. A grant without
						// authorizationGrant logs the JSONException and leaves the URL unchanged.
						loggedInUrl = loggedInUrl.replaceAll("(?i)XXX", authGrant.getString("authorizationGrant"));
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				if (mtpk != null) 
				{
					MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(mtpk, loggedInUrl);
				}

				// Each client gets its own WebView with JavaScript and DOM storage on, and
				// WebViewController keeps redirects inside it.
				WebView webView = new WebView(getApplicationContext());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDomStorageEnabled(true);
				SignUpWithFacebookActivityDesign1.WebViewController webViewController = new SignUpWithFacebookActivityDesign1.WebViewController();
				webView.setWebViewClient(webViewController);
				webView.loadUrl(loggedInUrl);
				// The handler keeps the WebView under the client id and the URL as it was before
				// substitution.
				MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(clientId, clientOriginalUrl, webView);
            }
        }

		@Override
		protected void onPreExecute() 
		{
            super.onPreExecute();
			if (!AppUtil.isConnected(SignUpWithFacebookActivityDesign1.this)) 
			{
				AppUtil.showToast(SignUpWithFacebookActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } 
			else 
			{
				if(isDesign1Enabled && gifAvailable)
				{
					loadingDialog.show();
				}
				else
				{
	                if (progressDialog == null) 
					{
						progressDialog = AppUtil.showProgressDialog(SignUpWithFacebookActivityDesign1.this, R.string.loading_title_label,
								R.string.loading_title_label, this);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}
				}
            }
		}

		@Override
		protected void onCancelled()
		{
            super.onCancelled();
			currentTask = null;
        }

	}

	/**
	 * Creates a fresh WebView on the application context, with JavaScript and DOM storage on, and
	 * replaces the previous one.
	 */
	static void initWebView(final SignUpWithFacebookActivityDesign1 instance)
	{
		instance.webView = new WebView(instance.getApplicationContext());
		instance.webView.getSettings().setJavaScriptEnabled(true);
		instance.webView.getSettings().setDomStorageEnabled(true);
		// pendingWebLoad is reset here. If it is true when a page finishes, that page is loaded
		// once more and the flag is cleared, so the reload does not repeat.
		instance.pendingWebLoad = false;
		instance.webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
                if (instance.pendingWebLoad)
				{
                    instance.pendingWebLoad = false;
					instance.webView.loadUrl(url);
                }
            }
        });
	}
	
	final boolean isMobilePhoneValid() 
	{
		String number = mobilePhoneField.getText().toString();
        
        // Non-digits are removed before counting. With phoneDigits 8, "1234-5678" passes, while
        // "123-456" has 6 digits and shows mobilephone_too_short. Empty input passes. phoneDigits
        // must be non-null, because the comparison unboxes it.
        if (!TextUtils.isEmpty(number) && number.replaceAll("[^0-9]", "").length() != phoneDigits) 
		{
			mobilePhoneLabel.setText(getResources().getString(R.string.mobilephone_too_short));
			mobilePhoneLabel.setVisibility(View.VISIBLE);
			mobilePhoneField.setBackgroundResource(R.drawable.input_field_error_bg_design1);
			mobilePhoneField.setTextColor(getResources().getColor(R.color.high_contrast_color));
			mobilePhoneField.setTypeface(secondaryTypeface);
            return false;
        }
        return true;
    }
	
	final boolean isPhoneValid() 
	{
        String number = phoneField.getText().toString();
        // Uses the same digit rule as the mobile check; on failure it also keeps the input
        // focusable with a visible cursor.
        if (!TextUtils.isEmpty(number) && number.replaceAll("[^0-9]", "").length() != phoneDigits)
		{
			phoneLabel.setText(getResources().getString(R.string.phonenumber_too_short));
			phoneLabel.setVisibility(View.VISIBLE);
			phoneField.setFocusable(true);
			phoneField.setCursorVisible(true);
			phoneField.setBackgroundResource(R.drawable.input_field_error_bg_design1);
			phoneField.setTextColor(getResources().getColor(R.color.high_contrast_color));
			phoneField.setTypeface(secondaryTypeface);
            return false;
        }
        return true;
    }

}
