/*
 * Holds the full state of one basket or order as a mutable bean: identifiers, contact and delivery
 * details, timing values, money amounts, status flags, and nested lists of products, taxes,
 * coupons, rewards, custom fields and form fields. Every value is written and read only through
 * plain setters and getters, with no validation and no derived values, so whatever is assigned is
 * exactly what is read back. Money amounts come in mixed types: subTotal, total, tip, salesTax,
 * fee and discount are strings, while deliveryFee, totalDiscount and donation are ints. The class
 * implements Serializable, so Java serialization can write the whole object graph at once.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape.
 * Changing its fields or non-private methods alters that value, and instances serialized before
 * the change then fail to load. Every list element type must be serializable as well for the whole
 * basket to serialize; CustomField and Fields are.
 */
public class CreateBasket implements Serializable {


    /**
     * Form field entries for the basket. This field is private, while appliedRewards and the block
     * of fields at the end of the class are package-private.
     */
    private List<Fields> fields;
    /**
     * Package-private, so any class in this package can read or replace it without going through
     * the accessors.
     */
    List<RewardItem> appliedRewards;

    /**
     * Like every list setter in this class, this keeps the caller's list itself rather than a
     * copy. The matching getter hands back that same object, so a change made through either
     * reference shows up in the basket.
     */
    public void setAppliedRewards(List<RewardItem> appliedRewards) {
        this.appliedRewards = appliedRewards;
    }

    public List<RewardItem> getAppliedRewards() {
        return appliedRewards;
    }

    public void setFields(List<Fields> fields) {
        this.fields = fields;
    }

    public List<Fields> getFields() {
        return fields;
    }

    /**
     * Starts as an empty string rather than null, unlike every other reference field here.
     * getCouponDiscount therefore returns "" until it is set, but the setter still accepts null.
     */
    String couponDiscount = "";

