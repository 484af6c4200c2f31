/*
 * Places one cash order for a new member in setup, then drives the order details screen's action
 * list. Actions are tapped by label through action(), by row position, or after waiting for the
 * list to fill when the screen is opened from the confirmation. Results are read back from the
 * local test server (basket lines, favourites, feedback on the order) and from the next started
 * activity. feedback() builds on action("Send feedback") and fills in the message, leaving each
 * test to choose a category or skip it. The last test also covers the favourites screen and its
 * delete confirmation.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in member's placed order, as the recent orders open its details: "Order again" puts
 * the order's lines into a new basket on the server (set to curbside pickup at a store that takes
 * it) and opens the basket; "Send feedback" leads
 * to the feedback screens, which send the rating, category and message for the order (refusing
 * a message without a category).
 */
@RunWith(RobolectricTestRunner.class)
public class ReorderAndFeedbackTest {
    /**
     * Id of the order submitted in setup; every test opens its details.
     */
    private String orderId;
    /**
     * Token of the member created in setup, used to read the member's favourites.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        // The checks that the favourites list is empty rely on this member starting with none.
        token = OrderingScreens.signInAsNew();
        // Two lines, later expected back in this order as Soda, then Cookie.
        JSONObject basket = OrderingScreens.basketWith(100102, 100104);
        // Submit returns the placed order, and only its id is kept; one cash account pays the
        // whole total.
        orderId = OrderingScreens.call("POST", "/baskets/" + basket.getString("id") + "/submit/multiplepayments", new JSONObject()
                .put("authtoken", token).put("billingaccounts", new JSONArray()
                        .put(new JSONObject().put("billingmethod", "cash").put("amount", basket.getDouble("total"))))).getString("id");
    }

    /** Opens the order's details as the recent orders do and taps the action with the name. */
    private Intent action(String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("store", OrderingScreens.store());
        intent.putExtra("orderId", orderId);
        intent.putExtra("isClickedOrderDetails", true);
        final OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        RecyclerView actions = (RecyclerView) details.findViewById(R.id.actionsListRecyclerView);
        // A RecyclerView creates no children until it is measured and laid out, so getChildAt
        // needs this fixed 1080x1920 layout first.
        actions.measure(0, 0);
        actions.layout(0, 0, 1080, 1920);
        // Rows are matched by label, not position; a label that is not laid out clicks nothing.
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (name.contentEquals(((TextView) actions.getChildAt(i).findViewById(R.id.actionTextView)).getText())) {
                actions.getChildAt(i).findViewById(R.id.actionLayout).performClick();
            }
        }
        // The action may start its screen only after a server round trip, hence the wait before
        // taking the intent.
        OrderingScreens.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void orderingAgainFillsANewBasketWithTheOrdersLines() throws Exception {
        // The store takes curbside (arrival) orders: the new basket is set to that delivery mode.
        Utils.saveRestaurantObject(OrderingScreens.call("GET", "/restaurants/1001", null).put("supportscurbside", true).toString());
        Intent basketIntent = action("Order again");

        assertEquals(BasketActivity.class.getName(), basketIntent.getComponent().getClassName());
        // The new basket's id is read from the stored preferences, where the reorder leaves it.
        String basketId = OrderingScreens.preferences().getStringValue("BasketID");
        JSONObject held = OrderingScreens.call("GET", "/baskets/" + basketId, null);
        assertEquals("elvetro", held.getString("deliverymode"));
        JSONArray lines = held.getJSONArray("products");
        // Both lines from setup carry over, in their original order.
        assertEquals(2, lines.length());
        assertEquals("Soda", lines.getJSONObject(0).getString("name"));
        assertEquals("Cookie", lines.getJSONObject(1).getString("name"));
    }

    @Test
    public void orderingAgainAfterAnEmptyFavouriteNameStillOpensTheBasket() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("store", OrderingScreens.store());
        intent.putExtra("orderId", orderId);
        intent.putExtra("isClickedOrderDetails", true);
        final OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        RecyclerView actions = (RecyclerView) details.findViewById(R.id.actionsListRecyclerView);
        actions.measure(0, 0);
        actions.layout(0, 0, 1080, 1920);
        // Position 1 is the favourite action in the order Order again, Save as favorite, Rate us,
        // Send feedback; applying with the name field untouched raises the empty-name toast.
        actions.getChildAt(1).findViewById(R.id.actionLayout).performClick();
        details.findViewById(R.id.favoriteAlertApplyTextView).performClick();
        assertEquals(details.getString(R.string.order_detail_favorite_empty_alert_text), ShadowToast.getTextOfLatestToast());

        // Position 0 is Order again, and it still works after the refused favourite.
        actions.getChildAt(0).findViewById(R.id.actionLayout).performClick();
        OrderingScreens.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(BasketActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The refused empty name saved nothing at the server.
        assertEquals(0, OrderingScreens.call("GET", "/users/" + token + "/faves", null).getJSONArray("faves").length());
    }

