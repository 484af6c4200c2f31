/*
 * Drives a sign-in screen. onCreate builds the form and sizes it from the display, and a shared
 * TextWatcher keeps the login button enabled only for acceptable input. A click starts SignInTask
 * with the entered credentials. Its onPostExecute parses the account status, reports failures and,
 * on success, may start ExternalAccountsTask, one ThirdPartyAuthTask per configured SSO model,
 * SsoSignInTask and the AuthGrantTask-then-OloTokenTask chain, before opening Enroll, Balance or a
 * home screen. The tasks share loginTask, the two loading dialogs, webView, webLoaded, savedState
 * and the static AppUtil.sPxAPI client, which SignInTask's constructor replaces.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.PxDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited members (mDrawerLayout, btn_drawerIcon, customTitleView, titleTextView,
 * titleBarLayout, frameLayout, isOloEnabled). The form is inflated into frameLayout rather than
 * set with setContentView.
 */
public class LoginActivity extends DrawerActivity
{
	private TextView loginButton;
	private LinearLayout passwordLayout;
	TextView forgotPasswordView, dontHaveAccountView;
	EditText usernameField, passwordField;
	ProgressDialog progressDialog;
	Dialog validSelectionDialog;
	/**
	 * width and height are the display size in pixels, read once in onCreate; every padding and
	 * margin set there is a fixed fraction of them.
	 */
	protected int orientation, width, height;

	WebView webView;
	Bundle savedState;
	private boolean isEmailAsUsername = false;

	/**
	 * The AsyncTask last started by the login flow. The forgot-password click cancels it, and
	 * SignInTask, SsoSignInTask, AuthGrantTask, OloTokenTask and ThirdPartyAuthTask reset it to
	 * null when they finish or are cancelled.
	 */
	AsyncTask<?, ?, ?> loginTask;

	/**
	 * Every login click sets this to true, and SignInTask.onPostExecute resets it when a
	 * PxException arrives. So right after a click, a PxException shows the generic invalid-input
	 * toast instead of reaching the mapped-error or enrollment branches.
	 */
	Boolean loginRequested = false;

	public String userID;
	/**
	 * When userAccessToken is non-null, the login click also sends userID as the external account
	 * code and this token as the external access token.
	 */
	public String userAccessToken;

	public String userNamefield;
	public String userPasswordfield;
	public String integrationId;

	boolean isSigninRefreshEnabled;
	/**
	 * isDesign1 and useValidSelectionDialog both come from the is_design1_enabled resource.
	 * isDesign1 picks the forgot-password screen and, together with isOloEnabled, the home intent.
	 */
	boolean isDesign1, isGifAvailable, useValidSelectionDialog;
	String headerFontName, primaryFontName, secondaryFontName;
	/**
	 * Guards the page-finished callbacks so that only the first finished page of a freshly built
	 * WebView schedules the delayed state save; it is reset to false whenever a new WebView is
	 * built.
	 */
	boolean webLoaded = false;

	Typeface headerTypeface, primaryTypeface, secondaryTypeface;
	/**
	 * The font streams are opened only to prove the asset exists and are closed right away; the
	 * Typeface is then created from the asset name.
	 */
	InputStream headerFontStream, primaryFontStream, secondaryFontStream;
	boolean spareFlag = false;
	boolean secondSpareFlag = false;
	
	Drawable backgroundDrawable = null;

