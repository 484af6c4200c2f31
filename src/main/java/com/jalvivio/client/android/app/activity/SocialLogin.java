/*
 * A sign-in screen for a loyalty account that takes a username and password, a Facebook login, or
 * both, and sends them to AppUtil.sPxAPI through a background SignInTask. On first creation it
 * asks for location permissions and shows a one-time notification opt-in dialog. A successful
 * sign-in can start a chain of further AsyncTasks. These link the Facebook id
 * (ExternalAccountTask), preload third-party SSO pages (ThirdPartySsoTask), run an SSO sign-in
 * (SsoSignInTask), and request an OLO grant and then a token (OloAuthGrantTask, then
 * OloSsoTokenTask) that load into a hidden WebView before the app moves on to the next screen.
 * Each task records itself in pendingTask and shows or dismisses a single shared loading
 * indicator, either validSelectionDialog or progressDialog. Facebook profile data passes between
 * callbacks through fields and "user_*" preference keys, and onSaveInstanceState and onCreate
 * carry a pending SignInTask and the pending action across recreation.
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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.AuthenticationMethod;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.UserInformation;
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
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.constants.MaskingValueConsts;
import com.jalvivio.client.android.app.dialog.BottomSheetComponent;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.PxDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login layout is inflated into the parent drawer activity's frameLayout, and the drawer's
 * title bar is made transparent and emptied.
 */
public class SocialLogin extends DrawerActivity {

    public TextView orAboveFB;
    /**
     * Together with isDesign1Enabled, this picks the loading indicator: when both are true every
     * task uses validSelectionDialog, otherwise progressDialog.
     */
    boolean isGifAvailable;
    boolean isDesign1Enabled;
    /**
     * Built once in onCreate and reused by every task, which only calls show and dismiss on it.
     */
    Dialog validSelectionDialog;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to this
     * code.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Static, so it holds the view of the most recently created instance of this activity.
     */
    private static ToggleButton homeButtonToggle;
    /**
     * When true, the next onCreate skips the location permission check and clears the flag, so the
     * skip applies to a single creation.
     */
    private static boolean skipPermissionCheck;
    /**
     * Bundle key under which onSaveInstanceState always writes pendingAction.name(); onCreate
     * reads it back with PendingAction.valueOf.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.jalvivio.client.android.app.activity.SocialLogin:PendingAction";
    public EditText userName;
    public EditText passWord;
    /**
     * Snapshot taken in onCreate; it is false when no API object exists yet.
     */
    boolean isSignedIn;
    /**
     * Created after a successful registered sign-in when third-party SSO or OLO is configured;
     * OloAuthGrantTask and OloSsoTokenTask load pages into it.
     */
    WebView embeddedWebView;
    /**
     * Filled by the embedded WebView's saveState after its first page load and handed to
     * MultiThirdPartApiDataHandler with a SUCCESS status.
     */
    Bundle webViewState;
    /**
     * Both location permissions are checked separately in onCreate, and only the ones not yet
     * granted are requested.
     */
    String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    public TextView txtForgot;
    public Button btn;
    LinearLayout bottomBar;
    /**
     * Facebook access token string taken from the login result. While it is non-null, every
     * sign-in request also carries the external account fields (userID, external_identifier and
     * this token).
     */
    public String userAccessToken;
    public String userID, userBirthday, userLocation, userAddress;
    public String struserName, userNamefield, userPasswordfield, userFirstName, userLastname;
    /**
     * integrationId is set only in the Facebook profile handlers and is sent by
     * ExternalAccountTask; it stays null if none of them ran in this instance.
     */
    public String integrationId, externalCode, externalIdentifier;
    public TextView noUserFound;
    /**
     * User interface elements
     */
    LoginButton facebookLoginButton;
    /**
     * Shared by the login button callback and the share dialog; onActivityResult forwards every
     * result to it.
     */
    CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private boolean isDialogShown;
    /**
     * Shared by all tasks: a task creates it only when it is null, and whoever dismisses it sets
     * it back to null so the next task builds a new one.
     */
    ProgressDialog progressDialog;
    boolean isLoginInProgress = false;
    /**
     * The task the activity currently tracks. It is cancelled by the forgot-password handler,
     * saved by onSaveInstanceState when it is a SignInTask, and cleared by tasks when they finish
     * or are cancelled.
     */
    AsyncTask<?, ?, ?> pendingTask;
    /**
     * Only NONE is acted on; the cancel and error callbacks show an alert when it holds any other
     * value.
     */
    PendingAction pendingAction = PendingAction.NONE;
    /**
     * Set by the sign-in button. SignInTask reads it on a PxException to show a plain
     * invalid-input toast instead of the Facebook-linking flow, then clears it. Sign-ins started
     * from the Facebook Graph callback leave it false.
     */
    Boolean userSignInRequested = false;
    boolean isFirstLaunch = true;
    /**
     * Guards the embedded WebView clients, so only the first finished page runs the delayed
     * dismiss-and-save step.
     */
    boolean webPageLoaded = false;
    /**
     * Reports the outcome of a share through an alert; a cancel is ignored.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            showMessage(getString(R.string.error), error.getMessage());
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            // A success without a post id shows nothing.
            if (result.getPostId() != null) {
                String title = getString(R.string.success);
                String id = result.getPostId();
                String alertMessage = getString(R.string.successfully_posted_post, id);
                showMessage(title, alertMessage);
            }
        }

        private void showMessage(String title, String message) {
            new AlertDialog.Builder(SocialLogin.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    };
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private ProfileTracker profileTracker;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This screen always stays in portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that anything reading it during the parent's creation
        // already sees false.
        isSignedInMenuEnabled = false;
        super.onCreate(savedInstanceState);

        // Every location permission is checked one by one. The missing ones are collected for a
        // single request, and a granted one records "locationalreadygranted".
        if (!skipPermissionCheck) {
            List<String> permissionsNeeded = new ArrayList<String>();
            for (String p : locationPermissions) {
                int result = ContextCompat.checkSelfPermission(SocialLogin.this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(p);
                } else {
                    // Saved as soon as either permission is granted. With coarse granted and fine
                    // denied, the flag becomes true and fine is still requested.
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "locationalreadygranted", true);
                }
            }
            // Reads the persisted flag, so it can be true from an earlier launch as well as from
            // the loop above. navigateToSignIn shows nothing once "dialog_Shown" is stored.
            if (AppUtil.getBoolToPrefs(SocialLogin.this, "locationalreadygranted")) {
                navigateToSignIn();
            }
            // Only missing permissions are requested. The answer arrives in
            // onRequestPermissionsResult with MULTIPLE_PERMISSIONS, which calls navigateToSignIn
            // whatever was granted.
            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(SocialLogin.this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            }
        } else {
            skipPermissionCheck = false;
        }
        // Adds Facebook SDK request logging for this process.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and then added at index 0 of the parent's frameLayout, so it
        // sits beneath any children already there.
        View child = inflater.inflate(R.layout.social_login, null, false);
        // With the order-takeout drawer navigation enabled, the title bar is hidden; otherwise it
        // stays visible but transparent with an empty title.
        if (getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable)) {
            titleBarLayout.setVisibility(View.GONE);
        } else {
            titleBarLayout.setVisibility(View.VISIBLE);
        }
        this.getActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent_color)));
        titleTextView.setText("");
        titleBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_color));
        frameLayout.addView(child, 0);
        userName = findViewById(R.id.username);
        passWord = findViewById(R.id.password);
        orAboveFB = findViewById(R.id.or);
        noUserFound = findViewById(R.id.no_user_found);
        // Treated as signed out when the shared API object has not been created yet.
        isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        bottomBar = findViewById(R.id.bottombar);
        if (getResources().getBoolean(R.bool.is_email_as_username_enabled)) {
            userName.setHint(getResources().getString(R.string.email_address_label));
        }
        // The same value is written again in onResume, so returning to this screen also marks tab
        // "1".
        AppUtil.saveStringToPrefs(this, "tab_pref", "1");

        // Captured once at creation. The sign-in handlers read the views again through
        // AppUtil.getEditTextValue, so later typing is not taken from these fields.
        userNamefield = userName.getText().toString();
        userPasswordfield = passWord.getText().toString();
        // Setting the default typeface before the transformation keeps the regular font while
        // characters are masked.
        passWord.setTypeface(Typeface.DEFAULT);
        passWord.setTransformationMethod(new PasswordTransformationMethod());

        /**
         * Facebook data
         *
         */
        facebookLoginButton = findViewById(R.id.login_button);
        // With Facebook sign-in enabled, the button and the "or" label are shown and "fromfb" is
        // reset so that a new screen does not start in the linking state.
        if (getResources().getBoolean(R.bool.isFacebookSignInEnabled)) {
            facebookLoginButton.setVisibility(View.VISIBLE);
            orAboveFB.setVisibility(View.VISIBLE);
            AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
            // When a Facebook token was stored earlier, the cached profile keys are cleared.
            // "user_AccessToken" and "user_ID" themselves are kept.
            if (AppUtil.getStringToPrefs(getApplicationContext(), "user_AccessToken") != null) {
                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Email", null);
                AppUtil.saveStringToPrefs(SocialLogin.this, "user_externalIdentifier", null);
                AppUtil.saveStringToPrefs(SocialLogin.this, "user_FirstName", null);
                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Name", null);
                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Lastname", null);
                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Birthday", null);
                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Location", null);
                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Address", null);
            }
        }

