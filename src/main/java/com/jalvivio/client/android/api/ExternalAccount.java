/*
 * A Serializable bean of ten strings describing a linked account: an integration and its detail,
 * an account code and access token, an app identifier, three external values, and a username and
 * password. Every field is null until set, and nothing checks which combination is filled.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

/**
 * An account of another service linked to the loyalty account (a social login, a push registration id).
 */
public class ExternalAccount implements Serializable {

    /**
     * Fixed, so serialized copies still read after the class changes.
     */
    private static final long serialVersionUID = 7272658451428816628L;

    /**
     * None of these fields is transient, so default serialization writes the password and tokens
     * along with the rest.
     */
    private String integration;
    private String accountCode;
    private String accessToken;
    private String appIdentifier;
    private String integrationDetail;
    private String externalIdentifier;
    /**
     * externalIdentifier, externalAccountCode and externalAccessToken have the same names as the
     * three external fields of GuestAuthenticationFields.
     */
    private String externalAccountCode;
    private String externalAccessToken;
    private String username;
    private String password;

    /**
     * The only way to set integrationDetail; callers must use this exact spelling.
     */
    public void setintegrationDetail(String integrationDetail) {
        this.integrationDetail = integrationDetail;
    }

    public String getIntegration() {
        return integration;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String getIntegrationDetail() {
        return integrationDetail;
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
}
