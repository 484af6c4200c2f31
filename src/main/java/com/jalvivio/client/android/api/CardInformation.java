/*
 * Holds one card's masked and printed numbers as strings; AccountInformation uses it for its
 * primary and additional cards.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class CardInformation implements Serializable{

    private static final long serialVersionUID = -4110541078788153291L;

    /**
     * Both numbers are stored exactly as given; no masking or formatting is done here.
     */
    private String maskedCardNumber;
    private String printedCardNumber;

    public String getMaskedCardNumber() {
        return this.maskedCardNumber;
    }

    public String getPrintedCardNumber() {
        return this.printedCardNumber;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    public void setPrintedCardNumber(String printedCardNumber) {
        this.printedCardNumber = printedCardNumber;
    }

}
