/*
 * Checks that a message link opened in the embedded browser screen arrives signed in through SSO.
 * The member signs in, then takes an SSO grant with the app's client id and secret. The screen is
 * then opened on a URL holding $OAUTH and $PCN. The test waits for the loaded URL to carry the
 * member's card number in place of $PCN. It then fetches that page itself and looks for the
 * signed-in e-mail.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesEmbeddedBrowserWebTest {

    @Test
    public void aMessageLinkOpensSignedInBySso() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        GuestAuthenticationFields fields = new GuestAuthenticationFields();
        fields.setUsername("member@example.com");
        fields.setPassword("secret1");
        // Takes the SSO grant with the first card template code and the client id and secret from
        // resources, under the scopes "account_read user_read"; the later page check depends on
        // this grant.
        AppUtil.sPxAPI.signInSSO(app, app.getResources().getStringArray(R.array.card_template_code)[0], fields,
                app.getString(R.string.sso_client_id), app.getString(R.string.sso_client_secret), "account_read user_read");
        Intent link = new Intent(app, MessagesEmbeddedBrowserWeb.class)
                .putExtra("url", StandInServer.BASE + "/loyalty/web/offer?token=$OAUTH&pcn=$PCN")
                .putExtra("title", app.getString(R.string.message_link_browser_title));
        MessagesEmbeddedBrowserWeb activity = Robolectric.buildActivity(MessagesEmbeddedBrowserWeb.class, link).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // the page stands in the non-video frame, which takes most of the screen's height
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View frame = activity.findViewById(R.id.nonVideoLayout);
        // The WebView must be a direct child of nonVideoLayout, and that frame must be taller than
        // half the window's decor view.
        assertTrue(webView.getParent() == frame && frame.getHeight() > activity.getWindow().getDecorView().getHeight() / 2);

        // The loaded URL only gains the card number once the screen has filled in $PCN, so this
        // wait also shows that the placeholder was replaced.
        Member.await(() -> shadowOf(webView).getLastLoadedUrl() != null && shadowOf(webView).getLastLoadedUrl().contains("pcn=6000100020003000"));
        // Robolectric's WebView records the URL but renders nothing, so the page is read over a
        // plain connection to check what the server returns for that signed-in link.
        try (InputStream page = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            String text = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("Signed in: member@example.com"));
        }
    }
}
