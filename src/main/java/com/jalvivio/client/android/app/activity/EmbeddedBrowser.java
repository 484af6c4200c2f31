/*
 * Shows a configured web page in a WebView and, for a signed-in user where SSO is configured,
 * first swaps an access token and the card number into that URL. onCreate calls initialUISetup,
 * attaches a load indicator and a full-screen video chrome client, and then starts one of two
 * background tasks. Each task builds the URL off the main thread and loads it in onPostExecute.
 * The signed-in state comes from the static session in AppUtil, which onSaveInstanceState stores
 * and onCreate restores before reading it. The "loginssoFromFinger" preference picks the
 * fingerprint token request and is cleared each time it is used.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.FingerPrintAuthetication;

import java.io.IOException;

public class EmbeddedBrowser extends DrawerActivity {

	private WebView webView;
	ProgressBar progressBar;
	private VideoEnabledWebChromeClient webChromeClient;
	/**
	 * Read from a resource in initialUISetup. It gates the WebView pause, resume and destroy
	 * handling, and stopping page loads when the user leaves for another screen.
	 */
	private Boolean videoEnabled;
	private ToggleButton embeddedBrowserButton;
	/**
	 * gifAvailable and design1Enabled are set near the end of onCreate. When both are true, page
	 * loads show validSelectionDialog instead of progressBar.
	 */
	boolean gifAvailable;
	boolean signedIn;
	Dialog validSelectionDialog;
	boolean design1Enabled;

	/**
	 * Inflates the embedded_browser layout into frameLayout at index 0. It must run before
	 * onCreate looks up progressBar and webView, because those views come from this layout.
	 */
	public void initialUISetup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View childView = inflater.inflate(R.layout.embedded_browser, null, false);

		frameLayout.addView(childView, 0);

		titleTextView.setText(R.string.embedded_browser_label);

		if (getResources().getBoolean(R.bool.is_bottombar_button_enabled)) {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bottombar);
			linearLayout.setVisibility(View.VISIBLE);
		}

		// Web view support.
		videoEnabled = getResources().getBoolean(R.bool.is_embedded_browser_url_video);
		Button button = (Button) findViewById(R.id.embeddedbrowserbtn);
		button.setVisibility(View.VISIBLE);

		// The same view id is found again as a ToggleButton and held pressed and unclickable,
		// which marks this screen's tab as the current one.
		embeddedBrowserButton = (ToggleButton) findViewById(R.id.embeddedbrowserbtn);
		embeddedBrowserButton.setPressed(true);
		embeddedBrowserButton.setClickable(false);


		// location button click listener
		Button locationBtn = (Button) findViewById(R.id.locationbtn);	
		locationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = null;
				// The "locations_tab" preference picks the target screen: "2" opens the map, "3"
				// the details, and any other value, including null, the list. Calling equals on
				// the literal avoids a null dereference.
				String locationTab=AppUtil.getStringToPrefs(EmbeddedBrowser.this, "locations_tab");
				if("2".equals(locationTab)){
					myIntent = new Intent(EmbeddedBrowser.this, LocationsMap.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}else if("3".equals(locationTab)){
					myIntent = new Intent(EmbeddedBrowser.this, LocationsDetails.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}else {
					myIntent = new Intent(EmbeddedBrowser.this, LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				startActivity(myIntent);
				// Stops the current page load so it doesn't keep running behind the locations
				// screen.
				if(videoEnabled){
					webView.stopLoading();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();	
	}

	@Override public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		//Lock the view in portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentPosition=-1;
		// The session must be restored before signedIn is computed, because both URL builders read
		// signedIn and AppUtil.sPxAPI.
		if(savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
			AppUtil.sPxAPI = (JalvivioAPI)savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
		}
		signedIn = (AppUtil.sPxAPI != null) && AppUtil.sPxAPI.isSignedIn();

		al.setBackground(ContextCompat.getDrawable(this, R.drawable.titlebar_background));

		initialUISetup();

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		webView = (WebView) findViewById(R.id.webView);
		// JavaScript and DOM storage are enabled for the loaded page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The two flags are still false when this client is attached. They are set later
				// in onCreate, and the first load only starts in a task's onPostExecute, which
				// runs on the main thread after onCreate returns.
				if(design1Enabled && gifAvailable){
					validSelectionDialog.show();
				}else{
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(design1Enabled && gifAvailable){
					validSelectionDialog.dismiss();
				}else{
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		View nonVideoLayout = findViewById(R.id.nonVideoLayout); // The layout with web view(non video element)
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		// View reference of the layout inflated
		View loadingView = getLayoutInflater().inflate(R.layout.webview_fullscreen, null); 
		// The chrome client gets both layouts, the loading view and the WebView. It reports
		// entering and leaving video full screen through the callback below.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView); 
		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				// Entering full screen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON and dims the
				// system bars. Leaving clears each flag with &= ~ and restores visible system UI.
				if (fullscreen) {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}

			}
		});

		webView.setWebChromeClient(webChromeClient);

			gifAvailable = AppUtil.isGifAvaialble(this);
			design1Enabled =  getResources().getBoolean(R.bool.is_design1_enabled);
			validSelectionDialog = AppUtil.showValidSelectionDialog(this);

		// The flag is cleared right after the fingerprint task starts, so later starts use SsoTask
		// unless something sets the flag again.
		if (AppUtil.getBoolToPrefs(this,"loginssoFromFinger")) {
			new FingerprintSsoTask().execute();
			AppUtil.saveBoolToPrefs(this,"loginssoFromFinger",false);
		}else{
			new SsoTask().execute();
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is detached from its parent before destroy(), and only when videoEnabled is
		// true.
		if (videoEnabled) {
			if (webView != null) {
				ViewGroup parentViewGroup = (ViewGroup) webView.getParent();
				if (parentViewGroup != null) {
					parentViewGroup.removeView(webView);
				}
				webView.destroy();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView and stops loading while the activity is in the background. Any
		// exception is swallowed.
		if (videoEnabled) {
			try {
				webView.onPause();
				webView.stopLoading();
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	@Override
	public void onResume() {
		currentPosition=-1;
		super.onResume();
		// tabUI runs before the URL tasks so signedIn is up to date when they read it.
		tabUI();
		// Each resume rebuilds and reloads the URL. On first start this follows onCreate directly,
		// so the URL is requested twice when videoEnabled is true.
		if (videoEnabled) {
			try {
				webView.onResume();
				if (AppUtil.getBoolToPrefs(this, "loginssoFromFinger")) {
					new FingerprintSsoTask().execute();
					AppUtil.saveBoolToPrefs(this, "loginssoFromFinger", false);
				} else {
					new SsoTask().execute();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}

		// The tasks save PCN only after a token call succeeds. A signed-in user with no stored PCN
		// therefore gets another SsoTask, which can be in addition to the one started above.
		if (signedIn && AppUtil.getStringToPrefs(getApplicationContext(), "PCN") == null) {
			new SsoTask().execute();
		}
		loadMenu();
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		// Puts the shared session in the bundle so onCreate can restore it after recreation.
		savedInstanceState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Recomputes signedIn from the session. When signed in, it shows the account button and wires
	 * the account and home buttons. Otherwise it calls AppUtil.tab_Preferences and hides the
	 * account button, leaving the home button's listener as it was.
	 */
	public void tabUI(){
		//update visibility based on signed in status
		signedIn  = (AppUtil.sPxAPI != null) && AppUtil.sPxAPI.isSignedIn();
		if (signedIn) {
			Button button = (Button) findViewById(R.id.accountbtn);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(EmbeddedBrowser.this, Balance.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(myIntent);
				}
			});
			
			Button homeButton = (Button) findViewById(R.id.homebtn);
			homeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(EmbeddedBrowser.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(myIntent);
					if(videoEnabled){
						webView.stopLoading();
					}
				}
			});
		} else {
			AppUtil.tab_Preferences(EmbeddedBrowser.this,true);
			Button button = (Button) findViewById(R.id.accountbtn);
			button.setVisibility(View.GONE);
		}
	}


// Initiate SSO User Validation
	private class FingerprintSsoTask extends AsyncTask<Void, Void, Object> {

		/**
		 * Runs buildFingerprintUrl on a worker thread; the result is passed to onPostExecute on
		 * the main thread.
		 */
		@Override
		protected Object doInBackground(Void... params) {
			return buildFingerprintUrl();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling here means AsyncTask skips onPostExecute, so nothing is loaded when the
			// device is offline.
			if (!AppUtil.isConnected(EmbeddedBrowser.this)) {
				AppUtil.showToast(EmbeddedBrowser.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			}
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			String url = "";
			// A null result raises the toast here and again in the else branch below. A non-String
			// or empty result leaves url empty, and loadUrl still runs with it.
			if (o == null || (o instanceof String && (String) o == "")) {
				AppUtil.showToast(EmbeddedBrowser.this, "Could not load this webpage. " +
						"The app may have been misconfigured.", false);
			}
			if (o instanceof String) {
				url = (String) o;
			} else {
				AppUtil.showToast(EmbeddedBrowser.this, "Could not load this webpage. " +
						"The app may have been misconfigured.", false);
			}
			webView.loadUrl(url);
		}

		/**
		 * Starts from the embedded_browser_url resource. It requests a token only when the user is
		 * signed in, SSO is configured, and the fingerprint record has a third-party token;
		 * otherwise it returns the URL unchanged. Any failure returns "".
		 */
		private Object buildFingerprintUrl() {
			try {
				String successUrl = getString(R.string.embedded_browser_url);
				Boolean ssoEnabled = getResources().getBoolean(R.bool.is_sso_configured);

				if (signedIn && ssoEnabled) {
					FingerPrintAuthetication fpa = AppUtil.sPxAPI.getFingerprintAutheticate(EmbeddedBrowser.this);
					if (fpa != null) {
						if (fpa.getThirdPartySSOToken() != null) {
							try {
								// The card number is saved to prefs only after the token call
								// succeeds. onResume relies on this to tell whether an SSO URL has
								// been built.
								String pcn = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber().toString();
								String oauth = AppUtil.sPxAPI.ssoAccessTokenForLoginFinger(
										EmbeddedBrowser.this,pcn,
										getString(R.string.sso_client_id),
										getString(R.string.sso_client_secret));
								AppUtil.saveStringToPrefs(getApplicationContext(), "PCN", pcn);
								//Return the URL with SSO token added.
								successUrl = successUrl.replace("$OAUTH", oauth);
								successUrl = successUrl.replace("$PCN", pcn);
									return successUrl;
							} catch (IOException e) {
								e.printStackTrace();
								return "";
							} catch (PxException e) {
								e.printStackTrace();
								return "";
							} catch (PxInvalidTokenException e) {
								e.printStackTrace();
								return "";
							} catch (PxInsufficientTokenScopeException e) {
								e.printStackTrace();
								return "";
							}
						}
					}
					return successUrl;
				} else
					return successUrl;
			} catch (Exception e) {
				return "";
			}
		}
	}


	/**
	 * Same flow as FingerprintSsoTask, except that buildUrl always requests a token through
	 * ssoAccessToken when the user is signed in and SSO is configured, with no fingerprint record
	 * check.
	 */
	private class SsoTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			return buildUrl();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling before the background work means onPostExecute never runs, so the WebView
			// is left as it was.
			if (!AppUtil.isConnected(EmbeddedBrowser.this)) {
				AppUtil.showToast(EmbeddedBrowser.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			}
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			String url = "";
			if (o == null || (o instanceof String && (String) o == "")) {
				AppUtil.showToast(EmbeddedBrowser.this, "Could not load this webpage. " +
						"The app may have been misconfigured.", false);
			}
			if (o instanceof String) {
				url = (String) o;
			} else {
				AppUtil.showToast(EmbeddedBrowser.this, "Could not load this webpage. " +
						"The app may have been misconfigured.", false);
			}
			webView.loadUrl(url);
		}
		
		
		/**
		 * Returns the resource URL, with "$OAUTH" and "$PCN" filled in for signed-in SSO users.
		 * Any exception from the session or token call gives "", which onPostExecute reports with
		 * a toast.
		 */
		private Object buildUrl() {
			try {
			String successUrl = getString(R.string.embedded_browser_url);
			Boolean ssoEnabled = getResources().getBoolean(R.bool.is_sso_configured);

			if (signedIn && ssoEnabled) {
				String pcn = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber().toString();
				String oauth = AppUtil.sPxAPI.ssoAccessToken(EmbeddedBrowser.this, pcn,
						getString(R.string.sso_client_id),getString(R.string.sso_client_secret));
				AppUtil.saveStringToPrefs(getApplicationContext(), "PCN", pcn);
				//Return the URL with SSO token added.
				successUrl = successUrl.replace("$OAUTH", oauth).replace("$PCN", pcn);
			}

				new StringBuilder()
						.append("url: ").append(successUrl)
						.append("\nssoEnabled: ")
						.append(ssoEnabled);
				
			return successUrl;
		} catch (Exception e) {
			e.getMessage();
			return "";
		}
	}
	
}
}
