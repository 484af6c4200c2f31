/*
 * Holds one key/value pair of strings; both start as null and are stored as given, with no check
 * on either.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class MetaData implements Serializable {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
