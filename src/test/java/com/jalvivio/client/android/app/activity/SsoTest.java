package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The SSO web screens, under the app's own Application, which loads the configured third-party SSO entries. */
@RunWith(RobolectricTestRunner.class)
public class SsoTest extends AccountScreenTest {

    @Test
    public void multiSsoOpensTheFirstSiteSignedIn() throws Exception {
        String email = newMember();
        // The sign-in chain's SSO sign-in (is_sso_configured), which keeps the card's SSO refresh token
        GuestAuthenticationFields fields = new GuestAuthenticationFields();
        fields.setUsername(email);
        fields.setPassword(MEMBER_PASSWORD);
        AppUtil.sPxAPI.signInSSO(app, null, fields, app.getString(R.string.sso_client_id),
                app.getString(R.string.sso_client_secret), "account_read user_read");
        MyAccountActivityDesign1 screen = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup().get();
        DrawerActivityTest.clickRow(screen, "Partner sites");
        Intent next = waitForNext(screen);
        assertEquals(MultiSSO.class.getName(), next.getComponent().getClassName());
        MultiSSO multiSso = Robolectric.buildActivity(MultiSSO.class, next).setup().get();
        multiSso.findViewById(R.id.button_layout).performClick();
        Intent browserIntent = waitForNext(multiSso);
        assertEquals("1", browserIntent.getStringExtra("multi_sso"));
        MultiSSOBrowser browser = Robolectric.buildActivity(MultiSSOBrowser.class, browserIntent).setup().get();
        assertSignedInPage(browser.findViewById(R.id.webView), email);
    }

    @Test
    public void theDrawersOnlineOrderingRowOpensTheOloPageSignedIn() throws Exception {
        newMember();
        MyAccountActivityDesign1 screen = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup().get();
        DrawerActivityTest.clickRow(screen, "Online ordering");
        Intent next = waitForNext(screen);
        assertEquals(OloSSO.class.getName(), next.getComponent().getClassName());
        WebView webView = Robolectric.buildActivity(OloSSO.class, next).setup().get().findViewById(R.id.oloWebView);
        // The grant is traded for the member's own ordering token, which is saved and sent to the OLO page
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String token = "member-" + AppUtil.sPxAPI.getCardNumber();
        assertEquals(app.getString(R.string.olo_loggedin_url), shadowOf(webView).getLastLoadedUrl());
        assertEquals(token, shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Olo-ExternalToken"));
        assertEquals(token, AppUtil.getProviderToken(app));
    }

    @Test
    public void aSignedOutVisitorsOrderOnlineButtonOpensTheOloGuestPage() throws Exception {
        LocationsList list = Robolectric.buildActivity(LocationsList.class, new Intent(app, LocationsList.class)).setup().get();
        list.findViewById(R.id.olossobtn).performClick();
        Intent next = waitForNext(list);
        OloSSO screen = Robolectric.buildActivity(OloSSO.class, next).setup().get();
        assertEquals(app.getString(R.string.olo_non_loggedin_url), shadowOf((WebView) screen.findViewById(R.id.oloWebView)).getLastLoadedUrl());
        // its own bottom bar shows the button pressed
        assertTrue(screen.findViewById(R.id.olossobtn).isShown() && screen.findViewById(R.id.olossobtn).isPressed());
    }

    /**
     * Waits for the page the screen loads and asks the stand-in whom that page signs in. The
     * multi-site screen loads it on create and again on resume while no card number is kept; the
     * second load's token replaces the first, so the screen's queued loads are let finish first.
     */
    private static void assertSignedInPage(WebView webView, String email) throws Exception {
        FutureTask<Void> afterQueuedLoads = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterQueuedLoads);
        afterQueuedLoads.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        try (InputStream page = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            String text = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("Signed in: " + email));
        }
    }
}
