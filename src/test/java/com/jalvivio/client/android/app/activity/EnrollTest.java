/*
 * Tests the enrolment screen: filling the form, checking a perk row, choosing a state and
 * favourite store, and enrolling with partner sites' single sign-on switched on. Each enrolment
 * uses a random UUID email, so runs never reuse an existing member. Nested Enroll subclasses
 * change one brand setting by overriding getResources with a cached wrapper from withSetting or
 * withSwitch. Each test submits with enroll_do_next and waits for the next activity to start.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalvivio.client.android.app.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnrollTest extends AccountScreenTest {

    @Test
    public void theFormEnrolsANewMember() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        Enroll enroll = Robolectric.buildActivity(Enroll.class).setup().get();
        // Under the default settings, the first-name field shows and the address field stays
        // hidden.
        assertTrue(enroll.findViewById(R.id.firstName).isShown() && !enroll.findViewById(R.id.address1).isShown());
        ((EditText) enroll.findViewById(R.id.firstName)).setText("Robin");
        ((EditText) enroll.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) enroll.findViewById(R.id.email)).setText(email);
        ((EditText) enroll.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        // a tapped perk row shows itself checked
        ListView perks = enroll.findViewById(R.id.perks);
        // The perk list fills after setup, so row 0 only exists once the wait succeeds.
        waitFor(() -> perks.getChildCount() > 0);
        perks.performItemClick(perks.getChildAt(0), 0, perks.getItemIdAtPosition(0));
        assertTrue(((Checkable) perks.getChildAt(0)).isChecked());
        // The next button's text is checked by assertWorded before the click.
        assertWorded(enroll.findViewById(R.id.enroll_do_next));
        enroll.findViewById(R.id.enroll_do_next).performClick();
        assertNotNull(waitForNext(enroll));
        // Signing in with the new email and password proves the account was created, not just that
        // a screen opened.
        signInElsewhere(email, MEMBER_PASSWORD);
    }

    @Test
    public void theStoresOfTheStateChosenAreListedAndThePickedOneIsSaved() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        // The intent names Enroll, while the built activity is the StateShown subclass with state
        // and store fields switched on.
        Enroll enroll = Robolectric.buildActivity(StateShown.class, new Intent(app, Enroll.class)).setup().get();
        ((EditText) enroll.findViewById(R.id.firstName)).setText("Robin");
        ((EditText) enroll.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) enroll.findViewById(R.id.email)).setText(email);
        ((EditText) enroll.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        Spinner state = enroll.findViewById(R.id.stateProvince);
        assertTrue(state.isShown());
        choose(state, "New York");
        Spinner stores = enroll.findViewById(R.id.favorite_store);
        // Count and names are checked in one condition, so the wait lasts until the New York
        // stores have filled the list, not just until it has four entries.
        waitFor(() -> stores.isShown() && stores.getCount() == 4 && "Brooklyn Downtown Midtown".equals(
                stores.getItemAtPosition(1) + " " + stores.getItemAtPosition(2) + " " + stores.getItemAtPosition(3)));
        // Position 3 is Midtown, which favoriteStoreLabel must report once enrolment has saved it.
        stores.setSelection(3);
        enroll.findViewById(R.id.enroll_do_next).performClick();
        assertNotNull(waitForNext(enroll));
        assertEquals("Midtown", favoriteStoreLabel());
    }

    /** Enroll under a brand's settings that show the state and favourite-store fields (the shipped ones show mobile phone and postal code). */
    public static class StateShown extends Enroll {
        private Resources settings;

        @Override
        public Resources getResources() {
            // Built once and cached, so every call returns the same wrapped Resources with
            // enroll_optional_fields listing all four optional fields.
            return settings != null ? settings : (settings = withSetting(super.getResources(), R.string.enroll_optional_fields, "mobilePhone,postalCode,stateProvince,favoriteStore"));
        }
    }

    @Test
    public void withPartnerSitesPreloadedTheSignInsPageKeepsItsOwnView() throws Exception {
        String partnerUrl = onePartnerSite();
        Enroll screen = enrolWithPartnerSites();
        WebView partnerView = preloadedPartnerView(partnerUrl);
        // The sign-in web view must be a different object from the preloaded partner view, and it
        // must have loaded a URL of its own.
        assertNotSame(partnerView, screen.webView);
        assertNotNull(shadowOf(screen.webView).getLastLoadedUrl());
    }

    @Test
    public void aRefusedPartnerGrantLoadsNoPartnerPage() throws Exception {
        oneRefusedPartnerSite();
        enrolWithPartnerSites();
        // With the partner's grant refused, no partner page may be loaded after enrolment.
        assertNoPartnerPageWithoutGrant();
    }

    /** Enrols a new member with the partner sites switched on, up to the next screen. */
    private Enroll enrolWithPartnerSites() throws Exception {
        // Fills only the four fields the form needs, with a fresh random email. It returns the
        // screen after the next activity starts, so tests can inspect its web view.
        Enroll screen = Robolectric.buildActivity(WithPartnerSites.class, new Intent(app, Enroll.class)).setup().get();
        ((EditText) screen.findViewById(R.id.firstName)).setText("Robin");
        ((EditText) screen.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) screen.findViewById(R.id.email)).setText(UUID.randomUUID() + "@example.com");
        ((EditText) screen.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        screen.findViewById(R.id.enroll_do_next).performClick();
        waitForNext(screen);
        return screen;
    }

    /** Enroll with the partner sites' single sign-on switched on (is_third_party_sso_enabled). */
    public static class WithPartnerSites extends Enroll {
        private Resources settings;

        @Override
        public Resources getResources() {
            // Cached like the other overrides; withSwitch sets the boolean
            // is_third_party_sso_enabled to true for this activity alone.
            return settings != null ? settings : (settings = withSwitch(super.getResources(), R.bool.is_third_party_sso_enabled, true));
        }
    }
}
