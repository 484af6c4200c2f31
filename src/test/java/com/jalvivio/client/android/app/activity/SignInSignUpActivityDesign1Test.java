package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;

import com.facebook.login.FacebookAnswer;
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

import java.util.UUID;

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

    @Test
    public void aFacebookSignInWithNoLinkedAccountOffersToLinkOrSignUp() throws Exception {
        SignInSignUpActivityDesign1 landing = Robolectric.buildActivity(SignInSignUpActivityDesign1.class).setup().get();
        landing.findViewById(R.id.facebookFrameLayout).performClick();
        // Facebook's login screen answers with a Facebook user no member has linked.
        ShadowActivity.IntentForResult facebook = shadowOf(landing).getNextStartedActivityForResult();
        shadowOf(landing).receiveResult(facebook.intent, Activity.RESULT_OK,
                FacebookAnswer.loggedIn(facebook.intent, "fb-" + UUID.randomUUID()));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertWorded(sheet.findViewById(R.id.facebookBottomSheetSignUpTextView));
        assertWorded(sheet.findViewById(R.id.facebookBottomSheetLoginTextView));
    }

    @Test
    public void theFingerprintSignInPromptHoldsACipherSetUpWithTheDeviceKey() throws Exception {
        newMember();
        FingerprintTest.sensorWithOneFinger(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        // The record the security page saves for this device
        AppUtil.sPxAPI.addFingerPrintAutheticate(app, AppUtil.sPxAPI.getTokenInfo().getRefreshToken(), "this-device");
        ActivityController<SignInSignUpActivityDesign1> controller = Robolectric.buildActivity(SignInSignUpActivityDesign1.class).create();
        // The prompt opens by itself in the design-one sign-in variant (is_Signin_refresh_enabled off)
        controller.get().isnewFeatureEnabled = false;
        SystemClock.sleep(1000); // a device that has been up a while (the prompt is held back in its first second)
        SignInSignUpActivityDesign1 landing = controller.start().postCreate(null).resume().visible().get();
        waitFor(() -> landing.dialogFragment != null && landing.dialogFragment.isResumed());
        assertNotNull(landing.cipher.getIV()); // an initialised CBC cipher has its IV
    }
}
