/*
 * Spinner listener that turns the zero-based selected position into a one-based month, so position
 * 0 stores 1 and position 11 stores 12.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the selected expiration month (1-based).
 */
final class RechargeActivity$14 implements AdapterView.OnItemSelectedListener{

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) // onItemSelected()
	{
		activity.expirationMonth = 1 + position;
	} //onItemSelected

	/**
	 * When nothing is selected, the previously stored month stays unchanged.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> adapterview)
	{
	} 

	RechargeActivity$14(final RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;
}
