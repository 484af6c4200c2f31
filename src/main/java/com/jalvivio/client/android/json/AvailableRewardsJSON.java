/*
 * Reads one reward wallet entry of a check-with-rewards reply into an AvailableRewards, using
 * org.json defaults for numbers and JSONUtil readers for text and flags.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.AvailableRewards;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailableRewardsJSON {

    public static AvailableRewards fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        AvailableRewards result = new AvailableRewards();
        // Direct optLong and optDouble calls mean that a missing or non-numeric walletCode,
        // balance or expiring balance becomes 0 rather than null.
        result.setWalletCode(json.optLong("walletCode"));
        result.setBalance(json.optDouble("balance", 0));
        result.setAdditionalExpiringBalance(json.optDouble("additionalExpiringBalance", 0));
        result.setName(JSONUtil.optString(json, "name"));
        result.setShortName(JSONUtil.optString(json, "shortName"));
        result.setLongName(JSONUtil.optString(json, "longName"));
        result.setTinyName(JSONUtil.optString(json, "tinyName"));
        result.setDescription(JSONUtil.optString(json, "description"));
        result.setGiftTable(JSONUtil.optBoolean(json, "giftTable"));
        result.setIsCustomerVisible(JSONUtil.optBoolean(json, "isCustomerVisible"));
        return result;
    }
}
