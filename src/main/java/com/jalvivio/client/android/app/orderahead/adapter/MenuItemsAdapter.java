/*
 * Binds a list of Product objects to rows of a RecyclerView menu, with name, price, an optional
 * calories line and an image in each row. The constructor turns the screen width and height into
 * pixel sizes and margins. Each MyViewHolder applies them to its row once, when it is created, and
 * onBindViewHolder then fills in the text and images. The row views live in fields shared on the
 * adapter, so they point at whichever row was last created or bound, and binding looks them up
 * again from the holder before using them.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.Product;
import com.jalvivio.client.android.app.orderahead.helper.SimpleImageLoader;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

public class MenuItemsAdapter extends RecyclerView.Adapter<MenuItemsAdapter.MyViewHolder> {

    private Activity activity;
    private List<Product> products;
    /**
     * Views of one row, held on the adapter rather than the holder; MyViewHolder sets them when a
     * row is created and onBindViewHolder overwrites most of them with the row it binds.
     */
    LinearLayout contentLayout;
    LinearLayout itemLayout;
    TextView itemNameTextView;
    TextView calTextView;
    TextView itemPriceTextView;
    TextView itemDividerTextView;
    ImageView itemImageView;
    LinearLayout itemDetailLayout;

    /**
     * Screen size in pixels as passed to the constructor; every size and margin below is derived
     * from these two values.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    String baseImageUrl = "";

    /**
     * Derived in the constructor, so they are set before any holder exists; MyViewHolder reads
     * them when it is built.
     */
    int itemImageWidth = 0;
    int itemImageHeight = 0;

    // layout margins
    int detailMargin = 0;
    int priceRightMargin = 0;
    int itemVerticalMargin = 0;
    int calTopMargin = 0;

    //arrow size
    int arrowWidth = 0;
    int arrowHeight = 0;

    private LayoutInflater inflater;
    SimpleImageLoader imageLoader;
    /**
     * Caller switch for the calories line; it only takes effect when open dining is disabled.
     */
    private boolean showCalories;


    /**
     * Holder whose constructor sizes its row once; binding does not repeat the sizing.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView rightArrowIcon;

        public MyViewHolder(View view) {
            super(view);

            // These assign the outer adapter's fields, not holder fields, so afterwards they refer
            // to this newly created row.
            contentLayout = view.findViewById(R.id.contentLayout);
            itemLayout = view.findViewById(R.id.itemLayout);
            itemNameTextView = view.findViewById(R.id.itemNameTextView);
            calTextView = view.findViewById(R.id.calTextView);
            itemPriceTextView = view.findViewById(R.id.itemPriceTextView);
            itemDividerTextView = view.findViewById(R.id.itemDividerTextView);
            itemImageView = view.findViewById(R.id.itemImageView);
            itemDetailLayout = view.findViewById(R.id.itemDetailLayout);
            rightArrowIcon = view.findViewById(R.id.rightArrowIcon);

            // set margins
            LinearLayout.LayoutParams paramsItemLayout = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
            paramsItemLayout.setMargins(0, itemVerticalMargin, 0, itemVerticalMargin);
            itemLayout.setLayoutParams(paramsItemLayout);

            // This cast, like the ones around it, needs the view's parent in menu_item_list to be
            // a LinearLayout (a RelativeLayout for the arrow), or a ClassCastException is thrown.
            LinearLayout.LayoutParams paramsItemImageView = (LinearLayout.LayoutParams) itemImageView.getLayoutParams();
            paramsItemImageView.width = itemImageWidth;
            paramsItemImageView.height = itemImageHeight;
            itemImageView.setLayoutParams(paramsItemImageView);

            LinearLayout.LayoutParams paramsDetailLayout = (LinearLayout.LayoutParams) itemDetailLayout.getLayoutParams();
            paramsDetailLayout.setMargins(detailMargin, 0, detailMargin, 0);
            itemDetailLayout.setLayoutParams(paramsDetailLayout);

            LinearLayout.LayoutParams paramsItemPriceTextView = (LinearLayout.LayoutParams) itemPriceTextView.getLayoutParams();
            // The price gets the same top offset as the calories line, plus a small right inset.
            paramsItemPriceTextView.setMargins(0, calTopMargin, priceRightMargin, 0);
            itemPriceTextView.setLayoutParams(paramsItemPriceTextView);

            LinearLayout.LayoutParams paramsCalTextView = (LinearLayout.LayoutParams) calTextView.getLayoutParams();
            paramsCalTextView.setMargins(0, calTopMargin, 0, 0);
            calTextView.setLayoutParams(paramsCalTextView);

            LinearLayout.LayoutParams paramsDivider = (LinearLayout.LayoutParams) itemDividerTextView.getLayoutParams();
            paramsDivider.setMargins(detailMargin, 0, detailMargin, 0);
            itemDividerTextView.setLayoutParams(paramsDivider);

            RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) rightArrowIcon.getLayoutParams();
            paramsImage.height = arrowHeight;
            paramsImage.width = arrowWidth;
            rightArrowIcon.setLayoutParams(paramsImage);

            // Change font family
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, itemNameTextView);

            // Fonts are loaded through the outer activity, so the adapter must already hold it
            // when rows are created.
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, itemPriceTextView, calTextView);
        }
    }

    /**
     * Screen sizes are read only here; each derived size is cast to int, which rounds it down.
     */
    public MenuItemsAdapter(Activity menuItemsActivity, List<Product> products, boolean showCalories, int screenWidth, int screenHeight, String baseImageUrl) {
        super();
        this.activity = menuItemsActivity;
        this.products = products;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.baseImageUrl = baseImageUrl;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = new SimpleImageLoader(activity.getApplicationContext());
        this.showCalories = showCalories;

        // define image size
        itemImageWidth = (int) (this.screenWidth * 0.2963);
        // About 29.6% of the screen width by 13.7% of the screen height, for example 320 by 263
        // pixels on a 1080 by 1920 screen.
        itemImageHeight = (int) (this.screenHeight * 0.1374);

        // define responsive margins
        detailMargin = (int) (this.screenWidth * 0.0370);
        // For a 1080 by 1920 screen: detail margin 39, price right margin 21, vertical margin 43
        // and calories top margin 14 pixels.
        priceRightMargin = (int) (this.screenWidth * 0.0200);
        itemVerticalMargin = (int) (this.screenHeight * 0.0224);
        calTopMargin = (int) (this.screenHeight * 0.0075);

        // define arrow size
        arrowWidth = (int) (this.screenWidth * 0.0617);
        // The arrow is square, with its height copied from its width, for example 66 by 66 on a
        // 1080-wide screen.
        arrowHeight = arrowWidth;
    }

    @Override
    public int getItemCount() {
        // Counts the caller's own list object, which the constructor stores as given.
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView does not reuse one position's
        // holder for another and creates a holder for each position.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Null entries are allowed: the row keeps whatever it was inflated or last bound with, but
        // it still gets its click listener.
        final Product product = products.get(position);

        // Looked up again from this holder so the shared fields refer to the row being bound, not
        // to the last row created.
        contentLayout = holder.itemView.findViewById(R.id.contentLayout);
        itemNameTextView = holder.itemView.findViewById(R.id.itemNameTextView);
        calTextView = holder.itemView.findViewById(R.id.calTextView);
        itemPriceTextView = holder.itemView.findViewById(R.id.itemPriceTextView);
        itemImageView = holder.itemView.findViewById(R.id.itemImageView);

        if (product != null) {
            String productName = product.getName();

            double cost = product.getCost();

            // Built even when it is not shown; for example, base 200, separator "-" and max 400
            // give "200 - 400 " followed by the calories label string.
            String itemCalories = product.getBaseCalories() + " " + product.getCaloriesSeparator() + " " + product.getMaxCalories() + " " + activity.getResources().getString(R.string.menu_item_calories_text);

            String menuImageSuffix = product.getImageUrlSuffix();

            List<String> images = product.getImages();

            // Display product name
            itemNameTextView.setText(productName);

            // Visibility changes only for a positive cost, which is shown as "$ " followed by the
            // value from Utils.convertToTwoDecimal; any other cost leaves the view as it was.
            if (cost > 0) {
                itemPriceTextView.setVisibility(View.VISIBLE);
                itemPriceTextView.setText("$ " + Utils.convertToTwoDecimal(cost));
            }

            // With open dining enabled the calories view is not touched; otherwise it shows only
            // when showCalories is set and the max calories are neither empty nor the text "null".
            if (!activity.getResources().getBoolean(R.bool.is_open_dining_enabled)) {
                if (showCalories && !(product.getMaxCalories().equals("null") || (TextUtils.isEmpty(product.getMaxCalories())))) {
                    calTextView.setVisibility(View.VISIBLE);
                    calTextView.setText(itemCalories);
                } else {
                    calTextView.setVisibility(View.GONE);
                }
            }

            // Display product image
            if (TextUtils.isEmpty(baseImageUrl) || TextUtils.isEmpty(menuImageSuffix) || baseImageUrl.equalsIgnoreCase("null") || menuImageSuffix.equalsIgnoreCase("null")) {
                // Open dining falls back to the product's image list and loads each URL into the
                // same view in turn; otherwise a placeholder drawable is shown.
                if (activity.getResources().getBoolean(R.bool.is_open_dining_enabled) && images != null) {
                    for (String url : images) {
                        Utils.loadImage(activity, url, itemImageView);
                    }
                } else {
                    itemImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.loading_image));
                }
            } else {
                // Plain string concatenation, so any separator between the base and the suffix
                // must already be in one of them.
                String originalImageUrl = baseImageUrl + menuImageSuffix;
                Utils.loadImage(activity, originalImageUrl, itemImageView);
            }
        }

        // The position is stored on the row's content view at bind time and read back when the row
        // is clicked.
        contentLayout.setTag(position);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int poration = (int) view.getTag();
                final Product product = products.get(poration);
                if (product != null) {
                    product.getId();
                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so the row gets layout params, but with attachToRoot false
        // because RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_list, parent, false);

        return new MyViewHolder(itemView);
    }

}
