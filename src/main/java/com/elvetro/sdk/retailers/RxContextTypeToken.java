/*
 * Captures Map<String, Object> for Gson, so setRxInfo parses a JSON object into a string-keyed
 * map.
 */
package com.elvetro.sdk.retailers;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class RxContextTypeToken extends TypeToken<Map<String, Object>>{
    final CVSCSWebView view;

    RxContextTypeToken(final CVSCSWebView view) {
        this.view = view;
    }
}
