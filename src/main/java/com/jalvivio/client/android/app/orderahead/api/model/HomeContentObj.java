/*
 * Pairs a title with an image string as a plain serializable bean; both stay null until they are
 * set.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class HomeContentObj implements Serializable {

	String title;
	String image;

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
