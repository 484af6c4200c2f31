/*
 * Click handler that opens SwitchNewDesign1. Unlike the history and reward launches in this
 * activity, it adds no intent flags.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Intent;
import android.view.View;

final class MyAccountActivityDesign1$12 implements View.OnClickListener {
	final MyAccountActivityDesign1 activity;

	MyAccountActivityDesign1$12(MyAccountActivityDesign1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent(activity, SwitchNewDesign1.class));
	}
}
