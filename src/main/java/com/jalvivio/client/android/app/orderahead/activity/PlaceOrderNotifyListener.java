/*
 * Handles notify events from the SDK event bus: on status TRUE, it checks whether the session has
 * at least one site whose monitoring user can be told of the arrival.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Status;

import rx.functions.Action1;

final class PlaceOrderNotifyListener implements Action1<Event> {
  final PlaceOrderActivity activity;

  PlaceOrderNotifyListener(PlaceOrderActivity activity) {
    this.activity = activity;
  }

  @Override public final void call(Event event) {
    if (event.status == Status.TRUE && CSUserSession.getInstance().getSitesToNotifyMonitoringSessionUserOfArrival().size() > 0) {
      String.format("Can Notify Monitoring Session User Now!");
    }
  }
}
