/*
 * Runs the delivery address and vehicle screens under Robolectric with a member signed in,
 * checking each result by reading the basket back from a server that setUp starts for each test.
 * setUp also makes a fresh basket, and a test may replace it; the helpers read the current field,
 * so later screens open on whichever basket is current. The address tests type into the address
 * screen, then wait for it to finish before querying the server. The checkout test goes from the
 * basket screen through the address screen and back, handing the address screen's result back to
 * the basket screen by hand. The vehicle test starts the vehicle screen through its static start
 * method and checks the basket's custom fields.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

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
 * The basket's delivery address: one entered is set on the server's basket and kept for the
 * member, who later picks it from the saved list; a delivery order's checkout asks for it first;
 * an address without a zip code is refused.
 * The vehicle of an arrival order: make, model and the tapped colour are stored on the basket one
 * field at a time before payment.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAndVehicleTest {
    /**
     * Reassigned by tests that need a second basket or a different restaurant; addressScreen and
     * the server queries always use its current value.
     */
    private JSONObject basket;

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        // A member, unlike the guest in the checkout tests, so an address entered once can be
        // offered again in the same test.
        OrderingScreens.signIn();
        basket = OrderingScreens.basketWith(100102);
    }

    private ChooseDeliveryAddressActivity addressScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseDeliveryAddressActivity.class);
        // Passed under the key "basketId", which the basket screen also uses when it opens this
        // screen, as 255 asserts.
        intent.putExtra("basketId", basket.getString("id"));
        return Robolectric.buildActivity(ChooseDeliveryAddressActivity.class, intent).setup().get();
    }

    /**
     * Checks that the street field and the Add button are visible and labelled before clicking,
     * since performClick would fire on a hidden view too.
     */
    private static void enter(ChooseDeliveryAddressActivity screen, String street, String city, String zip) {
        ((EditText) screen.findViewById(R.id.streetEditText)).setText(street);
        ((EditText) screen.findViewById(R.id.cityEditText)).setText(city);
        ((EditText) screen.findViewById(R.id.zipEditText)).setText(zip);
        TextView add = (TextView) screen.findViewById(R.id.addTextView);
        assertTrue(screen.findViewById(R.id.streetEditText).isShown() && add.isShown());
        assertEquals("Add", add.getText().toString());
        add.performClick();
    }

    @Test
    public void anEnteredAddressIsSetAndThenOfferedFromTheSavedOnes() throws Exception {
        ChooseDeliveryAddressActivity screen = addressScreen();
        enter(screen, "12 Elm St", "New York", "10002");
        // The screen finishes only after the address is accepted, so the server read below follows
        // the update.
        OrderingScreens.waitFor(screen::isFinishing);
        JSONObject held = OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null);
        assertEquals("delivery", held.getString("deliverymode"));
        assertEquals("12 Elm St", held.getJSONObject("deliveryaddress").getString("streetaddress"));

        // The next basket: the saved address is listed and picked.
        basket = OrderingScreens.basketWith(100104);
        final ChooseDeliveryAddressActivity again = addressScreen();
        final TextView cityZip = (TextView) again.findViewById(R.id.countryZipTextView);
        OrderingScreens.waitFor(() -> cityZip.length() > 0);
        // The saved city and zip are shown joined by a comma and space: "New York" and "10002"
        // become "New York, 10002".
        assertEquals("New York, 10002", cityZip.getText().toString());
        again.findViewById(R.id.deliveryAddressLayout).performClick();
        OrderingScreens.waitFor(again::isFinishing);
        held = OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null);
        assertEquals("12 Elm St", held.getJSONObject("deliveryaddress").getString("streetaddress"));
    }

    @Test
    public void aDeliveryOrdersCheckoutSetsANewAddressThenGoesOn() throws Exception {
        // A basket at Jersey City, which only delivers, as the menu leaves it.
        basket = OrderingScreens.call("POST", "/baskets/create", new JSONObject().put("vendorid", "2001")
                .put("authtoken", Utils.getAuthToken(RuntimeEnvironment.getApplication())));
        OrderingScreens.call("POST", "/baskets/" + basket.getString("id") + "/products", new JSONObject().put("productid", 200102).put("quantity", 1));
        OrderingScreens.preferences().setStringValue("BasketID", basket.getString("id"));
        Utils.saveRestaurantObject(OrderingScreens.call("GET", "/restaurants/2001", null).toString());
        final BasketActivity basketScreen = Robolectric.buildActivity(BasketActivity.class).setup().get();
        // Waiting on the screen's basket field makes sure the checkout click acts on a loaded
        // basket.
        OrderingScreens.waitFor(() -> basketScreen.basket != null);

        basketScreen.findViewById(R.id.checkoutButton).performClick();
        Intent intent = shadowOf(basketScreen).getNextStartedActivity();
        assertEquals(ChooseDeliveryAddressActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(basket.getString("id"), intent.getStringExtra("basketId"));
        ChooseDeliveryAddressActivity screen = Robolectric.buildActivity(ChooseDeliveryAddressActivity.class, intent).setup().get();
        enter(screen, "5 Grove St", "Jersey City", "07302");
        OrderingScreens.waitFor(screen::isFinishing);
        // Robolectric does not pass a result from one built activity to another, so the address
        // screen's result is handed back here; even a RESULT_CANCELED with no data lets checkout
        // go on.
        shadowOf(basketScreen).receiveResult(intent, Activity.RESULT_CANCELED, null);
        OrderingScreens.waitFor(() -> shadowOf(basketScreen).peekNextStartedActivity() != null);

        // On to the suggestions and payment, with the address on the server's basket.
        assertEquals(MayWeSuggestActivity.class.getName(), shadowOf(basketScreen).getNextStartedActivity().getComponent().getClassName());
        JSONObject held = OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null);
        assertEquals("delivery", held.getString("deliverymode"));
        assertEquals("5 Grove St", held.getJSONObject("deliveryaddress").getString("streetaddress"));
        // The restaurant's delivery fee is the basket's hand-off charge, in its total.
        assertEquals(3.0, held.getDouble("customerhandoffcharge"), 0.001);
        // Worked check: total = subtotal + salestax + 3.0, with the 3.0 delivery fee counted once.
        assertEquals(held.getDouble("subtotal") + held.getDouble("salestax") + 3.0, held.getDouble("total"), 0.001);
    }

    @Test
    public void anAddressWithoutZipCodeIsRefused() throws Exception {
        ChooseDeliveryAddressActivity screen = addressScreen();
        enter(screen, "12 Elm St", "New York", "");
        assertEquals("Please enter your zip code", ShadowToast.getTextOfLatestToast());
        // A refused address leaves the screen open, and 278 shows nothing reached the server's
        // basket.
        assertFalse(screen.isFinishing());
        assertFalse(OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null).has("deliveryaddress"));
    }

    @Test
    public void theVehicleIsStoredOnTheBasketBeforePayment() throws Exception {
        // A bare Activity is built only to launch from, so the intent made by
        // VehicleInfoActivity.start can be read from its shadow.
        Activity basketScreen = Robolectric.buildActivity(Activity.class).setup().get();
        VehicleInfoActivity.start(basketScreen, basket.getString("id"), false, CreateBasketJSON.fromJSON(basket), OrderingScreens.store());
        final VehicleInfoActivity screen = Robolectric.buildActivity(VehicleInfoActivity.class,
                shadowOf(basketScreen).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.vehicleMakeEditText)).setText("Volvo");
        ((EditText) screen.findViewById(R.id.vehicleModelEditText)).setText("V70");
        // The fourth swatch, red, is tapped.
        OrderingScreens.tap((RecyclerView) screen.findViewById(R.id.vehicleColorRecyclerView), 3);
        screen.findViewById(R.id.continueTextView).performClick();
        // The next screen opens only once the basket updates finish, so the fields read below are
        // already stored.
        OrderingScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(PaymentOptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONArray fields = OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null).getJSONArray("customfields");
        // The custom fields come back in the order make, model, colour, at indices 0, 1 and 2.
        assertEquals("Volvo", fields.getJSONObject(0).getString("value"));
        assertEquals("V70", fields.getJSONObject(1).getString("value"));
        assertEquals("Red", fields.getJSONObject(2).getString("value"));
    }
}
