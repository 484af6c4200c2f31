/*
 * Holds the array of enrollment fields. Entries may be subclass instances (entry, selection or
 * multi-selection), and the array is null until set.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class EnrollmentConfig implements Serializable {

    private static final long serialVersionUID = 8603135490729020318L;

    private EnrollmentConfigField[] config;

    public EnrollmentConfigField[] getConfig() {
        return config;
    }

    public void setConfig(EnrollmentConfigField[] config) {
        this.config = config;
    }
}
