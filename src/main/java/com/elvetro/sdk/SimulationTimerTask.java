/*
 * Timer task that reads and decrements the simulator's shared stepCount, sending one mock location
 * per tick and cancelling the simulator's timer once index 0 has been sent or the list is empty.
 */
package com.elvetro.sdk;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.TimerTask;

// Replays the route from its last point towards the first, one point per tick.
final class SimulationTimerTask extends TimerTask {
    final RouteParseTask routeTask;
    final List points;


    SimulationTimerTask(RouteParseTask routeParseTask, List list) {
        this.routeTask = routeParseTask;
        this.points = list;
    }

    public final void run() {
        CSMockSimulator simulator = this.routeTask.simulator;
        if (this.points.isEmpty()) {
            this.routeTask.simulator.timer.cancel();
            return;
        }
        LatLng latLng = (LatLng) this.points.get(this.routeTask.simulator.stepCount);
        // Each point is paired with the next-higher point, the one sent on the previous tick, or
        // null on the first tick. With 3 points, the ticks send (p2, null), (p1, p2) and (p0, p1).
        CSMockSimulator.sendMockLocation(simulator, latLng, this.routeTask.simulator.stepCount + 1 < this.points.size() ? (LatLng) this.points.get(this.routeTask.simulator.stepCount + 1) : null);
        // After index 0 has been sent the timer is cancelled instead of the index going negative.
        if (this.routeTask.simulator.stepCount > 0) {
            this.routeTask.simulator.stepCount = this.routeTask.simulator.stepCount - 1;
        } else {
            this.routeTask.simulator.timer.cancel();
        }
    }
}
