/*
 * Receives the ready Google map, keeps it on the activity as googleMap and attaches the
 * info-window click handler; googleMap stays unset until this callback runs.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class NewOrderActivity$8 implements OnMapReadyCallback {
  final NewOrderActivity this$0;

  NewOrderActivity$8(NewOrderActivity activity) {
    this.this$0 = activity;
  }

  @Override
  public void onMapReady(GoogleMap myGoogleMap) {
    this$0.googleMap = myGoogleMap;
    this$0.googleMap.setOnInfoWindowClickListener(new NewOrderActivity$8$1(this));
  }
}
