package com.jalvivio.client.android.app.util;

import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.CreditCardPaymentMethod;

/**
 * A card payment read from the payment fields: the card, its billing address and the card type
 * being edited.
 */
public class PaymentObject {
    private CreditCardPaymentMethod mPayment;
    private Address2 mAddress;
    private String editCardType;

    public void setmPayment(CreditCardPaymentMethod mPayment) {
        this.mPayment = mPayment;
    }

    public void setmAddress(Address2 mAddress) {
        this.mAddress = mAddress;
    }

    public void setEditCardType(String editCardType) {
        this.editCardType = editCardType;
    }
}
