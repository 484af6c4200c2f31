package com.jalvivio.client.android.api;

import java.io.Serializable;

/**
 * Pairs a user's profile fields with the primary card. Either one stays null until it is set.
 */
public class UserInformation implements Serializable{
    private static final long serialVersionUID = 3013108950304841150L;
    private UserFields fields;
    private CardInformation primaryCard;

    public UserFields getFields() {
        return fields;
    }

    public CardInformation getPrimaryCard() {
        return primaryCard;
    }

    public void setFields(UserFields fields) {
        this.fields = fields;
    }

    public void setPrimaryCard(CardInformation primaryCard) {
        this.primaryCard = primaryCard;
    }
}
