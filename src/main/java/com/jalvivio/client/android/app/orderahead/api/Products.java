/*
 * Holds one ordered line: a name, a quantity, a total cost and special instructions.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class Products implements Serializable {

	private String name;
	private long quantity;
	/**
	 * A long, unlike Product's double cost, so this total carries no fractional part.
	 */
	private long totalCost;
	private String specialInstructions;

	public String getName() {
		return name;
	}

	public long getQuantity() {
		return quantity;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public long getTotalCost() {
		return totalCost;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	/**
	 * Stored as given; nothing checks it against the quantity.
	 */
	public void setTotalCost(long totalCost) {
		this.totalCost = totalCost;
	}

}
