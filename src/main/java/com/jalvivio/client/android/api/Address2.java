/*
 * Holds a single-line street address with city, state or province, postal code and country as a
 * serializable bean, separate from the two-line Address.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class Address2 implements Serializable{
	private static final long serialVersionUID = -9031002332602164133L;

    public String getCity() {
        return this.city;
    }

    public String getCountry() {
        return this.country;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public String getStateProvince() {
        return this.stateProvince;
    }

    public String getStreet() {
        return this.street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * This setter writes the stateProvince field, which getStateProvince then returns.
     */
    public void setState(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * The fields are declared after the methods; Java allows this, and all five start null.
     */
    private String city;
    private String country;
    private String postalCode;
    private String stateProvince;
    private String street;

}
