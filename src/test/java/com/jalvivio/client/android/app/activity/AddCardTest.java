package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddCardTest extends AccountScreenTest {

    @Test
    public void signingInWithCardAndCodeOpensHome() throws Exception {
        // setup() takes the activity through its lifecycle to resumed, so its views can be looked
        // up and clicked straight away.
        AddCard screen = Robolectric.buildActivity(AddCard.class,
                new Intent(app, AddCard.class).putExtra("sign_in", true)).setup().get();
        EditText card = screen.findViewById(R.id.printedCardNumber);
        EditText code = screen.findViewById(R.id.registrationCode);
        Button signIn = screen.findViewById(R.id.signin_btn);
        assertTrue(card.isShown() && code.isShown() && signIn.isShown());
        assertEquals("Sign in", signIn.getText().toString());
        card.setText(MEMBER_CARD);
        code.setText("1234");
        signIn.performClick();
        Intent next = waitForNext(screen);
        assertEquals(app.getPackageName() + ".HomeActivity", next.getAction());
        assertEquals(MEMBER_CARD, AppUtil.sPxAPI.getDefaultCardNumber(app));
        // After a successful sign-in, the card becomes the default, and the token is expected to
        // be "member-" followed by the card number, here member-6000100020003000.
        assertEquals("member-" + MEMBER_CARD, AppUtil.getProviderToken(app)); // the ordering token
    }

    @Test
    public void anUnregisteredPlasticCardGoesOnToSignUp() throws Exception {
        AddCard screen = Robolectric.buildActivity(AddCard.class,
                new Intent(app, AddCard.class).putExtra("sign_in", true)).setup().get();
        ((EditText) screen.findViewById(R.id.printedCardNumber)).setText("6000100020004000");
        ((EditText) screen.findViewById(R.id.registrationCode)).setText("4321");
        screen.findViewById(R.id.signin_btn).performClick();
        Intent next = waitForNext(screen);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("Add card", false));
    }

    @Test
    public void aCardWithoutItsCodeAsksForMore() throws Exception {
        AddCard screen = Robolectric.buildActivity(AddCard.class,
                new Intent(app, AddCard.class).putExtra("sign_in", true)).setup().get();
        ((EditText) screen.findViewById(R.id.printedCardNumber)).setText(MEMBER_CARD);
        screen.findViewById(R.id.signin_btn).performClick();
        // Only the card is typed and the code is left empty, so the toast asks for more fields,
        // and no activity may have been started.
        assertEquals(app.getString(R.string.more_auth_fields_required), waitForToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anotherMembersEmailAndCardWithoutPasswordAreRefused() throws Exception {
        // newMember enrols and signs in a fresh member whose card becomes the saved default, and
        // that card is captured here for the final check.
        newMember();
        String card = AppUtil.sPxAPI.getDefaultCardNumber(app);
        AddCard screen = Robolectric.buildActivity(AddCard.class, new Intent(app, AddCard.class)).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText(MEMBER);
        ((EditText) screen.findViewById(R.id.printedCardNumber)).setText(MEMBER_CARD);
        ((EditText) screen.findViewById(R.id.registrationCode)).setText("0000");
        // The form pairs MEMBER's e-mail and card with a code other than the 1234 that signs
        // MEMBER_CARD in above, so the sign-in must be refused.
        screen.findViewById(R.id.signin_btn).performClick();
        assertEquals(app.getString(R.string.invalid_user_input), waitForToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The refusal must leave the fresh member's default card in place.
        assertEquals(card, AppUtil.sPxAPI.getDefaultCardNumber(app));
    }

    @Test
    public void aMissingCardNumberIsNamed() throws Exception {
        AddCard screen = Robolectric.buildActivity(AddCard.class,
                new Intent(app, AddCard.class).putExtra("sign_in", true)).setup().get();
        ((EditText) screen.findViewById(R.id.registrationCode)).setText("1234");
        screen.findViewById(R.id.signin_btn).performClick();
        // Only the code is typed, and the toast must name the missing card number in exactly these
        // words.
        assertEquals("Enter your card number", waitForToast());
    }

    @Test
    public void withPartnerSitesPreloadedTheSignInsPageKeepsItsOwnView() throws Exception {
        String partnerUrl = onePartnerSite();
        // The activity is built from WithPartnerSites, so its resources report partner sign-on as
        // on, while the intent still names AddCard.
        AddCard screen = Robolectric.buildActivity(WithPartnerSites.class,
                new Intent(app, AddCard.class).putExtra("sign_in", true)).setup().get();
        ((EditText) screen.findViewById(R.id.printedCardNumber)).setText(MEMBER_CARD);
        ((EditText) screen.findViewById(R.id.registrationCode)).setText("1234");
        screen.findViewById(R.id.signin_btn).performClick();
        waitForNext(screen);
        WebView partnerView = preloadedPartnerView(partnerUrl);
        // The screen's own webView must not be the partner's preloaded one, yet it must still have
        // loaded a page of its own.
        assertNotSame(partnerView, screen.webView);
        assertNotNull(shadowOf(screen.webView).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the preload's loader is down again
    }

    /** AddCard with the partner sites' single sign-on switched on (is_third_party_sso_enabled). */
    public static class WithPartnerSites extends AddCard {
        /**
         * Built lazily on the first getResources() call and then reused, so every later lookup
         * goes through the same wrapper.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            // withSwitch answers true only for is_third_party_sso_enabled, and every other lookup
            // falls through to the shipped resources.
            return settings != null ? settings : (settings = withSwitch(super.getResources(), R.bool.is_third_party_sso_enabled, true));
        }
    }
}
