package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInSignUpActivityDesign1Test extends AccountScreenTest {

    @Test
    public void theEmailTileOpensTheEmailSignIn() throws Exception {
        SignInSignUpActivityDesign1 landing = Robolectric.buildActivity(SignInSignUpActivityDesign1.class).setup().get();
        assertTrue(landing.findViewById(R.id.emailImageView).isShown()); // the tile holds its image
        landing.findViewById(R.id.emailFrameLayout).performClick();
        assertEquals(LoginActivity.class.getName(), waitForNext(landing).getComponent().getClassName());
    }
}
