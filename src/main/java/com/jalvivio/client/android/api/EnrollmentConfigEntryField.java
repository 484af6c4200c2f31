/*
 * An enrollment field that also carries a pattern and length bounds. It is built from a plain
 * field by copying that field's four base values.
 */
package com.jalvivio.client.android.api;

public class EnrollmentConfigEntryField extends EnrollmentConfigField {

    private static final long serialVersionUID = 8338860979835677212L;

    private String pattern;
    /**
     * The bounds are boxed Longs, so a bound left null means none was given, which is not the same
     * as zero.
     */
    private Long minLength;
    private Long maxLength;

    public EnrollmentConfigEntryField(EnrollmentConfigField field) {
        super(field);
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public Long getMinLength() {
        return minLength;
    }

    public void setMinLength(Long minLength) {
        this.minLength = minLength;
    }

    public Long getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Long maxLength) {
        this.maxLength = maxLength;
    }
}
