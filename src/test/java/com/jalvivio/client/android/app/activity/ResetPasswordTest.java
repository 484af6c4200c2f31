/*
 * Drives the ResetPassword screen with a plain Application and checks the toast after a submit. It
 * uses newMember, waitForToast, signInElsewhere and MEMBER_PASSWORD from AccountScreenTest. A
 * known email gets the reset message followed by the address, and the old password stops signing
 * in. An unknown email shows the server's text exactly as given.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.widget.EditText;

import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResetPasswordTest extends AccountScreenTest {

    @Test
    public void aResetIsSentToTheMembersEmail() throws Exception {
        String email = newMember();
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        ((EditText) reset.findViewById(R.id.username_title_reset_password_label_edittext)).setText(email);
        reset.findViewById(R.id.submit_reset_password_button).performClick();
        // The expected toast is the string resource, a single space and the email the member
        // joined with.
        assertEquals(app.getString(R.string.toastmessageresetpassword) + " " + email, waitForToast());
        // signInElsewhere must throw PxException for the test to pass. If it returns, the old
        // password still works and fail is reached.
        try {
            signInElsewhere(email, MEMBER_PASSWORD);
            fail("the old password still signs in");
        } catch (PxException expected) {
        }
    }

    @Test
    public void anUnknownEmailShowsTheServersMessage() throws Exception {
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        ((EditText) reset.findViewById(R.id.username_title_reset_password_label_edittext)).setText("nobody@example.com");
        reset.findViewById(R.id.submit_reset_password_button).performClick();
        // The leading space is part of the expected text, so the toast must match it character for
        // character.
        assertEquals(" No account matches", waitForToast());
    }
}
