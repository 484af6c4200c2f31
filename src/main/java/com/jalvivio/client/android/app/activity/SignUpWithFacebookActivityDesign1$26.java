/*
 * Handles a state or province chosen from a list sheet. When the favourite-store-by-state resource
 * flag is on, an empty choice clears favoriteStates and asks for the location. A non-empty choice
 * starts a StoresByStateTask for that state and keeps it in currentTask. The field text is set in
 * every case.
 */
package com.jalvivio.client.android.app.activity;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.bottomsheet.WheelView;

final class SignUpWithFacebookActivityDesign1$26 implements ListBottomSheet.ListChangeListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$26(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onListChangeListener(WheelView wheelview, int i, int j, String s) {
        boolean flag = activity.getResources().getBoolean(R.bool.is_favoritestore_based_state_enabled);
        if (flag) {
            if (s == null || s.equals("")) {
                activity.favoriteStates = null;
                activity.requestLocation();
            } else {
                activity.currentTask = activity.new StoresByStateTask(s).execute(new Void[0]);
            }
        }
        // This runs whether or not the flag is on, so a null or empty choice also clears the
        // visible field.
        activity.stateProvinceField.setText(s);
    }
}
