/*
 * Shows each order-guide type as a pill button labelled pickup or delivery, and turns a tap into a
 * switch of the catering details form between those two modes. The selected row index is kept in
 * PreferencesManager under the key "value": onBindViewHolder gives that row a filled background
 * with white text and every other row a white background with black text. The click handler writes
 * the new index first and then calls notifyDataSetChanged, so every row repaints. It also records
 * the chosen mode in AppUtil preferences and shows or hides fields by writing directly to static
 * views of CateringDetailsScreenActivity, which must all be set up before any button is tapped.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.CateringDetailsScreenActivity;
import com.jalvivio.client.android.app.orderahead.api.model.OrderGuideType;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.List;

/**
 * Each row maps to one entry of the list passed in, at the same position.
 */
public class CateringDetailsViewAdapter  extends RecyclerView.Adapter<CateringDetailsViewHolders> {

    /**
     * Held by reference, not copied, so edits the caller makes to the list show up after the next
     * notify call.
     */
    private List<OrderGuideType> orderGuideTypes;
    private Context context;
    CateringDetailsScreenActivity activity = new CateringDetailsScreenActivity();
    private int defaultIndex = -1;
    PreferencesManager preferencesManager;
    /**
     * When true, the label comes from the row position (0 pickup, 1 delivery); when false, it
     * comes from matching the row's distribution type id against string resources.
     */
    boolean useDistributionId;
    /**
     * Used only to work out the padding applied to the activity's input fields after a click.
     */
    int screenWidth,screenHeight;

    public CateringDetailsViewAdapter(Context context, List<OrderGuideType> itemList,boolean useDistributionId,int screenWidth,int screenHeight) {
        this.orderGuideTypes = itemList;
        this.context = context;
        preferencesManager = new PreferencesManager(context);
        this.useDistributionId = useDistributionId;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

    }


    @Override
    public int getItemCount() {
        return this.orderGuideTypes.size();
    }

    @Override
    public void onBindViewHolder(final CateringDetailsViewHolders holder, final int position) {

        // Read even in position mode; in id mode it must be non-null, because equals is called on
        // it.
        String distributionTypeId = orderGuideTypes.get(position).getDistributionTypeId();
        System.out.println("the strings is "+useDistributionId+"  "+AppUtil.getStringToPrefs(context,"Pick Up"));
        if(!useDistributionId) {
            // An id that matches neither resource leaves the button with whatever text it already
            // had, which for a recycled holder is the label of an earlier row.
            if (distributionTypeId.equals(context.getResources().getString(R.string.catering_details_pickup_id_text))) {
                holder.curved_ordertype_button.setText(context.getResources().getString(R.string.catering_details_order_service_pickup_text));
            } else if (distributionTypeId.equals(context.getResources().getString(R.string.catering_details_delivery_id_text))) {
                holder.curved_ordertype_button.setText(context.getResources().getString(R.string.catering_details_order_service_delivery_text));
            }

        } else {
            // Positions past 1 get no label of their own in this mode, so they keep the holder's
            // previous text.
            if(position == 0) {
                holder.curved_ordertype_button.setText(context.getResources().getString(R.string.catering_details_order_service_pickup_text));
            } else if(position == 1) {
                holder.curved_ordertype_button.setText(context.getResources().getString(R.string.catering_details_order_service_delivery_text));
            }
        }


        if(AppUtil.getStringToPrefs(context,"Pick Up").equals("Pick Up"))
        {
            holder.curved_ordertype_button.setBackgroundResource(R.drawable.ordertype_curved_btn);
        }
        Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, holder.curved_ordertype_button);
        // Every row is reset to the unselected look before the selection check, because holders
        // are recycled and may still carry the filled style from an earlier row.
        holder.curved_ordertype_button.setBackgroundResource(R.drawable.ordertype_curved_whitebtn);
        holder.curved_ordertype_button.setTextColor(Color.BLACK);

        // Only the row whose position equals the stored index gets the filled background and white
        // text; if no row has that index, all rows stay unselected.
        if(position==preferencesManager.getIntValue("value"))
        {
            holder.curved_ordertype_button.setBackgroundResource(R.drawable.ordertype_curved_btn);
            holder.curved_ordertype_button.setTextColor(Color.WHITE);
        }


