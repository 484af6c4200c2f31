/*
 * Feeds an expandable list of loyalty balances: each Balance is a group row showing its name and
 * amount, and its Expiration entries are the child rows. Row padding is computed once from the
 * screen size in the constructor and applied only when a row view is first inflated, so recycled
 * rows keep it. Ids are plain positions and are declared unstable.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalvivio.client.android.api.Balance;
import com.jalvivio.client.android.api.Expiration;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The loyalty account's reward balances: one row per reward with its balance; expanding a row
 * lists the amounts that expire and when.
 */
public class RewardListAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List<Balance> balances;
    private int horizontalPadding, verticalPadding;

    public RewardListAdapter(Activity activity, List<Balance> balances, int screenWidth, int screenHeight) {
        this.activity = activity;
        this.balances = balances;
        // The casts truncate: a 1080-pixel width gives 39 (from 39.96), and a 1920-pixel height
        // gives 28 (from 28.608).
        horizontalPadding = (int) (screenWidth * 0.037);
        verticalPadding = (int) (screenHeight * 0.0149);
    }

    @Override
    public int getGroupCount() {
        return balances.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Expiration> expirations = balances.get(groupPosition).getExpirations();
        // A balance whose expirations are null shows no children and cannot be expanded into rows.
        return expirations == null ? 0 : expirations.size();
    }

    @Override
    public Balance getGroup(int groupPosition) {
        return balances.get(groupPosition);
    }

    @Override
    public Expiration getChild(int groupPosition, int childPosition) {
        // The list expands rows only for positions below getChildrenCount, so the expirations list
        // is non-null whenever this is reached.
        return balances.get(groupPosition).getExpirations().get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.olo_reward_list_item, parent, false);
            // Padding is set only when a row is inflated; a recycled convertView already carries
            // it.
            convertView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
        Balance balance = balances.get(groupPosition);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.rewardNameTextView);
        TextView balanceTextView = (TextView) convertView.findViewById(R.id.rewardBalanceTextView);
        nameTextView.setText(balance.getName());
        // toPlainString avoids scientific notation, so a balance of 1E+3 shows as "1000". A null
        // balance shows blank.
        balanceTextView.setText(balance.getBalance() == null ? "" : balance.getBalance().toPlainString());
        Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, nameTextView, balanceTextView);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.olo_reward_expiration_item, parent, false);
            // Child rows are indented by twice the horizontal padding and get no top padding.
            convertView.setPadding(horizontalPadding * 2, 0, horizontalPadding, verticalPadding);
        }
        Expiration expiration = getChild(groupPosition, childPosition);
        TextView expirationTextView = (TextView) convertView.findViewById(R.id.rewardExpirationTextView);
        // A missing expiration date leaves an empty date in the formatted message rather than
        // failing.
        String date = expiration.getExpirationDate() == null ? ""
                : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(expiration.getExpirationDate());
        expirationTextView.setText(activity.getString(R.string.olo_reward_expiration_text, expiration.getAmount(), date));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Expiration rows are informational only and cannot be selected.
        return false;
    }
}
