/*
 * Click handler that asks the user to confirm deleting the card. A boolean resource decides
 * whether the custom modal or a plain alert dialog is shown. Each variant's listener starts a
 * DeleteCardTask when the user accepts, reaching the activity through this object's activity
 * field.
 */
package com.jalvivio.client.android.app.activity;

import android.app.AlertDialog;
import android.view.View;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.CustomDialogModal;

final class RechargeActivity$20 implements android.view.View.OnClickListener {

	@Override
	public final void onClick(View v) {

		boolean isNewFeature = activity.getResources().getBoolean(
				R.bool.is_Signin_refresh_enabled);
		if (isNewFeature) {
			CustomDialogModal.newInstance(activity,
					activity.getString(R.string.delete_confirm_title), activity.getString(R.string.delete_confirm_label),
					"YES","NO",
					   CustomDialogModal.DialogType.ALERTCONFIRMATION,  new RechargeActivity$20$1(this)); 
		} else {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
		deleteDialog.setTitle(R.string.delete_confirm_title);
		deleteDialog.setMessage(R.string.delete_confirm_label);
		// Only YES deletes the card; NO cancels the dialog through its own listener.
		deleteDialog.setPositiveButton("YES", new RechargeActivity$20$2(this));
		deleteDialog.setNegativeButton("NO", new RechargeActivity$20$3(this));
		deleteDialog.show();
		}

	} // onClick

	RechargeActivity$20(RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;


}
