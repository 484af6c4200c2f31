/*
 * Shows a list of saved payment cards, where each row pairs the name at a position in cardNames
 * with the drawable at the same index in cardImageResIds. Each row's sizes come from the screen
 * dimensions passed to the constructor, and tapping any row shows PlaceOrderActivity's static
 * alert layout.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;

public class CateringSavedCardsAdapter extends RecyclerView.Adapter<CateringSavedCardsAdapter.MyViewHolder> {
    private Activity activity;
    private int screenWidth;
    private int screenHeight;

    ArrayList<String> cardNames = null;
    int[] cardImageResIds;

    /**
     * Being an inner class, the holder reads the adapter's activity, screenWidth and screenHeight,
     * which the constructor sets before any holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cardDetailsLayout;
        private TextView cardNameTextView;
        private ImageView cardImageView;
        private View cardDividerView;

        public MyViewHolder(View view) {
            super(view);

            cardDetailsLayout = (LinearLayout) view.findViewById(R.id.cardDetailsLayout);
            cardImageView = (ImageView) view.findViewById(R.id.cardImageView);
            cardNameTextView = (TextView) view.findViewById(R.id.cardNameTextView);
            cardDividerView = (View) view.findViewById(R.id.cardDividerView);

            // Sizes scale with the screen; for example, a width of 1080 gives imageWidth
            // (int)(1080*0.0864)=93 px and marginRight (int)(1080*0.0617)=66 px, so the name gets
            // 33 px on its left and 66 px on its right.
            int layoutMargin = (int) (screenHeight * 0.0149);
            int imageWidth = (int) (screenWidth * 0.0864);
            int marginRight = (int) (screenWidth * 0.0617);

            LinearLayout.LayoutParams cardDetailsLayoutParams = (LinearLayout.LayoutParams) cardDetailsLayout.getLayoutParams();
            // Only the bottom margin is set, at half of layoutMargin, to space rows apart.
            cardDetailsLayoutParams.setMargins(0, 0, 0, layoutMargin / 2);
            cardDetailsLayout.setLayoutParams(cardDetailsLayoutParams);

            LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams) cardImageView.getLayoutParams();
            imageViewParams.width = imageWidth;
            // Height reuses the width so the card image stays square.
            imageViewParams.height = imageWidth;
            cardImageView.setLayoutParams(imageViewParams);

            LinearLayout.LayoutParams cardNameTextViewParams = (LinearLayout.LayoutParams) cardNameTextView.getLayoutParams();
            cardNameTextViewParams.setMargins(marginRight / 2, 0, marginRight, 0);
            cardNameTextView.setLayoutParams(cardNameTextViewParams);

            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, cardNameTextView);
        }
    }

    public CateringSavedCardsAdapter(Activity activity, int width, int height, int[] cardImageResIds, ArrayList<String> cardNameList) {
        this.activity = activity;
        this.screenHeight = height;
        this.screenWidth = width;
        this.cardImageResIds = cardImageResIds;
        this.cardNames = cardNameList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.place_order_catering_saved_card_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Both values are read at the same position, so cardImageResIds needs at least as many
        // entries as cardNames.
        if (cardNames != null && cardNames.size() > 0) {
            holder.cardNameTextView.setText(cardNames.get(position));
            holder.cardImageView.setImageResource(cardImageResIds[position]);
        }

        holder.cardDetailsLayout.setTag(position);

        holder.cardDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row opens the same alert whatever its position.
                PlaceOrderActivity.savedCardAlertMainLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is reused only for
        // the same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // cardNames must be non-null here, even though binding checks it for null.
        return this.cardNames.size();
    }
}
