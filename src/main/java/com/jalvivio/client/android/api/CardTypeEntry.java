/*
 * Pairs a card type code with its display label, both strings, in a serializable bean.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class CardTypeEntry implements Serializable{

    private static final long serialVersionUID = -7912290069360814944L;

    private String code;

    private String label;

    public String getCode() {
        return this.code;
    }

    public String getLabel() {
        return this.label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
