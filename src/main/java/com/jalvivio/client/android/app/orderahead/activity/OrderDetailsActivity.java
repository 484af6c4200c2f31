/*
 * Loads one past order by the id passed in the launching Intent and shows its details, totals,
 * products and a list of actions. Each request goes through ApiService, and each reply comes back
 * to onResponse or onError, where the string tag picks the branch. "Order again" creates a basket
 * from the order, stores its id in preferences and opens BasketActivity. For the "elvetro" case it
 * first sets the delivery mode. Saving a favorite also needs such a basket, so the shared
 * favoriteRequested flag tells the create-from-order reply whether to post the favorite next or
 * open the basket. The stored BasketID, createBasket and orderRef are shared by these steps.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.OrderDetailActionAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.OrderDetailContentAdapter;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.json.OrderDetailsJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to display the Order Details screen
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener, NetworkListener {
	/**
	 * Keys for the Intent extras read in setUpActions. STROE_ARG carries a Serializable Store,
	 * which is also passed on to the store info and basket screens.
	 */
	public static final String STROE_ARG = "store";
	public static final String STORE_NAME = "storeName";
	public static final String IS_HOME_SCREEN = "IsHomeScreen";
	public static final String ORDER_ID = "orderId";

	RelativeLayout slideMenuLayout;
	ImageView slideMenuImageView, slideMenuHomeImageView, slideMenuCartImageView, slideMenuFilterImageView;
	TextView slideMenuTitleTextView, slideMenuResetTextView;
	RelativeLayout orderNumberLayout, typeLayout, timePlacedLayout, readyAtLayout, statusLayout, subTotalLayout, discountLayout, deliveryChargeLayout, taxLayout, totalLayout, tipsLayout, favoriteAlertRelativeLayout, orderTextLayout, favoriteAlertButtonLayout;
	public RelativeLayout savedAlertLayout;
	TextView summaryTextView, storeNameTextView, orderNumberTextView, orderNumberValueTextView, typeTextView, typeValueTextView, billingAddressTextView, streetBuildingTextView, countryZipTextView, otherInstructionTextView,
			timePlacedTextView, timePlacedValueTextView, readyAtTextView, readyAtValueTextView, statusTextView, statusValueTextView, subTotalTextView, subTotalValueTextView, discountTextView, discountValueTextView, deliveryChargeTextView, deliveryChargeValueTextView, taxTextView, taxValueTextView, tipsTextView, tipsValueTextView, totalTextView, totalValueTextView, actionTextView, contentTextView,
			favoriteAlertTitleTextView, favoriteAlertApplyTextView, favoriteAlertCancelTextView;
	public TextView savedFavAlertTextView, okAlertTextView;
	TextView orderNumberDividerTextView, typeDividerTextView, timePlacedDividerTextView, readyDividerTextView, statusDividerTextView, subTotalDividerTextView, discountDividerTextView, deliveryChargeDividerTextView, taxDividerTextView, tipsDividerTextView, totalDividerTextView;
	NestedScrollView scrollView;
	LinearLayout scrollLayout, storeNameLayout, billingAddressLayout;
	ImageView storeNameImageView;
	RecyclerView actionsListRecyclerView, contentListRecyclerView;
	private RecyclerView.LayoutManager actionLayoutManager, contentLayoutManager;
	FrameLayout favoriteAlertLayout;
	public FrameLayout savedFavAlertLayout;
	EditText favoriteAlertEditText;
	PreferencesManager preferencesManager;
	int screenWidth, screenHeight;
	private Store store;
	int[] actionIcons = { R.drawable.order_details_order_again_icon, R.drawable.order_details_save_favorite_icon, R.drawable.order_details_review_icon, R.drawable.order_details_feedback_icon };
	/**
	 * Both start empty. orderId is replaced by the Intent extra, which is null if that extra is
	 * missing, and later by the id in the details reply. orderRef is set only from the details
	 * reply, so an order-again request sent before that reply carries "".
	 */
	String orderId = "", orderRef = "";
	/**
	 * Comes from the Intent. When true, basket state is cleared on start and again on back or
	 * home.
	 */
	private boolean isHomeScreen;
	ApiService apiService;
	String vendorId;
	OrderDetails orderDetails;
	/**
	 * favoriteRequested is set when a favorite name is applied. It sends the next
	 * create-from-order reply down the favorite branch. It is reset by a favorite reply, by cancel
	 * and by any error. isClickedOrderDetails, from the Intent, stops back from finishing this
	 * activity in the home flow.
	 */
	boolean favoriteRequested = false, isClickedOrderDetails;
	/**
	 * Read once in onCreate. It stays false when AppUtil.sPxAPI is null, and then the action list
	 * is hidden.
	 */
	private boolean isSignedIn = false;
	private List<OrderDetailsActionInfo> actionInfos;
	OrderDetailActionAdapter actionAdapter;
	OrderDetailContentAdapter contentAdapter;
	/**
	 * The last basket created from this order. Its id is compared with the stored BasketID to
	 * decide whether a new basket must be made before saving a favorite.
	 */
	CreateBasket createBasket;
	private Restaurant restaurant;
	/**
	 * Stays false unless the restaurant reports true. It gates the feedback action.
	 */
	private boolean supportsFeedback;
	/**
	 * Built on first use and set back to null when dismissed, so the next showProgress builds a
	 * fresh dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Used as the loading indicator instead of progressDialog when isDesign1Enabled and
	 * isGifAvailable are both true.
	 */
	Dialog validSelectionDialog;
	boolean isGifAvailable, isDesign1Enabled;

	/**
	 * Builds the screen. ApiService gets this activity as its NetworkListener, so every reply
	 * lands in onResponse or onError. All views must be bound and sized before setUpActions runs,
	 * because it changes their visibility and starts the first request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);

		preferencesManager = new PreferencesManager(this);
		// Every size below scales from these two values. If they come back as 0, every margin,
		// padding and icon size computed from them is also 0.
		screenWidth = preferencesManager.getIntValue("ScreenWidth");
		screenHeight = preferencesManager.getIntValue("ScreenHeight");
		apiService = new ApiService(this, this, getClass().getSimpleName());
		// The null check short-circuits, so isSignedIn() is never called on a null sPxAPI.
		isSignedIn = (AppUtil.sPxAPI != null) && AppUtil.sPxAPI.isSignedIn();
		actionInfos = new ArrayList<>();

		slideMenuLayout = findViewById(R.id.slideMenuLayout);
		slideMenuImageView = findViewById(R.id.slideMenuImageView);
		slideMenuTitleTextView = findViewById(R.id.slideMenuTitleTextView);
		slideMenuHomeImageView = findViewById(R.id.slideMenuHomeImageView);
		slideMenuCartImageView = findViewById(R.id.slideMenuCartImageView);
		slideMenuResetTextView = findViewById(R.id.slideMenuResetTextView);
		slideMenuFilterImageView = findViewById(R.id.slideMenuFilterImageView);
		scrollView = findViewById(R.id.scrollView);
		scrollLayout = findViewById(R.id.scrollLayout);
		storeNameLayout = findViewById(R.id.storeNameLayout);
		storeNameImageView = findViewById(R.id.storeNameImageView);
		storeNameTextView = findViewById(R.id.storeNameTextView);
		summaryTextView = findViewById(R.id.summaryTextView);
		orderTextLayout = findViewById(R.id.orderTextLayout);
		orderNumberLayout = findViewById(R.id.orderNumberLayout);
		orderNumberTextView = findViewById(R.id.orderNumberTextView);
		orderNumberValueTextView = findViewById(R.id.orderNumberValueTextView);
		orderNumberDividerTextView = findViewById(R.id.orderNumberDividerTextView);
		typeLayout = findViewById(R.id.typeLayout);
		typeTextView = findViewById(R.id.typeTextView);
		typeValueTextView = findViewById(R.id.typeValueTextView);
		typeDividerTextView = findViewById(R.id.typeDividerTextView);
		billingAddressLayout = findViewById(R.id.billingAddressLayout);
		billingAddressTextView = findViewById(R.id.billingAddressTextView);
		streetBuildingTextView = findViewById(R.id.streetBuildingTextView);
		countryZipTextView = findViewById(R.id.countryZipTextView);
		otherInstructionTextView = findViewById(R.id.otherInstructionTextView);
		timePlacedLayout = findViewById(R.id.timePlacedLayout);
		timePlacedTextView = findViewById(R.id.timePlacedTextView);
		timePlacedValueTextView = findViewById(R.id.timePlacedValueTextView);
		timePlacedDividerTextView = findViewById(R.id.timePlacedDividerTextView);
		readyAtLayout = findViewById(R.id.readyAtLayout);
		readyAtTextView = findViewById(R.id.readyAtTextView);
		readyAtValueTextView = findViewById(R.id.readyAtValueTextView);
		readyDividerTextView = findViewById(R.id.readyDividerTextView);
		statusLayout = findViewById(R.id.statusLayout);
		statusTextView = findViewById(R.id.statusTextView);
		statusValueTextView = findViewById(R.id.statusValueTextView);
		statusDividerTextView = findViewById(R.id.statusDividerTextView);
		subTotalLayout = findViewById(R.id.subTotalLayout);
		subTotalTextView = findViewById(R.id.subtotalTextView);
		subTotalValueTextView = findViewById(R.id.subtotalValueTextView);
		subTotalDividerTextView = findViewById(R.id.subtotalDividerTextView);
		discountLayout = findViewById(R.id.discountLayout);
		discountTextView = findViewById(R.id.discountTextView);
		discountValueTextView = findViewById(R.id.discountValueTextView);
		discountDividerTextView = findViewById(R.id.discountDividerTextView);
		deliveryChargeLayout = findViewById(R.id.deliveryChargeLayout);
		deliveryChargeTextView = findViewById(R.id.deliveryChargeTextView);
		deliveryChargeValueTextView = findViewById(R.id.deliveryChargeValueTextView);
		deliveryChargeDividerTextView = findViewById(R.id.deliveryChargeDividerTextView);
		taxLayout = findViewById(R.id.taxLayout);
		taxTextView = findViewById(R.id.taxTextView);
		taxValueTextView = findViewById(R.id.taxValueTextView);
		taxDividerTextView = findViewById(R.id.taxDividerTextView);
		totalLayout = findViewById(R.id.totalLayout);
		totalTextView = findViewById(R.id.totalTextView);
		totalValueTextView = findViewById(R.id.totalValueTextView);
		totalDividerTextView = findViewById(R.id.totalDividerTextView);
		tipsLayout = findViewById(R.id.tipsLayout);
		tipsTextView = findViewById(R.id.tipsTextView);
		tipsValueTextView = findViewById(R.id.tipsValueTextView);
		tipsDividerTextView = findViewById(R.id.tipsDividerTextView);
		actionTextView = findViewById(R.id.actionTextView);
		actionsListRecyclerView = findViewById(R.id.actionsListRecyclerView);
		contentTextView = findViewById(R.id.contentTextView);
		contentListRecyclerView = findViewById(R.id.contentListRecyclerView);
		favoriteAlertLayout = findViewById(R.id.favoriteAlertLayout);
		favoriteAlertRelativeLayout = findViewById(R.id.favoriteAlertRelativeLayout);
		favoriteAlertTitleTextView = findViewById(R.id.favoriteAlertTitleTextView);
		favoriteAlertEditText = findViewById(R.id.favoriteAlertEditText);
		favoriteAlertButtonLayout = findViewById(R.id.favoriteAlertButtonLayout);
		favoriteAlertApplyTextView = findViewById(R.id.favoriteAlertApplyTextView);
		favoriteAlertCancelTextView = findViewById(R.id.favoriteAlertCancelTextView);
		savedFavAlertLayout = findViewById(R.id.savedFavAlertLayout);
		savedAlertLayout = findViewById(R.id.savedAlertLayout);
		savedFavAlertTextView = findViewById(R.id.savedFavAlertTextView);
		okAlertTextView = findViewById(R.id.okAlertTextView);

		slideMenuTitleTextView.setText(getString(R.string.order_details_title_text));
		slideMenuImageView.setVisibility(View.GONE);
		slideMenuHomeImageView.setVisibility(View.VISIBLE);

		// These two flags pick which loading indicator showProgress and hideProgress use.
		isGifAvailable = AppUtil.isGifAvaialble(this);
		isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
		validSelectionDialog = AppUtil.showValidSelectionDialog(this);

		// Sizes are proportions of the screen dimensions
		int slideMenuHeight = (int) (screenHeight * 0.0899);
		// With screenWidth 1080, padding_5 = (int) 39.96 = 39 and width_height_40 = (int) 93.312 =
		// 93.
		int padding_5 = (int) (screenWidth * 0.037);
		int width_height_40 = (int) (screenWidth * 0.0864);

		// With screenHeight 1920, padding_10 = (int) 28.608 = 28 and padding_15 = (int) 43.008 =
		// 43. padding_15_visa uses the same fraction, so it equals padding_15.
		int padding_10 = (int) (screenHeight * 0.0149);
		int padding_15 = (int) (screenHeight * 0.0224);
		int width_60 = (int) (screenWidth * 0.049);
		int alertMargin = (int) (screenWidth * 0.0988);
		int width_60_visa = (int) (screenWidth * 0.1605);
		int padding_15_visa = (int) (screenHeight * 0.0224);
		int width_90 = (int) (screenWidth * 0.1481);
		int padding_8 = (int) (screenHeight * 0.0109);

		LinearLayout.LayoutParams layoutParams;
		// Each cast must match the parent container type in activity_order_details. If a view
		// moves into a different parent type in the layout, the matching cast here throws
		// ClassCastException.
		layoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
		layoutParams.height = slideMenuHeight;
		slideMenuLayout.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
		layoutParams.setMargins(padding_5, 0, padding_5, 0);
		layoutParams.width = width_height_40;
		layoutParams.height = width_height_40;
		slideMenuHomeImageView.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) storeNameLayout.getLayoutParams();
		// The left margin is half of width_60. With screenWidth 1080, width_60 = (int) 52.92 = 52,
		// so the margins are 26 on the left and 52 on the right.
		layoutParams.setMargins(width_60 / 2, padding_10, width_60, 0);
		storeNameLayout.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) storeNameImageView.getLayoutParams();
		layoutParams.setMargins(0, 0, padding_5, 0);
		layoutParams.width = width_height_40;
		layoutParams.height = width_height_40;
		storeNameImageView.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) summaryTextView.getLayoutParams();
		layoutParams.setMargins(width_60, padding_15, width_60, padding_15);
		summaryTextView.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) orderTextLayout.getLayoutParams();
		layoutParams.setMargins(width_60, 0, width_60, 0);
		orderTextLayout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams relativeLayoutParams;
		relativeLayoutParams = (RelativeLayout.LayoutParams) orderNumberLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, 0, 0, padding_10);
		orderNumberLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) typeLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, 0, padding_10);
		typeLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) billingAddressLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, 0, 0, padding_10);
		billingAddressLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) timePlacedLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, 0, padding_10);
		timePlacedLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) readyAtLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, 0, padding_10);
		readyAtLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, 0, padding_10);
		statusLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) subTotalLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, 0, padding_10);
		subTotalLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) discountLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, 0, padding_10);
		discountLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) deliveryChargeLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, 0, padding_10);
		deliveryChargeLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) taxLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, 0, padding_10);
		taxLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) tipsLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, 0, padding_10);
		tipsLayout.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) totalLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, 0, padding_10);
		totalLayout.setLayoutParams(relativeLayoutParams);

		layoutParams = (LinearLayout.LayoutParams) actionTextView.getLayoutParams();
		// Integer arithmetic: with padding_15 = 43, the top margin is 86 and the bottom margin is
		// 43 / 2 = 21.
		layoutParams.setMargins(width_60, padding_15 * 2, width_60, padding_15 / 2);
		actionTextView.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) actionsListRecyclerView.getLayoutParams();
		layoutParams.setMargins(width_60, 0, width_60, 0);
		actionsListRecyclerView.setLayoutParams(layoutParams);
		// Each list gets one dotted-line divider decoration. These calls run only once, in
		// onCreate, so the dividers are not stacked.
		actionsListRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.order_take_out_list_dotted_line_divider));

		layoutParams = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
		layoutParams.setMargins(width_60, padding_15 * 2, width_60, padding_15 / 2);
		contentTextView.setLayoutParams(layoutParams);

		layoutParams = (LinearLayout.LayoutParams) contentListRecyclerView.getLayoutParams();
		layoutParams.setMargins(width_60, 0, width_60, 0);
		contentListRecyclerView.setLayoutParams(layoutParams);
		contentListRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.order_take_out_list_dotted_line_divider));

		FrameLayout.LayoutParams frameLayoutParams;
		frameLayoutParams = (FrameLayout.LayoutParams) favoriteAlertRelativeLayout.getLayoutParams();
		frameLayoutParams.setMargins(alertMargin, 0, alertMargin, 0);
		favoriteAlertRelativeLayout.setLayoutParams(frameLayoutParams);
		// Padding goes inside the alert box, while alertMargin spaces the box from the screen
		// edges. With screenWidth 1080, that is 78 px of padding and 106 px of margin.
		favoriteAlertRelativeLayout.setPadding(padding_5 * 2, 0, padding_5 * 2, 0);

		relativeLayoutParams = (RelativeLayout.LayoutParams) favoriteAlertTitleTextView.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10 * 2, 0, 0);
		favoriteAlertTitleTextView.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) favoriteAlertEditText.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10 * 2, 0, padding_10 * 2);
		favoriteAlertEditText.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) favoriteAlertApplyTextView.getLayoutParams();
		relativeLayoutParams.setMargins(width_60_visa, padding_10, 0, padding_15_visa);
		relativeLayoutParams.width = width_90;
		favoriteAlertApplyTextView.setLayoutParams(relativeLayoutParams);
		favoriteAlertApplyTextView.setPadding(0, padding_8, 0, padding_8);

		relativeLayoutParams = (RelativeLayout.LayoutParams) favoriteAlertCancelTextView.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, width_60_visa, padding_15_visa);
		relativeLayoutParams.width = width_90;
		favoriteAlertCancelTextView.setLayoutParams(relativeLayoutParams);
		favoriteAlertCancelTextView.setPadding(0, padding_8, 0, padding_8);

		relativeLayoutParams = (RelativeLayout.LayoutParams) savedFavAlertLayout.getLayoutParams();
		relativeLayoutParams.setMargins(padding_5 * 2, 0, padding_5 * 2, 0);
		savedFavAlertLayout.setLayoutParams(relativeLayoutParams);

		frameLayoutParams = (FrameLayout.LayoutParams) savedAlertLayout.getLayoutParams();
		// Three times width_60 on each side. With screenWidth 1080, that is 156 px.
		frameLayoutParams.setMargins(width_60 * 3, 0, width_60 * 3, 0);
		savedAlertLayout.setLayoutParams(frameLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) savedFavAlertTextView.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_8 * 2, width_60, 0);
		savedFavAlertTextView.setLayoutParams(relativeLayoutParams);

		relativeLayoutParams = (RelativeLayout.LayoutParams) okAlertTextView.getLayoutParams();
		relativeLayoutParams.setMargins(0, padding_10, width_60_visa, padding_15_visa);
		relativeLayoutParams.width = width_90;
		okAlertTextView.setLayoutParams(relativeLayoutParams);
		okAlertTextView.setPadding(0, padding_8, 0, padding_8);

		// Only these five views route to onClick, which tells them apart by view id. The action
		// rows are handled by OrderDetailActionAdapter.
		slideMenuHomeImageView.setOnClickListener(this);
		storeNameLayout.setOnClickListener(this);
		favoriteAlertApplyTextView.setOnClickListener(this);
		favoriteAlertCancelTextView.setOnClickListener(this);
		okAlertTextView.setOnClickListener(this);

		if (getResources().getBoolean(R.bool.is_letter_spacing_applied))
			slideMenuTitleTextView.setTextScaleX(1.2f);

		Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, slideMenuTitleTextView, storeNameTextView, favoriteAlertTitleTextView, favoriteAlertApplyTextView, favoriteAlertCancelTextView, okAlertTextView);
		Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, summaryTextView, actionTextView, contentTextView, totalTextView, totalValueTextView);
		Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, orderNumberTextView, orderNumberValueTextView, typeTextView, typeValueTextView, timePlacedTextView, timePlacedValueTextView, readyAtTextView, readyAtValueTextView, statusTextView, statusValueTextView, subTotalTextView, subTotalValueTextView, discountTextView, discountValueTextView, deliveryChargeTextView,
				deliveryChargeValueTextView, taxTextView, taxValueTextView, tipsTextView, tipsValueTextView, favoriteAlertEditText, savedFavAlertTextView, billingAddressTextView, streetBuildingTextView, countryZipTextView, otherInstructionTextView);

		// Runs last, because it reads the bound views and the signed-in state set above.
		setUpActions();
	}

	private void setUpActions() {
		// Signed-out users see neither the actions header nor the list, but the list is still
		// built below.
		actionTextView.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);
		actionsListRecyclerView.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);

		// Can be null. Then supportsFeedback stays false and the elvetro branch in onResponse is
		// skipped.
		restaurant = getRestaurantObject();
		if (restaurant != null) {
			// getSupportsFeedback returns a Boolean that may be null. Null is treated as false,
			// which avoids unboxing a null.
			supportsFeedback = restaurant.getSupportsFeedback() != null && restaurant.getSupportsFeedback();
		}

		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is absent. The length check before the
			// request covers that case.
			orderId = intent.getStringExtra(ORDER_ID);
			store = (Store) getIntent().getSerializableExtra(STROE_ARG);
			isHomeScreen = getIntent().getBooleanExtra(IS_HOME_SCREEN, false);
			isClickedOrderDetails = intent.getBooleanExtra("isClickedOrderDetails", false);
		}
		// A request is made only with a network and a non-empty orderId. Otherwise no progress
		// indicator is shown and the detail rows keep their layout defaults.
		if (Utils.isNetworkAvailable(this)) {
			if (orderId != null && orderId.length() > 0) {
				// The indicator is shown before the request, so the hideProgress call at the top
				// of onResponse or onError dismisses it.
				showProgress();
				apiService.makeOrderDetailsRequest(orderId);
			}
		} else
			Utils.showInternetConnectionAlertMsg(OrderDetailsActivity.this);

		// In the home flow the previous basket cost, product count and guest info are cleared
		// before this order is shown.
		if (isHomeScreen) {
			AppUtil.saveStringToPrefs(getApplicationContext(), "basketCost", "");
			Utils.clearBasketProductListCount(this);
			Utils.clearGuestinfo();
		}

		// Each TypedArray is read as index 0 = action name, 1 = click position (-1 if missing), 2
		// = icon name. All three are read before recycle, because a recycled TypedArray must not
		// be read again.
		List<TypedArray> array = Utils.getMultiTypedArray(this, "order_details_action");
		for (int i = 0; i < array.size(); i++) {
			TypedArray arr = array.get(i);
			int clickPosition = arr.getInt(1, -1);
			String actionName = arr.getString(0);
			String iconName = arr.getString(2);
			arr.recycle();

			// Any action whose name contains "feedback" is kept only when supportsFeedback is
			// true. All other actions, including ones with a null or empty name, are always kept.
			// Example: "send_feedback" is dropped for a restaurant without feedback support, while
			// "order_again" stays.
			if (!TextUtils.isEmpty(actionName) && actionName.contains("feedback")) {
				if (supportsFeedback)
					actionInfos.add(new OrderDetailsActionInfo(clickPosition, actionName, iconName));
			} else
				actionInfos.add(new OrderDetailsActionInfo(clickPosition, actionName, iconName));
		}

		actionLayoutManager = new LinearLayoutManager(this);
		actionsListRecyclerView.setLayoutManager(actionLayoutManager);

		actionAdapter = new OrderDetailActionAdapter(this, actionInfos, screenWidth, screenHeight);
		actionsListRecyclerView.setAdapter(actionAdapter);
		// The list then scrolls with the outer NestedScrollView instead of on its own.
		actionsListRecyclerView.setNestedScrollingEnabled(false);
	}

	/**
	 * Display the order details if the order which it was requested for
	 */
	private void showOrderDetails(OrderDetails orderDetails) {
		// Kept so the store-name click can pass it to StoreInfoActivity as storeId.
		vendorId = orderDetails.getVendorId();
		if (store != null && store.getName() != null)
			storeNameTextView.setText(store.getName().toUpperCase());

		String deliveryMode = orderDetails.getDeliveryMode();
		// Upper-cases only the first letter, so "pickup" becomes "Pickup".
		String capitalized = deliveryMode.substring(0, 1).toUpperCase() + deliveryMode.substring(1);

		orderNumberValueTextView.setText(orderDetails.getOloId());

		// The server mode "dispatch" is shown to the user as "Delivery".
		if (!TextUtils.isEmpty(capitalized) && capitalized.equalsIgnoreCase("dispatch"))
			capitalized = "Delivery";
		typeValueTextView.setText(capitalized);

		// Delivery orders show the address block. Any other type hides it.
		if (capitalized.equalsIgnoreCase("Delivery") || capitalized.equalsIgnoreCase("dispatch")) {
			billingAddressLayout.setVisibility(View.VISIBLE);
			// The building is added only when present. Example: street "12 Main St" with building
			// "Apt 4" gives "12 Main St, Apt 4,", and with no building gives "12 Main St,".
			streetBuildingTextView.setText(TextUtils.isEmpty(orderDetails.getDeliveryBuilding()) ? orderDetails.getDeliveryStreetaddress() + "," : orderDetails.getDeliveryStreetaddress() + ", " + orderDetails.getDeliveryBuilding() + ",");
			countryZipTextView.setText(orderDetails.getDeliveryCity() + ", " + orderDetails.getDeliveryZipcode());

			if (TextUtils.isEmpty(orderDetails.getDeliverySpecialinstructions()))
				otherInstructionTextView.setVisibility(View.GONE);
			else {
				otherInstructionTextView.setVisibility(View.VISIBLE);
				otherInstructionTextView.setText(orderDetails.getDeliverySpecialinstructions());
			}
		} else
			billingAddressLayout.setVisibility(View.GONE);

		// The raw time strings are set first. The formatted text below replaces them only when
		// parsing succeeds, so an unparseable time still shows its raw value.
		timePlacedValueTextView.setText(orderDetails.getTimePlaced());
		readyAtValueTextView.setText(orderDetails.getReadyTime());
		statusValueTextView.setText(orderDetails.getStatus());
		// The amounts arrive as strings. Double.parseDouble throws on empty or non-numeric text,
		// and the exception reaches the catch in onResponse, so the rows after it are not filled.
		subTotalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getSubTotal())));
		taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getSalesTax())));
		totalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getTotal())));

		// The emptiness check runs first, so parseDouble is never given "". The row appears only
		// when the discount is above zero, and its value is prefixed with "- ".
		if (!orderDetails.getDiscount().equals("") && Double.parseDouble(orderDetails.getDiscount()) > 0) {
			discountLayout.setVisibility(View.VISIBLE);
			discountDividerTextView.setVisibility(View.VISIBLE);

			discountValueTextView.setText("- " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getDiscount())));
		}

		// The hand-off charge is shown in the delivery charge row, under the same non-empty and
		// above-zero rule as the discount.
		if (!orderDetails.getCustomerHandOffCharge().equals("") && Double.parseDouble(orderDetails.getCustomerHandOffCharge()) > 0) {
			deliveryChargeLayout.setVisibility(View.VISIBLE);
			deliveryChargeDividerTextView.setVisibility(View.VISIBLE);

			deliveryChargeValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getCustomerHandOffCharge())));
		}

		String strPlacedTime = orderDetails.getTimePlaced();
		String strReadyTime = orderDetails.getReadyTime();

		// Input is eight date digits, a space and 24-hour HH:mm. Output is "MMM dd @ hh:mm a", so
		// a time part of 18:30 is shown as 06:30 PM. These formatters use the device's default
		// locale.
		SimpleDateFormat oldTimeFormatter = new SimpleDateFormat("yyyyMMdd HH:mm");

		SimpleDateFormat datePlacedFormatter = new SimpleDateFormat("MMM dd");
		SimpleDateFormat timePlacedFormatter = new SimpleDateFormat("hh:mm a");
		// The two times are parsed in separate try blocks, so a bad placed time does not stop the
		// ready time from being formatted.
		try {
			Date date = oldTimeFormatter.parse(strPlacedTime);
			String datePlaced = datePlacedFormatter.format(date);
			String timePlaced = timePlacedFormatter.format(date);
			timePlacedValueTextView.setText(datePlaced + " @ " + timePlaced);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			Date date = oldTimeFormatter.parse(strReadyTime);
			String dateReady = datePlacedFormatter.format(date);
			String timeReady = timePlacedFormatter.format(date);
			readyAtValueTextView.setText(dateReady + " @ " + timeReady);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A null or empty product list clears the adapter instead of keeping a previous one.
		if (orderDetails.getProducts() != null && orderDetails.getProducts().size() > 0) {
			contentLayoutManager = new LinearLayoutManager(this);
			contentListRecyclerView.setLayoutManager(contentLayoutManager);

			contentAdapter = new OrderDetailContentAdapter(this, orderDetails.getProducts(), screenWidth, screenHeight);
			contentListRecyclerView.setAdapter(contentAdapter);
			contentListRecyclerView.setNestedScrollingEnabled(false);
		} else {
			contentListRecyclerView.setAdapter(null);
		}
	}

	/**
	 * The dialog is made non-cancelable, so the user cannot dismiss it while a request is in
	 * flight. An existing dialog is reused rather than built again.
	 */
	private void showProgress() {
		if (!isDesign1Enabled || !isGifAvailable) {
			try {
				if (progressDialog == null) {
					progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				} else
					progressDialog.show();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			if (validSelectionDialog != null)
				validSelectionDialog.show();
		}
	}

	/**
	 * Called at the start of every onResponse and in onError. Setting the dialog to null makes
	 * showProgress build a new one next time.
	 */
	private void hideProgress() {
		if (!isDesign1Enabled || !isGifAvailable) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			if (validSelectionDialog != null && validSelectionDialog.isShowing())
				validSelectionDialog.dismiss();
		}
	}

	/**
	 * After this, getBasketId returns "". The favorite flow then no longer sees a matching basket
	 * and creates one from the order first.
	 */
	private void clearBasketPrefs() {
		preferencesManager.setStringValue("BasketID", "");
		preferencesManager.setStringValue("basketCost", "");
		preferencesManager.setStringValue("StoreId", "");
	}

	/**
	 * Reads createBasket.getVendorId(), so createBasket must already be set. Both callers run only
	 * after the create-from-order reply has assigned it.
	 */
	private void goToBasket() {
		Utils.saveDoesShowStoreInfoScreen(false);
		Intent basketIntent = new Intent(this, BasketActivity.class);
		basketIntent.putExtra("store", store);
		basketIntent.putExtra("storeId", createBasket.getVendorId());
		basketIntent.putExtra("DoesShowHomeScreenArg", true);
		basketIntent.putExtra("isClickedBasket", true);
		startActivity(basketIntent);
	}

	/**
	 * The id saved from the latest create-from-order reply. It can also be "" after
	 * clearBasketPrefs.
	 */
	public String getBasketId() {
		return preferencesManager.getStringValue("BasketID");
	}

	public String getOrderId() {
		return orderId;
	}

	/**
	 * In the home flow, back clears the basket keys and opens the home screen. The activity is
	 * finished only when it was not opened with isClickedOrderDetails.
	 */
	@Override
	public void onBackPressed() {
		if (isHomeScreen) {
			clearBasketPrefs();
			Utils.showHomeScreen(this);
			if (!isClickedOrderDetails)
				finish();
		} else
			super.onBackPressed();
	}

	/**
	 * Make a request to save the order as a favorite item
	 */
	public void makeFavoriteOrderRequest() {
		// Sends the stored BasketID and the trimmed name typed in the popup. The basket must
		// already exist, which onClick or the create-from-order reply ensures before calling this.
		if (Utils.isNetworkAvailable(this)) {
			String description = favoriteAlertEditText.getText().toString().trim();

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("basketid", getBasketId());
				jsonObject.put("description", description);

				// The indicator is shown only if the JSON was built. On a JSONException nothing is
				// sent and no indicator stays up.
				showProgress();
				apiService.postFavoriteItemRequest(ApiBase.APP_API_KEY, jsonObject, Utils.getAuthToken(this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			Utils.showInternetConnectionAlertMsg(this);
	}

	/**
	 * Make a request to add the order to basket
	 */
	public void makeOrderAgainRequest() {
		// The body is orderref and id. Unlike makeFavoriteOrderRequest, the request is still sent
		// if putting a field throws. The reply comes back tagged post_create_from_order_tag.
		if (Utils.isNetworkAvailable(this)) {
			String saveAuthToken = Utils.getAuthToken(this);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("orderref", orderRef);
				jsonObject.put("id", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showProgress();
			apiService.makeOrderAgainRequest(saveAuthToken, jsonObject);
		} else
			Utils.showInternetConnectionAlertMsg(this);

	}

	/**
	 * Public entry point for opening the favorite popup with an empty name field.
	 */
	public void makeSaveFavoritePopup() {
		favoriteAlertEditText.setText("");
		favoriteAlertLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The basket keys are cleared only in the home flow, but the product count and guest info
		// are cleared on every home click.
		if (id == R.id.slideMenuHomeImageView) {
			if (isHomeScreen)
				clearBasketPrefs();
			Utils.clearBasketProductListCount(this);
			Utils.clearGuestinfo();
			Utils.showHomeScreen(this);

		} else if (id == R.id.storeNameLayout) {
			// The network is checked before opening the store info screen, which receives the
			// vendorId saved by showOrderDetails.
			if (Utils.isNetworkAvailable(this)) {
				Utils.saveDoesShowStoreInfoScreen(false);
				Intent storeInfoIntent = new Intent(this, StoreInfoActivity.class);
				storeInfoIntent.putExtra("store", store);
				storeInfoIntent.putExtra("isClickedStoreInfo", true);
				storeInfoIntent.putExtra("storeId", vendorId);
				startActivity(storeInfoIntent);
			} else
				Utils.showInternetConnectionAlertMsg(this);

		} else if (id == R.id.favoriteAlertApplyTextView) {
			// The popup is hidden before checking the name. An empty or blank name closes the
			// popup with a toast, and the user must open it again.
			favoriteAlertLayout.setVisibility(View.GONE);
			if (favoriteAlertEditText.getText().toString().trim().length() == 0)
				Toast.makeText(getApplicationContext(), getString(R.string.order_detail_favorite_empty_alert_text), Toast.LENGTH_SHORT).show();
			else if (Utils.isNetworkAvailable(this)) {
				// The flag is set before either request. If a new basket is needed, the
				// create-from-order reply sees the flag and calls makeFavoriteOrderRequest itself.
				// An existing basket is reused only when createBasket is set and its id equals the
				// stored BasketID.
				favoriteRequested = true;
				// first create a basket using order id
				if (createBasket != null && getBasketId().equals(createBasket.getId()))
					makeFavoriteOrderRequest();
				else
					makeOrderAgainRequest();
			} else
				Utils.showInternetConnectionAlertMsg(OrderDetailsActivity.this);

		} else if (id == R.id.favoriteAlertCancelTextView) {
			// Clearing the flag makes a later create-from-order reply open the basket instead of
			// saving a favorite.
			favoriteRequested = false;
			favoriteAlertLayout.setVisibility(View.GONE);

		} else if (id == R.id.okAlertTextView) {
			savedFavAlertLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each reply is routed by the tag ApiService attached to its request. hideProgress runs first
	 * for every tag.
	 */
	@Override
	public <T> void onResponse(T object, String tag) {
		hideProgress();
		switch (tag) {
		case "get_order_details_tag":
			String res = object.toString();
			if (!TextUtils.isEmpty(res)) {
				try {
					// The server's id and order reference replace the current values, and later
					// order-again requests send them. Any parse or display exception is logged and
					// leaves the screen partly filled.
					orderDetails = OrderDetailsJSON.fromJSON(new JSONObject(res));
					orderId = orderDetails.getId();
					orderRef = orderDetails.getOrderRef();
					if (orderDetails != null)
						showOrderDetails(orderDetails);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case "post_create_from_order_tag":
			// This flag decides what the create-from-order response does. When it is set, the new
			// basket id is stored and the favorite is saved. When it is clear, the flow opens the
			// basket, possibly after setting elvetro first.
			if (favoriteRequested) {
				if (!TextUtils.isEmpty(object.toString())) {
					try {
						JSONObject jsonObject = new JSONObject(object.toString());
						object.toString();
						createBasket = CreateBasketJSON.fromJSON(jsonObject);
						createBasket.getId();
						// Storing the new id makes getBasketId return it. makeFavoriteOrderRequest
						// below sends it, and the reuse check in onClick matches it.
						preferencesManager.setStringValue("BasketID", createBasket.getId());
						preferencesManager.setStringValue("StoreId", createBasket.getVendorId());
						preferencesManager.setStringValue("mayWeSuggestEnabledStore", "");
						if (orderDetails != null)
							showOrderDetails(orderDetails);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Runs even when the reply was empty or failed to parse. It then sends whatever
				// BasketID is stored.
				makeFavoriteOrderRequest();
			} else {
				// Order-again branch: the new basket is stored in the same three preference keys
				// as the favorite branch.
				String response = object.toString();
				hideProgress();
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						createBasket = CreateBasketJSON.fromJSON(jsonObject);
						createBasket.getId();
						preferencesManager.setStringValue("BasketID", createBasket.getId());
						preferencesManager.setStringValue("StoreId", createBasket.getVendorId());
						preferencesManager.setStringValue("mayWeSuggestEnabledStore", "");

						// When the restaurant supports elvetro and elvetro is the configured
						// default, the basket's delivery mode is set first. goToBasket then runs
						// from the put_add_delivery_mode_tag response instead of here.
						if (restaurant != null && Boolean.TRUE.equals(restaurant.getSupportsElvetro()) && getResources().getBoolean(R.bool.is_elvetro_default)) {
							// setParams must run before makeAddDeliveryModeRequest so the
							// "elvetro" mode goes with that request. Its reply arrives as
							// put_add_delivery_mode_tag.
							HashMap<String, String> params = new HashMap<>();
							params.put("deliverymode", "elvetro");
							apiService.setParams(params);
							apiService.makeAddDeliveryModeRequest(createBasket.getId());
						} else
							goToBasket();

						// The details are shown again after the basket is created, using the order
						// already loaded.
						if (orderDetails != null)
							showOrderDetails(orderDetails);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		// The favorite is saved. The flag reset makes the next order again open the basket, and
		// the confirmation stays visible until its OK view is clicked.
		case "post_favorite_item_name_tag":
			hideProgress();
			favoriteRequested = false;
			savedFavAlertLayout.setVisibility(View.VISIBLE);
			break;

		// This is the second step of the elvetro path.
		case "put_add_delivery_mode_tag":
			// Opens the basket created earlier in the post_create_from_order_tag branch.
			goToBasket();
			break;
		}
	}

	/**
	 * Any failed request hides the indicator and clears favoriteRequested, so a later
	 * create-from-order reply takes the open-basket path.
	 */
	@Override
	public void onError(Object tag, String message) {
		hideProgress();
		favoriteRequested = false;
		Utils.showServiceErrorMessage(this, tag);
	}

	/**
	 * One row of the action list as read from the typed-array resources. A list of these is handed
	 * to OrderDetailActionAdapter. As a non-static inner class, each instance holds a reference to
	 * this activity.
	 */
	public class OrderDetailsActionInfo {
		int clickPosition;
		String actionName, iconName;

		public OrderDetailsActionInfo(int clickPosition, String actionName, String iconName) {
			this.clickPosition = clickPosition;
			this.actionName = actionName;
			this.iconName = iconName;
		}

		public int getClickPosition() {
			return clickPosition;
		}

		public String getActionName() {
			return actionName;
		}

		public String getIconName() {
			return iconName;
		}
	}
}
