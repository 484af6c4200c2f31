/*
 * Shows suggested add-on items before checkout and sends the chosen ones to the basket. onCreate
 * picks one of two modes from ApiProvider.isMMProvider(). In the MM mode it builds an
 * always-expanded list from products cached in preferences, hides the continue button, and skip
 * goes to PlaceOrderActivity. In the other mode it lists items passed in the intent; continue
 * posts the selected ids and quantities through ApiService, and the reply, routed by tag through
 * onResponse or onError into handlePostResponse, updates the basket and total before
 * navigateToNextStep. A loading indicator is shown before the request and dismissed when the reply
 * arrives; it is a GIF-style dialog or a ProgressDialog, chosen by one shared condition.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.MayWeSuggestAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.MenuItemExpandableListAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.json.ProductJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.listeners.RecyclerTouchListener;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.Item;
import com.jalvivio.client.android.app.orderahead.api.model.Product;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MayWeSuggestActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

    /**
     * Extra keys that getIntent writes and onCreate reads back; both sides must use the same
     * constants for the store, basket and item list to arrive.
     */
    public static final String ITEM_LIST_ARG = "ListItemArg";
    public static final String STORE_ARG = "Store";
    public static final String BASKET_ARG = "basket";
    public static final String PAYABLE_TOTAL = "payableTotal";
    public static final String COUPON_DISCOUNT = "couponDiscountt";
    public static final String SUB_TOTAL = "balancePayable";

    /**
     * Set to the most recently created instance in onCreate and returned by getContext; it is
     * never cleared in this class.
     */
    private static Activity currentActivity;
    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView;
    TextView slideMenuTitleTextView;
    ImageView newOrderListIconImageView;
    ImageView slideMenuHomeImageView;
    Button continueButton;
    Button skipButton;
    RecyclerView itemsRecyclerView;
    ExpandableListView cateringExpandableView;
    MayWeSuggestAdapter adapter;
    int screenWidth;
    int screenHeight;
    PreferencesManager preferencesManager;
    /**
     * Indicator used instead of progressDialog when isDesign1Enabled and gifAvailable are both
     * true; built once in onCreate and only shown or dismissed afterwards.
     */
    Dialog validSelectionDialog;
    private ProgressDialog progressDialog;
    ApiService apiService;
    private Store store;
    /**
     * Starts empty and is replaced by the intent's item list in the non-MM mode; the MM mode never
     * reads it.
     */
    private List<Item> itemList = new ArrayList<Item>();
    private boolean couponApplied;
    private CreateBasket basket;
    /**
     * Basket total at entry, passed on unchanged, while total is replaced by the server's figure
     * after items are added.
     */
    private String basketTotal;
    String total;
    String couponDiscount;
    boolean showCouponLayout;
    boolean gifAvailable;
    boolean isDesign1Enabled;

    public MayWeSuggestActivity() {
    }

    public static Activity getContext() {
        return currentActivity;
    }

    /**
     * Uses the same design/GIF test as postAddToBasketRequest, so it closes whichever indicator
     * was opened. The ProgressDialog reference is nulled so the later check in onResponse skips
     * it, and any RuntimeException from dismiss is only printed.
     */
    private void dismissProgress() {
        if (isDesign1Enabled && gifAvailable) {
            if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                validSelectionDialog.dismiss();
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-null "total" in the reply marks success. For example, {"total":"12.50",...} replaces
     * the basket if CreateBasketJSON can parse it, sets total to "12.50" and moves on. A JSON
     * object without total shows the service error. An empty string does nothing, and a body that
     * is not JSON is caught and only printed.
     */
    private <T> void handlePostResponse(T obj) {
        if (!TextUtils.isEmpty(obj.toString())) {
            try {
                JSONObject jsonObj = new JSONObject(obj.toString());
                if (!jsonObj.isNull("total")) {
                    CreateBasket createBasket = CreateBasketJSON.fromJSON(jsonObj);
                    if (createBasket != null) {
                        // A null parse result keeps the basket received from the intent, so
                        // navigation still has a delivery mode to check.
                        this.basket = createBasket;
                    }
                    total = jsonObj.optString("total");
                    dismissProgress();
                    navigateToNextStep(total);
                } else {
                    Utils.showServiceErrorMessage(this, obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Elvetro orders collect vehicle details before payment
    private void navigateToNextStep(String payableTotal) {
        // The comparison ignores case. basket comes from the intent or from handlePostResponse,
        // and only the non-MM flow reaches this method. Both branches finish this screen, so back
        // navigation skips it.
        if (basket.getDeliveryMode().equalsIgnoreCase("elvetro")) {
            VehicleInfoActivity.start(this, couponApplied, true, payableTotal, couponDiscount, basketTotal, store, basket);
            finish();
        } else {
            PaymentOptionActivity.start(this, couponApplied, true, payableTotal, couponDiscount, basketTotal, store, basket);
            finish();
        }
    }

    /**
     * Lighter factory that carries only the store, without the basket or item extras that the
     * non-MM setup in onCreate reads.
     */
    public static Intent getIntent(Context context, Store store) {
        Intent intent = new Intent(context, MayWeSuggestActivity.class);
        intent.putExtra(STORE_ARG, store);
        return intent;
    }

    /**
     * The post request uses the basket id saved in preferences under "BasketID", not the
     * "basketId" extra that the other getIntent writes.
     */
    public String getBasketId() {
        return preferencesManager.getStringValue("BasketID");
    }

    /**
     * Factory for the non-MM flow: it packs the store, basket, coupon flag and candidate items
     * that onCreate unpacks under the same keys.
     */
    public static Intent getIntent(Context context, String basketId, boolean showCouponLayout, Store val, CreateBasket basket, ArrayList<Item> itemList) {

        Intent intent = new Intent(context, MayWeSuggestActivity.class);
        intent.putExtra("basketId", basketId);
        intent.putExtra(STORE_ARG, val);
        intent.putExtra("showCouponLayout", showCouponLayout);
        intent.putExtra(ITEM_LIST_ARG, itemList);
        intent.putExtra(BASKET_ARG, basket);
        return intent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(this);
        } else if (id == R.id.continueButtonTextView) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            boolean itemSelected = false;
            // The adapter's map goes from item id to chosen quantity, and only quantities above
            // zero are sent. For example, {7:2, 9:0} becomes {"items":[{"id":7,"quantity":2}]}.
            for (Map.Entry<Long, Long> entry : adapter.getSelectedItem().entrySet()) {
                long mapKey = entry.getKey();
                long itemId = mapKey;
                long mapVal = entry.getValue();
                long quantity = mapVal;
                if (quantity > 0) {
                    try {
                        JSONObject object = new JSONObject();
                        itemSelected = true;
                        object.put("id", itemId);
                        object.put("quantity", quantity);
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                jsonObject.put("items", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // At least one positive quantity is required; otherwise a toast is shown and no
            // request or indicator starts.
            if (itemSelected) {
                postAddToBasketRequest(jsonObject);
            } else {
                Toast.makeText(this, "Select atleast one item", Toast.LENGTH_SHORT).show();
            }


        } else if (id == R.id.skipButtonTextView) {
            // Skipping in the MM mode opens order placement with the store; otherwise checkout
            // proceeds with the basket total from entry, with no items added.
            if (ApiProvider.getInstance().isMMProvider()) {
                Intent intent = new Intent(MayWeSuggestActivity.this, PlaceOrderActivity.class);
                intent.putExtra(STORE_ARG, store);
                startActivity(intent);
                finish();
            } else {
                navigateToNextStep(total);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_may_we_suggest);
        currentActivity = this;
        preferencesManager = new PreferencesManager(this);
        //get screen size
        screenWidth = getWidth();
        screenHeight = getHeight();
        apiService = new ApiService(this, this, getClass().getSimpleName());
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        itemsRecyclerView = (RecyclerView) findViewById(R.id.itemsRecyclerView);
        cateringExpandableView = (ExpandableListView) findViewById(R.id.cateringExpandableView);
        cateringExpandableView.setDividerHeight(10);
        cateringExpandableView.setChildDivider(getResources().getDrawable(R.drawable.order_take_out_list_dotted_line_divider));
        newOrderListIconImageView = (ImageView) findViewById(R.id.newOrderListIconImageView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        continueButton = (Button) findViewById(R.id.continueButtonTextView);
        skipButton = (Button) findViewById(R.id.skipButtonTextView);
        slideMenuTitleTextView.setText(getString(R.string.may_be_suggest_title_text));
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        // These two flags pick the loading indicator for the whole screen and must not change
        // between showing and dismissing it.
        gifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);


        // Sizes scale with the screen. For example, on a 1080×1920 screen the header is
        // 1920×0.0899 = 172 px, the icon 1080×0.0741 = 80 px, its margin 39 px, the list margin 43
        // px and the buttons 163 px, each truncated by the int cast.
        int slideMenuLayoutHeight = (int) (screenHeight * 0.0899);
        int slideMenuIconMargin = (int) (screenWidth * 0.037);
        int slideMenuIconSize = (int) (screenWidth * 0.0741);
        int itemsRecyclerMargin = (int) (screenHeight * 0.0224);
        int continueButtonHeight = (int) (screenHeight * 0.085);

        // Each cast must match the view's parent layout type in the XML; a different parent type
        // would throw ClassCastException here.
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);
        RelativeLayout.LayoutParams itemsRecyclerLayoutParam = (RelativeLayout.LayoutParams) itemsRecyclerView.getLayoutParams();
        // Horizontal margins are twice the vertical ones.
        itemsRecyclerLayoutParam.setMargins(itemsRecyclerMargin * 2, itemsRecyclerMargin, itemsRecyclerMargin * 2, itemsRecyclerMargin);
        itemsRecyclerView.setLayoutParams(itemsRecyclerLayoutParam);
        itemsRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.order_take_out_list_dotted_line_divider));

        RelativeLayout.LayoutParams cateringListLayoutParam = (RelativeLayout.LayoutParams) cateringExpandableView.getLayoutParams();
        cateringListLayoutParam.setMargins(itemsRecyclerMargin * 2, itemsRecyclerMargin, itemsRecyclerMargin * 2, itemsRecyclerMargin);
        cateringExpandableView.setLayoutParams(cateringListLayoutParam);

        LinearLayout.LayoutParams slideMenuHomeIconParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeIconParams.setMargins(slideMenuIconMargin, 0, slideMenuIconMargin, 0);
        slideMenuHomeIconParams.width = slideMenuIconSize;
        slideMenuHomeIconParams.height = slideMenuIconSize;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeIconParams);

        LinearLayout.LayoutParams continueButtonParams = (LinearLayout.LayoutParams) continueButton.getLayoutParams();
        continueButtonParams.height = continueButtonHeight;
        continueButton.setLayoutParams(continueButtonParams);

        LinearLayout.LayoutParams skipButtonParams = (LinearLayout.LayoutParams) skipButton.getLayoutParams();
        skipButtonParams.height = continueButtonHeight;
        skipButton.setLayoutParams(skipButtonParams);

        slideMenuHomeImageView.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        // Letter spacing is imitated by stretching the title horizontally by 20%.
        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            slideMenuTitleTextView.setTextScaleX(1.2f);
        }

        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, continueButton, skipButton);

        Intent intent = getIntent();
        if (intent != null) {
            store = (Store) intent.getSerializableExtra(STORE_ARG);
        }
        if (ApiProvider.getInstance().isMMProvider()) {
            List<Product> productList = new ArrayList<Product>();
            continueButton.setVisibility(View.GONE);
            itemsRecyclerView.setVisibility(View.GONE);
            cateringExpandableView.setVisibility(View.VISIBLE);
            try {
                // The cached suggestions are a JSON array string. If one entry fails to parse, the
                // products already added are kept but remain unsorted, because the exception skips
                // the sort.
                String suggestionListStr = preferencesManager.getStringValue("mayWeSuggestData");
                JSONArray jsonArray = new JSONArray(suggestionListStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    productList.add(ProductJSON.fromJSON(jsonArray.optJSONObject(i), "mobile-app"));
                }
                // Orders the list by ascending sequence so the groups appear in that order.
                Collections.sort(productList, new SequenceComparator());

            } catch (Exception e) {
                e.printStackTrace();
            }
            MenuItemExpandableListAdapter cateringExpandableListAdapter = new MenuItemExpandableListAdapter(MayWeSuggestActivity.this,
                    productList, screenWidth, screenHeight, ApiBase.MM_IMAGE_PATH, store, true);
            cateringExpandableView.setAdapter(cateringExpandableListAdapter);

            // groups stay expanded: swallow group clicks
            cateringExpandableView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });

            // The loop runs i from 1 to groupCount and expands index i-1, so every group from 0 to
            // groupCount-1 is opened once.
            int groupCount = cateringExpandableListAdapter.getGroupCount();
            for (int i = 1; i <= groupCount; i++) {
                cateringExpandableView.expandGroup(i - 1);
            }
        } else {
            continueButton.setVisibility(View.VISIBLE);
            itemsRecyclerView.setVisibility(View.VISIBLE);
            cateringExpandableView.setVisibility(View.GONE);
            if (intent != null) {
                // total and basketTotal both start as the basket's total, and the coupon discount
                // is carried unchanged to the next screen.
                basket = (CreateBasket) intent.getSerializableExtra(BASKET_ARG);
                total = basket.getTotal();
                couponDiscount = basket.getCouponDiscount();
                basketTotal = basket.getTotal();
                showCouponLayout = intent.getBooleanExtra("showCouponLayout", false);
                itemList = (ArrayList<Item>) intent.getSerializableExtra(ITEM_LIST_ARG);
            }
            // The adapter owns the selection map that continue reads.
            adapter = new MayWeSuggestAdapter(this, itemList, screenWidth, screenHeight);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            itemsRecyclerView.setLayoutManager(mLayoutManager);
            itemsRecyclerView.setAdapter(adapter);
            itemsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, itemsRecyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        }
    }

    /**
     * With a network connection it shows the indicator and sends the items against the stored
     * basket id; the outcome is handled asynchronously in onResponse or onError. Without a
     * connection only an alert appears.
     */
    public void postAddToBasketRequest(JSONObject jsonObject) {
        if (Utils.isNetworkAvailable(this)) {
            if (isDesign1Enabled && gifAvailable) {
                if (validSelectionDialog != null) {
                    validSelectionDialog.show();
                }
            } else {
                try {
                    progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
                    // Non-cancelable, so the user cannot dismiss the indicator and act again while
                    // the request is pending.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            apiService.postMayWeSuggestItemRequest(ApiBase.APP_API_KEY, jsonObject, getBasketId());
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * Only the post tag does any work; the get tag is ignored. Whatever the tag, the indicator is
     * dismissed again afterwards. This is harmless after dismissProgress, because progressDialog
     * is already null by then, even if handlePostResponse has finished the activity.
     */
    @Override
    public <T> void onResponse(T obj, String url) {
        switch (url) {

            case "get_suggest_list_tag":
                break;

            case "post_suggest_list_tag":
                dismissProgress();
                handlePostResponse(obj);
                break;

            default:
                break;
        }
        if (isDesign1Enabled && gifAvailable) {
            if (validSelectionDialog != null) {
                validSelectionDialog.dismiss();
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * An error body can still carry a total, in which case handlePostResponse moves on after the
     * message. For example, {"message":"x"} is a JSON object without a total, so only
     * handlePostResponse shows its message. A body such as "timeout" is not JSON, so it is shown
     * here and then handlePostResponse only prints the parse exception.
     */
    @Override
    public void onError(Object tag, String url) {
        switch (url) {

            case "get_suggest_list_tag":
                dismissProgress();
                break;

            case "post_suggest_list_tag":
                dismissProgress();
                // handlePostResponse shows the message itself for a JSON body without a total.
                if (!isJsonWithoutTotal(tag)) {
                    Utils.showServiceErrorMessage(this, tag);
                }
                handlePostResponse(tag);
                break;

            default:
                break;
        }
    }

    /**
     * True only when the object's string parses as a JSON object and its "total" is missing or
     * null; any parse failure counts as false.
     */
    private boolean isJsonWithoutTotal(Object obj) {
        try {
            return new JSONObject(obj.toString()).isNull("total");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Orders products by ascending sequence: for sequences 3 and 1, compare returns 2, so the
     * product with 1 comes first.
     */
    final class SequenceComparator implements Comparator<Product> {
        @Override
        public int compare(Product product, Product t1) {
            return product.getSequence() - t1.getSequence();
        }
    }


}
