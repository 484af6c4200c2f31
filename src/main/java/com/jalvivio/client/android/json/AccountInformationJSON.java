/*
 * Turns an account information reply into an AccountInformation, handing nested parts to the card,
 * balance and account field readers in this package. Scalar fields are copied first, then single
 * nested objects, then three optional arrays. When an array is present it becomes a new list in
 * server order. When an array is absent, its setter is not called.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Balance;
import com.jalvivio.client.android.api.CardInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInformationJSON {

    /**
     * Reads an accountInformation reply; the caller checks its result first.
     */
    public static AccountInformation fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        AccountInformation result = new AccountInformation();
        Boolean registered = JSONUtil.optBoolean(json, "registered");
        // A missing or null flag counts as not registered, and only an explicit true sets it.
        result.setRegistered(registered != null && registered);
        result.setUsername(JSONUtil.optString(json, "username"));
        result.setUsernameGuestPBM(JSONUtil.optString(json, "usernameGuestPBM"));
        result.setCardTemplateCode(JSONUtil.optLong(json, "cardTemplateCode"));
        result.setCardTemplateLabel(JSONUtil.optString(json, "cardTemplateLabel"));
        result.setTierCode(JSONUtil.optLong(json, "tierCode"));
        result.setTierLabel(JSONUtil.optString(json, "tierLabel"));
        // optJSONObject gives null when the key is missing or is not an object, and these nested
        // readers return null for null, so an absent card or balance is stored as null.
        result.setPrimaryCard(CardInformationJSON.fromJSON(json.optJSONObject("primaryCard")));
        result.setStoredValueBalance(BalanceJSON.fromJSON(json.optJSONObject("storedValueBalance")));
        result.setChargeBalance(BalanceJSON.fromJSON(json.optJSONObject("chargeBalance")));
        result.setFields(AccountFieldsJSON.fromJSON(json.optJSONObject("fields")));
        JSONArray cards = json.optJSONArray("additionalCards");
        if (cards != null) {
            List<CardInformation> list = new ArrayList<CardInformation>();
            for (int i = 0; i < cards.length(); i++) {
                // getJSONObject throws for any element that is not an object, which aborts the
                // whole account read; an empty array still gives an empty list, as it does for
                // point and reward balances below.
                list.add(CardInformationJSON.fromJSON(cards.getJSONObject(i)));
            }
            result.setAdditionalCards(list);
        }
        JSONArray points = json.optJSONArray("pointBalances");
        if (points != null) {
            List<Balance> list = new ArrayList<Balance>();
            for (int i = 0; i < points.length(); i++) {
                list.add(BalanceJSON.fromJSON(points.getJSONObject(i)));
            }
            result.setPointBalances(list);
        }
        JSONArray rewards = json.optJSONArray("rewardBalances");
        if (rewards != null) {
            List<Balance> list = new ArrayList<Balance>();
            for (int i = 0; i < rewards.length(); i++) {
                list.add(BalanceJSON.fromJSON(rewards.getJSONObject(i)));
            }
            result.setRewardBalances(list);
        }
        return result;
    }
}
