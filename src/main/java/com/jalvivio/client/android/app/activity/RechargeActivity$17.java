/*
 * Spinner listener that stores the country_array entry at the selected position, relying on the
 * spinner showing that array in the same order.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalvivio.client.android.app.R;

/**
 * Stores the selected country.
 *
 */
final class RechargeActivity$17 implements AdapterView.OnItemSelectedListener{

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) // onItemSelected()
	{
		activity.country = activity.getResources().getStringArray(R.array.country_array)[position];
	}

	/**
	 * When nothing is selected, the previously stored country stays unchanged.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> adapterview)
	{
	}

	RechargeActivity$17(final RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;
}
