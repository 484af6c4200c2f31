/*
 * Lists an order's products, each as a "quantity x name" line with a second line of the product's
 * choice names. The second line is hidden when there are no choices. Rows are bound from the
 * BasketProduct list given to the constructor, and a null entry skips binding. The single vertical
 * margin is derived from the screen height once in the constructor and applied by each view
 * holder.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Choice;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

public class OrderDetailContentAdapter extends RecyclerView.Adapter<OrderDetailContentAdapter.ViewHolder> {
    //region Properties
    int screenWidth = 0;
    int screenHeight = 0;
    private Activity activity;
    private List<BasketProduct> products;
    TextView nameTextView;
    TextView contentTextView;
    //endregion

    //region Layout Sizes
    int verticalMargin;
    //endregion

    //region Constructors
    public OrderDetailContentAdapter(Activity activity, List<BasketProduct> products, int screenWidth, int screenHeight){
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.products = products;

        // For example, a height of 1920 gives 1920*0.014=26.88, so 26 px.
        verticalMargin = (int) (this.screenHeight * 0.014);
    }
    //endregion

    //region Overrides
    @Override
    public int getItemCount() {
        return this.products.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BasketProduct product = products.get(position);

        if (product != null) {
            String productName = product.getName();
            product.getTotalCost();
            long quantity = product.getQuantity();
            // Choice names are joined with ", ". For example, choices "Oat milk" and "Extra shot"
            // give "Oat milk, Extra shot". A null or empty list leaves the string empty.
            String choiceString = "";
            List<Choice> choices = product.getChoices();
            if (choices != null && choices.size() > 0) {
                for(int j = 0; j < choices.size(); j++) {
                    Choice choice = choices.get(j);
                    // The first name goes in without a separator, so the result never starts with
                    // a comma.
                    if (choiceString.length() == 0) {
                        choiceString = choice.getName();
                    } else {
                        choiceString = choiceString + ", " + choice.getName();
                    }
                }
            }

            // For example, quantity 2 and name "Latte" show "2 x Latte".
            holder.nameTextView.setText(quantity + " x " + productName);
            // Visibility is set in both branches because holders are recycled, and a row without
            // choices must hide text left from an earlier product.
            if (choiceString != null && choiceString.length() > 0) {
                holder.contentTextView.setText(choiceString);
                holder.contentTextView.setVisibility(View.VISIBLE);
            } else {
                holder.contentTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_contents_list, parent, false);
        ViewHolder myViewHolder = new ViewHolder(v);
        return myViewHolder;
    }
    //endregion

    //region View Holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView contentTextView;

        public ViewHolder(View view) {
            super(view);

            nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            contentTextView = (TextView) view.findViewById(R.id.contentTextView);

            // The name gets the top margin and the choices line gets the bottom margin, so each
            // product pair is spaced as one block. The casts require a LinearLayout parent.
            LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams)nameTextView.getLayoutParams();
            nameParams.setMargins(0, verticalMargin, 0, 0);
            nameTextView.setLayoutParams(nameParams);

            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)contentTextView.getLayoutParams();
            contentParams.setMargins(0, 0, 0, verticalMargin);
            contentTextView.setLayoutParams(contentParams);

            Utils.convertTextViewFont(activity,Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,contentTextView,nameTextView);


        }
    }
    //endregion
}
