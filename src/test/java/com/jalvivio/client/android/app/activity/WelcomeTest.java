/*
 * Checks the welcome screen for a newly created member: it shows the card number held by
 * AppUtil.sPxAPI and a worded description, and its next button starts an intent whose action is
 * the package name plus ".HomeActivity". newMember, assertWorded, waitForNext and app come from
 * AccountScreenTest.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Config annotation runs this test with a plain Application instead of the app's own
 * application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelcomeTest extends AccountScreenTest {

    @Test
    public void theNewCardIsShownThenHomeOpens() throws Exception {
        newMember();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals(AppUtil.sPxAPI.getCardNumber(),
                ((TextView) welcome.findViewById(R.id.printedCardNumber)).getText().toString());
        assertWorded(welcome.findViewById(R.id.tvcardnumberdescription));
        welcome.findViewById(R.id.welcome_button_next).performClick();
        // Home is opened by action string rather than by component, so the action is compared.
        assertEquals(app.getPackageName() + ".HomeActivity", waitForNext(welcome).getAction());
    }
}
