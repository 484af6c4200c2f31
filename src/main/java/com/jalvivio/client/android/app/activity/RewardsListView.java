/*
 * A ListView that measures to the full height of all its rows, not the height its parent offers.
 * It then stores that height in its layout params, so the list takes up as much vertical space as
 * its rows need.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class RewardsListView extends ListView {
	/**
	 * Fixed tag string; debug output appears only when logging is enabled for this tag.
	 */
	private static final String logTag = "RewardsListView";

	public RewardsListView(Context context) {
		super(context);
	}

	public RewardsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RewardsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Level 3 is Log.DEBUG, so the incoming measure specs are logged only at debug level.
		if (Log.isLoggable(logTag, 3)) {
			StringBuilder logMessage = new StringBuilder();
			logMessage.append("onMeasure, widthMeasureSpec=").append(widthMeasureSpec).append(", heightMeasureSpec=")
					.append(heightMeasureSpec);
			Log.d(logTag, logMessage.toString());
		}
		// measure with unbounded height so every item is laid out
		int expandMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandMeasureSpec);

		// Writing the measured height into the layout params fixes the list at that height on
		// later layout passes.
		android.view.ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = this.getMeasuredHeight();
	}
	
}
