/*
 * Google API client connection callbacks: once connected the activity goes on with
 * proceedWithLocation, and a suspended connection reconnects the same googleApiClient.
 */
package com.jalvivio.client.android.app.activity;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

class EditAccountActivityDesign1$8
  implements GoogleApiClient.ConnectionCallbacks
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$8(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onConnected(Bundle bundle)
  {
    this.activity.proceedWithLocation();
  }

  public void onConnectionSuspended(int cause)
  {
    this.activity.googleApiClient.connect();
  }
}
