package com.jalvivio.client.android.app.common;

/**
 * One configured third-party SSO entry, an R.array.third_party_sso_N (icon, name, logged-in URL,
 * non-logged-in URL), shown as a drawer or bottom-bar button. The client id and secret it signs in
 * with are the app's third-party SSO keys.
 */
public class MultiThirdPartySSOModel {

    private final String iconResId;
    private final String nameResId;
    private final String loggedUrl;
    private final String nonLoggedUrl;
    private String clientId;
    private String clientSecret;

    public MultiThirdPartySSOModel(String iconResId, String nameResId, String loggedInUrl, String nonLoggedInUrl) {
        this.iconResId = iconResId;
        this.nameResId = nameResId;
        this.loggedUrl = loggedInUrl;
        this.nonLoggedUrl = nonLoggedInUrl;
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

    public void setClient(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
