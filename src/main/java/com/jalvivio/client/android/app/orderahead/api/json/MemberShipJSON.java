package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.MemberShip;

import org.json.JSONObject;

/**
 * A loyalty scheme's membership: {id, membershipnumber, balance, description}. A scheme the user
 * is not a member of has none, and gives null.
 */
public class MemberShipJSON {

    public static MemberShip fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        MemberShip memberShip = new MemberShip();
        memberShip.setId(json.optLong("id"));
        memberShip.setMemberShipNumber(json.optString("membershipnumber"));
        memberShip.setBalance(json.optString("balance"));
        memberShip.setDescription(json.optString("description"));
        return memberShip;
    }
}
