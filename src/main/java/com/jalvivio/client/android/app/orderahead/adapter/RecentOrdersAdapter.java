/*
 * Lists past orders, each row showing the store name in capitals, the time placed reformatted for
 * display and the total in dollars. Margins and arrow size are fractions of the screen size and
 * are applied to each holder as it is created. Holders write their views into adapter-level
 * fields, and binding points those fields at the holder being bound before using them. A tap asks
 * a RecentOrdersActivity host to fetch that order's restaurant, gated by a static flag so that no
 * tap goes through while it is set.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.RecentOrdersActivity;
import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecentOrdersAdapter extends RecyclerView.Adapter<RecentOrdersAdapter.MyViewHolder>
{
    private Activity activity = null;
    private ArrayList<OrderDetails> orderDetails = null;
    /**
     * Static, so it is shared by every instance; while it is true, row taps do nothing. This
     * adapter only ever sets it to true.
     */
    public static boolean isClicked = false;
    int screenWidth = 0;
    int screenHeight = 0;

    //Define all the views used here
    LinearLayout contentLayout;
    TextView storeNameTextView;
    TextView itemDateTextView;
    TextView itemPriceTextView;
    ImageView rightArrowIcon;
    private LayoutInflater inflater = null;

    //Declaring Variables
    int storeNameTopMargin = 0;
    int storeNameLeftMargin = 0;
    int itemDateLeftMargin = 0;
    int itemPriceLeftMargin = 0;
    int horizontalMargin = 0;
    int verticalMargin = 0;
    int arrowWidth = 0;
    int arrowHeight = 0;

    public RecentOrdersAdapter(Activity activity, ArrayList<OrderDetails> orderDetails, int screenWidth, int screenHeight)
    {
        this.activity = activity;
        this.orderDetails = orderDetails;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.inflater = (LayoutInflater) this.activity.getSystemService(this.activity.LAYOUT_INFLATER_SERVICE);

        //initialize the screen layout
        this.storeNameTopMargin = (int) (this.screenHeight * 0.0130);
        this.storeNameLeftMargin = (int) (this.screenWidth * 0.0300);
        this.itemDateLeftMargin = (int) (this.screenWidth * 0.0300);
        this.itemPriceLeftMargin = (int) (this.screenWidth * 0.0300);
        this.horizontalMargin = (int) (this.screenWidth * 0.0300);
        this.verticalMargin = (int) (this.screenHeight * 0.0130);
        this.arrowWidth = (int) (this.screenWidth * 0.0617);
        this.arrowHeight = this.arrowWidth;


    }

    @Override
    public int getItemCount()
    {
        return orderDetails.size();
    }

    @Override
    public int getItemViewType(int position) {

        // One view type per position, so a holder is only reused for the position it was created
        // for.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * This assigns the adapter-level view fields, so after several holders are created they
         * point at the last one's views. Binding looks them up again from the bound holder first.
         */
        public MyViewHolder(View v)
        {
            super(v);

            contentLayout = v.findViewById(R.id.contentLayout);
            storeNameTextView = v.findViewById(R.id.storeNameTextView);
            itemDateTextView = v.findViewById(R.id.itemDateTextView);
            itemPriceTextView = v.findViewById(R.id.itemPriceTextView);
            rightArrowIcon = v.findViewById(R.id.rightArrowIcon);

            //initialize the screen dimensions

            LinearLayout.LayoutParams storeNameLayoutParams = (LinearLayout.LayoutParams) storeNameTextView.getLayoutParams();
            storeNameLayoutParams.setMargins(storeNameLeftMargin, storeNameTopMargin, 0, 0);
            storeNameTextView.setLayoutParams(storeNameLayoutParams);

            LinearLayout.LayoutParams itemDateLayoutParams = (LinearLayout.LayoutParams) itemDateTextView.getLayoutParams();
            itemDateLayoutParams.setMargins(itemDateLeftMargin, 0, 0, 0);
            itemDateTextView.setLayoutParams(itemDateLayoutParams);

            LinearLayout.LayoutParams itemPriceLayoutParams = (LinearLayout.LayoutParams) itemPriceTextView.getLayoutParams();
            itemPriceLayoutParams.setMargins(itemPriceLeftMargin, 0, 0, 0);
            itemPriceTextView.setLayoutParams(itemPriceLayoutParams);

            RelativeLayout.LayoutParams rightArrowLayoutParams = (RelativeLayout.LayoutParams) rightArrowIcon.getLayoutParams();
            rightArrowLayoutParams.height = arrowHeight;
            rightArrowLayoutParams.width = arrowWidth;
            rightArrowIcon.setLayoutParams(rightArrowLayoutParams);

            // Date and price use the regular font and the store name the bold one.
            Utils.convertTextViewFont(activity,  Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, itemDateTextView, itemPriceTextView);
            Utils.convertTextViewFont(activity,  Utils.SUB_HEADLINES_BOLD_FONT_TYPE, storeNameTextView);

        }
    }


    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int position)
    {
        // Every step below, the click listener included, acts on these fields, so they must be set
        // from this holder first.
        contentLayout = viewHolder.itemView.findViewById(R.id.contentLayout);
        storeNameTextView = viewHolder.itemView.findViewById(R.id.storeNameTextView);
        itemDateTextView = viewHolder.itemView.findViewById(R.id.itemDateTextView);
        itemPriceTextView = viewHolder.itemView.findViewById(R.id.itemPriceTextView);
        OrderDetails orderDetailsObj = orderDetails.get(position);
        if (orderDetailsObj != null)
        {
            String storeName = orderDetailsObj.getVendorName();
            String amount = orderDetailsObj.getTotal();
            String time = orderDetailsObj.getTimePlaced();
            // The time placed is expected as year, month and day digits, a space and a 24-hour
            // time, and is shown as full month name, day and 12-hour time with AM/PM.
            SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMdd HH:mm");
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, hh:mm a");
            try
            {
                // If parsing fails, the date text is left as it was and binding goes on.
                Date date = sdfs.parse(time);
                itemDateTextView.setText(sdf.format(date));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            storeNameTextView.setText(storeName.toUpperCase());
            // The total must parse as a double and is shown with two decimals and a dollar sign.
            itemPriceTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(amount)));
            contentLayout.setTag(position);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // pos is read from the tag, but the fetch below uses the position captured at
                    // bind time.
                    int pos = (int) view.getTag();
                    // The first tap sets the flag before fetching, so later taps, even on other
                    // rows or in other instances, return at once while it stays set.
                    if (RecentOrdersAdapter.isClicked)
                    {
                        return;
                    }
                    else if (!RecentOrdersAdapter.isClicked)
                    {
                        RecentOrdersAdapter.isClicked = true;
                        try
                        {
                            // On any other host the tap only sets the flag.
                            if (activity instanceof RecentOrdersActivity)
                            {
                                ((RecentOrdersActivity) activity).fetchRestaurantsById(orderDetails.get(position));
                            }
                        }
                        catch (IndexOutOfBoundsException ex)
                        {
                            // An index error comes up if the list has shrunk below the bound
                            // position; like any other exception it is printed and dropped.
                            ex.printStackTrace();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_orders_list_items, parent, false);
        return new MyViewHolder(itemView);
    }
}
