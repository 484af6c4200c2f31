package com.jalvivio.client.android.app.activity;

import com.elvetro.sdk.CSErrorCode;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Status;
import com.jalvivio.client.android.app.util.AppUtil;

import rx.functions.Action1;

/**
 * Handles the Elvetro result of cancelling a trip to a site: success is silent, failure shows the
 * error in a toast.
 */
final class DrawerActivity$12 implements Action1<Event> {
    final DrawerActivity activity;

    DrawerActivity$12(DrawerActivity activity) {
        this.activity = activity;
    }

    public final void call(final Event event) {
        if (event.status == Status.SUCCESS) {
            String tag = DrawerActivity.logTag;
            String.format("Cancel Trip to Site successful");
        } else if (event.status == Status.FAILURE) {
            // Assumes a failed event carries a CSErrorCode in event.object; any other type throws
            // here.
            String message = String.format("Failure in Cancel Trip to site due to: %s", (CSErrorCode) event.object);
            String failureTag = DrawerActivity.logTag;
            AppUtil.showToast(this.activity, message, true);
        }
    }
}
