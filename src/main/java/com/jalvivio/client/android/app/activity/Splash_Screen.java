/*
 * Startup screen that resets per-session preferences, then decides where the user goes next.
 * onCreate clears basket and check-in state, fetches a push token if none is cached, and posts
 * SavedCardCheckTask to start after splashDelay. That task either routes straight to a sign-in or
 * home screen, or starts ExistingCardSignInTask. For a registered card, ExistingCardSignInTask can
 * fan out into ThirdPartyAuthGrantTask (preloading partner pages), SsoAuthGrantTask followed by
 * OloTokenTask (Olo token plus page), and SignInSsoTask. The tasks share the activity's dialogs,
 * currentTask, webView, extrasBundle and the static AppUtil.sPxAPI, and all their callbacks run on
 * the UI thread.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.PxDatabase;
import com.popdeem.sdk.core.PopdeemSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SplashScreen
 *
 * First page of application
 */
public class Splash_Screen extends Activity {

    /**
     * Splash screen view
     */
    private RelativeLayout splashLayout;

    /**
     * Intent
     */
    Intent nextIntent;

    /**
     * Set only on the no-saved-card path of SavedCardCheckTask, from sPxAPI.isSignedIn(), and
     * false when the API object is null.
     */
    Boolean loggedIn;

    /**
     * Milliseconds between onCreate and the start of SavedCardCheckTask, so the splash layout
     * stays visible at least this long.
     */
    final int splashDelay = 3000;

    /**
     * Built once in onCreate. Every task dismisses this dialog instead of progressDialog when both
     * isDialogMode and isGifAvailable are true.
     */
    Dialog validSelectionDialog;

    /**
     * Every dismissal site checks for null and resets it to null afterwards, so dismissing twice
     * from chained tasks does nothing.
     */
    ProgressDialog progressDialog;

    /**
     * Read from the same is_design1_enabled resource as isDesign1Enabled, so the two always agree.
     * It picks which dialog the tasks dismiss.
     */
    boolean isDialogMode;

    /**
     * Flags read once in onCreate from resources, plus fromPushNotification from preferences.
     * Together they select the screen each task opens next.
     */
    boolean isBottomBarEnabled,isSignInRefreshEnabled, isTakeoutDrawerEnabled, isDesign1Enabled, fromPushNotification,isGifAvailable;

    /**
     * Together with isTakeoutDrawerEnabled, this causes onCreate to wipe the stored basket, store
     * and cost values.
     */
    private boolean isOpenDiningEnabled = false;

    /**
     * Replaced with a fresh Bundle on each registered sign-in. The Olo page's WebView state is
     * saved into it and stored with SUCCESS status.
     */
    Bundle extrasBundle;

    /**
     * Guards the Olo WebViewClient so only the first onPageFinished for a load triggers the
     * delayed save. onPageFinished can fire again for redirects.
     */
    boolean pageLoadHandled = false;

    /**
     * Created in ExistingCardSignInTask.onPostExecute right after SsoAuthGrantTask is started.
     * Because that task's callbacks are posted to the same UI thread, the field is assigned before
     * OloTokenTask can call loadUrl on it.
     */
    WebView webView;

    /**
     * Async task
     */
    private AsyncTask<?, ?, ?> currentTask;

