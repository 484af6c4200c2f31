/*
 * Robolectric tests that sign a new member up through the classic multi-page form and check where
 * the screen goes, what the server stores and which refusals it shows. The signUp helpers build
 * the screen from an intent that names it and fill page one. They go to page two, check the first
 * perk or choose a state and a store where those are shown, then tap Next, Skip and Register.
 * Tests wait for the next intent or a toast. The main looper is idled before views are read so
 * that work posted to it has run, and nested subclasses replace single settings through their
 * resources.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** The classic multi-page sign-up, started as the sign-in / enrol screen starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpTest extends AccountScreenTest {

    /** Fills the pages (names and credentials, postal code, no plastic card) and taps Register. */
    private SignUpActivity signUp(String firstName, String email) throws Exception {
        // Uses the unmodified screen class.
        return signUp(SignUpActivity.class, firstName, email);
    }

    /**
     * The same, on the given screen; where page 2 shows the perks, the member checks the first one; where it shows the
     * state, the member chooses New York, sees its stores listed by name and picks Midtown.
     */
    private SignUpActivity signUp(Class<? extends SignUpActivity> screen, String firstName, String email) throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        waitFor(() -> ((ListView) signUp.findViewById(R.id.perks)).getCount() > 0); // the enrolment config
        // Page one must show both the name field and the password field before they are filled.
        assertTrue(signUp.findViewById(R.id.firstName).isShown() && signUp.findViewById(R.id.password).isShown());
        ((EditText) signUp.findViewById(R.id.firstName)).setText(firstName);
        ((EditText) signUp.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText(MEMBER_PASSWORD);
        tap(signUp, R.id.nextTextView);
        assertTrue(signUp.findViewById(R.id.postalCode).isShown());
        ((EditText) signUp.findViewById(R.id.postalCode)).setText("10001");
        ListView perks = signUp.findViewById(R.id.perks);
        // Runs the work posted to the main thread, so the isShown checks below see the page that
        // has just opened.
        shadowOf(Looper.getMainLooper()).idle();
        if (perks.isShown()) {
            // Clicking the first row with its own position and id checks the first perk in the
            // list.
            perks.performItemClick(perks.getChildAt(0), 0, perks.getItemIdAtPosition(0));
        }
        Spinner state = signUp.findViewById(R.id.stateProvince);
        if (state.isShown()) {
            // After New York is chosen, the store list is filled later, so the test waits for it.
            choose(state, "New York");
            Spinner stores = signUp.findViewById(R.id.favoriteStore);
            // The wait holds until the list has four entries, with the three store names at
            // positions 1 to 3 in this order.
            waitFor(() -> stores.isShown() && stores.getCount() == 4 && "Brooklyn Downtown Midtown".equals(
                    stores.getItemAtPosition(1) + " " + stores.getItemAtPosition(2) + " " + stores.getItemAtPosition(3)));
            // Position 3 is Midtown, the last of the three stores.
            stores.setSelection(3);
            // The test waits until the selected view shows Midtown.
            waitFor(() -> stores.getSelectedView() != null && "Midtown".contentEquals(((TextView) stores.getSelectedView()).getText()));
        }
        tap(signUp, R.id.nextTextView);
        // Page three is skipped, so no plastic card is entered.
        tap(signUp, R.id.skip);
        tap(signUp, R.id.registerTextView);
        // The screen is returned right after Register is tapped, and callers wait for the outcome.
        return signUp;
    }

    /** Taps a button the page shows with words on it; Next is under the page when it fits, at its end when it scrolls. */
    private static void tap(SignUpActivity signUp, int id) {
        // The main looper is idled first, so the button's shown state and its text are current.
        shadowOf(Looper.getMainLooper()).idle();
        View button = signUp.findViewById(id);
        // Only Next has a second copy: when the fields scroll, nextTextView_new is the one shown.
        if (id == R.id.nextTextView && !button.isShown()) {
            button = signUp.findViewById(R.id.nextTextView_new);
        }
        assertWorded(button);
        button.performClick();
    }

    @Test
    public void aNewMemberSignsUpThroughThePagesAndIsWelcomed() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        // A new member is sent to Welcome by component. signInElsewhere then checks that the
        // account accepts the chosen password.
        assertEquals(Welcome.class.getName(), waitForNext(signUp("Robin", email)).getComponent().getClassName());
        signInElsewhere(email, MEMBER_PASSWORD);
    }

    /**
     * Sign-up with page 2's optional fields set to "perks", as a brand's settings name them; every other
     * value comes from the shipped tables, read with their class loader (so framework drawables still load).
     */
    public static class PerksOnPageTwo extends SignUpActivity {
        /**
         * The field is built once on the first getResources call and reused.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            return settings != null ? settings : (settings = withSetting(super.getResources(), R.string.signup_optional_fields_secondpage, "perks"));
        }
    }

    @Test
    public void aPerkCheckedOnAPageIsRegisteredWithTheNewMember() throws Exception {
        waitForNext(signUp(PerksOnPageTwo.class, "Robin", UUID.randomUUID() + "@example.com"));
        // The first perk in the list, which was checked on page two, must be stored as the
        // member's first perk, labelled Coffee.
        assertEquals("Coffee", AppUtil.sPxAPI.getAccountInformation(app).getFields().getPerks().get(0).getLabel());
    }

    @Test
    public void aFavouriteStorePickedByStateIsRegisteredWithTheNewMember() throws Exception {
        waitForNext(signUp(StateOnPageTwo.class, "Robin", UUID.randomUUID() + "@example.com"));
        assertEquals("Midtown", favoriteStoreLabel());
    }

    /** Sign-up with page 2's optional fields set to the state and the favourite store, as a brand's settings name them. */
    public static class StateOnPageTwo extends SignUpActivity {
        private Resources settings;

        @Override
        public Resources getResources() {
            return settings != null ? settings : (settings = withSetting(super.getResources(), R.string.signup_optional_fields_secondpage, "stateProvince,favoriteStore"));
        }
    }

    @Test
    public void aConfirmationThatDiffersInLetterCaseLeavesRegisterOff() throws Exception {
        // Only the two password fields are typed, and no page is moved.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, new Intent(app, SignUpActivity.class)).setup().get();
        ((EditText) signUp.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText(MEMBER_PASSWORD.toUpperCase());
        // A confirmation that equals the password except for letter case must keep Register
        // disabled.
        assertFalse(signUp.findViewById(R.id.registerTextView).isEnabled());
    }

    @Test
    public void anEmailAlreadyInUseIsRefusedWithTheServerReason() throws Exception {
        // MEMBER is an e-mail that is already taken, so the server refuses the new account.
        signUp("Robin", MEMBER);
        // The toast carries the server's reason, with the app's e-mail label inside the sentence.
        assertEquals("This " + app.getString(R.string.email_label) + " is currently in use.", waitForToast());
    }

    @Test
    public void aMissingRequiredFieldIsNamedAndNoAccountIsMade() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        // An empty first name leaves a required field blank.
        signUp("", email);
        // The toast holds the required-fields text, then, after a line break, the missing field's
        // label, here the first name.
        assertEquals(app.getString(R.string.required_fields_text) + "\n" + app.getString(R.string.firstName_label), waitForToast());
        // signInElsewhere must throw, which shows that no account was made with this e-mail.
        assertThrows(Exception.class, () -> signInElsewhere(email, MEMBER_PASSWORD));
    }

    @Test
    public void withPartnerSitesPreloadedTheSignInsPageKeepsItsOwnView() throws Exception {
        String partnerUrl = onePartnerSite();
        SignUpActivity screen = signUp(WithPartnerSites.class, "Robin", UUID.randomUUID() + "@example.com");
        // The next screen must be started before the preloaded partner view is looked up.
        waitForNext(screen);
        WebView partnerView = preloadedPartnerView(partnerUrl);
        // The preload must use a WebView other than the screen's own, which must still have loaded
        // a page.
        assertNotSame(partnerView, screen.webView);
        assertNotNull(shadowOf(screen.webView).getLastLoadedUrl());
    }

    @Test
    public void aRefusedPartnerGrantLoadsNoPartnerPage() throws Exception {
        // The partner site set up here refuses the grant, so no partner page may be loaded after
        // the sign-up.
        oneRefusedPartnerSite();
        waitForNext(signUp(WithPartnerSites.class, "Robin", UUID.randomUUID() + "@example.com"));
        assertNoPartnerPageWithoutGrant();
    }

    /** SignUpActivity with the partner sites' single sign-on switched on (is_third_party_sso_enabled). */
    public static class WithPartnerSites extends SignUpActivity {
        /**
         * The field is built lazily and cached.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            return settings != null ? settings : (settings = withSwitch(super.getResources(), R.bool.is_third_party_sso_enabled, true));
        }
    }
}
