/*
 * Reacts to a location fix by loading the stores near it. It stops further updates, saves the
 * position, and reloads both store lists from the nearby-locations API. The query uses the stored
 * maximum distance and the store group code, and the result is then displayed.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvivio.client.android.app.util.AppUtil;

final class NewOrderActivity$3 implements LocationListener {
  final NewOrderActivity this$0;
  final Activity hostActivity;

  NewOrderActivity$3(NewOrderActivity activity, Activity hostActivity) {
    this.this$0 = activity;
    this.hostActivity = hostActivity;
  }

  @Override
  public void onLocationChanged(Location location) {
    // Updates are removed first, so only the first fix after registration triggers a reload.
    this$0.removeLocationUpdates();
    this$0.currentLocation = location;
    AppUtil.updateMyLocation(hostActivity.getApplicationContext(), this$0.currentLocation.getLatitude(), this$0.currentLocation.getLongitude());
    try {
      String distance = this$0.preferencesManager16.getStringValue("locationMaxDistance");
      this$0.setMaxMilesFromText(distance);
      // Both lists are cleared before the query. If anything here throws, they stay empty, the
      // error shows as a toast, and no stores are displayed.
      this$0.storeList.clear();
      this$0.unfilteredStoreList.clear();
      this$0.storeList.addAll(AppUtil.sPxAPI.nearbyLocations(hostActivity.getApplicationContext(), this$0.currentLocation.getLatitude(), this$0.currentLocation.getLongitude(), this$0.maxDistanceMiles, null, this$0.storeGroupCode));
      // unfilteredStoreList keeps a copy of the full result alongside storeList.
      this$0.unfilteredStoreList.addAll(this$0.storeList);
    } catch (Exception e) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(e.getMessage());
      Toast.makeText(hostActivity, e.toString(), Toast.LENGTH_LONG).show();
      return;
    }
    // An empty result skips displayStores entirely.
    if (this$0.storeList != null && this$0.storeList.size() > 0) {
      this$0.displayStores(this$0.storeList);
    }
  }

  @Override
  public void onProviderDisabled(String provider) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }
}
