/*
 * Shows a sign-on web page inside the app, picked by the "multi_sso" intent extra, beside a bottom
 * bar whose buttons depend on resource flags and sign-in state. onCreate first restores the shared
 * API object from saved state, derives signedIn from it, builds the bar, sets up the web view,
 * then starts LoadPageTask. That task looks up this SSO's URL, client id and secret in string
 * resources and, when signed in, fetches an access token and fills it and the printed card number
 * into the URL before loading it. onResume recomputes signedIn through tabUI and starts the task
 * again while no card number is stored in preferences. AppUtil.sPxAPI is static state shared with
 * the rest of the app.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

/**
 * Bottom-bar screen hosting the SSO web view; the layout is added in initialUISetup, so views
 * looked up by id exist only after that call.
 */
public class MultiSSOBrowser extends DrawerActivity {
  
    // toggle to choose between progress dialog or progress bar - currently using a progress bar
    boolean useDialog = false;
    
    // Web View to render the loaded page
    private WebView webView;
    /**
     * Assigned only when the embedded-browser flag is on and the OLO flag is off; it is the same
     * view as embeddedbrowserbtn.
     */
    private ToggleButton embeddedBrowserToggle;
    /**
     * Kept as a field so the fullscreen callback set in onCreate stays attached to the client
     * given to the web view.
     */
    private VideoEnabledWebChromeClient videoChromeClient;

    // Progress Bar to display while page is loading
    ProgressBar progressBar;
    
    // Progress Dialog to display while page is loading
    Dialog dialog;
    
    // Dialog is enabled progress bar is disabled
    boolean dialogEnabled = false;  

    /**
     * Set in onCreate and again in tabUI on every resume; read by initialUISetup, onResume and by
     * buildPageUrl on the background thread.
     */
    boolean signedIn;
    
    /**
     * Suffix for resource names: with ssoName "x", the URL is read from the string named
     * "multi_sso_browser_url_x".
     */
    String ssoName;
    
