/*
 * Lists the user's completed mobile payments and opens the receipt of the one chosen. onCreate
 * sets up the screen and starts CompletedOrdersTask, which fetches the completed payments,
 * converts them with PBMMobilePaymentJSON into completedPayments and binds them to the list, or
 * shows the empty view. getTransactionCode takes a chosen payment and starts CheckDetailsTask,
 * which fetches that payment's closed check. That task then opens PBMTransactionDetailActivity
 * with the check, the date and the payment code as extras. Both tasks check connectivity first and
 * share the parent's progress dialog.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.api.Check;
import com.jalvivio.client.android.api.CompletedMobilePayment;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.PBMTransactionListRecyclerAdapter;
import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.json.PBMMobilePaymentJSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBMTransactionListActivity extends DrawerActivity implements
        View.OnClickListener {
    private RecyclerView orderRecyclerView;
    private TextView emptyOrderTextView;
    private ImageView emptyOrderImageView;
    /**
     * Last check fetched by CheckDetailsTask; it is null when that fetch fails or returns nothing.
     */
    Check selectedCheck;
    /**
     * Screen size copied in onCreate and passed to the list adapter for sizing rows.
     */
    int listWidth, listHeight;
    /**
     * Backing list for the adapter; it is cleared and refilled on each successful load, so
     * repeated loads do not duplicate rows.
     */
    ArrayList<CompletedMobilePayment> completedPayments = new ArrayList<>();

    /**
     * The code selects which check to fetch; the date is not used for the request and is passed
     * through unchanged to the detail screen.
     */
    public void getTransactionCode(CompletedMobilePayment completedMobilePayment) {
        String date = completedMobilePayment.getDate();
        String code = completedMobilePayment.getCode();
        new CheckDetailsTask(code, date).execute();
    }

    @Override
    public void onClick(View v) {
        // Home returns to the home screen and finishes this one so it leaves the back stack.
        if (v == homeButton) {
            AppUtil.navigateHomeScreen(this);
            finish();
        }
    }

    /**
     * Initialize the views and the object of class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listWidth = screenWidth;
        listHeight = screenHeight;


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        @SuppressLint("InflateParams") final View contentView = inflater.inflate(R.layout.activity_pbm_transaction_list, null, false);
        // The content goes in at index 0 of the parent's frame, below any children already placed
        // there.
        frameLayout.addView(contentView, 0);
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

        orderRecyclerView = findViewById(R.id.recentOrderRecyclerView);
        emptyOrderTextView = findViewById(R.id.noRecentOrderFoundTextView);
        emptyOrderImageView = findViewById(R.id.noRecentOrderFoundImageView);

        titleTextView.setTypeface(primaryTypeface);
        emptyOrderTextView.setTypeface(primaryTypeface);

        // The side padding is derived from the screen height: 1920 × 0.0349 = 67.008 truncates to
        // 67 px on each side.
        int height = (int) (listHeight * 0.0349);
        orderRecyclerView.setPadding(height, 0, height, 0);

        // A dotted divider is drawn between rows by the decoration.
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, R.drawable.divided_dotted_line);
        orderRecyclerView.addItemDecoration(dividerItemDecoration);

        homeButton.setOnClickListener(this);
        // Loading starts only after the views are bound, because onPostExecute writes to them.
        new CompletedOrdersTask().execute();

    }

    /**
     * Get closed check details with sucess and failed responses .
     */
    @SuppressLint("StaticFieldLeak")
    private final class CheckDetailsTask extends AsyncTask<Void, Void, Object> {
        String code;
        String date;

        /**
         * Class constructor.
         */
        private CheckDetailsTask(String code, String date) {
            this.code = code;
            this.date = date;
        }

        /**
         * Fetches closed checks details from server.
         *
         * @return Response of get checkDetails.
         */
        private Object loadCheckDetails() {
            try {
                // A cancelled task skips the request, and any exception is swallowed; both return
                // null, which onPostExecute reports with an error toast.
                if (!isCancelled()) {
                    return AppUtil.sPxAPI.getClosedCheckDetails(PBMTransactionListActivity.this, code);
                }
            } catch (Exception e) {
                new StringBuilder("Exception").append(e);
            }
            return null;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            return loadCheckDetails();
        }


        /**
         * Dismiss processing dialog.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (isDesign1Resource && isGifAvailable) {
                validSelectionDialog.dismiss();
            }
        }

        /**
         * Dismiss processing dialog and open the transaction detail screen for the fetched check.
         */
        protected void onPostExecute(Object checkResponce) {
            super.onPostExecute(checkResponce);
            if (isGifAvailable) {
                validSelectionDialog.dismiss();
            }

            // The background result is cast to Check; null means the fetch failed or was skipped.
            selectedCheck = (Check) checkResponce;

            if (selectedCheck != null) {
                Intent transactionDetail = new Intent(PBMTransactionListActivity.this, PBMTransactionDetailActivity.class);

                // Passing Check as an extra requires it to be Serializable or Parcelable; the
                // detail screen reads these three values back under the same keys.
                transactionDetail.putExtra("check", selectedCheck);
                transactionDetail.putExtra("date", date);
                transactionDetail.putExtra("mobilePaymentCode", code);

                startActivity(transactionDetail);
            } else {
                // A failed fetch shows a toast and keeps the user on this list.
                AppUtil.showToast(PBMTransactionListActivity.this, getResources().getString(R.string.pbm_transaction_detail_api_error_text), true);

            }
        }

        @SuppressWarnings("deprecation")
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, it shows a toast and cancels, and the return stops before the progress
            // dialog is shown.
            if (!AppUtil.isConnected(getApplicationContext())) {
                AppUtil.showToast(PBMTransactionListActivity.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            } else {
                // The dialog is shown only when the parent has it available and this screen is not
                // finishing, which avoids showing a window over a closing activity.
                if (isGifAvailable && !isFinishing()) {
                    validSelectionDialog.show();


                }
            }
        }

    }

    /**
     * Get completed transactions details with sucess and failed responses .
     */
    @SuppressLint("StaticFieldLeak")
    private final class CompletedOrdersTask extends AsyncTask<Void, Void, Object> {
        /**
         * response is overwritten with the object onPostExecute receives; completedArray stays
         * null when the reply has no usable "completed" array.
         */
        JSONObject response = null;
        JSONArray completedArray = null;

        /**
         * Fetches Completed Transactions from server.
         *
         * @return Response of completedTransactionAPI.
         */
        private Object loadCompletedOrders() {
            try {
                if (!isCancelled()) {
                    response = AppUtil.sPxAPI.getCompletedOrders(PBMTransactionListActivity.this);

                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns null on cancellation or on any exception, and onPostExecute shows that as
            // the empty state with an error toast.
            return response;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            return loadCompletedOrders();
        }


        /**
         * Dismiss processing dialog
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (isDesign1Resource && isGifAvailable) {
                validSelectionDialog.dismiss();
            }
        }

        /**
         * Dismisses the progress dialog and shows the completed transactions,
         * or the empty view when there are none.
         */
        @SuppressLint("SimpleDateFormat")
        protected void onPostExecute(Object completedResponse) {
            super.onPostExecute(completedResponse);
            if (isGifAvailable) {
                validSelectionDialog.dismiss();
            }

            if (completedResponse != null) {
                JSONObject jsonObject = (JSONObject) completedResponse;

                response = jsonObject;

                try {
                    // A missing or non-array "completed" key is caught here, leaves completedArray
                    // null, and leads to the empty view without a toast.
                    completedArray = response.getJSONArray("completed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (completedArray != null) {
                    if (completedArray.length() != 0) {
                        orderRecyclerView.setVisibility(View.VISIBLE);
                        emptyOrderTextView.setVisibility(View.GONE);
                        emptyOrderImageView.setVisibility(View.GONE);


                        // Rows are parsed from the whole reply object, not from completedArray;
                        // completedArray only decides whether the list or the empty view is shown.
                        List<CompletedMobilePayment> mobilePaymentList = PBMMobilePaymentJSON.fromJSON(jsonObject);
                        completedPayments.clear();
                        completedPayments.addAll(mobilePaymentList);

                        // A new adapter and layout manager are attached on each successful load.
                        PBMTransactionListRecyclerAdapter adapter = new PBMTransactionListRecyclerAdapter(PBMTransactionListActivity.this, completedPayments, listWidth, listHeight);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                        orderRecyclerView.setLayoutManager(layoutManager);
                        orderRecyclerView.setAdapter(adapter);

                    } else {
                        // An empty "completed" array shows the empty view with no toast.
                        orderRecyclerView.setVisibility(View.GONE);
                        emptyOrderTextView.setVisibility(View.VISIBLE);
                        emptyOrderImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    orderRecyclerView.setVisibility(View.GONE);
                    emptyOrderTextView.setVisibility(View.VISIBLE);
                    emptyOrderImageView.setVisibility(View.VISIBLE);
                }
            } else {
                // A null reply shows the empty view and also an error toast, unlike the
                // empty-array case.
                orderRecyclerView.setVisibility(View.GONE);
                emptyOrderTextView.setVisibility(View.VISIBLE);
                emptyOrderImageView.setVisibility(View.VISIBLE);
                AppUtil.showToast(PBMTransactionListActivity.this, getResources().getString(R.string.pbm_transaction_detail_api_error_text), true);
            }
        }

        @SuppressWarnings("deprecation")
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, it shows a toast and cancels; onCancelled then runs in place of
            // onPostExecute, so the list stays in its initial state.
            if (!AppUtil.isConnected(getApplicationContext())) {
                AppUtil.showToast(
                        PBMTransactionListActivity.this,
                        getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            } else {
                if (isGifAvailable && !isFinishing()) {
                    validSelectionDialog.show();


                }
            }
        }

    }
}
