/*
 * Holds one delivery address: building, street, city, zip code, phone number and special
 * instructions, keyed by a numeric id. Its fields match CreateBasket's delivery fields by name,
 * but there the id is a String, so copying between the two needs a conversion.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class DeliveryAddress implements Serializable
{

    private String building;

    private String city;

    /**
     * Defaults to 0 when never set, so 0 cannot be told apart from an address that has no id.
     */
    private long id;

    private String phonenumber;

    private String specialinstructions;

    private String streetaddress;

    private String zipcode;

    public String getBuilding()
    {
        return building;
    }

    public String getCity()
    {
        return city;
    }

    public long getId()
    {
        return id;
    }

    public String getPhonenumber()
    {
        return phonenumber;
    }

    public String getSpecialinstructions()
    {
        return specialinstructions;
    }

    public String getStreetaddress()
    {
        return streetaddress;
    }

    public String getZipcode()
    {
        return zipcode;
    }

    public void setBuilding(String building)
    {
        this.building = building;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setPhonenumber(String phonenumber)
    {
        this.phonenumber = phonenumber;
    }

    public void setSpecialinstructions(String specialinstructions)
    {
        this.specialinstructions = specialinstructions;
    }

    public void setStreetaddress(String streetaddress)
    {
        this.streetaddress = streetaddress;
    }

    public void setZipcode(String zipcode)
    {
        this.zipcode = zipcode;
    }

}
