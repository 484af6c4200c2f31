/*
 * Sends the owning LocationWatcher's bleIntent through the application context when run;
 * BeaconRegionNotifier posts it after a 3-second delay.
 */
package com.elvetro.sdk;

final class BroadcastRunnable implements Runnable {
    private final BeaconRegionNotifier notifier;


    BroadcastRunnable(BeaconRegionNotifier notifier) {
        this.notifier = notifier;
    }

    public final void run() {
        MobileSession.getAppContext().sendBroadcast(this.notifier.owner.bleIntent);
    }
}
