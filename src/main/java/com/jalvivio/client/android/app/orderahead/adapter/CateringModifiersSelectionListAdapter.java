package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.CateringModifiersExtrasActivity;
import com.jalvivio.client.android.app.orderahead.api.model.GroupItems;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

/**
 * The Class CateringModifiersSelectionListAdapter.
 */
public class CateringModifiersSelectionListAdapter extends BaseExpandableListAdapter {

    /**
     * The field is never read; getChildView inflates through parent.getContext() instead.
     */
    private LayoutInflater inflater = null;

    private int lastChildIndex = 0;
    CheckBox modifierCheckBox;
    private List<GroupItems> items;
    private Activity activity;

    Store store;
    private boolean isEditMode;

    String imageBaseUrl;
    int screenWidth;
    int horizontalMargin = 0;
    int screenHeight;
    int verticalMargin = 0;
    int innerMargin = 0;
    int smallMargin = 0;
    int checkBoxWidth = 0;
    int checkBoxHeight = 0;

    /**
     * This span only styles the price suffix with a colour and no underline. Its onClick is empty.
     */
    ClickableSpan priceSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(activity.getResources().getColor(R.color.color_text_fourth));
            ds.setUnderlineText(false); // set to false to remove underline
        }
    };

    /**
     * Margins and check box size are fixed fractions of the screen size passed in, so rows scale
     * with the device.
     */
    public CateringModifiersSelectionListAdapter(Activity activity, List<GroupItems> groupItems, int screenWidth, int screenHeight,
                                                 Store store, String imageBaseUrlArg, boolean isEditModeArg) {
        this.activity = activity;
        this.items = groupItems;

        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;

        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lastChildIndex = groupItems.size() - 1;

        this.store = store;
        this.imageBaseUrl = imageBaseUrlArg;
        this.isEditMode = isEditModeArg;

        // For example, 1080 wide gives (int)(1080 * 0.037) = 39 and 1920 high gives vertical 43,
        // inner 14, small 21, check box 93.
        this.horizontalMargin = (int) (screenWidth * 0.037);
        this.smallMargin = (int) (screenWidth * 0.02);
        this.verticalMargin = (int) (screenHeight * 0.0224);
        this.innerMargin = (int) (screenHeight * 0.0075);
        this.checkBoxWidth = (int) (screenWidth * 0.0864);
        // The check box is kept square.
        this.checkBoxHeight = this.checkBoxWidth;
    }

    // *
    // * Get the data associated with the specified position in the data set.
    // *
    // * @param groupPosition Position of the group
    // * @param childPosition Position of the child within the group
    // */
    @Override
    public GroupItems getChild(int groupPosition, int childPosition) {

        // There is a single group, so groupPosition is ignored and childPosition indexes the flat
        // item list directly.
        GroupItems groupItems = this.items.get(childPosition);
        return groupItems;
    }

    // *
    // * Get the row id associated with the specified position in the list.
    // *
    // * @param groupPosition position of the group
    // * @param childPosition position of the child within the group for which the id is wanted
    // */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so they stay stable only while the list keeps its order.
        return childPosition;
    }

    // *
    // * Get a View that displays the data for the specified child.
    // *
    // * @param groupPosition position of the group that the child resides in
    // * @param childPosition position of the child with respect to other children in the group
    // * @param isLastChild boolean indicating whether the child is last
    // * @param convertView view to recyle
    // */

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final GroupItems item = getChild(groupPosition, childPosition);
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.catering_modifiers_list_items, parent, false);
        }

        RelativeLayout contentLayout = (RelativeLayout) row.findViewById(R.id.contentLayout);
        final TextView modifierName = (TextView) row.findViewById(R.id.modifierItemTextView);
        // This field is overwritten on every bind, so it only ever refers to the check box of the
        // last bound row.
        modifierCheckBox = (CheckBox) row.findViewById(R.id.modifierItemCheckBox);
        View divider = (View) row.findViewById(R.id.modifierItemDividerView);

        Utils.convertTextViewFont(this.activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, modifierName);

        // Margins are reapplied on every bind because a recycled row may come from any position.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        contentLayout.setLayoutParams(contentParams);

        RelativeLayout.LayoutParams modifierCheckBoxParams = (RelativeLayout.LayoutParams) modifierCheckBox.getLayoutParams();
        modifierCheckBoxParams.width = checkBoxWidth;
        modifierCheckBoxParams.height = checkBoxHeight;
        modifierCheckBox.setLayoutParams(modifierCheckBoxParams);
        modifierCheckBox.setBackground(activity.getResources().getDrawable(R.drawable.item_radio_button_selector));

        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        dividerParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        divider.setLayoutParams(dividerParams);


        final String itemName = item.getName();
        final double minimumPrice = item.getMinimumPrice();

        double maximumPrice = item.getMaximumPrice();
        String itemDescription = item.getDescription();

        final String frontEndDescription = item.getFrontEndDescription();
        final String itemImagePath = item.getImage();

        // A price of zero or less shows the name without a price suffix.
        if (!itemName.isEmpty() && minimumPrice > 0) {
            String priceString = "$ " + Utils.convertToTwoDecimal(minimumPrice);
            String description = " - " + priceString;
            String str = itemName + description;
            // The span covers only " - $ ..." after the name. For example, with "Salad", start is
            // 5 and end is 5 plus the suffix length. indexOf finds the first match, so a name that
            // already contains the suffix text would move the span.
            int start = str.indexOf(description);
            int end = start + description.length();
            SpannableString spannable = new SpannableString(str);
            spannable.setSpan(priceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            modifierName.setText(spannable);
        } else if (!itemName.isEmpty())
            modifierName.setText(itemName);

        // Selection state lives in static fields of AddItemQuantityActivity, shared by every
        // instance of this adapter. Binding the selected row also pushes its name, price,
        // description and image into that screen.
        if (AddItemQuantityActivity.isModifierItemSelected &&
                AddItemQuantityActivity.modifiersSelectionPosition == childPosition) {
            modifierCheckBox.setChecked(true);

            AddItemQuantityActivity.slideMenuTitleTextView.setText(itemName);
            // This uses the same two-decimal form as the row label.
            AddItemQuantityActivity.itemPriceTextView.setText("$ " + Utils.convertToTwoDecimal(minimumPrice));
            AddItemQuantityActivity.modifiersSelectionOldPosition = childPosition;

            if (frontEndDescription != null && frontEndDescription.length() > 0) {
                // The first pass decodes entity-escaped markup into tags, and the second renders
                // those tags. For example, "&lt;b&gt;Hi&lt;/b&gt;" becomes bold "Hi".
                AddItemQuantityActivity.descriptionTextView.setText(Html.fromHtml(Html.fromHtml(frontEndDescription).toString()));
            } else {
                // With no description of its own, the item falls back to the screen's shared
                // description.
                AddItemQuantityActivity.descriptionTextView.setText(Html.fromHtml(AddItemQuantityActivity.frontEndDescription));
            }

            if (itemImagePath != null && itemImagePath.length() > 0) {
                ((AddItemQuantityActivity) activity).changeBackgroundImage(imageBaseUrl + itemImagePath);
            }
        } else {
            modifierCheckBox.setChecked(false);
        }

        modifierCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item with its own selection groups opens the extras screen instead of being
                // selected here. The selection is cleared and the quantity is saved before
                // leaving.
                if (item.getSelectionGroups().size() > 0) {
                    AddItemQuantityActivity.isModifierItemSelected = false;

                    if (activity instanceof AddItemQuantityActivity) {
                        ((AddItemQuantityActivity) activity).saveQuantityFromSelectionListAdapter();
                    }

                    Intent intent = new Intent(activity, CateringModifiersExtrasActivity.class);
                    intent.putExtra("selection_group_items", item);
                    intent.putExtra("store_arg", store);
                    intent.putExtra("isEditItem", isEditMode);
                    intent.putExtra("ChildPositionArg", childPosition);
                    // The result returns to the activity with request code 16.
                    activity.startActivityForResult(intent, 16);
                } else {
                    // A plain item becomes the single selection. notifyDataSetChanged then rebinds
                    // every row, so only this position stays checked, as with a radio button.
                    AddItemQuantityActivity.modifiersSelectionPosition = childPosition;
                    AddItemQuantityActivity.isModifierItemSelected = true;
                }
                notifyDataSetChanged();
            }
        });

        return row;
    }

    // *
    // * Get the number of children in the specified group.
    // *
    // * @param groupPosition position of the group for which the children count should be returned
    // */
    @Override
    public int getChildrenCount(int groupPosition) {
        // All items are children of the one group.
        return this.items.size();
    }

    // *
    // * Get the data item associated with the specified group position.
    // *
    // * @param groupPosition position of the group for which the id is wanted
    // */
    @Override
    public Object getGroup(int groupPosition) {
        // The single header group has no backing data object.
        return null;
    }

    // *
    // * Get the number of groups.
    // */
    @Override
    public int getGroupCount() {
        // The list always has exactly one group: the fixed header above all items.
        return 1;
    }

    // *
    // * Get the group id associated with the specified group position.
    // *
    // * @param groupPosition position of the group for which the id is wanted
    // */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // *
    // * Get a View that displays the given group.
    // *
    // * @param groupPosition position of the group that the child resides in
    // * @param isExpanded boolean indicating whether the group is expanded
    // * @param convertView view to recyle
    // */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.sub_category_header_screen, parent, false);
        }

        TextView titleTextView = (TextView) row.findViewById(R.id.subCategoryNameTextView);
        RelativeLayout contentLayout = (RelativeLayout) row.findViewById(R.id.contentLayout);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // The bottom margin is half the vertical margin, for example 43 / 2 = 21, so the header
        // sits closer to the first item.
        contentParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin / 2);
        contentLayout.setLayoutParams(contentParams);

        titleTextView.setText("Select menu items:");
        titleTextView.setTextColor(activity.getResources().getColor(R.color.theme_one_color_text_primary));

        return row;

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // *
    // * Whether the child at the specified position is selectable.
    // *
    // * @param groupPosition position of the group for which the id is wanted
    // * @param childPosition position of the child within the group for which the id is wanted
    // */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns null when nothing is selected. The stored position must be within the current items,
     * or get throws.
     */
    public String getSelectedItemId() {
        String selectedItemId = null;
        if (AddItemQuantityActivity.isModifierItemSelected) {
            int selectedIndex = AddItemQuantityActivity.modifiersSelectionPosition;
            GroupItems groupItems = this.items.get(selectedIndex);
            selectedItemId = groupItems.getId();
        }
        return selectedItemId;
    }

    /**
     * Marks the given position as selected and refreshes all rows.
     */
    public void updateSpecifyItem(int selectedIndex) {
        AddItemQuantityActivity.isModifierItemSelected = true;
        AddItemQuantityActivity.modifiersSelectionPosition = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list and selects in one step, so the refresh already sees the new items.
     */
    public void updateSpecifyItem(int selectedIndex, List<GroupItems> groupItems) {
        AddItemQuantityActivity.isModifierItemSelected = true;
        AddItemQuantityActivity.modifiersSelectionPosition = selectedIndex;
        this.items = groupItems;
        notifyDataSetChanged();
    }

    /**
     * This does not notify the list, so the caller must call notifyDataSetChanged before the new
     * items appear.
     */
    public void replaceItems(List<GroupItems> groupItems) {
        this.items = groupItems;
    }
}
