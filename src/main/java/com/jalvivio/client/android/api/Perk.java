/*
 * Pairs a numeric code with a label; code is a primitive long, so an unset Perk reports 0 rather
 * than null.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class Perk implements Serializable {

    private static final long serialVersionUID = 607607027447595989L;

    private long code;
    private String label;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
