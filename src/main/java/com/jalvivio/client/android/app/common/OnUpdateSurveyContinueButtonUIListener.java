package com.jalvivio.client.android.app.common;

/**
 * Implemented by the survey screen: a question fragment enables or disables its Continue button.
 */
public interface OnUpdateSurveyContinueButtonUIListener {
    void onUpdateButton(boolean enabled);
}
