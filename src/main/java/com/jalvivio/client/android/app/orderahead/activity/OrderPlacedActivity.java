/*
 * Displays a submitted order, using the SubmitOrder, basket product list, CreateBasket and Store
 * that arrive as serializable intent extras, and offers follow-up actions on it. onCreate looks up
 * the views, sizes many of them as fractions of the screen width and height, and wires their
 * clicks. It then calls populateOrderDetails, which fills in the order type, address, amounts,
 * times and taxes along one of two paths chosen by the static isODEnabled flag. Saving a favorite,
 * cancelling and modifying go through ApiService with this activity as the NetworkListener, and
 * onResponse and onError route each result by its string tag. showLoading and hideLoading bracket
 * each request, and shared preferences carry the basket id and store id to other screens.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetro.sdk.CSErrorCode;
import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.activity.HomeScreen;
import com.jalvivio.client.android.app.activity.SignInSignUpActivityDesign1;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.BasketAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.ODActiveTaxAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Serves both as the click listener for the buttons registered in onCreate and as the network
 * callback target handed to ApiService, so every request result returns to onResponse or onError
 * here.
 */
public class OrderPlacedActivity extends BaseActivity implements View.OnClickListener, NetworkListener {
    /**
     * Intent extra key under which the feedback screen receives the order id.
     */
    public static final String ORDER_ID_ARG = "OrderIdArg";
    /**
     * Intent extra key holding the serialized SubmitOrder that onCreate reads into the order
     * field.
     */
    public static final String SUBMIT_ORDER_ARG = "SubmitOrderArg";
    public static final String BASKET_PRODUCT = "basketproduct";
    public static final String DELIVERY = "Delivery";
    public static final String DISPATCH = "dispatch";
    public static final String BASKET_ID = "BasketID";
    public static final String STORE_ARG = "store";
    public static final String BASKET_ARG = "basket";
    /**
     * Static, so a value assigned by one instance's onCreate is what every later reader in the
     * class sees; onCreate sets it from a resource boolean before populateOrderDetails and onClick
     * read it.
     */
    public static boolean isODEnabled = false;
    /**
     * Error text placed on the favorite name field when the trimmed input is empty.
     */
    public final static String REQUIRED_FIELD = "Required field";

    /**
     * Holds the basket id, basket cost and store id keys that onCreate blanks and the edit-order
     * response writes again.
     */
    private PreferencesManager preferencesManager;
    /**
     * A second manager over the same context, read only for the "DeliveryAddress" list in the
     * order-delivery path of populateOrderDetails.
     */
    private PreferencesManager orderPreferencesManager;
    /**
     * Read from the intent in onCreate; populateOrderDetails, the feedback click and both request
     * methods dereference it.
     */
    private SubmitOrder order;
    private List<String> itemNames;
    /**
     * Rows shown in placeOrderRecyclerView through basketAdapter; set to an empty list when there
     * is no intent.
     */
    private List<BasketProduct> basketProducts;
    private BasketAdapter basketAdapter;
    /**
     * Set by showLoading only when the animated dialog is not in use; hideLoading and the end of
     * onResponse dismiss it and set it back to null.
     */
    private ProgressDialog progressDialog;
    private LinkedHashMap<String, List<String>> groupedItems;
    /**
     * Stays false unless the restaurant object reports true, and together with signedIn decides
     * whether the feedback row shows.
     */
    private boolean supportsFeedback;
    /**
     * Forwarded unchanged to the store info screen and the order details screen.
     */
    private Store store;
    private CreateBasket basket;

    RelativeLayout slideMenuLayout;

    ImageView slideMenuImageView;

    TextView slideMenuTitleTextView;

    ImageView slideMenuHomeImageView;

    NestedScrollView nestedScrollView;

    LinearLayout orderDetailsContainerLayout;

    TextView saveAsFavoriteTextView;

    RelativeLayout nameOfFavLayout;

    EditText nameOfFavEditText;

    private View favNameDividerView;

    TextView orderSummaryTextView;

    RelativeLayout orderNumberLayout;

    TextView orderNumberTitleTextView;

    TextView orderNumberValueTextView;

    RelativeLayout orderTypeLayout;

    TextView orderTypeTitleTextView;

    TextView orderTypeValueTextView;

    LinearLayout billingAddressLayout;

    TextView billingAddressTextView;

    TextView streetBuildingTextView;

    TextView countryZipTextView;
    TextView otherInstructionTextView;

    RelativeLayout timePlacedLayout;

    TextView timePlacedTitleTextView;

    TextView timePlacedValueTextView;

    RelativeLayout readyAtLayout;

    TextView readyAtTitleTextView;

    TextView readyAtValueTextView;

    RelativeLayout orderStatusLayout;

    TextView orderStatusTitleTextView;

    TextView orderStatusValueTextView;

    RelativeLayout subTotalLayout;

    TextView subTotalTitleTextView;

    TextView subTotalValueTextView;

    RelativeLayout discountLayout;

    TextView discountTitleTextView;

    TextView discountValueTextView;

    View discountDividerView;

    RelativeLayout deliveryChargeLayout;

    TextView deliveryChargeTitleTextView;

    TextView deliveryChargeValueTextView;
    View deliveryChargeDividerView;

    RelativeLayout taxLayout;

    TextView taxTitleTextView;

    TextView taxValueTextView;

    RelativeLayout totalLayout;

    TextView totalTitleTextView;

    TextView totalValueTextView;

    TextView actionTotalTextView;

    LinearLayout storeInfoLayout;

    TextView storeInfoTitleTextView;

    LinearLayout reviewUsLayout;

    TextView reviewUsTitleTextView;

    LinearLayout giveFeedbackLayout;

    TextView giveFeedbackTitleTextView;

    LinearLayout modifyOrderLayout;

    LinearLayout modifyOrderContainerLayout;

    TextView modifyOrderTitleTextView;

    LinearLayout cancelOrderLayout;

    TextView cancelOrderTitleTextView;

    TextView orderContentsTextView;

    RecyclerView placeOrderRecyclerView;

    ImageView storeInfoImage;

    ImageView reviewUsImageView;

    ImageView giveFeedbackImageView;

    ImageView modifyOrderImageView;

    ImageView cancelOrderImageView;

    LinearLayout orderSpaceLayout;

    /**
     * Cancel confirmation overlay: cancelOrderLayout shows it, and the Yes and No texts hide it
     * again; while it is visible onBackPressed does nothing.
     */
    public FrameLayout cancelAlertMainLayout;

    public RelativeLayout cancelAlertLayout;

    public TextView cancelAlertTextView;

    public TextView cancelAlertMessageTextView;

    public TextView cancelAlertNoTextView;

    public TextView cancelAlertYesTextView;

    /**
     * Overlay shown after a favorite is saved and closed by okAlertTextView; while visible it also
     * blocks onBackPressed.
     */
    public FrameLayout savedFavAlertLayout;

    public RelativeLayout savedAlertLayout;

    public TextView savedFavAlertTextView;

    public TextView okAlertTextView;

    private View feedbackDividerView;

    private View reviewUsDividerView;
    private View cancelOrderDividerView;

    /**
     * Lists the order's taxes in the order-delivery path; it is hidden when the order has no
     * taxes.
     */
    private RecyclerView activeTaxRecyclerView;

    private View timePlacedDividerView;

    private View orderTimeDividerView;

    /**
     * Sent as "basketid" in the favorite request; filled from the BASKET_ID intent extra in
     * onCreate.
     */
    String basketId = "";
    ApiService apiService;
    /**
     * Both dimensions come from BaseActivity once in onCreate and feed every proportional size
     * below as well as the two adapters.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Set in populateOrderDetails; vendorId is sent to the store info screen as a string extra
     * named "storeId".
     */
    long vendorId;
    String vendorName;
    private Restaurant restaurant;
    /**
     * gifAvailable and isDesign1Enabled must both be true for showLoading and hideLoading to use
     * validSelectionDialog instead of a ProgressDialog.
     */
    boolean gifAvailable;
    /**
     * Built once in onCreate, then only shown and dismissed, so the same dialog serves every
     * request.
     */
    Dialog validSelectionDialog;
    boolean isDesign1Enabled;
    /**
     * Read once in onCreate and not refreshed later, so signing in or out while this screen is
     * open does not change its buttons or back navigation.
     */
    private boolean signedIn = false;

