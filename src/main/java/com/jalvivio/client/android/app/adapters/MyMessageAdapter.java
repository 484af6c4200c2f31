/*
 * Shows a list of messages in a RecyclerView with two row kinds, date header rows and message
 * rows. Binding a message row sets its text, image, collapsed or expanded size and read or unread
 * colours. The click and long-click handlers share selectionMode, selectedPosition and the
 * viewHolders map to keep one highlighted selection and to show or hide the activity's delete
 * button. A plain tap marks the message read through AppUtil.sPxAPI and then, by context type,
 * opens a survey, opens any links in an embedded browser, or toggles expansion. Attaching the
 * adapter starts a background fetch whose result is only scanned for a survey message to open
 * automatically through SurveyDetailsTask, which checks start and expiry times before opening the
 * survey or error screen.
 */
package com.jalvivio.client.android.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.MessagesEmbeddedBrowserWeb;
import com.jalvivio.client.android.app.activity.MyMessageActivityDesign1;
import com.jalvivio.client.android.app.activity.SurveyErrorDesign1;
import com.jalvivio.client.android.app.activity.SurveyHomeDesign1;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.json.MessageJSON;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses BaseViewHolder as the holder type so that one adapter can return both MyViewHolder for
 * messages and DateViewHolder for headers.
 */
public class MyMessageAdapter extends RecyclerView.Adapter<MyMessageAdapter.BaseViewHolder> {
    /**
     * selectedPosition is -1 until the first long click sets it. The screen sizes are in pixels
     * and scale image sizes and margins in proportion to the display.
     */
    private int selectedPosition = -1, screenHeight, screenWidth;
    /**
     * selectionMode turns on at the first long click. While it is on, a tap moves or clears the
     * highlight instead of opening the message.
     */
    private boolean enabled = false, selectionMode;
    /**
     * Starts at construction time, so a tap within 300 ms of creating the adapter is ignored too.
     */
    private long lastClickTime = System.currentTimeMillis();
    private Typeface primaryTypeface, secondaryTypeface, headerTypeface;
    /**
     * Written by SurveyDetailsTask on its background thread and read in its onPostExecute. The
     * field belongs to the adapter, not to a single task instance.
     */
    private SurveyDetails surveyDetails;
    private Context context;
    private List<Message> messages;
    private RecyclerViewItemClickListener itemClickListener;
    /**
     * Maps an adapter position to the message holder last bound there. Click handlers use it to
     * restyle the previously selected row without a rebind. Each bind overwrites the entry for its
     * position.
     */
    private HashMap<Integer, MyViewHolder> viewHolders;
    /**
     * Holds the running message fetch. It is set back to null when that fetch is cancelled,
     * returns null or returns an exception.
     */
    private AsyncTask<Void, Void, Object> loadTask;
    /**
     * Survey message chosen by the automatic fetch. The auto-survey path passes it to the survey
     * screen.
     */
    private Message selectedMessage;
    private Activity activity;
    /**
     * Both flags must be true for SurveyDetailsTask to use validSelectionDialog instead of a
     * ProgressDialog.
     */
    boolean gifSupported, design1Enabled;
    /**
     * Built once in the constructor and shown or dismissed by every SurveyDetailsTask that takes
     * the dialog branch.
     */
    Dialog validSelectionDialog;

