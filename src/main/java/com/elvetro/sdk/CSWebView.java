/*
 * A WebView that exposes a WebBridge to page JavaScript under the name "crbsweb", enables
 * JavaScript and wide viewport, and routes links through LinkHandlingWebViewClient. loadPage
 * restores cookies saved in the mobile session's preferences into a new default java.net
 * CookieManager for the API host. setOauthToken passes the token to the page once loadPage has
 * run, and logOut clears both the live and the saved cookies. The static helpers start an activity
 * from the view's context and then reload the given WebView.
 */
package com.elvetro.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.elvetro.sdk.config.SdkConfig;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

public class CSWebView extends WebView {
  public static final int GET_OAUTH_TOKEN_RESULT_CODE = 42;

  private String oauthToken;
  private HashMap requestContext;
  private boolean pageLoaded;
  private WebBridge webBridge;
  CSWebViewAnalyticsDelegate analyticsDelegate;
  LoginDelegate loginDelegate;
  Subscription loginSubscription;
  Subscription logoutSubscription;
  Subscription trackStoreSubscription;
  Subscription notifyAssociateSubscription;
  Subscription stopTrackingSubscription;
  Subscription stopAllTrackingSubscription;

  public CSWebView(Context context) {
    super(context);
    initialize(context);
  }

  public CSWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public CSWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initialize(Context context) {

    webBridge = new WebBridge(this, context);
    webBridge.webView = this;
    this.addJavascriptInterface(webBridge, "crbsweb");
    this.getSettings().setJavaScriptEnabled(true);
    this.getSettings().setUseWideViewPort(true);
    this.getSettings().setLoadWithOverviewMode(true);

    // Installs an accept-all cookie manager only when no default handler exists yet.
    CookieManager cookieManager = (CookieManager) CookieManager.getDefault();
    if (cookieManager == null) {
      CookieManager.setDefault(new CookieManager(null, java.net.CookiePolicy.ACCEPT_ALL));
    }

    this.setWebViewClient(new LinkHandlingWebViewClient(this));
  }

  static void openLocationSettings(CSWebView view, WebView webView) {
    view.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    webView.reload();
  }

  static void dial(CSWebView view, WebView webView, String url) {
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    view.getContext().startActivity(intent);
    webView.reload();
  }

  /**
   * Fills recipient, body, subject and cc from the mailto URL; the cc extra is null when the URL
   * has no cc. The message/rfc822 type limits the chooser to email apps.
   */
  static void sendEmail(CSWebView view, WebView webView, String url) {
    MailTo mailTo = MailTo.parse(url);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
    intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
    intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
    intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() != null ? new String[]{mailTo.getCc()} : null);
    intent.setType("message/rfc822");
    view.getContext().startActivity(intent);
    webView.reload();
  }

  public String getOauthToken() {
    return oauthToken;
  }

  public HashMap getRequestContext() {
    return requestContext;
  }

  public String getSDKVersion() {
    return MobileSession.getSDKVersion();
  }

  public void loadPage() {
    // Set first, so setOauthToken responds after this call even when cookie restoring returns
    // early or fails. A null saved value leaves the default manager unchanged, and an empty one
    // returns at once.
    this.pageLoaded = true;
    MobileSession mobileSession = CSUserSession.getMobileSession();

    String cookieJson = mobileSession.prefs.getString("elvetro-cookies", null);
    if (cookieJson != null) {
      if (cookieJson.length() == 0)
        return;

      try {
        Type type = new StringMapTypeToken(mobileSession).getType();
        HashMap<String, String> cookieHash = new Gson().fromJson(cookieJson, type);
        // Every cookie is stored under an http URI and a domain built from the platform API
        // endpoint's host.
        String host = Uri.parse(SdkConfig.getInstance().getEnvironmentConfig().platformApiEndpoint).getHost();
        final URI uri = new URI("http", host, null, null);
        final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        java.net.CookieStore cookieStore = cookieManager.getCookieStore();
        for (Map.Entry pairs : cookieHash.entrySet()) {
          String key = (String) pairs.getKey();
          String value = (String) pairs.getValue();
          final HttpCookie cookie = new HttpCookie(key, value);
          cookie.setVersion(1);
          cookie.setDomain(host);
          // The product is computed as a long because 3,153,600,000 seconds exceeds the int
          // maximum of 2,147,483,647.
          cookie.setMaxAge(100L * 365 * 24 * 60 * 60); // 100 years
          cookieStore.add(uri, cookie);
        }

        // Replaces the default manager, so cookies held by the previous default are no longer
        // used.
        CookieManager.setDefault(cookieManager);
      } catch (Exception e) {
        e.printStackTrace();

        return;
      }
    }
  }

  /**
   * Expects the default handler to be a java.net CookieManager, as initialize or loadPage install.
   */
  public void logOut() {
    CookieManager cookieManager = (CookieManager) CookieManager.getDefault();
    cookieManager.getCookieStore().removeAll();
    CSUserSession.getMobileSession().clearCookies();
  }

  public void registerAnalyticsCallBack(CSWebViewAnalyticsDelegate analyticsDelegate) {
    this.analyticsDelegate = analyticsDelegate;
  }

  public void registerCallBack(LoginDelegate loginDelegate) {
    this.loginDelegate = loginDelegate;
  }

  /**
   * Before loadPage the token is only stored. After it, the page gets an "oauthLogin" response,
   * successful with the token or failed with an empty token when it is null.
   */
  public void setOauthToken(String oauthToken) {
    this.oauthToken = oauthToken;
    if (this.pageLoaded) {
      HashMap<String, Object> resultData = new HashMap<String, Object>();
      resultData.put("oauth-token", this.oauthToken != null ? this.oauthToken : "");

      if (this.oauthToken != null) {
        webBridge.respond("oauthLogin", true, null, null, null,
            resultData);
      } else {
        webBridge.respond("oauthLogin", false, null, null, null,
            resultData);
      }
    }
  }

  public void setRequestContext(HashMap requestContext) {
    this.requestContext = requestContext;
  }
}
