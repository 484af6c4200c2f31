/*
 * Holds a discount's code, description, amount and price as a plain serializable bean, with no
 * checks and no derived values.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class Discount implements Serializable {

	/**
	 * Fixed so that serialized Discount objects stay readable after compatible class changes.
	 * Changing this number makes earlier streams fail to load.
	 */
	private static final long serialVersionUID = -2777543540099656961L;

	private String code;

	private double amount;

	private double price;

	private String description;

	public double getAmount() {
		return amount;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public double getPrice() {
		return price;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
