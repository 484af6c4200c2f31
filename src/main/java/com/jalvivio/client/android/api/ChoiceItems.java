/*
 * Describes one selectable option with a numeric code, a label, a value and a selected flag.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class ChoiceItems implements Serializable {

	private static final long serialVersionUID = -1584106403802489704L;
	private long code;
	private String label;
	private String value;
	/**
	 * A primitive, so an option reads unselected until setItemSelected(true) is called, and
	 * selecting one option does not clear the others.
	 */
	private boolean itemSelected;
	
	public long getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getValue() {
		return value;
	}
		
	public boolean isItemSelected() {
		return itemSelected;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setCode(long code) {
		this.code = code;
	}
	
	public void setItemSelected(boolean itemSelected) {
		this.itemSelected = itemSelected;
	}

}
