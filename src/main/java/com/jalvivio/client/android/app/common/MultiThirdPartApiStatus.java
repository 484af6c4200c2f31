package com.jalvivio.client.android.app.common;

/**
 * State of one third-party SSO web login: started, or its page has loaded.
 */
public enum MultiThirdPartApiStatus {
    PROGRESS,
    SUCCESS
}
