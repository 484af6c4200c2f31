/*
 * Shows the messages of the user named by the current API token in a RecyclerView, grouped under
 * day headers, and lets the user delete one. onCreate wires the views and starts LoadMessagesTask,
 * which fetches messages off the main thread, inserts TODAY, YESTERDAY or date header entries,
 * reconciles read states with locally stored message codes and installs a fresh adapter.
 * onItemLongClick stores a code in the static deleteItem; the delete button asks for confirmation
 * and runs DeleteMessageTask, which on success removes the local record and reloads. Both tasks
 * share the messages list and show either the shared progressBarDialog or their own
 * ProgressDialog.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.MyMessageAdapter;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.database.MessageCode;
import com.jalvivio.client.android.json.MessageJSON;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to each adapter it builds, so onItemLongClick receives item long
 * clicks from the list.
 */
public class MyMessageActivityDesign1 extends DrawerActivity implements MyMessageAdapter.RecyclerViewItemClickListener {
    /**
     * Shown together with mTitleTextView only when a load yields no messages; onCreate sizes it as
     * a square relative to the screen width.
     */
    ImageView mNoMessageImageView;


    public SwipeRefreshLayout swipeLayout;
    /**
     * Static so the background tasks and onDestroy reach the same button; onCreate assigns it and
     * onDestroy clears it only if it still belongs to this activity's layout.
     */
    public static @SuppressLint("StaticFieldLeak")
    Button btn_delete;

    RecyclerView recyclerView;
    /**
     * Replaced by loadMessages on every load, then rewritten in onPostExecute to include header
     * entries; the adapter holds this same list, so clearing it also empties what the list shows.
     */
    List<Message> messages;
    TextView mTitleTextView;
    /**
     * These two flags together pick the loading indicator: both true uses progressBarDialog,
     * otherwise each task builds its own ProgressDialog.
     */
    boolean isDesign1Enabled;
    boolean isGifAvailable;
    public LinearLayout ll_messageList;
    MyMessageAdapter.RecyclerViewItemClickListener messageDeleteIntracter;
    /**
     * One dialog shared by both tasks, so a task that finishes dismisses it even if the other task
     * is still running.
     */
    Dialog progressBarDialog;
    /**
     * Recreated on every successful load; DeleteMessageTask notifies it after clearing messages.
     */
    MyMessageAdapter myMessageAdapter;
    /**
     * Code of the last long-clicked message; DeleteMessageTask sends it to the server and then
     * removes it from local storage.
     */
    public static Long deleteItem;

