/*
 * Click listener for a card's delete control. It stores the adapter, activity and row position,
 * then opens a YES/NO delete confirmation dialog whose listener, CustomSwitch$2$1, reads these
 * three fields to act on the chosen card.
 */
package com.jalvivio.client.android.app.adapters;

import android.app.Activity;
import android.view.View;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.CustomDialogModal;

final class CustomSwitch$2 implements View.OnClickListener {
    final CustomSwitch customSwitch;
    final Activity activity;
    final int position;

    CustomSwitch$2(CustomSwitch cs, Activity activity, int i) {
        this.customSwitch = cs;
        this.activity = activity;
        this.position = i;
    }
    public final void onClick(View v) {
    	CustomDialogModal.newInstance(activity, "", customSwitch.context
    			.getResources().getString(R.string.delete_card_txt), "YES", "NO",
    			CustomDialogModal.DialogType.ALERTDELETE, new CustomSwitch$2$1(this));
    }
}
