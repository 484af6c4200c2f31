/*
 * Shows a list of card-number strings as rows of the spinner_row layout, with a dotted divider
 * under every row except the last. Each holder sets the regular font once when it is created, and
 * binding only sets the text and the divider visibility.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

public class CardNumberRecyclerAdapter
        extends RecyclerView.Adapter<CardNumberRecyclerAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<String> cardNumbers;
    private Context context;

    // data is passed into the constructor
    public CardNumberRecyclerAdapter(Context context, List<String> cardNumbers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, so the item count and the last-row check follow the
        // caller's list.
        this.cardNumbers = cardNumbers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.spinner_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String cardNumber = cardNumbers.get(position);
        holder.textView.setText(cardNumber);
        // INVISIBLE rather than GONE keeps the last row the same height as the others; with 3
        // numbers only row 2 hides its divider.
        holder.dividerView.setVisibility((position == cardNumbers.size() - 1) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return cardNumbers.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        View dividerView;
        TextView textView;
        LinearLayout containerLayout;

        ViewHolder(View itemView) {
            super(itemView);
            dividerView = itemView.findViewById(R.id.rewardChildDividerDotedView);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.rewardContainerLinearLayout);
            // The text view uses the platform id android.R.id.text1, while the divider and
            // container use app ids.
            textView = (TextView) itemView.findViewById(android.R.id.text1);
            Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, textView);
        }
    }
}