    /**
     * Resets session preferences, schedules the saved-card check and requests a push token. Only
     * the delayed check leads on to navigation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, which is why this
        // call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout view
        setContentView(R.layout.splashscreen);

        // outlet: layout
        splashLayout = (RelativeLayout) this.findViewById(R.id.splashRelativeLayout);

        // Cleared on every launch so a popup suppressed in the previous session can appear again.
        AppUtil.saveBoolToPrefs(getApplicationContext(), "stopPopup", false);
        isBottomBarEnabled = getResources().getBoolean(R.bool.is_bottombar_button_enabled);
        isSignInRefreshEnabled = getResources().getBoolean(R.bool.is_Signin_refresh_enabled);
        isTakeoutDrawerEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        isOpenDiningEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);
        // A true value sends a user with a saved, registered card to Balance instead of Home; the
        // flag is then cleared so it applies only once.
        fromPushNotification = AppUtil.getBoolToPrefs(Splash_Screen.this,"from_push_notification");
        // Replaces the layout's background drawable with plain white when the takeout
        // white-background resource is set. The drawable is set to null first so the color is not
        // drawn beneath it.
        if (getResources().getBoolean(R.bool.order_takeout_white_background_enable)) {
            splashLayout.setBackground(null);
            splashLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        }

        // Marks the app as open and clears check-in code, timer and first-store values left from a
        // previous run.
        AppUtil.saveBoolToPrefs(getApplicationContext(), "appOpen", true);
        AppUtil.saveBoolToPrefs(getApplicationContext(), "appOpen", true);
        AppUtil.saveStringToPrefs(getApplicationContext(), "CheckInCode","");
        AppUtil.saveBoolToPrefs(getApplicationContext(), "IsTimerRunning",false);
        AppUtil.saveStringToPrefs(getApplicationContext(), "FirstStoreCode","");

        // Ordering flows keep basket state across screens, so it is wiped here and each launch
        // starts with an empty basket.
        if (isTakeoutDrawerEnabled || isOpenDiningEnabled) {
            AppUtil.saveStringToPrefs(getApplicationContext(), "basketID", "");
            AppUtil.saveStringToPrefs(getApplicationContext(), "StoreId", "");
            AppUtil.saveStringToPrefs(getApplicationContext(), "basketCost", "");
            AppUtil.saveStringToPrefs(getApplicationContext(), "mayWeSuggestEnabledStore", "");
            AppUtil.saveBoolToPrefs(getApplicationContext(), "IsShowBasketScreen", false);
            AppUtil.clearOloBasket(this);
        }

        // Catering and order-service-type selections are cleared on every launch, whatever the
        // ordering flags.
        AppUtil.saveBoolToPrefs(getApplicationContext(), "catering_add_more_clicked", false);
        AppUtil.saveStringToPrefs(getApplicationContext(), "selected_order_service_type","");

        // Check if exist a saved card on the client or not
        Handler h = new Handler();
        // The Handler is built on the main thread, so run() is posted back to it. That matters
        // because AsyncTask.executeOnExecutor must be called from the UI thread. The saved-card
        // check begins 3000 ms after onCreate, and every later task in the chain starts from it.
        // A splash the user has already left (back finishes it) starts nothing.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                new SavedCardCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, splashDelay);

        // Decides, together with isDialogMode, whether tasks close validSelectionDialog or
        // progressDialog.
        isGifAvailable = AppUtil.isGifAvaialble(Splash_Screen.this);
        isDialogMode = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(Splash_Screen.this);

        // FirebaseApp.getInstance throws IllegalStateException when no default app is initialized;
        // the catch lets startup continue without a token.
        try {
            if (FirebaseApp.getInstance() != null) {
                final String tokenAction = AppUtil.getFCMNotificationToken();
                // Asks Firebase for an instance ID only when no token is cached, so a stored token
                // is never overwritten here.
                if (TextUtils.isEmpty(tokenAction)) {
                    if (FirebaseInstanceId.getInstance() != null) {
                        // The listener is registered with the activity, so Firebase drops it when
                        // the activity stops. A token that arrives after that is not saved on this
                        // launch.
                        FirebaseInstanceId.getInstance().getInstanceId()
                                .addOnSuccessListener(Splash_Screen.this, new OnSuccessListener<InstanceIdResult>() {
                                    @Override
                                    public void onSuccess(InstanceIdResult instanceIdResult) {
                                        AppUtil.saveFCMNotificationToken(instanceIdResult.getToken());
                                    }
                                });
                    }
                }
            }
        }catch (IllegalStateException exception){
            exception.printStackTrace();
        }
    }

    /**
     *  Task that begins a sign-in session using the API
     */
    private final class ExistingCardSignInTask extends AsyncTask<String, Void, Object> {

