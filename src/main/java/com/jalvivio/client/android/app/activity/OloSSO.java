/*
 * Shows a web page inside a WebView that is inflated into the drawer activity's frame, and signs
 * the user in to it. onCreate takes its URLs and credentials either from the shared multi
 * third-party handler, using the position passed in the intent, or from string resources. It then
 * chooses a start path. A signed-out user gets a wiped WebView and the non-logged-in URL. A
 * signed-in user gets a preloaded WebView taken over from the handler, a restored state, or an
 * AuthGrantTask. AuthGrantTask either writes the grant into the logged-in URL or chains into
 * AccessTokenTask, which loads the logged-in URL with the token as a header. currentTask and
 * progressDialog are shared by both tasks.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiPartyWebview;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.common.MultiThirdPartyValues;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OloSSO loads URL in WebView using OAuth 2.0.
 * Logged in and Not logged in URL's are defined in xml resource(strings.xml)
 */
public class OloSSO extends DrawerActivity {

    /**
     * The activity's own WebView from the inflated layout; it is hidden while a preloaded WebView
     * is shown, and it is detached and destroyed in onDestroy.
     */
    private WebView webView;
    /**
     * Holds the last task started. Each task sets it to null when it finishes or is cancelled, and
     * AuthGrantTask replaces it with an AccessTokenTask when it chains.
     */
    private AsyncTask<?, ?, ?> currentTask = null;
    VideoEnabledWebChromeClient webChromeClient;
    View nonVideoView;
    RelativeLayout nonVideoContainer;
    /**
     * In third-party mode these four values come from the model found by position and stay null
     * when there is no position or no model. The other mode reads its own values from resources.
     */
    String clientId;
    String clientSecret;
    String loggedInUrl;
    String nonLoggedInUrl;
    View browserView;
    String title;
    ProgressBar progressBar;
    Bundle valuesBundle;
    /**
     * Computed once in onCreate and not refreshed afterwards, so a sign-in change during the
     * activity's life is not picked up.
     */
    boolean signedIn;
    private ToggleButton toggleButton;
    Boolean thirdPartySsoEnabled;
    /**
     * -1 means the activity was opened without a multi-party entry; AuthGrantTask uses this to
     * choose between loggedInUrl and the resource URL.
     */
    private int position = -1;
    /**
     * A WebView held by the handler under loggedInUrl. It is shown only when the user is signed
     * in, third-party mode is on and preloading is enabled.
     */
    private WebView preloadedWebView;
    private MultiThirdPartApiStatus apiStatus;
    ProgressDialog progressDialog;
    RelativeLayout nonVideoLayout;
    /**
     * Written on the background thread by AccessTokenTask.fetchAccessToken and read on the main
     * thread in its onPostExecute.
     */
    String accessToken;

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Any configuration change that reaches the activity re-requests portrait, so the screen stays
     * upright while the WebView keeps its state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    //override onCreate() method to set initial values to views during screen creation time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The API is restored here, before signedIn is computed, because signedIn depends on it;
        // onSaveInstanceState stores it under the same key.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }

        signedIn = (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn());
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            browserView =
                    inflater.inflate(R.layout.activity_olo_sso_browser, null, false);
            // Index 0 places the browser layout first among the frame's children, beneath any
            // views the superclass already added.
            frameLayout.addView(browserView, 0);

            // Initialize control views
            webView = (WebView) findViewById(R.id.oloWebView);
            nonVideoLayout = (RelativeLayout)browserView.findViewById(R.id.nonVideoLayout);
            TextView titleTextView = (TextView) browserView.findViewById(R.id.titlebar_textview);
            // This flag chooses between the third-party path and the resource-configured path for
            // titles, buttons, URLs and authentication.
            thirdPartySsoEnabled = getResources().getBoolean(R.bool.is_third_party_sso_enabled);

