/*
 * Covers catering orders against the catering back end of the test server. setUp fetches an access
 * token and a store answer and puts the store into NewOrderActivity.storeLocalResponseList, as the
 * store locator would. Helpers open the catering details screen, find an item in the store's order
 * guide, open the item screen as the catering menu does, and find shown views in expandable lists
 * after forcing layout. The tests read results back from the server order that preferences'
 * BasketID names, and from the app's local basket. They share state through that static list, the
 * preferences and the current ApiProvider, so setUp and tests set these explicitly.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.json.MenuJSON;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Category;
import com.jalvivio.client.android.app.orderahead.api.model.GroupItems;
import com.jalvivio.client.android.app.orderahead.api.model.Product;
import com.jalvivio.client.android.app.orderahead.api.model.SaveMmBasket;
import com.jalvivio.client.android.app.orderahead.api.model.StoreResponseDatabase;
import com.jalvivio.client.android.app.util.AppDatePicker;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import standin.StandInServer;

/**
 * Catering at a Monkey Media store, from the screens the store locator opens for it: the details
 * (a date picked on the date sheet, time, guests) lead to the catering menu, an item with its extras
 * and a second item, or a variant with its extras chosen on their own screen, make the catering
 * order on the server with those details, Edit on a basket line (a variant's too) opens that item
 * with its choices and saves the change to the basket, shown back on the basket screen, a delivery
 * order's basket shows its delivery charge, and the menu's order-type picker switches a store with both back ends to takeout.
 */
@RunWith(RobolectricTestRunner.class)
public class CateringTest {
    /**
     * Base of every catering back-end path read by get().
     */
    private static final String MONKEY_MEDIA = StandInServer.BASE + "/ordering/monkeymedia/";

