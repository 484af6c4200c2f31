/*
 * Receives the outcome of a Facebook login for SignInSignUpActivityDesign1. On success it starts
 * an asynchronous Graph "me" request, and SignInGraphCallback turns the result into stored profile
 * data. Every outcome calls resetSignInState and re-enables the Facebook login button so the user
 * can try again. A permission-denied alert appears only when a share was in progress.
 */
package com.jalvivio.client.android.app.activity;

import android.os.Bundle;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.CustomDialogModal;

final class SignInFacebookCallback implements FacebookCallback<LoginResult> {
    final SignInSignUpActivityDesign1 design;

    SignInFacebookCallback(SignInSignUpActivityDesign1 design) {
        this.design = design;
    }

    @Override // com.facebook.FacebookCallback
    public final void onCancel() {
        // Only a cancelled login during a share (shareType other than NONE) shows the alert.
        // shareType is then reset so a later cancel does not show it again.
        if (this.design.shareType != SignInSignUpActivityDesign1.ShareType.NONE) {
            showPermissionDeniedDialog();
            this.design.shareType = SignInSignUpActivityDesign1.ShareType.NONE;
        }
        SignInSignUpActivityDesign1.resetSignInState(this.design);
        this.design.facebookLoginButton.setEnabled(true);
    }

    @Override // com.facebook.FacebookCallback
    public final void onError(FacebookException exception) {
        new StringBuilder().append(exception);
        // Here the alert also needs the failure to be a FacebookAuthorizationException. Other
        // errors during a share leave shareType unchanged.
        if (this.design.shareType != SignInSignUpActivityDesign1.ShareType.NONE && (exception instanceof FacebookAuthorizationException)) {
            showPermissionDeniedDialog();
            this.design.shareType = SignInSignUpActivityDesign1.ShareType.NONE;
        }
        SignInSignUpActivityDesign1.resetSignInState(this.design);
        this.design.facebookLoginButton.setEnabled(true);
    }

    @Override // com.facebook.FacebookCallback
    public final void onSuccess(LoginResult loginResult) {
        // The token string is copied only when every link of the chain is present; otherwise
        // userAccessToken keeps its previous value.
        if (!(loginResult == null || loginResult.getAccessToken() == null || loginResult.getAccessToken().getToken() == null)) {
            this.design.userAccessToken = loginResult.getAccessToken().getToken();
        }
        assert loginResult != null;
        // The Graph request completes after this method returns, so the reset and button re-enable
        // below happen before the profile fields arrive.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new SignInGraphCallback(this));
        this.design.fingerprintSkipped = true;
        Bundle params = new Bundle();
        // This field list decides which keys SignInGraphCallback can read from the response
        // object.
        params.putString("fields", "id,name,email,gender,birthday,picture");
        request.setParameters(params);
        request.executeAsync();
        SignInSignUpActivityDesign1.resetSignInState(this.design);
        this.design.shareType = SignInSignUpActivityDesign1.ShareType.NONE;
        this.design.facebookLoginButton.setEnabled(true);
    }

    private void showPermissionDeniedDialog() {
        CustomDialogModal.newInstance(this.design, this.design.getResources().getString(R.string.cancelled), this.design.getResources().getString(R.string.permission_not_granted), "OK", CustomDialogModal.DialogType.ALERTTITLE, new SignInPermissionDialogClickListener(this));
    }
}
