package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Splash_ScreenTest extends AccountScreenTest {

    @Test
    public void aSavedCardSignsInAndGoesHome() throws Exception {
        newMember();
        Intent next = waitForNext(Robolectric.buildActivity(Splash_Screen.class).setup().get());
        assertEquals(app.getPackageName() + ".HomeActivity", next.getAction());
    }

    @Test
    public void withoutASavedCardTheSignInChoicesOpen() throws Exception {
        Intent next = waitForNext(Robolectric.buildActivity(Splash_Screen.class).setup().get());
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
    }
}
