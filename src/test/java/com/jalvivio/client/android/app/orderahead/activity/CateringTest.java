package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.model.SaveMmBasket;
import com.jalvivio.client.android.app.orderahead.api.model.StoreResponseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * Catering at a Monkey Media store, from the screens the store locator opens for it: the details
 * (date, time, guests) lead to the catering menu, and an item with its extras creates the catering
 * order on the server with those details.
 */
@RunWith(RobolectricTestRunner.class)
public class CateringTest {
    private static final String MONKEY_MEDIA = StandInServer.BASE + "/ordering/monkeymedia/";

    private static JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(MONKEY_MEDIA + path).openStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next());
        }
    }

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        // What the store locator keeps for a catering-only store: the access token and the
        // store's answer in the Monkey Media slot.
        JSONObject token = get("monkeytoken?client_id=app&client_secret=secret");
        Utils.saveMMAccessToken(token.toString());
        JSONObject store = get("stores/EXT1001?access_token=" + token.getString("access_token"));
        JSONArray answers = new JSONArray().put(NewOrderActivity.MM_RESTAURANT_OBJECT,
                new JSONObject().put("restaurants", new JSONArray().put(store)).put("apiProviderType", "MM"));
        NewOrderActivity.storeLocalResponseList.clear();
        NewOrderActivity.storeLocalResponseList.add(new StoreResponseDatabase("1001", true, answers));
    }

    private static CateringDetailsScreenActivity details() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CateringDetailsScreenActivity.class);
        intent.putExtra("storeId", "mm-store-1");
        intent.putExtra("store", OrderingScreens.store());
        return Robolectric.buildActivity(CateringDetailsScreenActivity.class, intent).setup().get();
    }

    @Test
    public void theDetailsLeadToTheCateringMenu() throws Exception {
        CateringDetailsScreenActivity screen = details();
        ((EditText) screen.findViewById(R.id.deliverydate)).setText("12-20-2026");
        ((EditText) screen.findViewById(R.id.pickupTime)).setText("11:00 AM-11:30 AM");
        ((EditText) screen.findViewById(R.id.numberofGuest)).setText("10");
        screen.findViewById(R.id.catering_details_continue_button).performClick();

        Intent menu = shadowOf(screen).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        SaveMmBasket saved = com.jalvivio.client.android.app.orderahead.helper.Utils.retriveMmAddress();
        assertEquals("10", saved.getNoOfGuest());
        assertEquals("PickUp", saved.getDistributionType());
        assertEquals("Catering", OrderingScreens.preferences().getStringValue("selected_order_service_type"));
    }
}
