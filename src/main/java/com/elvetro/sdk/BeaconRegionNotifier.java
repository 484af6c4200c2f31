/*
 * Bridges AltBeacon region monitoring to the owning LocationWatcher. On entry it resets that
 * region's beacon set, schedules a delayed broadcast of the owner's bleIntent and starts ranging.
 * On exit it drops the region's entry and stops ranging. Ranging RemoteExceptions are logged and
 * swallowed.
 */
package com.elvetro.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import java.util.HashSet;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;

import com.elvetro.sdk.util.Logger;

final class BeaconRegionNotifier implements BootstrapNotifier {
    final LocationWatcher owner;
    private final BeaconManager beaconManager;

    BeaconRegionNotifier(LocationWatcher owner, BeaconManager manager) {
        this.owner = owner;
        this.beaconManager = manager;
    }

    public void didEnterRegion(Region region) {
        Logger.log(String.format("%s: didEnterRegion: %s", "LocationWatcher", region.getUniqueId()));
        // put replaces any earlier set, so each entry starts with an empty set even if no exit was
        // reported before it.
        this.owner.detectedBeacons.put(region, new HashSet());
        // The broadcast is queued before ranging starts and runs 3000 ms later on the Looper of
        // the thread calling didEnterRegion, which therefore must have one.
        new Handler().postDelayed(new BroadcastRunnable(this), 3000L);
        try {
            this.beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Logger.log(String.format("%s: Remote exception occurred", "LocationWatcher"));
            e.printStackTrace();
        }
    }

    public void didExitRegion(Region region) {
        Logger.log(String.format("%s: didExitRegion: %s", "LocationWatcher", region.getUniqueId()));
        this.owner.detectedBeacons.remove(region);
        try {
            this.beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Logger.log(String.format("%s: Remote exception occurred", "LocationWatcher"));
            e.printStackTrace();
        }
    }

    public void didDetermineStateForRegion(int i, Region region) {
    }

    public Context getApplicationContext() {
        return MobileSession.getAppContext();
    }
}
