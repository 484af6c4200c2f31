/*
 * Robolectric tests drive the sign-in screen for a member made fresh by each test: they type the
 * member's email and the shared password, click sign-in, and check what follows. The first test
 * checks the two screens a sign-in starts and the ordering token kept afterwards. The other two
 * sign in through signInWithPartnerSites on WithPartnerSites, whose resources switch partner-site
 * single sign-on on. One compares the screen's embedded web view with a preloaded partner view,
 * and the other checks that a refused grant loads no partner page.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialLoginTest extends AccountScreenTest {

    @Test
    public void aSignedInMemberIsAskedForCommunicationPreferencesAndGetsTheOrderingDashboard() throws Exception {
        String email = newMember();
        SocialLogin login = Robolectric.buildActivity(SocialLogin.class).setup().get();
        // the buttons keep their words (no brand image that carries them is shipped)
        assertWorded(login.findViewById(R.id.signin_btn));
        assertWorded(login.findViewById(R.id.create_account));
        assertWorded(login.findViewById(R.id.forgot_password));
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        login.findViewById(R.id.signin_btn).performClick();
        // With the OLO configuration on, the sign-in opens both: the communication preferences (once the
        // member's name is read) and the ordering dashboard (once the member's own ordering token is saved)
        List<String> screens = new ArrayList<>();
        // Two started screens are collected, and they are compared below as a set, so the order
        // they arrive in does not matter.
        for (int screen = 0; screen < 2; screen++) {
            Intent next = waitForNext(login);
            // An intent with no component, such as one started by action name, is recorded by its
            // action; any other is recorded by its class name, so both kinds can match the set
            // below.
            screens.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(LocationSettings.class.getName(), app.getPackageName() + ".HomeActivity")),
                new HashSet<>(screens));
        // The saved provider token must be "member-" followed by the card number the API now
        // holds; for a card number 123 that would be "member-123".
        assertEquals("member-" + AppUtil.sPxAPI.getCardNumber(), AppUtil.getProviderToken(app));
    }

    @Test
    public void withPartnerSitesPreloadedTheSignInsPageKeepsItsOwnView() throws Exception {
        String email = newMember();
        String partnerUrl = onePartnerSite();
        SocialLogin screen = signInWithPartnerSites(email);
        WebView partnerView = preloadedPartnerView(partnerUrl);
        // Distinct instances show that the sign-in page did not reuse the preloaded partner view,
        // and the next line shows it still loaded a page of its own.
        assertNotSame(partnerView, screen.embeddedWebView);
        assertNotNull(shadowOf(screen.embeddedWebView).getLastLoadedUrl());
    }

    @Test
    public void aRefusedPartnerGrantLoadsNoPartnerPage() throws Exception {
        String email = newMember();
        oneRefusedPartnerSite();
        signInWithPartnerSites(email);
        assertNoPartnerPageWithoutGrant();
    }

    /** Signs the member in with the partner sites switched on, up to the next screen. */
    private SocialLogin signInWithPartnerSites(String email) throws Exception {
        SocialLogin screen = Robolectric.buildActivity(WithPartnerSites.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        screen.findViewById(R.id.signin_btn).performClick();
        // Waiting for the next started screen lets the sign-in's work run far enough before the
        // caller's checks.
        waitForNext(screen);
        return screen;
    }

    /** SocialLogin with the partner sites' single sign-on switched on (is_third_party_sso_enabled). */
    public static class WithPartnerSites extends SocialLogin {
        private Resources settings;

        @Override
        public Resources getResources() {
            // The wrapped resources are built once, on the first call, from the platform's
            // resources with is_third_party_sso_enabled forced true; every later call returns that
            // same object.
            return settings != null ? settings : (settings = withSwitch(super.getResources(), R.bool.is_third_party_sso_enabled, true));
        }
    }
}
