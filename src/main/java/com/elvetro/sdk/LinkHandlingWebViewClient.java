/*
 * Routes link clicks inside a CSWebView: tel: and mailto: links go to CSWebView's dial and
 * sendEmail helpers, and any other URL loads in the same view.
 */
package com.elvetro.sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LinkHandlingWebViewClient extends WebViewClient {
     private final CSWebView webView;

     LinkHandlingWebViewClient(CSWebView webView) {
         this.webView = webView;
     }

     @Override
     public boolean shouldOverrideUrlLoading(WebView view, String url) {
         if (url.startsWith("tel:")) {
             CSWebView.dial(webView, view, url);
             return true;
         } else if (url.startsWith("mailto:")) {
             CSWebView.sendEmail(webView, view, url);
             return true;
         } else {
             view.loadUrl(url);
             // Every branch returns true, so the WebView never follows a link on its own.
             return true;
         }
     }
 }
