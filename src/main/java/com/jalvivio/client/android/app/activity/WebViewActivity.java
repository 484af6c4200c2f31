/*
 * Loads the URL given in the EXTRA_URL extra and watches each navigation. When a requested URL
 * contains the configured callback string, its verifier query parameter is handed back under the
 * verifier resource key with RESULT_OK, and the activity finishes.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvivio.client.android.app.R;

/**Handles the Webview used for the Twitter login.*/
public class WebViewActivity extends Activity {

	public static String EXTRA_URL = "extra_url";

	private WebView webView;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tweet_webview);
		setTitle("Login");


		// With no URL the activity closes at once and sets no result, so the caller gets the
		// default canceled result.
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (null == url) {
			finish();
			return;
		}

		webView = (WebView) findViewById(R.id.webView);

		webView.setWebViewClient(new OAuthWebViewClient());
		webView.loadUrl(url);
	}

	/**Helper class to handle Webview events.*/
	final class OAuthWebViewClient extends WebViewClient {

		/**
		 * Returning true keeps the WebView from loading the callback URL, and any other URL
		 * returns false and loads normally. If the verifier parameter is absent, the extra holds
		 * null.
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Getting Oauth verifier from current URL
			if (url.contains(getResources().getString(R.string.twitter_callback))) {
				Uri uri = Uri.parse(url);
				String oauthVerifier = uri
						.getQueryParameter(getString(R.string.twitter_oauth_verifier));
				Intent i = new Intent();
				i.putExtra(getString(R.string.twitter_oauth_verifier),
						oauthVerifier);
				setResult(Activity.RESULT_OK, i);
				finish();
				return true;
			}

			return false;
		}
	}

}
