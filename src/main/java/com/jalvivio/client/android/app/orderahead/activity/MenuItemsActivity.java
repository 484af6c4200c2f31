/*
 * Shows the products of one menu category passed in through the launching intent, and when a
 * product is tapped it loads that product's modifiers and opens the quantity screen. onCreate
 * reads the category, image base URL and store from the extras, sizes the header views as
 * fractions of the screen, and picks either an always-expanded expandable list sorted by sequence
 * or a recycler list, depending on the current ApiProvider. A tap records the product's image URL,
 * name, description, price and calories in fields, saves its id to preferences and sends a
 * modifiers request through ApiService, with this activity as the listener. When the
 * "get_modifiers" response arrives, ModifiersLoadTask stores the JSON in preferences off the main
 * thread and then starts AddItemQuantityActivity with the recorded fields. A loading indicator is
 * shown before each request and hidden on response or error, and two flags read in onCreate decide
 * which indicator is used.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.MenuItemExpandableListAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.MenuItemsAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.Category;
import com.jalvivio.client.android.app.orderahead.api.model.Image;
import com.jalvivio.client.android.app.orderahead.api.model.Product;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;
import com.jalvivio.client.android.app.orderahead.helper.LargeDataHandler;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.listeners.RecyclerTouchListener;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves both as the click listener for the header icons and as the NetworkListener for
 * ApiService; the identifier string passed to onResponse and onError tells which request finished.
 */
public class MenuItemsActivity extends BaseActivity implements View.OnClickListener, NetworkListener {
    /**
     * Created in onCreate with this activity as the listener, so every request result comes back
     * to onResponse or onError.
     */
    private ApiService apiService;
    /**
     * Used only in progress-dialog mode, and set to null after each dismiss so later null checks
     * can tell that none is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Captured from the tapped product in the click handler and read by
     * ModifiersLoadTask.onPostExecute as extras for the next screen, so they must be set before
     * that task finishes.
     */
    private String productImageUrl, productName, productDescription;
    /**
     * Text forms of the price and calorie range, built in the same click handler and also
     * forwarded as extras.
     */
    private String itemPrice, itemCalories;
    Category category;
    MenuItemsAdapter menuItemsAdapter;
    /**
     * Together with gifAvailable this picks the loading indicator: when both are true
     * selectionDialog is used, otherwise progressDialog.
     */
    boolean design1Enabled;
    boolean gifAvailable;
    Dialog selectionDialog;
    PreferencesManager preferencesManager;
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static Activity menuItemsActivity;
    TextView slideMenuTitleTextView,
            slideMenuResetTextView, titleTextView, noProductsFoundTextView;
    ImageView slideMenuCartImageView;
    RecyclerView itemsRecyclerView;
    ImageView slideMenuBackImageView, slideMenuFilterImageView, slideMenuHomeImageView;
    RelativeLayout slideMenuLayout;
    int screenWidth, screenHeight;
    String baseImageUrl;
    String filterText = "";
    /**
     * Read from the STORE_ARG extra, then forwarded unchanged to the next screen and saved to
     * preferences as JSON.
     */
    private Store store;
    public static final String STORE_ARG = "Store";
    ImageView newOrderListIconImageView;
    ExpandableListView cateringExpandableView;

