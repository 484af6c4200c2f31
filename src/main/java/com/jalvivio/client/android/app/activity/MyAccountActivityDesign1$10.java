/*
 * Turns two groups of the balance list into action rows. Expanding the stored-value group starts a
 * recharge task, and expanding the reward-points group opens the reward screen.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.jalvivio.client.android.app.R;

final class MyAccountActivityDesign1$10 implements ExpandableListView.OnGroupExpandListener {
	final MyAccountActivityDesign1 activity;

	MyAccountActivityDesign1$10(MyAccountActivityDesign1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onGroupExpand(int groupPosition) {
		// A negative index means the group is absent. The group is collapsed at once, so it never
		// stays open, even when the feature flag is off. The two checks are separate ifs, so if
		// both indexes were equal both actions would run.
		if (activity.storedValueIndex >= 0 && groupPosition == activity.storedValueIndex) {
			activity.balanceExpandableList.collapseGroup(activity.storedValueIndex);
			if (activity.getResources().getBoolean(R.bool.is_recharge_enabled)) {
				activity.new RechargeTask((byte) 0).execute();
			}
		}

		if (activity.rewardPointsIndex >= 0 && groupPosition == activity.rewardPointsIndex) {
			activity.balanceExpandableList.collapseGroup(activity.rewardPointsIndex);
			if (activity.getResources().getBoolean(R.bool.is_rewardyourself_enabled_through_myaccount)) {
				activity.startActivity(new Intent(activity, RewardYourselfDesign1.class)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		}
	}
}
