/*
 * Reacts to arrival events from the SDK event bus: for a TRUE event carrying a CSSite, it posts an
 * "Arrive" notification and then asks the session to complete the trip to that site. The result
 * arrives on the user's COMPLETE_TRIP events through the subscription kept in
 * activity.tripSubscription, and that listener unsubscribes on the first such event.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import com.elvetro.sdk.CSErrorCode;
import com.elvetro.sdk.CSSite;
import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import rx.functions.Action1;

final class PlaceOrderArrivalListener implements Action1<Event> {
  final PlaceOrderActivity activity;

  PlaceOrderArrivalListener(PlaceOrderActivity activity) {
    this.activity = activity;
  }

  @Override public final void call(Event event) {
    if (event.status == Status.TRUE) {
      CSSite site = (CSSite) event.object;
      if (site != null) {
        Utils.showNotification(activity, site.getSiteIdentifier(), "Arrive");
        Action1<Event> tripCompleteListener = new Action1<Event>() {
          @Override public final void call(Event event) {
            if (event.status == Status.SUCCESS) {
              String.format("Successfully completed trip");
            } else if (event.status == Status.FAILURE) {
              String.format("Failure in completing trip due to: %s", (CSErrorCode) event.object);
            }

            if (activity.tripSubscription != null) {
              activity.tripSubscription.unsubscribe();
            }
          }
        };
        // Drops any earlier completion subscription, so repeated arrivals do not leave several
        // listeners active.
        if (activity.tripSubscription != null) {
          activity.tripSubscription.unsubscribe();
        }
        // The subscription is made before the request below, so a reply that is emitted right away
        // is still received.
        activity.tripSubscription = CSUserSession.getInstance()
            .getEventBus()
            .getObservable(Path.USER, Type.COMPLETE_TRIP)
            .subscribe(tripCompleteListener);
        CSUserSession.getInstance().completeTripToSiteWithIdentifier(site.getSiteIdentifier(), null);
      }
    }
  }
}
