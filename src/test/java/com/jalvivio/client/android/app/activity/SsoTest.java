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
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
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
    public void theDrawersPartnerRowOpensThePartnerSiteSignedIn() throws Exception {
        String email = newMember();
        // Sign-ins of earlier tests leave the partner page preloaded in the process-wide registry
        MultiThirdPartApiDataHandler registry = MultiThirdPartApiDataHandler.GetInstance();
        registry.removeMultiThirdPartyKeyByURLWebview(registry.findMultiThirdPartySSOModelByPosition(0).getLoggedUrl());
        registry.getMultiThirdPartyKeyMultiThirdPartyValuesHashMap().clear();
        MyAccountActivityDesign1 screen = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup().get();
        DrawerActivityTest.clickRow(screen, "Partner");
        Intent next = waitForNext(screen);
        assertEquals(OloSSO.class.getName(), next.getComponent().getClassName());
        OloSSO partner = Robolectric.buildActivity(OloSSO.class, next).setup().get();
        assertSignedInPage(partner.findViewById(R.id.oloWebView), email);
    }

    @Test
    public void aSignedOutVisitorGetsThePartnersGuestPage() throws Exception {
        MultiThirdPartySSOModel partner = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(0);
        OloSSO screen = Robolectric.buildActivity(OloSSO.class, new Intent(app, OloSSO.class)
                .putExtra("MultiThiredParySsoApiPositionArg", 0).putExtra("title", "Partner")).setup().get();
        assertEquals(partner.getNonLoggedUrl(), shadowOf((WebView) screen.findViewById(R.id.oloWebView)).getLastLoadedUrl());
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