            Intent intent = getIntent();
            if (intent != null) {
                title = intent.getStringExtra("title");
                position = intent.getIntExtra("MultiThiredParySsoApiPositionArg", -1);

                boolean postRequestForData = false;
                // A non-negative position means the caller chose a handler entry; credentials,
                // URLs, status and values are all looked up by that index.
                if (position >= 0) {
                    MultiThirdPartySSOModel multiThirdPartySSOModel = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(position);
                    if (multiThirdPartySSOModel != null) {
                        clientId = multiThirdPartySSOModel.getClientId();
                        clientSecret = multiThirdPartySSOModel.getClientSecret();
                        loggedInUrl = multiThirdPartySSOModel.getLoggedUrl();
                        nonLoggedInUrl = multiThirdPartySSOModel.getNonLoggedUrl();
                    }
                    MultiThirdPartyValues multiThirdPartyValues = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyValuesByPosition(position);
                    if (multiThirdPartyValues != null) {
                        apiStatus = multiThirdPartyValues.getMultiThirdPartApiStatus();
                        valuesBundle = multiThirdPartyValues.getBundle();
                        // When a values entry exists, its bundle takes precedence, and the
                        // webViewState fallback below is skipped.
                        postRequestForData = true;
                    }
                }
                // Reads the same extra as position, so this block runs exactly when the block
                // above does. The lookup key is whatever loggedInUrl the model lookup set, or null
                // if no model was found.
                int posArg = intent.getIntExtra("MultiThiredParySsoApiPositionArg", -1);
                if (posArg >= 0) {
                    MultiPartyWebview multiPartyWebViewData = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByURLWebview(loggedInUrl);
                    if (multiPartyWebViewData != null) {
                        // Overwrites the model's client id with the preloaded entry's id, while
                        // clientSecret keeps the model's value.
                        clientId = multiPartyWebViewData.getClientId();
                        preloadedWebView = multiPartyWebViewData.getWebView();
                    }

                }

                // With no handler values, a copy of the saved WebView state is kept as the values
                // bundle.
                if (!postRequestForData) {

                    if (webViewState != null) {
                        valuesBundle = new Bundle(webViewState);
                    }
                }
            }
            // The intent's title wins when present; otherwise the mode picks the resource title.
            if (thirdPartySsoEnabled) {
                if (title == null) {
                    this.titleTextView.setText(R.string.thirdpartysso_title);
                } else {
                    this.titleTextView.setText(title);
                }
            } else if (title == null) {
                this.titleTextView.setText(R.string.olo_title);
            } else {
                this.titleTextView.setText(title);
            }
            // Signed-out users always see the mode's resource title, which overrides any title
            // passed in the intent.
            if (!signedIn) {
                if (thirdPartySsoEnabled) {
                    titleTextView.setText(getResources().getString(R.string.thirdpartysso_title));
                } else {
                    titleTextView.setText(getResources().getString(R.string.olo_title));
                }
            }

            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing Balance or Home instance forward
            // instead of stacking a new one.
            if (signedIn) {
                Button account = (Button) findViewById(R.id.accountbtn);
                account.setVisibility(View.VISIBLE);
                account.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(OloSSO.this, Balance.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                });

                Button home = (Button) findViewById(R.id.homebtn);

