/*
 * Watches page loads in the activity's WebView and finishes the load only once, on the first
 * finished page. It sets the activity's pendingWebLoad flag and then waits 2.5 seconds. After the
 * wait it closes whichever loading indicator is showing and saves the WebView state into
 * resultBundle. If a third-party key matches the finished URL, it records SUCCESS for that key
 * with the bundle, then calls access$5600.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;

final class SignUpWithFacebookActivityDesign1$18
        extends WebViewClient {

    SignUpWithFacebookActivityDesign1$18(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        super();
        this.activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onPageFinished(WebView webview, final String s) {
        super.onPageFinished(webview, s);
        // Nothing here resets pendingWebLoad, so redirects and any later page finishes are ignored
        // once the first one has scheduled the work.
        if (!this.activity.pendingWebLoad) {
            this.activity.pendingWebLoad = true;
            // The Handler binds to the looper of the calling thread, and WebViewClient callbacks
            // arrive on the UI thread, so the delayed work can touch dialogs and views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The GIF loading dialog is used only when both isDesign1Enabled and
                    // gifAvailable are set. Otherwise the progress dialog is closed and nulled,
                    // and the null check avoids a second dismiss.
                    if (SignUpWithFacebookActivityDesign1$18.this.activity.isDesign1Enabled && SignUpWithFacebookActivityDesign1$18.this.activity.gifAvailable) {
                        SignUpWithFacebookActivityDesign1$18.this.activity.loadingDialog.dismiss();
                    } else if (SignUpWithFacebookActivityDesign1$18.this.activity.progressDialog != null) {
                        SignUpWithFacebookActivityDesign1$18.this.activity.progressDialog.dismiss();
                        SignUpWithFacebookActivityDesign1$18.this.activity.progressDialog = null;
                    }
                    SignUpWithFacebookActivityDesign1$18.this.activity.webView.saveState(SignUpWithFacebookActivityDesign1$18.this.activity.resultBundle);
                    // The URL s is the one captured when this page finished, not whatever page the
                    // WebView shows 2.5 seconds later.
                    MultiThirdPartyKey multithirdpartykey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(s);
                    if (multithirdpartykey != null) {
                        MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(multithirdpartykey, MultiThirdPartApiStatus.SUCCESS, SignUpWithFacebookActivityDesign1$18.this.activity.resultBundle);
                    }
                    // access$5600 runs after the state has been saved and the status recorded, so
                    // it sees the filled resultBundle.
                    SignUpWithFacebookActivityDesign1.access$5600(SignUpWithFacebookActivityDesign1$18.this.activity);
                }
            }, 2500L);
            return;
        } else {
            return;
        }
    }

    @Override
    public final void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        super.onPageStarted(webview, s, bitmap);
    }

    final SignUpWithFacebookActivityDesign1 activity;
}
