/*
 * Holds a finished mobile payment's amount, code and date as strings in a serializable bean.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class CompletedMobilePayment implements Serializable {
	/**
	 * All three fields are unparsed strings, so no numeric or date checks are made.
	 */
	private String amount;
	private String code;
	private String date;

	public String getAmount() {
		return this.amount;
	}

	public String getCode() {
		return this.code;
	}

	public String getDate() {
		return this.date;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
