/*
 * Abstract base; PointsPaymentMethod and SavedCreditCardPaymentMethod set paymentMethodType in
 * their constructors.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public abstract class PaymentMethod implements Serializable {

    private static final long serialVersionUID = 4387107913578258333L;

    protected String paymentMethodType;
}
