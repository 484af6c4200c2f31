/*
 * Robolectric tests that register a card that is not yet registered, through the design-one
 * sign-up pages. The register helpers create the card on the server with only an e-mail, mark the
 * start as coming from the landing's e-mail tile and build the activity with the Add card extra.
 * They then fill page one, move to page two, choose a state and a store from the wheel sheets
 * where these are shown, and tap Register. Tests then look at the next intent, the field errors or
 * the stored favourite store. Nested subclasses change the screen's resources to move, require or
 * stub page-two fields, and pick and tapNext are the shared sheet and Next steps.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.UserFields;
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

/** The design-one multi-page sign-up, as AddCard starts it for a card that is not registered yet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpDesign1Test extends AccountScreenTest {

    /** Signs in with a new unregistered card, fills the pages and taps Register. */
    private SignUpActivityDesign1 register(String email, String password) throws Exception {
        // Uses the unmodified screen class. Subclasses go through the other overload.
        return register(SignUpActivityDesign1.class, email, password);
    }

    /**
     * The same, on the given screen; where page 2 shows the state, the member chooses New York in its sheet, sees
     * its stores in the favourite-store sheet and picks Midtown.
     */
    private SignUpActivityDesign1 register(Class<? extends SignUpActivityDesign1> screen, String email, String password) throws Exception {
        UserFields card = new UserFields();
        card.setEmail(email);
        // The card is made with only an e-mail and the first card template code, so the sign-up
        // pages have everything else to fill.
        AppUtil.sPxAPI.createAndRegister(app, card, new AccountFields(), null,
                app.getResources().getStringArray(R.array.card_template_code)[0]); // signed in, no password yet
        AppUtil.saveStringToPrefs(app, "from", "fromLogin"); // the design-one landing's e-mail tile
        // The Add card extra is set to true, and setup runs create through visible before any
        // field is touched.
        SignUpActivityDesign1 signUp = Robolectric.buildActivity(screen,
                new Intent(app, SignUpActivityDesign1.class).putExtra("Add card", true)).setup().get();
        waitFor(() -> ((ListView) signUp.findViewById(R.id.perks)).getCount() > 0); // the enrolment config
        ((EditText) signUp.findViewById(R.id.firstName)).setText("Robin");
        ((EditText) signUp.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText(password);
        // A hidden postal code before Next shows that page one is the current page.
        assertFalse(signUp.findViewById(R.id.postalCode).isShown()); // a page-2 field
        tapNext(signUp);
        // Next must swap the pages: page two's postal code is shown and page one's first name is
        // hidden.
        assertTrue(signUp.findViewById(R.id.postalCode).isShown() && !signUp.findViewById(R.id.firstName).isShown());
        ((EditText) signUp.findViewById(R.id.postalCode)).setText("10001");
        TextView state = signUp.findViewById(R.id.stateProvince);
        // The state and store steps run only when the current settings show the state field on
        // page two. Otherwise the second Next follows at once.
        if (state.isShown()) {
            // Pending background work is finished so the stores loaded for the page are in before
            // the store sheet opens.
            Member.finishBackgroundTasks();
            TextView store = signUp.findViewById(R.id.favoriteStore);
            store.performClick(); // before a state is chosen: the stores it loaded, after the empty choice
            // Before any state is chosen, item 0 of the store wheel is an empty string.
            assertEquals("", ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.statepicker)).getViewAdapter().getItemText(0).toString());
            // The sheet is closed without a choice so the state sheet can be opened next.
            ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_close_icon).performClick();
            state.performClick();
            pick("New York");
            waitFor(() -> signUp.stateList != null); // the state's stores are in
            store.performClick();
            WheelView stores = ShadowDialog.getLatestDialog().findViewById(R.id.statepicker);
            // Items 1 to 3 hold New York's three stores after the empty item 0. Joining them with
            // spaces checks the names and their order in a single assertion.
            assertEquals("Brooklyn Downtown Midtown", stores.getViewAdapter().getItemText(1) + " "
                    + stores.getViewAdapter().getItemText(2) + " " + stores.getViewAdapter().getItemText(3));
            pick("Midtown");
            assertEquals("Midtown", store.getText().toString());
        }
        tapNext(signUp);
        // Register must carry text before it is tapped.
        assertWorded(signUp.findViewById(R.id.registerTextView));
        signUp.findViewById(R.id.registerTextView).performClick();
        // The screen is returned right after the tap, so callers wait for the outcome themselves.
        return signUp;
    }

    /** Turns the open sheet's wheel to the item and taps Done. */
    private static void pick(String item) {
        // The newest dialog is taken as the sheet that the last tap opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        WheelView wheel = sheet.findViewById(R.id.statepicker);
        // Every item is compared, so the wheel ends on the last match. With no match the wheel
        // stays where it was, and Done is still tapped.
        for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
            if (item.equals(wheel.getViewAdapter().getItemText(i).toString())) {
                wheel.setCurrentItem(i);
            }
        }
        sheet.findViewById(R.id.doneLayout).performClick();
    }

    /** Taps the Next the page shows: in the fields, or below them when the fields scroll. */
    private static void tapNext(SignUpActivityDesign1 signUp) {
        View next = signUp.findViewById(R.id.nextTextView);
        // When the fields scroll, nextTextView is not shown, so the second Next, nextTextView_new,
        // is used instead.
        if (!next.isShown()) {
            next = signUp.findViewById(R.id.nextTextView_new);
        }
        assertWorded(next);
        next.performClick();
    }

    @Test
    public void anUnregisteredCardIsRegisteredThroughThePagesAndHomeOpens() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        // Register must lead to the Home action. Then signInElsewhere, which throws when the
        // credentials fail to sign in, checks the new password.
        assertEquals(app.getPackageName() + ".HomeActivity", waitForNext(register(email, MEMBER_PASSWORD)).getAction());
        signInElsewhere(email, MEMBER_PASSWORD);
    }

    @Test
    public void aBirthdayFacebookGaveDoesNotStopTheRegistration() throws Exception {
        AppUtil.saveStringToPrefs(app, "user_Birthday", "07/04/1990"); // Facebook's form; the shipped pages ask a birth month
        assertEquals(app.getPackageName() + ".HomeActivity", waitForNext(register(UUID.randomUUID() + "@example.com", MEMBER_PASSWORD)).getAction());
    }

    @Test
    public void aPasswordTheServerRefusesIsMarkedOnTheFirstPage() throws Exception {
        // The password has five characters, which the server refuses. The helper still taps
        // Register.
        SignUpActivityDesign1 signUp = register(UUID.randomUUID() + "@example.com", "abc12");
        TextView passwordError = signUp.findViewById(R.id.tv_password);
        waitFor(() -> passwordError.getVisibility() == View.VISIBLE);
        // After the refusal the screen is back on page one, shows that page's title and shows the
        // password error under the field.
        assertEquals(app.getString(R.string.page_title_1), ((TextView) signUp.findViewById(R.id.pageTitleTextView)).getText().toString());
        assertEquals(app.getString(R.string.password_too_short), passwordError.getText().toString());
    }

    @Test
    public void aFavouriteStorePickedByStateIsRegistered() throws Exception {
        // waitForNext lets the registration finish before the stored favourite store is read.
        waitForNext(register(StateOnPageTwo.class, UUID.randomUUID() + "@example.com", MEMBER_PASSWORD));
        assertEquals("Midtown", favoriteStoreLabel());
    }

    /** Design-one sign-up with page 2's optional fields set to the state and the favourite store, as a brand's settings name them. */
    public static class StateOnPageTwo extends SignUpActivityDesign1 {
        /**
         * The field is built on first use and returned on every later call.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            return settings != null ? settings : (settings = withSetting(super.getResources(), R.string.signup_optional_fields_secondpage, "stateProvince,favoriteStore"));
        }
    }

    @Test
    public void aRequiredFavouriteStoreLeftEmptyStopsTheRegistration() throws Exception {
        // The helper picks a store only when the state field is shown. Here the store field stays
        // empty although the settings require it.
        SignUpActivityDesign1 signUp = register(StoreRequired.class, UUID.randomUUID() + "@example.com", MEMBER_PASSWORD);
        assertEquals("", ((TextView) signUp.findViewById(R.id.favoriteStore)).getText().toString());
        Member.finishBackgroundTasks();
        // With the work finished and a required store empty, Register must start no activity.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    /** Design-one sign-up with the favourite store required on page 2. */
    public static class StoreRequired extends SignUpActivityDesign1 {
        private Resources settings;

        @Override
        public Resources getResources() {
            return settings != null ? settings : (settings = withSetting(super.getResources(), R.string.signup_required_fields_secondpage, "postalCode,favoriteStore"));
        }
    }

    @Test
    public void aStoreLookupThatStopsItselfTakesItsLoaderDown() throws Exception {
        UserFields card = new UserFields();
        card.setEmail(UUID.randomUUID() + "@example.com");
        // The card setup is the same as in register, but the pages are never filled: the test goes
        // straight to the state sheet.
        AppUtil.sPxAPI.createAndRegister(app, card, new AccountFields(), null, app.getResources().getStringArray(R.array.card_template_code)[0]);
        AppUtil.saveStringToPrefs(app, "from", "fromLogin");
        SignUpActivityDesign1 signUp = Robolectric.buildActivity(GifLoaderNoStoreGroup.class,
                new Intent(app, SignUpActivityDesign1.class).putExtra("Add card", true)).setup().get();
        Member.finishBackgroundTasks();
        // A state is chosen without moving between pages. performClick acts on the view whether or
        // not it is shown.
        signUp.findViewById(R.id.stateProvince).performClick();
        pick("New York");
        Member.finishBackgroundTasks();
        // The screen's dialog field must not be showing once the background work has ended.
        assertFalse(signUp.dialog.isShowing());
    }

    /** StateOnPageTwo with a brand's gif loader and the one store group code 999 (no store group). */
    public static class GifLoaderNoStoreGroup extends SignUpActivityDesign1 {
        private Resources settings;

        @Override
        public Resources getResources() {
            if (settings == null) {
                Resources shipped = super.getResources();
                // A Resources subclass on the shipped class loader. Only the three lookups
                // overridden below differ from the shipped values.
                settings = new Resources(shipped.getClassLoader()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        // Asking for a drawable named gifloader yields reward_burst, so the screen
                        // finds a loader image.
                        return name.equals("gifloader") ? R.drawable.reward_burst : super.getIdentifier(name, type, pkg);
                    }

                    @Override
                    public String[] getStringArray(int id) {
                        // The store group codes become the single entry 999.
                        return id == R.array.favorite_store_group_code ? new String[] {"999"} : super.getStringArray(id);
                    }

                    @Override
                    public CharSequence getText(int id) {
                        return id == R.string.signup_optional_fields_secondpage ? "stateProvince,favoriteStore" : super.getText(id);
                    }
                };
                // Sharing the shipped implementation makes every lookup that is not overridden
                // above answer as the shipped resources do.
                settings.setImpl(shipped.getImpl());
            }
            return settings;
        }
    }

    @Test
    public void withPartnerSitesPreloadedTheSignInsPageKeepsItsOwnView() throws Exception {
        String partnerUrl = onePartnerSite();
        SignUpActivityDesign1 screen = register(WithPartnerSites.class, UUID.randomUUID() + "@example.com", MEMBER_PASSWORD);
        // The registration must reach the next screen before the preloaded partner view is looked
        // up.
        waitForNext(screen);
        WebView partnerView = preloadedPartnerView(partnerUrl);
        // The preloaded partner view must not be the screen's own WebView, which must still have
        // loaded a page.
        assertNotSame(partnerView, screen.webView);
        assertNotNull(shadowOf(screen.webView).getLastLoadedUrl());
    }

    /** SignUpActivityDesign1 with the partner sites' single sign-on switched on (is_third_party_sso_enabled). */
    public static class WithPartnerSites extends SignUpActivityDesign1 {
        /**
         * The field is filled lazily and cached.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            return settings != null ? settings : (settings = withSwitch(super.getResources(), R.bool.is_third_party_sso_enabled, true));
        }
    }
}
