/*
 * Robolectric tests that drive the design-one landing screen through its sign-in tiles and check
 * where each one leads. The e-mail tile must start LoginActivity. The Facebook tile starts an
 * activity for a result, and the test feeds a Facebook answer back through the shadow's
 * receiveResult, then checks the bottom sheet or the next screen. The fingerprint test sets the
 * static DrawerActivity.isLogout and a device id before it builds the activity step by step,
 * because the prompt opens during the lifecycle. The partner-site test uses a nested subclass
 * whose getResources turns single sign-on on, and it compares the screen's own WebView with the
 * preloaded one.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.webkit.WebView;

import com.facebook.login.FacebookAnswer;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.UUID;

/**
 * Each test builds its own activity, and Config runs every test under the plain framework
 * Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInSignUpActivityDesign1Test extends AccountScreenTest {

    @Test
    public void theEmailTileOpensTheEmailSignIn() throws Exception {
        // setup runs create, start, postCreate, resume and visible, so the tile can be clicked at
        // once.
        SignInSignUpActivityDesign1 landing = Robolectric.buildActivity(SignInSignUpActivityDesign1.class).setup().get();
        assertTrue(landing.findViewById(R.id.emailImageView).isShown()); // the tile holds its image
        landing.findViewById(R.id.emailFrameLayout).performClick();
        // The tap must start LoginActivity by explicit component, so the test compares the class
        // name of the started intent.
        assertEquals(LoginActivity.class.getName(), waitForNext(landing).getComponent().getClassName());
    }

    @Test
    public void aFacebookSignInWithNoLinkedAccountOffersToLinkOrSignUp() throws Exception {
        SignInSignUpActivityDesign1 landing = Robolectric.buildActivity(SignInSignUpActivityDesign1.class).setup().get();
        landing.findViewById(R.id.facebookFrameLayout).performClick();
        // Facebook's login screen answers with a Facebook user no member has linked.
        ShadowActivity.IntentForResult facebook = shadowOf(landing).getNextStartedActivityForResult();
        shadowOf(landing).receiveResult(facebook.intent, Activity.RESULT_OK,
                FacebookAnswer.loggedIn(facebook.intent, "fb-" + UUID.randomUUID()));
        // The check waits on the dialog's type as well as on isShowing, so a loader or another
        // dialog shown first cannot satisfy it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Both choices on the sheet, sign up and link, must carry text.
        assertWorded(sheet.findViewById(R.id.facebookBottomSheetSignUpTextView));
        assertWorded(sheet.findViewById(R.id.facebookBottomSheetLoginTextView));
    }

    @Test
    public void theFingerprintSignInPromptHoldsACipherSetUpWithTheDeviceKey() throws Exception {
        newMember();
        FingerprintTest.sensorWithOneFinger(app);
        // The device id is set to the same string the record below is saved with, so the stored
        // fingerprint record matches this device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        // The record the security page saves for this device
        AppUtil.sPxAPI.addFingerPrintAutheticate(app, AppUtil.sPxAPI.getTokenInfo().getRefreshToken(), "this-device");
        // A fresh start, as the splash leaves it: after a sign-out (an earlier test's, the flag is static) the prompt
        // does not open by itself
        DrawerActivity.isLogout = false;
        // Only create runs here, so isnewFeatureEnabled can be set before the remaining lifecycle
        // steps run.
        ActivityController<SignInSignUpActivityDesign1> controller = Robolectric.buildActivity(SignInSignUpActivityDesign1.class).create();
        // The prompt opens by itself in the design-one sign-in variant (is_Signin_refresh_enabled off)
        controller.get().isnewFeatureEnabled = false;
        SystemClock.sleep(1000); // a device that has been up a while (the prompt is held back in its first second)
        SignInSignUpActivityDesign1 landing = controller.start().postCreate(null).resume().visible().get();
        // The cipher is read only after the prompt's fragment has been resumed.
        waitFor(() -> landing.dialogFragment != null && landing.dialogFragment.isResumed());
        assertNotNull(landing.cipher.getIV()); // an initialised CBC cipher has its IV
    }

    @Test
    public void withPartnerSitesPreloadedTheSignInsPageKeepsItsOwnView() throws Exception {
        newMember();
        // A random id keeps links made by other tests from matching.
        String facebookId = "fb-" + UUID.randomUUID();
        ExternalAccount facebook = new ExternalAccount(); // the member's Facebook account, linked
        facebook.setAccountCode(facebookId);
        facebook.setIntegration(app.getString(R.string.external_identifier));
        // The account is added with the app's integration string, so the Facebook answer below
        // finds a member who is already linked.
        AppUtil.sPxAPI.editExternalAccounts(app, null, "add", Collections.singletonList(facebook));
        String partnerUrl = onePartnerSite();
        SignInSignUpActivityDesign1 screen = Robolectric.buildActivity(WithPartnerSites.class).setup().get();
        screen.findViewById(R.id.facebookFrameLayout).performClick();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        // The answer carries the linked id, so the screen signs in and moves on. The unlinked id
        // in the test above gets the sheet instead.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, FacebookAnswer.loggedIn(login.intent, facebookId));
        waitForNext(screen);
        WebView partnerView = preloadedPartnerView(partnerUrl);
        // The partner page must be preloaded in a WebView other than the screen's own, and the
        // screen's own view must still have loaded a page.
        assertNotSame(partnerView, screen.webView);
        assertNotNull(shadowOf(screen.webView).getLastLoadedUrl());
    }

    /** SignInSignUpActivityDesign1 with the partner sites' single sign-on switched on (is_third_party_sso_enabled). */
    public static class WithPartnerSites extends SignInSignUpActivityDesign1 {
        /**
         * The field is built on the first getResources call and kept, so every later call returns
         * the same object.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            return settings != null ? settings : (settings = withSwitch(super.getResources(), R.bool.is_third_party_sso_enabled, true));
        }
    }
}
