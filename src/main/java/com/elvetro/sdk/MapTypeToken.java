/*
 * TypeToken subclass whose getType() gives HashMap<String, String>; tagEvent uses it to parse its
 * properties JSON.
 */
package com.elvetro.sdk;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class MapTypeToken extends TypeToken<HashMap<String, String>> {
    final WebBridge bridge;

    MapTypeToken(WebBridge bridge) {
        this.bridge = bridge;
    }
}
