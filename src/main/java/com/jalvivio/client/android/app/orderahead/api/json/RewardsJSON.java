/*
 * Maps a rewards JSON object to a Rewards model and passes its membership object on to
 * MemberShipJSON.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.Rewards;

import org.json.JSONObject;

public class RewardsJSON {

    public static Rewards fromJSON(JSONObject json) {
        Rewards rewards = new Rewards();
        rewards.setCanCheckBalance(json.optBoolean("cancheckbalance"));
        rewards.setId(json.optLong("id"));
        rewards.setLabel(json.optString("label"));
        // When membership is missing or is not an object, optJSONObject hands null to
        // MemberShipJSON.fromJSON.
        rewards.setMemberShips(MemberShipJSON.fromJSON(json.optJSONObject("membership")));
        return rewards;
    }
}
