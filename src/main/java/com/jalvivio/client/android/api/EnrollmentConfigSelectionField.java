/*
 * An enrollment field with an array of option values.
 */
package com.jalvivio.client.android.api;

public class EnrollmentConfigSelectionField extends EnrollmentConfigField {

    private static final long serialVersionUID = 8474458355298756763L;

    private EnrollmentConfigSelectionFieldValues[] values;

    /**
     * Copies the four base values; values starts null and must be set separately.
     */
    public EnrollmentConfigSelectionField(EnrollmentConfigField field) {
        super(field);
    }

    public EnrollmentConfigSelectionFieldValues[] getValues() {
        return values;
    }

    public void setValues(EnrollmentConfigSelectionFieldValues[] values) {
        this.values = values;
    }
}
