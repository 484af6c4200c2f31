/*
 * Calls the ordering requests of ApiService against the server that StandInServer starts once for
 * the class, and reads the answers with the app's JSON parsers. Every request goes through call,
 * which hands a fresh ApiService a Result listener and then idles the main looper until the
 * listener records a tag or ten seconds pass. setUp points BaseAndroidApp's static appContext at
 * the Robolectric application and selects the OlO provider; restoreAppContext puts the old value
 * back after each test. Tests that need OPENDINING or MM switch the provider before their first
 * call, and the next setUp switches it back.
 */
package com.jalvivio.client.android.app.orderahead.api.apiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.orderahead.api.json.BillingSchemesJSON;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.json.MenuJSON;
import com.jalvivio.client.android.app.orderahead.api.json.ModifiersJSON;
import com.jalvivio.client.android.app.orderahead.api.json.ODAddressJSON;
import com.jalvivio.client.android.app.orderahead.api.json.OrderServiceSelectionJSON;
import com.jalvivio.client.android.app.orderahead.api.json.RestaurantsJSON;
import com.jalvivio.client.android.app.orderahead.api.json.SubmitOrderJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.AddOdOrderItems;
import com.jalvivio.client.android.app.orderahead.api.model.BillingSchemes;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.Menu;
import com.jalvivio.client.android.app.orderahead.api.model.Modifiers;
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;
import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.json.DeliveryAddressJSON;
import com.jalvivio.client.android.app.orderahead.json.FavoritesJSON;
import com.jalvivio.client.android.app.orderahead.json.OrderDetailsJSON;
import com.jalvivio.client.android.app.orderahead.json.RecentOrderJSON;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;

import standin.StandInServer;

