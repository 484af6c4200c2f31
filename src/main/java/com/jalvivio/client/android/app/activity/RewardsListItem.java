/*
 * Holds the data for one rewards row. RewardListAdapter.getView reads the name, balance string,
 * bitmap and expiration list from it. The count string and counter visibility flag are also
 * stored, but the adapter does not read them. Every field can be replaced through its setter after
 * construction.
 */
package com.jalvivio.client.android.app.activity;

import android.graphics.Bitmap;

import com.jalvivio.client.android.api.Expiration;

import java.util.List;

public class RewardsListItem {
	private String walletName;
	private String walletBal;
	private Bitmap walletDrawable;
	/**
	 * Defaults to "0" with the counter hidden for items built without count data.
	 */
	private String count = "0";
	private boolean counterVisibility = false;
	/**
	 * Held by reference, so later changes to the passed list are seen by readers of this item.
	 */
	private List<Expiration> walletExpire;

	public RewardsListItem() {
		super();
	}

	/**
	 * Leaves count at "0" and the counter hidden.
	 */
	public RewardsListItem(String walletName, String walletBal,
			Bitmap walletDrawable, List<Expiration> walletExpire) {
		super();
		this.walletName = walletName;
		this.walletBal = walletBal;
		this.walletDrawable = walletDrawable;
		this.walletExpire = walletExpire;
	}

	/**
	 * The text argument becomes the count string.
	 */
	public RewardsListItem(String walletName, String walletBal,
			Bitmap walletDrawable, List<Expiration> walletExpire, int icon, boolean counterVisibility,
			String text) {
		super();
		this.walletName = walletName;
		this.walletBal = walletBal;
		this.walletDrawable = walletDrawable;
		this.walletExpire = walletExpire;
		this.counterVisibility = counterVisibility;
		this.count = text;
	}

	public String getCount() {
		return count;
	}

	public boolean getCounterVisibility() {
		return this.counterVisibility;
	}

	public String getWalletBal() {
		return walletBal;
	}

	public Bitmap getWalletDrawable() {
		return walletDrawable;
	}

	/**
	 * May return null when no list was given; the adapter checks for null before iterating.
	 */
	public List<Expiration> getWalletExpire() {
		return walletExpire;
	}

	public String getWalletName() {
		return walletName;
	}

	public void setCount(String text) {

		count = text;
	}

	public void setCounterVisibility(boolean visibility) {
		this.counterVisibility = visibility;
	}

	public void setIcon(int icon) {
	}

	public void setWalletBal(String walletBal) {
		this.walletBal = walletBal;
	}

	public void setWalletDrawable(Bitmap walletDrawable) {
		this.walletDrawable = walletDrawable;
	}

	public void setWalletExpire(List<Expiration> walletExpire) {
		this.walletExpire = walletExpire;
	}

	public void setWalletName(String walletName) {
		this.walletName = walletName;
	}
}
