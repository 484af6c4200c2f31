/*
 * A Gson type token for a HashMap of String to String that also keeps a MobileSession reference.
 */
package com.elvetro.sdk;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class StringMapTypeToken extends TypeToken<HashMap<String, String>> {
    final MobileSession owner;
    StringMapTypeToken(MobileSession owner) {
        this.owner = owner;
    }
}
