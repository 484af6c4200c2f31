/*
 * Watches the sign-in WebView and acts the first time a page finishes loading. After 2.5 seconds
 * it dismisses whichever progress dialog is showing and saves the WebView state into the
 * activity's extras bundle. It then marks a matching third-party entry as SUCCESS with that bundle
 * and calls onLoginPageFinished. The activity's webViewLoading flag makes later page loads skip
 * all of this.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;

final class SignInWebViewClient extends WebViewClient {
    final SignInSignUpActivityDesign1 design;

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The flag is set before the delay is posted, so pages that finish within the 2.5 s window
        // do not queue a second run.
        if (!this.design.webViewLoading) {
            this.design.webViewLoading = true;
            // new Handler() binds to the calling thread's looper. WebViewClient callbacks arrive
            // on the UI thread, so the dialogs are touched there.
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // The GIF dialog is used only when both flags hold. Otherwise the page dialog
                    // is dismissed and set to null, so this null check skips it next time.
                    if (SignInWebViewClient.this.design.useSelectionDialog && SignInWebViewClient.this.design.gifAvailable) {
                        SignInWebViewClient.this.design.gifProgressDialog.dismiss();
                    } else if (SignInWebViewClient.this.design.pageProgressDialog != null) {
                        SignInWebViewClient.this.design.pageProgressDialog.dismiss();
                        SignInWebViewClient.this.design.pageProgressDialog = null;
                    }
                    // State is saved first so the bundle passed to putMultiThirdPartyApi below
                    // holds the finished page.
                    SignInWebViewClient.this.design.webView.saveState(SignInWebViewClient.this.design.extrasBundle);
                    // The finished URL is matched against known third-party web URLs. For an
                    // unmatched page no entry is recorded, but onLoginPageFinished still runs.
                    MultiThirdPartyKey thirdPartyKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);
                    if (thirdPartyKey != null) {
                        MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(thirdPartyKey, MultiThirdPartApiStatus.SUCCESS, SignInWebViewClient.this.design.extrasBundle);
                    }
                    SignInSignUpActivityDesign1.onLoginPageFinished(SignInWebViewClient.this.design);
                }
            }, 2500);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    SignInWebViewClient(SignInSignUpActivityDesign1 design) {
        this.design = design;
    }
}