        /**
         * Read on the UI thread in onPreExecute, then used by the background sign-in, the auth
         * fields and the SSO refresh-token lookup.
         */
        private String cardNumber;
        /**
         * Chosen by matching the stored server against the first three server URLs. It stays null
         * when none of them match.
         */
        String templateCode;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Builds the shared API object lazily if SavedCardCheckTask has not already done so.
            // All later tasks use this static instance.
            if (AppUtil.sPxAPI == null)
                AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(Splash_Screen.this);

            // Grab the stored card number
            cardNumber = AppUtil.sPxAPI.getDefaultCardNumber(Splash_Screen.this);

            // Not connected
            if (!AppUtil.isConnected(Splash_Screen.this)) {
                // Cancelling here means onCancelled runs instead of onPostExecute. onCancelled
                // dismisses the dialog, and the user stays on the splash screen.
                AppUtil.showToast(Splash_Screen.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Splash_Screen.this);
            String server = preferences.getString("server_key", getString(R.string.server_selection_default));
            String[] card_template_code_array = getResources().getStringArray(R.array.card_template_code);
            String[] server_url_array = getResources().getStringArray(R.array.server_url);

            // Parallel resource arrays. For example, if server equals server_url[1], the template
            // code is card_template_code[1]. Reaching the third comparison needs at least three
            // entries in both arrays.
            if (server.equals(server_url_array[0])) {
                templateCode = card_template_code_array[0];
            } else if (server.equals(server_url_array[1])) {
                templateCode = card_template_code_array[1];
            } else if (server.equals(server_url_array[2])) {
                templateCode = card_template_code_array[2];
            }
        }

