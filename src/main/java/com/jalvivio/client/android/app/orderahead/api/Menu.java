/*
 * Holds a menu's categories, products and image data; the fields are package-private, so classes
 * in this package can read them without the getters.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.List;

public class Menu implements Serializable {

	List<Category> categories;

	String imagePath;
	/**
	 * Despite its name this holds MenuImage objects, each with its own url, not a single URL
	 * string.
	 */
	List<MenuImage> imageUrl;
	List<Product> productList;

	public List<Category> getCategories() {
		return categories;
	}

	public String getImagePath() {
		return imagePath;
	}

	public List<MenuImage> getImageUrl() {
		return imageUrl;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(List<MenuImage> imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

}
