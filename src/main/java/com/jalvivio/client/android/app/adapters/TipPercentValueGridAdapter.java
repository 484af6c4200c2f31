/*
 * Fills a RecyclerView grid of tip percentage choices from a list of TipValueModel entries,
 * showing each value followed by the percent symbol string. Tapping a cell passes the parsed value
 * to PBMTipActivity.makeTipValue when the hosting activity is that class. Cell padding comes from
 * calculateSize, which has to run before holders are created, because each ViewHolder reads the
 * padding fields in its constructor.
 */
package com.jalvivio.client.android.app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.PBMTipActivity;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class TipPercentValueGridAdapter extends RecyclerView.Adapter<TipPercentValueGridAdapter.ViewHolder> {

    private List<PBMTipActivity.TipValueModel> tipValues;
    private Activity activity;
    private Typeface secondaryTypeface;
    private int horizontalPadding, verticalPadding;
    private int width, height;

    public TipPercentValueGridAdapter(Activity act, int screenWidth, int screenHeight, List<PBMTipActivity.TipValueModel> data) {
        tipValues = data;
        activity = act;
        width = screenWidth;
        height = screenHeight;

        String secondaryFont = activity.getResources().getString(R.string.secondary_font);
        try {
            if (!TextUtils.isEmpty(secondaryFont)) {
                secondaryTypeface = Typeface.createFromAsset(activity.getAssets(), secondaryFont);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Derives padding from the screen size given to the constructor, for example width 1080 gives
    // 25 (25.92) and height 1920 gives 21 (21.50); until this is called both paddings are 0.
    public void calculateSize() {
        horizontalPadding = (int) (width * 0.024);
        verticalPadding = (int) (height * 0.0112);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final PBMTipActivity.TipValueModel tipValueModel = tipValues.get(position);
        String value = "";
        // An empty or null value is shown as blank text instead of a lone percent symbol.
        if (!TextUtils.isEmpty(tipValueModel.getValue()) && tipValueModel.getValue() != null) {
            String symbol = activity.getResources().getString(R.string.tip_percent_symbol_text);
            value = tipValueModel.getValue() + symbol;
        }
        holder.valueText.setText(value);
        holder.valueText.setTypeface(secondaryTypeface);
        holder.valueText.setTag(position);
        holder.valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value must be whole-number text, since Integer.parseInt throws
                // NumberFormatException for anything else such as "12.5"; clicks on empty cells or
                // inside any other activity do nothing.
                if (activity instanceof PBMTipActivity && !TextUtils.isEmpty(tipValueModel.getValue())) {
                    ((PBMTipActivity) activity).makeTipValue(Integer.parseInt(tipValueModel.getValue()));
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.tip_percent_value_layout, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return tipValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView valueText;

        public ViewHolder(View itemView) {
            super(itemView);
            valueText = (TextView) itemView.findViewById(R.id.tipPercentValueTextView);
            // Padding is copied from the adapter's fields when the holder is built, so a later
            // call to calculateSize leaves existing cells unchanged.
            valueText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
    }
}
