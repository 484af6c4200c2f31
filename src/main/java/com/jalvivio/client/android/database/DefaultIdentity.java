package com.jalvivio.client.android.database;

/**
 * The card marked as default in PxDatabase's identity table.
 */
public class DefaultIdentity {

    public String username;
    public String cardNum;
}
