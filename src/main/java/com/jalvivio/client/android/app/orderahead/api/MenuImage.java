/*
 * Describes one menu image by file name, group, description and URL, with a text flag marking
 * whether it is the default.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class MenuImage implements Serializable {
	String description;
	String fileName;
	String groupName;
	/**
	 * Kept as a String rather than a boolean, so callers compare its text instead of testing a
	 * flag, and null means it was never set.
	 */
	String isDefault;
	String url;

	public String getDescription() {
		return description;
	}

	public String getFileName() {
		return fileName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public String getUrl() {
		return url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
