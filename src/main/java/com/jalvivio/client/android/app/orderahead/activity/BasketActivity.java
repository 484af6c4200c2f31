/*
 * The screen gets its basket in one of three ways, chosen by provider. MM takes it from
 * Utils.retriveMnCreateBasket(), Open Dining and the other providers request it by the saved
 * basket id, and every server reply comes back through onResponse, keyed by tag. Deletes and edits
 * send requests whose replies redraw the basket. A catering delete first rewrites the stored order
 * and keeps the old text until a reply arrives or onError puts it back. Checkout is a chain:
 * PlaceOrderActivity for MM and Open Dining; for the others, the address screen (whose result
 * reloads the basket and resumes checkout), then the upsell request, then the vehicle or payment
 * screens. One progress dialog is reused across requests and hidden when any reply or error
 * arrives.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.BasketAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.BasketRewardAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.json.MenuJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Category;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.GroupItems;
import com.jalvivio.client.android.app.orderahead.api.model.Item;
import com.jalvivio.client.android.app.orderahead.api.model.Menu;
import com.jalvivio.client.android.app.orderahead.api.model.Product;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.RewardItem;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The basket: its lines, totals and applied rewards, with delete and (catering) edit per line,
 * rewards, more items and checkout. The basket is read from the ordering server by the id saved
 * under "BasketID"; catering (MM) baskets are the stored "catering_item_request" order.
 */
public class BasketActivity extends BaseActivity implements View.OnClickListener, NetworkListener {
    public static final String REWARD_MESSAGE_ARG = "RewardMessage";
    /**
     * Request code of the address screen; onActivityResult matches it to reload the basket and
     * resume checkout.
     */
    static final int DELIVERY_ADDRESS_REQUEST = 1;

    RecyclerView basketRecyclerView, rewardsRecyclerView;
    TextView slideMenuTitleTextView, storeNameTextView, emptyBasketTextView, rewardMessageTextView;
    TextView subTotalValueTextView, taxValueTextView, discountValueTextView, deliveryChargeValueTextView, totalValueTextView;
    View deliveryChargeLayout;
    ImageView slideMenuHomeImageView;
    Button rewardsButton, addMoreItemsButton, checkoutButton;
    PreferencesManager basketPreferences;
    ApiService apiService;
    ProgressDialog progressDialog;
    Store store;
    String storeId;
    /**
     * Null when there is no basket or it was shown empty. checkout, goToPayment and the rewards
     * button read it.
     */
    CreateBasket basket;
    List<BasketProduct> basketProducts = new ArrayList<>();
    List<RewardItem> appliedRewards = new ArrayList<>();
    BasketAdapter basketAdapter;
    BasketRewardAdapter rewardAdapter;
    boolean doesShowHomeScreen;
    /**
     * Saved by callMenuAPIForEdit before the menu request, because the get_menu reply handled in
     * openItemForEdit carries only the menu.
     */
    int editItemId, editItemPosition;
    /**
     * Set on return from the address screen and used up by the next get_basket_list_tag reply, so
     * checkout resumes at most once per visit to that screen.
     */
    boolean addressChosen;
    /**
     * The stored catering order as it was before a delete. It is non-null only between the delete
     * request and its reply or error, so onError can write it back.
     */
    String cateringRequestBeforeDelete;

