/*
 * A selection field with minSelect and maxSelect bounds.
 */
package com.jalvivio.client.android.api;

public class EnrollmentConfigMultiSelectionField extends EnrollmentConfigSelectionField {

    private static final long serialVersionUID = 4719169329995036982L;

    private Long minSelect;
    private Long maxSelect;

    public EnrollmentConfigMultiSelectionField(EnrollmentConfigSelectionField field) {
        super(field);
        // The super constructor copies only the four base values, so the options array is carried
        // over here; the array is shared, not copied.
        setValues(field.getValues());
    }

    public void setMinSelect(Long minSelect) {
        this.minSelect = minSelect;
    }

    public void setMaxSelect(Long maxSelect) {
        this.maxSelect = maxSelect;
    }
}
