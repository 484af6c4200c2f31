package com.jalvivio.client.android.app.common;

/**
 * One configured third-party SSO entry (an R.array.third_party_sso_N: title, logged-in URL,
 * non-logged-in URL, client id), shown as a drawer or bottom-bar button.
 */
public class MultiThirdPartySSOModel {

    private final String title;
    private final String loggedUrl;
    private final String nonLoggedUrl;
    private final String clientId;
    private String clientSecret;

    public MultiThirdPartySSOModel(String title, String loggedInUrl, String nonLoggedInUrl, String clientId) {
        this.title = title;
        this.loggedUrl = loggedInUrl;
        this.nonLoggedUrl = nonLoggedInUrl;
        this.clientId = clientId;
    }

    public String getLoggedUrl() {
        return loggedUrl;
    }

    public String getNonLoggedUrl() {
        return nonLoggedUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}
