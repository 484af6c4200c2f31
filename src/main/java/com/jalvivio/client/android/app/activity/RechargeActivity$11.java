/*
 * Click handler that validates the recharge form and, when the form is valid, starts a
 * RechargeTask and keeps it in the activity's currentTask.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

/**
 * This class is to process the recharge.
 *
 */
final class RechargeActivity$11 implements View.OnClickListener {

	@Override
	public final void onClick(View v) // onClick()
	{
		boolean flag = activity.isRechargeFormValid();
		// An invalid form only shows a toast, and no task is started.
		if (!flag)
		{
			AppUtil.showToast(activity, activity.getResources().getString(
					R.string.recharge_missing_field_error), true);
		} else if (activity.currentTask == null)
		{
			// Reached only while currentTask is null, so repeated taps while a task is held start
			// no second task.
			activity.currentTask = activity.new RechargeTask().execute(new Void[0]);
		} 
	} //onClick
	

	RechargeActivity$11(final RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;
}
