/*
 * Plain holder pairing a code with a label; both are set by the constructor and can be replaced
 * through the setters.
 */
package com.jalvivio.client.android.app.activity;

public class PerksItem {
    private String label, code;

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public PerksItem(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
