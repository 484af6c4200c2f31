/*
 * Describes one orderable entry: names, descriptions, calorie and price ranges, quantity rules,
 * availability and display flags. It also nests lists of selection groups, suggested items and
 * child GroupItems, so entries form a tree. Besides the no-argument constructor there is a copy
 * constructor, which rebuilds the selection groups as new objects in a fresh list but shares every
 * other list with the source. All other members are plain accessors.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupItems implements Serializable {

	/**
	 * Package-private, so code in this package can read and change these without the accessors, as
	 * the copy constructor does with the source's fields.
	 */
	String id;
	String name;
	boolean active;
	String alias;
	String calorieDefault;
	String calorieMaximum;
	String calorieMinimum;
	String frontEndDescription;
	String image;
	String description;
	long leadTime;
	List<SelectionGroup> selectionGroups;
	List<SuggestedItems> suggestedItems;
	boolean availableOnline;
	int sequence;
	String showOnConfirmation;
	String showOnInvoice;
	/**
	 * minQuantity defaults to 0 when never set.
	 */
	long minQuantity;
	/**
	 * Price bounds are doubles. Nothing here keeps minimumPrice at or below maximumPrice.
	 */
	double maximumPrice;
	double minimumPrice;
	String optionName;
	String increment;
	List<String> availability;
	/**
	 * items and subItems hold nested GroupItems, so a whole tree can be walked recursively. The
	 * copy constructor shares these lists rather than copying them.
	 */
	List<GroupItems> items;
	boolean taxable;
	String dayParts;
	List<GroupItems> subItems;

	/**
	 * Leaves every field at its Java default, including a null selectionGroups list. An object
	 * left in that state makes the copy constructor throw when it is passed as the source.
	 */
	public GroupItems() {

	}

	public GroupItems(GroupItems groupItems) {

		// Strings and primitives are copied by value. suggestedItems, subItems, availability and
		// items copy only the list reference, so adding to or removing from those lists on the
		// copy also changes the source.
		this.id = groupItems.id;
		this.name = groupItems.name;
		this.active = groupItems.active;
		this.increment = groupItems.increment;
		this.taxable = groupItems.taxable;
		this.image = groupItems.image;
		this.minimumPrice = groupItems.minimumPrice;
		this.maximumPrice = groupItems.maximumPrice;
		this.description = groupItems.description;
		this.frontEndDescription = groupItems.frontEndDescription;
		this.minQuantity = groupItems.minQuantity;
		this.alias = groupItems.alias;
		this.availableOnline = groupItems.availableOnline;
		this.sequence = groupItems.sequence;
		this.optionName = groupItems.optionName;
		this.leadTime = groupItems.leadTime;
		this.calorieDefault = groupItems.calorieDefault;
		this.calorieMinimum = groupItems.calorieMinimum;
		this.calorieMaximum = groupItems.calorieMaximum;
		this.showOnInvoice = groupItems.showOnInvoice;
		this.showOnConfirmation = groupItems.showOnConfirmation;
		this.suggestedItems = groupItems.suggestedItems;
		this.dayParts = groupItems.dayParts;
		this.subItems = groupItems.subItems;
		this.availability = groupItems.availability;
		this.items = groupItems.items;
		this.selectionGroups = groupItems.selectionGroups;
		// Swaps in a fresh list, so the copy's selection group list is a separate object from the
		// source's.
		this.selectionGroups = new ArrayList<SelectionGroup>();

		// Reads the source's list, which must be non-null or size() throws NullPointerException;
		// an empty list yields an empty copy. Each element passes through SelectionGroup's copy
		// constructor in the same order, so three source groups become three new objects at
		// indices 0 to 2.
		for (int i = 0; i < groupItems.selectionGroups.size(); i++)

		{
			selectionGroups.add(new SelectionGroup(
					groupItems.selectionGroups.get(i)));
		}

	}

	public String getAlias() {
		return alias;
	}

	public List<String> getAvailability() {
		return availability;
	}

	public String getCalorieDefault() {
		return calorieDefault;
	}

	public String getCalorieMaximum() {
		return calorieMaximum;
	}

	public String getCalorieMinimum() {
		return calorieMinimum;
	}

	public String getDayParts() {
		return dayParts;
	}

	/**
	 * 
	 * @return
	 *     The description
	 */
	public String getDescription() {
		return description;
	}

	public String getFrontEndDescription() {
		return frontEndDescription;
	}

	/**
	 * 
	 * @return
	 *     The id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 
	 * @return
	 *     The image
	 */
	public String getImage() {
		return image;
	}

	public String getIncrement() {
		return increment;
	}

	public List<GroupItems> getItems() {
		return items;
	}

	/**
	 * 
	 * @return
	 *     The leadTime
	 */
	public long getLeadTime() {
		return leadTime;
	}

	public double getMaximumPrice() {
		return maximumPrice;
	}

	public long getMinQuantity() {
		return minQuantity;
	}

	public double getMinimumPrice() {
		return minimumPrice;
	}

	/**
	 * 
	 * @return
	 *     The name
	 */
	public String getName() {
		return name;
	}

	public String getOptionName() {
		return optionName;
	}

	/**
	 * 
	 * @return
	 *     The selectionGroups
	 */
	public List<SelectionGroup> getSelectionGroups() {
		// Returns the live list, so edits through it change this entry's selection groups.
		return selectionGroups;
	}

	public int getSequence() {
		return sequence;
	}

	public String getShowOnConfirmation() {
		return showOnConfirmation;
	}

	public String getShowOnInvoice() {
		return showOnInvoice;
	}

	public List<GroupItems> getSubItems() {
		return subItems;
	}

	/**
	 * 
	 * @return
	 *     The suggestedItems
	 */
	public List<SuggestedItems> getSuggestedItems() {
		return suggestedItems;
	}

	/**
	 * 
	 * @return
	 *     The active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * 
	 * @return
	 *     The availableOnline
	 */
	public boolean isAvailableOnline() {
		return availableOnline;
	}

	public boolean isTaxable() {
		return taxable;
	}

	/**
	 * 
	 * @param active
	 *     The active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAvailability(List<String> availability) {
		this.availability = availability;
	}

	/**
	 * 
	 * @param availableOnline
	 *     The availableOnline
	 */
	public void setAvailableOnline(boolean availableOnline) {
		this.availableOnline = availableOnline;
	}

	public void setCalorieDefault(String calorieDefault) {
		this.calorieDefault = calorieDefault;
	}

	public void setCalorieMaximum(String calorieMaximum) {
		this.calorieMaximum = calorieMaximum;
	}

	public void setCalorieMinimum(String calorieMinimum) {
		this.calorieMinimum = calorieMinimum;
	}

	public void setDayParts(String dayParts) {
		this.dayParts = dayParts;
	}

	/**
	 * 
	 * @param description
	 *     The description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public void setFrontEndDescription(String frontEndDescription) {
		this.frontEndDescription = frontEndDescription;
	}

	/**
	 * 
	 * @param id
	 *     The id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 
	 * @param image
	 *     The image
	 */
	public void setImage(String image) {
		this.image = image;
	}

	public void setIncrement(String increment) {
		this.increment = increment;
	}

	public void setItems(List<GroupItems> items) {
		this.items = items;
	}

	/**
	 * 
	 * @param leadTime
	 *     The leadTime
	 */
	public void setLeadTime(long leadTime) {
		this.leadTime = leadTime;
	}

	public void setMaximumPrice(double maximumPrice) {
		this.maximumPrice = maximumPrice;
	}

	public void setMinQuantity(long minQuantity) {
		this.minQuantity = minQuantity;
	}

	public void setMinimumPrice(double minimumPrice) {
		this.minimumPrice = minimumPrice;
	}

	/**
	 * 
	 * @param name
	 *     The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	/**
	 * 
	 * @param selectionGroups
	 *     The selectionGroups
	 */
	public void setSelectionGroups(List<SelectionGroup> selectionGroups) {
		// Stores the given list as is. A later copy of this entry builds its own list from it,
		// which requires it to be non-null.
		this.selectionGroups = selectionGroups;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setShowOnConfirmation(String showOnConfirmation) {
		this.showOnConfirmation = showOnConfirmation;
	}

	public void setShowOnInvoice(String showOnInvoice) {
		this.showOnInvoice = showOnInvoice;
	}

	public void setSubItems(List<GroupItems> subItems) {
		this.subItems = subItems;
	}

	/**
	 * 
	 * @param suggestedItems
	 *     The suggestedItems
	 */
	public void setSuggestedItems(List<SuggestedItems> suggestedItems) {
		this.suggestedItems = suggestedItems;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

}