    /**
     * Returns to the basket, closing the screens opened from it. A non-empty message (the
     * validation text of the rewards screen) is shown above the lines.
     */
    public static void start(Activity from, String rewardMessage) {
        Intent intent = new Intent(from, BasketActivity.class);
        intent.putExtra(REWARD_MESSAGE_ARG, rewardMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    /**
     * Opens the basket for the saved basket and store; with clearStack the screens above an open
     * basket are closed.
     */
    public static void start(Activity from, boolean clearStack) {
        Intent intent = new Intent(from, BasketActivity.class);
        if (clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        from.startActivity(intent);
    }

    public String getBasketId() {
        // An empty or missing id means there is no basket: loadBasket then shows the empty state
        // without a request.
        return basketPreferences.getStringValue("BasketID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        basketPreferences = new PreferencesManager(this);
        // The activity is both the caller and the NetworkListener, so each reply comes back to
        // onResponse or onError with the tag of its request.
        apiService = new ApiService(this, this, getClass().getSimpleName());

        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        storeNameTextView = (TextView) findViewById(R.id.storeNameTextView);
        emptyBasketTextView = (TextView) findViewById(R.id.emptyBasketTextView);
        rewardMessageTextView = (TextView) findViewById(R.id.rewardMessageTextView);
        subTotalValueTextView = (TextView) findViewById(R.id.subTotalValueTextView);
        taxValueTextView = (TextView) findViewById(R.id.taxValueTextView);
        discountValueTextView = (TextView) findViewById(R.id.discountValueTextView);
        deliveryChargeLayout = findViewById(R.id.deliveryChargeLayout);
        deliveryChargeValueTextView = (TextView) findViewById(R.id.deliveryChargeValueTextView);
        totalValueTextView = (TextView) findViewById(R.id.totalValueTextView);
        basketRecyclerView = (RecyclerView) findViewById(R.id.basketRecyclerView);
        rewardsRecyclerView = (RecyclerView) findViewById(R.id.rewardsRecyclerView);
        rewardsButton = (Button) findViewById(R.id.rewardsButton);
        addMoreItemsButton = (Button) findViewById(R.id.addMoreItemsButton);
        checkoutButton = (Button) findViewById(R.id.checkoutButton);
        slideMenuTitleTextView.setText(getString(R.string.basket_title_text));
        slideMenuHomeImageView.setOnClickListener(this);
        rewardsButton.setOnClickListener(this);
        addMoreItemsButton.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, rewardsButton, addMoreItemsButton, checkoutButton);

        Intent intent = getIntent();
        store = (Store) intent.getSerializableExtra("store");
        storeId = intent.getStringExtra("storeId");
        doesShowHomeScreen = intent.getBooleanExtra("DoesShowHomeScreenArg", false);
        // A store passed in is saved for later openings; without one, the last saved store is
        // used, which may also be null.
        if (store != null) {
            saveStoreObject(store);
        } else {
            store = getStoreObject();
        }
        // Openings without a store id fall back to the id saved under "StoreId".
        if (TextUtils.isEmpty(storeId)) {
            storeId = basketPreferences.getStringValue("StoreId");
        }
        if (store != null) {
            storeNameTextView.setText(store.getName());
        }
        String rewardMessage = intent.getStringExtra(REWARD_MESSAGE_ARG);
        rewardMessageTextView.setText(rewardMessage);
        rewardMessageTextView.setVisibility(TextUtils.isEmpty(rewardMessage) ? View.GONE : View.VISIBLE);
        rewardsButton.setVisibility(ApiProvider.getInstance().isOLOProvider() ? View.VISIBLE : View.GONE);

        // Built over the still empty list; showBasket replaces it with a new adapter once the
        // basket is known.
        basketAdapter = new BasketAdapter(this, basketProducts, true, getWidth(), getHeight(), getClass().getSimpleName());
        basketRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        basketRecyclerView.setAdapter(basketAdapter);
        rewardAdapter = new BasketRewardAdapter(this, appliedRewards, getHeight(), getWidth());
        rewardsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rewardsRecyclerView.setAdapter(rewardAdapter);

        // From the dashboard a basket that did not survive its check is shown empty.
        if (intent.getBooleanExtra("IsDashBoardScreenBasket", false) && !intent.getBooleanExtra("IsBasketAvailable", true)) {
            showBasket(null);
        } else {
            loadBasket();
        }
    }

    private void loadBasket() {
        // MM needs no request here: the basket comes from Utils and is drawn at once.
        if (ApiProvider.getInstance().isMMProvider()) {
            showBasket(Utils.retriveMnCreateBasket());
        } else if (TextUtils.isEmpty(getBasketId())) {
            showBasket(null);
        } else if (Utils.isNetworkAvailable(this)) {
            showLoading();
            // Open Dining has its own list request; both replies arrive under tags that onResponse
            // handles.
            if (ApiProvider.getInstance().isOpenDiningProvider()) {
                apiService.makeBasketListRequestOD(getBasketId());
            } else {
                apiService.makeBasketListRequest(getBasketId());
            }
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * Fills lines, totals and rewards from a basket; null or no lines shows the empty basket. A
     * delivery charge above 0 has its own line, as on the order screens.
     * The line count and total are saved for the menu and home screens.
     */
    private void showBasket(CreateBasket createBasket) {
        basket = createBasket;
        basketProducts.clear();
        appliedRewards.clear();
        // The lists are cleared and refilled in place because rewardAdapter holds appliedRewards
        // itself and is only notified below.
        if (basket != null && basket.getProducts() != null) {
            basketProducts.addAll(basket.getProducts());
        }
        if (basket != null && basket.getAppliedRewards() != null) {
            appliedRewards.addAll(basket.getAppliedRewards());
        }
        basketAdapter = new BasketAdapter(this, basketProducts, true, getWidth(), getHeight(), getClass().getSimpleName());
        basketRecyclerView.setAdapter(basketAdapter);
        rewardAdapter.notifyDataSetChanged();
        boolean empty = basketProducts.isEmpty();
        emptyBasketTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
        checkoutButton.setEnabled(!empty);
        rewardsButton.setEnabled(!empty);
        // The saved count is the sum of quantities, not the number of lines: two lines with
        // quantities 2 and 3 save 5.
        int count = 0;
        for (BasketProduct product : basketProducts) {
            count += product.getQuantity();
        }
        Utils.saveBasketProductListCount(this, count);
        // The row appears only for a charge that parses above 0. For example "3.50" gives 3.5 and
        // shows it, while null, "" or "abc" give 0 and hide it.
        deliveryChargeLayout.setVisibility(basket != null && parseAmount(basket.getCustomerHandOffCharge()) > 0 ? View.VISIBLE : View.GONE);
        // With no basket the totals are blanked and basketCost is cleared, and the method returns
        // before any amount is read.
        if (basket == null) {
            subTotalValueTextView.setText("");
            taxValueTextView.setText("");
            discountValueTextView.setText("");
            totalValueTextView.setText("");
            basketPreferences.setStringValue("basketCost", "");
            return;
        }
        subTotalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(parseAmount(basket.getSubTotal())));
        taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(parseAmount(basket.getSalesTax())));
        discountValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(parseAmount(basket.getDiscount())));
        deliveryChargeValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(parseAmount(basket.getCustomerHandOffCharge())));
        totalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(parseAmount(basket.getTotal())));
        // basketCost keeps the total text as received, or an empty string when the basket has no
        // lines.
        basketPreferences.setStringValue("basketCost", empty ? "" : basket.getTotal());
    }

