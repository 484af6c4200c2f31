/*
 * Shows a web page inside the app in a WebView, using the URL from the launching Intent's "url"
 * extra or a configured URL, with "$OAUTH" and "$PCN" placeholders filled in from a single sign-on
 * token and a card number. onCreate builds the layout, sets up the WebView and its progress and
 * fullscreen-video clients, then starts one of two AsyncTasks, chosen by the one-shot
 * "loginssoFromFinger" preference. Each task builds the URL off the main thread and loads it in
 * onPostExecute. The API object in AppUtil.sPxAPI is saved and restored across recreation. The
 * WebView follows the activity's pause, resume and destroy events.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.FingerPrintAuthetication;

import java.io.IOException;
import java.io.InputStream;

public class EmbeddedBrowserWeb extends DrawerActivity {
	/**
	 * Static, so it is shared by every instance; SsoLoadTask overwrites it with the substituted
	 * URL, and onCreate and onResume re-read the raw extra so each substitution starts from the
	 * placeholders.
	 */
	private static String pageUrl;
    private String pageTitle;
	private static Intent intent;
	private WebView webView;
	private VideoEnabledWebChromeClient videoChromeClient;
	/**
	 * Gates the WebView pause and stop in onPause and the resume and reload in onResume; it starts
	 * false.
	 */
	private Boolean webViewActive=false;
	ProgressBar progressBar;
	/**
	 * Together with isDesign1Enabled, decides whether page loads show selectionDialog or
	 * progressBar.
	 */
	boolean isGifAvailable;
	Dialog selectionDialog;
	boolean isDesign1Enabled;
	boolean isWebViewUserAgentEnabled;

	public void initialUISetup(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View v=inflater.inflate(R.layout.embedded_browser_web, null, false);
		RelativeLayout myMainLayout=(RelativeLayout)v.findViewById(R.id.nonVideoLayout);
		// The top padding equal to actionBarHeight keeps the page content below the action bar.
		myMainLayout.setPaddingRelative(0, actionBarHeight, 0, 0);

		if(isDesignOneEnabled) {
			String font_name = this.getResources().getString(R.string.primary_font);
			AssetManager amat = this.getResources().getAssets();
			if (!TextUtils.isEmpty(font_name)) {
				try {
					// Opening the asset first checks that the font exists; if it is missing, open
					// throws, the catch logs it, and the title keeps its default typeface.
					InputStream is = amat.open(font_name);
					if (is != null) {
						is.close();
						Typeface tf = Typeface.createFromAsset(this.getAssets(), font_name);
						titleTextView.setTypeface(tf);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		titleTextView.setText(pageTitle);
		// Index 0 puts the browser layout first among frameLayout's children, beneath any later
		// ones.
		frameLayout.addView(v, 0);
	}

	public void onBackPressed() {
		super.onBackPressed();

	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isWebViewUserAgentEnabled=getResources().getBoolean(R.bool.is_webview_user_agent_enabled);
		currentPosition= -1;
		// Restores the API object that onSaveInstanceState stored under the same key, so the load
		// tasks can use sPxAPI after the activity is recreated.
		if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
			AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
		}
		// Must run before the findViewById calls below, because progressBar1 and webView exist
		// only in the layout this method adds.
		initialUISetup();
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		webView = (WebView) findViewById(R.id.webView);
		if(isWebViewUserAgentEnabled){
			String agent=this.getResources().getString(R.string.webview_embedded_browser_agent);
			webView.getSettings().setUserAgentString(agent);
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageStarted uses the same test, so whichever indicator is shown at page start
				// is the one hidden here.
				if(isDesign1Enabled && isGifAvailable){
					if(!EmbeddedBrowserWeb.this.isFinishing() && selectionDialog!=null) {
						selectionDialog.dismiss();
					}
				}else {
					progressBar.setVisibility(View.GONE);
				}
			}
			@Override
			public final void onPageStarted(WebView view, String url,Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(isDesign1Enabled && isGifAvailable && !EmbeddedBrowserWeb.this.isFinishing()) {
					selectionDialog.show();
				}else{
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});


		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
		View loadingView = getLayoutInflater().inflate(R.layout.webview_fullscreen, null);
		videoChromeClient=new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView);
		videoChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback(){
			@Override
			public void toggledFullscreen(boolean fullscreen){
				if (fullscreen){
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					// Entering fullscreen sets both bits so the status bar hides and the screen
					// stays on during video, and low-profile mode dims the system bars.
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);

					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}else{
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					// Leaving fullscreen clears only these two bits with AND-NOT, so other window
					// flags are left unchanged.
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);

					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
			}
		});
		webView.setWebChromeClient(videoChromeClient);
		titleBarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.titlebar_background));
		intent = getIntent();
		pageUrl = intent.getStringExtra("url");
		pageTitle =intent.getStringExtra("title");
		// The preference acts as a one-shot switch: when true, the fingerprint task runs and the
		// flag is reset, so the next load, such as one from onResume, uses SsoLoadTask.
		if(AppUtil.getBoolToPrefs(EmbeddedBrowserWeb.this, "loginssoFromFinger")) {
			new FingerLoginLoadTask().execute();
			AppUtil.saveBoolToPrefs(EmbeddedBrowserWeb.this,"loginssoFromFinger", false);
		}else
			new SsoLoadTask().execute();

		isGifAvailable =AppUtil.isGifAvaialble(this);
		isDesign1Enabled=getResources().getBoolean(R.bool.is_design1_enabled);
		// The dialog is assigned after the task starts, but page callbacks begin only after
		// onPostExecute. The main thread runs onPostExecute only after onCreate returns, so the
		// dialog is set by then.
		selectionDialog= AppUtil.showValidSelectionDialog(this);

	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				// The WebView is detached from its parent before destroy(), so the layout no
				// longer holds the destroyed view.
				parent.removeView(webView);
			}
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (webViewActive) {
			try {
				// Any exception from pausing or stopping the WebView is caught and dropped, so
				// onPause still completes.
				webView.onPause();
				webView.stopLoading();
			}catch (Exception e){
				e.getMessage();

			}
		}
	}
	 @Override
	public void onResume() {
	
		currentPosition=-1;
		super.onResume();
	
		intent = getIntent();
		// Re-reading the extra restores the URL with its placeholders, because an earlier
		// SsoLoadTask replaced them in the static field.
		pageUrl = intent.getStringExtra("url");

	    LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View v=inflater.inflate(R.layout.embedded_browser_web, null, false);
		RelativeLayout myMainLayout=(RelativeLayout)v.findViewById(R.id.nonVideoLayout);
		myMainLayout.setPaddingRelative(0, actionBarHeight, 0, 0);
		titleTextView.setText(pageTitle);

			// When active, the WebView resumes and the page is rebuilt and reloaded, using the
			// same one-shot task choice as onCreate.
			if (webViewActive ) {
				try {
					webView.onResume();
					if(AppUtil.getBoolToPrefs(EmbeddedBrowserWeb.this, "loginssoFromFinger")) {
						new FingerLoginLoadTask().execute();
						AppUtil.saveBoolToPrefs(EmbeddedBrowserWeb.this,"loginssoFromFinger", false);
					}else
						new SsoLoadTask().execute();
				}catch (Exception e){
					e.getMessage();
				}
			}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
		super.onSaveInstanceState(savedInstanceState);
	}

	private final class SsoLoadTask extends AsyncTask<Void, Void, Object> {

		private SsoLoadTask() {
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// When offline, the task shows a toast and cancels itself; AsyncTask does not call
			// onPostExecute for a cancelled task, so nothing is loaded.
			if(!AppUtil.isConnected(EmbeddedBrowserWeb.this)) {
				AppUtil.showToast(EmbeddedBrowserWeb.this, getResources().getString(R.string.not_connected), true);
				this.cancel(true);
			}
		}

		private Object buildSsoUrl() {
			try {
				// The boolean resource is read as text ("true" or "false")
				final String ssoConfiguredString = EmbeddedBrowserWeb.this.getString(R.bool.is_sso_configured);
				Boolean ssoEnabled = new Boolean(ssoConfiguredString);
				// For example, a URL holding only "$PCN" passes the "PCN" check, so both the token
				// and the card number are fetched, and the "$OAUTH" replace below has no effect.
				if (ssoEnabled && (pageUrl.contains("OAUTH") || pageUrl.contains("PCN"))) {
					String accountToken = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber().toString();
					String ssoToken = AppUtil.sPxAPI.ssoAccessToken(EmbeddedBrowserWeb.this, accountToken, getString(R.string.sso_client_id), getString(R.string.sso_client_secret));
					AppUtil.saveStringToPrefs(getApplicationContext(), "PCN", accountToken);
					// Each replace swaps every occurrence and writes the result back to the static
					// pageUrl.
					pageUrl = pageUrl.replace("$OAUTH", ssoToken);
					pageUrl = pageUrl.replace("$PCN", accountToken);
				}

				StringBuilder sb = new StringBuilder("url: ");
				sb.append(pageUrl).append('\n');
				sb.append("ssoEnabled: ").append(ssoEnabled);
				return pageUrl;
			} catch (Exception e) {
				e.getMessage();
				return "";
			}
		}
		@Override
		protected final Object doInBackground(Void... params) {
			return buildSsoUrl();
		}
		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// An empty result shows the toast, and the empty string is still passed to loadUrl
			// below. A null or non-String result also shows a toast and loads "".
			if(result instanceof  String &&  String.class.cast(result).isEmpty()) {
				AppUtil.showToast(EmbeddedBrowserWeb.this,"Could not load this webpage. The app may have been misconfigured.",false);
			}
			String url = "";
			if (result instanceof String) {
				url = String.class.cast(result);
			} else {
				AppUtil.showToast(EmbeddedBrowserWeb.this,"Could not load this webpage. The app may have been misconfigured.",false);
			}

			webView.loadUrl(url);
		}
	}

	private final class FingerLoginLoadTask extends AsyncTask<Void, Void, Object> {

		private FingerLoginLoadTask() {
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			if(!AppUtil.isConnected(EmbeddedBrowserWeb.this)) {
				AppUtil.showToast(EmbeddedBrowserWeb.this, getResources().getString(R.string.not_connected), true);
				this.cancel(true);
			}
		}

		private Object buildFingerUrl() {
			try {
				// Starts from the embedded_browser_url resource, not from the Intent extra.
				String url = getString(R.string.embedded_browser_url);
				final Boolean ssoConfiguredString = EmbeddedBrowserWeb.this.getResources().getBoolean(R.bool.is_sso_configured);

				// Unless the user is signed in and the bool resource is true, the configured URL
				// is returned with its placeholders unchanged.
				if (isSignedIn && ssoConfiguredString) {
					FingerPrintAuthetication model = AppUtil.sPxAPI.getFingerprintAutheticate(EmbeddedBrowserWeb.this);
					if(model!=null) {
						if (model.getSingleSSOToken() != null) {
							try {
								String accountToken = AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber().toString();
								// The token is requested with the fingerprint model's
								// getCardNum(), while "$PCN" is filled with the card number from
								// the token info.
								String ssoToken = AppUtil.sPxAPI.ssoAccessTokenForLoginFinger(EmbeddedBrowserWeb.this, model.getCardNum(), getString(R.string.sso_client_id), getString(R.string.sso_client_secret));
								AppUtil.saveStringToPrefs(getApplicationContext(), "PCN", accountToken);
								url = url.replace("$OAUTH", ssoToken);
								url = url.replace("$PCN", accountToken);
								return url;
							} catch (IOException e) {
								e.printStackTrace();
							} catch (PxException e) {
								e.printStackTrace();
							} catch (PxInvalidTokenException e) {
								e.printStackTrace();
							} catch (PxInsufficientTokenScopeException e) {
								e.printStackTrace();
							}
						}
						return url;
					}else{
						return url;
					}
				}else{
					return url;
				}
			} catch (Exception e) {
				// Any other exception yields "", which onPostExecute turns into the
				// misconfiguration toast.
				return "";
			}
		}
		@Override
		protected final Object doInBackground(Void... params) {
			return buildFingerUrl();
		}
		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result or an empty string triggers the toast, and url stays "" for the load
			// below.
			if(result==null || result instanceof  String &&  String.class.cast(result)=="") {
				AppUtil.showToast(EmbeddedBrowserWeb.this,"Could not load this webpage. The app may have been misconfigured.",false);
			}
			String url = "";
			if (result instanceof String) {
				url = String.class.cast(result);
			} else {
				AppUtil.showToast(EmbeddedBrowserWeb.this,"Could not load this webpage. The app may have been misconfigured.",false);
			}

			// Loads the built URL; in every failure case above, the string loaded is "".
			webView.loadUrl(url);
		}


	}
}