                home.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(OloSSO.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                });
            } else {

                // Signed out: the account button is hidden.
                AppUtil.tab_Preferences(this, true);
                Button balbutton = (Button) findViewById(R.id.accountbtn);
                balbutton.setVisibility(View.GONE);
            }
            //clicking this will load another activity "Reward Yourself"
            Button rewardYourselfButton = (Button) findViewById(R.id.tgRewardYourself);
            // The rewards button appears only when its flag is on and the user is signed in.
            // Otherwise the mode's own bottom-bar button is shown as the current, non-clickable
            // tab.
            if (getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled) && AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn()) {
                rewardYourselfButton.setVisibility(View.VISIBLE);
                rewardYourselfButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(OloSSO.this, RewardYourself.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                });
            } else {
                if (thirdPartySsoEnabled) {
                    Button btnThirdPartySso = (Button) findViewById(R.id.btnThirdPartySso);

                    btnThirdPartySso.setVisibility(View.VISIBLE);
                    btnThirdPartySso.setClickable(false);
                } else {

                    // The variable names do not match the ids: olossobtn holds the embedded
                    // browser button, and OloSSOButton holds the olossobtn view.
                    Button olossobtn = (Button) findViewById(R.id.embeddedbrowserbtn);
                    Button OloSSOButton = (Button) findViewById(R.id.olossobtn);
                    boolean variable = getResources().getBoolean(R.bool.embedded_browser_enabled);

                    if (getResources().getBoolean(R.bool.is_olo_configuration_enabled)) {
                        OloSSOButton.setVisibility(View.VISIBLE);
                        // This is the same view as OloSSOButton, cast to ToggleButton; it is
                        // pressed and made non-clickable to mark this screen as the current tab.
                        toggleButton = (ToggleButton) findViewById(R.id.olossobtn);
                        toggleButton.setPressed(true);
                        toggleButton.setClickable(false);
                    } else if (variable) {

                        // The embedded browser button is reached only when the olo configuration
                        // flag is off. A click opens MultiSSO when multi-SSO is configured;
                        // otherwise it opens EmbeddedBrowser only if URLValidation passes.
                        olossobtn.setVisibility(View.VISIBLE);
                        olossobtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                URLValidation validation = new URLValidation(OloSSO.this);
                                if (getResources().getBoolean(R.bool.is_multisso_configured)) {
                                    startActivity(new Intent(OloSSO.this, MultiSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                } else {
                                    if (validation.validateUrl()) {
                                        startActivity(new Intent(OloSSO.this, EmbeddedBrowser.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                    }
                                }
                            }
                        });
                    }

                }
            }


            //setting onclick listener to button once user click on this button app will navigate to
            //location list activity
            Button locations = (Button) findViewById(R.id.locationbtn);

            locations.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    //Getting tab_preference from locations_tab user default value.
                    String tab_preference = AppUtil.getStringToPrefs(
                            OloSSO.this, "locations_tab");

                    // Preference "2" opens the map and "3" opens the details screen; any other
                    // value, including a missing one, opens the list.
                    if ("2".equals(tab_preference)) {
                        startActivity(new Intent(OloSSO.this, LocationsMap.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                    } else if ("3".equals(tab_preference)) {
                        startActivity(new Intent(OloSSO.this, LocationsDetails.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                    } else {
                        startActivity(new Intent(OloSSO.this, LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                    }

                }
            });

        }


        // Hidden until the first page starts; the WebViewClient set below toggles it on page start
        // and finish.
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        // JavaScript and DOM storage are enabled for the own WebView; a preloaded WebView gets the
        // same settings before it is shown.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        if (thirdPartySsoEnabled) {
            // Nothing is loaded unless validation passes. This path passes the handler's URLs and
            // client id, and the literal string "null" as the redirect URI.
            if (AppUtil.validateOloUrl(this, true, getResources().getBoolean(R.bool.is_third_party_sso_enabled), loggedInUrl, nonLoggedInUrl, "null", clientId)) {
                if (!signedIn) {
                    // Cache, history and all cookies are wiped before the signed-out page loads,
                    // so no session from an earlier user carries over.
                    webView.clearCache(true);
                    webView.clearHistory();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    webView.loadUrl(nonLoggedInUrl);
                } else if (preloadedWebView != null && getResources().getBoolean(R.bool.is_thirdparty_sso_preload_enabled)) {
                    // A View can have only one parent, and addView throws IllegalStateException
                    // otherwise, so the preloaded WebView is detached from any earlier container
                    // first.
                    if (preloadedWebView.getParent() != null) {
                        ((ViewGroup)preloadedWebView.getParent()).removeView(preloadedWebView);
                    }
                    preloadedWebView.getSettings().setJavaScriptEnabled(true);
                    preloadedWebView.getSettings().setDomStorageEnabled(true);
                    // WebViewController makes a failed main-frame load fall back to a fresh auth
                    // grant in the own WebView.
                    preloadedWebView.setWebViewClient(new WebViewController());
                    nonVideoLayout.addView(preloadedWebView);
                    // The preloaded WebView takes the place of the own WebView inside
                    // nonVideoLayout.
                    webView.setVisibility(View.GONE);
                    preloadedWebView.setVisibility(View.VISIBLE);
                } else {
                    // Signed in with no usable preload: request an authorization grant with the
                    // model's credentials.
                    currentTask = new AuthGrantTask(clientId, clientSecret).execute();
                }
            }
        } else {
            // Every value checked on this path comes from string resources rather than from the
            // handler.
            if (AppUtil.validateOloUrl(this, true, getResources().getBoolean(R.bool.is_olo_configuration_enabled), getResources().getString(R.string.olo_loggedin_url), getResources().getString(R.string.olo_non_loggedin_url), getResources().getString(R.string.olo_redirect_uri), getResources().getString(R.string.olo_sso_client_id))) {

                if (!signedIn) {
                    webView.clearCache(true);
                    webView.clearHistory();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    webView.loadUrl(getResources().getString(R.string.olo_non_loggedin_url));
                } else {
                    // retrieve onSaveInstanceState Bundle
                    if (webViewState != null) {
                        // A saved state is restored directly, which skips a new auth grant round
                        // trip.
                        webView.restoreState(webViewState);
                    } else {
                        // Set client id and client secret key in string resource(strings.xml)
                        String clientId = getResources().getString(R.string.olo_sso_client_id);
                        String clientSecret = getResources().getString(R.string.olo_sso_client_secret);
                        currentTask = new AuthGrantTask(clientId, clientSecret).execute();
                    }
                }
            }
        }

        // This client is attached only to the own WebView. Page start and finish show and hide
        // either the design dialog, when the design1 resource and GIF are both available, or the
        // progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(isDesign1Resource && isGifAvailable) {
                    validSelectionDialog.dismiss();
                }
                else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(isDesign1Resource && isGifAvailable) {
                    validSelectionDialog.show();
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // These views are found by the same id as nonVideoLayout.
        nonVideoView = findViewById(R.id.nonVideoLayout);
        nonVideoContainer = (RelativeLayout) nonVideoView;
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.webview_fullscreen, null);
        // The chrome client receives the normal content container, the video container, a loading
        // view and the WebView. Its fullscreen callback below adjusts the window.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoView, videoLayout, loadingView, webView);
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @SuppressLint("NewApi")
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // OR-ing sets only these two bits and keeps the other window flags; the exit
                    // branch uses AND with the complement to clear only these two.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                } else {
                    android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }

            }
        });
        webView.setWebChromeClient(webChromeClient);
        titleBarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.titlebar_background));
        // With the bottom bar disabled, the layout's margins are removed from both containers so
        // the web content uses that space.
        if (getResources().getBoolean(R.bool.is_bottombar_button_enabled)) {
            LinearLayout lineral = (LinearLayout) findViewById(R.id.bottombar);
            lineral.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nonVideoContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            nonVideoContainer.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) nonVideoLayout.getLayoutParams();
            params1.setMargins(0, 0, 0, 0);
            nonVideoLayout.setLayoutParams(params1);
        }

        new StringBuilder(" The map value: ").append(MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartyKeyMultiThirdPartyValuesHashMap());
    }

    @Override
    public void onDestroy() {
        // The own WebView is detached from its parent before destroy and then destroyed.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null)
                parent.removeView(webView);
            webView.clearHistory();
            webView.destroy();
        }
        // The preloaded WebView is only detached, not destroyed. Its client is replaced with a
        // plain WebViewClient so the inner WebViewController, which refers to this activity, is no
        // longer attached.
        if (preloadedWebView != null) {
            ViewGroup preloadedParent = (ViewGroup) preloadedWebView.getParent();
            if (preloadedParent != null)
                preloadedParent.removeView(preloadedWebView);
            preloadedWebView.setWebViewClient(new WebViewClient());
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both WebViews are paused and the own WebView's current load is stopped; any exception
        // here is caught and ignored.
        try {
            if (preloadedWebView != null) {
                preloadedWebView.onPause();
            }
            webView.onPause();
            webView.stopLoading();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        currentPosition = -1;
        super.onResume();
        intent = getIntent();

        // Any exception while resuming is caught and ignored, and loadMenu still runs.
        try {
            // Resumes the preloaded view when one was handed over, and the activity's own
            // WebView.
            if(preloadedWebView != null) {
                preloadedWebView.onResume();
            }
            webView.onResume();

        } catch (Exception e) {
            e.getMessage();
        }
        loadMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The shared API object is serialized into the state bundle so that onCreate can restore
        // it when the activity is recreated.
        savedInstanceState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
        super.onSaveInstanceState(savedInstanceState);
    }

    //get Access Token for OAuth 2.0 based from AuthGrant
    private final class AccessTokenTask extends AsyncTask<Void, Void, Object> {

        private String clientId;
        private String clientSecret;
        private String redirectUri;
        /**
         * Set in onPreExecute from the selected server environment; it stays null when no
         * environment matches.
         */
        private String cardTemplateCode;

        // call access token api
        private Object fetchAccessToken() {
            try {
                // The token is stored in the outer accessToken field. A PxException becomes the
                // task result, and any other exception sets the field to null.
                accessToken = AppUtil.sPxAPI.oloSSOAccessToken(OloSSO.this, clientId, clientSecret, redirectUri, cardTemplateCode);
            } catch (final PxException e) {
                return e;
            } catch (final Exception e) {
                e.toString();
                accessToken = null;
            }
            return accessToken;
        }

        public AccessTokenTask(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            // The redirect URI always comes from resources, whichever credentials are passed in.
            redirectUri = getResources().getString(R.string.olo_redirect_uri);
        }

        @Override
        protected Object doInBackground(Void... params) {
            return fetchAccessToken();
        }

        /**
         * Hides whichever loading indicator is in use. progressDialog may have been created by the
         * AuthGrantTask that chained into this task.
         */
        protected void onCancelled() {
            super.onCancelled();
            if(isDesign1Resource && isGifAvailable) {
                validSelectionDialog.dismiss();
            }
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
        }

        /**
         * Success is judged by the accessToken field, not by result. A non-PxException failure
         * clears the field.
         */
        protected void onPostExecute(Object result) {
            // The loading indicator is dismissed first, whatever the outcome.
            super.onPostExecute(result);
            if(isDesign1Resource && isGifAvailable) {
                validSelectionDialog.dismiss();
            }
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
            if (result instanceof PxException) {
                if(isDesign1Resource && isGifAvailable) {
                    validSelectionDialog.dismiss();
                }
                else {
                    progressBar.setVisibility(View.GONE);
                }
                String errstr = ((PxException) result).getMessage();
                AppUtil.showToast(OloSSO.this, errstr,false);
            } else if (accessToken != null) {
                Map<String, String> extraHeaders = new HashMap<>();
                AppUtil.updateOloAccessToken(OloSSO.this, accessToken);
                extraHeaders.put("X-Olo-ExternalToken", accessToken);
                webView.loadUrl(getResources().getString(R.string.olo_loggedin_url), extraHeaders);
            }
            else {
                if(isDesign1Resource && isGifAvailable) {
                    validSelectionDialog.dismiss();
                }
                else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When offline, the task cancels itself here, so doInBackground does not run and
            // onCancelled runs instead of onPostExecute.
            if (!AppUtil.isConnected(OloSSO.this)) {
                AppUtil.showToast(OloSSO.this,getResources().getString(R.string.not_connected),true);
                cancel(true);
                return;
            }

            // The selected server value is matched against server_url entries 0 to 2, and the card
            // template code at the same index is used. For example, a match with server_url[1]
            // selects card_template_code[1].
            String selectedEnv = PreferenceManager
                    .getDefaultSharedPreferences(OloSSO.this)
                    .getString("server_key", getString(R.string.server_selection_default));
            String[] card_template_code = getResources()
                    .getStringArray(R.array.card_template_code);
            String[] server_url = getResources().getStringArray(
                    R.array.server_url);
            if (selectedEnv.equals(server_url[0])) {
                cardTemplateCode = card_template_code[0];
            } else if (selectedEnv.equals(server_url[1])) {
                cardTemplateCode = card_template_code[1];
            } else if (selectedEnv.equals(server_url[2])) {
                cardTemplateCode = card_template_code[2];
            }
        }

    }
    //get AuthGrant for OAuth 2.0 based from Client ID and Client Secret key
    private final class AuthGrantTask extends AsyncTask<Void, Void, Object> {
        String clientId;
        String clientSecret;
        // call requestAuthGrant() method available in JalvivioAPI class
        // Response is in the format => JSON.
        // JSON object contains => Authorization grant value.
        JSONObject authGrant = null;

        private Object fetchAuthGrant() {
            try {
                // A PxException is returned as the result; any other exception is printed and
                // leaves authGrant null.
                authGrant = AppUtil.sPxAPI.requestAuthGrant(getApplicationContext(), clientId, clientSecret);
            } catch (final PxException e) {
                return e;
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return authGrant;
        }

        AuthGrantTask(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return fetchAuthGrant();
        }

        protected void onCancelled() {
            super.onCancelled();
            if(isDesign1Resource && isGifAvailable) {
                validSelectionDialog.dismiss();
            }
            else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentTask = null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Cleared first, because the non-third-party branch below may store a chained
            // AccessTokenTask in it.
            currentTask = null;
            // After a PxException authGrant is still null, so the else branch at the end also runs
            // its dismissal.
            if (result instanceof PxException) {
                if(isDesign1Resource && isGifAvailable) {
                    validSelectionDialog.dismiss();
                }
                else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                String errstr = ((PxException) result).getMessage();
                AppUtil.showToast(OloSSO.this, errstr,false);
            }
            if (authGrant != null) {

                if (getResources().getBoolean(R.bool.is_third_party_sso_enabled)) {
                    if(isDesign1Resource && isGifAvailable) {
                        validSelectionDialog.dismiss();
                    }
                    else if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String url;
                    // A position means the activity was opened for a handler entry, so that
                    // entry's loggedInUrl is used.
                    if (position >= 0) {
                        url = loggedInUrl;
                    } else {
                        url = getResources().getString(R.string.third_party_sso_loggedin_url);
                    }


                    // The key is looked up with the URL before substitution, which is the form it
                    // is stored under.
                    MultiThirdPartyKey multiThirdPartyKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByRequestAuthGrantUrl(url);

                    try {
                        String authorizationGrant = authGrant.getString("authorizationGrant");
                        // Every occurrence of XXX, in any letter case, is replaced with the grant.
                        // For example, "…?grant=xxx" with grant "abc" becomes "…?grant=abc".
                        url = url.replaceAll("(?i)XXX", authorizationGrant);
                        if (multiThirdPartyKey != null) {
                            // The substituted URL is stored back in the handler under the same
                            // key.
                            MultiThirdPartApiDataHandler.GetInstance().updateMultiThirdPartyKey(multiThirdPartyKey, url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.loadUrl(url);
                } else {
                    // get Access Token using clientId and clientSecret
                    currentTask = new AccessTokenTask(getResources().getString(R.string.olo_sso_client_id), getResources().getString(R.string.olo_sso_client_secret)).execute();
                }
            }
            else {
                if(isDesign1Resource && isGifAvailable) {
                    validSelectionDialog.dismiss();
                }
                else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Offline handling is the same as in AccessTokenTask: a toast, then cancel, so
            // onCancelled clears the indicator and currentTask.
            if (!AppUtil.isConnected(OloSSO.this)) {
                AppUtil.showToast(OloSSO.this,getResources().getString(R.string.not_connected),true);
                cancel(true);
                return;
            }
            if(isDesign1Resource && isGifAvailable) {
                validSelectionDialog.show();
            }
            else {
                // A dialog is created only if none exists. It cannot be cancelled or dismissed by
                // touch, so it stays up until a task callback dismisses it.
                if (progressDialog == null) {
                    progressDialog = AppUtil.showProgressDialog(OloSSO.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Client for a preloaded WebView that was handed over. A main page load failure drops the cached
     * entry for loggedInUrl, shows the activity's own WebView again and falls back to a fresh auth
     * grant. Error and HTTP error callbacks for failed sub-resources are ignored.
     */
    public class WebViewController extends WebViewClient {
        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!request.isForMainFrame()) {
                return;
            }
            // Steps shared by all three error callbacks: the handler entry for loggedInUrl is
            // removed, the own WebView is shown again, and a new AuthGrantTask starts with the
            // current credentials.
            MultiThirdPartApiDataHandler.GetInstance().removeMultiThirdPartyKeyByURLWebview(loggedInUrl);
            preloadedWebView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            currentTask = new AuthGrantTask(clientId, clientSecret).execute();
        }
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (!request.isForMainFrame()) {
                return;
            }
            MultiThirdPartApiDataHandler.GetInstance().removeMultiThirdPartyKeyByURLWebview(loggedInUrl);
            preloadedWebView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            currentTask = new AuthGrantTask(clientId, clientSecret).execute();
        }
        @Override
        public  void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL errors trigger the fallback without the main-frame check that the other two
            // callbacks perform.
            MultiThirdPartApiDataHandler.GetInstance().removeMultiThirdPartyKeyByURLWebview(loggedInUrl);
            preloadedWebView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            currentTask = new AuthGrantTask(clientId, clientSecret).execute();
        }
        /**
         * Every navigation is loaded in the same WebView, and returning true keeps the page from
         * being handed to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