    /**
     * Runs setup in a fixed order: it finds the views, sizes them, wires the listeners and fonts,
     * reads the restaurant and the intent extras, sets visibility by sign-in and mode, and only
     * then fills in the details. It blanks the basket preferences last, because
     * populateOrderDetails needs order and isODEnabled to be set first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_placed);
        // Both managers wrap this activity; keeping two fields lets basket keys and the delivery
        // address list be read through separate objects.
        preferencesManager = new PreferencesManager(this);
        orderPreferencesManager = new PreferencesManager(this);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The activity is passed both as the context and as the NetworkListener, and the simple
        // class name is passed as the third argument.
        apiService = new ApiService(this, this, getClass().getSimpleName());
        // A null sPxAPI counts as signed out, so the favorite, review and feedback rows are gated
        // without touching the API object.
        signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();

        itemNames = new ArrayList<>();
        groupedItems = new LinkedHashMap<>();

        slideMenuLayout = findViewById(R.id.slideMenuLayout);
        slideMenuImageView = findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = findViewById(R.id.slideMenuHomeImageView);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        saveAsFavoriteTextView = findViewById(R.id.saveAsFavoriteTextView);
        nameOfFavLayout = findViewById(R.id.nameOfFavLayout);
        nameOfFavEditText = findViewById(R.id.nameOfFavTitleTextView);
        favNameDividerView = findViewById(R.id.favNameDividerView);
        orderSummaryTextView = findViewById(R.id.orderSummaryTextView);
        orderNumberLayout = findViewById(R.id.orderNumberLayout);
        orderNumberTitleTextView = findViewById(R.id.orderNumberTitleTextView);
        orderNumberValueTextView = findViewById(R.id.orderNumberValueTextView);
        orderTypeLayout = findViewById(R.id.orderTypeLayout);
        orderTypeTitleTextView = findViewById(R.id.orderTypeTitleTextView);
        orderTypeValueTextView = findViewById(R.id.orderTypeValueTextView);
        billingAddressLayout = findViewById(R.id.billingAddressLayout);
        billingAddressTextView = findViewById(R.id.billingAddressTextView);
        streetBuildingTextView = findViewById(R.id.streetBuildingTextView);
        countryZipTextView = findViewById(R.id.countryZipTextView);
        otherInstructionTextView = findViewById(R.id.otherInstructionTextView);
        timePlacedLayout = findViewById(R.id.timePlacedLayout);
        timePlacedTitleTextView = findViewById(R.id.timePlacedTitleTextView);
        timePlacedValueTextView = findViewById(R.id.timePlacedValueTextView);
        readyAtLayout = findViewById(R.id.readyAtLayout);
        readyAtTitleTextView = findViewById(R.id.readyAtTitleTextView);
        readyAtValueTextView = findViewById(R.id.readyAtValueTextView);
        orderStatusLayout = findViewById(R.id.orderStatusLayout);
        orderStatusTitleTextView = findViewById(R.id.orderStatusTitleTextView);
        orderStatusValueTextView = findViewById(R.id.orderStatusValueTextView);
        subTotalLayout = findViewById(R.id.subTotalLayout);
        subTotalTitleTextView = findViewById(R.id.subTotalTitleTextView);
        subTotalValueTextView = findViewById(R.id.subTotalValueTextView);
        discountLayout = findViewById(R.id.discountLayout);
        discountTitleTextView = findViewById(R.id.discountTitleTextView);
        discountValueTextView = findViewById(R.id.discountValueTextView);
        discountDividerView = findViewById(R.id.discountDividerView);
        deliveryChargeLayout = findViewById(R.id.deliveryChargeLayout);
        deliveryChargeTitleTextView = findViewById(R.id.deliveryChargeTitleTextView);
        deliveryChargeValueTextView = findViewById(R.id.deliveryChargeValueTextView);
        deliveryChargeDividerView = findViewById(R.id.deliveryChargeDividerView);
        taxLayout = findViewById(R.id.taxLayout);
        taxTitleTextView = findViewById(R.id.taxTitleTextView);
        taxValueTextView = findViewById(R.id.taxValueTextView);
        totalLayout = findViewById(R.id.totalLayout);
        totalTitleTextView = findViewById(R.id.totalTitleTextView);
        totalValueTextView = findViewById(R.id.totalValueTextView);
        actionTotalTextView = findViewById(R.id.actionTotalTextView);
        storeInfoLayout = findViewById(R.id.storeInfoLayout);
        storeInfoTitleTextView = findViewById(R.id.storeInfoTitleTextView);
        reviewUsLayout = findViewById(R.id.reviewUsLayout);
        reviewUsTitleTextView = findViewById(R.id.reviewUsTitleTextView);
        giveFeedbackLayout = findViewById(R.id.giveFeedbackLayout);
        giveFeedbackTitleTextView = findViewById(R.id.giveFeedbackTitleTextView);
        modifyOrderLayout = findViewById(R.id.modifyOrderLayout);
        modifyOrderContainerLayout = findViewById(R.id.modifyOrderContainerLayout);
        modifyOrderTitleTextView = findViewById(R.id.modifyOrderTitleTextView);
        cancelOrderLayout = findViewById(R.id.cancelOrderLayout);
        cancelOrderTitleTextView = findViewById(R.id.cancelOrderTitleTextView);
        orderContentsTextView = findViewById(R.id.orderContentsTextView);
        storeInfoImage = findViewById(R.id.storeInfoImage);
        reviewUsImageView = findViewById(R.id.reviewUsImageView);
        giveFeedbackImageView = findViewById(R.id.giveFeedbackImageView);
        modifyOrderImageView = findViewById(R.id.modifyOrderImageView);
        cancelOrderImageView = findViewById(R.id.cancelOrderImageView);
        placeOrderRecyclerView = findViewById(R.id.placeOrderRecyclerView);
        orderDetailsContainerLayout = findViewById(R.id.orderPlacedDetailsContainerLinearLayout);
        orderSpaceLayout = findViewById(R.id.orderSpaceLinearLayout);
        cancelAlertMainLayout = findViewById(R.id.cancelAlertMainLayout);
        cancelAlertLayout = findViewById(R.id.cancelAlertLayout);
        cancelAlertTextView = findViewById(R.id.cancelAlertTextView);
        cancelAlertMessageTextView = findViewById(R.id.cancelAlertMessageTextView);
        cancelAlertNoTextView = findViewById(R.id.cancelAlertNoTextView);
        cancelAlertYesTextView = findViewById(R.id.cancelAlertYesTextView);
        savedFavAlertLayout = findViewById(R.id.savedFavAlertLayout);
        savedAlertLayout = findViewById(R.id.savedAlertLayout);
        savedFavAlertTextView = findViewById(R.id.savedFavAlertTextView);
        okAlertTextView = findViewById(R.id.okAlertTextView);
        feedbackDividerView = findViewById(R.id.feedbackDividerView);
        reviewUsDividerView = findViewById(R.id.reviewUsDividerView);

        slideMenuTitleTextView.setText(getString(R.string.order_placed_title_text));
        gifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // The dialog is created here so showLoading only has to show it; it may be null, which
        // both loading methods check.
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);
        cancelOrderDividerView = findViewById(R.id.cancelOrderDividerView);
        activeTaxRecyclerView = findViewById(R.id.recyclerViewActiveTax);
        timePlacedDividerView = findViewById(R.id.timePlacedDividerView);
        orderTimeDividerView = findViewById(R.id.orderTimeDividerView);

        // Must be assigned before populateOrderDetails runs, because that method branches on it
        // throughout.
        isODEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);

        // Sizes scale with the screen and the int cast truncates; for example, a 1920-pixel height
        // gives (int)(1920 * 0.0899) = 172 for the header and (int)(1920 * 0.0149) = 28 for the
        // common vertical margin.
        int slideMenuLayoutHeight = (int) (screenHeight * 0.0899);
        // With a 1080-pixel width this gives a side margin of 39, a header icon of 93 and an
        // action icon of (int)(1080 * 0.0617) = 66 pixels.
        int slideMenuImageViewMargin = (int) (screenWidth * 0.0370);
        int slideMenuImageViewWidthAndHeight = (int) (screenWidth * 0.0864);
        int actionImageViewWidthAndHeight = (int) (screenWidth * 0.0617);
        int common4Dp = (int) (screenHeight * 0.0149);
        int orderSummaryTextViewPaddingTop = (int) (screenHeight * 0.0223);
        int orderSummaryTextViewPaddingBottom = (int) (screenHeight * 0.0149);
        int orderContentsSpaceLayoutPaddingBottom = (int) (screenHeight * 0.0800);
        int cancelAlertLayoutMarginLeftRight = (int) (screenWidth * 0.0741);
        int cancelAlertTextViewMarginLeftRight = (int) (screenWidth * 0.0494);
        int cancelAlertLayoutMarginTopBottom = (int) (screenHeight * 0.0149);
        int cancelAlertYesNoTextViewWidth = (int) (screenWidth * 0.1481);
        int cancelAlertLayoutHeight = (int) (screenHeight * 0.1892);
        int cancelAlertNoTextViewMarginRight = (int) (screenWidth * 0.1605);
        int savedAlertLayoutHeight = (int) (screenHeight * 0.1392);
        int cancelAlertTextViewPaddingTopBottom = (int) (screenHeight * 0.0109);

        //SlideMenuLayout
        LinearLayout.LayoutParams slideMenuLayoutParam = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        // Each getLayoutParams cast assumes the parent type in activity_order_placed; if that
        // parent changes, the cast throws ClassCastException at startup.
        slideMenuLayoutParam.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParam);

        //SlideMenuHomeImageView
        LinearLayout.LayoutParams slideMenuHomeImageViewParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageViewParams.setMargins(slideMenuImageViewMargin, 0, slideMenuImageViewMargin, 0);
        slideMenuHomeImageViewParams.width = slideMenuImageViewWidthAndHeight;
        slideMenuHomeImageViewParams.height = slideMenuImageViewWidthAndHeight;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageViewParams);

        //orderPlacedLayoutContainer
        FrameLayout.LayoutParams orderDetailsContainerLayoutParams = (FrameLayout.LayoutParams) orderDetailsContainerLayout.getLayoutParams();
        // The side margins of the scrolling content reuse the header icon margin, so the content
        // lines up with the home icon.
        orderDetailsContainerLayoutParams.setMargins(slideMenuImageViewMargin, common4Dp, slideMenuImageViewMargin, 0);
        orderDetailsContainerLayout.setLayoutParams(orderDetailsContainerLayoutParams);

        // Most rows below get the same common4Dp above and below, which gives evenly spaced rows
        // whatever the screen height.
        LinearLayout.LayoutParams nameOfFavLayoutParams = (LinearLayout.LayoutParams) nameOfFavLayout.getLayoutParams();
        nameOfFavLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        nameOfFavLayout.setLayoutParams(nameOfFavLayoutParams);

        orderSummaryTextView.setPadding(0, orderSummaryTextViewPaddingTop, 0, orderSummaryTextViewPaddingBottom);

        //OrderNumberLayout
        LinearLayout.LayoutParams orderNumberLayoutParams = (LinearLayout.LayoutParams) orderNumberLayout.getLayoutParams();
        orderNumberLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        orderNumberLayout.setLayoutParams(orderNumberLayoutParams);

        //OrderTypeLayout
        LinearLayout.LayoutParams orderTypeLayoutParams = (LinearLayout.LayoutParams) orderTypeLayout.getLayoutParams();
        orderTypeLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        orderTypeLayout.setLayoutParams(orderTypeLayoutParams);

        //BillingAddressLayout
        LinearLayout.LayoutParams billingAddressLayoutParams = (LinearLayout.LayoutParams) billingAddressLayout.getLayoutParams();
        billingAddressLayoutParams.setMargins(0, 0, 0, common4Dp);
        billingAddressLayout.setLayoutParams(billingAddressLayoutParams);

        //TimePlacedLayout
        LinearLayout.LayoutParams timePlacedLayoutParams = (LinearLayout.LayoutParams) timePlacedLayout.getLayoutParams();
        timePlacedLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        timePlacedLayout.setLayoutParams(timePlacedLayoutParams);

        //ReadyAtLayout
        LinearLayout.LayoutParams readyAtLayoutParams = (LinearLayout.LayoutParams) readyAtLayout.getLayoutParams();
        readyAtLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        readyAtLayout.setLayoutParams(readyAtLayoutParams);

        //OrderStatusLayout
        LinearLayout.LayoutParams orderStatusLayoutParams = (LinearLayout.LayoutParams) orderStatusLayout.getLayoutParams();
        orderStatusLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        orderStatusLayout.setLayoutParams(orderStatusLayoutParams);

        //SubTotalLayout
        LinearLayout.LayoutParams subTotalLayoutParams = (LinearLayout.LayoutParams) subTotalLayout.getLayoutParams();
        subTotalLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        subTotalLayout.setLayoutParams(subTotalLayoutParams);

        //DiscountLayout
        LinearLayout.LayoutParams discountLayoutParams = (LinearLayout.LayoutParams) discountLayout.getLayoutParams();
        discountLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        discountLayout.setLayoutParams(discountLayoutParams);

        //DeliveryChargeLayout
        LinearLayout.LayoutParams deliveryChargeLayoutParams = (LinearLayout.LayoutParams) deliveryChargeLayout.getLayoutParams();
        deliveryChargeLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        deliveryChargeLayout.setLayoutParams(deliveryChargeLayoutParams);

        //TaxLayout
        LinearLayout.LayoutParams taxLayoutParams = (LinearLayout.LayoutParams) taxLayout.getLayoutParams();
        taxLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        taxLayout.setLayoutParams(taxLayoutParams);

        //TotalLayout
        LinearLayout.LayoutParams totalLayoutParams = (LinearLayout.LayoutParams) totalLayout.getLayoutParams();
        totalLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        totalLayout.setLayoutParams(totalLayoutParams);

        //ActionTotalTextView
        actionTotalTextView.setPadding(0, orderSummaryTextViewPaddingTop, 0, orderSummaryTextViewPaddingBottom);

        //StoreInfoLayout
        LinearLayout.LayoutParams storeInfoLayoutParams = (LinearLayout.LayoutParams) storeInfoLayout.getLayoutParams();
        storeInfoLayoutParams.setMargins(0, 0, 0, common4Dp);
        storeInfoLayout.setLayoutParams(storeInfoLayoutParams);

        //StoreInfoImageView
        LinearLayout.LayoutParams storeImageParams = (LinearLayout.LayoutParams) storeInfoImage.getLayoutParams();
        // The action icons share one square size and a right margin equal to the header side
        // margin, so every action row's label starts at the same x position.
        storeImageParams.setMargins(0, 0, slideMenuImageViewMargin, 0);
        storeImageParams.width = actionImageViewWidthAndHeight;
        storeImageParams.height = actionImageViewWidthAndHeight;
        storeInfoImage.setLayoutParams(storeImageParams);

        //ReviewUsLayout
        LinearLayout.LayoutParams reviewUsLayoutParams = (LinearLayout.LayoutParams) reviewUsLayout.getLayoutParams();
        reviewUsLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        reviewUsLayout.setLayoutParams(reviewUsLayoutParams);

        //ReviewUsImageView
        LinearLayout.LayoutParams reviewUsImageParams = (LinearLayout.LayoutParams) reviewUsImageView.getLayoutParams();
        reviewUsImageParams.setMargins(0, 0, slideMenuImageViewMargin, 0);
        reviewUsImageParams.width = actionImageViewWidthAndHeight;
        reviewUsImageParams.height = actionImageViewWidthAndHeight;
        reviewUsImageView.setLayoutParams(reviewUsImageParams);

        //GiveFeedbackLayout
        LinearLayout.LayoutParams giveFeedbackLayoutParams = (LinearLayout.LayoutParams) giveFeedbackLayout.getLayoutParams();
        giveFeedbackLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        giveFeedbackLayout.setLayoutParams(giveFeedbackLayoutParams);

        //GiveFeedbackImageView
        LinearLayout.LayoutParams giveFeedbackImageParams = (LinearLayout.LayoutParams) giveFeedbackImageView.getLayoutParams();
        giveFeedbackImageParams.setMargins(0, 0, slideMenuImageViewMargin, 0);
        giveFeedbackImageParams.width = actionImageViewWidthAndHeight;
        giveFeedbackImageParams.height = actionImageViewWidthAndHeight;
        giveFeedbackImageView.setLayoutParams(giveFeedbackImageParams);

        //ModifyOrderLayout
        LinearLayout.LayoutParams modifyOrderLayoutParams = (LinearLayout.LayoutParams) modifyOrderLayout.getLayoutParams();
        modifyOrderLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        modifyOrderLayout.setLayoutParams(modifyOrderLayoutParams);

        //ModifyOrderImageView
        LinearLayout.LayoutParams modifyOrderImageParams = (LinearLayout.LayoutParams) modifyOrderImageView.getLayoutParams();
        modifyOrderImageParams.setMargins(0, 0, slideMenuImageViewMargin, 0);
        modifyOrderImageParams.width = actionImageViewWidthAndHeight;
        modifyOrderImageParams.height = actionImageViewWidthAndHeight;
        modifyOrderImageView.setLayoutParams(modifyOrderImageParams);

        //CancelOrderLayout
        LinearLayout.LayoutParams cancelOrderLayoutParams = (LinearLayout.LayoutParams) cancelOrderLayout.getLayoutParams();
        cancelOrderLayoutParams.setMargins(0, common4Dp, 0, common4Dp);
        cancelOrderLayout.setLayoutParams(cancelOrderLayoutParams);

        //CancelOrderImageView
        LinearLayout.LayoutParams cancelOrderImageParams = (LinearLayout.LayoutParams) cancelOrderImageView.getLayoutParams();
        cancelOrderImageParams.setMargins(0, 0, slideMenuImageViewMargin, 0);
        cancelOrderImageParams.width = actionImageViewWidthAndHeight;
        cancelOrderImageParams.height = actionImageViewWidthAndHeight;
        cancelOrderImageView.setLayoutParams(cancelOrderImageParams);

        //OrderContentsTextView
        orderContentsTextView.setPadding(0, orderSummaryTextViewPaddingTop, 0, orderSummaryTextViewPaddingBottom);

        //OrderContentsSpaceLayout
        orderSpaceLayout.setPadding(0, 0, 0, orderContentsSpaceLayoutPaddingBottom);

        //CancelAlertMainLayout
        RelativeLayout.LayoutParams cancelAlertMainLayoutParams = (RelativeLayout.LayoutParams) cancelAlertMainLayout.getLayoutParams();
        // The cancel overlay is inset by about 7 percent of the width on each side, which is 80
        // pixels at a width of 1080.
        cancelAlertMainLayoutParams.setMargins(cancelAlertLayoutMarginLeftRight, cancelAlertLayoutMarginTopBottom, cancelAlertLayoutMarginLeftRight, cancelAlertLayoutMarginTopBottom);
        cancelAlertMainLayout.setLayoutParams(cancelAlertMainLayoutParams);

        //CancelAlertLayout
        FrameLayout.LayoutParams cancelAlertLayoutParams = (FrameLayout.LayoutParams) cancelAlertLayout.getLayoutParams();
        cancelAlertLayoutParams.height = cancelAlertLayoutHeight;
        // The inner dialog uses twice the text margin, so at a width of 1080 the margin is
        // (int)(1080 * 0.0494) = 53 doubled to 106 pixels left and right.
        cancelAlertLayoutParams.setMargins(cancelAlertTextViewMarginLeftRight * 2, cancelAlertLayoutMarginTopBottom * 2, cancelAlertTextViewMarginLeftRight * 2, cancelAlertLayoutMarginTopBottom * 2);
        cancelAlertLayout.setLayoutParams(cancelAlertLayoutParams);

        //CancelAlertTextView
        RelativeLayout.LayoutParams cancelAlertTextViewParams = (RelativeLayout.LayoutParams) cancelAlertTextView.getLayoutParams();
        cancelAlertTextViewParams.setMargins(0, cancelAlertLayoutMarginTopBottom * 2, cancelAlertTextViewMarginLeftRight, 0);
        cancelAlertTextView.setLayoutParams(cancelAlertTextViewParams);

        //CancelAlertMessageTextView
        RelativeLayout.LayoutParams cancelAlertMessageTextViewParams = (RelativeLayout.LayoutParams) cancelAlertMessageTextView.getLayoutParams();
        cancelAlertMessageTextViewParams.setMargins(cancelAlertTextViewMarginLeftRight, 0, cancelAlertTextViewMarginLeftRight, cancelAlertLayoutMarginTopBottom);
        cancelAlertMessageTextView.setLayoutParams(cancelAlertMessageTextViewParams);

        //cancelAlertYesTextView
        RelativeLayout.LayoutParams cancelAlertYesTextViewParams = (RelativeLayout.LayoutParams) cancelAlertYesTextView.getLayoutParams();
        // Yes gets a left margin and No gets a right margin of the same (int)(1080 * 0.1605) = 173
        // pixels at a width of 1080, and both are 159 pixels wide, which spreads the two buttons
        // apart.
        cancelAlertYesTextViewParams.setMargins(cancelAlertNoTextViewMarginRight, 0, 0, 0);
        cancelAlertYesTextViewParams.width = cancelAlertYesNoTextViewWidth;
        cancelAlertYesTextView.setLayoutParams(cancelAlertYesTextViewParams);

        //cancelAlertNoTextView
        cancelAlertNoTextView.setPadding(0, cancelAlertTextViewPaddingTopBottom, 0, cancelAlertTextViewPaddingTopBottom);
        RelativeLayout.LayoutParams cancelAlertNoTextViewParams = (RelativeLayout.LayoutParams) cancelAlertNoTextView.getLayoutParams();
        cancelAlertNoTextViewParams.setMargins(0, 0, cancelAlertNoTextViewMarginRight, 0);
        cancelAlertNoTextViewParams.width = cancelAlertYesNoTextViewWidth;
        cancelAlertNoTextView.setLayoutParams(cancelAlertNoTextViewParams);

        //cancelAlertYesTextView
        cancelAlertYesTextView.setPadding(0, cancelAlertTextViewPaddingTopBottom, 0, cancelAlertTextViewPaddingTopBottom);

        //SaveFavAlertLayout
        RelativeLayout.LayoutParams savedFavAlertLayoutParams = (RelativeLayout.LayoutParams) savedFavAlertLayout.getLayoutParams();
        savedFavAlertLayoutParams.setMargins(cancelAlertLayoutMarginLeftRight, 0, cancelAlertLayoutMarginLeftRight, 0);
        savedFavAlertLayout.setLayoutParams(savedFavAlertLayoutParams);

        //SavedAlertLayout
        FrameLayout.LayoutParams savedFavAlertLayoutParams1 = (FrameLayout.LayoutParams) savedAlertLayout.getLayoutParams();
        savedFavAlertLayoutParams1.height = savedAlertLayoutHeight;
        // The saved-favorite dialog uses three times the text margin, so it is narrower than the
        // cancel dialog; at a width of 1080 that is 159 pixels per side.
        savedFavAlertLayoutParams1.setMargins(cancelAlertTextViewMarginLeftRight * 3, 0, cancelAlertTextViewMarginLeftRight * 3, 0);
        savedAlertLayout.setLayoutParams(savedFavAlertLayoutParams1);

        //SavedFavAlertTextView
        RelativeLayout.LayoutParams savedFavAlertTextViewParams = (RelativeLayout.LayoutParams) savedFavAlertTextView.getLayoutParams();
        savedFavAlertTextViewParams.setMargins(0, cancelAlertLayoutMarginTopBottom, cancelAlertTextViewMarginLeftRight, 0);
        savedFavAlertTextView.setLayoutParams(savedFavAlertTextViewParams);

        //OkAlertTextView
        RelativeLayout.LayoutParams savedFavAlertNoTextViewParams = (RelativeLayout.LayoutParams) okAlertTextView.getLayoutParams();
        // OK is placed with the same horizontal margin and width as the cancel buttons, so both
        // overlays have matching button geometry.
        savedFavAlertNoTextViewParams.setMargins(cancelAlertNoTextViewMarginRight, cancelAlertLayoutMarginTopBottom, cancelAlertNoTextViewMarginRight, 0);
        savedFavAlertNoTextViewParams.width = cancelAlertYesNoTextViewWidth;
        okAlertTextView.setLayoutParams(savedFavAlertNoTextViewParams);

        //OkAlertTextView
        okAlertTextView.setPadding(0, cancelAlertTextViewPaddingTopBottom, 0, cancelAlertTextViewPaddingTopBottom);


        //Set Click Listeners for views.
        slideMenuImageView.setOnClickListener(this);
        // Every click listener is this activity, so onClick must have a branch for each id
        // registered here.
        slideMenuHomeImageView.setOnClickListener(this);
        storeInfoLayout.setOnClickListener(this);
        modifyOrderContainerLayout.setOnClickListener(this);
        cancelOrderLayout.setOnClickListener(this);
        cancelAlertNoTextView.setOnClickListener(this);
        cancelAlertYesTextView.setOnClickListener(this);
        giveFeedbackLayout.setOnClickListener(this);
        reviewUsLayout.setOnClickListener(this);
        okAlertTextView.setOnClickListener(this);


        // Sends the favorite request when the keyboard reports Done or an Enter key event; event
        // is null for plain editor actions, hence the null check before reading its key code.
        nameOfFavEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false at the end leaves the action unconsumed, so the editor's default
                // handling still runs after the request is started.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // The network check comes first, so offline input shows the connection alert
                    // without being validated.
                    if (Utils.isNetworkAvailable(OrderPlacedActivity.this)) {
                        // The name is validated after trimming, but the text sent as "description"
                        // is the untrimmed input, so names with surrounding spaces keep those
                        // spaces.
                        if(TextUtils.isEmpty(nameOfFavEditText.getText().toString().trim())){
                            nameOfFavEditText.setError(REQUIRED_FIELD);
                        } else {
                            JSONObject basketJsonObject = new JSONObject();
                            try {
                                basketJsonObject.put("basketid", basketId);
                                basketJsonObject.put("description", nameOfFavEditText.getText().toString());
                                // Loading is shown before the request is posted so that the
                                // favorite result case in onResponse or onError has something to
                                // hide.
                                showLoading();
                                apiService.postFavoriteItemRequest(ApiBase.APP_API_KEY, basketJsonObject, Utils.getAuthToken(OrderPlacedActivity.this));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Utils.showInternetConnectionAlertMsg(OrderPlacedActivity.this);
                    }
                }
                return false;
            }});

        //ConvertTextViewFont
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, nameOfFavEditText, orderNumberTitleTextView, orderNumberValueTextView, orderTypeTitleTextView, orderTypeValueTextView, orderTypeTitleTextView, orderTypeValueTextView, timePlacedTitleTextView, timePlacedValueTextView, readyAtTitleTextView,
                readyAtValueTextView, orderStatusTitleTextView, orderStatusValueTextView, subTotalTitleTextView, subTotalValueTextView, discountTitleTextView, discountValueTextView, deliveryChargeTitleTextView, deliveryChargeValueTextView, taxTitleTextView, taxValueTextView,
                storeInfoTitleTextView, reviewUsTitleTextView, giveFeedbackTitleTextView, modifyOrderTitleTextView, cancelOrderTitleTextView, cancelAlertTextView, cancelAlertMessageTextView, savedFavAlertTextView, billingAddressTextView, streetBuildingTextView, countryZipTextView, otherInstructionTextView);

        // Three font groups are applied: regular subheadline text for labels and values, headline
        // font for the title and the overlay buttons, and bold subheadline font for section
        // headers and the total.
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, cancelAlertYesTextView, cancelAlertNoTextView, okAlertTextView);

        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, saveAsFavoriteTextView, orderSummaryTextView, actionTotalTextView, orderContentsTextView, totalTitleTextView, totalValueTextView);

        // A null restaurant leaves supportsFeedback false and skips saving restaurantId, which
        // hides the feedback row.
        restaurant = getRestaurantObject();
        if (restaurant != null) {
            // getSupportsFeedback returns a Boolean that may be null; null is treated as false
            // instead of being unboxed.
            supportsFeedback = restaurant.getSupportsFeedback() == null ? false : restaurant.getSupportsFeedback();
            AppUtil.saveStringToPrefs(this, "restaurantId", restaurant.getExtRef());

        }

        // All four objects are read as serializable extras with casts, so the sender must put
        // exactly these types under these keys.
        if (getIntent() != null) {
            order = (SubmitOrder) getIntent().getSerializableExtra(SUBMIT_ORDER_ARG);
            basketProducts = (List<BasketProduct>) getIntent().getSerializableExtra(BASKET_PRODUCT);
            basket = (CreateBasket) getIntent().getSerializableExtra(BASKET_ARG);
            store = (Store) getIntent().getSerializableExtra(STORE_ARG);
            basketId = getIntent().getStringExtra(BASKET_ID);
        } else {
            basketProducts = new ArrayList<>();
        }

        // The delivery mode string decides whether the dialog below appears.
        String deliveryMode = order.getDeliveryMode();
        // The elvetro notice is shown only for a "elvetro" delivery mode, matched
        // case-insensitively, and only when the elvetro feature flag is on.
        if (!TextUtils.isEmpty(deliveryMode) && deliveryMode.equalsIgnoreCase("elvetro")) {
            if (getResources().getBoolean(R.bool.olo_elvetro_feature_enabled)) {
                Utils.showAppDialog(this, getString(R.string.elvetro_order_title_text), getString(R.string.elvetro_message_content_text), getHeight(), getWidth(), false, null);
            }
        }

        // Modify is offered only when the order reports it is editable and the user was signed in
        // when the screen opened.
        if (order != null && order.isEditable() && signedIn) {
            modifyOrderContainerLayout.setVisibility(View.VISIBLE);
        } else {
            modifyOrderContainerLayout.setVisibility(View.GONE);
        }

        // The false argument and this class's simple name are passed so the adapter can tell which
        // screen it is drawing for.
        basketAdapter = new BasketAdapter(this, basketProducts, false, screenWidth, screenHeight, OrderPlacedActivity.class.getSimpleName());
        placeOrderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        placeOrderRecyclerView.setAdapter(basketAdapter);

        if (order != null) {
            // The order id saved here comes from getOloId, which is the same value used for the
            // non-order-delivery order number.
            AppUtil.saveStringToPrefs(this, "orderId", String.valueOf(order.getOloId()));
        }

        // The back icon is hidden and the home icon shown, so leaving by icon goes through the
        // home branch of onClick.
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        // These show or hide the sign-in-dependent rows; feedback also needs the restaurant's
        // supportsFeedback.
        saveAsFavoriteTextView.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        nameOfFavLayout.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        favNameDividerView.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        reviewUsLayout.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        reviewUsDividerView.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        giveFeedbackLayout.setVisibility(supportsFeedback && signedIn ? View.VISIBLE : View.GONE);
        feedbackDividerView.setVisibility(supportsFeedback && signedIn ? View.VISIBLE : View.GONE);
        // These three assignments replace the signedIn-based values set just above, so for the
        // favorite title, field and divider only isODEnabled decides in the end.
        saveAsFavoriteTextView.setVisibility(isODEnabled ? View.GONE : View.VISIBLE);
        nameOfFavLayout.setVisibility(isODEnabled ? View.GONE : View.VISIBLE);
        favNameDividerView.setVisibility(isODEnabled ? View.GONE : View.VISIBLE);
        // Cancel is hidden in order-delivery mode, so postCancelOrderRequest can be reached only
        // in the other mode.
        cancelOrderLayout.setVisibility(isODEnabled ? View.GONE : View.VISIBLE);
        cancelOrderDividerView.setVisibility(isODEnabled ? View.GONE : View.VISIBLE);
        // Runs after all visibility flags are applied, since it shows or hides further rows such
        // as the address, discount and times.
        populateOrderDetails();
        // The basket keys are blanked once the order is shown; a later edit-order response writes
        // BASKET_ID and StoreId again.
        preferencesManager.setStringValue(BASKET_ID, "");
        preferencesManager.setStringValue("basketCost", "");
        preferencesManager.setStringValue("StoreId", "");

    }

    /**
     * Fills the detail rows from order. With isODEnabled it uses orderType, short_id, the saved
     * delivery address list, the placed time plus minutes and the tax list; otherwise it uses
     * deliveryMode, the order's own delivery fields and oloId. Parse failures in the time sections
     * are caught and leave that row's text unchanged.
     */
    private void populateOrderDetails() {

        String orderType ="";
        // In order-delivery mode, "takeout" in any letter case is shown as "Pickup"; other types
        // pass through.
        if(isODEnabled){
            orderType=order.getOrderType();
            if(orderType.equalsIgnoreCase("takeout")){
                orderType="Pickup";
            }
        }else{
            // The other mode shows the delivery mode instead of the order type.
            orderType=order.getDeliveryMode();
        }
        String typeModes="";
        // Capitalizes the first letter; a one-character or empty value leaves typeModes empty, so
        // an empty label is shown.
        if(!TextUtils.isEmpty(orderType) && orderType.length() > 1){
            typeModes = orderType.substring(0, 1).toUpperCase() + orderType.substring(1);
        }
        // For example, "dispatch" becomes "Dispatch" and this check then changes it to "Delivery".
        if(!TextUtils.isEmpty(typeModes) && typeModes.equalsIgnoreCase("dispatch")){
            typeModes="Delivery";
        }

        orderTypeValueTextView.setText(typeModes);
        // The address block appears only for an order type equal to "Delivery" in any case.
        if(isODEnabled){
            if(order.getOrderType().equalsIgnoreCase("Delivery")){
                billingAddressLayout.setVisibility(View.VISIBLE);
                // The address comes from saved preferences rather than from the order object.
                List<ODAddress> odAddress= orderPreferencesManager.getListValueOD("DeliveryAddress");
                // Each pass overwrites the same two views, so the last entry in the list is what
                // remains on screen.
                for (int i=0; i<odAddress.size(); i++){
                    String streetAddress=odAddress.get(i).getAddress();
                    String line2 =odAddress.get(i).getAddress_line_2();
                    String zip=odAddress.get(i).getZip();

                    streetBuildingTextView.setText(streetAddress);
                    countryZipTextView.setText(line2+" "+zip);
                }
            }else{
                billingAddressLayout.setVisibility(View.GONE);
            }
        }else{
            // This comparison runs on the capitalized and mapped label, ignoring case.
            if (typeModes.equalsIgnoreCase(DELIVERY)||typeModes.equalsIgnoreCase(DISPATCH) ) {
                billingAddressLayout.setVisibility(View.VISIBLE);
                String streetAddress ="";
                // Without a building the line reads "<street>,"; with one it reads "<street>,
                // <building>,".
                if (TextUtils.isEmpty(order.getDeliveryBuilding())) {
                   streetAddress = order.getDeliveryStreetaddress() + ",";
                } else {
                   streetAddress = order.getDeliveryStreetaddress() + ", " + order.getDeliveryBuilding() + ",";
                }
                 streetBuildingTextView.setText(streetAddress);
                 // Shown as "<city>, <zipcode>".
                 String cityZipCode = order.getDeliveryCity() + ", " + order.getDeliveryZipcode();
                 countryZipTextView.setText(cityZipCode);

                // Special instructions show only when they are non-empty; the view is hidden
                // otherwise.
                if (TextUtils.isEmpty(order.getDeliverySpecialinstructions())) {
                     otherInstructionTextView.setVisibility(View.GONE);
                } else {
                    otherInstructionTextView.setVisibility(View.VISIBLE);
                    otherInstructionTextView.setText(order.getDeliverySpecialinstructions());
                 }
            }
        }

        // Each amount is turned into text, parsed back into a double and formatted by Utils with
        // two decimals and a dollar sign.
        subTotalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.valueOf(Double.parseDouble(order.getSubTotal() + ""))));

        orderStatusValueTextView.setText(order.getStatus());
        totalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.valueOf(Double.parseDouble(order.getTotal() + ""))));
        taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.valueOf(Double.parseDouble(order.getSalesTax() + ""))));

        if(isODEnabled){
            // The id is printed through Integer.parseInt, so it must be a whole number within int
            // range, and leading zeros are dropped.
            orderNumberValueTextView.setText(""+Integer.parseInt(order.getShort_id()+""));
        }else{
            orderNumberValueTextView.setText(""+Integer.parseInt(order.getOloId()+""));
        }

        vendorId = order.getVendorId();
        vendorName = order.getVendorNmae();

        // The discount row appears only for a non-empty value above zero and shows with a leading
        // "- "; otherwise the row keeps its layout visibility.
        if (!order.getDiscount().equals("") && Double.parseDouble(String.valueOf(order.getDiscount())) > 0) {
            discountLayout.setVisibility(View.VISIBLE);
            discountDividerView.setVisibility(View.VISIBLE);

            String discountValue = Utils.convertToTwoDecimalWithDollarSymbol(Double.valueOf(Double.parseDouble(order.getDiscount())));
            discountValueTextView.setText("- " + discountValue);
        }

        String currency = order.getCustomerHandOffCharge() + "";
        // The handoff charge row appears only for a charge above zero.
        if (order.getCustomerHandOffCharge() > 0) {
            deliveryChargeLayout.setVisibility(View.VISIBLE);
            deliveryChargeDividerView.setVisibility(View.VISIBLE);
            deliveryChargeValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.valueOf(Double.parseDouble(order.getCustomerHandOffCharge() + ""))));

        }

        String ReadyTime= order.getReadyTime();
        // Expects "yyyyMMdd HH:mm" and shows it as a short month, the day and a 12-hour time; for
        // example, a 18:30 part becomes "06:30 PM".
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd HH:mm");
        Date readydate = null;
        SimpleDateFormat readyDate = new SimpleDateFormat("MMM dd");
        String date="";
        SimpleDateFormat readyTime = new SimpleDateFormat("hh:mm a");
        String time = "";
        try {
            // A ParseException skips setText, so the ready-at row keeps its previous text; the
            // order-delivery branch below may still replace it.
            readydate = formatter1.parse(ReadyTime);
            date=readyDate.format(readydate);
            time=readyTime.format(readydate);

            readyAtValueTextView.setText(date+" @ "+time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String timePlaced = order.getTimePlaced();
        SimpleDateFormat timePlacedFrom = new SimpleDateFormat("yyyyMMdd HH:mm");
        Date timePlacedDate = null;
        SimpleDateFormat timePlacedTo = new SimpleDateFormat("MMM dd");
        String timeToOrderDate="";
        SimpleDateFormat timePlacedFormate = new SimpleDateFormat("hh:mm a");
        String timeOrder = "";

        // The placed time in this format is read only outside order-delivery mode, because that
        // mode's placed time uses another pattern.
        if(!isODEnabled){
            try {
                timePlacedDate = timePlacedFrom.parse(timePlaced);
                timeToOrderDate=timePlacedTo.format(timePlacedDate);
                timeOrder=timePlacedFormate.format(timePlacedDate);

                timePlacedValueTextView.setText(timeToOrderDate+" @ "+timeOrder);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // In order-delivery mode the placed time uses the "MM/dd/yyyy hh:mm:ss a" pattern, and the
        // ready time is derived from the placed time and order.getTime().
        if(isODEnabled){
            String orderTime= order.getTime();
            SimpleDateFormat timePlacedFrom1 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            Date timePlacedDate1 = null;
            SimpleDateFormat timePlacedTo1 = new SimpleDateFormat("MMM dd");
            String timeToOrderDate1="";
            SimpleDateFormat timePlacedFormate1 = new SimpleDateFormat("hh:mm a");
            String timeOrder1 = "";
            // Placed time plus the order's minutes, shown as the ready time
            String formattedDate = null;

                // Both the placed time and the minute count must be non-empty; otherwise the
                // placed and ready rows and their dividers are hidden.
                if(!TextUtils.isEmpty(timePlaced) && (timePlaced!=null)&& (orderTime!=null) && !TextUtils.isEmpty(orderTime)) {
                    try {
                        timePlacedDate1 = timePlacedFrom1.parse(timePlaced);
                        timeToOrderDate1 = timePlacedTo1.format(timePlacedDate1);
                        timeOrder1 = timePlacedFormate1.format(timePlacedDate1);

                        timePlacedValueTextView.setText(timeToOrderDate1 + " @ " + timeOrder1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Skipped when parsing failed, leaving formattedDate null.
                    if (timePlacedDate1 != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(timePlacedDate1);
                    // getTime must be a whole number of minutes; for example, a placed time of
                    // 11:50:00 AM with "25" gives a formattedDate of 12:15 PM.
                    cal.add(Calendar.MINUTE, Integer.parseInt(orderTime));
                    Date newTime1 = cal.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    formattedDate = sdf.format(newTime1);
                    }

                }
                else{
                    // Hides the time rows when either input is missing, so no empty time labels
                    // are shown.
                    timePlacedLayout.setVisibility(View.GONE);
                    timePlacedDividerView.setVisibility(View.GONE);
                    readyAtLayout.setVisibility(View.GONE);
                    orderTimeDividerView.setVisibility(View.GONE);

                }
            // Without a date and ETA, ready-at is the placed day plus the computed time; if
            // formattedDate stayed null, the text ends in "null".
            if (order.getOrder_date() == null || order.getEta() == null || order.getOrder_date().equals("") || order.getEta().equals("")) {
                if(timePlacedDate1!= null){
                    String timeToOrderDate12 = timePlacedTo1.format(timePlacedDate1);
                    readyAtValueTextView.setText(timeToOrderDate12+ " @ " + formattedDate); }
            } else {
                // The order date and ETA are joined with a space to match the "MM/dd/yyyy hh:mm a"
                // input of setLaterTimeFormatOD.
                String date1 = order.getOrder_date();
                String ETA = order.getEta();
                date1 += " " + ETA;
                // The result is null on a parse failure or "yyyyMMdd HH:mm" on success, and
                // setLaterTimeFormat then turns it into display text.
                String dateValue = setLaterTimeFormatOD(date1);
                // A null or empty result means conversion failed, and ready-at keeps whatever was
                // set earlier.
                if(TextUtils.isEmpty(dateValue)){}
                else{
                if (dateValue.length() > 0) {
                    setLaterTimeFormat(dateValue);
                }}
            }
            // The tax list is shown only when it is non-null and has at least one entry.
            if (order.getTaxes() != null && order.getTaxes().size() > 0) {
                activeTaxRecyclerView.setVisibility(View.VISIBLE);
                ODActiveTaxAdapter odActiveTaxAdapter = new ODActiveTaxAdapter(this, order.getTaxes(), screenWidth, screenHeight, false);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                activeTaxRecyclerView.setLayoutManager(linearLayoutManager);
                activeTaxRecyclerView.setAdapter(odActiveTaxAdapter);
                // Nested scrolling is turned off so the tax list scrolls with the outer
                // NestedScrollView instead of on its own.
                activeTaxRecyclerView.setNestedScrollingEnabled(false);
            } else {
                activeTaxRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The default back behavior is not called, so this screen changes only through the intents
     * started here.
     */
    @Override
    public void onBackPressed() {
        // While either overlay is visible, back does nothing; the overlay's own buttons must close
        // it first.
        if (!cancelAlertMainLayout.isShown() && !savedFavAlertLayout.isShown()) {
            // A signed-in user gets a cleared basket count and guest info, then goes to
            // HomeActivity with CLEAR_TOP, and this activity finishes.
            if (signedIn) {
                Utils.clearBasketProductListCount(this);
                Utils.clearGuestinfo();
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // A signed-out user goes to the home screen or the sign-in screen, depending on a
                // resource flag.
                if (getResources().getBoolean(com.jalvivio.client.android.app.R.bool.is_Signin_refresh_enabled)) {
                    startActivity(new Intent(this, HomeScreen.class));
                } else {
                    startActivity(new Intent(this, SignInSignUpActivityDesign1.class));
                }
            }
        }
    }

    /**
     * Dispatches by view id over the ids registered in onCreate; an unknown id falls through
     * without effect.
     */
    @Override
    public void onClick(View view) {

        // The view id is compared against R.id values, so each branch depends on the id in the
        // layout.
        int id = view.getId();

        if (id == R.id.slideMenuImageView) { // Handles back only.
            onBackPressed();
        } else if (id == R.id.slideMenuHomeImageView) { //Handles Home
            // Home clears the basket count and guest info before leaving, like the signed-in back
            // path.
            Utils.clearBasketProductListCount(this);
            Utils.clearGuestinfo();
            Utils.showHomeScreen(this);
        } else if (id == R.id.storeInfoLayout) {
            Utils.clearBasketProductListCount(this);
            Utils.clearGuestinfo();
            // The basket count and guest info are cleared before the mode check, so they are
            // cleared even when order-delivery mode only shows a toast.
            if (isODEnabled) {
                Toast.makeText(getApplicationContext(), getString(R.string.od_inprogress), Toast.LENGTH_SHORT).show();
            } else {
                // Store info needs the network; offline it shows a toast instead of opening the
                // screen.
                if (Utils.isNetworkAvailable(this)) {
                    Utils.saveDoesShowStoreInfoScreen(false);
                    Intent intent = new Intent(this, StoreInfoActivity.class);
                    intent.putExtra(STORE_ARG, store);
                    intent.putExtra("isClickedStoreInfo", true);
                    // The vendor id is sent as text prefixed by an empty string, for example 42
                    // becomes "42".
                    intent.putExtra("storeId", "" + vendorId);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.modifyOrderContainerLayout) {
            // The result arrives in onResponse under the edit tag, which opens the basket screen.
            postEditOrderRequest();
        } else if (id == R.id.cancelOrderLayout) {
            // Cancel first shows the confirmation overlay; the request is sent only from its Yes
            // button.
            cancelAlertMainLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.cancelAlertNoTextView) {
            cancelAlertMainLayout.setVisibility(View.GONE);
        } else if (id == R.id.cancelAlertYesTextView) {
            // The overlay is hidden right after the request is posted, without waiting for the
            // result.
            postCancelOrderRequest();
            cancelAlertMainLayout.setVisibility(View.GONE);
        } else if (id == R.id.giveFeedbackLayout) {
            // The feedback screen receives order.getId(), not the oloId shown as the order number.
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra(ORDER_ID_ARG, order.getId());
            startActivity(intent);
        } else if (id == R.id.okAlertTextView) {
            savedFavAlertLayout.setVisibility(View.GONE);
        } else if (id == R.id.reviewUsLayout) {
            if (isODEnabled) {
                Toast.makeText(getApplicationContext(), getString(R.string.od_inprogress), Toast.LENGTH_SHORT).show();
            } else {
                // The review link is a URL prefix from resources followed by this app's package
                // name, opened with a view intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.review_in_play_store) + getPackageName()));
                startActivity(intent);
            }
        }
    }

    /**
     * Each known tag hides the loading indicator and passes the error to Utils for display; a tag
     * not listed here is ignored, and any loading dialog stays up.
     */
    @Override
    public void onError(Object error, String tag) {

        switch (tag) {
            case "post_favorite_item_name_tag": {
                hideLoading();
                Utils.showServiceErrorMessage(this, error);
                break;
            }

            case "post_cancel_order_tag": {
                hideLoading();
                Utils.showServiceErrorMessage(this, error);
                break;
            }
            case "post_edit_order_tag": {
                hideLoading();
                Utils.showServiceErrorMessage(this, error);
                break;
            }
        }
    }

    /**
     * Routes each success by tag. A favorite shows the saved overlay, a cancel may notify the
     * delivery SDK and then opens order details, and an edit stores the new basket id and opens
     * the basket. After the switch, any remaining ProgressDialog is dismissed.
     */
    @Override
    public <T> void onResponse(T response, String tag) {

        switch (tag) {
            case "post_favorite_item_name_tag": {
                hideLoading();
                // The saved-favorite overlay stays open until OK is tapped.
                savedFavAlertLayout.setVisibility(View.VISIBLE);
                break;
            }

            case "post_cancel_order_tag": {

                hideLoading();

            // The elvetro trip cancel and tracking unregister run only when the feature flag is
            // on and a usage token string is configured.
            if(getResources().getBoolean(R.bool.olo_elvetro_feature_enabled) && !(TextUtils.isEmpty(getString(R.string.olo_elvetro_usage_token)))) {

                // The SDK steps run only for an order whose delivery mode is "elvetro" in any
                // case.
                if (!TextUtils.isEmpty(order.getDeliveryMode()) && order.getDeliveryMode().equalsIgnoreCase("elvetro") && order != null) {
                    String orderId = String.valueOf(order.getOloId());
                    PreferencesManager mPrefs = new PreferencesManager(this);
                    // The restaurant's ext ref is used in the site identifier; if there is no
                    // restaurant object it stays empty.
                    Restaurant restaurantObject = getRestaurantObject();
                    String  restaurantId = "";
                    if(restaurantObject!= null) {
                        restaurantId=restaurantObject.getExtRef();
                    }

                    //Cancel Trip To A Site API Call
                    CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.CANCEL_TRIP).subscribe(new Action1<Event>() {
                        @Override
                        public void call(Event event) {
                            if (event.status == Status.SUCCESS) {
                                String message = String.format("Cancel Trip to Site successful");
                            } else if (event.status == Status.FAILURE) {
                                String message = String.format("Failure in Cancel Trip to site due to: %s", (CSErrorCode) event.object);
                                Utils.showToastMessage(OrderPlacedActivity.this, message);
                            }
                        }
                    });
                    // The site id is the prefix string, an underscore and the restaurant ext ref;
                    // for example, a prefix "site" with no restaurant gives "site_". The order id
                    // comes from oloId.
                    CSUserSession.getInstance().cancelTripToSiteWithIdentifier(getString(R.string.olo_elvetro_site_prefix_value) + "_" + restaurantId, orderId);

                    //UnRegister Tracking Identifier API Call
                    CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.UNREGISTER_TRACKING_ID).subscribe(new Action1<Event>() {
                        @Override
                        public void call(Event event) {
                            if (event.status == Status.SUCCESS) {
                                String message = String.format("Unregister Tracking Identifier successful");
                            } else if (event.status == Status.FAILURE) {
                                String message = String.format("Failure in Unregistering Tracking Identifier due to: %s", (CSErrorCode) event.object);
                                Utils.showToastMessage(OrderPlacedActivity.this, message);
                            }
                        }
                    });
                    // Its result arrives through the UNREGISTER_TRACKING_ID subscription above,
                    // and a failure shows a toast with the error code.
                    CSUserSession.getInstance().unregisterTrackingIdentifier();
                }
            }

            // This runs for every cancel success, whether or not the SDK steps ran.
            String id = "";
            String responseBody = response.toString();
            hideLoading();
            // An empty body skips navigation and leaves the user on this screen.
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject jobj = new JSONObject(responseBody);
                    // optString gives an empty string when "id" is absent, so order details may
                    // open with an empty id.
                    id = jobj.optString("id");
                    Intent orderDetailIntent = new Intent(OrderPlacedActivity.this, OrderDetailsActivity.class);
                    orderDetailIntent.putExtra("orderId", id);
                    orderDetailIntent.putExtra("IsHomeScreen", true);
                    orderDetailIntent.putExtra(STORE_ARG, store);
                    startActivity(orderDetailIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
                break;
            }

            // Turns the edited order into an editable basket and hands over to the basket screen.
            case "post_edit_order_tag": {
                hideLoading();
                hideLoading();
                // This local shadows the basketId field, so the field used by the favorite request
                // keeps its old value.
                String basketId = "";
                try {
                    JSONObject jobj = new JSONObject(response.toString());
                    basketId = jobj.optString("id");
                    // Writes the new id to BASKET_ID, where getBasketId reads it, replacing the
                    // blank set in onCreate.
                    saveBasketId(basketId);

                    // StoreId is restored from the restaurant's id for the basket flow; it is
                    // skipped when there is no restaurant.
                    Restaurant restaurantObject = getRestaurantObject();
                    if (restaurantObject != null) {
                        preferencesManager.setStringValue("StoreId", restaurantObject.getId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The basket screen opens even if JSON parsing failed, in which case no basket id
                // was saved.
                Intent intent = new Intent(this, BasketActivity.class);
                intent.putExtra("DoesShowHomeScreenArg", true);
                startActivity(intent);
                // Finishing removes this screen, so back from the basket does not return to it.
                finish();
                break;
            }
        }
        // This runs after every tag, including unknown ones, and dismisses a ProgressDialog left
        // open.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Clears the favorite name each time the screen returns to the foreground, so a stale name is
     * not resent.
     */
    @Override
    protected void onResume() {
        nameOfFavEditText.setText(null);
        super.onResume();
    }

    /**
     * Needs the network; it shows loading and then posts the cancel with order.getId(), and the
     * result returns to onResponse or onError by tag.
     */
    public void postCancelOrderRequest() {
        if (Utils.isNetworkAvailable(this)) {
            showLoading();
            apiService.postCancelItemRequest(ApiBase.APP_API_KEY, order.getId());
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * Same flow as cancel but for editing; the success case rebuilds a basket and leaves this
     * screen.
     */
    public void postEditOrderRequest() {
        if (Utils.isNetworkAvailable(this)) {
            showLoading();
            apiService.postEditItemRequest(ApiBase.APP_API_KEY, order.getId());
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * Uses the same condition as hideLoading, so whichever indicator is shown here is the one
     * hidden later.
     */
    final void showLoading() {
        // The animated dialog path shows the dialog built in onCreate; if it is null, nothing is
        // shown.
        if (gifAvailable && isDesign1Enabled) {
            if (validSelectionDialog != null) {
                validSelectionDialog.show();
            }
        } else {
            // Replaces progressDialog with what Utils returns; the dialog cannot be cancelled by
            // back or an outside touch, so only hideLoading or onResponse closes it.
            progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    private void hideLoading() {
        // The dialog is dismissed only if it is showing, so extra calls, such as two in a row in
        // the edit response, do nothing.
        if (isDesign1Enabled && gifAvailable) {
            if (validSelectionDialog != null) {
                if (validSelectionDialog.isShowing()) {
                    validSelectionDialog.dismiss();
                }
            }
        } else {
            // progressDialog is set to null only when a showing dialog is dismissed; a hidden one
            // stays referenced.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    /**
     * Returns the stored basket id, which is blank after onCreate until an edit response saves a
     * new one.
     */
    public String getBasketId() {
        return preferencesManager.getStringValue(BASKET_ID);
    }

    /**
     * Takes a "yyyyMMdd HH:mm" string and writes "MMM dd @ hh:mm a" into the ready-at row; empty
     * input is ignored.
     */
    public void setLaterTimeFormat(String laterTimeDataValue){
        if(!TextUtils.isEmpty(laterTimeDataValue)) {
            String ReadyTime = laterTimeDataValue;
            // The formats match the ready time pattern in populateOrderDetails, so both paths
            // render ready-at the same way.
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd HH:mm");
            Date readydate = null;
            SimpleDateFormat readyDate = new SimpleDateFormat("MMM dd");
            String date = "";
            SimpleDateFormat readyTime = new SimpleDateFormat("hh:mm a");
            String time = "";
            try {
                readydate = formatter1.parse(ReadyTime);
                date = readyDate.format(readydate);
                time = readyTime.format(readydate);

                readyAtValueTextView.setText(date + " @ " + time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts "MM/dd/yyyy hh:mm a" into "yyyyMMdd HH:mm" for setLaterTimeFormat; for example, a
     * value ending in "06:45 PM" comes out ending in "18:45".
     */
    public String setLaterTimeFormatOD(String readyTime){
        String convertReadyTime="";
        SimpleDateFormat inputTimeFormat= new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
        try {
            Date date= inputTimeFormat.parse(readyTime);
            convertReadyTime= outputTimeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Returns null rather than an empty string on failure, so callers must check for both.
            convertReadyTime = null;
        }
        return convertReadyTime;
    }

    /**
     * Stores the id under BASKET_ID in preferencesManager, the key that getBasketId reads back.
     */
    public void saveBasketId(String basketIdArg) {
        preferencesManager.setStringValue(BASKET_ID, basketIdArg);
    }
}
