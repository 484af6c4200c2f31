/*
 * Checks the configured embedded browser URL and returns true only if it passes. It shows a toast
 * and returns false when the URL is empty. It does the same when SSO is configured but the URL has
 * neither the $OAUTH nor the $PCN placeholder.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

public class URLValidation {

    private Activity activity;

    public URLValidation(Activity activity) {
        this.activity = activity;
    }

    /**
     * Validating URL
     *
     * @return true if valid else false
     */
    public Boolean validateUrl() {
        String fourthButtonUrl = activity.getString(R.string.embedded_browser_url);
        if (fourthButtonUrl != null && fourthButtonUrl.length() == 0) {
            AppUtil.showToast(activity, "Fourth Button URL is Missing", true);
        } else {
            boolean isSSoConfigured = activity.getResources().getBoolean(R.bool.is_sso_configured);
            // Either placeholder is enough: the check fails only when both are absent, e.g. a URL
            // that contains only $PCN passes.
            if (isSSoConfigured && fourthButtonUrl.indexOf("$OAUTH") == -1 && fourthButtonUrl.indexOf("$PCN") == -1) {
                AppUtil.showToast(activity, "Fourth Button is enabled for SSO configuration but Arguments are missing in URL", true);
                new StringBuilder("Looks like is_sso_configured is set to ").append(isSSoConfigured).append(" but the url: ")
                        .append(fourthButtonUrl).append(" does not have substitution parameters ($OAUTH or $PCN)");
            } else {
                return true;
            }
        }
        return false;
    }
}
