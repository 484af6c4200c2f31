package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialLoginTest extends AccountScreenTest {

    @Test
    public void aSignedInMemberIsAskedForCommunicationPreferences() throws Exception {
        String email = newMember();
        SocialLogin login = Robolectric.buildActivity(SocialLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        login.findViewById(R.id.signin_btn).performClick();
        Intent next = waitForNext(login);
        assertEquals(LocationSettings.class.getName(), String.valueOf(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName()));
    }
}
