/*
 * Starts the app's entry screen, Main, with and without a card saved from an earlier sign-in, and
 * checks the screen it leads to. The first test enrols a member, rebuilds the API as a fresh start
 * would, and expects Main to sign in alone and open Balance. The second test, with no member
 * created first, taps sign-in and expects AddCard started in sign-in mode.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainAndHomeTest extends AccountScreenTest {

    @Test
    public void theSavedCardSignsInAndLandsOnTheBalance() throws Exception {
        // Enrolling here signs the member in, which leaves a card saved for the fresh API below to
        // find.
        newMember();
        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(app); // the app starts again: a saved card, no token
        Main main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().get();
        Intent next = waitForNext(main);
        // boudin is off: the landing is Balance, whose home button opens Home
        assertEquals(Balance.class.getName(), next.getComponent().getClassName());
        // Being signed in after the restart shows Main used the saved card rather than asking for
        // credentials.
        assertTrue(AppUtil.sPxAPI.isSignedIn());
    }

    @Test
    public void withoutASavedCardTheSignInButtonOpensAddCard() throws Exception {
        Main main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().get();
        assertWorded(main.findViewById(R.id.join_button));
        assertWorded(main.findViewById(R.id.main_do_signin));
        main.findViewById(R.id.main_do_signin).performClick();
        Intent next = waitForNext(main);
        assertEquals(AddCard.class.getName(), next.getComponent().getClassName());
        // The sign_in extra must be true so AddCard opens for signing in rather than for joining.
        assertTrue(next.getBooleanExtra("sign_in", false));
    }
}
