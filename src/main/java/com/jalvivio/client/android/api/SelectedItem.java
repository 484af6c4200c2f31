/*
 * Plain bean for one chosen option, a numeric code plus value and label strings; SurveyAnswers
 * holds a list of them, and the setters store values without checks.
 */
package com.jalvivio.client.android.api;

public class SelectedItem {

    private long code;
    private String value;
    private String label;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
