package com.jalvivio.client.android.app.common;

import android.os.Bundle;

/**
 * Status of one third-party SSO web login and the web view state saved when its page loaded.
 */
public class MultiThirdPartyValues {

    private final MultiThirdPartApiStatus multiThirdPartApiStatus;
    private final Bundle bundle;

    public MultiThirdPartyValues(MultiThirdPartApiStatus multiThirdPartApiStatus, Bundle bundle) {
        this.multiThirdPartApiStatus = multiThirdPartApiStatus;
        this.bundle = bundle;
    }

    public MultiThirdPartApiStatus getMultiThirdPartApiStatus() {
        return multiThirdPartApiStatus;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return String.valueOf(multiThirdPartApiStatus);
    }
}
