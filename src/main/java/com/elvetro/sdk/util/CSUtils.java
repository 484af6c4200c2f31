package com.elvetro.sdk.util;

import android.provider.Settings;

import com.elvetro.sdk.CSSession;
import com.elvetro.sdk.config.SdkConfig;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public final class CSUtils {
    private CSUtils() {
    }

    /** ISO-8601 text of a time, or null for none. */
    public static String formatDateTime(DateTime dateTime) {
        return dateTime == null ? null : ISODateTimeFormat.dateTime().print(dateTime);
    }

    /** Reads ISO-8601 text back; null or unreadable text gives null. */
    public static DateTime parseDateTime(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String formatTimestamp(long millis) {
        return formatDateTime(new DateTime(millis));
    }

    public static String generateKey() {
        return UUID.randomUUID().toString();
    }

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    /** The device's ANDROID_ID, or null before the SDK has a context. */
    public static String getDeviceId() {
        SdkConfig config = SdkConfig.getInstance();
        if (config == null || config.getContext() == null) {
            return null;
        }
        return Settings.Secure.getString(config.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSdkVersion() {
        return CSSession.getSDKVersion();
    }

    /** Absolute difference in whole seconds between two formatted timestamps. */
    public static int timeDifferenceSeconds(String first, String second) {
        long millis = parseDateTime(first).getMillis() - parseDateTime(second).getMillis();
        return (int) Math.abs(millis / 1000L);
    }
}
