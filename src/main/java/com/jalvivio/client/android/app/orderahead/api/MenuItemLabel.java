/*
 * Holds a label attached to a menu item, with a code, a name and a list of images, each mapped
 * from a JSON key of the same name.
 */
package com.jalvivio.client.android.app.orderahead.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MenuItemLabel implements Serializable {

	@SerializedName("code")
	private String code;
	@SerializedName("images")
	private List<Image> images;
	@SerializedName("name")
	private String name;

	public String getCode() {
		return code;
	}

	public List<Image> getImages() {
		return images;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Prints under the fixed prefix "ClassPojo" and embeds each image's own toString output.
	 */
	@Override
	public String toString() {
		return "ClassPojo [name = " + name + ", images = " + images + ", code = " + code + "]";
	}

}
