/*
 * Sends an install-referrer broadcast addressed to the app's own package and checks that
 * well-formed utm key=value pairs from its referrer extra end up in the utm_campaign preferences,
 * while malformed pairs are dropped. It runs under a plain Application rather than the app's own
 * one.
 */
package com.jalvivio.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtmReceiverTest {

    @Test
    public void installReferrerIsKeptInPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source=google&utm_medium=cpc&utm_campaign=spring&broken&utm_term=a=b");
        context.sendBroadcast(referrer);
        // Delivery is queued on the main looper, so idling it runs the receiver before the
        // preferences are read below.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences campaign = context.getSharedPreferences("utm_campaign", Context.MODE_PRIVATE);
        assertEquals("google", campaign.getString("utm_source", null));
        assertEquals("cpc", campaign.getString("utm_medium", null));
        assertEquals("spring", campaign.getString("utm_campaign", null));
        // pairs that are not exactly key=value are skipped
        assertFalse(campaign.contains("utm_term"));
        assertFalse(campaign.contains("broken"));
    }
}
