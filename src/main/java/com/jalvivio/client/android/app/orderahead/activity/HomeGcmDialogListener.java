/*
 * Records the user's answer to a notification opt-in dialog, then closes the dialog.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.content.Context;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class HomeGcmDialogListener implements DialogClickListner {

	private final HomeActivity homeActivity;

	HomeGcmDialogListener(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public final void onClick(int resourceId, Dialog dialog, String methodType) {
		// Both answers mark "dialog_Shown" true in the private "PREFERENCE" file and store
		// gcm_checkbox_mode as the string "true" or "false" rather than a boolean. Any other id
		// saves nothing, yet the dialog still closes. apply writes to memory at once and to disk
		// in the background.
		if (resourceId == R.id.confirm_yes_btn) {
			homeActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("dialog_Shown", true).apply();
			AppUtil.saveStringToPrefs(homeActivity, "gcm_checkbox_mode", "true");
		} else if (resourceId == R.id.confirm_no_btn) {
			homeActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("dialog_Shown", true).apply();
			AppUtil.saveStringToPrefs(homeActivity, "gcm_checkbox_mode", "false");
		}
		dialog.dismiss();
	}
}
