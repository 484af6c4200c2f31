package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.database.FingerPrintAuthetication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintTest extends AccountScreenTest {

    /** A device with a fingerprint sensor, one finger enrolled, a secure lock screen and the app's key store. */
    static ShadowFingerprintManager sensorWithOneFinger(Application app) {
        DeviceKeyStore.install();
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        return fingerprints;
    }

    /** Opens the security page and ticks the fingerprint box; returns once the scan prompt shows. */
    private SecurityPageActivity tickFingerprint() throws Exception {
        SecurityPageActivity security = Robolectric.buildActivity(SecurityPageActivity.class,
                new Intent(app, SecurityPageActivity.class).putExtra("title", "Security")).setup().get();
        // The fingerprint tab runs in the design-one sign-in variant (is_Signin_refresh_enabled off)
        security.isnewFeatureEnabled = false;
        security.fingerprintManager = app.getSystemService(FingerprintManager.class);
        security.keyguardManager = app.getSystemService(KeyguardManager.class);
        SecurityPageActivity.fingerprintCheckbox.performClick();
        waitFor(() -> security.fingerprintDialog != null && security.fingerprintDialog.isResumed());
        return security;
    }

    @Test
    public void aGoodScanTurnsFingerprintSignInOn() throws Exception {
        newMember();
        ShadowFingerprintManager fingerprints = sensorWithOneFinger(app);
        tickFingerprint();
        fingerprints.authenticationSucceeds();
        waitFor(() -> AppUtil.sPxAPI.getFingerprintAutheticate(app) != null);
        FingerPrintAuthetication saved = AppUtil.sPxAPI.getFingerprintAutheticate(app);
        assertEquals(AppUtil.sPxAPI.getCardNumber(), saved.getCardNum());
        // The saved token signs in at the server, as the fingerprint sign-in does
        assertEquals(AppUtil.sPxAPI.getTokenInfo().getUsername(), AppUtil.makeJalvivioAPI(app)
                .signInWithExistingCard(app, saved.getRefershToken(), false).getUsername());
    }

    @Test
    public void theScanPromptHoldsACipherSetUpWithTheDeviceKey() throws Exception {
        newMember();
        sensorWithOneFinger(app);
        assertNotNull(tickFingerprint().cipher.getIV()); // an initialised CBC cipher has its IV
    }
}
