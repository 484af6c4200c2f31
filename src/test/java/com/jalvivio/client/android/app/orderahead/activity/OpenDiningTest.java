/*
 * Tests the order-type screen that the drawer opens, against the local test server's ordering
 * endpoint. Each test first gets a fresh account and access token, which the screen reads from the
 * preferences. Pick-up, a new delivery address, a missing zip code, and editing and deleting a
 * saved address are each driven through the UI. Each outcome is then checked in the preferences
 * and in the account's addresses, read back over HTTP. The last test carries a chosen order type
 * through the store locator and checks the order opened at the service.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.UUID;

import standin.StandInServer;

/**
 * The Open Dining order type screen as the drawer opens it for a signed-in member: pick-up or a
 * delivery address chooses the order type for the store locator, and the member's saved
 * addresses at Open Dining are added, edited and deleted there.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDiningTest {
    /**
     * The base URL of the ordering service; every direct request in these tests is built on it.
     */
    private static final String OPEN_DINING = StandInServer.BASE + "/ordering/opendining/v1";

    private Application app;
    private String token;

    /** A form POST or a DELETE to the Open Dining stand-in, as the app sends them. */
    private static JSONObject openDining(String method, String path, String form) throws Exception {
        // With a null form no body is written, so the same helper also serves GET requests.
        HttpURLConnection connection = (HttpURLConnection) new URL(OPEN_DINING + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status codes of 400 and above the error stream is read, so a refused request still
        // returns its JSON body instead of throwing an IOException.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The "\A" delimiter makes the whole response a single token; an empty body would make
        // next() throw NoSuchElementException.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next());
        }
    }

    private JSONArray addresses() throws Exception {
        // The account is looked up by the same static email the screen uses, so this list is the
        // server-side state the tests compare against.
        return openDining("GET", "/account/" + HomeActivity.email + "?access_token=" + token, null).getJSONArray("addresses");
    }

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        app = RuntimeEnvironment.getApplication();
        // The member's Open Dining account and token, as its sign-in keeps them.
        HomeActivity.email = "od-" + UUID.randomUUID() + "@example.com";
        // The account must exist before the token request on the next line, because the token is
        // issued for this email and password. The random email gives each test an empty address
        // list, which the zero and one address counts depend on.
        openDining("POST", "/account/create", "email=" + HomeActivity.email + "&password=secret1");
        token = openDining("POST", "/tokens", "email=" + HomeActivity.email + "&password=secret1&client_id=app").getString("access_token");
        OrderingScreens.preferences().setStringValue("saveODAccessToken", token);
    }

    private ODOrderTypeActivity open() throws Exception {
        Intent intent = new Intent(app.getPackageName() + ".ODOrderTypeActivity");
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ODOrderTypeActivity screen = Robolectric.buildActivity(ODOrderTypeActivity.class, intent).setup().get();
        // Returns only after the initial load, so the tests can read the lists straight away.
        idle(screen);
        return screen;
    }

    /** Waits until the screen's loading dialog is gone: the server has answered. */
    private static void idle(ODOrderTypeActivity screen) throws Exception {
        // Either dialog may still be null before it is first shown; the wait ends only when
        // neither one is showing.
        OrderingScreens.waitFor(() -> !(screen.validSelectionDialog != null && screen.validSelectionDialog.isShowing())
                && !(screen.progressDialog != null && screen.progressDialog.isShowing()));
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    public void pickUpChoosesTakeout() throws Exception {
        ODOrderTypeActivity screen = open();
        // Taps the order-type button on the first row, which leads to the takeout type.
        row((RecyclerView) screen.findViewById(R.id.recyclerViewOrderType), 0).findViewById(R.id.curved_ordertype_btn).performClick();

        StoreLocatorOrderTest.started(screen, NewOrderActivity.class);
        assertEquals("takeout", OrderingScreens.preferences().getStringValue("ODOrderType"));
    }

    @Test
    public void aNewAddressIsSavedAndChoosesDelivery() throws Exception {
        ODOrderTypeActivity screen = open();
        // Continue is pressed twice: once before the address fields are filled, and once after to
        // submit them.
        screen.findViewById(R.id.btnContinue).performClick();
        ((EditText) screen.findViewById(R.id.address)).setText("12 Elm St");
        ((EditText) screen.findViewById(R.id.zipcode)).setText("10001");
        screen.findViewById(R.id.btnContinue).performClick();

        StoreLocatorOrderTest.started(screen, NewOrderActivity.class);
        assertEquals("delivery", OrderingScreens.preferences().getStringValue("ODOrderType"));
        // The new address is checked both in the locally saved delivery list and on the server.
        assertEquals("12 Elm St", OrderingScreens.preferences().getListValueOD("DeliveryAddress").get(0).getAddress());
        assertEquals("12 Elm St", addresses().getJSONObject(0).getString("address"));
    }

    @Test
    public void anAddressWithoutItsZipCodeIsRefused() throws Exception {
        ODOrderTypeActivity screen = open();
        screen.findViewById(R.id.btnContinue).performClick();
        ((EditText) screen.findViewById(R.id.address)).setText("12 Elm St");
        screen.findViewById(R.id.btnContinue).performClick();
        idle(screen);

        assertEquals("Please enter the zip code", ((TextView) screen.findViewById(R.id.tvZipcodeError)).getText().toString());
        // No address reached the server, so the zip code check refuses the form before anything is
        // sent.
        assertEquals(0, addresses().length());
    }

    @Test
    public void savedAddressesAreEditedAndDeleted() throws Exception {
        // Seeds one saved address through the service itself before the screen opens, so the first
        // load lists it; "+" encodes a space in the form body.
        openDining("POST", "/account/addresses?access_token=" + token, "address=1+Old+Rd&zip=10001");
        ODOrderTypeActivity screen = open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerViewDeliveryAddress);
        assertEquals(1, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.edit).performClick();
        OrderingScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.editaddress) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editaddress)).setText("2 New Rd");
        dialog.findViewById(R.id.confirm_yes_btn).performClick();
        // The edit replaces the address (the old one is deleted, then the edited one added) and
        // the list is reloaded.
        OrderingScreens.waitFor(() -> row(list, 0) != null && ((TextView) row(list, 0).findViewById(R.id.tvAddress)).getText().toString().equals("2 New Rd"));
        assertEquals(1, addresses().length());
        assertEquals("2 New Rd", addresses().getJSONObject(0).getString("address"));

        row(list, 0).findViewById(R.id.delete).performClick();
        // The edit dialog also has a confirm_yes_btn, so the wait requires a different dialog to
        // make sure the button pressed belongs to the delete confirmation.
        OrderingScreens.waitFor(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes_btn).performClick();
        // The "no address" view only shows once the list has been reloaded empty.
        OrderingScreens.waitFor(() -> screen.findViewById(R.id.tvNoAddress).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoAddress).getVisibility());
        assertEquals(0, addresses().length());
    }

    @Test
    public void theChosenOrderTypeStartsTheOpenDiningOrderAtTheStore() throws Exception {
        OrderingScreens.preferences().setStringValue("ODOrderType", "delivery");
        AppUtil.saveBoolToPrefs(app, "isguest", true);
        // The Open Dining restaurant, as the dashboard reads it from the settings.
        HomeActivity.resturantID = app.getString(R.string.open_dining_restaurant_id);
        NewOrderActivity locator = StoreLocatorOrderTest.open();
        // The shipped settings run the plain ordering and catering back ends; Open Dining, which
        // excludes catering, is switched on as its setting would.
        locator.openDiningEnabled = true;
        // The other back-end flag is private, so reflection turns it off; getDeclaredField throws
        // NoSuchFieldException if the field is renamed.
        Field monkeyMedia = NewOrderActivity.class.getDeclaredField("monkeyMediaEnabled");
        monkeyMedia.setAccessible(true);
        monkeyMedia.setBoolean(locator, false);
        RecyclerView stores = StoreLocatorOrderTest.search(locator, "10001", "1003");
        // Moves the main looper's clock two seconds forward so the row accepts the tap that
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StoreLocatorOrderTest.row(locator, stores, "1001").findViewById(R.id.contentLayout).performClick();

        assertEquals("1001", StoreLocatorOrderTest.started(locator, MenuActivity.class).getStringExtra("storeId"));
        // The basket id saved in the preferences names the order at the service, so fetching it
        // shows which order type the locator sent.
        JSONObject order = openDining("GET", "/orders/" + OrderingScreens.preferences().getStringValue("BasketID"), null);
        assertEquals("delivery", order.getString("type"));
    }
}
