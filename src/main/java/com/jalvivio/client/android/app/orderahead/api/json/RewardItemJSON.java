/*
 * Copies the flat fields of one reward JSON object into a RewardItem without looking at any
 * vendor. Absent keys fall back to the opt getter defaults of 0, "" or false.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.RewardItem;

import org.json.JSONObject;

public class RewardItemJSON {

    public static RewardItem fromJSON(JSONObject json) {
        RewardItem rewardItem = new RewardItem();
        rewardItem.setApplied(json.optBoolean("applied"));
        rewardItem.setAvailableOffline(json.optBoolean("availableoffline"));
        rewardItem.setAvailableOnline(json.optBoolean("availableonline"));
        rewardItem.setCategories(json.optString("categories"));
        rewardItem.setDescription(json.optString("description"));
        rewardItem.setExpirationDate(json.optString("expirationdate"));
        rewardItem.setExternalReference(json.optString("externalreference"));
        rewardItem.setFinePrint(json.optString("fineprint"));
        rewardItem.setImageUrl(json.optString("imageurl"));
        rewardItem.setItems(json.optString("items"));
        rewardItem.setLabel(json.optString("label"));
        rewardItem.setMembershipId(json.optLong("membershipid"));
        rewardItem.setQuantityApplied(json.optLong("quantityapplied"));
        // quantityavailable is read as a double and so keeps fractions. The long fields such as
        // quantityapplied drop them, e.g. 2.7 is stored as 2.
        rewardItem.setQuantityAvailable(json.optDouble("quantityavailable"));
        rewardItem.setReference(json.optLong("reference"));
        rewardItem.setRewardId(json.optLong("rewardid"));
        rewardItem.setType(json.optString("type"));
        rewardItem.setValidMinutes(json.optString("validminutes"));
        rewardItem.setValue(json.optLong("value"));
        rewardItem.setVendorRefs(json.optString("vendorrefs"));
        return rewardItem;
    }
}
