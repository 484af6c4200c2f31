/*
 * Spinner listener that stores the stateProvince_array entry at the selected position. The stored
 * state is right only while the spinner lists that array in the same order.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalvivio.client.android.app.R;

/**
 * Stores the selected state or province.
 *
 */
final class RechargeActivity$16 implements AdapterView.OnItemSelectedListener{

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) // onItemSelected()
	{
		activity.state = activity.getResources().getStringArray(R.array.stateProvince_array)[position];
	}

	/**
	 * When nothing is selected, the previously stored state stays unchanged.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> adapterview)
	{
	}

	RechargeActivity$16(final RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;
}
