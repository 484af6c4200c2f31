/*
 * Shows a list of suggested items, each row with a name, a price and minus and plus buttons that
 * step a quantity. The constructor derives every margin and button size from the screen size and
 * seeds a map from each item id to a quantity of 0. Each view holder applies those sizes to its
 * row when it is created. Each bind attaches click handlers that update the row's text, the map
 * and the item's total quantity together, and callers read the chosen quantities back through
 * getSelectedItem.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.Item;
import com.jalvivio.client.android.app.orderahead.helper.SimpleImageLoader;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.HashMap;
import java.util.List;

public class MayWeSuggestAdapter extends RecyclerView.Adapter<MayWeSuggestAdapter.MyViewHolder>
{
    private List<Item> items;
    private LayoutInflater inflater = null;
    private Activity activity;
    SimpleImageLoader imageLoader;

    /**
     * Maps each item id to its chosen quantity. It is seeded with 0 for every item, so untouched
     * items still have an entry; items that share an id share one entry.
     */
    private HashMap<Long, Long> selectedItems;

    /**
     * These views are adapter-level fields, not per-row: each new MyViewHolder reassigns them to
     * the views it just found, so they point at the most recently created row.
     */
    LinearLayout contentLayout,itemLayout,itemDetailLayout;
    TextView itemNameTextView,itemPriceTextView;

    int screenWidth = 0;int screenHeight = 0;
    int itemImageWidth = 0;int itemImageHeight = 0;
    int detailHorizontalMargin = 0;
    int dividerMargin = 0;
    int priceVerticalMargin = 0;
    int buttonGap = 0;int buttonGapCopy = 0;
    int quantityMarginTop = 0,plusButtonMarginTop = 0,plusButtonMarginEnd = 0,minusButtonMarginStart = 0,minusButtonMarginTop = 0;
    int buttonWidth = 0,buttonHeight = 0,quantityMarginHorizontal = 0;

    /**
     * This is the lower bound for the minus button. It is read from the suggest_minimum_quantity
     * integer resource each time a holder is built.
     */
    int minimumQuantity;
    /**
     * Holds one row's quantity controls. Its constructor sizes the row from the adapter's
     * precomputed dimensions, so it depends on the adapter constructor having filled them first.
     * For example, with a 1080x1920 screen, dividerMargin 43 gives 21 px above and below the row,
     * and priceVerticalMargin 14 gives the price a top margin of -14, pulling it up toward the
     * name, with 14 below.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView minusButtonImageView,plusButtonImageView;
        TextView quantityValueTextView;
        public MyViewHolder(View view) {
            super(view);
            contentLayout = (LinearLayout)view.findViewById(R.id.contentLayout);
            itemLayout = (LinearLayout)view.findViewById(R.id.itemLayout);
            itemNameTextView = (TextView) view.findViewById(R.id.itemNameTextView);
            itemPriceTextView = (TextView) view.findViewById(R.id.itemPriceTextView);
            itemDetailLayout = (LinearLayout)view.findViewById(R.id.itemDetailLayout);

            minusButtonImageView = (ImageView) view.findViewById(R.id.minusButtonImageView);
            quantityValueTextView = (TextView)view.findViewById(R.id.quantityValueTextView);
            plusButtonImageView = (ImageView)view.findViewById(R.id.plusButtonImageView);

            minimumQuantity = activity.getResources().getInteger(R.integer.suggest_minimum_quantity);
            LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams)itemLayout.getLayoutParams();
            itemLayoutParams.setMargins(0,dividerMargin/2,0,dividerMargin/2);
            itemLayout.setLayoutParams(itemLayoutParams);

            LinearLayout.LayoutParams itemDetailParams = (LinearLayout.LayoutParams)itemDetailLayout.getLayoutParams();
            itemDetailParams.setMargins(0,0,detailHorizontalMargin,0);
            itemDetailLayout.setLayoutParams(itemDetailParams);

            LinearLayout.LayoutParams priceTextParams = (LinearLayout.LayoutParams)itemPriceTextView.getLayoutParams();
            priceTextParams.setMargins(0,-1*priceVerticalMargin,0,priceVerticalMargin);
            itemPriceTextView.setLayoutParams(priceTextParams);


            LinearLayout.LayoutParams minusImageParams = (LinearLayout.LayoutParams)minusButtonImageView.getLayoutParams();
            minusImageParams.setMargins(minusButtonMarginStart,minusButtonMarginTop,0,minusButtonMarginTop);
            // The buttons are square: at width 1080, buttonWidth = (int)(0.0864*1080) = 93, and
            // buttonHeight copies that value.
            minusImageParams.width = buttonWidth; minusImageParams.height = buttonHeight;
            minusButtonImageView.setLayoutParams(minusImageParams);

            LinearLayout.LayoutParams quantityParams = (LinearLayout.LayoutParams)quantityValueTextView.getLayoutParams();
            quantityParams.setMargins(quantityMarginHorizontal/2,quantityMarginTop,quantityMarginHorizontal/2,quantityMarginTop);
            quantityValueTextView.setLayoutParams(quantityParams);

            LinearLayout.LayoutParams plusImageParams = (LinearLayout.LayoutParams)plusButtonImageView.getLayoutParams();
            plusImageParams.setMargins(0,plusButtonMarginTop,plusButtonMarginEnd,plusButtonMarginTop);
            plusImageParams.width = buttonWidth; plusImageParams.height = buttonHeight;
            plusButtonImageView.setLayoutParams(plusImageParams);

            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, itemNameTextView,itemPriceTextView,
                    quantityValueTextView);

        }
    }

    public MayWeSuggestAdapter(Activity _activity, List<Item> featuredproducts,int screenWidth,int screenHeight) {
        this.activity = _activity;
        this.items = featuredproducts;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new SimpleImageLoader(activity.getApplicationContext());
        selectedItems = new HashMap<Long, Long>();

        // Every item starts at 0, so the map already has an entry for each id before any tap.
        for (int i = 0; i < items.size(); i++) {
            selectedItems.put(items.get(i).getId(), 0L);
        }

        // Sizes are scaled from the screen dimensions
        itemImageWidth = (int) (0.2963 * screenWidth);
        itemImageHeight = (int) (0.1374 * screenHeight);
        detailHorizontalMargin = (int) (0.0370 * screenWidth);
        // The casts truncate toward zero: at height 1920, 0.0224*1920 = 43.008, which gives 43.
        dividerMargin = (int) (0.0224 * screenHeight);
        priceVerticalMargin = (int)(0.0075 * screenHeight);
        buttonGap = (int)(0.0617 * screenWidth);
        buttonGapCopy = buttonGap;
        plusButtonMarginTop = (int)(0.0120 * screenHeight);
        plusButtonMarginEnd = (int)(0.05 * screenWidth);
        minusButtonMarginStart = (int)(0.05 * screenWidth);
        minusButtonMarginTop = (int)(0.0120 * screenHeight);
        buttonWidth = (int)(0.0864 * screenWidth);
        buttonHeight = buttonWidth;
        quantityMarginTop = (int)(0.0160 * screenHeight);

        quantityMarginHorizontal = (int)(0.05*screenWidth);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the parent's layout params but not attached, because
        // RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.may_we_suggest_items_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Name and price are taken from the item on every bind. The displayed quantity is not
        // reset here, so a row shows whatever its holder's tag and text last held. A null item
        // gets no text and no handlers.
        final Item item = items.get(position);
        if(item!=null) {
            final String name = item.getName();
            final String price = item.getCost();
            item.getMinQuantity();
            final long maxquantity = item.getMaxQuantity();

            ((TextView) holder.itemView.findViewById(R.id.itemNameTextView)).setText(name);
            ((TextView) holder.itemView.findViewById(R.id.itemPriceTextView)).setText(price);

            holder.plusButtonImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The current quantity is read from the tag, not the text, and a row with no
                    // tag yet counts as 0. For example, with maxquantity 3, taps go 0→1→2→3, and a
                    // fourth tap changes nothing.
                    long quantity = 0;
                    if(holder.quantityValueTextView.getTag() != null)
                    {
                        quantity = Integer.valueOf(holder.quantityValueTextView.getTag().toString());
                    }
                    if(quantity < maxquantity)
                    {
                        // Text, tag, map and item are updated together, so the next tap and
                        // getSelectedItem both see the same value.
                        quantity++;
                        holder.quantityValueTextView.setText(String.valueOf(quantity));
                        holder.quantityValueTextView.setTag(quantity);

                        selectedItems.put(item.getId(), quantity);
                        item.setTotalQuantity(quantity);
                    }

                }
            });

            holder.minusButtonImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    long quantity = 0;
                    if(holder.quantityValueTextView.getTag() != null)
                    {
                        quantity = Integer.valueOf(holder.quantityValueTextView.getTag().toString());
                    }
                    // The quantity decrements only while it is above minimumQuantity. With a
                    // minimum of 1, a row at 1 stays at 1, and an untouched row at 0 cannot go
                    // down.
                    if(quantity > minimumQuantity)
                    {
                        quantity--;
                        holder.quantityValueTextView.setText(String.valueOf(quantity));
                        holder.quantityValueTextView.setTag(quantity);

                        selectedItems.put(item.getId(), quantity);
                        item.setTotalQuantity(quantity);
                    }
                }
            });
        }

        contentLayout.setTag(position);
    }

    /**
     * Returns the adapter's own map rather than a copy, so later taps keep changing what the
     * caller holds.
     */
    public HashMap<Long, Long> getSelectedItem() {
        return selectedItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow list order, not item identity.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position. A row therefore keeps its quantity tag and text when it scrolls back into
        // view.
        return position;
    }
}
