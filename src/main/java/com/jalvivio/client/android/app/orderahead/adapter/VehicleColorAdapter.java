/*
 * Shows vehicle color swatches as square tiles sized from the screen width, each an outer layout
 * around an inset inner view. The last entry always shows the other_color_icon drawable. The other
 * entries paint the inner view with their color code, and entries flagged transparent also tint
 * the outer tile with that color at low alpha. A tile whose color code fails to parse is hidden.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.VehicleColorObj;

import java.util.ArrayList;

public class VehicleColorAdapter extends RecyclerView.Adapter<VehicleColorAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<VehicleColorObj> colors;
    /**
     * For a 1080-wide screen: tile side 133, right gap between tiles 26 and an inner inset of 13
     * per side, leaving a 107-pixel inner square.
     */
    int  screenWidth =0, screenHeight =0, endMargin =0, itemWidth=0,itemHeight=0, innerMargin=0;
    
    public VehicleColorAdapter(Activity activity, ArrayList<VehicleColorObj> colors, int width, int height) {
        this.activity = activity;
        this.colors = colors;
        screenWidth = width;
        screenHeight = height;
        endMargin = (int) (0.0247 * (double) screenWidth);
        itemWidth = (int) (0.1235* (double) screenWidth);
        itemHeight = itemWidth;
        innerMargin =(int) (0.0123 * (double) screenWidth);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is reused only for the same swatch position.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        VehicleColorObj obj = colors.get(position);
        // A null entry is skipped, leaving the tile as inflated.
        if (obj != null) {
            String colorName = obj.getColorName();
            String colorCode = obj.getColorCode();
           boolean isBackgroundTransparent= obj.getIsBackgroundTransparent();
            try {
                // The last position is reserved for the other-color icon, whatever its color code
                // holds.
                if(position == (colors.size() - 1)) {
                    holder.colorView.setBackground(activity.getResources().getDrawable(R.drawable.other_color_icon));
                }else if(!isBackgroundTransparent) {
                    // Opaque colors clear the outer tile so that only the inset square shows the
                    // color.
                    holder.colorView.setBackgroundColor(Color.parseColor(colorCode));
                    holder.colorLayout.setBackgroundColor(Color.TRANSPARENT);
                }else {
                    holder.colorView.setBackgroundColor(Color.parseColor(colorCode));
                    holder.colorLayout.setBackgroundColor(Color.parseColor(colorCode));
                    // The outer tile's ColorDrawable gets alpha 73 of 255, about 29 percent, so it
                    // reads as a faint frame of the same color.
                    holder.colorLayout.getBackground().setAlpha(73);}
                holder.colorLayout.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
                holder.colorLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vehicle_color_items, parent, false);
        return new ViewHolder(itemView);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        View colorView;
        RelativeLayout colorLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            colorLayout= (RelativeLayout) itemView.findViewById(R.id.colorLayout);
           colorView= (View) itemView.findViewById(R.id.colorView);

            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams)colorLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, endMargin, 0);
            layoutParams.width=itemWidth;
            layoutParams.height=itemHeight;
            colorLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams1= (RelativeLayout.LayoutParams)colorView.getLayoutParams();
            layoutParams1.setMargins(innerMargin, innerMargin, innerMargin, innerMargin);
            colorView.setLayoutParams(layoutParams1);

        }
    }
}
