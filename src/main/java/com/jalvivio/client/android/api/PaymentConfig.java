/*
 * Carries the CardTypeEntry list that JalvivioAPI.getPaymentConfig returns for a location id; the
 * list is null until set.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class PaymentConfig implements Serializable {

    private static final long serialVersionUID = 3161781670787323483L;

    private List<CardTypeEntry> cardTypes;

    public List<CardTypeEntry> getCardTypes() {
        return cardTypes;
    }

    public void setCardTypes(List<CardTypeEntry> cardTypes) {
        this.cardTypes = cardTypes;
    }
}
