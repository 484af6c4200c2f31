/*
 * Reacts to approach events from the SDK event bus: when an event has status TRUE and carries a
 * CSSite, it posts a notification for that site's identifier with the text "Approach".
 */
package com.jalvivio.client.android.app.orderahead.activity;

import com.elvetro.sdk.CSSite;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Status;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import rx.functions.Action1;

final class PlaceOrderApproachListener implements Action1<Event> {
  /**
   * Used as the Context for the notification.
   */
  final PlaceOrderActivity activity;

  PlaceOrderApproachListener(PlaceOrderActivity activity) {
    this.activity = activity;
  }

  @Override public final void call(Event event) {
    if (event.status == Status.TRUE) {
      CSSite site = (CSSite) event.object;
      if (site != null) {
        StringBuilder builder = new StringBuilder();
        builder.append("User site status: ").append(site.getUserStatus());

        Utils.showNotification(activity, site.getSiteIdentifier(), "Approach");
      }
    }
  }
}
