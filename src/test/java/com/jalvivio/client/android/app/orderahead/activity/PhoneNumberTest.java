/*
 * Drives the phone number screen against the local test server. Setup signs in, submits an earlier
 * cash order that carries a contact number so the server holds one, and builds a second basket.
 * open() starts the screen with cash-only payment extras and returns once the number field is
 * filled. One test edits the number, follows Continue into the place-order screen, places the
 * order and reads the member's contact details back. The other types a short number, expects the
 * refusal toast, and checks that the header's home icon still navigates.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in member paying cash, as the payment options open the phone number screen: the number
 * the server holds is filled in, a changed number goes with the placed order to the server, and a
 * number that is not ten digits is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {
    /**
     * Auth token from signIn(), used to submit orders and to read the member's contact details
     * back.
     */
    private String token;
    /**
     * Basket the screen pays for; its total feeds the payment extras built in open().
     */
    private JSONObject basket;

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        token = OrderingScreens.signIn();
        // An earlier order left the member's number on the server.
        JSONObject earlier = OrderingScreens.basketWith(100102);
        // Submitting this basket with contactnumber 5550100123 is what gives the server a number
        // to prefill; one cash billing account covers the full total.
        OrderingScreens.call("POST", "/baskets/" + earlier.getString("id") + "/submit/multiplepayments", new JSONObject()
                .put("authtoken", token).put("contactnumber", "5550100123")
                .put("billingaccounts", new JSONArray().put(new JSONObject().put("billingmethod", "cash").put("amount", earlier.getDouble("total")))));
        // A fresh basket, kept apart from the one just submitted, for the screen's own order.
        basket = OrderingScreens.basketWith(100104);
    }

    private PhoneNumberActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneNumberActivity.class);
        intent.putExtra(PhoneNumberActivity.STORE_ARG, OrderingScreens.store());
        intent.putExtra("ScreenType", "Cash");
        // Payment details travel as a JSON string holding one cash account, whose amount is the
        // basket's total read as a string.
        intent.putExtra("SinglePaymentDetails", new JSONArray().put(new JSONObject().put("billingmethod", "cash")
                .put("billingschemeid", 3).put("amount", basket.getString("total"))).toString());
        intent.putExtra("isOnlyCash", true);
        final PhoneNumberActivity screen = Robolectric.buildActivity(PhoneNumberActivity.class, intent).setup().get();
        final EditText number = (EditText) screen.findViewById(R.id.phoneNumberEditText);
        // The number is fetched asynchronously; without this wait the field could still be empty
        // when a test reads it.
        OrderingScreens.waitFor(() -> number.length() > 0);
        return screen;
    }

    @Test
    public void theServersNumberIsFilledInAndAChangedOneGoesWithTheOrder() throws Exception {
        PhoneNumberActivity screen = open();
        EditText number = (EditText) screen.findViewById(R.id.phoneNumberEditText);
        // The stored ten digits 5550100123 show formatted as (555) 010-0123.
        assertEquals("(555) 010-0123", number.getText().toString());

        number.setText("(555) 019-9999");
        TextView go = (TextView) screen.findViewById(R.id.continueTextView);
        assertTrue(number.isShown() && go.isShown());
        assertEquals("Continue", go.getText().toString());
        go.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaceOrderActivity.class.getName(), next.getComponent().getClassName());

        final PlaceOrderActivity order = Robolectric.buildActivity(PlaceOrderActivity.class, next).setup().get();
        OrderingScreens.waitFor(() -> !((TextView) order.findViewById(R.id.estimateTotalValueTextView)).getText().toString().isEmpty());
        order.findViewById(R.id.placeOrderTextView).performClick();
        OrderingScreens.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        assertEquals(OrderPlacedActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        // The typed (555) 019-9999 reaches the server as the bare digits 5550199999, so the
        // changed number went with the order.
        assertEquals("5550199999", OrderingScreens.call("GET", "/users/" + token + "/contactdetails", null).getString("contactdetails"));
    }

    @Test
    public void aNumberThatIsNotTenDigitsIsRefused() throws Exception {
        PhoneNumberActivity screen = open();
        ((EditText) screen.findViewById(R.id.phoneNumberEditText)).setText("555 019 999");
        screen.findViewById(R.id.continueTextView).performClick();

        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());
        // No screen may start after the refusal.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The header's home icon shows, and leaves the order for the dashboard.
        ImageView home = (ImageView) screen.findViewById(R.id.slideMenuHomeImageView);
        assertTrue(home.isShown() && home.getDrawable() != null);
        home.performClick();
        // Home is started by an implicit action named after the package rather than by a
        // component, so the action string is what gets compared.
        assertEquals(screen.getPackageName() + ".HomeActivity", shadowOf(screen).getNextStartedActivity().getAction());
    }
}
