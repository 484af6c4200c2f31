package com.jalvivio.client.android.util;

public class StringUtil {

    /**
     * Trimmed text, or null when the text is null or only white space.
     */
    public static String trimOrNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }
}