    /**
     * Called from onCreate after signedIn is set, because the title and the rewards button depend
     * on it.
     */
    public void initialUISetup() {
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View transparentPanel = inflater.inflate(R.layout.embedded_browser, null, false);
        // Index 0 places the panel first among the frame's children, so views added later are
        // drawn above it.
        frameLayout.addView(transparentPanel, 0);
        TextView screenTitle = (TextView) transparentPanel.findViewById(R.id.titlebar_textview);
        titleTextView.setText(R.string.multi_sso_title);
        // The panel's own title is set only when signed out; the title bar text is set in both
        // cases.
        if (!signedIn) {
            screenTitle.setText(getResources().getString(R.string.multi_sso_title));
        }
        
         // Three exclusive branches: the third-party SSO button; otherwise, with rewards off, the
         // OLO button or the embedded-browser toggle; otherwise the rewards button.
         if(new Boolean(getResources().getBoolean(R.bool.is_third_party_sso_enabled))) {
          
          Button thirdPartySSObtn = (Button)findViewById(R.id.btnThirdPartySso);
          thirdPartySSObtn.setVisibility(View.VISIBLE);
          
          thirdPartySSObtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // The same index selects the model here and is passed on as an extra, so both
              // screens refer to one entry.
              int position = AppUtil.parseInt(getResources().getString(R.string.bottom_bar_third_party_sso_index_position));
              MultiThirdPartySSOModel mModel = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(position);

              // Launches only if the model's logged and non-logged URLs and client id pass
              // validation; the redirect argument is the literal text "null".
              boolean oloValidateResult = AppUtil.validateOloUrl(MultiSSOBrowser.this, true, getResources()
                  .getBoolean(R.bool.is_third_party_sso_enabled), mModel.getLoggedUrl(), mModel.getNonLoggedUrl(), "null",
                  mModel.getClientId());

              if (oloValidateResult) {
                Intent mIntent = new Intent(MultiSSOBrowser.this, OloSSO.class);
                // NO_HISTORY keeps the OLO screen off the back stack once the user leaves it.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                mIntent.putExtra("MultiThiredParySsoApiPositionArg", position);
                startActivity(mIntent);
              }
            }
          });
          
        
        }else{
        
        
        Button rewardsBtn = (Button) findViewById(R.id.tgRewardYourself);
        if (!getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled)) {
            Button embeddedbrowserbtn = (Button) findViewById(R.id.embeddedbrowserbtn);
            Button olossobtn = (Button) findViewById(R.id.olossobtn);
            
            Boolean isworldpayEnable = getResources().getBoolean(R.bool.embedded_browser_enabled);
            Boolean isoloEnable = getResources().getBoolean(R.bool.is_olo_configuration_enabled);
            
           
            // When both flags are on, the OLO button wins and the embedded-browser toggle stays
            // hidden.
            if (Boolean.valueOf(isoloEnable)) {
                olossobtn.setVisibility(View.VISIBLE);

                olossobtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Unlike the third-party branch, the URLs, redirect URI and client id all
                        // come from string resources.
                        boolean oloValidateResult = AppUtil.validateOloUrl(MultiSSOBrowser.this, true, getResources()
                            .getBoolean(R.bool.is_olo_configuration_enabled),
                            getResources().getString(R.string.olo_loggedin_url),
                            getResources().getString(R.string.olo_non_loggedin_url),
                            getResources().getString(R.string.olo_redirect_uri),
                            getResources().getString(R.string.olo_sso_client_id));

                        if (oloValidateResult) {

                            Intent loggedInIntent = new Intent(MultiSSOBrowser.this, OloSSO.class);
                            loggedInIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            startActivity(loggedInIntent);
                        }

                    }
                });
            }  else if (isworldpayEnable) {
                embeddedbrowserbtn.setVisibility(View.VISIBLE);
                // Shown pressed and made unclickable so it marks the current screen rather than
                // acting as a button.
                embeddedBrowserToggle = (ToggleButton) findViewById(R.id.embeddedbrowserbtn);
                embeddedBrowserToggle.setPressed(true);
                embeddedBrowserToggle.setClickable(false);
            }
            
            
        } else { // Reward Yourself
            // When signed out, the rewards button keeps its layout visibility and gets no
            // listener.
            if (signedIn) {
                rewardsBtn.setVisibility(View.VISIBLE);
                rewardsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MultiSSOBrowser.this, RewardYourself.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                });
            }

        }
        
        }   
        
     

        // Wired in every branch above, whatever the resource flags.
        Button locationBtn = (Button) findViewById(R.id.locationbtn);
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // The stored tab value picks the screen: "2" opens the map, "3" the details, and
                // anything else, including no stored value, the list.
                String menu = AppUtil.getStringToPrefs(MultiSSOBrowser.this, "locations_tab");
                if ("2".equals(menu)) {
                    intent = new Intent(MultiSSOBrowser.this, LocationsMap.class);
                } else if ("3".equals(menu)) {
                    intent = new Intent(MultiSSOBrowser.this, LocationsDetails.class);
                } else {
                    intent = new Intent(MultiSSOBrowser.this, LocationsList.class);
                }
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
  
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Android calls this only for changes the activity declares it handles; each such change
        // puts the screen back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // signedIn is read here after any saved API object is restored, and tabUI()
        // recomputes it on every resume.
        currentPosition = -1;

        // After process death the static API object is empty, so it is restored from the bundle
        // before signedIn is derived from it.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
        }
        signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();

        // Must run before the lookups below, since they search the layout that initialUISetup
        // adds.
        initialUISetup();
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.webView);
        
        // Enable JavaScript and DOM storage for the SSO page
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage lets the page's scripts keep data in web storage between loads in this view.
        webView.getSettings().setDomStorageEnabled(true);

        // Keep navigation inside the WebView and show progress while pages load
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                
                // Both flags start false and are not set in this class, so by default the progress
                // bar is the indicator used.
                if (dialogEnabled && useDialog) {
                    dialog.dismiss();
                } else {
                    progressBar.setVisibility(View.GONE);
                 }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (dialogEnabled && useDialog) {
                    dialog.show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                 }
            }
        });
        
        // The chrome client receives the normal layout, the container for fullscreen video, a
        // loading view and the web view it serves.
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.webview_fullscreen, null);
        videoChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView);
        // Adjust window flags when video enters or leaves fullscreen
        videoChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
                if (fullscreen)
                {
                	// Entering fullscreen hides the status bar, keeps the screen awake and dims
                	// the system bars.
                	android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
                	attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                	attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                	getWindow().setAttributes(attrs);
                	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                else
                {
                	// Leaving fullscreen clears the same two flags and restores normal system bar
                	// visibility.
                	android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
                	attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                	attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                	getWindow().setAttributes(attrs);
                	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }

            }
        });
        webView.setWebChromeClient(videoChromeClient);

        // Read before the task starts, because buildPageUrl builds resource names from it.
        ssoName = getIntent().getExtras().getString("multi_sso");

        // Launch thread to load WebView w/o blocking UI
        new LoadPageTask().execute();
    }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    currentPosition = -1;
    super.onResume();
    // Recomputes signedIn first, so a sign-in made on another screen affects the reload check
    // below.
    tabUI();

    /* reload the page if no card number has been saved yet */
    if (signedIn && AppUtil.getStringToPrefs(getApplicationContext(), "PCN") == null) {
        new LoadPageTask().execute();
    }
    
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    // Saved so that onCreate can restore the shared API object if the process is recreated.
    outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
    super.onSaveInstanceState(outState);
  }

  public void tabUI() {
      // Same test as in onCreate: a missing API object counts as signed out.
      signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
      if (signedIn) {
    	  // The account and home buttons are wired only when signed in; signing out hides the
    	  // account button again.
    	  Button accountBtn = (Button) findViewById(R.id.accountbtn);
    	  accountBtn.setVisibility(View.VISIBLE);
          accountBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  startActivity(new Intent(MultiSSOBrowser.this, Balance.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
              }
          });
          findViewById(R.id.homebtn).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  startActivity(new Intent(MultiSSOBrowser.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
              }
          });
      } else {
    	  AppUtil.tab_Preferences(MultiSSOBrowser.this, true);
          findViewById(R.id.accountbtn).setVisibility(View.GONE);

      }
  }
  
    // Builds the SSO URL in the background and loads it into the web view

    private final class LoadPageTask extends AsyncTask<Void, Void, Object> {

        /*
         * Reads the configured URL, client id and secret for this SSO and, when signed in,
         * fills in the access token and printed card number. Returns "" on failure.
         */
        private Object buildPageUrl() {
            // Stays empty if any lookup or the token request throws, which onPostExecute reports
            // with a toast.
            Object object = "";
            String ssoConfigKey = "multi_sso_browser_url_" + ssoName;
            
            try {

                Resources res = MultiSSOBrowser.this.getResources();
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws
                // Resources.NotFoundException, which the catch turns into "".
                int ssoBrowserConfig = res.getIdentifier(ssoConfigKey, "string", MultiSSOBrowser.this.getPackageName());
                String ssoUrl = res.getString(ssoBrowserConfig);
                
                int ssoBrowserClientId = res.getIdentifier("multi_sso_client_id_" + ssoName, "string", MultiSSOBrowser.this.getPackageName());
                final String clientId = res.getString(ssoBrowserClientId);
                int ssoBrowserClientSecret = res.getIdentifier("multi_sso_client_secret_" + ssoName, "string", MultiSSOBrowser.this.getPackageName());
                final String clientSecret = res.getString(ssoBrowserClientSecret);
                
                if (signedIn) {
                    // signedIn was true only when sPxAPI was non-null and signed in, which this
                    // branch relies on.
                    final String printedCardNumber = (AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber()).toString();
                    final String responseToken =
                        AppUtil.sPxAPI.ssoAccessToken(MultiSSOBrowser.this, printedCardNumber, clientId, clientSecret);
                    // String.replace swaps every occurrence: with token "tok" and card number
                    // "123", the configured "a?t=$OAUTH&c=$PCN" becomes "a?t=tok&c=123".
                    object = ssoUrl
                        .replace("$OAUTH", responseToken)
                        .replace("$PCN", printedCardNumber);
                    // The number is saved only after the URL is built so that onResume keeps
                    // reloading until a token has been fetched.
                    AppUtil.saveStringToPrefs(MultiSSOBrowser.this.getApplicationContext(), "PCN", printedCardNumber);
                } else {
                    // Signed out, the configured URL is used as is, with no placeholders filled
                    // in.
                    object = ssoUrl;
                }
            } catch (final Exception e) {
                e.getMessage();
                // Any failure, including a missing resource or a failed token request, yields "".
                object = "";
            }
            return object;
        }
    
        // invoked on the UI thread before the task is executed
        @Override
        protected void onPreExecute() {
      
          super.onPreExecute();
      
          // Verify that this device has data connectivity
          if (!AppUtil.isConnected(MultiSSOBrowser.this)) {
            AppUtil.showToast(MultiSSOBrowser.this, getResources().getString(R.string.not_connected), true);
            // A task cancelled here runs onCancelled instead of onPostExecute, so no page is
            // loaded while offline.
            cancel(true);
          }
        }
    
        // invoked on the background thread immediately after onPreExecute() finishes executing
        @Override
        protected Object doInBackground(Void... param) {
    
            // Runs on a worker thread, so the network call for the token does not block the UI.
            Object script = buildPageUrl();
            return script;
        }
    
        // invoked on the UI thread after the background computation finishes
        @Override
        protected void onPostExecute(Object script) {

            super.onPostExecute(script);
            String result = "";
            // Warns when the builder gave back null or its empty default.
            if (script == null || (script instanceof String && script == "")) {
                AppUtil.showToast(MultiSSOBrowser.this,
                    "Could not load this webpage. The app may have been misconfigured.", false);
            }

            // Only a String result is loaded; anything else leaves result empty.
            if (script instanceof String) {
                result = (String) script;
            } else {
                AppUtil.showToast(MultiSSOBrowser.this,
                    "Could not load this webpage. The app may have been misconfigured.", false);
            }
            // On failure result is "", so the web view is asked to load an empty URL.
            webView.loadUrl(result);
        }
    }
}
