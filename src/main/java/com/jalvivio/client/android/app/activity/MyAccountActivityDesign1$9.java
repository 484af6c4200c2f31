/*
 * Opens the transaction history screen. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance
 * in the task forward instead of stacking a new copy on each tap.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Intent;
import android.view.View;

final class MyAccountActivityDesign1$9 implements View.OnClickListener {
	final MyAccountActivityDesign1 activity;

	MyAccountActivityDesign1$9(MyAccountActivityDesign1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent(activity, TransactionHistoryDesign1.class)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}
}
