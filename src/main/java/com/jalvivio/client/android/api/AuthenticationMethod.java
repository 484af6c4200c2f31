/*
 * Describes one way of signing in: a type string, the names of fields that must or may be
 * supplied, and whether a confirmation step follows.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class AuthenticationMethod implements Serializable {

    private static final long serialVersionUID = 1692448051887601527L;

    /**
     * A primitive, so a method whose flag was never set reads false.
     */
    private boolean confirmationRequired;
    /**
     * Both lists hold field names as plain strings and are kept by reference; nothing here checks
     * that a name appears in only one of them.
     */
    private List<String> optionalFields;
    private List<String> requiredFields;
    private String type;

    public List<String> getOptionalFields() {
        return this.optionalFields;
    }

    public List<String> getRequiredFields() {
        return this.requiredFields;
    }

    public String getType() {
        return this.type;
    }

    public boolean isConfirmationRequired() {
        return this.confirmationRequired;
    }

    public void setConfirmationRequired(boolean confirmationRequired) {
        this.confirmationRequired = confirmationRequired;
    }

    public void setOptionalFields(List<String> optionalFields) {
        this.optionalFields = optionalFields;
    }

    public void setRequiredFields(List<String> requiredFields) {
        this.requiredFields = requiredFields;
    }

    public void setType(String type) {
        this.type = type;
    }

}
