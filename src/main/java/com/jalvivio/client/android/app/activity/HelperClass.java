/*
 * Plain holder pairing an EditText, a TextView and a String value through getters and setters,
 * with no logic beyond storing the references it is given.
 */
package com.jalvivio.client.android.app.activity;

import android.widget.EditText;
import android.widget.TextView;

public class HelperClass
{

    private EditText customtext;
    private TextView alerttext;
    /**
     * Set on its own through setCustomValue and not derived from the text in customtext.
     */
    private String customValue;

    public TextView getAlerttext() {
        return alerttext;
    }

    public String getCustomValue() {
        return customValue;
    }

    public EditText getCustomtext() {
        return customtext;
    }

    public void setAlerttext(TextView alerttext) {
        this.alerttext = alerttext;
    }

    public void setCustomValue(String customValue) {
        this.customValue = customValue;
    }

    public void setCustomtext(EditText customtext) {
        this.customtext = customtext;
    }
}
