/*
 * Wraps the activity's updateMyLocation call in a Runnable so it can be run later.
 */
package com.jalvivio.client.android.app.orderahead.activity;

final class NewOrderActivity$7 implements Runnable {
  final NewOrderActivity activity;

  NewOrderActivity$7(NewOrderActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.updateMyLocation();
  }
}
