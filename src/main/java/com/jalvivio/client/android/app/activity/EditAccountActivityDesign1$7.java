/*
 * Google API client failure callback that still calls the activity's proceedWithLocation, so the
 * location flow goes on after a failed connection; the ConnectionResult is not read.
 */
package com.jalvivio.client.android.app.activity;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

class EditAccountActivityDesign1$7
  implements GoogleApiClient.OnConnectionFailedListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$7(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
  {
    this.activity.proceedWithLocation();
  }
}
