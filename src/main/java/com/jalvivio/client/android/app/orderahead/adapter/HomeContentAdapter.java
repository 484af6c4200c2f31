/*
 * Shows the home screen's menu as a list of text rows, each with the same default image, and opens
 * a screen when a row is tapped. The constructor derives margins and the image size from the
 * screen size. The holder applies those sizes, and onBindViewHolder sets the text and image and
 * wires the tap. Position 0 opens NewOrderActivity and saves a home-screen flag through Utils,
 * position 1 opens RecentOrdersActivity, and other rows do nothing when tapped.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.activity.RecentOrdersActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

public class HomeContentAdapter extends RecyclerView.Adapter<HomeContentAdapter.MyViewHolder> {

    int screenWidth = 0;
    int screenHeight = 0;
    private Activity activity;
    private String[] items;
    private LayoutInflater inflater = null;
    /**
     * Set by each holder's constructor; onBindViewHolder uses its own local lookups instead.
     */
    TextView contentTextView, dividerTextView;
    ImageView contentImageView;
    LinearLayout contentLayout;
    int contentVerticalMargin, contentHorizontalMargin, imageWidth, imageHeight, dividerHorizontalMargin;

    public HomeContentAdapter(Activity activity, String[] content, int mScreenWidth, int mScreenHeight) {


        this.activity = activity;
        this.items = content;
        this.screenHeight = mScreenHeight;
        this.screenWidth = mScreenWidth;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // On a 1080x1920 screen, rows get (int) 57.408 = 57 px top and bottom margins, and the
        // image is (int) 106.704 = 106 px square.
        contentVerticalMargin = (int) (screenHeight * 0.0299);
        contentHorizontalMargin = (int) (screenWidth * 0.037);
        imageWidth = (int) (screenWidth * 0.0988);
        imageHeight = imageWidth;
        dividerHorizontalMargin = (int) (screenWidth * 0.025);
    }

    @Override
    public int getItemCount() {
        // One row for each string in the array passed to the constructor.
        return this.items.length;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so holders are not reused between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        String content = items[position];
        // The row's views are found again on each bind through itemView, not taken from the
        // holder.
        TextView contentTextView = (TextView) holder.itemView.findViewById(R.id.contentTextView);
        ImageView contentImageView = (ImageView) holder.itemView.findViewById(R.id.contentImageView);
        LinearLayout contentLayout = (LinearLayout) holder.itemView.findViewById(R.id.contentLayout);
        contentTextView.setText(content);
        contentImageView.setImageDrawable(activity.getResources().getDrawable(
                R.drawable.default_image));
        // The tap handler reads the index back from this tag to choose which screen to open.
        contentLayout.setTag(position);

        contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int index = (int) (v.getTag());
                // Only the first two rows are wired: tapping row 0 starts NewOrderActivity and
                // then stores true through saveIsHomeScreenAvailable.
                if (index == 0) {
                    activity.startActivity(new Intent(activity, NewOrderActivity.class));
                    Utils.saveIsHomeScreenAvailable(true);
                }else if(index == 1){

                    activity.startActivity(new Intent(activity, RecentOrdersActivity.class));
                }

            }

        });

    }

    public HomeContentAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_content_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Applies the derived sizes to each row's layout, image and divider, and writes the
         * looked-up views into the adapter's shared fields.
         */
        public MyViewHolder(View view) {
            super(view);


            contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
            contentImageView = (ImageView) view.findViewById(R.id.contentImageView);
            contentTextView = (TextView) view.findViewById(R.id.contentTextView);
            dividerTextView = (TextView) view.findViewById(R.id.contentDividerTextView);

            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.setMargins(0,contentVerticalMargin,0,contentVerticalMargin);
            contentLayout.setLayoutParams(contentLayoutParams);

            LinearLayout.LayoutParams contentImageViewParams = (LinearLayout.LayoutParams) contentImageView.getLayoutParams();
            contentImageViewParams.setMargins(contentHorizontalMargin,0,contentHorizontalMargin,0);
            contentImageViewParams.width = imageWidth;
            contentImageViewParams.height = imageHeight;
            contentImageView.setLayoutParams(contentImageViewParams);

            LinearLayout.LayoutParams dividerTextViewParams = (LinearLayout.LayoutParams) dividerTextView.getLayoutParams();
            dividerTextViewParams.setMargins(dividerHorizontalMargin,0,dividerHorizontalMargin,0);
            dividerTextView.setLayoutParams(dividerTextViewParams);


        }
    }
}
