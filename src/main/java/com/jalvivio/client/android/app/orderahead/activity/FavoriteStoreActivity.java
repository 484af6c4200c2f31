/*
 * Lists the signed-in user's saved favorites, lets one be deleted or turned into a new basket, and
 * then opens the basket screen. onCreate requests the list, and ApiService replies through
 * onResponse and onError, which route by tag string to the handle methods. Building a basket from
 * a favorite chains three steps: the basket-create call, a restaurant lookup by the returned
 * vendor id, and a StoreLookupTask that resolves the store from the restaurant's "extref" off the
 * main thread. showNextTask then starts BasketActivity. The loader is either a ProgressDialog or
 * validSelectionDialog, chosen from the design flag and gif availability.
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
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.FavoriteStoreAdapter;
import com.jalvivio.client.android.app.orderahead.api.model.Favorites;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.json.FavoritesJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.WorkQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteStoreActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView;
    ImageView slideMenuHomeImageView;
    TextView slideMenuTitleTextView;
    RecyclerView favoritesRecyclerView;
    TextView noFavoritesTextView;
    ApiService apiService;
    FavoriteStoreAdapter favoritesAdapter;
    /**
     * This is the same list instance that onCreate hands to FavoriteStoreAdapter, so
     * handleFavoritesResponse clears and refills it in place; assigning a new list here would
     * leave the adapter showing the old one.
     */
    ArrayList<Favorites> favorites;
    Favorites selectedFavorite;
    /**
     * Filled by StoreLookupTask.onPostExecute and read by showNextTask as the STORE extra for
     * BasketActivity.
     */
    Store store;
    /**
     * When this and isDesign1Enabled are both true, validSelectionDialog is the loader; otherwise
     * a ProgressDialog is used.
     */
    boolean isGifAvailable;
    Dialog validSelectionDialog;
    boolean isDesign1Enabled;
    int screenWidth, screenHeight;
    /**
     * Preference key for the created basket id; FeedbackActivity reads the same literal "BasketID"
     * key back.
     */
    public static final String BASKET_ID = "BasketID";
    public static final String BASKET_COST = "basketCost";
    com.jalvivio.client.android.app.orderahead.helper.PreferencesManager preferencesManager;

    /**
     * Used for executing the task that will retrieve the store information from PxAPI
     */
    private AsyncTask<?, ?, ?> currentTask;
    private WorkQueue<AsyncTask<?, ?, ?>> workQueue;

    /**
     * Used for showing the progress loading in the screen while retrieving data from API
     */
    private ProgressDialog progressDialog;

    /**
     * Key value pair for storing and retrieving the values in the bundle
     */
    public static final String STORE = "store";
    public static final String STORE_ID = "storeId";

    private List<Store> storeList = null;
    /**
     * Vendor id taken from the basket-create response and passed on as the STORE_ID extra.
     */
    private String storeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        workQueue = new WorkQueue<AsyncTask<?, ?, ?>>();

        setContentView(R.layout.activity_favorite_store);

        preferencesManager = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);


        screenWidth=getWidth();
        screenHeight = getHeight();

        favorites = new ArrayList<>();

        apiService = new ApiService(this, this, getClass().getSimpleName());
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);

        favoritesRecyclerView = (RecyclerView) findViewById(R.id.favoritesRecyclerView);
        noFavoritesTextView = (TextView) findViewById(R.id.noFavoritesFoundTextView);

        slideMenuTitleTextView.setText(getString(R.string.favorites_title_text));

        //check gif is available or not
        isGifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        // Header sizes scale with the screen, and the int casts truncate: on a 1080 x 1920 screen
        // the header is (int) 172.6 = 172 px tall, the home margin is (int) 39.96 = 39 px and the
        // home button is (int) 93.3 = 93 px.
        int slideMenuHeight = (int) (screenHeight * 0.0899);
        int homeButtonLeftMargin = (int) (screenWidth * 0.037);
        int homeButtonWidth = (int) (screenWidth * 0.0864);

        //set height for slide menu layout
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        //set margin, width and height for home button
        LinearLayout.LayoutParams homeButtonLayoutParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        homeButtonLayoutParams.setMargins(homeButtonLeftMargin, 0, homeButtonLeftMargin, 0);
        homeButtonLayoutParams.width = homeButtonWidth;
        // Height reuses the width value, so the home button is always square.
        homeButtonLayoutParams.height = homeButtonWidth;
        slideMenuHomeImageView.setLayoutParams(homeButtonLayoutParams);

        slideMenuImageView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);

        //set custom font for text views and buttons
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, noFavoritesTextView);

        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        // When offline, no request is made and the adapter is never notified, so the empty-text
        // view keeps whatever visibility the layout gives it.
        if (Utils.isNetworkAvailable(this)) {
            showLoading();
            apiService.makeListFavoriteStoreRequest(Utils.getAuthToken(this));
        } else
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();

        favoritesAdapter = new FavoriteStoreAdapter(this, favorites,screenWidth, screenHeight);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        favoritesRecyclerView.setLayoutManager(mLayoutManager);
        favoritesRecyclerView.setAdapter(favoritesAdapter);
        // The observer is registered so that each notifyDataSetChanged from
        // handleFavoritesResponse swaps between the empty-text view and the list.
        favoritesAdapter.registerAdapterDataObserver(adapterObserver);
    }

    /**
     * The ProgressDialog is made non-cancelable so it stays up until hideLoading runs in a
     * response handler. A RuntimeException while showing it is printed and ignored, which leaves
     * no dialog on screen.
     */
    private void showLoading() {
        if(!isDesign1Enabled || !isGifAvailable) {
            try {
                progressDialog = Utils.showProgressDialog(FavoriteStoreActivity.this, R.string.loading_title_label, R.string.loading_text_label);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (validSelectionDialog != null) {
                validSelectionDialog.show();
            }
        }
    }

    /**
     * Makes the same loader choice as showLoading. It nulls progressDialog after dismissing it, so
     * a second call does nothing.
     */
    private void hideLoading() {
        if(!isDesign1Enabled || !isGifAvailable) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                validSelectionDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slideMenuImageView)
            onBackPressed();
        else if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(FavoriteStoreActivity.this);
        }
    }

    /**
     * Sends the list request again without showing a new loader. After a delete, the loader shown
     * by fetchFavoriteListId stays up until handleFavoritesResponse hides it.
     */
    private <T> void refreshFavoriteList() {
        apiService.makeListFavoriteStoreRequest(Utils.getAuthToken(this));
    }

    @Override
    public <T> void onResponse(T response, String tag) {
        // Tags must match the strings ApiService reports; unknown tags are ignored. A delete
        // refreshes the list whether it succeeds or fails.
        switch (tag) {
            case "get_favorite_store_list_tag":
                handleFavoritesResponse(response.toString(), false);
                break;

            case "delete_favorite_store_tag":
                refreshFavoriteList();
                break;

            case "basket_create_from_favorite_tag":
                // The adapter's static flag is cleared as soon as the basket-create reply arrives.
                // StoreLookupTask clears it again when it finishes or is cancelled.
                FavoriteStoreAdapter.isClicked = false;
                handleBasketCreateResponse(response.toString(), false);
                break;
            case "get_restaurants_by_id_tag":
                    handleRestaurantResponse(response.toString(), false);
                break;
        }
    }

    @Override
    public void onError(Object error, String tag) {
        switch (tag) {
            case "get_favorite_store_list_tag":
                handleFavoritesResponse(error.toString(), true);
                break;

            case "delete_favorite_store_tag":
                refreshFavoriteList();
                break;

            case "basket_create_from_favorite_tag":
                FavoriteStoreAdapter.isClicked = false;
                handleBasketCreateResponse(error.toString(), true);
                break;
            case "get_restaurants_by_id_tag":
                    handleRestaurantResponse(error.toString(), true);
                break;
        }
    }

    /**
     * On error, the toast text comes from the body's "message" field. A body that is not JSON is
     * only printed, with no toast, and an empty body gives the generic error string.
     */
    private void handleFavoritesResponse(String response, boolean isError) {
        hideLoading();

        if(isError) {
            if (response != null && response.length() > 0) {
                try {
                    JSONObject d = new JSONObject(response);
                    String errormsg = d.optString("message");
                    Toast mToast = Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT);
                    mToast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast mToast = Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT);
                mToast.show();
            }
        } else {
        // An empty success body leaves the list and adapter untouched.
        if (!TextUtils.isEmpty(response)) {
            favorites.clear();
            try {
                JSONObject responseObject = new JSONObject(response);
                // A reply of {"faves":[{...},{...}]} yields two Favorites. If "faves" is missing,
                // optJSONArray returns null, the length call throws into the catch below, and the
                // list stays cleared.
                JSONArray faves = responseObject.optJSONArray("faves");
                if (faves.length() > 0) {
                    for (int index = 0; index < faves.length(); index++) {
                        JSONObject favoriteJSONObject = faves.optJSONObject(index);
                        Favorites favorite = FavoritesJSON.fromJSON(favoriteJSONObject);
                        favorites.add(favorite);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure, so a cleared list still updates the empty-state
            // view through adapterObserver.
            favoritesAdapter.notifyDataSetChanged();
        }
    }
    }

    /**
     * The loader is hidden first and stays hidden during the restaurant request, until
     * handleRestaurantResponse shows it again for the store lookup.
     */
    private void handleBasketCreateResponse(String response, boolean isError) {
        hideLoading();

        if(isError) {
            if (response != null && response.length() > 0) {
                try {
                    JSONObject d = new JSONObject(response);
                    String errormsg = d.optString("message");
                    Toast mToast = Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT);
                    mToast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast mToast = Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT);
                mToast.show();
            }
        } else {
            if (!TextUtils.isEmpty(response)) {
                try {
                    //when basket created first time then that time true
                    Utils.saveIsFirstTimeBasketScreen(true);
                    JSONObject basketCreateObject = new JSONObject(response);


                    // getString throws on a missing key, so a reply without "id", "vendorid" or
                    // "total" saves nothing and stops the chain with the loader already hidden.
                    String basketId = basketCreateObject.getString("id");
                    String storeId = basketCreateObject.getString("vendorid");
                   String basketCost=basketCreateObject.getString("total");

                    this.storeId=storeId;
                    // These three values are what FeedbackActivity later reads back and its home
                    // button blanks.
                    preferencesManager.setStringValue(BASKET_ID, basketId);
                    preferencesManager.setStringValue(BASKET_COST, basketCost);
                    preferencesManager.setStringValue("StoreId",storeId);

                    // Continues the chain; the reply comes back tagged
                    // "get_restaurants_by_id_tag".
                    apiService.getRestaurantsById(storeId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the given favorite by its id sent as a string. The same connection alert appears
     * whether the network is down or favorite is null.
     */
    public void fetchFavoriteListId(Favorites favorite) {
        this.selectedFavorite = favorite;
        if (Utils.isNetworkAvailable(this) && favorite != null) {
            showLoading();
            apiService.makeDeleteFavoriteStoreRequest(Utils.getAuthToken(this), "" + favorite.getId());
        } else
            Utils.showInternetConnectionAlertMsg(this);
    }

    public void fetchFavoriteListIdForBasket(Favorites favorite) {
        this.selectedFavorite = favorite;
        if (Utils.isNetworkAvailable(this) && favorite != null) {
            showLoading();

            // The basket-create body is {"faveid": <favorite id>}. If put fails, the error is
            // printed and the request is still sent.
            JSONObject body = new JSONObject();
            try {
                body.put("faveid", favorite.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            apiService.postBasketCreateFromFavorite(Utils.getAuthToken(this), body);
        } else
            Utils.showInternetConnectionAlertMsg(this);
    }

    /**
     * The observer for the favorites adapter data. This method controls the visibility of
     * the no favorites text and the favorite list.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        // The activity only calls notifyDataSetChanged, which reaches this onChanged; item-range
        // notifications are not handled.
        @Override
        public void onChanged() {
            RecyclerView.Adapter adapter = favoritesRecyclerView.getAdapter();
            if (adapter != null) {
                if (adapter.getItemCount() == 0) {

                    noFavoritesTextView.setVisibility(View.VISIBLE);
                    favoritesRecyclerView.setVisibility(View.GONE);

                } else {

                    noFavoritesTextView.setVisibility(View.GONE);
                    favoritesRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * In the design1 and gif case, validSelectionDialog is dismissed directly; otherwise
     * hideLoading closes the ProgressDialog.
     */
    private void handleRestaurantResponse(String response, boolean isError) {
        if(isDesign1Enabled && isGifAvailable) {
            validSelectionDialog.dismiss();
        } else {
            hideLoading();
        }

        if(isError) {
            if (response != null && response.length() > 0) {

                try {
                    JSONObject d = new JSONObject(response);
                    String errormsg = d.optString("message");
                    Toast mToast = Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT);
                    mToast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast mToast = Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.error),
                        Toast.LENGTH_SHORT
                );
                mToast.show();
            }
        } else {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Called before "extref" is read, so the restaurant object is passed on even
                    // when the next line throws.
                    setRestaurantObject(jsonObject);
                    String extRef = jsonObject.getString("extref");
                    // The loader is shown again before the task starts, so onCancelled and
                    // onPostExecute each have a loader to hide.
                    showLoading();
                    // Keeping the task in currentTask lets showNextTask tell whether a lookup is
                    // still running.
                    currentTask = new StoreLookupTask(extRef).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Task responsible for retrieving the store information using PxAPI.
     */
    private final class StoreLookupTask extends AsyncTask<Void, Void, Object> {

        /**
         * Store code that is used to retrieve the store information
         */
        private String storeCode;

        StoreLookupTask(String storeCode) {
            this.storeCode = storeCode;
        }

        /**
         * Returns either the lookup result or the caught Exception, so a single Object carries
         * both outcomes to onPostExecute, which tells them apart with instanceof.
         */
        private Object lookupStore() {
            Object data;

            try {
                data = AppUtil.sPxAPI.getStoresByCodeNumber(FavoriteStoreActivity.this, storeCode);
            }
            catch(Exception e) {
                data = e;
            }

            return data;
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            return lookupStore();
        }

        @Override
        protected void onCancelled() {

            // Runs instead of onPostExecute when onPreExecute cancels the task.
            super.onCancelled();

            // A cancelled lookup (the device is offline) leaves the list for another tap and does
            // not open the basket screen.
            currentTask = null;
            FavoriteStoreAdapter.isClicked = false;
            hideLoading();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Cleared before branching, so both success and failure reset the adapter's flag.
            FavoriteStoreAdapter.isClicked = false;

            // On failure, the error is shown and the basket screen does not open.
            if (result instanceof Exception) {
                // toString on the exception shows its class name together with its message.
                Toast.makeText(FavoriteStoreActivity.this, ((Exception) result).toString(), Toast.LENGTH_LONG).show();
                currentTask = null;
                hideLoading();
                return;
            }
            else {
                // Any result that is not an Exception is cast to Store.
                store = (Store) result;
            }

            currentTask = null;
            showNextTask();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground, so cancelling here skips
            // the background lookup and sends control to onCancelled.
            if(!AppUtil.isConnected(FavoriteStoreActivity.this)) {
                AppUtil.notConnectedToast(FavoriteStoreActivity.this);
                cancel(true);
            }
        }
    }

    /**
     * Opens the basket screen once no store lookup task is running.
     */
    private void showNextTask() {
        // The caller clears currentTask first, so the basket screen opens after every successful
        // lookup.
        if (currentTask == null) {
            hideLoading();

            Intent basketIntent = new Intent(FavoriteStoreActivity.this, BasketActivity.class);
            basketIntent.putExtra(STORE, store);
            basketIntent.putExtra(STORE_ID, storeId);
            // The "isClickedBasket" extra is always true on this path.
            basketIntent.putExtra("isClickedBasket", true);
            startActivity(basketIntent);
        }
    }

}
