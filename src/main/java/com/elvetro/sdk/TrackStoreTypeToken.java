/*
 * TypeToken subclass whose getType() gives HashMap<String, String>; trackStore uses it to parse
 * its store-id to site-csin JSON.
 */
package com.elvetro.sdk;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class TrackStoreTypeToken extends TypeToken<HashMap<String, String>> {
    final WebBridge bridge;

    TrackStoreTypeToken(WebBridge bridge) {
        this.bridge = bridge;
    }
}
