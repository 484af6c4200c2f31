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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest extends AccountScreenTest {

    /**
     * Both buttons are checked with assertWorded before any input, so a screen built without them
     * fails here rather than at the click.
     */
    private LoginActivity signIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertWorded(login.findViewById(R.id.txtLogin));
        assertWorded(login.findViewById(R.id.txt_forgot_password));
        ((EditText) login.findViewById(R.id.username)).setText(MEMBER);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.txtLogin).performClick();
        return login;
    }

    @Test
    public void theMemberSignsInAndLandsOnHome() throws Exception {
        Intent next = waitForNext(signIn(MEMBER_PASSWORD));
        // The landing is recognised by its Intent action, the package name followed by
        // ".HomeActivity", not by a component class.
        assertEquals(app.getPackageName() + ".HomeActivity", next.getAction());
    }

    @Test
    public void anAppVersionWithoutADotStillSignsIn() throws Exception {
        // The installed package's versionName is set to "7", with no dot, before the screen is
        // built, so sign-in runs with that version string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "7";
        Intent next = waitForNext(signIn(MEMBER_PASSWORD));
        assertEquals(app.getPackageName() + ".HomeActivity", next.getAction());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        signIn("wrong");
        // The wrong password must produce the invalid_user_input toast rather than a move to
        // another screen.
        assertEquals(app.getString(R.string.invalid_user_input), waitForToast());
    }

    @Test
    public void withPartnerSitesPreloadedTheSignInsPageKeepsItsOwnView() throws Exception {
        String partnerUrl = onePartnerSite();
        LoginActivity screen = signInWithPartnerSites();
        WebView partnerView = preloadedPartnerView(partnerUrl);
        // The preloaded partner view and the sign-in screen's own WebView must be separate
        // objects, and the screen's view must still have loaded a page of its own.
        assertNotSame(partnerView, screen.webView);
        assertNotNull(shadowOf(screen.webView).getLastLoadedUrl());
    }

    @Test
    public void aRefusedPartnerGrantLoadsNoPartnerPage() throws Exception {
        oneRefusedPartnerSite();
        signInWithPartnerSites();
        assertNoPartnerPageWithoutGrant();
    }

    /** Signs the member in with the partner sites switched on, up to the next screen. */
    private LoginActivity signInWithPartnerSites() throws Exception {
        // WithPartnerSites is built instead of LoginActivity so the switch reads true from the
        // first resource lookup.
        LoginActivity screen = Robolectric.buildActivity(WithPartnerSites.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText(MEMBER);
        ((EditText) screen.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        screen.findViewById(R.id.txtLogin).performClick();
        // The screen is returned only after it has started the next screen, so partner-site
        // loading has had its chance to run.
        waitForNext(screen);
        return screen;
    }

    /** LoginActivity with the partner sites' single sign-on switched on (is_third_party_sso_enabled). */
    public static class WithPartnerSites extends LoginActivity {
        /**
         * Caches the wrapped resources so every call after the first returns the same object.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            // The wrapping happens on first use, because super.getResources() has to be available
            // before it can be wrapped.
            return settings != null ? settings : (settings = withSwitch(super.getResources(), R.bool.is_third_party_sso_enabled, true));
        }
    }
}
