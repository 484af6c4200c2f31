/*
 * Converts AccountFields to and from org.json objects, and null maps to null in both directions.
 * putOpt leaves out null fields, and the perk and external-account arrays are written only when
 * their lists are non-null. Reading sets a list only when the matching array is present, so a
 * missing array leaves that setter uncalled. Perks are written inline here but read back through
 * PerkJSON; external accounts go through ExternalAccountJSON both ways.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.Perk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFieldsJSON {

    public static JSONObject toJSON(AccountFields fields) throws JSONException {
        if (fields == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.putOpt("customerNumber", fields.getCustomerNumber());
        json.putOpt("favoriteStore", fields.getFavoriteStore());
        if (fields.getPerks() != null) {
            JSONArray perks = new JSONArray();
            for (Perk perk : fields.getPerks()) {
                JSONObject item = new JSONObject();
                // A missing label is left out rather than written as null.
                item.put("code", perk.getCode());
                item.putOpt("label", perk.getLabel());
                perks.put(item);
            }
            json.put("perks", perks);
        }
        if (fields.getExternalAccounts() != null) {
            JSONArray accounts = new JSONArray();
            for (ExternalAccount account : fields.getExternalAccounts()) {
                // Each account is converted by ExternalAccountJSON.
                accounts.put(ExternalAccountJSON.toJSON(account));
            }
            json.put("externalAccounts", accounts);
        }
        return json;
    }

    public static AccountFields fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        AccountFields result = new AccountFields();
        result.setCustomerNumber(JSONUtil.optString(json, "customerNumber"));
        result.setFavoriteStore(JSONUtil.optString(json, "favoriteStore"));
        JSONArray perks = json.optJSONArray("perks");
        if (perks != null) {
            List<Perk> list = new ArrayList<Perk>();
            for (int i = 0; i < perks.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, and the
                // exception propagates to the caller.
                list.add(PerkJSON.fromJSON(perks.getJSONObject(i)));
            }
            result.setPerks(list);
        }
        JSONArray accounts = json.optJSONArray("externalAccounts");
        if (accounts != null) {
            List<ExternalAccount> list = new ArrayList<ExternalAccount>();
            for (int i = 0; i < accounts.length(); i++) {
                list.add(ExternalAccountJSON.fromJSON(accounts.getJSONObject(i)));
            }
            result.setExternalAccounts(list);
        }
        return result;
    }
}