	/**
	 * Order matters here. The display metrics must be read before the padding math below, and the
	 * inflated layout must be added to frameLayout before the findViewById lookups can find its
	 * views.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		// LOCK_MODE_LOCKED_CLOSED keeps the inherited navigation drawer shut and stops it being
		// swiped open on this screen; the drawer icon is hidden just below.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflator.inflate(R.layout.login_activity, null, false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.new_register_primary_color)));
		btn_drawerIcon.setVisibility(View.GONE);
		Toolbar parent = (Toolbar) customTitleView.getParent();
		// Zero content insets let the custom title view span the toolbar's full width.
		parent.setContentInsetsAbsolute(0, 0);

		titleTextView.setText("Login");
		titleTextView.setTextColor(getResources().getColor(R.color.high_contrast_color));
		titleBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.new_register_primary_color));

		SpannableString spannableText;

		frameLayout.addView(view, 0);
		isDesign1 = getResources().getBoolean(R.bool.is_design1_enabled);
		isSigninRefreshEnabled = getResources().getBoolean(R.bool.is_Signin_refresh_enabled);
		ImageView imageView = (ImageView) findViewById(R.id.img_login);
		dontHaveAccountView = (TextView) findViewById(R.id.donthave);
		usernameField = (EditText) findViewById(R.id.username);
		passwordField = (EditText) findViewById(R.id.password);
		forgotPasswordView = (TextView) findViewById(R.id.txt_forgot_password);
		LinearLayout usernameLayout = (LinearLayout) findViewById(R.id.llemailandpwd);
		passwordLayout = (LinearLayout) findViewById(R.id.llpassword);
		loginButton = (TextView) findViewById(R.id.txtLogin);

		// The background is looked up by name. When no drawable has that name, getIdentifier
		// returns 0 and getDrawable throws Resources.NotFoundException, so the layout falls back
		// to the plain background color.
		try
		{
			Resources res = getResources();
			String mDrawableName = "login_screen_bg_img";
			int resourceId = res.getIdentifier(mDrawableName, "drawable",
					getPackageName());
			backgroundDrawable = res.getDrawable(resourceId);
			usernameLayout.setBackgroundDrawable(backgroundDrawable);
		}
		catch (Resources.NotFoundException e)
		{
			usernameLayout.setBackgroundColor(getResources().getColor(R.color.background_color));
		}

		// Both fields share one watcher, so editing either one re-runs updateLoginButton; the
		// direct call sets the button state for the text present at creation.
		usernameField.addTextChangedListener(textWatcher);
		passwordField.addTextChangedListener(textWatcher);
		updateLoginButton();

		// handling click event on the spannabletext.
		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				// Records fromLogin=true in preferences, then opens SignUpActivity.
				AppUtil.saveBoolToPrefs(getApplicationContext(), "fromLogin", true);
				Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.link_text_color));
				// remove the underline for link
				ds.setUnderlineText(false);
			}
		};

		// make the fields focusable once they are touched
		usernameField.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				usernameField.setFocusable(true);
				usernameField.setFocusableInTouchMode(true);
				// Returning false leaves the event unconsumed, so the EditText still handles the
				// touch itself (cursor and keyboard) after becoming focusable.
				return false;
			}
		});

		passwordField.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				passwordField.setFocusable(true);
				passwordField.setFocusableInTouchMode(true);

				return false;
			}
		});

		// Both factors are fractions of the screen. On a 1080 x 1920 display, 1080 * 0.0153 = 16.5
		// truncates to 16 px and 1920 * 0.0089 = 17.1 truncates to 17 px: the two units that every
		// padding and margin below multiplies.
		double cardImageDimension = 0.0153;
		double dontHaveAccntTopMarginDimension = 0.0089;
		int cardIMageDimensionPx = (int) (width * cardImageDimension);
		int dontHaveAccntTopMarginDimensionPx = (int) (height * dontHaveAccntTopMarginDimension);

		LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// The params object is read and set back unchanged, so the image keeps the size given in
		// its layout XML.
		imageView.setLayoutParams(imageViewParams);

		LinearLayout.LayoutParams usernameFieldParams = (LinearLayout.LayoutParams) usernameLayout.getLayoutParams();
		// With the 16/17 px example, the card gets 32 px of side padding and 34 px of top padding.
		usernameLayout.setPadding(cardIMageDimensionPx * 2, dontHaveAccntTopMarginDimensionPx * 2, cardIMageDimensionPx * 2, 0);
		usernameLayout.setLayoutParams(usernameFieldParams);

		LinearLayout.LayoutParams dontHaveLayoutParams = (LinearLayout.LayoutParams) dontHaveAccountView.getLayoutParams();
		dontHaveAccountView.setPadding(cardIMageDimensionPx, dontHaveAccntTopMarginDimensionPx, 0, 0);
		dontHaveAccountView.setLayoutParams(dontHaveLayoutParams);

		//getting dontHave account color from string.xml and set if for the textView
		String dontHaveAccountColor = getResources().getString(R.string.dont_have_an_account_color);
		// A non-empty color string goes through Color.parseColor, which accepts forms such as
		// #RRGGBB and throws IllegalArgumentException for text it cannot parse. An empty string
		// falls back to a contrast color chosen by isOloEnabled.
		if (!TextUtils.isEmpty(dontHaveAccountColor))
		{
			StringBuilder myInternalString = new StringBuilder();
			myInternalString.append(dontHaveAccountColor);
			int dontHavecolor = Color.parseColor(myInternalString.toString());
			dontHaveAccountView.setTextColor(dontHavecolor);
		}
		else
		{
			if (isOloEnabled)
				dontHaveAccountView.setTextColor(getResources().getColor(R.color.high_contrast_color));
			else
				dontHaveAccountView.setTextColor(getResources().getColor(R.color.low_contrast_color));
		}

		//& setting username Field details
		LinearLayout.LayoutParams pwd = (LinearLayout.LayoutParams) usernameField.getLayoutParams();
		usernameField.setPadding(cardIMageDimensionPx * 2, dontHaveAccntTopMarginDimensionPx * 2, 0, dontHaveAccntTopMarginDimensionPx * 2);
		// The top margin is eight height units, 136 px in the 17 px example, and sets the gap
		// above the username field.
		pwd.setMargins(0, dontHaveAccntTopMarginDimensionPx * 8, 0, dontHaveAccntTopMarginDimensionPx);
		usernameField.setLayoutParams(pwd);

		LinearLayout.LayoutParams passwordLinearLayoutParams = (LinearLayout.LayoutParams) passwordLayout.getLayoutParams();
		passwordLinearLayoutParams.setMargins(0, dontHaveAccntTopMarginDimensionPx * 2, 0, 0);
		passwordLayout.setPadding(0, dontHaveAccntTopMarginDimensionPx, 0, 0);
		passwordLayout.setLayoutParams(passwordLinearLayoutParams);

		//& set passowrd field details
		LinearLayout.LayoutParams passwordFieldParams = (LinearLayout.LayoutParams) passwordField.getLayoutParams();
		passwordField.setPadding(cardIMageDimensionPx * 2, dontHaveAccntTopMarginDimensionPx, 0, dontHaveAccntTopMarginDimensionPx);
		passwordFieldParams.setMargins(0, dontHaveAccntTopMarginDimensionPx, 0, 0);
		passwordField.setLayoutParams(passwordFieldParams);

		//& setting forgot password tetx
		LinearLayout.LayoutParams forgotPasswordViewParams = (LinearLayout.LayoutParams) forgotPasswordView.getLayoutParams();
		forgotPasswordView.setPadding(cardIMageDimensionPx, 0, cardIMageDimensionPx, 0);
		forgotPasswordView.setLayoutParams(forgotPasswordViewParams);

		//& setting login Button
		RelativeLayout.LayoutParams loginButtonParams = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
		// The button gets margins of two height units above and below, 34 px each in the example.
		loginButtonParams.setMargins(0, dontHaveAccntTopMarginDimensionPx * 2, 0, dontHaveAccntTopMarginDimensionPx * 2);
		loginButton.setPadding(cardIMageDimensionPx, dontHaveAccntTopMarginDimensionPx, cardIMageDimensionPx, dontHaveAccntTopMarginDimensionPx);
		loginButton.setLayoutParams(loginButtonParams);

		// Declare a string which contains a full portion of String
		String text = getString(R.string.don_t_have_a_garbanzo_account);
		String st = getString(R.string.sign_up_login);
		// Append the text
		text = text + " " + st;
		// indexOf returns the first occurrence, so the clickable range covers the first place st
		// appears in the joined text. For a 20-character prefix and a 7-character st, start = 21
		// and end = 28, which skips the joining space.
		int start = text.indexOf(st);
		int end = start + st.length();
		spannableText = new SpannableString(text);
		// attaching a clickable
		spannableText.setSpan(clickableSpan, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		// set the text.
		dontHaveAccountView.setText(spannableText);
		// The transparent highlight suppresses the pressed-link background, and LinkMovementMethod
		// is what delivers taps to the ClickableSpan; without it the span is drawn but onClick
		// never fires.
		dontHaveAccountView.setHighlightColor(Color.TRANSPARENT);
		dontHaveAccountView.setMovementMethod(LinkMovementMethod.getInstance());

		forgotPasswordView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The link stays unclickable until onResume restores it, so repeated taps cannot
				// open the reset screen twice.
				forgotPasswordView.setClickable(false);
				EditText txtbox;
				Intent intent;
				// The running task is cancelled first. Every task type stored in loginTask
				// dismisses the loading dialog in its onCancelled.
				if (loginTask != null)
				{
					loginTask.cancel(true);
					loginTask = null;
				}
				// Both branches read the same username field. isDesign1 only chooses which reset
				// activity opens, and the typed username travels as the username extra.
				if (!isDesign1)
				{
					txtbox = (EditText) findViewById(R.id.username);
					intent = new Intent(LoginActivity.this, ResetPassword.class);
				}
				else
				{
					txtbox = (EditText) findViewById(R.id.username);
					intent = new Intent(LoginActivity.this, ForgotPasswordActivityDesign1.class);
				}
				intent.putExtra("username", txtbox.getText().toString());
				startActivity(intent);
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The two branches build identical fields; the fromfb preference only selects
				// which branch runs. Username and password are sent only when the trimmed username
				// is non-empty, and external credentials only when userAccessToken is set, so a
				// click with neither sends empty fields.
				if (AppUtil.getBoolToPrefs(getApplicationContext(), "fromfb"))
				{
					GuestAuthenticationFields sFieldsFb = new GuestAuthenticationFields();
					if (usernameField.getText().toString().trim().length() > 0)
					{
						sFieldsFb.setUsername(AppUtil.getEditTextValue(LoginActivity.this, R.id.username));
						sFieldsFb.setPassword(AppUtil.getEditTextValue(LoginActivity.this, R.id.password));
					}

					if (userAccessToken != null)
					{
						sFieldsFb.setExternalAccountCode(userID);
						sFieldsFb.setExternalIdentifier(getResources().getString(R.string.external_identifier));
						sFieldsFb.setExternalAccessToken(userAccessToken);
					}
					
					loginRequested = true;
					// execute() returns the task itself, which is kept in loginTask so the
					// forgot-password click can cancel it.
					loginTask = new SignInTask(sFieldsFb).execute();
				}
				else
				{
					GuestAuthenticationFields mFields = new GuestAuthenticationFields();

					if (usernameField.getText().toString().trim().length() > 0)
					{
						mFields.setUsername(AppUtil.getEditTextValue(LoginActivity.this, R.id.username));
						mFields.setPassword(AppUtil.getEditTextValue(LoginActivity.this, R.id.password));
					}
					if (userAccessToken != null)
					{
						mFields.setExternalAccountCode(userID);
						mFields.setExternalIdentifier(getResources().getString(R.string.external_identifier));
						mFields.setExternalAccessToken(userAccessToken);
					}
				
					loginRequested = true;
					loginTask = new SignInTask(mFields).execute();

				}

			}
		});
		// When email is not the username, the button is forced enabled here even if
		// updateLoginButton disabled it. It stays enabled until the next text change runs that
		// check again.
		isEmailAsUsername = getResources().getBoolean(R.bool.is_email_as_username_enabled);
		if (isEmailAsUsername)
			usernameField.setHint(getResources().getString(R.string.email_address_label));
		else
		{
			loginButton.setEnabled(true);
			loginButton.setBackgroundResource(R.drawable.button_primary_color_bg);
		}

		// These snapshots are taken once at creation and are not refreshed as the user types; the
		// click handlers read the fields directly.
		userNamefield = usernameField.getText().toString();

		userPasswordfield = passwordField.getText().toString();

		passwordField.setTypeface(android.graphics.Typeface.DEFAULT);
		// PasswordTransformationMethod masks the typed characters while the field keeps the
		// default typeface.
		passwordField.setTransformationMethod(new android.text.method.PasswordTransformationMethod());
		
	    // The gif dialog is built once here and reused by the tasks. Whether it or progressDialog
	    // is shown depends on useValidSelectionDialog and isGifAvailable both being true.
	    isGifAvailable = AppUtil.isGifAvaialble(this);
		useValidSelectionDialog = getResources().getBoolean(R.bool.is_design1_enabled);
		validSelectionDialog = AppUtil.showValidSelectionDialog(this);

		headerFontName = getString(R.string.header_font);
		primaryFontName = getResources().getString(R.string.primary_font);
		secondaryFontName = getResources().getString(R.string.secondary_font);
		AssetManager am = getResources().getAssets();

		// Each font name is optional: an empty name skips that font, and a missing or unreadable
		// asset is printed and leaves its Typeface null. A successful primary or header load
		// applies the fonts through navigateToSignIn, so that method can run twice, the second
		// time after headerTypeface is set.
		if (!TextUtils.isEmpty(primaryFontName))
		{
			try
			{
				primaryFontStream = am.open(primaryFontName);

				if (primaryFontStream != null)
				{
					primaryFontStream.close();
					primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFontName);
					navigateToSignIn();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(secondaryFontName) == false)
		{
			try
			{
				secondaryFontStream = am.open(secondaryFontName);

				if (secondaryFontStream != null)
				{
					secondaryFontStream.close();
					secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFontName);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(headerFontName) == false)
		{
			try
			{
				headerFontStream = am.open(headerFontName);

				if (headerFontStream != null)
				{
					headerFontStream.close();
					headerTypeface = Typeface.createFromAsset(getAssets(), headerFontName);
					navigateToSignIn();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies primaryTypeface to the form fields and links. The login button and title take
	 * headerTypeface when isOloEnabled is set and primaryTypeface otherwise; a typeface not yet
	 * loaded is passed as null at that moment.
	 */
	private void navigateToSignIn()
	{
		usernameField.setTypeface(primaryTypeface);
		passwordField.setTypeface(primaryTypeface);
		dontHaveAccountView.setTypeface(primaryTypeface);
		forgotPasswordView.setTypeface(primaryTypeface);

		if (isOloEnabled)
		{
			loginButton.setTypeface(headerTypeface);
			titleTextView.setTypeface(headerTypeface);
		}
		else
		{
			loginButton.setTypeface(primaryTypeface);
			titleTextView.setTypeface(primaryTypeface);
		}
	}

