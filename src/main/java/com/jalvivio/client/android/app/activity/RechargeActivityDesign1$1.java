/*
 * Click handler that sets the static DrawerActivity.currentPosition to -1 and then sends the user
 * to the home screen through AppUtil.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

import com.jalvivio.client.android.app.util.AppUtil;

final class RechargeActivityDesign1$1 implements View.OnClickListener {
	final RechargeActivityDesign1 design;

	RechargeActivityDesign1$1(RechargeActivityDesign1 design) {
		this.design = design;
	}

	@Override
	public final void onClick(View v) {
		DrawerActivity.currentPosition = -1;
		AppUtil.navigateHomeScreen(this.design);
	}
}
