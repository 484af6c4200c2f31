/*
 * Lists a store's opening hours, one row per weekday, with the day on the left and a start - end
 * time range on the right. Each StoreHourRange holds times as "yyyyMMdd HH:mm" strings, which
 * onBindViewHolder reformats to 12-hour "hh:mm a" text and shows as given if parsing fails. The
 * horizontal margin is computed from the screen width in the constructor and applied to both text
 * views when each MyViewHolder is created.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.StoreHourRange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StoreInfoAdapter extends RecyclerView.Adapter<StoreInfoAdapter.MyViewHolder> {

    Activity activity;
    List<StoreHourRange> storeHourRanges;
    LayoutInflater layoutInflater;
    int horizontalMargin=0;

    int screenWidth,screenHeight;

    TextView dayTextView,hoursTextView;

    public StoreInfoAdapter(Activity activity, List<StoreHourRange> storeHourRangeList,int width,int height) {
        this.activity = activity;
        this.storeHourRanges = storeHourRangeList;
        this.screenWidth=width;
        this.screenHeight=height;

        layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Calculating margin as per the screen's width
        horizontalMargin=(int) (screenWidth*0.037);
    }

    @Override
    public StoreInfoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate business_hours_list using LayoutInflater
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.business_hours_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StoreInfoAdapter.MyViewHolder holder, final int position) {

        //Getting business hours list from store
        if (storeHourRanges != null) {
            //Getting single object of business hour from list
            final StoreHourRange addHourRange = storeHourRanges.get(position);

            // A null entry leaves the reused row showing whatever it held before.
            if (addHourRange != null) {
                String weekdayString = addHourRange.getWeekday();
                String start = addHourRange.getStart();
                String end = addHourRange.getEnd();

                // Both formats use the default locale, so the AM/PM marker in the output follows
                // the device language.
                SimpleDateFormat localRequestFormat = new SimpleDateFormat("yyyyMMdd HH:mm");//Setting Request format

                //Generating required time format
                SimpleDateFormat requiredTimeFormat = new SimpleDateFormat("hh:mm a");
                Date startDate=null;
                Date endDate=null;
                // Both parses share one try block: if start fails, end is never parsed, so both
                // times stay as raw strings; if only end fails, start is reformatted and end stays
                // raw.
                try {
                    startDate = localRequestFormat.parse(start);
                     endDate = localRequestFormat.parse(end);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A parsed time of 17:30 becomes 05:30 PM in an English locale.
                String startTime = startDate != null ? requiredTimeFormat.format(startDate) : start;//Getting start time
                String endTime = endDate != null ? requiredTimeFormat.format(endDate) : end;//getting end hours

                //Setting day and hours to the text views
                ((TextView) holder.itemView.findViewById(R.id.dayTextView)).setText(weekdayString);
                ((TextView) holder.itemView.findViewById(R.id.hoursTextView)).setText(startTime + " - " + endTime);
            }
        }
    }

    @Override
    public int getItemCount() {
        return storeHourRanges.size();
    }


    /**
     * Inner, not static, so it reads horizontalMargin from the adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);

            //Getting day and hours text view from view
            dayTextView=(TextView) itemView.findViewById(R.id.dayTextView);
            hoursTextView=(TextView) itemView.findViewById(R.id.hoursTextView);

            //Explicitly set margin to day text view
            RelativeLayout.LayoutParams dayTextLayoutParams=(RelativeLayout.LayoutParams) dayTextView.getLayoutParams();
            dayTextLayoutParams.setMargins(horizontalMargin,0,0,0);
            dayTextView.setLayoutParams(dayTextLayoutParams);

            //Explicitly set margin to hours text view
            RelativeLayout.LayoutParams hoursTextLayoutParams=(RelativeLayout.LayoutParams) hoursTextView.getLayoutParams();
            hoursTextLayoutParams.setMargins(0,0,horizontalMargin,0);
            hoursTextView.setLayoutParams(hoursTextLayoutParams);
        }
    }
}
