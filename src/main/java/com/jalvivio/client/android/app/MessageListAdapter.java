/*
 * Backs a list of messages, each row showing a date, a message text and a checkbox. setData
 * installs the messages and resets a parallel list of checkbox states, which getView reads and the
 * shared checkbox listener writes back by row position. getView underlines and colours the first
 * angle-bracketed span of each text, and a tap on the text chooses one of two paths. The tap
 * either opens that span as a web address in the embedded browser or, for survey messages, starts
 * SurveyDetailsLoader. The loader fetches the survey in the background and, judged by its start
 * and expiration times, opens the survey screen or the error screen.
 */
package com.jalvivio.client.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.activity.MessagesEmbeddedBrowserWeb;
import com.jalvivio.client.android.app.activity.SurveyError;
import com.jalvivio.client.android.app.activity.SurveyHome;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * setData must run with a non-empty list before rows are drawn, because getView reads checkedList
 * without a null check.
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * Cast to Activity in the constructor, so the adapter must be built with an Activity context.
     */
    Context context;
    LayoutInflater inflater;
    List<Message> messages;
    List<Boolean> checkedList;
    /**
     * Rebound to the current row's view on every getView call, so it only refers to the most
     * recently drawn row.
     */
    TextView messagetext;
    CheckBox messageCheckBox;
    /**
     * Written by the click handlers just before the browser intent is built from it.
     */
    String linkUrl;
    /**
     * Holds the running loader so the task can be reached while it runs; the loader clears it when
     * it finishes or is cancelled.
     */
    private AsyncTask<?, ?, ?> surveyTask = null;
    /**
     * Filled by the loader's background work and read again in onPostExecute instead of the task
     * result.
     */
    private SurveyDetails surveyDetails;
    ProgressDialog progressDialog;
    Dialog selectionDialog;
    /**
     * This flag and isDesign1Enabled are set in onPreExecute and reused on completion, so the same
     * dialog that was shown is the one dismissed.
     */
    boolean isGifAvaiable;
    boolean isDesign1Enabled;
    Activity activity;
    String message;

    public MessageListAdapter(Context context) {

        this.context = context;
        activity = (Activity) this.context;

        inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Parses and re-formats with the same formatter after switching it to the device time zone,
     * which gives a string in the exact pattern. On a parse failure it returns an empty string, so
     * the caller's own parse then throws ParseException.
     */
    private static String formatDate(String dateToFormat,
                                     SimpleDateFormat sdf) {
        sdf.setTimeZone(TimeZone.getDefault());
        String formattedDate = "";

        try {
            formattedDate = sdf.format(sdf.parse(dateToFormat));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    @Override
    public int getCount() {

        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public Object getItem(int position) {

        if (messages == null) {
            return null;
        }
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {

        if (messages == null) {
            return 0;
        }
        return position;
    }

    /**
     * Returns the live list rather than a copy, so callers see each checkbox change as it happens.
     */
    public List<Boolean> getMessageCheckedList() {

        return checkedList;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so every view reached below is rebound on each call, including the
        // listener and the tags.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.message_view, parent,
                    false);

        }

        Message msg = (Message) getItem(position);
        // Indexed by the same position as the message, which relies on setData building one entry
        // per message.
        Boolean checked = checkedList.get(position);

        TextView dateText = (TextView) convertView
                .findViewById(R.id.message_date);
        dateText.setText(msg.getDate().toString());
        messagetext = (TextView) convertView.findViewById(R.id.message_string);

        try {
            // The row position is stored on the text view as a tag.
            messagetext.setTag(Integer.valueOf(position));
            // A null message text becomes empty, so the bracket searches below return -1 and no
            // span is applied.
            message = msg.getMessage() == null ? "" : msg.getMessage();
            int openingAngularBrackets = message.indexOf("<");
            int closingAngularBrackets = message.indexOf(">");

            // Highlight the link enclosed in angle brackets
            Spannable spannable = new SpannableString(message);
            // Only the first '<' and the first '>' after it count. For "Hi <abc>", '<' is at 3 and
            // '>' at 7; the span runs from 3 to 8 because the span end is exclusive, so both
            // brackets are styled.
            if ((openingAngularBrackets >= 0) && (closingAngularBrackets > openingAngularBrackets)) {

                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
                spannable.setSpan(
                        fcs,
                        openingAngularBrackets,
                        closingAngularBrackets + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new UnderlineSpan(), openingAngularBrackets,
                        closingAngularBrackets + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            messagetext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is looked up again at tap time through the captured position, not
                    // through the msg local.
                    if(messages.get(position).getContextType() == null) {
                        TextView tvItemClicked = (TextView) v;
                        String itemString = tvItemClicked.getText().toString();
                        itemString = itemString.trim();
                        try {
                            int indexStart = itemString.indexOf("<");
                            int indexEnd = itemString.indexOf(">");
                            // Takes the text between the first '<' and '>'. Without brackets, the
                            // bounds are invalid and substring throws; the catch below absorbs
                            // this, so nothing opens.
                            String subString = itemString.substring(indexStart + 1,
                                    indexEnd);
                            linkUrl = subString.trim();
                            if (!itemString.contains("http")) {
                                linkUrl = "https://" + linkUrl;
                            }
                            Intent linkIntent = new Intent(context,
                                    MessagesEmbeddedBrowserWeb.class);
                            linkIntent.putExtra("url", linkUrl);
                            linkIntent
                                    .putExtra(
                                            "title",
                                            context.getResources()
                                                    .getString(
                                                            R.string.message_link_browser_title));
                            context.startActivity(linkIntent);
                        } catch (Exception e) {

                            new StringBuilder("Exception").append(e);

                        }
                    } else if (messages.get(position).getContextType().equals("SURVEY_CODE")) {
                            surveyTask = new SurveyDetailsLoader(
                                    messages.get(position).getContextCode(), messages.get(position)).execute();
                    }else {
                        TextView tvItemClicked = (TextView) v;
                        String itemString = tvItemClicked.getText().toString();
                        itemString = itemString.trim();
                        try {
                            int indexStart = itemString.indexOf("<");
                            int indexEnd = itemString.indexOf(">");
                            String subString = itemString.substring(indexStart + 1,
                                    indexEnd);
                            linkUrl = subString.trim();
                            if (!itemString.contains("http")) {
                                linkUrl = "https://" + linkUrl;
                            }
                            Intent linkIntent = new Intent(context,
                                    MessagesEmbeddedBrowserWeb.class);
                            linkIntent.putExtra("url", linkUrl);
                            linkIntent
                                    .putExtra(
                                            "title",
                                            context.getResources()
                                                    .getString(
                                                            R.string.message_link_browser_title));
                            context.startActivity(linkIntent);
                        } catch (Exception e) {

                            new StringBuilder("Exception").append(e);

                        }
                    }
                }
            });

            messagetext.setText(spannable);
        } catch (Exception e) {

        }

        // The listener is attached before the tag and the checked state. That order means
        // setChecked reports the change under this row's position, never the position left over
        // from a recycled view.
        messageCheckBox = (CheckBox) convertView
                .findViewById(R.id.messagescheckbox);
        messageCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        messageCheckBox.setTag(Integer.valueOf(position));
        messageCheckBox.setChecked(checked);
        return convertView;
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            // The position comes from the tag set in getView, so one listener instance serves
            // every row.
            int id = (Integer) buttonView.getTag();
            checkedList.set(id, isChecked);
        }
    };

    public void setData(List<Message> msgList) {

        // A null or empty list is ignored and the previous messages and checkbox states stay in
        // place.
        if ((msgList == null) || msgList.size() == 0) {
            return;
        } else {
            this.messages = msgList;
            // Every call starts a fresh list with all boxes unchecked, one entry per message.
            this.checkedList = new ArrayList<Boolean>();
            for (int i = 0; i < messages.size(); i++) {

                checkedList.add(false);
            }
        }

    }

    /**
     * The result is either the fetched SurveyDetails or the exception caught while fetching, and
     * onPostExecute branches on its type.
     */
    private final class SurveyDetailsLoader extends AsyncTask<Void, Void, Object> {
        String surveyCode;
        Message message = new Message();

        public SurveyDetailsLoader(String surveyCode, Message message) {
            this.surveyCode = surveyCode;
            this.message = message;
        }

        /**
         * PxException, IOException and other exceptions are returned as the result.
         */
        private Object loadSurveyDetails() {
            try {
                // Assigns the adapter's shared field, which onPostExecute reads.
                surveyDetails = AppUtil.sPxAPI
                        .getSurveyDetails(
                                context.getApplicationContext(),
                                surveyCode);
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
        protected final Object doInBackground(Void... params) {
            return loadSurveyDetails();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();

            surveyTask = null;
            if (isDesign1Enabled && isGifAvaiable)
                selectionDialog.dismiss();
            else
                progressDialog.dismiss();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            surveyTask = null;
            if (isDesign1Enabled && isGifAvaiable)
                selectionDialog.dismiss();
            else
                progressDialog.dismiss();
            // PxException is checked first because it is also an Exception; a survey error from
            // the API shows the error screen with a fixed title.
            if (result instanceof PxException) {
                Intent linkIntent = new Intent(context, SurveyError.class);
                linkIntent.putExtra("surveyTitle", "Not Available");
                context.startActivity(linkIntent);
            } else if (result instanceof Exception) {
                Exception e = (Exception) result;
                AppUtil.showToast(activity, e.getMessage(), false);
            } else if (surveyDetails != null) {
                if (surveyDetails.getExpirationDateTime() != null) {

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        // Each time is normalised through formatDate and then parsed, so both
                        // times and the current time are compared in the same pattern and the
                        // device time zone.
                        Date expirationDate = sdf.parse(formatDate(surveyDetails.getExpirationDateTime(), sdf));
                        Date startDate = sdf.parse(formatDate(surveyDetails.getStartDateTime(), sdf));
                        String endDate = sdf.format(expirationDate);
                        String start = sdf.format(startDate);
                        String curDate = sdf.format(new Date());
                        // Opens the survey when now is strictly before the expiration time and at
                        // or after the start time; otherwise it shows the error screen with the
                        // survey title.
                        if (sdf.parse(endDate).after(sdf.parse(curDate))
                                && (sdf.parse(start).before(sdf.parse(curDate)) || sdf.parse(
                                start).equals(sdf.parse(curDate)))) {
                            Intent linkIntent = new Intent(context, SurveyHome.class);
                            linkIntent.putExtra("surveyDetails", surveyDetails);
                            linkIntent.putExtra("surveyMessage", message);
                            linkIntent.putExtra("fromAccount", false);
                            context.startActivity(linkIntent);
                        } else {
                            Intent linkIntent = new Intent(context, SurveyError.class);
                            linkIntent.putExtra("surveyTitle", surveyDetails.getTitle());
                            context.startActivity(linkIntent);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        Date date = sdf.parse(formatDate(surveyDetails.getStartDateTime(), sdf));
                        String startDate = sdf.format(date);
                        String curDate = sdf.format(new Date());
                        // Without an expiration time, only the start time matters: the survey
                        // opens once now has reached it.
                        if (sdf.parse(startDate).before(sdf.parse(curDate))
                                || sdf.parse(startDate).equals(sdf.parse(curDate))) {
                            Intent linkIntent = new Intent(context, SurveyHome.class);
                            linkIntent.putExtra("surveyDetails", surveyDetails);
                            linkIntent.putExtra("surveyMessage", message);
                            linkIntent.putExtra("fromAccount", false);
                            context.startActivity(linkIntent);
                        } else {
                            Intent linkIntent = new Intent(context, SurveyError.class);
                            linkIntent.putExtra("surveyTitle", surveyDetails.getTitle());
                            context.startActivity(linkIntent);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // With no connection, the task is cancelled and a toast is shown, but the dialog setup
            // below still runs.
            if (!AppUtil.isConnected(context)) {
                AppUtil.showToast(activity, context.getResources().getString(R.string.not_connected), true);
                cancel(true);
            }
            isGifAvaiable = AppUtil.isGifAvaialble(activity);
            isDesign1Enabled = activity.getResources().getBoolean(
                    R.bool.is_design1_enabled);
            // The selection dialog is created in both cases but shown only when design 1 and the
            // GIF are both available; otherwise a non-cancelable progress dialog is shown instead.
            selectionDialog = AppUtil.showValidSelectionDialog(activity);
            if (isDesign1Enabled && isGifAvaiable) {
                selectionDialog.show();
            } else {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Loading..");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }
}
