/*
 * When a touch ends on the anniversary date field, makes it non-focusable, hides its cursor and
 * closes the keyboard, so no typed input reaches it.
 */
package com.jalvivio.client.android.app.activity;

import android.view.MotionEvent;
import android.view.View;

import com.jalvivio.client.android.app.util.AppUtil;

final class SignUpWithFacebookActivityDesign1$25 implements View.OnTouchListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$25(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action 1 is ACTION_UP, so this acts once per tap rather than on every move event.
        if (event.getAction() == 1) {
            activity.anniversaryDateField.setFocusable(false);
            activity.anniversaryDateField.setCursorVisible(false);
            AppUtil.hideKeyboard(activity.anniversaryDateField, activity);
        }
        // The touch is not consumed, so click handling on the view still follows.
        return false;
    }
}