        /**
         * Returns the AccountInformation from the card sign-in, or the caught exception as the
         * result. It returns null only if the task was cancelled before the call.
         */
        @Override
        protected Object doInBackground(String... params) {

            try {

                if (!isCancelled()) {
                    final AccountInformation result = AppUtil.sPxAPI.signInWithExistingCard(
                            Splash_Screen.this,
                            cardNumber
                    );

                    return result;
                }

            } catch (final Exception exception) {

                // Return the exception
                return exception;
            }

            return null;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();

            if (isDialogMode && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            currentTask = null;
        }

        /**
         * Runs on the UI thread. It closes the dialog, stops on an error, routes unregistered
         * cards to sign-in, and otherwise starts the follow-up SSO tasks and navigates.
         */
        @Override
        protected void onPostExecute(final Object result) {

            super.onPostExecute(result);


            if (isDialogMode && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // On failure the exception message is shown as a toast, and nothing navigates away
            // from the splash screen.
            if (result instanceof Exception) {
                AppUtil.showToast(Splash_Screen.this, ((Exception) result).getMessage(), false);
                currentTask = null;
                return;
            }

            final AccountInformation accountInfo = (AccountInformation) result;

            // An unregistered card goes to a sign-in entry point chosen by two flags. Both true
            // opens HomeScreen and both false opens SocialLogin. Refresh only opens HomeScreen,
            // and design1 only opens SignInSignUpActivityDesign1.
            if (!accountInfo.isRegistered()) {
                currentTask = null;

                Intent intent = null;
                if (isSignInRefreshEnabled && isDesign1Enabled) {
                    intent = new Intent(Splash_Screen.this, HomeScreen.class);
                    startActivity(intent);
                } else  if (!isSignInRefreshEnabled && !isDesign1Enabled) {
                    nextIntent = new Intent(Splash_Screen.this, SocialLogin.class);
                    startActivity(nextIntent);
                }else {
                    intent = new Intent(Splash_Screen.this, isSignInRefreshEnabled ? HomeScreen.class : SignInSignUpActivityDesign1.class );
                    startActivity(intent);
                }

                finish();
                finish();

                return;
            }

            // We can proceed because the card has been previously registered
            // so we initialize a request to authenticate the user
            final GuestAuthenticationFields authFields = new GuestAuthenticationFields();

            // These fields carry the account's username and the stored card number into
            // SignInSsoTask.
            authFields.setUsername(accountInfo.getUsername());

            authFields.setPrintedCardNumber(cardNumber);

            Resources r = getResources();

            extrasBundle = new Bundle();

            // When Popdeem is enabled, it receives the signed-in card number as its third-party
            // token.
            if (AppUtil.sPxAPI.getCardNumber() != null && getResources().getBoolean(R.bool.popdeem_enable)) {
                PopdeemSDK.setThirdPartyToken(AppUtil.sPxAPI.getCardNumber());
            }
            // Each deduplicated SSO model is first marked PROGRESS, keyed by its logged URL, or by
            // its non-logged URL when the logged one is empty. Grant tasks then start from the
            // same deduplicated list using the same URL. execute() uses the serial
            // executor, so these grants run one after another.
            if(r.getBoolean(R.bool.is_third_party_sso_enabled) && getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled) && !MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull().isEmpty() )
            {
                for (MultiThirdPartySSOModel ssoKey : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                    String url = TextUtils.isEmpty(ssoKey.getLoggedUrl()) ? ssoKey.getNonLoggedUrl() : ssoKey.getLoggedUrl();
                    MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(ssoKey.getClientId(),ssoKey.getClientSecret(), url, MultiThirdPartApiStatus.PROGRESS);
                }
                for (MultiThirdPartySSOModel ssoKey : MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModelsRemoveDeplicateAndNull()) {
                    new ThirdPartyAuthGrantTask(ssoKey.getClientId(), ssoKey.getClientSecret(),!TextUtils.isEmpty(ssoKey.getLoggedUrl()) ? ssoKey.getLoggedUrl() : ssoKey.getNonLoggedUrl()).execute();
                }

            }
            // Becomes true only when SsoAuthGrantTask is started. In that case OloTokenTask opens
            // the next screen, and the block below skips its own navigation.
            boolean oloTaskNavigates = false;
            // Olo preloading needs both the resource flag and a successful AppUtil.validateOloUrl
            // check of the configured URLs, redirect URI and client id.
            if (r.getBoolean(R.bool.is_olo_configuration_enabled) && AppUtil.validateOloUrl(Splash_Screen.this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled),
                    getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url),
                    getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))) {
                // Start AsyncTask
                if (!isCancelled()) {

                    String clientId = getResources().getString(R.string.olo_sso_client_id);
                    String clientSecret = getResources().getString(R.string.olo_sso_client_secret);

                    currentTask = new SsoAuthGrantTask(clientId, clientSecret)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    oloTaskNavigates = true;
                } else {
                    currentTask = null;
                }

                // Uses the application context so this off-screen WebView does not hold on to the
                // activity after finish.
                webView = new WebView(getApplicationContext());

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);

                // Reset before the client is attached, so the first page finish of this new
                // WebView is handled.
                pageLoadHandled = false;

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(final WebView view, final String url) {

                        super.onPageFinished(view, url);

                        // Only the first finish is acted on. The following work is delayed 2500 ms
                        // before the state is captured.
                        if (!pageLoadHandled) {

                            pageLoadHandled = true;

                            // onPageFinished runs on the UI thread, so this Handler posts the
                            // runnable back to the main looper.
                            final Handler handler = new Handler();
                            final Runnable runnable = new Runnable() {
                                public void run() {


                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }

                                    // Saves the WebView's state into extrasBundle. If the finished
                                    // URL maps to a known third-party key, that key is marked
                                    // SUCCESS together with the bundle.
                                    webView.saveState(extrasBundle);
                                    MultiThirdPartyKey multiThirdPartyKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);
                                    if(multiThirdPartyKey!=null){
                                        MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(multiThirdPartyKey,MultiThirdPartApiStatus.SUCCESS,extrasBundle);
                                    }

                                    // Hides any soft keyboard that the loaded page may have raised
                                    // on the focused view.
                                    View view = getCurrentFocus();
                                    if (view != null) {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        if (imm != null) {
                                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        }
                                    }
                                }
                            };

