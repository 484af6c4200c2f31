package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elvetro.sdk.CSSite;
import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.credentialprovider.TokenElvetroCredentialProvider;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.jalvivio.client.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Once an arrival trip has started for an order, the SDK's approach and arrival events reach the
 * user as notifications, and arriving asks the SDK to complete the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrivalNoticesTest {

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        Context app = RuntimeEnvironment.getApplication();
        CSUserSession.init(app, new TokenElvetroCredentialProvider(app.getString(R.string.olo_elvetro_usage_token)));
    }

    @Test
    public void approachAndArrivalAreNotified() throws Exception {
        OrderingScreens.basketWith(100102);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class);
        intent.putExtra(PlaceOrderActivity.STORE_ARG, OrderingScreens.store());
        PlaceOrderActivity screen = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
        // What a started trip subscribes.
        PlaceOrderActivity.PlaceOrderArrivalHelper(screen);

        CSUserSession.getInstance().getEventBus().sendNext(new Event<>(Path.USER, Type.APPROACHING_SITE, Status.TRUE, new CSSite("JALVIVIO_1001")));
        CSUserSession.getInstance().getEventBus().sendNext(new Event<>(Path.USER, Type.ARRIVED_AT_SITE, Status.TRUE, new CSSite("JALVIVIO_1001")));
        OrderingScreens.waitFor(() -> true);

        List<Notification> notices = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, notices.size());
        assertEquals("Approach", shadowOf(notices.get(0)).getContentTitle().toString());
        assertEquals("Arrive", shadowOf(notices.get(1)).getContentTitle().toString());
        assertNotNull(screen.tripSubscription);
    }
}
