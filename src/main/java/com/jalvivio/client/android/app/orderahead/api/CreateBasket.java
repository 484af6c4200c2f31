/*
 * Holds the basket state as a flat bean. Money amounts, times and ids are Strings, flags are
 * booleans, and line items, taxes, rewards and custom fields are lists of other types in this
 * package. Every getter returns its stored field and every setter replaces it. Nothing is
 * computed, checked or derived between fields, so total, subTotal, salesTax, discount and tip stay
 * whatever the caller last set, even when they do not add up.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a member changes it, and instances serialized before the change can then no longer be
 * read back.
 */
public class CreateBasket implements Serializable {
    /**
     * The fields have no access modifier, so any class in this package can read or write them
     * directly, without going through the setters.
     */
    String deliveryMode;

    boolean isUpSellEnabled;

    String id;

    boolean allowsTip;

    String tip;

    /**
     * total, subTotal, salesTax, discount, couponDiscount and tip are text and must be parsed
     * before any arithmetic. Each is null until it is set.
     */
    String total;

    String contactNumber;

    String salesTax;

    /**
     * The lead time is also a String. For example, "15" must be parsed to 15 before it can be
     * compared with or added to other times.
     */
    String leadTimeEstimateMinutes;

    List<BasketProduct> products;

    String discount;

    String mode;

    List<Tax> taxes;

    /**
     * The delivery address is spread over flat fields (street, city, zipcode, building, phone
     * number and special instructions) rather than held as one nested object, so each part has to
     * be set on its own.
     */
    String deliveryStreetaddress;

    String subTotal;

    String deliveryId;

    String deliverySpecialinstructions;

    String vendorId;

    boolean vendorOnLine;

    String timeWanted;

    /**
     * Can be null when never set, or empty. Callers reading it should check for both cases.
     */
    List<String> validationMessages;

    String deliveryCity;

    String deliveryAddress;

    String deliveryZipcode;

    String earliestReadyTime;

    String deliveryBuilding;

    String timeMode;

    String couponDiscount;

    List<RewardItem> appliedRewards;

    String deliveryPhonenumber;

    String customerHandOffCharge;

    List<CustomField> customFields;

    List<String> discounts;

    boolean wasUpSold;

    /**
     * Returns the list reference itself, so a change a caller makes to the returned list changes
     * this basket's list too.
     */
    public List<RewardItem> getAppliedRewards() {
        return appliedRewards;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getCouponDiscount() {
        return couponDiscount;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public String getCustomerHandOffCharge() {
        return customerHandOffCharge;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getDeliveryBuilding() {
        return deliveryBuilding;
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public String getDeliveryPhonenumber() {
        return deliveryPhonenumber;
    }

    public String getDeliverySpecialinstructions() {
        return deliverySpecialinstructions;
    }

    public String getDeliveryStreetaddress() {
        return deliveryStreetaddress;
    }

    public String getDeliveryZipcode() {
        return deliveryZipcode;
    }

    public String getDiscount() {
        return discount;
    }

    public List<String> getDiscounts() {
        return discounts;
    }

    public String getEarliestReadyTime() {
        return earliestReadyTime;
    }

    public String getId() {
        return id;
    }

    /**
     * The boolean getters here use a get prefix (getIsUpSellEnabled, getVendorOnLine,
     * getWasUpSold), while allowsTip uses isAllowsTip. Renaming any of them changes the public
     * API.
     */
    public boolean getIsUpSellEnabled() {
        return isUpSellEnabled;
    }

    public String getLeadTimeEstimateMinutes() {
        return leadTimeEstimateMinutes;
    }

    public String getMode() {
        return mode;
    }

    public List<BasketProduct> getProducts() {
        return products;
    }

    public String getSalesTax() {
        return salesTax;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public List<Tax> getTaxes() {
        return taxes;
    }

    public String getTimeMode() {
        return timeMode;
    }

    public String getTimeWanted() {
        return timeWanted;
    }

    public String getTip() {
        return tip;
    }

    public String getTotal() {
        return total;
    }

    public List<String> getValidationMessages() {
        return validationMessages;
    }

    public String getVendorId() {
        return vendorId;
    }

    public boolean getVendorOnLine() {
        return vendorOnLine;
    }

    public boolean getWasUpSold() {
        return wasUpSold;
    }

    public boolean isAllowsTip() {
        return allowsTip;
    }

    public void setAllowsTip(boolean allowsTip) {
        this.allowsTip = allowsTip;
    }

    /**
     * The list setters store the given reference without copying it, so later edits the caller
     * makes to that list show through here. Passing null clears the value.
     */
    public void setAppliedRewards(List<RewardItem> appliedRewards) {
        this.appliedRewards = appliedRewards;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setCouponDiscount(String couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public void setCustomerHandOffCharge(String customerHandOffCharge) {
        this.customerHandOffCharge = customerHandOffCharge;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setDeliveryBuilding(String deliveryBuilding) {
        this.deliveryBuilding = deliveryBuilding;
    }

    public void setDeliveryCity(String deliveryCity) {
        this.deliveryCity = deliveryCity;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public void setDeliveryPhonenumber(String deliveryPhonenumber) {
        this.deliveryPhonenumber = deliveryPhonenumber;
    }

    public void setDeliverySpecialinstructions(String deliverySpecialinstructions) {
        this.deliverySpecialinstructions = deliverySpecialinstructions;
    }

    public void setDeliveryStreetaddress(String deliveryStreetaddress) {
        this.deliveryStreetaddress = deliveryStreetaddress;
    }

    public void setDeliveryZipcode(String deliveryZipcode) {
        this.deliveryZipcode = deliveryZipcode;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscounts(List<String> discounts) {
        this.discounts = discounts;
    }

    public void setEarliestReadyTime(String earliestReadyTime) {
        this.earliestReadyTime = earliestReadyTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsUpSellEnabled(boolean isUpSellEnabled) {
        this.isUpSellEnabled = isUpSellEnabled;
    }

    public void setLeadTimeEstimateMinutes(String leadTimeEstimateMinutes) {
        this.leadTimeEstimateMinutes = leadTimeEstimateMinutes;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setProducts(List<BasketProduct> products) {
        this.products = products;
    }

    public void setSalesTax(String salesTax) {
        this.salesTax = salesTax;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public void setTaxes(List<Tax> taxes) {
        this.taxes = taxes;
    }

    public void setTimeMode(String timeMode) {
        this.timeMode = timeMode;
    }

    public void setTimeWanted(String timeWanted) {
        this.timeWanted = timeWanted;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setValidationMessages(List<String> validationMessages) {
        this.validationMessages = validationMessages;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setVendorOnLine(boolean vendorOnLine) {
        this.vendorOnLine = vendorOnLine;
    }

    public void setWasUpSold(boolean wasUpSold) {
        this.wasUpSold = wasUpSold;
    }

}
