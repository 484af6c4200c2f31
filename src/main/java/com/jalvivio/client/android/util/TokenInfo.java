/*
 * Holds the tokens and account details of one sign-in as plain fields with getters and setters. It
 * is Serializable, so the whole object can be written out and read back.
 */
package com.jalvivio.client.android.util;

import java.io.Serializable;

/**
 * OAuth tokens of one sign-in, as TokenInfoJSON reads them from a token reply. expiresIn is the
 * lifetime that JalvivioAPIImpl.storeTokens counts in minutes.
 */
public class TokenInfo implements Serializable {

    /**
     * A fixed serial number keeps objects written earlier readable after the class is recompiled,
     * as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 2385096118203498317L;

    private String accessToken;
    private String refreshToken;
    private String printedCardNumber;
    private String username;
    private String scope;
    /**
     * A Long rather than a long, so null can stand for a reply that had no lifetime.
     */
    private Long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getPrintedCardNumber() {
        return printedCardNumber;
    }

    public void setPrintedCardNumber(String printedCardNumber) {
        this.printedCardNumber = printedCardNumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
