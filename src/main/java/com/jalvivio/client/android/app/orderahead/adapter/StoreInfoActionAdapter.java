/*
 * Shows a row of store info actions, each an icon with a name, sized from the screen dimensions
 * passed in. All pixel sizes are computed in the constructor, and the ViewHolder constructor
 * applies them to the icon and text, so the adapter must be built before RecyclerView asks for
 * holders. On bind, an action whose name contains "CHECK" is hidden when the home screen button
 * feature is a QR code or barcode scan, the icon is looked up by name, the text colour falls back
 * to the primary colour when the theme colour equals transparent, and the horizontal margins
 * depend on whether the item is first, last or in between.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.StoreInfoActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

/**
 * Adapter for store info action items
 */
public class StoreInfoActionAdapter extends RecyclerView.Adapter<StoreInfoActionAdapter.ViewHolder> {

    private List<StoreInfoActivity.StoreInfoActionInfo> actionInfos;
    private Activity activity;
    LayoutInflater layoutInflater;
    /**
     * Pixel values are truncated products of the screen size, e.g. width 1080 gives iconWidth 106
     * (106.7) and itemMargin 31 (31.32).
     */
    int screenWidth = 0, screenHeight = 0, textTopMargin, iconLeftPadding, iconWidth, iconHeight, textLeftPadding, textRightPadding, iconHorizontalMargin, iconVerticalMargin, itemMargin;

    public static final String ORDER_ID_ARG = "OrderIdArg";

    public StoreInfoActionAdapter(Activity activity, List<StoreInfoActivity.StoreInfoActionInfo> actionInfos, int width, int height) {
        this.activity = activity;
        this.screenWidth = width;
        this.screenHeight = height;
        this.actionInfos = actionInfos;
        layoutInflater = activity.getLayoutInflater();

        //calculating margin values from screen sizes
        textTopMargin=(int) (screenHeight*0.005);
        iconLeftPadding=(int) (screenWidth*0.037);
        iconWidth=(int) (screenWidth*0.0988);
        // Height copies the width, so the icon is always square.
        iconHeight=iconWidth;
        textLeftPadding=(int) (screenHeight*0.014);
        textRightPadding=(int) (screenWidth*0.055);
        iconHorizontalMargin=(int) (screenWidth*0.0185);
        iconVerticalMargin = (int) (screenHeight * 0.0112);
        itemMargin = (int) (screenWidth * 0.029);

    }

    @Override
    public int getItemCount() {
        return actionInfos.size();
    }

    @Override
    @NonNull
    public StoreInfoActionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_info_action_screen, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final StoreInfoActionAdapter.ViewHolder holder, final int position) {
        StoreInfoActivity.StoreInfoActionInfo actionInfo = actionInfos.get(position);
        String name = actionInfo.getActionName();
        // The match is case-sensitive and only looks for the substring, so any action name
        // containing "CHECK" goes through the scan-feature test.
        if(name.contains("CHECK")) {
            String buttonFeature = activity.getString(R.string.homescreen_button_feature);
            boolean applyRewardsScan = false;
            // An empty feature string keeps applyRewardsScan false, leaving the item visible.
            if(!TextUtils.isEmpty(buttonFeature)) {
                if(buttonFeature.equalsIgnoreCase("qrcode") || buttonFeature.equalsIgnoreCase("barcode")) {
                    applyRewardsScan = true;
                }
            }
            // Visibility is set on both branches because holders are reused and may carry GONE
            // from an earlier item.
            holder.actionLayout.setVisibility(applyRewardsScan ? View.GONE : View.VISIBLE);
        } else {
            holder.actionLayout.setVisibility(View.VISIBLE);
        }
        // The icon is found by resource name, so the name in each action must match an existing
        // drawable.
        int iconResourceId = Utils.getDrawableResourceID(activity, actionInfo.getIconName());
        holder.nameTextView.setText(name);
        holder.iconImageView.setImageDrawable(activity.getResources().getDrawable(iconResourceId));

        // A theme text colour that resolves to the same value as transparent counts as not set, so
        // the primary colour is used in its place.
        if(ContextCompat.getColor(activity,R.color.theme_one_store_detail_button_textcolor)
                != ContextCompat.getColor(activity, android.R.color.transparent)){
            holder.nameTextView.setTextColor(activity.getResources().getColor(R.color.theme_one_store_detail_button_textcolor));
        }else {
            holder.nameTextView.setTextColor(activity.getResources().getColor(R.color.primary_color));
        }

        // The cast requires actionLayout to be the item's root view, placed directly in the
        // RecyclerView.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.actionLayout.getLayoutParams();

        // Outer edges get no margin: the first item has only a right margin, the last only a left
        // one, middle items both; a single item is handled by the first branch and gets only a
        // right margin.
        if (position == 0) {
            params.setMargins(0, 0, itemMargin, 0);
        } else if (position == (actionInfos.size() - 1)) {
            params.setMargins(itemMargin, 0, 0, 0);
        } else {
            params.setMargins(itemMargin, 0, itemMargin, 0);
        }

        holder.actionLayout.setLayoutParams(params);

    }

    /**
     * Inner, not static, so it reads the sizes the adapter constructor computed.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconImageView;
        private TextView nameTextView;
        private LinearLayout actionLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            actionLayout = (LinearLayout) itemView.findViewById(R.id.storeInfoActionLinearLayout);
            iconImageView = (ImageView) itemView.findViewById(R.id.storeInfoIconImageView);
            nameTextView = (TextView) itemView.findViewById(R.id.storeInfoNameTextView);

            //Explicitly set margins and size of the image view inside the frame layout
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconImageView.getLayoutParams();
            params.setMargins(iconHorizontalMargin, iconVerticalMargin, iconHorizontalMargin, iconVerticalMargin);
            params.width=iconWidth;
            params.height=iconHeight;
            iconImageView.setLayoutParams(params);

            //Explicitly set top margin of the text view inside the linear layout
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
            textParams.setMargins(0, textTopMargin, 0, 0);
            nameTextView.setLayoutParams(textParams);

            //Converting text view font
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, nameTextView);
        }
    }

}
