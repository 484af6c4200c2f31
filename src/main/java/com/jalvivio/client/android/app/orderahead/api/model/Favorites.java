/*
 * Holds one favorite entry: its own id and name, the vendor's id and name, and disabled and online
 * flags.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class Favorites implements Serializable {
	/**
	 * disabled and online are boxed Booleans, so either may be null when never set. Unboxing a
	 * null in a condition throws NullPointerException.
	 */
	private Boolean disabled;
	private Boolean online;
	private long id;
	private String name;
	private String vendorName;
	/**
	 * A long here, while CreateBasket keeps its vendorId as a String.
	 */
	private long vendorId;

	public Boolean getDisabled() {
		return disabled;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Boolean getOnline() {
		return online;
	}

	public long getVendorId() {
		return vendorId;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}

	public void setVendorId(long vendorId) {
		this.vendorId = vendorId;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

}
