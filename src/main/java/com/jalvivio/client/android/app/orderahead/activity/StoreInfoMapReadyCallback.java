/*
 * Receives the GoogleMap once it is ready, stores it on StoreInfoActivity, attaches a
 * StoreInfoMapClickListener that opens the location screen on a tap, and then places the marker
 * for the activity's store, in that order.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class StoreInfoMapReadyCallback implements OnMapReadyCallback {
    final StoreInfoActivity storeInfoActivity;

    StoreInfoMapReadyCallback(final StoreInfoActivity storeInfoActivity) {
        super();
        this.storeInfoActivity = storeInfoActivity;
    }

    @Override
    public final void onMapReady(final GoogleMap googleMap) {
        this.storeInfoActivity.googleMap = googleMap;
        this.storeInfoActivity.googleMap.setOnMapClickListener(new StoreInfoMapClickListener(this));
        this.storeInfoActivity.setMarker(this.storeInfoActivity.store);
    }
}
