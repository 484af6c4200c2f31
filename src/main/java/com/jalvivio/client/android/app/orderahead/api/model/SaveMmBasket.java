/*
 * Plain Serializable holder of the catering choices. Utils.saveMmBasketAddress stores it as Gson
 * JSON in the default shared preferences, and Utils.retriveMmAddress reads it back, so its field
 * names serve as the keys of the saved JSON.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

/**
 * Catering details (Monkey Media) the user chose: guests, pickup or delivery date and time,
 * delivery address, service channel and distribution type.
 */
public class SaveMmBasket implements Serializable {

    /**
     * Every field is a String, including the dates, times and guest count, so no format or range
     * is checked here. Renaming a field changes its stored JSON key, and a value saved under the
     * old name then reads back as null.
     */
    private String city;
    /**
     * The "LIne" spelling is part of the getter and setter names and of the Gson key; changing it
     * has the effect described above.
     */
    private String deliveryAddressLIne1;
    private String deliveryAddressLIne2;
    /**
     * The delivery pair and the pickup pair sit side by side; nothing here keeps one empty when
     * the other is set.
     */
    private String deliveryDate;
    private String deliveryTime;
    private String distributionType;
    private String noOfGuest;
    private String pickupDate;
    private String pickupTime;
    private String serviceChannelid;
    private String state;
    private String storeId;
    /**
     * city, state and zipcode are free text, and every field stays null until its setter is
     * called.
     */
    private String zipcode;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDeliveryAddressLIne1() {
        return deliveryAddressLIne1;
    }

    public void setDeliveryAddressLIne1(String deliveryAddressLIne1) {
        this.deliveryAddressLIne1 = deliveryAddressLIne1;
    }

    public String getDeliveryAddressLIne2() {
        return deliveryAddressLIne2;
    }

    public void setDeliveryAddressLIne2(String deliveryAddressLIne2) {
        this.deliveryAddressLIne2 = deliveryAddressLIne2;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDistributionType() {
        return distributionType;
    }

    public void setDistributionType(String distributionType) {
        this.distributionType = distributionType;
    }

    public String getNoOfGuest() {
        return noOfGuest;
    }

    public void setNoOfGuest(String noOfGuest) {
        this.noOfGuest = noOfGuest;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getServiceChannelid() {
        return serviceChannelid;
    }

    public void setServiceChannelid(String serviceChannelid) {
        this.serviceChannelid = serviceChannelid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
