/*
 * Serializable account summary that pairs a membership number and description with a balance kept
 * as text and a list of RewardItem entries. Accessors set and read each field directly.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

public class MemberShip implements Serializable
{
    /**
     * The list reference is stored and returned as given, so any change made through the getter's
     * result is also seen by this object.
     */
    private List<RewardItem> rewardList;
    private String balance;
    private String memberShipNumber;
    private String description;
    private long id;

    public String getBalance() {
        return balance;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public String getMemberShipNumber() {
        return memberShipNumber;
    }

    public List<RewardItem> getRewardList() {
        return rewardList;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMemberShipNumber(String memberShipNumber) {
        this.memberShipNumber = memberShipNumber;
    }

    public void setRewardList(List<RewardItem> rewardList) {
        this.rewardList = rewardList;
    }
}
