/*
 * Turns the "accounts" array of a JSON object into a list of BillingAccounts, one per element in
 * array order. Each account's balance is parsed from that same element by
 * BillingAccountBalanceJSON.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.BillingAccountBalance;
import com.jalvivio.client.android.app.orderahead.api.model.BillingAccounts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingAccountsJSON {

	public static List<BillingAccounts> fromJSON(JSONObject json){
		List<BillingAccounts> mBillingAccountsList = new ArrayList<>();
		
		JSONArray mArr = json.optJSONArray("accounts");
		// The array is read without a null check, so the caller must pass an object whose
		// "accounts" key holds an array. BillingSchemesJSON calls here only when "accounts" is not
		// null.
		for(int i=0;i<mArr.length();i++){
			JSONObject mObject = mArr.optJSONObject(i);
			BillingAccounts mAccounts = new BillingAccounts();
			mAccounts.setAccountId(mObject.optLong("accountid"));
			mAccounts.setAccountType(mObject.optString("accounttype"));
			BillingAccountBalance mBalance= BillingAccountBalanceJSON.fromJSON(mObject);
			mAccounts.setBalance(mBalance);
			mAccounts.setCardSuffix(mObject.optString("cardsuffix"));
			mAccounts.setCardType(mObject.optString("cardtype"));
			mAccounts.setDescription(mObject.optString("description"));
			mAccounts.setExpiration(mObject.optString("expiration"));
			mAccounts.setRemovable(mObject.optBoolean("removable"));
			mBillingAccountsList.add(mAccounts);
		}
		return mBillingAccountsList;
	}
	
}
