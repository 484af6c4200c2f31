/*
 * Holds one account: its id, type, card type and suffix, description, expiration text, removable
 * flag and a nested Balance. It can be created empty and filled through setters, or built in one
 * step through the eight-argument constructor. The explicit serialVersionUID keeps serialized
 * instances readable across changes that Java treats as compatible.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class Accounts implements Serializable
{
    private static final long serialVersionUID = -6739525183267481295L;

    private long accountId;

    private String accountType;

    private String expiration;

    /**
     * Holds a reference to the Balance passed in, so the object is shared rather than copied.
     */
    private Balance balance;

    private String cardType;

    private String cardSuffix;

    private String description;

    private boolean removable;

    public Accounts() {}

    /**
     * accountId arrives as an int and is widened to the long field, so this constructor can only
     * set ids within int range, and larger ids need setAccountId. All arguments are stored as
     * given, including a null balance.
     */
    public Accounts(int accountId, String accountType, Balance balance, String cardSuffix,
                    String cardType, String description, String expiration, boolean removable)
    {
        super();
        this.accountId = accountId;
        this.accountType = accountType;
        this.balance = balance;
        this.cardSuffix = cardSuffix;
        this.cardType = cardType;
        this.description = description;
        this.expiration = expiration;
        this.removable = removable;
    }


    public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    public String getAccountType()
    {
        return accountType;
    }

    public void setAccountType(String accountType)
    {
        this.accountType = accountType;
    }

    public Balance getBalance()
    {
        return balance;
    }

    public void setBalance(Balance balance)
    {
        this.balance = balance;
    }

    public String getCardSuffix()
    {
        return cardSuffix;
    }

    public void setCardSuffix(String cardSuffix)
    {
        this.cardSuffix = cardSuffix;
    }

    public String getCardType()
    {
        return cardType;
    }

    public void setCardType(String cardType)
    {
        this.cardType = cardType;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getExpiration()
    {
        return expiration;
    }

    public void setExpiration(String expiration)
    {
        this.expiration = expiration;
    }

    public boolean isRemovable()
    {
        return removable;
    }

    public void setRemovable(boolean removable)
    {
        this.removable = removable;
    }


}
