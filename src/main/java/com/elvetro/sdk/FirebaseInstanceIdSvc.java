/*
 * On a token refresh, reads the current Firebase instance token, logs it and hands it to
 * DeviceRegistry.updateToken. Any exception on the way is logged and not rethrown.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.util.DeviceRegistry;
import com.elvetro.sdk.util.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIdSvc extends FirebaseInstanceIdService {

    private static String TAG = FirebaseInstanceIdSvc.class.getSimpleName();

    public FirebaseInstanceIdSvc() {
        super();
    }

    @Override
    public void onTokenRefresh() {
        try {
            String fcmToken;
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            Logger.log(String.format("%s: Refreshed token: %s", TAG, fcmToken));
            DeviceRegistry.updateToken(fcmToken);
        } catch (Exception ex) {
            // After logging, the refresh is dropped; nothing here retries it.
            Logger.log(String.format("%s: Exception occurred onTokenRefresh due to %s", TAG, ex.toString()));
        }
    }
}
