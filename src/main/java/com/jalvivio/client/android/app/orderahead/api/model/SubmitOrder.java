/*
 * Carries one submitted order as a plain Java bean: identifiers, vendor details, customer and
 * delivery address strings, money amounts, timing values, status, and the lists of basket products
 * and taxes. Nothing in it computes or checks a value; each getter returns its field and each
 * setter overwrites it, so the order of calls does not matter. A fresh instance has null strings
 * and lists, zero numbers and false flags until setters run. Because it implements Serializable,
 * the whole order, lists included, can be written as one Java object stream.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so the compiler supplies a public no-argument one, and instances are
 * built empty and then filled field by field.
 */
public class SubmitOrder implements Serializable {


    /**
     * The order id is a String, while short_id below is a separate int; nothing here derives one
     * from the other.
     */
    private String id;
    private String vendorName;
    /**
     * vendorId and oloId are longs, so an unset id reads as 0 rather than null.
     */
    private long vendorId;
    private long oloId;
    private String orderRef;
    private int short_id;




    /**
     * The delivery fields from here to deliverySpecialinstructions have no access modifier, so
     * classes in this package can read and write them directly as well as through the accessors.
     */
    String deliveryId;

    String deliveryStreetaddress;

    String deliveryBuilding;

    String deliveryAddress;

    String deliveryZipcode;

    String deliveryPhonenumber;

    String deliveryCity;

    String deliverySpecialinstructions;

    /**
     * deliveryMode and orderType are separate strings; setting one leaves the other unchanged.
     */
    private String deliveryMode;
    private String customer_name;
    private String customer_phone;
    private boolean editable;

    private String vendorEtxRef;

    private String currency;

    private String eta;

    /**
     * Money is stored in mixed types: customerHandOffCharge is a long, discount and the totals
     * below are Strings, and tip, donation and deliveryFee are ints, so a caller combining them
     * must convert first.
     */
    private long customerHandOffCharge;
    private String discount;

    private int app_id;


    private int tip;
    private int donation;

    private  String time;
    private String timePlaced;
    private String readyTime;
    /**
     * submit_now is a plain flag; nothing in this class ties it to the timestamp or time fields.
     */
    private boolean submit_now;


    /**
     * These timestamps and the lead time are ints, so they hold whole numbers up to 2,147,483,647;
     * this class does not fix their unit.
     */
    private int creation_timestamp;
    private int due_timestamp;
    private int asap_lead_time;

    private int submit_timestamp;
    private String status;

    /**
     * subTotal, salesTax and total are kept as text exactly as set; no sum is checked, so total
     * need not equal subTotal plus salesTax.
     */
    private String subTotal;
    private String salesTax;
    private String total;

    private int deliveryFee;

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public long getCustomerHandOffCharge() {
        return customerHandOffCharge;
    }

