package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.webkit.WebView;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Splash_ScreenTest extends AccountScreenTest {

    @Test
    public void aSavedCardSignsInAndGoesHome() throws Exception {
        String email = newMember(); // no single sign-on kept yet for the card
        Intent next = waitForNext(Robolectric.buildActivity(Splash_Screen.class).setup().get());
        // Compared by action, because this start names the home activity as an action and not as a
        // component.
        assertEquals(app.getPackageName() + ".HomeActivity", next.getAction());
        // The start signs the member on by username and card number, so a message's link opens signed in
        Member.finishBackgroundTasks();
        Intent link = new Intent(app, MessagesEmbeddedBrowserWeb.class)
                .putExtra("url", StandInServer.BASE + "/loyalty/web/offer?token=$OAUTH&pcn=$PCN")
                .putExtra("title", app.getString(R.string.message_link_browser_title));
        WebView webView = Robolectric.buildActivity(MessagesEmbeddedBrowserWeb.class, link).setup().get().findViewById(R.id.webView);
        Member.await(() -> shadowOf(webView).getLastLoadedUrl() != null && shadowOf(webView).getLastLoadedUrl().contains("pcn="));
        try (InputStream page = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            String text = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            // Passing the page text as the message shows the whole page if the check fails.
            assertTrue(text, text.contains("Signed in: " + email));
        }
    }

    @Test
    public void withoutASavedCardTheSignInChoicesOpen() throws Exception {
        // No member is created here, so the splash has no card to sign in with and must start
        // HomeScreen by component.
        Intent next = waitForNext(Robolectric.buildActivity(Splash_Screen.class).setup().get());
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashDelayOpensNoScreenAfterIt() throws Exception {
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        splash.onBackPressed();
        // the three-second delay passes, and anything it would have started ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Member.finishBackgroundTasks();
        // Every started intent is drained, and each must be the permission request; a run that
        // started nothing at all also passes.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertEquals(PERMISSION_REQUEST, next.getAction());
        }
    }

    @Test
    public void withPartnerSitesPreloadedTheOrderingPageStillLoadsInItsOwnView() throws Exception {
        newMember();
        String partnerUrl = onePartnerSite();
        Splash_Screen splash = Robolectric.buildActivity(WithPartnerSites.class).setup().get();
        waitForNext(splash);
        WebView partnerView = preloadedPartnerView(partnerUrl);
        // The preloaded partner view must have loaded a third-party-sso address; the URL is passed
        // as the message so a failure shows it.
        assertTrue(shadowOf(partnerView).getLastLoadedUrl(), shadowOf(partnerView).getLastLoadedUrl().contains("/third-party-sso/"));
        // The splash's own web view must hold the OLO signed-in address, separate from the partner
        // page.
        assertEquals(app.getString(R.string.olo_loggedin_url), shadowOf(splash.webView).getLastLoadedUrl());
    }

    @Test
    public void aRefusedPartnerGrantLoadsNoPartnerPage() throws Exception {
        newMember();
        oneRefusedPartnerSite();
        waitForNext(Robolectric.buildActivity(WithPartnerSites.class).setup().get());
        assertNoPartnerPageWithoutGrant();
    }

    /** The start with the partner sites' single sign-on switched on (is_third_party_sso_enabled). */
    public static class WithPartnerSites extends Splash_Screen {
        private Resources settings;

        @Override
        public Resources getResources() {
            // Built once on the first call with is_third_party_sso_enabled forced true; later
            // calls return the same wrapped resources.
            return settings != null ? settings : (settings = withSwitch(super.getResources(), R.bool.is_third_party_sso_enabled, true));
        }
    }
}
