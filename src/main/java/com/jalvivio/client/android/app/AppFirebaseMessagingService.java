/*
 * Handles Firebase Cloud Messaging callbacks. A data message's "message" value is posted as a
 * system notification, and each new registration token is handed to AppUtil to save. A
 * notification is posted only when the "gcm_checkbox_mode" preference reads "true". When this app
 * is not the top task, tapping opens Splash_Screen and a "from_push_notification" flag is saved;
 * otherwise the tap uses an empty intent. Every post uses notification id 0, so each new message
 * replaces the one before it.
 */
package com.jalvivio.client.android.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvivio.client.android.app.activity.Splash_Screen;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONObject;

import java.util.List;

public class AppFirebaseMessagingService extends FirebaseMessagingService  {
    private static final String NOTIFICATION_CHANNEL_ID = "my_channel_02";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are handled; a message whose data map is empty, such as a
        // notification-only message, produces nothing here.
        if (remoteMessage.getData().size() > 0) {
            JSONObject json = new JSONObject(remoteMessage.getData());
            // optString returns "" when the payload has no "message" key, so the notification is
            // then posted with empty text.
            notifyUserWithMessage(json.optString("message"));
        }
    }

    @Override
    public void onNewToken(String token) {
        // Firebase calls this when the registration token is issued or rotated; saving it lets the
        // latest token be read later.
        AppUtil.saveFCMNotificationToken(token);
    }

    private void notifyUserWithMessage(String msg) {
        try {
            // Only the exact string "true" enables posting; any other stored value skips the
            // notification.
            if (AppUtil.getStringToPrefs(this, "gcm_checkbox_mode").equals("true")) {
                Context context = getApplicationContext();
                long when = System.currentTimeMillis();
                // An intent with no target is used as the default tap action, kept when this app
                // is already in front.
                Intent notificationIntent = new Intent();
                // FLAG_IMMUTABLE is set because apps targeting Android 12 or later must declare
                // whether a PendingIntent is mutable.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.icon));
                mBuilder.setSmallIcon(R.drawable.icon_transperent);
                mBuilder.setColor(context.getResources().getColor(R.color.primary_color));
                mBuilder.setContentText(msg)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setWhen(when)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

                ActivityManager mngr = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                // Inspects only the top task. The list holds only this app's own tasks, so it is
                // empty when the app is not running, and then no app of ours is in front.
                List<ActivityManager.RunningTaskInfo> tasks = mngr.getRunningTasks(1);
                // An empty list yields "", which never matches the package name, so the
                // Splash_Screen branch runs.
                String currentRunningApp = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();

                // When another app, or none, is in front, the tap action is replaced with one that
                // opens Splash_Screen.
                if (!context.getPackageName().equalsIgnoreCase(currentRunningApp)) {
                    Intent resultIntent = new Intent(context, Splash_Screen.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent
                    // and updates its extras instead of creating a second one.
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    context,
                                    0,
                                    resultIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            );
                    mBuilder.setContentIntent(resultPendingIntent);
                    // The flag is saved when the notification is posted, not when it is tapped, so
                    // it is set even if the user never opens it.
                    AppUtil.saveBoolToPrefs(context, "from_push_notification", true);

                }


                String NOTIFICATION_CHANNEL_NAME = getApplicationContext().getResources().getString(R.string.app_name);
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                //Check if the Android Version is Oreo or later
                if (Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.O) {
                    // This runs on every post. Re-creating a channel with an existing id only
                    // updates its name; importance and light settings keep their first values.
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

                    // Configure the notification channel.
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    assert mNotificationManager != null;
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
                if (mNotificationManager != null) {
                    // The fixed id 0 means a newer message overwrites the notification already
                    // shown rather than adding another.
                    mNotificationManager.notify(0, mBuilder.build());
                }
            }

        } catch (Exception e) {
            // Any failure while building or posting is only printed, and that message is not
            // shown.
            e.printStackTrace();
        }
    }

}
