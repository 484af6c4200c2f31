/*
 * Writes the entry chosen in a list bottom sheet straight into the date of birth field, as the
 * plain string, with no date parsing.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

final class SignUpWithFacebookActivityDesign1$30 implements ListBottomSheet.ListChangeListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$30(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onListChangeListener(WheelView wheelview, int i, int j, String s) {
        activity.dateOfBirthField.setText(s);
    }
}
