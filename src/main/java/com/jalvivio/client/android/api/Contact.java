/*
 * Holds a contact's first name, last name, email and phone as strings in a serializable bean.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class Contact implements Serializable{

    private static final long serialVersionUID = 3789483990499812147L;
    /**
     * Nothing is checked or trimmed, so an email or phone passes through exactly as given.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
