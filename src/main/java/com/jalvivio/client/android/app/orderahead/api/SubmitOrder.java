/*
 * Holds a placed order's summary: status, money amounts, times, vendor details, delivery details
 * and the list of ordered products. Most amounts and times are unparsed strings, while ids and the
 * hand-off charge are longs that read as 0 when unset. The delivery fields and products are
 * package-private, so classes in this package can set them directly; the rest are private and
 * reachable only through their getters and setters.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.List;

public class SubmitOrder implements Serializable {

    /**
     * The only money value held as a long here; the other amounts are strings, so combining them
     * needs parsing first.
     */
    private long customerHandOffCharge;
    /**
     * Eight delivery strings declared together; all start null and are package-private rather than
     * private.
     */
    String deliveryAddress, deliveryId, deliveryBuilding, deliveryCity, deliveryPhonenumber, deliverySpecialinstructions, deliveryStreetaddress, deliveryZipcode;
    /**
     * Money amounts are text; new BigDecimal("12.50") turns one into an exact number but throws
     * NumberFormatException on anything else, and null must be checked first.
     */
    private String discount;
    private String id;
    private String status;
    private String subTotal;
    private String salesTax;
    private String total;
    private String orderRef;
    /**
     * Times are kept as unparsed strings, so their format depends on whatever sets them.
     */
    private String timePlaced;
    private String readyTime;
    private String vendorName;
    private String vendorEtxRef;
    private String deliveryMode;
    /**
     * Primitive longs, so ids that were never set read as 0.
     */
    private long oloId;
    /**
     * Primitive boolean, so an order reads as not editable until setEditable(true) is called.
     */
    private boolean editable;
    private long vendorId;
    /**
     * Null until setProducts is called; the list is stored by reference.
     */
    List<BasketProduct> products;

    public long getCustomerHandOffCharge() {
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

    public String getId() {
        return id;
    }

    public long getOloId() {
        return oloId;
    }

    public String getOrderRef() {
        return orderRef;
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

    public String getTimePlaced() {
        return timePlaced;
    }

    public String getTotal() {
        return total;
    }

    public String getVendorEtxRef() {
        return vendorEtxRef;
    }

    public long getVendorId() {
        return vendorId;
    }

    /**
     * The only read access to the private vendorName field.
     */
    public String getVendorNmae() {
        return vendorName;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setCustomerHandOffCharge(long customerHandOffCharge) {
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

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOloId(long oloId) {
        this.oloId = oloId;
    }

    public void setOrderRef(String orderRef) {
        this.orderRef = orderRef;
    }

    /**
     * Stores the caller's list as is, so later changes to it show through getProducts.
     */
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

    public void setTimePlaced(String timePlaced) {
        this.timePlaced = timePlaced;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setVendorEtxRef(String vendorEtxRef) {
        this.vendorEtxRef = vendorEtxRef;
    }

    public void setVendorId(long vendorId) {
        this.vendorId = vendorId;
    }

    /**
     * The only write access to the private vendorName field.
     */
    public void setVendorNmae(String vendorName) {
        this.vendorName = vendorName;
    }
}
