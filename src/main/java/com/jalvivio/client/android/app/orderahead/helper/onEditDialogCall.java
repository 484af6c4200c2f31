package com.jalvivio.client.android.app.orderahead.helper;

import android.app.Dialog;

import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;

/**
 * Told which button of the edit-address dialog was pressed, with the dialog, the address id and
 * the address as edited (an empty address on cancel).
 */
public interface onEditDialogCall {

    void onClick(int buttonId, Dialog dialog, String addressId, ODAddress address);
}