    /**
     * Scanner with the delimiter \A treats the whole stream as one token, so next() returns the
     * full body; an empty body would make next() throw. try-with-resources closes both the scanner
     * and the stream.
     */
    static JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(MONKEY_MEDIA + path).openStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next());
        }
    }

    /**
     * Kept so that tests can change the store JSON, for example drop a distribution type, before
     * they build the next details screen.
     */
    private JSONObject cateringStore;

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        // What the store locator keeps for a catering-only store: the access token and the
        // store's answer in the Monkey Media slot.
        JSONObject token = get("monkeytoken?client_id=app&client_secret=secret");
        // menuItem and order() later take the token from preferences under mm_access_token_value,
        // not from this local variable.
        Utils.saveMMAccessToken(token.toString());
        JSONObject store = get("stores/EXT1001?access_token=" + token.getString("access_token"));
        // Wrapped the way the locator keeps a catering answer: a "restaurants" array holding the
        // store, with apiProviderType "MM".
        cateringStore = new JSONObject().put("restaurants", new JSONArray().put(store)).put("apiProviderType", "MM");
        // The list is static, so entries left by earlier tests are dropped first.
        NewOrderActivity.storeLocalResponseList.clear();
        // JSONArray.put(index, value) fills any lower positions with nulls, so the catering store
        // sits at MM_RESTAURANT_OBJECT.
        NewOrderActivity.storeLocalResponseList.add(new StoreResponseDatabase("1001", true,
                new JSONArray().put(NewOrderActivity.MM_RESTAURANT_OBJECT, cateringStore)));
    }

    /**
     * Every call builds a new screen, so a screen built after the store JSON changes reads the
     * changed store.
     */
    private static CateringDetailsScreenActivity details() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CateringDetailsScreenActivity.class);
        intent.putExtra("storeId", "mm-store-1");
        intent.putExtra("store", OrderingScreens.store());
        return Robolectric.buildActivity(CateringDetailsScreenActivity.class, intent).setup().get();
    }

    /** The catering item with the given id from the store's order guide, as the catering menu parses it. */
    private static GroupItems menuItem(String id) throws Exception {
        // The catering provider is made current before the guide is fetched and parsed, as it
        // would be on the catering menu.
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
        JSONObject guide = get("orderguides/1?details=true&access_token=" + OrderingScreens.preferences().getStringValue("mm_access_token_value"));
        for (Category category : MenuJSON.fromJSON(guide, "mobile-app").getCategories()) {
            for (Product product : category.getProducts()) {
                for (GroupItems item : product.getItemList()) {
                    // The search runs through every category, product and item list and returns
                    // the first item whose id matches.
                    if (item.getId().equals(id)) {
                        return item;
                    }
                }
            }
        }
        // Fails the test with the missing id if the guide has no such item.
        throw new AssertionError(id);
    }

    /** The item screen as the catering menu's item list opens it. */
    private static AddItemQuantityActivity itemScreen(GroupItems item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddItemQuantityActivity.class);
        // These extras copy what the catering menu's item list sends; the prices travel as
        // strings.
        intent.putExtra("BackgroundImageUrl", "http://127.0.0.1:18080/ordering/monkeymedia/images/" + item.getImage());
        intent.putExtra("MenuName", item.getName());
        intent.putExtra("MenuDescription", item.getDescription());
        intent.putExtra("Store", OrderingScreens.store());
        intent.putExtra("itemprice", String.valueOf(item.getMinimumPrice()));
        intent.putExtra("maximum_price", String.valueOf(item.getMaximumPrice()));
        intent.putExtra("catering_item", item);
        intent.putExtra(AddItemQuantityActivity.FRONT_END_DESCRIPTION, item.getFrontEndDescription());
        // false makes this a new item rather than an edit of a basket line.
        intent.putExtra("isEditItem", false);
        return Robolectric.buildActivity(AddItemQuantityActivity.class, intent).setup().get();
    }

    /** Pick-up details entered and continued, as the user does before choosing items. */
    private static CateringDetailsScreenActivity pickUp(String guests) {
        // The date and time are typed straight into the fields, skipping the date sheet and time
        // wheel; the date keeps the MM-dd-yyyy form the sheet writes.
        CateringDetailsScreenActivity details = details();
        ((EditText) details.findViewById(R.id.deliverydate)).setText("12-20-2026");
        ((EditText) details.findViewById(R.id.pickupTime)).setText("11:00 AM-11:30 AM");
        ((EditText) details.findViewById(R.id.numberofGuest)).setText(guests);
        details.findViewById(R.id.catering_details_continue_button).performClick();
        return details;
    }

    /** Taps the details screen's order-type button in the given row (0 Pick Up, 1 Delivery). */
    private static void tapOrderType(CateringDetailsScreenActivity details, int row) {
        RecyclerView types = (RecyclerView) details.findViewById(R.id.recycler_view);
        // Exact 1080x1920 specs give the list a real size, so its rows are laid out;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 1920);
        // Row 0 is Pick Up and row 1 is Delivery.
        types.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.curved_ordertype_btn).performClick();
    }

    /** The first shown view with the given id among the list's rows. */
    private static View inList(ExpandableListView list, int id) {
        // Measured and laid out the same way, so the group and child rows exist as children before
        // the search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // isShown skips matches in hidden rows or hidden parts of a row, so a control the user
            // cannot see is never tapped.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        // The failure names the view's resource entry rather than its number.
        throw new AssertionError("not shown: " + list.getResources().getResourceEntryName(id));
    }

    /**
     * Reads the catering order whose id the app saved as BasketID, using the saved access token.
     */
    private static JSONObject order() throws Exception {
        return get("orders/" + OrderingScreens.preferences().getStringValue("BasketID") + "?access_token="
                + OrderingScreens.preferences().getStringValue("mm_access_token_value"));
    }

    @Test
    public void aDateFromTheSheetAndTwoItemsMakeTheCateringOrder() throws Exception {
        // The locator's last lookup, at the catering back end, leaves it the current one.
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
        // The provider is set before the screen is built, so the details screen starts against the
        // catering back end.
        CateringDetailsScreenActivity details = details();
        // The date is picked on the date sheet, three weeks ahead.
        Calendar day = Calendar.getInstance();
        // Three weeks ahead, so the date is always in the future; the field then reads it as
        // MM-dd-yyyy, for example 12-20-2026.
        day.add(Calendar.DAY_OF_MONTH, 21);
        details.findViewById(R.id.deliverydate).performClick();
        // Idling the main looper lets the dialog fragment's transaction commit, so the tag lookup
        // below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("DateBottomSheet")).getDialog();
        assertEquals("Apply", ((TextView) sheet.findViewById(R.id.tv_bottom_sheet_apply)).getText().toString());
        ((AppDatePicker) sheet.findViewById(R.id.ageDatePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Apply writes the picked date back into the details screen's date field.
        sheet.findViewById(R.id.applyLayout).performClick();
        assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(day.getTime()), ((EditText) details.findViewById(R.id.deliverydate)).getText().toString());
        ((EditText) details.findViewById(R.id.pickupTime)).setText("11:00 AM-11:30 AM");
        ((EditText) details.findViewById(R.id.numberofGuest)).setText("10");
        details.findViewById(R.id.catering_details_continue_button).performClick();
        // Continue opens the catering menu and saves the service type "Catering".
        assertEquals(MenuActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Catering", OrderingScreens.preferences().getStringValue("selected_order_service_type"));

        // Item "1" is the burger box; its price range runs from the box alone up to the box with
        // its extra.
        AddItemQuantityActivity screen = itemScreen(menuItem("1"));
        // Its price range runs up to the box with its extra.
        assertEquals("$ 49.99 - $ 54.99", ((TextView) screen.findViewById(R.id.itemPriceTextView)).getText().toString());
        // Cookies, the extra of the group "Extras" (each box takes one).
        inList((ExpandableListView) screen.findViewById(R.id.itemQuantityRecyclerView), R.id.itemCheckBox).performClick();
        // The shown Add item adds it to the catering order.
        assertTrue(screen.findViewById(R.id.addItemButtonTextView).isShown());
        // The catering order is created asynchronously, and BasketID is set only once the server
        // has answered.
        screen.findViewById(R.id.addItemButtonTextView).performClick();
        OrderingScreens.waitFor(() -> !OrderingScreens.preferences().getStringValue("BasketID").isEmpty());
        // A second item joins the same order, and the app's basket keeps both lines.
        AddItemQuantityActivity second = itemScreen(menuItem("2"));
        inList((ExpandableListView) second.findViewById(R.id.itemQuantityRecyclerView), R.id.itemCheckBox).performClick();
        second.findViewById(R.id.addItemButtonTextView).performClick();
        // The app's local basket reaching two products shows that the second item joined the same
        // order.
        OrderingScreens.waitFor(() -> com.jalvivio.client.android.app.orderahead.helper.Utils.retriveMnCreateBasket().getProducts().size() == 2);
        List<BasketProduct> lines = com.jalvivio.client.android.app.orderahead.helper.Utils.retriveMnCreateBasket().getProducts();
        assertEquals("Burger Box for 10", lines.get(0).getName());
        assertEquals("Salad Box for 5", lines.get(1).getName());
        // The basket screen, as the menu's review button opens it, prices each line and names its extras.
        Intent review = new Intent(RuntimeEnvironment.getApplication(), BasketActivity.class);
        review.putExtra("store", OrderingScreens.store());
        review.putExtra("storeId", "mm-store-1");
        // The controller is kept so that the lifecycle can be replayed later, as on returning from
        // the edit screen.
        ActivityController<BasketActivity> basketScreen = Robolectric.buildActivity(BasketActivity.class, review).setup();
        BasketActivity basket = basketScreen.get();
        RecyclerView rows = (RecyclerView) basket.findViewById(R.id.basketRecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Row prices: the box with Cookies is 49.99 + 5.00 = 54.99, and the second item is 29.50;
        // both rows name Cookies as their extra.
        for (int row = 0; row < 2; row++) {
            assertEquals(new String[] {"$54.99", "$29.50"}[row], ((TextView) rows.getChildAt(row).findViewById(R.id.itemPriceTextView)).getText().toString());
            assertEquals("Cookies", ((TextView) rows.getChildAt(row).findViewById(R.id.itemDescriptionTextView)).getText().toString());
        }

        JSONObject order = order();
        assertEquals("10", order.getString("numberOfGuests"));
        // The fulfilment time is the picked day in yyyy-MM-dd form joined to "T11:30", the end of
        // the 11:00-11:30 slot.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "T11:30", order.getString("fulfillmentDateTime"));
        assertEquals(2, order.getJSONArray("items").length());
        // 54.99 + 29.50 = 84.49.
        assertEquals(84.49, order.getDouble("subTotal"), 0.001);

        // Edit on the first line opens that item with its quantity and Cookies chosen; one box
        // more, updated, is what the basket then shows.
        rows.getChildAt(0).findViewById(R.id.cateringEditItemImageView).performClick();
        // StoreLocatorOrderTest.started returns the intent that the Edit tap started, which the
        // edit screen is built from.
        AddItemQuantityActivity edit = Robolectric.buildActivity(AddItemQuantityActivity.class,
                StoreLocatorOrderTest.started(basket, AddItemQuantityActivity.class)).setup().get();
        assertEquals("Burger Box for 10", ((TextView) edit.findViewById(R.id.slideMenuTitleTextView)).getText().toString());
        // The edit screen opens on the line's saved quantity of 1.
        assertEquals("1", ((TextView) edit.findViewById(R.id.quantityValueTextView)).getText().toString());
        assertTrue(((CheckBox) inList((ExpandableListView) edit.findViewById(R.id.itemQuantityRecyclerView), R.id.itemCheckBox)).isChecked());
        edit.findViewById(R.id.plusButtonImageView).performClick();
        edit.findViewById(R.id.updateButtonTextView).performClick();
        // Update saves asynchronously; the local basket's first line reaching quantity 2 marks
        // that it is done.
        OrderingScreens.waitFor(() -> com.jalvivio.client.android.app.orderahead.helper.Utils.retriveMnCreateBasket().getProducts().get(0).getQuantity() == 2);
        // Back on the basket screen.
        basketScreen.pause().stop().restart().start().resume();
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Two boxes at 54.99 each make 109.98.
        assertEquals("$109.98", ((TextView) rows.getChildAt(0).findViewById(R.id.itemPriceTextView)).getText().toString());
        assertEquals("Cookies", ((TextView) rows.getChildAt(0).findViewById(R.id.itemDescriptionTextView)).getText().toString());
        // 109.98 + 29.50 = 139.48 on the server.
        assertEquals(139.48, order().getDouble("subTotal"), 0.001);
    }

    @Test
    public void fewerThanTwoGuestsAreRefused() throws Exception {
        // pickUp fills every field and taps Continue, so the guest count of 1 is the only thing
        // wrong.
        CateringDetailsScreenActivity details = pickUp("1");
        // No screen starts; the guest error appears under its field instead.
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        assertEquals(details.getString(R.string.error_min_numberofGuest), ((TextView) details.findViewById(R.id.tv_numberofGuest)).getText().toString());
    }

    @Test
    public void anEmptyTimeIsAskedForByTheFormsOwnName() throws Exception {
        // The store offers Pick Up first, so the form opens on pickup; each Continue leaves the time empty.
        CateringDetailsScreenActivity details = details();
        ((EditText) details.findViewById(R.id.deliverydate)).setText("12-20-2026");
        ((EditText) details.findViewById(R.id.numberofGuest)).setText("10");
        // The time is left empty, so the pickup form asks for a pickup time.
        details.findViewById(R.id.catering_details_continue_button).performClick();
        assertEquals("Choose a pickup time", ((TextView) details.findViewById(R.id.text_pickupTime)).getText().toString());
        // Row 1 switches the form to delivery, and the delivery Continue button then applies.
        tapOrderType(details, 1);
        details.findViewById(R.id.catering_details_delivery_continue_button).performClick();
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        assertTrue(details.findViewById(R.id.text_pickupTime).isShown());
        assertEquals("Choose a delivery time", ((TextView) details.findViewById(R.id.text_pickupTime)).getText().toString());
        ArrayList<View> pickupAsked = new ArrayList<>();
        details.getWindow().getDecorView().findViewsWithText(pickupAsked, "Choose a pickup time", View.FIND_VIEWS_WITH_TEXT);
        // Only the delivery wording remains: no view still asks for a pickup time.
        assertEquals(0, pickupAsked.size());
        tapOrderType(details, 0);
        details.findViewById(R.id.catering_details_continue_button).performClick();
        assertTrue(details.findViewById(R.id.text_pickupTime).isShown());
        assertEquals("Choose a pickup time", ((TextView) details.findViewById(R.id.text_pickupTime)).getText().toString());
        // A store whose catering only delivers opens on the delivery form.
        cateringStore.getJSONArray("restaurants").getJSONObject(0).getJSONArray("serviceChannels").getJSONObject(0).getJSONArray("distributionTypes").remove(0);
        // A new screen is built after the first distribution type was removed, so it reads the
        // changed store.
        CateringDetailsScreenActivity delivery = details();
        ((EditText) delivery.findViewById(R.id.deliverydate)).setText("12-20-2026");
        ((EditText) delivery.findViewById(R.id.numberofGuest)).setText("10");
        delivery.findViewById(R.id.catering_details_continue_button).performClick();
        assertEquals("Choose a delivery time", ((TextView) delivery.findViewById(R.id.text_pickupTime)).getText().toString());
    }

    @Test
    public void aStoreThatOnlyDeliversTakesTheDeliveryTap() throws Exception {
        // A screen is built while the store still offers pickup, before the store is changed.
        details(); // a catering store seen before, which opens on pickup
        cateringStore.getJSONArray("restaurants").getJSONObject(0).getJSONArray("serviceChannels").getJSONObject(0).getJSONArray("distributionTypes").remove(0);
        CateringDetailsScreenActivity details = details();
        // On a store that only delivers, the single order-type button at row 0 selects delivery.
        tapOrderType(details, 0);
        // The tap also saves order guide "1" under OrderGuideID.
        assertEquals("1", com.jalvivio.client.android.app.util.AppUtil.getStringToPrefs(details, "OrderGuideID"));
        // The delivery form's Continue is shown, so the delivery tap took effect.
        assertTrue(details.findViewById(R.id.catering_details_delivery_continue_button).isShown());
    }

    @Test
    public void aVariantsExtrasAreChosenByQuantityOnTheExtrasScreen() throws Exception {
        pickUp("10");
        // Item "3" has variants whose extras are chosen on their own screen.
        AddItemQuantityActivity screen = itemScreen(menuItem("3"));
        // The variant Taco Bar for 10, whose extras open their own screen.
        inList((ExpandableListView) screen.findViewById(R.id.itemQuantityRecyclerView), R.id.modifierItemCheckBox).performClick();
        // Ticking the variant starts CateringModifiersExtrasActivity; the started intent is kept
        // so that its result can be handed back.
        Intent intent = StoreLocatorOrderTest.started(screen, CateringModifiersExtrasActivity.class);
        CateringModifiersExtrasActivity extras = Robolectric.buildActivity(CateringModifiersExtrasActivity.class, intent).setup().get();

        extras.findViewById(R.id.addItemButtonTextView).performClick();
        // Adding before any quantity is chosen is refused with a message naming the Toppings
        // group's minimum.
        assertEquals("Please select minimum 1  quantity for Toppings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        DiscreteSeekBar guacamole = (DiscreteSeekBar) inList((ExpandableListView) extras.findViewById(R.id.cateringExtrasRecyclerView), R.id.valueProgressBar);
        long now = SystemClock.uptimeMillis();
        // A down and up at two thirds of the bar's width set the guacamole quantity; the order
        // below expects 2.
        guacamole.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, guacamole.getWidth() * 2 / 3f, 1, 0));
        guacamole.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, guacamole.getWidth() * 2 / 3f, 1, 0));
        extras.findViewById(R.id.addItemButtonTextView).performClick();

        // Separately built activities do not pass results to each other by themselves, so
        // receiveResult hands the extras screen's result to the item screen.
        shadowOf(screen).receiveResult(intent, shadowOf(extras).getResultCode(), shadowOf(extras).getResultIntent());
        screen.findViewById(R.id.buyNowButtonTextView).performClick();
        OrderingScreens.waitFor(() -> !OrderingScreens.preferences().getStringValue("BasketID").isEmpty());
        JSONObject line = order().getJSONArray("items").getJSONObject(0);
        // Item "31" is the variant chosen, and its extra carries quantity 2.
        assertEquals("31", line.getString("itemId"));
        assertEquals(2, line.getJSONArray("items").getJSONObject(0).getInt("quantity"));
        // The server's subtotal for this order is 67.0.
        assertEquals(67.0, order().getDouble("subTotal"), 0.001);
        // Edit on the variant's line opens the item with that variant chosen.
        Intent review = new Intent(RuntimeEnvironment.getApplication(), BasketActivity.class).putExtra("store", OrderingScreens.store());
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, review).setup().get();
        RecyclerView rows = (RecyclerView) basket.findViewById(R.id.basketRecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).findViewById(R.id.cateringEditItemImageView).performClick();
        AddItemQuantityActivity edit = Robolectric.buildActivity(AddItemQuantityActivity.class,
                StoreLocatorOrderTest.started(basket, AddItemQuantityActivity.class)).setup().get();
        // The edit screen reopens with the variant's checkbox already ticked.
        assertTrue(((CheckBox) inList((ExpandableListView) edit.findViewById(R.id.itemQuantityRecyclerView), R.id.modifierItemCheckBox)).isChecked());
        // Back on the catering menu, the review bar reads the order's total.
        Intent back = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("storeId", "mm-store-1");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, back.putExtra("store", OrderingScreens.store())).setup().get();
        // The review bar shows the server's total through the same two-decimal helper.
        assertEquals("Review basket - $ " + com.jalvivio.client.android.app.orderahead.helper.Utils.convertToTwoDecimal(order().getDouble("total")),
                ((TextView) menu.findViewById(R.id.reviewBasketTextView)).getText().toString());
    }

    @Test
    public void theMenusOrderTypePickerSwitchesFromCateringToTakeout() throws Exception {
        // A store with both back ends, kept as the locator keeps it (catering then starts from
        // the picker), after catering details were entered.
        NewOrderActivity.storeLocalResponseList.clear();
        // The false flag and the two answers, the OlO restaurant first and then the catering
        // store, describe a store with both back ends.
        NewOrderActivity.storeLocalResponseList.add(new StoreResponseDatabase("1001", false, new JSONArray()
                .put(OrderingScreens.call("GET", "/restaurants/byref/1001", null).put("apiProviderType", "OlO")).put(cateringStore)));
        pickUp("10");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class);
        intent.putExtra("storeId", "mm-store-1");
        intent.putExtra("store", OrderingScreens.store());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // The catering menu: one category.
        final RecyclerView categories = (RecyclerView) menu.findViewById(R.id.detailRecyclerView);
        // The catering menu loads asynchronously and shows a single category.
        OrderingScreens.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 1);
        assertEquals(1, categories.getAdapter().getItemCount());

        RecyclerView types = (RecyclerView) menu.findViewById(R.id.orderTypeSelectionRecyclerView);
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 1920);
        // Two order types are offered; position 0 switches from catering to takeout.
        assertEquals(2, types.getAdapter().getItemCount());
        types.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.orderTypeSelectionLayout).performClick();

        // The switch saves "Takeout" and makes OlO the current provider.
        assertEquals("Takeout", OrderingScreens.preferences().getStringValue("selected_order_service_type"));
        assertEquals(ApiProvider.Provider.OlO, ApiProvider.getApiCurrentProvider());
        // The takeout menu then reloads with three categories.
        OrderingScreens.waitFor(() -> categories.getAdapter().getItemCount() == 3);
        assertEquals(3, categories.getAdapter().getItemCount());
    }

    @Test
    public void deliveryNeedsTheWholeAddress() throws Exception {
        CateringDetailsScreenActivity details = details();
        // Delivery is chosen first, so the delivery fields are the ones being checked.
        tapOrderType(details, 1);
        ((EditText) details.findViewById(R.id.deliverydate)).setText("12-20-2026");
        // The time wheel writes the chosen slot into both time fields.
        ((EditText) details.findViewById(R.id.deliverytime)).setText("11:00 AM-11:30 AM");
        ((EditText) details.findViewById(R.id.pickupTime)).setText("11:00 AM-11:30 AM");
        ((EditText) details.findViewById(R.id.numberofGuest)).setText("10");
        ((EditText) details.findViewById(R.id.DeliveryToAddress)).setText("5 Pine St");
        ((EditText) details.findViewById(R.id.DeliveryToCity)).setText("New York");
        ((EditText) details.findViewById(R.id.DeliverypostalCode)).setText("1000");
        // The state is empty and the four-digit postal code is refused, so no screen starts and
        // both errors are shown.
        details.findViewById(R.id.catering_details_delivery_continue_button).performClick();
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        assertEquals(details.getString(R.string.error_state), ((TextView) details.findViewById(R.id.tv_stateProvince)).getText().toString());
        assertEquals(details.getString(R.string.error_postalcode), ((TextView) details.findViewById(R.id.tv_DeliverypostalCode)).getText().toString());

        ((EditText) details.findViewById(R.id.stateProvince)).setText("NY");
        ((EditText) details.findViewById(R.id.DeliverypostalCode)).setText("10001");
        // With the state and a five-digit postal code filled in, Continue opens the menu.
        details.findViewById(R.id.catering_details_delivery_continue_button).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The delivery address is saved locally for the order created next.
        SaveMmBasket saved = com.jalvivio.client.android.app.orderahead.helper.Utils.retriveMmAddress();
        assertEquals("Delivery", saved.getDistributionType());
        assertEquals("5 Pine St", saved.getDeliveryAddressLIne1());
        // An item added makes the delivery order; its basket shows the delivery charge, and
        // subtotal, tax and delivery charge add up to the total.
        AddItemQuantityActivity item = itemScreen(menuItem("1"));
        inList((ExpandableListView) item.findViewById(R.id.itemQuantityRecyclerView), R.id.itemCheckBox).performClick();
        item.findViewById(R.id.addItemButtonTextView).performClick();
        // As with pickup, BasketID is set once the server has created the order.
        OrderingScreens.waitFor(() -> !OrderingScreens.preferences().getStringValue("BasketID").isEmpty());
        Intent review = new Intent(RuntimeEnvironment.getApplication(), BasketActivity.class).putExtra("store", OrderingScreens.store());
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, review).setup().get();
        assertTrue(basket.findViewById(R.id.deliveryChargeValueTextView).isShown());
        // The delivery order's basket shows a $3.00 delivery charge.
        assertEquals("$3.00", ((TextView) basket.findViewById(R.id.deliveryChargeValueTextView)).getText().toString());
        assertEquals(amount(basket, R.id.totalValueTextView), amount(basket, R.id.subTotalValueTextView) + amount(basket, R.id.taxValueTextView)
                + amount(basket, R.id.deliveryChargeValueTextView), 0.001);
    }

    /** The amount a basket line shows ("$3.00"). */
    private static double amount(BasketActivity basket, int id) {
        // substring(1) drops the leading "$", so "$3.00" parses as 3.0.
        return Double.parseDouble(((TextView) basket.findViewById(id)).getText().toString().substring(1));
    }
}
