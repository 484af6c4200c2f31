/*
 * Lets the user enter or pick a tip for an order and review the payment method before going back.
 * onCreate inflates the layout into the inherited drawer frame, sizes the views as fractions of
 * the screen, then calls navigateToSignIn. navigateToSignIn reads the intent extras, builds the
 * percent grid from typed-array resources and picks either the saved-card list or a single
 * cash/other row. makeTipValue is public and fills the field with a percent of the subtotal. On
 * Continue, the tip is checked against the subtotal and a generous threshold, and may show an
 * alert, before the activity goes back and stores the tip text under TIP_VALUE.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.TipPaymentAdapter;
import com.jalvivio.client.android.app.adapters.TipPercentValueGridAdapter;
import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class PBMTipActivity extends DrawerActivity implements View.OnClickListener {
    /**
     * Key under which the trimmed tip text is written through AppUtil.saveStringToPrefs when the
     * user confirms.
     */
    public static final String TIP_VALUE = "tip_final_value";
    TextView tipTextView;
    RelativeLayout tipContentLayout;
    TextView tipDollarTextView;
    EditText tipValueEditText;
    RecyclerView tipValueRecyclerView;
    TextView paymentMethodTextView;
    RecyclerView paymentRecyclerView;
    TextView continueTextView;
    RelativeLayout tipCashContentLayout;
    ImageView tipCashPaymentImageView;
    TextView tipCashPaymentTextView;

    View tipCashDividerView;

    int deviceWidth, deviceHeight;
    /**
     * Tip passed in through the intent; navigateToSignIn drops its first character before showing
     * it in the field.
     */
    String tipValue;
    TipPercentValueGridAdapter tipPercentAdapter;

    /**
     * Reloaded from resources on every Continue tap; a value of 0 turns the generous-tip check
     * off.
     */
    int generousPercent = 0;
    /**
     * Subtotal as text from the intent, parsed as a number by makeTipValue and by the Continue
     * checks.
     */
    String subTotal = "";
    String paymentType = "";
    String cardType = "";
    /**
     * Replaced by the intent's list in navigateToSignIn, so it can end up null; the payment branch
     * checks for that.
     */
    ArrayList<String> savedCards = new ArrayList<>();
    TipPaymentAdapter paymentAdapter;
    GridLayoutManager tipValueLayoutManager;
    /**
     * Filled in navigateToSignIn; its size also sets the grid's column count.
     */
    List<TipValueModel> tipValues;
    private Typeface secondaryTypeface;
    String primaryFont, secondaryFont;
    private Typeface primaryTypeface;

    /**
     * Pairs a tip label from a typed array's index 0 with the integer at index 1 of the same
     * array.
     */
    public class TipValueModel {
        String value;
        int position;

        TipValueModel(String value, int position) {
            this.value = value;
            this.position = position;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getPosition() {
            return this.position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Builds the text as it would look after the edit and keeps the edit only if that result
     * matches the pattern. For example, "12.3" plus "4" gives "12.34", which is accepted, while
     * "1234" is refused.
     */
    InputFilter tipInputFilter = new InputFilter() {
        final int integerDigits = 3;
        final int decimalDigits = 2;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder(dest);
            builder.replace(dstart, dend, source.subSequence(start, end).toString());
            // The pattern allows up to three integer digits and an optional dot with up to two
            // decimals; both parts are optional, so "", ".", "5." and ".25" all pass.
            if (!builder.toString().matches("(([0-9]{1})([0-9]{0,2})?)?" + "(\\.[0-9]{0,2})?")) {
                // A refused deletion (empty source) returns the removed range, which undoes it;
                // for example, deleting the dot from "123.4" would leave "1234", so the dot stays.
                // A refused insertion returns "" and drops the typed text, while null accepts the
                // edit as typed.
                if (source.length() == 0)
                    return dest.subSequence(dstart, dend);
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the screen size from fields inherited from DrawerActivity; every size computed
        // below scales from these two values.
        deviceWidth = screenWidth;
        deviceHeight = screenHeight;
        tipValues = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View contentView = inflater.inflate(R.layout.activity_pbm_tip, null, false);
        // Puts the tip layout at index 0 of the inherited frame.
        frameLayout.addView(contentView, 0);
        // Hides the drawer icon and locks the drawer closed, so only the home button is offered
        // for navigation.
        btn_drawerIcon.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        homeButton.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // A "title" extra replaces the default tip title.
        if (intent.getStringExtra("title") != null)
            titleTextView.setText(intent.getStringExtra("title"));
        else
            titleTextView.setText(getResources().getString(R.string.tip_pbm_title));
        if (getActionBar() != null)
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));

        tipTextView = (TextView) findViewById(R.id.tipTextView);
        tipContentLayout = (RelativeLayout) findViewById(R.id.tipContentLayout);
        tipDollarTextView = (TextView) findViewById(R.id.tipDollarTextView);
        tipValueEditText = (EditText) findViewById(R.id.tipValueEditText);
        tipValueRecyclerView = (RecyclerView) findViewById(R.id.tipValueRecyclerView);
        paymentMethodTextView = (TextView) findViewById(R.id.paymentMethodTextView);
        paymentRecyclerView = (RecyclerView) findViewById(R.id.paymentRecyclerView);
        tipCashContentLayout = (RelativeLayout) findViewById(R.id.tipCashContentLayout);
        tipCashPaymentTextView = (TextView) findViewById(R.id.tipCashPaymentTextView);
        tipCashPaymentImageView = (ImageView) findViewById(R.id.tipCashPaymentImageView);
        tipCashDividerView = findViewById(R.id.tipCashDividerView);

        continueTextView = (TextView) findViewById(R.id.continueTextView);


        //Layout sizes relative to the screen
        int paymentTextMarginTop = (int) (deviceHeight * 0.0899);
        int tipValueEditTextMarginSides = (int) (deviceWidth * 0.037);
        int tipValueEditTextPadding = (int) (deviceWidth * 0.024);
        int tipContentMarginTop = (int) (deviceHeight * 0.0112);
        int tvMarginSides = (int) (deviceWidth * 0.049);
        int tipEditTextWidth = (int) (deviceWidth * 0.2716);
        int tipContinueButtonHeight = (int) (deviceHeight * 0.0821);
        int tipCashContentPaddingTopBottom = (int) (deviceHeight * 0.007);
        int tipCashContentMarginSides = (int) (deviceWidth * 0.049);
        int tipCashPaymentImageWidth = (int) (deviceWidth * 0.0617);
        int tipCashPaymentImageHeight = (int) (deviceWidth * 0.0617);
        int tipCashDividerMarginTop = (int) (deviceHeight * 0.0112);
        int tipValueRecyclerMarginLeft = (int) (deviceWidth * 0.074);

        RelativeLayout.LayoutParams lparam2 = (RelativeLayout.LayoutParams) tipTextView.getLayoutParams();
        lparam2.setMargins(tvMarginSides, tipContentMarginTop, tvMarginSides, 0);
        tipTextView.setLayoutParams(lparam2);
        //Tip Content -- tipContentLayout (Generous+Amount)
        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) tipContentLayout.getLayoutParams();
        lparam.setMargins(tvMarginSides, tipContentMarginTop, tvMarginSides, 0);
        tipContentLayout.setLayoutParams(lparam);

        //tipValueEditText
        RelativeLayout.LayoutParams lparam_edt = (RelativeLayout.LayoutParams) tipValueEditText.getLayoutParams();
        lparam_edt.setMargins(tipValueEditTextMarginSides, 0, tipValueEditTextMarginSides, 0);
        lparam_edt.width = tipEditTextWidth;
        tipValueEditText.setLayoutParams(lparam_edt);
        // Vertical padding is half the content margin: on a 1920-high screen, 21 / 2 gives 10.
        tipValueEditText.setPadding(tipValueEditTextPadding, tipContentMarginTop / 2, tipValueEditTextPadding, tipContentMarginTop / 2);

        //tipValueRecyclerView
        RelativeLayout.LayoutParams lparam_rvlayout = (RelativeLayout.LayoutParams) tipValueRecyclerView.getLayoutParams();
        lparam_rvlayout.setMargins(tipValueRecyclerMarginLeft, 0, tipValueEditTextMarginSides, 0);
        tipValueRecyclerView.setLayoutParams(lparam_rvlayout);

        //paymentMethodTextView
        RelativeLayout.LayoutParams lparam3 = (RelativeLayout.LayoutParams) paymentMethodTextView.getLayoutParams();
        // Only half of paymentTextMarginTop is used as the top margin here.
        lparam3.setMargins(tvMarginSides, paymentTextMarginTop / 2, tvMarginSides, 0);
        paymentMethodTextView.setLayoutParams(lparam3);

        //paymentRecyclerView
        RelativeLayout.LayoutParams lparam1 = (RelativeLayout.LayoutParams) paymentRecyclerView.getLayoutParams();
        lparam1.setMargins(tvMarginSides, 0, tvMarginSides, 0);
        paymentRecyclerView.setLayoutParams(lparam1);
        // Draws a dotted divider between the payment rows.
        paymentRecyclerView.addItemDecoration(new DividerItemDecoration(PBMTipActivity.this, R.drawable.divided_dotted_line));
        //continueTextView
        RelativeLayout.LayoutParams lparam4 = (RelativeLayout.LayoutParams) continueTextView.getLayoutParams();
        lparam4.height = tipContinueButtonHeight;
        continueTextView.setLayoutParams(lparam4);

        //tipCashContentLayout (Cash Payment layout)
        RelativeLayout.LayoutParams lparam5 = (RelativeLayout.LayoutParams) tipCashContentLayout.getLayoutParams();
        lparam5.setMargins(tipCashContentMarginSides, tipCashContentPaddingTopBottom, tipCashContentMarginSides, tipCashContentPaddingTopBottom);
        tipCashContentLayout.setLayoutParams(lparam5);

        //tipCashPaymentImageView
        RelativeLayout.LayoutParams lparam6 = (RelativeLayout.LayoutParams) tipCashPaymentImageView.getLayoutParams();
        lparam6.width = tipCashPaymentImageWidth;
        lparam6.height = tipCashPaymentImageHeight;
        tipCashPaymentImageView.setLayoutParams(lparam6);


        //tipCashDividerView
        RelativeLayout.LayoutParams lparam7 = (RelativeLayout.LayoutParams) tipCashDividerView.getLayoutParams();
        lparam7.setMargins(0, tipCashDividerMarginTop, 0, 0);
        tipCashDividerView.setLayoutParams(lparam7);

        // Both the continue and home clicks go to this activity's onClick, which tells them apart
        // by view identity.
        continueTextView.setOnClickListener(this);

        homeButton.setOnClickListener(this);

        // Must run after every view above has been found, because it sets adapters, visibility and
        // text on them.
        navigateToSignIn();

        primaryFont = getResources().getString(R.string.primary_font);
        secondaryFont = getResources().getString(R.string.secondary_font);
        //Set fonts
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFont);
                tipTextView.setTypeface(primaryTypeface);
                titleTextView.setTypeface(primaryTypeface);
                continueTextView.setTypeface(primaryTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(secondaryFont)) {
            try {
                secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFont);
                tipDollarTextView.setTypeface(secondaryTypeface);
                tipValueEditText.setTypeface(secondaryTypeface);
                paymentMethodTextView.setTypeface(secondaryTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the order data from the intent, then fills the tip percent grid, the payment section
     * and the tip field.
     */
    private void navigateToSignIn() {
        Intent intent = getIntent();
        if (getIntent() != null) {
            subTotal = intent.getStringExtra("subTotal");
            savedCards = intent.getStringArrayListExtra("savedCardList");
            paymentType = intent.getStringExtra("paymentType");
            cardType = intent.getStringExtra("cardType");
            tipValue = intent.getStringExtra("tipValue");
        }
        // Cleared first so a repeat call does not add duplicate entries.
        tipValues.clear();
        // Each typed array holds a label at index 0 and an integer at index 1.
        List<TypedArray> multiTypedArray = AppUtil.getMultiTypedArray(PBMTipActivity.this, "tip_percent_value_text");
        int templistSize = PBMTipActivity.this.getResources().getInteger(R.integer.tip_percent_value_list_size);
        int listSize;
        // Uses the smaller of the configured count and the number of arrays found; a count of 4
        // with 3 arrays gives 3.
        if (templistSize > multiTypedArray.size())
            listSize = multiTypedArray.size();
        else
            listSize = templistSize;
        for (int i = 0; i < listSize; i++) {
            TypedArray typedArray = multiTypedArray.get(i);
            // Skips entries whose label is exactly "0"; entries with a null label are kept.
            if (typedArray.getString(0) == null || !Objects.requireNonNull(typedArray.getString(0)).equals("0")) {
                int postion = typedArray.getInt(1, 0);
                String value = typedArray.getString(0);
                tipValues.add(new TipValueModel(value, postion));
            }
        }
        // Recycles every obtained array, including those past listSize, only after their values
        // have been copied out.
        for (TypedArray obtainedArray : multiTypedArray)
            obtainedArray.recycle();
        int tipListSize = tipValues.size();
        // One span per entry puts all tip choices in a single row; GridLayoutManager needs a span
        // count of at least 1, so at least one entry must survive the filtering.
        tipValueLayoutManager = new GridLayoutManager(this, tipListSize);
        tipValueRecyclerView.setLayoutManager(tipValueLayoutManager);
        tipPercentAdapter = new TipPercentValueGridAdapter(PBMTipActivity.this,
                deviceWidth, deviceHeight, tipValues);
        tipValueRecyclerView.setAdapter(tipPercentAdapter);
        tipValueRecyclerView.setNestedScrollingEnabled(false);
        tipPercentAdapter.notifyDataSetChanged();
        // The card list appears only when there are saved cards and the type is "creditCard"
        // (ignoring case). Otherwise a single row shows the cash text or the raw payment type, and
        // the card list's adapter is cleared.
        if (savedCards != null && savedCards.size() > 0 && paymentType.equalsIgnoreCase("creditCard")) {
            paymentMethodTextView.setVisibility(View.VISIBLE);
            tipCashContentLayout.setVisibility(View.GONE);
            paymentAdapter = new TipPaymentAdapter(PBMTipActivity.this, savedCards, cardType, deviceWidth, deviceHeight);
            LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
            paymentRecyclerView.setLayoutManager(gridLayoutManager);
            paymentRecyclerView.setAdapter(paymentAdapter);
        } else {

            if (paymentType.equalsIgnoreCase("cash"))
                tipCashPaymentTextView.setText(getString(R.string.tip_cash_text));
            else
                tipCashPaymentTextView.setText(paymentType);
            tipCashContentLayout.setVisibility(View.VISIBLE);
            paymentRecyclerView.setAdapter(null);
        }

        // On Done, only moves the cursor to the end of non-blank text; returning false lets the
        // default Done handling still run.
        tipValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!tipValueEditText.getText().toString().trim().equals("")) {
                        String tipInputValue = tipValueEditText.getText().toString().trim();
                        tipValueEditText.setSelection(tipInputValue.length());
                    }
                }
                return false;
            }
        });
        // The filter is set before the prefill, so the text taken from the intent must also pass
        // the pattern.
        tipValueEditText.setFilters(new InputFilter[]{tipInputFilter});
        if (!TextUtils.isEmpty(tipValue))
            tipValueEditText.setText(tipValue.substring(1));
    }

    /**
     * With showPayment true, OK accepts the tip: the activity goes back and saves the field text.
     * With it false, OK keeps the user here and focuses the field; either way the dialog is then
     * dismissed.
     */
    private void showTipAlert(final String alertMessage, final boolean showPayment) {
        CustomDialogModal.newInstance(PBMTipActivity.this, "", alertMessage,
                "OK",
                CustomDialogModal.DialogType.ALERT, new DialogClickListner() {
                    @Override
                    public void onClick(int buttonId, Dialog dialog, String text) {
                        if (buttonId == R.id.okButton) {
                            if (showPayment) {
                                PBMTipActivity.this.onBackPressed();
                                AppUtil.saveStringToPrefs(PBMTipActivity.this, TIP_VALUE,
                                        tipValueEditText.getText().toString().trim());
                            } else {
                                tipValueEditText.requestFocus();
                            }
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Sets the field to tipPercent percent of the subtotal, formatted with an English locale so
     * the decimal separator is a dot that the filter accepts. For example, a subTotal of "42.50"
     * at 18 gives "7.65". An amount of zero or less leaves the field as it is.
     */
    public void makeTipValue(int tipPercent) {
        float tipAmount = ((float) Float.valueOf(subTotal) / 100) * tipPercent;
        if (tipAmount > 0) {
            this.tipValueEditText.setText("" + String.format(Locale.ENGLISH, "%.2f", tipAmount));
            this.tipValueEditText.setSelection(tipValueEditText.getText().length());
        }

    }

    @Override
    public void onClick(View v) {
        if (v == continueTextView) {
            // Reloaded on every tap.
            generousPercent = PBMTipActivity.this.getResources().getInteger(R.integer.tip_generous_level_percent);
            String tipInput = tipValueEditText.getText().toString().trim();
            double generousTipValue = 0.0;
            // Blank input or a lone dot counts as no tip: the activity goes back without saving.
            if (!TextUtils.isEmpty(tipInput) && !tipInput.equals(".")) {
                if (generousPercent > 0 && Double.parseDouble(tipInput) > 0) {
                    // The generous threshold is generousPercent of the subtotal, rounded to two
                    // decimals; a subtotal of 40 at 20 gives 8.00.
                    float tipAmount = ((float) Float.valueOf(subTotal) / 100) * generousPercent;

                    generousTipValue = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", tipAmount));
                }

                // The exceeds check is tried first, so with a subtotal of 40, a tip of 45 shows
                // the exceeds alert even though it is also above the generous threshold.
                if (PBMTipActivity.this.getResources().getBoolean(R.bool.show_tip_exceeds_alert) && Double.parseDouble(tipInput) >= Double.parseDouble(subTotal)) {
                    showTipAlert(getResources().getString(R.string.tip_exceeds_alert_text), false);
                } else if (generousPercent > 0 && Double.parseDouble(tipInput) > 0 && Double.parseDouble(tipInput) >= generousTipValue) {
                    String tipGenerousText = getResources().getString(R.string.tip_generous_alert_message);
                    showTipAlert(tipGenerousText, true);
                } else {
                    // An ordinary tip goes back right away and saves the trimmed text.
                    this.onBackPressed();
                    AppUtil.saveStringToPrefs(PBMTipActivity.this, TIP_VALUE,
                            tipValueEditText.getText().toString().trim());
                }
            } else {
                this.onBackPressed();
            }
        } else if (v == homeButton) {
            // Resets the inherited currentPosition to -1 before going home and closing this
            // screen.
            currentPosition = -1;
            AppUtil.navigateHomeScreen(PBMTipActivity.this);
            finish();
        }
    }
}
