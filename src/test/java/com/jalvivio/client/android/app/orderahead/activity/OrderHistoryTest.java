/*
 * Each test first signs in a new member and places one cash order for that member straight through
 * the ordering API, keeping the order's id. Only then does it open a screen with Robolectric and
 * pump the main looper through OrderingScreens.waitFor until the list, filled by an asynchronous
 * answer, has rows to count.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalvivio.client.android.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A member's placed orders: the recent orders screen lists them from the ordering server, and the
 * order details screen, as that list opens it, shows the order's lines and its store name opens
 * that store's hours.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    /**
     * Set by setUp from the submitted order's answer and passed to the details screen as its
     * "orderId" extra.
     */
    private String orderId;

    @Before
    public void setUp() throws Exception {
        // Starting the server also selects the ordering provider, so it comes before signing in
        // and before any API call.
        OrderingScreens.startServer();
        // Each test has its own member, since the stand-in keeps its orders for the whole run.
        String token = OrderingScreens.signInAsNew();
        JSONObject basket = OrderingScreens.call("POST", "/baskets/create", new JSONObject().put("vendorid", "1001").put("authtoken", token));
        // The add-product answer replaces the basket, so the total paid on submit is the one after
        // the two items went in.
        basket = OrderingScreens.call("POST", "/baskets/" + basket.getString("id") + "/products", new JSONObject().put("productid", 100103).put("quantity", 2));
        // One cash billing account pays the whole basket total, which lets the submit place the
        // order.
        JSONObject order = OrderingScreens.call("POST", "/baskets/" + basket.getString("id") + "/submit/multiplepayments", new JSONObject()
                .put("authtoken", token).put("billingaccounts", new JSONArray().put(new JSONObject().put("billingmethod", "cash").put("amount", basket.getDouble("total")))));
        orderId = order.getString("id");
    }

    @Test
    public void recentOrdersListTheMembersOrders() throws Exception {
        // setup() runs the screen through create, start and resume, but the orders only arrive
        // later on the main looper.
        RecentOrdersActivity screen = Robolectric.buildActivity(RecentOrdersActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recentOrderRecyclerView);
        // waitFor gives up after 1000 rounds of 10 ms idling and 20 ms sleep without throwing, so
        // a list that stays empty fails at the assert below.
        OrderingScreens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Exactly one row, because the member is new and setUp placed a single order.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void orderDetailsShowTheOrdersLinesAndTheStoreNameOpensStoreInfoWithItsHours() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("store", OrderingScreens.store());
        intent.putExtra("orderId", orderId);
        intent.putExtra("isClickedOrderDetails", true);
        OrderDetailsActivity screen = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        final RecyclerView lines = (RecyclerView) screen.findViewById(R.id.contentListRecyclerView);
        // This adapter is null-checked first, unlike the recent orders list, before its rows are
        // counted.
        OrderingScreens.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() > 0);
        // The two items of one product make a single line, so one row is expected.
        assertEquals(1, lines.getAdapter().getItemCount());
        screen.findViewById(R.id.storeNameLayout).performClick();

        // Robolectric only records the intent the click started, so the store info screen is built
        // from that intent here.
        StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        final RecyclerView hours = (RecyclerView) info.findViewById(R.id.storeHoursRecyclerView);
        OrderingScreens.waitFor(() -> hours.getAdapter().getItemCount() > 0);
        // Store 1001 is expected to show seven rows of hours.
        assertEquals(7, hours.getAdapter().getItemCount());
    }
}