                            handler.postDelayed(runnable, 2500);

                        }

                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                    }
                });

            }
            // SSO sign-in runs only when the database holds no SSO refresh token for this card, so
            // a stored token skips it.
            PxDatabase db = new PxDatabase(Splash_Screen.this);
            if (r.getBoolean(R.bool.is_sso_configured) && (db.getSingleSsoRefreshToken(cardNumber) == null)) {
                // Start AsyncTask
                if (!isCancelled()) {
                    currentTask = new SignInSsoTask(authFields)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    currentTask = null;
                }
            }
            // The database is closed right after the single lookup and before navigation starts.
            db.close();

            // Once SsoAuthGrantTask is started, navigation away from the splash is left to
            // OloTokenTask. Otherwise it happens here, right after the card sign-in.
            if (!oloTaskNavigates) {
                // Routing for a registered card: with boudin or home-screen enabled, the takeout
                // and design1 flags go through AppUtil.navigateHomeScreen, and otherwise Home or
                // Balance opens. Within this block the splash finishes itself only in the
                // push-notification branch.
                if (getResources().getBoolean(R.bool.boudin) || getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                    if (isTakeoutDrawerEnabled) {
                        AppUtil.navigateHomeScreen(Splash_Screen.this);
                    } else if (isDesign1Enabled){
                        AppUtil.navigateHomeScreen(Splash_Screen.this);
                    }else {
                        if (fromPushNotification) {
                            startActivity(new Intent(Splash_Screen.this, Balance.class));
                            AppUtil.saveBoolToPrefs(Splash_Screen.this,"from_push_notification",false);
                            finish();
                        } else {
                            startActivity(new Intent(Splash_Screen.this, com.jalvivio.client.android.app.activity.Home.class));
                        }
                    }
                } else {
                    Intent intent = new Intent(Splash_Screen.this, Balance.class);
                    startActivity(intent);
                }
            }
            currentTask = null;

        }

    }

    /**
     * Exchanges the Olo client credentials for an access token, stores it, loads the logged-in Olo
     * page in webView with the token as a header, and then opens the next screen.
     */
    private final class OloTokenTask extends AsyncTask<Void, Void, Object> {

        private String templateCode;

        // Client ID
        private String clientId;

        // Client secret
        private String clientSecret;

        // Redirect URI
        private String redirectUri;

        /**
         * Written on the background thread and read in onPostExecute. It stays null when a
         * non-PxException error occurs.
         */
        private String token;

        private OloTokenTask(final String clientId, final String clientSecret) {

            this.clientId = clientId;
            this.clientSecret = clientSecret;
            // Read from resources in the constructor, which SsoAuthGrantTask.onPostExecute calls
            // on the UI thread.
            this.redirectUri = getResources().getString(R.string.olo_redirect_uri);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // With no connection the task cancels itself. onCancelled then closes the dialog and
            // leaves the user on the splash screen.
            if (!AppUtil.isConnected(Splash_Screen.this)) {
                AppUtil.showToast(Splash_Screen.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Splash_Screen.this);
            String server = preferences.getString("server_key", getString(R.string.server_selection_default));
            String[] card_template_code_array = getResources().getStringArray(R.array.card_template_code);
            String[] server_url_array = getResources().getStringArray(R.array.server_url);

            // Same server-to-template mapping as the other tasks: the index of the matching server
            // URL selects the template code.
            if (server.equals(server_url_array[0])) {
                templateCode = card_template_code_array[0];
            } else if (server.equals(server_url_array[1])) {
                templateCode = card_template_code_array[1];
            } else if (server.equals(server_url_array[2])) {
                templateCode = card_template_code_array[2];
            }
        }

        @Override
        protected Object doInBackground(final Void... params) {

            try {

                // Blocking network call, run off the UI thread.
                token = AppUtil.sPxAPI.oloSSOAccessToken(Splash_Screen.this, clientId, clientSecret, redirectUri, templateCode);

            } catch (final PxException exception) {

                // Return the exception
                return exception;

            } catch (Exception e) {
                // Any other exception is discarded. The token is then null, so onPostExecute skips
                // the page load but still navigates.
                e.toString();
            }

            return token;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();

            if (isDialogMode && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);

            // A PxException shows its message and returns early, so this path does not navigate.
            if (result instanceof PxException) {

                // Request failed; dismiss the dialog and show the error
                if (isDialogMode && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                currentTask = null;

                AppUtil.showToast(Splash_Screen.this, ((PxException) result).getMessage(), false);

                return;
            }

            // The stored token is reused by later Olo calls. The page request carries it in the
            // X-Olo-ExternalToken header.
            if (token != null) {
                AppUtil.updateOloAccessToken(Splash_Screen.this, token);

                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("X-Olo-ExternalToken", token);

                // Loads the page in the WebView prepared by ExistingCardSignInTask. Its client
                // saves the state 2500 ms after the first page finishes.
                webView.loadUrl(getResources().getString(R.string.olo_loggedin_url), extraHeaders);
            }

            // Same destination choice as ExistingCardSignInTask uses when no Olo task runs, with
            // the takeout and design1 cases merged.
            if (getResources().getBoolean(R.bool.boudin) || getResources().getBoolean(R.bool.is_home_screen_enabled)) {
                if (isTakeoutDrawerEnabled || isDesign1Enabled) {
                    AppUtil.navigateHomeScreen(Splash_Screen.this);
                } else {
                    if (fromPushNotification) {
                        startActivity(new Intent(Splash_Screen.this, Balance.class));
                        AppUtil.saveBoolToPrefs(Splash_Screen.this,"from_push_notification",false);
                        finish();
                    } else {
                        startActivity(new Intent(Splash_Screen.this, com.jalvivio.client.android.app.activity.Home.class));
                    }
                }
            } else {
                Intent intent = new Intent(Splash_Screen.this, Balance.class);

                startActivity(intent);
            }
        }
    }

    /**
     * Raw AsyncTask. The background step returns the saved-card Boolean, and onPostExecute either
     * signs in with that card or routes to a sign-in or home screen.
     */
    private final class SavedCardCheckTask extends AsyncTask {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // The API object may be created here, on a worker thread, if no earlier code created
            // it.
            if (AppUtil.sPxAPI == null)
                AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(Splash_Screen.this);

            // Check the API to see if we have a saved card on the client
            return AppUtil.sPxAPI.hasSavedCard(Splash_Screen.this);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The background step always returns a Boolean, so this cast matches what
            // doInBackground produces.
            Boolean hasSavedCard = (Boolean) o;

            super.onPostExecute(hasSavedCard);

            if (isDialogMode && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A saved card continues the chain with ExistingCardSignInTask. Every other branch
            // opens a screen and finishes the splash.
            if (hasSavedCard == true) {
                new ExistingCardSignInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                // Resets the static logout flag on DrawerActivity before the user is routed to a
                // sign-in or home entry screen.
                DrawerActivity.isLogout = false;
                loggedIn = (AppUtil.sPxAPI == null) ? false : AppUtil.sPxAPI
                        .isSignedIn();
                // Same flag-to-screen mapping as the unregistered-card path of
                // ExistingCardSignInTask.
                if (isSignInRefreshEnabled && isDesign1Enabled) {
                    Intent intent = new Intent(Splash_Screen.this, HomeScreen.class);
                    startActivity(intent);
                    finish();

                }else if(!isSignInRefreshEnabled && !isDesign1Enabled) {
                    // Initialize the intent
                    nextIntent = new Intent(Splash_Screen.this, SocialLogin.class);
                    startActivity(nextIntent);
                    finish();
                }else {
                    Intent intent = new Intent(Splash_Screen.this, isSignInRefreshEnabled ? HomeScreen.class :SignInSignUpActivityDesign1.class);
                    startActivity(intent);
                    finish();
                }

            }
        }
    }

    /**
     *  Task that begins a sign-in session on the backend server.
     */
    private final class SignInSsoTask extends AsyncTask {

        // Fields used to authenticate the user
        private GuestAuthenticationFields fields;

        /**
         * Left null when the stored server matches none of the first three configured URLs.
         */
        private String templateCode;

        public SignInSsoTask(final GuestAuthenticationFields fields) {
            this.fields = fields;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if (!AppUtil.isConnected(Splash_Screen.this)) {
                AppUtil.showToast(Splash_Screen.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Splash_Screen.this);
            String server = preferences.getString("server_key", getString(R.string.server_selection_default));
            String[] card_template_code_array = getResources().getStringArray(R.array.card_template_code);
            String[] server_url_array = getResources().getStringArray(R.array.server_url);

            // Same index-matching lookup of the template code as in ExistingCardSignInTask.
            if (server.equals(server_url_array[0])) {
                templateCode = card_template_code_array[0];
            } else if (server.equals(server_url_array[1])) {
                templateCode = card_template_code_array[1];
            } else if (server.equals(server_url_array[2])) {
                templateCode = card_template_code_array[2];
            }
        }

        @Override
        protected Object doInBackground(final Object[] params) {

            try {
                // Requests SSO with the configured client id and secret and the "account_read
                // user_read" scope string. The return value is not kept.
                AppUtil.sPxAPI.signInSSO(Splash_Screen.this,
                        templateCode, fields , getString(R.string.sso_client_id), getString(R.string.sso_client_secret),
                        "account_read user_read");

            } catch (Exception e) {
                // Exceptions are discarded, so the task always completes with a null result.
                e.toString();
            }

            return null;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();

            if (isDialogMode && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            currentTask = null;
        }

        /**
         * Only dismisses whichever dialog is active and clears currentTask. This task opens no
         * screen.
         */
        @Override
        protected void onPostExecute(final Object result) {

            super.onPostExecute(result);

            if (isDialogMode && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
        }
    }

    /**
     * WebViewClient used by the third-party preload WebViews. It keeps every link and redirect
     * inside the same view rather than handing it to another app.
     */
    public class WebViewController extends WebViewClient
    {
        public WebViewController()
        {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads the URL in this view and returns true to tell the WebView the navigation has
            // been handled here.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Requests an auth grant with the Olo client credentials. If a grant comes back, it starts
     * OloTokenTask; otherwise it only closes the dialog.
     */
    private final class SsoAuthGrantTask extends AsyncTask<Void, Void, Object> {

        String clientId;
        String clientSecret;
        /**
         * Stays null unless requestAuthGrant returns normally, and onPostExecute checks it to
         * decide whether OloTokenTask starts.
         */
        JSONObject grant = null;

        private SsoAuthGrantTask(final String clientId, final String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }

        @Override
        protected Object doInBackground(final Void... params) {

            try {

                // Blocking request on the worker thread. The toast is posted with runOnUiThread
                // because UI calls cannot be made from this thread.
                this.grant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(),clientId, clientSecret);
                runOnUiThread(() -> AppUtil.showToast(Splash_Screen.this, "getClientID"+clientId, false));

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (final PxException exception) {

                // Return the exception
                return exception;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return grant;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();

            if (isDialogMode && isGifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            currentTask = null;
        }

        @Override
        protected void onPostExecute(final Object result) {

            super.onPostExecute(result);

            // Cleared first so that currentTask only holds OloTokenTask when one is actually
            // started below.
            currentTask = null;

            // After a PxException the grant is still null, so the else branch below closes the
            // dialog a second time. The null check on progressDialog makes that harmless.
            if (result instanceof PxException) {

                // Request failed; dismiss the dialog and show the error
                if (isDialogMode && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                AppUtil.showToast(Splash_Screen.this, ((PxException) result).getMessage(), false);
            }

            // The grant itself is not passed on. OloTokenTask is created with the same Olo client
            // id and secret read again from resources.
            if (grant != null) {

                currentTask = new OloTokenTask(getResources().getString(R.string.olo_sso_client_id),
                        getResources().getString(R.string.olo_sso_client_secret))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                if (isDialogMode && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        }

        /**
         * With no connection the task cancels itself before the request. onCancelled then clears
         * currentTask and closes the dialog.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Not connected
            if (!AppUtil.isConnected(Splash_Screen.this)) {
                AppUtil.showToast(Splash_Screen.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
        }
    }
    /**
     * Preloads one third-party SSO page. It requests a grant, fills it into the page URL, and
     * loads that URL in an off-screen WebView registered with MultiThirdPartApiDataHandler.
     */
    private final class ThirdPartyAuthGrantTask extends AsyncTask<Void, Void, Object> {

        String clientId;
        String clientSecret;
        /**
         * Holds the URL that was marked PROGRESS. onPostExecute replaces it with the grant-filled
         * URL before loading.
         */
        String requestUrl;
        JSONObject grant = null;

        ThirdPartyAuthGrantTask(final String clientId, final String clientSecret,final String requestUrl) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.requestUrl = requestUrl;
        }

        @Override
        protected Object doInBackground(final Void... params) {

            try {

                // Same blocking grant request as SsoAuthGrantTask, made with this SSO model's
                // client credentials.
                this.grant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(),clientId, clientSecret);
                runOnUiThread(() -> AppUtil.showToast(Splash_Screen.this, "getClientID"+clientId, true));

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (final PxException exception) {

                // Return the exception
                return exception;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return grant;
        }

        /**
         * Unlike the other tasks, cancelling this one leaves the dialogs alone. Several of these
         * tasks run one after another, so any of them may be the one cancelled.
         */
        @Override
        protected void onCancelled() {

            super.onCancelled();

            currentTask = null;
        }

        @Override
        protected void onPostExecute(final Object result) {

            super.onPostExecute(result);

            // currentTask is cleared even though this task was never assigned to it.
            currentTask = null;

            if (result instanceof PxException) {

                // Request failed; dismiss the dialog and show the error
                if (isDialogMode && isGifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                AppUtil.showToast(Splash_Screen.this, ((PxException) result).getMessage(), false);
            }

            // Only a grant loads the page: after a PxException grant is null, and the URL would
            // keep its placeholder.
            if(grant != null && getResources().getBoolean(R.bool.is_third_party_sso_enabled)){
                PxDatabase pxDatabase = new PxDatabase(getApplicationContext());
                pxDatabase.getThirdPartyRefreshToken(AppUtil.sPxAPI.getCardNumber());
                // The key is looked up before the URL is rewritten, because the handler holds it
                // under the original, unfilled URL.
                MultiThirdPartyKey multiThirdPartyKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl(requestUrl);
                String webUrl = null;
                if(requestUrl != null && grant!=null){
                    try {
                        // webUrl keeps the original URL so the WebView is registered under the
                        // same URL used when the entry was marked PROGRESS.
                        webUrl = requestUrl;
                        // Every occurrence of "XXX", in any letter case, becomes the grant's
                        // authorizationGrant value. If that field is missing, the JSONException
                        // leaves requestUrl unchanged.
                        requestUrl = requestUrl.replaceAll("(?i)XXX", grant.getString("authorizationGrant"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(multiThirdPartyKey!=null){
                    // Stores the grant-filled URL on the existing key, so it can be found by that
                    // URL later.
                    MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(multiThirdPartyKey,requestUrl);
                }

                // A separate WebView for each SSO model, built on the application context and
                // using WebViewController so redirects stay inside it.
                WebView webView = new WebView(Splash_Screen.this.getApplicationContext());
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webView.setWebViewClient(new WebViewController());
                webView.loadUrl(requestUrl);
                // Registers the loading WebView under the client id and the original URL, which
                // lets other screens reuse the preloaded page.
                MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(clientId,webUrl, webView);
            }

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Not connected
            if (!AppUtil.isConnected(Splash_Screen.this)) {
                AppUtil.showToast(Splash_Screen.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            }
        }
    }
}
