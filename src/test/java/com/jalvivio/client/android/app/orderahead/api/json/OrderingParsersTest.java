/*
 * Checks the JSON parsers that feed the ordering screens, building each input in place from
 * org.json objects with no network involved. The current back end is global state held by
 * ApiProvider. Tests whose keys belong to one back end set that back end right before parsing. The
 * @Before method puts OlO back between tests. Several back ends can appear in one test, so each
 * switch affects only the parse calls that follow it. The saved-address test also goes through
 * PreferencesManager, which needs the Robolectric application.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Category;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.Modifiers;
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.json.DeliveryAddressJSON;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The parser branches the ordering screens rest on: per back end key sets, image choice by
 * service type, Open Dining sizes, the store answers that give the order types.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderingParsersTest {

    /** Screens of earlier tests leave the back end they last used as the current one. */
    @Before
    public void resetProvider() {
        // OlO is the baseline for tests that set no provider themselves, such as the category
        // image, order type and coupon tests, so they parse with the same key set whatever order
        // JUnit runs the methods in.
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
    }

    @Test
    public void basketLineReadsEachBackEndsKeys() throws Exception {
        // OlO keys: id, name, quantity and totalcost, with the modifier picks under choices and
        // their quantity sent as a string.
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
        BasketProduct olo = BasketProductJSON.fromJSON(new JSONObject().put("id", 7).put("name", "Burger").put("quantity", 2)
                .put("totalcost", "17.00").put("choices", new JSONArray().put(new JSONObject().put("name", "Fries").put("quantity", "1"))));
        assertEquals("Fries", olo.getChoices().get(0).getName());
        assertEquals("17.00", olo.getTotalCost());

        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
        // MM uses itemId, itemName and itemPrice and lists the picked items under items. The test
        // expects itemName to become the line's name and each entry of items to become a choice.
        BasketProduct mm = BasketProductJSON.fromJSON(new JSONObject().put("itemId", 9).put("itemName", "Box").put("quantity", 3)
                .put("itemPrice", "59.99").put("items", new JSONArray().put(new JSONObject().put("itemName", "Cookies"))));
        assertEquals("Box", mm.getName());
        assertEquals("Cookies", mm.getChoices().get(0).getName());

        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        // For OPENDINING the id is a string ("i12") and total_price is a number. notes is expected
        // back as the special instructions, and an empty options array must still parse.
        BasketProduct od = BasketProductJSON.fromJSON(new JSONObject().put("id", "i12").put("name", "Pizza").put("total_price", 28.0)
                .put("notes", "well done").put("options", new JSONArray()));
        assertEquals("i12", od.getItemId());
        assertEquals("well done", od.getSpecialInstructions());
    }

    @Test
    public void aCateringBasketKeepsItsDeliveryCoordinates() throws Exception {
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
        // Both coordinates must come back within 0.00001 degrees, with the negative longitude
        // keeping its sign.
        CreateBasket basket = CreateBasketJSON.fromJSON(new JSONObject().put("orderId", "o1").put("latitude", 40.7128).put("longitude", -74.006));
        assertEquals(40.7128, basket.getLatitude(), 0.00001);
        assertEquals(-74.006, basket.getLongitude(), 0.00001);
    }

    @Test
    public void aCateringMenuHoldsTheCategoriesOfEveryMenuInTheAnswer() throws Exception {
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
        // Two active menus with one online category each. The parser must collect the categories
        // of both menus, not only the first.
        JSONObject answer = new JSONObject().put("menus", new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "Lunch").put("isActive", true).put("categories", new JSONArray()
                        .put(new JSONObject().put("id", 10).put("name", "Boxed Lunches").put("availableOnline", true))))
                .put(new JSONObject().put("id", 2).put("name", "Breakfast").put("isActive", true).put("categories", new JSONArray()
                        .put(new JSONObject().put("id", 20).put("name", "Pastries").put("availableOnline", true)))));
        List<Category> categories = MenuJSON.fromJSON(answer, "mobile-app").getCategories();
        // Categories keep answer order: the first menu's category comes first, then the second's,
        // giving 2 in all.
        assertEquals(2, categories.size());
        assertEquals("Boxed Lunches", categories.get(0).getName());
        assertEquals("Pastries", categories.get(1).getName());
    }

    @Test
    public void categoryImageIsTheServiceTypesElseTheLast() throws Exception {
        // Two images, tagged mobile-app and web, with web last in the array.
        JSONObject json = new JSONObject().put("id", 1).put("name", "Burgers").put("products", new JSONArray())
                .put("images", new JSONArray().put(new JSONObject().put("groupname", "mobile-app").put("filename", "app.png"))
                        .put(new JSONObject().put("groupname", "web").put("filename", "web.png")));
        assertEquals("app.png", CategoryJSON.fromJSON(json, "mobile-app").getImageUrl());
        // kiosk matches neither groupname, so the parser falls back to the last image in the
        // array, web.png.
        assertEquals("web.png", CategoryJSON.fromJSON(json, "kiosk").getImageUrl());
    }

    @Test
    public void openDiningSizesBecomeTheFirstMandatoryGroupOnlyWhenThereAreSeveral() throws Exception {
        // Under OPENDINING the sizes are read from the prices array, not from option_groups.
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        JSONArray groups = new JSONArray().put(new JSONObject().put("id", 3).put("name", "Toppings")
                .put("options", new JSONArray().put(new JSONObject().put("id", 31).put("name", "Olives").put("price", 1.0))));
        JSONObject item = new JSONObject().put("id", "m1").put("option_groups", groups)
                .put("prices", new JSONArray().put(new JSONObject().put("name", "Small").put("price", 10))
                        .put(new JSONObject().put("name", "Large").put("price", 14)));
        Modifiers sized = ModifiersJSON.fromJSON(item);
        // With two prices the parser puts a size group ahead of Toppings, so 1 parsed group plus 1
        // size group gives 2. The size group is index 0 and mandatory, and its options follow the
        // prices order, so Large is option 1.
        assertEquals(2, sized.getOptionGroup().size());
        assertTrue(sized.getOptionGroup().get(0).isMandatory());
        assertEquals("Large", sized.getOptionGroup().get(0).getOptions().get(1).getName());

        // The same object is reused with a single price. One size leaves nothing to choose, so no
        // size group is added and Toppings stays at index 0.
        item.put("prices", new JSONArray().put(new JSONObject().put("name", "Regular").put("price", 7)));
        assertEquals("Toppings", ModifiersJSON.fromJSON(item).getOptionGroup().get(0).getDescription());
    }

    @Test
    public void orderTypesComeFromEachStoredStoreAnswer() throws Exception {
        // An OlO answer is a single store object. The test expects it to yield a Takeout type
        // tagged with its provider name.
        JSONObject olo = new JSONObject().put("id", 1001).put("name", "Downtown").put("apiProviderType", "OlO");
        JSONObject mmStore = new JSONObject().put("id", "s1").put("serviceChannels", new JSONArray().put(new JSONObject()
                .put("serviceChannelId", "1").put("serviceChannelName", "Catering").put("distributionTypes", new JSONArray())));
        // An MM answer wraps its stores under restaurants, and each service channel's name becomes
        // one order type.
        JSONArray answers = new JSONArray().put(olo).put(new JSONObject().put("apiProviderType", "MM")
                .put("restaurants", new JSONArray().put(mmStore)));
        // Types come out in the order of the stored answers: the OlO store first, then the MM
        // channel.
        List<OrderServiceType> types = OrderServiceSelectionJSON.fromType(answers);
        assertEquals("Takeout", types.get(0).getOrderServiceType());
        assertEquals("OlO", types.get(0).getApiProvider());
        assertEquals("Catering", types.get(1).getOrderServiceType());

        // JSONArray.put(1, value) pads index 0 with a null entry, so this array is [null, MM
        // answer]. The parser is expected to pass over the empty slot and return only the Catering
        // type.
        assertEquals(1, OrderServiceSelectionJSON.fromType(new JSONArray().put(1, answers.get(1))).size());
    }

    @Test
    public void savedAddressesAbsentListIsNullAndOpenDiningAddressesRoundTrip() throws Exception {
        // An answer with no address list gives null rather than an empty list.
        assertNull(DeliveryAddressJSON.fromJSON(new JSONObject()));

        // Parsed OPENDINING addresses are written with setListValue and must read back through
        // getListValueOD under the same key.
        List<ODAddress> addresses = ODAddressJSON.fromJSON(new JSONObject().put("addresses", new JSONArray()
                .put(new JSONObject().put("id", "a1").put("address", "5 Elm St").put("zip", "62704")))).getAddressList();
        PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());
        preferences.setListValue("DeliveryAddress", addresses);
        assertEquals("5 Elm St", preferences.getListValueOD("DeliveryAddress").get(0).getAddress());
        preferences.remove("DeliveryAddress");
        // Once the key is removed, getListValueOD returns an empty list rather than null.
        assertEquals(new ArrayList<ODAddress>(), preferences.getListValueOD("DeliveryAddress"));
    }

    @Test
    public void aCouponWithoutDiscountAndAProductWithoutOptionGroupsParse() throws Exception {
        // A coupon with only a code parses with a discount of 0 instead of failing on the missing
        // key.
        assertEquals(0, CouponJSON.fromJSON(new JSONObject().put("code", "WELCOME")).getDiscount(), 0);
        // Parsed under OlO from the @Before method. A product with neither option_groups nor
        // prices yields an empty group list, not null.
        assertEquals(0, ModifiersJSON.fromJSON(new JSONObject().put("imagepath", "p.png")).getOptionGroup().size());
    }
}
