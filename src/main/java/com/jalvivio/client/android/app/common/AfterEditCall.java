package com.jalvivio.client.android.app.common;

import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;

/**
 * Called by the saved-card list when the user picks a card to edit.
 */
public interface AfterEditCall {
    void afterEditCall(int position, SavedCreditCardResponsePaymentMethod card);
}
