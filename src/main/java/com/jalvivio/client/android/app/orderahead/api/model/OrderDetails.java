/*
 * Holds one placed order: vendor and order identifiers, timing and mode values, monetary amounts,
 * delivery address parts, billing account values and custom fields, along with its products, taxes
 * and discounts. Every accessor only reads or assigns its field, with no parsing, defaults or
 * checks, so money and time values stay as the Strings supplied. Fields are package-private, so
 * classes in this package can also set them directly without the setters.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also serializes the Tax, BasketProduct and Discount elements
 * of its lists, so each of those types must be Serializable or writing throws
 * NotSerializableException.
 */
public class OrderDetails implements Serializable {
    String status;
    String vendorId;
    String vendorName;
    String vendorExtRef;
    /**
     * Exposed through getId and setId rather than accessors named after the field.
     */
    String orderId;
    String oloId;
    /**
     * Exposed through getOrderRef and setOrderRef.
     */
    String orderReference;
    /**
     * timePlaced and readyTime are raw Strings; their format is whatever the caller stored, and
     * the class does no date parsing or time-zone handling.
     */
    String timePlaced;
    String mode;
    String timeMode;
    String readyTime;
    /**
     * One of only two primitive fields, with editable, so it reads false rather than null when
     * never set.
     */
    boolean hasOloPass;
    List<Tax> taxes;
    /**
     * Amounts such as total, subTotal, discount, salesTax and customerHandOffCharge are Strings;
     * arithmetic on them needs parsing by the caller, and nothing here keeps total in step with
     * its parts.
     */
    String total;
    List<BasketProduct> products;
    String subTotal;
    /**
     * This single discount String is kept apart from the discounts list; neither accessor derives
     * one from the other.
     */
    String discount;
    String deliveryMode;
    List<Discount> discounts;
    String arrivalStatus;
    String customerHandOffCharge;
    String salesTax;
    String deliveryId;
    /**
     * Delivery address parts are separate Strings; deliveryAddress sits alongside
     * deliveryStreetaddress, deliveryCity and deliveryZipcode with no code here joining or
     * splitting them.
     */
    String deliveryAddress;
    String deliveryBuilding;
    String deliveryCity;
    String deliveryZipcode;
    String deliveryStreetaddress;
    String deliveryPhonenumber;
    String deliverySpecialinstructions;
    /**
     * billingAccountId and billingAccountIds are both single Strings set independently; the class
     * does not split or join them.
     */
    String billingAccountId;
    String billingAccountIds;
    List<String> customFields;
    boolean editable;
    String posReferenceResponse;

    public String getArrivalStatus() {
        return arrivalStatus;
    }

    public String getBillingAccountId() {
        return billingAccountId;
    }

    public String getBillingAccountIds() {
        return billingAccountIds;
    }

    /**
     * List getters return the stored list references themselves, so a caller that edits a returned
     * list changes this object's state.
     */
    public List<String> getCustomFields() {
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

    public List<Discount> getDiscounts() {
        return discounts;
    }

    public String getId() {
        return orderId;
    }

    public String getMode() {
        return mode;
    }

    public String getOloId() {
        return oloId;
    }

    public String getOrderRef() {
        return orderReference;
    }

    public String getPosReferenceResponse() {
        return posReferenceResponse;
    }

    public List<BasketProduct> getProducts() {
        return products;
    }

    public String getReadyTime() {
        return readyTime;
    }

    public String getSalesTax() {
        return salesTax;
    }

    public String getStatus() {
        return status;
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

    public String getTimePlaced() {
        return timePlaced;
    }

    public String getTotal() {
        return total;
    }

    public String getVendorExtRef() {
        return vendorExtRef;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    /**
     * editable and hasOloPass use is-prefixed getters, so JavaBeans-style tools see boolean
     * properties named editable and hasOloPass.
     */
    public boolean isEditable() {
        return editable;
    }

    public boolean isHasOloPass() {
        return hasOloPass;
    }

    public void setArrivalStatus(String arrivalStatus) {
        this.arrivalStatus = arrivalStatus;
    }

    public void setBillingAccountId(String billingAccountId) {
        this.billingAccountId = billingAccountId;
    }

    public void setBillingAccountIds(String billingAccountIds) {
        this.billingAccountIds = billingAccountIds;
    }

    public void setCustomFields(List<String> customFields) {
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

    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHasOloPass(boolean hasOloPass) {
        this.hasOloPass = hasOloPass;
    }

    /**
     * Writes orderId, the same field getId reads.
     */
    public void setId(String orderId) {
        this.orderId = orderId;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOloId(String oloId) {
        this.oloId = oloId;
    }

    public void setOrderRef(String orderReference) {
        this.orderReference = orderReference;
    }

    public void setPosReferenceResponse(String posReferenceResponse) {
        this.posReferenceResponse = posReferenceResponse;
    }

    public void setProducts(List<BasketProduct> products) {
        this.products = products;
    }

    public void setReadyTime(String readyTime) {
        this.readyTime = readyTime;
    }

    public void setSalesTax(String salesTax) {
        this.salesTax = salesTax;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public void setTimePlaced(String timePlaced) {
        this.timePlaced = timePlaced;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setVendorExtRef(String vendorExtRef) {
        this.vendorExtRef = vendorExtRef;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
}
