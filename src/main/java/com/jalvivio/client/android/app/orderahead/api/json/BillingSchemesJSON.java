/*
 * Builds the list of billing schemes from the "billingschemes" array, one BillingSchemes per
 * element. Nested accounts and fields are handed to AccountsJSON, FieldsJSON and
 * BillingAccountsJSON, each of which receives the whole scheme object rather than the inner array.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.api.model.BillingAccounts;
import com.jalvivio.client.android.app.orderahead.api.model.BillingSchemes;
import com.jalvivio.client.android.app.orderahead.api.model.Fields;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingSchemesJSON {

	public static List<BillingSchemes> fromJSON(JSONObject json){
		List<BillingSchemes> mBillingSchemesList = new ArrayList<>();
		JSONArray mArr = json.optJSONArray("billingschemes");
		// The "billingschemes" array is read without a null check, so the caller must supply one.
		for(int i=0;i<mArr.length();i++){
			JSONObject mObject = mArr.optJSONObject(i);
			BillingSchemes mSchemes= new BillingSchemes();
			// The isNull guard keeps the account list unset for schemes with absent or JSON-null
			// accounts.
			if(!mObject.isNull("accounts")){
				List<Accounts> mList= AccountsJSON.fromJSON(mObject);
				mSchemes.setAccountsList(mList);
			}
			mSchemes.setCanCheckBalance(mObject.optBoolean("cancheckbalance"));
			if(!mObject.isNull("fields")){
				List<Fields> mFieldsList= FieldsJSON.fromJSON(mObject);
				mSchemes.setFields(mFieldsList);
			}
			mSchemes.setId(mObject.optLong("id"));
			mSchemes.setName(mObject.optString("name"));
			mSchemes.setSupportsFullAddressCollection(mObject.optString("supportsfulladdresscollection"));
			mSchemes.setType(mObject.optString("type"));
			// The same accounts array is read a second time, into BillingAccounts items, under the
			// same guard.
			if(!mObject.isNull("accounts")){
				List<BillingAccounts> mBillingAccountList= BillingAccountsJSON.fromJSON(mObject);
				mSchemes.setAccountItems(mBillingAccountList);
			}
			mBillingSchemesList.add(mSchemes);
		}
		return mBillingSchemesList;
	}
	
}
