/*
 * Takes each ranging result and adds its beacons to the watcher's detectedBeacons set for that
 * region. If the map has no set for the region, the result is dropped.
 */
package com.elvetro.sdk;

import java.util.Collection;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

final class BeaconRangeNotifier implements RangeNotifier {

    final LocationWatcher watcher;
    
    BeaconRangeNotifier(LocationWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
	public final void didRangeBeaconsInRegion(final Collection<Beacon> beacons, 
	        final Region region) {
		Set<Beacon> beaconSet = watcher.detectedBeacons.get(region);
	    if (beaconSet != null)
		beaconSet.addAll(beacons);
	}
}
