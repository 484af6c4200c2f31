/*
 * Holds one order as a plain Serializable record: identifiers, status and times, delivery address
 * and contact details, the ordered BasketProduct lines, taxes, discounts and money totals. Nearly
 * every value, amounts and timestamps included, is a String, and there is no logic beyond getters
 * and setters. Fields are package-private, so code in this package can read or change them without
 * the accessors.
 */
package com.jalvivio.client.android.app.orderahead.api;

import com.jalvivio.client.android.api.Discount;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization also writes the lists, so BasketProduct, Tax and Discount elements must be
 * Serializable, or writing the order throws NotSerializableException.
 */
public class OrderDetails implements Serializable {

	/** denotes editable state */
	boolean editable;
	String arrivalStatus;
	/**
	 * billingAccountId and billingAccountIds are both single Strings; the plural one is not a
	 * list.
	 */
	String billingAccountId;
	String billingAccountIds;
	List<String> customFields;
	/**
	 * Charges and totals here (customerHandOffCharge, discount, salesTax, subTotal, total) are
	 * Strings, so sums need parsing, and any of them may be null.
	 */
	String customerHandOffCharge;
	String deliveryAddress;
	String deliveryBuilding;
	String deliveryCity;
	String deliveryId;
	String deliveryMode;

	/**
	 * The accessors for this field, the special instructions and the street address spell the
	 * suffix in lowercase (getDeliveryPhonenumber, getDeliverySpecialinstructions,
	 * getDeliveryStreetaddress), so tools that map by accessor name see those lowercase property
	 * names.
	 */
	String deliveryPhonenumber;

	String deliverySpecialInstructions;
	String deliveryStreetAddress;
	String deliveryZipcode;

	/**
	 * A single discount as text, held alongside the discounts list; the two are set independently,
	 * and nothing keeps them in step.
	 */
	String discount;
	List<Discount> discounts;
	/** A flag to determine OloPass active or not */
	boolean hasOloPass;

	/**
	 * The order id is a String here, while Label and MemberShip use long ids.
	 */
	String id;
	String mode;

	/**
	 * An identifier separate from id and orderRef; nothing ties their values together.
	 */
	String oloId;

	String orderRef;
	String posReferenceResponse;
	List<BasketProduct> products;
	/**
	 * Times are plain Strings with no parsing here, so their format depends on whoever sets them.
	 */
	String readyTime;
	String salesTax;
	String status;
	String subTotal;
	List<Tax> taxes;
	String timeMode;
	String timePlaced;
	String total;
	String vendorExtRef;
	/**
	 * vendorId, vendorName and vendorExtRef are set independently, so they can disagree if only
	 * one is updated.
	 */
	String vendorId;
	String vendorName;

	public String getArrivalStatus() {
		return arrivalStatus;
	}

	public String getBillingAccountId() {
		return billingAccountId;
	}

	public String getBillingAccountIds() {
		return billingAccountIds;
	}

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
		return deliverySpecialInstructions;
	}

	public String getDeliveryStreetaddress() {
		return deliveryStreetAddress;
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
		return id;
	}

	public String getMode() {
		return mode;
	}

	public String getOloId() {
		return oloId;
	}

	public String getOrderRef() {
		return orderRef;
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
	 * Returns false until setEditable(true) is called, because the field is a primitive with no
	 * initializer.
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Likewise false by default; the accessor keeps the field's "has" prefix, so bean tools see
	 * the property as hasOloPass.
	 */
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

	/**
	 * Stores the given list itself, so later changes to it show through getCustomFields.
	 */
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
		this.deliverySpecialInstructions = deliverySpecialinstructions;
	}

	public void setDeliveryStreetaddress(String deliveryStreetaddress) {
		this.deliveryStreetAddress = deliveryStreetaddress;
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

	public void setId(String id) {
		this.id = id;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setOloId(String oloId) {
		this.oloId = oloId;
	}

	public void setOrderRef(String orderRef) {
		this.orderRef = orderRef;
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
