/*
 * Drives the process-wide MultiThirdPartApiDataHandler through one SSO login, from a list of SSO
 * models to a loaded state found by list position. Models are de-duplicated first. An entry is
 * then put in PROGRESS under the client's id, secret and grant URL, looked up by that URL and
 * given the loaded URL. It is then found by the new web URL and set to SUCCESS with a Bundle that
 * a screen reads back by position.
 */
package com.jalvivio.client.android.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiThirdPartApiDataHandlerTest {

    @Test
    public void ssoLoginGoesFromProgressToSuccessUnderItsPosition() {
        MultiThirdPartApiDataHandler handler = MultiThirdPartApiDataHandler.GetInstance();
        // The registry is a process-wide singleton: screens opened by earlier tests leave entries
        handler.getMultiThirdPartyKeyMultiThirdPartyValuesHashMap().clear();
        String grantUrl = "http://127.0.0.1:18080/loyalty/web/rewards?grant=XXX";
        MultiThirdPartySSOModel rewards = new MultiThirdPartySSOModel("icon", "Rewards", grantUrl, "http://127.0.0.1:18080/loyalty/web/rewards");
        rewards.setClient("rewards-client", "secret");
        MultiThirdPartySSOModel same = new MultiThirdPartySSOModel("icon", "Rewards again", grantUrl, null);
        same.setClient("rewards-client", "secret");
        handler.setMultiThirdPartySSOModels(Arrays.asList(rewards, same, new MultiThirdPartySSOModel("icon", "No client", null, null)));
        // The second model has the same client and grant URL as the first, and the third has no
        // client or URLs, so only the first model is left.
        assertEquals(Arrays.asList(rewards), handler.getMultiThirdPartySSOModelsRemoveDeplicateAndNull());

        // Splash: mark the login started; the auth-grant task finds it by the URL with the
        // placeholder and fills the grant in; the web view client marks it loaded
        handler.putMultiThirdPartyApi(rewards.getClientId(), rewards.getClientSecret(), grantUrl, MultiThirdPartApiStatus.PROGRESS);
        // Position 0 points at the one model kept above, so the entry just put is found there.
        assertEquals(MultiThirdPartApiStatus.PROGRESS, handler.findMultiThirdPartyValuesByPosition(0).getMultiThirdPartApiStatus());
        MultiThirdPartyKey key = handler.findMultiThirdPartyKeyByRequestAuthGrantUrl(grantUrl);
        // The placeholder is swapped case-insensitively for a grant value, giving the URL the web
        // view would load.
        String loadedUrl = grantUrl.replaceAll("(?i)XXX", "g-123");
        handler.updateMultiThirdPartyKey(key, loadedUrl);
        // Updating the key replaces its web URL, so the old grant URL no longer finds it.
        assertNull(handler.findMultiThirdPartyKeyByWebUrl(grantUrl));
        Bundle state = new Bundle();
        handler.putMultiThirdPartyApi(handler.findMultiThirdPartyKeyByWebUrl(loadedUrl), MultiThirdPartApiStatus.SUCCESS, state);

        // OloSSO opened for position 0 gets the loaded state
        MultiThirdPartyValues values = handler.findMultiThirdPartyValuesByPosition(0);
        assertEquals(MultiThirdPartApiStatus.SUCCESS, values.getMultiThirdPartApiStatus());
        // assertSame checks that the handler keeps the very Bundle it was given, not an equal one.
        assertSame(state, values.getBundle());
        // Out-of-range positions on either side give null rather than throwing: there is one
        // model, so 5 is past the end and -1 is before the start.
        assertNull(handler.findMultiThirdPartySSOModelByPosition(5));
        assertNull(handler.findMultiThirdPartyValuesByPosition(-1));
    }
}
