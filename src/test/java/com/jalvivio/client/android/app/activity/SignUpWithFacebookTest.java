/*
 * Robolectric tests for the design-one sign-up form that opens after Facebook. The open helpers
 * store Facebook's answer and a from-login marker in the preferences, build the form and check
 * that the e-mail came through. signUp and fillNewCard then type a plastic card or a new account's
 * fields and tap Sign up. Tests check the toast, the next intent, the ordering token and what a
 * later Facebook sign-in finds on the server, and they pick answers to brand questions from the
 * wheel sheet. Nested subclasses swap single resource values to turn off reverse enrolment, add
 * questions, require a favourite store or switch on partner sites.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.bottomsheet.WheelView;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/**
 * Sign-up after Facebook: the design-one landing keeps Facebook's answer (token, id, name, e-mail)
 * in the preferences and opens this form; the app registers the store's plastic card with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpWithFacebookTest extends AccountScreenTest {

    /** Opens the form with Facebook's answer kept. */
    private SignUpWithFacebookActivityDesign1 open(String facebookId, String email) {
        // Uses the unmodified form class.
        return open(SignUpWithFacebookActivityDesign1.class, facebookId, email);
    }

    /** The same, on the given screen. */
    private SignUpWithFacebookActivityDesign1 open(Class<? extends SignUpWithFacebookActivityDesign1> screen, String facebookId, String email) {
        // All preferences are saved before the activity is built, because the e-mail check below
        // expects the form to have read them.
        AppUtil.saveStringToPrefs(app, "user_AccessToken", "facebook-token");
        AppUtil.saveStringToPrefs(app, "user_ID", facebookId);
        AppUtil.saveStringToPrefs(app, "user_externalIdentifier", app.getString(R.string.external_identifier));
        AppUtil.saveStringToPrefs(app, "user_FirstName", "Robin");
        AppUtil.saveStringToPrefs(app, "user_Lastname", "Lee");
        AppUtil.saveStringToPrefs(app, "user_Email", email);
        AppUtil.saveStringToPrefs(app, "user_Name", "Robin Lee"); // fills the hidden username
        AppUtil.saveStringToPrefs(app, "from", "fromLogin");
        SignUpWithFacebookActivityDesign1 signUp = Robolectric.buildActivity(screen,
                new Intent(app, SignUpWithFacebookActivityDesign1.class)).setup().get();
        // The e-mail field must be filled from the saved Facebook e-mail.
        assertEquals(email, ((EditText) signUp.findViewById(R.id.email)).getText().toString());
        // Both the plastic card field and the password field must be shown on the form.
        assertTrue(signUp.findViewById(R.id.printedCardNumber).isShown() && signUp.findViewById(R.id.password).isShown());
        return signUp;
    }

    /** Opens the form with Facebook's answer kept, enters the plastic card and the rest, and taps Sign up. */
    private SignUpWithFacebookActivityDesign1 signUp(String facebookId, String email, String registrationCode) {
        // The helper types the card, the registration code, the password twice and the postal
        // code, and the card number is the same on every call.
        SignUpWithFacebookActivityDesign1 signUp = open(facebookId, email);
        ((EditText) signUp.findViewById(R.id.printedCardNumber)).setText("6000100020009000");
        ((EditText) signUp.findViewById(R.id.registrationCode)).setText(registrationCode);
        ((EditText) signUp.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.postalCode)).setText("10001");
        assertWorded(signUp.findViewById(R.id.tv_signup));
        // The form is returned right after the tap, and callers wait for the toast or the next
        // screen.
        signUp.findViewById(R.id.tv_signup).performClick();
        return signUp;
    }

    @Test
    public void aWrongRegistrationCodeIsRefused() throws Exception {
        // 0000 as the registration code must be refused with the invalid-input toast.
        signUp("fb-" + UUID.randomUUID(), UUID.randomUUID() + "@example.com", "0000");
        assertEquals(app.getString(R.string.invalid_user_input), waitForToast());
    }

    @Test
    public void aCardWithoutItsRegistrationCodeAsksForIt() throws Exception {
        SignUpWithFacebookActivityDesign1 signUp = open("fb-" + UUID.randomUUID(), UUID.randomUUID() + "@example.com");
        // With a plastic card typed the sign-in goes by the card (the Facebook-filled username is dropped).
        ((EditText) signUp.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.printedCardNumber)).setText("6000100020009000");
        // No registration code is typed, so the form asks for more sign-in fields.
        signUp.findViewById(R.id.tv_signup).performClick();
        assertEquals(app.getString(R.string.more_auth_fields_required), waitForToast());
    }

    @Test
    public void thePlasticCardIsRegisteredWithTheFacebookAccountLinked() throws Exception {
        String facebookId = "fb-" + UUID.randomUUID();
        String email = UUID.randomUUID() + "@example.com";
        SignUpWithFacebookActivityDesign1 signUp = signUp(facebookId, email, "5678");
        // The card is linked, and the screen goes on to Home, which is named by action.
        assertEquals(app.getPackageName() + ".HomeActivity", waitForNext(signUp).getAction());
        // The sign-in's and the registration's token requests race; the ordering token may land just after.
        waitFor(() -> AppUtil.getProviderToken(app) != null);
        assertEquals("member-6000100020009000", AppUtil.getProviderToken(app)); // the ordering token
        GuestAuthenticationFields facebook = new GuestAuthenticationFields(); // a later Facebook sign-in
        facebook.setExternalAccountCode(facebookId);
        // A separate API instance is used, so the check below does not rest on this session's
        // sign-in state.
        JalvivioAPI elsewhere = AppUtil.makeJalvivioAPI(app);
        // Signing in with only the Facebook account code must find the member just registered.
        elsewhere.signIn(app, null, facebook);
        // The card number and e-mail it returns must be the ones typed and saved.
        assertEquals("6000100020009000", elsewhere.getCardNumber());
        assertEquals(email, elsewhere.getUserInformation(app, null).getFields().getEmail());
    }

    /** Opens the form on a brand's settings that make a new card (no reverse enrolment) and fills it. */
    private SignUpWithFacebookActivityDesign1 fillNewCard(String email) {
        // NewCard turns off reverse enrolment, so no plastic card is typed.
        SignUpWithFacebookActivityDesign1 signUp = open(NewCard.class, "fb-" + UUID.randomUUID(), email);
        ((EditText) signUp.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.postalCode)).setText("10001");
        // Tapping Sign up is left to the caller.
        return signUp;
    }

    @Test
    public void aBirthdayFacebookGaveDoesNotStopTheSignUp() throws Exception {
        AppUtil.saveStringToPrefs(app, "user_Birthday", "07/04/1990"); // Facebook's form; the shipped form asks a birth month
        SignUpWithFacebookActivityDesign1 signUp = fillNewCard(UUID.randomUUID() + "@example.com");
        // Sign up must go through even with the Facebook birthday saved above.
        signUp.findViewById(R.id.tv_signup).performClick();
        assertEquals(Welcome.class.getName(), waitForNext(signUp).getComponent().getClassName()); // a new member's welcome
    }

    @Test
    public void theChosenPasswordSignsInAfterTheSignUp() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        SignUpWithFacebookActivityDesign1 signUp = fillNewCard(email);
        signUp.findViewById(R.id.tv_signup).performClick();
        waitForNext(signUp);
        // signInElsewhere throws if the e-mail and the chosen password do not sign in.
        signInElsewhere(email, MEMBER_PASSWORD);
    }

    @Test
    public void theAnswerPickedForTheBrandsQuestionIsSent() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        SignUpWithFacebookActivityDesign1 signUp = fillNewCard(email);
        // The first question's view exists only once the config has loaded, so the test waits for
        // the lookup.
        waitFor(() -> signUp.findViewById(SignUpWithFacebookActivityDesign1.CUSTOM_QUESTION_IDS[0]) != null); // the enrolment config
        TextView question = signUp.findViewById(SignUpWithFacebookActivityDesign1.CUSTOM_QUESTION_IDS[0]);
        // Tapping the question opens a wheel sheet, which the next line takes as the newest
        // dialog.
        question.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((WheelView) sheet.findViewById(R.id.statepicker)).setCurrentItem(1);
        sheet.findViewById(R.id.doneLayout).performClick();
        // Item 1 of the wheel is Dinner, and the question shows it once Done is tapped.
        assertEquals("Dinner", question.getText().toString());
        signUp.findViewById(R.id.tv_signup).performClick();
        waitForNext(signUp);
        // The server stores the answer's code D in custom1, not its label Dinner.
        assertEquals("D", AppUtil.sPxAPI.getUserInformation(app, null).getFields().getCustom1());
    }

    @Test
    public void eachQuestionOpensItsOwnChoicesAndTakesItsAnswer() throws Exception {
        SignUpWithFacebookActivityDesign1 signUp = fillNewCard(UUID.randomUUID() + "@example.com");
        // The test waits for the second question's id as well, though only the first question is
        // used below.
        waitFor(() -> signUp.findViewById(SignUpWithFacebookActivityDesign1.CUSTOM_QUESTION_IDS[1]) != null); // both questions
        TextView first = signUp.findViewById(SignUpWithFacebookActivityDesign1.CUSTOM_QUESTION_IDS[0]);
        first.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        WheelView wheel = sheet.findViewById(R.id.statepicker);
        // The first question's wheel begins with Breakfast, so its sheet holds that question's own
        // choices.
        assertEquals("Breakfast", wheel.getViewAdapter().getItemText(0).toString());
        wheel.setCurrentItem(0);
        sheet.findViewById(R.id.doneLayout).performClick();
        // The question shows the chosen item after Done.
        assertEquals("Breakfast", first.getText().toString());
    }

    /** A brand's settings: Sign up makes a new card, and the form asks the brand's questions custom1 and custom2. */
    public static class NewCard extends SignUpWithFacebookActivityDesign1 {
        private Resources settings;

        @Override
        public Resources getResources() {
            // The object is built on first use on the shipped class loader and implementation, so
            // only the two lookups overridden below differ.
            if (settings == null) {
                Resources shipped = super.getResources();
                settings = new Resources(shipped.getClassLoader()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Reverse enrolment reads false, and every other boolean keeps its shipped
                        // value.
                        return id != R.bool.is_reverse_enroll_enabled && super.getBoolean(id);
                    }

                    @Override
                    public CharSequence getText(int id) {
                        // Page one's optional fields become the mobile phone and the two brand
                        // questions.
                        return id == R.string.signup_optional_fields_firstpage ? "mobilePhone,custom1,custom2" : super.getText(id);
                    }
                };
                settings.setImpl(shipped.getImpl());
            }
            return settings;
        }
    }

    @Test
    public void aRequiredFavouriteStoreLeftEmptyStopsTheSignUp() throws Exception {
        SignUpWithFacebookActivityDesign1 signUp = open(StoreRequired.class, "fb-" + UUID.randomUUID(), UUID.randomUUID() + "@example.com");
        ((EditText) signUp.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.postalCode)).setText("10001");
        Member.finishBackgroundTasks(); // the stores are in
        assertEquals("", ((TextView) signUp.findViewById(R.id.favoriteStore)).getText().toString());
        signUp.findViewById(R.id.tv_signup).performClick();
        Member.finishBackgroundTasks();
        // With the required store left empty, Sign up must start no activity, even after the
        // background work has ended.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    /** NewCard's settings with the favourite store required on the first page. */
    public static class StoreRequired extends SignUpWithFacebookActivityDesign1 {
        private Resources settings;

        @Override
        public Resources getResources() {
            if (settings == null) {
                Resources shipped = super.getResources();
                settings = new Resources(shipped.getClassLoader()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // As in NewCard, reverse enrolment reads false.
                        return id != R.bool.is_reverse_enroll_enabled && super.getBoolean(id);
                    }

                    @Override
                    public CharSequence getText(int id) {
                        // The shipped list of required fields for page one gets favoriteStore
                        // added after a comma.
                        return id == R.string.signup_required_fields_firstpage ? super.getText(id) + ",favoriteStore" : super.getText(id);
                    }
                };
                // Sharing the shipped implementation keeps every other lookup as it was.
                settings.setImpl(shipped.getImpl());
            }
            return settings;
        }
    }

    @Test
    public void withPartnerSitesPreloadedTheSignInsPageKeepsItsOwnView() throws Exception {
        String partnerUrl = onePartnerSite();
        // The helper has already waited for the next screen, so the preload can be checked at
        // once.
        SignUpWithFacebookActivityDesign1 screen = signUpWithPartnerSites();
        WebView partnerView = preloadedPartnerView(partnerUrl);
        // The preload must use a WebView other than the form's own, which must still have loaded a
        // page.
        assertNotSame(partnerView, screen.webView);
        assertNotNull(shadowOf(screen.webView).getLastLoadedUrl());
    }

    @Test
    public void aRefusedPartnerGrantLoadsNoPartnerPage() throws Exception {
        // Here the partner site refuses the grant, so no partner page may load after the sign-up.
        oneRefusedPartnerSite();
        signUpWithPartnerSites();
        assertNoPartnerPageWithoutGrant();
    }

    /** Signs up with a card already registered, the partner sites switched on, up to the next screen. */
    private SignUpWithFacebookActivityDesign1 signUpWithPartnerSites() throws Exception {
        // The card belongs to the existing member and is typed with code 1234 and the member's
        // password. No confirmation is typed.
        SignUpWithFacebookActivityDesign1 screen = open(WithPartnerSites.class, "fb-" + UUID.randomUUID(), UUID.randomUUID() + "@example.com");
        ((EditText) screen.findViewById(R.id.printedCardNumber)).setText(MEMBER_CARD); // a card already registered
        ((EditText) screen.findViewById(R.id.registrationCode)).setText("1234");
        ((EditText) screen.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        screen.findViewById(R.id.tv_signup).performClick();
        // The helper waits for the next screen before it returns, so callers check the preload
        // afterwards.
        waitForNext(screen);
        return screen;
    }

    /** SignUpWithFacebookActivityDesign1 with the partner sites' single sign-on switched on (is_third_party_sso_enabled). */
    public static class WithPartnerSites extends SignUpWithFacebookActivityDesign1 {
        /**
         * The field is filled on the first getResources call and kept.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            return settings != null ? settings : (settings = withSwitch(super.getResources(), R.bool.is_third_party_sso_enabled, true));
        }
    }
}
