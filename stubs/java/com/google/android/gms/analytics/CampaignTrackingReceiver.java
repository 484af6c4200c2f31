package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Analytics' CampaignTrackingReceiver: the served play-services-analytics
 * artifact lacks it and its analytics implementation is not served. The real receiver hands the
 * install referrer to the analytics service; there is none here, so subclasses do all the work.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
