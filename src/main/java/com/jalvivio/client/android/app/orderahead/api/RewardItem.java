/*
 * Describes one reward and how much of it is available and applied, as a plain data holder with
 * getters and setters. All flags are primitive booleans, so an unset flag reads as false rather
 * than null. Dates, durations and most references are kept as unparsed strings, while ids and
 * quantities are numbers.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class RewardItem implements Serializable{

    /**
     * Primitive booleans default to false, so a reward whose flags were never set reads as not
     * applied and not available.
     */
    private boolean applied;
    private boolean availableOffline;
    private boolean availableOnline;
    private String categories;
    private String description;
    /**
     * Kept as text; nothing here parses it or checks it against the current time.
     */
    private String expirationDate;
    private String externalReference;
    private String finePrint;
    private String imageUrl;
    private String items;
    private String label;
    private long membershipId;
    /**
     * quantityApplied is a long while quantityAvailable is a double; comparing them widens the
     * long, so applied 1 against available 2.0 gives 1.0 < 2.0.
     */
    private long quantityApplied;
    private double quantityAvailable;
    private long reference;
    private long rewardId;
    private String type;
    /**
     * Despite holding a count of minutes, this is a String and must be parsed before any
     * arithmetic.
     */
    private String validMinutes;
    private long value;
    private String vendorRefs;
    /**
     * A separate flag from applied; setChecked and setApplied each change only their own field.
     */
    private boolean checked;

    public String getCategories() {
        return categories;
    }

    public String getDescription() {
        return description;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public String getFinePrint() {
        return finePrint;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns 0 when no membership id was set.
     */
    public long getMembershipId() {
        return membershipId;
    }

    public long getQuantityApplied() {
        return quantityApplied;
    }

    /**
     * A double, so values such as 1.5 are possible; comparing it with an exact number using == can
     * miss because of floating-point rounding.
     */
    public double getQuantityAvailable() {
        return quantityAvailable;
    }

    public long getReference() {
        return reference;
    }

    public long getRewardId() {
        return rewardId;
    }

    public String getType() {
        return type;
    }

    public String getValidMinutes() {
        return validMinutes;
    }

    public long getValue() {
        return value;
    }

    public String getVendorRefs() {
        return vendorRefs;
    }

    public boolean isApplied() {
        return applied;
    }

    public boolean isAvailableOffline() {
        return availableOffline;
    }

    public boolean isAvailableOnline() {
        return availableOnline;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes only applied; checked keeps its own value.
     */
    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public void setAvailableOffline(boolean availableOffline) {
        this.availableOffline = availableOffline;
    }

    public void setAvailableOnline(boolean availableOnline) {
        this.availableOnline = availableOnline;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public void setFinePrint(String finePrint) {
        this.finePrint = finePrint;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMembershipId(long membershipId) {
        this.membershipId = membershipId;
    }

    public void setQuantityApplied(long quantityApplied) {
        this.quantityApplied = quantityApplied;
    }

    public void setQuantityAvailable(double quantityAvailable) {
        this.quantityAvailable = quantityAvailable;
    }

    public void setReference(long reference) {
        this.reference = reference;
    }

    public void setRewardId(long rewardId) {
        this.rewardId = rewardId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidMinutes(String validMinutes) {
        this.validMinutes = validMinutes;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setVendorRefs(String vendorRefs) {
        this.vendorRefs = vendorRefs;
    }
}
