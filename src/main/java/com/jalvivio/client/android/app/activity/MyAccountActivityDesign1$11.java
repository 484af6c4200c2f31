/*
 * Scroll listener whose two callbacks are empty, so attaching it to a list changes nothing. It
 * only keeps a reference to the activity.
 */
package com.jalvivio.client.android.app.activity;

import android.widget.AbsListView;

final class MyAccountActivityDesign1$11 implements AbsListView.OnScrollListener {
	final MyAccountActivityDesign1 activity;

	MyAccountActivityDesign1$11(MyAccountActivityDesign1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
