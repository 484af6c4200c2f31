/*
 * Builds a CheckWithRewards from three parts of one reply: the check itself through OpenCheckJSON,
 * a base tip amount kept as a string, and the available reward wallets, each read through
 * AvailableRewardsJSON.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.AvailableRewards;
import com.jalvivio.client.android.api.CheckWithRewards;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckWithRewardsJSON {

    /**
     * Reads a whole openCheckWithAvailableRewards reply.
     */
    public static CheckWithRewards fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        CheckWithRewards result = new CheckWithRewards();
        // A missing "check" object leaves the check null, since OpenCheckJSON returns null for
        // null input.
        result.setCheck(OpenCheckJSON.fromJSON(json.optJSONObject("check")));
        result.setbaseTipAmount(JSONUtil.optString(json, "baseTipAmount"));
        JSONArray rewards = json.optJSONArray("availableRewards");
        // Rewards stay unset when the array is absent, while [] gives an empty list.
        if (rewards != null) {
            List<AvailableRewards> list = new ArrayList<AvailableRewards>();
            for (int i = 0; i < rewards.length(); i++) {
                list.add(AvailableRewardsJSON.fromJSON(rewards.getJSONObject(i)));
            }
            result.setAvailableRewards(list);
        }
        return result;
    }
}
