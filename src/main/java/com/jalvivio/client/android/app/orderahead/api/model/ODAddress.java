/*
 * Serializable address record made up entirely of Strings: an id, a main address line, a second
 * line, a zip, a company and special instructions. The field names carry no @SerializedName, so
 * Gson's default mapping would match JSON keys spelled exactly like them, including address_line_2
 * and special_instructions.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class ODAddress implements Serializable
{

    String id;
    String address_line_2;
    String address;
    /**
     * zip is a String, which keeps leading zeros that a numeric type would drop.
     */
    String zip;
    String company;
    String special_instructions;

    public String getAddress()
    {
        return address;
    }

    public String getAddress_line_2()
    {
        return address_line_2;
    }

    public String getCompany()
    {
        return company;
    }

    public String getId()
    {
        return id;
    }

    public String getSpecial_instructions()
    {
        return special_instructions;
    }

    public String getZip()
    {
        return zip;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setAddress_line_2(String address_line_2)
    {
        this.address_line_2 = address_line_2;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setSpecial_instructions(String special_instructions)
    {
        this.special_instructions = special_instructions;
    }

    public void setZip(String zip)
    {
        this.zip = zip;
    }
}
