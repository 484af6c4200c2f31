/*
 * Seven strings for signing in, each null until its setter runs. Nothing here checks that one
 * complete credential set is filled, so any mix may be sent.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

/**
 * Credentials of a fieldset sign-in: username and password, card and registration code, or an external account.
 */
public class GuestAuthenticationFields implements Serializable {

    /**
     * Fixed, so serialized copies still read after the class changes.
     */
    private static final long serialVersionUID = 142669331728036016L;

    private String username;
    /**
     * No field is transient, so default serialization writes the password and the external access
     * token along with the rest.
     */
    private String password;
    private String printedCardNumber;
    private String registrationCode;
    /**
     * These three names match ExternalAccount's external fields, so an ExternalAccount's values
     * can be copied across one by one.
     */
    private String externalIdentifier;
    private String externalAccountCode;
    private String externalAccessToken;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrintedCardNumber() {
        return printedCardNumber;
    }

    public void setPrintedCardNumber(String printedCardNumber) {
        this.printedCardNumber = printedCardNumber;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public String getExternalIdentifier() {
        return externalIdentifier;
    }

    public void setExternalIdentifier(String externalIdentifier) {
        this.externalIdentifier = externalIdentifier;
    }

    public String getExternalAccountCode() {
        return externalAccountCode;
    }

    public void setExternalAccountCode(String externalAccountCode) {
        this.externalAccountCode = externalAccountCode;
    }

    public String getExternalAccessToken() {
        return externalAccessToken;
    }

    public void setExternalAccessToken(String externalAccessToken) {
        this.externalAccessToken = externalAccessToken;
    }
}
