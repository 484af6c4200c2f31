/*
 * Payment method with no extra fields; its constructor fixes the type string to POINTS.
 */
package com.jalvivio.client.android.api;

public class PointsPaymentMethod extends PaymentMethod {

    private static final long serialVersionUID = 6411206305514376350L;

    public PointsPaymentMethod() {
        paymentMethodType = "POINTS";
    }
}
