/*
 * Dialog callback that closes the dialog only when the OK button id is reported. Any other id
 * leaves the dialog open, and messageID is ignored.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.DialogClickListner;

final class MyAccountActivityDesign1$6 implements DialogClickListner {
	final MyAccountActivityDesign1 activity;

	MyAccountActivityDesign1$6(MyAccountActivityDesign1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(int which, Dialog dialogInstance, String messageID) {
		if (which == R.id.okButton) {
			dialogInstance.dismiss();
		}
	}
}