    /** Opens feedback from the order's details, taps the happy or sad answer and types the message. */
    private FeedbackActivity feedback(String message) throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, action("Send feedback")).setup().get();
        // Option 0 of the feel options is tapped; the submit button is only found once that choice
        // is made, hence the wait.
        OrderingScreens.tap((RecyclerView) screen.findViewById(R.id.feelOptionsRecyclerView), 0);
        OrderingScreens.waitFor(() -> screen.findViewById(R.id.happyFeedbackSubmitButton) != null);
        ((EditText) screen.findViewById(R.id.happyFeedbackMessageEditText)).setText(message);
        return screen;
    }

    @Test
    public void feedbackIsSentForTheOrder() throws Exception {
        final FeedbackActivity screen = feedback("Quick and friendly");
        ListView categories = (ListView) screen.findViewById(R.id.happyFeedbackOptionRecyclerView);
        // Laid out so the category rows exist; row 1 is the category later sent with target
        // Service.
        categories.measure(0, 0);
        categories.layout(0, 0, 1080, 1920);
        categories.getChildAt(1).findViewById(R.id.feedbackOptionContainerLinearLyout).performClick();
        screen.findViewById(R.id.happyFeedbackSubmitButton).performClick();
        // Submission is asynchronous; the order gains a feedback field once the server has stored
        // it.
        OrderingScreens.waitFor(() -> OrderingScreens.call("GET", "/orders/" + orderId, null).has("feedback"));

        JSONObject sent = OrderingScreens.call("GET", "/orders/" + orderId, null).getJSONArray("feedback").getJSONObject(0);
        assertEquals("Quick and friendly", sent.getString("feedback"));
        assertEquals("Service", sent.getString("target"));
        assertEquals(1, sent.getJSONArray("data").getJSONObject(0).getInt("value"));
    }

    @Test
    public void feedbackWithoutACategoryIsRefused() throws Exception {
        FeedbackActivity screen = feedback("Quick and friendly");
        screen.findViewById(R.id.happyFeedbackSubmitButton).performClick();

        // With no category tapped, submit only shows this toast; the spaces belong to the expected
        // text.
        assertEquals(" Please select any one category ", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server.
        assertFalse(OrderingScreens.call("GET", "/orders/" + orderId, null).has("feedback"));
    }

    @Test
    public void aFavouriteSavedFromTheConfirmationIsListedAndDeletedAndTheActionsStay() throws Exception {
        // The order confirmation opens the placed order's details; the basket just placed is still the current one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("orderId", orderId);
        // IsHomeScreen and OrderPlacedActivity's store key mark the confirmation route, unlike the
        // recent-orders extras used in action().
        intent.putExtra("IsHomeScreen", true);
        intent.putExtra(OrderPlacedActivity.STORE_ARG, OrderingScreens.store());
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        RecyclerView actions = (RecyclerView) details.findViewById(R.id.actionsListRecyclerView);
        // On this route all four actions load asynchronously, so the count is awaited before
        // layout.
        OrderingScreens.waitFor(() -> actions.getAdapter() != null && actions.getAdapter().getItemCount() == 4);
        actions.measure(0, 0);
        actions.layout(0, 0, 1080, 1920);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if ("Save as favorite".contentEquals(((TextView) actions.getChildAt(i).findViewById(R.id.actionTextView)).getText())) {
                actions.getChildAt(i).findViewById(R.id.actionLayout).performClick();
            }
        }
        ((EditText) details.findViewById(R.id.favoriteAlertEditText)).setText("Soda and cookie");
        details.findViewById(R.id.favoriteAlertApplyTextView).performClick();
        // Saving the favourite is asynchronous at the server; the test polls until it is listed.
        OrderingScreens.waitFor(() -> OrderingScreens.call("GET", "/users/" + token + "/faves", null).getJSONArray("faves").length() > 0);
        assertEquals("Soda and cookie", OrderingScreens.call("GET", "/users/" + token + "/faves", null)
                .getJSONArray("faves").getJSONObject(0).getString("name"));

        // Each row keeps its own action after the list is bound again.
        actions.getAdapter().notifyDataSetChanged();
        // After rebinding and a new layout, the labels must still read Order again, Save as
        // favorite, Rate us, Send feedback, in that order.
        actions.measure(0, 0);
        actions.layout(0, 0, 1080, 1920);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < actions.getChildCount(); i++) {
            names.append(((TextView) actions.getChildAt(i).findViewById(R.id.actionTextView)).getText()).append(", ");
        }
        assertEquals("Order again, Save as favorite, Rate us, Send feedback, ", names.toString());

        // Built with no intent; the screen loads the member's favourites from the server itself.
        FavoriteStoreActivity favorites = Robolectric.buildActivity(FavoriteStoreActivity.class).setup().get();
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.favoritesRecyclerView);
        OrderingScreens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Exactly the one favourite just saved.
        assertEquals(1, list.getAdapter().getItemCount());

        // Its delete icon, confirmed, removes it at the server and from the list.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The delete icon already shows an image before it is tapped.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.favoriteDeleteImageView)).getDrawable());
        list.getChildAt(0).findViewById(R.id.favoriteDeleteImageView).performClick();
        // The confirmation can't be closed by Back: its worded No keeps the favourite.
        assertEquals("No", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.favoriteNoButton)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.favoriteNoButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The favourite is still listed after No.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.favoriteDeleteImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.favoriteYesButton).performClick();
        // Yes deletes it at the server; the list empties once the answer arrives.
        OrderingScreens.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, OrderingScreens.call("GET", "/users/" + token + "/faves", null).getJSONArray("faves").length());
        // An empty list shows the no-favourites message.
        assertTrue(favorites.findViewById(R.id.noFavoritesFoundTextView).isShown());
    }
}
