/*
 * Opens the hint question bottom sheet when the view it is attached to is clicked.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

final class SignUpWithFacebookActivityDesign1$2 implements View.OnClickListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$2(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onClick(View v) {
        activity.hintQuestionSheet.show();
    }
}
