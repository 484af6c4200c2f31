package com.jalvivio.client.android.app.activity;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

final class SignUpLocationSuccessListener implements OnSuccessListener<Location> {
    final SignUpActivityDesign1 design;

    SignUpLocationSuccessListener(SignUpActivityDesign1 design) {
        this.design = design;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Location location) {
        // A null location, or a latitude or longitude within 0.1 of zero, runs NoLocationTask.
        // Otherwise LocationTask receives the fix, and either task is kept in currentTask.
        if (location == null || Math.abs(location.getLatitude()) <= 0.1d || Math.abs(location.getLongitude()) <= 0.1d) {
            this.design.currentTask = this.design.new NoLocationTask((byte) 0).execute(new Void[0]);
            return;
        }
        this.design.currentTask = this.design.new LocationTask(location).execute(new Location[0]);
    }
}
