/*
 * Firebase instance-id callback that passes the received token to
 * AppUtil.saveFCMNotificationToken. It runs only on success, and nothing here handles a failed
 * request.
 */
package com.jalvivio.client.android.app.activity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;
import com.jalvivio.client.android.app.util.AppUtil;

final class DrawerActivity$6 implements OnSuccessListener<InstanceIdResult> {
    final DrawerActivity activity;

    DrawerActivity$6(DrawerActivity activity) {
        this.activity = activity;
    }

    public final void onSuccess(InstanceIdResult result) {
        AppUtil.saveFCMNotificationToken(result.getToken());
    }
}
