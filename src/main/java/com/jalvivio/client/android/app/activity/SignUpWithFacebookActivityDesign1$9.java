/*
 * Implements a click listener for the sign-up activity whose onClick body is empty, so clicks
 * reaching it produce no action.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

final class SignUpWithFacebookActivityDesign1$9 implements View.OnClickListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$9(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onClick(View view) {
    }
}
