/*
 * Shows reward items in a grid, each with a points label, a description, optional expiry text, a
 * thumbnail and a redeem button. The button's style and wording depend on whether the available
 * points cover the price. Each view holder constructor sizes its row from the screen dimensions,
 * and binding fills the row and styles the button. A tap on an affordable reward hands the item,
 * position and holder to the RewardYourselfDesign1 activity for confirmation. filterList swaps the
 * whole list and redraws every row.
 */
package com.jalvivio.client.android.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.RewardItemConfig;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.RewardYourselfDesign1;

import java.util.List;

public class RewardListAdapter extends RecyclerView.Adapter<RewardListAdapter.MyViewHolder> {

    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<RewardItemConfig> rewardItems;
    private Context context;
    private Typeface primaryTypeface, secondaryTypeface;
    /**
     * availablePoints is fixed at construction and is the threshold every price is compared
     * against.
     */
    private int screenWidth,screenHeight,availablePoints;
    private String pointsLabel;

    public RewardListAdapter(Context context, List<RewardItemConfig> rewardItems, Typeface primaryTypeface, Typeface secondaryTypeface, int screenWidth, int screenHeight, int availablePoints, String pointsLabel) {
        this.rewardItems = rewardItems;
        this.context = context;
        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.availablePoints = availablePoints;
        this.pointsLabel = pointsLabel;
    }

