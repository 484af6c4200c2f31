/*
 * Lists the payment cards used for an order, one row per JSON object, with card type, masked
 * number and amount. Each holder sets its row spacing and fonts when created, and binding fills
 * the text from the JSON fields. updateAmount changes a shown price later without a rebind.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlaceOrderCardDetailAdapter extends RecyclerView.Adapter<PlaceOrderCardDetailAdapter.MyViewHolder>
{
    private Activity activity = null;
    private int screenWidth = 0;
    private int screenHeight = 0;

    private int headerTopMargin = 0;
    private int smallMargin = 0;

    /**
     * These views belong to the adapter, not the holder. Each new holder overwrites priceTextView,
     * so updateAmount writes to the most recently created row's view whatever the position.
     */
    RelativeLayout contentLayout;
    TextView creditCardTitleTextView;
    TextView detailsTitleTextView;
    TextView priceTextView;

    //Declaring Variables
    private int bottomMargin = 0;
    ArrayList<JSONObject> cardDetails = null;

    public PlaceOrderCardDetailAdapter(Activity activity, int screenWidth, int screenHeight, ArrayList<JSONObject> cardDetails)
    {
        this.activity = activity;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.cardDetails = cardDetails;


        // On a 1080 x 1920 screen these come to (int)(1080 * 0.0370) = 39, (int)(1080 * 0.0100) =
        // 10 and (int)(1920 * 0.0149) = 28 px.
        this.headerTopMargin = (int) (this.screenWidth * 0.0370);
        this.smallMargin = (int) (this.screenWidth * 0.0100);
        this.bottomMargin = (int) (this.screenHeight * 0.0149);
    }

    @Override
    public int getItemCount()
    {
        return cardDetails.size();
    }

    @Override
    public int getItemViewType(int position) {

        // One view type per position, so a holder is only reused for the position it was created
        // for.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout contentLayout;
        TextView creditCardTitleTextView;
        TextView detailsTitleTextView;
        TextView priceTextView;

        public MyViewHolder(View view)
        {
            super(view);

            contentLayout = view.findViewById(R.id.contentLayout);
            creditCardTitleTextView = view.findViewById(R.id.creditCardTitleTextView);
            detailsTitleTextView = view.findViewById(R.id.detailsTitleTextView);
            priceTextView = view.findViewById(R.id.priceTextView);
            PlaceOrderCardDetailAdapter.this.priceTextView = priceTextView;

            // contentLayout's parent must be a LinearLayout for this cast; the bottom margin
            // spaces the rows apart.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, bottomMargin);
            contentLayout.setLayoutParams(layoutParams);


            Utils.convertTextViewFont(activity,  Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, priceTextView, detailsTitleTextView, creditCardTitleTextView );


        }
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        if (cardDetails != null && !cardDetails.isEmpty())
        {

            JSONObject creditCardJsonObject = cardDetails.get(position);
            // optString returns an empty string for a missing key, so none of these are null; a
            // missing amount then reaches Double.parseDouble as an empty string and throws
            // NumberFormatException.
            String cardType = creditCardJsonObject.optString("cardType");
            String cardNumber = creditCardJsonObject.optString("cardNumber");
            String cardAmount = creditCardJsonObject.optString("amount");


            // Only the literal type creditcard, in any letter case, is relabelled; any other type
            // is shown as sent.
            cardType = cardType.equalsIgnoreCase("creditcard") ? "Credit Card" : cardType;
            holder.creditCardTitleTextView.setText(cardType);

            // With no number the detail line is set to GONE so the row closes up; otherwise only
            // the last four digits are shown after four asterisks.
            if (cardNumber != null && !cardNumber.isEmpty())
            {
                holder.detailsTitleTextView.setText("Ending with " + "****" + Utils.getLastFourNumber(cardNumber));
                holder.detailsTitleTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.detailsTitleTextView.setVisibility(View.GONE);
            }

            holder.priceTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(cardAmount)));


        }
    }

    /**
     * Needs at least one holder to have been created, since priceTextView is null until then; the
     * amount string must parse as a double.
     */
    public void updateAmount(String cardAmount)
    {
        priceTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(cardAmount)));
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.place_order_card_header_list, parent, false);
        return new MyViewHolder(view);
    }
}
