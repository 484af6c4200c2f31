/*
 * Reacts to focus changes on a field of the sign-up activity. It always calls access$7900 and
 * access$8300, and it dismisses bottomSheet if hasRegisterError is set. When the field gains
 * focus, it keeps the soft keyboard hidden and shows bottomSheet in its place.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

final class SignUpWithFacebookActivityDesign1$12 implements View.OnFocusChangeListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$12(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        SignUpWithFacebookActivityDesign1.access$7900(activity);
        if (activity.hasRegisterError) {
            activity.bottomSheet.dismiss();
        }
        SignUpWithFacebookActivityDesign1.access$8300(activity);
        if (flag) {
            // Mode 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, so the keyboard stays down while the
            // bottom sheet is used for input.
            activity.getWindow().setSoftInputMode(3);
            activity.bottomSheet.show();
        }
    }
}
