/*
 * Click handler for the amount payment path. With no amount chosen, it asks the user to select
 * one, using either a custom modal or a plain alert depending on a boolean resource. With an
 * amount, it validates the form and starts an AmountRechargeTask.
 */
package com.jalvivio.client.android.app.activity;

import android.app.AlertDialog;
import android.view.View;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;

/**
 * Asks for an amount when none is selected, otherwise starts the recharge for the selected amount.
 *
 */

final class RechargeActivity$13 implements View.OnClickListener {

	@Override
	public final void onClick(View v) // onClick()
	{
		if (activity.amount == null || activity.amount.isEmpty()) {
		
 	   	// The resource flag picks the dialog implementation; both variants show the same label and
 	   	// an OK button.
 	   	boolean isNewFeature = activity.getResources().getBoolean(
				R.bool.is_Signin_refresh_enabled);
 	   	if (isNewFeature) {
			CustomDialogModal.newInstance(activity,
					activity.getResources().getString(R.string.select_amount_dialog_label), "OK",
					   CustomDialogModal.DialogType.ALERT,  new RechargeActivity$13$1(this));
		} else {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle(activity.getResources().getString(R.string.select_amount_dialog_label));

		adb.setPositiveButton("OK", new RechargeActivity$13$2(this));
		adb.create().show();
		}
		}
		
		// This check is separate rather than an else, but the two conditions are complementary, so
		// for an unchanged amount exactly one branch runs per click.
		if (activity.amount != null && !activity.amount.isEmpty()) {

			boolean flag = activity.isAmountRechargeFormValid();

			if (!flag) {
				AppUtil.showToast(activity, activity.getResources().getString(
						R.string.recharge_missing_field_error), true);
			} else if (activity.currentTask == null) {
				// As on the recharge path, a task starts only while currentTask is null.
				activity.currentTask = activity.new AmountRechargeTask().execute(new Void[0]);
			}
			
		}

	} // onClick

	RechargeActivity$13(final RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;
}
