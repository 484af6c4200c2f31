package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.UserFields;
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
    public void theSavedCardSignsInAndHomeKeepsTheMemberMobileNumber() throws Exception {
        newMember();
        UserFields user = new UserFields();
        user.setMobilePhone("(555) 555-0142");
        AppUtil.sPxAPI.editAccount(app, user, new AccountFields(), null);
        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(app); // the app starts again: a saved card, no token
        Main main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().get();
        Intent next = waitForNext(main);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(Home.class, next).setup();
        waitFor(() -> AppUtil.getStringToPrefs(app, Home.MOBILE_NUM) != null);
        assertEquals("(555) 555-0142", AppUtil.getStringToPrefs(app, Home.MOBILE_NUM));
    }

    @Test
    public void withoutASavedCardTheSignInButtonOpensAddCard() throws Exception {
        Main main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().get();
        main.findViewById(R.id.main_do_signin).performClick();
        Intent next = waitForNext(main);
        assertEquals(AddCard.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("sign_in", false));
    }
}
