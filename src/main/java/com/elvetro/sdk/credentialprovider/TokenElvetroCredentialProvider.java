package com.elvetro.sdk.credentialprovider;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a fresh map on every call, holding only Elvetro-Usage-Token; a null token stays a null
 * value.
 */
@SuppressWarnings("unused")
public class TokenElvetroCredentialProvider implements ElvetroBasicCredentialProvider {
    private String usageToken;

    public TokenElvetroCredentialProvider(final String usageToken) {
        this.usageToken = usageToken;
    }

    @Override
    public Map<String, String> getAuthorizationHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Elvetro-Usage-Token", usageToken);
        return headers;
    }
}
