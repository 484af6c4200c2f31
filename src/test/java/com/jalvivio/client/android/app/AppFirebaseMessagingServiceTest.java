/*
 * Checks the app's push path. AppFirebaseMessagingService stores a new FCM token, and with the
 * push preference on, turns a data message's message field into a notification titled with the app
 * name. That notification's tap intent opens Splash_Screen, and handling the message sets the
 * from_push_notification preference.
 */
package com.jalvivio.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jalvivio.client.android.app.activity.Splash_Screen;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {

    @Test
    public void pushMessageShowsANotificationThatOpensTheSplashScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // The preference is stored before the service is set up, so the message below is shown as
        // a notification.
        AppUtil.saveStringToPrefs(context, "gcm_checkbox_mode", "true");
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        service.onNewToken("token-1");
        assertEquals("token-1", AppUtil.getFCMNotificationToken());

        Bundle data = new Bundle();
        data.putString("message", "Double points today");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is expected to post under notification id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Double points today", shadowOf(notification).getContentText().toString());
        assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash_Screen.class.getName(), opens.getComponent().getClassName());
        assertTrue(AppUtil.getBoolToPrefs(context, "from_push_notification"));
    }
}
