/*
 * Checks what BaseAndroidApp sets up at start: it is returned by getAppContext, and Firebase and
 * the Facebook SDK are initialised. The first third-party SSO entry also takes its client id and
 * logged URL from app resources.
 */
package com.jalvivio.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseAndroidAppTest {

    @Test
    public void startUpInitialisesTheSdksAndTheSsoEntries() {
        BaseAndroidApp app = (BaseAndroidApp) RuntimeEnvironment.getApplication();
        assertSame(app, BaseAndroidApp.getAppContext());
        // The Firebase options' GCM sender id is expected to equal the google_app_id resource.
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().getOptions().getGcmSenderId());
        assertEquals(true, FacebookSdk.isInitialized());

        MultiThirdPartySSOModel partner = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(0);
        assertEquals(app.getString(R.string.third_party_sso_client_id), partner.getClientId());
        // Index 2 of the third_party_sso_0 array is expected as the entry's logged URL.
        assertEquals(app.getResources().getStringArray(R.array.third_party_sso_0)[2], partner.getLoggedUrl());
    }
}
