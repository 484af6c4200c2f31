/*
 * Opens the store behind a tapped map info window. The marker is looked up in markerIndexMap to
 * get its position in storeList, and that store is passed to fetchRestaurantStoreNumber.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class NewOrderActivity$8$1 implements GoogleMap.OnInfoWindowClickListener {
  final NewOrderActivity$8 this$1;

  NewOrderActivity$8$1(NewOrderActivity$8 mapReadyCallback) {
    this.this$1 = mapReadyCallback;
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    // open the store that belongs to the clicked marker
    int storeInfoIndex = this$1.this$0.markerIndexMap.get(marker);
    // Relies on markerIndexMap holding each marker's storeList index; an empty list skips the
    // fetch.
    if (this$1.this$0.storeList != null && this$1.this$0.storeList.size() > 0) {
      this$1.this$0.fetchRestaurantStoreNumber(this$1.this$0.storeList.get(storeInfoIndex));
    }
  }
}
