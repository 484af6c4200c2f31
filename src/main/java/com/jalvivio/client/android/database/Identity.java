package com.jalvivio.client.android.database;

import java.util.Date;

/**
 * One saved sign-in: a row of PxDatabase's identity table, one per card.
 */
public class Identity {

    public String username;
    public String cardNum;
    public boolean isRegistered;
    public String accessToken;
    public String refreshToken;
    public Date expirationTime;
}
