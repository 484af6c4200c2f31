package com.jalvivio.client.android.app.common;

import android.webkit.WebView;

/**
 * A web view preloaded with a third-party SSO page, with the client id it belongs to.
 */
public class MultiPartyWebview {

    private final String clientId;
    private final WebView webView;

    public MultiPartyWebview(String clientId, WebView webView) {
        this.clientId = clientId;
        this.webView = webView;
    }

    public String getClientId() {
        return clientId;
    }

    public WebView getWebView() {
        return webView;
    }
}
