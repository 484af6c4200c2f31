/*
 * Copies the country chosen in a list bottom sheet into the country field. Only the selected
 * string s reaches the field.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

final class SignUpWithFacebookActivityDesign1$27 implements ListBottomSheet.ListChangeListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$27(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onListChangeListener(WheelView wheelview, int i, int j, String s) {
        String.format("Selected state changed ! %02d.%02d.%s", new Object[]{Integer.valueOf(i), Integer.valueOf(j), s});
        (new StringBuilder()).append(j);
        activity.countryField.setText(s);
    }
}
