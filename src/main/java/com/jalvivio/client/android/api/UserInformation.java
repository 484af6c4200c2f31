/*
 * A serializable holder for a user: first, middle and last name, a UserFields profile and a
 * primary CardInformation, all reached through plain accessors. These name fields are separate
 * from the first and last name inside fields, and nothing here keeps the two in step.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class UserInformation implements Serializable{
    private static final long serialVersionUID = 3013108950304841150L;
    /**
     * Serializing this object also serializes the nested objects, so a non-null primaryCard needs
     * a Serializable class; otherwise NotSerializableException is thrown.
     */
    private UserFields fields;
    private String firstname;
    private String middlename;
    private String lastname;
    private CardInformation primaryCard;

    public UserFields getFields() {
        return fields;
    }

    public CardInformation getPrimaryCard() {
        return primaryCard;
    }

    public void setFields(UserFields fields) {
        this.fields = fields;
    }

    public void setPrimaryCard(CardInformation primaryCard) {
        this.primaryCard = primaryCard;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getMiddlename() {
        return middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }
}
