package com.jalvivio.client.android.app.common;

/**
 * Identifies one third-party SSO web login by its client id and secret. It keeps the URL it was
 * registered with (holding the "XXX" grant placeholder) and the URL the web view now loads.
 */
public class MultiThirdPartyKey {

    private final String clientId;
    private final String clientSecret;
    private final String requestAuthGrantUrl;
    private String webUrl;

    public MultiThirdPartyKey(String clientId, String clientSecret, String requestAuthGrantUrl) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.requestAuthGrantUrl = requestAuthGrantUrl;
        this.webUrl = requestAuthGrantUrl;
    }

    public String getRequestAuthGrantUrl() {
        return requestAuthGrantUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MultiThirdPartyKey)) {
            return false;
        }
        MultiThirdPartyKey key = (MultiThirdPartyKey) other;
        return String.valueOf(clientId).equals(String.valueOf(key.clientId))
                && String.valueOf(clientSecret).equals(String.valueOf(key.clientSecret));
    }

    @Override
    public int hashCode() {
        return String.valueOf(clientId).hashCode() * 31 + String.valueOf(clientSecret).hashCode();
    }

    @Override
    public String toString() {
        return clientId + " " + webUrl;
    }
}
