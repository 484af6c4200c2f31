package com.elvetro.sdk;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Started service that runs in the foreground on API 26 and above, showing the notification held
 * by MobileSession.
 */
public class ForegroundService extends Service {

    /** Flag to indicate if the foreground service had already started */
    private boolean started;

    public ForegroundService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        started = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        started = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (intent.getAction() != null)) {
            if (intent.getAction().equals("com.elvetro.ForegroundService.action.startForeground")) {
                // A second start request is ignored while the service is alive; onCreate and
                // onDestroy reset the flag.
                if (!started) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        // The flag is set before the notification check, so a null notification
                        // also blocks later start attempts until the service is recreated.
                        started = true;
                        final MobileSession mobileSession = MobileSession.getMobileSession();
                        Notification notification = mobileSession.foregroundNotification;
                        if (notification != null) {
                            // 101 is the notification id passed to startForeground; the stop
                            // action removes that notification.
                            startForeground(101, notification);
                        }
                    }
                }
            }
            else if (intent.getAction().equals("com.elvetro.ForegroundService.action.stopForeground")) {
                stopForeground(true);
                stopSelf();
            }
        }
        // START_STICKY lets the system recreate the service with a null intent, which the check
        // above ignores.
        return START_STICKY;
    }

    /**
     * Returns IBinder object used for receiving calls and parameters from a remote process. This is not
     * used since this is a started service. Returns null for this service.
     *
     * @param intent
     *         Intent object that executes the service.
     * @return IBinder object used for receiving calls and parameters from a remote process; null for this
     * service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
