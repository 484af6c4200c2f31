/*
 * Copies the entry chosen in a list bottom sheet into the favourite store field. The wheel and
 * both position arguments are ignored.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.bottomsheet.WheelView;

final class SignUpWithFacebookActivityDesign1$22 implements ListBottomSheet.ListChangeListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$22(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onListChangeListener(WheelView wheelview, int i, int j, String s) {
        activity.favoriteStoreField.setText(s);
    }
}