    public String getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(String couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressState() {
        return addressState;
    }

    public int getAdminId() {
        return adminId;
    }

    public boolean isAllowsTip() {
        return allowsTip;
    }

    /**
     * The accessor is named app_id while the field is appId. A mapper that works from bean
     * accessors and one that works from fields therefore see different property names. The same
     * split holds for asap_lead_time, creation_timestamp, short_id and submit_url.
     */
    public String getApp_id() {
        return appId;
    }

    public String getAsapSubmitDatetimeIso() {
        return asapSubmitDatetimeIso;
    }

    public int getAsap_lead_time() {
        return asapLeadTime;
    }

    public int getAutofireTime() {
        return autofireTime;
    }

    public int getBillingId() {
        return billingId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    /**
     * Timestamps here are int, so any value above 2,147,483,647 cannot be held. A count such as
     * 1,700,000,000,000 would have to be truncated before it is set.
     */
    public int getCreation_timestamp() {
        return creationTimestamp;
    }

    public String getCurrency() {
        return currency;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public String getCustomerHandOffCharge() {
        return customerHandOffCharge;
    }

    public int getCustomerId() {
        return customerId;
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

    public String getDeliveryCompany() {
        return deliveryCompany;
    }

    /**
     * deliveryFee is an int while fee, tip, subTotal and total are strings. Any sum across them
     * needs the caller to parse the string amounts first.
     */
    public int getDeliveryFee() {
        return deliveryFee;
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

    public String getDiscountCode() {
        return discountCode;
    }

    public int getDiscountRate() {
        return discountRate;
    }

    public int getDiscountType() {
        return discountType;
    }

    public List<String> getDiscounts() {
        return discounts;
    }

    public int getDonation() {
        return donation;
    }

    public String getEarliestReadyTime() {
        return earliestReadyTime;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEta() {
        return eta;
    }

    public String getEventDateTimeEnd() {
        return eventDateTimeEnd;
    }

    public String getFee() {
        return fee;
    }

    public String getId() {
        return id;
    }

    /**
     * The boolean getters mix prefixes. Bean introspection names this property isGuestOrder, while
     * isAllowsTip yields allowsTip, so code that looks properties up by name must follow each
     * accessor's own form.
     */
    public boolean getIsGuestOrder() {
        return isGuestOrder;
    }

    public boolean getIsUpSellEnabled() {
        return isUpSellEnabled;
    }

    /**
     * latitude and longitude default to 0.0 when never set, and 0.0 is also a valid coordinate.
     * The value alone cannot tell an unset position from the point at 0,0.
     */
    public double getLatitude() {
        return latitude;
    }

    public String getLeadTimeEstimateMinutes() {
        return leadTimeEstimateMinutes;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getNumberOfGuests() {
        return numberOfGuests;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderingFor() {
        return orderingFor;
    }

    public int getPaid() {
        return paid;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public String getPosOrderId() {
        return posOrderId;
    }

    public String getResturantId() {
        return resturantId;
    }

    /**
     * getS and setS read and write the sequence field, and getU and setU do the same for units.
     * Code that looks for accessors matching the field names will not find them.
     */
    public int getS() {
        return sequence;
    }

    public String getSalesTax() {
        return salesTax;
    }

    public int getServiceChannelId() {
        return serviceChannelId;
    }

    public int getShort_id() {
        return shortId;
    }

    public String getStatus() {
        return status;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public int getSubmitTimeStamp() {
        return submitTimeStamp;
    }

    public String getSubmit_url() {
        return submitUrl;
    }

    public int getTime() {
        return time;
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

    public int getTotalDiscount() {
        return totalDiscount;
    }

    public String getU() {
        return units;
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

    /**
     * The flags orderDeleted, orderLocked and orderPaid default to false. Nothing here ties
     * orderPaid to the int paid field, so the two can disagree.
     */
    public boolean isOrderDeleted() {
        return orderDeleted;
    }

    public boolean isOrderLocked() {
        return orderLocked;
    }

    public boolean isOrderPaid() {
        return orderPaid;
    }

    public List<BasketProduct> getProducts() {
        return products;
    }

    public List<Tax> getTaxes() {
        return taxes;
    }

    public boolean isRefunded() {
        return refunded;
    }

    /**
     * submitNow is stored independently of timeMode, timeWanted and submitTime; no setter updates
     * the others.
     */
    public boolean isSubmitNow() {
        return submitNow;
    }


    /**
     * The setters from here on assign without checks, so null, empty or out-of-range values are
     * stored as given. Each one overwrites only its own field.
     */
    public void setAddressLine2(String value) {
        this.addressLine2 = value;
    }

    public void setAddressState(String value) {
        this.addressState = value;
    }

    public void setAdminId(int value) {
        this.adminId = value;
    }

    public void setAllowsTip(boolean value) {
        this.allowsTip = value;
    }

    public void setApp_id(String value) {
        this.appId = value;
    }

    public void setAsapSubmitDatetimeIso(String value) {
        this.asapSubmitDatetimeIso = value;
    }

    public void setAsap_lead_time(int value) {
        this.asapLeadTime = value;
    }

    public void setAutofireTime(int value) {
        this.autofireTime = value;
    }

    public void setBillingId(int value) {
        this.billingId = value;
    }

    public void setContactName(String value) {
        this.contactName = value;
    }

    public void setContactNumber(String value) {
        this.contactNumber = value;
    }

    /**
     * Stores the caller's coupon list by reference, so later edits to that list change the
     * basket's coupons too.
     */
    public void setCoupons(List<Coupon> value) {
        this.coupons = value;
    }

    public void setCreatedDateTime(String value) {
        this.createdDateTime = value;
    }

    public void setCreation_timestamp(int value) {
        this.creationTimestamp = value;
    }

    public void setCurrency(String value) {
        this.currency = value;
    }

    public void setCustomFields(List<CustomField> value) {
        this.customFields = value;
    }

    public void setCustomerHandOffCharge(String value) {
        this.customerHandOffCharge = value;
    }

    public void setCustomerId(int value) {
        this.customerId = value;
    }

    public void setDeliveryAddress(String value) {
        this.deliveryAddress = value;
    }

    public void setDeliveryBuilding(String value) {
        this.deliveryBuilding = value;
    }

    public void setDeliveryCity(String value) {
        this.deliveryCity = value;
    }

    public void setDeliveryCompany(String value) {
        this.deliveryCompany = value;
    }

    public void setDeliveryFee(int value) {
        this.deliveryFee = value;
    }

    public void setDeliveryId(String value) {
        this.deliveryId = value;
    }

    public void setDeliveryMode(String value) {
        this.deliveryMode = value;
    }

    public void setDeliveryPhonenumber(String value) {
        this.deliveryPhonenumber = value;
    }

    public void setDeliverySpecialinstructions(String value) {
        this.deliverySpecialinstructions = value;
    }

    public void setDeliveryStreetaddress(String value) {
        this.deliveryStreetaddress = value;
    }

    public void setDeliveryZipcode(String value) {
        this.deliveryZipcode = value;
    }

    public void setDiscount(String value) {
        this.discount = value;
    }

    public void setDiscountCode(String value) {
        this.discountCode = value;
    }

    public void setDiscountRate(int value) {
        this.discountRate = value;
    }

    public void setDiscountType(int value) {
        this.discountType = value;
    }

    public void setDiscounts(List<String> value) {
        this.discounts = value;
    }

    public void setDonation(int value) {
        this.donation = value;
    }

    public void setEarliestReadyTime(String value) {
        this.earliestReadyTime = value;
    }

    public void setEmailAddress(String value) {
        this.emailAddress = value;
    }

    public void setEta(String value) {
        this.eta = value;
    }

    public void setEventDateTimeEnd(String value) {
        this.eventDateTimeEnd = value;
    }

    public void setFee(String value) {
        this.fee = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setIsGuestOrder(boolean value) {
        this.isGuestOrder = value;
    }

    public void setIsUpSellEnabled(boolean value) {
        this.isUpSellEnabled = value;
    }

    public void setLatitude(double value) {
        this.latitude = value;
    }

    public void setLeadTimeEstimateMinutes(String value) {
        this.leadTimeEstimateMinutes = value;
    }

    public void setLongitude(double value) {
        this.longitude = value;
    }

    public void setMode(String value) {
        this.mode = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setNote(String value) {
        this.note = value;
    }

    public void setNumberOfGuests(String value) {
        this.numberOfGuests = value;
    }

    public void setOrderDate(String value) {
        this.orderDate = value;
    }

    public void setOrderDeleted(boolean value) {
        this.orderDeleted = value;
    }

    public void setOrderLocked(boolean value) {
        this.orderLocked = value;
    }

    public void setOrderPaid(boolean value) {
        this.orderPaid = value;
    }

    public void setOrderStatus(int value) {
        this.orderStatus = value;
    }

    public void setOrderType(String value) {
        this.orderType = value;
    }

    public void setOrderingFor(String value) {
        this.orderingFor = value;
    }

    public void setPaid(int value) {
        this.paid = value;
    }

    public void setPaymentType(int value) {
        this.paymentType = value;
    }

    public void setPoNumber(String value) {
        this.poNumber = value;
    }

    public void setPosOrderId(String value) {
        this.posOrderId = value;
    }

    /**
     * Keeps the given product list as is. Passing null makes getProducts return null, so callers
     * that iterate the result must check for it.
     */
    public void setProducts(List<BasketProduct> value) {
        this.products = value;
    }

    public void setRefunded(boolean value) {
        this.refunded = value;
    }

    public void setResturantId(String value) {
        this.resturantId = value;
    }

    public void setS(int value) {
        this.sequence = value;
    }

    public void setSalesTax(String value) {
        this.salesTax = value;
    }

    public void setServiceChannelId(int value) {
        this.serviceChannelId = value;
    }

    public void setShort_id(int value) {
        this.shortId = value;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public void setSubTotal(String value) {
        this.subTotal = value;
    }

    public void setSubmitNow(boolean value) {
        this.submitNow = value;
    }

    public void setSubmitTime(String value) {
        this.submitTime = value;
    }

    public void setSubmitTimeStamp(int value) {
        this.submitTimeStamp = value;
    }

    public void setSubmit_url(String value) {
        this.submitUrl = value;
    }

    public void setTaxes(List<Tax> value) {
        this.taxes = value;
    }

    public void setTime(int value) {
        this.time = value;
    }

    public void setTimeMode(String value) {
        this.timeMode = value;
    }

    public void setTimeWanted(String value) {
        this.timeWanted = value;
    }

    public void setTip(String value) {
        this.tip = value;
    }

    public void setTotal(String value) {
        this.total = value;
    }

    public void setTotalDiscount(int value) {
        this.totalDiscount = value;
    }

    public void setU(String value) {
        this.units = value;
    }

    public void setValidationMessages(List<String> value) {
        this.validationMessages = value;
    }

    public void setVendorId(String value) {
        this.vendorId = value;
    }

    public void setVendorOnLine(boolean value) {
        this.vendorOnLine = value;
    }

    public void setWasUpSold(boolean value) {
        this.wasUpSold = value;
    }

    /**
     * Package-private state: code in this package can read and write these fields directly,
     * bypassing the accessors above. A field that is never set keeps the Java default: null for
     * strings and lists, 0 for numbers and false for booleans.
     */
    int customerId;
    boolean allowsTip;
    String numberOfGuests;
    /**
     * The discounts list, the discount, discountCode and couponDiscount strings, and the
     * discountRate, discountType and totalDiscount ints are stored separately. None of them is
     * computed from another.
     */
    List<String> discounts;
    List<String> validationMessages;
    String fee;
    String contactName;
    String contactNumber;
    String customerHandOffCharge;
    boolean isGuestOrder;
    String name;
    String emailAddress;
    String poNumber;
    String submitTime;
    int submitTimeStamp;
    int serviceChannelId;
    int orderStatus;
    int paid;
    String orderingFor;
    boolean submitNow;
    String createdDateTime;
    boolean wasUpSold;
    String subTotal;
    int deliveryFee;
    int adminId;
    String timeMode;
    String status;
    int billingId;
    List<CustomField> customFields;
    int discountRate;
    String orderType;
    /**
     * Exposed only through getS and setS.
     */
    int sequence;
    String asapSubmitDatetimeIso;
    String discountCode;
    String deliveryZipcode;
    String submitUrl;
    int totalDiscount;
    String orderDate;
    String total;
    /**
     * Exposed only through getU and setU.
     */
    String units;
    String leadTimeEstimateMinutes;
    String discount;
    String deliveryBuilding;
    String deliverySpecialinstructions;
    int discountType;
    boolean orderDeleted;
    String deliveryPhonenumber;
    boolean refunded;
    int autofireTime;
    /**
     * A String here, while DeliveryAddress keeps its id as a long.
     */
    String deliveryId;
    double latitude;
    String id;
    List<Coupon> coupons;
    String eta;
    String tip;
    String earliestReadyTime;
    String timeWanted;
    String mode;
    int asapLeadTime;
    String vendorId;
    String posOrderId;
    String deliveryMode;
    String appId;
    String eventDateTimeEnd;
    int creationTimestamp;
    String deliveryStreetaddress;
    String currency;
    /**
     * Product lines of the basket, shared by reference with whoever set them.
     */
    List<BasketProduct> products;
    String salesTax;
    String deliveryCompany;
    String deliveryAddress;
    int donation;
    boolean vendorOnLine;
    String resturantId;
    String addressLine2;
    String addressState;
    int paymentType;
    String deliveryCity;
    boolean isUpSellEnabled;
    boolean orderPaid;
    int shortId;
    boolean orderLocked;
    List<Tax> taxes;
    String note;
    int time;
    double longitude;
}
