/*
 * Shows a list of order service types as selectable tiles, highlights the one matching the current
 * selection, and reacts to a tap on another type. Sizes derived from the screen dimensions are
 * computed once in the constructor, before any ViewHolder is built, because each holder reads the
 * padding while it is created. On bind, the background shape is chosen from the item's position
 * and its selection state. On a tap, a type named "Catering" opens the catering details screen.
 * Any other type, when the host is MenuActivity, resets the basket-related preferences, saves the
 * new type and asks the activity to refresh.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.CateringDetailsScreenActivity;
import com.jalvivio.client.android.app.orderahead.activity.MenuActivity;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectOrderServiceTypeAdapter extends RecyclerView.Adapter<SelectOrderServiceTypeAdapter.ViewHolder> {
    List<OrderServiceType> orderServiceTypes = new ArrayList<>();
    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    /**
     * Matched case-insensitively against each item's type in onBind and in the click handler.
     */
    private String selectedOrderServiceType = "";
    private int horizontalMargin = 0;
    private int verticalPadding = 0;
    Store store;
    PreferencesManager preferencesManager;

    public SelectOrderServiceTypeAdapter(Activity activity,
                                         List<OrderServiceType> orderServiceTypes,
                                         String selectedOrderServiceType,
                                         Store store, int width, int height) {
        this.activity = activity;
        this.screenWidth = width;
        this.screenHeight = height;
        this.orderServiceTypes = orderServiceTypes;
        this.selectedOrderServiceType = selectedOrderServiceType;
        this.store = store;
        // Shared by every click handler to clear and store basket and service type values.
        this.preferencesManager = new PreferencesManager(activity);

        //Calculating margin and padding as per the Screen Width and Height
        calculateSize();
    }

    /**
     * Values are truncated to whole pixels, e.g. a 1080 by 1920 screen gives horizontalMargin 10
     * (10.8) and verticalPadding 29 (29.76); it must run before holders are created, since
     * ViewHolder copies verticalPadding at construction.
     */
    public void calculateSize() {
        //calculating left and right margin as per the screen width.
        horizontalMargin = (int) (screenWidth * 0.01);

        //calculating top and bottom padding as per the screen height.
        verticalPadding = (int) (screenHeight * 0.0155);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return orderServiceTypes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_service_type_list_items, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The same list entry is fetched again inside the click handler, using the position
        // captured at bind time.
        final OrderServiceType orderServiceTypeModel=orderServiceTypes.get(position);
        if(orderServiceTypeModel!=null) {
            final String orderServiceType = orderServiceTypeModel.getOrderServiceType();
            //Set order type to text view
            holder.orderTypeSelectionTextView.setText(orderServiceType);

            //Changing UI of selected item
            if (orderServiceType.equalsIgnoreCase(selectedOrderServiceType)) {
                //Changing layout background and text color.
                if (position % 2 == 0 && position == getItemCount() - 1) {
                    holder.orderTypeSelectionLayout.setBackground(activity.getResources().getDrawable(R.drawable.order_type_selected_all_corner_rectangle));

                } else if (position % 2 == 0) {
                    holder.orderTypeSelectionLayout.setBackground(activity.getResources().getDrawable(R.drawable.order_type_selected_left_corner_rectangle));

                } else {
                    holder.orderTypeSelectionLayout.setBackground(activity.getResources().getDrawable(R.drawable.order_type_selected_right_corner_rectangle));

                }

                //Change selected item text color
                holder.orderTypeSelectionTextView.setTextColor(activity.getResources().getColor(R.color.high_contrast_color));

            } else {
                //Changing layout background and text color.
                if (position % 2 == 0 && position == getItemCount() - 1) {
                    holder.orderTypeSelectionLayout.setBackground(activity.getResources().getDrawable(R.drawable.order_type_un_selected_all_corner_rectangle));

                } else if (position % 2 == 0) {
                    holder.orderTypeSelectionLayout.setBackground(activity.getResources().getDrawable(R.drawable.order_type_un_selected_left_corner_rectangle));

                } else {
                    holder.orderTypeSelectionLayout.setBackground(activity.getResources().getDrawable(R.drawable.order_type_un_selected_right_corner_rectangle));
                }

                //Change un selected item text color
                holder.orderTypeSelectionTextView.setTextColor(activity.getResources().getColor(R.color.secondary_color));
            }

            // The listener below is replaced on every bind, so a reused holder never keeps an
            // earlier item's handler.
            holder.orderTypeSelectionLayout.setTag(position);
            holder.orderTypeSelectionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Here get order type from selected position
                    OrderServiceType orderServiceTypeModel=orderServiceTypes.get(position);

                    if(orderServiceTypeModel!=null) {
                        String orderServiceType=orderServiceTypeModel.getOrderServiceType();
                        //Change order service only if the selected type differs from the current one
                        if (!selectedOrderServiceType.equalsIgnoreCase(orderServiceType)) {

                            //Here call catering details screen if catering order is selected
                            if(orderServiceType.equalsIgnoreCase("Catering")){
                                //opening catering screen
                                Intent cateringDetailsScreenIntent = new Intent(activity, CateringDetailsScreenActivity.class);
                                // The store is passed along so the catering screen has the store
                                // context, with a flag telling it that it was opened from the
                                // menu.
                                cateringDetailsScreenIntent.putExtra("store", store);
                                cateringDetailsScreenIntent.putExtra("navigate_from_menu_screen", true);
                                activity.startActivity(cateringDetailsScreenIntent);
                            }else {
                                //call when in Menu section
                                if(activity instanceof MenuActivity) {
                                    //Before changing order service type clear all details from pre-service type list
                                    preferencesManager.setStringValue("BasketID", "");

                                    //Remove catering settings if something is stored
                                    if(preferencesManager.getStringValue("catering_item_request")!=null){
                                        preferencesManager.setStringValue("catering_item_request","");
                                    }

                                    //here set 0 count into cart
                                    if(Utils.getBasketProductListCount(activity)>0){
                                        Utils.saveBasketProductListCount(activity,0);
                                    }

                                    //Save service type
                                    preferencesManager.setStringValue("selected_order_service_type", orderServiceType);
                                    ((MenuActivity) activity).updateOrderServiceType();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Inner, not static, so it reads the adapter's verticalPadding and activity while building the
     * item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout orderTypeSelectionLayout,optionsLayout;
        private TextView orderTypeSelectionTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            optionsLayout=(LinearLayout) itemView.findViewById(R.id.optionsLayout);
            //getting order type selection layout by id
            orderTypeSelectionLayout = (LinearLayout) itemView.findViewById(R.id.orderTypeSelectionLayout);

            //Getting text view from item view
            orderTypeSelectionTextView = (TextView) itemView.findViewById(R.id.orderTypeSelectionTextView);
            //here set top and bottom padding explicitly to text view
            orderTypeSelectionTextView.setPadding(0, verticalPadding, 0, verticalPadding);

            // Of the two layouts in the inflated item, only the selection tile is shown.
            optionsLayout.setVisibility(View.GONE);
            orderTypeSelectionLayout.setVisibility(View.VISIBLE);

            //Converting text view font
            Utils.convertTextViewFont(activity, Utils.HEADLINES_FONT_TYPE, orderTypeSelectionTextView);
        }
    }
}
