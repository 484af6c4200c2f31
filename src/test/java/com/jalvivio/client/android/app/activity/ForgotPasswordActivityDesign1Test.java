package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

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
public class ForgotPasswordActivityDesign1Test extends AccountScreenTest {

    @Test
    public void aResetIsSentToTheMembersEmail() throws Exception {
        String email = newMember();
        ForgotPasswordActivityDesign1 forgot = Robolectric.buildActivity(ForgotPasswordActivityDesign1.class).setup().get();
        ((EditText) forgot.findViewById(R.id.usernameResetPasswordEditText)).setText(email);
        assertWorded(forgot.findViewById(R.id.submitForgotPasswordTextView));
        forgot.findViewById(R.id.submitForgotPasswordTextView).performClick();
        assertEquals(app.getString(R.string.toastmessageresetpassword) + " " + email, waitForToast());
    }
}