    /**
     * Needs the activity as well as the context because display metrics and the dialog come from
     * the activity window. Each of the three fonts is loaded only if its resource string is
     * non-empty and the named asset opens. A failure is printed and leaves that typeface null.
     */
    @SuppressLint("UseSparseArrays")
    public MyMessageAdapter( Context context, List<Message> messages, RecyclerViewItemClickListener itemClickListener, Activity activity) {
        this.context = context;
        this.messages = messages;
        this.activity = activity;
        viewHolders = new HashMap<>();
        this.itemClickListener = itemClickListener;

        String font_type = this.context.getResources().getString(R.string.primary_font);
        String header_font_type = this.context.getResources().getString(R.string.header_font);
        String secondary_font_type = this.context.getResources().getString(R.string.secondary_font);
        AssetManager am = this.context.getResources().getAssets();
        if (!TextUtils.isEmpty(font_type)) {
            try {
                // Opening the stream only checks that the asset exists. AssetManager.open throws
                // IOException for a missing file, and the catch below handles it before
                // createFromAsset is reached.
                InputStream inputfont_type = am.open(font_type);
                if (inputfont_type != null) {
                    inputfont_type.close();
                    primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), font_type);
                }
            } catch (Exception exception_fontStyle) {
                exception_fontStyle.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(secondary_font_type)) {
            try {
                InputStream inputfont_type = am.open(secondary_font_type);
                if (inputfont_type != null) {
                    inputfont_type.close();
                    secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), secondary_font_type);
                }
            } catch (Exception exception_fontStyle) {
                exception_fontStyle.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(header_font_type)) {
            try {
                InputStream inputfont_type = am.open(header_font_type);
                if (inputfont_type != null) {
                    inputfont_type.close();
                    headerTypeface = Typeface.createFromAsset(this.context.getAssets(), header_font_type);
                }
            } catch (Exception exception_fontStyle) {
                exception_fontStyle.printStackTrace();
            }
        }

        // Reads the default display's size in pixels. MyViewHolder and onBindViewHolder turn it
        // into proportional sizes, so it must be set before any holder is created.
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        gifSupported = AppUtil.isGifAvaialble(activity);
        design1Enabled = context.getResources().getBoolean(R.bool.is_design1_enabled);
        // Created here, while the activity is available, so every survey load reuses one dialog.
        validSelectionDialog = AppUtil.showValidSelectionDialog(activity);
    }

    /**
     * Normalises a date string by parsing it and formatting it again with the same pattern in the
     * device's default time zone. It changes the caller's formatter, whose zone stays on the
     * default afterwards. On a ParseException it returns an empty string, and the caller's own
     * parse of that string then throws ParseException, which the caller catches.
     */
    private static String formatDate(String date, SimpleDateFormat formatter) {
        formatter.setTimeZone(TimeZone.getDefault());
        Date dates = null;
        String finalformat = "";
        try {
            dates = formatter.parse(date);
            finalformat = formatter.format(dates);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalformat;
    }

    @Override
    public int getItemCount() {
        // The count includes date header rows, because headers are entries in the same list.
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move whenever rows are inserted or removed above.
        return position;
    }

    /**
     * onCreateViewHolder maps view type 1 to a message row and every other value to a date row.
     */
    @Override
    public int getItemViewType(int position) {
        // A code of -1 marks a date header row
        if (messages.get(position).getCode() == -1)
            return 2;
        else
            return 1;
    }



    /**
     * Starts a new fetch each time the adapter is attached to a RecyclerView. The result is not
     * put into the messages list; it is only scanned for a survey message to open.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        loadTask = new FetchMessagesTask().execute();
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // For a date header row, this message's text is the header label.
        final Message currentChatMessage = messages.get(position);

        if (holder instanceof MyViewHolder) {

            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Records the holder for this position so a later tap or long click on another row can
            // restyle this one.
            viewHolders.put(position, myViewHolder);
            // A non-recyclable holder is not handed to another position, so the viewHolders entry
            // keeps pointing at the views for this position.
            myViewHolder.setIsRecyclable(false);

            // Text that contains "https" is rendered as HTML so that markup around links is
            // interpreted. Any other text is shown literally.
            if (currentChatMessage.getMessage().contains("https")) {
                myViewHolder.messageText.setText(Html.fromHtml(currentChatMessage.getMessage()));
            } else {
                myViewHolder.messageText.setText(currentChatMessage.getMessage());
            }
            myViewHolder.messageText.setTypeface(secondaryTypeface);
            myViewHolder.dateText.setTypeface(secondaryTypeface);
            // The message code, stored as a string tag, is read back as collapseCode in the click
            // handler to decide which message to expand.
            myViewHolder.itemView.setTag("" + currentChatMessage.getCode());

            // Glide shows the placeholder while loading and also when the load fails, which covers
            // a null or empty URL.
            String imgUrl = currentChatMessage.getPullImageLink();
            Glide.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.message_placeholder)
                    .error(R.drawable.message_placeholder)
                    .into(myViewHolder.messageImage);
            // A survey message with no image URL gets the default survey image. The second load
            // into the same ImageView replaces the first request.
            if (TextUtils.isEmpty(imgUrl) && messages.get(position).getContextType().equals("SURVEY_CODE")) {
                Glide.with(context)
                        .load(R.drawable.survey_default_img)
                        .into(myViewHolder.messageImage);
            }
            // The size unit is 2.5% of screen width. For a 1080 px wide screen it is 27, which
            // gives an expanded image 945 px high and a collapsed thumbnail 270 px square.
            final int separatorHeight = (int) (screenWidth * 0.025);
            // Expanded: the image spans the full width, the image and text stack vertically, and
            // the text has no line limit.
            if (currentChatMessage.isExpand()) {
                LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) myViewHolder.messageImage.getLayoutParams();
                myViewHolder.messageImage.setLayoutParams(imgLayout);
                LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight * 35);
                myViewHolder.messageImage.setLayoutParams(layoutParamsImage);

                myViewHolder.collapseLayout.setOrientation(LinearLayout.VERTICAL);
                myViewHolder.messageText.setMaxLines(Integer.MAX_VALUE);
            } else {
                LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) myViewHolder.messageImage.getLayoutParams();
                imgLayout.width = separatorHeight * 10;
                imgLayout.height = separatorHeight * 10;
                myViewHolder.messageImage.setLayoutParams(imgLayout);
                myViewHolder.collapseLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams rowlayout = (LinearLayout.LayoutParams) myViewHolder.rowLayout.getLayoutParams();
                rowlayout.height = separatorHeight * 10;
                myViewHolder.rowLayout.setLayoutParams(rowlayout);
                myViewHolder.dateBottomLayout.setVisibility(View.VISIBLE);
                myViewHolder.messageText.setMaxLines(2);
            }
            // Rewrites the message date from the numeric day-month-year form to the day,
            // abbreviated month and year form. If parsing fails, formattedDate stays null.
            SimpleDateFormat simpDateExp = new SimpleDateFormat("dd-MM-yyyy");

            SimpleDateFormat simpleDateFormatMMM = new SimpleDateFormat("dd-MMM-yyyy");
            String msgTime = simpDateExp.format(currentChatMessage.getDate());
            String formattedDate = null;
            try {
                Date date = simpDateExp.parse(msgTime);
                formattedDate = simpleDateFormatMMM.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            myViewHolder.dateText.setText(formattedDate);

            // Tap handler. It is created per bind and captures this bind's position, message and
            // holder.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Debounce: a tap is ignored if it comes less than 300 ms after the last
                    // accepted tap. For example, with an accepted tap at 1000 ms, a tap at 1250 ms
                    // is dropped and lastClickTime stays 1000, so a tap at 1310 ms is accepted.
                    long clickTime = System.currentTimeMillis();
                    long diffTime = clickTime - lastClickTime;

                    // If last click was less than 300 milliseconds ago we ignore
                    if (diffTime < 300) {
                        return;
                    }

                    lastClickTime = clickTime;

                    // Reads the message code stored as the row tag during binding.
                    String collapseCode = view.getTag().toString();
                    // Later branches call equals on this value, so they expect a non-null context
                    // type.
                    String contextType = messages.get(position).getContextType();

                    // In selection mode, tapping the selected row clears the selection and tapping
                    // another row moves the highlight there.
                    if (selectionMode) {
                        // Deselect: restore the row's read or unread styling, hide the delete
                        // button and leave selection mode.
                        if (selectedPosition == position) {
                            MyMessageActivityDesign1.btn_delete.setVisibility(View.GONE);
                            selectionMode = false;
                            currentChatMessage.setSelect(false);
                            if (currentChatMessage.isMessageRead()) {
                                myViewHolder.rowLayout.setBackgroundResource(R.color.high_contrast_color);
                                myViewHolder.messageText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                                myViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                                myViewHolder.readIcon.setImageResource(R.drawable.read);
                            } else {
                                myViewHolder.rowLayout.setBackgroundResource(R.color.low_contrast_color);
                                myViewHolder.messageText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                                myViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                                myViewHolder.readIcon.setImageResource(R.drawable.unread_highcontrast);
                            }
                        } else {
                            // Restores the normal read or unread styling of the previously
                            // selected row through its stored holder. Only the entry whose key
                            // equals selectedPosition is touched.
                            for (Map.Entry<Integer, MyViewHolder> entry : viewHolders.entrySet()) {
                                // Do things with entry
                                if (entry.getKey() == selectedPosition) {
                                    if (entry.getValue() != null) {


                                        if (messages.get(selectedPosition).isMessageRead()) {
                                            entry.getValue().rowLayout.setBackgroundResource(R.color.high_contrast_color);
                                            entry.getValue().messageText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                                            entry.getValue().dateText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                                            entry.getValue().readIcon.setImageResource(R.drawable.read);
                                        } else {
                                            entry.getValue().rowLayout.setBackgroundResource(R.color.low_contrast_color);
                                            entry.getValue().messageText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                                            entry.getValue().dateText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                                            entry.getValue().readIcon.setImageResource(R.drawable.unread_highcontrast);
                                        }
                                    }
                                }
                            }
                            // Clears the flag on the old message before selectedPosition moves, so
                            // only one message stays selected.
                            messages.get(selectedPosition).setSelect(false);
                            selectedPosition = position;

                            currentChatMessage.setSelect(true);
                            myViewHolder.rowLayout.setBackgroundResource(R.color.primary_color);
                            MyMessageActivityDesign1.btn_delete.setVisibility(View.VISIBLE);
                            // The listener gets the newly selected message's code, not its
                            // position.
                            itemClickListener.onItemLongClick(messages.get(position).getCode());

                            if (!TextUtils.isEmpty(collapseCode)) {
                                boolean isFirst = false;
                                for (Message message : messages) {
                                    if (isFirst && String.valueOf(message.getCode()).equals(collapseCode) && !message.isExpand()) {
                                        message.setExpand(true);
                                    } else {
                                        message.setExpand(false);
                                    }
                                }
                                // Rebinds every row, so each row's layout and colours are applied
                                // again from its message's expand and select flags.
                                notifyDataSetChanged();
                            }

                            // Returning here skips the read-marking at the end, so moving a
                            // selection does not mark the message read.
                            return;
                        }
                    } else {

                        // A survey message loads its details and opens the survey on the date
                        // rules for a user tap (isAutoSurvey false).
                        if (contextType.equals("SURVEY_CODE")) {
                            new SurveyDetailsTask(messages.get(position).getContextCode(), messages.get(position), false).execute();
                        } else if (TextUtils.isEmpty(contextType) && messages.get(position).isExpand()) {

                            // For an expanded message with no context type, every URL-like
                            // substring in the text is collected and opened in the embedded
                            // browser.
                            try {
                                List<String> result = new ArrayList();
                                String msg = currentChatMessage.getMessage();
                                // Matches one of the listed schemes, a colon, one or more runs of
                                // two slashes or a backslash, and then a run of URL characters.
                                // Matching ignores case.
                                String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
                                Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(msg);
                                // Each find resumes after the previous match, so the collected
                                // links do not overlap and stay in text order.
                                while (matcher.find()) {
                                    result.add(msg.substring(matcher.start(0), matcher.end(0)));
                                }

                                if (result.size() > 0) {
                                    for (int m = 0; m < result.size(); m++) {
                                        String text = result.get(m);
                                        // Each link starts its own browser activity, so a message
                                        // with two links opens two screens one after the other.
                                        Intent browserIntent = new Intent(activity, MessagesEmbeddedBrowserWeb.class);
                                        browserIntent.putExtra("url", result.get(m));
                                        browserIntent.putExtra("title", activity.getResources().getString(R.string.message_link_browser_title));
                                        activity.startActivity(browserIntent);


                                    }
                                }

                            } catch (Exception e) {
                                new StringBuilder().append("Exception").append(e);
                            }

                            if (!TextUtils.isEmpty(collapseCode)) {
                                boolean isFirst = false;
                                for (Message message : messages) {
                                    if (isFirst && String.valueOf(message.getCode()).equals(collapseCode) && !message.isExpand()) {
                                        message.setExpand(true);
                                    } else {
                                        message.setExpand(false);
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        } else {
                            // Toggle for all other rows: the tapped message expands if it was
                            // collapsed, and every other message collapses. isFirst never changes,
                            // so the match depends only on the code string and the current expand
                            // flag. Tapping an already expanded message therefore collapses it.
                            if (!TextUtils.isEmpty(collapseCode)) {
                                boolean isFirst = true;
                                for (Message message : messages) {
                                    if (isFirst && String.valueOf(message.getCode()).equals(collapseCode) && !message.isExpand()) {
                                        message.setExpand(true);
                                    } else {
                                        message.setExpand(false);
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        }
                        // Every tap that gets past selection mode styles the row as read. It then
                        // marks the message read both in the local list and through the two API
                        // calls.
                        myViewHolder.rowLayout.setBackgroundResource(R.color.high_contrast_color);

                        myViewHolder.messageText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                        myViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                        myViewHolder.readIcon.setImageResource(R.drawable.read);
                        messages.get(position).setMessageRead(true);
                        AppUtil.sPxAPI.setMessageAsRead(context, String.valueOf(messages.get(position).getCode()));
                        AppUtil.sPxAPI.updateMessages(context, String.valueOf(messages.get(position).getCode()), 1);
                    }
                }
            });
            // Long click enters selection mode or moves the existing highlight to this row. It
            // always notifies the listener and returns true, so no tap follows.
            myViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!selectionMode) {
                        selectionMode = true;
                        selectedPosition = position;
                        currentChatMessage.setSelect(true);
                        myViewHolder.rowLayout.setBackgroundResource(R.color.primary_color);
                        myViewHolder.messageText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                        myViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                        MyMessageActivityDesign1.btn_delete.setVisibility(View.VISIBLE);
                        myViewHolder.readIcon.setImageResource(R.drawable.read_highcontrast);
                    } else {

                        // Same restoration as in the tap handler: the old selected row gets its
                        // read or unread styling back before the highlight moves.
                        for (Map.Entry<Integer, MyViewHolder> entry : viewHolders.entrySet()) {
                            // Do things with entry
                            if (entry.getKey() == selectedPosition) {
                                if (entry.getValue() != null) {
                                    if (messages.get(selectedPosition).isMessageRead()) {
                                        entry.getValue().rowLayout.setBackgroundResource(R.color.high_contrast_color);
                                        entry.getValue().messageText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                                        entry.getValue().dateText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                                        entry.getValue().readIcon.setImageResource(R.drawable.read);
                                    } else {
                                        entry.getValue().rowLayout.setBackgroundResource(R.color.low_contrast_color);
                                        entry.getValue().messageText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                                        entry.getValue().dateText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                                        entry.getValue().readIcon.setImageResource(R.drawable.unread_highcontrast);
                                    }
                                }
                            }
                        }
                        messages.get(selectedPosition).setSelect(false);
                        selectedPosition = position;

                        currentChatMessage.setSelect(true);
                        myViewHolder.rowLayout.setBackgroundResource(R.color.primary_color);
                        myViewHolder.messageText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                        myViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                        MyMessageActivityDesign1.btn_delete.setVisibility(View.VISIBLE);
                    }
                    // Called in both branches, so the listener hears about every long click with
                    // the current message's code.
                    itemClickListener.onItemLongClick(messages.get(position).getCode());
                    return true;
                }
            });


            // Each bind reapplies the read or unread styling from the message flag. Non-recyclable
            // holders still get rebound after notifyDataSetChanged.
            if (currentChatMessage.isMessageRead()) {
                myViewHolder.rowLayout.setBackgroundResource(R.color.high_contrast_color);
                myViewHolder.messageText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                myViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.secondary_color));
                myViewHolder.readIcon.setImageResource(R.drawable.read);
            } else {
                myViewHolder.rowLayout.setBackgroundResource(R.color.low_contrast_color);
                myViewHolder.messageText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                myViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
                myViewHolder.readIcon.setImageResource(R.drawable.unread_highcontrast);
            }

            // The selection highlight overrides the read styling. Each bind of a selected row
            // shows the delete button and notifies the listener again, so both survive a full
            // rebind.
            if (currentChatMessage.isSelect()) {
                myViewHolder.rowLayout.setBackgroundResource(R.color.primary_color);
                MyMessageActivityDesign1.btn_delete.setVisibility(View.VISIBLE);
                itemClickListener.onItemLongClick(messages.get(position).getCode());
            }

        } else {

            // Header rows show the message text as the label in the primary font.
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            dateViewHolder.dateView.setTypeface(primaryTypeface);
            dateViewHolder.dateView.setVisibility(View.VISIBLE);
            dateViewHolder.dateView.setText(currentChatMessage.getMessage());

        }
    }

    /**
     * View type 1 inflates a message row. Every other type, including the 2 returned for headers,
     * inflates a date row.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create view type viewholder
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_row, parent, false);
                MyViewHolder myViewHolder = new MyViewHolder(view);
                return myViewHolder;

            default:
                View dateRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_date_row, parent, false);
                DateViewHolder dateViewHolder = new DateViewHolder(dateRowView);
                return dateViewHolder;

        }
    }


    /**
     * Replaces the listener given to the constructor; later calls from the handlers go to the new
     * one.
     */
    public void setOnItemClickListener(final RecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Receives a message code, not an adapter position.
     */
    public interface RecyclerViewItemClickListener {
        void onItemLongClick(Long messageCode);
    }

    /**
     * Loads the user's messages on a background thread and returns either the list or the caught
     * exception as an Object, so onPostExecute can branch on the type on the UI thread.
     */
    private final class FetchMessagesTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            return fetchMessages();
        }

        private Object fetchMessages() {
            List<Message> messages = new ArrayList<>();
            try {

                // The user name comes from the API's token info. A null response or one without a
                // "messages" key gives an empty list.
                JSONObject jo = AppUtil.sPxAPI.getMyMessages(context.getApplicationContext(), AppUtil.sPxAPI.getTokenInfo().getUsername());
                if (jo != null) {
                    if (jo.has("messages")) {
                        JSONArray myMessages = jo.getJSONArray("messages");

                        for (int i = 0; i < myMessages.length(); i++) {
                            JSONObject messageJson = myMessages.getJSONObject(i);
                            // Each array element is converted by MessageJSON in array order, so
                            // the list keeps the server order.
                            Message message = MessageJSON.fromJSON(messageJson);
                            messages.add(message);
                        }
                    }

                }

                // Exceptions are returned instead of thrown so the UI-thread callback can show
                // their message as a toast.
                return messages;
            } catch (PxException e) {
                return e;
            } catch (JSONException e) {
                return e;
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Clearing the reference marks that no fetch is running.
            loadTask = null;
        }

        @Override
        protected void onPostExecute(Object o) {//if we been here we can say that process is completed
            super.onPostExecute(o);


            // A null result ends the callback without action.
            if (o == null) {
                loadTask = null;
                return; // no further logic needed
            } else if (o != null && o instanceof Exception) {
                // Shows the exception's message as a toast and stops, with no survey check.
                AppUtil.showToast(activity, ((Exception) o).getMessage(), true);
                loadTask = null;
                return; // no further logic needed
            }

            List<Message> messageList = new ArrayList<>();
            messageList = (List<Message>) o;

            // Scans in list order and stops at the first message whose context type is
            // SURVEY_CODE, whether or not a task starts for it.
            if (messageList.size() > 0) {
                selectedMessage = new Message();
                for (int i = 0; i < messageList.size(); i++) {

                    // Only the first survey message is considered
                    if (messageList.get(i).getContextType().equals("SURVEY_CODE")) {
                        // If a stored "surveyMessageCode" exists and differs from this message's
                        // code, its survey is loaded. If it matches, the scan ends with nothing
                        // started. With no stored code, the survey is loaded. The preference is
                        // only read here, never written.
                        if (AppUtil.getStringToPrefs(context.getApplicationContext() , "surveyMessageCode")!=null) {
                            if (!AppUtil.getStringToPrefs(context.getApplicationContext() , "surveyMessageCode").equals(String.valueOf(messageList.get(i).getCode()))) {
                                selectedMessage = messageList.get(i);
                                new SurveyDetailsTask(messageList.get(i).getContextCode(), messageList.get(i),true).execute();
                                return;
                            }
                            return;
                        }else{
                            selectedMessage = messageList.get(i);
                            new SurveyDetailsTask(messageList.get(i).getContextCode(), messageList.get(i),true).execute();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the details for one survey code behind a loading dialog, then opens the survey screen
     * or the error screen. isAutoSurvey picks between the rules for a tapped message and the time
     * window for an automatic survey.
     */
    @SuppressLint("StaticFieldLeak")
    private final class SurveyDetailsTask extends AsyncTask<Void, Void, Object> {

        String surveyCode;

        /**
         * The default value is always replaced by the constructor argument.
         */
        Message surveyMessage = new Message();

        boolean isAutoSurvey;

        // Each task keeps the dialog it showed, so an overlapping task cannot leave it showing.
        private ProgressDialog progressDialog;

        private SurveyDetailsTask(String surveyCode, Message surveyMessage, boolean isAutoSurvey) {
            this.surveyCode = surveyCode;
            this.surveyMessage = surveyMessage;
            this.isAutoSurvey= isAutoSurvey;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return fetchDetails();
        }

        private Object fetchDetails() {

            try {
                // Stores the result in the adapter's shared field. Any exception is returned so
                // onPostExecute sends it to the error screen or a toast.
                surveyDetails = AppUtil.sPxAPI.getSurveyDetails(context.getApplicationContext(), surveyCode);
            } catch (IOException e) {
                e.printStackTrace();
                return e;
            } catch (PxException e) {
                e.printStackTrace();
                return e;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return surveyDetails;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline: shows a toast and cancels. A cancelled AsyncTask delivers onCancelled
            // instead of onPostExecute, so the dialog shown just below is dismissed there.
            if (!AppUtil.isConnected(context)) {
                AppUtil.showToast(activity, context.getResources().getString(R.string.not_connected), true);
                cancel(true);
            }
            // This condition also picks the dialog to dismiss in onCancelled and onPostExecute, so
            // all three places must use the same test.
            if (design1Enabled && gifSupported) {
                validSelectionDialog.show();
            } else {
                progressDialog =
                        new ProgressDialog(activity);
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Loading..");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifSupported) {
                validSelectionDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }

        }

        @Override
        protected void onPostExecute(Object o) {//if we been here we can say that process is completed
            super.onPostExecute(o);

            if (design1Enabled && gifSupported) {
                validSelectionDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }


            // An API error opens the error screen titled "Not Available". Any other exception only
            // shows its message as a toast.
            if (o instanceof PxException) {
                Intent intent = new Intent(activity, SurveyErrorDesign1.class);
                intent.putExtra("surveyTitle", "Not Available");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return; // no further logic needed

            } else if (o instanceof Exception) {
                AppUtil.showToast(activity, ((Exception) o).getMessage(), false);
                return; // no further logic needed
            }

            // For a tapped survey, the survey opens only if its start is at or before now and,
            // when an expiry is set, the expiry is strictly after now.
            if (surveyDetails != null) {
                if(!isAutoSurvey) {
                    // A millisecond pattern with no zone field, so formatDate reads these times in
                    // the device's default zone.
                    SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                    if (surveyDetails.getExpirationDateTime() != null) {
                        try {
                            // For example, with a start one hour ago and an expiry in one hour,
                            // the survey screen opens. An expiry equal to now to the millisecond
                            // sends the user to the error screen with the survey title.
                            Date expDate = simpDate.parse(formatDate(surveyDetails.getExpirationDateTime(), simpDate));
                            Date startDate = simpDate.parse(formatDate(surveyDetails.getStartDateTime(), simpDate));
                            String expirationDate = simpDate.format(expDate);
                            String serverStartDate = simpDate.format(startDate);
                            String currentDate = simpDate.format(new Date());
                            if ((simpDate.parse(expirationDate).after(simpDate.parse(currentDate)) && (simpDate.parse(serverStartDate).before(simpDate.parse(currentDate)) || simpDate.parse(serverStartDate).equals(simpDate.parse(currentDate))))) {
                                Intent intent = new Intent(context, SurveyHomeDesign1.class);
                                intent.putExtra("surveyDetails", surveyDetails);
                                intent.putExtra("surveyMessage", surveyMessage);
                                intent.putExtra("screen", "survey");
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, SurveyErrorDesign1.class);
                                intent.putExtra("surveyTitle", surveyDetails.getTitle());
                                activity.startActivity(intent);
                            }
                        } catch (ParseException e) {
                            // A date that cannot be parsed opens no screen; the dialog has already
                            // been dismissed above.
                            e.printStackTrace();
                        }
                    } else {
                        // With no expiry, only the start time matters: a start at or before now
                        // opens the survey, and a later one opens the error screen.
                        try {
                            Date startDate = simpDate.parse(formatDate(surveyDetails.getStartDateTime(), simpDate));
                            String serverStartDate = simpDate.format(startDate);
                            String currentDate = simpDate.format(new Date());
                            if ((simpDate.parse(serverStartDate).before(simpDate.parse(currentDate)) || simpDate.parse(serverStartDate).equals(simpDate.parse(currentDate)))) {
                                Intent intent = new Intent(context, SurveyHomeDesign1.class);
                                intent.putExtra("surveyDetails", surveyDetails);
                                intent.putExtra("surveyMessage", surveyMessage);
                                intent.putExtra("screen", "survey");
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, SurveyErrorDesign1.class);
                                intent.putExtra("surveyTitle", surveyDetails.getTitle());
                                activity.startActivity(intent);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // For an automatic survey, the window runs from the opted-in time to that time
                    // plus the auto_survey_time_duration minutes, both ends included, and the
                    // start must be at or before now. For example, opted in at 10:00 with 30
                    // minutes gives an expiry of 10:30, so the survey still opens at 10:30:00 but
                    // not at 10:30:01. Outside the window nothing opens, and there is no error
                    // screen.
                    SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    // This pattern stops at seconds and includes a zone name, so the window is
                    // compared to the second.
                    SimpleDateFormat simpSurveyDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                    try {
                        Date autoSurveyDate = simpSurveyDate.parse(formatDate(surveyDetails.getOptedInDateTime(), simpSurveyDate));
                        String currentDate = simpSurveyDate.format(new Date());
                        int mins = context.getResources().getInteger(R.integer.auto_survey_time_duration);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(autoSurveyDate);
                        cal.add(Calendar.MINUTE, mins);
                        String expDate = simpSurveyDate.format(cal.getTime());
                        // The start time is parsed with the millisecond pattern and formatted
                        // again with the seconds pattern, so all three times are compared in the
                        // same form.
                        String  serverStartDate = simpSurveyDate.format(simpDate.parse(formatDate(surveyDetails.getStartDateTime(), simpDate)));
                        if ((simpSurveyDate.parse(expDate).after(simpSurveyDate.parse(currentDate)) || simpSurveyDate.parse(expDate).equals(simpSurveyDate.parse(currentDate))) && (simpSurveyDate.parse(serverStartDate).before(simpSurveyDate.parse(currentDate)) || simpSurveyDate.parse(serverStartDate).equals(simpSurveyDate.parse(currentDate)))) {
                            Intent intent = new Intent(context, SurveyHomeDesign1.class);
                            intent.putExtra("surveyDetails", surveyDetails);
                            // Passes the message picked by the fetch scan, not this task's
                            // surveyMessage.
                            intent.putExtra("surveyMessage", selectedMessage);
                            intent.putExtra("screen", "survey");
                            activity.startActivity(intent);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Header row holder with a single label view.
     */
    public class DateViewHolder extends BaseViewHolder {
        TextView dateView;

        DateViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_title_date);
        }
    }

    /**
     * Message row holder. It finds the row's views and sets icon size and margins in proportion to
     * the screen, using the adapter's screen fields set in the constructor.
     */
    public class MyViewHolder extends BaseViewHolder {
        TextView messageText, dateText;
        LinearLayout rowLayout, dateBottomLayout;
        ImageView readIcon, messageImage;

        LinearLayout collapseLayout;
        MyViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.tv_my_meaasge);
            dateText = view.findViewById(R.id.tv_date);
            rowLayout = view.findViewById(R.id.rl_message);
            readIcon = view.findViewById(R.id.img_read);
            collapseLayout = view.findViewById(R.id.collapsLay);
            messageImage = view.findViewById(R.id.imgMessageItems);
            dateBottomLayout = view.findViewById(R.id.llDateBottomLayout);
            // Example on a 1080 x 1920 screen: the unit is 27, sep5 is 16 and sep3 is 17. The read
            // icon becomes 27 px square with 32 px side margins, and the message text gets a 32 px
            // left margin and a 68 px top margin.
            final int separatorHeight = (int) (screenWidth * 0.025);
            int sep5 = (int) (screenWidth * 0.0153);
            int sep3 = (int) (screenHeight * 0.0089);


            LinearLayout.LayoutParams layReadIcon = (LinearLayout.LayoutParams) readIcon.getLayoutParams();
            layReadIcon.setMargins(sep5 * 2, 0, sep5 * 2, 0);
            layReadIcon.width = separatorHeight;
            layReadIcon.height = separatorHeight;
            readIcon.setLayoutParams(layReadIcon);

            LinearLayout.LayoutParams layReadMsg = (LinearLayout.LayoutParams) messageText.getLayoutParams();
            layReadMsg.setMargins(sep5 * 2, sep3 * 4, 0, 0);
            messageText.setLayoutParams(layReadMsg);

            LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) dateBottomLayout.getLayoutParams();
            linearLayout.setMargins(0, sep3, 0, sep3);
            dateBottomLayout.setLayoutParams(linearLayout);
        }
    }

    /**
     * Common holder type that lets the adapter's generic parameter cover both row kinds.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
