package com.jalvivio.client.android.app.util;

import android.app.Dialog;

/**
 * Button callback of CustomDialogModal: the id of the pressed button, the dialog, and the pressed
 * confirm button's label (null for OK).
 */
public interface DialogClickListner {
    void onClick(int buttonId, Dialog dialog, String text);
}
