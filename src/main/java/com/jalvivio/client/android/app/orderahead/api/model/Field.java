/*
 * Maps one form field to and from JSON through Gson's SerializedName keys. It carries an id, a
 * required flag, a label, a length limit, a name and a value.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Field implements Serializable {
	/**
	 * Gson reads and writes this field under the JSON key "is", not "id". Renaming the Java field
	 * keeps that key; changing the annotation changes which JSON property fills it.
	 */
	@SerializedName("is")
	private long id;
	/**
	 * Filled from the "isrequired" key; when that key is absent the field stays false.
	 */
	@SerializedName("isrequired")
	private boolean required;
	@SerializedName("label")
	private String label;
	@SerializedName("maxlength")
	private long maxLength;
	@SerializedName("name")
	private String name;
	@SerializedName("value")
	private String value;

	public long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public long getMaxLength() {
		return maxLength;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isRequired() {
		return required;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMaxLength(long maxLength) {
		this.maxLength = maxLength;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
