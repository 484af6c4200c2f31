/*
 * Holds one label definition: an id, display text, qualification criteria, a required flag and a
 * validation pattern string, plus an open map that collects any extra name/value pairs beyond
 * these fields.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Label implements Serializable {

	private long id;
	private String label;
	private String qualificationCriteria;
	/**
	 * Boxed Boolean, so besides true and false it can be null when no value was set.
	 */
	private Boolean required;
	private String validationRegex;
	/**
	 * Created eagerly, so getAdditionalProperties never returns null; setAdditionalProperty with
	 * an existing name replaces its value, and changes made through the returned map change this
	 * Label.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getQualificationcriteria() {
		return qualificationCriteria;
	}

	public Boolean getRequired() {
		return required;
	}

	public String getValidationregex() {
		return validationRegex;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setQualificationcriteria(String qualificationcriteria) {
		this.qualificationCriteria = qualificationcriteria;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public void setValidationregex(String validationregex) {
		this.validationRegex = validationregex;
	}

}