        holder.curved_ordertype_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Written before notifyDataSetChanged so the rebind it triggers already reads the
                // new index; position is the value captured when this row was bound.
                preferencesManager.setIntValue("value", position);
                notifyDataSetChanged();
                // The mode is chosen by the button's visible text, compared case-insensitively
                // with the pickup and delivery strings, not by the row's id; text that matches
                // neither skips both branches but still reaches the padding code below.
                if(holder.curved_ordertype_button.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.catering_details_order_service_pickup_text)))
                {
                    AppUtil.saveStringToPrefs(context, "changePickupTimeTime", "changePickupTimeTime");

                    // The tapped label goes into a static field of CateringDetailsScreenActivity,
                    // where other code can read it without holding this adapter.
                    CateringDetailsScreenActivity.getOrderGuideName = holder.curved_ordertype_button.getText().toString();

                    // pickuptimevalue is 0 for pickup and 1 for delivery.
                    AppUtil.saveIntegerToPrefs(context,"pickuptimevalue",0);

                    // The "Pick Up" key holds either "Pick Up" or "Delivery"; onBindViewHolder
                    // reads it back for every row.
                    AppUtil.saveStringToPrefs(context,"Pick Up","Pick Up");

                    AppUtil.saveStringToPrefs(context, "PickUpDate_Title", "PickUpDate_Title");

                    // Pickup takes the guide id from the clicked row.
                    AppUtil.saveStringToPrefs(context, "OrderGuideID", orderGuideTypes.get(position).getOrderGuideId());

                    // Pickup hides the delivery address block and the delivery-time field and
                    // shows the pickup-time field in their place.
                    CateringDetailsScreenActivity.text_deliverydate.setVisibility(View.GONE);

                    CateringDetailsScreenActivity.text_numberofGuest.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.text_salutation.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.text_salutation.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.etdeliverytime.setVisibility(View.GONE);


                    CateringDetailsScreenActivity.etpickupTime.setVisibility(View.VISIBLE);

                    CateringDetailsScreenActivity.tv_DeliveryToAddress.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.tv_DeliveryToCity.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.tv_stateProvince.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.tv_DeliverypostalCode.setVisibility(View.GONE);


                    CateringDetailsScreenActivity.etdeliveryDate.setHint(context.getString(R.string.hint_pickup_date));
                    CateringDetailsScreenActivity.pageTitleDeliveryOrderfor.setText(context.getResources().getString(R.string.text_pickuporderfor_title));

                    CateringDetailsScreenActivity.DeliveryOrderTo_Lay.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.DeliverypostalCode_lay.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.DeliveryToAddress_lay.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.DeliveryToOthers_lay.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.DeliveryToCity_lay.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.stateProvince_lay.setVisibility(View.GONE);


                    CateringDetailsScreenActivity.text_deliverydate.setText(context.getString(R.string.error_pickup_date));
                    CateringDetailsScreenActivity.etpickupTime.setHint(context.getResources().getString(R.string.hint_pickup_time));

                    CateringDetailsScreenActivity.text_pickupTime.setVisibility(View.GONE);

                    // Both branches reset the input backgrounds to the same drawable, clearing
                    // whatever look the fields had before the switch.
                    CateringDetailsScreenActivity.etnumberofGuest.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                    CateringDetailsScreenActivity.etdeliveryDate.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                    CateringDetailsScreenActivity.etpickupTime.setBackgroundResource(R.drawable.register_input_field_bg_design1);

                    CateringDetailsScreenActivity.etDeliveryToAddress.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                    CateringDetailsScreenActivity.etDeliveryToCity.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                    CateringDetailsScreenActivity.etDeliverypostalCode.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                    CateringDetailsScreenActivity.etstate.setBackgroundResource(R.drawable.register_input_field_bg_design1);


                    // After a pickup or delivery tap, exactly one of the two continue buttons is
                    // visible: this one for pickup, the other one for delivery.
                    CateringDetailsScreenActivity.catering_details_continue_button.setVisibility(View.VISIBLE);
                    CateringDetailsScreenActivity.catering_details_delivery_continue_button.setVisibility(View.GONE);


                } else if(holder.curved_ordertype_button.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.catering_details_order_service_delivery_text))) {

                    AppUtil.saveIntegerToPrefs(context,"pickuptimevalue",1);
                    CateringDetailsScreenActivity.getOrderGuideName = holder.curved_ordertype_button.getText().toString();


                    AppUtil.saveStringToPrefs(context, "changeDeliveryTimeTime", "changeDeliveryTimeTime");
                    AppUtil.saveStringToPrefs(context, "DeliveryDate_Title", "PickUpDate_Title");
                    // Delivery overwrites the same "Pick Up" key with "Delivery", so the key
                    // reflects the last tapped pickup or delivery row.
                    AppUtil.saveStringToPrefs(context, "Pick Up", "Delivery");

                    // Delivery takes the guide id from the clicked row.
                    AppUtil.saveStringToPrefs(context, "OrderGuideID", orderGuideTypes.get(position).getOrderGuideId());


                    CateringDetailsScreenActivity.text_deliverydate.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.text_numberofGuest.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.text_salutation.setVisibility(View.GONE);


                    CateringDetailsScreenActivity.etdeliveryDate.setHint(context.getResources().getString(R.string.hint_delivery_date));
                    CateringDetailsScreenActivity.pageTitleDeliveryOrderfor.setText(context.getString(R.string.text_deliveryorderfor_title));


                    CateringDetailsScreenActivity.tv_DeliveryToAddress.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.tv_DeliveryToCity.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.tv_stateProvince.setVisibility(View.GONE);

                    CateringDetailsScreenActivity.tv_DeliverypostalCode.setVisibility(View.GONE);

                    CateringDetailsScreenActivity.etpickupTime.setVisibility(View.GONE);
                    // The delivery-time hint is set only while the field is still empty.
                    if(CateringDetailsScreenActivity.etdeliverytime.getText().toString().length()==0) {
                        CateringDetailsScreenActivity.etdeliverytime.setHint(context.getResources().getString(R.string.hint_delivery_time));
                    }
                    CateringDetailsScreenActivity.etdeliverytime.setVisibility(View.VISIBLE);

                    // Delivery shows the address, city, state, postal code and other-details
                    // layouts that pickup hides.
                    CateringDetailsScreenActivity.DeliveryOrderTo_Lay.setVisibility(View.VISIBLE);
                    CateringDetailsScreenActivity.DeliverypostalCode_lay.setVisibility(View.VISIBLE);

                    CateringDetailsScreenActivity.DeliveryToAddress_lay.setVisibility(View.VISIBLE);
                    CateringDetailsScreenActivity.DeliveryToOthers_lay.setVisibility(View.VISIBLE);
                    CateringDetailsScreenActivity.DeliveryToCity_lay.setVisibility(View.VISIBLE);
                    CateringDetailsScreenActivity.stateProvince_lay.setVisibility(View.VISIBLE);

                    CateringDetailsScreenActivity.text_deliverydate.setText(context.getResources().getString(R.string.error_delivery_date));
                    CateringDetailsScreenActivity.etpickupTime.setHint(context.getResources().getString(R.string.hint_delivery_time));

                    CateringDetailsScreenActivity.text_pickupTime.setVisibility(View.GONE);

                    CateringDetailsScreenActivity.etnumberofGuest.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                    CateringDetailsScreenActivity.etdeliveryDate.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                    CateringDetailsScreenActivity.etdeliverytime.setBackgroundResource(R.drawable.register_input_field_bg_design1);


                    CateringDetailsScreenActivity.etDeliveryToAddress.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                    CateringDetailsScreenActivity.etDeliveryToCity.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                    CateringDetailsScreenActivity.etDeliverypostalCode.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                    CateringDetailsScreenActivity.etstate.setBackgroundResource(R.drawable.register_input_field_bg_design1);


                    CateringDetailsScreenActivity.catering_details_continue_button.setVisibility(View.GONE);
                    CateringDetailsScreenActivity.catering_details_delivery_continue_button.setVisibility(View.VISIBLE);
                }

                // Padding is a fixed fraction of the screen size and applies to both modes. On a
                // 1080 by 1920 screen, 1080 × 0.0153 = 16.52 truncates to 16 and 1920 × 0.0089 =
                // 17.09 truncates to 17, so each field gets 32 on the left, 34 on the top and
                // bottom and 0 on the right.
                final int padding_5_actual = (int) (screenWidth * .0153);
                final int padding_3_actual = (int) (screenHeight * .0089);
                CateringDetailsScreenActivity.etpickupTime.setPadding(2*padding_5_actual, 2*padding_3_actual, 0, 2*padding_3_actual);
                CateringDetailsScreenActivity.etdeliverytime.setPadding(2*padding_5_actual, 2*padding_3_actual, 0, 2*padding_3_actual);
                CateringDetailsScreenActivity.etdeliveryDate.setPadding(2*padding_5_actual, 2*padding_3_actual, 0, 2*padding_3_actual);

                // Edit text for catering details screen number of guest, state province
                CateringDetailsScreenActivity.etnumberofGuest.setPadding(2*padding_5_actual, 2*padding_3_actual, 0, 2*padding_3_actual);
                CateringDetailsScreenActivity.etDeliveryToAddress.setPadding(2*padding_5_actual, 2*padding_3_actual, 0, 2*padding_3_actual);
                CateringDetailsScreenActivity.etDeliveryToCity.setPadding(2*padding_5_actual, 2*padding_3_actual, 0, 2*padding_3_actual);
                CateringDetailsScreenActivity.etstate.setPadding(2*padding_5_actual, 2*padding_3_actual, 0, 2*padding_3_actual);
                CateringDetailsScreenActivity.etDeliverypostalCode.setPadding(2*padding_5_actual, 2*padding_3_actual, 0, 2*padding_3_actual);
                CateringDetailsScreenActivity.etDeliveryToOthers.setPadding(2*padding_5_actual, 2*padding_3_actual, 0, 2*padding_3_actual);

            }
        });
    }

    @Override
    public CateringDetailsViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so this layout's root attributes are not turned into
        // LayoutParams at inflation time.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ordertype_curved_layout, null);
        CateringDetailsViewHolders rcv = new CateringDetailsViewHolders(layoutView);
        return rcv;
    }
}
