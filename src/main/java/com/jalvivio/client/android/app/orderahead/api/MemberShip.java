/*
 * Holds one membership record: its id, number, description, a balance kept as text, and the list
 * of RewardItem entries attached to it.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.List;

public class MemberShip implements Serializable {

	/**
	 * Balance is a String, so any arithmetic on it needs parsing first.
	 */
	private String balance;
	private String description;
	private long id;
	private String memberShipNumber;
	private List<RewardItem> rewardList;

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

	/**
	 * Stores the caller's list itself, so later changes to that list show through getRewardList.
	 */
	public void setRewardList(List<RewardItem> rewardList) {
		this.rewardList = rewardList;
	}

}
