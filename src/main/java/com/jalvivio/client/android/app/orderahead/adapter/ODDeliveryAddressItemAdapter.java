package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;
import com.jalvivio.client.android.app.orderahead.helper.EditAddressCustomDialog;
import com.jalvivio.client.android.app.orderahead.helper.ODAddressCall;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.helper.onEditDialogCall;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.util.List;

public class ODDeliveryAddressItemAdapter extends RecyclerView.Adapter<ODDeliveryAddressItemAdapter.ODDeliveryAddressMyViewHolder> {

    /**
     * Kept as the same list reference the caller passed in; binding, counting and every click
     * handler read from it directly.
     */
    List<ODAddress> addresses;
    Context context;
    /**
     * These two values are read only by the view holder constructor, to scale the icons and
     * margins.
     */
    int screenWidth;
    int screenHeight;
    Activity activity;


    public ODDeliveryAddressItemAdapter(Activity activity, Context context, List<ODAddress> addresses,int screenWidth,int screenHeight) {
        this.addresses = addresses;
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.activity = activity;
    }

    @Override
    public ODDeliveryAddressMyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the layout_* attributes on the row's root element are not applied, but
        // the child views still get their own parent's params, which the holder casts below.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.od_delivery_address_item, null);
        ODDeliveryAddressMyViewHolder myViewHolder = new ODDeliveryAddressMyViewHolder(v);
        return myViewHolder;
    }



    @Override
    public void onBindViewHolder(@NonNull final ODDeliveryAddressMyViewHolder holder, final int position) {

        final ODAddress address = addresses.get(position);

        holder.tvAddress.setText(address.getAddress());
        // The second line and the zip are joined by one space; for example "Apt 4" and "10001"
        // become "Apt 4 10001".
        holder.tvZipcode.setText(address.getAddress_line_2() + " " + address.getZip());

        // The list entry is read inside the handlers when the click happens, using the position
        // captured at bind time.
        holder.deleteButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The alert has an empty title, a message from op_delete_address_txt, and YES/NO
                // labels; the choice comes back through DialogClickListner.
                CustomDialogModal.newInstance(activity,
                        "", context.getResources().getString(R.string.op_delete_address_txt),
                        "YES", "NO", CustomDialogModal.DialogType.ALERTDELETE, new DialogClickListner() {
                            @Override
                            public void onClick(int buttonId, Dialog dialog, String data) {

                                // Only YES reaches the activity, which receives just the id. Both
                                // buttons dismiss; any other button id leaves the dialog open.
                                if (buttonId == R.id.confirm_yes_btn) {
                                    ((ODAddressCall) activity).deleteCall(addresses.get(position).getId());
                                    dialog.dismiss();
                                } else if (buttonId == R.id.confirm_no_btn) {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
        });


        holder.editButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The edit dialog is prefilled with the row's id, address, second line, zip and
                // special instructions.
                EditAddressCustomDialog.newInstance(activity,addresses.get(position).getId(), addresses.get(position).getAddress(), addresses.get(position).getAddress_line_2(),
                        addresses.get(position).getZip(), addresses.get(position).getSpecial_instructions(), new onEditDialogCall() {
                            @Override
                            public void onClick(int buttonId,  Dialog dialog, String specialInstructions,ODAddress address) {

                                // On YES the activity gets the instructions and the ODAddress
                                // built by the dialog, not the list entry.
                                if (buttonId == R.id.confirm_yes_btn) {
                                    ((ODAddressCall) activity).editCall(specialInstructions,address);

                                    dialog.dismiss();
                                } else if (buttonId == R.id.confirm_no_btn) {
                                    dialog.dismiss();
                                }
                            }
                        });


            }
        });

        // Tapping the row builds a new ODAddress from the five fields of the list entry and passes
        // that new object to changeAddress.
        holder.addressLayout.setOnClickListener(new LinearLayout.OnClickListener(){
            @Override
            public void onClick(View v) {

                ODAddress address = new ODAddress();
                address.setId(addresses.get(position).getId());
                address.setAddress(addresses.get(position).getAddress());
                address.setAddress_line_2(addresses.get(position).getAddress_line_2());
                address.setZip(addresses.get(position).getZip());
                address.setSpecial_instructions(addresses.get(position).getSpecial_instructions());

                ((ODAddressCall)activity).changeAddress(address);

            }


        });


    }


    @Override
    public int getItemCount() {
        return addresses.size();
    }


    /**
     * The holder sizes the icons and margins when it is created, not on each bind, so recycled
     * rows keep these values.
     */
    public class ODDeliveryAddressMyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout llDeliveryAddressMain;
        public TextView tvAddress, tvZipcode;
        ImageView deleteButton,editButton;
        public TextView storeDividerTextView;
        LinearLayout textLayout;
        LinearLayout addressLayout;

        ODDeliveryAddressMyViewHolder(View view) {
            super(view);
            llDeliveryAddressMain = (RelativeLayout) view.findViewById(R.id.llDeliveryAddressMain);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvZipcode = (TextView) view.findViewById(R.id.tvZipcode);
            deleteButton = view.findViewById(R.id.delete);
            editButton = view.findViewById(R.id.edit);
            storeDividerTextView= view.findViewById(R.id.storeDividerTextView);
            textLayout=view.findViewById(R.id.llText);
            addressLayout=view.findViewById(R.id.llAddress);

            // The icons are square and take their size from the width. For a 1080x1920 screen:
            // 1080*0.045=48.6 gives 48 px, 1920*0.0089=17.088 gives 17 px, and the Y margin is
            // 17*3=51 px.
            int deleteIconWidth = (int) (screenWidth * 0.045);
            int deleteIconHeight = (int) (screenWidth * 0.045);
            int deleteIconXMargin =(int) (screenHeight * 0.0089);
            int deleteIconYMargin = deleteIconXMargin * 3;


            // The cast requires these views to sit directly inside a RelativeLayout. setMargins
            // takes (left, top, right, bottom), so the "X" margin is used as the top and the "Y"
            // margin as the right.
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
            imgParams.width = deleteIconWidth;
            imgParams.height = deleteIconHeight;
            imgParams.setMargins(0,deleteIconXMargin, deleteIconYMargin, 0);
            deleteButton.setLayoutParams(imgParams);

            // The edit icon gets the same size and margins as the delete icon.
            RelativeLayout.LayoutParams imgParams2 = (RelativeLayout.LayoutParams) editButton.getLayoutParams();
            imgParams2.width = deleteIconWidth;
            imgParams2.height = deleteIconHeight;
            imgParams2.setMargins(0,deleteIconXMargin, deleteIconYMargin, 0);
            editButton.setLayoutParams(imgParams2);

            // The text block moves down by the larger margin, 51 px in the example above.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
            params2.setMargins(0, deleteIconYMargin,0,0);
            textLayout.setLayoutParams(params2);

            // The divider's top margin is twice the small margin, 34 px in the example above.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) storeDividerTextView.getLayoutParams();
            params.setMargins(0, deleteIconXMargin * 2, 0, 0);
            storeDividerTextView.setLayoutParams(params);
            Utils.convertTextViewFont(context,Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,tvAddress,tvZipcode);
        }



    }
}
