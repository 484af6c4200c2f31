package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetro.sdk.CSSite;
import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.LocationService;
import com.elvetro.sdk.credentialprovider.TokenElvetroCredentialProvider;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.google.android.gms.location.LocationResult;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.ArrivalHandler;

/**
 * A signed-in member's curbside order at Midtown, from the dashboard's Order tile through the
 * locator, menu, basket and vehicle screens to Place Order, puts the vehicle on the server's basket
 * and opens an arrival trip that the arrival backend holds with the member's name and email; driving
 * to Midtown, the member is told of the approach and the arrival, which completes the trip.
 * A member who joined on the sign-up pages gets a trip with the name and email they typed.
 * Once an arrival trip has started for an order, the SDK's approach and arrival events reach the
 * user as notifications, and arriving asks the SDK to complete the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrivalNoticesTest {

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        Context app = RuntimeEnvironment.getApplication();
        CSUserSession.init(app, new TokenElvetroCredentialProvider(app.getString(R.string.olo_elvetro_usage_token)));
    }

    /** The next screen of the given class the screen starts, built and shown. */
    private static <T extends Activity> T next(Activity screen, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, StoreLocatorOrderTest.started(screen, type)).setup().get();
    }

    @Test
    public void aCurbsideOrderCarriesTheVehicleAndOpensATripWithTheMembersNameAndEmail() throws Exception {
        OrderingScreens.signIn();
        // The dashboard the sign-in opens greets the member; its Order tile opens the locator.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView header = (TextView) home.findViewById(R.id.card_number_txt);
        OrderingScreens.waitFor(() -> "Sam".contentEquals(header.getText()));
        JsonObject member = curbsideOrder(home);
        assertEquals("Sam Member", member.get("full_name").getAsString());
        assertEquals("member@example.com", member.get("email_address").getAsString());

        // Driving to Midtown: the SDK's location reports are answered approaching, then arrived; the
        // member is told each, and arriving completes the trip.
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        drive(home, 40.7700, 1000);
        OrderingScreens.waitFor(() -> shadowOf(manager).size() == 1);
        drive(home, 40.7550, 200000);
        OrderingScreens.waitFor(() -> ArrivalHandler.openTrips("a1b2c3d4e5f60708").isEmpty());
        assertTrue(ArrivalHandler.openTrips("a1b2c3d4e5f60708").isEmpty());
        List<Notification> notices = shadowOf(manager).getAllNotifications();
        assertEquals("Approach", shadowOf(notices.get(0)).getContentTitle().toString());
        assertEquals("Arrive", shadowOf(notices.get(1)).getContentTitle().toString());
    }

    /** A fused-location result at the given latitude on Midtown's meridian, delivered to the SDK as Play services does. */
    private static void drive(Context context, double latitude, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(-73.9840);
        location.setTime(time);
        Intent intent = new Intent(context, LocationService.class).putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(location)));
        Robolectric.buildIntentService(LocationService.class, intent).create().handleIntent();
    }

    @Test
    public void aMemberWhoJoinedOnTheSignUpPagesGetsATripWithTheirNameAndEmail() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        JsonObject member = curbsideOrder(OrderingScreens.join("Robin", email));
        assertEquals("Robin Lee", member.get("full_name").getAsString());
        assertEquals(email, member.get("email_address").getAsString());
    }

    /**
     * From the dashboard's Order tile a curbside order at Midtown (vehicle, pay in store, phone) is placed; returns the
     * user info of the arrival trip the arrival backend holds for it.
     */
    private static JsonObject curbsideOrder(HomeActivity home) throws Exception {
        AddItemQuantityActivity item = OrderingScreens.itemAt(home, "1002");
        item.findViewById(R.id.buyNowButtonTextView).performClick();
        BasketActivity basket = next(item, BasketActivity.class);
        OrderingScreens.waitFor(() -> basket.basket != null);
        String basketId = OrderingScreens.preferences().getStringValue("BasketID");
        basket.findViewById(R.id.checkoutButton).performClick();
        MayWeSuggestActivity suggestions = next(basket, MayWeSuggestActivity.class);
        suggestions.findViewById(R.id.skipButtonTextView).performClick();

        VehicleInfoActivity vehicle = next(suggestions, VehicleInfoActivity.class);
        ((EditText) vehicle.findViewById(R.id.vehicleMakeEditText)).setText("Volvo");
        ((EditText) vehicle.findViewById(R.id.vehicleModelEditText)).setText("V70");
        OrderingScreens.tap((RecyclerView) vehicle.findViewById(R.id.vehicleColorRecyclerView), 3);
        vehicle.findViewById(R.id.continueTextView).performClick();
        PaymentOptionActivity payment = next(vehicle, PaymentOptionActivity.class);
        JSONArray fields = OrderingScreens.call("GET", "/baskets/" + basketId, null).getJSONArray("customfields");
        assertEquals("Volvo", fields.getJSONObject(0).getString("value"));
        assertEquals("V70", fields.getJSONObject(1).getString("value"));
        assertEquals("Red", fields.getJSONObject(2).getString("value"));

        // Paid in store; the store asks for a phone number.
        RecyclerView options = (RecyclerView) payment.findViewById(R.id.paymentOptionRecyclerView);
        OrderingScreens.waitFor(() -> options.getAdapter().getItemCount() > 1);
        OrderingScreens.tap(options, 2);
        PhoneNumberActivity phone = next(payment, PhoneNumberActivity.class);
        ((EditText) phone.findViewById(R.id.phoneNumberEditText)).setText("(555) 010-0177");
        phone.findViewById(R.id.continueTextView).performClick();
        // Location on and allowed, as the order screen asks of a curbside order, and the
        // device's id, which the SDK registers as the tracking id (Robolectric has none).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String device = "a1b2c3d4e5f60708";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        PlaceOrderActivity order = next(phone, PlaceOrderActivity.class);
        OrderingScreens.waitFor(() -> !((TextView) order.findViewById(R.id.estimateTotalValueTextView)).getText().toString().isEmpty());
        order.findViewById(R.id.placeOrderTextView).performClick();
        Intent placed = StoreLocatorOrderTest.started(order, OrderPlacedActivity.class);

        String orderId = String.valueOf(((SubmitOrder) placed.getSerializableExtra(OrderPlacedActivity.SUBMIT_ORDER_ARG)).getOloId());
        // The trip to Midtown's site for the order, held by the arrival backend.
        OrderingScreens.waitFor(() -> ArrivalHandler.openTrips(device).contains("standin_1002/" + orderId));
        assertTrue(ArrivalHandler.openTrips(device).contains("standin_1002/" + orderId));
        // The SDK has the trip's tracking info back (its answer is handled before the next screen or test).
        OrderingScreens.waitFor(() -> CSUserSession.getInstance().isTracking());
        return ArrivalHandler.user(device).userInfo.getAsJsonObject();
    }

    @Test
    public void approachAndArrivalAreNotified() throws Exception {
        OrderingScreens.basketWith(100102);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class);
        intent.putExtra(PlaceOrderActivity.STORE_ARG, OrderingScreens.store());
        PlaceOrderActivity screen = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
        // What a started trip subscribes.
        PlaceOrderActivity.PlaceOrderArrivalHelper(screen);

        CSUserSession.getInstance().getEventBus().sendNext(new Event<>(Path.USER, Type.APPROACHING_SITE, Status.TRUE, new CSSite("JALVIVIO_1001")));
        CSUserSession.getInstance().getEventBus().sendNext(new Event<>(Path.USER, Type.ARRIVED_AT_SITE, Status.TRUE, new CSSite("JALVIVIO_1001")));
        OrderingScreens.waitFor(() -> true);

        List<Notification> notices = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, notices.size());
        assertEquals("Approach", shadowOf(notices.get(0)).getContentTitle().toString());
        assertEquals("Arrive", shadowOf(notices.get(1)).getContentTitle().toString());
        assertNotNull(screen.tripSubscription);
    }
}
