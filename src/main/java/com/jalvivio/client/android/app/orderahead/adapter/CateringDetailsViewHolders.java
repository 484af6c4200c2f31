/*
 * Holds the single button of an order-type row, found once in the constructor, so the adapter can
 * set its text, colours and click listener on each bind without looking it up again.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.jalvivio.client.android.app.orderahead.R;

public class CateringDetailsViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Button curved_ordertype_button;


    public CateringDetailsViewHolders(View itemView) {

        super(itemView);
        itemView.setOnClickListener(this);
        curved_ordertype_button = (Button)itemView.findViewById(R.id.curved_ordertype_btn);

    }

    @Override
    public void onClick(View view) {

    }
}
