/*
 * A newly signed-in member gets a basket of two products. tick() then opens the basket, follows
 * its rewards button into RewardSelectedItemActivity, waits for the rewards to load and ticks one
 * row. It applies the choice and waits for the screen to finish. The server basket is then read
 * for its applied rewards and discount, and the basket screen the rewards screen reopens is
 * checked for the shown discount.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The member's loyalty rewards on the basket, as the basket's rewards button opens them: a ticked
 * reward is applied on the server and the basket shows its discount; ticking "None" takes an
 * applied reward off again.
 */
@RunWith(RobolectricTestRunner.class)
public class BasketRewardsTest {
    /**
     * Set anew in setUp for every test; the tests need only its id to re-read the basket from the
     * server.
     */
    private JSONObject basket;

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        // The member is signed in before the basket is made, so the rewards listed are this
        // member's.
        OrderingScreens.signInAsNew();
        basket = OrderingScreens.basketWith(100102, 100104);
    }

    /** Opens the rewards screen from the basket and ticks the row at the position once listed. */
    private RewardSelectedItemActivity tick(int row) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasketActivity.class);
        intent.putExtra("store", OrderingScreens.store());
        final BasketActivity basketScreen = Robolectric.buildActivity(BasketActivity.class, intent).setup().get();
        OrderingScreens.waitFor(() -> basketScreen.basket != null);
        basketScreen.findViewById(R.id.rewardsButton).performClick();
        // The rewards screen is built from the intent that the rewards button started, just as the
        // app would open it.
        final RewardSelectedItemActivity screen = Robolectric.buildActivity(RewardSelectedItemActivity.class,
                shadowOf(basketScreen).getNextStartedActivity()).setup().get();
        // The rewards arrive asynchronously; rows clicked before this would not exist.
        OrderingScreens.waitFor(() -> !screen.getRewardItems().isEmpty());
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.itemsExpandableListView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Row 0 is the "None" choice, used to clear, and row 1 is the reward "Free Soda", as the
        // two tests use them.
        list.getChildAt(row).findViewById(R.id.rewardCheckBox).performClick();
        screen.findViewById(R.id.applyButtonTextView).performClick();
        // Apply finishes the screen once it is done, so waiting for isFinishing keeps the server
        // reads below from racing the request.
        OrderingScreens.waitFor(screen::isFinishing);
        return screen;
    }

    @Test
    public void aTickedRewardIsAppliedAndTheBasketShowsItsDiscount() throws Exception {
        RewardSelectedItemActivity screen = tick(1);

        JSONObject held = OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null);
        assertEquals("Free Soda", held.getJSONArray("appliedrewards").getJSONObject(0).getString("label"));
        // The applied Free Soda takes 1.99 off the basket.
        assertEquals(1.99, held.getDouble("discount"), 0.001);
        // When it finishes, the rewards screen reopens the basket screen.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), back.getComponent().getClassName());
        BasketActivity basketScreen = Robolectric.buildActivity(BasketActivity.class, back).setup().get();
        OrderingScreens.waitFor(() -> basketScreen.basket != null);
        // The reopened basket screen shows the server's discount as "$1.99".
        assertEquals("$1.99", ((TextView) basketScreen.findViewById(R.id.discountValueTextView)).getText().toString());
    }

    @Test
    public void tickingNoneTakesTheAppliedRewardOff() throws Exception {
        tick(1);
        // A second round on a new basket screen: ticking "None" takes off the reward applied by
        // the first.
        tick(0);

        JSONObject held = OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null);
        assertEquals(0, held.getJSONArray("appliedrewards").length());
        assertEquals(0, held.getDouble("discount"), 0.001);
    }
}
