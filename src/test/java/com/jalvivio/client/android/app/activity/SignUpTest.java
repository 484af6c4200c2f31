package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** The classic multi-page sign-up, started as the sign-in / enrol screen starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpTest extends AccountScreenTest {

    /** Fills the pages (names and credentials, postal code, no plastic card) and taps Register. */
    private SignUpActivity signUp(String firstName, String email) throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, new Intent(app, SignUpActivity.class)).setup().get();
        waitFor(() -> ((ListView) signUp.findViewById(R.id.perks)).getCount() > 0); // the enrolment config
        ((EditText) signUp.findViewById(R.id.firstName)).setText(firstName);
        ((EditText) signUp.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText(MEMBER_PASSWORD);
        signUp.findViewById(R.id.nextTextView_new).performClick();
        ((EditText) signUp.findViewById(R.id.postalCode)).setText("10001");
        signUp.findViewById(R.id.nextTextView_new).performClick();
        signUp.findViewById(R.id.skip).performClick();
        signUp.findViewById(R.id.registerTextView).performClick();
        return signUp;
    }

    @Test
    public void aNewMemberSignsUpThroughThePagesAndIsWelcomed() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        assertEquals(Welcome.class.getName(), waitForNext(signUp("Robin", email)).getComponent().getClassName());
        signInElsewhere(email, MEMBER_PASSWORD);
    }

    @Test
    public void anEmailAlreadyInUseIsRefusedWithTheServerReason() throws Exception {
        signUp("Robin", MEMBER);
        assertEquals("This " + app.getString(R.string.email_label) + " is currently in use.", waitForToast());
    }

    @Test
    public void aMissingRequiredFieldIsNamedAndNoAccountIsMade() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        signUp("", email);
        assertEquals(app.getString(R.string.required_fields_text) + "\n" + app.getString(R.string.firstName_label), waitForToast());
        assertThrows(Exception.class, () -> signInElsewhere(email, MEMBER_PASSWORD));
    }
}
