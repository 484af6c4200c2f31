/*
 * Describes one credit card used as tender: holder, card type, expiration and iin strings, plus a
 * TenderItemDetailParams bean with the tender's detail.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class CreditCardTenderItem implements Serializable {

    private static final long serialVersionUID = -7489923268003734050L;

    private String cardHolder;
    private String cardType;
    private String expiration;
    private String iin;
    /**
     * Held by reference and null until set; it is written through setTenderItem.
     */
    private TenderItemDetailParams tenderItemDetail;

    public String getCardHolder() {
        return this.cardHolder;
    }

    public String getCardType() {
        return this.cardType;
    }

    public String getExpiration() {
        return this.expiration;
    }

    public String getIin() {
        return this.iin;
    }

    public TenderItemDetailParams getTenderItemDetail() {
        return this.tenderItemDetail;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setIin(String iin) {
        this.iin = iin;
    }

    /**
     * Writes the tenderItemDetail field that getTenderItemDetail returns.
     */
    public void setTenderItem(TenderItemDetailParams tenderItemDetail) {
        this.tenderItemDetail = tenderItemDetail;
    }

}