    /**
     * Applies the asset font named by R.string.primary_font to the title, the list title and the
     * delete button; an empty name leaves the default font, and any failure is only logged.
     */
    public void checkFontStyle() {
        String primaryFont = getResources().getString(R.string.primary_font);
        AssetManager assetManager = getResources().getAssets();
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                // Opening and closing the stream first confirms the asset exists, so a missing
                // font throws here and is caught rather than failing inside
                // Typeface.createFromAsset.
                InputStream inputStream = assetManager.open(primaryFont);
                if (inputStream != null) {
                    inputStream.close();
                    Typeface tf = Typeface.createFromAsset(getAssets(), primaryFont);
                    mTitleTextView.setTypeface(tf);
                    titleTextView.setTypeface(tf);
                    btn_delete.setTypeface(tf);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    /**
     * Builds the screen inside the drawer base layout, sets up refresh, home and delete actions,
     * and starts the first load when a connection exists.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View contentView = inflater.inflate(R.layout.my_message_activity_design1, null, false);
        // Title precedence: the "title" intent extra, then strAccTitle, then the default string
        // resource.
        if (getIntent().getStringExtra("title") != null) {
            titleTextView.setText(getIntent().getStringExtra("title"));
        } else {
            if (strAccTitle != null)
                titleTextView.setText(strAccTitle);
            else
                titleTextView.setText(getResources().getString(R.string.my_message_title_design1));
        }


        // Add the contentView to the drawer_content frame of the base layout
        frameLayout.addView(contentView, 0);
        // The drawer is hidden and locked closed on this screen; only the home button navigates
        // away.
        btn_drawerIcon.setVisibility(View.GONE);
        isGifAvailable = AppUtil.isGifAvaialble(this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Built once here and reused by both tasks when the GIF style is active.
        progressBarDialog = AppUtil.showValidSelectionDialog(this);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        swipeLayout = findViewById(R.id.swipe_container);
        recyclerView = findViewById(R.id.recycler_view);

        mNoMessageImageView = findViewById(R.id.img_no_message);
        mTitleTextView = findViewById(R.id.tv_title);
        btn_delete = findViewById(R.id.btn_delete);
        ll_messageList = findViewById(R.id.ll_messageList);
        // A pull gesture waits five seconds before stopping the spinner and reloading, so the
        // spinner stays visible for that time even without a connection.
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // pull refresh is done
                                swipeLayout.setRefreshing(false);
                                if (AppUtil.isConnected(MyMessageActivityDesign1.this))
                                    new LoadMessagesTask().execute();
                                else
                                    AppUtil.showToast(MyMessageActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                            }
                        }, 5000);
                    }
                });
        homeButton.setVisibility(View.VISIBLE);

        if (getActionBar() != null)
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));

        // The connection is checked here and again in LoadMessagesTask.onPreExecute, which cancels
        // the task if the check fails there.
        if (AppUtil.isConnected(MyMessageActivityDesign1.this))
            new LoadMessagesTask().execute();
        else
            AppUtil.showToast(MyMessageActivityDesign1.this, getResources().getString(R.string.not_connected), true);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting currentPosition to -1 leaves no drawer entry selected when the home
                // screen opens.
                DrawerActivity.currentPosition = -1;
                // Launch go to home screen
                AppUtil.navigateHomeScreen(MyMessageActivityDesign1.this);
            }
        });

        // The delete button only confirms and starts the task; the message to remove is whatever
        // deleteItem holds at that moment.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogModal.newInstance(MyMessageActivityDesign1.this, "", getResources().getString(R.string.delete_card_txt), "YES", "NO", CustomDialogModal.DialogType.ALERTDELETE, new DialogClickListner() {
                    @Override
                    public void onClick(int viewID, Dialog mDialog, String uniqueID) {
                        // YES starts the delete when connected and NO just closes; both paths
                        // dismiss the dialog.
                        if (viewID == R.id.confirm_yes_btn) {
                            if (AppUtil.isConnected(MyMessageActivityDesign1.this))
                                new DeleteMessageTask().execute();
                            else
                                AppUtil.showToast(MyMessageActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                            mDialog.dismiss();
                        } else if (viewID == R.id.confirm_no_btn) {
                            mDialog.dismiss();
                        }
                    }
                });
            }
        });

        // Must run after the findViewById calls above, because it sets the font on mTitleTextView
        // and btn_delete.
        checkFontStyle();
        // The empty-state image is a square 74.5 percent of the screen width; for a width of 1080
        // px, (int) 804.6 gives 804 px per side.
        int img_height_width = (int) (screenWidth * 0.745);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mNoMessageImageView.getLayoutParams();
        layoutParams.height = img_height_width;
        layoutParams.width = img_height_width;
        mNoMessageImageView.setLayoutParams(layoutParams);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        messageDeleteIntracter = new MyMessageActivityDesign1();
    }

    /**
     * Dismisses the shared dialog so it does not outlive the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressBarDialog != null)
            progressBarDialog.dismiss();

        // Comparing with this layout's button means a newer instance that has already stored its
        // own button in the static field keeps it.
        if (btn_delete != null && btn_delete == findViewById(R.id.btn_delete))
            btn_delete = null;

    }

    /**
     * Only records the code; the delete itself waits for the delete button and its confirmation.
     */
    @Override
    public void onItemLongClick(Long nick) {
        new StringBuilder().append(nick);
        deleteItem = nick;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Deletes the message in deleteItem on the server and, on success, removes its local record
     * and reloads the list.
     */
    @SuppressLint("StaticFieldLeak")
    final class DeleteMessageTask extends
            AsyncTask<Void, Void, Object> {

        /**
         * Used only when the GIF dialog is not active; created in onPreExecute and cleared to null
         * once dismissed.
         */
        private ProgressDialog progressDialog;

        /**
         * Deletes the currently selected message on the server.
         *
         * @return true on success, false if cancelled, the JSON response if the server
         * did not report success, or a PxException on error.
         */
        private Object deleteSelectedMessage() {
            // false stays the result only when the task was cancelled, and then AsyncTask calls
            // onCancelled instead of onPostExecute.
            Object result = false;
            if (!isCancelled()) {
                JSONObject jsonResult = null;
                try {
                    new StringBuilder().append(deleteItem);
                    // The server call runs on the background thread with the token's username and
                    // the static deleteItem code.
                    jsonResult = AppUtil.sPxAPI.deleteMessage(MyMessageActivityDesign1.this, AppUtil.sPxAPI.getTokenInfo().getUsername(), deleteItem);
                    if (jsonResult != null) {
                        // A response with no "result" key throws JSONException and is returned as
                        // a PxException holding the response text.
                        if (jsonResult.getString("result").equals("success")) {
                            result = true;
                        } else {
                            result = jsonResult;
                        }
                    } else {
                        result = new PxException("Null response returned", null);
                    }
                } catch (PxException e) {
                    result = e;
                } catch (JSONException e) {
                    return new PxException(e.getMessage(), jsonResult.toString());
                } catch (Exception e) {
                    return new PxException(e.getMessage(), jsonResult != null ? jsonResult.toString() : null);
                }
            }
            return result;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return deleteSelectedMessage();
        }

        /**
         * Runs instead of onPostExecute when the task was cancelled, including the no-connection
         * cancel in onPreExecute, and closes whichever indicator this configuration uses.
         */
        @Override
        protected final void onCancelled() {
            super.onCancelled();

            if (isDesign1Enabled && isGifAvailable) {
                progressBarDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        }

        /**
         * Turns the result into feedback: a toast on error or on a response without success,
         * otherwise local cleanup and a reload.
         */
        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute(result);

            // Dialogs are dismissed only while the activity is alive; the result is still handled
            // either way.
            if (!isFinishing()) {
                if (isDesign1Enabled && isGifAvailable) {
                    progressBarDialog.dismiss();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
            // Each failure shape from deleteSelectedMessage gets its own branch; a JSONObject
            // means the server answered but did not report success.
            if (result == null) {
                AppUtil.showToast(MyMessageActivityDesign1.this, "An unknown error occurred while deleting messages. Please try again.", true);
            } else if (result instanceof PxException) {
                PxException e = (PxException) result;
                AppUtil.showToast(MyMessageActivityDesign1.this, e.getMessage(), true);
            } else if (result instanceof JSONObject) {
                // The server answered without reporting success.
                new StringBuilder("result: ").append(result.toString());
                AppUtil.showToast(MyMessageActivityDesign1.this, "An unknown error occurred while deleting messages. Please try again.", true);
            } else {
                // Only the Boolean true result reaches here, as every other shape is handled
                // above.
                messages.clear();
                // The local record is keyed by the code as a string, matching how syncReadStates
                // stores codes.
                AppUtil.sPxAPI.deleteMessage(getApplicationContext(),String.valueOf(deleteItem));
                myMessageAdapter.notifyDataSetChanged();
                // A fresh load rebuilds messages, headers and the adapter, replacing the list
                // emptied just above.
                new LoadMessagesTask().execute();
                if (btn_delete != null)
                    btn_delete.setVisibility(View.GONE);
            }
        }

        /**
         * Without a connection the task cancels itself before the background work, so only
         * onCancelled runs afterwards.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(MyMessageActivityDesign1.this)) {
                AppUtil.showToast(MyMessageActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                if (isDesign1Enabled && isGifAvailable) {
                    progressBarDialog.show();
                } else {
                    progressDialog = AppUtil.showProgressDialog(MyMessageActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }
            }
        }
    }

    /**
     * This class is used to get all the messages and update the list.
     */
    @SuppressLint("StaticFieldLeak")
    final class LoadMessagesTask extends
            AsyncTask<Void, Void, Object> {

        /**
         * Used only when the GIF dialog is not active, as in DeleteMessageTask.
         */
        private ProgressDialog progressDialog;

        /**
         * Runs loadMessages, which replaces the shared messages field and returns either that list
         * or the exception it caught.
         */
        @Override
        protected final Object doInBackground(Void... params) {
            return loadMessages();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();

            if (isDesign1Enabled && isGifAvailable) {
                progressBarDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        }

        /**
         * Shows an error toast, the grouped list, or the empty state, depending on what
         * loadMessages returned.
         */
        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute(result);

            if (isDesign1Enabled && isGifAvailable) {
                if (!isFinishing())
                    progressBarDialog.dismiss();
            } else {
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }

            new StringBuilder("ddd").append(result);
            // Exceptions are returned as values from the background thread so they can be shown
            // here on the main thread.
            if (result instanceof PxException) {
                PxException result_exception = (PxException) result;
                AppUtil.showToast(MyMessageActivityDesign1.this, result_exception.getMessage(), true);
            } else if (result instanceof JSONException) {
                JSONException result_exception = (JSONException) result;
                AppUtil.showToast(MyMessageActivityDesign1.this, result_exception.getMessage(), true);
            } else if (result instanceof List && ((List) result).size() > 0) {

                // Builds a new list in which each message follows a header entry with code -1
                // naming its day, adding a header only when the current group does not already
                // cover the message.
                if (messages != null && !messages.isEmpty()) {
                    // Insert a date header (TODAY, YESTERDAY or the date) in front of the messages
                    List<Message> mArrayList = new ArrayList<>();
                    // Tracks the header text of the group currently being filled; empty before the
                    // first message.
                    String lastObjectHeader = "";
                    for (int i = 0; i < messages.size(); i++) {

                        Message messageObject = messages.get(i);

                        // A header is prepared for every message but added to the list only in the
                        // branches that start a new group.
                        Message headerObject = new Message();
                        headerObject.setCode(-1L);

                        // Set when a header matching the current one is already in the list
                        boolean isAddingNedeed = false;
                        // The scan sets isAddingNedeed when lastObjectHeader already fits this
                        // message: for today, some entry's text equals lastObjectHeader; for
                        // yesterday, lastObjectHeader is not TODAY and some entry's text differs
                        // from it; for older dates, lastObjectHeader is neither TODAY nor
                        // YESTERDAY, some entry's text equals it, and it equals this message's
                        // formatted day.
                        try {
                            for (int j = 0; j < mArrayList.size(); j++) {
                                Message message = mArrayList.get(j);
                                if (isToday(messageObject.getDate())) {
                                    if (!lastObjectHeader.equals(message.getMessage()))
                                        continue;
                                } else if (isYesterday(messageObject.getDate())) {
                                    if (lastObjectHeader.equals("TODAY") || lastObjectHeader.equals(message.getMessage()))
                                        continue;
                                } else {
                                    if (lastObjectHeader.equals("TODAY") || lastObjectHeader.equals("YESTERDAY")
                                            || !lastObjectHeader.equals(message.getMessage()))
                                        continue;
                                    // Formatting to dd-MM-yyyy and parsing back drops the time of
                                    // day, so dd-MMMM-yyyy yields the same day string, with the
                                    // month spelled out, for every message on one calendar day.
                                    SimpleDateFormat odf = new SimpleDateFormat("dd-MM-yyyy");
                                    SimpleDateFormat ndf = new SimpleDateFormat("dd-MMMM-yyyy");
                                    String isoDateStr = odf.format((messageObject.getDate()));
                                    try {
                                        if (!lastObjectHeader.equals(ndf.format(odf.parse(isoDateStr))))
                                            continue;
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                }
                                // One qualifying entry is enough, so the scan stops at the first
                                // one.
                                isAddingNedeed = true;
                                break;

                            }
                        } catch (IndexOutOfBoundsException e) {
                            // Any index error is logged and treated as no matching group, which
                            // makes the message start a new header.
                            e.printStackTrace();
                            isAddingNedeed = false;
                        }
                        // When the group matches, only lastObjectHeader is refreshed and no header
                        // is added; otherwise TODAY, YESTERDAY or the formatted day becomes a new
                        // header. Example: today, today, yesterday gives TODAY, first, second,
                        // YESTERDAY, third, because the second message finds the TODAY entry and
                        // the third finds none.
                        if ((!TextUtils.isEmpty(lastObjectHeader) && isAddingNedeed) || !isToday(messageObject.getDate())) {
                            if ((!TextUtils.isEmpty(lastObjectHeader) && isAddingNedeed) || !isYesterday(messageObject.getDate())) {
                                // Reached only when the message joins the current group, so
                                // lastObjectHeader is recomputed for its day without adding
                                // anything.
                                if (!TextUtils.isEmpty(lastObjectHeader) && isAddingNedeed) {
                                    if (isToday(messageObject.getDate())) {
                                        lastObjectHeader = "TODAY";
                                    } else if (isYesterday(messageObject.getDate())) {
                                        lastObjectHeader = "YESTERDAY";
                                    } else {
                                        SimpleDateFormat odf = new SimpleDateFormat("dd-MM-yyyy");
                                        SimpleDateFormat ndf = new SimpleDateFormat("dd-MMMM-yyyy");
                                        String isoDateStr = odf.format((messageObject.getDate()));
                                        try {
                                            Date date = odf.parse(isoDateStr);
                                            lastObjectHeader = (ndf.format(date));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Reached for a message older than yesterday with no matching
                                    // group; a parse failure here is logged and no header is
                                    // added.
                                    SimpleDateFormat odf = new SimpleDateFormat("dd-MM-yyyy");
                                    SimpleDateFormat ndf = new SimpleDateFormat("dd-MMMM-yyyy");
                                    String isoDateStr = odf.format((messageObject.getDate()));
                                    try {
                                        Date date = odf.parse(isoDateStr);
                                        lastObjectHeader = (ndf.format(date));
                                        headerObject.setMessage(lastObjectHeader);
                                        mArrayList.add(headerObject);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A yesterday message with no matching group starts the YESTERDAY
                                // header.
                                headerObject.setMessage("YESTERDAY");
                                lastObjectHeader = "YESTERDAY";
                                mArrayList.add(headerObject);
                            }
                        } else {
                            // A today message with no matching group starts the TODAY header,
                            // which is how the first message of today gets its header.
                            headerObject.setMessage("TODAY");
                            lastObjectHeader = "TODAY";
                            mArrayList.add(headerObject);
                        }
                        // The message always follows whatever header, if any, this step added.
                        mArrayList.add(messageObject);
                    }

                    // Clearing and refilling keeps the same list object, so later code and the new
                    // adapter see the headed list.
                    messages.clear();
                    messages.addAll(mArrayList);
                }
                // Runs after the headers are inserted, so the -1 header entries take part in the
                // read-state match.
                syncReadStates();
                // A non-empty result hides the empty-state views and shows the list container.
                mTitleTextView.setVisibility(View.GONE);
                mNoMessageImageView.setVisibility(View.GONE);
                ll_messageList.setVisibility(View.VISIBLE);

                // A new adapter is built on each load, which is why DeleteMessageTask must notify
                // whichever one is current.
                myMessageAdapter = new MyMessageAdapter(getApplicationContext(), messages, messageDeleteIntracter, MyMessageActivityDesign1.this);
                recyclerView.setAdapter(myMessageAdapter);
                myMessageAdapter.notifyDataSetChanged();
                // Any earlier selection no longer applies to the rebuilt list, so the delete
                // button is hidden.
                if (btn_delete != null && btn_delete.getVisibility() == View.VISIBLE) {
                    btn_delete.setVisibility(View.GONE);
                }
            } else {
                // Reached for an empty list, or for any other result shape, and shows the empty
                // state.
                mTitleTextView.setVisibility(View.VISIBLE);
                mNoMessageImageView.setVisibility(View.VISIBLE);
                ll_messageList.setVisibility(View.GONE);

                if (btn_delete != null && btn_delete.getVisibility() == View.VISIBLE) {
                    btn_delete.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Checks the connection again at execute time and shows the indicator only while the
         * activity is not finishing.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(MyMessageActivityDesign1.this)) {
                AppUtil.showToast(MyMessageActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                if (!isFinishing()) {

                    if (isDesign1Enabled && isGifAvailable) {
                        progressBarDialog.show();
                    } else {
                        progressDialog = AppUtil.showProgressDialog(MyMessageActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                        progressDialog.show();
                        progressDialog.setCancelable(false);
                    }
                }
            }
        }

        /**
         * Compares day, month and year in the device's default calendar and time zone, so the time
         * of day is ignored.
         */
        private boolean isToday(Date date) {
            Calendar today = Calendar.getInstance();
            Calendar userDate = Calendar.getInstance();
            userDate.setTime(date);
            return today.get(Calendar.DAY_OF_MONTH) == userDate.get(Calendar.DAY_OF_MONTH) &&
                    today.get(Calendar.MONTH) == userDate.get(Calendar.MONTH) &&
                    today.get(Calendar.YEAR) == userDate.get(Calendar.YEAR);
        }

        /**
         * Moving today back one day with add() rolls over month and year, so on the first of a
         * month it still matches the last day of the previous one.
         */
        private boolean isYesterday(Date date) {
            Calendar today = Calendar.getInstance();
            Calendar userDate = Calendar.getInstance();
            userDate.setTime(date);
            today.add(Calendar.DAY_OF_MONTH, -1);
            return today.get(Calendar.YEAR) == userDate.get(Calendar.YEAR) &&
                    today.get(Calendar.MONTH) == userDate.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) == userDate.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Loads the list of my messages from the server.
         *
         * @return the list of messages, or the exception that occurred.
         */
        private Object loadMessages() {
            // The field is replaced before the request, so a failed or cancelled load leaves it
            // empty rather than holding the previous messages.
            messages = new ArrayList<>();
            try {
                if (!isCancelled()) {
                    // A null response yields an empty list, which onPostExecute shows as the empty
                    // state.
                    JSONObject jsonResult = AppUtil.sPxAPI.getMyMessages(MyMessageActivityDesign1.this, AppUtil.sPxAPI.getTokenInfo().getUsername());
                    if (jsonResult != null) {
                        // A response without a "messages" array throws JSONException, which is
                        // returned instead of a list.
                        JSONArray messagesArray = jsonResult.getJSONArray("messages");
                        for (int i = 0; i < messagesArray.length(); i++) {
                            Message messageObj = MessageJSON.fromJSON(messagesArray.getJSONObject(i));
                            messages.add(messageObj);
                        }
                    }
                }
            } catch (PxException e) {
                return e;
            } catch (JSONException e) {
                return e;
            }
            // Returns the same object as the messages field, so onPostExecute edits what it
            // received.
            return messages;
        }

        /**
         * True when each message's code, as a string, appears among the stored codes; an empty
         * messages list returns true.
         */
        private boolean allCodesStored(List<MessageCode> messageCodes) {
            for (Message message : messages) {
                boolean found = false;
                String code = String.valueOf(message.getCode());
                for (MessageCode messageCode : messageCodes) {
                    if (code.equals(messageCode.getMessageCode())) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return false;
            }
            return true;
        }

        // Syncs the read state of the messages with the locally stored message codes
        private void syncReadStates() {
            // Example: stored codes 10 read and 11 unread, and messages with codes -1, 10 and 12.
            // Sizes differ, so 10 is marked read, 11 is deleted locally, and -1 and 12 are marked
            // unread and stored with state 0. A later load with the same messages then matches
            // exactly.
            List<MessageCode> messageCodes = AppUtil.sPxAPI.getAllMessages(getApplicationContext());
            // The match is by size and by every listed code being stored, and messages already
            // includes the header entries with code -1 at this point.
            if (messages.size() == messageCodes.size() && allCodesStored(messageCodes)) {
                // Exact match: each message copies its stored state, where any non-zero read state
                // counts as read.
                for (int i = 0; i < messages.size(); i++) {
                    String messageCode = String.valueOf(messages.get(i).getCode());
                    for (int j = 0; j < messageCodes.size(); j++) {
                        if (messageCode.equals(messageCodes.get(j).getMessageCode())) {
                            messages.get(i).setMessageRead((messageCodes.get(j).getReadState()) != 0);
                            break;
                        }
                    }
                }
            } else {
                // Nothing stored yet: every entry, headers included, is marked unread and stored
                // with state 0.
                if (messageCodes.size() == 0) {
                    for (int k = 0; k < messages.size(); k++) {
                        messages.get(k).setMessageRead(false);
                        String messageCode = String.valueOf(messages.get(k).getCode());
                        AppUtil.sPxAPI.updateMessages(getApplicationContext(), messageCode, 0);
                    }
                } else {
                    // First pass removes stored codes that no longer appear in messages and copies
                    // the state of those that do.
                    for (int i = 0; i < messageCodes.size(); i++) {
                        boolean check = true;
                        for (int j = 0; j < messages.size(); j++) {
                            if (String.valueOf(messages.get(j).getCode()).equals(messageCodes.get(i).getMessageCode())) {
                                messages.get(j).setMessageRead((messageCodes.get(i).getReadState()) != 0);
                                check = false;
                                break;
                            }
                        }
                        // A stored code with no matching message is deleted from local storage.
                        if (check) {
                            AppUtil.sPxAPI.deleteMessage(getApplicationContext(), messageCodes.get(i).getMessageCode());
                        }
                    }
                    // Second pass stores each message that has no record as unread with state 0,
                    // so it matches on the next sync.
                    for (int k = 0; k < messages.size(); k++) {
                        boolean check = true;
                        String messageCode = String.valueOf(messages.get(k).getCode());
                        for (int i = 0; i < messageCodes.size(); i++) {
                            if (messageCode.equals(messageCodes.get(i).getMessageCode())) {
                                messages.get(k).setMessageRead((messageCodes.get(i).getReadState()) != 0);
                                check = false;
                                break;
                            }
                        }
                        if (check) {
                            messages.get(k).setMessageRead(false);
                            AppUtil.sPxAPI.updateMessages(getApplicationContext(), messageCode, 0);
                        }
                    }
                }
            }
        }
    }
}
