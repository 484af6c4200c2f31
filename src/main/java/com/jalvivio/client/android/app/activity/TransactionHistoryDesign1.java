/*
 * Shows the user's transactions as a paged list, with a separate empty-state panel and
 * pull-to-refresh on both. Each load runs as a HistoryLoadTask: it fetches the history through the
 * shared static API object off the main thread, then on the main thread sorts and filters the
 * groups, maps wallet codes to names and installs a new adapter. The historyTask field lets only
 * one load run at a time: onResume, onRefresh and the scroll listener start a task only while it
 * is null, and the task's finish and cancel paths set it back to null. The page counter sets how
 * far back the start date reaches.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.TransactionHistory;
import com.jalvivio.client.android.api.Transactions;
import com.jalvivio.client.android.api.WalletInfo;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.ListDateComparator;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionHistoryDesign1 extends DrawerActivity implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeContainer, emptySwipeContainer;
    RecyclerView historyList;
    TransactionHistory transactionHistory;
    public ProgressDialog mProgressDialog;
    /**
     * Non-null while a load is running; every trigger checks it, and dismissPDialog, onCancelled
     * and onPostExecute set it back to null.
     */
    private AsyncTask<?, ?, ?> historyTask = null;
    TextView noTransactionsText, noTransactionsMessage;
    RelativeLayout noTransactionLayout;
    TransactionHistoryAdapter adapter;
    /**
     * When both flags are true, loading is shown with selectionDialog instead of a ProgressDialog;
     * every show and dismiss path checks this same pair.
     */
    boolean gifAvailable;
    boolean design1Enabled;
    /**
     * Start date for page 1, computed once in onCreate and reused by onRefresh and onResume.
     */
    String dateString;
    /**
     * Highest page the scroll listener may request, read from index 2 of
     * transaction_history_config.
     */
    int maxPage;
    /**
     * Index of the last item when a next-page load was triggered, scrolled back to once that
     * page's adapter is set.
     */
    int scrollPosition;
    boolean loadingMore;
    Dialog selectionDialog;
    SimpleDottedDivider historyDivider;
    /**
     * Reset to 1 by refresh and resume, and incremented only after a response with at least one
     * transaction group.
     */
    int page = 1; //tracks page for pagination

    /**
     * Builds the yyyy-MM-dd start date from transaction_history_config, where index 0 names the
     * unit and index 1 the amount. In the month case the offset grows with pageNo: with amount 3,
     * page 1 gives three months before today and page 2 gives six. The year and day cases subtract
     * the amount once, whatever pageNo is. A non-numeric amount makes parseInt throw.
     */
    private String formatStartDate(int pageNo){
        Calendar cal = Calendar.getInstance();
        String[] historyConfig = getResources().getStringArray(R.array.transaction_history_config);
        if (historyConfig[0].contains("month")) {
            cal.add(Calendar.MONTH, -(pageNo * Integer.parseInt(historyConfig[1])));
        } else if (historyConfig[0].contains("year")){
            cal.add(Calendar.YEAR, -Integer.parseInt(historyConfig[1]));
        } else {
            cal.add(Calendar.DATE, -Integer.parseInt(historyConfig[1]));
        }
        Date date = cal.getTime();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        return dateformat.format(date);
    }

    /**Dismiss progress dialog */
    public void dismissPDialog(){
        // Hides whichever loading indicator the flag pair selected and clears historyTask so a new
        // load may start; onPostExecute calls it on its error paths.
        if(design1Enabled&&gifAvailable){
            selectionDialog.dismiss();
        }else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
        historyTask=null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets the inherited currentPosition to -1 after the default back handling.
        currentPosition = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the API object stored by onSaveInstanceState, so a recreated activity still has
        // a client for fetchHistory.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
                AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
            }
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflated without a parent, then inserted at index 0 of the inherited frameLayout.
        View activityView = inflater.inflate(R.layout.activity_transaction_history, null, false);
        Intent intent = getIntent();
        // A "title" extra from the caller replaces the default title string.
        if (intent.getStringExtra("title") != null) {
            titleTextView.setText(intent.getStringExtra("title"));
        } else {
            titleTextView.setText(getResources().getString(R.string.transaction_history_title));
        }
        frameLayout.addView(activityView, 0);
        // This screen has no drawer: its icon is hidden and the drawer is locked closed, leaving
        // the home button as the way out.
        btn_drawerIcon.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        homeButton.setVisibility(View.VISIBLE);
        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }
        historyList = findViewById(R.id.lvHistory);
        swipeContainer = findViewById(R.id.swipe_container_account_history);
        ImageView v=findViewById(R.id.imageView1);
        noTransactionLayout=findViewById(R.id.rlnotransaction);

        gifAvailable=AppUtil.isGifAvaialble(TransactionHistoryDesign1.this);
        design1Enabled=getResources().getBoolean(R.bool.is_design1_enabled);
        selectionDialog =AppUtil.showValidSelectionDialog(TransactionHistoryDesign1.this);

        // Makes the empty-state image a square half the screen width, e.g. a width of 1080 px
        // gives 540 by 540.
        int height=(int)(screenWidth*0.50);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
        params.width=height;
        params.height=height;
        v.setLayoutParams(params);
        emptySwipeContainer = findViewById(R.id.container_account_history_empty);
        noTransactionsText = findViewById(R.id.tvNoTransactions);
        noTransactionsMessage = findViewById(R.id.tvnotrans);
        // Both containers use this activity as their refresh listener, so a pull works on the list
        // and on the empty panel alike.
        swipeContainer.setOnRefreshListener(this);
        emptySwipeContainer.setOnRefreshListener(this);
        swipeContainer.setEnabled(true);
        // The divider is kept in a field so the page-1 path can remove it and add it again without
        // stacking copies.
        historyDivider = new SimpleDottedDivider(TransactionHistoryDesign1.this);
        historyList.addItemDecoration(historyDivider);
        // Index 2 of the same config array is the page cap; if that entry is not a number,
        // parseInt throws and onCreate fails.
        maxPage = Integer.parseInt(getResources().getStringArray(R.array.transaction_history_config)[2]);
        dateString = formatStartDate(page);

        // Opens the home screen through an implicit intent whose action is the package name plus
        // ".HomeActivity", with an extra asking it to clear its adapter object.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition = -1;
                Intent mHomeIntent = new Intent(getPackageName() +".HomeActivity");
                mHomeIntent.putExtra("IsNeedToClearAdapterObject",true);
                startActivity(mHomeIntent);
            }
        });
        // The first page-1 load starts here; onResume starts another only if historyTask is null
        // by then.
        historyTask=new HistoryLoadTask(dateString).execute();

        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An empty list has no end to page past.
                if (historyList.getAdapter().getItemCount()==0){
                    return;
                }
                LinearLayoutManager lmm = (LinearLayoutManager) recyclerView.getLayoutManager ();
                int totalItemCount = historyList.getAdapter().getItemCount();
                int lastCompletelyVisibleItemPos = lmm.findLastVisibleItemPosition ();
                // Loads the next page only while page is within the cap and no load is running;
                // with maxPage 3, scrolling can request pages 2 and 3, because page 1 is loaded
                // first.
                if (page<=maxPage && historyTask==null){
                    // State 0 is RecyclerView.SCROLL_STATE_IDLE, so this fires when scrolling
                    // stops with the last item on screen; e.g. with 20 items and last visible
                    // position 19, scrollPosition becomes 19.
                    if (newState == 0 && lastCompletelyVisibleItemPos >= totalItemCount-1) {
                        scrollPosition = totalItemCount-1;
                        loadingMore = true;
                        String startDate = formatStartDate(page);
                        historyTask=new HistoryLoadTask(startDate).execute();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        String fontName = getResources().getString(R.string.primary_font);
        AssetManager am = getResources().getAssets();
        // The asset is opened only to check that it exists; if open throws, the exception is
        // printed and the default typeface stays.
        if (!TextUtils.isEmpty(fontName)) {
            try {
                InputStream is =am.open(fontName);
                if (is != null) {
                    is.close();
                    Typeface font = Typeface.createFromAsset(getAssets(), fontName);
                    titleTextView.setTypeface(font);
                    noTransactionsMessage.setTypeface(font);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A pull always shows the spinner, but a new page-1 load starts only if none is running;
     * onPostExecute turns the spinner off.
     */
    @Override
    public void onRefresh() {
        swipeContainer.setRefreshing(true);
        if(historyTask==null){
            page = 1;
            historyTask = new HistoryLoadTask(dateString).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the activity comes back to the foreground, unless a load
        // is still running.
        if(historyTask==null){
            page = 1;
            historyTask=new HistoryLoadTask(dateString).execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private final class HistoryLoadTask extends AsyncTask<Void, Void, Object> {
        /**
         * If the shared API object is null, fetchHistory returns this fresh instance unchanged.
         */
        TransactionHistory history = new TransactionHistory();
        String startDate;
        HistoryLoadTask(String startDate) {
            this.startDate = startDate;
        }

        /**
         * Catches every exception and returns it as the result instead of throwing, so
         * onPostExecute tells failure from success by the result's type.
         */
        private Object fetchHistory(){
            try{
                if (AppUtil.sPxAPI != null){
                    history = AppUtil.sPxAPI.getTransactionHistory(getApplicationContext(),startDate);
                }
            }catch (PxException pe){
                return pe;
            } catch (Exception e) {
                return e;
            }
            return history;
        }

        @Override
        protected final Object doInBackground(Void... param) {
            return fetchHistory();
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, for example by onPreExecute
         * when there is no connection. It removes the loading indicator and the spinner and clears
         * loadingMore and historyTask, so later triggers can load again.
         */
        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            if(design1Enabled&&gifAvailable){
                selectionDialog.dismiss();
            }else {
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = null;
                }
            }
            loadingMore=false;
            historyTask=null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if(design1Enabled&&gifAvailable){
                selectionDialog.dismiss();
            }else {
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = null;
                }

            }
            // On an IOException, the loading indicator and the spinner are removed and the list is
            // left as it was; dismissPDialog also clears historyTask.
            if (result instanceof IOException) {
                dismissPDialog();
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                loadingMore = false;
            }else{

                // Other exceptions remove the loading indicator, and an invalid-token result stops
                // here. Any other exception continues to the cast below, which throws and is
                // caught there.
                if (result instanceof PxException || result instanceof Exception) {
                    dismissPDialog();
                    if(result instanceof PxInvalidTokenException){
                        dismissPDialog();
                        return;
                    }
                }
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                historyTask = null;
                if(result!=null){
                    // Any exception in this block, including a failed cast of a non-history
                    // result, is printed and leaves the current views as they are.
                    try {
                        transactionHistory = (TransactionHistory)result;
                        // An empty group list goes to the else branch and shows the empty panel;
                        // otherwise the list container is shown and the empty container disabled.
                        if(transactionHistory.getTransactions().size()>0&&transactionHistory!=null){
                            emptySwipeContainer.setVisibility(View.GONE);
                            swipeContainer.setVisibility(View.VISIBLE);
                            noTransactionsText.setVisibility(View.GONE);
                            noTransactionLayout.setVisibility(View.GONE);
                            historyList.setVisibility(View.VISIBLE);
                            emptySwipeContainer.setEnabled(false);
                            swipeContainer.setEnabled(true);
                            List<Transactions> tranDetails = transactionHistory.getTransactions();

                            // Groups are sorted with ListDateComparator, groups whose inner
                            // transaction list is empty are dropped, and the filtered list is
                            // stored back into the history.
                            Collections.sort(tranDetails,new ListDateComparator());
                            List<Transactions> finalDetails=new ArrayList<>();
                            int i;
                            for(i=0;i<tranDetails.size();i++){
                                if(tranDetails.get(i).getTransactionsList().size()>0&&tranDetails.get(i).getTransactionsList()!=null){
                                    finalDetails.add(tranDetails.get(i));
                                }
                            }
                            transactionHistory.setTransactionHistoryDetails(finalDetails);

                            // Maps each wallet code to its display name for the adapter; if a code
                            // repeats, the last name wins.
                            Map<Long, String> wallets = new HashMap<>();
                            int wall;
                            for (wall = 0; wall< transactionHistory.getWalletInfo().size(); wall++) {
                                wallets.put(((WalletInfo) transactionHistory.getWalletInfo().get(wall)).getWalletCode(), ((WalletInfo) transactionHistory.getWalletInfo().get(wall)).getWalletName());
                            }
                            // On page 1 the divider is removed and added again, so repeated
                            // refreshes keep exactly one decoration.
                            if (page == 1) {
                                if (finalDetails.size()<=0){
                                    swipeContainer.setVisibility(View.GONE);
                                    swipeContainer.setEnabled(false);
                                    emptySwipeContainer.setEnabled(true);
                                    noTransactionLayout.setVisibility(View.VISIBLE);
                                }else{
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                    historyList.setLayoutManager(layoutManager);
                                    adapter = new TransactionHistoryAdapter(getApplicationContext(), transactionHistory,wallets);
                                    historyList.removeItemDecoration(historyDivider);
                                    historyList.addItemDecoration(historyDivider);
                                    historyList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Later pages build a new adapter from this response alone and
                                // scroll back to scrollPosition. If every group was filtered out,
                                // the empty panel replaces the list even when earlier pages had
                                // shown items.
                                if (finalDetails.size()<=0){
                                    swipeContainer.setVisibility(View.GONE);
                                    swipeContainer.setEnabled(false);
                                    emptySwipeContainer.setEnabled(true);
                                    noTransactionLayout.setVisibility(View.VISIBLE);
                                }else{
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                    historyList.setLayoutManager(layoutManager);
                                    adapter = new TransactionHistoryAdapter(getApplicationContext(), transactionHistory,wallets);
                                    historyList.scrollToPosition(scrollPosition);
                                    historyList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                            loadingMore = false;
                            // The next scroll request therefore reaches one step further back;
                            // e.g. with a month amount of 3, page 2 starts six months before
                            // today.
                            page++;
                        }else{
                            swipeContainer.setVisibility(View.GONE);
                            swipeContainer.setEnabled(false);
                            emptySwipeContainer.setEnabled(true);
                            noTransactionLayout.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        /**
         * Runs on the main thread before the fetch. With no connection it shows a toast and
         * cancels, so doInBackground is skipped and onCancelled runs. Otherwise it shows a loading
         * indicator, except while the swipe spinner is already showing. On the ProgressDialog path
         * it does so only when no dialog exists yet, and that dialog cannot be cancelled.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if(!(AppUtil.isConnected(TransactionHistoryDesign1.this.getApplicationContext()))) {
                AppUtil.showToast(TransactionHistoryDesign1.this,getResources().getString(R.string.not_connected), true);
                cancel(true);
            }else{
                if(design1Enabled&&gifAvailable) {
                    if (!swipeContainer.isRefreshing())
                        selectionDialog.show();
                }else {
                    if (mProgressDialog == null && !swipeContainer.isRefreshing()) {
                        mProgressDialog = AppUtil.showProgressDialog(TransactionHistoryDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                        mProgressDialog.show();
                        mProgressDialog.setCancelable(false);
                    }
                }
            }
        }
    }

    /**
     * Stores the shared static API object so that onCreate can restore it when the activity is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
        super.onSaveInstanceState(outState);
    }
}
