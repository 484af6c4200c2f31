/*
 * Shows basket rewards as a flat checkable list: there are no child rows, only groups. The ticked
 * and applied state lives on the RewardItem objects themselves, which this adapter reads and
 * changes. After the user picks, the caller compares the two states with getSelectedItem (rewards
 * to apply) and getDeletedRewardList (rewards to remove). Both skip the reference -1 row.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.RewardItem;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The basket's rewards as checkable rows, one of which is ticked: the "None" row (reference -1)
 * or a reward. A row starts ticked when the reward is applied to the basket. Ticking a row clears
 * the others.
 */
public class RewardSelectedItemListAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List<RewardItem> rewardItems;
    private int horizontalPadding, verticalPadding;

    /**
     * Padding uses the same screen fractions as the reward balance rows.
     */
    public RewardSelectedItemListAdapter(Activity activity, ArrayList<RewardItem> rewardItems, int screenWidth, int screenHeight) {
        this.activity = activity;
        this.rewardItems = rewardItems;
        horizontalPadding = (int) (screenWidth * 0.037);
        verticalPadding = (int) (screenHeight * 0.0149);
    }

    /**
     * References of the ticked rewards that are not applied yet.
     */
    public List<String> getSelectedItem() {
        // Example: with reward 5 applied and ticked and reward 7 ticked but not applied, this
        // returns ["7"].
        List<String> references = new ArrayList<>();
        for (RewardItem item : rewardItems) {
            if (item.isChecked() && !item.isApplied() && item.getReference() != -1L) {
                references.add(String.valueOf(item.getReference()));
            }
        }
        return references;
    }

    /**
     * Applied rewards whose row is no longer ticked: they are to be taken off the basket.
     */
    public List<RewardItem> getDeletedRewardList() {
        // Example: with reward 5 applied and the user's tick moved to reward 7, this returns
        // reward 5, while getSelectedItem returns ["7"].
        List<RewardItem> deleted = new ArrayList<>();
        for (RewardItem item : rewardItems) {
            if (item.isApplied() && !item.isChecked() && item.getReference() != -1L) {
                deleted.add(item);
            }
        }
        return deleted;
    }

    @Override
    public void notifyDataSetChanged() {
        // New rows start as the basket has them.
        for (RewardItem item : rewardItems) {
            // This only ever ticks rows. A ticked row that is not applied stays ticked, and a
            // second row can end up ticked alongside it.
            if (item.isApplied()) {
                item.setChecked(true);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return rewardItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always zero, so getChild and getChildView are never reached.
        return 0;
    }

    @Override
    public RewardItem getGroup(int groupPosition) {
        return rewardItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.reward_selected_item_row, parent, false);
            convertView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
        RewardItem item = rewardItems.get(groupPosition);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.rewardCheckBox);
        TextView labelTextView = (TextView) convertView.findViewById(R.id.rewardLabelTextView);
        labelTextView.setText(item.getLabel());
        Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, labelTextView);
        // The box is set from the item on every bind, because a recycled view still shows its
        // previous row's state.
        checkBox.setChecked(item.isChecked());
        // The listener is replaced on every bind and captures this row's position.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single choice: only the tapped row ends up ticked, and tapping an already ticked
                // row keeps it ticked.
                for (int i = 0; i < rewardItems.size(); i++) {
                    rewardItems.get(i).setChecked(i == groupPosition);
                }
                // This calls the superclass directly to skip the override, which would tick every
                // applied reward again and undo moving the tick off one.
                RewardSelectedItemListAdapter.super.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
