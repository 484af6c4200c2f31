/*
 * Shows the receipt of one closed check handed in through the intent, and lets the user ask for
 * that receipt by email. onCreate reads the Check, the date and the mobile payment code from the
 * extras. It then fills the item list and the subtotal, tax, tip and total labels, and reformats
 * the date. The floating button opens a dialog that validates a typed address; a valid one starts
 * EmailReceiptTask, which sends the payment code and address in the background and reports the
 * outcome as a toast. widthUnit and heightUnit are set in onCreate and size the margins of both
 * the screen and the dialog, so showDialog depends on onCreate having run first.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.jalvivio.client.android.api.Check;
import com.jalvivio.client.android.api.HeaderInfo;
import com.jalvivio.client.android.api.TotalAmount;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.PBMTransactionDetailAdapter;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONObject;

public class PBMTransactionDetailActivity extends DrawerActivity implements View.OnClickListener {

    private TextView dateTextView, tableCodeTextView;
    private RecyclerView transactionDetailRecyclerView;
    private TextView subTotalTextView;
    private TextView subTotalValueTextView;
    private TextView taxTextView;
    private TextView taxValueTextView;
    private TextView tipTextView;
    private TextView tipValueTextView;
    private TextView totalTextView;
    private TextView totalValueTextView;
    private FloatingActionButton floatingButton;
    /**
     * Check taken from the intent extras; it stays null when no extras arrive, and it is the
     * source of the totals, the header and the item rows.
     */
    Check checks = null;
    TotalAmount totals;
    HeaderInfo headerInfo;
    private TextView emailReceiptTextView;
    /**
     * date holds the raw year-month-day extra; mobilePaymentCode identifies the payment for the
     * email receipt request and stays null when the intent carries no extras.
     */
    String date, mobilePaymentCode = null;
    /**
     * Screen-relative spacing units set in onCreate and reused by showDialog; with a 1080 by 1920
     * screen they come to 16 and 17 pixels.
     */
    int widthUnit, heightUnit;

    @Override
    public void onClick(View v) {
        // homeButton belongs to the parent drawer screen; finish() after navigating home keeps
        // this receipt from staying behind on the back stack.
        if (v == homeButton) {
            AppUtil.navigateHomeScreen(this);
            finish();
        } else if (v == floatingButton) {
            showDialog();
        }
    }

    /**
     * Initialize the views and the object of class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Check check;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        @SuppressLint("InflateParams") final View contentView = inflater.inflate(R.layout.activity_pbm_transaction_detail, null, false);
        // The content goes in at index 0 of the parent's frame, so children the parent placed
        // there are drawn above it.
        frameLayout.addView(contentView, 0);
        // This is a sub-screen: the drawer icon is hidden and the drawer locked shut, leaving the
        // home button and system back as the ways out.
        btn_drawerIcon.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        homeButton.setVisibility(View.VISIBLE);

        Intent getTitleIntent = getIntent();
        // A "title" extra overrides the title; without it the default transaction list title is
        // used.
        if (getTitleIntent.getStringExtra("title") != null) {
            titleTextView.setText(getTitleIntent.getStringExtra("title"));
        } else {
            titleTextView.setText(getResources().getString(R.string.pbm_transaction_list_title));
        }

        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable
                    (new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }

        dateTextView = findViewById(R.id.dateValueTextView);
        tableCodeTextView = findViewById(R.id.tableCodeTextView);
        transactionDetailRecyclerView = findViewById(R.id.transactionDetailRecyclerView);
        subTotalTextView = findViewById(R.id.tvSubTotal);
        subTotalValueTextView = findViewById(R.id.tvSubTotalValue);
        taxTextView = findViewById(R.id.tvTax);
        taxValueTextView = findViewById(R.id.tvTaxValue);
        tipTextView = findViewById(R.id.tvTip);
        tipValueTextView = findViewById(R.id.tvTipValue);
        totalTextView = findViewById(R.id.tvTotal);
        totalValueTextView = findViewById(R.id.tvTotalValue);
        floatingButton = findViewById(R.id.fab);
        emailReceiptTextView = findViewById(R.id.emailReceiptTextView);

        // Each label gets its own character limit through AppUtil.ellipsizeTextWatcher; all four
        // amount fields share a limit of 9.
        AppUtil.ellipsizeTextWatcher(emailReceiptTextView, null, null, 27);
        AppUtil.ellipsizeTextWatcher(dateTextView, null, null, 17);
        AppUtil.ellipsizeTextWatcher(tableCodeTextView, null, null, 40);
        AppUtil.ellipsizeTextWatcher(subTotalValueTextView, null, null, 9);
        AppUtil.ellipsizeTextWatcher(taxValueTextView, null, null, 9);
        AppUtil.ellipsizeTextWatcher(tipValueTextView, null, null, 9);
        AppUtil.ellipsizeTextWatcher(totalValueTextView, null, null, 9);

        // Casting truncates toward zero: 1080 × 0.0153 = 16.524 gives 16, and 1920 × 0.0089 =
        // 17.088 gives 17.
        widthUnit = (int) (width * 0.0153);
        heightUnit = (int) (height * 0.0089);

        RelativeLayout.LayoutParams receiptMarginLayoutParams = (RelativeLayout.LayoutParams) transactionDetailRecyclerView.getLayoutParams();
        // Three width units at the sides and two height units above and below; with the units
        // above, that is 48 px and 34 px.
        receiptMarginLayoutParams.setMargins(widthUnit * 3, heightUnit * 2, widthUnit * 3, heightUnit * 2);
        transactionDetailRecyclerView.setLayoutParams(receiptMarginLayoutParams);

        floatingButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        // Every value on the receipt comes from these extras, so without them the screen keeps its
        // static labels but shows no data.
        if (getIntent().getExtras() != null) {
            check = (Check) getIntent().getExtras().get("check");
            date = getIntent().getExtras().getString("date");
            mobilePaymentCode = getIntent().getExtras().getString("mobilePaymentCode");

            this.checks = check;
            totals = checks.getTotals();

            headerInfo = checks.getHeaderInfo();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            transactionDetailRecyclerView.setLayoutManager(layoutManager);
            // The adapter gets the check's item rows plus the screen size and the secondary
            // typeface for laying out each row.
            @SuppressWarnings("ConstantConditions") PBMTransactionDetailAdapter adapter = new PBMTransactionDetailAdapter(this, checks.getItems(), secondaryTypeface, width, height);
            transactionDetailRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The table label is the localized prefix followed directly by the table number from
            // the header, with no separator added here.
            String tableNumber = getResources().getString(R.string.pbm_transaction_table_text) + headerInfo.getTableNumber();
            tableCodeTextView.setText(tableNumber);
            String subTotal = TextUtils.concat(getResources().getString(R.string.pbm_currency_sign), totals.getSubTotal()).toString();
            subTotalValueTextView.setText(subTotal);

            // The amounts arrive as strings and are parsed only to build the total; subtotal and
            // tax are shown exactly as received.
            double subTotalPrice = Double.parseDouble(totals.getSubTotal());
            double tipPrice = Double.parseDouble(totals.getTipTotal());
            double taxPrice = Double.parseDouble(totals.getTaxTotal());

            // The displayed total is computed here from its three parts: 10.00 + 1.50 + 0.80 gives
            // 12.3, which the next line shows as 12.30.
            double total = subTotalPrice + tipPrice + taxPrice;

            // The format uses the default locale, so the decimal separator follows the device
            // settings.
            String price = String.format("%.02f", total);

            String totalValue = TextUtils.concat(getResources().getString(R.string.pbm_currency_sign), price).toString();
            totalValueTextView.setText(totalValue);

            String taxAmount = TextUtils.concat(getResources().getString(R.string.pbm_currency_sign), totals.getTaxTotal()).toString();
            taxValueTextView.setText(taxAmount);

            // The tip is reformatted rather than shown as received, so a tip string of "1.5"
            // appears as 1.50.
            String tipAmount = String.format("%.02f", tipPrice);

            String tipValue = TextUtils.concat(getResources().getString(R.string.pbm_currency_sign), tipAmount).toString();
            tipValueTextView.setText(tipValue);

            // Date arrives as year-month-day and is shown as month/day/year.
            if (!TextUtils.isEmpty(date)) {
                // The split needs at least three dash-separated parts; any parts after the third
                // are ignored.
                String[] array = date.split("-");
                String year = array[0];
                String dateText = array[1] + "/" + array[2] + "/" + year;
                dateTextView.setText(dateText);
            }
        }


        // Labels use the primary typeface and money values the secondary one; this runs whether or
        // not extras were present.
        titleTextView.setTypeface(primaryTypeface);
        dateTextView.setTypeface(primaryTypeface);
        tableCodeTextView.setTypeface(primaryTypeface);
        subTotalTextView.setTypeface(primaryTypeface);
        taxTextView.setTypeface(primaryTypeface);
        tipTextView.setTypeface(primaryTypeface);
        totalTextView.setTypeface(primaryTypeface);
        emailReceiptTextView.setTypeface(primaryTypeface);

        subTotalValueTextView.setTypeface(secondaryTypeface);
        taxValueTextView.setTypeface(secondaryTypeface);
        tipValueTextView.setTypeface(secondaryTypeface);
        totalValueTextView.setTypeface(secondaryTypeface);
    }

    /**
     * when clicking floating action button for send the email receipt this dialog will be called.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showDialog() {
        // A new dialog is built on every tap, and because it cannot be cancelled, only No or a
        // valid Yes closes it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pbm_email_input_dialog);
        // The width is 56 width units, about 56 × 1.53% ≈ 86% of the screen width; the height
        // wraps the content.
        Objects.requireNonNull(dialog.getWindow()).setLayout(widthUnit * 56, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves the dialog layout's own background as the only
        // one visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView confirmTextView = dialog.findViewById(R.id.head);
        final EditText emailEditText = dialog.findViewById(R.id.emailEditText);
        Button yesButton = dialog.findViewById(R.id.confirm_yes_btn);
        Button noButton = dialog.findViewById(R.id.confirm_no_btn);
        final TextView emailErrorTextView = dialog.findViewById(R.id.emailErrorTextView);

        AppUtil.ellipsizeTextWatcher(confirmTextView, null, null, 50);
        AppUtil.ellipsizeTextWatcher(null, null, yesButton, 11);
        AppUtil.ellipsizeTextWatcher(null, null, noButton, 11);

        // Typefaces are applied only when they were loaded; otherwise the layout's fonts remain.
        if (primaryTypeface != null) {
            confirmTextView.setTypeface(primaryTypeface);
            yesButton.setTypeface(primaryTypeface);
            noButton.setTypeface(primaryTypeface);
        }

        if (secondaryTypeface != null) {
            emailEditText.setTypeface(secondaryTypeface);
            emailErrorTextView.setTypeface(secondaryTypeface);
        }

        LinearLayout.LayoutParams descMarginLayoutParams = (LinearLayout.LayoutParams) confirmTextView.getLayoutParams();
        descMarginLayoutParams.setMargins(widthUnit, heightUnit * 2, widthUnit, heightUnit);
        confirmTextView.setLayoutParams(descMarginLayoutParams);

        LinearLayout.LayoutParams emailMarginLayoutParams = (LinearLayout.LayoutParams) emailEditText.getLayoutParams();
        emailMarginLayoutParams.setMargins(widthUnit, heightUnit * 2, widthUnit, heightUnit * 2);
        emailEditText.setLayoutParams(emailMarginLayoutParams);

        LinearLayout.LayoutParams emailErrorMarginLayoutParams = (LinearLayout.LayoutParams) emailErrorTextView.getLayoutParams();
        emailErrorMarginLayoutParams.setMargins(widthUnit, 0, widthUnit, 0);
        emailErrorTextView.setLayoutParams(emailErrorMarginLayoutParams);

        LinearLayout.LayoutParams yesMarginLayoutParams = (LinearLayout.LayoutParams) yesButton.getLayoutParams();
        yesMarginLayoutParams.setMargins(widthUnit * 3, heightUnit, widthUnit * 2, heightUnit);
        yesButton.setLayoutParams(yesMarginLayoutParams);
        yesButton.setPadding(0, heightUnit, 0, heightUnit);

        LinearLayout.LayoutParams noMarginLayoutParams = (LinearLayout.LayoutParams) noButton.getLayoutParams();
        noMarginLayoutParams.setMargins(widthUnit * 2, heightUnit, widthUnit * 3, heightUnit);
        noButton.setLayoutParams(noMarginLayoutParams);
        noButton.setPadding(0, heightUnit, 0, heightUnit);

        // The stored "EmailId" preference prefills the field only when it is non-empty and
        // contains '@'; otherwise the field starts blank.
        String emailId = AppUtil.getStringToPrefs(this, "EmailId");
        if (emailId != null && !TextUtils.isEmpty(emailId) && emailId.contains("@")) {
            emailEditText.setText(emailId);
        }

        /// When no button is clicked from the dialog.
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /// When yes button is clicked from the dialog.
        yesButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                // Empty input and badly formed input each put their own message in
                // emailErrorTextView and leave the dialog open; only an address that passes
                // AppUtil.isEmailValid starts the task and closes the dialog.
                String emailId = emailEditText.getText().toString();

                if (TextUtils.isEmpty(emailId)) {
                    emailErrorTextView.setVisibility(View.VISIBLE);
                    emailErrorTextView.setText(getResources().getString(R.string.email_empty_alert));
                } else if (AppUtil.isEmailValid(emailId)) {
                    new EmailReceiptTask(emailId).execute();
                    dialog.dismiss();
                } else {
                    emailErrorTextView.setVisibility(View.VISIBLE);
                    emailErrorTextView.setText(getResources().getString(R.string.email_format_alert));
                }
            }
        });

        // Touching the field hides any earlier error; returning false lets the EditText still take
        // the touch for focus and cursor placement.
        emailEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailErrorTextView.setVisibility(View.GONE);
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Requests an email receipt for the mobile payment and reports success or failure.
     */
    @SuppressLint("StaticFieldLeak")
    private final class EmailReceiptTask extends AsyncTask<Void, Void, Object> {
        /**
         * Address captured when the task is created, after it passed validation in the dialog.
         */
        String email;
        /**
         * The server's JSON reply, read again in onPostExecute; it stays null when the request
         * throws.
         */
        JSONObject result = null;

        /**
         * Class constructor.
         */
        EmailReceiptTask(String emailId) {
            this.email = emailId;

        }

        /**
         * Requests the email receipt from the server.
         *
         * @return Response of email receiptAPI.
         */
        private Object fetchReceipt() {
            try {
                // Runs on the background thread through doInBackground, sending the payment code,
                // the address and the delivery channel "EMAIL".
                result = AppUtil.sPxAPI.requestEmailReceipt(
                        PBMTransactionDetailActivity.this, mobilePaymentCode, email, "EMAIL");

            } catch (IOException e1) {
                e1.printStackTrace();

            } catch (PxException e) {
                e.printStackTrace();
            } catch (PxInvalidTokenException e) {
                e.printStackTrace();
            } catch (Exception e) {
                new StringBuilder("exception").append(e);
            }

            return result;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            return fetchReceipt();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // After cancel(true) in onPreExecute, this runs in place of onPostExecute, so the
            // shared progress dialog is closed here.
            validSelectionDialog.dismiss();
        }

        protected void onPostExecute(Object checkResponce) {
            super.onPostExecute(checkResponce);
            validSelectionDialog.dismiss();
            // A reply with result "success" shows the sent message. Any other reply shows the
            // not-connected toast if the network dropped in the meantime, and otherwise the API
            // error toast.
            if (checkResponce != null) {
                try {
                    String sucessMessage = null;

                    // A reply without a "result" string throws JSONException, which is caught
                    // below and shows no toast.
                    if (result.getString("result").equals("success")) {
                        sucessMessage = getResources().getString(R.string.email_send_message);
                        AppUtil.showToast(PBMTransactionDetailActivity.this, sucessMessage, true);

                    } else if (!AppUtil.isConnected(getApplicationContext())) {
                        AppUtil.showToast(PBMTransactionDetailActivity.this, getResources().getString(R.string.not_connected), true);

                    } else {
                        sucessMessage = getResources().getString(R.string.email_api_error_message);
                        AppUtil.showToast(PBMTransactionDetailActivity.this, sucessMessage, true);

                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply, meaning the request threw, is reported as an API error.
                AppUtil.showToast(PBMTransactionDetailActivity.this, getResources().getString(R.string.email_api_error_message), true);
            }
        }


        protected void onPreExecute() {
            super.onPreExecute();
            // Connectivity is checked before any work. When offline, it shows a toast and cancels,
            // so the request is not sent and onCancelled runs; when online, it shows the progress
            // dialog.
            if (!AppUtil.isConnected(getApplicationContext())) {
                AppUtil.showToast(PBMTransactionDetailActivity.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                validSelectionDialog.show();
            }
        }

    }
}
