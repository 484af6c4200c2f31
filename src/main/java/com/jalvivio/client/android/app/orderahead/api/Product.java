/*
 * Holds one menu product: ids, name, description, cost, calorie text, an hour window, quantity
 * limits, labels and image references. It is a Serializable record with no logic beyond its
 * accessors.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization also writes menuItemLabels and imageList, so their elements must be
 * Serializable for a Product to serialize.
 */
public class Product implements Serializable {

	/**
	 * Calorie values stay as text, with caloriesSeparator carried alongside as separate text.
	 */
	String baseCalories;

	/**
	 * A second long identifier besides id; both default to 0 when unset.
	 */
	long chainProductId;

	String caloriesSeparator;
	long id;
	String name;

	String description;
	double cost;

	String maxCalories;
	String displayId;

	/**
	 * startHour and endHour are stored as given, with no check that one precedes the other.
	 */
	long startHour;
	long endHour;

	/**
	 * Nothing ties minimumQuantity to maximumQuantity, and both default to 0 when unset.
	 */
	long maximumQuantity;
	long minimumQuantity;
	List<MenuItemLabel> menuItemLabels;
	/**
	 * Private, unlike most fields, so code in this package must use the accessors for imageList
	 * and imageUrlSuffix.
	 */
	private List<Image> imageList;

	private String imageUrlSuffix;
	/**
	 * Package-private, unlike the two image fields above it.
	 */
	String imageFileName;

	public String getBaseCalories() {
		return baseCalories;
	}

	public String getCaloriesSeparator() {
		return caloriesSeparator;
	}

	public long getChainProductId() {
		return chainProductId;
	}

	public double getCost() {
		return cost;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayId() {
		return displayId;
	}

	public long getEndHour() {
		return endHour;
	}

	public long getId() {
		return id;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public List<Image> getImageList() {
		return imageList;
	}

	public String getImageUrlSuffix() {
		return imageUrlSuffix;
	}

	public String getMaxCalories() {
		return maxCalories;
	}

	public long getMaximumQuantity() {
		return maximumQuantity;
	}

	public List<MenuItemLabel> getMenuItemLabels() {
		return menuItemLabels;
	}

	public long getMinimumQuantity() {
		return minimumQuantity;
	}

	public String getName() {
		return name;
	}

	public long getStartHour() {
		return startHour;
	}

	public void setBaseCalories(String baseCalories) {
		this.baseCalories = baseCalories;
	}

	public void setCaloriesSeparator(String caloriesSeparator) {
		this.caloriesSeparator = caloriesSeparator;
	}

	public void setChainProductId(long chainProductId) {
		this.chainProductId = chainProductId;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplayId(String displayId) {
		this.displayId = displayId;
	}

	public void setEndHour(long endHour) {
		this.endHour = endHour;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public void setImageList(List<Image> imageList) {
		this.imageList = imageList;
	}

	public void setImageUrlSuffix(String imageUrlSuffix) {
		this.imageUrlSuffix = imageUrlSuffix;
	}

	public void setMaxCalories(String maxCalories) {
		this.maxCalories = maxCalories;
	}

	public void setMaximumQuantity(long maximumQuantity) {
		this.maximumQuantity = maximumQuantity;
	}

	public void setMenuItemLabels(List<MenuItemLabel> menuItemLabels) {
		this.menuItemLabels = menuItemLabels;
	}

	public void setMinimumQuantity(long minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartHour(long startHour) {
		this.startHour = startHour;
	}

}
