/*
 * Location listener that keeps the activity's bestLocation as the most accurate fix seen, where a
 * smaller accuracy radius wins (12 m replaces 30 m), then unregisters itself from fused location
 * updates.
 */
package com.jalvivio.client.android.app.activity;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

class EditAccountActivityDesign1$9
  implements LocationListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$9(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onLocationChanged(Location location)
  {
    // Keep the more accurate fix, then stop listening
    if ((this.activity.bestLocation == null) || (location.getAccuracy() < this.activity.bestLocation.getAccuracy()))
      this.activity.bestLocation = location;
    // Runs after every fix, so each registration of this listener handles one update at most.
    LocationServices.FusedLocationApi.removeLocationUpdates(this.activity.googleApiClient, this);
  }
}
