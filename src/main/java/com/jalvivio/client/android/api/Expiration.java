/*
 * An amount paired with the date it expires.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

public class Expiration implements Serializable {

    private static final long serialVersionUID = 8502203711559280120L;

    /**
     * BigDecimal keeps the amount exact, free of binary rounding.
     */
    private BigDecimal amount;
    /**
     * java.sql.Date holds a date; it is Serializable, so default serialization writes it.
     */
    private Date expirationDate;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
