/*
 * Opens the custom question bottom sheet when the view it is attached to is clicked.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

final class SignUpWithFacebookActivityDesign1$20 implements View.OnClickListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$20(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onClick(View v) {
        activity.customQuestionSheet.show();
    }
}
