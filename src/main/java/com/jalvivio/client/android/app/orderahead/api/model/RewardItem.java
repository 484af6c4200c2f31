/*
 * Holds one reward entry as a mutable bean of strings, counts and flags. Each accessor reads or
 * writes a single field with no validation. Dates, durations, item lists and vendor references
 * stay as raw strings for callers to parse. Alongside the reward data sit the isChecked and
 * isApplied flags, which any caller can flip through setChecked and setApplied; as primitives, all
 * four boolean fields start false.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class RewardItem implements Serializable {

    private String categories;
    private String description;
    /**
     * Kept as text; no parsing, comparison or time-zone handling happens in this class.
     */
    private String expirationDate;
    private String externalReference;
    private String finePrint;
    private String imageUrl;
    /**
     * items, categories and vendorRefs are single strings, not lists, so any separators inside
     * them are left for callers to split.
     */
    private String items;
    private String label;
    private long membershipId;
    /**
     * quantityApplied is a whole long while quantityAvailable is a double, so comparing them
     * promotes the long. For example, 2 applied against 2.5 available compares as 2.0 < 2.5.
     */
    private long quantityApplied;
    private double quantityAvailable;
    private long reference;
    private long rewardId;
    private String type;
    /**
     * A String even though it holds a count of minutes; Integer.parseInt on it throws
     * NumberFormatException for non-numeric text.
     */
    private String validMinutes;
    private long value;
    private String vendorRefs;
    /**
     * Primitive booleans, so unlike Boolean fields they read false, never null, when never set.
     */
    private boolean availableOnline;
    private boolean availableOffline;
    private boolean isApplied;
    private boolean isChecked;

    /**
     * Bean naming for a boolean field called isChecked: the getter keeps the name and the setter
     * drops the "is", so tools see a property called checked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public String getFinePrint() {
        return finePrint;
    }

    public void setFinePrint(String finePrint) {
        this.finePrint = finePrint;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getMembershipId() {
        return membershipId;
    }

    public void setMembershipId(long membershipId) {
        this.membershipId = membershipId;
    }

    public long getQuantityApplied() {
        return quantityApplied;
    }

    public void setQuantityApplied(long quantityApplied) {
        this.quantityApplied = quantityApplied;
    }

    public double getQuantityAvailable() {
        return quantityAvailable;
    }

    public void setQuantityAvailable(double quantityAvailable) {
        this.quantityAvailable = quantityAvailable;
    }

    public long getReference() {
        return reference;
    }

    public void setReference(long reference) {
        this.reference = reference;
    }

    public long getRewardId() {
        return rewardId;
    }

    public void setRewardId(long rewardId) {
        this.rewardId = rewardId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValidMinutes() {
        return validMinutes;
    }

    public void setValidMinutes(String validMinutes) {
        this.validMinutes = validMinutes;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String getVendorRefs() {
        return vendorRefs;
    }

    public void setVendorRefs(String vendorRefs) {
        this.vendorRefs = vendorRefs;
    }

    public boolean isAvailableOffline() {
        return availableOffline;
    }

    public void setAvailableOffline(boolean availableOffline) {
        this.availableOffline = availableOffline;
    }

    public boolean isAvailableOnline() {
        return availableOnline;
    }

    public void setAvailableOnline(boolean availableOnline) {
        this.availableOnline = availableOnline;
    }

    public boolean isApplied() {
        return isApplied;
    }

    public void setApplied(boolean applied) {
        isApplied = applied;
    }

}
