/*
 * Handles the SignUpActivity WebView, acting on the first finished page under the dataLoaded
 * guard. After 2.5 seconds it dismisses either the confirm dialog or the loading dialog and saves
 * the WebView state into savedState. It then records SUCCESS for a third-party key matched by the
 * URL. Unlike the sign-in client, it makes no callback into the activity afterwards.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartApiStatus;
import com.jalvivio.client.android.app.common.MultiThirdPartyKey;

final class SignUpWebViewClient extends WebViewClient {
    final SignUpActivity activity;

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // dataLoaded is set before posting, so later loads in the same activity never schedule
        // another run.
        if (!this.activity.dataLoaded) {
            this.activity.dataLoaded = true;
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // confirmDialog is dismissed only when isStepTwoDone and dialogEnabled both
                    // hold. Otherwise loadingDialog is dismissed and cleared, so this branch skips
                    // it next time.
                    if (SignUpWebViewClient.this.activity.isStepTwoDone && SignUpWebViewClient.this.activity.dialogEnabled) {
                        SignUpWebViewClient.this.activity.confirmDialog.dismiss();
                    } else if (SignUpWebViewClient.this.activity.loadingDialog != null) {
                        SignUpWebViewClient.this.activity.loadingDialog.dismiss();
                        SignUpWebViewClient.this.activity.loadingDialog = null;
                    }
                    SignUpWebViewClient.this.activity.webView.saveState(SignUpWebViewClient.this.activity.savedState);
                    // With no matching key, the saved bundle simply stays in savedState.
                    MultiThirdPartyKey thirdPartyKey = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByWebUrl(url);
                    if (thirdPartyKey != null) {
                        MultiThirdPartApiDataHandler.GetInstance().putMultiThirdPartyApi(thirdPartyKey, MultiThirdPartApiStatus.SUCCESS, SignUpWebViewClient.this.activity.savedState);
                    }
                }
            }, 2500);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    SignUpWebViewClient(SignUpActivity activity) {
        this.activity = activity;
    }
}
