/*
 * Reply type of JalvivioAPI.resetPassword; its single field is an email string, null until set.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class ResetPasswordReply implements Serializable {

    private static final long serialVersionUID = 4770455702378998829L;

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
