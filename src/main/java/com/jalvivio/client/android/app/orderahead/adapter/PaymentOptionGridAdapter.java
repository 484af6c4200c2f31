/*
 * Binds payment options to grid cells, each showing an option name and its icon. Cell and icon
 * sizes are fractions of the screen size given to the constructor, and each holder applies them
 * and a headline font when it is created. Binding only fills in the text and image and tags the
 * views; no click handling is set up here.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

public class PaymentOptionGridAdapter extends RecyclerView.Adapter<PaymentOptionGridAdapter.ViewHolder>
{
    private Activity activity = null;
    private List<PaymentOptionActivity.PaymentOptionInfo> paymentOptions = null;

    //Declaring Variables
    int itemWidth = 0;
    int itemHeight = 0;
    int imageWidth = 0;
    int imageHeight = 0;
    int margin = 0;
    int screenWidth = 0;
    int screenHeight = 0;

    public PaymentOptionGridAdapter(Activity activity, int screenWidth, int screenHeight, List<PaymentOptionActivity.PaymentOptionInfo> paymentOptions)
    {
        this.activity = activity;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.paymentOptions = paymentOptions;
        // On a 1080 x 1920 screen the cell is 306 x 257 px, the icon (int)(1080 * 0.1481) = 159 px
        // square and the margin 26 px.
        this.itemWidth = (int)(this.screenWidth * 0.2840);
        this.itemHeight = (int)(this.screenHeight * 0.1343);
        this.imageWidth = (int)(this.screenWidth* 0.1481);
        this.imageHeight = this.imageWidth;
        this.margin = (int)(this.screenWidth * 0.0247);
    }

    @Override
    public int getItemCount() {
        return paymentOptions.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A view type per position means a holder is only ever reused for the position it was
        // created for.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_option_grid_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        LinearLayout contentImageLayout;
        ImageView paymentOptionImageView;
        TextView paymentTextView;
         /**
          * Hides the base class's itemView field; the constructor points both at the same inflated
          * view.
          */
         View itemView = null;

        public ViewHolder(View itemView)
        {
            super(itemView);

            this.itemView = itemView;
            contentLayout = this.itemView.findViewById(R.id.contentLayout);
            contentImageLayout = this.itemView.findViewById(R.id.contentImageLayout);
            paymentOptionImageView = this.itemView.findViewById(R.id.paymentOptionImageView);
            paymentTextView = this.itemView.findViewById(R.id.paymentTextView);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            // The bottom margin is three base margins, 78 px for a margin of 26; contentLayout's
            // parent must be a RelativeLayout for the cast above.
            layoutParams.setMargins(0, 0, 0, margin * 3);
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            contentLayout.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) paymentOptionImageView.getLayoutParams();
            // The icon gets half a margin on each side, 13 px for a margin of 26.
            imageLayoutParams.setMargins(margin/2, 0, margin/2, 0);
            imageLayoutParams.width = imageWidth;
            imageLayoutParams.height = imageHeight;
            paymentOptionImageView.setLayoutParams(imageLayoutParams);

            Utils.convertTextViewFont(activity,  Utils.HEADLINES_FONT_TYPE, paymentTextView);

        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position)
    {
        final PaymentOptionActivity.PaymentOptionInfo paymentOptionInfo = paymentOptions.get(position);
        String optionName = paymentOptionInfo.getOptionName();
        // The icon is stored as a long and cast to int for use as a drawable resource id.
        long iconID = paymentOptionInfo.getImageIcon();

        viewHolder.paymentTextView.setText(optionName);
        viewHolder.paymentOptionImageView.setImageDrawable(activity.getResources().getDrawable((int)iconID));
        // The content layout is tagged with the position and the whole row with the option object,
        // so code handling these views can get either back.
        viewHolder.contentLayout.setTag(position);
        viewHolder.itemView.setTag(paymentOptionInfo);

    }
}
