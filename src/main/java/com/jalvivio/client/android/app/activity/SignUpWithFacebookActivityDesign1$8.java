/*
 * Recolours the label of a tapped perk to match whether that row is now checked. It stores the
 * list's checked positions on the activity as checkedPerks for later use.
 */
package com.jalvivio.client.android.app.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

final class SignUpWithFacebookActivityDesign1$8 implements AdapterView.OnItemClickListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$8(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        TextView textview = (TextView) view.findViewById(R.id.perkLabel);
        int j = activity.perksList.getCount();
        // ListView applies the tap's check toggle before calling this listener, so the array
        // already shows the row's new state.
        activity.checkedPerks = activity.perksList.getCheckedItemPositions();
        int k = 0;
        // The loop walks every position but acts only when k equals the tapped position i; for
        // example, with 5 perks and i=2, only k=2 changes a colour.
        while (k < j) {
            if (k == i) {
                Resources resources;
                int colorId;
                if (activity.checkedPerks.get(k)) {
                    resources = activity.getResources();
                    colorId = R.color.perks_selected_item_text_color;
                } else {
                    resources = activity.getResources();
                    colorId = R.color.perks_default_item_text_color;
                }
                // Only the tapped row's label changes; other rows keep whatever colour they had.
                textview.setTextColor(resources.getColor(colorId));
            }
            k++;
        }
    }
}
