/*
 * Lists card endings as tip payment rows, sized from the screen dimensions given to the
 * constructor. A tap on a row toggles that row's payment image, but only when more than one card
 * is listed.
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
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;

public class TipPaymentAdapter extends RecyclerView.Adapter<TipPaymentAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<String> cardEndings;
    /**
     * Pixel sizes computed once in the constructor and read by each ViewHolder when it is created.
     * For a 1080 by 1920 screen: verticalMargin 13, horizontalMargin 25 and a 66-pixel square
     * image, all truncated by the int casts.
     */
    int screenWidth =0, screenHeight =0, verticalMargin =0, horizontalMargin =0, imageWidth =0, imageHeight =0;
    public TipPaymentAdapter(Activity activity, ArrayList<String> cardEndings, int width, int height) {
        this.activity = activity;
        this.cardEndings = cardEndings;
        screenHeight=height;
        screenWidth = width;
        verticalMargin = (int) (0.007 * (double) screenHeight);
        horizontalMargin = (int) (0.024 * (double) screenWidth);
        imageWidth = (int) (0.0617 * (double) screenWidth);
        imageHeight = imageWidth;
    }

    @Override
    public int getItemCount() {
        return cardEndings.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the
        // position it was created for.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        // An ending of exactly three characters is shown whole, and a longer one is cut to its
        // last four characters, so '12345678' shows '5678'.
        holder.nameTextView.setText("Credit Card " + activity.getString(R.string.tip_card_ending_text) + (cardEndings.get(position).length()==3?cardEndings.get(position):cardEndings.get(position).length()>3?cardEndings.get(position).substring(cardEndings.get(position).length()-4):null));
        holder.contentLayout.setTag(position);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                // With a single card the tap does nothing. The toggle uses INVISIBLE rather than
                // GONE so the row keeps its layout, and only the image's visibility changes.
                if (cardEndings.size() > 1) {
                    if (holder.paymentImageView.getVisibility() == View.VISIBLE)
                        holder.paymentImageView.setVisibility(View.INVISIBLE);
                    else
                        holder.paymentImageView.setVisibility(View.VISIBLE);

                }

            }
        });
    }


    @Override
    public TipPaymentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tip_payment_list, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout contentLayout;
        private TextView nameTextView;
        private ImageView paymentImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            contentLayout = (RelativeLayout) itemView.findViewById(R.id.contentLayout);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            paymentImageView = (ImageView) itemView.findViewById(R.id.paymentImageView);

            // The cast requires contentLayout's parent in tip_payment_list to be a LinearLayout.
            // Only the right and vertical margins are set, so the left edge stays flush.
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.setMargins(0, verticalMargin, horizontalMargin, verticalMargin);
            contentLayout.setLayoutParams(contentLayoutParams);

            RelativeLayout.LayoutParams paymentImageViewParams = (RelativeLayout.LayoutParams) paymentImageView.getLayoutParams();
            paymentImageViewParams.width = imageWidth;
            paymentImageViewParams.height = imageHeight;
            paymentImageView.setLayoutParams(paymentImageViewParams);



            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, nameTextView);

        }
    }
}
