package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityPageActivityTest extends AccountScreenTest {

    @Test
    public void theNewPasswordSignsIn() throws Exception {
        String email = newMember();
        SecurityPageActivity security = Robolectric.buildActivity(SecurityPageActivity.class).setup().get();
        ((EditText) security.findViewById(R.id.newPassword)).setText("changed22");
        ((EditText) security.findViewById(R.id.conformPassword)).setText("changed22");
        security.findViewById(R.id.saveTextView).performClick();
        assertEquals(app.getString(R.string.change_password_success_label), waitForToast());
        signInElsewhere(email, "changed22");
    }

    @Test
    public void theFingerprintTabStaysHiddenWithTheShippedSettings() throws Exception {
        newMember();
        SecurityPageActivity security = Robolectric.buildActivity(SecurityPageActivity.class).setup().get();
        assertFalse(security.findViewById(R.id.fingerPrintTabLayout).isShown());
        assertFalse(SecurityPageActivity.fingerprintCheckbox.isShown());
        assertTrue(security.findViewById(R.id.newPassword).isShown());
    }

    @Test
    public void mismatchedPasswordsAreNotSent() throws Exception {
        newMember();
        SecurityPageActivity security = Robolectric.buildActivity(SecurityPageActivity.class).setup().get();
        ((EditText) security.findViewById(R.id.newPassword)).setText("changed22");
        ((EditText) security.findViewById(R.id.conformPassword)).setText("changed23");
        security.findViewById(R.id.saveTextView).performClick();
        assertEquals(app.getString(R.string.change_passwordMismatch),
                ((android.widget.TextView) security.findViewById(R.id.tv_conformPassword)).getText().toString());
    }
}
