package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The payment options as the basket's checkout opens them come from the basket's billing schemes
 * on the server; a member's saved favourite orders are listed from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentAndFavoritesTest {

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
    }

    @Test
    public void paymentOptionsFollowTheBillingSchemes() throws Exception {
        JSONObject basket = OrderingScreens.basketWith(100102);
        Activity basketScreen = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentOptionActivity.start(basketScreen, basket.getString("id"), false, CreateBasketJSON.fromJSON(basket), OrderingScreens.store());
        Intent intent = shadowOf(basketScreen).getNextStartedActivity();
        PaymentOptionActivity screen = Robolectric.buildActivity(PaymentOptionActivity.class, intent).setup().get();
        final RecyclerView options = (RecyclerView) screen.findViewById(R.id.paymentOptionRecyclerView);
        OrderingScreens.waitFor(() -> options.getAdapter().getItemCount() > 1);
        // Credit card and gift card from the server, the coupon entry for a store that takes them.
        assertEquals(3, options.getAdapter().getItemCount());
    }

    @Test
    public void favoritesAreListed() throws Exception {
        String token = OrderingScreens.signInAsNew();
        JSONObject basket = OrderingScreens.basketWith(100102);
        OrderingScreens.call("POST", "/users/" + token + "/faves", new JSONObject().put("basketid", basket.getString("id")).put("description", "Usual soda"));

        FavoriteStoreActivity screen = Robolectric.buildActivity(FavoriteStoreActivity.class).setup().get();
        final RecyclerView favorites = (RecyclerView) screen.findViewById(R.id.favoritesRecyclerView);
        OrderingScreens.waitFor(() -> favorites.getAdapter().getItemCount() > 0);
        assertEquals(1, favorites.getAdapter().getItemCount());
    }
}
