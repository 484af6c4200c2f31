/*
 * Shows a list of ReferFriendActivityDesign1.StoreInfoActionInfo entries in a RecyclerView, each
 * as an icon with a label under it. The constructor turns the screen size into pixel sizes and
 * margins once. The inner ViewHolder reads those adapter fields when each item view is created.
 * onBindViewHolder then fills the label, loads the drawable named by the entry's subtitle, and
 * sets side margins by position.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.InputStream;
import java.util.List;

public class ReferFriendButtonActionAdapter extends RecyclerView.Adapter<ReferFriendButtonActionAdapter.ViewHolder> {

    private List<ReferFriendActivityDesign1.StoreInfoActionInfo> storeInfoList;
    private Activity activity;
    LayoutInflater inflater;
    int screenWidth, screenHeight;

    private int topMargin;





    int itemSpacing;
    private int iconWidth, iconHeight;
    private int iconHorizontalMargin,iconVerticalMargin;
    private int itemMargin;
    Typeface typeface;
    InputStream fontStream;




    ReferFriendButtonActionAdapter(Activity activity, List<ReferFriendActivityDesign1.StoreInfoActionInfo> storeInfoList, int screenWidth, int screenHeight){
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.storeInfoList = storeInfoList;
        inflater = activity.getLayoutInflater();

        // Every size below is a fraction of the screen size, cut down to an int. On a 1080x1920
        // screen, topMargin is 9 (9.6 truncated), iconWidth 75 (75.6), iconVerticalMargin 21 and
        // itemMargin 31.
        topMargin=(int)(this.screenHeight * .005);


        itemSpacing = (int)(this.screenWidth*.037);
        iconWidth=(int)(this.screenWidth*.07);
        // Icons are square: the height copies the width, so both follow the screen width only.
        iconHeight=iconWidth;
        iconHorizontalMargin=(int)(this.screenWidth*.0185);
        iconVerticalMargin=(int)(this.screenHeight*0.0112);
        itemMargin=(int)(this.screenWidth*.029);

    }

    @Override
    public int getItemCount() {
        return this.storeInfoList.size();
    }




    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReferFriendActivityDesign1.StoreInfoActionInfo store = this.storeInfoList.get(position);
        String name =store.label;
        // The subtitle is not displayed; it is used as a drawable resource name, which
        // AppUtil.getDrawableResourceID resolves to an id for the icon.
        String imgResourceName = store.subtitle;
        int drawableResourceId = AppUtil.getDrawableResourceID(activity,imgResourceName);

        holder.nameTextView.setText(name);
            holder.iconImageView.setImageDrawable(activity.getResources().getDrawable(drawableResourceId));

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemLayout.getLayoutParams();

        // Edge items get a margin only on their inner side, and middle items get a double margin
        // on both sides; with itemMargin 31 a middle item has 62 px left and right. With a single
        // item, position 0 is checked first, so it gets the first-item margins.
        if (position==0){
            params.setMargins(0,0,itemMargin,0);
        } else if(position==this.storeInfoList.size()-1){
            params.setMargins(itemMargin,0,0,0);
        }else{
            params.setMargins(itemMargin*2,0,itemMargin*2,0);
        }
        // Margins are set on every bind because a recycled holder still carries the params of the
        // position it showed before.
        holder.itemLayout.setLayoutParams(params);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refer_button_info_action, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Non-static so its constructor can read the sizes the adapter constructor worked out; those
     * fields are set before any holder can be created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout itemLayout;
        private ImageView iconImageView;
        private TextView nameTextView;


        public ViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout)view.findViewById(R.id.referInfoActionLinearLayout);
            iconImageView=(ImageView)view.findViewById(R.id.referInfoIconImageView);
            nameTextView=(TextView)view.findViewById(R.id.referInfoNameTextView);


            // Icon size and margins are applied once per created view rather than per bind, since
            // they are the same for every position.
            FrameLayout.LayoutParams layoutCount=(FrameLayout.LayoutParams)iconImageView.getLayoutParams();
            layoutCount.setMargins(iconHorizontalMargin,iconVerticalMargin,iconHorizontalMargin,iconVerticalMargin);
            layoutCount.width=iconWidth;
            layoutCount.height=iconHeight;
            iconImageView.setLayoutParams(layoutCount);




            LinearLayout.LayoutParams paramsName=(LinearLayout.LayoutParams)nameTextView.getLayoutParams();
            paramsName.setMargins(0,topMargin,0,0);
            nameTextView.setLayoutParams(paramsName);


            String fontPath=activity.getResources().getString(R.string.primary_font);
            AssetManager assertMgr= activity.getResources().getAssets();
            if(!TextUtils.isEmpty(fontPath)){
                try{
                    // Opening the asset serves as an existence check: a missing font throws here,
                    // the catch logs it, and the label keeps its default typeface. The stream is
                    // closed at once because createFromAsset opens the asset by itself.
                    fontStream=assertMgr.open(fontPath);
                    fontStream.close();
                    typeface=Typeface.createFromAsset(activity.getAssets(),fontPath);
                    nameTextView.setTypeface(typeface);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
