/*
 * Drives the checkout screen where a customer chooses how to pay for a basket: it shows the
 * payable total, any coupon discount and gift-card amount, the balance left to pay, and a
 * two-column grid of payment options. onCreate sizes the views from the screen dimensions and
 * reads the basket, store and totals from the launching intent; onResume then either reloads the
 * basket from the server or rebuilds the view directly through updateBasketView. Billing schemes
 * fetched through ApiService come back in onResponse or onError by tag and become
 * PaymentOptionInfo tiles, unless open dining is enabled, in which case cash is the only tile. A
 * tapped tile or the continue button turns basket, remainingBalance, giftCardDetails and amounts
 * saved through Utils into JSON payment details and extras for the next screen.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.PaymentOptionGridAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.BillingSchemesJSON;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.listeners.RecyclerTouchListener;
import com.jalvivio.client.android.app.orderahead.api.model.BillingAccounts;
import com.jalvivio.client.android.app.orderahead.api.model.BillingSchemes;
import com.jalvivio.client.android.app.orderahead.api.model.Coupon;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.Tax;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.GridSpacingItemDecoration;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionActivity extends BaseActivity
        implements View.OnClickListener,
        NetworkListener {
    /**
     * Intent extra key under which the third start overload puts the balance payable string.
     */
    public static final String GIFT_BALANCE_ARG = "GiftBalance";
    /**
     * Extra key for the payable total; every start overload writes it, onCreate reads it into
     * payableTotal, and the same key carries it on to CardDetailsActivity, PhoneNumberActivity and
     * ContactInfoActivity.
     */
    public static final String PAYABLE_TOTAL = "payableTotal";
    /**
     * The key text differs from the constant name: values stored under SUB_TOTAL go to
     * "balancePayable"; the first start overload puts basket.getTotal() there and the second the
     * caller's subtotal.
     */
    public static final String SUB_TOTAL = "balancePayable";
    public static final String TOTAL = "total";
    /**
     * Extra key for the coupon discount string written by the first two start overloads.
     */
    public static final String COUPON_DISCOUNT = "couponDiscountt";
    public static final String IS_MAY_WE_SUGGEST_ARG = "isMayWeSuggest";
    /**
     * Extra key read in onCreate as the initial hasDiscount; it reads as false when absent, as
     * with the third start overload.
     */
    public static final String SHOW_COUPON_LAYOUT_ARG = "showCouponLayout";
    public static final String STORE_ARG = "Store";
    public static final String BASKET_ARG = "basket";
    /**
     * The four option types are compared case-insensitively with the server's billing scheme types
     * when tiles are built, then matched exactly in the tile click switch, since each
     * PaymentOptionInfo stores the constant itself.
     */
    public static final String CREDIT_CARD = "creditcard";
    public static final String GIFT_CARD = "giftcard";
    public static final String COUPON = "coupon";
    public static final String PAY_IN_STORE = "payinstore";
    public static final String CARD_ID = "CardId";
    /**
     * Static, so the value read from the is_open_dining_enabled resource in onCreate is shared by
     * every instance of this screen until the next onCreate overwrites it.
     */
    public static boolean isODEnabled = false;
    /**
     * Extra key for the gift card suffix; onCreate reads it and each onward screen started here
     * receives it under the same key.
     */
    public static final String GIFT_CARD_SUFFIX_VALUE = "giftCardSuffixValue";
    /**
     * updateTotals compares the displayed payable and balance labels with this text, ignoring
     * case, to decide whether anything is left to pay.
     */
    public static final String EMPTY_VALUE = ": $ 0.00";
    /**
     * Current basket; it starts from the intent and is replaced by the parsed server basket after
     * a basket reload, a coupon apply or a coupon delete.
     */
    CreateBasket basket;
    boolean gifAvailable;
    Dialog validSelectionDialog;
    /**
     * Together with gifAvailable, selects which progress indicator showProgress and hideProgress
     * use.
     */
    boolean design1Enabled;
    private Button continueButton;
    /**
     * Basket total minus the gift amount applied, set by updateGiftBalanceView; it stays 0 until a
     * positive gift balance is applied. For a 25.00 total and a 10.00 gift amount it becomes 15.0.
     */
    double remainingBalance = 0;
    /**
     * The empty default is replaced in onCreate by the intent extra, which is null when the
     * launching start overload didn't set it.
     */
    String giftCardSuffix = "";

    private List<BillingAccounts> billingAccounts = new ArrayList<>();
    /**
     * Holds the stored gift card id read by isGiftCardId.
     */
    private com.jalvivio.client.android.app.orderahead.helper.PreferencesManager cardPreferences;
    /**
     * False unless the restaurant reports coupon support; when true a coupon tile is appended
     * after the server's schemes.
     */
    private boolean supportsCoupons;
    /**
     * When true, signed-in customers on the cash and gift paths go through PhoneNumberActivity
     * before placing an order.
     */
    boolean requiresPhoneNumber;
    LinearLayout payableTotalLayout;

    private Restaurant restaurant;
    RelativeLayout slideMenuLayout;
    boolean signedIn;
    ImageView slideMenuImageView;
    TextView slideMenuTitleTextView;
    ImageView slideMenuHomeImageView;
    public FrameLayout couponAlertLayout;
    public RelativeLayout couponAlertRelativeLayout;
    public TextView couponAlertTitleTextView;
    public EditText couponAlertEditText;
    public RelativeLayout couponAlertButtonLayout;
    public TextView couponAlertApplyTextView;
    public TextView couponAlertCancelTextView;
    public FrameLayout deleteCouponAlertLayout;
    public RelativeLayout deleteCouponAlertRelativeLayout;
    public LinearLayout deleteCouponAlertTitleLayout;
    public TextView deleteCouponAlertTitleTextView;
    public ImageView deleteCouponAlertCancelImageView;
    public LinearLayout deleteCouponAlertDeleteLayout;
    public TextView deleteCouponAlertDeleteTextView;
    public ImageView deleteCouponAlertDeleteImageView;
    /**
     * Created lazily by showProgress and set back to null by hideProgress, so the next
     * showProgress builds a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Passed to the adapter in onCreate and afterwards only cleared and refilled in place, each
     * refill followed by notifyDataSetChanged so the grid redraws.
     */
    private List<PaymentOptionInfo> paymentOptions;
    private GridLayoutManager layoutManager;
    /**
     * Last successful billing schemes response; getPayInStoreSchemeId parses it again to find the
     * cash scheme id and falls back to 1 while it is null.
     */
    private JSONObject billingSchemesJson;
    /**
     * Taken from the intent and passed on to the card checkout and the gift-only checkouts.
     */
    String payableTotal;
    Store store;
    /**
     * Null until a discount is parsed in updateBasketView or the coupon tile is tapped, which sets
     * it to 0 before comparing.
     */
    @Nullable
    Double couponDiscount;
    /**
     * Only overwritten when the basket total is present and not the text "null", so a missing
     * total keeps the previous value.
     */
    private String basketTotal;
    private String totalArg;
    /**
     * Set only when a nonzero discount is found and not cleared in updateBasketView, so it keeps
     * the last discount across updates.
     */
    private String couponDiscountText;
    /**
     * A non-null value switches the cash tile and the continue button to multi-payment details;
     * updateBasketView sets it to null when no gift card amount is selected.
     */
    String giftCardDetails;
    /**
     * Starts from the intent and is recomputed from the basket's discounts in updateBasketView; it
     * chooses how the cash amount beside a gift card is computed.
     */
    boolean hasDiscount;
    /**
     * Selected gift card amount read from Utils in updateBasketView, or 0 when none is selected.
     */
    double giftBalance;
    /**
     * Id of the gift card billing scheme from the last schemes response, 0 before one arrives;
     * passed to GiftCardActivity.
     */
    long giftCardSchemeId;
    LinearLayout balancePayableLayout;
    LinearLayout giftValueLayout;
    LinearLayout couponValueLayout;
    LinearLayout selectPaymentLayout;
    TextView payableTotalTextView;
    TextView valuePayableTotalTextView;
    TextView giftValueTextView;
    TextView couponTextView;
    TextView valueGiftTotalTextView;
    TextView valueCouponTotalTextView;
    TextView balancePayableTextView;
    TextView valueBalancePayableTextView;
    TextView selectPaymentTypeTextView;
    RecyclerView paymentOptionRecyclerView;
    /**
     * Base for every proportional size and margin set in onCreate and updateBasketView.
     */
    int screenWidth;
    int screenHeight;
    com.jalvivio.client.android.app.orderahead.helper.PreferencesManager basketPreferences;
    PaymentOptionGridAdapter paymentOptionAdapter;
    ApiService apiService;
    boolean couponAlertRequested = false;
    /**
     * Read from preferences in onResume and updateBasketView and used for every basket, billing
     * scheme and coupon request; empty until then.
     */
    String basketId = "";

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_option);
        // Created before the adapter, which receives this list a few steps later.
        paymentOptions = new ArrayList<>();
        // Set up the preferences
        cardPreferences = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);
        // cardPreferences serves the stored card id and this instance the basket id; both are
        // separate PreferencesManager objects on this activity.
        basketPreferences = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);

        screenWidth = getWidth();
        screenHeight = getHeight();
        // This activity is passed as the NetworkListener, so every request made here answers
        // through onResponse or onError with its tag.
        apiService = new ApiService(this, this, this.getClass().getSimpleName());

        // Computed once per onCreate and false when sPxAPI is null; it picks between the
        // contact-info, phone-number and place-order screens in each checkout branch.
        signedIn = (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn());

        payableTotalLayout = (LinearLayout) findViewById(R.id.payableTotalLayout);
        couponValueLayout = (LinearLayout) findViewById(R.id.couponValueLayout);
        giftValueLayout = (LinearLayout) findViewById(R.id.giftValueLayout);
        balancePayableLayout = (LinearLayout) findViewById(R.id.balancePayableLayout);
        selectPaymentLayout = (LinearLayout) findViewById(R.id.selectPaymentLayout);
        payableTotalTextView = (TextView) findViewById(R.id.payableTotalTextView);
        valuePayableTotalTextView = (TextView) findViewById(R.id.valuePayableTotalTextView);
        couponTextView = (TextView) findViewById(R.id.couponTextView);
        giftValueTextView = (TextView) findViewById(R.id.giftValueTextView);
        valueCouponTotalTextView = (TextView) findViewById(R.id.valueCouponTotalTextView);
        valueGiftTotalTextView = (TextView) findViewById(R.id.valueGiftTotalTextView);
        balancePayableTextView = (TextView) findViewById(R.id.balancePayableTextView);
        valueBalancePayableTextView = (TextView) findViewById(R.id.valueBalancePayableTextView);
        selectPaymentTypeTextView = (TextView) findViewById(R.id.selectPaymentTypeTextView);
        paymentOptionRecyclerView = (RecyclerView) findViewById(R.id.paymentOptionRecyclerView);

        // slide menu views
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);

        // coupon code alert dialog
        couponAlertLayout = (FrameLayout) findViewById(R.id.couponAlertLayout);
        couponAlertRelativeLayout = (RelativeLayout) findViewById(R.id.couponAlertRelativeLayout);
        couponAlertTitleTextView = (TextView) findViewById(R.id.couponAlertTitleTextView);
        couponAlertEditText = (EditText) findViewById(R.id.couponAlertEditText);
        couponAlertButtonLayout = (RelativeLayout) findViewById(R.id.couponAlertButtonLayout);
        couponAlertApplyTextView = (TextView) findViewById(R.id.couponAlertApplyTextView);
        couponAlertCancelTextView = (TextView) findViewById(R.id.couponAlertCancelTextView);

        // delete coupon code alert dialog
        deleteCouponAlertLayout = (FrameLayout) findViewById(R.id.deleteCouponAlertLayout);
        deleteCouponAlertRelativeLayout = (RelativeLayout) findViewById(R.id.deleteCouponAlertRelativeLayout);
        deleteCouponAlertTitleLayout = (LinearLayout) findViewById(R.id.deleteCouponAlertTitleLayout);
        deleteCouponAlertTitleTextView = (TextView) findViewById(R.id.deleteCouponAlertTitleTextView);
        deleteCouponAlertCancelImageView = (ImageView) findViewById(R.id.deleteCouponAlertCancelImageView);
        deleteCouponAlertDeleteLayout = (LinearLayout) findViewById(R.id.deleteCouponAlertDeleteLayout);
        deleteCouponAlertDeleteTextView = (TextView) findViewById(R.id.deleteCouponAlertDeleteTextView);
        deleteCouponAlertDeleteImageView = (ImageView) findViewById(R.id.deleteCouponAlertDeleteImageView);
        continueButton = (Button) findViewById(R.id.continueButton);
        // set title
        slideMenuTitleTextView.setText(getString(R.string.payment_option_title_text));

        // set slide value and home menu view
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        // When no restaurant is available, supportsCoupons and requiresPhoneNumber keep their
        // false defaults.
        restaurant = getRestaurantObject();
        if (restaurant != null) {
            // A null Boolean counts as false.
            supportsCoupons = restaurant.getSupportsCoupons() != null && restaurant.getSupportsCoupons();
            requiresPhoneNumber = restaurant.getRequiresPhoneNumber() != null && restaurant.getRequiresPhoneNumber();
        }
        gifAvailable = AppUtil.isGifAvaialble(PaymentOptionActivity.this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Built up front; hideProgress nulls it after dismissing and showProgress rebuilds it when
        // needed.
        validSelectionDialog = AppUtil.showValidSelectionDialog(PaymentOptionActivity.this);

        isODEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);
        // Set layout properties
        int slideMenuHeight = (int) (screenHeight * 0.0899);
        // Sizes are screen fractions truncated to int: on a 1080 by 1920 px screen slideMenuHeight
        // above is (int)(1920 × 0.0899) = 172 and this margin is (int)(1080 × 0.0370) = 39.
        int slideMenuImageViewMargins = (int) (screenWidth * 0.0370);
        int slideMenuImageViewTopBottomMargins = (int) (screenHeight * 0.0224);
        int paymentOptionRecyclerViewMargin = (int) (screenWidth * 0.0247);
        int slideMenuHomeImageViewWidth = (int) (screenWidth * 0.0741);
        int couponAlertRelativeLayoutMargin = (int) (screenWidth * 0.0988);
        int couponAlertRelativeLayoutPadding = (int) (screenWidth * 0.0370);
        int couponAlertTitleTextViewMargin = (int) (screenHeight * 0.0149);
        int couponAlertEditTextMargin = (int) (screenHeight * 0.0149);
        int couponAlertEditTextPadding = (int) (screenWidth * 0.0247);

        int couponAlertApplyTextViewWidth = (int) (screenWidth * 0.1481);
        int couponAlertApplyTextViewTopPadding = (int) (screenHeight * 0.0149);
        int couponAlertApplyTextViewBottomPadding = (int) (screenHeight * 0.0224);
        int couponAlertApplyTextViewPadding = (int) (screenHeight * 0.0109);
        int couponAlertApplyTextViewRightAndCouponAlertCancelRightPadding = (int) (screenWidth * 0.1605);
        int deleteCouponAlertTitleLayoutMargin = (int) (screenHeight * 0.0224);
        int deleteCouponAlertCancelImageViewWidth = (int) (screenWidth * 0.0617);
        int deleteCouponAlertDeleteLayoutMargin = (int) (screenHeight * 0.0224);

        // set slide menu text view value and image view
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        // slide menu image view margin and width and height
        LinearLayout.LayoutParams slideMenuHomeImageLayoutParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageLayoutParams.setMargins(slideMenuImageViewMargins, 0, slideMenuImageViewMargins, 0);
        slideMenuHomeImageLayoutParams.width = slideMenuHomeImageViewWidth;
        // Width and height share one value, so the home icon is square.
        slideMenuHomeImageLayoutParams.height = slideMenuHomeImageViewWidth;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageLayoutParams);

        // payment option recyclerview margin
        RelativeLayout.LayoutParams paymentOptionRecyclerViewLayoutParams = (RelativeLayout.LayoutParams) paymentOptionRecyclerView.getLayoutParams();
        paymentOptionRecyclerViewLayoutParams.setMargins(paymentOptionRecyclerViewMargin, slideMenuImageViewTopBottomMargins, paymentOptionRecyclerViewMargin, slideMenuImageViewTopBottomMargins);
        paymentOptionRecyclerView.setLayoutParams(paymentOptionRecyclerViewLayoutParams);

        // set payable total layout margin
        RelativeLayout.LayoutParams payableTotalLayoutParams = (RelativeLayout.LayoutParams) payableTotalLayout.getLayoutParams();
        // With a 39 px base margin the total row gets 78 px left and top, while the coupon, gift
        // and balance rows below get 78 px left and 39 / 2 = 19 px top through integer division.
        payableTotalLayoutParams.setMargins((slideMenuImageViewMargins * 2), (slideMenuImageViewMargins * 2), 0, 0);
        payableTotalLayout.setLayoutParams(payableTotalLayoutParams);

        // set coupon amount value and title layout margin
        RelativeLayout.LayoutParams couponValueLayoutParams = (RelativeLayout.LayoutParams) couponValueLayout.getLayoutParams();
        couponValueLayoutParams.setMargins((slideMenuImageViewMargins * 2), (slideMenuImageViewMargins / 2), 0, 0);
        couponValueLayout.setLayoutParams(couponValueLayoutParams);

        // set gift amount value and layout margin
        RelativeLayout.LayoutParams giftValueLayoutParams = (RelativeLayout.LayoutParams) giftValueLayout.getLayoutParams();
        giftValueLayoutParams.setMargins((slideMenuImageViewMargins * 2), (slideMenuImageViewMargins / 2), 0, 0);
        giftValueLayout.setLayoutParams(giftValueLayoutParams);

        // balance payable layout margin
        RelativeLayout.LayoutParams balancePayableLayoutParams = (RelativeLayout.LayoutParams) balancePayableLayout.getLayoutParams();
        balancePayableLayoutParams.setMargins((slideMenuImageViewMargins * 2), (slideMenuImageViewMargins / 2), 0, slideMenuImageViewMargins);
        balancePayableLayout.setLayoutParams(balancePayableLayoutParams);

        // select payment text view value layout margin
        RelativeLayout.LayoutParams selectPaymentLayoutParams = (RelativeLayout.LayoutParams) selectPaymentLayout.getLayoutParams();
        selectPaymentLayoutParams.setMargins((slideMenuImageViewMargins * 2), slideMenuImageViewMargins, 0, (slideMenuImageViewMargins * 2));
        selectPaymentLayout.setLayoutParams(selectPaymentLayoutParams);

        // coupon alert margin and paddings
        FrameLayout.LayoutParams couponAlertRelativeLayoutParams = (FrameLayout.LayoutParams) couponAlertRelativeLayout.getLayoutParams();
        couponAlertRelativeLayoutParams.setMargins(couponAlertRelativeLayoutMargin, 0, couponAlertRelativeLayoutMargin, 0);
        couponAlertRelativeLayout.setLayoutParams(couponAlertRelativeLayoutParams);

        // Horizontal padding is double the computed value and vertical padding is cleared.
        couponAlertRelativeLayout.setPadding(couponAlertRelativeLayoutPadding * 2, 0, couponAlertRelativeLayoutPadding * 2, 0);

        // As with every LayoutParams cast here, the type must match the view's parent in
        // activity_payment_option, or a ClassCastException is thrown at this point.
        RelativeLayout.LayoutParams couponAlertTitleLayoutParams = (RelativeLayout.LayoutParams) couponAlertTitleTextView.getLayoutParams();
        couponAlertTitleLayoutParams.setMargins(0, (couponAlertTitleTextViewMargin * 2), 0, 0);
        couponAlertTitleTextView.setLayoutParams(couponAlertTitleLayoutParams);

        RelativeLayout.LayoutParams couponAlertEditTextLayoutParams = (RelativeLayout.LayoutParams) couponAlertEditText.getLayoutParams();
        couponAlertEditTextLayoutParams.setMargins(0, (couponAlertEditTextMargin * 2), 0, (couponAlertEditTextMargin * 2));
        couponAlertEditText.setLayoutParams(couponAlertEditTextLayoutParams);
        // The 10 px bottom padding is fixed rather than scaled to the screen.
        couponAlertEditText.setPadding(0, 0, couponAlertEditTextPadding, 10);

        RelativeLayout.LayoutParams couponAlertApplyTextViewLayoutParams = (RelativeLayout.LayoutParams) couponAlertApplyTextView.getLayoutParams();
        // Apply gets this value as a left margin and cancel the same value as a right margin, with
        // equal widths, so the two buttons mirror each other.
        couponAlertApplyTextViewLayoutParams.setMargins(couponAlertApplyTextViewRightAndCouponAlertCancelRightPadding, couponAlertApplyTextViewTopPadding, 0, couponAlertApplyTextViewBottomPadding);
        couponAlertApplyTextViewLayoutParams.width = couponAlertApplyTextViewWidth;
        couponAlertApplyTextView.setLayoutParams(couponAlertApplyTextViewLayoutParams);
        couponAlertApplyTextView.setPadding(0, couponAlertApplyTextViewPadding, 0, couponAlertApplyTextViewPadding);

        RelativeLayout.LayoutParams couponAlertCancelTextViewLayoutParams = (RelativeLayout.LayoutParams) couponAlertCancelTextView.getLayoutParams();
        couponAlertCancelTextViewLayoutParams.setMargins(0, couponAlertApplyTextViewTopPadding, couponAlertApplyTextViewRightAndCouponAlertCancelRightPadding, couponAlertApplyTextViewBottomPadding);
        couponAlertCancelTextViewLayoutParams.width = couponAlertApplyTextViewWidth;
        couponAlertCancelTextView.setLayoutParams(couponAlertCancelTextViewLayoutParams);
        couponAlertCancelTextView.setPadding(0, couponAlertApplyTextViewPadding, 0, couponAlertApplyTextViewPadding);

        // delete coupon alert layouts margin and paddings
        FrameLayout.LayoutParams deleteCouponAlertRelativeLayoutParams = (FrameLayout.LayoutParams) deleteCouponAlertRelativeLayout.getLayoutParams();
        deleteCouponAlertRelativeLayoutParams.setMargins(couponAlertRelativeLayoutMargin, 0, couponAlertRelativeLayoutMargin, 0);
        deleteCouponAlertRelativeLayout.setLayoutParams(deleteCouponAlertRelativeLayoutParams);
        // The bottom padding reuses the scaled top and bottom margin of the slide menu image.
        deleteCouponAlertRelativeLayout.setPadding(0, 0, 0, slideMenuImageViewTopBottomMargins);

        RelativeLayout.LayoutParams deleteCouponAlertTitleLayoutLayoutParams = (RelativeLayout.LayoutParams) deleteCouponAlertTitleLayout.getLayoutParams();
        deleteCouponAlertTitleLayoutLayoutParams.setMargins((couponAlertEditTextPadding * 2), deleteCouponAlertTitleLayoutMargin, couponAlertEditTextPadding, (deleteCouponAlertTitleLayoutMargin / 2));
        deleteCouponAlertTitleLayout.setLayoutParams(deleteCouponAlertTitleLayoutLayoutParams);

        LinearLayout.LayoutParams deleteCouponAlertCancelImageViewLayoutParams = (LinearLayout.LayoutParams) deleteCouponAlertCancelImageView.getLayoutParams();
        deleteCouponAlertCancelImageViewLayoutParams.width = deleteCouponAlertCancelImageViewWidth;
        deleteCouponAlertCancelImageViewLayoutParams.height = deleteCouponAlertCancelImageViewWidth;
        deleteCouponAlertCancelImageView.setLayoutParams(deleteCouponAlertCancelImageViewLayoutParams);

        RelativeLayout.LayoutParams deleteCouponAlertDeleteLayoutParams = (RelativeLayout.LayoutParams) deleteCouponAlertDeleteLayout.getLayoutParams();
        deleteCouponAlertDeleteLayoutParams.setMargins((couponAlertEditTextPadding * 2), deleteCouponAlertDeleteLayoutMargin, couponAlertEditTextPadding, (deleteCouponAlertDeleteLayoutMargin / 2));
        deleteCouponAlertDeleteLayout.setLayoutParams(deleteCouponAlertDeleteLayoutParams);

        LinearLayout.LayoutParams deleteCouponAlertDeleteImageViewLayoutParams = (LinearLayout.LayoutParams) deleteCouponAlertDeleteImageView.getLayoutParams();
        deleteCouponAlertDeleteImageViewLayoutParams.width = deleteCouponAlertCancelImageViewWidth;
        deleteCouponAlertDeleteImageViewLayoutParams.height = deleteCouponAlertCancelImageViewWidth;
        deleteCouponAlertDeleteImageView.setLayoutParams(deleteCouponAlertDeleteImageViewLayoutParams);

        // payment option continue button height
        RelativeLayout.LayoutParams continueButtonLayoutButtonParams = (RelativeLayout.LayoutParams) continueButton.getLayoutParams();
        // On a 1920 px tall screen the button is (int)(1920 × 0.0821) = 157 px high.
        continueButtonLayoutButtonParams.height = (int) (screenHeight * 0.0821);
        continueButton.setLayoutParams(continueButtonLayoutButtonParams);

        // set payment option intent values
        Intent intent = getIntent();
        // Which extras are present depends on the start overload used; absent strings read as null
        // and absent booleans as false.
        if (intent != null) {
            payableTotal = intent.getStringExtra(PAYABLE_TOTAL);
            // The payable total is saved through Utils as soon as it is read, before any view
            // update.
            Utils.savePayableValue(payableTotal);
            totalArg = intent.getStringExtra(TOTAL);
            hasDiscount = intent.getBooleanExtra(SHOW_COUPON_LAYOUT_ARG, false);
            // Store and basket arrive as Serializable extras; a missing basket leaves basket null,
            // and onResume then skips updateBasketView unless a refresh is pending.
            store = (Store) intent.getSerializableExtra(STORE_ARG);

            intent.getStringExtra(GIFT_BALANCE_ARG);
            giftCardDetails = intent.getStringExtra("giftCardDetails");
            basket = (CreateBasket) intent.getSerializableExtra(BASKET_ARG);
            // get gift card suffix from the intent
            giftCardSuffix = intent.getStringExtra(GIFT_CARD_SUFFIX_VALUE);
        }

        // adding grid item decoration
        paymentOptionRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 30, false));
        paymentOptionAdapter = new PaymentOptionGridAdapter(this, screenWidth, screenHeight, paymentOptions);
        paymentOptionRecyclerView.setAdapter(paymentOptionAdapter);
        paymentOptionRecyclerView.setNestedScrollingEnabled(false);
        // Span count 2 matches the column count given to GridSpacingItemDecoration above.
        layoutManager = new GridLayoutManager(this, 2);
        paymentOptionRecyclerView.setLayoutManager(layoutManager);
        // Taps are routed by the tapped view's tag; views whose tag is not a PaymentOptionInfo are
        // ignored.
        paymentOptionRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(PaymentOptionActivity.this,
                paymentOptionRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                if (view.getTag() instanceof PaymentOptionInfo) {
                    PaymentOptionInfo paymentOptionInfo = (PaymentOptionInfo) view.getTag();
                    // The switch uses the stored option type, so only the four type constants lead
                    // anywhere.
                    switch (paymentOptionInfo.getOptionType()) {
                        case CREDIT_CARD:

                            // Without a shown balance payable, the basket total is the balance to pay by card
                            if (!valueBalancePayableTextView.isShown()) {
                                Utils.saveBalancePayable(String.valueOf(basket.getTotal()));
                            }
                            // Card payments continue in CardDetailsActivity with the tapped tile's
                            // scheme id.
                            Intent i = new Intent(PaymentOptionActivity.this, CardDetailsActivity.class);
                            i.putExtra(STORE_ARG, store);

                            // Check for Gift card
                            if (giftCardDetails != null) {
                                // With gift card details the card pays only the remainder: a 25.00
                                // total with a 10.00 gift amount sends "15.0", the String.valueOf
                                // form of remainingBalance, as both balanceAmount and the payable
                                // total.
                                i.putExtra("multiplePaymentDetails", giftCardDetails);
                                i.putExtra("balanceAmount", String.valueOf(remainingBalance));
                            }

                            i.putExtra(PAYABLE_TOTAL, giftCardDetails != null ? String.valueOf(remainingBalance) : "" + payableTotal);
                            // The scheme id comes from the server billing scheme behind the tapped
                            // tile.
                            i.putExtra("Billing Scheme Id", paymentOptionInfo.getId());
                            i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                            startActivity(i);

                            break;

                        case COUPON:
                            // Coupons and rewards are exclusive: a basket with any applied reward
                            // gets a toast and no coupon dialog.
                            if (basket.getAppliedRewards() != null && !basket.getAppliedRewards().isEmpty()) {
                                Toast.makeText(PaymentOptionActivity.this, "You can apply either Coupon or Reward", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Null becomes 0 so the comparison below doesn't unbox null.
                            if (couponDiscount == null) {
                                couponDiscount = (double) 0;
                            }
                            // An applied coupon, known either by a positive discount or by the
                            // visible coupon row, opens the delete dialog; otherwise the entry
                            // dialog opens.
                            if (couponDiscount > 0 || valueCouponTotalTextView.isShown()) {
                                deleteCouponAlertLayout.setVisibility(View.VISIBLE);
                            } else {
                                couponAlertLayout.setVisibility(View.VISIBLE);
                            }

                            break;

                        case GIFT_CARD:
                            // Gift cards continue in GiftCardActivity with the gift scheme id
                            // remembered from the schemes response, 0 if none arrived.
                            GiftCardActivity.start(PaymentOptionActivity.this, String.valueOf(giftCardSchemeId), store, basket);

                            break;

                        case PAY_IN_STORE:
                            // Without a shown balance payable, the basket total is the balance to pay with cash
                            try {
                                if (!valueBalancePayableTextView.isShown()) {
                                    Utils.saveBalancePayable(String.valueOf(basket.getTotal()));
                                }
                                // With gift card details, cash covers the part beside the gift
                                // card. For a 25.00 total and remainingBalance 15.0 the amount is
                                // "10.0" when hasDiscount is true and "15.0" otherwise.
                                if (giftCardDetails != null) {
                                    JSONObject giftCardObject = new JSONObject();
                                    JSONArray multipleJsonArray = new JSONArray();
                                    giftCardObject.put("billingmethod", "cash");
                                    // getPayInStoreSchemeId parses the stored schemes again and
                                    // falls back to 1.
                                    giftCardObject.put("billingschemeid", getPayInStoreSchemeId());
                                    if (hasDiscount) {
                                        giftCardObject.put("amount", String.valueOf((basket != null) ? Double.parseDouble(basket.getTotal()) - remainingBalance : Utils.getBalancePayable()));
                                    } else {
                                        giftCardObject.put("amount", String.valueOf(remainingBalance));
                                    }
                                    multipleJsonArray.put(giftCardObject);
                                    // Signed-in customers needing a phone number go to
                                    // PhoneNumberActivity, guests to ContactInfoActivity, and
                                    // other signed-in customers straight to PlaceOrderActivity.
                                    if (requiresPhoneNumber && signedIn) {
                                        i = new Intent(PaymentOptionActivity.this, PhoneNumberActivity.class);
                                        i.putExtra(STORE_ARG, store);
                                        i.putExtra("ScreenType", "Cash");
                                        i.putExtra("multiplePaymentDetails", giftCardDetails);
                                        // The gift details and the cash array travel as two
                                        // separate extras.
                                        i.putExtra("multiplePaymentDetails2", multipleJsonArray.toString());
                                        i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                                        startActivity(i);
                                    } else if (!signedIn) {
                                        i = new Intent(PaymentOptionActivity.this, ContactInfoActivity.class);
                                        i.putExtra(STORE_ARG, store);
                                        i.putExtra("ScreenType", "Cash");
                                        i.putExtra("multiplePaymentDetails", giftCardDetails);
                                        i.putExtra("multiplePaymentDetails2", multipleJsonArray.toString());
                                        i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                                        startActivity(i);
                                    } else {
                                        PlaceOrderActivity.startFromMultiplePaymentOptionScreen(PaymentOptionActivity.this, store, giftCardDetails, multipleJsonArray.toString(), giftCardSuffix);
                                    }

                                } else {
                                    // Without gift card details one cash entry pays the whole
                                    // basket total, as an array with a single object holding
                                    // billingmethod "cash", the scheme id and the amount.
                                    JSONObject object1 = new JSONObject();

                                    JSONArray array1 = new JSONArray();

                                    object1.put("billingmethod", "cash");
                                    object1.put("billingschemeid", getPayInStoreSchemeId());
                                    object1.put("amount", "" + basket.getTotal());
                                    array1.put(object1);

                                    new StringBuilder(" showPlaceOrderScreen: ").append(requiresPhoneNumber);
                                    // The order of checks matters: with open dining enabled, every
                                    // customer not matched by the first check, guests included,
                                    // goes to PhoneNumberActivity before the signedIn check is
                                    // reached.
                                    if (requiresPhoneNumber && signedIn) {
                                        i = new Intent(PaymentOptionActivity.this, PhoneNumberActivity.class);
                                        i.putExtra(STORE_ARG, store);
                                        i.putExtra("ScreenType", "Cash");
                                        i.putExtra("SinglePaymentDetails", array1.toString());
                                        i.putExtra("isOnlyCash", true);
                                        i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                                        startActivity(i);
                                    } else if (isODEnabled) {
                                        i = new Intent(PaymentOptionActivity.this, PhoneNumberActivity.class);
                                        i.putExtra(STORE_ARG, store);
                                        i.putExtra("ScreenType", "Cash");
                                        i.putExtra("SinglePaymentDetails", array1.toString());
                                        i.putExtra("isOnlyCash", true);
                                        i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                                        startActivity(i);
                                    } else if (!signedIn) {
                                        i = new Intent(PaymentOptionActivity.this, ContactInfoActivity.class);
                                        i.putExtra(STORE_ARG, store);
                                        i.putExtra("ScreenType", "Cash");
                                        i.putExtra("SinglePaymentDetails", array1.toString());
                                        i.putExtra("isOnlyCash", true);
                                        i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                                        startActivity(i);
                                    } else {
                                        PlaceOrderActivity.startFromSinglePaymentOptionScreen(PaymentOptionActivity.this, store, array1.toString(), giftCardSuffix);
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON error while building the payment entries is logged and no
                                // screen is started.
                                e.printStackTrace();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }


            // Long presses on tiles do nothing.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // These five views share onClick, which tells them apart by id.
        slideMenuHomeImageView.setOnClickListener(this);
        couponAlertCancelTextView.setOnClickListener(this);
        couponAlertApplyTextView.setOnClickListener(this);
        deleteCouponAlertCancelImageView.setOnClickListener(this);
        deleteCouponAlertDeleteImageView.setOnClickListener(this);

        // Set letter spacing
        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            // Stretches the title glyphs horizontally by 20%.
            slideMenuTitleTextView.setTextScaleX(1.2f);
        }

        // set font type
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, couponAlertApplyTextView, couponAlertCancelTextView, deleteCouponAlertTitleTextView, couponAlertTitleTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, payableTotalTextView, selectPaymentTypeTextView, couponTextView, balancePayableTextView, couponAlertEditText, deleteCouponAlertDeleteTextView, giftValueTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, valuePayableTotalTextView, valueCouponTotalTextView, valueBalancePayableTextView, valueGiftTotalTextView);
    }

    /**
     * It is used to hide the keyboard, when the touch event happen outside of the edit text
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The focused view is captured before the event is dispatched, so the check concerns the
        // field that had focus when the touch arrived; the event is handled normally first and ret
        // is returned unchanged whether or not the keyboard is hidden.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText) {
            // Focus is read again because dispatching the event can move or clear it.
            View w = getCurrentFocus();
            if (w == null)
                return ret;
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the field's parent coordinates: with the field at
            // screen x 100 and left 40, a touch at raw x 90 gives 90 + 40 − 100 = 30, left of 40,
            // so it counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // Only the release of a touch outside the field hides the keyboard.
            if (ev.getAction() == MotionEvent.ACTION_UP &&
                    (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Start overload for a basket id and discount flag; it starts the screen itself and also
     * returns the intent it used. basket must not be null, since its totals are read here.
     */
    public static Intent start(Context context, String basketId, boolean hasDiscount, CreateBasket basket,
                               Store store) {
        Intent intent = new Intent(context, PaymentOptionActivity.class);
        intent.putExtra("BasketID", basketId);
        // With a discount the payable total is the subtotal, otherwise the total; the total also
        // goes into SUB_TOTAL and TOTAL.
        intent.putExtra(PAYABLE_TOTAL, hasDiscount ? basket.getSubTotal() : basket.getTotal());
        intent.putExtra(SUB_TOTAL, basket.getTotal());
        intent.putExtra(COUPON_DISCOUNT, basket.getCouponDiscount());
        intent.putExtra(TOTAL, basket.getTotal());
        intent.putExtra(SHOW_COUPON_LAYOUT_ARG, hasDiscount);

        intent.putExtra(STORE_ARG, store);
        intent.putExtra(BASKET_ARG, basket);

        context.startActivity(intent);
        return intent;
    }

    /**
     * Start overload that takes every total as a caller-supplied string; it does not set TOTAL, so
     * totalArg is null in onCreate.
     */
    public static Intent start(Context context, boolean showCouponLayout, boolean isMayWeSuggest,
                               String payableTotal, String couponDiscount, String basketSubTotal,
                               Store store, CreateBasket basket) {
        Intent intent = new Intent(context, PaymentOptionActivity.class);
        intent.putExtra(PAYABLE_TOTAL, payableTotal);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(COUPON_DISCOUNT, couponDiscount);
        intent.putExtra(SUB_TOTAL, basketSubTotal);
        intent.putExtra(SHOW_COUPON_LAYOUT_ARG, showCouponLayout);
        intent.putExtra(IS_MAY_WE_SUGGEST_ARG, isMayWeSuggest);
        intent.putExtra(BASKET_ARG, basket);
        context.startActivity(intent);
        return intent;
    }

    /**
     * Start overload that carries gift card details; it sets no coupon flag, so hasDiscount starts
     * false. FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of this
     * screen in the task.
     */
    public static void start(Context context, String balancePayable, String giftCardDetails, String payableTotal, Store store, CreateBasket basket, String giftCardSuffixValue) {
        Intent intent = new Intent(context, PaymentOptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PAYABLE_TOTAL, payableTotal);
        intent.putExtra("giftCardDetails", giftCardDetails);
        intent.putExtra(GIFT_BALANCE_ARG, balancePayable);
        intent.putExtra(BASKET_ARG, basket);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        context.startActivity(intent);
    }

    /**
     * It is used to get the Basket Id value
     */
    public String getBasketId() {
        // Reads the id stored under "BasketID"; onResume treats a null or empty value as no basket
        // to reload.
        return basketPreferences.getStringValue("BasketID");
    }

    /**
     * This method is to finish the payment option activity when user press back button
     */
    @Override
    public void onBackPressed() {
        // While either coupon dialog is visible, back does nothing; otherwise the selected gift
        // amount and gift details saved in Utils are cleared before leaving, so they don't carry
        // into the next visit.
        if (!couponAlertLayout.isShown() && !deleteCouponAlertLayout.isShown()) {
            Utils.clearSelectedGiftCardAmount();
            Utils.clearGiftCardDetails();
            super.onBackPressed();
        }
    }

    /**
     * This method is to handle button clicks
     */
    @Override
    public void onClick(View v) {
        // Handles the home icon and the buttons of the two coupon dialogs; each dialog is hidden
        // before its action runs.
        int id = v.getId();
        if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(this);

        } else if (id == R.id.couponAlertCancelTextView) {
            couponAlertLayout.setVisibility(View.GONE);

        } else if (id == R.id.couponAlertApplyTextView) {
            // setCouponCode checks the entered text and sends the apply request.
            couponAlertLayout.setVisibility(View.GONE);
            setCouponCode();

        } else if (id == R.id.deleteCouponAlertCancelImageView) {
            deleteCouponAlertLayout.setVisibility(View.GONE);

        } else if (id == R.id.deleteCouponAlertDeleteImageView) {
            deleteCouponAlertLayout.setVisibility(View.GONE);
            // The delete request uses basketId from the last onResume or updateBasketView; its
            // answer arrives under "delete_coupon_tag".
            if (Utils.isNetworkAvailable(this)) {
                showProgress();
                apiService.makeDeleteAppliedCouponRequest(basketId);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Utils flags a refresh and open dining is off, the basket is reloaded first and
        // updateBasketView runs from the "get_basket_list_tag" response; with open dining on, the
        // view is rebuilt from the current basket. Without the flag, a null basket leaves the
        // screen as it is.
        if (Utils.isNeedToRefreshPaymentOptionScreen()) {
            if (!isODEnabled) {
                // reload the basket before rebuilding the view
                basketId = getBasketId();
                // Without a stored basket id no request is made and the view is not rebuilt.
                if (basketId != null && basketId.length() > 0) {
                    if (Utils.isNetworkAvailable(this)) {
                        showProgress();
                        apiService.makeBasketListRequest(basketId);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning here means the view is built from the reloaded basket, not the one
                // held now.
                return;
            }
        } else if (basket == null) {
            return;
        }
        updateBasketView();
    }

    // used to fetch the payment option list
    public void fetchGetPaymentOptionRequest() {
        // The answer arrives under "get_payment_option_list_tag"; offline, an alert is shown
        // instead and the grid stays as it is.
        if (Utils.isNetworkAvailable(this)) {
            showProgress();
            apiService.makeBillingSchemesOptionRequest(basketId);
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    // used to show progress and hide
    private void showProgress() {
        // Shows either the valid-selection dialog or a non-cancelable ProgressDialog, chosen by
        // design1Enabled and gifAvailable; runtime errors while creating or showing the dialog are
        // logged and ignored.
        if (design1Enabled && gifAvailable) {
            if (validSelectionDialog == null) {
                validSelectionDialog = AppUtil.showValidSelectionDialog(this);
            }
            if (validSelectionDialog != null) {
                validSelectionDialog.show();
            }
        } else {
            try {
                if (progressDialog == null) {
                    progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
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
     * Dismisses the indicator only while it is showing and then drops the reference, so a second
     * call finds nothing to dismiss.
     */
    private void hideProgress() {
        if (design1Enabled && gifAvailable) {
            if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                validSelectionDialog.dismiss();
                validSelectionDialog = null;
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

    @Override
    public <T> void onResponse(T response, String tag) {
        // Each successful response is dispatched by the tag it came with; tags not listed are
        // ignored.
        switch (tag) {
            case "get_payment_option_list_tag":
                new StringBuilder(" Posting success rsponse: ").append(response.toString());
                // The indicator is hidden before the options are parsed.
                hideProgress();
                handleBillingSchemesResponse(response.toString(), false);
                new StringBuilder(" Posting success rsponse: ").append(response.toString());
                break;

            case "put_apply_coupon_tag":
                // The coupon handlers hide the indicator themselves.
                handleApplyCouponResponse(response.toString(), false);

                break;

            case "delete_coupon_tag":
                new StringBuilder(" Posting coupon delete rsponse: ").append(response.toString());
                handleDeleteCouponResponse(response.toString(), false);
                break;

            case "get_basket_list_tag":
                // A reloaded basket first rebuilds the view and then triggers the options fetch,
                // since updateBasketView skips that fetch while the refresh flag is set; the
                // indicator is not hidden here and the options response hides it.
                String responseString = response.toString();
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        // A thrown parse error hides the indicator and keeps the previous basket
                        // and view.
                        basket = CreateBasketJSON.fromJSON(new JSONObject(responseString));
                        if (basket != null) {
                            updateBasketView();
                        }
                        fetchGetPaymentOptionRequest();
                    } catch (Exception e) {
                        hideProgress();
                        e.printStackTrace();
                    }
                } else {
                    // An empty response only hides the indicator.
                    hideProgress();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(Object error, String tag) {
        // Errors go to the same handlers with isError true, so they can show the server's message.
        switch (tag) {
            case "get_payment_option_list_tag":
                hideProgress();
                handleBillingSchemesResponse(error.toString(), true);
                break;

            case "put_apply_coupon_tag":
                handleApplyCouponResponse(error.toString(), true);
                break;

            case "delete_coupon_tag":
                handleDeleteCouponResponse(error.toString(), true);
                break;

            case "get_basket_list_tag":
                hideProgress();
                // A failed basket reload shows the service error and leaves the view as it is.
                Utils.showServiceErrorMessage(this, error);
                break;

            default:
                break;
        }
    }

    /**
     * Function to construct view in the payment option screen
     */
    private void updateBasketView() {
        // Rebuilds the summary from basket and the amounts saved in Utils (gift amount, coupon
        // discount, balance payable, totals), then loads the payment options. basket must not be
        // null here, since its discount or coupons are read without a check.
        paymentOptions.clear();
        getIntent();
        // A selected gift amount in Utils sets giftBalance; without one, giftCardDetails is
        // dropped so later flows take the single-payment paths. The balance is then saved as plain
        // double text, e.g. "10.0", for updateGiftBalanceView to read back.
        boolean isSelectedGiftCard = Utils.isSelectedGiftCardAmountAvailable();
        if (isSelectedGiftCard) {
            giftBalance = Double.parseDouble(Utils.getSelectedGiftCardAmount());
        } else {
            giftBalance = 0;
            giftCardDetails = null;
        }

        // Store the gift balance
        Utils.saveGiftBalance(giftBalance + "");
        new StringBuilder(" The gift balance value is: ").append(giftBalance).toString();


        if (basket != null && basket.getTotal() != null && !basket.getTotal().equalsIgnoreCase("null")) {
            basketTotal = basket.getTotal();
        }
        if (isODEnabled) {
            // With open dining the discount comes from the coupon list: the last coupon whose
            // discount text isn't "0" sets couponDiscountText, and hasDiscount follows whether
            // that discount is above 0.
            List<Coupon> coupons = basket.getCoupons();
            for (int i = 0; i < coupons.size(); i++) {
                if (!TextUtils.isEmpty(String.valueOf(coupons.get(i).getDiscount())) && String.valueOf(coupons.get(i).getDiscount()) != null && !String.valueOf(coupons.get(i).getDiscount()).equalsIgnoreCase("0")) {
                    couponDiscountText = String.valueOf(coupons.get(i).getDiscount());
                    if (!TextUtils.isEmpty(String.valueOf(coupons.get(i).getDiscount())) && basket != null && String.valueOf(coupons.get(i).getDiscount()) != null) {
                        hasDiscount = (!TextUtils.isEmpty(String.valueOf(coupons.get(i).getDiscount())) && !String.valueOf(coupons.get(i).getDiscount()).equalsIgnoreCase("null") && coupons.get(i).getDiscount() > 0);
                    }
                }
            }
        } else {
            // Otherwise the basket's own discount string is used; hasDiscount is true only when it
            // parses above 0, e.g. "2.50".
            if (!TextUtils.isEmpty(basket.getDiscount()) && basket != null && basket.getDiscount() != null) {
                couponDiscountText = basket.getDiscount();
            }
            if (!TextUtils.isEmpty(basket.getDiscount()) && basket != null && basket.getDiscount() != null) {
                hasDiscount = (!TextUtils.isEmpty(basket.getDiscount()) && !basket.getDiscount().equalsIgnoreCase("null") && Double.parseDouble(basket.getDiscount()) > 0);
            }
        }
        // Set gift card details
        valueGiftTotalTextView.setText(": $" + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble("" + giftBalance)));

        // A nonzero discount shows the coupon and balance rows, the balance being the basket
        // total; a discount text of "0" leaves both rows as they were.
        if (couponDiscountText != null && !couponDiscountText.equalsIgnoreCase("0")) {
            balancePayableLayout.setVisibility(View.VISIBLE);
            couponValueLayout.setVisibility(View.VISIBLE);
            couponDiscount = Double.parseDouble(couponDiscountText);
            valueCouponTotalTextView.setText(": " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble("" + couponDiscountText)));
            valueBalancePayableTextView.setText(": " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble("" + basketTotal)));
            Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, valueCouponTotalTextView);
        }

        // A positive gift amount splits the basket total between gift card and balance; a missing
        // total passes 0.
        if (giftBalance > 0) {
            // update gift balance
            updateGiftBalanceView((basket != null && !TextUtils.isEmpty(basket.getTotal())) ? Double.parseDouble(basket.getTotal()) : 0);
        } else {
            giftValueLayout.setVisibility(View.GONE);
        }

        // Totals and the continue button are refreshed after the coupon and gift rows, since the
        // button's visibility reads those rows' text and visibility.
        updateTotals(basket);
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, continueButton);

        // set basket id
        basketId = getBasketId();
        // update the payment option list
        paymentOptions.clear();

        // Without open dining the options come from the server, otherwise only cash is offered
        if (!getResources().getBoolean(R.bool.is_open_dining_enabled)) {
            // While the refresh flag is set, the fetch is made from the basket-reload response
            // instead, so only one request goes out.
            if (!Utils.isNeedToRefreshPaymentOptionScreen()) {
                fetchGetPaymentOptionRequest();
            }
        } else {
            // The cash tile gets id 0; with no schemes response stored, getPayInStoreSchemeId
            // returns 1 for the cash entry.
            paymentOptions.add(new PaymentOptionInfo(0, R.drawable.payment_cash, getString(R.string.cash_type_text), PAY_IN_STORE));
            paymentOptionAdapter.notifyDataSetChanged();
        }

        // Set margins
        int margin = (int) (screenWidth * 0.037);
        // On a 1080 px wide screen margin is 39, so the select-payment row gets a 39 px top margin
        // when either the coupon or balance row is hidden and 117 px when both show.
        if (couponValueLayout.getVisibility() == View.GONE || balancePayableLayout.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams selectPaymentLayoutParams = (RelativeLayout.LayoutParams) selectPaymentLayout.getLayoutParams();
            selectPaymentLayoutParams.setMargins((margin * 2), margin, 0, margin);
            selectPaymentLayout.setLayoutParams(selectPaymentLayoutParams);
        } else {
            RelativeLayout.LayoutParams selectPaymentLayoutParams = (RelativeLayout.LayoutParams) selectPaymentLayout.getLayoutParams();
            selectPaymentLayoutParams.setMargins((margin * 2), (margin * 3), 0, margin);
            selectPaymentLayout.setLayoutParams(selectPaymentLayoutParams);
        }
    }

    /**
     * Caps the stored gift amount at the given total, shows it, and saves the remainder as both
     * balance payable and payable value in Utils. A 30.00 gift amount on a 25.00 total shows 25.00
     * and leaves remainingBalance 0.0; a 10.00 amount leaves 15.0.
     */
    private void updateGiftBalanceView(double total) {
        isGiftCardId().booleanValue();
        String giftBalance1 = Utils.getGiftBalance();
        double finalGiftBalance1 = Double.parseDouble(giftBalance1);

        try {
            String valueTotalTextView = valueBalancePayableTextView.getText().toString().trim();
            new StringBuilder(" The balance value: ").append(valueTotalTextView).toString();

            // The field giftBalance, not the stored string, decides whether the gift row is shown.
            if (giftBalance > 0) {
                giftValueLayout.setVisibility(View.VISIBLE);
                balancePayableLayout.setVisibility(View.VISIBLE);
                if (finalGiftBalance1 > total) {
                    finalGiftBalance1 = total;
                }
                valueGiftTotalTextView.setText(": " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(String.valueOf(finalGiftBalance1))));

                // This remainder is what card and cash payments use for the part not covered by
                // the gift card.
                remainingBalance = total - finalGiftBalance1;
                // Save the remaining balance Value
                Utils.saveBalancePayable(String.valueOf(remainingBalance));
                valueBalancePayableTextView.setText(": " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble("" + remainingBalance)));
                Utils.savePayableValue(remainingBalance + "");
                Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, valueGiftTotalTextView, valuePayableTotalTextView);
            } else {
                giftValueLayout.setVisibility(View.GONE);
            }
            // The payable total row is shown after any successful parse, whether or not a gift
            // amount applies.
            payableTotalLayout.setVisibility(View.VISIBLE);
        } catch (NumberFormatException nfe) {
            // A number that can't be parsed stops the update and is printed.
            System.out.println("Could not parse " + nfe);
        }
    }

    // Parses the value, falling back to zero when it is not a number
    private static double parseDoubleOrZero(String value) {
        // For example "abc" gives 0.0, and null does too, since Double.parseDouble(null) throws
        // NullPointerException, which is caught here.
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    /**
     * Function to update the Total amount view and the continue button
     */
    private void updateTotals(CreateBasket basket) {

        // Get Tax amount from taxes array if available
        double tax = 0.0;
        // Sums subtotal, hand-off charge, taxes and tip into the payable total, sets the continue
        // button's visibility and installs its click handler; a null basket gives a total of 0.
        if (basket != null) {
            // With open dining, sales tax plus every tax amount counts; otherwise only taxes whose
            // label contains "Tax" (case-sensitive) and whose value isn't empty or "null".
            if (isODEnabled) {
                if (basket.getSalesTax() != null && !basket.getSalesTax().isEmpty()) {
                    tax += Double.parseDouble(basket.getSalesTax());
                }

                if (basket.getTaxes() != null && !basket.getTaxes().isEmpty()) {
                    for (Tax t : basket.getTaxes()) {
                        if (!TextUtils.isEmpty(t.getAmount()) && !t.getAmount().equalsIgnoreCase("null")) {
                            tax += Double.parseDouble(t.getAmount());
                        }
                    }
                }
            } else {
                if (basket.getTaxes() != null && !basket.getTaxes().isEmpty()) {
                    for (Tax t : basket.getTaxes()) {
                        if (!TextUtils.isEmpty(t.getTax()) && !t.getTax().equalsIgnoreCase("null")
                                && !TextUtils.isEmpty(t.getLabel()) && t.getLabel().contains("Tax")) {
                            tax += Double.parseDouble(t.getTax());
                        }
                    }
                }
            }
        }

        double subtotal = 0;
        // Example: subtotal "20.00", hand-off charge "1.50", tax 1.60 and tip "3.00" give 26.10; a
        // tip of "0" or "0.0" is skipped and an unreadable tip adds 0.
        subtotal = basket != null && !TextUtils.isEmpty(basket.getSubTotal()) && !basket.getSubTotal().equalsIgnoreCase("null") ? Double.parseDouble(basket.getSubTotal()) : 0;

        subtotal += (basket != null && !TextUtils.isEmpty(basket.getCustomerHandOffCharge()) && !basket.getCustomerHandOffCharge().equalsIgnoreCase("null")) ? Double.parseDouble(basket.getCustomerHandOffCharge()) : 0;
        subtotal += tax;
        if (basket != null && !TextUtils.isEmpty(basket.getTip()) && !basket.getTip().equalsIgnoreCase("0") && !basket.getTip().equalsIgnoreCase("0.0")) {
            subtotal += parseDoubleOrZero(basket.getTip());
        }
        valuePayableTotalTextView.setText(": " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(String.valueOf(subtotal))));

        String balancePayable = Utils.getBalancePayable();
        // An empty or "null" saved balance counts as 0; the click handler below captures this
        // value.
        double balancePayableValue = !TextUtils.isEmpty(balancePayable) && !balancePayable.equalsIgnoreCase("null") ? Double.valueOf(balancePayable) : 0.0;

        new StringBuilder(" valueBalancePayableTextView: ").append(valuePayableTotalTextView.getText().toString()).toString();

        // The continue button is only shown when nothing is left to pay
        if (!valuePayableTotalTextView.getText().toString().equalsIgnoreCase(EMPTY_VALUE) && (valueBalancePayableTextView.getVisibility() != View.VISIBLE || !valueBalancePayableTextView.getText().toString().equalsIgnoreCase(EMPTY_VALUE))) {
            continueButton.setVisibility(View.GONE);
        } else {
            continueButton.setVisibility(View.VISIBLE);
        }

        // Each call replaces the previous click handler, so the button uses the values from the
        // latest update.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With a balance left in Utils, the gift card details are reloaded from Utils
                    // before a path is chosen.
                    if (balancePayableValue != 0) {
                        giftCardDetails = Utils.getGiftCardDetails();
                    }
                    // Marks in Utils that continue was pressed, before any screen is started.
                    Utils.saveContinueClicked(true);
                    if (giftCardDetails != null) {
                        JSONObject giftCardObject = new JSONObject();
                        JSONArray multipleJsonArray = new JSONArray();
                        // Same amount rule as the pay-in-store tile: basket total minus
                        // remainingBalance with a discount, remainingBalance without.
                        if (hasDiscount) {
                            giftCardObject.put("amount", String.valueOf((basket != null) ? Double.parseDouble(basket.getTotal()) - remainingBalance : Utils.getBalancePayable()));
                        } else {
                            giftCardObject.put("amount", String.valueOf(remainingBalance));
                        }

                        // A zero remainder means the gift card pays everything; the routes match
                        // the cash tile's, with signed-in customers who need no phone number going
                        // straight to PlaceOrderActivity with payableTotal.
                        if (remainingBalance == 0) {
                            // The gift card covers the whole amount
                            if (requiresPhoneNumber && signedIn) {
                                Intent i = new Intent(PaymentOptionActivity.this, PhoneNumberActivity.class);
                                i.putExtra(PAYABLE_TOTAL, payableTotal);
                                i.putExtra(STORE_ARG, store);
                                i.putExtra("IsCreditCard", false);
                                i.putExtra("IsOnlyGift", true);
                                i.putExtra("GiftCardDetails", giftCardDetails.toString());
                                i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                                startActivity(i);
                            } else if (!signedIn) {
                                Intent i = new Intent(PaymentOptionActivity.this, ContactInfoActivity.class);
                                i.putExtra(PAYABLE_TOTAL, payableTotal);
                                i.putExtra(STORE_ARG, store);
                                i.putExtra("IsCreditCard", false);
                                i.putExtra("IsOnlyGift", true);
                                i.putExtra("GiftCardDetails", giftCardDetails.toString());
                                i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                                startActivity(i);
                            } else {
                                PlaceOrderActivity.startFromPaymentOptionScreen(PaymentOptionActivity.this, store, payableTotal, giftCardDetails, giftCardSuffix);
                            }
                        } else {
                            // Otherwise the remainder entry, which holds only an amount, is added
                            // beside the gift details. Here a required phone number sends the
                            // customer to PhoneNumberActivity signed in or not; other guests get
                            // the gift-only extras on ContactInfoActivity.
                            multipleJsonArray.put(giftCardObject);
                            if (requiresPhoneNumber) {
                                Intent i = new Intent(PaymentOptionActivity.this, PhoneNumberActivity.class);
                                i.putExtra(STORE_ARG, store);
                                i.putExtra("ScreenType", "Cash");
                                i.putExtra("multiplePaymentDetails", giftCardDetails);
                                i.putExtra("multiplePaymentDetails2", multipleJsonArray.toString());
                                i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                                startActivity(i);
                            } else if (!signedIn) {
                                Intent i = new Intent(PaymentOptionActivity.this, ContactInfoActivity.class);
                                i.putExtra(PAYABLE_TOTAL, payableTotal);
                                i.putExtra(STORE_ARG, store);
                                i.putExtra("IsCreditCard", false);
                                i.putExtra("IsOnlyGift", true);
                                i.putExtra("GiftCardDetails", giftCardDetails.toString());
                                i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                                startActivity(i);
                            } else {
                                PlaceOrderActivity.startFromMultiplePaymentOptionScreen(PaymentOptionActivity.this, store, giftCardDetails, multipleJsonArray.toString(), giftCardSuffix);
                            }
                        }
                    } else {
                        // Without gift details the whole basket total is paid in cash; signed-in
                        // customers go to PhoneNumberActivity and guests to ContactInfoActivity,
                        // whatever requiresPhoneNumber says.
                        JSONObject object1 = new JSONObject();
                        JSONArray array1 = new JSONArray();
                        object1.put("billingmethod", "cash");
                        object1.put("billingschemeid", getPayInStoreSchemeId());
                        object1.put("amount", basket.getTotal() + "");
                        array1.put(object1);
                        if (signedIn) {
                            Intent i = new Intent(PaymentOptionActivity.this, PhoneNumberActivity.class);
                            i.putExtra(STORE_ARG, store);
                            i.putExtra("ScreenType", "Cash");
                            i.putExtra("SinglePaymentDetails", array1.toString());
                            i.putExtra("isOnlyCash", true);
                            i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(PaymentOptionActivity.this, ContactInfoActivity.class);
                            i.putExtra(STORE_ARG, store);
                            i.putExtra("ScreenType", "Cash");
                            i.putExtra("SinglePaymentDetails", array1.toString());
                            i.putExtra("isOnlyCash", true);
                            i.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
                            startActivity(i);
                        }

                    }
                } catch (JSONException e) {
                    // JSON errors are logged and no screen starts.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Function to get payment option from the api response
     */
    private void handleBillingSchemesResponse(String response, boolean isError) {
        // On success, rebuilds the tiles in server order: credit card, pay in store and gift card
        // schemes get tiles and any other type is skipped. The coupon tile is appended last only
        // when at least one scheme came back and coupons are supported. On error the JSON
        // "message" field is shown, or a generic error for an empty body.
        if (!isError) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    paymentOptions.clear();

                    billingSchemesJson = new JSONObject(response);
                    List<BillingSchemes> billingSchemesList = BillingSchemesJSON.fromJSON(billingSchemesJson);
                    if (billingSchemesList != null && !billingSchemesList.isEmpty()) {
                        billingAccounts.clear();
                        for (BillingSchemes billingSchemes : billingSchemesList) {
                            if (billingSchemes.getType().equalsIgnoreCase(CREDIT_CARD)) {
                                // Updating credit card options
                                paymentOptions.add(new PaymentOptionInfo(billingSchemes.getId(), R.drawable.payment_credit_debit_icon, getString(R.string.credit_card_type_text), CREDIT_CARD));
                            } else if (billingSchemes.getType().equalsIgnoreCase(PAY_IN_STORE)) {
                                paymentOptions.add(new PaymentOptionInfo(billingSchemes.getId(), R.drawable.payment_cash, getString(R.string.cash_type_text), PAY_IN_STORE));
                            } else if (billingSchemes.getType().equalsIgnoreCase(GIFT_CARD)) {
                                // Remember the gift card scheme id
                                giftCardSchemeId = billingSchemes.getId();
                                // Several gift schemes each get a tile, while giftCardSchemeId
                                // keeps the last one's id.
                                paymentOptions.add(new PaymentOptionInfo(billingSchemes.getId(), R.drawable.payment_gift_card_icon, getString(R.string.gift_card_type_text), GIFT_CARD));
                            }

                        }

                        if (supportsCoupons) {
                            paymentOptions.add(new PaymentOptionInfo(0, R.drawable.payment_coupon_icon, getString(R.string.coupon_type_text), COUPON));
                        }
                    }
                    // Runs for an empty scheme list too, so stale tiles disappear from the grid.
                    paymentOptionAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (response != null && response.length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // optString returns "" when there is no message, so the toast may be empty.
                    String message = responseObject.optString("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Function to get the PayInStoreId
     */
    final long getPayInStoreSchemeId() {
        // Returns the id of the first payinstore scheme in the stored response, or 1 when no
        // response is stored or none matches: for schemes creditcard 5 and payinstore 7 it returns
        // 7. Each call parses the JSON again and clears billingAccounts.
        long payInStoreId = 1;
        if (billingSchemesJson == null) {
            return payInStoreId;
        }
        List<BillingSchemes> billingSchemesList = BillingSchemesJSON.fromJSON(billingSchemesJson);
        if (billingSchemesList != null && !billingSchemesList.isEmpty()) {
            billingAccounts.clear();
            for (BillingSchemes billingSchemes : billingSchemesList) {

                if (billingSchemes.getType().equalsIgnoreCase(PAY_IN_STORE)) {
                    payInStoreId = billingSchemes.getId();
                    break;
                }
            }
        }
        return payInStoreId;
    }

    /**
     * Function to handle the apply coupon response
     */
    private void handleApplyCouponResponse(String response, boolean isError) {
        // The indicator is hidden for both outcomes. On success the server's basket replaces the
        // current one; its coupon discount and total fill the coupon and balance rows, the total
        // is saved as balance payable and payable value, and the gift split and totals are
        // recomputed against the new total. A parse failure, such as an empty total, stops the
        // update and is logged.
        hideProgress();
        if (!isError) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    basket = CreateBasketJSON.fromJSON(new JSONObject(response));
                    String couponDisc = basket.getCouponDiscount();

                    String totAmt = "";
                    if (!TextUtils.isEmpty(basket.getTotal())) {
                        totAmt = basket.getTotal();
                    }

                    valueCouponTotalTextView.setText(": " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(couponDisc)));
                    Utils.saveBalancePayable(String.valueOf(totAmt));

                    valueBalancePayableTextView.setText(": " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(totAmt)));
                    Utils.savePayableValue(totAmt);
                    couponValueLayout.setVisibility(View.VISIBLE);
                    balancePayableLayout.setVisibility(View.VISIBLE);

                    // Set font type
                    Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, valueCouponTotalTextView, valuePayableTotalTextView);

                    // Clear the coupon value
                    couponAlertEditText.setText(null);

                    // The gift split is redone only when a gift balance is stored in Utils.
                    if (Utils.getGiftBalance() != null) {
                        updateGiftBalanceView((!TextUtils.isEmpty(totAmt) ? Double.parseDouble(totAmt) : 0));
                    }
                    updateTotals(basket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (response != null && response.length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String message = responseObject.optString("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                    // Clear the coupon value
                    couponAlertEditText.setText(null);

                    // After a rejected coupon the coupon row hides; the balance row stays only
                    // when a gift amount is selected, since it then still shows the remainder.
                    couponValueLayout.setVisibility(View.GONE);
                    if (!Utils.isSelectedGiftCardAmountAvailable()) {
                        balancePayableLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Method to handle the delete coupon success and error response
     */
    private void handleDeleteCouponResponse(String response, boolean isError) {
        // On success the server's basket replaces the current one and couponDiscount becomes 0
        // with the coupon row hidden, so the next coupon tap opens the entry dialog; the gift
        // split and totals are then recomputed. On error the server message is shown and the
        // coupon and balance rows are hidden as well.
        hideProgress();
        if (!isError) {

            if (!TextUtils.isEmpty(response)) {
                try {
                    basket = CreateBasketJSON.fromJSON(new JSONObject(response));
                    couponDiscount = 0.0;
                    basket.getCouponDiscount();
                    couponValueLayout.setVisibility(View.GONE);
                    balancePayableLayout.setVisibility(View.GONE);
                    // Set font type
                    Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, valuePayableTotalTextView);

                    if (Utils.getGiftBalance() != null) {
                        updateGiftBalanceView((!TextUtils.isEmpty(basket.getTotal()) ? Double.parseDouble(basket.getTotal()) : 0));
                    }

                    updateTotals(basket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (response != null && response.length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String message = responseObject.optString("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                    couponValueLayout.setVisibility(View.GONE);
                    balancePayableLayout.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns whether no gift card id is stored
     */
    public Boolean isGiftCardId() {
        // A null id counts as none, since TextUtils.isEmpty accepts null.
        String giftCardId = cardPreferences.getStringValue(CARD_ID);
        return TextUtils.isEmpty(giftCardId);
    }

    /**
     * Sends the trimmed code with the current basketId, and the result arrives under
     * "put_apply_coupon_tag"; a blank code only shows a toast, and offline the no-internet message
     * is shown.
     */
    public void setCouponCode() {
        String couponCodeText = couponAlertEditText.getText().toString().trim();
        if (couponCodeText != null && couponCodeText.length() > 0) {
            if (Utils.isNetworkAvailable(this)) {
                showProgress();
                apiService.makeApplyCouponRequest(basketId, couponCodeText);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Coupon code cannot be empty", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Payment option information
     */
    public class PaymentOptionInfo {
        /**
         * One grid tile: id is the billing scheme id, 0 for the coupon tile and the open-dining
         * cash tile; imageIcon holds a drawable resource id; optionType is one of the four type
         * constants and drives the click switch.
         */
        long id;
        long imageIcon;
        String optionName;
        String optionType;

        public PaymentOptionInfo(long id, long imageIcon, String optionName, String optionType) {
            this.id = id;
            this.imageIcon = imageIcon;
            this.optionName = optionName;
            this.optionType = optionType;
        }

        public long getId() {
            return id;
        }

        public long getImageIcon() {
            return imageIcon;
        }

        public String getOptionName() {
            return optionName;
        }

        public String getOptionType() {
            return optionType;
        }
    }
}