    public void setCustomerHandOffCharge(long customerHandOffCharge) {
        this.customerHandOffCharge = customerHandOffCharge;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public String getReadyTime() {
        return readyTime;
    }

    public void setReadyTime(String readyTime) {
        this.readyTime = readyTime;
    }

    /**
     * The timestamp setters sit here while their getters appear later; each pair reads and writes
     * the same int field.
     */
    public void setSubmit_timestamp(int submit_timestamp) {
        this.submit_timestamp = submit_timestamp;
    }

    public void setDue_timestamp(int due_timestamp) {
        this.due_timestamp = due_timestamp;
    }

    public void setAsap_lead_time(int asap_lead_time) {
        this.asap_lead_time = asap_lead_time;
    }

    public void setCreation_timestamp(int creation_timestamp) {
        this.creation_timestamp = creation_timestamp;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getVendorEtxRef() {
        return vendorEtxRef;
    }

    public void setVendorEtxRef(String vendorEtxRef) {
        this.vendorEtxRef = vendorEtxRef;
    }

    public long getOloId() {
        return oloId;
    }

    public void setOloId(long oloId) {
        this.oloId = oloId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * getU and setU read and write the unit field declared further down.
     */
    public String getU() {
        return unit;
    }

    public void setU(String u) {
        this.unit = u;
    }


    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getDeliveryStreetaddress() {
        return deliveryStreetaddress;
    }

    public void setDeliveryStreetaddress(String deliveryStreetaddress) {
        this.deliveryStreetaddress = deliveryStreetaddress;
    }

    public String getDeliveryBuilding() {
        return deliveryBuilding;
    }

    public void setDeliveryBuilding(String deliveryBuilding) {
        this.deliveryBuilding = deliveryBuilding;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getDeliveryZipcode() {
        return deliveryZipcode;
    }

    public void setDeliveryZipcode(String deliveryZipcode) {
        this.deliveryZipcode = deliveryZipcode;
    }

    public String getDeliveryPhonenumber() {
        return deliveryPhonenumber;
    }

    public void setDeliveryPhonenumber(String deliveryPhonenumber) {
        this.deliveryPhonenumber = deliveryPhonenumber;
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }

    public void setDeliveryCity(String deliveryCity) {
        this.deliveryCity = deliveryCity;
    }

    public String getDeliverySpecialinstructions() {
        return deliverySpecialinstructions;
    }

    public void setDeliverySpecialinstructions(String deliverySpecialinstructions) {
        this.deliverySpecialinstructions = deliverySpecialinstructions;
    }






    private String unit;
    private String orderType;
    private String order_date;

    /**
     * products and taxes are package-private like the delivery fields; Java serialization of this
     * order succeeds only when their list objects and elements are serializable, as Tax is.
     */
    List<BasketProduct> products;


    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it show up in
     * this order.
     */
    public List<Tax> getTaxes() {
        return taxes;
    }

    public void setTaxes(List<Tax> taxes) {
        this.taxes = taxes;
    }

    List<Tax> taxes;


    public String getOrderType() {
        return orderType;
    }


    public long getVendorId() {
        return vendorId;
    }

    public void setVendorId(long vendorId) {
        this.vendorId = vendorId;
    }


    /**
     * getVendorNmae and setVendorNmae are the accessors for vendorName.
     */
    public String getVendorNmae() {
        return vendorName;
    }

    public void setVendorNmae(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOrderRef() {
        return orderRef;
    }

    public void setOrderRef(String orderRef) {
        this.orderRef = orderRef;
    }

    public String getTimePlaced() {
        return timePlaced;
    }

    public void setTimePlaced(String timePlaced) {
        this.timePlaced = timePlaced;
    }

    public int getCreation_timestamp() {
        return creation_timestamp;
    }

    public int getDue_timestamp() {
        return due_timestamp;
    }

    public int getAsap_lead_time() {
        return asap_lead_time;
    }

    public int getSubmit_timestamp() {
        return submit_timestamp;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public int getShort_id() {
        return short_id;
    }

    public void setShort_id(int short_id) {
        this.short_id = short_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    public boolean isSubmit_now() {
        return submit_now;
    }

    public void setSubmit_now(boolean submit_now) {
        this.submit_now = submit_now;
    }

    public int getDonation() {
        return donation;
    }

    public void setDonation(int donation) {
        this.donation = donation;
    }

    public List<BasketProduct> getProducts() {
        return products;
    }

    /**
     * Stores the caller's list reference, so later changes to that list also change this order's
     * products.
     */
    public void setProducts(List<BasketProduct> products) {
        this.products = products;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    /**
     * submit_time is a String kept apart from the int submit_timestamp; setting one does not
     * update the other.
     */
    private String submit_time;

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(String salesTax) {
        this.salesTax = salesTax;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * getDelivery_fee and setDelivery_fee read and write deliveryFee, an int.
     */
    public int getDelivery_fee() {
        return deliveryFee;
    }

    public void setDelivery_fee(int deliveryFee) {
        this.deliveryFee = deliveryFee;
    }
}
