/*
 * Handles the sign-up WebView of SignUpActivityDesign1 the same delayed way. On the first finished
 * page it waits 2.5 seconds, then dismisses the GIF dialog or the page progress dialog and saves
 * the WebView state into savedState. It then records SUCCESS for a third-party key matched by URL
 * and calls onWebPageLoaded. autoLoginEnabled is the one-time guard.
 */
package com.jalvivio.client.android.app.activity;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;

final class SignUpDesign1WebViewClient extends WebViewClient {
    final SignUpActivityDesign1 design;

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Setting the flag before posting keeps further page loads, such as redirects, from
        // scheduling another run.
        if (!this.design.autoLoginEnabled) {
            this.design.autoLoginEnabled = true;
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // The GIF dialog needs both design1Enabled and gifAvailable. In the other
                    // branch pageProgressDialog is dismissed, but its reference is kept.
                    if (SignUpDesign1WebViewClient.this.design.design1Enabled && SignUpDesign1WebViewClient.this.design.gifAvailable) {
                        SignUpDesign1WebViewClient.this.design.dialog.dismiss();
                    } else if (SignUpDesign1WebViewClient.this.design.pageProgressDialog != null) {
                        SignUpDesign1WebViewClient.this.design.pageProgressDialog.dismiss();
                    }
                    // savedState must be filled before putMultiThirdPartyApi, which receives the
                    // same bundle.
                    SignUpDesign1WebViewClient.this.design.webView.saveState(SignUpDesign1WebViewClient.this.design.savedState);
                    // A URL with no matching key skips the SUCCESS record but still reaches
                    // onWebPageLoaded.
                    MultiThirdPartyKey thirdPartyKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);
                    if (thirdPartyKey != null) {
                        MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(thirdPartyKey, MultiThirdPartApiStatus.SUCCESS, SignUpDesign1WebViewClient.this.design.savedState);
                    }
                    SignUpActivityDesign1.onWebPageLoaded(SignUpDesign1WebViewClient.this.design);
                }
            }, 2500);
        }
    }

    SignUpDesign1WebViewClient(SignUpActivityDesign1 design) {
        this.design = design;
    }
}
