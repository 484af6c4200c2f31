/*
 * Handles a click by checking the printed card number field, with surrounding whitespace trimmed.
 * Outside Facebook sign-up, an empty card number calls access$10200 and any other value calls
 * access$10300. In Facebook sign-up, only a non-empty number that differs from the activity's
 * lastValue does anything. If lastValue was already set, the stored identity is deleted and the
 * registration code field is hidden and cleared before access$10300 runs.
 */
package com.jalvivio.client.android.app.activity;

import android.text.TextUtils;
import android.view.View;

import com.jalvivio.client.android.app.util.AppUtil;

final class SignUpWithFacebookActivityDesign1$10 implements View.OnClickListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$10(SignUpWithFacebookActivityDesign1 design1Activity) {
        activity = design1Activity;
    }

    @Override
    public final void onClick(View v) {
        String cardNumber = activity.printedCardNumberField.getText().toString().trim();
        if (!activity.isFacebookSignUp) {
            if (TextUtils.isEmpty(cardNumber)) {
                SignUpWithFacebookActivityDesign1.access$10200(activity);
                return;
            } else {
                SignUpWithFacebookActivityDesign1.access$10300(activity);
                return;
            }
        }
        // In Facebook sign-up an empty card number falls through every branch, so the click does
        // nothing.
        if (!TextUtils.isEmpty(cardNumber)) {
            // The comparison ignores case, so "ab12" after "AB12" counts as unchanged and nothing
            // is redone.
            if (!activity.lastValue.equalsIgnoreCase(cardNumber)) {
                if (!TextUtils.isEmpty(activity.lastValue)) {
                    AppUtil.sPxAPI.deleteIdentity(activity);
                    activity.registrationCodeField.setVisibility(View.GONE);
                    activity.registrationCodeField.setText("");
                }
                SignUpWithFacebookActivityDesign1.access$10300(activity);
            }
        }
    }
}
