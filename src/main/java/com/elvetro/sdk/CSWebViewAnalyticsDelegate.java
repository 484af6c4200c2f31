package com.elvetro.sdk;

import java.util.Map;

/**
 * The host app's analytics hook for screens and events the arrival web page tags.
 */
public interface CSWebViewAnalyticsDelegate {
    void csWebViewTaggedScreen(String screenName);

    void csWebViewTaggedEvent(String eventName, Map<String, String> properties);
}