        /**
         * Forgot password:
         */
        txtForgot = (TextView) findViewById(R.id.forgot_password);
        // Opens ResetPassword with whatever is typed as the username.
        txtForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling makes the running task end in onCancelled, which closes the loading
                // indicator, instead of reaching onPostExecute while ResetPassword is open.
                if (pendingTask != null) {
                    pendingTask.cancel(true);
                    pendingTask = null;
                }
                EditText editText = (EditText) findViewById(R.id.username);
                Intent intent = new Intent(SocialLogin.this, ResetPassword.class);
                intent.putExtra("username", editText.getText().toString());
                startActivity(intent);
            }
        });

        /**
         * Home button
         */
        btn = (Button) findViewById(R.id.homebtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drawer mode starts an implicit intent whose action is the package name plus
                // ".HomeActivity" and asks it to clear cached adapter and store state. Otherwise
                // Home is brought to the front.
                if (getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable)) {
                    Intent intent = new Intent(getPackageName() + ".HomeActivity");
                    intent.putExtra("IsNeedToClearAdapterObject", true);
                    intent.putExtra("clearStoreInfoCountDown", true);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(SocialLogin.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }
        });
        // Same view as the home button above, drawn pressed and made non-clickable to mark it as
        // the current entry.
        homeButtonToggle = (ToggleButton) findViewById(R.id.homebtn);
        homeButtonToggle.setPressed(true);
        homeButtonToggle.setClickable(false);

        /**
         * Short cut to locations
         */
        btn = (Button) findViewById(R.id.locationbtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SocialLogin.this, LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        /**
         * ThirdPartySSO button
         */
        if (new Boolean(getResources().getBoolean(R.bool.is_third_party_sso_enabled))) {
            Button btnLogin = (Button) findViewById(R.id.btnThirdPartySso);
            btn = btnLogin;
            btn.setVisibility(View.VISIBLE);
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position stored as a string resource selects which SSO model is used.
                    // The same position goes to OloSSO as an extra.
                    int position = AppUtil.parseInt(getResources().getString(R.string.bottom_bar_third_party_sso_index_position));
                    MultiThirdPartApiDataHandler dataHandler = MultiThirdPartApiDataHandler.GetInstance();
                    MultiThirdPartySSOModel model = dataHandler.findMultiThirdPartySSOModelByPosition(position);
                    // OloSSO starts only if AppUtil.validateOloUrl accepts the model's URLs and
                    // client id. The redirect URI argument here is the literal text "null".
                    if (AppUtil.validateOloUrl(SocialLogin.this, true, getResources().getBoolean(R.bool.is_third_party_sso_enabled), model.getLoggedUrl(), model.getNonLoggedUrl(), "null", model.getClientId())) {
                        Intent i = new Intent(SocialLogin.this, OloSSO.class);
                        // NO_HISTORY keeps OloSSO out of the back stack once the user leaves it.
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        i.putExtra("MultiThiredParySsoApiPositionArg", position);
                        startActivity(i);
                    }
                }
            });
        } else {

            /**
             * Embedded Web Button
             */
            if (!getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled)) {

                // Reached only when the rewards bottom-bar button is disabled. The OLO
                // configuration decides between the embedded-browser button and the OLO SSO
                // button, and only one of them is made visible.
                btn = (Button) findViewById(R.id.embeddedbrowserbtn);
                Boolean embeddedBrowserEnabled = getResources().getBoolean(R.bool.embedded_browser_enabled);
                Boolean isOloConfigEnabled = getResources().getBoolean(R.bool.is_olo_configuration_enabled);

                Button btnLogin = (Button) findViewById(R.id.olossobtn);
                if (!isOloConfigEnabled) {
                    if (embeddedBrowserEnabled) {
                        btn.setVisibility(View.VISIBLE);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                URLValidation urlValidate = new URLValidation(SocialLogin.this);
                                // A configured multi-SSO setup opens MultiSSO without URL
                                // validation. Otherwise EmbeddedBrowser opens only if
                                // URLValidation accepts the URL.
                                if (getResources().getBoolean(R.bool.is_multisso_configured)) {
                                    startActivity(new Intent(SocialLogin.this, MultiSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                } else if (urlValidate.validateUrl()) {
                                    startActivity(new Intent(SocialLogin.this, EmbeddedBrowser.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                }
                            }
                        });
                    }
                } else {
                    btnLogin.setVisibility(View.VISIBLE);
                    btnLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (AppUtil.validateOloUrl(SocialLogin.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))) {
                                Intent i = new Intent(SocialLogin.this, OloSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(i);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Short cut to account
         */
        btn = (Button) findViewById(R.id.accountbtn);
        // The account shortcut is always hidden on this screen.
        btn.setVisibility(View.GONE);

        /**
         * Sign in
         */
        btn = (Button) findViewById(R.id.signin_btn);
        // Both branches below build identical requests. Username and password are sent only when
        // the username is not blank, and the Facebook fields are added whenever a token is held.
        // With a blank username and a token, the request carries only the external account.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (AppUtil.getBoolToPrefs(getApplicationContext(), "fromfb")) {
                    GuestAuthenticationFields fields;
                    fields = new GuestAuthenticationFields();
                    if (userName.getText().toString().trim().length() > 0) {
                        fields.setUsername(AppUtil.getEditTextValue(SocialLogin.this, R.id.username));
                        fields.setPassword(AppUtil.getEditTextValue(SocialLogin.this, R.id.password));
                    }
                    if (userAccessToken != null) {
                        fields.setExternalAccountCode(userID);
                        fields.setExternalIdentifier(getResources().getString(R.string.external_identifier));
                        fields.setExternalAccessToken(userAccessToken);
                    }
                    // Marks this as a manual sign-in for the error handling in
                    // SignInTask.onPostExecute.
                    userSignInRequested = true;
                    pendingTask = new SignInTask(fields).execute();

                } else {
                    GuestAuthenticationFields fields;
                    fields = new GuestAuthenticationFields();
                    if (userName.getText().toString().trim().length() > 0) {
                        fields.setUsername(AppUtil.getEditTextValue(SocialLogin.this, R.id.username));
                        fields.setPassword(AppUtil.getEditTextValue(SocialLogin.this, R.id.password));
                    }
                    if (userAccessToken != null) {
                        fields.setExternalAccountCode(userID);
                        fields.setExternalIdentifier(getResources().getString(R.string.external_identifier));
                        fields.setExternalAccessToken(userAccessToken);
                    }
                    userSignInRequested = true;
                    pendingTask = new SignInTask(fields).execute();
                }
                // The keyboard is hidden after the task is started so that it does not cover the
                // loading indicator.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        /**
         * Create Account/Add card
         */
        btn = (Button) findViewById(R.id.create_account);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any Facebook profile cached from an earlier login before the
                // account-creation flow starts.
                if (AppUtil.getStringToPrefs(getApplicationContext(), "user_AccessToken") != null) {
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Email", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_externalIdentifier", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_FirstName", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Name", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Lastname", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Birthday", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Location", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Address", null);
                }
                // When the two flags are equal (both on or both off), a chooser offers AddCard or
                // Enroll. Reverse-enroll alone opens Enroll, and plastic-card alone opens AddCard.
                // For example, reverse=true and plastic=false fails the first test and opens
                // Enroll.
                if (getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && getResources().getBoolean(R.bool.is_plastic_card_enabled) || !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !getResources().getBoolean(R.bool.is_plastic_card_enabled)) {

                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(getString(R.string.signin_frontpage_button));
                    strings.add(getString(R.string.join_button));
                    final BottomSheetComponent bottomSheetComponent = new BottomSheetComponent(SocialLogin.this, strings);
                    final BottomSheetDialog dialog = bottomSheetComponent.createListBottomSheet();
                    bottomSheetComponent.setOnItemClickListener(new BottomSheetComponent.OnItemClickListener() {
                        @Override
                        public void onItemClick(String result, int position) {
                            // Row 0 (the sign-in label) opens AddCard. Row 1 (join) opens Enroll
                            // with IS_SIGNEDIN false. Any other position only dismisses.
                            if (position == 0) {
                                Intent intent = new Intent(SocialLogin.this, AddCard.class);
                                startActivity(intent);
                            } else if (position == 1) {
                                Intent intent = new Intent(SocialLogin.this, Enroll.class);
                                intent.putExtra(IS_SIGNEDIN, false);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onSetTextValue(TextView textView, int position, SpannableString str) {
                            // Recolours the full label text before it is shown in the row.
                            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.poptextcolor)), 0, str.length(), 0);
                            textView.setText(str);
                        }
                    });
                    dialog.show();
                } else if (getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) {
                    if (!getResources().getBoolean(R.bool.is_plastic_card_enabled)) {
                        Intent intent = new Intent(SocialLogin.this, Enroll.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(SocialLogin.this, AddCard.class);
                    startActivity(intent);
                }
            }
        });
        // Re-evaluated on every layout pass, so the bar follows the keyboard opening and closing.
        final View activityRootView = findViewById(R.id.social_login);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The bottom bar is hidden while the soft keyboard takes up the screen
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // The hidden height is the root view height minus the visible frame. With
                        // a 1920 px root and a 1900 px visible frame, 20 ≤ 100 shows the bar; with
                        // the keyboard up and an 1100 px frame, 820 hides it.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        // The bar also stays hidden when the bottom-bar resource flag is off,
                        // whatever the keyboard does.
                        if (getResources().getBoolean(R.bool.is_bottombar_button_enabled) && heightDiff <= 100) {
                            bottomBar.setVisibility(View.VISIBLE);
                        } else {
                            bottomBar.setVisibility(View.GONE);
                        }
                    }
                });
        // Loading dialog
        isGifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Created here but shown only from the tasks' onPreExecute.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
        // Two seconds after creation, any Facebook session still active is logged out, so each
        // visit starts without one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        }, 2000);

        /*=========================================================================================
        Facebook callback function implementation  - getting the user data from the facebook
        ===========================================================================================*/
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile, email,user_birthday,user_location"));
        // Must exist before the login button's callback and the share dialog register on it below.
        callbackManager = CallbackManager.Factory.create();
        // Fires when the current Facebook profile changes. With a valid token and profile it
        // copies names and identifiers into fields, and once a token is held it hides the Facebook
        // button and persists everything under the "user_*" keys.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                // A profile without a current access token is ignored.
                boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
                Profile profile = Profile.getCurrentProfile();
                if (enableButtons && profile != null) {
                    integrationId = getString(R.string.client_id);
                    externalIdentifier = getResources().getString(R.string.external_identifier);
                    struserName = profile.getName();
                    userFirstName = profile.getFirstName();
                    userLastname = profile.getLastName();
                    // Nothing is written to preferences until the login result has supplied a
                    // token.
                    if (userAccessToken != null) {
                        facebookLoginButton.setVisibility(View.GONE);
                        orAboveFB.setVisibility(View.GONE);
                        AppUtil.saveStringToPrefs(SocialLogin.this, "user_AccessToken", userAccessToken);
                        AppUtil.saveStringToPrefs(SocialLogin.this, "user_externalIdentifier", externalIdentifier);
                        AppUtil.saveStringToPrefs(SocialLogin.this, "user_FirstName", userFirstName);
                        AppUtil.saveStringToPrefs(SocialLogin.this, "user_ID", userID);
                        AppUtil.saveStringToPrefs(SocialLogin.this, "user_Name", struserName);
                        AppUtil.saveStringToPrefs(SocialLogin.this, "user_Lastname", userLastname);
                        AppUtil.saveStringToPrefs(SocialLogin.this, "user_Birthday", userBirthday);
                        AppUtil.saveStringToPrefs(SocialLogin.this, "user_Location", userLocation);
                        AppUtil.saveStringToPrefs(SocialLogin.this, "user_Address", userAddress);
                    }

                }
                if (newProfile != null) {
                    newProfile.getLastName();
                    newProfile.getMiddleName();
                    newProfile.getName();
                }
                // The action is consumed once: it is reset to NONE before being switched on, and
                // NONE is the only case handled.
                PendingAction previouslyPendingAction = pendingAction;
                pendingAction = PendingAction.NONE;
                switch (previouslyPendingAction) {
                    case NONE:
                        break;

                }
            }
        };

        facebookLoginButton.setEnabled(true);
        // The button is disabled at once so repeated taps do not stack logins. A callback is
        // registered on each tap, and the cancel, error and success handlers enable the button
        // again.
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginButton.setEnabled(false);
                // Callback registration
                facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    private void showAlert() {
                        new AlertDialog.Builder(SocialLogin.this)
                                .setTitle(R.string.cancelled)
                                .setMessage(R.string.permission_not_granted)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }

                    @Override
                    public void onCancel() {
                        // The permission alert appears only when some action was waiting. A plain
                        // cancel with nothing pending just resets the button.
                        if (pendingAction != PendingAction.NONE) {
                            showAlert();
                            pendingAction = PendingAction.NONE;

                        }
                        // The profile-saving steps here repeat those in the profile tracker, so a
                        // profile already known at cancel time is still persisted.
                        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
                        Profile profile = Profile.getCurrentProfile();
                        if (enableButtons && profile != null) {

                            integrationId = getString(R.string.client_id);
                            externalIdentifier = getResources().getString(R.string.external_identifier);
                            struserName = profile.getName();
                            userFirstName = profile.getFirstName();
                            userLastname = profile.getLastName();
                            if (userAccessToken != null) {
                                facebookLoginButton.setVisibility(View.GONE);
                                orAboveFB.setVisibility(View.GONE);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_AccessToken", userAccessToken);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_externalIdentifier", externalIdentifier);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_FirstName", userFirstName);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_ID", userID);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Name", struserName);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Lastname", userLastname);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Birthday", userBirthday);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Location", userLocation);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Address", userAddress);
                            }

                        }
                        facebookLoginButton.setEnabled(true);

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (pendingAction != PendingAction.NONE
                                && exception instanceof FacebookAuthorizationException) {
                            showAlert();
                            pendingAction = PendingAction.NONE;

                        }
                        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
                        Profile profile = Profile.getCurrentProfile();
                        if (enableButtons && profile != null) {

                            integrationId = getString(R.string.client_id);
                            externalIdentifier = getResources().getString(R.string.external_identifier);
                            struserName = profile.getName();
                            userFirstName = profile.getFirstName();
                            userLastname = profile.getLastName();
                            if (userAccessToken != null) {
                                facebookLoginButton.setVisibility(View.GONE);
                                orAboveFB.setVisibility(View.GONE);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_AccessToken", userAccessToken);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_externalIdentifier", externalIdentifier);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_FirstName", userFirstName);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_ID", userID);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Name", struserName);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Lastname", userLastname);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Birthday", userBirthday);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Location", userLocation);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Address", userAddress);
                            }

                        }
                        facebookLoginButton.setEnabled(true);

                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is kept only when the result, its AccessToken and the token
                        // string are all present.
                        if (loginResult != null && loginResult.getAccessToken() != null) {
                            if (loginResult.getAccessToken().getToken() != null) {
                                userAccessToken = loginResult.getAccessToken().getToken();
                            }
                        }
                        // Asks the Graph API for the user's own record. The callback fills userID
                        // and the profile fields, then signs in with them.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                                    @Override
                                    public void onCompleted(final JSONObject object, GraphResponse response) {
                                        // A missing body or a Graph error ends here, so no sign-in
                                        // is attempted and the Facebook button stays visible.
                                        if (object == null || response.getError() != null) {
                                            return;
                                        }
                                        // optString returns an empty string for keys absent from
                                        // the response, so the stored values are never null.
                                        String email = object.optString("email");
                                        AppUtil.saveStringToPrefs(getApplicationContext(), "user_Email", email);
                                        userID = object.optString("id");
                                        AppUtil.saveStringToPrefs(SocialLogin.this, "user_ID", userID);
                                        userBirthday = object.optString("birthday");
                                        // The "hometown" value is stored as the user's location.
                                        userLocation = object.optString("hometown");
                                        userAddress = object.optString("address");

                                        facebookLoginButton.setVisibility(View.GONE);
                                        orAboveFB.setVisibility(View.GONE);

                                        // Built the same way as in the sign-in button handler.
                                        // userSignInRequested is not set here, so a PxException
                                        // result leads to the Facebook-linking handling.
                                        GuestAuthenticationFields fields;
                                        fields = new GuestAuthenticationFields();
                                        if (userName.getText().toString().trim().length() > 0) {
                                            fields.setUsername(AppUtil.getEditTextValue(SocialLogin.this, R.id.username));
                                            fields.setPassword(AppUtil.getEditTextValue(SocialLogin.this, R.id.password));
                                        }
                                        if (userAccessToken != null) {
                                            fields.setExternalAccountCode(userID);
                                            fields.setExternalIdentifier(getResources().getString(R.string.external_identifier));
                                            fields.setExternalAccessToken(userAccessToken);
                                        }
                                        pendingTask = new SignInTask(fields).execute();
                                    }

                                });
                        // These fields limit what the Graph request returns.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender,birthday,picture");
                        request.setParameters(parameters);
                        // executeAsync returns at once; the profile steps below run before the
                        // Graph callback has set userID.
                        request.executeAsync();
                        pendingAction = PendingAction.NONE;

                        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
                        Profile profile = Profile.getCurrentProfile();
                        if (enableButtons && profile != null) {

                            integrationId = getString(R.string.client_id);
                            externalIdentifier = getResources().getString(R.string.external_identifier);
                            struserName = profile.getName();
                            userFirstName = profile.getFirstName();
                            userLastname = profile.getLastName();
                            if (userAccessToken != null) {
                                facebookLoginButton.setVisibility(View.GONE);
                                orAboveFB.setVisibility(View.GONE);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_AccessToken", userAccessToken);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_externalIdentifier", externalIdentifier);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_FirstName", userFirstName);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_ID", userID);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Name", struserName);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Lastname", userLastname);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Birthday", userBirthday);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Location", userLocation);
                                AppUtil.saveStringToPrefs(SocialLogin.this, "user_Address", userAddress);
                            }

                        }
                        // Re-enabled here because the tap handler disabled it before the login
                        // started.
                        facebookLoginButton.setEnabled(true);
                    }

                });
            }
        });
        // Uses the same callbackManager, so share results also arrive through onActivityResult.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);
        // The "task" entry exists only when a SignInTask was pending at save time. The saved API
        // object and fields are restored, and pendingTask becomes a new SignInTask that is not
        // started.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("task")) {
                String task = savedInstanceState.getString("task");
                GuestAuthenticationFields fields = (GuestAuthenticationFields) savedInstanceState.getSerializable("fields");
                // Replaces the shared API object with the saved one before the task is built, so
                // the restored task and the rest of the app use the same instance.
                AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
                if (task.equals("SignInTask")) {
                    pendingTask = new SignInTask(AppUtil.sPxAPI, fields);
                }
            }
            // onSaveInstanceState always writes this key, so the lookup finds a valid enum name.
            pendingAction = PendingAction.valueOf(savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY));
        }
        // If we've not entered the context yet, do that.
        if (AppUtil.sPxAPI == null) {
            // Reached on a fresh launch, or when nothing was restored above.
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(SocialLogin.this);
        }

        // Button images
        Resources rs = getResources();
        // Each button first tries its own image and then the generic one. getIdentifier returns 0
        // for an unknown name, and getDrawable(0) throws NotFoundException, which is caught here.
        Boolean isImageFound = true;
        Button btnAddCard = findViewById(R.id.create_account);
        Button btnSignIn = findViewById(R.id.signin_btn);
        Drawable btnAddCardDrawable;
        Drawable btnSignInDrawable;
        try {
            btnAddCardDrawable = rs.getDrawable(rs.getIdentifier("add_card_button_image", "drawable", getPackageName()));
        } catch (Resources.NotFoundException e) {
            btnAddCardDrawable = null;
            isImageFound = false;
        }
        // A dedicated image replaces the button text, so the label is cleared. The generic image
        // below keeps the text drawn over it.
        if (isImageFound)

        {

            btnAddCard.setBackgroundDrawable(btnAddCardDrawable);
            btnAddCard.setText("");
        } else

        {
            // With neither image present the button keeps its default background and text.
            isImageFound = true;
            try {
                btnAddCardDrawable = rs.getDrawable(rs.getIdentifier("generic_button_image", "drawable", getPackageName()));
            } catch (Resources.NotFoundException e) {
                isImageFound = false;
            }
            if (isImageFound) {
                btnAddCard.setBackgroundDrawable(btnAddCardDrawable);
            }
        }
        // Same two-step lookup as for the add-card button, applied to the sign-in button.
        isImageFound = true;
        try {
            btnSignInDrawable = rs.getDrawable(rs.getIdentifier("sign_in_button_image", "drawable", getPackageName()));
        } catch (Resources.NotFoundException e) {
            btnSignInDrawable = null;
            isImageFound = false;
        }
        if (isImageFound) {
            btnSignIn.setBackgroundDrawable(btnSignInDrawable);
            btnSignIn.setText("");
        } else {

            isImageFound = true;
            try {
                btnSignInDrawable = rs.getDrawable(rs.getIdentifier("generic_button_image", "drawable", getPackageName()));
            } catch (Resources.NotFoundException e) {
                isImageFound = false;
            }
            if (isImageFound) {
                btnSignIn.setBackgroundDrawable(btnSignInDrawable);
            }
        }
    }

    /**
     * Hides the keyboard when a touch ends outside the field that had focus. The event is
     * dispatched first, so the views still handle it normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch, so only a touch that began while an EditText was focused
        // can close the keyboard.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            if (w != null) {
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts the screen position into the field's parent coordinates. For a field at
                // screen x 100 with left 20, a tap at raw x 50 gives 50 + 20 − 100 = −30, which is
                // left of 20, so it is outside.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];
                if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Focus is read again from the window because dispatching may have moved it to
                    // another view.
                    if ((getWindow() != null && getWindow().getCurrentFocus() != null)) {
                        inputMethodManager.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Shows the notification opt-in dialog until the user answers it once. It is called from
     * onCreate and after the permission result, so both paths share the "dialog_Shown" check.
     */
    private void navigateToSignIn() {
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // The flag is written only from a button press, so a dialog closed any other way appears
        // again next time.
        if (!prefs.getBoolean("dialog_Shown", false)) {
            if (!isDestroyed()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.fcm_dialog_title));
                builder.setMessage(getResources().getString(R.string.fcm_dialog_label));
                // Not cancelable, so the user must choose YES or NO and the choice is always
                // recorded.
                builder.setCancelable(false);
                isDialogShown = true;
                // YES and NO both mark the dialog as shown and store "gcm_checkbox_mode" as the
                // text "true" or "false".
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                        prefs.edit().putBoolean("dialog_Shown", true).apply();
                        AppUtil.saveStringToPrefs(SocialLogin.this, "gcm_checkbox_mode", "true");
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                        prefs.edit().putBoolean("dialog_Shown", true).apply();
                        AppUtil.saveStringToPrefs(SocialLogin.this, "gcm_checkbox_mode", "false");
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Delivers results to the Facebook login and share callbacks registered on
        // callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        facebookLoginButton.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also finishes the activities beneath this one in the task that share its affinity, so
        // back from here leaves the app.
        finishAffinity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any outcome of the location request, granted or not.
        if (requestCode == MULTIPLE_PERMISSIONS) {
            navigateToSignIn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks entry 1 as the current position of the parent drawer on every return to this
        // screen.
        currentPosition = 1;
        AppUtil.saveStringToPrefs(this, "tab_pref", "1");
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The loading indicator is either validSelectionDialog (design 1 with a GIF) or
        // progressDialog. Every task closes whichever one is in use.
        if (isDesign1Enabled && isGifAvailable) {
            validSelectionDialog.dismiss();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Cleared so the next task creates a new dialog rather than reusing a dismissed
                // one.
                progressDialog = null;
            }
        }
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the profile tracker created in onCreate so that it no longer calls back into this
        // activity.
        profileTracker.stopTracking();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a pending SignInTask is saved. Its fields and the shared API object go into the
        // bundle for onCreate to rebuild, and other task types are not carried over.
        if (null != pendingTask && pendingTask instanceof SignInTask) {
            outState.putString("task", "SignInTask");
            outState.putSerializable("fields", ((SignInTask) pendingTask).fields);
            outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
        }
        super.onSaveInstanceState(outState);
        // Written after super so the key is always present for the restore in onCreate.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());

    }

    /**
     * Only NONE is assigned by the code shown; the other two values can arrive only through the
     * saved-state restore.
     */
    enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }


    // Webclient for the embedded browser
    public class WebViewController extends WebViewClient {
        /**
         * Loading the new URL into the same view and returning true keeps every link inside the
         * WebView instead of handing it to another app.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            /***************************************
             *  Avoids opening in default browser
             ***************************************/

            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }

    /**
     * Asks the API for an authorization grant with the OLO client credentials. A grant either
     * loads the third-party logged-in page with the stored refresh token or starts
     * OloSsoTokenTask, and on success the loading indicator stays open.
     */
    private final class OloAuthGrantTask extends AsyncTask<Void, Void, Object> {

        String clientId;
        String clientSecret;
        JSONObject authGrant = null;

        OloAuthGrantTask(String clientId, String clientSecret) {

            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }

        /**
         * A PxException is returned as the result. Resource and other exceptions are only printed,
         * so the result is the grant or null.
         */
        private Object requestAuthGrant() {

            try {
                authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                e.printStackTrace();

            }
            return authGrant;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return requestAuthGrant();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Cleared first so the activity no longer tracks this task, whatever the outcome.
            pendingTask = null;
            if (result instanceof PxException) {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                AppUtil.showToast(SocialLogin.this, ((PxException) result).getMessage(), false);
            }

            // Uses the field set in the background, which is null after any exception. The
            // PxException case therefore also falls into the else branch, where the indicator is
            // already closed.
            if(authGrant != null) {
                if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                    PxDatabase pxDb = new PxDatabase(getApplicationContext());
                    // The refresh token is looked up by the signed-in card number.
                    String refreshToken = pxDb.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                    // With no stored token the page is not loaded; the dialog closes as on a cancel.
                    if (refreshToken == null) {
                        onCancelled();
                        return;
                    }
                    // Every "XXX" in the URL, in any letter case, becomes the refresh token.
                    // quoteReplacement keeps a '$' or '\' in the token literal instead of treating
                    // it as a group reference.
                    String finalOloSsoLoggedinUrl = getResources().getString(R.string.third_party_sso_loggedin_url).replaceAll("(?i)XXX", Matcher.quoteReplacement(refreshToken));
                    if (null != embeddedWebView) {
                        embeddedWebView.loadUrl(finalOloSsoLoggedinUrl);
                    }
                } else {
                    // In the OLO case the grant is not used directly: a token request with the
                    // same client credentials follows, and it is tracked as pendingTask.
                    pendingTask = new OloSsoTokenTask(getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret)).execute();
                }
            } else {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        }
        /**
         * Runs after cancel(true), including the offline check in onPreExecute, in place of
         * onPostExecute.
         */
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
            pendingTask = null;
        }
        /**
         * When offline, cancel(true) stops doInBackground from running, and onCancelled resets the
         * indicator and pendingTask.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SocialLogin.this)) {
                AppUtil.showToast(SocialLogin.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.show();
            } else {
                // progressDialog is shared by all tasks. A dialog that is already showing is
                // reused rather than stacked.
                if (progressDialog == null) {
                    // Another task's dialog that is still showing is kept, so one indicator covers
                    // chained tasks.
                    progressDialog = AppUtil.showProgressDialog(SocialLogin.this, R.string.loading_title_label, R.string.loading_title_label, OloAuthGrantTask.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }
    }
    /**
     * Requests a grant for one third-party SSO client and, on success, writes it into that
     * client's URL, loads the URL into a separate hidden WebView, and registers the view with
     * MultiThirdPartApiDataHandler. Several of these run side by side during preload.
     */
    private final class ThirdPartySsoTask extends AsyncTask<Void, Void, Object> {

        String clientId;
        String clientSecret;
        String loggedUrl;
        JSONObject authGrant = null;

        ThirdPartySsoTask(String clientId, String clientSecret, String loggedUrl) {


            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.loggedUrl = loggedUrl;
        }

        private Object requestAuthGrant() {

            try {
                authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
                // doInBackground runs off the main thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(() -> AppUtil.showToast(SocialLogin.this, "getClientID"+clientId, true));
            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return authGrant;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return requestAuthGrant();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // With several of these tasks running, each one clears pendingTask when it finishes.
            pendingTask = null;
            if (result instanceof PxException) {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                AppUtil.showToast(SocialLogin.this, ((PxException) result).getMessage(), false);
            }
            // Only a grant loads the page: after a PxException authGrant is null, and loggedUrl
            // would keep its placeholder.
            if (null != authGrant && getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                PxDatabase pxDb = new PxDatabase(getApplicationContext());
                pxDb.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());

                // The stored key is found by the unsubstituted URL before loggedUrl is rewritten
                // below.
                MultiThirdPartyKey rewardsApiKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl(loggedUrl);

                // Keeps the URL as given; loggedUrl itself gets the authorization grant in place of XXX
                String requestAuthGrantUrl = null;
                if (null != loggedUrl && null != authGrant) {
                    try {
                        requestAuthGrantUrl = loggedUrl;
                        // Replaces every "XXX", in any case, with the "authorizationGrant" value
                        // of the grant. If that key is missing, the JSONException is printed and
                        // loggedUrl stays unsubstituted.
                        loggedUrl = loggedUrl.replaceAll("(?i)XXX", authGrant.getString("authorizationGrant"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The stored key is switched to the URL that now carries the grant.
                if (null != rewardsApiKey) {
                    MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(rewardsApiKey, loggedUrl);
                }

                // A local WebView, separate from the embeddedWebView field. Its WebViewController
                // keeps navigation inside the view and does not close the loading indicator.
                WebView embeddedWebView = new WebView(getApplicationContext());
                WebSettings webSettings = embeddedWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                embeddedWebView.setWebViewClient(new WebViewController());
                embeddedWebView.loadUrl(loggedUrl);

                // The API is registered under the unsubstituted URL, which stays null if there is
                // no URL.
                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(clientId, requestAuthGrantUrl, embeddedWebView);
            }
        }

        /**
         * Resets pendingTask without touching the loading indicator.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            pendingTask = null;
        }

        /**
         * Shows the shared indicator, but this task's onPostExecute and onCancelled do not dismiss
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SocialLogin.this)) {
                AppUtil.showToast(SocialLogin.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.show();
            } else {
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(SocialLogin.this, R.string.loading_title_label, R.string.loading_title_label, ThirdPartySsoTask.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Exchanges the OLO client credentials for a token, stores it, and loads the logged-in page
     * into embeddedWebView. It then opens Home or Balance. onPreExecute must run first because it
     * chooses cardTemplateCode.
     */
    private final class OloSsoTokenTask extends AsyncTask<Void, Void, Object> {
        private String clientId,clientSecret,redirectUri,oloToken;
        private String cardTemplateCode;
        /**
         * The redirect URI comes from resources, so only the client id and secret vary per call.
         */
        public OloSsoTokenTask(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            redirectUri = getResources().getString(R.string.olo_redirect_uri);
        }

        /**
         * Any exception, PxException or other, is returned as the result; otherwise the token,
         * which may be null.
         */
        private Object oloSsoAccessToken() {
            try {
                oloToken = AppUtil.sPxAPI.oloSSOAccessToken(SocialLogin.this, clientId, clientSecret, redirectUri, cardTemplateCode);
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                e.toString();
                return e;
            }
            return oloToken;
        }

        @Override
        protected Object doInBackground(Void... arg) {
            return oloSsoAccessToken();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SocialLogin.this)) {
                AppUtil.showToast(SocialLogin.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            }
            else {
                // Chooses the card template code whose index matches the selected server in
                // server_url. For example, a server_key equal to serverArray[1] takes
                // cardTemplateCodeArray[1]. With no match among the first three, the code stays
                // null.
                String serverKey = PreferenceManager.getDefaultSharedPreferences(SocialLogin.this).getString("server_key", getString(R.string.server_selection_default));
                String[] cardTemplateCodeArray = getResources().getStringArray(R.array.card_template_code);
                String[] serverArray = getResources().getStringArray(R.array.server_url);
                // The lookup reads up to index 2 of server_url, so that array needs at least three
                // entries unless an earlier one matches.
                if (serverKey.equals(serverArray[0])) {
                    cardTemplateCode = cardTemplateCodeArray[0];
                } else if (serverKey.equals(serverArray[1])) {
                    cardTemplateCode = cardTemplateCodeArray[1];
                } else if (serverKey.equals(serverArray[2])) {
                    cardTemplateCode = cardTemplateCodeArray[2];
                }
            }
        }

        /**
         * A PxException closes the indicator and toasts. A token stores it, loads the page and
         * navigates. Anything else closes the indicator and toasts only when it is an exception.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            pendingTask = null;
            if (result instanceof PxException) {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                AppUtil.showToast(SocialLogin.this, ((PxException) result).getMessage(), false);
            } else if (null != oloToken) {
                // The token is stored before any page is loaded or any screen is opened.
                AppUtil.updateOloAccessToken(SocialLogin.this, oloToken);
                // The third-party page gets the stored refresh token as the "code" query parameter
                // with "expires_in=300".
                if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                    PxDatabase pxDb = new PxDatabase(getApplicationContext());
                    String refreshToken = pxDb.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                    pxDb.close();
                    String finalOloSsoLoggedinUrl = getResources().getString(R.string.third_party_sso_loggedin_url) + "?code=" + refreshToken + "&expires_in=300";
                    embeddedWebView.loadUrl(finalOloSsoLoggedinUrl);
                } else {
                    String customerToken = oloToken;
                    Map<String, String> headers = new HashMap<String, String>();
                    // The OLO logged-in page receives the token in the X-Olo-ExternalToken request
                    // header.
                    headers.put("X-Olo-ExternalToken", customerToken);
                    if (null != embeddedWebView) {
                        embeddedWebView.loadUrl(getResources().getString(R.string.olo_loggedin_url), headers);
                    }
                }
                // "fromfb" is cleared on both routes before the next screen opens.
                if (getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);

                    if (getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable)) {
                        Intent intent = new Intent(getPackageName() + ".HomeActivity");
                        intent.putExtra("IsNeedToClearAdapterObject", true);
                        intent.putExtra("clearStoreInfoCountDown", true);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(SocialLogin.this, Home.class));
                    }
                } else {
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
                    startActivity(new Intent(SocialLogin.this, Balance.class));
                }
            } else {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                // A null result without an exception closes the indicator and shows nothing.
                if (result instanceof Exception) {
                    AppUtil.showToast(SocialLogin.this, AppUtil.mapError(SocialLogin.this, ((Exception) result).getMessage()), false);
                }
            }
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
            pendingTask = null;
        }
    }

    /**
     * Sends the collected credentials to AppUtil.sPxAPI.signIn and branches on the result. The
     * result can be an AccountInformation, an exception, or null after a cancel.
     */
    private final class SignInTask extends AsyncTask<Void, Void, Object> {

        private final GuestAuthenticationFields fields;
        private String cardTemplateCode;

        /**
         * Replaces the shared API object as soon as the task is constructed, before execute is
         * called.
         */
        public SignInTask(GuestAuthenticationFields fields) {
            this.fields = fields;
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(SocialLogin.this);
        }

        /**
         * Used when restoring saved state, so the saved API object becomes the shared one again.
         */
        public SignInTask(JalvivioAPI aPI, GuestAuthenticationFields fields) {
            this.fields = fields;
            AppUtil.sPxAPI = aPI;
        }

        /**
         * When offline, the task is cancelled before doInBackground. Otherwise the shared
         * indicator is shown and the card template code is chosen.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(SocialLogin.this)) {
                AppUtil.showToast(SocialLogin.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            }
            else {
                if (isDesign1Enabled && isGifAvailable) {
                    validSelectionDialog.show();
                } else {
                    if (progressDialog == null) {
                        progressDialog = AppUtil.showProgressDialog(SocialLogin.this, R.string.loading_title_label, R.string.loading_title_label, SignInTask.this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }
                // Same server-to-template mapping as OloSsoTokenTask: the index of server_key in
                // server_url selects the template code.
                String serverKey = PreferenceManager.getDefaultSharedPreferences(SocialLogin.this).getString("server_key", getString(R.string.server_selection_default));
                String[] cardTemplateCodeArray = getResources().getStringArray(R.array.card_template_code);
                String[] serverArray = getResources().getStringArray(R.array.server_url);
                if (serverKey.equals(serverArray[0])) {
                    cardTemplateCode = cardTemplateCodeArray[0];
                } else if (serverKey.equals(serverArray[1])) {
                    cardTemplateCode = cardTemplateCodeArray[1];
                } else if (serverKey.equals(serverArray[2])) {
                    cardTemplateCode = cardTemplateCodeArray[2];
                }

            }

        }

        /**
         * Every exception is returned as the result instead of being thrown, so onPostExecute
         * tells the outcomes apart by type.
         */
        private Object signIn() {

            try {
                // A task cancelled after starting returns null here without calling the API.
                if (isCancelled())
                    return null;

                return AppUtil.sPxAPI.signIn(SocialLogin.this, cardTemplateCode, fields);
            } catch (Exception e) {

                return e;
            }
        }


        @Override
        protected Object doInBackground(Void... args) {

            return signIn();

        }

        /**
         * Closes the indicator, reads the account status, and then handles exactly one of these:
         * PxException, insufficient auth info, invalid inputs, other exception, or success.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // The account status is read from the shared API whatever the result, so a status left
            // by this call can add a message to any outcome.
            String status = AppUtil.sPxAPI.returnAccountStatus();
            String accountStatusAlert = "";
            if (null != status && status != "") {
                // The first comma-separated part picks the case. For
                // "code":"INVALID_STATUS","state":"SUSPENDED", the part after the first colon,
                // without quotes, is INVALID_STATUS, and the second part gives SUSPENDED.
                String statcode = status.split(",")[0].split(":")[1].toString().replace("\"", "");
                if (statcode.toUpperCase().equals("INVALID_STATUS")) {
                    accountStatusAlert = (status.split(",")[1].split(":")[1].toString().replace("\"", ""));

                } else if (statcode.toUpperCase().equals("SUCCESS")) {
                    // For a SUCCESS status the third comma-separated part holds the state.
                    // "code":"SUCCESS","a":"b","state":"TERMINATED" gives TERMINATED.
                    accountStatusAlert = (status.split(",")[2].split(":")[1].toString().replace("\"", ""));
                }
            }
            // The server response text, not the exception type, decides whether no matching guest
            // was found.
            if (result instanceof PxException) {
                PxException e = (PxException) result;
                String responseexception = e.getResponse();
                // A null response counts as a match failure not being found.
                boolean noMatchingGuests = responseexception != null && responseexception.contains("authentication.no_matching_guests");
                // A manual sign-in always gets the generic invalid-input toast, even when no guest
                // matched.
                if (userSignInRequested) {
                    AppUtil.showToast(SocialLogin.this, getResources().getString(R.string.invalid_user_input), false);
                    userSignInRequested = false;
                } else if (noMatchingGuests) {
                    // Same flag rule as the create-account button: equal flags ask whether to link
                    // an existing account or sign up, reverse-enroll alone opens Enroll, and
                    // plastic-card alone opens AddCard.
                    if (getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && getResources().getBoolean(R.bool.is_plastic_card_enabled) || !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !getResources().getBoolean(R.bool.is_plastic_card_enabled)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(SocialLogin.this);
                        dialog.setTitle(getResources().getString(R.string.facebook_linking_title));
                        dialog.setMessage(getResources().getString(R.string.facebook_linking_description));
                        dialog.setCancelable(false);
                        isDialogShown = true;
                        dialog.setPositiveButton("SIGN IN",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogfb_link_to_email, int which) {
                                        // SIGN IN only sets "fromfb". After the next successful
                                        // sign-in, the success branch runs ExternalAccountTask to
                                        // attach the Facebook id to that account.
                                        AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", true);
                                        dialogfb_link_to_email.cancel();
                                    }
                                });
                        dialog.setNegativeButton("SIGN UP",
                                new DialogInterface.OnClickListener() {

                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // SIGN UP opens Enroll marked as coming from Facebook and
                                        // leaves the linking flag off.
                                        AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
                                        startActivity(new Intent(SocialLogin.this, Enroll.class).putExtra("ISFB", true));
                                        dialog.cancel();
                                    }
                                });

                        // The dialog is also kept open against outside touches, so only the two
                        // buttons close it.
                        final Dialog dialog1 = dialog.show();
                        dialog1.setCanceledOnTouchOutside(false);

                    } else if (getResources().getBoolean(R.bool.is_reverse_enroll_enabled)) {

                        if (!getResources().getBoolean(R.bool.is_plastic_card_enabled)) {
                            Intent intent = new Intent(SocialLogin.this, Enroll.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(SocialLogin.this, AddCard.class);
                        startActivity(intent);
                    }
                } else {
                    // Any other PxException gets its message mapped through AppUtil.mapError.
                    AppUtil.showToast(SocialLogin.this, AppUtil.mapError(SocialLogin.this, e.getMessage()), false);
                }

            }
            // Relabels the add-card section and shows the fields each returned authentication
            // method requires.
            if (result instanceof PxInsufficientAuthInfoException) {
                PxInsufficientAuthInfoException e = (PxInsufficientAuthInfoException) result;
                List<AuthenticationMethod> authmethods = e.getAuthenticationMethods();
                ((TextView) findViewById(R.id.add_card_section_title)).setText(R.string.add_card_section_title_post);
                if (authmethods != null) {

                    for (AuthenticationMethod authmethod : authmethods) {
                        AppUtil.displayFields(SocialLogin.this, authmethod.getRequiredFields());
                        toString();
                        new StringBuilder("Required Fields: ").append(authmethod.getRequiredFields());
                    }
                }
                AppUtil.showToast(SocialLogin.this, (getString(R.string.more_auth_fields_required)), false);
            } else if (result instanceof PxInvalidInputsException) {
                // Invalid inputs always produce the generic invalid-input toast.
                AppUtil.showToast(SocialLogin.this, (getResources().getString(R.string.invalid_user_input)), false);
            } else if (result instanceof Exception) {
                // With a terminated or suspended status that message is shown. Any other status
                // falls back to the mapped error text.
                if (accountStatusAlert != "") {
                    if (accountStatusAlert.toUpperCase().equals("TERMINATED")) {
                        AppUtil.showToast(SocialLogin.this, "Your account has been terminated", false);
                    } else if (accountStatusAlert.toUpperCase().equals("SUSPENDED")) {
                        AppUtil.showToast(SocialLogin.this, "Your account has been suspended", false);
                    } else {
                        AppUtil.showToast(SocialLogin.this, AppUtil.mapError(SocialLogin.this, ((Exception) result).getMessage()), false);
                    }
                } else if (!(result instanceof PxException)) {
                    // PxExceptions were already toasted above, so only other exceptions are
                    // reported here.
                    AppUtil.showToast(SocialLogin.this, AppUtil.mapError(SocialLogin.this, ((Exception) result).getMessage()), false);
                }

            } else {
                // On success a terminated or suspended status still produces its toast, and the
                // success handling continues.
                if (accountStatusAlert != "") {
                    if (accountStatusAlert.toUpperCase().equals("TERMINATED")) {
                        AppUtil.showToast(SocialLogin.this, "Your account has been terminated", false);
                    } else if (accountStatusAlert.toUpperCase().equals("SUSPENDED")) {
                        AppUtil.showToast(SocialLogin.this, "Your account has been suspended", false);
                    }
                }

                // Every non-exception result is treated as account information, which includes
                // null from a cancelled task.
                AccountInformation info = (AccountInformation) result;
                Resources res = getResources();
                // Facebook profile data cached for sign-up is no longer needed once an account is
                // signed in.
                if (AppUtil.getStringToPrefs(getApplicationContext(), "user_AccessToken") != null) {
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Email", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_externalIdentifier", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_FirstName", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Name", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Lastname", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Birthday", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Location", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "user_Address", null);
                }

                // The flag set by the linking dialog's SIGN IN choice starts the linking of the
                // Facebook id.
                if (AppUtil.getBoolToPrefs(getApplicationContext(), "fromfb")) {
                    new ExternalAccountTask().execute();
                }
                // Each successful sign-in starts with an empty WebView state bundle.
                webViewState = new Bundle();
                if (res.getBoolean(R.bool.is_third_party_sso_enabled)) {
                    if (getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled)) {
                        // Every model is first registered as PROGRESS, and only then do the grant
                        // tasks start, so each entry exists before its task reports back.
                        List<MultiThirdPartySSOModel> multiThirdPartySSOModels = MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull();
                        if (!multiThirdPartySSOModels.isEmpty()) {
                            for (final MultiThirdPartySSOModel thirdPartySsoApiModel : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                                // Uses the logged-in URL when present, otherwise the non-logged-in
                                // URL.
                                String EmbeddedURL = !TextUtils.isEmpty(thirdPartySsoApiModel.getLoggedUrl()) ? thirdPartySsoApiModel.getLoggedUrl() : thirdPartySsoApiModel.getNonLoggedUrl();
                                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(thirdPartySsoApiModel.getClientId(), thirdPartySsoApiModel.getClientSecret(), EmbeddedURL, MultiThirdPartApiStatus.PROGRESS);
                            }
                            // This loop reads the same de-duplicated list used above.
                            for (final MultiThirdPartySSOModel thirdPartySsoApiModel : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                                new ThirdPartySsoTask(thirdPartySsoApiModel.getClientId(), thirdPartySsoApiModel.getClientSecret(), !TextUtils.isEmpty(thirdPartySsoApiModel.getLoggedUrl()) ? thirdPartySsoApiModel.getLoggedUrl() : thirdPartySsoApiModel.getNonLoggedUrl()).execute();
                            }
                        }


                    }

                }
                // This and the OLO grant below each replace pendingTask, and pendingTask is set to
                // null again later in this method.
                if (getResources().getBoolean(R.bool.is_sso_configured)) {
                    pendingTask = new SsoSignInTask(fields).execute();
                }

                webViewState = new Bundle();
                // The OLO grant is requested only for a registered account whose OLO URLs
                // validate. Its result later loads into the embeddedWebView created below.
                if (info.isRegistered() && res.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(SocialLogin.this, false, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))) {
                    String clientId = getResources().getString(R.string.olo_sso_client_id);
                    String clientSecret = getResources().getString(R.string.olo_sso_client_secret);
                    pendingTask = new OloAuthGrantTask(clientId, clientSecret).execute();
                }
                // An account that is not registered goes to enrollment instead of the signed-in
                // setup.
                if (!info.isRegistered()) {
                    startActivity(new Intent(SocialLogin.this, Enroll.class));
                } else {
                    // Printed-card and corporate check-in values from an earlier session are
                    // cleared.
                    AppUtil.saveStringToPrefs(SocialLogin.this, "loc_printed_card_number", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "printed_card_number", null);
                    AppUtil.saveStringToPrefs(SocialLogin.this, "corporate_checkin", null);
                    if (res.getBoolean(R.bool.is_third_party_sso_enabled)) {
                        // A hidden WebView on the application context with JavaScript and DOM
                        // storage enabled. The OLO and third-party tasks load pages into it.
                        embeddedWebView = new WebView(getApplicationContext());
                        WebSettings webSettings = embeddedWebView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        // Reset so this new view's first page finish can run the delayed step.
                        webPageLoaded = false;
                        embeddedWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                            }

                            @Override
                            public void onPageFinished(final WebView view, final String url) {
                                super.onPageFinished(view, url);
                                // Only the first finished page counts. Redirects that finish later
                                // do not dismiss again or save state again.
                                if (!webPageLoaded) {
                                    webPageLoaded = true;
                                    // After 2.5 seconds the indicator closes, the page state is
                                    // saved, and the integration for that URL is marked SUCCESS
                                    // with the saved state.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isDesign1Enabled && isGifAvailable) {
                                                validSelectionDialog.dismiss();
                                            } else {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                            }

                                            embeddedWebView.saveState(webViewState);
                                            // The entry is found by the URL that finished loading,
                                            // so a page that ended on a different address updates
                                            // nothing.
                                            MultiThirdPartyKey weFormIntegrationKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);

                                            if (weFormIntegrationKey != null) {
                                                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(weFormIntegrationKey, MultiThirdPartApiStatus.SUCCESS, webViewState);
                                            }
                                            View view = getCurrentFocus();
                                            if (view != null) {
                                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                        }
                                    }, 2500);
                                }
                            }

                        });
                    }
                    if (res.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(SocialLogin.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))) {
                        // When both third-party SSO and OLO are enabled, this view replaces the
                        // one created above.
                        embeddedWebView = new WebView(getApplicationContext());
                        WebSettings webSettings = embeddedWebView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        webPageLoaded = false;
                        embeddedWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                            }

                            @Override
                            public void onPageFinished(final WebView view, final String url) {
                                super.onPageFinished(view, url);
                                if (!webPageLoaded) {
                                    webPageLoaded = true;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isDesign1Enabled && isGifAvailable) {
                                                validSelectionDialog.dismiss();
                                            } else {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                            }

                                            // The state is saved into the bundle created at the
                                            // start of the success branch.
                                            embeddedWebView.saveState(webViewState);
                                            MultiThirdPartyKey rewardsApiKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);
                                            if (rewardsApiKey != null) {
                                                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(rewardsApiKey, MultiThirdPartApiStatus.SUCCESS, webViewState);
                                            }
                                            View view = getCurrentFocus();
                                            if (view != null) {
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
                // From here the activity no longer tracks the chained tasks started above.
                pendingTask = null;
                // In drawer mode the user's name is loaded before the next screen opens; otherwise
                // Home opens at once.
                if (info.isRegistered()) {
                    if (getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable)) {
                        new RetrieveUserInformationName().execute();
                    } else {
                        startActivity(new Intent(SocialLogin.this, Home.class));
                    }
                }
                // The Facebook user id is stored under a key built from the card number. A
                // NullPointerException from the lookup leaves no entry.
                try {
                    AppUtil.saveStringToPrefs(SocialLogin.this, "fbId_usercard-" + AppUtil.sPxAPI.getCardNumber(), userID);
                } catch (NullPointerException nullException) {
                }
            }
            // Cleared for every outcome, including the error branches.
            pendingTask = null;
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
            pendingTask = null;
        }
    }

    /**
     * Performs an SSO sign-in with the same credentials and fixed scopes after a successful normal
     * sign-in. Its errors are ignored, and it only manages the indicator and pendingTask.
     */
    private final class SsoSignInTask extends AsyncTask<Void, Void, Void> {
        public GuestAuthenticationFields mFields;
        private String cardTemplateCode;

        public SsoSignInTask(GuestAuthenticationFields fields) {
            this.mFields = fields;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The return stops the template lookup for an offline, cancelled task.
            if (!AppUtil.isConnected(SocialLogin.this)) {
                AppUtil.showToast(SocialLogin.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            } else if (isDesign1Enabled && isGifAvailable) {
                validSelectionDialog.show();
            } else {
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(SocialLogin.this, R.string.loading_title_label, R.string.loading_title_label, SsoSignInTask.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
            // Same server-to-template mapping as the other sign-in tasks.
            String serverKey = PreferenceManager.getDefaultSharedPreferences(SocialLogin.this).getString("server_key", getString(R.string.server_selection_default));
            String[] cardTemplateCodeArray = getResources().getStringArray(R.array.card_template_code);
            String[] serverArray = getResources().getStringArray(R.array.server_url);
            if (serverKey.equals(serverArray[0])) {
                cardTemplateCode = cardTemplateCodeArray[0];
            } else if (serverKey.equals(serverArray[1])) {
                cardTemplateCode = cardTemplateCodeArray[1];
            } else if (serverKey.equals(serverArray[2])) {
                cardTemplateCode = cardTemplateCodeArray[2];
            }
        }

        private Void signInSso() {

            try {
                // Requests the "account_read user_read" scopes with the SSO client credentials.
                // Any exception is dropped, so the task ends the same way on failure.
                AppUtil.sPxAPI.signInSSO(SocialLogin.this, cardTemplateCode, mFields, getString(R.string.sso_client_id), getString(R.string.sso_client_secret), "account_read user_read");
            } catch (Exception e) {
                e.toString();
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return signInSso();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The indicator is left alone while the activity is finishing.
            if (isDesign1Enabled && isGifAvailable && !isFinishing()) {
                validSelectionDialog.dismiss();
            } else {
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
            pendingTask = null;

        }

        /**
         * Always clears the indicator and pendingTask, whether or not the activity is finishing.
         */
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
            pendingTask = null;
        }
    }

    /**
     * Adds the Facebook id stored under "user_ID" as an external account on the signed-in account.
     * It then always turns "fromfb" off.
     */
    private final class ExternalAccountTask extends AsyncTask<Void, Void, Object> {

        /**
         * Holds exactly one account, added in onPreExecute.
         */
        ArrayList<ExternalAccount> externalAccounts = new ArrayList<>();
        ExternalAccount externalAccount = new ExternalAccount();
        String mFbAccountCode;

        @Override
        protected Object doInBackground(Void... params) {
            return editExternalAccounts();
        }

        private Object editExternalAccounts() {
            try {
                // Each caught exception type is returned as the result, and success returns null.
                AppUtil.sPxAPI.editExternalAccounts(getApplicationContext(), integrationId, "add", externalAccounts);
            } catch (PxException e) {
                e.printStackTrace();
                e.printStackTrace();
                return e;
            } catch (PxInsufficientTokenScopeException e) {
                e.printStackTrace();
                return e;
            } catch (IOException e) {
                e.printStackTrace();
                return e;
            } catch (PxInvalidTokenException e) {
                e.printStackTrace();
                return e;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A missing "user_ID" throws here. The exception is printed and the account code
                // stays null.
                mFbAccountCode = AppUtil.getStringToPrefs(SocialLogin.this, "user_ID").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The integration name is the configured external_identifier, the same value the
            // sign-in requests use.
            externalAccount.setAccountCode(mFbAccountCode);
            externalAccount.setIntegration(getResources().getString(R.string.external_identifier));
            externalAccounts.add(externalAccount);
        }

        @Override
        protected void onPostExecute(Object mobileAccounts) {
            super.onPostExecute(mobileAccounts);
            // Cleared whether the link succeeded or failed, so linking is attempted once per
            // dialog choice.
            AppUtil.saveBoolToPrefs(getApplicationContext(), "fromfb", false);
            // Only failures show a message; a successful link is silent.
            if (mobileAccounts instanceof Throwable) {
                AppUtil.showToast(SocialLogin.this, AppUtil.mapError(SocialLogin.this, ((Throwable) mobileAccounts).getMessage()), false);
            }
        }
    }

    /**
     * Loads the signed-in user's name and then opens the next screen.
     */
    class RetrieveUserInformationName extends AsyncTask<Void, Integer, Long> {

        /**
         * Filled in the background; onPostExecute does not read these fields.
         */
        String FirstName = null;
        String LastName = null;

        @Override
        protected Long doInBackground(Void... params) {

            // Every exception is swallowed, so the next screen still opens after a failed lookup.
            try {
                UserInformation userInfo = null;

                // Information cached during enrollment is used when present, to avoid a network
                // call.
                if (AppUtil.getEnrollUserInfo() != null) {
                    userInfo = AppUtil.getEnrollUserInfo();
                } else {
                    userInfo = AppUtil.sPxAPI.getUserInformation(getApplicationContext(), null);
                }
                // A masked first name is not taken.
                if (!userInfo.getFields().getFirstName().equals(MaskingValueConsts.MASKING_KEY)) {
                    FirstName = userInfo.getFields().getFirstName();
                }
                // The last name is taken as-is; only the first name is checked for masking.
                LastName = userInfo.getFields().getLastName();
            } catch (PxException e) {
            } catch (PxInvalidTokenException e) {
            } catch (IOException e) {
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The result is always 0 and does not affect onPostExecute.
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // With communication preferences enabled the user goes to LocationSettings; otherwise
            // to Home.
            if (getResources().getBoolean(R.bool.is_communication_preference_enabled)) {
                Intent intent = new Intent(SocialLogin.this, LocationSettings.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SocialLogin.this, Home.class);
                startActivity(intent);
            }
        }
    }
}