    /**
     * Null, empty and unparsable amounts all give 0, so a bad server value displays as zero and
     * never throws.
     */
    private static double parseAmount(String amount) {
        try {
            return TextUtils.isEmpty(amount) ? 0 : Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Asks before removing the line at position; yes removes it on the server.
     */
    public void makeDeleteItemAlertPopup(final int position) {
        // position is the adapter position. deleteItem uses it as an index into the catering items
        // array or into basketProducts.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.basket_delete_item_text))
                .setPositiveButton(getString(R.string.basket_delete_yes_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteItem(position);
                    }
                })
                .setNegativeButton(getString(R.string.basket_delete_no_text), null)
                .show();
    }

    private void deleteItem(int position) {
        if (!Utils.isNetworkAvailable(this)) {
            Utils.showInternetConnectionAlertMsg(this);
            return;
        }
        if (ApiProvider.getInstance().isMMProvider()) {
            // The catering order is sent again without the line.
            try {
                // If the stored text does not parse or has no "items" array, the exception is
                // caught before anything is written, so the stored order stays as it was and no
                // request is sent.
                String stored = basketPreferences.getStringValue("catering_item_request");
                JSONObject request = new JSONObject(stored);
                request.getJSONArray("items").remove(position);
                // The shortened order is written before the request goes out, and the old text is
                // kept so that onError can restore it.
                basketPreferences.setStringValue("catering_item_request", request.toString());
                cateringRequestBeforeDelete = stored;
                showLoading();
                apiService.makeDeleteItemFromBasketRequest(getBasketId(), request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showLoading();
            // The other providers delete by the id of the line at that position in basketProducts.
            apiService.makeItemDeleteRequest(getBasketId(), basketProducts.get(position).getId());
        }
    }

    /**
     * The Open Dining delete reply comes back under delete_od_order_item_tag, which reloads the
     * basket instead of drawing the reply.
     */
    public void makeDeleteItemOpenDining(String itemId) {
        if (Utils.isNetworkAvailable(this)) {
            showLoading();
            apiService.makeDeleteItemOpenDining(getBasketId(), itemId);
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * Catering line edit: the order guide's menu is read to find the line's item (or the item
     * whose variant it is), which then opens in the item screen in edit mode for that line.
     */
    public void callMenuAPIForEdit(int productId, int position) {
        editItemId = productId;
        editItemPosition = position;
        if (Utils.isNetworkAvailable(this)) {
            showLoading();
            // The menu of the stored ORDER_OR_STORE_ID is requested, and its reply arrives as
            // get_menu.
            apiService.getMenuForRestaurant(ApiBase.APP_API_KEY, basketPreferences.getStringValue(MenuActivity.ORDER_OR_STORE_ID));
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    private void openItemForEdit(String menuResponse) {
        try {
            Menu menu = MenuJSON.fromJSON(new JSONObject(menuResponse), "mobile-app");
            for (Category category : menu.getCategories()) {
                for (Product product : category.getProducts()) {
                    if (product.getItemList() == null) {
                        continue;
                    }
                    for (GroupItems item : product.getItemList()) {
                        // Ids are compared as text. For example, editItemId 42 matches an item
                        // with id "42" or an item with a variant whose id is "42". The first match
                        // opens; with no match nothing opens.
                        if (String.valueOf(editItemId).equals(item.getId()) || isVariantOf(item)) {
                            Intent intent = new Intent(this, AddItemQuantityActivity.class);
                            intent.putExtra(AddItemQuantityActivity.MENU_NAME_ARG, item.getName());
                            intent.putExtra(AddItemQuantityActivity.MENU_DESCRIPTION_ARG, item.getDescription());
                            intent.putExtra("BackgroundImageUrl", ApiBase.MM_IMAGE_PATH + item.getImage());
                            intent.putExtra(AddItemQuantityActivity.STORE_ARG, store);
                            intent.putExtra(AddItemQuantityActivity.ITEM_PRICE, String.valueOf(item.getMinimumPrice()));
                            intent.putExtra(AddItemQuantityActivity.MAXIMUM_PRICE, String.valueOf(item.getMaximumPrice()));
                            intent.putExtra(AddItemQuantityActivity.FRONT_END_DESCRIPTION, item.getFrontEndDescription());
                            intent.putExtra(AddItemQuantityActivity.ITEM_CALORIES, item.getCalorieDefault());
                            intent.putExtra(AddItemQuantityActivity.CATERING_ITEM, item);
                            intent.putExtra("isEditItem", true);
                            // isEditItem and the line's position tell the item screen which basket
                            // line this edit belongs to.
                            intent.putExtra("itemPositiontoDelete", editItemPosition);
                            startActivity(intent);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A variant's line (its itemId the variant's) opens the item it is a variant of, as the item screen's edit expects. */
    private boolean isVariantOf(GroupItems item) {
        // A null child list ends the loop at once and gives false.
        for (int i = 0; item.getItems() != null && i < item.getItems().size(); i++) {
            if (String.valueOf(editItemId).equals(item.getItems().get(i).getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checkout: the delivery address first for a delivery order, suggestions when the basket
     * offers them, then vehicle details for arrival (elvetro) orders, else the payment options.
     */
    private void checkout() {
        Restaurant restaurant = getRestaurantObject();
        // MM and Open Dining skip the address, upsell and payment-choice steps and go straight to
        // placing the order.
        if (ApiProvider.getInstance().isMMProvider() || ApiProvider.getInstance().isOpenDiningProvider()) {
            Intent intent = new Intent(this, PlaceOrderActivity.class);
            intent.putExtra(PlaceOrderActivity.STORE_ARG, store);
            startActivity(intent);
        } else if (restaurant != null && Boolean.FALSE.equals(restaurant.getCanPickup())
                && (Boolean.TRUE.equals(restaurant.getCanDeliver()) || Boolean.TRUE.equals(restaurant.getSupportsDispatch()))
                && TextUtils.isEmpty(basket.getDeliveryStreetaddress())) {
            // A delivery order (the restaurant delivers only): its address is set on the basket
            // first, and checkout goes on once the address screen closes.
            Intent intent = new Intent(this, ChooseDeliveryAddressActivity.class);
            // The address screen gets the basket id so the address is set on this basket; the
            // reload afterwards shows whether it was set.
            intent.putExtra("basketId", getBasketId());
            startActivityForResult(intent, DELIVERY_ADDRESS_REQUEST);
        } else if (basket.getIsUpSellEnabled() && Utils.isNetworkAvailable(this)) {
            showLoading();
            apiService.getMayBeSuggestItems(ApiBase.APP_API_KEY, getBasketId());
        } else {
            // Reached when upsell is off or the device is offline, because the network check is
            // part of the upsell branch's condition.
            goToPayment();
        }
    }

    private void goToPayment() {
        // True if either amount parses above 0. For example, a discount of "0" and a coupon
        // discount of "2.00" give true.
        boolean hasDiscount = parseAmount(basket.getDiscount()) > 0 || parseAmount(basket.getCouponDiscount()) > 0;
        // The delivery mode is compared ignoring case, so "Elvetro" also goes to the vehicle
        // screen.
        if ("elvetro".equalsIgnoreCase(basket.getDeliveryMode())) {
            VehicleInfoActivity.start(this, getBasketId(), hasDiscount, basket, store);
        } else {
            PaymentOptionActivity.start(this, getBasketId(), hasDiscount, basket, store);
        }
    }

    /**
     * Upsell reply {groups:[{items:[{id,name,cost,minquantity,maxquantity}]}]}: with items the
     * suggestions screen opens, else checkout goes on to payment.
     */
    private void handleSuggestions(String response) {
        ArrayList<Item> items = new ArrayList<>();
        try {
            // Missing "groups" or "items" arrays give null, which the loop conditions treat as
            // empty.
            JSONArray groups = new JSONObject(response).optJSONArray("groups");
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONArray groupItems = groups.getJSONObject(i).optJSONArray("items");
                for (int j = 0; groupItems != null && j < groupItems.length(); j++) {
                    JSONObject object = groupItems.getJSONObject(j);
                    Item item = new Item();
                    item.setId(object.optLong("id"));
                    item.setName(object.optString("name"));
                    item.setCost(object.optString("cost"));
                    item.setMinQuantity(object.optLong("minquantity"));
                    item.setMaxQuantity(object.optLong("maxquantity"));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // A parse failure keeps the items read so far; if there are none, checkout goes on to
            // payment.
            e.printStackTrace();
        }
        if (items.isEmpty()) {
            goToPayment();
        } else {
            boolean hasDiscount = parseAmount(basket.getDiscount()) > 0 || parseAmount(basket.getCouponDiscount()) > 0;
            startActivity(MayWeSuggestActivity.getIntent(this, getBasketId(), hasDiscount, store, basket, items));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(this);
        } else if (id == R.id.rewardsButton) {
            // The rewards screen gets the current basket, which is null when none was shown.
            RewardSelectedItemActivity.start(this, storeId, basket);
        } else if (id == R.id.addMoreItemsButton) {
            // The menu opens for the stored order or store id parsed as an int, and the basket
            // closes, so returning to it needs a new start.
            MenuActivity.start(this, store, storeId, Utils.parseInt(basketPreferences.getStringValue(MenuActivity.ORDER_OR_STORE_ID)), true);
            finish();
        } else if (id == R.id.checkoutButton) {
            checkout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code counts, so backing out of the address screen also reloads. Checkout
        // only resumes if the reloaded basket has an address.
        if (requestCode == DELIVERY_ADDRESS_REQUEST) {
            addressChosen = true;
            loadBasket();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A catering line edited on the item screen is saved there; back here the basket shows it.
        if (ApiProvider.getInstance().isMMProvider()) {
            loadBasket();
        }
    }

    @Override
    public void onBackPressed() {
        // The home screen is started and super.onBackPressed still runs, so the basket closes
        // either way.
        if (doesShowHomeScreen) {
            Utils.showHomeScreen(this);
        }
        super.onBackPressed();
    }

    private void showLoading() {
        // Created once, non-cancelable, and reused by every request on this screen.
        if (progressDialog == null) {
            progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public <T> void onResponse(T response, String tag) {
        hideLoading();
        // Any reply, whatever its tag, drops the saved pre-delete order, so a catering delete
        // counts as done once the server answers.
        cateringRequestBeforeDelete = null;
        try {
            switch (tag) {
                case "get_basket_list_tag":
                case "post_orders_list_tag":
                case "delete_basket_item_tag":
                case "delete_od_order_item_tag":
                    // All four tags carry a basket JSON that is parsed the same way.
                    CreateBasket createBasket = CreateBasketJSON.fromJSON(new JSONObject(response.toString()));
                    if (ApiProvider.getInstance().isMMProvider()) {
                        Utils.saveMmCreateBasketResponse(this, createBasket);
                    }
                    // Open Dining's delete reply is not drawn; the basket is fetched again and
                    // drawn from that reply.
                    if ("delete_od_order_item_tag".equals(tag)) {
                        loadBasket();
                    } else {
                        showBasket(createBasket);
                    }
                    // Back from the address screen with the address set: checkout goes on.
                    if (addressChosen && "get_basket_list_tag".equals(tag)) {
                        addressChosen = false;
                        // Without an address the flag is still cleared and checkout waits for the
                        // user to press it again.
                        if (!TextUtils.isEmpty(createBasket.getDeliveryStreetaddress())) {
                            checkout();
                        }
                    }
                    break;
                case "get_menu":
                    openItemForEdit(response.toString());
                    break;
                case "get_suggest_list_tag":
                    handleSuggestions(response.toString());
                    break;
            }
        } catch (Exception e) {
            // Parse failures are only logged; the dialog is already hidden and the screen keeps
            // what it showed.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Object error, String tag) {
        hideLoading();
        if (cateringRequestBeforeDelete != null) {
            // A failed catering delete puts the stored order back as it was before the line was
            // removed.
            basketPreferences.setStringValue("catering_item_request", cateringRequestBeforeDelete);
            cateringRequestBeforeDelete = null;
        }
        if ("get_suggest_list_tag".equals(tag)) {
            // A failed upsell request does not block checkout; it goes straight on to payment.
            goToPayment();
        } else {
            Utils.showServiceErrorMessage(this, error);
        }
    }
}
