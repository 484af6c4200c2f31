package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Ordering from a store: its menu as the locator opens it lists the server's categories, a
 * category opens its products, and the item screen as the product list opens it puts the item in
 * a new basket on the server and shows the basket.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAndItemTest {

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
    }

    @Test
    public void theMenuListsTheStoresCategoriesAndTheirProducts() throws Exception {
        // The menu as the locator opens it: the store picked there, looked up at the back ends.
        OrderingScreens.signIn();
        NewOrderActivity.storeLocalResponseList.clear();
        NewOrderActivity locator = StoreLocatorOrderTest.open();
        RecyclerView stores = StoreLocatorOrderTest.search(locator, "10001", "1003");
        // The rows ignore taps within 2 s of the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StoreLocatorOrderTest.row(locator, stores, "1001").findViewById(R.id.contentLayout).performClick();
        MenuActivity screen = Robolectric.buildActivity(MenuActivity.class, StoreLocatorOrderTest.started(locator, MenuActivity.class)).setup().get();
        final RecyclerView categories = (RecyclerView) screen.findViewById(R.id.detailRecyclerView);
        OrderingScreens.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        assertEquals(3, categories.getAdapter().getItemCount());
        // The store card offers the store's info in words.
        assertEquals("Store info", ((TextView) ((ViewGroup) screen.findViewById(R.id.detailActionCardView)).getChildAt(0)).getText().toString());

        // A category opens its products.
        categories.measure(0, 0);
        categories.layout(0, 0, 1080, 1920);
        categories.getChildAt(1).findViewById(R.id.contentLayout).performClick();
        Intent products = shadowOf(screen).getNextStartedActivity();
        assertEquals(MenuItemsActivity.class.getName(), products.getComponent().getClassName());
        MenuItemsActivity productScreen = Robolectric.buildActivity(MenuItemsActivity.class, products).setup().get();
        RecyclerView list = (RecyclerView) productScreen.findViewById(R.id.itemsRecyclerView);
        // Drinks: Soda and Lemonade.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void theMenuOpenedForAStoreNotLookedUpThisRunStillListsItsCategories() throws Exception {
        // With no store's order types held (as after a restart), the menu fetches the store's own.
        NewOrderActivity.storeLocalResponseList.clear();
        Utils.saveRestaurantObject(OrderingScreens.call("GET", "/restaurants/1001", null).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class);
        intent.putExtra("storeId", "1001");
        intent.putExtra("store", OrderingScreens.store());
        MenuActivity screen = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        final RecyclerView categories = (RecyclerView) screen.findViewById(R.id.detailRecyclerView);
        OrderingScreens.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        assertEquals(3, categories.getAdapter().getItemCount());
    }

    @Test
    public void buyingAnItemPutsItInANewBasket() throws Exception {
        PreferencesManager preferences = OrderingScreens.preferences();
        preferences.setStringValue("BasketID", "");
        preferences.setStringValue("StoreId", "1001");
        Utils.saveRestaurantObject(OrderingScreens.call("GET", "/restaurants/1001", null).toString());
        // What the product list saves when a product is tapped.
        preferences.setStringValue("productid", "100103");
        preferences.setStringValue("SelectedItem", OrderingScreens.call("GET", "/products/100103/modifiers", null).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddItemQuantityActivity.class);
        intent.putExtra("MenuName", "Lemonade");
        intent.putExtra("MenuDescription", "Fresh squeezed");
        intent.putExtra(AddItemQuantityActivity.STORE_ARG, OrderingScreens.store());
        intent.putExtra("itemprice", "2.49");
        intent.putExtra("itemcalories", "250");
        final AddItemQuantityActivity screen = Robolectric.buildActivity(AddItemQuantityActivity.class, intent).setup().get();
        // The plus control shows its image and raises the quantity beside it.
        ImageView plus = (ImageView) screen.findViewById(R.id.plusButtonImageView);
        assertNotNull(plus.getDrawable());
        plus.performClick();
        assertEquals("2", ((TextView) screen.findViewById(R.id.quantityValueTextView)).getText().toString());

        screen.findViewById(R.id.buyNowButtonTextView).performClick();
        OrderingScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(BasketActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject held = OrderingScreens.call("GET", "/baskets/" + preferences.getStringValue("BasketID"), null);
        assertEquals("Lemonade", held.getJSONArray("products").getJSONObject(0).getString("name"));
        assertEquals(2, held.getJSONArray("products").getJSONObject(0).getInt("quantity"));
    }
}
