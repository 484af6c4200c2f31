/*
 * Opens two screens under Robolectric, against the server that OrderingScreens starts before each
 * test. The tip test builds the intent the way the order screen would: the basket's subtotal, an
 * empty saved-card list and cash as the payment type. It then reads the tip back from the server's
 * basket. The filter test sets the delivery and pickup boxes, taps apply and reads the stored
 * flags through PreferencesManager.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The tip screen as the order screen opens it puts the tip on the server's basket and returns;
 * the store-list filter keeps the ticked channels.
 */
@RunWith(RobolectricTestRunner.class)
public class TipAndFilterTest {

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
    }

    @Test
    public void aTipIsAddedToTheBasket() throws Exception {
        // basketWith returns the server's basket JSON holding product 100102; its "subtotal" feeds
        // the intent and its "id" is used for the read-back.
        JSONObject basket = OrderingScreens.basketWith(100102);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTipActivity.class);
        intent.putExtra("subTotal", basket.getString("subtotal"));
        intent.putExtra("savedCardList", new ArrayList<String>());
        intent.putExtra("paymentType", "cash");
        final AddTipActivity screen = Robolectric.buildActivity(AddTipActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.tipValueEditText)).setText("3.00");
        assertEquals("Continue", ((TextView) screen.findViewById(R.id.continueTextView)).getText().toString());
        screen.findViewById(R.id.continueTextView).performClick();
        // The tip request answers asynchronously, so the test polls until the screen is finishing
        // before it reads the basket.
        OrderingScreens.waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        JSONObject held = OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null);
        // The 3.00 typed into the field is stored as a tip of 3.0 on the basket.
        assertEquals(3.0, held.getDouble("tip"), 0.001);
    }

    @Test
    public void theFilterKeepsTheTickedChannels() {
        FilterActivity screen = Robolectric.buildActivity(FilterActivity.class).setup().get();
        assertEquals("Delivery", ((TextView) screen.findViewById(R.id.deliveryTextView)).getText().toString());
        assertEquals("Back", screen.findViewById(R.id.slideMenuImageView).getContentDescription().toString());
        ((CheckBox) screen.findViewById(R.id.deliveryCheckBox)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.pickupCheckBox)).setChecked(false);
        // Apply should store both flags and close the screen; the three asserts below check each
        // effect.
        screen.findViewById(R.id.applyLayout).performClick();

        PreferencesManager preferences = OrderingScreens.preferences();
        assertTrue(preferences.getBooleanValue("filterDeliveryEnabled"));
        assertFalse(preferences.getBooleanValue("filterPickupEnabled"));
        assertTrue(screen.isFinishing());
    }
}
