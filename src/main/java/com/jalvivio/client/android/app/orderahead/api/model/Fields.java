/*
 * Holds one form field with a label, name, type, value, mandatory flag and minimum and maximum
 * lengths; CreateBasket keeps a list of these. Nothing here checks value against the lengths or
 * the mandatory flag.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class Fields implements Serializable {
	private String label;
	private boolean mandatory;
	private String name;
	/**
	 * Both length limits default to 0, so a 0 cannot be told apart from a limit that was never
	 * given.
	 */
	private long maxLength;
	private long minLength;
	private String type;
	private String value;

	public String getLabel() {
		return label;
	}

	public long getMaxLength() {
		return maxLength;
	}

	public long getMinLength() {
		return minLength;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setMaxLength(long maxLength) {
		this.maxLength = maxLength;
	}

	public void setMinLength(long minLength) {
		this.minLength = minLength;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
