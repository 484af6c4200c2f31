/*
 * Backs an expandable menu list whose groups are products and whose children are the entries of
 * each product's item list. The constructor computes sizes once from the screen, and every call to
 * getGroupView or getChildView reapplies them, reusing convertView when one is given. A child row
 * shows a name, price, calories and an image. Tapping a child row saves the store as JSON in
 * preferences and opens AddItemQuantityActivity with that entry's details in the intent.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.api.model.GroupItems;
import com.jalvivio.client.android.app.orderahead.api.model.Product;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuItemExpandableListAdapter extends BaseExpandableListAdapter
{
    private Activity activity;
    private List<Product> products;
    int itemImageWidth = 0;int itemImageHeight = 0;int horizontalMargin = 0;int priceRightMargin = 0;int dividerMargin = 0;
    int priceTopMargin = 0;int arrowWidth = 0;int arrowHeight = 0;
    /**
     * This prefix is joined directly to each entry's image name to form the URL used for display
     * and for the launched screen.
     */
    String imageBaseUrl ;
    Store store;
    int screenWidth,screenHeight;
    private PreferencesManager preferences;
    /**
     * Passed through unchanged as the isFromMayWesuggest extra of every AddItemQuantityActivity
     * launched from a child row.
     */
    private boolean fromMayWeSuggest;

    public MenuItemExpandableListAdapter(Activity _activity, List<Product> _products,int screenWidth,int screenHeight,String imageBaseUrl,Store store,
                                         boolean isFromMayWeSuggest) {
        this.activity = _activity;
        this.products = _products;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.imageBaseUrl = imageBaseUrl;
        this.store = store;
        // Created once here and used by each child's click handler to save the store as JSON.
        preferences = new PreferencesManager(activity);
        fromMayWeSuggest = isFromMayWeSuggest;

        // Sizes are scaled from the screen dimensions
        itemImageWidth = (int) (0.2963 * screenWidth);
        itemImageHeight = (int) (0.1374 * screenHeight);
        horizontalMargin = (int) (0.0370 * screenWidth);
        priceRightMargin = (int) (0.0200 * screenWidth);
        dividerMargin = (int) (0.0224 * screenHeight);
        // At height 1920, dividerMargin = (int)(0.0224*1920) = 43 and priceTopMargin = (int)(14.4)
        // = 14.
        priceTopMargin = (int)(0.0075 * screenHeight);

        // The arrow is square: at width 1080, (int)(0.0617*1080) = 66 for both width and height.
        arrowWidth = (int)(0.0617 * screenWidth);
        arrowHeight = arrowWidth;
    }

    @Override
    public int getGroupCount() {
        return products.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each product's getItemList() must be non-null here. A product with an empty list shows
        // its header with no children.
        return products.get(groupPosition).getItemList().size();
    }

    @Override
    public Product getGroup(int groupPosition) {
        return products.get(groupPosition);
    }

    @Override
    public GroupItems getChild(int groupPosition, int childPosition) {
        return products.get(groupPosition).getItemList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same ids repeat in every group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View itemView;
        Product product  = getGroup(groupPosition);
        // A recycled convertView may still carry another group's text and margins, so everything
        // below is reapplied on each call.
        if(convertView == null) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sub_category_header_screen, parent, false);
        }
        else
        {
            itemView = convertView;
        }
        TextView subCategoryNameTextView = (TextView)itemView.findViewById(R.id.subCategoryNameTextView);
        RelativeLayout contentLayout = (RelativeLayout)itemView.findViewById(R.id.contentLayout);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
        // The bottom margin is half the top, 43 then 21 at height 1920, leaving less space under a
        // header than above it.
        contentParams.setMargins(horizontalMargin, dividerMargin, horizontalMargin, dividerMargin / 2);
        contentLayout.setLayoutParams(contentParams);

        Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, subCategoryNameTextView);

        // The name is upper-cased with the default locale, and getName() must not return null
        // here.
        subCategoryNameTextView.setText(product.getName().toUpperCase());
        return itemView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View itemView;
        final GroupItems product = getChild(groupPosition,childPosition);

        if(convertView == null) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_item_list, parent, false);
        }
        else
        {
            itemView = convertView;
        }
        itemView.findViewById(R.id.mainLayout);
        final LinearLayout contentLayout = (LinearLayout)itemView.findViewById(R.id.contentLayout);
        LinearLayout itemLayout = (LinearLayout)itemView.findViewById(R.id.itemLayout);
        TextView itemNameTextView = (TextView)itemView.findViewById(R.id.itemNameTextView);
        TextView calorieTextView = (TextView)itemView.findViewById(R.id.calTextView);
        TextView itemPriceTextView = (TextView)itemView.findViewById(R.id.itemPriceTextView);
        TextView dividerTextView = (TextView)itemView.findViewById(R.id.itemDividerTextView);

        final ImageView itemImageView = (ImageView)itemView.findViewById(R.id.itemImageView);
        LinearLayout itemDetailLayout = (LinearLayout)itemView.findViewById(R.id.itemDetailLayout);
        ImageView arrowImageView = (ImageView)itemView.findViewById(R.id.rightArrowIcon);
        View divider = itemView.findViewById(R.id.itemDividerView);


        // Margins are reset on every call because the row may be recycled. Top and bottom both use
        // dividerMargin, so at height 1920 there are 43 px on each side.
        LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams)itemLayout.getLayoutParams();
        itemLayoutParams.setMargins(0, dividerMargin, 0, dividerMargin);
        itemLayout.setLayoutParams(itemLayoutParams);

        LinearLayout.LayoutParams itemImageParams = (LinearLayout.LayoutParams)itemImageView.getLayoutParams();
        itemImageParams.setMargins(horizontalMargin, 0, 0, 0);
        itemImageParams.width = itemImageWidth;
        itemImageParams.height = itemImageHeight;
        itemImageView.setLayoutParams(itemImageParams);

        LinearLayout.LayoutParams itemDetailParams = (LinearLayout.LayoutParams)itemDetailLayout.getLayoutParams();
        itemDetailParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        itemDetailLayout.setLayoutParams(itemDetailParams);

        LinearLayout.LayoutParams itemPriceTextParams = (LinearLayout.LayoutParams)itemPriceTextView.getLayoutParams();
        itemPriceTextParams.setMargins(0, priceTopMargin, priceRightMargin, 0);
        itemPriceTextView.setLayoutParams(itemPriceTextParams);

        LinearLayout.LayoutParams calorieTextParams = (LinearLayout.LayoutParams)calorieTextView.getLayoutParams();
        calorieTextParams.setMargins(0, priceTopMargin, 0, 0);
        calorieTextView.setLayoutParams(calorieTextParams);

        LinearLayout.LayoutParams dividerTextParams = (LinearLayout.LayoutParams)dividerTextView.getLayoutParams();
        dividerTextParams.setMargins(horizontalMargin,0,horizontalMargin,0);
        dividerTextView.setLayoutParams(dividerTextParams);


        // The arrow sits in a RelativeLayout, so its params are cast to the RelativeLayout type,
        // unlike the LinearLayout children above.
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams)arrowImageView.getLayoutParams();
        arrowParams.setMargins(0,0, horizontalMargin,0);
        arrowParams.height = arrowHeight;
        arrowParams.width = arrowWidth;
        arrowImageView.setLayoutParams(arrowParams);

        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams)divider.getLayoutParams();
        dividerParams.setMargins(horizontalMargin,0,horizontalMargin,0);
        divider.setLayoutParams(dividerParams);

        divider.setVisibility(View.VISIBLE);

        Utils.convertTextViewFont(activity,Utils.SUB_HEADLINES_BOLD_FONT_TYPE,itemNameTextView);
        Utils.convertTextViewFont(activity,Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,itemPriceTextView, calorieTextView);

        product.getSubItems();
        new ArrayList<String>();
        product.isAvailableOnline();

        double minimumPrice = product.getMinimumPrice();
        double maximumPrice = product.getMaximumPrice();
        // With min 4.5 and max 7, both prices are shown as a "$a - $b" range formatted by
        // Utils.convertToTwoDecimal. With min 4.5 and max 0, one price is shown followed by two
        // spaces. With min 0, the price is hidden even if max is positive.
        if(minimumPrice > 0 && maximumPrice > 0) {
            itemPriceTextView.setVisibility(View.VISIBLE);
            itemPriceTextView.setText("$" + Utils.convertToTwoDecimal(product.getMinimumPrice()) + " - $" + Utils.convertToTwoDecimal(product.getMaximumPrice()));
        }
        else if(minimumPrice > 0)
        {
            itemPriceTextView.setVisibility(View.VISIBLE);
            itemPriceTextView.setText("$" + Utils.convertToTwoDecimal(product.getMinimumPrice()) + "  " );
        }
        else
        {
            itemPriceTextView.setVisibility(View.GONE);
        }


        itemNameTextView.setText(product.getName());

        // Either calorie value being non-empty and not the literal "null" shows the row, and a literal "null" string is left
        // out of the text. Min "120" and max "300" give "Adds 120 - 300Cal". Only max gives "Adds
        // 300Cal". Only min gives "Adds 120 - ".
        if((!TextUtils.isEmpty(product.getCalorieMinimum()) && !product.getCalorieMinimum().equalsIgnoreCase("null"))
                || (!TextUtils.isEmpty(product.getCalorieMaximum()) && !product.getCalorieMaximum().equalsIgnoreCase("null"))) {
            calorieTextView.setVisibility(View.VISIBLE);
            calorieTextView.setText("Adds " + ( (product.getCalorieMinimum() != null) && (!product.getCalorieMinimum().equalsIgnoreCase("null")) ? (product.getCalorieMinimum()+" - " ): "")
                    + ((product.getCalorieMaximum() != null) && (!product.getCalorieMaximum().equalsIgnoreCase("null")) ? (product.getCalorieMaximum()+"Cal" ) : ""));
        }
        else{
            calorieTextView.setVisibility(View.GONE);
        }

        String image = product.getImage();
        // Both the base URL and the image name must be non-empty and not the text "null" before
        // they are joined. Otherwise the placeholder drawable is set, which also replaces any
        // image a recycled row still shows.
        if (!TextUtils.isEmpty(imageBaseUrl) && !TextUtils.isEmpty(image) && !imageBaseUrl.equalsIgnoreCase("null") && !image.equalsIgnoreCase("null"))
        {
            String imageUrl = imageBaseUrl + image;
            Utils.loadImage(activity, imageUrl, itemImageView);
        }
        else
        {
            itemImageView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.loading_image));
        }

        // A new listener is set on each bind so it captures this row's entry. Prices travel as
        // strings from String.valueOf, so 4.5 becomes "4.5". The image URL is joined without the
        // checks used for display above.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = product.getName();
                String description = product.getDescription();
                String image = product.getImage();

                double minPrice = product.getMinimumPrice();
                double maxPrice = product.getMaximumPrice();
                String calorie = product.getCalorieDefault();
                Intent intent = new Intent(activity, AddItemQuantityActivity.class);
                intent.putExtra("BackgroundImageUrl", imageBaseUrl + image);
                intent.putExtra("BackgroundImageBaseUrl", imageBaseUrl);
                intent.putExtra("MenuName", name);
                intent.putExtra("MenuDescription", description);
                intent.putExtra("Store", store);
                intent.putExtra("itemprice", String.valueOf(minPrice));
                intent.putExtra("maximum_price", String.valueOf(maxPrice));
                intent.putExtra("front_end_description",product.getFrontEndDescription());
                intent.putExtra("itemcalories", calorie);
                intent.putExtra("catering_item", product);
                intent.putExtra("isFromMayWesuggest",fromMayWeSuggest);
                Gson gson = new Gson();
                // The store is written to preferences as JSON before the activity starts, in
                // addition to being passed as the Store extra.
                preferences.setStringValue("Store", gson.toJson(store));

                // Rows in this list always open the quantity screen for adding a new item, never
                // for editing one.
                intent.putExtra("isEditItem",false);
                activity.startActivity(intent);
            }
        });
        return itemView;
    }
}
