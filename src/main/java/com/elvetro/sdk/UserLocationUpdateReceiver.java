/*
 * Keeps a repeating wake-up chain for monitoring location updates. Each alarm broadcast starts
 * UserLocationUpdateService under a wake lock, with the broadcast's extras copied in. It then
 * schedules the next alarm while the monitoring session exists and has updates enabled. Turning
 * updates off or clearing the session ends the chain after the current run.
 */
package com.elvetro.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

public class UserLocationUpdateReceiver extends WakefulBroadcastReceiver {

    /**
     * Schedule alarm to fire in numSecs seconds
     */
    private static void scheduleAlarm(Context context, int numSecs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
        // so a new alarm replaces any pending one instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 150, new Intent(context, UserLocationUpdateReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, numSecs);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, UserLocationUpdateService.class);
        service.putExtras(intent);
        try {
            startWakefulService(context, service);
        } catch ( IllegalStateException e ) {
            // The service could not be started; the alarm below tries again later
        }
        finally {
            // Schedule the next update
            if ((SiteOpsSession.getMonitoringSession() != null) && (SiteOpsSession.getMonitoringSession().locationUpdatesEnabled)) {
                // Scheduling happens in the finally block, so the chain continues even when
                // starting the service failed. For example, an interval of 5 minutes gives 300
                // seconds.
                scheduleAlarm(context, SiteOpsSession.getMonitoringSession().updateIntervalMinutes * 60);
            }
        }
    }
}
