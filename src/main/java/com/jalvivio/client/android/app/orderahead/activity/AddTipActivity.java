/*
 * Screen where the user sets a tip and sends it to the server. The tip is either typed into a
 * field limited to money-style text or filled in from one of three configured percentages of the
 * subtotal passed in the launching Intent. onCreate sizes the views from screen dimensions stored
 * in preferences. It uses the Intent's payment data to decide what payment information to show,
 * and routes every click to onClick. Continue checks the amount, opens a loading dialog and sends
 * one of two requests, depending on the provider. ApiService then calls onResponse or onError,
 * which close the same dialog and either leave the screen or report the error.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.TipPaymentAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTipActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView;
    TextView slideMenuTitleTextView;
    ImageView slideMenuCartImageView;
    TextView slideMenuResetTextView;
    ImageView slideMenuFilterImageView;
    ImageView slideMenuHomeImageView;
    TextView tipTextView;
    RelativeLayout tipContentLayout;
    TextView tipDollarTextView;
    EditText tipValueEditText;
    TextView firstTipValueTextView;
    TextView secondTipValueTextView;
    TextView thirdTipValueTextView;
    TextView paymentMethodTextView;
    RecyclerView paymentRecyclerView;
    TextView continueTextView;
    RelativeLayout tipCashContentLayout;
    ImageView tipCashPaymentImageView;
    TextView tipCashPaymentTextView;
    View tipCashDividerView;
    /**
     * Pixel sizes read from preferences in onCreate. Every computed margin, padding and height
     * there is a fixed fraction of these two.
     */
    int screenWidth;
    int screenHeight;
    PreferencesManager preferencesManager;
    ApiService apiService;
    TipPaymentAdapter tipPaymentAdapter;
    ArrayList<String> pendingList = new ArrayList<String>();
    /**
     * Loaded from integer resources in onCreate. A value of 0 or less keeps the button's layout
     * text and makes its tap fill nothing.
     */
    int firstTipPercent = 0;
    int secondTipPercent = 0;
    int thirdTipPercent = 0;
    /**
     * Must hold numeric text by the time a percent button is tapped, because fillTipFromPercent
     * parses it with Float.valueOf.
     */
    String subTotal = "";
    /**
     * Intent extra compared against "creditCard" and "cash" and searched for "Gift Card". Outside
     * the MM provider it must be non-null, since methods are called on it directly.
     */
    String paymentType = "";
    /**
     * Replaced by the Intent's list in onCreate. It may become null, so it is null-checked before
     * use.
     */
    ArrayList<String> savedCardList = new ArrayList<>();
    /**
     * Chooses both the payment display in onCreate and which request onClick sends.
     */
    boolean mmProvider = false;
    /**
     * Rebuilt on every continue click in the non-GIF design. dismissDialogs sets it back to null
     * after closing it.
     */
    private ProgressDialog progressDialog;
    private boolean giftCardSelected;
    /**
     * Together with design1Enabled this picks the loading dialog. onClick and dismissDialogs test
     * the same pair, so they open and close the same dialog.
     */
    boolean gifAvailable;
    boolean design1Enabled;
    /**
     * Built once in onCreate and shown again on each continue click rather than recreated.
     */
    Dialog validSelectionDialog;

    // Accepts up to three integer digits and up to two decimal digits.
    InputFilter decimalFilter = new InputFilter() {
        final int maxIntegerDigits = 3;
        final int maxDecimalDigits = 2;

        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would read after the edit by putting the new characters in
            // place of dest's dstart..dend range. The whole result is checked, not only the
            // inserted piece.
            StringBuilder sb = new StringBuilder(dest);
            sb.replace(dstart, dend, source.subSequence(start, end).toString());
            // Allows one to three digits, then an optional dot with zero to two digits. Empty
            // text, "12.", ".5" and "999.99" match; "1000" and "1.234" do not.
            if (!sb.toString().matches("(([0-9]{1})([0-9]{0,2})?)?(\\.[0-9]{0,2})?")) {
                // An empty source means a deletion. Returning the removed span puts it back, so
                // deleting the dot from "100.5" (which would give "1005") is refused and the text
                // stays as it was.
                if (source.length() == 0)
                    return dest.subSequence(dstart, dend);
                // Rejects an insertion by replacing it with nothing.
                return "";
            }
            // Null tells the framework to accept the edit unchanged.
            return null;
        }
    };

    /**
     * Closes whichever dialog onClick opened, using the same design test. The valid-selection
     * dialog is kept for reuse; the progress dialog is dropped because onClick builds a new one
     * each time.
     */
    private void dismissDialogs() {
        if (design1Enabled && gifAvailable) {
            if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                validSelectionDialog.dismiss();
            }
        } else {
            // A RuntimeException while dismissing is logged so the response callback can still go
            // on.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tip);

        preferencesManager = new PreferencesManager(this);
        screenWidth = preferencesManager.getIntValue("ScreenWidth");
        screenHeight = preferencesManager.getIntValue("ScreenHeight");
        // The activity is passed both as context and as the NetworkListener, so replies to every
        // request come back to onResponse and onError here.
        apiService = new ApiService(this, this, getClass().getSimpleName());
        ApiProvider.getInstance();
        mmProvider = ApiProvider.isMMProvider();

        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuCartImageView = (ImageView) findViewById(R.id.slideMenuCartImageView);
        slideMenuResetTextView = (TextView) findViewById(R.id.slideMenuResetTextView);
        slideMenuFilterImageView = (ImageView) findViewById(R.id.slideMenuFilterImageView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        tipTextView = (TextView) findViewById(R.id.tipTextView);
        tipContentLayout = (RelativeLayout) findViewById(R.id.tipContentLayout);
        tipDollarTextView = (TextView) findViewById(R.id.tipDollarTextView);
        tipValueEditText = (EditText) findViewById(R.id.tipValueEditText);
        firstTipValueTextView = (TextView) findViewById(R.id.firstTipValueTextView);
        secondTipValueTextView = (TextView) findViewById(R.id.secondTipValueTextView);
        thirdTipValueTextView = (TextView) findViewById(R.id.thirdTipValueTextView);
        paymentMethodTextView = (TextView) findViewById(R.id.paymentMethodTextView);
        paymentRecyclerView = (RecyclerView) findViewById(R.id.paymentRecyclerView);
        continueTextView = (TextView) findViewById(R.id.continueTextView);
        tipCashContentLayout = (RelativeLayout) findViewById(R.id.tipCashContentLayout);
        tipCashPaymentImageView = (ImageView) findViewById(R.id.tipCashPaymentImageView);
        tipCashPaymentTextView = (TextView) findViewById(R.id.tipCashPaymentTextView);
        tipCashDividerView = findViewById(R.id.tipCashDividerView);

        slideMenuTitleTextView.setText(getString(R.string.add_tip_title_text));
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        // The dialog is created once up front, so continue clicks only need to show it.
        gifAvailable = AppUtil.isGifAvaialble(this);
        design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        validSelectionDialog = AppUtil.showValidSelectionDialog(this);

        // Example on a 1080x1920 screen: the header is (int)(1920*0.0899) = 172 px high and the
        // home icon is (int)(1080*0.0864) = 93 px square.
        int slideMenuHeight = (int) (screenHeight * 0.0899);
        int homeImageMarginIcon = (int) (screenWidth * 0.037);
        int homeImageWidth = (int) (screenWidth * 0.0864);
        int tipEditPadding = (int) (screenWidth * 0.024);
        int tipTextViewMargin = (int) (screenHeight * 0.0112);
        int tabTextMargin = (int) (screenWidth * 0.049);
        int tipValueWidth = (int) (screenWidth * 0.2716);
        int continueTextViewHeight = (int) (screenHeight * 0.0821);
        int tipCashContainer = (int) (screenHeight * 0.007);
        int tipCashContentMargin = (int) (screenWidth * 0.049);
        int tipCashPaymentImageWidth = (int) (screenWidth * 0.0617);
        int tipCashDividerMargin = (int) (screenHeight * 0.0112);

        // Each cast assumes the parent layout type used in activity_add_tip; a different parent
        // would throw ClassCastException.
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        LinearLayout.LayoutParams slideMenuHomeImageViewLayoutParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageViewLayoutParams.setMargins(homeImageMarginIcon, 0, homeImageMarginIcon, 0);
        slideMenuHomeImageViewLayoutParams.width = homeImageWidth;
        slideMenuHomeImageViewLayoutParams.height = homeImageWidth;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageViewLayoutParams);

        RelativeLayout.LayoutParams tipTextViewLayoutParams = (RelativeLayout.LayoutParams) tipTextView.getLayoutParams();
        tipTextViewLayoutParams.setMargins(tabTextMargin, tipTextViewMargin, tabTextMargin, 0);
        tipTextView.setLayoutParams(tipTextViewLayoutParams);

        RelativeLayout.LayoutParams tipContentLayoutParam = (RelativeLayout.LayoutParams) tipContentLayout.getLayoutParams();
        tipContentLayoutParam.setMargins(tabTextMargin, tipTextViewMargin, tabTextMargin, 0);
        tipContentLayout.setLayoutParams(tipContentLayoutParam);

        RelativeLayout.LayoutParams tipValueEditTextLayoutParams = (RelativeLayout.LayoutParams) tipValueEditText.getLayoutParams();
        tipValueEditTextLayoutParams.setMargins(homeImageMarginIcon, 0, homeImageMarginIcon, 0);
        tipValueEditTextLayoutParams.width = tipValueWidth;
        tipValueEditText.setLayoutParams(tipValueEditTextLayoutParams);

        // Vertical padding is half the tip text margin, so the field stays shorter than the
        // percent buttons, which get the full margin.
        tipValueEditText.setPadding(tipEditPadding, tipTextViewMargin / 2, tipEditPadding, tipTextViewMargin / 2);

        RelativeLayout.LayoutParams secondTipValueTextViewLayoutParams = (RelativeLayout.LayoutParams) secondTipValueTextView.getLayoutParams();
        secondTipValueTextViewLayoutParams.setMargins(tipEditPadding, 0, tipEditPadding, 0);
        secondTipValueTextView.setLayoutParams(secondTipValueTextViewLayoutParams);

        firstTipValueTextView.setPadding(tipEditPadding, tipTextViewMargin, tipEditPadding, tipTextViewMargin);
        secondTipValueTextView.setPadding(tipEditPadding, tipTextViewMargin, tipEditPadding, tipTextViewMargin);
        thirdTipValueTextView.setPadding(tipEditPadding, tipTextViewMargin, tipEditPadding, tipTextViewMargin);

        RelativeLayout.LayoutParams paymentMethodTextViewLayoutParams = (RelativeLayout.LayoutParams) paymentMethodTextView.getLayoutParams();
        // The payment label's top gap is half the header height, so it scales with the screen
        // height.
        paymentMethodTextViewLayoutParams.setMargins(tabTextMargin, slideMenuHeight / 2, tabTextMargin, 0);
        paymentMethodTextView.setLayoutParams(paymentMethodTextViewLayoutParams);

        RelativeLayout.LayoutParams paymentRecyclerViewLayoutParams = (RelativeLayout.LayoutParams) paymentRecyclerView.getLayoutParams();
        paymentRecyclerViewLayoutParams.setMargins(tabTextMargin, 0, tabTextMargin, 0);
        paymentRecyclerView.setLayoutParams(paymentRecyclerViewLayoutParams);
        paymentRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.order_take_out_list_dotted_line_divider));

        RelativeLayout.LayoutParams continueTextViewLayoutParams = (RelativeLayout.LayoutParams) continueTextView.getLayoutParams();
        continueTextViewLayoutParams.height = continueTextViewHeight;
        continueTextView.setLayoutParams(continueTextViewLayoutParams);

        RelativeLayout.LayoutParams tipCashContentLayoutParam = (RelativeLayout.LayoutParams) tipCashContentLayout.getLayoutParams();
        tipCashContentLayoutParam.setMargins(tipCashContentMargin, tipCashContainer, tipCashContentMargin, tipCashContainer);
        tipCashContentLayout.setLayoutParams(tipCashContentLayoutParam);

        RelativeLayout.LayoutParams tipCashPaymentImageViewLayoutParams = (RelativeLayout.LayoutParams) tipCashPaymentImageView.getLayoutParams();
        tipCashPaymentImageViewLayoutParams.width = tipCashPaymentImageWidth;
        tipCashPaymentImageViewLayoutParams.height = tipCashPaymentImageWidth;
        tipCashPaymentImageView.setLayoutParams(tipCashPaymentImageViewLayoutParams);

        RelativeLayout.LayoutParams tipCashDividerViewParams = (RelativeLayout.LayoutParams) tipCashDividerView.getLayoutParams();
        tipCashDividerViewParams.setMargins(0, tipCashDividerMargin, 0, 0);
        tipCashDividerView.setLayoutParams(tipCashDividerViewParams);

        // onClick tells these apart by comparing view identity.
        slideMenuHomeImageView.setOnClickListener(this);
        firstTipValueTextView.setOnClickListener(this);
        secondTipValueTextView.setOnClickListener(this);
        thirdTipValueTextView.setOnClickListener(this);
        continueTextView.setOnClickListener(this);

        if (getResources().getBoolean(R.bool.is_letter_spacing_applied)) {
            slideMenuTitleTextView.setTextScaleX(1.2f);
        }
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, tipDollarTextView, tipValueEditText,
                firstTipValueTextView, secondTipValueTextView, thirdTipValueTextView, tipCashPaymentTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, tipTextView, paymentMethodTextView);
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, continueTextView);

        // These extras supply the subtotal for percent tips and the payment data that decides
        // which payment views stay visible below.
        Intent intent = getIntent();
        if (getIntent() != null) {
            subTotal = intent.getStringExtra("subTotal");
            savedCardList = intent.getStringArrayListExtra("savedCardList");
            paymentType = intent.getStringExtra("paymentType");
        }

        // For the MM provider the payment label and card list are hidden, and the cash row's
        // visibility is left as the layout file sets it.
        if (mmProvider) {
            paymentMethodTextView.setVisibility(View.GONE);
            paymentRecyclerView.setVisibility(View.GONE);
        } else {
            // Saved cards are listed only when there is at least one and the type is creditCard,
            // case-insensitive. Otherwise the single-row cash layout is shown instead.
            if (savedCardList != null && savedCardList.size() > 0 && paymentType.equalsIgnoreCase("creditCard")) {
                paymentMethodTextView.setVisibility(View.VISIBLE);
                tipCashContentLayout.setVisibility(View.GONE);
                tipPaymentAdapter = new TipPaymentAdapter(this, savedCardList, screenWidth, screenHeight);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                paymentRecyclerView.setLayoutManager(linearLayoutManager);
                paymentRecyclerView.setAdapter(tipPaymentAdapter);
            } else {
                giftCardSelected = paymentType.contains("Gift Card");
                // "cash" in any case shows the localized cash label. Any other type, such as a
                // gift card, is shown as its raw paymentType text.
                String cashPaymentText = paymentType.equalsIgnoreCase("cash") ? getString(R.string.tip_cash_text) : paymentType;
                tipCashPaymentTextView.setText(cashPaymentText);
                tipCashContentLayout.setVisibility(View.VISIBLE);
                // Clears any adapter, so the card list shows nothing while the single row is
                // visible.
                paymentRecyclerView.setAdapter(null);
            }
        }

        // All three buttons stay visible whatever these values are. Only their text depends on the
        // value being positive.
        firstTipPercent = getResources().getInteger(R.integer.tip_first_value_text);
        secondTipPercent = getResources().getInteger(R.integer.tip_second_value_text);
        thirdTipPercent = getResources().getInteger(R.integer.tip_third_value_text);

        if (firstTipPercent > 0) {
            firstTipValueTextView.setText(firstTipPercent + "%");
        }
        firstTipValueTextView.setVisibility(View.VISIBLE);

        if (secondTipPercent > 0) {
            secondTipValueTextView.setText(secondTipPercent + "%");
        }
        secondTipValueTextView.setVisibility(View.VISIBLE);

        if (thirdTipPercent > 0) {
            thirdTipValueTextView.setText(thirdTipPercent + "%");
        }
        thirdTipValueTextView.setVisibility(View.VISIBLE);

        tipValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is EditorInfo.IME_ACTION_DONE, so reformatting happens only when the user
                // confirms the keyboard.
                if (actionId == 6) {
                    String tipValueText = tipValueEditText.getText().toString().trim();
                    if (!tipValueText.equals("")) {
                        double tipDouble;
                        try {
                            tipDouble = Double.parseDouble(tipValueText);
                        } catch (NumberFormatException e) {
                            // A lone "." passes the input filter but is not a number
                            return false;
                        }
                        // Rewrites the typed number through Utils.convertToTwoDecimal so the field
                        // shows a consistent two-decimal form.
                        String formattedTipValue = Utils.convertToTwoDecimal(tipDouble);
                        tipValueEditText.setText(formattedTipValue);
                        // The field is read again because the decimal filter also runs on setText.
                        // The selection index must come from the text the field actually holds, or
                        // it could fall outside it.
                        tipValueText = tipValueEditText.getText().toString().trim();
                        tipValueEditText.setSelection(tipValueText.length());
                    }
                }
                // Returning false leaves the event unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });

        // setFilters replaces any filters the field already had, so this one filter alone governs
        // input, including the setText calls above.
        tipValueEditText.setFilters(new InputFilter[]{decimalFilter});
    }

    /**
     * Computes subtotal / 100 * percent in float. For subTotal "42.50" at 18, 0.425 * 18 gives
     * 7.65, and a result of 0 or less leaves the field untouched.
     */
    private void fillTipFromPercent(int tipPercent) {
        float subtotal = Float.valueOf(subTotal);
        float calculatedTip = (subtotal / 100) * tipPercent;
        if (calculatedTip > 0) {
            // The text must still fit the decimal filter. A tip of 1000 or more produces text the
            // filter rejects.
            String calculatedTipString = "" + String.format(Locale.US, "%.2f", calculatedTip);
            tipValueEditText.setText(calculatedTipString);
            tipValueEditText.setSelection(tipValueEditText.getText().length());
        }
    }

    // Text that is not a number (such as a lone ".") counts as no tip.
    private double parseTipAmount(String tipAmount) {
        try {
            return Double.parseDouble(tipAmount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Receives every click registered in onCreate. Percent buttons only fill the field; nothing is
     * sent until continue.
     */
    @Override
    public void onClick(View view) {
        if (view == slideMenuHomeImageView) {
            Utils.showHomeScreen(this);
        } else if (view == firstTipValueTextView) {
            fillTipFromPercent(firstTipPercent);
        } else if (view == secondTipValueTextView) {
            fillTipFromPercent(secondTipPercent);
        } else if (view == thirdTipValueTextView) {
            fillTipFromPercent(thirdTipPercent);
        } else if (view == continueTextView) {
            // The trimmed text is what gets sent, as a string, in either request below.
            String tipAmount = tipValueEditText.getText().toString().trim();
            if (tipAmount.length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.tip_empty_text), Toast.LENGTH_SHORT).show();
                tipValueEditText.requestFocus();
            } else if (parseTipAmount(tipAmount) == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.tip_empty_text), Toast.LENGTH_SHORT).show();
                tipValueEditText.requestFocus();
            } else {
                // Connectivity is checked before any dialog opens, so an offline tap only shows a
                // toast.
                if (Utils.isNetworkAvailable(this)) {
                    if (design1Enabled && gifAvailable) {
                        if (validSelectionDialog != null) {
                            validSelectionDialog.show();
                        }
                    } else {
                        // If creating or showing the progress dialog throws, the error is logged
                        // and the request below is still sent.
                        try {
                            progressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    // The MM path reads the stored catering request JSON, adds the tip as
                    // "gratuity" and sends it for the current basket ID. Nothing is sent when no
                    // stored request exists.
                    if (mmProvider) {
                        String getRequest = preferencesManager.getStringValue("catering_item_request");
                        if (getRequest != null && !getRequest.isEmpty()) {
                            JSONObject params = null;
                            try {
                                // If the stored text is not valid JSON, params stays null and the
                                // request is still made with null params.
                                params = new JSONObject(getRequest.toString());
                                params.put("gratuity", tipAmount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            apiService.makeDeleteItemFromBasketRequest(getBasketId(), params);
                        }
                    } else {
                        // The other providers send a new object holding only "amount" for the
                        // basket ID stored in preferences.
                        String basketId = preferencesManager.getStringValue("BasketID");
                        JSONObject params = new JSONObject();
                        try {
                            params.put("amount", tipAmount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        apiService.makeAddTipRequest(basketId, params);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Each handled tag first closes the loading dialog. An empty reply leaves the user on this
     * screen with the entered tip.
     */
    @Override
    public <T> void onResponse(T response, String tag) {

        response.toString();

        switch (tag) {
            case "add_tip_tag": {
                String responseString = response.toString();
                dismissDialogs();
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        // The reply is parsed only to check that it is a JSON object. On success
                        // the screen closes through onBackPressed; a parse failure is logged and
                        // the screen stays.
                        new JSONObject(responseString);
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case "delete_basket_item_tag": {
                String responseString = response.toString();
                dismissDialogs();
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The parsed basket is saved, and the screen finishes with RESULT_OK, only
                        // when the current provider is MM. For any other provider the parsed reply
                        // is dropped and the screen stays open.
                        CreateBasket basket = CreateBasketJSON.fromJSON(jsonObject);
                        ApiProvider.getInstance();
                        if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {
                            Utils.saveMmCreateBasketResponse(this, basket);
                            // The result carries no extras. The caller is left to read the saved
                            // basket data that Utils.saveMmCreateBasketResponse stored.
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Any failed request closes the loading dialog and passes the error object to Utils for
     * display. The field keeps the tip so the user can press continue again.
     */
    @Override
    public void onError(Object object, String tag) {
        dismissDialogs();
        Utils.showServiceErrorMessage(this, object);
    }

    /**
     * Reads the same BasketID preference the non-MM path reads directly. The MM request sends the
     * gratuity against this ID.
     */
    public String getBasketId() {
        return preferencesManager.getStringValue("BasketID");
    }
}
