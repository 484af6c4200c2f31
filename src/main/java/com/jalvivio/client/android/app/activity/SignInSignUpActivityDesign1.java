/*
 * Runs the sign-in/sign-up entry screen: a looping image pager on top and Facebook, email and
 * fingerprint buttons below, each starting a different sign-in path. A Facebook login fills
 * userAccessToken and userID, which buildGuestAuthFields turns into a GuestSignInTask. A
 * fingerprint login hands the stored refresh token to SignInWithExistingCardTask. After sign-in
 * either task may chain ThirdPartySsoTask, OloAuthGrantTask (which can start OloAccessTokenTask)
 * and SsoSignInTask before opening the home screen. All of these tasks share mTask, the busy
 * dialogs and the webView field, and they depend on onCreate having set gifAvailable,
 * useSelectionDialog and validSelectionDialog, and on onResume having read deviceId.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.app.util.FingerprintAuthenticationDialogFragment;
import com.jalvivio.client.android.database.FingerPrintAuthetication;
import com.jalvivio.client.android.database.PxDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInSignUpActivityDesign1 extends DrawerActivity implements View.OnClickListener,
		FingerprintAuthenticationDialogFragment.FingerPrintSuccess {
	
	/**
	 * Pager with the promotional images; its adapter reports an effectively endless count so
	 * swiping loops.
	 */
	ViewPager viewPager;
	TextView imageTextView;
	private ViewGroup pagesContainer;
	private LinearLayout bottomLinearLayout;
	private TextView signInSignUpTextView;
	private PromotionalPagerAdapter promotionalPagerAdapter;
	private Typeface primaryTypeface;
	private Typeface secondaryTypeface;
	private TextView linkingDescriptionTextView;
	private TextView bottomSheetSignUpTextView;
	private TextView bottomSheetLoginTextView;
	
	private CallbackManager callbackManager;
	private BottomSheetDialog bottomSheetDialog;
	
	/**
	 * Added to the page container only when the image array does not hold exactly one image.
	 */
	LoopingCirclePageIndicator pageIndicator;
	/**
	 * Busy dialog shared by ThirdPartySsoTask, OloAccessTokenTask, OloAuthGrantTask, SsoSignInTask
	 * and GuestSignInTask; each creates it only while it is null and sets it back to null after
	 * dismissing. SignInWithExistingCardTask keeps its own separate dialog.
	 */
	ProgressDialog progressDialog;
	/**
	 * Read from is_design1_enabled in onCreate; together with isOloEnabled it decides whether
	 * navigation uses the HomeActivity action or the Home class.
	 */
	private boolean design1Enabled;
    private static final String LOG_TAG = "SignInSignUpActivityDesign1";
	LoginButton facebookLoginButton;
	ShareDialog shareDialog;
	ProfileTracker profileTracker;
    public String externalIdentifier;
	Bundle extrasBundle;
	TypedArray descriptionArray;
    public String integrationId;
    public boolean isOloEnabled;
    /**
     * onResume opens the fingerprint prompt only while this is false; the bottom sheet's sign-up
     * and login buttons set it back to false.
     */
    boolean fingerprintSkipped;
    /**
     * Set in onFingerPrintSuccess and cleared when SignInWithExistingCardTask finishes or finds no
     * connection, so onResume does not reopen the prompt while a fingerprint sign-in is running.
     */
    boolean fingerprintLoginInProgress;
	WebView webView;
    /**
     * Most recently started background task; each task sets it to null when it ends or is
     * cancelled, and a later start overwrites an earlier reference.
     */
    public AsyncTask<?, ?, ?> mTask;
    protected int orientation;
	RelativeLayout.LayoutParams pagerLayoutParams;
	/**
	 * Set from AppUtil.isGifAvaialble in onCreate; when both this and useSelectionDialog are true,
	 * every task shows validSelectionDialog instead of a ProgressDialog.
	 */
	boolean gifAvailable;
	Dialog validSelectionDialog;
	boolean useSelectionDialog;
	public String struserName;
    FrameLayout fingerprintLayout;
    public String userAccessToken;
    /**
     * Screen width and height in pixels, filled in onCreate and used to size views in proportion
     * to the display.
     */
    protected int width = 0;
    protected int height = 0;
    public String userAddress;
    public String userBirthday;
    public String  userFirstName;
	public String userID;
	public String userLastname;
	public String userLocation;
    /**
     * pageCount holds the page now shown and pageIndex the page shown before it; onBackPressed
     * uses them to step back one page.
     */
    int pageCount = 0;
	int pageIndex = 0;
    public static final String DEFAULT_KEY_NAME = "default_key";
    /**
	 * Request code of the location permission request.
	 */
	public static final int MULTIPLE_PERMISSIONS = 10;
	ShareType shareType = ShareType.NONE;
	/**
	 * Static, so it outlives this activity instance; when true, the next onCreate skips the
	 * location request once and resets the flag.
	 */
	private static boolean skipLocationPrompt;
	/**
	 * Cipher used to build the CryptoObject for the fingerprint login prompt.
	 */
	Cipher cipher;
	AccountInformation accountInformation;
    KeyguardManager keyguardManager;
    FingerprintManager fingerprintManager;
    /**
	 * Location permissions requested on launch
	 */
	String[] locationPermissions = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};
	// Android id of this device, compared with the one stored for fingerprint sign-in
    String deviceId;
    /**
     * When true, the next "no matching guests" failure in GuestSignInTask is consumed without any
     * navigation, and the flag is reset.
     */
    private Boolean skipNoGuestRedirect = false;
    /**
     * Time from SystemClock.elapsedRealtime of the last fingerprint dialog opened by
     * checkFingerPrintEnable; used to ignore repeat calls within one second.
     */
    private long lastFingerprintCheckTime = 0;
     /**
      * Reset to false when initWebView creates a WebView and again when that WebView finishes a
      * page.
      */
     boolean webViewLoading = false;
     /**
      * Drawable for the bottom image
      */
 	 Drawable bottomDrawable = null;
 	 /**
 	  * Drawable for the bottom sheet dialog image
 	  */
 	 Drawable bottomSheetDrawable = null;
 	 private int count = 0;

	@Override
	@SuppressLint({"NewApi", "HardwareIds"})
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtain display metrics to determine percentage of view to use.
		DisplayMetrics metrics = new DisplayMetrics();
		// The display size is read before any layout is built, because every margin and size below
		// is a fraction of it.
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		assert wm != null;
		wm.getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		assert inflater != null;
		// The screen layout is inflated without a parent and added at index 0 of the inherited
		// frameLayout, so it sits behind that container's other children.
		final View contentView = inflater.inflate(R.layout.activity_signin_signup, null, false);
		frameLayout.addView(contentView, 0);
		
        if(getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }
		
        btn_drawerIcon.setVisibility(View.VISIBLE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		
        // The fingerprint and keyguard managers are obtained only on API 23 and above and stay
        // null on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager = getSystemService(KeyguardManager.class);
            fingerprintManager = getSystemService(FingerprintManager.class);
        }
        // Hides the status bar and navigation bar in sticky immersive mode; onResume applies a
        // fuller set of these flags again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
        		View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        viewPager = (ViewPager) findViewById(R.id.pager);
		imageTextView = (TextView) findViewById(R.id.tvImageText);
		pagesContainer = (ViewGroup) findViewById(R.id.pagesContainer);
		bottomLinearLayout = (LinearLayout) findViewById(R.id.bottomLinearLayout);
		signInSignUpTextView = (TextView) findViewById(R.id.signinSignUpTextView);
		FrameLayout facebookLayout = (FrameLayout) findViewById(R.id.facebookFrameLayout);
		ImageView facebookImageView = (ImageView) findViewById(R.id.facebookImageView);
		FrameLayout emailLayout = (FrameLayout) findViewById(R.id.emailFrameLayout);
		fingerprintLayout = (FrameLayout) findViewById(R.id.fingerprintFrameLayout);
		ImageView emailImageView = (ImageView) findViewById(R.id.emailImageView);
		ImageView fingerprintImageView = (ImageView) findViewById(R.id.fingerprintImageView);
		facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
	    // padding is 1.53% of the width and height_padding 0.89% of the height, truncated to int;
	    // on a 1080 x 1920 screen that gives 16 and 17, so the title view at the next line is 17 x
	    // 12 = 204 px tall.
	    int padding = (int)(width * 0.0153);
	    int height_padding = (int) (this.height * 0.0089);
		pagerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_padding * 12);
		customTitleView.setLayoutParams(pagerLayoutParams);
		LinearLayout.LayoutParams tagLineLayoutParams = (LinearLayout.LayoutParams) signInSignUpTextView.getLayoutParams();
		tagLineLayoutParams.setMargins(0, height_padding * 6, 0, 0);
		signInSignUpTextView.setLayoutParams(tagLineLayoutParams);
		// Show the fingerprint option only where fingerprint hardware is present
        if (isDesignOneEnabled && !isnewFeatureEnabled) {
            // Inside the design flag check, the fingerprint button is shown only when hardware is
            // present; when the flags do not match its visibility comes from the layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkFingerPrintFeature()) {
                    fingerprintLayout.setVisibility(View.VISIBLE);
                } else {
                    fingerprintLayout.setVisibility(View.GONE);
                }
            }
        }
		// With Facebook enabled, the Facebook and email buttons are 12 padding units square with
		// 9-unit icons; with padding 16 that is a 192 px frame and a 144 px icon.
		if(getResources().getBoolean(R.bool.isFacebookSignInEnabled)){
			facebookLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams facebookLayoutParams = (LinearLayout.LayoutParams) facebookLayout.getLayoutParams();
			facebookLayoutParams.setMargins(padding * 4, height_padding * 3, padding * 6, height_padding * 3);
			facebookLayoutParams.height = padding * 12;
			facebookLayoutParams.width = padding * 12;
			facebookLayout.setLayoutParams(facebookLayoutParams);
			FrameLayout.LayoutParams facebookImageLayoutParams = (FrameLayout.LayoutParams) facebookImageView.getLayoutParams();
			facebookImageLayoutParams.width = padding * 9;
			facebookImageLayoutParams.height = padding * 9;
			facebookImageView.setLayoutParams(facebookImageLayoutParams);
			LinearLayout.LayoutParams emailLayoutParams = (LinearLayout.LayoutParams) emailLayout.getLayoutParams();
			emailLayoutParams.setMargins(0, height_padding * 3, padding * 6, height_padding * 3);
			emailLayoutParams.height = padding * 12;
			emailLayoutParams.width = padding * 12;
			emailLayout.setLayoutParams(emailLayoutParams);
			FrameLayout.LayoutParams emailImageLayoutParams = (FrameLayout.LayoutParams) emailImageView.getLayoutParams();
			emailImageLayoutParams.width = padding * 9;
			emailImageLayoutParams.height = padding * 9;
			emailImageView.setLayoutParams(emailImageLayoutParams);
		} else{
			// With Facebook hidden, the email button gets no side margins since it no longer has a
			// neighbour on its left.
			facebookLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams emailLayoutParams = (LinearLayout.LayoutParams) emailLayout.getLayoutParams();
			emailLayoutParams.setMargins(0, height_padding * 3, 0,  height_padding * 3);
			emailLayoutParams.height = padding * 12;
			emailLayoutParams.width = padding * 12;
			emailLayout.setLayoutParams(emailLayoutParams);
			FrameLayout.LayoutParams email = (FrameLayout.LayoutParams) emailImageView.getLayoutParams();
			email.height = padding * 9;
			email.width = padding * 9;
			emailImageView.setLayoutParams(email);
		}
		// The fingerprint button is sized like the other buttons whatever its visibility, so it
		// lines up if checkFingerPrintEnable shows it later.
		LinearLayout.LayoutParams fingerprintImageLayoutParams = (LinearLayout.LayoutParams) fingerprintLayout.getLayoutParams();
		fingerprintImageLayoutParams.setMargins(0, height_padding * 3, padding * 6, height_padding * 3);
		fingerprintImageLayoutParams.height = padding * 12;
		fingerprintImageLayoutParams.width = padding * 12;
		fingerprintLayout.setLayoutParams(fingerprintImageLayoutParams);
		FrameLayout.LayoutParams fingerprint = (FrameLayout.LayoutParams) fingerprintImageView.getLayoutParams();
		fingerprint.height = padding * 9;
		fingerprint.width = padding * 9;
		fingerprintImageView.setLayoutParams(fingerprint);
		descriptionArray = getResources().obtainTypedArray(R.array.launch_screen_description);
		imageTextView.setGravity(Gravity.CENTER);
		imageTextView.setPadding(0, height_padding * 1, 0, height_padding * 8);
		facebookLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		fingerprintLayout.setOnClickListener(this);

		// The image array stays referenced by the pager adapter, which reads drawables from it
		// whenever a page is built.
		final TypedArray array1 = getResources().obtainTypedArray(R.array.olo_signIn_signUp_swipeImages);
		createPromotionalPager(this, array1);
		// Posted so it runs after the pager has been laid out; the pager becomes 24.18% of the
		// screen height and 96.56% of its width, e.g. 464 x 1042 px on a 1080 x 1920 screen.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				viewPager.getLayoutParams().height = (int) (SignInSignUpActivityDesign1.this.height * 0.2418);
				viewPager.getLayoutParams().width = (int) (SignInSignUpActivityDesign1.this.width * 0.9656);
			}
		});
		viewPager.setAdapter(promotionalPagerAdapter);

        // This dialog is replaced with null further down, so onResume shows no bottom sheet until
        // showBottomSheetDialog builds one.
        bottomSheetDialog = new BottomSheetDialog(this);
		this.pageIndicator = new LoopingCirclePageIndicator(this);
		this.pageIndicator.setViewPager(viewPager);
		pageIndicator.setPadding(0, 0, 15, 0);
		pageIndicator.setFillColor(ContextCompat.getColor(this, R.color.primary_color));
		pageIndicator.setPageColor(ContextCompat.getColor(this, R.color.high_contrast_color));
		pageIndicator.setStrokeColor(0);
	
		// With any image count other than one, the indicator is shown; with exactly one image,
		// every touch is consumed so the pager cannot be swiped.
		if (array1.length() != 1) {
			this.pagesContainer.addView(this.pageIndicator);
		} else {
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A single image does not swipe
					return true;
				}
			});
		}
		// Look up the optional bottom background image by name
		try{
			// getIdentifier returns 0 when no drawable has this name, and getDrawable(0) then
			// throws NotFoundException, so the plain background colour is the fallback.
			Resources mResources = getResources();
			bottomDrawable = mResources.getDrawable(mResources.getIdentifier("signin_signup_bottom_image","drawable", getPackageName()));
			bottomLinearLayout.setBackground(bottomDrawable);
		}
		catch (final Resources.NotFoundException notFoundException) {
			bottomLinearLayout.setBackgroundColor(getResources().getColor(R.color.background_color)); 
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Records the page being left as pageIndex. Moving from page 0 to page 1 gives
				// pageIndex 0 and pageCount 1; Back then selects page 0, which sets pageIndex 1
				// and pageCount 0, so the next Back finishes the task.
				if(pageCount!= arg0){
					pageIndex = pageCount;
					pageCount = arg0;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		String primaryFont = getResources().getString(R.string.primary_font);
		AssetManager am = getResources().getAssets();
		if(!TextUtils.isEmpty(primaryFont)){
			try {
		        // The font asset is opened and closed only to check that it exists; a missing file
		        // throws into the catch, leaving the default typeface.
		        InputStream fontStream = am.open(primaryFont);
		        fontStream.close();
		        if(fontStream != null){
					primaryTypeface = Typeface.createFromAsset(
		                    getAssets(), primaryFont);
					signInSignUpTextView.setTypeface(primaryTypeface);
		        }
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }
		}

		// Clears the shared dialog flag so checkFingerPrintEnable can show its enrollment dialog
		// again on this screen.
		CustomDialogModal.isDialogShown = false;
		isOloEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
		design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
		/**
		 * Requests the location permissions unless
		 * the prompt is to be skipped once.
		 */
		if (!skipLocationPrompt) {
			// Requests the location permissions on launch, which may also lead to the notification
			// prompt in navigateToSignIn.
			requestLocationPermissions(this);
		} else {
			skipLocationPrompt = false;
		}

		// Logs out of any leftover Facebook session so each visit to this screen starts a fresh
		// Facebook login.
		if(AccessToken.getCurrentAccessToken()!=null){
			LoginManager.getInstance().logOut();
		}
		bottomSheetDialog = null;

		if (getResources().getBoolean(R.bool.isFacebookSignInEnabled)){
			// While a Facebook token is stored, the cached profile entries are cleared; the token
			// and user id entries themselves are left in place.
			AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
			if(AppUtil.getStringToPrefs(getApplicationContext(), "user_AccessToken")!= null){
				AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Email", null);
				AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_externalIdentifier", null);
				AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_FirstName", null);
				AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Name", null);
				AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Lastname", null);
				AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Birthday", null);
				AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Location", null);
				AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Address", null);

			}
		}

		facebookLoginButton.setReadPermissions(Collections.singletonList("public_profile, email,user_birthday,user_location"));
		callbackManager = CallbackManager.Factory.create();
		
		// On success the token and user id are stored in fields before saveFacebookProfile runs,
		// because it writes preferences only when userAccessToken is set; the guest sign-in then
		// uses them through buildGuestAuthFields.
		facebookLoginButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult loginResult) {
						userAccessToken = loginResult.getAccessToken().getToken();
						userID = loginResult.getAccessToken().getUserId();
						saveFacebookProfile();
						hideSoftKeyboard();
						mTask = new GuestSignInTask(buildGuestAuthFields()).execute();
					}
					
					@Override
					public void onCancel() {
					}
					
					@Override    
					public void onError(FacebookException error) {
						error.printStackTrace();
                        // Facebook login errors are shown as a toast with the SDK's message; a
                        // cancelled login does nothing.
                        AppUtil.showToast(SignInSignUpActivityDesign1.this, error.getMessage(), true);
					}
				});
		
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, shareCallback);
		// The profile may arrive after the login callback, so a later non-null profile is saved
		// again; tracking stops in onDestroy.
		profileTracker = new ProfileTracker() {
			
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile,
					Profile currentProfile) {
				if(currentProfile!=null){
					saveFacebookProfile();
				}
			}
		};
		new StringBuilder().append(gifAvailable);
		// These three values must be set before any task runs, because every task's pre- and
		// post-execute steps read them to pick and close the busy dialog.
		gifAvailable = AppUtil.isGifAvaialble(this);
		useSelectionDialog = getResources().getBoolean(R.bool.is_design1_enabled);
		validSelectionDialog = AppUtil.showValidSelectionDialog(this);
	}
	/**
	 * Used for sharing the
	 * Facebook post
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		// Share callback registered on shareDialog: an error always shows a dialog, while a
		// success shows one only when the result carries a post id.
		@Override
		public void onCancel() {
		}
		
		@Override
		public void onError(FacebookException error) {
			String title = getString(R.string.error);
			String alertMessage = error.getMessage();
			showResultDialog(title, alertMessage);
		}
		
		@Override
		public void onSuccess(Sharer.Result result) {
			if (result.getPostId() != null) {
				String title = getString(R.string.success);
				String id = result.getPostId();
				String alertMessage = getString(R.string.successfully_posted_post, id);
				showResultDialog(title, alertMessage);
			}
		}
		
		private void showResultDialog(String title, String alertMessage) {
			// Single-button alert whose OK button only dismisses it.
			CustomDialogModal.newInstance(
					SignInSignUpActivityDesign1.this,
					title, alertMessage, "OK",
					CustomDialogModal.DialogType.ALERTTITLE,
					new DialogClickListner() {

						@Override
						public void onClick(int which, Dialog dialog, String email) {
							if (which == R.id.okButton) {
								dialog.dismiss();
							}
						}
					});
		}
	};

	/**
	 * Builds the authentication fields from the Facebook account, if signed in to Facebook.
	 */
	private GuestAuthenticationFields buildGuestAuthFields() {
		// Without a Facebook token the fields are returned empty; with one, the Facebook user id
		// becomes the external account code and the token the external access token.
		GuestAuthenticationFields authFields = new GuestAuthenticationFields();
		if (userAccessToken != null) {
			authFields.setExternalAccountCode(userID);
			authFields.setExternalIdentifier(getResources().getString(R.string.external_identifier));
			authFields.setExternalAccessToken(userAccessToken);
		}
		return authFields;
	}

	/**
	 * Stores the current Facebook profile in the preferences.
	 */
	private void saveFacebookProfile() {
		// Writes the profile only when both a current access token and a current profile exist,
		// and writes preferences only once userAccessToken has been set by the login callback.
		boolean isLoggedIn = AccessToken.getCurrentAccessToken() != null;
		Profile currentProfile = Profile.getCurrentProfile();
		if (isLoggedIn && currentProfile != null) {
			integrationId = getString(R.string.client_id);
			externalIdentifier = getResources().getString(R.string.external_identifier);
			struserName = currentProfile.getName();
			userFirstName = currentProfile.getFirstName();
			userLastname = currentProfile.getLastName();
			if (userAccessToken != null) {
				AppUtil.saveStringToPrefs(this, "user_AccessToken", userAccessToken);
				AppUtil.saveStringToPrefs(this, "user_externalIdentifier", externalIdentifier);
				AppUtil.saveStringToPrefs(this, "user_FirstName", userFirstName);
				AppUtil.saveStringToPrefs(this, "user_ID", userID);
				AppUtil.saveStringToPrefs(this, "user_Name", struserName);
				AppUtil.saveStringToPrefs(this, "user_Lastname", userLastname);
				AppUtil.saveStringToPrefs(this, "user_Birthday", userBirthday);
				AppUtil.saveStringToPrefs(this, "user_Location", userLocation);
				AppUtil.saveStringToPrefs(this, "user_Address", userAddress);
			}
		}
	}

	private void hideSoftKeyboard() {
		// Does nothing when no view has focus, since there is no window token to hide the keyboard
		// from.
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			assert inputMethodManager != null;
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initWebView() {
		// Each call replaces the webView field with a new WebView on the application context,
		// running JavaScript with DOM storage, whose client keeps every link inside it.
		webView = new WebView(getApplicationContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webViewLoading = false;
		webView.setWebViewClient(new WebViewController() {
			@Override
			public void onPageFinished(WebView view, String url) {
				webViewLoading = false;
			}
		});
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Forwards the result to the Facebook callback manager, which is what delivers onSuccess,
		// onError or onCancel to the login callback; the login button is then disabled.
		callbackManager.onActivityResult(arg0, arg1, arg2);
		facebookLoginButton.setEnabled(false);
	}

	@Override
	public void onBackPressed() {
		// Finishes the whole task when the first page is showing; otherwise it animates back to
		// the previously shown page.
		if(pageIndex < 0){
			finishAffinity();
		}else if(pageCount == 0){
			finishAffinity();
		}else{
			viewPager.setCurrentItem(pageIndex, true);
		}
	}

	@Override
	public void onCancel(@Nullable FingerprintManager.CryptoObject cryptoObject, String type) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// Every branch sets the inherited isLogout flag, which stops onResume from opening the
		// fingerprint prompt by itself after this tap.
		int id = view.getId();
		if (id == R.id.facebookFrameLayout) {
			isLogout = true;
			AppUtil.saveStringToPrefs(getApplicationContext(), "from", "fromLogin");
			if (AppUtil.isConnected(this)){
				// Taps the hidden Facebook LoginButton so the SDK login starts with the read
				// permissions and callback set in onCreate.
				facebookLoginButton.performClick();
			}else{
				AppUtil.showToast(this, getResources().getString(R.string.not_connected), true);
			}
		} else if (id == R.id.emailFrameLayout) {
			isLogout = true;
			AppUtil.saveStringToPrefs(getApplicationContext(), "from", "fromLogin");
			AppUtil.saveStringToPrefs(this, "SignInSignUp", "Email");
			startActivity(new Intent(this, LoginActivity.class));
		} else if (id == R.id.fingerprintFrameLayout) {
			isLogout = true;
			AppUtil.saveStringToPrefs(getApplicationContext(),"from", "fromFinger");
			// With a stored fingerprint record, the prompt opens only when its device id equals
			// the one read in onResume and a connection exists; a record from another device does
			// nothing. With no record, the enrollment offer is shown instead.
			FingerPrintAuthetication finger = AppUtil.sPxAPI.getFingerprintAutheticate(this);

			if(finger != null) {
				if (finger.getDeviceId().equals(deviceId)){
					if (AppUtil.isConnected(this)){
						checkFingerPrintEnable("pop");
					}else{
						AppUtil.showToast(this, getResources().getString(R.string.not_connected), true);
					}

				}
			}else {
				checkFingerPrintEnable("checkenable");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		profileTracker.stopTracking();
	}

	@Override
	public void onFingerPrintSuccess(@Nullable FingerprintManager.CryptoObject cryptoObject, String type) {
		// Only the "forLogin" type, which the "pop" path of checkFingerPrintEnable passes, starts
		// a sign-in; the stored refresh token is passed as the card number argument.
		if(type.equals("forLogin")){
			fingerprintLoginInProgress = true;
			FingerPrintAuthetication finger = AppUtil.sPxAPI.getFingerprintAutheticate(SignInSignUpActivityDesign1.this);
			new SignInSignUpActivityDesign1.SignInWithExistingCardTask(finger.getRefershToken()).execute();
		}
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(reqCode, permissions, grantResults);

		/**
		 * track result of the location permission request
		 */
		if (reqCode == MULTIPLE_PERMISSIONS) {

			/**
			 * Checks if the Permission was
			 * Granted
			 */
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Whether or not the first permission was granted, the result is saved and
				// navigateToSignIn runs; only grantResults[0] is checked.
				AppUtil.saveBoolToPrefs(getApplicationContext(), "permissiongrant", true);
				navigateToSignIn();
			} else {
				AppUtil.saveBoolToPrefs(getApplicationContext(), "permissiongrant", false);
				navigateToSignIn();
			}
		}
	}

	@Override
	@SuppressLint("HardwareIds")
	@TargetApi(23)
	protected void onResume() {
		super.onResume();

		// Sets the inherited static drawer position to 1.
		DrawerActivity.currentPosition = 1;

		// A pending bottom sheet is shown again on return; otherwise the immersive flags are
		// reapplied, since other screens may have changed them.
		if(bottomSheetDialog != null){
			bottomSheetDialog.show();

		}else{
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			);
		}

        if (isDesignOneEnabled && !isnewFeatureEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The device id is refreshed on each resume; onClick compares it with the device
                // id stored in the fingerprint record.
                deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                FingerPrintAuthetication finger = AppUtil.sPxAPI.getFingerprintAutheticate(SignInSignUpActivityDesign1.this);

                if (finger != null) {

                    // Opens the login prompt by itself only when the stored record belongs to this
                    // device, the user has not skipped it, no button was tapped and no fingerprint
                    // sign-in is running.
                    if (deviceId != null && finger.getDeviceId().equals(deviceId) && fingerprintSkipped==false ) {
                        if (isLogout == false && fingerprintLoginInProgress == false) {
                            checkFingerPrintEnable("pop");
                        }
                    }
                }
            }
        }
	}

	/**
	 * Requests the location permissions
	 * that are not granted yet.
	 */
	private void requestLocationPermissions(Activity activity) {
		List<String> permissionList = new ArrayList<>();

		/**
		 * iterates through the permissions list to check if
		 * each permission was granted, if not is added to permissionsList
		 * to be asked later for the user
		 */
		for (String aLocationPermissions : locationPermissions) {
			// Every permission already granted sets locationalreadygranted to true; nothing here
			// sets it back to false, so once it is set it stays set.
			if (ContextCompat.checkSelfPermission(activity, aLocationPermissions)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(aLocationPermissions);

			} else {
				AppUtil.saveBoolToPrefs(getApplicationContext(), "locationalreadygranted", true);
			}
		}

		boolean isGranted = AppUtil.getBoolToPrefs(this, "locationalreadygranted");

		if (isGranted) {
			// When the flag is set, the notification prompt runs at once, even if other
			// permissions are still requested just below.
			navigateToSignIn();
		}

		/**
		 * if the permissionList isn't empty asks the Permissions
		 * that are missing
		 */
		if (!permissionList.isEmpty()) {
			// Only the missing permissions are requested; the answer arrives in
			// onRequestPermissionsResult under MULTIPLE_PERMISSIONS.
			ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]),
					MULTIPLE_PERMISSIONS);
		}
	}


	/**
	 * Shows the notification confirmation dialog unless it was shown before.
	 */
	private void navigateToSignIn() {

		// dialog_Shown becomes true only when YES is chosen, so choosing NO leaves it false and
		// the prompt returns the next time this runs.
		SharedPreferences promptOnceSharedPreference = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		boolean isDialogShown = promptOnceSharedPreference.getBoolean("dialog_Shown", false);

		if (!isDialogShown) {
			// Skips the dialog if the activity is already destroyed, since it cannot show a dialog
			// on a dead window.
			if (!isDestroyed()) {

				CustomDialogModal.newInstance(
						SignInSignUpActivityDesign1.this,
						getResources().getString(R.string.fcm_dialog_title),
						getResources().getString(R.string.fcm_dialog_label),
						"YES", "NO",
						CustomDialogModal.DialogType.ALERTCONFIRMATION,
						new DialogClickListner() {

							@Override
							public void onClick(int which, Dialog dialog, String email) {
								if (which == R.id.confirm_yes_btn) {
									getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
											.putBoolean("dialog_Shown", true).apply();
									dialog.dismiss();
								} else if (which == R.id.confirm_no_btn) {
									dialog.dismiss();
								}
							}
						});
			}
		}

	}

	/**
	 * check Finger Print
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
    public void checkFingerPrintEnable(String stringval) {
        // Checks run in order: hardware, the USE_FINGERPRINT permission, enrolled fingerprints,
        // then a secure lock screen. The first two failures hide the button, and an unsecured lock
        // screen ends the method with no action.
        if (!fingerprintManager.isHardwareDetected()) {
            // The device doesn't support fingerprint authentication
            fingerprintLayout.setVisibility(View.GONE);
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            fingerprintLayout.setVisibility(View.GONE);
        } else {
            fingerprintLayout.setVisibility(View.VISIBLE);
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                if(!CustomDialogModal.isDialogShown) {
                    // In "pop" mode, with no enrolled fingerprints, the stored fingerprint record
                    // is deleted and no dialog is shown; any fingerprint bottom sheet from AppUtil
                    // is closed first.
                    if(stringval.equals("pop")) {
                        if(AppUtil.bottomSheetDialog!=null){
                            if(AppUtil.bottomSheetDialog.isShowing()){
                                AppUtil.bottomSheetDialog.dismiss();
                            }
                        }
                        FingerPrintAuthetication finger = AppUtil.sPxAPI.getFingerprintAutheticate(this);
                        if(finger!= null){
                            AppUtil.sPxAPI.deleteFingerprint(this,finger.getRefershToken());
                        }
                    }
                    else {
                        CustomDialogModal.newInstance(
                                this, "",
                                getResources().getString(R.string.finger_add_atleast_one_finger),
                                "No", "Go to Settings", CustomDialogModal.DialogType.ALERTDELETE,
                                new DialogClickListner() {

                                    @Override
                                    public void onClick(int which, Dialog dialog, String email) {
                                        // The confirm_yes_btn button only dismisses, while
                                        // confirm_no_btn opens the system security settings; both
                                        // reset the shared dialog flag.
                                        if (which == R.id.confirm_yes_btn) {
                                            dialog.dismiss();
                                            CustomDialogModal.isDialogShown = false;
                                        } else if (which == R.id.confirm_no_btn) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
                                            dialog.dismiss();
                                            CustomDialogModal.isDialogShown = false;
                                        }
                                    }
                                });
                    }
                }
            } else if (keyguardManager.isKeyguardSecure()) {
                // Everything is ready for fingerprint authentication
                fingerprintLayout.setEnabled(true);
                // A key is generated before either mode opens its dialog; the login mode generates
                // it again and then takes AppUtil.encryptCipher for the prompt.
                AppUtil.generateKey();
				if(stringval.equals("checkenable")){
					// Calls within 1000 ms of the last opened dialog are ignored: with the last at
					// 5000 ms and now 5600 ms, 600 < 1000, so the method returns. The time is
					// updated only when a dialog actually opens.
					if ((SystemClock.elapsedRealtime() - lastFingerprintCheckTime) < 1000) {
						return;
					}
					lastFingerprintCheckTime = SystemClock.elapsedRealtime();
					// "checkenable" opens AppUtil's fingerprint bottom sheet in its "beforeEnable"
					// stage, sized by the inherited screen dimensions.
					AppUtil.showBottomSheetDialogFingerPrint(this, screenWidth, screenHeight,"beforeEnable");
				}else{
					if ((SystemClock.elapsedRealtime() - lastFingerprintCheckTime) < 1000) {
						return;
					}
					lastFingerprintCheckTime = SystemClock.elapsedRealtime();
                    AppUtil.generateKey();
                    cipher = AppUtil.encryptCipher;
					showFingerPrintDialog(cipher,"key_not_invalidated", "forLogin");
				}
            }
        }
    }
	@RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkFingerPrintFeature() {
        // Reports only whether fingerprint hardware is detected; enrolled fingerprints and
        // permission are checked in checkFingerPrintEnable.
        if (!fingerprintManager.isHardwareDetected()) {
            // The device doesn't support fingerprint authentication
            return false;
        }else{
            return true;
        }
    }

	/**
	 * Signs in with the fingerprint record's refresh token, then runs the same SSO, OLO and
	 * navigation steps as the card sign-in flow, ending on HomeActivity or Enroll.
	 */
	public class SignInWithExistingCardTask extends AsyncTask<String, Void, Object> {
		private String cardNumber;
		/**
		 * Card template code of the selected server
		 */
		private String cardTemplateCode;
		private final String printedCardNumber;
		/**
		 * This task's own busy dialog, separate from the activity field of the same name that the
		 * other tasks use.
		 */
		private ProgressDialog progressDialog;

		public SignInWithExistingCardTask(String cardNumber) {
			// The API object is created only when none exists yet; GuestSignInTask instead always
			// replaces it.
			if(AppUtil.sPxAPI == null){
				AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(SignInSignUpActivityDesign1.this);
			}
			this.printedCardNumber = cardNumber;
		}
		
		@Override
		protected Object doInBackground(String... params) {
			Object obj = null;
			try{
				// Exceptions are returned instead of thrown, so onPostExecute can tell a failure
				// from an AccountInformation result by its type. Without a connection the result
				// stays null.
				if (isCancelled()) {
					return obj;
				}
				if (AppUtil.isConnected(SignInSignUpActivityDesign1.this)) {
					obj = AppUtil.sPxAPI.signInWithExistingCard(SignInSignUpActivityDesign1.this,printedCardNumber, true);
				} else {
					AppUtil.showToast(SignInSignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
				}
			}catch(Exception ex){
				return ex;
			}
			return obj;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Cleared first so onResume may offer the fingerprint prompt again whatever the
			// outcome.
			fingerprintLoginInProgress = false;
			if (useSelectionDialog && gifAvailable) {
				validSelectionDialog.dismiss();
			}else{
				// If dismissing the progress dialog throws, the method returns at once and the
				// result is not handled.
				try {
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception e) {
					return;
				}
			}
			// Failures show a mapped error message and end the flow; nothing is navigated.
			if(result instanceof Exception){
				AppUtil.showToast(SignInSignUpActivityDesign1.this, AppUtil.mapError(SignInSignUpActivityDesign1.this, ((Exception) result).getMessage()), false);
				mTask = null;
				return;
			}else{
				if (AppUtil.isConnected(SignInSignUpActivityDesign1.this)) {
					accountInformation = (AccountInformation)result;
					
					GuestAuthenticationFields authFields = new GuestAuthenticationFields();
	                authFields.setUsername(accountInformation.getUsername());
	                authFields.setPrintedCardNumber(printedCardNumber);
					new StringBuilder().append(accountInformation.getUsername());
					new StringBuilder().append(printedCardNumber);
					AppUtil.sPxAPI.updateDefaultIdentity(SignInSignUpActivityDesign1.this);

					Resources resources = getResources();
					webView = new WebView(getApplicationContext());
					extrasBundle = new Bundle();

					if (resources.getBoolean(R.bool.is_third_party_sso_enabled)){
						// First pass marks every deduplicated third-party model as PROGRESS under
						// its logged-in URL, or the non-logged-in URL when that is empty, before
						// any task for it starts.
						if (!MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty()){
							for (MultiThirdPartySSOModel multiThirdPartySSOModel : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
								String url = multiThirdPartySSOModel.getLoggedUrl();
								if (TextUtils.isEmpty(url)) {
									url = multiThirdPartySSOModel.getNonLoggedUrl();
								}
								MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(multiThirdPartySSOModel.getClientId(), multiThirdPartySSOModel.getClientSecret(), url, MultiThirdPartApiStatus.PROGRESS);
							}

							// One task is started per deduplicated model, using the same URL the
							// status above was stored under.
							for (MultiThirdPartySSOModel multiThirdPartySSOModel : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
								new ThirdPartySsoTask(multiThirdPartySSOModel.getClientId(), multiThirdPartySSOModel.getClientSecret(), !TextUtils.isEmpty(multiThirdPartySSOModel.getLoggedUrl()) ? multiThirdPartySSOModel.getLoggedUrl() : multiThirdPartySSOModel.getNonLoggedUrl()).execute();
							}
						}
					}

					// Unlike GuestSignInTask, this path starts the OLO grant and the SSO sign-in
					// without checking each other's flags, so both may run; mTask keeps only the
					// last one started.
					if(resources.getBoolean(R.bool.is_olo_configuration_enabled)){
						toString();
						if(!isCancelled()) {
							String clientId = getResources().getString(R.string.olo_sso_client_id);
							String clientSecret = getResources().getString(R.string.olo_sso_client_secret);
							mTask = new OloAuthGrantTask(clientId, clientSecret, true).execute();
						}else{
							mTask = null;
						}
					}
					if (resources.getBoolean(R.bool.is_sso_configured)) {
						if(!isCancelled()) {
							mTask = new SignInSignUpActivityDesign1.SsoSignInTask(authFields).execute();
						}else{
							mTask = null;
						}
					}
					// An account that is not registered is sent to enrollment with from_signin
					// set, and the method returns before the stored card-number preferences are
					// cleared.
					if (accountInformation != null && !accountInformation.isRegistered()) {
						Intent registerCustomerIntent = new Intent(SignInSignUpActivityDesign1.this,
								Enroll.class);
						registerCustomerIntent.putExtra("from_signin", true);
						startActivity(registerCustomerIntent);
						return;
					}
					// Clears the stored card numbers and corporate check-in entry after a
					// registered sign-in.
					AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "loc_printed_card_number", null);
					AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "printed_card_number", null);
					AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "corporate_checkin", null);
					getResources().getBoolean(R.bool.is_third_party_sso_enabled);
					SignInSignUpActivityDesign1.this.mTask = null;
					if (getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable)
							|| getResources().getBoolean(R.bool.is_design1_enabled)) {
						// With OLO navigation or design 1 enabled, account switching is marked
						// enabled, and any SSO flag also records that SSO followed a fingerprint
						// login.
						AppUtil.saveBoolToPrefs(SignInSignUpActivityDesign1.this, "switchaccountenable", true);
						if (getResources().getBoolean(R.bool.is_sso_configured)
								|| getResources().getBoolean(R.bool.is_olo_configuration_enabled)
								|| getResources().getBoolean(R.bool.is_third_party_sso_enabled)
								|| getResources().getBoolean(R.bool.is_multisso_configured)) {
							AppUtil.saveBoolToPrefs(SignInSignUpActivityDesign1.this, "loginssoFromFinger", true);
						}
						// Without third-party SSO, the is_olo_configuration_enabled flag leaves
						// navigation to OloAuthGrantTask and OloAccessTokenTask.
						if (!getResources().getBoolean(R.bool.is_olo_configuration_enabled)
								|| getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
							// HomeActivity is opened by an action name built from the package
							// name; the two extras are set on every navigation to it in this
							// class.
							Intent intent = new Intent(getPackageName() + ".HomeActivity");
							intent.putExtra("IsNeedToClearAdapterObject", true);
							intent.putExtra("clearStoreInfoCountDown", true);
							startActivity(intent);
							finish();
						}
					}
				}else{
					AppUtil.showToast(SignInSignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cardNumber = AppUtil.sPxAPI.getCardNumber();
			SharedPreferences selectedServer = PreferenceManager.getDefaultSharedPreferences(SignInSignUpActivityDesign1.this);
			String server = selectedServer.getString("server_key", getString(R.string.server_selection_default));
			String[] temp =getResources().getStringArray(R.array.card_template_code);
			String[] server_url = getResources().getStringArray(R.array.server_url);

			// The selected server is matched against the first three server_url entries to pick
			// the card template at the same index; e.g. a match on server_url[1] gives temp[1]. No
			// match leaves it null.
			if(server.equals(server_url[0])){
				cardTemplateCode = temp[0];
			} else if(server.equals(server_url[1])){
				cardTemplateCode = temp[1];
			} else if(server.equals(server_url[2])){
				cardTemplateCode = temp[2];
			}
			
			// Without a connection the flag is cleared and no dialog is shown; doInBackground
			// still runs and checks the connection again.
			if(!AppUtil.isConnected(SignInSignUpActivityDesign1.this)){
				fingerprintLoginInProgress = false;
				AppUtil.showToast(SignInSignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
				return;
			}
			if(useSelectionDialog && gifAvailable){
				validSelectionDialog.show();
			}else{
				progressDialog = AppUtil.showProgressDialog(SignInSignUpActivityDesign1.this, 
												R.string.loading_title_label, 
												R.string.loading_title_label, this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
			
		}
	}
	/**
	 * The Dialog for Fingerprint Verification; Use when
	 * authenticating user through Fingerprint
	 */
	FingerprintAuthenticationDialogFragment dialogFragment = null;

	@RequiresApi(api = Build.VERSION_CODES.M)
	public void showFingerPrintDialog(Cipher cipher,String KeyName, String type) {

		// A new dialog fragment is always built around a CryptoObject holding the cipher. Only
		// when initCipher returns true is an open earlier dialog dismissed first and the new one
		// made non-cancelable; either way it opens in the FINGERPRINT stage and reports back to
		// this activity.
		if(AppUtil.initCipher(cipher, KeyName)) {
            if(dialogFragment!= null && dialogFragment.getDialog()!= null && dialogFragment.getDialog().isShowing()) {
				dialogFragment.dismiss();
				dialogFragment = new FingerprintAuthenticationDialogFragment();
				dialogFragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
			}else {
				dialogFragment = new FingerprintAuthenticationDialogFragment();
				dialogFragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
			}

			dialogFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT,type, SignInSignUpActivityDesign1.this );
			dialogFragment.setCancelable(false);

        }else{
            dialogFragment= new FingerprintAuthenticationDialogFragment();
            dialogFragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
            dialogFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT,type, SignInSignUpActivityDesign1.this );
        }
		dialogFragment.show(getFragmentManager(), "myFragment");


	}

 	/**
 	 * Gives the pager an endless page count and maps each position onto the image array by
 	 * remainder, so swiping past the last image starts again at the first.
 	 */
 	private static final class PromotionalPagerAdapter extends FragmentStatePagerAdapter implements LoopingPagerAdapter {

 		private final TypedArray drawables;

 		/**
 		 * Constructor of <code>PromotionalPagerAdapter</code>.
 		 */
 		private PromotionalPagerAdapter(final FragmentManager fragmentManager, final TypedArray drawables) {
 			super(fragmentManager);
 			this.drawables = drawables;
 		}

 		/* Methods */

 		@Override
 		public int getCount() {
 			return Integer.MAX_VALUE;
 		}

 		@Override
 		public Fragment getItem(final int position) {
 			try {
 				// Position modulo the image count picks the drawable: with 3 images, position 7
 				// shows index 1. A missing resource falls back to the first image.
 				final int index = position % drawables.length();
 				return PromotionalFragment.newInstance(drawables.getDrawable(index));
 			} catch (Resources.NotFoundException e) {
 				return PromotionalFragment.newInstance(drawables.getDrawable(0));
 			}
 		}

 		@Override
 		public int getItemPosition(@NonNull final Object object) {
 			// POSITION_NONE makes the pager rebuild every page when the data set changes, instead
 			// of keeping the old fragments.
 			return POSITION_NONE;
 		}

 		@Override
 		public int getRealCount() {
 			// The actual number of images, as opposed to getCount's Integer.MAX_VALUE.
 			return drawables.length();
 		}

 		@Override
 		public void restoreState(final Parcelable state, final ClassLoader loader) {}
 	}
 
 	/**
 	 * Method to initialize the promotional pager adapter.
 	 */
 	public static void createPromotionalPager(final SignInSignUpActivityDesign1 view,
 												final TypedArray array) {
 		// Must run before the adapter is set on the pager in onCreate, since setAdapter reads this
 		// field.
 		view.promotionalPagerAdapter = new PromotionalPagerAdapter(view.getSupportFragmentManager(), array);
 	}
 	
 	/**
 	 * One promotional page: newInstance stores the drawable in a field and onCreateView shows it
 	 * stretched to fill the image view.
 	 */
 	public static class PromotionalFragment extends Fragment {

 		private Drawable drawable;
 		
 		public static PromotionalFragment newInstance(Drawable drawable) {
			PromotionalFragment promotionalFragment = new PromotionalFragment();
			promotionalFragment.setDrawable(drawable);
			return promotionalFragment;
 			
 		}

 		/* Methods */
 		@Override
 		public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
 								final Bundle state) {
 			final View view = inflater.inflate(R.layout.promotional_layout, container, false);
 			final ImageView picture = (ImageView) view.findViewById(R.id.promotional_picture);
			picture.setScaleType(ImageView.ScaleType.FIT_XY);
 			picture.setImageDrawable(drawable);
 			return view;
		}
		
		public void setDrawable(Drawable drawable){
			this.drawable = drawable;
		}

 	}

	@SuppressLint("ResourceAsColor")
	public void showBottomSheetDialog(){
		
		// Builds a new sheet on each call and keeps it in bottomSheetDialog, which onResume shows
		// again while it is not null.
		View sheetLayout = getLayoutInflater().inflate(R.layout.signin_signup_bottom_sheet_design1, null);
		bottomSheetDialog = new BottomSheetDialog(SignInSignUpActivityDesign1.this);
		bottomSheetDialog.setContentView(sheetLayout);
		FrameLayout frameLayout = (FrameLayout) bottomSheetDialog.findViewById(R.id.frameLayout);
		LinearLayout imageLinearLayout = (LinearLayout) sheetLayout.findViewById(R.id.facebookBottomSheetImageLinearLayout);
		linkingDescriptionTextView = (TextView) sheetLayout.findViewById(R.id.facebookLinkingDescriptionTextView);
		bottomSheetSignUpTextView = (TextView) sheetLayout.findViewById(R.id.facebookBottomSheetSignUpTextView);
		bottomSheetLoginTextView = (TextView) sheetLayout.findViewById(R.id.facebookBottomSheetLoginTextView);
		ImageView closeImageView = (ImageView) sheetLayout.findViewById(R.id.facebookBottomSheetCloseImageView);
		
		int padding = (int)(width * 0.0153);
	    int height_padding = (int) (this.height * 0.0089);
	    
	    LinearLayout.LayoutParams imageLinearLayoutParams = (LinearLayout.LayoutParams) imageLinearLayout.getLayoutParams();
	    // The image area is 65 height units and the peek height 120; with height_padding 17 that
	    // is 1105 px and 2040 px.
	    imageLinearLayoutParams.height = height_padding * 65;
	    imageLinearLayout.setLayoutParams(imageLinearLayoutParams);
	    
	    FrameLayout.LayoutParams closeImageLayoutParams = (FrameLayout.LayoutParams) closeImageView.getLayoutParams();
	    closeImageLayoutParams.setMargins(0, height_padding * 2, padding * 2, 0);
	    closeImageView.setLayoutParams(closeImageLayoutParams);
	    
	    LinearLayout.LayoutParams linkingDescriptionLayoutParams = (LinearLayout.LayoutParams) linkingDescriptionTextView.getLayoutParams();
	    linkingDescriptionLayoutParams.setMargins(padding * 5, height_padding * 2, padding * 5, 0);
	    linkingDescriptionTextView.setLayoutParams(linkingDescriptionLayoutParams);
	    
	    LinearLayout.LayoutParams bottomSheetSignUpLayoutParams = (LinearLayout.LayoutParams) bottomSheetSignUpTextView.getLayoutParams();
	    bottomSheetSignUpLayoutParams.setMargins(padding * 5, height_padding * 3, padding * 3, height_padding * 3);
	    bottomSheetSignUpLayoutParams.height = height_padding * 10;
	    bottomSheetSignUpTextView.setLayoutParams(bottomSheetSignUpLayoutParams);
	    
	    LinearLayout.LayoutParams bottomSheetLoginLayoutParams = (LinearLayout.LayoutParams) bottomSheetLoginTextView.getLayoutParams();
	    bottomSheetLoginLayoutParams.setMargins(padding * 3, height_padding * 3, padding * 5, height_padding * 3);
	    bottomSheetLoginLayoutParams.height = height_padding * 10;
	    bottomSheetLoginTextView.setLayoutParams(bottomSheetLoginLayoutParams);
		// The behaviour is taken from the sheet layout's parent, the container that setContentView
		// placed it in.
		BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) sheetLayout.getParent());
		bottomSheetBehavior.setPeekHeight(height_padding * 120);
		new StringBuilder().append("Sheet height: ").append(bottomSheetBehavior.getPeekHeight()).append(" Image height: ").append(imageLinearLayout.getLayoutParams().height).append(" Image width: ").append(imageLinearLayout.getLayoutParams().width);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Closing drops the sheet and calls onResume directly so the immersive flags are
				// applied again.
				bottomSheetDialog.dismiss();
				bottomSheetDialog = null;
				SignInSignUpActivityDesign1.this.onResume();
				
			}
		});
		// Look up the optional bottom sheet background image by name
		try{
			Resources mResources = getResources();
			bottomSheetDrawable = mResources.getDrawable(mResources.getIdentifier("facebook_bottomsheet_image","drawable", getPackageName()));
			// An AssertionError from a missing frame is not caught by the NotFoundException
			// handler below.
			if (frameLayout == null) {
				throw new AssertionError();
			}
			frameLayout.setBackground(bottomSheetDrawable);
			// The image area is high contrast over a found background drawable and low contrast
			// when the drawable is missing.
			imageLinearLayout.setBackgroundColor(getResources().getColor(R.color.high_contrast_color));
		}
		catch (Resources.NotFoundException notFoundException) {
			imageLinearLayout.setBackgroundColor(getResources().getColor(R.color.low_contrast_color));
		}
		bottomSheetSignUpTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Both sheet buttons drop the sheet, clear fingerprintSkipped and record
				// "Facebook" as the sign-in source before opening their screen.
				bottomSheetDialog.dismiss();
				bottomSheetDialog = null;
				fingerprintSkipped = false;
				AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "SignInSignUp", "Facebook");
                startActivity(new Intent(SignInSignUpActivityDesign1.this, SignUpWithFacebookActivityDesign1.class));
			}
		});
		
		bottomSheetLoginTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				bottomSheetDialog.dismiss();
				bottomSheetDialog = null;
				fingerprintSkipped = false;
				AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "SignInSignUp", "Facebook");
				startActivity(new Intent(SignInSignUpActivityDesign1.this, LoginActivity.class));
			}
		});
		
		String primaryFont = getResources().getString(R.string.primary_font);
		String secondaryFont = getResources().getString(R.string.secondary_font);
		AssetManager am = getResources().getAssets();
		if(!TextUtils.isEmpty(primaryFont)){
			try {
		        InputStream fontStream = am.open(primaryFont);
		        fontStream.close();
		        if(fontStream != null){
					primaryTypeface = Typeface.createFromAsset(
		                    getAssets(), primaryFont);
					bottomSheetSignUpTextView.setTypeface(primaryTypeface);
					bottomSheetLoginTextView.setTypeface(primaryTypeface);
		        }
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }
		}
		if(!TextUtils.isEmpty(secondaryFont)){
			try {
		        InputStream fontStream = am.open(secondaryFont);
		        fontStream.close();
		        if(fontStream != null){
					secondaryTypeface = Typeface.createFromAsset(
		                    getAssets(), secondaryFont);
					linkingDescriptionTextView.setTypeface(secondaryTypeface);
		        }
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }
		}
		
		// Not cancelable, so only the close, sign-up and login controls dismiss the sheet.
		bottomSheetDialog.setCancelable(false);
		bottomSheetDialog.show();
	}

	public class WebViewController extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in the same WebView and true is returned, so nothing leaves for
			// an outside browser.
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

	/**
	 * Requests an authorization grant for one third-party client, fills it into that client's URL,
	 * and keeps a WebView loading the result in MultiThirdPartApiDataHandler.
	 */
	private final class ThirdPartySsoTask extends AsyncTask<Void,Void,Object>{
		JSONObject authgrant = null;
		/**
		 * client_id of the third party application
		 */
		String clientId;

		String clientSecret;
		private String loggedInUrl;


		ThirdPartySsoTask(String clientId, String clientSecret, String loggedInUrl) {
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.loggedInUrl = loggedInUrl;
		}
		private Object requestAuthGrant(){
			try {
				// A PxException is returned to onPostExecute; any other exception is only logged,
				// so authgrant stays null and nothing is loaded.
				authgrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
				runOnUiThread(() -> AppUtil.showToast(SignInSignUpActivityDesign1.this, "getClientID"+clientId, true));

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch(PxException pxException){
				return pxException;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return authgrant;
		}
		@Override
		protected Object doInBackground(Void... params) {
			return requestAuthGrant();
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mTask = null;
		}
		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			mTask = null;

			// A PxException closes the busy dialog and shows its message; authgrant is then null,
			// so the loading branch below is skipped.
			if (obj instanceof PxException){
				if (useSelectionDialog && gifAvailable) {
					validSelectionDialog.dismiss();
				}else{
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}

				AppUtil.showToast(SignInSignUpActivityDesign1.this, ((PxException)obj).getMessage(), false);
			}

			// A PxException or other failure leaves authgrant null, so nothing is loaded without
			// a grant.
			if (authgrant != null) {
				if (useSelectionDialog && gifAvailable) {
					validSelectionDialog.dismiss();
				}else{
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			  if (SignInSignUpActivityDesign1.this.getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
					PxDatabase pxDatabase = new PxDatabase(getApplicationContext());
					String refreshToken = pxDatabase.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
					MultiThirdPartyKey multiThirdPartyKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl(loggedInUrl);
					// URL before the authorization grant is filled in
					String requestAuthGrantUrl = null;
					// The unfilled URL is kept for the handler entry, and every "XXX" (any case)
					// is replaced by the grant, e.g. a URL ending in code=xxx with grant G ends in
					// code=G. A JSONException leaves the URL unfilled.
					if (loggedInUrl != null && authgrant != null) {
						try {
							requestAuthGrantUrl = loggedInUrl;
							String authorizationGrant = authgrant.getString("authorizationGrant");
							loggedInUrl = loggedInUrl.replaceAll("(?i)XXX", authorizationGrant);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The key is looked up by the unfilled URL before loading, then updated with
					// the filled one.
					if (multiThirdPartyKey != null) {
						MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(multiThirdPartyKey, loggedInUrl);
					}
					WebView webView = new WebView(getApplicationContext());
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setDomStorageEnabled(true);
					webView.setWebViewClient(new WebViewController());
					webView.loadUrl(loggedInUrl);
					// The WebView is kept in the data handler by client id; the webView field keeps
					// the sign-in's own WebView.
					MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(clientId, requestAuthGrantUrl, webView);
				}
		  }
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // Calling cancel here means AsyncTask runs onCancelled instead of onPostExecute, so no
            // request is made while offline.
            if (!AppUtil.isConnected(SignInSignUpActivityDesign1.this)) {

                AppUtil.showToast(SignInSignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
			if(useSelectionDialog && gifAvailable){
				validSelectionDialog.show();
			} else {
				// The ProgressDialog is created only when none exists, so parallel tasks share a
				// dialog already on screen.
				if (progressDialog == null) {
					progressDialog = AppUtil.showProgressDialog(SignInSignUpActivityDesign1.this,
							R.string.loading_title_label, R.string.loading_title_label, this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		}
	}

	/**
	 * Requests the OLO access token and opens the OLO (or third party SSO) site.
	 */
	@SuppressLint("StaticFieldLeak")
	private final class OloAccessTokenTask
			extends AsyncTask<Void, Void, Object> {

		/**
		 * When true, the task ends by opening HomeActivity and finishing this activity; when
		 * false, it navigates by the home-screen flags and the activity stays open.
		 */
		boolean finishAfter;
		private String oloToken;
		private String cardTemplateCode;
		private String clientId;
		private String clientSecret;
		private String redirectUri;

		private OloAccessTokenTask(String clientId, String clientSecret, boolean finishAfter) {
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.redirectUri = getResources().getString(R.string.olo_redirect_uri);
			this.finishAfter = finishAfter;
		}

		/**
		 * cardTemplateCode comes from onPreExecute, which runs before this on the UI thread.
		 */
		private Object fetchOloAccessToken() {
			try {
				oloToken = AppUtil.sPxAPI.oloSSOAccessToken(SignInSignUpActivityDesign1.this,
						this.clientId, this.clientSecret, this.redirectUri, cardTemplateCode);

			} catch (PxException pxException) {
				return pxException;
			} catch (Exception exception) {
				toString();
				return exception;
			}
			return oloToken;
		}

		@Override
		protected Object doInBackground(Void... params) {
			return fetchOloAccessToken();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (useSelectionDialog && gifAvailable) {
				validSelectionDialog.dismiss();
			}else{
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			mTask = null;
		}

		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			mTask = null;

			if (obj instanceof Exception) {
				if (useSelectionDialog && gifAvailable) {
					validSelectionDialog.dismiss();
				}else{
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}

				AppUtil.showToast(SignInSignUpActivityDesign1.this, ((Exception) obj).getMessage(), false);
				return;
			}

			// With a token it is saved, a fresh WebView is made, and either the third-party URL
			// with the stored refresh token and expires_in=300 is loaded, or the OLO URL with the
			// token in the X-Olo-ExternalToken header.
			if (oloToken != null) {
				if (useSelectionDialog && gifAvailable) {
					validSelectionDialog.dismiss();
				}else{
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
				AppUtil.updateOloAccessToken(SignInSignUpActivityDesign1.this, oloToken);
				initWebView();
				if(SignInSignUpActivityDesign1.this.getResources().getBoolean(R.bool.is_third_party_sso_enabled)){
					PxDatabase pxDatabase = new PxDatabase(getApplicationContext());
					String refreshToken = pxDatabase.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
					pxDatabase.close();
					String domainName = getResources().getString(R.string.third_party_sso_loggedin_url)+"?code="+refreshToken+"&expires_in="+ 300;
					webView.loadUrl(domainName);
				} else {
					String domainName = getResources().getString(R.string.olo_loggedin_url);
					// Sending the generated olo token as the header
					Map<String, String> extraHeaders = new HashMap<>();
					extraHeaders.put("X-Olo-ExternalToken", oloToken);
					webView.loadUrl(domainName, extraHeaders);
				}
			} else {
				if (useSelectionDialog && gifAvailable) {
					validSelectionDialog.dismiss();
				}else{
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}

				// Navigation runs whenever no exception occurred, including when the token came
				// back null.
				if (!finishAfter) {
					if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
						AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
						if(isOloEnabled|| design1Enabled) {

							Intent intent = new Intent(getPackageName() + ".HomeActivity");
							intent.putExtra("IsNeedToClearAdapterObject", true);
							intent.putExtra("clearStoreInfoCountDown", true);
							startActivity(intent);
						}else{
							startActivity(new Intent(SignInSignUpActivityDesign1.this, Home.class));
						}
					} else {
						AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
						startActivity(new Intent(SignInSignUpActivityDesign1.this, Balance.class));
					}
				} else {
					Intent intent = new Intent(getPackageName() + ".HomeActivity");
					intent.putExtra("IsNeedToClearAdapterObject", true);
					intent.putExtra("clearStoreInfoCountDown", true);
					startActivity(intent);
					finish();
				}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            if (!AppUtil.isConnected(SignInSignUpActivityDesign1.this)) {

                AppUtil.showToast(SignInSignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
			// Picks the card template by the selected server, as in the other tasks; no dialog is
			// opened here.
			SharedPreferences selectedServer = PreferenceManager.getDefaultSharedPreferences(SignInSignUpActivityDesign1.this);
			String server = selectedServer.getString("server_key", getString(R.string.server_selection_default));
			String[] temp = getResources().getStringArray(R.array.card_template_code);
			String[] server_url = getResources().getStringArray(R.array.server_url);

			if (server.equals(server_url[0])) {
				this.cardTemplateCode = temp[0];
			} else if (server.equals(server_url[1])) {
				this.cardTemplateCode = temp[1];
			} else if (server.equals(server_url[2])) {
				this.cardTemplateCode = temp[2];
			}
		}
	}

	/**
	 * Requests an authorization grant, then continues with the third party SSO site
	 * or the OLO access token.
	 */
	@SuppressLint("StaticFieldLeak")
	private final class OloAuthGrantTask
			extends AsyncTask<Void, Void, Object> {

		/**
		 * Passed on to OloAccessTokenTask as finishAfter.
		 */
		boolean fromSignIn;
		/**
		 * client_id of the SSO application
		 */
		String clientId;
		String clientSecret;
		JSONObject authgrant = null;

		OloAuthGrantTask(String clientId, String clientSecret,boolean fromSignIn) {
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.fromSignIn = fromSignIn;
		}

		private Object requestOloAuthGrant() {
			try {
				// As in ThirdPartySsoTask, only a PxException is returned; other failures leave
				// authgrant null.
				authgrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
				runOnUiThread(() -> AppUtil.showToast(SignInSignUpActivityDesign1.this, "getClientID"+clientId, true));

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch(PxException pxException){
				return pxException;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return authgrant;
		}

		@Override
		protected Object doInBackground(Void... params) {
			return requestOloAuthGrant();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (useSelectionDialog && gifAvailable) {
				validSelectionDialog.dismiss();
			}else{
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			mTask = null;
		}

		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			mTask = null;

			if (obj instanceof PxException){
				if (useSelectionDialog && gifAvailable) {
					validSelectionDialog.dismiss();
				}else{
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}

				AppUtil.showToast(SignInSignUpActivityDesign1.this, ((PxException)obj).getMessage(), false);
			}

			if (authgrant != null) {
				// In the third-party branch, the stored refresh token replaces each "XXX" in the
				// URL; quoteReplacement makes any $ or \ in the token literal. The page loads into
				// the activity's webView field.
				if (SignInSignUpActivityDesign1.this.getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
					PxDatabase pxDatabase = new PxDatabase(getApplicationContext());
					String refreshToken = pxDatabase.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
					// With no stored token the page is not loaded; the dialog closes as on a cancel.
					if (refreshToken == null) {
						onCancelled();
						return;
					}
					String domainName = getResources().getString(R.string.third_party_sso_loggedin_url).replaceAll("(?i)XXX", Matcher.quoteReplacement(refreshToken));
					webView.loadUrl(domainName);
				} else {
					// In the OLO branch the busy dialog is left open for OloAccessTokenTask, which
					// closes it when it ends.
					mTask = new OloAccessTokenTask(getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret), fromSignIn).execute();
				}
			}else{
			   if (useSelectionDialog && gifAvailable) {
				   validSelectionDialog.dismiss();
			   }else{
				   if (progressDialog != null) {
					   progressDialog.dismiss();
					   progressDialog = null;
				   }
			   }
		   }
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            if (!AppUtil.isConnected(SignInSignUpActivityDesign1.this)) {

                AppUtil.showToast(SignInSignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
			if(useSelectionDialog && gifAvailable){
				validSelectionDialog.show();
			} else {
				if (progressDialog == null) {
					progressDialog = AppUtil.showProgressDialog(SignInSignUpActivityDesign1.this,
							R.string.loading_title_label, R.string.loading_title_label, this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		}
	}


    /**
     * Signs in to SSO with the guest's authentication fields.
     */
    @SuppressLint("StaticFieldLeak")
    private final class SsoSignInTask
            extends AsyncTask {
        /**
         * Signs in to SSO with fixed client values and the scope "account_read user_read"; any
         * failure is swallowed, so onPostExecute always just closes the dialog and clears mTask.
         */
        private String cardTemplateCode;
        private GuestAuthenticationFields authFields;

        private SsoSignInTask(GuestAuthenticationFields authFields) {
            this.authFields = authFields;
        }

        private Void signInSso() {
            try {

                AppUtil.sPxAPI.signInSSO(SignInSignUpActivityDesign1.this,
                        cardTemplateCode, authFields, getString(R.string.sso_client_id),
                        getString(R.string.sso_client_secret), "account_read user_read");

            } catch (Exception ex) {
                toString();
            }

            return null;
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return signInSso();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (useSelectionDialog && gifAvailable) {
                validSelectionDialog.dismiss();
            }else{
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            mTask = null;
        }


        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute((Void) obj);


            if (useSelectionDialog && gifAvailable) {
                validSelectionDialog.dismiss();
            }else{
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }}
            mTask = null;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SignInSignUpActivityDesign1.this)) {

                AppUtil.showToast(SignInSignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
            if(useSelectionDialog && gifAvailable){
                validSelectionDialog.show();
            } else {
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(SignInSignUpActivityDesign1.this,
                            R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            // The card template is chosen after the dialog opens; signInSso reads it later on the
            // background thread.
            SharedPreferences selectedServer = PreferenceManager.getDefaultSharedPreferences(SignInSignUpActivityDesign1.this);
            String server = selectedServer.getString("server_key", getString(R.string.server_selection_default));
            String[] temp =getResources().getStringArray(R.array.card_template_code);
            String[] server_url = getResources().getStringArray(R.array.server_url);

            if(server.equals(server_url[0])){
                cardTemplateCode = temp[0];
            } else if(server.equals(server_url[1])){
                cardTemplateCode = temp[1];
            } else if(server.equals(server_url[2])){
                cardTemplateCode = temp[2];
            }

        }
    }
	
	
	 /**
     * Signs the guest in with the given authentication fields.
     */
    @SuppressLint("StaticFieldLeak")
	final class GuestSignInTask
            extends AsyncTask<Void, Void, Object> {
        /**
         * Card template code of the selected server
         */
        private String cardTemplateCode;
        /**
         * Fields sent to signIn; also passed on to SsoSignInTask after success.
         */
        private final GuestAuthenticationFields authFields;

        private GuestSignInTask(GuestAuthenticationFields authFields) {
            this.authFields = authFields;
            // The API object is always rebuilt here, replacing any existing one before the
            // sign-in.
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(SignInSignUpActivityDesign1.this);
        }


       private Object signIn() {
            Object obj = null;
            try {

                // Returns null if cancelled before the request; an exception is returned as the
                // result rather than thrown.
                if (isCancelled()) {
                    return obj;
                }

                obj = AppUtil.sPxAPI.signIn(SignInSignUpActivityDesign1.this, cardTemplateCode, authFields);

            } catch (Exception ex) {
                return ex;
            }

            return obj;
        }


        @Override
        protected Object doInBackground(Void... params) {
            return signIn();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (useSelectionDialog && gifAvailable) {
                validSelectionDialog.dismiss();
            }else{
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            mTask = null;
        }
		

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);

            if (useSelectionDialog && gifAvailable) {
                validSelectionDialog.dismiss();
            }else{
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // Stays empty unless the parsed result is INVALID_STATUS or SUCCESS. With an empty
            // status the generic-error branch below shows only a non-PxException's own message.
            String status = "";

            // The status text is split on commas and then on colons, with quotes removed: if its
            // first piece is "result":"SUCCESS" and its third is "status":"ACTIVE", status becomes
            // ACTIVE. INVALID_STATUS takes the second piece instead.
            String firstSubstringSlitted2 = AppUtil.sPxAPI.returnAccountStatus();

            if(firstSubstringSlitted2 == null || firstSubstringSlitted2.equals("")){
            }else {
                String user_data = firstSubstringSlitted2;
                String with_result = user_data.split(",")[0];
                String resultPart = with_result.split(":")[1];
                String result_value = resultPart.replace("\"","");

                if(result_value.toUpperCase().equals("INVALID_STATUS")) {
                    String with_serverStatus = user_data.split(",")[1];

                    String statusPart = with_serverStatus.split(":")[1];

                    status = statusPart.replace("\"","");

                } else if (result_value.toUpperCase().equals("SUCCESS")) {
                    String with_status = user_data.split(",")[2];

                    String statusPart = with_status.split(":")[1];

                    status = statusPart.replace("\"","");
                }
            }

            if(obj instanceof PxException){

                // A "no matching guests" response sends the user on by the refresh flag and the
                // reverse-enroll and plastic-card flags; with refresh enabled, every combination
                // shows the bottom sheet.
                if  (((PxException) obj).getResponse() != null && ((PxException) obj).getResponse().contains("authentication.no_matching_guests")) {
                    if (skipNoGuestRedirect){
                        skipNoGuestRedirect = false;
                    }
                    else if (!getResources().getBoolean(R.bool.is_Signin_refresh_enabled)) {
                        if ((getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && (getResources().getBoolean(R.bool.is_plastic_card_enabled))) {
                            // Both enroll and add card enabled: let the user choose in the bottom sheet
                            showBottomSheetDialog();
                        } else if ((!getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && (!getResources().getBoolean(R.bool.is_plastic_card_enabled))) {
                            // Both enroll and add card disabled: show the bottom sheet
                            showBottomSheetDialog();
                        } else if ((getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && (!getResources().getBoolean(R.bool.is_plastic_card_enabled))) {
                            // Enroll enabled and add card disabled: go to Sign Up
                            startActivity(new Intent(SignInSignUpActivityDesign1.this, SignUpActivity.class));
                        } else if ((!getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && (getResources().getBoolean(R.bool.is_plastic_card_enabled))) {
                            // Enroll disabled and add card enabled: go to Add Card
                            startActivity(new Intent(SignInSignUpActivityDesign1.this, AddCard.class));
                        }
                    }
                    else if ((getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && (getResources().getBoolean(R.bool.is_plastic_card_enabled))) {
                        showBottomSheetDialog();
                    } else if ((!getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && (!getResources().getBoolean(R.bool.is_plastic_card_enabled))) {
                        showBottomSheetDialog();
                    } else if ((getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && (!getResources().getBoolean(R.bool.is_plastic_card_enabled))) {
                        showBottomSheetDialog();
                    } else if ((!getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) && (getResources().getBoolean(R.bool.is_plastic_card_enabled))) {
                        showBottomSheetDialog();
                    }
                } else {
                    // Any other PxException shows its mapped message here, which is why the
                    // generic branch below skips PxExceptions when no status was parsed.
                    AppUtil.showToast(SignInSignUpActivityDesign1.this, AppUtil.mapError(SignInSignUpActivityDesign1.this, ((Exception) obj).getMessage()), false);
                }
            }

            // Each required-fields list is passed to AppUtil.displayFields, then a toast asks for
            // more details.
            if(obj instanceof PxInsufficientAuthInfoException){
                List<AuthenticationMethod> authenticationMethods =
                        ((PxInsufficientAuthInfoException) obj).getAuthenticationMethods();
                if (authenticationMethods != null) {
                    for (AuthenticationMethod method : authenticationMethods) {
                        AppUtil.displayFields(SignInSignUpActivityDesign1.this,method.getRequiredFields());
                        toString();
                        new StringBuilder("Required Fields: ").append(method.getRequiredFields());
                    }
                }
                AppUtil.showToast(SignInSignUpActivityDesign1.this, getString(R.string.more_auth_fields_required), false);
            }
            else if(obj instanceof PxInvalidInputsException){
                AppUtil.showToast(SignInSignUpActivityDesign1.this, getResources().getString(R.string.invalid_user_input), false);
            } else if (obj instanceof Exception){
                if (status.equals("")) {
                    if (!(obj instanceof PxException)) {
                        AppUtil.showToast(SignInSignUpActivityDesign1.this, AppUtil.mapError(SignInSignUpActivityDesign1.this, ((Exception) obj).getMessage()), false);
                    }
                } else {
                    // A parsed TERMINATED or SUSPENDED status gets its own message; any other
                    // status shows the mapped exception message.
                    if (status.toUpperCase().equals("TERMINATED")) {
                        AppUtil.showToast(SignInSignUpActivityDesign1.this, "Your account has been terminated", false);
                    }else if (status.toUpperCase().equals("SUSPENDED")) {
                        AppUtil.showToast(SignInSignUpActivityDesign1.this, "Your account has been suspended", false);
                    }else{
                        AppUtil.showToast(SignInSignUpActivityDesign1.this, AppUtil.mapError(SignInSignUpActivityDesign1.this, ((Exception) obj).getMessage()), false);
                    }
                }

            } else {
                if (status.equals("")) {

                } else {
                    if (status.toUpperCase().equals("TERMINATED")) {
                        AppUtil.showToast(SignInSignUpActivityDesign1.this, "Your account has been terminated", false);
                    }else if (status.toUpperCase().equals("SUSPENDED")) {
                        AppUtil.showToast(SignInSignUpActivityDesign1.this, "Your account has been suspended", false);
                    }
                }
                AccountInformation accountInformation = (AccountInformation)obj;

                Resources resources = getResources();
                // After a successful sign-in, the cached Facebook profile entries are cleared
                // while a token is stored.
                if (AppUtil.getStringToPrefs(getApplicationContext(), "user_AccessToken") != null) {
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Email", null);
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_externalIdentifier", null);
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_FirstName", null);
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Name", null);
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Lastname", null);
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Birthday", null);
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Location", null);
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "user_Address", null);
                }
                extrasBundle = new Bundle();

                if (resources.getBoolean(R.bool.is_third_party_sso_enabled)) {
                    // Third-party sites are preloaded only when both third-party flags are on,
                    // using the same two-pass PROGRESS-then-start order as the card sign-in.
                    if (resources.getBoolean(R.bool.is_thirdparty_sso_preload_enabled)) {
                        // preload SSO websites on entry screens
                        if (!MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty()) {

                            for (MultiThirdPartySSOModel multiThirdPartySSOModel : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                                String url = multiThirdPartySSOModel.getLoggedUrl();
                                if (TextUtils.isEmpty(url)) {
                                    url = multiThirdPartySSOModel.getNonLoggedUrl();
                                }
                                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(multiThirdPartySSOModel.getClientId(), multiThirdPartySSOModel.getClientSecret(), url, MultiThirdPartApiStatus.PROGRESS);
                            }
                            for (MultiThirdPartySSOModel multiThirdPartySSOModel : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                                new ThirdPartySsoTask(multiThirdPartySSOModel.getClientId(), multiThirdPartySSOModel.getClientSecret(), !TextUtils.isEmpty(multiThirdPartySSOModel.getLoggedUrl()) ? multiThirdPartySSOModel.getLoggedUrl() : multiThirdPartySSOModel.getNonLoggedUrl()).execute();
                            }
                        }
                    }
                }
                if (resources.getBoolean(R.bool.is_sso_configured)) {
                    // SSO sign-in starts only when OLO is not configured, unlike the card sign-in,
                    // which may start both.
                    if (!resources.getBoolean(R.bool.is_olo_configuration_enabled)) {
                        mTask = new SignInSignUpActivityDesign1.SsoSignInTask(authFields).execute();
                    }
                }

                extrasBundle = new Bundle();
                boolean oloTaskNavigates = false;
                // The OLO grant runs only for a registered account with a valid OLO setup; without
                // third-party SSO the access-token task then does the navigation, which
                // oloTaskNavigates records.
                if (accountInformation.isRegistered() && resources.getBoolean(R.bool.is_olo_configuration_enabled)) {

                    boolean validateOloUrlFlag = AppUtil.validateOloUrl(SignInSignUpActivityDesign1.this, false, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id));
                    if (validateOloUrlFlag) {
                        String clientId = getResources().getString(R.string.olo_sso_client_id);
                        String clientSecret = getResources().getString(R.string.olo_sso_client_secret);
                        mTask = new SignInSignUpActivityDesign1.OloAuthGrantTask(clientId, clientSecret, false).execute();
                        oloTaskNavigates = !getResources().getBoolean(R.bool.is_third_party_sso_enabled);
                    }
                }
                // An unregistered account goes to SignUpActivity, not Enroll as in the fingerprint
                // path.
                if (!accountInformation.isRegistered()) {
                    startActivity(new Intent(SignInSignUpActivityDesign1.this, SignUpActivity.class));
                }else{
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "loc_printed_card_number", null);
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "printed_card_number", null);
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "corporate_checkin", null);
                    boolean isThirdPartySsoEnabled = getResources().getBoolean(R.bool.is_third_party_sso_enabled);
                    // A WebView is prepared only when the third-party or OLO URLs pass validation.
                    if(isThirdPartySsoEnabled && AppUtil.validateOloUrl(SignInSignUpActivityDesign1.this, true, getResources().getBoolean(R.bool.is_third_party_sso_enabled), getResources().getString(R.string.third_party_sso_loggedin_url), getResources().getString(R.string.third_party_sso_non_loggedin_url), "null", getResources().getString(R.string.third_party_sso_client_id))) {
                        initWebView();
                    }
                    boolean isSsoConfigured = getResources().getBoolean(R.bool.is_sso_configured);
                    if (!isSsoConfigured && getResources().getBoolean(R.bool.is_olo_configuration_enabled)) {
                        if (AppUtil.validateOloUrl(SignInSignUpActivityDesign1.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))) {
                            initWebView();
                        }
                    }

                    // When OloAuthGrantTask was started without third-party SSO, navigation is left
                    // to OloAccessTokenTask. It is not done here.
                    if (!oloTaskNavigates) {
                        if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
                            if(isOloEnabled || design1Enabled) {

                                Intent intent = new Intent(getPackageName() + ".HomeActivity");
                                intent.putExtra("IsNeedToClearAdapterObject", true);
                                intent.putExtra("clearStoreInfoCountDown", true);
                                startActivity(intent);
                            }else {
                                startActivity(new Intent(SignInSignUpActivityDesign1.this, Home.class));
                            }
                        } else {
                            AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
                            startActivity(new Intent(SignInSignUpActivityDesign1.this, Balance.class));
                        }

                    }
                }
                // Clears mTask even though tasks may have just been started above; they clear it
                // again when they end.
                mTask = null;
                try {
                    // Links the Facebook user id to the signed-in card number; a
                    // NullPointerException there is only logged.
                    AppUtil.saveStringToPrefs(SignInSignUpActivityDesign1.this, "fbId_usercard-" + AppUtil.sPxAPI.getCardNumber(), userID);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                // Returns here so the final reset below runs only for failures.
                return;
            }

            mTask = null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline, the task cancels itself, so onCancelled closes the dialogs and no sign-in
            // is attempted.
            if (!AppUtil.isConnected(SignInSignUpActivityDesign1.this)) {

                AppUtil.showToast(SignInSignUpActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
                return;
            }
            if(useSelectionDialog && gifAvailable){
                validSelectionDialog.show();
            } else {
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(SignInSignUpActivityDesign1.this,
                            R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
            SharedPreferences selectedServer = PreferenceManager.getDefaultSharedPreferences(SignInSignUpActivityDesign1.this);
            String server = selectedServer.getString("server_key", getString(R.string.server_selection_default));
            String[] temp =getResources().getStringArray(R.array.card_template_code);
            String[] server_url = getResources().getStringArray(R.array.server_url);

            if(server.equals(server_url[0])){
                cardTemplateCode = temp[0];
            } else if(server.equals(server_url[1])){
                cardTemplateCode = temp[1];
            } else if(server.equals(server_url[2])){
                cardTemplateCode = temp[2];
            }
        }
    }

    /**
     * Pending Facebook share action.
     */
    enum ShareType {
        /**
         * Kinds of Facebook share; the shareType field starts at NONE.
         */
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
	
}
