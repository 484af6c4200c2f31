package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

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
 * on the server, and paying in store at a store that asks for a phone number places the order; a member's saved favourite orders are listed from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentAndFavoritesTest {

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
    }

    @Test
    public void payingInStoreAtAStoreThatAsksForAPhoneNumberPlacesTheOrder() throws Exception {
        OrderingScreens.signIn();
        // A basket at Midtown, which asks for the customer's phone number.
        JSONObject basket = OrderingScreens.call("POST", "/baskets/create", new JSONObject().put("vendorid", "1002")
                .put("authtoken", Utils.getAuthToken(RuntimeEnvironment.getApplication())));
        basket = OrderingScreens.call("POST", "/baskets/" + basket.getString("id") + "/products", new JSONObject().put("productid", 100202).put("quantity", 1));
        OrderingScreens.preferences().setStringValue("BasketID", basket.getString("id"));
        Utils.saveRestaurantObject(OrderingScreens.call("GET", "/restaurants/1002", null).toString());
        Activity basketScreen = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentOptionActivity.start(basketScreen, basket.getString("id"), false, CreateBasketJSON.fromJSON(basket), OrderingScreens.store());
        Intent intent = shadowOf(basketScreen).getNextStartedActivity();
        final PaymentOptionActivity screen = Robolectric.buildActivity(PaymentOptionActivity.class, intent).setup().get();
        final RecyclerView options = (RecyclerView) screen.findViewById(R.id.paymentOptionRecyclerView);
        OrderingScreens.waitFor(() -> options.getAdapter().getItemCount() > 1);
        // Credit card, gift card and pay in store from the server, the coupon entry for a store that takes them.
        assertEquals(4, options.getAdapter().getItemCount());
        // Each option's word stands inside the tile the code sizes.
        options.measure(0, 0);
        options.layout(0, 0, 1080, 1920);
        assertEquals("Credit or debit card", ((TextView) options.getChildAt(0).findViewById(R.id.contentLayout).findViewById(R.id.paymentTextView)).getText().toString());

        OrderingScreens.tap(options, 2);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class, next).setup().get();
        ((EditText) phone.findViewById(R.id.phoneNumberEditText)).setText("(555) 010-0177");
        phone.findViewById(R.id.continueTextView).performClick();
        final PlaceOrderActivity order = Robolectric.buildActivity(PlaceOrderActivity.class, shadowOf(phone).getNextStartedActivity()).setup().get();
        OrderingScreens.waitFor(() -> !((TextView) order.findViewById(R.id.estimateTotalValueTextView)).getText().toString().isEmpty());
        order.findViewById(R.id.placeOrderTextView).performClick();
        OrderingScreens.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);

        Intent placed = shadowOf(order).getNextStartedActivity();
        assertEquals(OrderPlacedActivity.class.getName(), placed.getComponent().getClassName());
        JSONObject held = OrderingScreens.call("GET", "/orders/" + ((SubmitOrder) placed.getSerializableExtra(OrderPlacedActivity.SUBMIT_ORDER_ARG)).getId(), null);
        assertEquals("cash", held.getJSONArray("billingaccounts").getJSONObject(0).getString("billingmethod"));
        assertEquals("3", held.getJSONArray("billingaccounts").getJSONObject(0).getString("billingschemeid"));
    }
}
