/*
 * Watches the current Facebook profile for SignInSignUpActivityDesign1. Any profile change,
 * including a change to no profile (null), resets the activity's sign-in state and sets shareType
 * back to NONE. The name getters run only when a profile exists.
 */
package com.jalvivio.client.android.app.activity;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

final class SignInProfileTracker extends ProfileTracker {
    final SignInSignUpActivityDesign1 design;

    SignInProfileTracker(SignInSignUpActivityDesign1 design) {
        this.design = design;
    }

    @Override // com.facebook.ProfileTracker
    protected final void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
        SignInSignUpActivityDesign1.resetSignInState(this.design);
        if (currentProfile != null) {
            currentProfile.getLastName();
            currentProfile.getMiddleName();
            currentProfile.getName();
        }
        this.design.shareType = SignInSignUpActivityDesign1.ShareType.NONE;
    }
}
