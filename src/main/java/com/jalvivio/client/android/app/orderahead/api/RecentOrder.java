/*
 * Wraps a list of OrderDetails; the setter stores the caller's list itself without copying.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.List;

public class RecentOrder implements Serializable {

	List<OrderDetails> orders;

	public List<OrderDetails> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderDetails> orders) {
		this.orders = orders;
	}

}
