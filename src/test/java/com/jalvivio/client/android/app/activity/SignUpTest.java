package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
        assertTrue(signUp.findViewById(R.id.firstName).isShown() && signUp.findViewById(R.id.password).isShown());
        ((EditText) signUp.findViewById(R.id.firstName)).setText(firstName);
        ((EditText) signUp.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText(MEMBER_PASSWORD);
        tap(signUp, R.id.nextTextView);
        assertTrue(signUp.findViewById(R.id.postalCode).isShown());
        ((EditText) signUp.findViewById(R.id.postalCode)).setText("10001");
        tap(signUp, R.id.nextTextView);
        tap(signUp, R.id.skip);
        tap(signUp, R.id.registerTextView);
        return signUp;
    }

    /** Taps a button the page shows with words on it; Next is under the page when it fits, at its end when it scrolls. */
    private static void tap(SignUpActivity signUp, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View button = signUp.findViewById(id);
        if (id == R.id.nextTextView && !button.isShown()) {
            button = signUp.findViewById(R.id.nextTextView_new);
        }
        assertWorded(button);
        button.performClick();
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
