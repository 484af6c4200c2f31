/*
 * Click handler that delegates to HomeActivity's static retry routine, passing the activity it was
 * built with.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.view.View;

final class HomeRetryClickListener implements View.OnClickListener {

	private final HomeActivity homeActivity;

	HomeRetryClickListener(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public final void onClick(View v) {
		HomeActivity.retryHomeAction(homeActivity);
	}
}
