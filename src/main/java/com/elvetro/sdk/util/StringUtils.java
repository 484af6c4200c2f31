package com.elvetro.sdk.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean areEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
