/*
 * Shows completed mobile payments as RecyclerView rows, each with a reformatted date and a
 * currency-prefixed amount, and passes a row tap on to the hosting activity. The constructor
 * derives margins and an icon size from the screen size passed in and loads two fonts from assets.
 * The view holder applies those sizes when a row is inflated, and onBindViewHolder fills the row
 * from the payment at that position. Because the view type equals the position, rows are never
 * recycled across positions. The holder constructor also stores the row's views in adapter fields,
 * while binding looks the views up again in the holder's own item view.
 */
package com.jalvivio.client.android.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.CompletedMobilePayment;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.PBMTransactionListActivity;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;
import java.util.Locale;

public class PBMTransactionListRecyclerAdapter extends RecyclerView.Adapter<PBMTransactionListRecyclerAdapter.MyViewHolder> {
    /**
     * The list is held by reference, not copied, so changes to it show only after the caller
     * notifies the adapter.
     */
    private ArrayList<CompletedMobilePayment> payments;
    private Activity activity;

    /**
     * Each new view holder overwrites these, so they point at the views of the most recently
     * created row.
     */
    private TextView dateTextView, amountTextView, priceTextView;
    private int screenWidth, screenHeight, verticalMargin, horizontalMargin, amountMargin;
    private int iconWidth = 0, iconHeight = 0;
    private LinearLayout contentLayout;
    private Typeface primaryTypeface, secondaryTypeface;

    public PBMTransactionListRecyclerAdapter(Activity activity, ArrayList<CompletedMobilePayment> payments, int screenWidth, int screenHeight) {
        this.activity = activity;
        this.payments = payments;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        // For example, 1080 x 1920 gives verticalMargin 42, horizontalMargin 32 and amountMargin
        // 32, each truncated by the int cast.
        verticalMargin = (int) (this.screenHeight * 0.022);
        horizontalMargin = (int) (this.screenWidth * 0.03);
        amountMargin = (int) (this.screenWidth * 0.03);

        // The arrow icon is square, 39 x 39 at a width of 1080.
        iconWidth = (int) (this.screenWidth * 0.037);
        iconHeight = iconWidth;

        String primaryFontFile = this.activity.getResources().getString(R.string.primary_font);
        String secondaryFontFile = this.activity.getResources().getString(R.string.secondary_font);
        // A blank resource string, or an asset that fails to load, leaves the typeface null.
        if (!TextUtils.isEmpty(primaryFontFile)) {
            try {
                primaryTypeface = Typeface.createFromAsset(this.activity.getAssets(), primaryFontFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(secondaryFontFile)) {
            try {
                secondaryTypeface = Typeface.createFromAsset(this.activity.getAssets(), secondaryFontFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Because every position has its own view type, a holder is only reused for the same
        // position.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // A null entry leaves the row's views as they were inflated or last bound.
        CompletedMobilePayment payment = payments.get(position);
        TextView dateTextView = (TextView) holder.itemView.findViewById(R.id.itemDateTextView);
        TextView amountTextView = (TextView) holder.itemView.findViewById(R.id.itemAmountTextView);
        TextView priceTextView = (TextView) holder.itemView.findViewById(R.id.itemPriceTextView);
        LinearLayout contentLayout = (LinearLayout) holder.itemView.findViewById(R.id.contentLayout);
        if (payment != null) {
            // Expects at least two dashes. The first three parts are reordered as
            // second/third/first, so a value shaped yyyy-MM-dd becomes MM/dd/yyyy, and fewer parts
            // throw ArrayIndexOutOfBoundsException.
            String[] date = payment.getDate().split("-");
            String year = date[0];
            String dateAndTime = date[1] + "/" + date[2] + "/" + year;
            dateTextView.setText(dateAndTime);
            // Locale.ENGLISH keeps the dot as the decimal separator, so an amount of "12.5" shows
            // as the currency sign followed by 12.50. A non-numeric amount throws
            // NumberFormatException.
            priceTextView.setText(activity.getResources().getString(R.string.pbm_currency_sign) +
            String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(payment.getAmount())));
            dateTextView.setTypeface(primaryTypeface);
            amountTextView.setTypeface(secondaryTypeface);
            priceTextView.setTypeface(secondaryTypeface);
            contentLayout.setTag(position);

            // The listener captures the bound position and passes that payment on only when the
            // activity is a PBMTransactionListActivity. If the list shrank after binding, the
            // IndexOutOfBoundsException handler catches the lookup.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (activity instanceof PBMTransactionListActivity) {
                            ((PBMTransactionListActivity) activity).getTransactionCode(payments.get(position));
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching, so the parent's layout params
        // apply and RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pbm_transaction_list_item, parent, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Runs once per inflated row and applies the constructor's sizes to that row. The casts
         * require the date view and the amount block to sit in a LinearLayout and the arrow to sit
         * in a RelativeLayout.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            ImageView rightArrowIcon;
            contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);
            dateTextView = (TextView) itemView.findViewById(R.id.itemDateTextView);
            RelativeLayout itemAmountPriceRelLayout = (RelativeLayout) itemView.findViewById(R.id.itemAmountPriceRelativeLayout);
            amountTextView = (TextView) itemView.findViewById(R.id.itemAmountTextView);
            priceTextView = (TextView) itemView.findViewById(R.id.itemPriceTextView);
            rightArrowIcon = (ImageView) itemView.findViewById(R.id.rightArrowIcon);

            LinearLayout.LayoutParams itemDateTextViewParams = (LinearLayout.LayoutParams) dateTextView.getLayoutParams();
            itemDateTextViewParams.setMargins(horizontalMargin, verticalMargin, 0, 0);
            dateTextView.setLayoutParams(itemDateTextViewParams);

            LinearLayout.LayoutParams itemAmountLayoutParams = (LinearLayout.LayoutParams) itemAmountPriceRelLayout.getLayoutParams();
            itemAmountLayoutParams.setMargins(amountMargin, 0, 0, verticalMargin);
            itemAmountPriceRelLayout.setLayoutParams(itemAmountLayoutParams);

            RelativeLayout.LayoutParams rightArrowIconParams = (RelativeLayout.LayoutParams) rightArrowIcon.getLayoutParams();
            rightArrowIconParams.height = iconHeight;
            rightArrowIconParams.width = iconWidth;
            // Unlike the other margins, the bottom margin of 10 is a fixed pixel count that does
            // not scale with the screen.
            rightArrowIconParams.setMargins(0, 0, horizontalMargin, 10);
            rightArrowIcon.setLayoutParams(rightArrowIconParams);

            AppUtil.ellipsizeTextWatcher(dateTextView, null, null, 17);
            AppUtil.ellipsizeTextWatcher(amountTextView, null, null, 16);
            AppUtil.ellipsizeTextWatcher(priceTextView, null, null, 10);
        }
    }
}
