/*
 * Runs a guest's pay-by-new-card checkout under Robolectric against a server that setUp starts for
 * each test, building each screen from the intent the screen before it would send. The first test
 * drives the card screen, then the contact screen; the second shows failed card checks start
 * nothing; the third builds the order screen directly and checks the placed order both on the
 * server and on the confirmation screen. The tests share state through the static AppUtil.sPxAPI,
 * which is cleared before each test and restored after it, and through the stored preferences,
 * where the contact screen leaves the phone number the order screen reads.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying by a new card: the card screen as the payment options open it hands a checked card on
 * (a guest gives their contact details next), and the order screen as the contact screen then opens it
 * places the order on the server and shows its confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Holds the static API value from before the test, so restoreApi can put it back after this
     * class nulls it.
     */
    private JalvivioAPI signedInApi;

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        // A guest checks out.
        signedInApi = AppUtil.sPxAPI;
        // The field is static, so without the restore at 53 it would stay null for every later
        // test run in the same process.
        AppUtil.sPxAPI = null;
    }

    @After
    public void restoreApi() {
        // @After runs even when a test fails, so a failing test does not leave the app signed out
        // for the next one.
        AppUtil.sPxAPI = signedInApi;
    }

    private CardDetailsActivity cardScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDetailsActivity.class);
        // setup() below takes the screen through create, start and resume, so the views exist and
        // the extras have been read before any field is typed.
        intent.putExtra(PaymentOptionActivity.STORE_ARG, OrderingScreens.store());
        // The payment screen opened at 11.70; a coupon since left 10.53 to pay, the balance it saves before opening this one.
        intent.putExtra(PaymentOptionActivity.PAYABLE_TOTAL, "11.70");
        // This must be saved before setup(): the screen shows and sends the saved 10.53, not the
        // 11.70 extra, as 78 and 87 assert.
        Utils.saveBalancePayable("10.53");
        // Passed as a long, it comes back as the string "1" in the card JSON at 86.
        intent.putExtra("Billing Scheme Id", 1L);
        return Robolectric.buildActivity(CardDetailsActivity.class, intent).setup().get();
    }

    /**
     * Each call retypes all five fields before clicking, so one attempt never carries a value over
     * from the one before it.
     */
    private static void type(CardDetailsActivity screen, String number, String month, String year, String cvv, String zip) {
        ((EditText) screen.findViewById(R.id.cardNumberEditText)).setText(number);
        ((EditText) screen.findViewById(R.id.expiryMonthEditText)).setText(month);
        ((EditText) screen.findViewById(R.id.expiryYearEditText)).setText(year);
        ((EditText) screen.findViewById(R.id.cvvEditText)).setText(cvv);
        ((EditText) screen.findViewById(R.id.zipEditText)).setText(zip);
        // The click runs the screen's checks: on success it starts the next screen, on failure it
        // shows a toast and starts nothing.
        screen.findViewById(R.id.continueButton).performClick();
    }

    @Test
    public void aCheckedCardGoesOnAsACreditCardPayment() throws Exception {
        CardDetailsActivity screen = cardScreen();
        assertEquals("10.53", ((TextView) screen.findViewById(R.id.payableTotalTextView)).getText().toString());
        type(screen, "4111 1111 1111 1111", "12", "40", "123", "10001");

        // getNextStartedActivity also removes the intent from the shadow's queue, so a later call
        // returns the next one or null.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), next.getComponent().getClassName());
        // The spaces typed at 79 are removed: "4111 1111 1111 1111" becomes "4111111111111111".
        assertEquals("4111111111111111", ((CardDetailsActivity.CardInfo) next.getSerializableExtra("CardInfo")).getCardNumber());
        // The card goes on as a JSON array in a string extra; it holds the single new-card
        // payment, read from index 0.
        JSONObject account = new JSONArray(next.getStringExtra("NewCreditCardDetails")).getJSONObject(0);
        assertEquals("creditcard", account.getString("billingmethod"));
        assertEquals("1", account.getString("billingschemeid"));
        assertEquals("10.53", account.getString("amount"));

        // The guest gives their contact details; the card goes on with them to the order screen.
        ContactInfoActivity contact = Robolectric.buildActivity(ContactInfoActivity.class, next).setup().get();
        ((EditText) contact.findViewById(R.id.et_firstName)).setText("Ada");
        ((EditText) contact.findViewById(R.id.et_lastName)).setText("Lovelace");
        ((EditText) contact.findViewById(R.id.et_email)).setText("ada@example.com");
        // Typed a digit at a time: the field formats the number as "(555) 010-0123" meanwhile.
        for (char digit : "5550100123".toCharArray()) {
            ((EditText) contact.findViewById(R.id.et_phone)).append(String.valueOf(digit));
        }
        TextView go = (TextView) contact.findViewById(R.id.continueTextView);
        // performClick fires even on a hidden view, so this check keeps the click matched to what
        // a user can see.
        assertTrue(contact.findViewById(R.id.et_phone).isShown() && go.isShown());
        assertEquals("Continue", go.getText().toString());
        go.performClick();
        Intent order = shadowOf(contact).getNextStartedActivity();
        assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
        // The contact screen forwards the card JSON string unchanged.
        assertEquals(next.getStringExtra("NewCreditCardDetails"), order.getStringExtra("NewCreditCardDetails"));
        // Stored in its formatted form, under the same key the third test presets before building
        // the order screen.
        assertEquals("(555) 010-0123", OrderingScreens.preferences().getStringValue(PlaceOrderActivity.CONTACT_NUMBER));
    }

    @Test
    public void aCardFailingTheChecksStaysOnTheScreen() throws Exception {
        CardDetailsActivity screen = cardScreen();
        // Changing only the last digit of the number that passes at 79 makes it fail the card
        // number check.
        type(screen, "4111111111111112", "12", "40", "123", "10001");
        assertEquals(screen.getString(R.string.card_number_error_text), ShadowToast.getTextOfLatestToast());
        // The number is now valid, so month 13 leads the check to the expiry rule.
        type(screen, "4111111111111111", "13", "40", "123", "10001");
        assertEquals(screen.getString(R.string.card_expiry_error_text), ShadowToast.getTextOfLatestToast());
        // Null here means neither click above started a screen, since nothing was taken from the
        // queue before.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void placingTheOrderShowsItsConfirmationAndTheServerHoldsIt() throws Exception {
        JSONObject basket = OrderingScreens.basketWith(100102);
        PreferencesManager preferences = OrderingScreens.preferences();
        preferences.setStringValue(PlaceOrderActivity.FIRST_NAME, "Ada");
        preferences.setStringValue(PlaceOrderActivity.LAST_NAME, "Lovelace");
        preferences.setStringValue(PlaceOrderActivity.EMAIL_ADDRESS, "ada@example.com");
        preferences.setStringValue(PlaceOrderActivity.CONTACT_NUMBER, "5550100");
        // The card's amount is the basket's whole total, so this one card pays for the order.
        JSONArray card = new JSONArray().put(new JSONObject().put("billingmethod", "creditcard").put("billingschemeid", "1")
                .put("amount", basket.getString("total")).put("cardnumber", "4111111111111111"));
        // The intent the contact screen sends on for a new card.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class);
        intent.putExtra(PlaceOrderActivity.STORE_ARG, OrderingScreens.store());
        intent.putExtra(PhoneNumberActivity.IS_NEW_CARD_ARG, true);
        intent.putExtra(PhoneNumberActivity.IS_CREDIT_CARD, true);
        intent.putExtra(PhoneNumberActivity.CARD_INFO_ARG, new CardDetailsActivity.CardInfo("4111111111111111"));
        intent.putExtra("NewCreditCardDetails", card.toString());
        final PlaceOrderActivity screen = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
        // Waits for the screen to fill in its total, so the click at 138 acts on a screen that has
        // loaded the basket.
        OrderingScreens.waitFor(() -> !((TextView) screen.findViewById(R.id.estimateTotalValueTextView)).getText().toString().isEmpty());

        screen.findViewById(R.id.placeOrderTextView).performClick();
        // peekNextStartedActivity leaves the intent queued, so 141 still gets it.
        OrderingScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent placed = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderPlacedActivity.class.getName(), placed.getComponent().getClassName());
        SubmitOrder order = (SubmitOrder) placed.getSerializableExtra(OrderPlacedActivity.SUBMIT_ORDER_ARG);
        // The server is asked for the order by the id the confirmation was given, so a match
        // proves the order was placed there and not only shown.
        JSONObject held = OrderingScreens.call("GET", "/orders/" + order.getId(), null);
        assertEquals(basket.getString("id"), held.getString("basketid"));
        assertEquals("Soda", held.getJSONArray("products").getJSONObject(0).getString("name"));

        OrderPlacedActivity confirmation = Robolectric.buildActivity(OrderPlacedActivity.class, placed).setup().get();
        TextView number = (TextView) confirmation.findViewById(R.id.orderNumberValueTextView);
        // The message argument shows the displayed text if it differs from the server's oloid.
        assertTrue(number.getText().toString(), held.getString("oloid").equals(number.getText().toString()));
        // The number and its title are drawn within the window, not pushed below it.
        for (int id : new int[] {R.id.orderNumberTitleTextView, R.id.orderNumberValueTextView}) {
            View row = confirmation.findViewById(id);
            // getGlobalVisibleRect returns false when no part of the view lies within the window.
            assertTrue(row.isShown() && row.getGlobalVisibleRect(new Rect()));
        }
    }
}
