/*
 * Starts store info the way the locator does, through StoreInfoActivity.start on a bare activity,
 * then rebuilds the screen from the intent it fires. One test waits for the hours list from the
 * server and expects seven rows. The other opens a store with an empty id as a guest, calls
 * fetchRestaurantStoreNumber directly and polls for the menu intent.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Store info as the store locator opens it: this week's hours come from the ordering server, and
 * ordering from a store opened without its ordering id looks the store up by its code first and
 * then opens that restaurant's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
    }

    private StoreInfoActivity open(String storeId) {
        // A plain activity, used only to capture the intent that start() fires.
        Activity locator = Robolectric.buildActivity(Activity.class).setup().get();
        // The same id goes into both id parameters, and an empty string opens the store without an
        // ordering id.
        StoreInfoActivity.start(locator, OrderingScreens.store(), storeId, storeId, true, false);
        Intent intent = shadowOf(locator).getNextStartedActivity();
        return Robolectric.buildActivity(StoreInfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheWeeksHours() throws Exception {
        final StoreInfoActivity screen = open("1001");
        final RecyclerView hours = (RecyclerView) screen.findViewById(R.id.storeHoursRecyclerView);
        OrderingScreens.waitFor(() -> hours.getAdapter().getItemCount() > 0);
        // One row for each day of the week.
        assertEquals(7, hours.getAdapter().getItemCount());
    }

    @Test
    public void orderingLooksTheStoreUpAndOpensItsMenu() throws Exception {
        // Ordering goes ahead as a guest.
        AppUtil.saveBoolToPrefs(RuntimeEnvironment.getApplication(), "isguest", true);
        final StoreInfoActivity screen = open("");
        screen.fetchRestaurantStoreNumber(OrderingScreens.store());
        final Intent[] menu = new Intent[1];
        // Other screens may start first; their intents are taken and skipped until the menu one
        // appears.
        OrderingScreens.waitFor(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null && MenuActivity.class.getName().equals(next.getComponent().getClassName())) {
                menu[0] = next;
            }
            return menu[0] != null;
        });

        assertEquals("1001", menu[0].getStringExtra(MenuActivity.STORE_ID));
        // The looked-up id is also stored in the preferences.
        assertEquals("1001", OrderingScreens.preferences().getStringValue("StoreId"));
    }
}
