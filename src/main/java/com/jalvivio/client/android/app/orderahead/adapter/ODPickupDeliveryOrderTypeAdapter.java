/*
 * Shows the order types as a row of buttons that work as a single choice, with the selection kept
 * in each ODOrderTypeModel's selected flag. Binding styles each button by that flag. A click marks
 * only the tapped item selected, redraws every row, and then reports the tapped type's name to the
 * host activity through ODAddressCall.changeOrderType. The host activity must implement that
 * interface, or the cast throws.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.ODOrderTypeModel;
import com.jalvivio.client.android.app.orderahead.helper.ODAddressCall;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

public class ODPickupDeliveryOrderTypeAdapter extends RecyclerView.Adapter<ODPickupDeliveryOrderTypeAdapter.OrderTypeMyViewHolder> {

    List<ODOrderTypeModel> orderTypes;
    Context context;
    Activity activity;
    boolean enabled;
    PreferencesManager preferencesManager;
    int screenWidth;
    int screenHeight;

    public ODPickupDeliveryOrderTypeAdapter(Activity activity, Context context, List<ODOrderTypeModel> orderTypes, boolean enabled,int screenWidth, int screenHeight) {
        this.orderTypes = orderTypes;
        this.context = context;
        this.activity = activity;
        this.enabled = enabled;
        this.preferencesManager = new PreferencesManager(context);
        this.screenWidth=screenWidth;
        this.screenHeight=screenHeight;
    }

    @Override
    public OrderTypeMyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout_* attributes on the row's root element.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ordertype_curved_layout, null);
        OrderTypeMyViewHolder myViewHolder = new OrderTypeMyViewHolder(v);
        return myViewHolder;
    }



    @Override
    public void onBindViewHolder(@NonNull final OrderTypeMyViewHolder holder, final int position) {

        ODOrderTypeModel orderType = orderTypes.get(position);

        // Unselected buttons use secondary_color on the od_order_type_disable background. Selected
        // buttons use high_contrast_color on od_order_type_enabled. Both branches set the text, so
        // recycled holders show the right name.
        if (!orderType.isSelected()) {
            holder.curved_ordertype_button.setText(orderType.getOrderTypeName());
            holder.curved_ordertype_button.setTextColor(context.getResources().getColor(R.color.secondary_color));
            holder.curved_ordertype_button.setBackgroundResource(R.drawable.od_order_type_disable);
        } else {
            holder.curved_ordertype_button.setText(orderType.getOrderTypeName());
            holder.curved_ordertype_button.setTextColor(context.getResources().getColor(R.color.high_contrast_color));
            holder.curved_ordertype_button.setBackgroundResource(R.drawable.od_order_type_enabled);
        }


        holder.curved_ordertype_button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is exclusive. With three items, tapping index 1 leaves the flags
                // false, true, false.
                for(int i=0;i<orderTypes.size();i++){
                    if(position == i){
                        orderTypes.get(i).setSelected(true);
                    }else{
                        orderTypes.get(i).setSelected(false);
                    }
                }
                // Every row is rebound, because the button that was selected before must also be
                // restyled.
                notifyDataSetChanged();
                ((ODAddressCall)activity).changeOrderType(orderTypes.get(position).getOrderTypeName());
            }
        });


    }


    @Override
    public int getItemCount() {
        return orderTypes.size();
    }


    /**
     * The button's font is set once, when the holder is created.
     */
    public class OrderTypeMyViewHolder extends RecyclerView.ViewHolder {

        public Button curved_ordertype_button;

        OrderTypeMyViewHolder(View view) {
            super(view);
            curved_ordertype_button = (Button) view.findViewById(R.id.curved_ordertype_btn);
            Utils.convertTextViewFont(context,Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,curved_ordertype_button);
        }
    }
}