    @Override
    public int getItemCount() {
        if (rewardItems != null) {
            return rewardItems.size();
        } else {
            return 0;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * These initializers run after super(view) has set itemView, so the lookups find the
         * inflated row's views.
         */
        private TextView pointsTextView = (TextView) itemView.findViewById(R.id.tvLinksPoints);
        private TextView descriptionTextView = (TextView) itemView.findViewById(R.id.tvDescription);
        private TextView expirationTextView = (TextView) itemView.findViewById(R.id.tvExpirationDate);
        public TextView tvRedeem = (TextView) itemView.findViewById(R.id.tvRedeemPoints);
        public ImageView imageView = (ImageView) itemView.findViewById(R.id.imgReward);
        private LinearLayout descriptionLayout;

        public MyViewHolder(final View view) {
            super(view);
            // The cast to GridLayoutManager.LayoutParams requires relativeGrid to carry the grid's
            // layout params, as the row root does.
            RelativeLayout relativeGrid = (RelativeLayout) itemView.findViewById(R.id.relativeGrid);
            descriptionLayout = (LinearLayout) itemView.findViewById(R.id.ll_descriptiontext);
            // For example, 1080 x 1920 gives horizPadding=16 and vertPadding=17. That yields button
            // height 119, description height 289 with side margins 48, and an image of 162 x 288
            // with side margins 80.
            int horizPadding = (int) (screenWidth * 0.0153);
            int vertPadding = (int) (screenHeight * 0.0089);
            GridLayoutManager.LayoutParams relativeGridParams = (GridLayoutManager.LayoutParams)
                    relativeGrid.getLayoutParams();
            relativeGridParams.setMargins(horizPadding, vertPadding, horizPadding, vertPadding);
            relativeGrid.setLayoutParams(relativeGridParams);

            RelativeLayout.LayoutParams tvRedeemParams = (RelativeLayout.LayoutParams)
                    tvRedeem.getLayoutParams();
            tvRedeemParams.height = vertPadding * 7;
            tvRedeem.setLayoutParams(tvRedeemParams);

            RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams)
                    descriptionLayout.getLayoutParams();
            descriptionLayoutParams.setMargins(horizPadding * 3, 0, horizPadding * 3, 0);
            descriptionLayoutParams.height = vertPadding * 17;
            descriptionLayout.setLayoutParams(descriptionLayoutParams);

            int imageWidth = (int) (screenWidth * 0.15);
            int imageHeight = (int) (screenHeight * 0.15);
            RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageViewParams.setMargins(horizPadding * 5, 0, horizPadding * 5, 0);
            imageViewParams.width = imageWidth;
            imageViewParams.height = imageHeight;
            imageView.setLayoutParams(imageViewParams);

        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_reward_items_design1, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * Replaces the list reference rather than copying it, and the full redraw rebinds every
     * visible row.
     */
    public void filterList(List<RewardItemConfig> rewardItems) {
        this.rewardItems = rewardItems;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final RewardItemConfig item = rewardItems.get(position);
        holder.pointsTextView.setText(rewardItems.get(position).getLabel());
        holder.pointsTextView.setTypeface(primaryTypeface);
        holder.descriptionTextView.setTypeface(secondaryTypeface);
        holder.expirationTextView.setTypeface(secondaryTypeface);
        holder.tvRedeem.setTypeface(primaryTypeface);
        holder.tvRedeem.setTag(item.getPrice());

        // A null expiry hides the text but keeps its space, since an INVISIBLE view still takes
        // part in layout.
        if (item.getExpirationDays() != null) {
            holder.expirationTextView.setText("Expires after " + item.getExpirationDays() + " days");
            holder.expirationTextView.setVisibility(View.VISIBLE);
        } else {
            holder.expirationTextView.setVisibility(View.INVISIBLE);
        }
        holder.descriptionTextView.setText(item.getDescription());
        // A reward without a thumbnail bitmap shows the placeholder drawable.
        if (item.getImgThumbnailBitMap() == null) {
            holder.imageView.setImageResource(R.drawable.rewards_no_products_design1);
        } else {
            BitmapDrawable d = new BitmapDrawable(item.getImgThumbnailBitMap());
            holder.imageView.setImageDrawable(d);
        }

        // The formatted label below replaces this plain price text, or an empty string replaces it
        // when pointsLabel is null.
        holder.tvRedeem.setText(item.getPrice());
        // Comparisons use intValue, which truncates, so a price of "99.9" counts as 99 points. A
        // non-numeric price throws NumberFormatException.
        Double price = Double.parseDouble(item.getPrice());
        String labelString="";
        String singularLabel=null;
        if (pointsLabel != null) {
            // Drops the last character to get a singular form, so "Points" becomes "Point". An
            // empty label would throw StringIndexOutOfBoundsException.
            singularLabel = pointsLabel.substring(0, pointsLabel.length() - 1);
        }
        // getColor returns a packed ARGB int, so this string is "0" only when primary_color is
        // fully transparent black.
        String colorCode = String.valueOf(ContextCompat.getColor(context, R.color.primary_color));
        // Affordable rewards get the active style here, and the color check further down can then
        // override it.
        if (price.intValue() <= availablePoints) {
            holder.tvRedeem.setTextColor(ContextCompat.getColor(context, R.color.high_contrast_color));
            holder.tvRedeem.setBackgroundResource(R.drawable.rectangle_shape_active_button_design1);
            if (pointsLabel != null) {
                // The singular form is used only for prices of 1 or less and only when the label
                // ends in s or S. For example, price 1 with "Points" gives "Redeem <b>1</b>
                // Point".
                if(price.intValue()<=1){
                    if(pointsLabel.endsWith("s") || pointsLabel.endsWith("S")){
                        labelString = "Redeem <b>" + price.intValue() + "</b> " + singularLabel;
                    }else{
                        labelString = "Redeem <b>" + price.intValue() + "</b> " + pointsLabel;
                    }
                }else{
                    labelString = "Redeem <b>" + price.intValue() + "</b> " + pointsLabel;
                }
            }
            // With a zero primary color, the affordable button falls back to the passive
            // background and the secondary text color.
            if (colorCode.equals("0")) {
                holder.tvRedeem.setBackgroundResource(R.drawable.rectangle_shape_passive_button_design1);
                holder.tvRedeem.setTextColor(ContextCompat.getColor(context, R.color.secondary_color));
            } else {
                holder.tvRedeem.setBackgroundResource(R.drawable.rectangle_shape_active_button_design1);
                holder.tvRedeem.setTextColor(ContextCompat.getColor(context, R.color.high_contrast_color));

            }
        } else {
            // Unaffordable rewards get the passive style and a label such as "<b>250</b> Points
            // Required".
            holder.tvRedeem.setTextColor(ContextCompat.getColor(context, R.color.secondary_color));
            holder.tvRedeem.setBackgroundResource(R.drawable.rectangle_shape_passive_button_design1);
            if (pointsLabel != null) {
                if(price.intValue()<=1){
                    if(pointsLabel.endsWith("s") || pointsLabel.endsWith("S")){
                        labelString = "<b>" + price.intValue()  + "</b> "+singularLabel;
                    }else{
                        labelString = "<b>" + price.intValue()  + "</b> "+pointsLabel;
                    }
                }else{
                    labelString = "<b>" + price.intValue() + "</b> " + pointsLabel;
                }
                labelString=labelString+" Required";
            }

        }

        // Html.fromHtml turns the b tags into a bold price figure.
        holder.tvRedeem.setText(Html.fromHtml(labelString));
        holder.tvRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickability is turned off before the price check, so repeat taps on the same
                // button are ignored.
                holder.tvRedeem.setClickable(false);
                // Reparses the price at tap time with the same truncation. The cast requires the
                // context to be a RewardYourselfDesign1, otherwise it throws ClassCastException.
                if (Double.valueOf(Double.parseDouble(item.getPrice())).intValue() <= availablePoints) {
                    ((RewardYourselfDesign1) context).redeemConfirmationBottomSheetDialog(item, position, holder);
                }
            }
        });

    }
}
