/*
 * Each test seeds the ordering server with a basket built from product ids, then opens
 * BasketActivity with the extras the menu screens pass and waits for the basket to load. The lists
 * are forced through measure and layout so their rows exist, and the tests click controls on them.
 * The server's copy of the basket is read back to confirm each change took effect there. The
 * suggestion tests follow checkout's started intent into MayWeSuggestActivity and, when a
 * suggestion is added, on to PaymentOptionActivity.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The basket as the menu screens open it after an item is added: its lines and totals come from
 * the ordering server, a line removed there is gone from the server's basket, and checkout goes
 * on to the suggestions the server offers, a chosen one joining the basket before payment.
 */
@RunWith(RobolectricTestRunner.class)
public class BasketActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one talks to a freshly started server.
        OrderingScreens.startServer();
    }

    /**
     * Loading the basket is asynchronous, so open() returns only once the activity's basket field
     * is set; without this wait, the list and totals would still be empty when read.
     */
    private BasketActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasketActivity.class);
        // Store "1001" and IsItemQuantityScreen=true reproduce the intent sent after an item is
        // added.
        intent.putExtra("storeId", "1001");
        intent.putExtra("store", OrderingScreens.store());
        intent.putExtra("IsItemQuantityScreen", true);
        final BasketActivity activity = Robolectric.buildActivity(BasketActivity.class, intent).setup().get();
        OrderingScreens.waitFor(() -> activity.basket != null);
        return activity;
    }

    @Test
    public void showsLinesAndTotalsAndRemovesALineOnTheServer() throws Exception {
        // basketWith returns the server's basket JSON; its total and id feed the expected text and
        // the later reads from the server.
        JSONObject basket = OrderingScreens.basketWith(100102, 100104);
        final BasketActivity activity = open();

        RecyclerView lines = (RecyclerView) activity.findViewById(R.id.basketRecyclerView);
        assertEquals(2, lines.getAdapter().getItemCount());
        // The expected text is the server total in US format with a "$" in front: a total of 5.5
        // must read "$5.50".
        assertEquals("$" + String.format(Locale.US, "%.2f", basket.getDouble("total")),
                ((TextView) activity.findViewById(R.id.totalValueTextView)).getText().toString());

        // Each line's delete control shows its image; tapping it asks before removing the line.
        lines.measure(0, 0);
        // A RecyclerView creates child views only once it is laid out; without this step,
        // getChildAt(0) would be null.
        lines.layout(0, 0, 1080, 1920);
        ImageView delete = (ImageView) lines.getChildAt(0).findViewById(R.id.deleteItemImageView);
        assertTrue(delete.isShown() && delete.getDrawable() != null);
        delete.performClick();
        // The delete asks for confirmation first, and removal is asynchronous, so the test
        // confirms and then waits until one product is left.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OrderingScreens.waitFor(() -> activity.basketProducts.size() == 1);

        // The basket is re-read from the server to prove that the line went there too, not only in
        // the activity's list.
        JSONObject held = OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null);
        assertEquals(1, held.getJSONArray("products").length());
        // The first line added (100102) was removed, so the one left is the second product, named
        // "Cookie".
        assertEquals("Cookie", held.getJSONArray("products").getJSONObject(0).getString("name"));
        assertEquals(1, activity.basketProducts.size());
    }

    @Test
    public void aLinesPriceReadsInDollarsOnADeviceWritingDecimalCommas() throws Exception {
        JSONObject basket = OrderingScreens.basketWith(100104);
        Locale device = Locale.getDefault();
        // German formatting writes decimal commas, but the line must still read like US "$1.99";
        // if the price were formatted with the default locale, this test would fail.
        Locale.setDefault(Locale.GERMANY);
        try {
            RecyclerView lines = (RecyclerView) open().findViewById(R.id.basketRecyclerView);
            lines.measure(0, 0);
            lines.layout(0, 0, 1080, 1920);
            // The cookie has no choices and no recipient: its price stands alone.
            assertEquals("$" + String.format(Locale.US, "%.2f", basket.getJSONArray("products").getJSONObject(0).getDouble("totalcost")),
                    ((TextView) lines.getChildAt(0).findViewById(R.id.itemPriceTextView)).getText().toString());
        } finally {
            // Restored in finally, so a failing assertion cannot leave later tests running under
            // the German locale.
            Locale.setDefault(device);
        }
    }

    @Test
    public void checkoutOffersTheServersSuggestionsAndAddsTheChosenOne() throws Exception {
        JSONObject basket = OrderingScreens.basketWith(100102);
        BasketActivity activity = open();

        activity.findViewById(R.id.checkoutButton).performClick();
        // Checkout reaches the next screen asynchronously; peek leaves the intent in place, so the
        // getNextStartedActivity below still returns it.
        OrderingScreens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MayWeSuggestActivity.class.getName(), next.getComponent().getClassName());
        // A non-empty item list shows that the server offered suggestions for this basket.
        assertTrue(!((ArrayList<?>) next.getSerializableExtra(MayWeSuggestActivity.ITEM_LIST_ARG)).isEmpty());

        final MayWeSuggestActivity suggestions = Robolectric.buildActivity(MayWeSuggestActivity.class, next).setup().get();
        RecyclerView items = (RecyclerView) suggestions.findViewById(R.id.itemsRecyclerView);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 1920);
        // The plus control shows its image and counts the suggestion up from 0.
        ImageView plus = (ImageView) items.getChildAt(0).findViewById(R.id.plusButtonImageView);
        assertTrue(plus.getDrawable() != null);
        plus.performClick();
        // One tap on plus takes the suggestion's count from 0 to 1.
        assertEquals("1", ((TextView) items.getChildAt(0).findViewById(R.id.quantityValueTextView)).getText().toString());
        suggestions.findViewById(R.id.continueButtonTextView).performClick();
        OrderingScreens.waitFor(() -> shadowOf(suggestions).peekNextStartedActivity() != null);

        assertEquals(PaymentOptionActivity.class.getName(), shadowOf(suggestions).getNextStartedActivity().getComponent().getClassName());
        JSONObject held = OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null);
        // Two products: the original line plus the suggestion chosen above.
        assertEquals(2, held.getJSONArray("products").length());
    }
    @Test
    public void aSuggestionTakenBackStaysOutOfTheBasket() throws Exception {
        JSONObject basket = OrderingScreens.basketWith(100102);
        // Only the checkout tap is needed here, so the activity from open() is not kept.
        open().findViewById(R.id.checkoutButton).performClick();
        OrderingScreens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        MayWeSuggestActivity suggestions = Robolectric.buildActivity(MayWeSuggestActivity.class, next).setup().get();
        RecyclerView items = (RecyclerView) suggestions.findViewById(R.id.itemsRecyclerView);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 1920);
        // Plus then minus counts the suggestion back down to 0, so Continue adds nothing.
        items.getChildAt(0).findViewById(R.id.plusButtonImageView).performClick();
        items.getChildAt(0).findViewById(R.id.minusButtonImageView).performClick();
        // Plus then minus leaves the count where it started, so nothing is selected.
        assertEquals("0", ((TextView) items.getChildAt(0).findViewById(R.id.quantityValueTextView)).getText().toString());
        suggestions.findViewById(R.id.continueButtonTextView).performClick();
        // With nothing selected, Continue only shows this toast and does not go on to payment.
        assertEquals("Select atleast one item", ShadowToast.getTextOfLatestToast());
        // The server still holds the single original product.
        assertEquals(1, OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null).getJSONArray("products").length());
    }
}