/**
 * The ordering jobs through ApiService and RequestManager against the stand-in server, read back
 * with the parsers the screens use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServiceTest {

    /**
     * Every test shares this token, so what one test saves under it (addresses, orders,
     * favourites) stays visible to the tests after it on the same server.
     */
    private static final String USER = "user-token";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * appContext is a static field, so without the saved previous value the Robolectric
     * application set here would stay in place for later test classes.
     */
    private Field appContext;
    private Object previousAppContext;

    @Before
    public void setUp() throws Exception {
        // The field is read and set by reflection because it is not accessible from here; null is
        // the instance argument because the field is static.
        appContext = BaseAndroidApp.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        previousAppContext = appContext.get(null);
        appContext.set(null, RuntimeEnvironment.getApplication());
        // Each test starts on OlO, so a provider switch made inside one test does not carry into
        // the next.
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
    }

    @After
    public void restoreAppContext() throws Exception {
        appContext.set(null, previousAppContext);
    }

    /** What one request answered: the body (String or JSONObject) or the error, with its tag. */
    private static final class Result implements NetworkListener {
        /**
         * Both callbacks set tag, so a non-null tag is the only sign that an answer arrived. Which
         * of response or error is set tells the two kinds of answer apart.
         */
        Object response;
        Object error;
        String tag;

        @Override
        public <T> void onResponse(T response, String tag) {
            this.response = response;
            this.tag = tag;
        }

        @Override
        public void onError(Object error, String tag) {
            this.error = error;
            this.tag = tag;
        }

        /**
         * The body may arrive already parsed or as a String; this returns a JSONObject either way.
         * It fails with the error text when there was no response.
         */
        JSONObject json() throws Exception {
            assertNotNull("error: " + error, response);
            return response instanceof JSONObject ? (JSONObject) response : new JSONObject((String) response);
        }

        String message() throws Exception {
            assertNotNull("no error, answer: " + response, error);
            // The error is expected to be a JSON String with a "message" field; any other error
            // type throws here.
            return new JSONObject((String) error).getString("message");
        }
    }

    /**
     * Each request gets its own ApiService and Result. Idling the main looper runs the listener
     * callbacks posted to it, and the 10 ms sleep gives the request's own thread time to progress.
     * The loop stops at the first answer; if none comes within 10000 ms, the assert below fails
     * the test.
     */
    private Result call(Consumer<ApiService> request) throws Exception {
        Result result = new Result();
        request.accept(new ApiService(RuntimeEnvironment.getApplication(), result, "test"));
        long end = System.currentTimeMillis() + 10000;
        while (result.tag == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.tag);
        return result;
    }

    private CreateBasket basket(Result result) throws Exception {
        return CreateBasketJSON.fromJSON(result.json());
    }

    /**
     * Creates a basket at restaurant "1001" for USER and returns only its id.
     */
    private String newBasket() throws Exception {
        return basket(call(s -> s.makeCreateBasketRequest("", "1001", USER))).getId();
    }

    /**
     * options holds comma-separated option ids, for example "100111,100122" for the cheddar and
     * salad options priced in basketAddEditDelete.
     */
    private static JSONObject product(long productId, int quantity, String options) throws Exception {
        return new JSONObject().put("productid", productId).put("quantity", quantity).put("options", options);
    }

    private CreateBasket add(String basketId, JSONObject product) throws Exception {
        return basket(call(s -> s.makeAddProductToBasket(basketId, product)));
    }

    @Test
    public void restaurantsListNearAndById() throws Exception {
        Result all = call(s -> s.getRestaurantsList(ApiBase.APP_API_KEY));
        assertEquals("get_restaurants", all.tag);
        // Listing without a location returns all three restaurants; the nearby query with a
        // location and the "1" and "10" arguments returns only one.
        assertEquals(3, RestaurantsJSON.fromJSON(all.json()).size());

        List<Restaurant> near = RestaurantsJSON.fromJSON(call(s -> s.makeNearByRestaurantsList(ApiBase.APP_API_KEY, "40.7128", "-74.0060", "1", "10")).json());
        assertEquals(1, near.size());
        assertEquals("Jalvivio Downtown", near.get(0).getName());

        assertEquals("1002", call(s -> s.getRestaurantsById("1002")).json().getString("extref"));
    }

    @Test
    public void menuAndProductModifiers() throws Exception {
        // MenuJSON is given the restaurant id again alongside the body.
        Menu menu = MenuJSON.fromJSON(call(s -> s.getMenuForRestaurant("", "1001")).json(), "1001");
        assertEquals("Burgers", menu.getCategories().get(0).getName());
        assertEquals(8.50, menu.getCategories().get(0).getProducts().get(0).getCost(), 0.001);

        Modifiers modifiers = ModifiersJSON.fromJSON(call(s -> s.getModifiersForProduct("", "100101")).json());
        assertEquals(2, modifiers.getOptionGroup().size());
        // The option group at index 1 is mandatory, which is why
        // productMissingMandatoryChoiceIsRefused fails with only option 100111.
        assertTrue(modifiers.getOptionGroup().get(1).isMandatory());
        assertEquals("Side Salad", modifiers.getOptionGroup().get(1).getOptions().get(1).getName());
    }

    @Test
    public void basketAddEditDelete() throws Exception {
        String basketId = newBasket();
        CreateBasket added = add(basketId, product(100101, 2, "100111,100122"));
        // (8.50 + 0.50 cheddar + 1.00 salad) x 2 = 20.00, tax 8% = 1.60
        assertMoney(20.0, added.getSubTotal());
        assertMoney(21.6, added.getTotal());
        // The basket line id, not the product id, identifies the line for the update and delete
        // calls below.
        long lineId = added.getProducts().get(0).getId();

        // A Consumer cannot throw checked exceptions, so the product JSON is built inside quietly.
        // The line becomes one burger with option 100121 only, and a subtotal of 8.50 shows that
        // this option adds nothing to the price.
        CreateBasket edited = basket(call(s -> s.makeUpdateBasketRequest("", basketId, String.valueOf(lineId), quietly(() -> product(100101, 1, "100121")))));
        assertMoney(8.5, edited.getSubTotal());

        call(s -> s.makeItemDeleteRequest(basketId, lineId));
        // After the delete, listing the same basket returns it with no products.
        assertEquals(0, basket(call(s -> s.makeBasketListRequest(basketId))).getProducts().size());
    }

    @Test
    public void productMissingMandatoryChoiceIsRefused() throws Exception {
        String basketId = newBasket();
        // Only option 100111 is sent, with nothing from the mandatory group, so the server answers
        // with an error whose message is read through message().
        Result result = call(s -> s.makeAddProductToBasket(basketId, quietly(() -> product(100101, 1, "100111"))));
        assertEquals("Please choose 1 for Side", result.message());
    }

    @Test
    public void couponAppliedAndRemoved() throws Exception {
        String basketId = newBasket();
        add(basketId, product(100102, 10, ""));
        CreateBasket discounted = basket(call(s -> s.makeApplyCouponRequest(basketId, "save10")));
        // The coupon is applied to ten units of product 100102, and the expected discount is 1.99.
        assertMoney(1.99, discounted.getDiscount());

        assertEquals("The coupon code is not valid", call(s -> s.makeApplyCouponRequest(basketId, "NOPE")).message());
        // Removing the coupon returns the basket with its discount back at zero.
        assertMoney(0, basket(call(s -> s.makeDeleteAppliedCouponRequest(basketId))).getDiscount());
    }

    @Test
    public void tipAddsToTotal() throws Exception {
        String basketId = newBasket();
        add(basketId, product(100102, 1, ""));
        CreateBasket tipped = basket(call(s -> s.makeAddTipRequest(basketId, quietly(() -> new JSONObject().put("amount", 2)))));
        assertMoney(2.0, tipped.getTip());
        // A 2.00 tip bringing the total to 4.15 means one 100102 came to 2.15 before the tip.
        assertMoney(4.15, tipped.getTotal());
    }

    @Test
    public void dispatchAddressIsSavedForTheUser() throws Exception {
        String basketId = newBasket();
        add(basketId, product(100103, 1, ""));
        JSONObject address = new JSONObject().put("streetaddress", "5 Elm St").put("building", "2B")
                .put("city", "Springfield").put("zipcode", "62704").put("phonenumber", "2175550111");
        // Adding a dispatch address switches the basket's delivery mode and adds a 3.00 hand-off
        // charge. The same address is then listed among USER's saved addresses.
        CreateBasket delivered = basket(call(s -> s.makeAddDispatchAddressRequest(basketId, address)));
        assertEquals("dispatch", delivered.getDeliveryMode());
        assertMoney(3.0, delivered.getCustomerHandOffCharge());

        Result saved = call(s -> s.makeListUserDeliveryAddressRequest(USER));
        assertEquals("5 Elm St", DeliveryAddressJSON.fromJSON(saved.json()).get(0).getStreetaddress());
    }

    @Test
    public void billingSchemesAndGiftCardBalance() throws Exception {
        // The loyalty stand-in's seeded member, who saved the first gift card.
        String basketId = basket(call(s -> s.makeCreateBasketRequest("", "1001", "member-6000100020003000"))).getId();
        List<BillingSchemes> schemes = BillingSchemesJSON.fromJSON(call(s -> s.makeBillingSchemesRequest(basketId)).json());
        assertEquals("Gift Card", schemes.get(1).getName());
        assertEquals("0001", schemes.get(1).getAccountsList().get(0).getCardSuffix());

        JSONObject card = new JSONObject().put("cardnumber", "6000000000000001").put("pin", "1234");
        // Billing scheme "2" is used for the gift card calls. A wrong PIN still comes back as a
        // normal answer, not an error, with success set to false, so json() does not fail on it.
        assertEquals(25.0, call(s -> s.makeRetrieveGiftCardBalance(basketId, "2", card)).json().getDouble("balance"), 0.001);
        JSONObject wrongPin = new JSONObject().put("cardnumber", "6000000000000001").put("pin", "0000");
        assertFalse(call(s -> s.makeRetrieveGiftCardBalance(basketId, "2", wrongPin)).json().getBoolean("success"));
        // The PIN check needs only the card number.
        assertTrue(call(s -> s.makeGiftCardPinValidation("2", quietly(() -> new JSONObject().put("cardnumber", "6000000000000001")))).json().getBoolean("ispinrequired"));
    }

    /**
     * Pays the full amount in cash under billing scheme "3". It returns null instead of failing
     * when the server refuses, so the caller can assert the refusal itself.
     */
    private String placeOrder(String basketId, double cash) throws Exception {
        JSONObject payment = new JSONObject().put("authtoken", USER).put("usertype", "user").put("contactnumber", "2175550123")
                .put("billingaccounts", new JSONArray().put(new JSONObject().put("billingmethod", "cash").put("billingschemeid", "3").put("amount", cash)));
        Result result = call(s -> s.postBasketSubmitMultipleRequest(basketId, payment));
        return result.error == null ? SubmitOrderJSON.fromJSON(result.json()).getId() : null;
    }

    @Test
    public void submitOrderThenRecentOrdersDetailsAndCancel() throws Exception {
        String basketId = newBasket();
        add(basketId, product(100103, 2, ""));
        // 1.00 does not cover two of 100103 and is refused; 5.38 matches the total asserted on the
        // order details below.
        assertEquals(null, placeOrder(basketId, 1.00));
        String orderId = placeOrder(basketId, 5.38);
        assertNotNull(orderId);

        List<OrderDetails> recent = RecentOrderJSON.fromJSON(call(s -> s.makeListRecentOrderRequest(USER)).json());
        // The newest order is first in USER's recent list, so it is the order just placed.
        assertEquals(orderId, recent.get(0).getId());
        // The contact number given at submit is stored for the user.
        assertEquals("2175550123", call(s -> s.getContactDetailsForUsers(USER)).json().getString("contactdetails"));

        OrderDetails details = OrderDetailsJSON.fromJSON(call(s -> s.makeOrderDetailsRequest(orderId)).json());
        assertEquals("Lemonade", details.getProducts().get(0).getName());
        assertMoney(5.38, details.getTotal());

        assertEquals("Canceled", call(s -> s.postCancelItemRequest(ApiBase.APP_API_KEY, orderId)).json().getString("status"));
        // Once the order is canceled, a second cancel is refused.
        assertEquals("This order can no longer be canceled", call(s -> s.postCancelItemRequest(ApiBase.APP_API_KEY, orderId)).message());
    }

    @Test
    public void favoriteSavedListedReorderedAndDeleted() throws Exception {
        String basketId = newBasket();
        add(basketId, product(100102, 3, ""));
        call(s -> s.postFavoriteItemRequest(ApiBase.APP_API_KEY, quietly(() -> new JSONObject().put("basketid", basketId).put("description", "Sodas")), USER));

        JSONArray faves = call(s -> s.makeListFavoriteStoreRequest(USER)).json().getJSONArray("faves");
        // The new favourite is read from the end of the list, because USER may already hold
        // favourites saved by earlier runs of this test.
        long faveId = FavoritesJSON.fromJSON(faves.getJSONObject(faves.length() - 1)).getId();
        assertEquals("Sodas", faves.getJSONObject(faves.length() - 1).getString("name"));

        CreateBasket reordered = basket(call(s -> s.postBasketCreateFromFavorite(USER, quietly(() -> new JSONObject().put("faveid", faveId)))));
        // The basket made from the favourite keeps the quantity of 3 that was saved.
        assertEquals("3", String.valueOf(reordered.getProducts().get(0).getQuantity()));

        call(s -> s.makeDeleteFavoriteStoreRequest(USER, String.valueOf(faveId)));
        assertEquals(faves.length() - 1, call(s -> s.makeListFavoriteStoreRequest(USER)).json().getJSONArray("faves").length());
    }

    @Test
    public void feedbackForAPlacedOrder() throws Exception {
        String basketId = newBasket();
        add(basketId, product(100104, 1, ""));
        // 1.62 pays for one 100104, and the order id it returns is what the feedback refers to.
        String orderId = placeOrder(basketId, 1.62);
        JSONObject feedback = new JSONObject().put("orderid", orderId).put("feedback", "Great").put("category", "food");
        assertTrue(call(s -> s.makeSubmitFeedbackRequest(ApiBase.APP_API_KEY, feedback)).json().getBoolean("success"));
        // Feedback for an order id the server does not know is refused.
        assertEquals("Order not found", call(s -> s.makeSubmitFeedbackRequest("", quietly(() -> new JSONObject().put("orderid", "none")))).message());
    }

    @Test
    public void loyaltyRewardAppliedAndRemoved() throws Exception {
        String basketId = newBasket();
        add(basketId, product(100102, 2, ""));
        // The membership id comes from the first scheme and the reward from the first in its list;
        // applying the reward's reference sets the discount.
        String membershipId = call(s -> s.makeLoyaltyRewardListRequest(USER, true, true, basketId)).json().getJSONArray("schemes")
                .getJSONObject(0).getJSONObject("membership").getString("id");
        JSONObject reward = call(s -> s.makeListRewardsRequest("", basketId, USER, membershipId)).json().getJSONArray("rewards").getJSONObject(0);
        JSONObject apply = new JSONObject().put("membershipid", membershipId).put("references", new JSONArray().put(reward.getString("reference")));
        assertMoney(1.99, basket(call(s -> s.makeApplyRewardsRequest("", basketId, apply))).getDiscount());
        assertMoney(0, basket(call(s -> s.makeDeleteSelectedRewardsRequest("", basketId, reward.optString("rewardid")))).getDiscount());
    }

    @Test
    public void upsellSuggestsWhatIsNotInTheBasketAndAddsIt() throws Exception {
        String basketId = newBasket();
        add(basketId, product(100103, 1, ""));
        // The first item of the first suggestion group is expected to be Cookie, a product not yet
        // in the basket.
        JSONObject item = call(s -> s.getMayBeSuggestItems("", basketId)).json().getJSONArray("groups").getJSONObject(0).getJSONArray("items").getJSONObject(0);
        assertEquals("Cookie", item.getString("name"));
        JSONObject upsold = new JSONObject().put("items", new JSONArray().put(new JSONObject().put("id", item.getLong("id")).put("quantity", 2)));
        // Adding two Cookies creates a second line, so the basket holds two products.
        assertEquals(2, basket(call(s -> s.postMayWeSuggestItemRequest("", upsold, basketId))).getProducts().size());
    }

    @Test
    public void basketTransferredToAnotherStoreKeepsItsProducts() throws Exception {
        String basketId = newBasket();
        add(basketId, product(100101, 1, "100112,100121"));
        // The transfer answers with the moved basket under "basket". It is repriced at vendor
        // 1002, and the old basket id is no longer found.
        JSONObject moved = call(s -> s.makeBasketTransferRequest(basketId, quietly(() -> new JSONObject().put("vendorid", "1002")))).json().getJSONObject("basket");
        assertEquals(1002, moved.getLong("vendorid"));
        // Classic burger with Swiss and fries at the other store: 8.50 + 0.75
        assertMoney(9.25, CreateBasketJSON.fromJSON(moved).getSubTotal());
        assertEquals("Basket not found", call(s -> s.makeBasketListRequest(basketId)).message());
    }

    @Test
    public void openDiningOrderBuiltItemByItem() throws Exception {
        // OPENDINING builds the order step by step: an empty takeout order, then an item, then a
        // coupon. The result is read back with the same CreateBasketJSON parser.
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        String orderId = call(s -> s.createEmptyOrderInOpenDining("1001", "takeout")).json().getString("order_id");
        AddOdOrderItems item = new AddOdOrderItems();
        item.setId("m1");
        item.setQuantity(2);
        item.setSize("Large");
        item.setNotes("");
        call(s -> s.addItemToExistingOpenDiningOrder(item, orderId));
        call(s -> s.addCouponToOpenDiningOrder(orderId, "FIVEOFF"));

        CreateBasket order = basket(call(s -> s.makeBasketListRequestOD(orderId)));
        // 2 x 14.00 large = 28.00, less 5.00, tax 1.84
        assertMoney(24.84, order.getTotal());
        assertEquals(1, order.getProducts().size());
    }

    @Test
    public void openDiningAccountAddressesAddedAndDeleted() throws Exception {
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        // nanoTime makes the email unique, so the new account does not collide with one made
        // earlier on the same server.
        String email = "ann" + System.nanoTime() + "@example.com";
        String accountId = call(s -> s.makeAccountCreateUserOD(email, "secret")).json().getString("id");
        // The token from email, password and client id authorizes the address and account calls
        // that follow.
        String token = call(s -> s.makeAccountUserTokenOD(email, "secret", "standin-od-client-id")).json().getString("access_token");
        ODAddress address = new ODAddress();
        address.setAddress("5 Elm St");
        address.setAddress_line_2("Springfield");
        address.setZip("62704");
        address.setSpecial_instructions("Side door");
        call(s -> s.makeAddAddressOpenDining(address, token));

        List<ODAddress> saved = ODAddressJSON.fromJSON(call(s -> s.makeGetAccountInfoOpenDining(accountId, token)).json()).getAddressList();
        assertEquals("5 Elm St", saved.get(0).getAddress());
        call(s -> s.makeDeleteAddressOpenDining(saved.get(0).getId(), token));
        assertEquals(0, ODAddressJSON.fromJSON(call(s -> s.makeGetAccountInfoOpenDining(accountId, token)).json()).getAddressList().size());
        // A wrong token is refused with an error.
        assertEquals("Not signed in", call(s -> s.makeGetAccountInfoOpenDining(accountId, "wrong")).message());
    }

    @Test
    public void monkeyMediaStoreServiceTypesAndCateringOrder() throws Exception {
        // MM first fetches an access token, read as the raw String response, and saves it with
        // Utils before any other MM call.
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
        com.jalvivio.client.android.app.orderahead.api.helper.Utils.saveMMAccessToken(
                (String) call(s -> s.makeNewAccessTokenRequest()).response);

        JSONObject store = call(s -> s.getRestaurantsWithStoreNumber("", "EXT1001")).json();
        // put at index 1 pads index 0 with null, so the store entry sits at index 1 of the array
        // handed to fromType.
        JSONArray storeResponse = new JSONArray().put(1, new JSONObject()
                .put("restaurants", new JSONArray().put(store)).put("apiProviderType", "MM"));
        List<OrderServiceType> types = OrderServiceSelectionJSON.fromType(storeResponse);
        assertEquals("Catering", types.get(0).getOrderServiceType());
        assertEquals("Delivery", types.get(0).getServiceChannel().getDistributionTypes().get(1).getDistributionTypeName());

        // A catering order for 10 guests with delivery: one item of id "1", containing two of item
        // "11".
        JSONObject order = new JSONObject().put("numberOfGuests", "10").put("distributionType", "Delivery").put("storeId", "mm-store-1")
                .put("items", new JSONArray().put(new JSONObject().put("itemId", "1").put("quantity", 1)
                        .put("items", new JSONArray().put(new JSONObject().put("itemId", "11").put("quantity", 2)))));
        CreateBasket basket = basket(call(s -> s.makeAddProductToBasket("", order)));
        // 49.99 + 2 x 5.00 = 59.99, tax 4.80, delivery 3.00
        assertMoney(67.79, basket.getTotal());
    }

    /**
     * Money arrives as a String and is compared as a double within 0.001, so "20.00" and "20" both
     * equal 20.0.
     */
    private static void assertMoney(double expected, String actual) {
        assertEquals(expected, Double.parseDouble(actual), 0.001);
    }

    private interface Body {
        JSONObject get() throws Exception;
    }

    /**
     * Rewraps a checked exception as IllegalStateException so JSON can be built inside Consumer
     * lambdas. A failure then surfaces as a test error.
     */
    private static JSONObject quietly(Body body) {
        try {
            return body.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
