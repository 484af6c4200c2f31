/*
 * When birthMonthEnabled is set, a click opens the month bottom sheet; otherwise it calls
 * access$9600 on the activity.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

final class SignUpWithFacebookActivityDesign1$6 implements View.OnClickListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$6(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onClick(View view) {
        if (activity.birthMonthEnabled) {
            activity.monthSheet.show();
        } else {
            SignUpWithFacebookActivityDesign1.access$9600(activity);
        }
    }
}
