package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

/**
 * What Facebook's own login screen (FacebookActivity, outside the app) hands back to the app when the user logs in:
 * a token for the given Facebook user, answering the login request the app started it with.
 */
public final class FacebookAnswer {

    private FacebookAnswer() {
    }

    public static Intent loggedIn(Intent loginScreen, String facebookUserId) {
        LoginClient.Request request = loginScreen.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("facebook-token-" + facebookUserId, request.getApplicationId(), facebookUserId,
                request.getPermissions(), null, AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
