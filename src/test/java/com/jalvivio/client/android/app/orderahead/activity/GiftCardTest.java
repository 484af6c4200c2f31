package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying by gift card, as the payment options open the gift card screen: a card's balance is
 * checked on the server (asking for its PIN when the server says one is needed) and the order
 * screen gets the card as the payment, a card the member saved pays without typing; a card worth less than the basket pays its balance and the
 * payment options come back for the rest; a wrong PIN is refused with the server's message, and so is a failed balance request.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardTest {

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        OrderingScreens.signIn();
    }

    private GiftCardActivity open(JSONObject basket) throws Exception {
        Activity paymentOptions = Robolectric.buildActivity(Activity.class).setup().get();
        GiftCardActivity.start(paymentOptions, "2", OrderingScreens.store(), CreateBasketJSON.fromJSON(basket));
        final GiftCardActivity screen = Robolectric.buildActivity(GiftCardActivity.class,
                shadowOf(paymentOptions).getNextStartedActivity()).setup().get();
        OrderingScreens.waitFor(() -> screen.findViewById(R.id.continueButtonTextView).isEnabled());
        return screen;
    }

    /** Types into a field and presses continue, waiting for the server's answers. */
    private static void typeAndContinue(final GiftCardActivity screen, int field, String text) throws Exception {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.continueButtonTextView).performClick();
        OrderingScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > 0 || screen.findViewById(R.id.pinNoEditText).getVisibility() == View.VISIBLE
                && ((EditText) screen.findViewById(R.id.pinNoEditText)).length() == 0);
    }

    @Test
    public void aCardWithItsPinPaysTheOrder() throws Exception {
        JSONObject basket = OrderingScreens.basketWith(100102);
        GiftCardActivity screen = open(basket);
        typeAndContinue(screen, R.id.cardNoEditText, "6000000000000003");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pinNoEditText).getVisibility());
        typeAndContinue(screen, R.id.pinNoEditText, "4321");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaceOrderActivity.class.getName(), next.getComponent().getClassName());
        JSONObject payment = new JSONArray(next.getStringExtra("GiftCardDetails")).getJSONObject(0);
        assertEquals("storedvalue", payment.getString("billingmethod"));
        assertEquals(basket.getDouble("total"), payment.getDouble("amount"), 0.001);
        assertEquals("6000000000000003", payment.getJSONArray("billingfields").getJSONObject(0).getString("value"));

        // The order placed from there is paid from the card's balance.
        double before = balance();
        final PlaceOrderActivity order = Robolectric.buildActivity(PlaceOrderActivity.class, next).setup().get();
        OrderingScreens.waitFor(() -> !((TextView) order.findViewById(R.id.estimateTotalValueTextView)).getText().toString().isEmpty());
        order.findViewById(R.id.placeOrderTextView).performClick();
        OrderingScreens.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        assertEquals(OrderPlacedActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before - basket.getDouble("total"), balance(), 0.001);
    }

    private static double balance() throws Exception {
        String basketId = OrderingScreens.call("POST", "/baskets/create", new JSONObject().put("vendorid", "1001")).getString("id");
        return OrderingScreens.call("POST", "/baskets/" + basketId + "/billingschemes/2/retrievebalance",
                new JSONObject().put("cardnumber", "6000000000000003").put("pin", "4321")).getDouble("balance");
    }

    @Test
    public void aCardWorthLessThanTheBasketLeavesTheRestForAnotherPayment() throws Exception {
        JSONObject basket = OrderingScreens.basketWith(100101, 100102);
        GiftCardActivity screen = open(basket);
        typeAndContinue(screen, R.id.cardNoEditText, "6000000000000002");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentOptionActivity.class.getName(), next.getComponent().getClassName());
        JSONObject payment = new JSONArray(next.getStringExtra("giftCardDetails")).getJSONObject(0);
        assertEquals(10.0, payment.getDouble("amount"), 0.001);
    }

    @Test
    public void aSavedCardPaysWithoutTyping() throws Exception {
        // The signed-in member saved the seeded card; the screen pages through it once loaded.
        GiftCardActivity screen = open(OrderingScreens.basketWith(100102));
        ViewPager cards = (ViewPager) screen.findViewById(R.id.cardViewpager);
        OrderingScreens.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        screen.findViewById(R.id.continueButtonTextView).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaceOrderActivity.class.getName(), next.getComponent().getClassName());
        JSONObject payment = new JSONArray(next.getStringExtra("GiftCardDetails")).getJSONObject(0);
        assertEquals("billingaccount", payment.getString("billingmethod"));
        assertEquals(7001, payment.getLong("billingaccountid"));
    }

    @Test
    public void anotherCardNumberIsAskedForItsOwnPin() throws Exception {
        GiftCardActivity screen = open(OrderingScreens.basketWith(100102));
        typeAndContinue(screen, R.id.cardNoEditText, "6000000000000003");
        // The user types another card instead; it needs a PIN too, which the screen asks for.
        typeAndContinue(screen, R.id.cardNoEditText, "6000000000000001");

        assertEquals(View.VISIBLE, screen.findViewById(R.id.pinNoEditText).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aWrongPinIsRefusedWithTheServersMessage() throws Exception {
        GiftCardActivity screen = open(OrderingScreens.basketWith(100102));
        typeAndContinue(screen, R.id.cardNoEditText, "6000000000000001");
        typeAndContinue(screen, R.id.pinNoEditText, "9999");

        assertEquals("Card number or PIN is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aFailedBalanceRequestKeepsTheUserOnTheScreen() throws Exception {
        GiftCardActivity screen = open(OrderingScreens.basketWith(100102));
        // The basket is gone from the server by the time the card's balance is asked for.
        OrderingScreens.preferences().setStringValue("BasketID", "0");
        ((EditText) screen.findViewById(R.id.cardNoEditText)).setText("6000000000000002");
        screen.findViewById(R.id.continueButtonTextView).performClick();
        OrderingScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Basket not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
