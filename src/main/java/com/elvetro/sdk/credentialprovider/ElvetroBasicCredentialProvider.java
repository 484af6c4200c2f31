package com.elvetro.sdk.credentialprovider;

import java.util.Map;

/**
 * Supplies the headers that authorize the SDK's requests.
 */
public interface ElvetroBasicCredentialProvider {
    Map<String, String> getAuthorizationHeaders();
}
