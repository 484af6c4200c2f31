package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiPartyWebview;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the account screen tests share: the loyalty stand-in, a fresh API client and preferences,
 * and a wait that runs the main looper while the screens' tasks talk to the stand-in.
 */
abstract class AccountScreenTest {

    static final String MEMBER = "member@example.com";
    static final String MEMBER_PASSWORD = "secret1";
    static final String MEMBER_CARD = "6000100020003000";

    Application app;

    /**
     * The shipped tables with one string setting changed, as a brand's settings would give it; every other value is
     * read with their class loader (so framework drawables still load).
     */
    static Resources withSetting(Resources shipped, int id, CharSequence value) {
        Resources settings = new Resources(shipped.getClassLoader()) {
            @Override
            public CharSequence getText(int asked) {
                return asked == id ? value : super.getText(asked);
            }
        };
        settings.setImpl(shipped.getImpl());
        return settings;
    }

    /** The shipped tables with one switch (a bool setting) changed, as a brand's settings would give it. */
    static Resources withSwitch(Resources shipped, int id, boolean value) {
        Resources settings = new Resources(shipped.getClassLoader()) {
            @Override
            public boolean getBoolean(int asked) {
                return asked == id ? value : super.getBoolean(asked);
            }
        };
        settings.setImpl(shipped.getImpl());
        return settings;
    }

    /** One partner site (the shipped third_party_sso_0 entry, the partner client), as BaseAndroidApp loads it; returns its URL. */
    String onePartnerSite() {
        String url = app.getResources().getStringArray(R.array.third_party_sso_0)[2];
        MultiThirdPartySSOModel partner = new MultiThirdPartySSOModel("icon", "Partner", url, null);
        partner.setClient(app.getString(R.string.third_party_sso_client_id), app.getString(R.string.third_party_sso_client_secret));
        MultiThirdPartApiDataHandler.GetInstance().setMultiThirdPartySSOModels(Collections.singletonList(partner));
        return url;
    }

    /**
     * Waits until the partner site's page is preloaded and the screen's other tasks are done; returns the partner's
     * WebView, taken out of the registry so that later tests start without it.
     */
    static WebView preloadedPartnerView(String url) throws InterruptedException {
        waitFor(() -> MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByURLWebview(url) != null);
        Member.finishBackgroundTasks();
        WebView partner = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByURLWebview(url).getWebView();
        MultiThirdPartApiDataHandler.GetInstance().removeMultiThirdPartyKeyByURLWebview(url);
        return partner;
    }

    /** One partner site whose client id the brand left blank, so the loyalty server refuses its grant. */
    void oneRefusedPartnerSite() {
        onePartnerSite();
        MultiThirdPartApiDataHandler.GetInstance().getMultiThirdPartySSOModels().get(0).setClient("", "secret");
    }

    /** Once the screen's tasks are done, no partner page was loaded without a grant (such a page is kept under no URL). */
    static void assertNoPartnerPageWithoutGrant() throws InterruptedException {
        Member.finishBackgroundTasks();
        MultiPartyWebview kept = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartyKeyByURLWebview(null);
        MultiThirdPartApiDataHandler.GetInstance().removeMultiThirdPartyKeyByURLWebview(null);
        assertNull(kept);
    }

    /** Chooses a spinner's entry by its words, its listener running once as after a tap. */
    static void choose(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i, false);
            }
        }
    }

    /** The name of the favourite store the loyalty stand-in holds for the signed-in member. */
    String favoriteStoreLabel() throws Exception {
        return new JSONObject(AppUtil.sPxAPI.getAccountInformation(app).getFields().getFavoriteStore()).getString("label");
    }

    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The manifest's BaseAndroidApp needs Firebase and a signed package, which this host
        // lacks; the screens read only its application context.
        Field appContext = BaseAndroidApp.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, app);
        FacebookSdk.sdkInitialize(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(app);
    }

    /** Lets the screen's background tasks end in its own test, not in the next one's (they share AppUtil.sPxAPI). */
    @After
    public void finishBackgroundTasks() throws InterruptedException {
        Member.finishBackgroundTasks();
    }

    /** Enrols a new member as the app's enrolment does (its card becomes the saved default); returns its e-mail. */
    String newMember() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        UserFields user = new UserFields();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(MEMBER_PASSWORD);
        user.setFirstName("Alex");
        user.setLastName("Doe");
        user.setOptIn(false);
        AppUtil.sPxAPI.createAndRegister(app, user, new AccountFields(), null,
                app.getResources().getStringArray(R.array.card_template_code)[0]);
        GuestAuthenticationFields fields = new GuestAuthenticationFields();
        fields.setUsername(email);
        fields.setPassword(MEMBER_PASSWORD);
        AppUtil.sPxAPI.signIn(app, null, fields);
        AppUtil.sPxAPI.updateDefaultIdentity(app);
        return email;
    }

    /** Signs in with a fresh API client, as another device would; throws when the server refuses. */
    void signInElsewhere(String username, String password) throws Exception {
        GuestAuthenticationFields fields = new GuestAuthenticationFields();
        fields.setUsername(username);
        fields.setPassword(password);
        AppUtil.makeJalvivioAPI(app).signIn(app, null, fields);
    }

    /** A button or link the user taps: on screen, with words on it. */
    static void assertWorded(View view) {
        assertTrue(view.isShown() && ((TextView) view).getText().toString().trim().length() > 0);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Waits for a toast and returns its text (the app's own toast view carries it in tvtoast). */
    static String waitForToast() throws InterruptedException {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(R.id.tvtoast)).getText().toString();
    }

    /** The system permission prompt a screen may open on its way. */
    static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** Waits until the screen starts another one, past any permission prompt, and returns that Intent. */
    static Intent waitForNext(Activity activity) throws InterruptedException {
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && PERMISSION_REQUEST.equals(next.getAction())) {
                shadowOf(activity).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }
}
