/*
 * Runnable that dispatches TripsListNotEmpty when the given list has elements and TripsListEmpty
 * otherwise. LocationWatcher posts it to the main looper.
 */
package com.elvetro.sdk;

import java.util.List;

final class TripsListNotifier implements Runnable {

    final LocationWatcher watcher;
    final List trips;
    TripsListNotifier(LocationWatcher watcher, List trips) {
        this.watcher = watcher;
        this.trips = trips;
    }

    @Override
    public final void run() {
        final CSSessionStateEvent event = trips.size() > 0 ? 
                CSSessionStateEvent.TripsListNotEmpty :
                CSSessionStateEvent.TripsListEmpty;
        MobileSession.getMobileSession().dispatchStateEvent(event);
    }
}
