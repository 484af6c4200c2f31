/*
 * Holds one delivery address as separate text parts (street, city, zipcode, building, phone number
 * and special instructions) plus a numeric id. Each getter returns its field and each setter
 * overwrites it with no trimming or validation, so empty or null values pass through unchanged.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

/**
 * No serialVersionUID is declared here, so the JVM computes one from the members. Any change to
 * fields or methods makes previously serialized addresses unreadable.
 */
public class DeliveryAddress implements Serializable
{
    private String streetaddress;
    private String phonenumber;
    /**
     * zipcode and phonenumber are Strings, so their formatting is kept as given. For example, a
     * zipcode starting with 0 keeps its leading digit.
     */
    private String zipcode;
    private String city;
    /**
     * A primitive long, so it is 0 when never set. That default cannot be told apart from a real
     * id of 0.
     */
    private long id;
    private String building;
    private String specialinstructions;

    /**
     * 
     * @return streetaddress
     */
    public String getStreetaddress()
    {
        return streetaddress;
    }

    /**
     * 
     * @param streetaddress
     *            streetaddress
     */
    public void setStreetaddress(String streetaddress)
    {
        this.streetaddress = streetaddress;
    }

    /**
     * 
     * @return phonenumber
     */
    public String getPhonenumber()
    {
        return phonenumber;
    }

    /**
     * 
     * @param phonenumber
     *            phonenumber
     */
    public void setPhonenumber(String phonenumber)
    {
        this.phonenumber = phonenumber;
    }

    /**
     * 
     * @return zipcode
     */
    public String getZipcode()
    {
        return zipcode;
    }

    /**
     * 
     * @param zipcode
     *            zipcode
     */
    public void setZipcode(String zipcode)
    {
        this.zipcode = zipcode;
    }

    /**
     * 
     * @return city
     */
    public String getCity()
    {
        return city;
    }

    /**
     * 
     * @param city
     *            city
     */
    public void setCity(String city)
    {
        this.city = city;
    }

    /**
     * 
     * @return id
     */
    public long getId()
    {
        return id;
    }

    /**
     * 
     * @param id
     *            id
     */
    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * 
     * @return building
     */
    public String getBuilding()
    {
        return building;
    }

    /**
     * 
     * @param building
     *            building
     */
    public void setBuilding(String building)
    {
        this.building = building;
    }

    /**
     * 
     * @return specialinstructions
     */
    public String getSpecialinstructions()
    {
        return specialinstructions;
    }

    /**
     * 
     * @param specialinstructions
     *            specialinstructions
     */
    public void setSpecialinstructions(String specialinstructions)
    {
        this.specialinstructions = specialinstructions;
    }

}
