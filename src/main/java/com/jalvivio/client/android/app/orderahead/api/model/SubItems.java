/*
 * Represents one selectable item with its display text, price, portion and flags. It can nest
 * further SubItems and SelectionGroup lists, so together with SelectionGroup it forms a tree of
 * options that alternates between groups and items. Besides the data fields, it keeps
 * currentProgressBarValue, a private int that starts at 0 and changes only through its setter or a
 * copy. The copy constructor copies every field one to one, and SelectionGroup's copy constructor
 * calls it for each entry.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

public class SubItems implements Serializable {

    String id;
    String name;
    String description;
    String frontEndDescription;
    int sequence;
    /**
     * quantity is a String while sequence is an int, so callers convert quantity before doing
     * arithmetic on it.
     */
    String quantity;
    boolean isDefault;
    /**
     * A double, so summed prices can show binary rounding; for example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    double price;
    String categoryId;
    boolean availableOnline;
    String portion;
    String portionType;
    String calorieDefault;
    String showOnInvoice;
    String showOnConfirmation;
    /**
     * The four list fields start null and are stored and returned by reference, with no copying.
     */
    List<String> modifierGroups;
    List<SubItems> subItems;
    List<SelectionGroup> selectionGroups;
    List<String> availability;
    private int currentProgressBarValue = 0;

    /**
     * Shallow copy: scalars and string references are copied, but the four lists are the same
     * objects as in subItems1. For example, adding a SelectionGroup to copy.getSelectionGroups()
     * also adds it to the original. The argument must be non-null.
     */
    public SubItems(SubItems subItems1) {

        this.id = subItems1.id;
        this.name = subItems1.name;
        this.description = subItems1.description;
        this.frontEndDescription = subItems1.frontEndDescription;
        this.sequence = subItems1.sequence;
        this.quantity = subItems1.quantity;
        this.isDefault = subItems1.isDefault;
        this.price = subItems1.price;
        this.categoryId = subItems1.categoryId;
        this.availableOnline = subItems1.availableOnline;
        this.portion = subItems1.portion;
        this.portionType = subItems1.portionType;
        this.calorieDefault = subItems1.calorieDefault;
        this.showOnInvoice = subItems1.showOnInvoice;
        this.showOnConfirmation = subItems1.showOnConfirmation;
        this.modifierGroups = subItems1.modifierGroups;
        this.subItems = subItems1.subItems;
        this.selectionGroups = subItems1.selectionGroups;
        this.availability = subItems1.availability;
        // Copied like the other fields, so a copy starts with the original's progress value rather
        // than 0.
        this.currentProgressBarValue = subItems1.currentProgressBarValue;

    }

    public SubItems() {
    }

    public List<String> getAvailability() {
        return availability;
    }

    public void setAvailability(List<String> availability) {
        this.availability = availability;
    }

    public String getCalorieDefault() {
        return calorieDefault;
    }

    public void setCalorieDefault(String calorieDefault) {
        this.calorieDefault = calorieDefault;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getCurrentProgressBarValue() {
        return currentProgressBarValue;
    }

    public void setCurrentProgressBarValue(int currentProgressBarValue) {
        this.currentProgressBarValue = currentProgressBarValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFrontEndDescription() {
        return frontEndDescription;
    }

    public void setFrontEndDescription(String frontEndDescription) {
        this.frontEndDescription = frontEndDescription;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getModifierGroups() {
        return modifierGroups;
    }

    public void setModifierGroups(List<String> modifierGroups) {
        this.modifierGroups = modifierGroups;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortion() {
        return portion;
    }

    public void setPortion(String portion) {
        this.portion = portion;
    }

    public String getPortionType() {
        return portionType;
    }

    public void setPortionType(String portionType) {
        this.portionType = portionType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public List<SelectionGroup> getSelectionGroups() {
        return selectionGroups;
    }

    public void setSelectionGroups(List<SelectionGroup> selectionGroups) {
        this.selectionGroups = selectionGroups;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getShowOnConfirmation() {

        return showOnConfirmation;
    }

    public void setShowOnConfirmation(String showOnConfirmation) {
        this.showOnConfirmation = showOnConfirmation;
    }

    public String getShowOnInvoice() {
        return showOnInvoice;
    }

    public void setShowOnInvoice(String showOnInvoice) {
        this.showOnInvoice = showOnInvoice;
    }

    public List<SubItems> getSubItems() {

        return subItems;
    }

    public void setSubItems(List<SubItems> subItems) {
        this.subItems = subItems;
    }

    public boolean isAvailableOnline() {
        return availableOnline;
    }

    public void setAvailableOnline(boolean availableOnline) {
        this.availableOnline = availableOnline;
    }

    /**
     * The getter keeps the field name isDefault, while the setter's parameter is aDefault because
     * default is a Java keyword and cannot be used as a parameter name.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
