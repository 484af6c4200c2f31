/*
 * Builds one Accounts object per element of the accounts array, in order. A missing array gives an
 * empty list. Missing fields take the opt defaults: 0 for numbers, "" for strings and false for
 * booleans.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.api.model.Balance;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts of one billing scheme: {accounts:[{accountid, accounttype, cardsuffix,
 * cardtype, description, expiration, removable, balance:{balance, currency}}]}.
 */
public class AccountsJSON {

    public static List<Accounts> fromJSON(JSONObject scheme) {
        List<Accounts> list = new ArrayList<>();
        // optJSONArray gives null when the key is absent or not an array, and the loop condition
        // then stops before the first pass.
        JSONArray array = scheme.optJSONArray("accounts");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Accounts accounts = new Accounts();
            // Each field is read with an opt call, so an absent key yields its default instead of
            // throwing.
            accounts.setAccountId(json.optLong("accountid"));
            accounts.setAccountType(json.optString("accounttype"));
            accounts.setCardSuffix(json.optString("cardsuffix"));
            accounts.setCardType(json.optString("cardtype"));
            accounts.setDescription(json.optString("description"));
            accounts.setExpiration(json.optString("expiration"));
            accounts.setRemovable(json.optBoolean("removable"));
            JSONObject balanceJSON = json.optJSONObject("balance");
            // The balance is attached only when a balance object is present; otherwise the
            // account's balance is left unset.
            if (balanceJSON != null) {
                Balance balance = new Balance();
                // Only the number is read, and its currency is not. A missing number becomes NaN
                // under optDouble.
                balance.setBalance(balanceJSON.optDouble("balance"));
                accounts.setBalance(balance);
            }
            list.add(accounts);
        }
        return list;
    }
}
