package com.jalvivio.client.android.util;

/**
 * Base64 without line breaks, as the Basic authorization header needs it.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
