/*
 * Serialises a payment method by handing it to the JSON writer for its concrete class.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.CreditCardPaymentMethod;
import com.jalvivio.client.android.api.PaymentMethod;
import com.jalvivio.client.android.api.PointsPaymentMethod;
import com.jalvivio.client.android.api.SavedCreditCardPaymentMethod;
import com.jalvivio.client.android.api.StoredValuePaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodJSON {
	public static JSONObject toJSON(PaymentMethod paymentMethod)  throws JSONException{
		JSONObject json = new JSONObject();

		// The checks run in this order and the first match wins, so an object that is an instance
		// of more than one of these classes is written by the earliest one.
		if (paymentMethod instanceof PointsPaymentMethod) {
			 return PointsPaymentMethodJSON.toJSON((PointsPaymentMethod) paymentMethod);
		}
		if (paymentMethod instanceof CreditCardPaymentMethod) {
			 return CreditCardPaymentMethodJSON.toJSON((CreditCardPaymentMethod) paymentMethod);
		}
		if (paymentMethod instanceof SavedCreditCardPaymentMethod) {
			 return SavedCreditCardPaymentMethodJSON.toJSON((SavedCreditCardPaymentMethod) paymentMethod);
		}
		if (paymentMethod instanceof StoredValuePaymentMethod) {
			 return StoredValuePaymentMethodJSON.toJSON((StoredValuePaymentMethod) paymentMethod);
		}
		// A null argument or any other payment method type falls through to this empty JSON
		// object.
		return json;

	}
}
