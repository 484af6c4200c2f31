/*
 * Lists active taxes as rows showing a name and a dollar amount. The holder constructor sizes each
 * row from the screen dimensions given to the adapter, and only when showDivider is set does it
 * indent the name and the divider. Binding just writes the tax name and amount.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.Tax;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

public class ODActiveTaxAdapter extends RecyclerView.Adapter<ODActiveTaxAdapter.ODActiveTaxMyViewHolder> {

    Activity activity;
    List<Tax> taxes;
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Read by every holder constructor, so it fixes the row layout for the adapter's lifetime.
     */
    private boolean showDivider;

    public class ODActiveTaxMyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout taxLayout;
        TextView taxTextView;
        TextView taxValueTextView;
        TextView taxDividerTextView;

        ODActiveTaxMyViewHolder(View itemView) {
            super(itemView);

            // define responsive margins
            int marginDivider = (int) (screenWidth * 0.0370);
            int taxTextViewLeftMargin = (int) (screenWidth * 0.1605);
            int contentVerticalMargin = (int) (screenHeight * 0.0149);

            taxLayout = (RelativeLayout) itemView.findViewById(R.id.taxLayout);
            taxTextView = (TextView) itemView.findViewById(R.id.taxTextView);
            taxValueTextView = (TextView) itemView.findViewById(R.id.taxValueTextView);
            taxDividerTextView = (TextView) itemView.findViewById(R.id.taxDividerTextViewItem);

            // font change
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, taxTextView, taxValueTextView);

            // set vertical margins of the tax row
            LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) taxLayout.getLayoutParams();
            // Requires taxLayout's parent in the row layout to be a LinearLayout, or the cast
            // above throws ClassCastException.
            relativeParams.setMargins(0, contentVerticalMargin, 0, contentVerticalMargin);
            taxLayout.setLayoutParams(relativeParams);

            // set text and divider margins when the divider is shown
            if (showDivider) {
                // Runs only when showDivider is set; otherwise the name and the divider keep their
                // margins from the layout file.
                RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) taxTextView.getLayoutParams();
                textViewLayoutParams.setMargins(taxTextViewLeftMargin, 0, 0, 0);
                taxTextView.setLayoutParams(textViewLayoutParams);

                LinearLayout.LayoutParams dividerLayoutParams = (LinearLayout.LayoutParams) taxDividerTextView.getLayoutParams();
                dividerLayoutParams.setMargins(marginDivider, 0, 0, 0);
                taxDividerTextView.setLayoutParams(dividerLayoutParams);
            }
        }
    }

    public ODActiveTaxAdapter(Activity tableActiveTaxActivity, List<Tax> taxList, int screenWidth, int screenHeight, boolean showDivider) {
        this.activity = tableActiveTaxActivity;
        this.taxes = taxList;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.showDivider = showDivider;
    }

    @Override
    public int getItemCount() {
        return taxes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ODActiveTaxMyViewHolder holder, final int position) {
        final Tax tax = taxes.get(position);

        // Entries must not be null, or this line throws NullPointerException.
        holder.taxTextView.setText(tax.getName());
        // The amount goes in as its string form after "$ ", with no rounding here.
        holder.taxValueTextView.setText("$ " + tax.getAmount());
    }

    @NonNull
    @Override
    public ODActiveTaxMyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with a null root, so the row's own layout_ attributes are not turned into
        // layout params; RecyclerView gives the row default ones when it is added.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_item_od_activetax, null);
        return new ODActiveTaxMyViewHolder(v);
    }
}
