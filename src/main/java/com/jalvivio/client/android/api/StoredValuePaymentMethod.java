/*
 * PaymentMethod whose constructor sets the inherited paymentMethodType to "STORED_VALUE"; it adds
 * no fields.
 */
package com.jalvivio.client.android.api;

public class StoredValuePaymentMethod extends PaymentMethod {

    private static final long serialVersionUID = 744796880660524120L;

    public StoredValuePaymentMethod() {
        paymentMethodType = "STORED_VALUE";
    }
}
