/*
 * Supplies one authorization header: each call returns a new map whose only entry is
 * cs-api-session, holding the session ID given at construction, null included.
 */
package com.elvetro.sdk.credentialprovider;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class SessionIDCredentialProvider implements ElvetroBasicCredentialProvider {
    private String sessionId;

    public SessionIDCredentialProvider(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public Map<String, String> getAuthorizationHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("cs-api-session", sessionId);
        return headers;
    }
}
