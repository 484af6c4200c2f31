/*
 * Serializable account record with an id, an email, a full name, separate first and last names,
 * and a list of ODAddress entries. Nothing ties name to firstName and lastName; each one is set on
 * its own.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

public class ODAccounts implements Serializable
{

    String name;
    /**
     * The address list reference is kept as passed, so later edits to that list show through
     * getAddressList.
     */
    List<ODAddress> addressList;
    String lastName;
    String id;
    String firstName;
    String email;

    public List<ODAddress> getAddressList()
    {
        return addressList;
    }

    public String getEmail()
    {
        return email;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getId()
    {
        return id;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getName()
    {
        return name;
    }

    public void setAddressList(List<ODAddress> addressList)
    {
        this.addressList = addressList;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
