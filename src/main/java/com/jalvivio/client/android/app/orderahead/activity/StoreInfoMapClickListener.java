/*
 * Map click handler that StoreInfoMapReadyCallback installs once the map is ready; a tap anywhere
 * opens LocationInfoActivity for the store of the owning StoreInfoActivity.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class StoreInfoMapClickListener implements GoogleMap.OnMapClickListener {
    final StoreInfoMapReadyCallback mapReadyCallback;

    StoreInfoMapClickListener(final StoreInfoMapReadyCallback mapReadyCallback) {
        super();
        this.mapReadyCallback = mapReadyCallback;
    }

    @Override
    public final void onMapClick(final LatLng latLng) {
        // The tapped coordinates are unused; the store, a fixed true and sideDrawerLocationEnabled
        // are passed on instead.
        LocationInfoActivity.start(this.mapReadyCallback.storeInfoActivity, this.mapReadyCallback.storeInfoActivity.store, true, this.mapReadyCallback.storeInfoActivity.sideDrawerLocationEnabled);
    }
}
