/*
 * Closes the rate dialog and saves the string "false" under shouldShowAlert. The submit handler
 * writes the same key and value once feedback or rating starts.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

import com.jalvivio.client.android.app.util.AppUtil;

final class MyAccountActivityDesign1$14 implements View.OnClickListener {
	final MyAccountActivityDesign1 activity;

	MyAccountActivityDesign1$14(MyAccountActivityDesign1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		AppUtil.saveStringToPrefs(activity.getApplicationContext(),
				"shouldShowAlert", "false");

		activity.rateDialog.dismiss();
	}
}
