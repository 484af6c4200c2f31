/*
 * Reads balance, message and success from the object nested under "balance". When that object is
 * absent, the BillingAccountBalance is returned with none of these set.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.BillingAccountBalance;

import org.json.JSONObject;

public class BillingAccountBalanceJSON {

	public static BillingAccountBalance fromJSON(JSONObject json){
		BillingAccountBalance ba = new BillingAccountBalance();
		
		JSONObject mBalance = json.optJSONObject("balance");
		if(mBalance!=null){
			ba.setBalance(mBalance.optString("balance"));
			ba.setMessage(mBalance.optString("message"));
			ba.setSuccess(mBalance.optBoolean("success"));
		}
		return ba;
	}
	
}
