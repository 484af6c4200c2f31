/*
 * One option of a selection field: three strings, code, label and key, each null until its setter
 * runs and each written by default serialization.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class EnrollmentConfigSelectionFieldValues implements Serializable {

    private static final long serialVersionUID = 956018471416423157L;

    private String code;
    private String label;
    private String key;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
