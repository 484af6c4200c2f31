/*
 * Spinner listener that parses the selected item's text as an integer year, so an item reading
 * "30" stores 30. Text that is not a plain integer makes Integer.parseInt throw
 * NumberFormatException.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the selected expiration year.
 *
 */
final class RechargeActivity$15 implements AdapterView.OnItemSelectedListener{

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) // onItemSelected()
	{
		String selectedYear = parent.getItemAtPosition(position).toString();
		activity.expirationYear = Integer.parseInt(selectedYear);
	} 

	@Override
	public final void onNothingSelected(AdapterView<?> adapterview)
	{
	}

	RechargeActivity$15(final RechargeActivity rechargeActivity) {
		activity = rechargeActivity;
	}

	final RechargeActivity activity;
}
