/*
 * Holds the title, icon name, counter text and counter visibility for one navigation drawer row,
 * as plain mutable values with getters and setters.
 */
package com.jalvivio.client.android.app.activity;

public class NavDrawerItem {

	private String title;
	private String iconName;
	/**
	 * Counter text starts as "0"; the four-argument constructor replaces it, while the no-argument
	 * and two-argument constructors keep it.
	 */
	private String count = "0";
	// boolean to set visiblity of the counter
	private boolean counterVisibility = false;

	public NavDrawerItem() {
	}

	public NavDrawerItem(String title, int icon, boolean isCounterVisible,
			String count) {
		this.title = title;
		this.counterVisibility = isCounterVisible;
		this.count = count;
	}

	/**
	 * Sets only title and icon name, so the counter stays "0" and hidden.
	 */
	public NavDrawerItem(String title, String icon) {
		this.title = title;
		this.iconName = icon;
	}

	public String getCount() {
		return this.count;
	}

	public boolean getCounterVisibility() {
		return this.counterVisibility;
	}

	public String getIconName() {
		return this.iconName;
	}

	public String getTitle() {
		return this.title;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCounterVisibility(boolean counterVisibility) {
		this.counterVisibility = counterVisibility;
	}

	@SuppressWarnings("unused")
	public void setIcon(int icon) {
	}

	public void setIconName(String icon) {
		this.iconName = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
