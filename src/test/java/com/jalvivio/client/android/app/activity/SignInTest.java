/*
 * Robolectric tests for the SignIn screen. Each test builds the screen with setup, taps its Next
 * button and checks the intent it starts, the loading dialog or the toast it shows. A member made
 * by newMember supplies the saved card, and a nested subclass turns on partner-site single sign-on
 * through its resources.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInTest extends AccountScreenTest {

    @Test
    public void theSavedCardSignsInAndGoesHome() throws Exception {
        newMember();
        // This is the default card of the member just made, and the screen must show it in the
        // card field without any typing.
        String card = com.jalvivio.client.android.app.util.AppUtil.sPxAPI.getDefaultCardNumber(app);
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        assertEquals(card, ((EditText) signIn.findViewById(R.id.printedCardNumber)).getText().toString());
        signIn.findViewById(R.id.signin_do_next).performClick();
        Intent next = waitForNext(signIn);
        // Home is started by an action name built from the package, not by component, so the test
        // compares the action.
        assertEquals(app.getPackageName() + ".HomeActivity", next.getAction());
    }

    @Test
    public void theLoadingDialogClosesOnceTheOrderingSignInIsDone() throws Exception {
        newMember();
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        signIn.findViewById(R.id.signin_do_next).performClick();
        // Online ordering is on: the dashboard opens once the ordering token is fetched.
        assertEquals(app.getPackageName() + ".HomeActivity", waitForNext(signIn).getAction());
        // The most recent dialog must no longer be showing once the next screen has been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCardNotSavedHereIsRefused() throws Exception {
        // No newMember call here, so no card is saved in the app and the number typed below has
        // nothing to match.
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) signIn.findViewById(R.id.printedCardNumber)).setText("6000999999999999");
        signIn.findViewById(R.id.signin_do_next).performClick();
        assertEquals("Unable to get card", waitForToast());
    }

    @Test
    public void withPartnerSitesPreloadedTheSignInsPageKeepsItsOwnView() throws Exception {
        newMember();
        String partnerUrl = onePartnerSite();
        SignIn screen = Robolectric.buildActivity(WithPartnerSites.class).setup().get();
        screen.findViewById(R.id.signin_do_next).performClick();
        // The preload is checked only after the next screen has been started.
        waitForNext(screen);
        WebView partnerView = preloadedPartnerView(partnerUrl);
        // The partner's preloaded WebView must differ from the screen's own view, which must still
        // have loaded a page.
        assertNotSame(partnerView, screen.webView);
        assertNotNull(shadowOf(screen.webView).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the preload's loader is down again
    }

    /** SignIn with the partner sites' single sign-on switched on (is_third_party_sso_enabled). */
    public static class WithPartnerSites extends SignIn {
        /**
         * The field is filled on the first getResources call and reused after that.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            return settings != null ? settings : (settings = withSwitch(super.getResources(), R.bool.is_third_party_sso_enabled, true));
        }
    }
}
