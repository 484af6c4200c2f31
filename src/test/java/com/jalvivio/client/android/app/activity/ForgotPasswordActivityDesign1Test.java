package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.api.UserFields;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForgotPasswordActivityDesign1Test extends AccountScreenTest {

    @Test
    public void aResetIsSentToTheMembersEmail() throws Exception {
        // newMember is inherited from AccountScreenTest; its result serves both as the typed
        // username and as the address the toast must name.
        String email = newMember();
        ForgotPasswordActivityDesign1 forgot = Robolectric.buildActivity(ForgotPasswordActivityDesign1.class).setup().get();
        ((EditText) forgot.findViewById(R.id.usernameResetPasswordEditText)).setText(email);
        assertWorded(forgot.findViewById(R.id.submitForgotPasswordTextView));
        forgot.findViewById(R.id.submitForgotPasswordTextView).performClick();
        assertEquals(app.getString(R.string.toastmessageresetpassword) + " " + email, waitForToast());
    }

    @Test
    public void aCardNumberPassedOnFromAddCardIsNotSentInEmailAsUsernameMode() throws Exception {
        // AddCard's "forgot password" passes the card number it holds; the shipped email-as-username mode hides that box
        String email = newMember();
        // Both extras reach the screen at setup and nothing is typed, so the reset depends on the
        // username extra alone; the toast must still name the email, not the card number.
        ForgotPasswordActivityDesign1 forgot = Robolectric.buildActivity(ForgotPasswordActivityDesign1.class,
                new Intent(app, ForgotPasswordActivityDesign1.class).putExtra("username", email)
                        .putExtra("cardnumber", "6000999999999999")).setup().get();
        forgot.findViewById(R.id.submitForgotPasswordTextView).performClick();
        assertEquals(app.getString(R.string.toastmessageresetpassword) + " " + email, waitForToast());
    }

    @Test
    public void aMemberWithAPasswordHintAnswersItsQuestionFirst() throws Exception {
        UserFields fields = new UserFields();
        fields.setEmail(UUID.randomUUID() + "@example.com");
        fields.setPasswordHintQuestion("First pet?");
        fields.setPasswordHintAnswer("cat");
        Member.joinAsNew(fields);
        // Member.joinAsNew overwrote the username with a second random address, so username and
        // email differ here: the test types getUsername() but expects the toast to name
        // getEmail().
        ForgotPasswordActivityDesign1 forgot = Robolectric.buildActivity(ForgotPasswordActivityDesign1.class).setup().get();
        ((EditText) forgot.findViewById(R.id.usernameResetPasswordEditText)).setText(fields.getUsername());
        forgot.findViewById(R.id.submitForgotPasswordTextView).performClick();
        // The dialog only appears once the server has answered, so the wait polls until the latest
        // dialog exists and also holds the answer box, which rules out any other dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_password_hint_answer) != null);
        Dialog hint = ShadowDialog.getLatestDialog();
        // The question shown must be exactly the one stored at enrolment.
        assertEquals("First pet?", ((TextView) hint.findViewById(R.id.dialog_password_hint_question)).getText().toString());
        ((EditText) hint.findViewById(R.id.dialog_password_hint_answer)).setText("cat");
        assertWorded(hint.findViewById(R.id.submitForgotPasswordHintTextView));
        hint.findViewById(R.id.submitForgotPasswordHintTextView).performClick();
        assertEquals(app.getString(R.string.toastmessageresetpassword) + " " + fields.getEmail(), waitForToast());
    }
}
