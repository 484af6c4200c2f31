/*
 * Feeds an expandable list where each group is a GroupItems whose getItems() entries are its
 * children. Groups show a bold name header, and children show a name, a sized image, a divider, an
 * arrow and an optional price. The constructor turns the screen size into pixel sizes and margins
 * once, and every view call applies them again to the row it returns. Rows are reused through
 * convertView, so each call sets every margin, font, visibility and text it depends on rather than
 * trusting the recycled row.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.GroupItems;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class CateringModifiersAdapter extends BaseExpandableListAdapter {

    public static final String PREFIX_COST = "$";
    Store store;
    Activity activity;
    List<GroupItems> groupItems = new ArrayList<GroupItems>();
    int screenWidth, screenHeight, childImageWidth = 0, childImageHeight = 0,
            horizontalMargin = 0, priceRightMargin = 0, verticalMargin = 0, smallVerticalMargin = 0,
            arrowWidth = 0, arrowHeight = 0;

    public CateringModifiersAdapter(Activity activity, List<GroupItems> groupItems, int screenWidth, int screenHeight, Store store) {
        this.activity = activity;
        this.groupItems = groupItems;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.store = store;

        // Sizes are fixed fractions of the screen, truncated to int. With 1080 by 1920, the image
        // is 320 by 263, horizontalMargin is 39, priceRightMargin is 21, verticalMargin is 43,
        // smallVerticalMargin is 14 and the arrow is 66.
        childImageWidth = (int) (this.screenWidth * 0.2963);
        childImageHeight = (int) (this.screenHeight * 0.1374);
        horizontalMargin = (int) (this.screenWidth * 0.0370);
        priceRightMargin = (int) (this.screenWidth * 0.0200);
        verticalMargin = (int) (this.screenHeight * 0.0224);
        smallVerticalMargin = (int) (this.screenHeight * 0.0075);
        arrowWidth = (int) (this.screenWidth * 0.0617);
        // The arrow is square: its height follows the width derived from the screen width.
        arrowHeight = arrowWidth;


    }
    @Override
    public int getGroupCount() {
        return groupItems.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Each group's getItems() must be non-null, or counting its children throws.
        return groupItems.get(i).getItems().size();
    }

    @Override
    public GroupItems getGroup(int i) {
        return groupItems.get(i);
    }

    @Override
    public GroupItems getChild(int i, int childPosition) {
        return groupItems.get(i).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions: the group index here and the child index below.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupItems groupItem = getGroup(groupPosition);
        // A new header is inflated only when no recycled view is offered; the margins and font
        // below run either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.sub_category_header_screen, parent, false);

        }

        final TextView nameTextView = (TextView) convertView.findViewById(R.id.subCategoryNameTextView);

        final RelativeLayout contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);

        RelativeLayout.LayoutParams contentLayoutParam = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

        // The bottom margin is half the top margin, for example 43 on top and 21 below.
        contentLayoutParam.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin / 2);


        contentLayout.setLayoutParams(contentLayoutParam);

        Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, nameTextView);


        nameTextView.setText(groupItem.getName());


        return convertView;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup parent) {
        final GroupItems menuItem = getChild(i, i1);

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.menu_item_list, parent, false);

        }
        convertView.findViewById(R.id.mainLayout);
        LinearLayout contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
        LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
        TextView itemNameTextView = (TextView) convertView.findViewById(R.id.itemNameTextView);
        TextView calTextView = (TextView) convertView.findViewById(R.id.calTextView);
        TextView itemPriceTextView = (TextView) convertView.findViewById(R.id.itemPriceTextView);
        TextView itemDividerTextView = (TextView) convertView.findViewById(R.id.itemDividerTextView);
        ImageView itemImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
        LinearLayout itemDetailLayout = (LinearLayout) convertView.findViewById(R.id.itemDetailLayout);
        ImageView rightArrowIcon = (ImageView) convertView.findViewById(R.id.rightArrowIcon);
        View itemDividerView = (View) convertView.findViewById(R.id.itemDividerView);


        // The layout params are changed in place and set back so the new margins take effect on a
        // recycled row as well as a new one.
        LinearLayout.LayoutParams itemLayoutParam = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();

        itemLayoutParam.setMargins(0, verticalMargin, 0, verticalMargin);

        itemLayout.setLayoutParams(itemLayoutParam);

        //Item Image
        LinearLayout.LayoutParams imageParam = (LinearLayout.LayoutParams) itemImageView.getLayoutParams();

        imageParam.setMargins(horizontalMargin, 0, 0, 0);
        imageParam.width = childImageWidth;
        imageParam.height = childImageHeight;
        itemImageView.setLayoutParams(imageParam);

        // Linear layout for complete detail of particular item
        LinearLayout.LayoutParams itemDetailParams = (LinearLayout.LayoutParams) itemDetailLayout.getLayoutParams();

        itemDetailParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);

        itemDetailLayout.setLayoutParams(itemDetailParams);

        // adjust the layout of price text view
        LinearLayout.LayoutParams itemPriceParam = (LinearLayout.LayoutParams) itemPriceTextView.getLayoutParams();

        itemPriceParam.setMargins(0, smallVerticalMargin, priceRightMargin, 0);

        itemPriceTextView.setLayoutParams(itemPriceParam);

        // adjust the layout of cal text view
        LinearLayout.LayoutParams itemCalTextParam = (LinearLayout.LayoutParams) calTextView.getLayoutParams();

        itemCalTextParam.setMargins(0, smallVerticalMargin, 0, 0);

        calTextView.setLayoutParams(itemCalTextParam);

        // adjust the layout of divider text view
        LinearLayout.LayoutParams itemDividerTextParams = (LinearLayout.LayoutParams) itemDividerTextView.getLayoutParams();

        itemDividerTextParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);

        itemDividerTextView.setLayoutParams(itemDividerTextParams);

        // Right arrow icon
        RelativeLayout.LayoutParams rightArrowParam = (RelativeLayout.LayoutParams) rightArrowIcon.getLayoutParams();

        rightArrowParam.setMargins(0, 0, horizontalMargin, 0);
        rightArrowParam.height = arrowHeight;
        rightArrowParam.width = arrowWidth;
        rightArrowIcon.setLayoutParams(rightArrowParam);

        // View divider View
        RelativeLayout.LayoutParams itemDividerViewParam = (RelativeLayout.LayoutParams) itemDividerView.getLayoutParams();

        itemDividerViewParam.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        itemDividerView.setLayoutParams(itemDividerViewParam);
        // Made visible on every bind, so a recycled row never carries a hidden divider.
        itemDividerView.setVisibility(View.VISIBLE);

        Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, itemNameTextView);
        Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, itemPriceTextView, calTextView);

        // Both prices above zero give "$min - $max"; only the minimum above zero gives "$min"
        // followed by two spaces; any other case, including a positive maximum with a zero
        // minimum, hides the price. Visibility is set in every branch because a recycled row may
        // arrive hidden.
        if(menuItem.getMinimumPrice() > 0 && menuItem.getMaximumPrice() > 0){
            itemPriceTextView.setVisibility(View.VISIBLE);
            itemPriceTextView.setText(PREFIX_COST + Utils.convertToTwoDecimal(menuItem.getMinimumPrice()) + " - " + PREFIX_COST + Utils.convertToTwoDecimal(menuItem.getMaximumPrice()));
        }else if(menuItem.getMinimumPrice() > 0){
            itemPriceTextView.setVisibility(View.VISIBLE);
            itemPriceTextView.setText(PREFIX_COST + Utils.convertToTwoDecimal(menuItem.getMinimumPrice()) + "  ");
        }else {
            itemPriceTextView.setVisibility(View.GONE);
        }
        itemNameTextView.setText(menuItem.getName());

        // A new listener is attached on every bind so the captured menuItem matches the row
        // currently shown.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String imageUrl = menuItem.getImage();
                String itemName = menuItem.getName();
                String description = menuItem.getDescription();
                double minPrice = menuItem.getMinimumPrice();
                double maxPrice = menuItem.getMaximumPrice();
                int calories = Utils.parseInt(menuItem.getCalorieDefault());
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the expandable list report child clicks.
        return true;
    }
}
