package com.elvetro.sdk;

/**
 * The host app supplies the OAuth token the arrival web page asks for (CSWebView.setOauthToken).
 */
public interface LoginDelegate {
    void csWebViewRequiresOAuthToken();

    void csWebViewTokenValidationFailedWithErrorCode(int code);
}
