/*
 * Reads the Facebook Graph profile returned for the logged-in user and saves the email and id to
 * preferences. It copies birthday, hometown and address onto the activity, then starts a
 * GuestAuthTask built from createGuestAuthFields and keeps it in mTask.
 */
package com.jalvivio.client.android.app.activity;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONObject;

final class SignInGraphCallback implements GraphRequest.GraphJSONObjectCallback {
    final SignInFacebookCallback callback;

    SignInGraphCallback(SignInFacebookCallback callback) {
        this.callback = callback;
    }

    @Override // com.facebook.GraphRequest.GraphJSONObjectCallback
    public final void onCompleted(JSONObject object, GraphResponse response) {
        new StringBuilder().append(response);
        // A null body or any response error stops here, so no preferences are written and no auth
        // task starts.
        if (object == null || response.getError() != null) {
            return;
        }
        // optString returns an empty string for a missing key, so absent fields are stored as
        // empty text rather than null.
        String email = object.optString("email");
        AppUtil.saveStringToPrefs(this.callback.design.getApplicationContext(), "user_Email", email);
        this.callback.design.userID = object.optString("id");
        AppUtil.saveStringToPrefs(this.callback.design, "user_ID", this.callback.design.userID);
        this.callback.design.userBirthday = object.optString("birthday");
        this.callback.design.userLocation = object.optString("hometown");
        this.callback.design.userAddress = object.optString("address");
        this.callback.design.mTask = this.callback.design.new GuestAuthTask(SignInSignUpActivityDesign1.createGuestAuthFields(this.callback.design), (byte) 0).execute(new Void[0]);
    }
}
