/*
 * Shows the selected store's menu categories in a two-column grid and routes taps to the item,
 * store-info and basket screens. On each resume, onResume finds the store, the store id and the
 * menu request id, using the saved restaurant first, then the intent extras, then preferences. It
 * then fills the header, sets the review-basket bar and calls updateOrderServiceType. When
 * monkeyMediaEnabled is set, that method picks the service type and API provider for the store and
 * shows a cached menu if one matches; otherwise it calls fetchMenu. The network answer comes back
 * through onResponse or onError into handleMenuResponse, which hides the loading dialog, caches
 * the payload and calls showMenu. The current ApiProvider provider is global state, set and read
 * across these methods.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.MenuListAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.SelectOrderServiceTypeAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.MenuJSON;
import com.jalvivio.client.android.app.orderahead.api.json.OrderServiceSelectionJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.Category;
import com.jalvivio.client.android.app.orderahead.api.model.Menu;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.StoreResponseDatabase;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.GridSpacingItemDecoration;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu screen listing the menu categories of the selected store.
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

	/**
	 * Preference key for the stored basket total; onResume and updateOrderServiceType read it to
	 * build the review-basket label.
	 */
	public static final String BASKET_COST = "basketCost";
	public static final String NAVIGATE_FROM_MENU_SCREEN = "navigate_from_menu_screen";
	/**
	 * STATE, CITY, ZIPCODE, NUMBER_OF_GUEST and the address-line keys are preference keys read by
	 * the getters near the end of the class.
	 */
	public static final String STATE = "addressState";

	/**
	 * Intent extra keys; STORE carries a Serializable Store and STORE_ID a string id, both read
	 * back in onResume.
	 */
	public static final String STORE = "store";
	public static final String STORE_ID = "storeId";

	public static final String CITY = "addressCity";
	public static final String ZIPCODE = "addressZipcode";
	public static final String DISTRIBUTION_TYPE = "distributionType";
	public static final String FULL_FILLMENT_DATE_AND_TIME = "fulfillmentDateTime";
	public static final String NUMBER_OF_GUEST = "numberOfGuests";

	public static final String PRICE_ARG = "Price";
	public static final String FROM_MENU = "fromMenu";
	/**
	 * SELECTED_ORDER_SERVICE_TYPE is a preference key holding "Takeout" or "Catering";
	 * updateOrderServiceType reads it and may overwrite it.
	 */
	public static final String SELECTED_ORDER_SERVICE_TYPE = "selected_order_service_type";
	public static final String ORDER_SERVICE_TYPE_LIST = "order_service_type_list";
	public static final String ADDRESSLINE1 = "addressLine1";
	public static final String ADDRESSLINE2 = "addressLine2";

	/**
	 * Static handle to the live instance: onCreate sets it and onDestroy clears it only if it
	 * still points to that instance.
	 */
	public static Activity menuActivity;
	/**
	 * 'IS_ENABLE_REVIEW_BASKET_BUTTON' screen flag
	 */
	public static final String IS_ENABLE_REVIEW_BASKET_BUTTON = "IsEnableReviewBasketButton";
	/**
	 * 'SERVICE_CHANNEL_ID' service channel ID
	 */
	public static final String SERVICE_CHANNEL_ID = "serviceChannelId";
	/**
	 * 'ORDER_OR_STORE_ID' store or order ID
	 */
	public static final String ORDER_OR_STORE_ID = "order_or_store_id";

	/**
	 * Together these choose the loading indicator: the gif dialog when both are true, otherwise a
	 * ProgressDialog.
	 */
	boolean gifAvailable, isDesign1Enabled;
	/**
	 * Gif loading dialog, created once in onCreate and reused for every fetch.
	 */
	Dialog selectionDialog;
	/**
	 * Set by fetchMenu and reset to null when handleMenuResponse or onResume dismisses it, so it
	 * is non-null only while a plain progress dialog may be showing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Reused for both the category grid and the order-type list; each assignment replaces the
	 * previous manager.
	 */
	private GridLayoutManager layoutManager;
	RecyclerView orderTypeRecyclerView;
	/**
	 * Kept so updateOrderServiceType can remove the previous decoration before adding a new one;
	 * without that, each resume would add another decoration and the spacing would grow.
	 */
	private RecyclerView.ItemDecoration orderTypeItemDecoration;
	private String price;
	/**
	 * Service used for the menu API calls
	 */
	ApiService apiService;

	/**
	 * Product item slide menu layout
	 */
	RelativeLayout slideMenuLayout;
	/**
	 * Back arrow, hidden on this screen
	 */
	ImageView slideMenuImageView;
	/**
	 * Product item slide menu header title
	 */
	TextView slideMenuTitleView;
	/**
	 * Shopping cart icon, hidden on this screen
	 */
	ImageView slideMenuCartImageView;
	/**
	 * Filter reset text, hidden on this screen
	 */
	TextView slideMenuResetView;
	/**
	 * Filter icon, hidden on this screen
	 */
	ImageView slideMenuFilterImageView;
	/**
	 * Store detail header layout
	 */
	FrameLayout detailLayout;
	/**
	 * Store name
	 */
	TextView detailNameTextView;
	/**
	 * Store address
	 */
	TextView detailAddressTextView;
	/**
	 * Store country and postal code
	 */
	TextView detailPinCodeTextView;
	/**
	 * Menu detail text
	 */
	TextView detailTextView;
	/**
	 * Recycler view for displaying the menu items 'Column View'
	 */
	RecyclerView detailRecyclerView;
	/**
	 * 'Review basket'
	 */
	TextView reviewBasketTextView;
	/**
	 * Home Icon
	 */
	ImageView slideMenuHomeImageView;
	/**
	 * Card view
	 */
	CardView detailContainerCardView, detailActionCardView;
	/**
	 * Background image
	 */
	ImageView menuBackgroundImageView;
	/**
	 * screen width and height
	 */
	int screenWidth, screenHeight;

	/**
	 * Preference manager
	 */
	PreferencesManager preferencesManager;
	/**
	 * 'enableReviewBasketButton' - flag
	 */
	boolean enableReviewBasketButton;
	/**
	 * Selected store
	 */
	Store store;
	/**
	 * Restaurant object
	 */
	Restaurant restaurant;
	/**
	 * Menu list adapter which display the food menu items with respective category
	 */
	MenuListAdapter menuListAdapter;
	/**
	 * Menu object
	 */
	Menu menu;
	/**
	 * Store code, Store name, Store address, Store postal information,menuRequest id and store id
	 */
	String storeCode = "", storeName = "", storeAddress = "", storePostalInfo = "", menuRequestId, storeId;
	/**
	 * OrderServiceType list
	 */
	List<OrderServiceType> orderServiceTypes = new ArrayList<>();
	/**
	 * Store response JSONArray
	 */
	JSONArray storeResponse = new JSONArray();
	/**
	 * CateringEnabled
	 */
	boolean cateringEnabled = false;

	/**
	 * When set, the order type selection adapter is not attached
	 */
	private boolean showOrderTypeChange;
	/**
	 * clear the activity stack
	 */
	private boolean clearActivityInStack;

	/**
	 * String OrderServiceType value
	 */
	private String selectedOrderServiceType = "";
	/**
	 * takeoutNavigationDrawerEnabled flag
	 */
	private boolean takeoutNavigationDrawerEnabled = false;
	/**
	 * Monkey Media enabled flag
	 */
	private boolean monkeyMediaEnabled = false;

	/**
	 * Starting menu view according to store
	 * @param context caller context
	 * @param store selected store
	 * @param storeId store id
	 * @param propertyId order or store id
	 * @param clearActivityInStack whether to clear the activities above this one
	 */
	public static void start(Context context, Store store, String storeId, int propertyId, boolean clearActivityInStack) {
		// The clear flag goes both into the intent flags and into the "IsClearActivityInStack"
		// extra, which onResume reads so that onBackPressed can go to NewOrderActivity instead of
		// returning to the previous screen.
		Intent intent  = new Intent(context, MenuActivity.class);
	  	intent.putExtra(STORE_ID, storeId);
	  	intent.putExtra(STORE, store);
		intent.putExtra(ORDER_OR_STORE_ID, propertyId);
		intent.putExtra("IsClearActivityInStack", clearActivityInStack);
		// With FLAG_ACTIVITY_CLEAR_TOP, if a MenuActivity is already in the task, the activities
		// above it are finished and the intent goes to that instance. setFlags replaces any flags
		// already on the intent.
		if(clearActivityInStack){
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		context.startActivity(intent);
	}/**
	 * Showing the menu items with respect to the clicked category
	 * @param name category name
	 */
	public void findMenuItem(String name) {
		// Looks up the category by case-insensitive name. If none matches, the "category" extra is
		// null.
		Category category= null;
		List<Category> categories = menu.getCategories();
		// When several categories share a name (the Open Dining grid shows only the first), the
		// products of later matches are appended to the first match's product list. This changes
		// the list inside menu in place.
		for (Category categoryMenu : categories) {
			if (name.equalsIgnoreCase(categoryMenu.getName())) {
				// Example: "Drinks" with 2 products followed by "drinks" with 3 gives one Category
				// named "Drinks" holding 5 products.
				if(category==null) category=categoryMenu;
				else category.getProducts().addAll(categoryMenu.getProducts());
			}
		}

		// The Category is passed as an intent extra, so it must be Serializable or Parcelable.
		Intent intent = new Intent(this, MenuItemsActivity.class);
		intent.putExtra("category", category);
		startActivity(intent);
	}
	/**
	 * Processing the menu API
	 */
	private void fetchMenu() {
//double check network is available or not
		if (Utils.isNetworkAvailable(this)) {
//start progress dialog
			if (isDesign1Enabled && gifAvailable) selectionDialog.show();
			else {
				// The dialog cannot be dismissed by the user; only handleMenuResponse, onResume or
				// onDestroy close it.
				progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}

			// Uses store.getCode(), so store must already have been resolved in onResume; a null
			// store fails here.
			preferencesManager.setStringValue("order_type_selected_store_id", store.getCode());

			// When the Open Dining resource flag is on, the provider is forced to OPENDINING
			// before the request. Both branches send the same request with menuRequestId, so the
			// flag only changes the provider.
			if (getResources().getBoolean(R.bool.is_open_dining_enabled)) {
				ApiProvider.getInstance();
				ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
				apiService.getMenuForRestaurant(ApiBase.APP_API_KEY, menuRequestId);
			} else{
				apiService.getMenuForRestaurant(ApiBase.APP_API_KEY, menuRequestId);
			}
		} else Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Get stored last orderGuideID
	 *
	 * @return
	 */
	public String getLastOrderGuideId() {
		// Reads the same preference slot that setLastOrderGuideId writes and that the catering
		// branch of updateOrderServiceType uses as menuRequestId.
		return preferencesManager.getStringValue(ORDER_OR_STORE_ID);

	}

	/**
	 * Get Stored storeID
	 *
	 * @return
	 */
	public String getLastStoreID() {
		// Reads the "StoreId" preference, which this class only reads. onResume falls back to it
		// when storeId is empty, and the review-basket tap uses it.
		return preferencesManager.getStringValue("StoreId");
	}

	/**
	 * Store orderGuide id in preference manager
	 * @param id  value
	 */
	public void setLastOrderGuideId(String id) {
		// Written in onResume for OlO without a saved restaurant, and after a service type is
		// chosen in updateOrderServiceType.
		preferencesManager.setStringValue(ORDER_OR_STORE_ID, id);
	}	/**
	 * Handle the menu API response
	 * @param message payload
	 * @param flag true when the response is an error
	 */
	private void handleMenuResponse(String message, boolean flag) {
		// Dismisses the same kind of indicator that fetchMenu chose, using the same two flags.
		if (isDesign1Enabled && gifAvailable) {
			if (selectionDialog != null) selectionDialog.dismiss();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		// flag is false for a successful response (onResponse) and true for an error (onError).
		if (!flag) {
			if (!TextUtils.isEmpty(message)) {
				try {
					// The raw payload is saved before parsing, so it is stored even if JSON
					// parsing then fails.
					preferencesManager.setStringValue("menu_response", message);
					JSONObject menuObject = new JSONObject(message);
					showMenu(menuObject);
					// showMenu sets menu before it can return early, so this check sees the parsed
					// result. Only a menu with at least one category is cached.
					if(menu!=null && menu.getCategories()!=null && menu.getCategories().size()>0) {
						ApiProvider.getInstance();
						// The cache slot follows the provider: "Catering" for MM, "Takeout" for
						// any other provider. updateOrderServiceType reads it back with the same
						// split.
						if(ApiProvider.getApiCurrentProvider()== ApiProvider.Provider.MM)
							Utils.saveMenuResponse(store.getCode(),"Catering",message);
						else
							Utils.saveMenuResponse(store.getCode(),"Takeout",message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// An empty or null error payload gets the generic error toast.
			if (message != null && message.length() > 0) {
				try {
					// The error payload is read for its message, which is shown to the user. Any
					// exception is only logged, and no toast is shown in that case.
					JSONObject jsnobject = new JSONObject(message);
					// optString returns an empty string when "message" is missing, and the generic
					// error text is then shown instead.
					String errorMessage = jsnobject.optString("message");
					Toast.makeText(getApplicationContext(), TextUtils.isEmpty(errorMessage) ? getString(R.string.error) : errorMessage, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {

		// After a stack clear or in review-basket mode, Back starts NewOrderActivity instead of
		// popping this screen.
		if (clearActivityInStack|| enableReviewBasketButton) {
			// Only in review-basket mode is the store-info screen flag set to false before
			// leaving.
			if(enableReviewBasketButton) Utils.saveDoesShowStoreInfoScreen(false);
			NewOrderActivity.start(this, true);
		} else {
			super.onBackPressed();
		}
	}	/**
	 * On click listener for home, review and basket screen component
	 * @param v clicked view
	 */
	@Override
	public void onClick(View v) {
		// Routes clicks from the three views that onCreate registers with this listener; any other
		// id is ignored.
		int viewId = v.getId();
		if (viewId == R.id.detailActionCardView) {
				// Store info is opened only when the network is available; otherwise a toast is
				// shown.
				if (Utils.isNetworkAvailable(this)) {
					Intent intent = new Intent(this, StoreInfoActivity.class);
					intent.putExtra(STORE, store);
					intent.putExtra(STORE_ID, storeId);
					// menuRequestId is a string here, converted with Utils.parseInt to match the
					// int extra that onResume reads.
					intent.putExtra(ORDER_OR_STORE_ID, Utils.parseInt(menuRequestId));
					startActivity(intent);

				} else Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
		} else if (viewId == R.id.reviewBasketTextView) {
				Intent reviewBasketIntent = new Intent(this, BasketActivity.class);
				reviewBasketIntent.putExtra(STORE, store);
				// Uses the stored "StoreId" preference rather than the storeId field that onResume
				// resolved.
				reviewBasketIntent.putExtra(STORE_ID, getLastStoreID());
				reviewBasketIntent.putExtra(FROM_MENU, true);
				startActivity(reviewBasketIntent);
		} else if (viewId == R.id.slideMenuHomeImageView) {
				Utils.showHomeScreen(this);
		}
	}
	/**
	 * Sets up the views and their sizes
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// preferencesManager must be created first, since the screen sizes and later lifecycle
		// methods read from it.
		preferencesManager = new PreferencesManager(this);
//get the current device screen width and height

		 screenWidth = preferencesManager.getIntValue("ScreenWidth");
		 // The width and height come from preferences, not from measuring the display, and every
		 // size computed below scales from them.
		 screenHeight = preferencesManager.getIntValue("ScreenHeight");

		// This activity is both the Context and the NetworkListener, so menu results arrive in
		// onResponse or onError.
		apiService = new ApiService(this, this, getClass().getSimpleName());

		// Both flags are read before the visibility decision below, and monkeyMediaEnabled is used
		// again in updateOrderServiceType.
		takeoutNavigationDrawerEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
		monkeyMediaEnabled = getResources().getBoolean(R.bool.is_monkey_media_enabled);

		// The static field points at the latest instance created, until it is destroyed.
		menuActivity = this;

//iniialize the views

		slideMenuLayout = findViewById(R.id.slideMenuLayout);
		slideMenuImageView = findViewById(R.id.slideMenuImageView);
		slideMenuTitleView = findViewById(R.id.slideMenuTitleTextView);
		slideMenuCartImageView = findViewById(R.id.slideMenuCartImageView);
		slideMenuResetView = findViewById(R.id.slideMenuResetTextView);
		slideMenuFilterImageView = findViewById(R.id.slideMenuFilterImageView);
		slideMenuHomeImageView = findViewById(R.id.slideMenuHomeImageView);


		detailLayout = findViewById(R.id.detailLayout);
		detailNameTextView = findViewById(R.id.detailNameTextView);
		detailAddressTextView = findViewById(R.id.detailAddressTextView);
		detailPinCodeTextView = findViewById(R.id.detailPinCodeTextView);
		detailTextView = findViewById(R.id.detailTextView);
		detailRecyclerView = findViewById(R.id.detailRecyclerView);
		reviewBasketTextView = findViewById(R.id.reviewBasketTextView);
		detailContainerCardView = findViewById(R.id.detailContainerCardView);
		detailActionCardView = findViewById(R.id.detailActionCardView);
		menuBackgroundImageView = findViewById(R.id.menuBackgroundImageView);
		orderTypeRecyclerView = findViewById(R.id.orderTypeSelectionRecyclerView);

		slideMenuTitleView.setText(getString(R.string.menu_title_text));
		slideMenuCartImageView.setVisibility(View.GONE);

		slideMenuResetView.setVisibility(View.GONE);
		slideMenuFilterImageView.setVisibility(View.GONE);
		reviewBasketTextView.setVisibility(View.GONE);

		//gif loading dialog
		gifAvailable = AppUtil.isGifAvaialble(this);
		// isDesign1Enabled and gifAvailable must be set before any fetch, because fetchMenu and
		// handleMenuResponse branch on them.
		isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
		selectionDialog = AppUtil.showValidSelectionDialog(this);

		// The order-type list is hidden only when the takeout drawer is enabled and
		// monkeyMediaEnabled is not set.
		if ((takeoutNavigationDrawerEnabled && !monkeyMediaEnabled) ) {
			orderTypeRecyclerView.setVisibility(View.GONE);
		}

		//letter spacing for screen header though out the screen
		if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
			// setTextScaleX(1.2f) stretches glyphs horizontally by 20 percent; it does not change
			// letter spacing.
			slideMenuTitleView.setTextScaleX(1.2f);
			detailNameTextView.setTextScaleX(1.2f);
			detailAddressTextView.setTextScaleX(1.2f);
			detailPinCodeTextView.setTextScaleX(1.2f);
		}
//System font setup
		Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleView, detailNameTextView, detailTextView);
		Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, detailAddressTextView, detailPinCodeTextView);

		// Sizes are fractions of the stored screen size, truncated by the int cast. Example:
		// height 1920 gives slideMenuHeight (int)172.6 = 172 and detailLayoutHeight (int)631.68 =
		// 631; width 1080 gives slideMenuIconSide 39, textMargin 26 and cartIconHeight 93.
		int slideMenuHeight = (int) (screenHeight * 0.0899);
		int slideMenuIconSide = (int) (screenWidth * 0.037);
		int slideMenuIconHeight = (int) (screenWidth * 0.0617);
		int cartIconHeight = (int) (screenWidth * 0.0864);
		int textMargin = (int) (screenWidth * 0.0247);
		int detailLayoutHeight = (int) (screenHeight * 0.329);
		int menuBackgroundHeight = (int) (screenHeight * 0.266);
		int minHeight = (int) (screenHeight * 0.1307);
		int cardMargin = (int) (screenWidth * 0.0247);
		int cardBottom = (int) (screenHeight * 0.045);
		int detailActionLayoutMargin = (int) (screenWidth * 0.0247);
		int detailActionLayoutPadding = (int) (screenHeight * 0.0075);
		int homeIconSize = (int) (screenWidth * 0.0864);
		int reviewBasketTextViewHeight = (int) (screenHeight * 0.085);

		// Side margin for the order-type list; for width 1080 it is (int)200.016 = 200 pixels on
		// each side.
		int orderTypeMargin = (int) (screenWidth * 0.1852);

		// Each cast must match the parent layout type in activity_menu. If a view is moved under a
		// different parent type, the cast throws ClassCastException.
		LinearLayout.LayoutParams  slideMenuLayoutParam = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
		slideMenuLayoutParam.height= slideMenuHeight;
		slideMenuLayout.setLayoutParams (slideMenuLayoutParam );

		RelativeLayout.LayoutParams slideMenuImageViewParams = (RelativeLayout.LayoutParams) slideMenuImageView.getLayoutParams();
		slideMenuImageViewParams.setMargins(slideMenuIconSide, 0, slideMenuIconSide, 0);
		slideMenuImageViewParams.width= slideMenuIconHeight;
		slideMenuImageViewParams.height= slideMenuIconHeight;
		slideMenuImageView.setLayoutParams (slideMenuImageViewParams );

		LinearLayout.LayoutParams slideMenuCartImageViewParams = (LinearLayout.LayoutParams) slideMenuCartImageView.getLayoutParams();
		slideMenuCartImageViewParams.setMargins(0, 0, slideMenuIconSide, 0);
		slideMenuCartImageViewParams.width= cartIconHeight;
		slideMenuCartImageViewParams.height= cartIconHeight;
		slideMenuCartImageView.setLayoutParams (slideMenuCartImageViewParams );

		RelativeLayout.LayoutParams detailLayoutParams = (RelativeLayout.LayoutParams) detailLayout.getLayoutParams();
		detailLayoutParams.setMargins(0, 0, 0, 0);
		detailLayoutParams.height= detailLayoutHeight;
		detailLayout.setLayoutParams (detailLayoutParams );

		LinearLayout.LayoutParams detailNameTextViewParams = (LinearLayout.LayoutParams) detailNameTextView.getLayoutParams();
		detailNameTextViewParams.setMargins(textMargin, 0, textMargin, 0);
		detailNameTextView.setLayoutParams (detailNameTextViewParams );

		LinearLayout.LayoutParams detailAddressTextViewParams = (LinearLayout.LayoutParams) detailAddressTextView.getLayoutParams();
		detailAddressTextViewParams.setMargins(textMargin, 0, textMargin, 0);
		detailAddressTextView.setLayoutParams (detailAddressTextViewParams );

		LinearLayout.LayoutParams detailPinCodeTextViewParams = (LinearLayout.LayoutParams) detailPinCodeTextView.getLayoutParams();
		detailPinCodeTextViewParams.setMargins(textMargin, 0, textMargin, 0);
		detailPinCodeTextView.setLayoutParams (detailPinCodeTextViewParams );

		detailTextView.setPadding( textMargin, 0, textMargin, 0);

		LinearLayout.LayoutParams detailRecyclerViewParams = (LinearLayout.LayoutParams) detailRecyclerView.getLayoutParams();
		detailRecyclerViewParams.setMargins(textMargin, 0, textMargin, 0);
		detailRecyclerView.setLayoutParams (detailRecyclerViewParams );

		LinearLayout.LayoutParams orderTypeRecyclerViewParams = (LinearLayout.LayoutParams) orderTypeRecyclerView.getLayoutParams();
		orderTypeRecyclerViewParams.setMargins(orderTypeMargin, 0, orderTypeMargin, 0);
		orderTypeRecyclerView.setLayoutParams (orderTypeRecyclerViewParams );

		RelativeLayout.LayoutParams reviewBasketTextViewParams = (RelativeLayout.LayoutParams) reviewBasketTextView.getLayoutParams();
		reviewBasketTextViewParams.height= reviewBasketTextViewHeight;
		reviewBasketTextView.setLayoutParams (reviewBasketTextViewParams );

		LinearLayout.LayoutParams slideMenuHomeImageViewParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
		slideMenuHomeImageViewParams.setMargins(slideMenuIconSide, 0, slideMenuIconSide, 0);
		slideMenuHomeImageViewParams.width= homeIconSize;
		slideMenuHomeImageViewParams.height= homeIconSize;
		slideMenuHomeImageView.setLayoutParams (slideMenuHomeImageViewParams );

		LinearLayout.LayoutParams detailContainerCardViewParams = (LinearLayout.LayoutParams) detailContainerCardView.getLayoutParams();
		detailContainerCardViewParams.setMargins(cardMargin, 0, cardMargin, cardBottom);
		detailContainerCardView.setMinimumHeight( minHeight);
		detailContainerCardView.setLayoutParams (detailContainerCardViewParams );

		LinearLayout.LayoutParams detailActionCardViewParams = (LinearLayout.LayoutParams) detailActionCardView.getLayoutParams();
		detailActionCardViewParams.setMargins(0, 0, detailActionLayoutMargin, 0);

		// Both the view padding and the CardView content padding use half the margin horizontally;
		// at width 1080 that is 26/2 = 13 pixels.
		detailActionCardView.setPadding(detailActionLayoutMargin/2, detailActionLayoutPadding, detailActionLayoutMargin/2, detailActionLayoutPadding);
		detailActionCardView.setContentPadding(detailActionLayoutMargin/2, detailActionLayoutPadding, detailActionLayoutMargin/2, detailActionLayoutPadding);

		FrameLayout.LayoutParams menuBackgroundImageViewParams = (FrameLayout.LayoutParams) menuBackgroundImageView.getLayoutParams();
		menuBackgroundImageViewParams.height= menuBackgroundHeight;
		menuBackgroundImageView.setLayoutParams (menuBackgroundImageViewParams);

		// The back arrow is hidden, and the home icon is the only navigation icon in the header.
		slideMenuImageView.setVisibility(View.GONE);
		slideMenuHomeImageView.setVisibility(View.VISIBLE);

		// Only these three views use onClick; its branches match their ids.
		detailActionCardView.setOnClickListener(this);
		reviewBasketTextView.setOnClickListener(this);
		slideMenuHomeImageView.setOnClickListener(this);

	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both loading indicators are dismissed so that no dialog outlives the activity window.
		if (selectionDialog != null) selectionDialog.dismiss();
		// Cleared only if it still points here, so a newer instance that set the static field
		// keeps it.
		if (menuActivity == this) menuActivity = null;
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
	}


	@Override
	public void onError(Object errorRsp, String serviceName) {
		String message;

		// Only "get_menu" errors are handled; errors from other services reach no handler.
		if (serviceName.equalsIgnoreCase("get_menu")) {
			handleMenuResponse(errorRsp.toString(), true);
		}

		message = errorRsp.toString();
	}




	/**
	 * Receiving and displaying the menu list
	 *
	 * @param response response object
	 * @param serviceName service name
	 * @param <T>
	 */
	@Override
	public <T> void onResponse(T response, String serviceName) {
		String strResponse;
		strResponse = response.toString();
		// Only "get_menu" is handled. The response is turned into text with toString and parsed as
		// JSON in handleMenuResponse.
		switch (serviceName) {
			case "get_menu":
				handleMenuResponse(response.toString(), false);
				break;

		}
	}


	/**
	 * Method to show the Parsed Category products that came from the json
	 *

	 */
	private void showMenu(JSONObject menuObject) {
		// menu is assigned before any checks, so it is replaced even when the new menu has no
		// categories.
		menu = MenuJSON.fromJSON(menuObject,"mobile-app");
		if (getResources().getBoolean(R.bool.is_open_dining_enabled)) {
			// In Open Dining mode, categories are de-duplicated by case-insensitive name and the
			// first one is kept. Example: "Drinks", "drinks", "Sides" shows two tiles, and
			// findMenuItem later merges the products of both "Drinks" entries.
			List<Category> odecategories = new ArrayList<>();
			for (Category category : menu.getCategories()) {
				boolean isExist = false;
				for (Category otherCategory : odecategories) {
					if (category.getName().equalsIgnoreCase(otherCategory.getName())) {
						isExist = true;
					}
				}

				if (!isExist) {
					odecategories.add(category);
				}
			}
			// Both branches use a two-column grid for the category tiles.
			layoutManager = new GridLayoutManager(this, 2);
			detailRecyclerView.setLayoutManager(layoutManager);
			menuListAdapter = new MenuListAdapter(this, odecategories, screenWidth, screenHeight,menu.getImagePath());
		} else{

				List<Category> categories = new ArrayList<>();
				// With no categories the method returns before setting an adapter, so any grid set
				// earlier stays on screen.
				if (menu == null || menu.getCategories() == null || menu.getCategories().size() <= 0) {
					return;
				}
				layoutManager = new GridLayoutManager(this, 2);
				detailRecyclerView.setLayoutManager(layoutManager);
				menuListAdapter = new MenuListAdapter(this, menu.getCategories(), screenWidth, screenHeight,menu.getImagePath());
				ApiProvider.getInstance();
				// For MM, categories are sorted in place by SequenceComparator after the adapter
				// was built from the same list.
				if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {
					Collections.sort(menu.getCategories(), new SequenceComparator());
				}

		}
		// Nested scrolling is turned off so the grid scrolls with its enclosing container rather
		// than on its own.
		detailRecyclerView.setAdapter(menuListAdapter);
		detailRecyclerView.setNestedScrollingEnabled(false);
	}

	/**
	 * Resuming the Activity
	 */
	@Override
	protected void onResume() {
		// A dialog left from a fetch that had not finished is closed; updateOrderServiceType may
		// start a new one below.
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

//get information from the launching intent
		Intent intent = getIntent();
		if (getIntent() != null) {
	  		// Both flags are read on every resume. showOrderTypeChange decides whether
	  		// updateOrderServiceType attaches the order-type adapter.
	  		clearActivityInStack = getIntent().getBooleanExtra("IsClearActivityInStack", false);
			showOrderTypeChange = getIntent().getBooleanExtra("IsShowOrderTypeChange",false);
			// A saved store from the inherited getStoreObject takes priority. The intent's store
			// is used and saved only when none was saved.
			store = getStoreObject();
			if(store==null) {
				store = (Store) intent.getSerializableExtra(STORE);
				if (store != null) saveStoreObject(store);
			}
			// A saved restaurant with an id supplies storeId. Its id also becomes menuRequestId
			// when OlO or Open Dining is active; otherwise the int ORDER_OR_STORE_ID extra is
			// used.
			Restaurant restaurantObject = getRestaurantObject();
			if (restaurantObject!=null && !TextUtils.isEmpty(restaurantObject.getId())) {
				storeId=  restaurantObject.getId();

				menuRequestId = ApiProvider.isOlOEnabled || ApiProvider.isOpenDining? restaurantObject.getId():String.valueOf(intent.getIntExtra(ORDER_OR_STORE_ID, 0));

			} else {

				// Without a saved restaurant, storeId comes from the STORE_ID extra.
				storeId= intent.getStringExtra(STORE_ID);
				// OlO: the STORE_ID string doubles as menuRequestId and is also saved as the last
				// order-guide id.
				if(ApiProvider.isOlOEnabled) { // for OlO we have storeid always as order guide ID
					menuRequestId = intent.getStringExtra(STORE_ID);
					setLastOrderGuideId(menuRequestId);
				} else {
					// Other providers: a non-zero int extra is used. A zero extra first tries the
					// "OrderGuideID" preference, and if that is empty the value becomes "0".
					int id = intent.getIntExtra(ORDER_OR_STORE_ID, 0);

					// getting orderGuideId for OACode
					if (id == 0)
						menuRequestId = AppUtil.getStringToPrefs(getApplicationContext(), "OrderGuideID");

					// menuRequestId keeps its earlier value across resumes, so this fallback
					// applies only when it is empty.
					if (TextUtils.isEmpty(menuRequestId)) menuRequestId = String.valueOf(id);
				}
			}

			// Final fallback. Example: extra 0 and an empty "OrderGuideID" give "0", which is then
			// replaced by the STORE_ID string extra.
			if (menuRequestId.equalsIgnoreCase("0") || menuRequestId.isEmpty())
				menuRequestId = intent.getStringExtra(STORE_ID);
			// An empty storeId falls back to the stored "StoreId" preference, or to "" if that is
			// empty too.
			if (TextUtils.isEmpty(storeId) || storeId.length() == 0){
				storeId = !TextUtils.isEmpty(getLastStoreID()) ? getLastStoreID() : "";
			}

			enableReviewBasketButton = intent.getBooleanExtra(IS_ENABLE_REVIEW_BASKET_BUTTON, false);
			price = intent.getStringExtra(PRICE_ARG);
			// The header strings keep their previous values when no store is found. The address
			// line ends with a comma, as in "1 Main St, Springfield,".
			if (store != null) {
				storeName = store.getName();
				storeAddress = store.getAddress().getAddress1() + ", " + store.getAddress().getCity() + ",";
				storePostalInfo = store.getAddress().getCountry() + "-" + store.getAddress().getPostalCode();
				storeCode = store.getCode();
			}
		}
		detailNameTextView.setText(storeName);
		detailAddressTextView.setText(storeAddress);
		detailPinCodeTextView.setText(storePostalInfo);
		// The three provider blocks below share one label rule: the stored cost is shown as "- $ "
		// plus the converted amount, or "0" when the cost is empty or the text "null".
		String basketCost = preferencesManager.getStringValue(BASKET_COST);
		ApiProvider.getInstance();
		// MM shows the bar only when a stored cost exists and the basket count is positive, and
		// first calls Utils.retriveMnCreateBasket.
		if(ApiProvider.getApiCurrentProvider()== ApiProvider.Provider.MM) {
			String cartTotal = preferencesManager.getStringValue("cart_total_mm");
			if (!"".equals(basketCost) && Utils.getBasketProductListCount(this) > 0) {

				Utils.retriveMnCreateBasket();
				String text = getString(R.string.menu_review_basket_text) + " - $ " + ((!TextUtils.isEmpty(basketCost) && !basketCost.equalsIgnoreCase("null")) ? Utils.convertToTwoDecimal(Double.parseDouble(basketCost)) : "0");
				reviewBasketTextView.setText(text);
				reviewBasketTextView.setVisibility(View.VISIBLE);
				Utils.convertTextViewFont(MenuActivity.this, Utils.HEADLINES_FONT_TYPE, reviewBasketTextView);
			} else {
				reviewBasketTextView.setVisibility(View.GONE);
			}
		}

		ApiProvider.getInstance();
		// OlO and Open Dining require a stored basket id instead of a stored cost, together with a
		// positive basket count.
		if(ApiProvider.getApiCurrentProvider()== ApiProvider.Provider.OlO) {
			if (!TextUtils.isEmpty(getBasketID()) && Utils.getBasketProductListCount(this) > 0) {
				reviewBasketTextView.setVisibility(View.VISIBLE);
				String text = getString(R.string.menu_review_basket_text) + " - $ " + ((!TextUtils.isEmpty(basketCost) && !basketCost.equalsIgnoreCase("null")) ? Utils.convertToTwoDecimal(Double.parseDouble(basketCost)) : "0");
				reviewBasketTextView.setText(text);
				Utils.convertTextViewFont(MenuActivity.this, Utils.HEADLINES_FONT_TYPE, reviewBasketTextView);
			} else {
				reviewBasketTextView.setVisibility(View.GONE);
			}
		}

		ApiProvider.getInstance();
		if(ApiProvider.getApiCurrentProvider()== ApiProvider.Provider.OPENDINING) {
			if (!TextUtils.isEmpty(getBasketID()) && Utils.getBasketProductListCount(this) > 0) {
				reviewBasketTextView.setVisibility(View.VISIBLE);
				String text = getString(R.string.menu_review_basket_text) + " - $ " + ((!TextUtils.isEmpty(basketCost) && !basketCost.equalsIgnoreCase("null")) ? Utils.convertToTwoDecimal(Double.parseDouble(basketCost)) : "0");
				reviewBasketTextView.setText(text);
				Utils.convertTextViewFont(MenuActivity.this, Utils.HEADLINES_FONT_TYPE, reviewBasketTextView);
			} else {
				reviewBasketTextView.setVisibility(View.GONE);
			}
		}
		// Runs after the store, storeId and menuRequestId are resolved above, because it reads
		// store.getCode() and may replace menuRequestId and the provider.
		updateOrderServiceType();
		// super.onResume() runs last, after the fetch or cached menu display has started.
		super.onResume();
	}

	/**
	 * Getting the address_line 1 from the shared preference.
	 *
	 * @return
	 */
	public String getAddress() {
		// The address getters read the preference keys declared at the top of the class; this
		// class writes none of them.
		return preferencesManager.getStringValue(ADDRESSLINE1);
	}

	/**
	 * Getting the address_line 2 from the shared preference.
	 *
	 * @return
	 */
	public String getAddressline2() {
		return preferencesManager.getStringValue(ADDRESSLINE2);
	}


	/**
	 * Getting the city from the shared preference.
	 *
	 * @return
	 */
	public String getCity() {
		return preferencesManager.getStringValue(CITY);
	}

	/**
	 * Getting the number of guest from the shared preference.
	 *
	 * @return
	 */
	public String getNumberOfGuest() {
		return preferencesManager.getStringValue(NUMBER_OF_GUEST);
	}

	/**
	 * Getting the state from the shared preference.
	 *
	 * @return
	 */
	public String getState() {
		return preferencesManager.getStringValue(STATE);
	}

	/**
	 * Getting the selected store.
	 *
	 * @return
	 */
	public Store getStore() {
		return store;
	}

	/**
	 * Getting the zip code from the shared preference.
	 *
	 * @return
	 */
	public String getZipcode() {
		return preferencesManager.getStringValue(ZIPCODE);
	}

	/**
	 * Getting the basket id from shared preference
	 *
	 * @return
	 */

	public String getBasketID() {
		// "BasketID" must be non-empty for onResume to show the review-basket bar under OlO or
		// Open Dining.
		return preferencesManager.getStringValue("BasketID");
	}


	/**
	 * Development is in progress
	 */
	public void showDevelopmentInProgressMsg() {
		// Shows a fixed, untranslated toast.
		Toast.makeText(getApplicationContext(), "Development in progress", Toast.LENGTH_SHORT).show();
	}


	/**
	 * Orders categories by ascending isSequence value. Example: 3 against 1 returns 2, so the
	 * first category is placed after the second.
	 */
	final class SequenceComparator implements Comparator<Category> {
		@Override
		public final int compare(Category a, Category b) {
			// The difference of the two values is the comparison result.
			return a.isSequence() - b.isSequence();
		}
	}

	/**
	 * Updates the order service type selection and loads the menu
	 */
	public void updateOrderServiceType(){
		// When monkeyMediaEnabled is off, nothing else runs and the menu is always fetched from
		// the network.
		if (monkeyMediaEnabled) {
			// Finds the shared store list entry whose id matches store.getCode(), ignoring case,
			// and takes its raw response, parsed service types and catering flag. If no entry
			// matches, the values from the previous call remain.
			if (NewOrderActivity.storeLocalResponseList != null && !NewOrderActivity.storeLocalResponseList.isEmpty()) {
				for (int j = 0; j < NewOrderActivity.storeLocalResponseList.size(); j++) {
					StoreResponseDatabase storeResponseDatabase = NewOrderActivity.storeLocalResponseList.get(j);
					if (storeResponseDatabase != null && storeResponseDatabase.getStoreId().equalsIgnoreCase(store.getCode())) {
						storeResponse = NewOrderActivity.storeLocalResponseList.get(j).getStoreResponse();
						orderServiceTypes = OrderServiceSelectionJSON.fromType(storeResponse);
						cateringEnabled = NewOrderActivity.storeLocalResponseList.get(j).isCateringEnabled();
						break;
					}
				}
				// An empty type list skips all selection work and fetches directly.
				if (orderServiceTypes != null && !orderServiceTypes.isEmpty()) {
					for (int i = 0; i < orderServiceTypes.size(); i++) {
						OrderServiceType orderServiceType = orderServiceTypes.get(i);
						String apiProvider = orderServiceType.getApiProvider(); // MM, OLO, OpenDining
						restaurant = orderServiceType.getRestaurant();
						String placeDetails = new Gson().toJson(restaurant);
						JSONObject jsonObject = new JSONObject();
						try {

							// The saved selection is read again on each pass, but the loop stops
							// at the first type that succeeds.
							selectedOrderServiceType = preferencesManager.getStringValue(SELECTED_ORDER_SERVICE_TYPE);

							// Catering disabled and no "Catering" selection: the first type forces
							// "Takeout" and OlO, whatever that type's provider is, and takes its
							// restaurant id as the request id.
							if (!cateringEnabled && !selectedOrderServiceType.equalsIgnoreCase("Catering")) {
								preferencesManager.setStringValue(SELECTED_ORDER_SERVICE_TYPE, "Takeout");
								ApiProvider.getInstance();
								ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
								// Inside the try, so a missing OlO object in storeResponse goes to
								// the catch and the loop moves to the next type.
								menuRequestId = restaurant.getId();
								// The restaurant is kept as the by-reference answer held in the
								// OlO slot, in the form getRestaurantObject reads.
								jsonObject = storeResponse.getJSONObject(NewOrderActivity.OLO_RESTAURANT_OBJECT);
								setRestaurantObject(jsonObject);
							} else {
								// This branch handles only a "Catering" selection on an MM type.
								// Example: catering enabled and "Takeout" selected skips every
								// type, so the provider and request id resolved in onResume stay
								// as they were.
								if (!selectedOrderServiceType.equalsIgnoreCase("Catering") || !apiProvider.equalsIgnoreCase("MM")) {
									continue;
								}
								ApiProvider.getInstance();
								ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
								// For catering, the request id is the last stored order-guide id,
								// not the restaurant id.
								menuRequestId = preferencesManager.getStringValue(ORDER_OR_STORE_ID);
								// The type's restaurant is round-tripped through Gson into a
								// JSONObject in the form setRestaurantObject expects.
								jsonObject = new JSONObject(placeDetails);
								setRestaurantObject(jsonObject);
							}
							// Saving here makes the chosen request id the next catering request id
							// and the value getLastOrderGuideId returns.
							setLastOrderGuideId(menuRequestId);
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A single type gets a one-column layout, and two or more get two columns.
					if (orderTypeItemDecoration != null) orderTypeRecyclerView.removeItemDecoration(orderTypeItemDecoration);
					if (orderServiceTypes.size() == 1) {
						layoutManager = new GridLayoutManager(this, 1);
						orderTypeRecyclerView.setLayoutManager(layoutManager);
						orderTypeRecyclerView.addItemDecoration(orderTypeItemDecoration = new GridSpacingItemDecoration(1, 80, false));
					} else {
						layoutManager = new GridLayoutManager(this, 2);
						orderTypeRecyclerView.setLayoutManager(layoutManager);
						orderTypeRecyclerView.addItemDecoration(orderTypeItemDecoration = new GridSpacingItemDecoration(2, 0, false));
					}

					// When "IsShowOrderTypeChange" was passed, the list is not given an adapter
					// here.
					if (!showOrderTypeChange) {
						SelectOrderServiceTypeAdapter selectOrderServiceTypeAdapter = new SelectOrderServiceTypeAdapter(this, orderServiceTypes, preferencesManager.getStringValue(SELECTED_ORDER_SERVICE_TYPE), store,screenWidth,screenHeight);
						orderTypeRecyclerView.setAdapter(selectOrderServiceTypeAdapter);
						selectOrderServiceTypeAdapter.notifyDataSetChanged();
					}

					// A cached menu for the same store is shown without a request. MM reads the
					// catering slot and other providers the takeout slot, matching how
					// handleMenuResponse saves them. An empty slot triggers fetchMenu.
					if (Utils.menuLocalResponse!= null) {
						// A cache for another store is emptied before fetching, so menus from two
						// stores are never mixed.
						if (Utils.menuLocalResponse.getStoreid().equalsIgnoreCase(store.getCode())){
							try {
								ApiProvider.getInstance();
								// A JSONException from a corrupt cached menu is only logged, and
								// no fetch follows in that case.
								if(ApiProvider.getApiCurrentProvider()== ApiProvider.Provider.MM) {
									if(Utils.menuLocalResponse.getCateringMenuItems()==null)
										fetchMenu();
									else
										showMenu(new JSONObject(Utils.menuLocalResponse.getCateringMenuItems()));
								} else {
									if(Utils.menuLocalResponse.getTakeoutMenuItems()==null)
										fetchMenu();
									else
										showMenu(new JSONObject(Utils.menuLocalResponse.getTakeoutMenuItems()));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else{
							// Both slots are cleared because either could belong to the previous
							// store.
							Utils.menuLocalResponse.setCateringMenuItems(null);
							Utils.menuLocalResponse.setTakeoutMenuItems(null);
							fetchMenu();
						}

					} else {
						fetchMenu();
					}

					// The review-basket bar is set again for the provider chosen above, which may
					// differ from the one onResume saw.
					ApiProvider.getInstance();
					if (ApiProvider.getApiCurrentProvider()== ApiProvider.Provider.MM) {
						// For MM, a non-empty "catering_item_request" preference is what shows the
						// bar; the basket count is not checked.
						if (!preferencesManager.getStringValue("catering_item_request").equals("")) {
							String basketCost = preferencesManager.getStringValue(BASKET_COST);
							String text = getString(R.string.menu_review_basket_text) + " - $ " + ((!TextUtils.isEmpty(basketCost) && !basketCost.equalsIgnoreCase("null")) ? Utils.convertToTwoDecimal(Double.parseDouble(basketCost)) : "0");
							reviewBasketTextView.setText(text);
							reviewBasketTextView.setVisibility(View.VISIBLE);
						} else {
							reviewBasketTextView.setVisibility(View.GONE);
						}
					} else {
						ApiProvider.getInstance();
						if (ApiProvider.getApiCurrentProvider()== ApiProvider.Provider.OlO) {
							// OlO and Open Dining show the bar only when the basket count is
							// positive, with the same cost label as onResume.
							if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
								String basketCost = preferencesManager.getStringValue(BASKET_COST);
								String text = getString(R.string.menu_review_basket_text) + " - $ " + ((!TextUtils.isEmpty(basketCost) && !basketCost.equalsIgnoreCase("null")) ? Utils.convertToTwoDecimal(Double.parseDouble(basketCost)) : "0");
								reviewBasketTextView.setText(text);
								reviewBasketTextView.setVisibility(View.VISIBLE);

							} else {
								reviewBasketTextView.setVisibility(View.GONE);
							}
						} else {
							ApiProvider.getInstance();
							if (ApiProvider.getApiCurrentProvider()== ApiProvider.Provider.OPENDINING) {
								if (Utils.getBasketProductListCount(getApplicationContext()) > 0) {
									String basketCost = preferencesManager.getStringValue(BASKET_COST);
									String text = getString(R.string.menu_review_basket_text) + " - $ " + ((!TextUtils.isEmpty(basketCost) && !basketCost.equalsIgnoreCase("null")) ? Utils.convertToTwoDecimal(Double.parseDouble(basketCost)) : "0");
									reviewBasketTextView.setText(text);
									reviewBasketTextView.setVisibility(View.VISIBLE);
								} else
									reviewBasketTextView.setVisibility(View.GONE);
							}
						}
					}
				} else fetchMenu();
			} else fetchMenu();
		} else
			fetchMenu();
	}
}
