/*
 * Lists the user's recent orders and, given one, resolves its store before opening that order's
 * details screen. onCreate sizes the header from screen fractions, sends the list request with the
 * saved auth token and binds the adapter to the shared orders list. Replies come back through
 * onResponse or onError, keyed by request tag, and handleOrdersResult refills the list. Opening an
 * order runs fetchRestaurantsById, then its by-id reply, then fetchExtStoreReference, which starts
 * FetchStoreTask off the main thread. On success the task saves the store and starts
 * OrderDetailsActivity, and selectedOrder, storeTask and the adapter's isClicked flag are shared
 * across these steps.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.RecentOrdersAdapter;
import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.json.RecentOrderJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.WorkQueue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header buttons and as the NetworkListener that ApiService
 * calls back with results.
 */
public class RecentOrdersActivity extends BaseActivity implements View.OnClickListener,
        NetworkListener {
    public static final String IS_HOME_SCREEN_ARG_TAG = "IsHomeScreenTag";
    public static final String STORE = "store";
    public static final String STORE_ID = "storeId";
    public static final String BASKET_ID = "BasketID";
    RelativeLayout slideMenuLayout;
    ImageView slideMenuButton, slideMenuHomeImageView;
    TextView titleTextView;
    RecyclerView recentOrderRecyclerView;
    TextView noRecentOrderTextView;
    /**
     * Screen size read in onCreate; every header and list size below is a fraction of these.
     */
    int screenWidth, screenHeight;
    ApiService apiService;
    PreferencesManager preferencesManager;
    Store store;
    String lastRefreshTime;
    RecentOrdersAdapter adapter;
    /**
     * The order being opened, set by fetchRestaurantsById and read again after each asynchronous
     * step, so a second selection before the first ends replaces the order the first one navigates
     * with.
     */
    OrderDetails selectedOrder;
    /**
     * This flag and isDesign1Enabled are set once in onCreate and choose which loading dialog show
     * and hide use, so the two methods always pick the same one.
     */
    boolean isGifAvailable;
    Dialog validSelectionDialog;
    //Screen configuration
    boolean isDesign1Enabled;
    private ProgressDialog progressDialog;
    private List<Store> stores = null;

    ArrayList<OrderDetails> orders = new ArrayList<OrderDetails>();
    private WorkQueue<AsyncTask<?, ?, ?>> taskQueue;
    /**
     * The running store lookup, or null once it has finished or been cancelled.
     */
    private AsyncTask<?, ?, ?> storeTask;

    /**
     * Swaps the list for the no-orders text when the adapter reports a full data change with no
     * items; it only overrides onChanged, which handleOrdersResult triggers through
     * notifyDataSetChanged.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            // Reads the adapter back from the view, so nothing happens while no adapter is set.
            final RecyclerView.Adapter<?> adapter = recentOrderRecyclerView.getAdapter();
            if (adapter != null) {
                if (adapter.getItemCount() == 0) {
                    noRecentOrderTextView.setVisibility(View.VISIBLE);
                    recentOrderRecyclerView.setVisibility(View.GONE);
                } else {
                    noRecentOrderTextView.setVisibility(View.GONE);
                    recentOrderRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Description: Show the loading dialog
     */
    private void showLoadingDialog() {
        // Design-one screens with a GIF available use the custom dialog; every other configuration
        // uses a standard progress dialog.
        if (isDesign1Enabled && isGifAvailable) {
            if (validSelectionDialog == null) {
                // onCreate already builds this dialog, so a new one is made here only after
                // hideLoadingDialog has dropped it.
                validSelectionDialog = AppUtil.showValidSelectionDialog(this);
            }
            if (validSelectionDialog != null) {
                validSelectionDialog.show();
            }
        } else {
            // Errors from creating or showing the dialog are only printed, so a failed dialog
            // never stops the request that follows it.
            try {
                if (progressDialog == null) {
                    progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
                    // Not cancellable by back press or outside touch, so it stays up until
                    // hideLoadingDialog dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Description: Hide the loading dialog
     */
    private void hideLoadingDialog() {
        if (isDesign1Enabled && isGifAvailable) {
            if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                validSelectionDialog.dismiss();
                // Dropped after dismissal, so a later show on this branch builds a new one.
                validSelectionDialog = null;
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Cleared so the next show builds a fresh progress dialog.
                    progressDialog = null;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the dialog first, then either refills orders from a success body or shows the error.
     * Only a non-empty parsed list replaces the current orders; a null or empty result keeps what
     * is shown, yet the adapter is still notified so the empty-state check runs. Example: on first
     * load orders is empty, a reply with no orders leaves it empty, and notifyDataSetChanged makes
     * the observer show the no-orders text.
     */
    private void handleOrdersResult(String response, boolean isError) {
        hideLoadingDialog();
        if (!isError) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    List<OrderDetails> jsonOrders = null;
                    JSONObject jsonObject = new JSONObject(response);
                    jsonOrders = RecentOrderJSON.fromJSON(jsonObject);
                    if (jsonOrders != null && !jsonOrders.isEmpty()) {
                        orders.clear();
                        orders.addAll(jsonOrders);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (response != null && response.length() > 0) {
            // An error body is parsed as JSON and its message field toasted; if it does not parse,
            // no toast appears.
            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.optString("message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty error body falls back to the generic error string.
            Toast.makeText(getApplicationContext(), getString(R.string.error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Get the Ext Ref to retrieve the Vendor details
     */
    public void fetchExtStoreReference(OrderDetails selectOrder) {
        // Second step of opening an order, run after the by-id reply has been stored. The started
        // task, not this method, hides the dialog and resets isClicked when it ends.
        this.selectedOrder = selectOrder;
        // Without a network or an order the flow ends here: the alert is shown, the dialog hidden
        // and isClicked reset, as in the task's own ending paths.
        if (Utils.isNetworkAvailable(this) && selectOrder != null) {
            String vendorExtRef = String.valueOf(selectOrder.getVendorExtRef());
            JSONObject jsonObject = new JSONObject();
            try {
                // Kept in storeTask so the task's completion and cancel handlers can clear it.
                storeTask = new FetchStoreTask(selectOrder.getVendorExtRef()).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.showInternetConnectionAlertMsg(this);
            hideLoadingDialog();
            adapter.isClicked = false;
        }

    }


    /*
     * Get the Restaurant details of the selected order's vendor from the Rest API
     */
    public void fetchRestaurantsById(OrderDetails selectOrder) {
        // The loading dialog shown here is hidden only when the store task finishes or is
        // cancelled, when the by-id request fails, or when the store lookup finds no network.
        this.selectedOrder = selectOrder;
        showLoadingDialog();
        // selectOrder must be non-null, since its vendor id is read for the request; the reply
        // returns through onResponse or onError under the restaurants-by-id tag.
        apiService.getRestaurantsById(selectOrder.getVendorId());
    }

    @Override
    public void onClick(View view) {
        // The back image is hidden in onCreate, so on this screen the home image is the visible
        // button.
        int id = view.getId();
        if (id == R.id.slideMenuImageView) {
            this.onBackPressed();
        } else if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(RecentOrdersActivity.this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen in order: views, sizes, fonts, the orders request, then the adapter.
        // The dialog flags must be set before the first showLoadingDialog call further down.
        super.onCreate(savedInstanceState);
        taskQueue = new WorkQueue<>();
        setContentView(R.layout.activity_recent_orders);
        preferencesManager = new PreferencesManager(this);
        //Initialize screen width and screen height
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // Passing this activity as the listener is what routes results into onResponse and
        // onError.
        this.apiService = new ApiService(this, this, this.getClass().getSimpleName());
        Utils.setIsShowBackScreen(true);
        slideMenuLayout = (RelativeLayout) this.findViewById(R.id.slideMenuLayout);
        slideMenuButton = (ImageView) this.findViewById(R.id.slideMenuImageView);
        titleTextView = (TextView) this.findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) this.findViewById(R.id.slideMenuHomeImageView);
        recentOrderRecyclerView = (RecyclerView) findViewById(R.id.recentOrderRecyclerView);
        noRecentOrderTextView = (TextView) findViewById(R.id.noRecentOrderFoundTextView);

        titleTextView.setText(this.getString(R.string.recent_orders_title_text));
        //Screen configuration
        isGifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = this.getResources().getBoolean(R.bool.is_design1_enabled);
        // Built here so the first showLoadingDialog on the custom branch reuses it.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
        // Header height is 8.99% of screen height: on a 1920-pixel-tall screen, (int)(1920 *
        // 0.0899) = 172 pixels, the cast truncating 172.6.
        int slideMenuLayoutHeight = (int) (screenHeight * 0.0899);
        // On a 1080-pixel-wide screen the margin is 39 and the home image 93 pixels square, both
        // truncated.
        int slideMenuMargin = (int) (screenWidth * 0.037);
        int slideMenuHomeImageSize = (int) (screenWidth * 0.0864);
        // List side padding scales with height, 67 pixels at 1920.
        int recentOrderRecyclerViewPadding = (int) (screenHeight * 0.0349);
        //Set the height of the header
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        imageParams.setMargins(slideMenuMargin, 0, slideMenuMargin, 0);
        imageParams.width = slideMenuHomeImageSize;
        imageParams.height = slideMenuHomeImageSize;
        slideMenuHomeImageView.setLayoutParams(imageParams);
        recentOrderRecyclerView.setPadding(recentOrderRecyclerViewPadding, 0, recentOrderRecyclerViewPadding, 0);

        slideMenuButton.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);
        //Set fonts
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, titleTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, noRecentOrderTextView);
        //Hide the back button, show the home button
        slideMenuButton.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);
        // The request is sent only when online; offline, only the toast is shown and no loading
        // dialog appears.
        if (Utils.isNetworkAvailable(this)) {
            showLoadingDialog();
            apiService.makeListRecentOrderRequest(Utils.getAuthToken(this));
        } else {
            Toast.makeText(getApplicationContext(), this.getString(R.string.no_internet_text),
                    Toast.LENGTH_SHORT).show();
        }
        // Full month name, day, and 12-hour time with AM/PM marker; formatting errors are only
        // printed.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, hh:mm a");
        Calendar c = Calendar.getInstance();
        try {
            lastRefreshTime = sdf.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Initialize the adapter, push the list of orders
        orders.clear();
        // The adapter gets the same orders list that handleOrdersResult refills in place.
        adapter = new RecentOrdersAdapter(this, orders, screenWidth, screenHeight);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recentOrderRecyclerView.setLayoutManager(layoutManager);
        recentOrderRecyclerView.setAdapter(adapter);
        recentOrderRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                R.drawable.order_take_out_list_dotted_line_divider));
        // Registered after setAdapter so onChanged can read the adapter back from the view.
        adapter.registerAdapterDataObserver(adapterDataObserver);
    }

    @Override
    public void onError(Object error, String tag) {
        // Routes by request tag; other tags are ignored, and a null tag throws
        // NullPointerException from the string switch.
        switch (tag) {
            case "get_recent_order_list_tag":
                // The error's string form is treated as a JSON body so its message can be shown.
                handleOrdersResult(error.toString(), true);
                break;
            case "get_restaurants_by_id_tag":
                hideLoadingDialog();
                Utils.showServiceErrorMessage(this,error);
                break;
        }
    }

    @Override
    public <T>void onResponse(T response, String tag) {
        // The restaurants-by-id reply must be stored through setRestaurantObject before the store
        // lookup starts, so the two calls below keep this order.
        switch (tag) {
            case "get_recent_order_list_tag":
                handleOrdersResult(response.toString(), false);
                break;
            case "get_restaurants_by_id_tag":
                String jsonResponse = response.toString();
                // An empty reply or a parse failure stops the flow here without starting the store
                // lookup.
                if (!TextUtils.isEmpty(jsonResponse)) {
                    try {
                        setRestaurantObject(new JSONObject(jsonResponse));
                        fetchExtStoreReference(selectedOrder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /*
     * Class description: An asynchronous task to fetch the store based on the ext store code reference
     */
    private final class FetchStoreTask extends AsyncTask<Void, Void, Object> {
        /**
         * External vendor reference of the selected order, passed to the store lookup.
         */
        private String storeCode;

        FetchStoreTask(String storeCode) {
            this.storeCode = storeCode;
        }

        @Override
        protected final Object doInBackground(Void[] params) {
            // Runs off the main thread; fetchStore returns either the Store or the caught
            // exception, so onPostExecute can tell them apart on the main thread.
            return this.fetchStore();
        }

        private Object fetchStore() {
            try {
                return AppUtil.sPxAPI.getStoresByCodeNumber(RecentOrdersActivity.this, this.storeCode);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected final void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, as onPreExecute does when
            // offline, and ends the flow without navigation.
            super.onCancelled();
            storeTask = null;
            adapter.isClicked = false;
            // storeTask was just set to null, so the dialog is always hidden here.
            if (storeTask == null) {
                hideLoadingDialog();
            }
        }

        @Override
        protected final void onPostExecute(Object value) {
            super.onPostExecute(value);
            // isClicked is reset before either branch, so both outcomes release it.
            adapter.isClicked = false;
            // On failure the message is shown and navigation below is skipped.
            if (value instanceof Exception) {
                Toast.makeText(RecentOrdersActivity.this, value.toString(), Toast.LENGTH_LONG).show();
                storeTask = null;
                hideLoadingDialog();
                return;
            } else {
                // A non-exception result is cast to Store and saved through saveStoreObject before
                // navigating.
                store = (Store) value;
                saveStoreObject(store);
            }
            storeTask = null;
            if (storeTask == null) {
                hideLoadingDialog();
                // selectedOrder is read again here, so it must still hold the order this lookup
                // started for; its vendor id goes under the StoreId preference and its id into the
                // intent beside the store.
                preferencesManager.setStringValue("StoreId", selectedOrder.getVendorId());
                Intent orderDetailsIntent = new Intent(RecentOrdersActivity.this, OrderDetailsActivity.class);
                orderDetailsIntent.putExtra("store", store);
                orderDetailsIntent.putExtra("orderId", selectedOrder.getId());
                orderDetailsIntent.putExtra("isClickedOrderDetails", true);
                startActivity(orderDetailsIntent);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Checks connectivity on the main thread before any work; after cancel(true) here,
            // AsyncTask ends through onCancelled rather than onPostExecute.
            if (!AppUtil.isConnected(RecentOrdersActivity.this)) {
                AppUtil.notConnectedToast(RecentOrdersActivity.this);
                this.cancel(true);
            }

        }
    }

}
