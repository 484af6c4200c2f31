/*
 * Reads a named string value through CommonUtils.getStringsFileValue using the stored Context, and
 * keeps the prompt settings in field a for callers.
 */
package com.crashlytics.android.core;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.settings.PromptSettingsData;

final class u {
    private final Context b;
    final PromptSettingsData a;

    public u(Context context, PromptSettingsData promptData) {
        this.b = context;
        this.a = promptData;
    }

    final String a(String resourceName, String defaultValue) {
        String value = CommonUtils.getStringsFileValue(this.b, resourceName);
        // Null and empty lookups are treated alike, so a blank value never replaces the caller's
        // default.
        return value == null || value.length() == 0 ? defaultValue : value;
    }
}
