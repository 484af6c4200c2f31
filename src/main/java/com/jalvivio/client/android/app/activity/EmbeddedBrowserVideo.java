/*
 * Shows a page whose URL and title arrive as the "url" and "title" intent extras, in a WebView
 * that can play video full screen. onCreate builds the layout, load indicator and chrome client,
 * copies the extras into static fields, and starts LoadVideoUrlTask, which hands the stored URL
 * back to the main thread for loading. onResume reads the extras again, sets the title (with the
 * primary font for Design1), and loads the URL again. The session in AppUtil is saved and restored
 * across recreation in the same way as in the non-video browser.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;

import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

public class EmbeddedBrowserVideo extends DrawerActivity {

	private WebView webView;
	ProgressBar progressBar;
	private VideoEnabledWebChromeClient webChromeClient;
	/**
	 * Always true here, so the WebView pause, resume and destroy handling always runs.
	 */
	private Boolean videoEnabled = true;
	/**
	 * These static fields are shared by every instance of the activity; whichever instance last
	 * ran onCreate or onResume sets them.
	 */
	private static Intent intent;
	private static String url;
	private static String title;

	boolean gifAvailable;
	Dialog validSelectionDialog;
	boolean design1Enabled;

	public void initialUISetup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View childView = inflater.inflate(R.layout.embedded_browser_video, null, false);

		RelativeLayout nonVideo = (RelativeLayout) childView.findViewById(R.id.nonVideoLayout);
		// Top padding equal to actionBarHeight places the page below the action bar.
		nonVideo.setPaddingRelative(0, actionBarHeight, 0, 0);

		// On first creation this runs before onCreate reads the extras, so the title comes from an
		// earlier instance or is null until onResume sets it.
		titleTextView.setText(title);

		frameLayout.addView(childView, 0);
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
		if(savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
			AppUtil.sPxAPI = (JalvivioAPI)savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
		}

		al.setBackground(ContextCompat.getDrawable(this, R.drawable.titlebar_background));

		initialUISetup();

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Both flags are assigned later in onCreate; loading only starts from
				// onPostExecute, after onCreate has returned.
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
		View loadingView = getLayoutInflater().inflate(R.layout.webview_fullscreen, null); // View reference of the layout inflated
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView); 
		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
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

		// get intent and intent data.
		intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");

			gifAvailable = AppUtil.isGifAvaialble(this);
			design1Enabled =  getResources().getBoolean(R.bool.is_design1_enabled);
			validSelectionDialog = AppUtil.showValidSelectionDialog(this);

		new LoadVideoUrlTask().execute();

	}

	@Override
	public void onDestroy() {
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

		// get intent and intent data.
		intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View childView = inflater.inflate(R.layout.embedded_browser_video, null, false);
		RelativeLayout nonVideo = (RelativeLayout) childView.findViewById(R.id.nonVideoLayout);
		nonVideo.setPaddingRelative(0, actionBarHeight, 0, 0);

		//for Design1 - assign primary font
		if(isDesignOneEnabled) {
			String primaryFontName = getResources().getString(R.string.primary_font);
			AssetManager am = getResources().getAssets();
			if (!TextUtils.isEmpty(primaryFontName)) {
				try {
					InputStream fontStream = am.open(primaryFontName);
					if(fontStream!=null){
						fontStream.close();
						Typeface tf = Typeface.createFromAsset(getAssets(), primaryFontName);
						titleTextView.setTypeface(tf);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		titleTextView.setText(title);

		// Reloads on every resume. On first start this follows the load from onCreate, so the page
		// is requested twice.
		if (videoEnabled) {
			try {
				webView.onResume();
				new LoadVideoUrlTask().execute();
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		savedInstanceState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
		super.onSaveInstanceState(savedInstanceState);
	}

	private class LoadVideoUrlTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			return getUrl();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling skips onPostExecute, so an offline device loads nothing.
			if (!AppUtil.isConnected(EmbeddedBrowserVideo.this)) {
				AppUtil.showToast(EmbeddedBrowserVideo.this, getResources().getString(R.string.not_connected), true);
				cancel(true);
			}
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			String url = "";
			// Calling equals on the literal keeps a null result from throwing. A null URL raises
			// the toast only in the else branch, while an empty string raises it here and is then
			// loaded.
			if ("".equals(o)) {
				AppUtil.showToast(EmbeddedBrowserVideo.this, "Could not load this webpage. " +
						"The app may have been misconfigured.", false);
			}
			if (o instanceof String) {
				url = (String) o;
			} else {
				AppUtil.showToast(EmbeddedBrowserVideo.this, "Could not load this webpage. " +
						"The app may have been misconfigured.", false);
			}
			webView.loadUrl(url);
		}
		
		
		/**
		 * Returns the static url taken from the "url" intent extra, which is null when the extra
		 * is absent.
		 */
		private Object getUrl() {
			try {
				return url;
		} catch (Exception e) {
			e.getMessage();
			return "";
		}
	}
	
}
}