    /**
     * Shows the indicator chosen by design1Enabled and gifAvailable. In progress mode each call
     * builds a new dialog and overwrites progressDialog, and a RuntimeException while creating or
     * showing it is printed and swallowed so the request still goes out.
     */
    private void showLoadingDialog() {
        if (!design1Enabled || !gifAvailable) {
            try {
                progressDialog = Utils.showProgressDialog(MenuItemsActivity.this, R.string.loading_title_label, R.string.loading_text_label);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (selectionDialog != null) {
                selectionDialog.show();
            }
        }
    }

    /**
     * Mirrors showLoadingDialog. The progress dialog is dismissed only while it is showing and the
     * activity is neither finishing nor destroyed, because dismissing a dialog whose window is
     * gone can throw; the catch covers any remaining failure.
     */
    private void hideLoadingDialog() {
        if (!design1Enabled || !gifAvailable) {
            try {
                if (!isFinishing() && (progressDialog != null && progressDialog.isShowing()) && !isDestroyed()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (selectionDialog != null && selectionDialog.isShowing()) {
                selectionDialog.dismiss();
            }
        }
    }

    /**
     * Asks for a product's modifiers by its numeric id. Without a network connection no indicator
     * appears and no request is sent; only the connection alert is shown.
     */
    public void fetchModifierRequest(long ProductId) {
        if (Utils.isNetworkAvailable(MenuItemsActivity.this)) {
            showLoadingDialog();
            apiService.getModifiersForProduct(ApiBase.APP_API_KEY, String.valueOf(ProductId));
        } else {
            Utils.showInternetConnectionAlertMsg(MenuItemsActivity.this);
        }
    }

    /**
     * Works like fetchModifierRequest, but first switches ApiProvider to OPENDINING through a
     * static call and sends the provider's own string id.
     */
    public void getModifiersForProductOenDining(String productODId) {
        if (Utils.isNetworkAvailable(MenuItemsActivity.this)) {
            showLoadingDialog();
            ApiProvider.getInstance();
            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
            apiService.getModifiersForProductOenDining(ApiBase.APP_API_KEY, productODId);
        } else {
            Utils.showInternetConnectionAlertMsg(MenuItemsActivity.this);
        }
    }

    @Override
    public void onClick(View view) {
        // The cart case does nothing, and the back view is hidden in onCreate, so home is the only
        // visible icon here that navigates.
        switch (view.getId()) {
            case R.id.slideMenuImageView:
                onBackPressed();
                break;
            case R.id.slideMenuCartImageView:
                break;
            case R.id.slideMenuHomeImageView:
                Utils.showHomeScreen(MenuItemsActivity.this);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_items);
        preferencesManager = new PreferencesManager(this);
        screenWidth = getWidth();
        screenHeight = getHeight();
        apiService = new ApiService(this, this, getClass().getSimpleName());
        menuItemsActivity = this;
        slideMenuLayout = findViewById(R.id.slideMenuLayout);
        slideMenuBackImageView = findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = findViewById(R.id.slideMenuTitleTextView);
        slideMenuCartImageView = findViewById(R.id.slideMenuCartImageView);
        slideMenuResetTextView = findViewById(R.id.slideMenuResetTextView);
        slideMenuFilterImageView = findViewById(R.id.slideMenuFilterImageView);
        titleTextView = findViewById(R.id.titleTextView);
        itemsRecyclerView = findViewById(R.id.itemsRecyclerView);
        newOrderListIconImageView = findViewById(R.id.newOrderListIconImageView);
        slideMenuHomeImageView = findViewById(R.id.slideMenuHomeImageView);
        noProductsFoundTextView = findViewById(R.id.noProductsFoundTextView);
        cateringExpandableView = findViewById(R.id.cateringExpandableView);
        //Explicitly set divider height between groups
        cateringExpandableView.setDividerHeight(10);
        //Explicitly set divider on each expanded sub group item
        cateringExpandableView.setChildDivider(getResources().getDrawable(R.drawable.order_take_out_list_dotted_line_divider));

        // The extras carry the category under "category", the image base URL under "baseImageUrl"
        // and the Store under STORE_ARG; without extras these fields stay null.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            category = (Category) data.getSerializable("category");
            baseImageUrl = data.getString("baseImageUrl");
            store = (Store) data.getSerializable(STORE_ARG);
        }

        slideMenuTitleTextView.setText(category.getName());
        slideMenuCartImageView.setVisibility(View.GONE);
        slideMenuResetTextView.setVisibility(View.GONE);
        slideMenuFilterImageView.setVisibility(View.GONE);
        titleTextView.setText("Pick your favorite menu.");

        // These two flags and the dialog are what showLoadingDialog and hideLoadingDialog read.
        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        selectionDialog = AppUtil.showValidSelectionDialog(this);
        slideMenuBackImageView.setVisibility(View.GONE);
        slideMenuBackImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        // Sizes are fractions of the screen, truncated to int. On a 1080 by 1920 screen the header
        // is 172 px high (1920 × 0.0899 = 172.6), the back icon is 66 px with 39 px side margins,
        // the home and cart icons are 93 px, and the title's top margin is 43 px.
        int slideMenuLayoutHeight = (int) (screenHeight * 0.0899);
        int backIconMarginLeft = (int) (screenWidth * 0.037);
        int backIconSize = (int) (screenWidth * 0.0617);
        int filterIconSize = (int) (screenWidth * 0.0864);
        int newOrderListIconSize = (int) (screenWidth * 0.0864);
        int titleMarginLeftRight = (int) (screenWidth * 0.037);
        int titleMarginTop = (int) (screenHeight * 0.0224);


        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        RelativeLayout.LayoutParams slideMenuBackImageParams = (RelativeLayout.LayoutParams) slideMenuBackImageView.getLayoutParams();
        slideMenuBackImageParams.setMargins(backIconMarginLeft, 0, backIconMarginLeft, 0);
        slideMenuBackImageParams.width = backIconSize;
        slideMenuBackImageParams.height = backIconSize;
        slideMenuBackImageView.setLayoutParams(slideMenuBackImageParams);

        // setting right margin and width & height for slideMenuCartImageView
        LinearLayout.LayoutParams slideMenuCartImageViewParams = (LinearLayout.LayoutParams) slideMenuCartImageView.getLayoutParams();
        slideMenuCartImageViewParams.setMargins(0, 0, backIconMarginLeft, 0);
        slideMenuCartImageViewParams.width = newOrderListIconSize;
        slideMenuCartImageViewParams.height = newOrderListIconSize;
        slideMenuCartImageView.setLayoutParams(slideMenuCartImageViewParams);

        // setting top margin and left & right margins for titleTextView
        LinearLayout.LayoutParams titleTextViewParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
        titleTextViewParams.setMargins(titleMarginLeftRight, titleMarginTop, titleMarginLeftRight, 0);
        titleTextView.setLayoutParams(titleTextViewParams);

        // The list reuses the title's side and top margins, and also takes the top margin as its
        // bottom margin.
        LinearLayout.LayoutParams itemsRecyclerViewParams = (LinearLayout.LayoutParams) itemsRecyclerView.getLayoutParams();
        itemsRecyclerViewParams.setMargins(titleMarginLeftRight, titleMarginTop, titleMarginLeftRight, titleMarginTop);
        itemsRecyclerView.setLayoutParams(itemsRecyclerViewParams);

        itemsRecyclerView.addItemDecoration(
                new DividerItemDecoration(this, R.drawable.order_take_out_list_dotted_line_divider));

        // setting left & right margins and width & height for slideMenuHomeImageView
        LinearLayout.LayoutParams slideMenuFilterImageViewParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuFilterImageViewParams.setMargins(backIconMarginLeft, 0, backIconMarginLeft, 0);
        slideMenuFilterImageViewParams.width = filterIconSize;
        slideMenuFilterImageViewParams.height = filterIconSize;
        slideMenuHomeImageView.setLayoutParams(slideMenuFilterImageViewParams);

        slideMenuBackImageView.setOnClickListener(this);
        slideMenuCartImageView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);

        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            slideMenuTitleTextView.setTextScaleX(1.2f);
        }
        Utils.convertTextViewFont(MenuItemsActivity.this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView);

        Utils.clearSelectedGiftCardAmount();
        Utils.clearGiftCardDetails();

        // The list is built only when a category arrived, and the provider current at creation
        // decides which widget shows it.
        if (category != null) {
            Restaurant restaurant = getRestaurantObject();
            ApiProvider.getInstance();

            if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {
                boolean useGroup = false;
                MenuItemExpandableListAdapter listAdapter = new MenuItemExpandableListAdapter(this,
                        category.getProducts(), screenWidth, screenHeight, baseImageUrl, store, useGroup);
                // Ascending order of sequence, 1st sequence shown at top
                Collections.sort(category.getProducts(), new ProductSequenceComparator());
                // The sort runs before the adapter is attached, so the first layout already shows
                // products by sequence.
                cateringExpandableView.setAdapter(listAdapter);
                // Hiding collapse for groups, so got the group alwayse open
                cateringExpandableView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Returning true consumes the group click, so a group can never be
                        // collapsed.
                        return true;
                    }
                });
                // Expanding all the groups
                int groupCount = listAdapter.getGroupCount();
                // Expands indices 0 to groupCount − 1: with 3 groups it expands 0, 1 and 2, and
                // with none it does nothing.
                for (int j = 1; j <= groupCount; j++) {
                    cateringExpandableView.expandGroup(j - 1);
                }
                itemsRecyclerView.setVisibility(View.GONE);
                cateringExpandableView.setVisibility(View.VISIBLE);
            } else {
                // Calories are shown only when the restaurant exists and its flag is non-null and
                // true; a null flag counts as false.
                boolean showCalories = ((restaurant != null) && (restaurant.getShowCalories() != null) && restaurant.getShowCalories());
                menuItemsAdapter = new MenuItemsAdapter(MenuItemsActivity.this, category.getProducts(), showCalories, screenWidth, screenHeight, baseImageUrl);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                itemsRecyclerView.setLayoutManager(layoutManager);
                itemsRecyclerView.setAdapter(menuItemsAdapter);
                itemsRecyclerView.setVisibility(View.VISIBLE);
                cateringExpandableView.setVisibility(View.GONE);
            }

            // Taps on the recycler list are resolved by position in category.getProducts(), so the
            // adapter's row order must match that list.
            itemsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(MenuItemsActivity.this,
                    itemsRecyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // A null entry at the tapped position only shows a toast, and no request is
                    // sent.
                    Product product = category.getProducts().get(position);
                    if (product != null) {
                        String productImageFileName = null;
                        List<Image> imageList = product.getImageList();
                        // Takes the first image whose group name equals "mobile-app-large",
                        // ignoring case.
                        if (imageList != null && !imageList.isEmpty()) {
                            for (Image image : imageList) {
                                if (!TextUtils.isEmpty(image.getGroupName()) && image.getGroupName().equalsIgnoreCase("mobile-app-large")) {
                                    productImageFileName = image.getFileName();
                                    break;
                                }
                            }
                        }
                        // The URL is the base plus the chosen file name, or the base alone when
                        // none matched: base "img/" with file "a.png" gives "img/a.png", and with
                        // no match it gives "img/".
                        productImageUrl = baseImageUrl + (TextUtils.isEmpty(productImageFileName) ? "" : productImageFileName);
                        productName = product.getName();
                        productDescription = product.getDescription();

                        // The resource flag decides both which id is saved under "productid" and
                        // which request is sent: the OdId with the OPENDINING call, otherwise the
                        // numeric id with the default call.
                        if (getResources().getBoolean(R.bool.is_open_dining_enabled)) {
                            saveProductID(product.getOdId() + "");
                            new StringBuilder("Selected id: ").append(product.getOdId()).append(
                                    "Selected name: ").append(product.getName());
                            getModifiersForProductOenDining(product.getOdId());
                        } else {
                            saveProductID(product.getId() + "");
                            // get modifiers from server
                            fetchModifierRequest(product.getId());
                        }

                        // The price is the cost turned into text with String.valueOf.
                        itemPrice = String.valueOf(product.getCost());
                        // Joins base, separator, max and the label with single spaces: 200, "-"
                        // and 450 give "200 - 450 " followed by the label text.
                        itemCalories = product.getBaseCalories() + " "
                                + product.getCaloriesSeparator() + " "
                                + product.getMaxCalories() + " "
                                + getResources().getString(R.string.menu_item_calories_text);
                    } else {
                        Toast.makeText(MenuItemsActivity.this, "Product is not available", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
        }
    }

    @Override
    public void onError(Object error, String identifier) {
        switch (identifier) {
            case "get_menu":
                break;
        }

        hideLoadingDialog();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public <T> void onResponse(T response, String identifier) {
        switch (identifier) {
            case "get_modifiers":
                String modifiersJson = response.toString();
                hideLoadingDialog();
                if (!TextUtils.isEmpty(modifiersJson)) {
                    // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                    // of waiting on the default serial executor.
                    new ModifiersLoadTask(modifiersJson).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
        // Runs for every identifier and skips only a finishing activity; the field is nulled so a
        // later show starts fresh.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Persists the modifiers JSON and then opens the quantity screen. The constructor shows the
     * indicator as soon as the task is created, before it is executed.
     */
    private final class ModifiersLoadTask extends AsyncTask<Void, Void, Void> {
        String modifiersJson;

        public ModifiersLoadTask(String modifiersJson) {
            this.modifiersJson = modifiersJson;
            showLoadingDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a pool thread: it saves the raw JSON under "SelectedItem" and then calls
            // LargeDataHandler.clearObject().
            saveSelectedItem(modifiersJson);
            LargeDataHandler.clearObject();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, so it can start the next activity; the extras
            // come from the fields set by the most recent tap.
            super.onPostExecute(aVoid);
            Intent intent1 = new Intent(MenuItemsActivity.this, AddItemQuantityActivity.class);
            intent1.putExtra("BackgroundImageUrl", productImageUrl);
            intent1.putExtra("MenuName", productName);
            intent1.putExtra("MenuDescription", productDescription);
            intent1.putExtra(STORE_ARG, store);
            intent1.putExtra("itemprice", itemPrice);
            intent1.putExtra("itemcalories", itemCalories);

            Gson GSON = new Gson();
            // The Store is also written to preferences under "Store" as Gson JSON, alongside being
            // passed as an extra.
            preferencesManager.setStringValue("Store", GSON.toJson(store));

            // The indicator is hidden before startActivity so it does not stay over the next
            // screen.
            hideLoadingDialog();
            startActivity(intent1);
        }
    }

    @Override
    public void onDestroy() {
        // The static is cleared only if it still points here, so destroying an older instance
        // leaves a newer instance's reference in place.
        if (menuItemsActivity == this) {
            menuItemsActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Stored under "productid" as text; the click handler passes either the OdId or the numeric id
     * depending on the open-dining flag.
     */
    public void saveProductID(String savedProdctID) {
        preferencesManager.setStringValue("productid", savedProdctID);
    }

    /**
     * Stored under "SelectedItem"; ModifiersLoadTask calls this from a background thread.
     */
    public void saveSelectedItem(String savedSelectedItem) {
        preferencesManager.setStringValue("SelectedItem", savedSelectedItem);
    }
    /**
     * Orders products by ascending sequence: comparing 3 with 5 gives −2, so sequence 3 comes
     * first, and equal sequences give 0 and keep their relative order under Collections.sort.
     */
    final class ProductSequenceComparator implements Comparator<Product> {
        @Override
        public int compare(Product lhs, Product rhs) {
            return lhs.getSequence() - rhs.getSequence();
        }
    }
}
