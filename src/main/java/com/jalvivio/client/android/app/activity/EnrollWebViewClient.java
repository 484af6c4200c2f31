/*
 * Watches page loads in the enrollment web view. While the screen's page-loaded flag is false, a
 * finished load tells the screen the page is ready. After a delay it then dismisses the progress
 * dialog and saves the web view state into the screen's result bundle. If the finished URL maps to
 * a registered third-party key, it also records that bundle under the key with a SUCCESS status.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;

final class EnrollWebViewClient extends WebViewClient
{

    @Override
    public final void onPageFinished (WebView webview,
                                      final String
                                      url)
    {
        super.onPageFinished (webview, url);

        // onPageFinished can fire more than once, so this guard skips the ready call and the
        // delayed work once the screen counts the page as loaded.
        if (!enroll.isWebPageLoaded) {
            enroll.MultiSiteWebPageReady();

            // Wait a few more seconds for the page to render before dismissing the progress dialog
            Handler handler = new Handler();
            // The Handler is bound to the calling thread's looper, the UI thread that delivers
            // WebView callbacks, so the Runnable may touch the dialog and the web view; 2500 is in
            // milliseconds.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Hide the progress spinner
                    if (enroll.progressDialog != null) {
                        enroll.progressDialog.dismiss();
                        // Clearing the reference stops a later run from dismissing the same dialog
                        // again.
                        enroll.progressDialog = null;
                    } 

                    // Capture the current webpage view state
                    enroll.webView.saveState (enroll.resultBundle);

                    // The lookup uses the URL that finished loading, captured through the final
                    // parameter.
                    MultiThirdPartyKey keyParam = MultiThirdPartApiDataHandler.GetInstance()
                                                                              .findMultiThirdPartyKeyByWebUrl (url);
                    if (keyParam != null)
                    {
                        MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi (keyParam, 
                                                                                          MultiThirdPartApiStatus.SUCCESS, 
                                                                                          enroll.resultBundle);
                    }
                }
            }, 2500);
        }
    }

    @Override
    public final void onPageStarted (WebView webview,
                                     String url,
                                     Bitmap bitmap)
    {
        super.onPageStarted (webview, url, bitmap);
    }

    EnrollWebViewClient (Enroll enroll)
    {
        super();
        this.enroll = enroll;
    }

    final Enroll enroll;
}

/* End of EnrollWebViewClient */
