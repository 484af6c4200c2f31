/*
 * Runs the screen where a guest enters a printed card number and registration code, and optionally
 * a username and password, to sign in or to attach a card to an account that is already signed in.
 * The sign-in button builds GuestAuthenticationFields and starts SignInTask. Its onPostExecute
 * parses the account status and reports errors. On success it either sends an unregistered guest
 * to enrollment, or saves the identity, starts the configured SSO, third-party grant and OLO grant
 * tasks, and navigates home or to the balance screen. All tasks share the global AppUtil.sPxAPI
 * client and the currentTask field, which cancel paths clear and onSaveInstanceState uses to rerun
 * an in-flight sign-in. Grant results become URLs loaded into WebViews built from the application
 * context, whose page-finish handlers close the shared loading dialog.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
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
import com.jalvivio.client.android.database.PxDatabase;
import com.popdeem.sdk.core.PopdeemSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the setJavaScriptEnabled calls made on the WebViews that the
 * sign-in and grant tasks build.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AddCard extends DrawerActivity {
	/**
	 * The username and password inputs. SignInTask reads both: in onPreExecute to decide whether
	 * credentials were entered, and in onPostExecute to choose an error message.
	 */
	EditText usernameEdit;
	EditText passwordEdit;
	EditText printedCardNumberEdit;
	Button resetButton;
	/**
	 * Set in onCreate from AppUtil.sPxAPI, and false while no API client exists. It decides which
	 * required-field rule the sign-in button applies and which header and fields are shown.
	 */
	Boolean signedIn;
	private boolean pendingFlag = false;
	private DatePickerHelper dateOfBirthPicker;
	private DatePickerHelper anniversaryDatePicker;
	private CheckBoxHelper optInHelper;

	/**
	 * Both design flags are read from resources in onCreate. isDesign1Layout comes from the same
	 * is_design1_enabled boolean as isDesign1Enabled, so the two always hold the same value.
	 */
	private boolean isSignInRefreshEnabled;
	private boolean isDesign1Layout;

	/**
	 * When this and isDesign1Enabled are both true, validSelectionDialog replaces every
	 * ProgressDialog as the loading indicator. Every show and dismiss in the tasks and page
	 * handlers branches on this pair.
	 */
	boolean isGifAvailable;
	boolean isDesign1Enabled;
	Dialog validSelectionDialog;
	/**
	 * The one task the activity tracks so it can cancel it or save it on recreation. Starting a
	 * new task overwrites it, and each task clears it in onCancelled or onPostExecute.
	 */
	AsyncTask<?, ?, ?> currentTask;
	/**
	 * The loading dialog shared by AuthGrantTask, OloAccessTokenTask, ThirdPartyGrantTask and the
	 * WebView page handlers. Each creates it only when it is null and nulls it on dismiss, so
	 * overlapping tasks reuse one dialog.
	 */
	ProgressDialog progressDialog2;

	/**
	 * Reassigned by SignInTask on success. AuthGrantTask and OloAccessTokenTask later load their
	 * URLs into whichever instance was assigned last.
	 */
	WebView webView;
	Bundle webBundle;
	/**
	 * One-shot guard shared by both page-finish handlers. Only the first finished page schedules
	 * the dialog dismissal, so redirects that finish more pages do not queue extra runnables.
	 */
	boolean webPageLoaded = false;
	

	/**
	 * Does nothing when no view has focus; otherwise it uses the focused view's window token to
	 * close the keyboard. SignInTask calls it before showing any result.
	 */
	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		// In the signed-in-menu layout, except the design1 one, going back opens SignIn before
		// this activity finishes.
		if (isSignedInMenuEnabled && !isDesign1Layout) {
			Intent sigin = new Intent(this, SignIn.class);
			startActivity(sigin);
		}

		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a finished
		// sign-in cannot navigate away after the user has left.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Locks the screen to portrait on every configuration change, so rotation never reaches
		// the save-and-restore path through this callback.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The form is inflated without a parent and inserted at index 0 of the inherited
		// frameLayout, so it sits below any views the drawer base added there.
		View view = inflater.inflate(R.layout.add_card, null, false);
		frameLayout.addView(view, 0);

		usernameEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);
		
		// Only the hint changes here; the field's id stays username, so the value is still sent
		// through setUsername.
		if (getResources().getBoolean(R.bool.is_email_as_username_enabled)) {
			usernameEdit.setHint(getResources().getString(R.string.email_address_label));
		}

		isGifAvailable = AppUtil.isGifAvaialble(this);
		isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
		validSelectionDialog = AppUtil.showValidSelectionDialog(this);
		TextView sectionTitleView = (TextView) findViewById(R.id.add_card_section_title);

		// A missing API client counts as signed out rather than failing. This value is recomputed
		// with the same rule further down.
		signedIn = (AppUtil.sPxAPI == null) ? false : AppUtil.sPxAPI
				.isSignedIn();

		isSignInRefreshEnabled = getResources().getBoolean(
				R.bool.is_Signin_refresh_enabled);
		// Read from the same resource as isDesign1Enabled above.
		isDesign1Layout = getResources().getBoolean(R.bool.is_design1_enabled);

		// Add default item to spinners
		AppUtil.addDummyFirstEntryToSpinner(this, R.id.salutation,
				R.string.salutation_label, R.array.salutation_array);
		AppUtil.addDummyFirstEntryToSpinner(this, R.id.stateProvince,
				R.string.stateProvince_label, R.array.stateProvince_array);
		AppUtil.addDummyFirstEntryToSpinner(this, R.id.password_hint_question,
				R.string.passwordHintQuestion_label,
				R.array.passwordHintQuestion_array);
		AppUtil.addDummyFirstEntryToSpinner(this, R.id.country,
				R.string.country_label, R.array.country_array);

		// Date fields
		dateOfBirthPicker = new DatePickerHelper(this, R.id.date_of_birth_edittext);
		anniversaryDatePicker = new DatePickerHelper(this, R.id.anniversaryDate);

		// Checkbox fields
		optInHelper = new CheckBoxHelper(this, R.id.optIn);

		// Hide additional fields
		AppUtil.displayFields(this, R.string.add_card_default_fields, false);

		// Add listener to editTextViews
		((EditText) findViewById(R.id.phone)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		((EditText) findViewById(R.id.fax)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		((EditText) findViewById(R.id.mobile_phone)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		// Kept as fields because the click listeners and SignInTask read the card number and reset
		// button after onCreate returns.
		printedCardNumberEdit = (EditText)findViewById(R.id.printedCardNumber);
		resetButton = (Button)findViewById(R.id.reset_btn);

		// Only a signed-in user gets the switch-card title and the username, password and reset
		// controls made visible here.
		if (signedIn) {
			sectionTitleView
					.setText(R.string.add_card_section_title_initial_switch);
			usernameEdit.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.VISIBLE);
			resetButton.setVisibility(View.VISIBLE);
		}

		if (!signedIn) {
			// The bottom-bar tab is set up only for guests who are not signed in.
			if (getResources().getBoolean(R.bool.is_bottombar_button_enabled)) {
				AppUtil.tab_UI(this, "2", R.id.add_card);
			}
		}
		// Cancels any running task before leaving for server selection, because a server change
		// alters the template code that the tasks read in onPreExecute.
		serverButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentTask != null) {
					currentTask.cancel(true);
					currentTask = null;
				}
				Intent intent = new Intent(AddCard.this,
						ServerSelectionActivity.class);
				startActivity(intent);
			}
		});

		// The server selector is shown only in debug builds.
		if (BaseAndroidApp.isDebugBuild) {
			serverButton.setVisibility(View.VISIBLE);
		} else {
			serverButton.setVisibility(View.GONE);
		}
		
		Button signinButton = (Button) findViewById(R.id.signin_btn);
		signinButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Username and password are copied only when the username is non-blank, so a
				// password typed alone is not sent. The card number and registration code are
				// always copied, even when empty.
				GuestAuthenticationFields fields = new GuestAuthenticationFields();

				if(usernameEdit.getText().toString().trim().length()>0){
					fields.setUsername(AppUtil.getEditTextValue(AddCard.this,
							R.id.username));
					fields.setPassword(AppUtil.getEditTextValue(AddCard.this,
							R.id.password));

				}
				
				fields.setPrintedCardNumber(AppUtil.getEditTextValue(AddCard.this,
						R.id.printedCardNumber));
				fields.setRegistrationCode(AppUtil.getEditTextValue(AddCard.this,
						R.id.registrationCode));
				

				// Signed in: a card number alone is enough. Without one, both username and
				// password are required. Example: card number empty, username "a", password empty
				// → the more-fields toast appears and no task starts.
				if (signedIn) { // already signed in. Adds new card to account.
					
					if(printedCardNumberEdit.getText().toString().trim().length() > 0)	{
						
						currentTask = new SignInTask(fields).execute();
						
					}else {
						
						if(usernameEdit.getText().toString().trim().length() == 0 || passwordEdit.getText().toString().trim().length() == 0) {
							AppUtil.showToast(AddCard.this,
									getString(R.string.more_auth_fields_required), false);
							return;
						} else {
							currentTask = new SignInTask(fields).execute();
						}
						
					}

				} else { // not signed in. Do full sign in.
					
					// Not signed in: the card number is mandatory, and username and password only
					// add to it.
					if (printedCardNumberEdit.getText().toString().trim().length() > 0) {
						
						currentTask = new SignInTask(fields).execute();
						
					} else {
						AppUtil.showToast(AddCard.this,getString(R.string.valid_edit_text_required), false);
						return;
					}
					
				}
			}
		});

		resetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the running task, then opens the design1 forgot-password screen or
				// ResetPassword, prefilled with the current username and card number under the
				// extras "username" and "cardnumber".
				if (currentTask != null) {
					currentTask.cancel(true);
					currentTask = null;
				}
				EditText usernameView = (EditText)findViewById(R.id.username);
				Intent intent = new Intent(AddCard.this, 
						(getResources().getBoolean(R.bool.is_design1_enabled)
								? ForgotPasswordActivityDesign1.class : ResetPassword.class));
				intent.putExtra("username",usernameView.getText().toString());
				intent.putExtra("cardnumber",printedCardNumberEdit.getText().toString());
				startActivity(intent);
			}
		});

		// Set up corresponding listeners
		((Button) findViewById(R.id.date_of_birth_btn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each date button first cancels any running task, then asks the activity
						// to show a managed dialog. onCreateDialog builds that dialog the first
						// time each id is shown.
						if (currentTask != null) {
							currentTask.cancel(true);
							currentTask = null;
						}
						showDialog(R.id.date_of_birth_btn);
					}
				});

		((Button) findViewById(R.id.anniversay_date_btn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentTask != null) {
							currentTask.cancel(true);
							currentTask = null;
						}
						// The anniversary button passes the anniversaryDate field id, not its own
						// button id, and onCreateDialog matches on that id.
						showDialog(R.id.anniversaryDate);
					}
				});

		// Keep the default typeface on the masked password field
		EditText editText = (EditText) findViewById(R.id.password);
		editText.setTypeface(Typeface.DEFAULT);
		editText.setTransformationMethod(new PasswordTransformationMethod());
		
		Button myBtn = (Button) findViewById(R.id.signin_btn);
		Button btn2 = (Button) findViewById(R.id.reset_btn);
		Drawable myDrawable = null;
		Drawable btn2Drawable = null;
		Resources res = getResources();
		Boolean isImgAvailabe = true;
		
		
		// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) throws
		// NotFoundException. In that case both buttons keep their layout backgrounds.
		try {
			myDrawable = res.getDrawable(res.getIdentifier("generic_button_image", "drawable", getPackageName()));
			btn2Drawable = res.getDrawable(res.getIdentifier("generic_button_image","drawable",getPackageName()));
		} catch (NotFoundException e) {
			isImgAvailabe = false;
		}
		
		if (isImgAvailabe) {
			myBtn.setBackgroundDrawable(myDrawable);
			btn2.setBackgroundDrawable(btn2Drawable);
		}
		
		// The "sign_in" intent extra switches the title from the add-card label to the sign-in
		// label.
		if (getIntent().getBooleanExtra("sign_in",false)){
			
			titleTextView.setText(R.string.signin_button);
		} else {
			titleTextView.setText(getResources().getString(R.string.add_card_title));
		}

		boolean isOrderTakeOutEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
		signedIn = (null == AppUtil.sPxAPI || false == AppUtil.sPxAPI.isSignedIn()) ? false : true;

		// The title bar is hidden only when takeout ordering is enabled and the user is signed
		// out. The action bar is then made transparent instead.
		if (!isOrderTakeOutEnabled || signedIn) {
			titleBarLayout.setVisibility(View.VISIBLE);
		} else {
			titleBarLayout.setVisibility(View.GONE);
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
		}

		// Restores a sign-in interrupted by recreation. The saved API client replaces the global
		// one first, then the named task is rerun with the saved fields. Any other task name is
		// ignored.
		if (savedInstanceState != null && savedInstanceState.containsKey("task")) {
			String taskName = savedInstanceState.getString("task");
			GuestAuthenticationFields fields = (GuestAuthenticationFields) savedInstanceState.getSerializable("fields");
			JalvivioAPI jalvivioAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
			AppUtil.sPxAPI = jalvivioAPI;
			
			if (taskName.equals("SignInTask")) {
				currentTask = new SignInTask(jalvivioAPI, fields).execute();
			} else if (taskName.equals("SSOLoginTask")) {
				currentTask = new SsoSignInTask(jalvivioAPI, fields).execute();
			}
			
		}
		// Makes sure a client exists for later tasks when nothing was restored or the saved client
		// was null.
		if(AppUtil.sPxAPI == null) {
			AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Maps dialog ids to pickers. The date-of-birth field or button id selects
		// dateOfBirthPicker and passes false; the anniversaryDate id selects anniversaryDatePicker
		// and passes true. Any other id returns null, so no dialog is shown.
		DatePickerHelper picker = null;
		boolean isDateOfBorth = true;
		if (id == R.id.date_of_birth_edittext || id == R.id.date_of_birth_btn) {
			picker = dateOfBirthPicker;
			isDateOfBorth = false;
		}
		if (id == R.id.anniversaryDate) {
			picker = anniversaryDatePicker;
		}

		if (picker != null) {
			return picker.makeDatePickerDialog(this, isDateOfBorth);
		}
		return null;
	}
	
	@Override
	protected void onResume() {
		// Resets the inherited currentPosition to -1 before the base class resumes.
		currentPosition = -1;
		super.onResume();
	}

	/**
	 * Client for the WebViews built by ThirdPartyGrantTask. The page callbacks only call the base
	 * class.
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
	 * Performs the sign-in call off the UI thread. It returns either the call's result, cast to
	 * AccountInformation on success, or the thrown exception, and onPostExecute branches on which
	 * one it got.
	 */
	final class SignInTask extends AsyncTask<Void, Void, Object> {
		private final GuestAuthenticationFields fields;
		private ProgressDialog progressDialog;
		private String templateCode;
		/**
		 * Computed in onPreExecute on the UI thread. AsyncTask runs onPreExecute before
		 * doInBackground, so it is set before it is read.
		 */
		private boolean credentialsEntered;

		/**
		 * Creates the shared API client if none exists yet, so doInBackground never sees it null.
		 */
		public SignInTask(GuestAuthenticationFields fields) {
			this.fields = fields;
			if (AppUtil.sPxAPI == null) {
				AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(AddCard.this);
			}
		}

		/**
		 * Used on restore. It replaces the global client with the deserialized one.
		 */
		public SignInTask(JalvivioAPI pxContext, GuestAuthenticationFields fields) {
			this.fields = fields;
			AppUtil.sPxAPI = pxContext;
		}

		@Override
		protected Object doInBackground(Void... params) {

			Object result = null;

			try {
				if (!isCancelled()) {
					boolean signInCompleted;
					
					// The fourth signIn argument is true only when isOloEnabled is set and both
					// username and password were entered; in every other case it is false.
					if (isOloEnabled) {
						if(credentialsEntered) {
							signInCompleted = true;
						} else {
							signInCompleted = false;
						}
						result =AppUtil.sPxAPI.signIn(AddCard.this, this.templateCode,this.fields,signInCompleted);
					} else {
						result =AppUtil.sPxAPI.signIn(AddCard.this, this.templateCode,this.fields,false);
					}
				}
			} catch (Exception ex) {
				// Any failure becomes the result object, so onPostExecute handles errors on the UI
				// thread instead of the task crashing.
				result = ex;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

			currentTask = null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			hideSoftKeyboard();

			// Closes whichever loading indicator onPreExecute showed, before any toast or
			// navigation.
			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			
			String status = "";
			
			// Parses the status string by splitting it on commas and colons and stripping quotes.
			// Example: "r":"INVALID_STATUS","s":"SUSPENDED" → resultReason INVALID_STATUS, and the
			// second pair gives status SUSPENDED. For SUCCESS, the third comma-separated pair
			// supplies the status. A null or empty string leaves status empty.
			String accountStatusString =  AppUtil.sPxAPI.returnAccountStatus();
			
			if(accountStatusString!=null && !accountStatusString.isEmpty()){
			
				String []array = accountStatusString.split(",");
				String []innerArray = array[0].split(":");
				
				String resultReason=innerArray[1].toString().replace("\"", "");
				
				if(resultReason.toUpperCase().equals("INVALID_STATUS")){
					String []file = accountStatusString.split(",");
					String []resultReasonDetails =file[1].split(":");
					status =resultReasonDetails[1].toString().replace("\"", "");
					
				} else if(resultReason.toUpperCase().equals("SUCCESS"))
					status = array[2].split(":")[1].toString().replace("\"", "");
			}
			
			// Methods whose required fields include username only set addCard and are skipped. The
			// required fields of every other method are revealed. Example: methods
			// {username,password} and {registrationCode} → the registrationCode field is shown and
			// the already-registered toast appears.
			if (result instanceof PxInsufficientAuthInfoException) {
				boolean addCard = false;
				List<AuthenticationMethod> list = ((PxInsufficientAuthInfoException) result)
						.getAuthenticationMethods();
				if (list != null) {
					for (AuthenticationMethod method : list) {
						if (method.getRequiredFields().contains("username")) {
							addCard = true;
							continue;
                                                }
						AppUtil.displayFields(AddCard.this,
								method.getRequiredFields());
					}
				}

				String message = (addCard) ? getString(R.string.already_registered_card)
						: getString(R.string.more_auth_fields_required);
				AppUtil.showToast(AddCard.this, message, false);
			} else if (result instanceof PxInvalidInputsException) {
				AppUtil.showToast(AddCard.this,
						getString(R.string.invalid_user_input), false);
			} else if (result instanceof Exception) {
				String message = null;
				if(status != ""){
					if(status.toUpperCase().equals("TERMINATED")){
						message ="Your account has been terminated";
						AppUtil.showToast(AddCard.this, message, false);
					} else if(status.toUpperCase().equals("SUSPENDED")){
						message ="Your account has been suspended";
						AppUtil.showToast(AddCard.this, message, false);
					}else{
						message = ((Exception) result).getMessage();
						AppUtil.showToast(AddCard.this, AppUtil.mapError(AddCard.this, message), false);
					}
				}  else if((usernameEdit.getText().toString().length() > 0 && passwordEdit.getText().toString().length() == 0)||
							((usernameEdit.getText().toString().length() == 0 && passwordEdit.getText().toString().length() > 0)||
							(usernameEdit.getText().toString().length() > 0 && passwordEdit.getText().toString().length() > 0))){
					
					AppUtil.showToast(AddCard.this, getString(R.string.invalid_user_input), false);
			
				}else{

					message = "No matching guest found";
					AppUtil.showToast(AddCard.this, message, false);
				}
			} else {
				
				// A terminated or suspended status is toasted on success too, but does not stop
				// the flow below.
				if(status != ""){
					if(status.toUpperCase().equals("TERMINATED")){
						
						AppUtil.showToast(AddCard.this, "Your account has been terminated", false);
					} else if(status.toUpperCase().equals("SUSPENDED")){
						
						AppUtil.showToast(AddCard.this, "Your account has been suspended", false);
					}
				}
				
				// Reaching this branch means the result was not an exception, so it is treated as
				// AccountInformation.
				AccountInformation accountInfo = (AccountInformation) result;
				// A fresh WebView and bundle for this sign-in. The registered branch below may
				// replace the WebView with a configured one.
				webView = new WebView(getApplicationContext());
				webBundle = new Bundle();
				
				Resources resource = getResources();
				
				//For third party SSO
				if (resource.getBoolean(R.bool.is_third_party_sso_enabled)
						&& getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled)) {
					// The first pass marks each deduplicated, non-null model as PROGRESS, using
					// its logged-in URL or, if that is empty, its non-logged URL. The second pass
					// starts one grant task per entry of the same deduplicated list, using
					// the same URL.
					List<MultiThirdPartySSOModel> multiThirdPartySSOModels = MultiThirdPartApiDataHandler.GetInstance()
                            .getMultiThirdPartySSOModelsRemoveDeplicateAndNull();
                    
                    if (!multiThirdPartySSOModels.isEmpty()) {
                        for (MultiThirdPartySSOModel model : multiThirdPartySSOModels) {
                            String currentUrl = (!TextUtils.isEmpty(model.getLoggedUrl())) ? model.getLoggedUrl() : model.getNonLoggedUrl();
                            MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(model.getClientId(), model.getClientSecret(), currentUrl, MultiThirdPartApiStatus.PROGRESS);
                        }
                        for (MultiThirdPartySSOModel model :  MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                            // Each grant task gets the same URL that putMultiThirdPartyApi just
                            // stored, which is what ThirdPartyGrantTask later uses to look up its
                            // key.
                            new ThirdPartyGrantTask(model.getClientId(), model.getClientSecret(), !TextUtils.isEmpty(model.getLoggedUrl()) ? model.getLoggedUrl() : model.getNonLoggedUrl()).execute();
                        }
                    }
				}
				
				//For OLO configuration
				boolean oloTaskNavigates = false;
				// The OLO grant starts only when the OLO settings validate. With isOloEnabled set
				// it also requires a registered account; without it, it starts unconditionally.
				if(resource.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(AddCard.this, false, 
						getResources().getBoolean(R.bool.is_olo_configuration_enabled),
						getResources().getString(R.string.olo_loggedin_url),
						getResources().getString(R.string.olo_non_loggedin_url),
						getResources().getString(R.string.olo_redirect_uri),
						getResources().getString(R.string.olo_sso_client_id))) {

					if (isOloEnabled) {
						if (accountInfo.isRegistered()) {
							currentTask = new AuthGrantTask(getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret)).execute();
						}
					} else {
						currentTask = new AuthGrantTask(getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret)).execute();
					}
					// When third-party SSO is off, AuthGrantTask chains to OloAccessTokenTask,
					// which does the navigation itself, so the navigation below is skipped.
					oloTaskNavigates = !resource.getBoolean(R.bool.is_third_party_sso_enabled);
				}
				
				//For SSO
				if (resource.getBoolean(R.bool.is_sso_configured))
					currentTask = new SsoSignInTask(AppUtil.sPxAPI, this.fields).execute();

				// Unregistered account. With both refresh and design1 enabled it opens
				// SignUpActivity and finishes. With only one enabled it opens SignUpActivity
				// (refresh) or SignUpActivityDesign1 and keeps this screen. With neither it opens
				// Enroll.
				if (!accountInfo.isRegistered()) {
					if (isSignInRefreshEnabled && isDesign1Layout) {
						isEnroll = true;
						Intent enroll = new Intent(AddCard.this, SignUpActivity.class);
						enroll.putExtra("Add card", true);
						startActivity(enroll);
						finish();
					} else if(isSignInRefreshEnabled || isDesign1Layout) {
						isEnroll = true;
						Intent enroll = new Intent(AddCard.this,
								isSignInRefreshEnabled ? SignUpActivity.class : SignUpActivityDesign1.class);
						enroll.putExtra("Add card", true);
						startActivity(enroll);
					} else {
						Intent enroll = new Intent(AddCard.this, Enroll.class);
						enroll.putExtra("from_add_card", true);
						startActivity(enroll);
					}
				} else {
					
					// When enabled, sets the logged-out preference flag, then logs out of the
					// rewards SDK so the newly signed-in account starts fresh there.
					if(getResources().getBoolean(R.bool.popdeem_enable)){
						
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AddCard.this);
						
						preferences.edit().putBoolean("Popdeem_LoggedOut", true).apply();
						
						PopdeemSDK.logout(AddCard.this);
					}
					
					// Clears the previously stored card numbers and corporate check-in value for
					// the new identity.
					AppUtil.saveStringToPrefs(AddCard.this, "loc_printed_card_number",null);
					AppUtil.saveStringToPrefs(AddCard.this, "printed_card_number",null);
					AppUtil.saveStringToPrefs(AddCard.this, "corporate_checkin",null);

					
					//For third party SSO
					if (resource.getBoolean(R.bool.is_third_party_sso_enabled)) {
						// Create the WebView object and set Javascript to true
						webView = new WebView(getApplicationContext());
						webView.getSettings().setJavaScriptEnabled(true);
						webView.getSettings().setDomStorageEnabled(true);
						
						webPageLoaded = false;
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, final String url) {
								super.onPageFinished(view, url);
								
								if (!webPageLoaded) {
									webPageLoaded = true;
									// Dismiss the progress dialog 2.5 seconds
									// after the page finishes loading
									Handler handler = new Handler();
									// The runnable uses the URL of the finished page to find the
									// third-party key, so only a page whose URL matches a stored
									// entry is marked SUCCESS.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (isDesign1Enabled && isGifAvailable) {
												validSelectionDialog.dismiss();
											} else {
												if (progressDialog2 != null) {
													progressDialog2.dismiss();
													progressDialog2 = null;
												}
											}
											
											// Mark the matching third-party entry as successful
											MultiThirdPartyKey key = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);
											if (key != null) {
												MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(key, MultiThirdPartApiStatus.SUCCESS, webBundle);
											}
										}
									}, 2500);
								}
							}

							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								super.onPageStarted(view, url, favicon);
							}
						});
					}
					
					//For OLO configuration
					if (resource.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(AddCard.this, true,  
							getResources().getBoolean(R.bool.is_olo_configuration_enabled),
							getResources().getString(R.string.olo_loggedin_url),
							getResources().getString(R.string.olo_non_loggedin_url),
							getResources().getString(R.string.olo_redirect_uri),
							getResources().getString(R.string.olo_sso_client_id))) {
						// Create the WebView object and set Javascript to true
						webView = new WebView(getApplicationContext());
						webView.getSettings().setJavaScriptEnabled(true);
						webView.getSettings().setDomStorageEnabled(true);
						
						webPageLoaded = false;
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, final String url) {
								super.onPageFinished(view, url);
								
								if (!webPageLoaded) {
									webPageLoaded = true;
									// Dismiss the progress dialog 2.5 seconds
									// after the page finishes loading
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (isDesign1Enabled && isGifAvailable) {
												validSelectionDialog.dismiss();
											} else {
												if (progressDialog2 != null) {
													progressDialog2.dismiss();
													progressDialog2 = null;
												}
											}
											
											// Mark the matching third-party entry as successful
											MultiThirdPartyKey key = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);
											if (key != null) {
												MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(key, MultiThirdPartApiStatus.SUCCESS, webBundle);
											}
										}
									}, 2500);
								}
							}

							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								super.onPageStarted(view, url, favicon);
							}
						});
					}
					
					// Saves the signed-in account as the current identity, then as the default
					// one, before leaving the screen.
					isEnroll = false;
					AppUtil.sPxAPI.updateIdentity(AddCard.this, accountInfo);
					AppUtil.sPxAPI.updateDefaultIdentity(AddCard.this);

					// When AuthGrantTask was started without third-party SSO, navigation to home or
					// balance is done by OloAccessTokenTask.onPostExecute instead.
					if (!oloTaskNavigates) {
						if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
							
							if (getResources().getBoolean(R.bool.is_design1_enabled)) {
								AppUtil.saveStringToPrefs(AddCard.this, "userFirstName","");
								Intent intent = new Intent(getPackageName()
										+ ".HomeActivity");
								intent.putExtra("IsNeedToClearAdapterObject",
										true);
								intent.putExtra("clearStoreInfoCountDown", true);
								startActivity(intent);

							} else {
					            startActivity(new Intent(AddCard.this, Home.class));
							}
						} else {
			                startActivity(new Intent(AddCard.this, Balance.class));
						}
		                AppUtil.saveBoolToPrefs(AddCard.this, "fcmRegister", false);
					}
				}
			}
			// Clears currentTask only if no follow-up task replaced it above, so a running grant
			// or SSO task stays cancellable and savable.
			if (currentTask == this) {
				currentTask = null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Both fields must be non-blank after trimming; this feeds the fourth signIn argument
			// in doInBackground.
			credentialsEntered = usernameEdit.getText().toString().trim().length() > 0
					&& passwordEdit.getText().toString().trim().length() > 0;

			// With no connection the task cancels itself before any dialog is shown; onCancelled
			// then runs instead of onPostExecute.
			if (!AppUtil.isConnected(AddCard.this)) {
				AppUtil.showToast(
						AddCard.this,
						getResources().getString(R.string.not_connected), true);
				cancel(true);
				return;
			}
			
			// Matches the stored server key against the first three server_url entries in order
			// and takes the template code at the same index. Example: key equals server_url[1] →
			// card_template_code[1]. With no match, templateCode stays null.
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AddCard.this);
            String serverKey = sharedPref.getString("server_key", getString(R.string.server_selection_default));
            String[] card_template_code_array = getResources().getStringArray(R.array.card_template_code);
            String[] server_url_array = getResources().getStringArray(R.array.server_url);
            if (serverKey.equals(server_url_array[0])) {
                templateCode = card_template_code_array[0];
            } else if (serverKey.equals(server_url_array[1])) {
                templateCode = card_template_code_array[1];
            } else if (serverKey.equals(server_url_array[2])) {
                templateCode = card_template_code_array[2];
            }

			// The progress dialog cannot be cancelled by the user; only onPostExecute or
			// onCancelled closes it.
			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.show();
			} else {
				progressDialog = AppUtil.showProgressDialog(AddCard.this,
						R.string.loading_title_label,
						R.string.loading_title_label, this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
	}

	/**
	 * Raw AsyncTask that calls signInSSO with the SSO client id, secret and the scope string.
	 * doInBackground returns null in every case, and onPostExecute only clears currentTask.
	 */
	private final class SsoSignInTask extends AsyncTask {
		private ProgressDialog progressDialog;
		private final GuestAuthenticationFields fields;
		private String templateCode;

		/**
		 * The pxContext argument is not stored; the call goes through AppUtil.sPxAPI, which the
		 * restore path in onCreate sets before constructing this task.
		 */
		public SsoSignInTask(JalvivioAPI pxContext,
				GuestAuthenticationFields fields) {
			this.fields = fields;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				if (!isCancelled()) {
					AppUtil.sPxAPI.signInSSO(AddCard.this, this.templateCode,
							this.fields,
							AddCard.this.getString(R.string.sso_client_id),
							AddCard.this.getString(R.string.sso_client_secret),
							"account_read user_read");
				}
			} catch (Exception ex) {
				// Failures are swallowed here, so an SSO error produces no message on screen.
				ex.toString();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

			currentTask = null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			currentTask = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!AppUtil.isConnected(AddCard.this)) {
				AppUtil.showToast(
						AddCard.this,
						getResources().getString(R.string.not_connected), true);
				cancel(true);
				return;
			}

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AddCard.this);
            String serverKey = sharedPref.getString("server_key", getString(R.string.server_selection_default));
            String[] card_template_code_array = getResources().getStringArray(R.array.card_template_code);
            String[] server_url_array = getResources().getStringArray(R.array.server_url);
            if (serverKey.equals(server_url_array[0])) {
                templateCode = card_template_code_array[0];
            } else if (serverKey.equals(server_url_array[1])) {
                templateCode = card_template_code_array[1];
            } else if (serverKey.equals(server_url_array[2])) {
                templateCode = card_template_code_array[2];
            }
		}
	}

	/**
	 * Requests an auth grant using the given client id and secret. On success it either loads the
	 * third-party URL built from the stored refresh token into webView, or chains to
	 * OloAccessTokenTask.
	 */
	private final class AuthGrantTask extends AsyncTask<Void, Void, Object> {

		String clientId;
		String clientSecret;
		JSONObject grantResponse = null;

		AuthGrantTask(String id, String secret) {
			clientId = id;
			clientSecret = secret;
		}

		/**
		 * A PxException is returned so onPostExecute can show its message. Other exceptions are
		 * only printed, and the field grantResponse, null unless the request succeeded, is
		 * returned.
		 */
		private Object requestGrantQuietly() {
			try {
				Context context = getApplicationContext();
				grantResponse = AppUtil.sPxAPI.requestAuthGrant(context, clientId, clientSecret);
			} catch(NotFoundException e1) {
				e1.printStackTrace();
			} catch (PxException e) {
				return e;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return grantResponse;
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			return requestGrantQuietly();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if (progressDialog2 != null) {
					progressDialog2.dismiss();
					progressDialog2 = null;
				}
			}

			currentTask = null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			currentTask = null;
			// The PxException message is toasted. Because grantResponse is then null, the else
			// branch below closes the dialog.
			if (result instanceof PxException) {
				if (isDesign1Enabled && isGifAvailable) {
					validSelectionDialog.dismiss();
				} else {
					if (progressDialog2 != null) {
						progressDialog2.dismiss();
						progressDialog2 = null;
					}
				}

				AppUtil.showToast(AddCard.this,
						((PxException) result).getMessage(), false);
			}
			// The branch depends on the field grantResponse, not on the returned object.
			if (grantResponse != null) {
				if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
					PxDatabase pxdb = new PxDatabase(getApplicationContext());
			        String refreshKey = pxdb.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
					// With no stored token the page is not loaded; the dialog closes as on a cancel.
					if (refreshKey == null) {
						onCancelled();
						return;
					}
					// Replaces every case-insensitive XXX in the configured URL with the refresh
					// token. quoteReplacement makes any $ or \ in the token literal.
					String requestUrl = getResources().getString(R.string.third_party_sso_loggedin_url).replaceAll("(?i)XXX", Matcher.quoteReplacement(refreshKey));
					webView.loadUrl(requestUrl);
				} else {
					// Without third-party SSO the grant is followed by an OLO token request.
					// currentTask now points to it, so back still cancels the chain.
					currentTask = new OloAccessTokenTask(
							getResources().getString(R.string.olo_sso_client_id),
							getResources().getString(R.string.olo_sso_client_secret)).execute();
				}
			} else {
				if (isDesign1Enabled && isGifAvailable) {
					validSelectionDialog.dismiss();
				} else {
					if (progressDialog2 != null) {
						progressDialog2.dismiss();
						progressDialog2 = null;
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!AppUtil.isConnected(AddCard.this)) {
				AppUtil.showToast(
						AddCard.this,
						getResources().getString(R.string.not_connected), true);
				cancel(true);
				return;
			}

			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.show();
			} else {

				// Reuses an existing progressDialog2 instead of stacking a second dialog.
				if (progressDialog2 == null) {
					progressDialog2 = AppUtil
							.showProgressDialog(AddCard.this,
									R.string.loading_title_label,
									R.string.loading_title_label, this);
					progressDialog2.setCanceledOnTouchOutside(false);
					progressDialog2.setCancelable(false);
					progressDialog2.show();
				}
			}
		}
	}

	/**
	 * Exchanges the OLO client id and secret for an access token. On success it stores the token,
	 * loads the OLO page into webView with it as a header, and then navigates home or to the
	 * balance screen.
	 */
	private final class OloAccessTokenTask extends
			AsyncTask<Void, Void, Object> {

		private String clientId;
		private String clientSecret;
		private String redirectUri;
		private String cardTemplateCode;
		private String accessToken;

		public OloAccessTokenTask(String id, String secret) {
			this.clientId = id;
			this.clientSecret = secret;
			// The redirect URI is read when the task is built; the template code is chosen in
			// onPreExecute.
			this.redirectUri = getResources().getString(R.string.olo_redirect_uri);
		}

		@Override
		protected Object doInBackground(Void... params) {
			return fetchOloAccessToken();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if (progressDialog2 != null) {
					progressDialog2.dismiss();
					progressDialog2 = null;
				}
			}

			currentTask = null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if (progressDialog2 != null) {
					progressDialog2.dismiss();
					progressDialog2 = null;
				}
			}
			// A PxException ends here with a toast and no navigation. Any other outcome, including
			// a null token, still navigates below.
			currentTask = null;
			if (result instanceof PxException) {
				AppUtil.showToast(AddCard.this, ((PxException) result).getMessage(), false);
				return;
			}
			
			// With a token, it is saved and sent as the X-Olo-ExternalToken header when the
			// logged-in URL loads into webView.
			if (null != accessToken) {
				AppUtil.updateOloAccessToken(AddCard.this, accessToken);

				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("X-Olo-ExternalToken", accessToken);
				webView.loadUrl(getResources().getString(R.string.olo_loggedin_url), extraHeaders);
			}
			// With the home screen enabled, design1 launches home by the action packageName +
			// ".HomeActivity"; otherwise the Home class is started. With it disabled, Balance is
			// started.
			if (AddCard.this.getResources().getBoolean(R.bool.is_home_screen_enabled)) {
				if (getResources().getBoolean(R.bool.is_design1_enabled)) {
					AppUtil.saveStringToPrefs(AddCard.this, "userFirstName","");
					Intent intent = new Intent(getPackageName()+ ".HomeActivity");
		            startActivity(intent);
				} else {
					startActivity(new Intent(AddCard.this, Home.class));
				}
            } else
            {
                startActivity(new Intent(AddCard.this, Balance.class));
            }

            AppUtil.saveBoolToPrefs(AddCard.this, "fcmRegister", false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!AppUtil.isConnected(AddCard.this)) {
				AppUtil.showToast(AddCard.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
				return;
			}

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AddCard.this);
			String serverKey = sharedPref.getString("server_key",
					getString(R.string.server_selection_default));
			String[] card_template_code_array = getResources().getStringArray(R.array.card_template_code);
			String[] server_url_array = getResources().getStringArray(R.array.server_url);
			// Same index matching as in SignInTask: the server_url entry that equals the stored
			// key picks the card_template_code entry at that index.
			if (serverKey.equals(server_url_array[0])) {
				cardTemplateCode = card_template_code_array[0];
			} else if (serverKey.equals(server_url_array[1])) {
				cardTemplateCode = card_template_code_array[1];
			} else if (serverKey.equals(server_url_array[2])) {
				cardTemplateCode = card_template_code_array[2];
			}
		}

		/**
		 * Returns the token or the PxException. Other exceptions give null and leave accessToken
		 * unset, so no page is loaded.
		 */
		private Object fetchOloAccessToken() {
			Object result = null;
			try {
				Context context = AddCard.this;
				accessToken = AppUtil.sPxAPI.oloSSOAccessToken(context, clientId, clientSecret, redirectUri, cardTemplateCode);
				result = accessToken;
				
			} catch (PxException e) {
				result = e;
			} catch (Exception e) {
				e.toString();
			}

			return result;
		}
	}

	/**
	 * onCreate reads the "task" and "fields" keys and the PXCONTEXT_EXTRA entry back to rerun the
	 * same task.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Only SignInTask and SsoSignInTask are saved; grant and token tasks are not. JalvivioAPI
		// and GuestAuthenticationFields must be Serializable for these calls.
		if (currentTask != null) {
			if (currentTask instanceof SignInTask) {
				bundle.putString("task", "SignInTask");
				bundle.putSerializable("fields", ((SignInTask) currentTask).fields);
				bundle.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
			} else if (currentTask instanceof SsoSignInTask) {
				bundle.putString("task", "SSOLoginTask");
				bundle.putSerializable("fields", ((SsoSignInTask) currentTask).fields);
				bundle.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
			}
		}
		super.onSaveInstanceState(bundle);
	}

	/**
	 * One grant per deduplicated third-party model, started by SignInTask. On success it puts the
	 * grant into the model's URL, loads that URL in its own WebView, and registers the view with
	 * MultiThirdPartApiDataHandler.
	 */
	private final class ThirdPartyGrantTask extends AsyncTask<Void, Void, Object> {

		String clientId;
		String clientSecret;
		String requestUrl;
		JSONObject grantResponse = null;

		ThirdPartyGrantTask(String id, String secret, String url) {
			clientId = id;
			clientSecret = secret;
			requestUrl = url;
		}

		/**
		 * Same error handling as AuthGrantTask: a PxException is returned, other failures are
		 * printed, and grantResponse stays null.
		 */
		private Object requestGrant() {
			try {
				Context context = getApplicationContext();
				grantResponse = AppUtil.sPxAPI.requestAuthGrant(context, clientId, clientSecret);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (PxException e) {
				return e;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return grantResponse;
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			return requestGrant();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Any finished grant task closes the shared dialog, so with several running, the first
			// to finish closes it for all of them.
			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.dismiss();
			} else {
				if (progressDialog2 != null) {
					progressDialog2.dismiss();
					progressDialog2 = null;
				}
			}
			if (result instanceof PxException) {
				AppUtil.showToast(AddCard.this, ((PxException) result).getMessage(), false);
			}
			if (grantResponse != null
					&& getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
				                
                PxDatabase pxdb = new PxDatabase(getApplicationContext());
                pxdb.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
				
				// The key is looked up by the URL as stored, before substitution, and
				// actualRequestUrl keeps that stored form for the registration below.
				MultiThirdPartyKey key = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl(requestUrl);
				String actualRequestUrl = null;
				if (requestUrl != null && grantResponse != null) {
					try {
						actualRequestUrl = requestUrl;
						// Example: a URL ending in code=XXX with authorizationGrant "abc" becomes
						// code=abc. If the JSON has no authorizationGrant, the URL keeps XXX.
						requestUrl = requestUrl.replaceAll("(?i)XXX", grantResponse.getString("authorizationGrant"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if (key != null) {
					// The key is moved to the substituted URL only when one was found.
					MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(key, requestUrl);
				}
				
				// Create the WebView object and set Javascript to true
				WebView webView = new WebView(getApplicationContext());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.setWebViewClient(new WebViewController());
				webView.loadUrl(requestUrl);
				// Registered under the client id and the unsubstituted URL, so the handler can
				// reach this view later.
				MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(clientId, actualRequestUrl, webView);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!AppUtil.isConnected(AddCard.this)) {
				AppUtil.showToast(AddCard.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
				return;
			}

			if (isDesign1Enabled && isGifAvailable) {
				validSelectionDialog.show();
			} else {
				// Tasks started in the same loop share one dialog: only the first creates and
				// shows it.
				if (progressDialog2 == null) {
					progressDialog2 = AppUtil.showProgressDialog(AddCard.this, R.string.loading_title_label, R.string.loading_title_label, this);
					progressDialog2.setCanceledOnTouchOutside(false);
					progressDialog2.setCancelable(false);
					progressDialog2.show();
				}
			}
		}
	}
}
