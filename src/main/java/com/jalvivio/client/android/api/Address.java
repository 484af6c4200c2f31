/*
 * Holds a postal address with two street lines, city, state or province, postal code, country and
 * phone as serializable strings, each with a plain getter and setter. No field is parsed or
 * checked, so blank, null or badly formatted values pass through unchanged. Address2 carries a
 * similar but separate set of fields.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class Address implements Serializable{

    private static final long serialVersionUID = -4537180709865812402L;

    private String address1;
    private String address2;
    private String city;
    private String country;
    /**
     * Phone is stored as a String, so leading zeros and symbols such as + are kept exactly as
     * given.
     */
    private String phone;
    private String postalCode;
    private String stateProvince;

    public String getAddress1() {
        return this.address1;
    }

    public String getAddress2() {
        return this.address2;
    }

    public String getCity() {
        return this.city;
    }

    public String getCountry() {
        return this.country;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public String getStateProvince() {
        return this.stateProvince;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

	/**
	 * A static accessor for the class's serialization constant; it returns the same value the
	 * runtime uses to match serialized streams of Address.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
