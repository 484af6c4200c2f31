package com.jalvivio.client.android.api;

import com.jalvivio.client.android.util.JalvivioAPIImpl;

/**
 * Makes the API object the app keeps in AppUtil.sPxAPI.
 */
public class JalvivioAPIFactory {

    public static JalvivioAPI getInstance(String merchantId, String url, String version,
                                          String clientId, String clientSecret, String scope) {
        return new JalvivioAPIImpl(merchantId, url, version, clientId, clientSecret, scope);
    }
}