	/**
	 * Enables the button only when both trimmed fields are non-empty and, unless email is the
	 * username, the username has at least six characters. For example, with email mode off "abcde"
	 * keeps it disabled and "abcdef" enables it; with email mode on, any non-empty username does.
	 */
	private void updateLoginButton()
	{
		String username = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();

		if ((!username.equals("") && !password.equals("")) && (((username.length() >= 6 && isEmailAsUsername == false)) || (isEmailAsUsername == true)))
		{
			loginButton.setEnabled(true);
			loginButton.setBackgroundResource(R.drawable.button_primary_color_bg);
		}
		else
		{
			loginButton.setEnabled(false);
			loginButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
		}
	}

	public boolean emailValidator(String email)
	{
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Only afterTextChanged acts, so the button state is recomputed once per edit, after the text
	 * has changed.
	 */
	private final TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			updateLoginButton();
		}
	};

	/**
	 * Runs the guest sign-in off the UI thread. onPreExecute checks connectivity, shows a loading
	 * dialog and picks templateCode; doInBackground returns the account or the thrown exception;
	 * onPostExecute dismisses the dialog and decides what follows.
	 */
	final class SignInTask extends AsyncTask<Void, Void, Object>
	{

		private final GuestAuthenticationFields fields;
		private String templateCode;

		public SignInTask(GuestAuthenticationFields fields)
		{
			this.fields = fields;

			// Building a new client replaces the static AppUtil.sPxAPI. Every later task in the
			// chain reads that field, so all of them use the client created for this sign-in.
			AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(LoginActivity.this);
		}

		/**
		 * Installs a caller-supplied client instead of building a new one.
		 */
		public SignInTask(JalvivioAPI api, GuestAuthenticationFields fields)
		{
			this.fields = fields;
			AppUtil.sPxAPI = api;
		}

		@Override
		protected Object doInBackground(Void... params)
		{
			try
			{
				// A task cancelled before it started returns null. Any exception is returned
				// rather than thrown, so onPostExecute can branch on the result's type.
				if (!isCancelled())
				{
					return AppUtil.sPxAPI.signIn(LoginActivity.this, templateCode, fields);
				}
				else
				{
					return null;
				}
			}
			catch (Exception x)
			{
				return x;
			}
		}

		@Override
		protected void onCancelled()
		{
			// Runs instead of onPostExecute when the task is cancelled, including the offline
			// cancel in onPreExecute; it only hides the dialog and clears loginTask.
			super.onCancelled();
			if (useValidSelectionDialog && isGifAvailable)
				validSelectionDialog.dismiss();
			else if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}

			loginTask = null;

		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (useValidSelectionDialog && isGifAvailable)
				validSelectionDialog.dismiss();
			else if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}

			String status = "";
			String accountStatus = "";

			// The parse expects comma-separated "key":"value" pairs. The value of the first pair
			// chooses where the status is: INVALID_STATUS means the second pair, SUCCESS the
			// third. For example, "r":"INVALID_STATUS","s":"SUSPENDED" gives the first pair
			// "r":"INVALID_STATUS"; its text after the first colon, unquoted, is INVALID_STATUS,
			// so status becomes SUSPENDED.
			accountStatus = AppUtil.sPxAPI.returnAccountStatus();

			if (accountStatus != null && accountStatus != "")
			{
				String invalid = accountStatus.split(",")[0];
				String invalidStatus = invalid.split(":")[1].toString().replace("\"", "");

				if (invalidStatus.toUpperCase().equals("INVALID_STATUS"))
				{
					String invalidCGA = accountStatus.split(",")[1];
					status = invalidCGA.split(":")[1].toString().replace("\"", "");
				}
				else if (invalidStatus.toUpperCase().equals("SUCCESS"))
				{
					String invalidCGA = accountStatus.split(",")[2];
					status = invalidCGA.split(":")[1].toString().replace("\"", "");
				}

			}

			// Right after a click, loginRequested is true, so the generic invalid-input toast wins
			// and the flag is cleared. Otherwise a response without
			// authentication.no_matching_guests gets its mapped error. When no guest matches, the
			// two flags decide: both on or both off does nothing, reverse enroll alone opens
			// Enroll, and plastic card alone opens AddCard.
			if (result instanceof PxException)
			{
				String response = ((PxException) result).getResponse();
				boolean noMatchingGuests = response != null && response.contains("authentication.no_matching_guests");
				if (loginRequested)
				{
					AppUtil.showToast(LoginActivity.this, getResources().getString(R.string.invalid_user_input), false);
					loginRequested = false;
				}
				else if (!noMatchingGuests)
				{
					AppUtil.showToast(LoginActivity.this, AppUtil.mapError(LoginActivity.this, ((PxException) result).getMessage()), false);
				}
				else if ((getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && getResources().getBoolean(R.bool.is_plastic_card_enabled)) || (!getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !getResources().getBoolean(R.bool.is_plastic_card_enabled)))
				{

				}
				else if (getResources().getBoolean(R.bool.is_reverse_enroll_enabled))
				{
					if (!getResources().getBoolean(R.bool.is_plastic_card_enabled))
					{
						Intent optin = new Intent(LoginActivity.this, Enroll.class);
						startActivity(optin);
					}
				}
				else
				{
					Intent optin = new Intent(LoginActivity.this, AddCard.class);
					startActivity(optin);
				}

			}
			// This chain is separate from the one above, so a PxException can reach it too.
			// Insufficient auth info shows every required field of every returned method before
			// its toast; invalid inputs get the generic toast.
			if (result instanceof PxInsufficientAuthInfoException)
			{
				List<AuthenticationMethod> authMethods = ((PxInsufficientAuthInfoException) result).getAuthenticationMethods();
				if (authMethods != null)
				{
					for (AuthenticationMethod authMethod : authMethods)
					{
						AppUtil.displayFields(LoginActivity.this, authMethod.getRequiredFields());
					}
				}
				AppUtil.showToast(LoginActivity.this, getString(R.string.more_auth_fields_required), false);
			}
			else if (result instanceof PxInvalidInputsException)
			{
				AppUtil.showToast(LoginActivity.this, getResources().getString(R.string.invalid_user_input), false);
			}
			else if (result instanceof Exception)
			{
				// Other failures show the account status when one was parsed above. With an empty
				// status, a failure other than a PxException (reported above) shows its own message.
				if (status != "")
				{
					if (status.toUpperCase().equals("TERMINATED"))
						AppUtil.showToast(LoginActivity.this, "Your account has been terminated", false);
					else if (status.toUpperCase().equals("SUSPENDED"))
						AppUtil.showToast(LoginActivity.this, "Your account has been suspended", false);
					else
						AppUtil.showToast(LoginActivity.this, AppUtil.mapError(LoginActivity.this, ((Exception) result).getMessage()), false);
				}
				else if (!(result instanceof PxException))
					AppUtil.showToast(LoginActivity.this, AppUtil.mapError(LoginActivity.this, ((Exception) result).getMessage()), false);
			}
			else
			{
				// On the success path, a TERMINATED or SUSPENDED status is shown as a toast but
				// does not stop the flow; the result is then cast to AccountInformation.
				if (status != "")
				{
					if (status.toUpperCase().equals("TERMINATED"))
						AppUtil.showToast(LoginActivity.this, "Your account has been terminated", false);
					else if (status.toUpperCase().equals("SUSPENDED"))
						AppUtil.showToast(LoginActivity.this, "Your account has been suspended", false);
				}
				AccountInformation accountInfo = (AccountInformation) result;
				Resources resource = getResources();
				// When a user_AccessToken is stored, the eight cached profile entries are
				// overwritten with null.
				String userAccToken = AppUtil.getStringToPrefs(getApplicationContext(), "user_AccessToken");

				if (userAccToken != null)
				{
					AppUtil.saveStringToPrefs(LoginActivity.this, "user_Email", null);
					AppUtil.saveStringToPrefs(LoginActivity.this, "user_externalIdentifier", null);
					AppUtil.saveStringToPrefs(LoginActivity.this, "user_FirstName", null);
					AppUtil.saveStringToPrefs(LoginActivity.this, "user_Name", null);
					AppUtil.saveStringToPrefs(LoginActivity.this, "user_Lastname", null);
					AppUtil.saveStringToPrefs(LoginActivity.this, "user_Birthday", null);
					AppUtil.saveStringToPrefs(LoginActivity.this, "user_Location", null);
					AppUtil.saveStringToPrefs(LoginActivity.this, "user_Address", null);
				}

				// With the fromfb flag set, the external account is linked in the background;
				// ExternalAccountsTask shows a toast only if that fails.
				if (AppUtil.getBoolToPrefs(getApplicationContext(), "fromfb"))
				{
					new ExternalAccountsTask().execute();
				}

				savedState = new Bundle();
				if (resource.getBoolean(R.bool.is_third_party_sso_enabled) && (getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled)))
				{
					// The first loop registers each deduplicated model as PROGRESS. It prefers the
					// logged-in URL and falls back to the non-logged URL when that one is empty.
					// The second loop walks the same deduplicated list and starts one auth task per
					// entry using the same URL.
					if (!MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty())
					{
						for (MultiThirdPartySSOModel model : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull())
						{
							String url = model.getNonLoggedUrl();
							if (!TextUtils.isEmpty(model.getLoggedUrl()))
							{
								url = model.getLoggedUrl();
							}
							MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(model.getClientId(), model.getClientSecret(), url, MultiThirdPartApiStatus.PROGRESS);
						}

						for (MultiThirdPartySSOModel model : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull())
						{
							new ThirdPartyAuthTask(model.getClientId(), model.getClientSecret(), !TextUtils.isEmpty(model.getLoggedUrl()) ? model.getLoggedUrl() : model.getNonLoggedUrl()).execute();
						}
					}
				}
				// The SSO sign-in reuses the same credential fields and is stored in loginTask.
				if (resource.getBoolean(R.bool.is_sso_configured))
				{
					loginTask = new SsoSignInTask(fields).execute();
				}

				// With the olo configuration on, validateOloUrl is called with false here and with
				// true further down. A valid result for a registered account starts AuthGrantTask,
				// whose success chains into OloTokenTask, and oloTaskNavigates hands the final
				// navigation to that chain.
				boolean multiSSOEnabled = getResources().getBoolean(R.bool.is_olo_configuration_enabled);
				boolean oloTaskNavigates = false;
				if (multiSSOEnabled)
				{
					boolean isValidOloUrl = AppUtil.validateOloUrl(LoginActivity.this, false, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url),
							getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id));
					if (isValidOloUrl && accountInfo.isRegistered())
					{
						savedState = new Bundle();
						String clientId = getResources().getString(R.string.olo_sso_client_id);
						String clientSecret = getResources().getString(R.string.olo_sso_client_secret);
						loginTask = new AuthGrantTask(clientId, clientSecret).execute();
						oloTaskNavigates = true;
					}
				}

				// An unregistered account only opens Enroll. This activity stays open, and none of
				// the cleanup or navigation below runs.
				if (!accountInfo.isRegistered())
				{
					Intent optin = new Intent(LoginActivity.this, Enroll.class);
					startActivity(optin);
				}
				else
				{
					// Clears the cached card numbers and the corporate check-in entry.
					AppUtil.saveStringToPrefs(LoginActivity.this, "loc_printed_card_number", null);
					AppUtil.saveStringToPrefs(LoginActivity.this, "printed_card_number", null);
					AppUtil.saveStringToPrefs(LoginActivity.this, "corporate_checkin", null);

					// This WebView gets a client that acts on the first finished page. It waits
					// 2500 ms, hides the loading dialog and saves the WebView state. It then
					// records that state as SUCCESS under the third-party key matching the page
					// URL and hides the keyboard.
					if (resource.getBoolean(R.bool.is_third_party_sso_enabled))
					{
						webView = new WebView(getApplicationContext());
						webView.getSettings().setJavaScriptEnabled(true);
						webView.getSettings().setDomStorageEnabled(true);
						webLoaded = false;
						webView.setWebViewClient(new WebViewClient()
						{

							@Override
							public void onPageStarted(WebView view, String url,
													  Bitmap favicon)
							{
								super.onPageStarted(view, url, favicon);
							}

							@Override
							public void onPageFinished(WebView view, final String url)
							{
								super.onPageFinished(view, url);

								// Later finished pages call onPageFinished again; the webLoaded
								// flag lets only the first one schedule the delayed work.
								if (!webLoaded)
								{
									webLoaded = true;
									// onPageFinished runs on the UI thread, so this Handler posts
									// to the main looper and the runnable may touch views and
									// dialogs.
									new Handler().postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											if (useValidSelectionDialog && isGifAvailable)
												validSelectionDialog.dismiss();
											else if (progressDialog != null)
											{
												progressDialog.dismiss();
												progressDialog = null;
											}

											savedState = new Bundle();
											// The runnable reads the webView field when it runs,
											// not the view passed to onPageFinished, so it saves
											// whichever WebView the field holds at that moment.
											webView.saveState(savedState);

											// When no key is registered for the URL, the handler
											// is left untouched and the state stays only in
											// savedState.
											MultiThirdPartyKey key = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);

											if (key != null)
											{
												MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(key, MultiThirdPartApiStatus.SUCCESS, savedState);
											}

											View view = getCurrentFocus();
											if (view != null)
											{
												InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
											}
										}
									}, 2500);
								}

							}

						});
					}

					// The second check passes true to validateOloUrl. When it holds, the webView
					// field is replaced by another WebView with the same delayed-save client, and
					// the earlier one built for third-party SSO is no longer referenced here.
					if (getResources().getBoolean(R.bool.is_olo_configuration_enabled))
					{
						boolean isValidOloUrl = AppUtil.validateOloUrl(LoginActivity.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url),
								getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id));
						if (isValidOloUrl)
						{
							webView = new WebView(getApplicationContext());
							webView.getSettings().setJavaScriptEnabled(true);
							webView.getSettings().setDomStorageEnabled(true);
							webLoaded = false;
							webView.setWebViewClient(new WebViewClient()
							{

								@Override
								public void onPageStarted(WebView view, String url,
														  Bitmap favicon)
								{
									super.onPageStarted(view, url, favicon);
								}

								@Override
								public void onPageFinished(WebView view, final String url)
								{
									super.onPageFinished(view, url);
									if (!webLoaded)
									{
										webLoaded = true;
										new Handler().postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												if (useValidSelectionDialog && isGifAvailable)
													validSelectionDialog.dismiss();
												else if (progressDialog != null)
												{
													progressDialog.dismiss();
													progressDialog = null;
												}
												savedState = new Bundle();
												webView.saveState(savedState);

												MultiThirdPartyKey key = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);

												if (key != null)
												{
													MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(key, MultiThirdPartApiStatus.SUCCESS, savedState);
												}

												View view = getCurrentFocus();
												if (view != null)
												{
													InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
												}
											}
										}, 2500);
									}
								}
							});
						}
					}
					// unless the OLO grant was started, the home screen (or balance) is opened right after login
					if (!oloTaskNavigates)
					{
						// Without a home screen, the balance screen opens on top and this activity
						// stays in the back stack. With a home screen, the target is Home unless
						// isOloEnabled or isDesign1 is set. In that case an implicit intent for
						// the package's .HomeActivity action carries two reset extras. Either way,
						// this activity then finishes.
						if (!getResources().getBoolean(R.bool.is_home_screen_enabled))
						{
							AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
							Intent optin = new Intent(LoginActivity.this, Balance.class);
							startActivity(optin);
						}
						else
						{
							AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
							Intent optin;
							if (!isOloEnabled && !isDesign1)
								optin = new Intent(LoginActivity.this, Home.class);
							else
							{
								optin = new Intent(getPackageName() + ".HomeActivity");
								optin.putExtra("IsNeedToClearAdapterObject", true);
								optin.putExtra("clearStoreInfoCountDown", true);
							}
							startActivity(optin);
							finish();
						}
					}
				}
			}
			loginTask = null;

		}

		/**
		 * While offline, cancel(true) makes the framework call onCancelled instead of
		 * onPostExecute, so the toast is the only feedback.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (!AppUtil.isConnected(LoginActivity.this))
			{
				AppUtil.showToast(LoginActivity.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			}
			else
			{
				if (useValidSelectionDialog && isGifAvailable)
					validSelectionDialog.show();
				else if (progressDialog == null)
				{
					progressDialog = AppUtil.showProgressDialog(LoginActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}

				// The selected server key is matched against the first three server_url entries,
				// and the template code at the same index is used; a key equal to server_url[1]
				// gives card_template_code[1]. A key matching none of them leaves templateCode
				// null, and both arrays must hold at least three entries.
				String server_key = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("server_key", getString(R.string.server_selection_default));
				String[] card_template_code = getResources().getStringArray(R.array.card_template_code);
				String[] server_url_list = getResources().getStringArray(R.array.server_url);

				if (server_key.equals(server_url_list[0]))
				{
					templateCode = card_template_code[0];
				}
				else if (server_key.equals(server_url_list[1]))
				{
					templateCode = card_template_code[1];
				}
				else if (server_key.equals(server_url_list[2]))
				{
					templateCode = card_template_code[2];

				}

			}

		}

	};

	/**
	 * Signs in through SSO after the guest sign-in succeeds. It uses the same connectivity check
	 * and dialogs as SignInTask, picks serverCode the way templateCode is picked, and keeps any
	 * error in ssoError instead of returning it.
	 */
	private final class SsoSignInTask extends AsyncTask
	{

		public GuestAuthenticationFields mFields;
		private String serverCode;
		private Exception ssoError;

		public SsoSignInTask(GuestAuthenticationFields mFields)
		{
			this.mFields = mFields;
		}

		@Override
		protected Void doInBackground(Object[] params)
		{
			return signInSso();
		}

		private Void signInSso()
		{
			try
			{
				// The SSO request asks for the "account_read user_read" scope. Any failure is
				// kept for onPostExecute, and the task always returns null.
				AppUtil.sPxAPI.signInSSO(LoginActivity.this, serverCode, mFields, getString(R.string.sso_client_id), getString(R.string.sso_client_secret), "account_read user_read");
			}
			catch (Exception e)
			{
				ssoError = e;
			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();

			if (useValidSelectionDialog && isGifAvailable)
				validSelectionDialog.dismiss();
			else if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			loginTask = null;
		}

		@Override
		protected void onPostExecute(Object o)
		{
			// signInSso returns null in every case, so the Void cast cannot fail.
			super.onPostExecute((Void) o);

			if (useValidSelectionDialog && isGifAvailable)
				validSelectionDialog.dismiss();
			else if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}

			loginTask = null;
			if (ssoError != null)
				AppUtil.showToast(LoginActivity.this, AppUtil.mapError(LoginActivity.this, ssoError.getMessage()), false);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (!AppUtil.isConnected(LoginActivity.this))
			{
				AppUtil.showToast(LoginActivity.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			}
			else
			{
				if (useValidSelectionDialog && isGifAvailable)
					validSelectionDialog.show();
				else if (progressDialog == null)
				{
					progressDialog = AppUtil.showProgressDialog(LoginActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

				String server_key = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("server_key", getString(R.string.server_selection_default));
				String[] card_template_code = getResources().getStringArray(R.array.card_template_code);
				String[] server_url_list = getResources().getStringArray(R.array.server_url);

				if (server_key.equals(server_url_list[0]))
				{
					serverCode = card_template_code[0];
				}
				else if (server_key.equals(server_url_list[1]))
				{
					serverCode = card_template_code[1];
				}
				else if (server_key.equals(server_url_list[2]))
				{
					serverCode = card_template_code[2];
				}
			}
		}
	}

	// ExternalAccountsTask
	private final class ExternalAccountsTask extends
			AsyncTask<Void, Void, Object>
	{
		/**
		 * A one-element list built in onPreExecute: the account holding the stored user_ID under
		 * the external_identifier integration, sent with the add action. Unlike the other tasks,
		 * this one does no connectivity check and shows no dialog.
		 */
		ArrayList<ExternalAccount> externalId = new ArrayList<ExternalAccount>();
		ExternalAccount mFields = new ExternalAccount();

		private ExternalAccountsTask()
		{
		}

		@Override
		protected Object doInBackground(Void... param)
		{
			return editExternalAccounts();
		}

		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (result instanceof Exception)
				AppUtil.showToast(LoginActivity.this, AppUtil.mapError(LoginActivity.this, ((Exception) result).getMessage()), false);
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			String userExternalId = null;
			try
			{
				// If reading or converting the stored user_ID throws, the trace is printed and the
				// account code is set to null.
				userExternalId = AppUtil.getStringToPrefs(LoginActivity.this,
						"user_ID").toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			mFields.setAccountCode(userExternalId);
			mFields.setIntegration(getResources().getString(
					R.string.external_identifier));
			externalId.add(mFields);
		}

		private Object editExternalAccounts()
		{
			try
			{
				// A failure is printed and returned, so onPostExecute reports it to the user.
				AppUtil.sPxAPI.editExternalAccounts(getApplicationContext(),
						integrationId, "add", externalId);

			}
			catch (PxException e)
			{
				e.printStackTrace();
				return e;
			}
			catch (PxInsufficientTokenScopeException e)
			{
				e.printStackTrace();
				return e;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return e;
			}
			catch (PxInvalidTokenException e)
			{
				e.printStackTrace();
				return e;
			}
			// null means success; onPostExecute reacts only to Exception results.
			return null;
		}
	}

	/**
	 * Leaving the screen hides whichever loading dialog is in use; running tasks are not
	 * cancelled.
	 */
	protected void onPause()
	{
		super.onPause();
		if (useValidSelectionDialog && isGifAvailable)
			validSelectionDialog.dismiss();
		else if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Restores the forgot-password link that its click disabled.
		forgotPasswordView.setClickable(true);
	}

	/**
	 * Handles one SSO model. It requests an authorization grant for the model's client and, on
	 * success, puts the grant into the model's URL, loads that URL in a new WebView that is never
	 * attached to a layout, and registers the WebView with the handler. Several run at once, one
	 * per deduplicated model, all sharing the loading dialog.
	 */
	private final class ThirdPartyAuthTask extends AsyncTask<Void, Void, Object>
	{
		String clientId;
		String clientSecret;
		/**
		 * Set by requestAuthGrant on the background thread and read in onPostExecute to decide
		 * whether a page is loaded.
		 */
		JSONObject mJsonObject = null;

		String url = null;

		ThirdPartyAuthTask(String clientId, String clientSecret, String url)
		{
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.url = url;
		}

		@Override
		protected Object doInBackground(Void... mVoid)
		{
			return requestAuthGrant();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			loginTask = null;
			// A PxException hides the dialog and shows the raw message; on success this task does
			// not dismiss the dialog itself.
			if (result instanceof PxException)
			{
				if (useValidSelectionDialog && isGifAvailable)
					validSelectionDialog.dismiss();
				else if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				AppUtil.showToast(LoginActivity.this, ((PxException) result).getMessage(), false);
			}

			// Only a grant loads the page: after a PxException mJsonObject is null, and the URL
			// would keep its placeholder.
			if (mJsonObject != null && getResources().getBoolean(R.bool.is_third_party_sso_enabled))
			{
				PxDatabase db = new PxDatabase(getApplicationContext());

				String refreshToken = db.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());

				// The key is looked up by the URL as it was before the grant is inserted, and is
				// then updated to the final URL.
				MultiThirdPartyKey key = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl(url);

				String requestAuthGrandUrl = null;

				if (url != null && mJsonObject != null)
				{
					requestAuthGrandUrl = url;

					try
					{
						// (?i) makes the XXX placeholder match in any case, and every occurrence
						// is replaced; replaceAll treats $ and backslash in the grant as special.
						// For example, a URL ending in code=xxx with grant abc ends in code=abc.
						url = url.replaceAll("(?i)" + "XXX", mJsonObject.getString("authorizationGrant"));
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}
				}

				if (key != null)
				{
					MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(key, url);
				}

				WebView webView = new WebView(getApplicationContext());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.setWebViewClient(new WebViewController());
				webView.loadUrl(url);
				// The WebView is stored under the client id and the original URL that still holds
				// the placeholder.
				MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(clientId, requestAuthGrandUrl, webView);
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			loginTask = null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (!AppUtil.isConnected(LoginActivity.this))
			{
				AppUtil.showToast(LoginActivity.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			}
			else
			{
				if (useValidSelectionDialog && isGifAvailable)
					validSelectionDialog.show();
				else if (progressDialog == null)
				{
					progressDialog = AppUtil.showProgressDialog(LoginActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();

				}
			}
		}

		/**
		 * Returns the grant JSON, a PxException, or null: a missing resource or any other failure
		 * is printed and leaves mJsonObject null.
		 */
		private Object requestAuthGrant()
		{
			try
			{
				mJsonObject = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
			}
			catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
			catch (PxException result)
			{
				return result;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return mJsonObject;
		}
	}

	/**
	 * Keeps every navigation inside the same WebView by loading the URL itself and returning true,
	 * so links and redirects are not handed to another app.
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
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}

	}

	/**
	 * Requests an authorization grant with the olo client credentials. On success it chains
	 * OloTokenTask into loginTask and leaves the loading dialog up, since OloTokenTask shows none
	 * of its own; on failure it hides the dialog.
	 */
	private final class AuthGrantTask extends AsyncTask<Void, Void, Object>
	{
		String clientId;
		String clientSecret;
		JSONObject mJsonObject = null;

		AuthGrantTask(String clientId, String clientSecret)
		{
			this.clientId = clientId;
			this.clientSecret = clientSecret;
		}

		@Override
		protected Object doInBackground(Void... mParam)
		{
			return requestAuthGrant();
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();

			if (useValidSelectionDialog && isGifAvailable)
				validSelectionDialog.dismiss();
			else if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}

			loginTask = null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			loginTask = null;
			if (result instanceof PxException)
			{
				if (useValidSelectionDialog && isGifAvailable)
					validSelectionDialog.dismiss();
				else if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}

				AppUtil.showToast(LoginActivity.this, ((PxException) result).getMessage(), false);
			}

			// After a PxException mJsonObject is null, so this branch dismisses a second time. The
			// first dismiss already nulled progressDialog, which the null check tolerates.
			if (mJsonObject != null)
			{
				loginTask = new OloTokenTask(getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret)).execute();
			}
			else
			{
				if (useValidSelectionDialog && isGifAvailable)
					validSelectionDialog.dismiss();
				else if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}

			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (!AppUtil.isConnected(LoginActivity.this))
			{
				AppUtil.showToast(LoginActivity.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			}
			else
			{
				if (useValidSelectionDialog && isGifAvailable)
					validSelectionDialog.show();
				else if (progressDialog == null)
				{
					progressDialog = AppUtil.showProgressDialog(LoginActivity.this, R.string.loading_title_label, R.string.loading_title_label, this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		}

		/**
		 * Same contract as ThirdPartyAuthTask.requestAuthGrant: the JSON on success, the
		 * PxException, or null after any other failure.
		 */
		private Object requestAuthGrant()
		{
			try
			{
				mJsonObject = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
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
			return mJsonObject;
		}
	}

	/**
	 * Exchanges the grant for an olo access token and then, whatever the result, navigates to the
	 * home or balance screen. A token is saved through updateOloAccessToken, and the logged-in olo
	 * URL is loaded with it in the X-Olo-ExternalToken header.
	 */
	private final class OloTokenTask extends AsyncTask<Void, Void, Object>
	{

		private String clientId;
		private String clientSecret;
		private String clientCode;
		private String redirectUri;
		/**
		 * Filled on the background thread by requestOloToken and read in onPostExecute.
		 */
		String accessToken;

		public OloTokenTask(String clientId, String clientSecret)
		{
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			// The redirect URI is read when the task is built on the UI thread.
			redirectUri = getResources().getString(R.string.olo_redirect_uri);
		}

		@Override
		protected Object doInBackground(Void... params)
		{
			return requestOloToken();
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();

			if (useValidSelectionDialog && isGifAvailable)
				validSelectionDialog.dismiss();
			else if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			loginTask = null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);

			if (useValidSelectionDialog && isGifAvailable)
				validSelectionDialog.dismiss();
			else if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			loginTask = null;

			if (result instanceof PxException)
				AppUtil.showToast(LoginActivity.this, ((PxException) result).getMessage(), false);
			else if (result instanceof Exception)
				AppUtil.showToast(LoginActivity.this, AppUtil.mapError(LoginActivity.this, ((Exception) result).getMessage()), false);
			else if (accessToken != null)
			{
				AppUtil.updateOloAccessToken(LoginActivity.this, accessToken);
				// A WebView left in the field by SignInTask is reused. Only when the field is null
				// is a new one built, with the same delayed-save client.
				if (webView == null)
				{
					webView = new WebView(getApplicationContext());
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setDomStorageEnabled(true);
					webLoaded = false;
					webView.setWebViewClient(new WebViewClient()
					{
						@Override
						public void onPageStarted(WebView view, String url,
												  Bitmap favicon)
						{
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onPageFinished(WebView view, final String url)
						{
							super.onPageFinished(view, url);
							if (!webLoaded)
							{
								webLoaded = true;
								new Handler().postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										if (useValidSelectionDialog && isGifAvailable)
											validSelectionDialog.dismiss();
										else if (progressDialog != null)
										{
											progressDialog.dismiss();
											progressDialog = null;
										}
										savedState = new Bundle();
										webView.saveState(savedState);

										MultiThirdPartyKey key = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);

										if (key != null)
										{
											MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(key, MultiThirdPartApiStatus.SUCCESS, savedState);
										}

										View view = getCurrentFocus();
										if (view != null)
										{
											InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
										}
									}
								}, 2500);
							}
						}
					});
				}

				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("X-Olo-ExternalToken", accessToken);
				webView.loadUrl(getResources().getString(R.string.olo_loggedin_url), extraHeaders);
			}

			// This runs for every completed result, errors included, so a failed token request
			// still leaves the login screen. Here the home-screen case finishes the activity while
			// the balance case does not.
			if (getResources().getBoolean(R.bool.is_home_screen_enabled))
			{
				AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
				Intent optin;
				if (!isOloEnabled && !isDesign1)
					optin = new Intent(LoginActivity.this, Home.class);
				else
				{
					optin = new Intent(getPackageName() + ".HomeActivity");
					optin.putExtra("IsNeedToClearAdapterObject", true);
					optin.putExtra("clearStoreInfoCountDown", true);
				}
				startActivity(optin);
				finish();
			}
			else
			{
				AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
				Intent optin = new Intent(LoginActivity.this, Balance.class);
				startActivity(optin);
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (!AppUtil.isConnected(LoginActivity.this))
			{
				AppUtil.showToast(LoginActivity.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			}
			else
			{
				// clientCode is chosen from the server key exactly as templateCode is in
				// SignInTask, and stays null when no entry matches.
				String server_key = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("server_key", getString(R.string.server_selection_default));
				String[] card_template_code = getResources().getStringArray(R.array.card_template_code);
				String[] server_url_list = getResources().getStringArray(R.array.server_url);

				if (server_key.equals(server_url_list[0]))
				{
					clientCode = card_template_code[0];
				}
				else if (server_key.equals(server_url_list[1]))
				{
					clientCode = card_template_code[1];
				}
				else if (server_key.equals(server_url_list[2]))
				{
					clientCode = card_template_code[2];
				}
			}
		}

		/**
		 * Returns the token or the exception. A null token is not an error, so onPostExecute loads
		 * nothing but still navigates.
		 */
		private Object requestOloToken()
		{
			try
			{
				accessToken = AppUtil.sPxAPI.oloSSOAccessToken(LoginActivity.this, clientId, clientSecret, redirectUri, clientCode);
			}
			catch (PxException e)
			{
				return e;
			}
			catch (Exception e)
			{
				return e;
			}
			return accessToken;
		}
	}
}
