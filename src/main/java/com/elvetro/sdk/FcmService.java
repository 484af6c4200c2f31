/*
 * Forwards each push message that has data to both the user session and the monitoring session
 * singletons, whichever exist, so one message can reach both. A null message or null data is only
 * logged.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.util.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if ((remoteMessage == null) || (remoteMessage.getData() == null)) {
            Logger.log(String.format("%s: either fcm is null or data in fcm is null",
                    FcmService.class.getSimpleName()));
        }
        else {
            if (CSUserSession.getInstance() != null) {
                CSUserSession.getInstance().handlePushNotification(remoteMessage);
            }
            if (CSMonitoringSession.getInstance() != null) {
                CSMonitoringSession.getInstance().handlePushNotification(remoteMessage);
            }
        }
    }
}
