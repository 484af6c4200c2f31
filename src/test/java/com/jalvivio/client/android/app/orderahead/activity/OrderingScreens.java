package com.jalvivio.client.android.app.orderahead.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.Address;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.LoginActivity;
import com.jalvivio.client.android.app.activity.SignUpActivity;
import com.jalvivio.client.android.app.activity.Welcome;
import com.jalvivio.client.android.app.orderahead.adapter.HomeContentGridAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * What the ordering screen tests share: the stand-in's ordering API called directly (to set up a
 * basket as the earlier screens would, and to read back what the server holds), the preferences
 * the screens read, and waiting on the main looper for Volley answers.
 */
public final class OrderingScreens {
    static final String API = StandInServer.BASE + "/ordering/v1.1";

    private OrderingScreens() {
    }

    static void startServer() throws Exception {
        StandInServer.start();
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
    }

    /** The loyalty stand-in's seeded member signed in by typing on the sign-in screen; returns the ordering token the app saved. */
    static String signIn() throws Exception {
        return signIn("member@example.com");
    }

    /** A new member (enrolled at the loyalty stand-in) signed in by typing; its own orders and faves start empty. */
    static String signInAsNew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserFields user = new UserFields();
        user.setUsername(UUID.randomUUID() + "@example.com");
        user.setEmail(user.getUsername());
        user.setPassword("secret1");
        user.setFirstName("Alex");
        user.setLastName("Doe");
        AppUtil.makeJalvivioAPI(app).createAndRegister(app, user, new AccountFields(), null, app.getResources().getStringArray(R.array.card_template_code)[0]);
        return signIn(user.getUsername());
    }

    private static String signIn(String username) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FacebookSdk.sdkInitialize(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("ProviderToken").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.txtLogin).performClick();
        waitFor(() -> !Utils.getAuthToken(app).isEmpty());
        // With the token saved the sign-in leaves for the dashboard; the screens under test start their own.
        shadowOf(login).clearNextStartedActivities();
        return Utils.getAuthToken(app);
    }

    /**
     * A new member joins by typing on the sign-up pages (names, e-mail, password; postal code; no plastic card;
     * Register), is welcomed, and taps on to the dashboard; returns that dashboard.
     */
    static HomeActivity join(String firstName, String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FacebookSdk.sdkInitialize(app);
        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(app); // a fresh start: nobody signed in on this device
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        waitFor(() -> ((ListView) signUp.findViewById(R.id.perks)).getCount() > 0); // the enrolment config
        ((EditText) signUp.findViewById(R.id.firstName)).setText(firstName);
        ((EditText) signUp.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText("secret1");
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText("secret1");
        for (int page = 1; page <= 2; page++) {
            shadowOf(Looper.getMainLooper()).idle();
            View next = signUp.findViewById(R.id.nextTextView);
            (next.isShown() ? next : signUp.findViewById(R.id.nextTextView_new)).performClick();
            if (page == 1) {
                ((EditText) signUp.findViewById(R.id.postalCode)).setText("10001");
            }
        }
        signUp.findViewById(R.id.skip).performClick();
        signUp.findViewById(R.id.registerTextView).performClick();
        Welcome welcome = Robolectric.buildActivity(Welcome.class, StoreLocatorOrderTest.started(signUp, Welcome.class)).setup().get();
        // The welcome fetches the member's details while it shows.
        waitFor(() -> firstName.equals(AppUtil.getStringToPrefs(app, "userFirstName")));
        welcome.findViewById(R.id.welcome_button_next).performClick();
        Intent landing = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, landing.setClass(app, HomeActivity.class)).setup().get();
    }

    static PreferencesManager preferences() {
        return new PreferencesManager(RuntimeEnvironment.getApplication());
    }

    static JSONObject call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + path + (path.contains("?") ? "&" : "?") + "key=test").openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
    }

    /**
     * A basket at the stand-in's first restaurant holding the given products (one each), made for
     * the member whose ordering token is saved (if any), and saved as the current basket the way
     * the menu screens save it.
     */
    static JSONObject basketWith(long... productIds) throws Exception {
        JSONObject basket = call("POST", "/baskets/create", new JSONObject().put("vendorid", "1001")
                .put("authtoken", Utils.getAuthToken(RuntimeEnvironment.getApplication())));
        for (long productId : productIds) {
            basket = call("POST", "/baskets/" + basket.getString("id") + "/products",
                    new JSONObject().put("productid", productId).put("quantity", 1).put("options", productId == 100101 ? "100121" : ""));
        }
        preferences().setStringValue("BasketID", basket.getString("id"));
        preferences().setStringValue("StoreId", "1001");
        Utils.saveBasketProductListCount(RuntimeEnvironment.getApplication(), productIds.length);
        // The store screens keep the chosen restaurant.
        Utils.saveRestaurantObject(call("GET", "/restaurants/1001", null).toString());
        return basket;
    }

    static Store store() {
        Store store = new Store();
        store.setCode("1001");
        store.setName("Jalvivio Downtown");
        store.setLatitude(40.7128);
        store.setLongitude(-74.0060);
        Address address = new Address();
        address.setAddress1("1001 Main St");
        address.setCity("New York");
        address.setPostalCode("10001");
        address.setCountry("US");
        address.setPhone("555-01001");
        store.setAddress(address);
        return store;
    }

    /**
     * From the dashboard as a user walks it: the Order tile, the locator's postal-code search, the store with the
     * given code, the menu's Drinks and their first item (Soda); returns the item screen (the menu has saved the store).
     */
    public static AddItemQuantityActivity itemAt(HomeActivity home, String storeCode) throws Exception {
        RecyclerView tiles = (RecyclerView) home.findViewById(R.id.homeContentRecyclerView);
        waitFor(() -> tiles.getAdapter() != null);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        // The tiles ignore taps within a second of showing (by the wall clock).
        Thread.sleep(1000);
        HomeContentGridAdapter.GetInstance().getViewHolder(home.contentInfos.get(0)).getOptionsLayout().performClick();
        NewOrderActivity.storeLocalResponseList.clear();
        NewOrderActivity locator = Robolectric.buildActivity(NewOrderActivity.class, StoreLocatorOrderTest.started(home, NewOrderActivity.class)).setup().get();
        RecyclerView stores = StoreLocatorOrderTest.search(locator, "10001", "1003");
        // The rows ignore taps within 2 s of the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StoreLocatorOrderTest.row(locator, stores, storeCode).findViewById(R.id.contentLayout).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, StoreLocatorOrderTest.started(locator, MenuActivity.class)).setup().get();
        RecyclerView categories = (RecyclerView) menu.findViewById(R.id.detailRecyclerView);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        categories.measure(0, 0);
        categories.layout(0, 0, 1080, 1920);
        categories.getChildAt(1).findViewById(R.id.contentLayout).performClick();
        MenuItemsActivity products = Robolectric.buildActivity(MenuItemsActivity.class, StoreLocatorOrderTest.started(menu, MenuItemsActivity.class)).setup().get();
        tap((RecyclerView) products.findViewById(R.id.itemsRecyclerView), 0);
        return Robolectric.buildActivity(AddItemQuantityActivity.class, StoreLocatorOrderTest.started(products, AddItemQuantityActivity.class)).setup().get();
    }

    /** Taps the row at the position of a list whose rows answer touches (RecyclerTouchListener). */
    static void tap(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs the main looper until the condition holds (Volley and AsyncTask answers arrive there),
     * at most ~30 s.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item screen for Classic Burger at store 1001, as the product list opens it, its option groups loaded. */
    static AddItemQuantityActivity openBurger() throws Exception {
        PreferencesManager preferences = preferences();
        preferences.setStringValue("BasketID", "");
        Utils.saveRestaurantObject(call("GET", "/restaurants/1001", null).toString());
        // What the product list saves when a product is tapped.
        preferences.setStringValue("productid", "100101");
        preferences.setStringValue("SelectedItem", call("GET", "/products/100101/modifiers", null).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddItemQuantityActivity.class);
        intent.putExtra("MenuName", "Classic Burger");
        intent.putExtra("MenuDescription", "Beef patty on a toasted bun");
        intent.putExtra(AddItemQuantityActivity.STORE_ARG, store());
        intent.putExtra("itemprice", "8.50");
        intent.putExtra("itemcalories", "250");
        final AddItemQuantityActivity screen = Robolectric.buildActivity(AddItemQuantityActivity.class, intent).setup().get();
        // The saved item's option groups are read on a pool thread.
        ExpandableListView options = (ExpandableListView) screen.findViewById(R.id.itemQuantityRecyclerView);
        waitFor(() -> options.getExpandableListAdapter().getGroupCount() > 0);
        return screen;
    }
}
