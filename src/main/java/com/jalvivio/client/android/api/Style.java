/*
 * Serializable bean pairing a style code with its display label; both are plain strings, stored
 * and returned as given.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class Style implements Serializable {

    private static final long serialVersionUID = 2936842610867764840L;

    private String code;
    private String label;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
