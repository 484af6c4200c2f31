/*
 * Shows a web page in an embedded WebView, taking the address from the launching intent's "url"
 * extra and optionally filling in SSO tokens on a background thread before loading. onCreate
 * builds the layout through initialUISetup, attaches a WebViewClient that drives a loading
 * indicator and a VideoEnabledWebChromeClient whose callback toggles window fullscreen flags, then
 * starts SsoUrlTask. That task checks connectivity in onPreExecute, calls resolveUrl off the main
 * thread, and loads the result in onPostExecute. The static url, title and launchIntent fields are
 * shared by every instance of the activity. onSaveInstanceState stores AppUtil.sPxAPI so onCreate
 * can restore it, and tabUI re-evaluates sign-in state on each resume to set up the bottom-bar
 * buttons.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

/**
 * Displays Web Content in an embedded Web Browser.
 */
public class MessagesEmbeddedBrowserWeb extends Activity {
    private Boolean webViewActive = false;
    /**
     * Static, so every instance shares these values; url is rewritten by resolveUrl after token
     * substitution and read again from the intent in onResume.
     */
    private static String title;
    private static String url;
    private static Intent launchIntent;
    boolean signedIn = false;
    ProgressBar progressBar;
    private WebView webView;
    private VideoEnabledWebChromeClient fullscreenChromeClient;
    // Image loading related variables
    boolean gifAvailable = false;
    /**
     * Shown from onPageStarted and dismissed from onPageFinished, but only when both
     * design1Enabled and gifAvailable are true.
     */
    Dialog validSelectionDialog;
    boolean design1Enabled = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(final Configuration conf) {
        super.onConfigurationChanged(conf);
        // Forces portrait orientation whenever a configuration change is delivered to this
        // activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // signedIn is computed before sPxAPI is restored from the saved state below, so tabUI
        // computes it again on resume.
        signedIn = (AppUtil.sPxAPI != null) && AppUtil.sPxAPI.isSignedIn();
        if ((savedInstanceState != null) && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            // Replaces the shared API object with the copy written by onSaveInstanceState under
            // the same key.
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }
        // Must run before any findViewById call, because it sets the content view; the lookups
        // below depend on that layout being in place.
        initialUISetup();
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript and DOM storage are both turned on for the pages this view loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Only the combination of both flags uses the dialog; in every other case the
                // progress bar is hidden once the page finishes.
                if (design1Enabled && gifAvailable) {
                    // disabling loading gif
                    validSelectionDialog.dismiss();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (design1Enabled && gifAvailable) {
                    // Enabling Loading Gif
                    validSelectionDialog.show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        final View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        final ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        // The loading view is inflated without a parent and handed to the chrome client along with
        // both layouts and the WebView.
        final View loadingView = getLayoutInflater().inflate(R.layout.webview_fullscreen, null);

        fullscreenChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView);
        fullscreenChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(final boolean fullscreen) {
                // On entering fullscreen, the status bar is hidden, the screen is kept on and the
                // system bars are dimmed.
                if (fullscreen) {
                    final WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    final WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // Clearing with AND NOT removes only the FULLSCREEN and KEEP_SCREEN_ON bits
                    // and leaves any other window flags as they were.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }

            }
        });
        webView.setWebChromeClient(fullscreenChromeClient);

        // The extras are read after the WebView is configured but before the task that consumes
        // url is started.
        launchIntent = getIntent();
        url = launchIntent.getStringExtra("url");
        title = launchIntent.getStringExtra("title");

        // hide Title Bar
        getActionBar().hide();

        gifAvailable = AppUtil.isGifAvaialble(this);

        // Read from resources, so the loading-indicator style is fixed per build rather than
        // chosen at runtime.
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // showing gif
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        // The page is not loaded here; loading happens in SsoUrlTask.onPostExecute once the URL is
        // resolved.
        new SsoUrlTask().execute();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Detaches the WebView from its parent before destroying it, so the view hierarchy no
            // longer holds a reference to a destroyed view.
            final ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The WebView is paused on every pause; the guarded block below repeats the pause and also
        // stops any load in progress.
        webView.onPause();
        if (webViewActive) {
            try {
                webView.onPause();
                webView.stopLoading();
            } catch (final Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        launchIntent = getIntent();
        // Re-reading the extra resets url to the raw intent value, dropping any substitution made
        // by an earlier resolveUrl call.
        url = launchIntent.getStringExtra("url");
        ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.messages_embedded_browser_web, null, false).findViewById(R.id.nonVideoLayout);
        // Re-checks sign-in on every resume, so the account and home buttons follow the latest
        // state of AppUtil.sPxAPI.
        tabUI();

        webView.onResume();
        if (webViewActive) {
            try {
                webView.onResume();
                new SsoUrlTask().execute();

            } catch (final Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Saves the shared API object under the key that onCreate checks on recreation.
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
        super.onSaveInstanceState(outState);
    }

    public void initialUISetup() {

        // add custom view to action bar. first set the main content view
        final LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mCustomView = mInflater.inflate(R.layout.messages_embedded_browser_web, null, false);
        setContentView(mCustomView);

        // Rewards Toggle Button
        final Button rewardsButton = (Button) findViewById(R.id.tgRewardYourself);

        // Either the rewards button is used, or one of the OLO and embedded-browser buttons; the
        // branches are exclusive.
        if (getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled)) {
            rewardsButton.setVisibility(View.VISIBLE);
            rewardsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startActivity(new Intent(MessagesEmbeddedBrowserWeb.this, RewardYourself.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            });
        } else {

            final Button brobtn = (Button) findViewById(R.id.embeddedbrowserbtn);
            final Button olobtn = (Button) findViewById(R.id.olossobtn);
            final String oloConfiguration = getResources().getString(R.bool.is_olo_configuration_enabled);
            final String embeddedBrowser = getString(R.bool.embedded_browser_enabled);
            // The Boolean(String) constructor yields true only when the string equals "true"
            // ignoring case; any other value, including null, gives false.
            final Boolean isEmbeddedBrowserEnable = new Boolean(embeddedBrowser);
            final Boolean isSSOConfigured = new Boolean(oloConfiguration);

            // OLO takes precedence: when it is configured, the embedded-browser button is not set
            // up; when neither is configured, neither button is made visible here.
            if (isSSOConfigured) {
                olobtn.setVisibility(View.VISIBLE);
                olobtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final boolean isOLOLoggedinEnable = getResources().getBoolean(R.bool.is_olo_configuration_enabled);
                        final String oloLoggedinUrl = getResources().getString(R.string.olo_loggedin_url);
                        final String oloNonLoggedinUrl = getResources().getString(R.string.olo_non_loggedin_url);
                        final String oloRedirectUri = getResources().getString(R.string.olo_redirect_uri);
                        final String ssoClientId = getResources().getString(R.string.olo_sso_client_id);

                        // OloSSO is opened only if AppUtil.validateOloUrl accepts the configured
                        // URLs, redirect URI and client id.
                        if (AppUtil.validateOloUrl(MessagesEmbeddedBrowserWeb.this, true, isOLOLoggedinEnable, oloLoggedinUrl, oloNonLoggedinUrl, oloRedirectUri, ssoClientId)) {
                            final Intent intent = new Intent(MessagesEmbeddedBrowserWeb.this, OloSSO.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                if (isEmbeddedBrowserEnable) {
                    brobtn.setVisibility(View.VISIBLE);
                    brobtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final URLValidation validator = new URLValidation(MessagesEmbeddedBrowserWeb.this);
                            final boolean isMultiSSOConfigured = getResources().getBoolean(R.bool.is_multisso_configured);
                            // With multi-SSO configured, MultiSSO opens directly without URL
                            // validation; otherwise EmbeddedBrowser opens only when validateUrl
                            // returns true.
                            if (isMultiSSOConfigured) {
                                final Intent multiSSOIntent = new Intent(MessagesEmbeddedBrowserWeb.this, MultiSSO.class);
                                multiSSOIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(multiSSOIntent);
                            } else {
                                final boolean isValidUrl = validator.validateUrl();
                                if (isValidUrl) {
                                    final Intent intent = new Intent(MessagesEmbeddedBrowserWeb.this, EmbeddedBrowser.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
        }

        final Button locationbtn = (Button) findViewById(R.id.locationbtn);
        locationbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tab handling
                final String activityNo = AppUtil.getStringToPrefs(MessagesEmbeddedBrowserWeb.this, "locations_tab");
                Intent intent = null;
                // Comparing from the literal side handles a missing preference: a null value
                // matches neither case and falls through to LocationsList, as does any value other
                // than "2" or "3".
                if ("2".equals(activityNo)) {
                    intent = new Intent(MessagesEmbeddedBrowserWeb.this, LocationsMap.class);
                } else if ("3".equals(activityNo)) {
                    intent = new Intent(MessagesEmbeddedBrowserWeb.this, LocationsDetails.class);
                } else {
                    intent = new Intent(MessagesEmbeddedBrowserWeb.this, LocationsList.class);
                }
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                if (webViewActive) {
                    webView.stopLoading();
                }
            }
        });
    }

    public void tabUI() {
        // check if we're logged in for Account and Home buttons
        signedIn = (AppUtil.sPxAPI != null) && AppUtil.sPxAPI.isSignedIn();
        // The home button listener is attached only when signed in; when signed out the account
        // button is hidden and AppUtil.tab_Preferences handles the tab setup.
        if (signedIn) {
            final Button accountbtn = (Button) findViewById(R.id.accountbtn);
            accountbtn.setVisibility(View.VISIBLE);
            accountbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startActivity(new Intent(MessagesEmbeddedBrowserWeb.this, Balance.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            });
            final Button homebtn = (Button) findViewById(R.id.homebtn);
            homebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startActivity(new Intent(MessagesEmbeddedBrowserWeb.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    if (webViewActive) {
                        webView.stopLoading();
                    }
                }
            });
        } else {
            AppUtil.tab_Preferences(this, true);
            final Button accountbtn = (Button) findViewById(R.id.accountbtn);
            accountbtn.setVisibility(View.GONE);
        }
    }

    /**
     * Returns url with "$OAUTH" and "$PCN" replaced by an access token and the printed card number
     * when SSO is configured and url contains both "OAUTH" and "PCN"; otherwise it returns url
     * unchanged. For example "…?t=$OAUTH&c=$PCN" becomes "…?t=<token>&c=<card number>". Any
     * exception, such as a null url or a null sPxAPI, is logged and "" is returned. It runs on the
     * task's background thread.
     */
    private Object resolveUrl() {
        try {
            final boolean ssoEnabled = getResources().getBoolean(R.bool.is_sso_configured);

            if (ssoEnabled && url.contains("OAUTH") && url.contains("PCN")) {
                // The card number is read first because ssoAccessToken takes it as an argument
                // along with the configured client id and secret.
                final String pcn = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber().toString();
                final String oauth = AppUtil.sPxAPI.ssoAccessToken(MessagesEmbeddedBrowserWeb.this, pcn,
                        getString(R.string.sso_client_id),
                        getString(R.string.sso_client_secret));
                // Saving PCN into Preference:
                AppUtil.saveStringToPrefs(getApplicationContext(), "PCN", pcn);

                // Writes back to the static url, so a later resolve in the same instance sees the
                // already-substituted value unless onResume has re-read the intent.
                url = url.replace("$OAUTH", oauth);
                url = url.replace("$PCN", pcn);
            }

            return url;
        } catch (final Exception e) {
            Log.e("MessagesEmbeddedBrowserWeb", "Could not resolve url", e);
        }
        return "";
    }

    /**
     * Result is typed Object, but resolveUrl only returns a String, with "" for failure.
     */
    private final class SsoUrlTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(final Void... params) {
            return resolveUrl();
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            String parsedUrl = "";
            // An empty result shows the toast and then still reaches loadUrl with an empty string.
            if ((result == null) || ((result instanceof String) && ((String) result).equals(""))) {
                AppUtil.showToast(MessagesEmbeddedBrowserWeb.this, "Could not load this webpage. The app may have been misconfigured.", false);
            }
            if (result instanceof String) {

                parsedUrl = (String) result;
            } else {
                AppUtil.showToast(MessagesEmbeddedBrowserWeb.this, "Could not load this webpage. The app may have been misconfigured.", false);
            }
            webView.loadUrl(parsedUrl);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            final boolean isConected = AppUtil.isConnected(MessagesEmbeddedBrowserWeb.this);
            if (!isConected) {
                AppUtil.showToast(MessagesEmbeddedBrowserWeb.this, getResources().getString(R.string.not_connected), true);
                // Cancelling inside onPreExecute means AsyncTask skips doInBackground and calls
                // onCancelled instead of onPostExecute, so no page is loaded while offline.
                cancel(true);
            }
        }
    }
}
