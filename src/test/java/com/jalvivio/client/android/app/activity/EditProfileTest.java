/*
 * Tests the edit-profile screens in the design-one layout (EditAccountActivityDesign1) and the
 * classic one (EditAccount). Each test starts from a signed-in member, waits for the form to show
 * the loaded first name, edits fields, and presses save. It then checks the toast and reads the
 * stored profile back through AppUtil.sPxAPI, or reopens the screen with the same intent. Nested
 * subclasses override getResources to change one brand setting through withSetting, or count
 * startGeofence calls. Those subclasses are built in place of the activity the intent names.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.bottomsheet.WheelView;
import com.jalvivio.client.android.app.orderahead.activity.HomeActivity;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditProfileTest extends AccountScreenTest {

    @Test
    public void designOneFromTheDrawerSavesTheNewName() throws Exception {
        newMember();
        // a member with a favourite store and location granted: the save starts geofencing from the store it reads back
        AccountFields favorite = new AccountFields();
        favorite.setFavoriteStore("1001");
        // Empty UserFields leave the profile alone, so only the favourite store changes before the
        // screen loads.
        AppUtil.sPxAPI.editAccount(app, new UserFields(), favorite, null);
        grantLocationOnHome();
        MyAccountActivityDesign1 account = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup().get();
        DrawerActivityTest.clickRow(account, "Edit account");
        Intent edit = waitForNext(account);
        assertEquals(EditAccountActivityDesign1.class.getName(), edit.getComponent().getClassName());
        DesignOneEdit screen = Robolectric.buildActivity(DesignOneEdit.class, edit).setup().get();
        saves(screen, R.id.btn_save);
        // Exactly one startGeofence call per save; the favourite store set above and the location
        // granted on Home are what let the save reach that step.
        assertEquals(1, screen.geofenceSteps);
        // Reopening with the same intent must load Jordan from the saved profile, not the Alex the
        // member started with.
        EditText reopened = Robolectric.buildActivity(EditAccountActivityDesign1.class, edit).setup().get().findViewById(R.id.firstName);
        waitFor(() -> "Jordan".equals(reopened.getText().toString()));
    }

    @Test
    public void theSeedMemberSeesTheNewPostalCodeOnReopening() throws Exception {
        Member.signIn();
        AppUtil.sPxAPI.updateDefaultIdentity(app);
        Intent edit = editIntent();
        EditAccountActivityDesign1 screen = Robolectric.buildActivity(EditAccountActivityDesign1.class, edit).setup().get();
        EditText firstName = screen.findViewById(R.id.firstName);
        waitFor(() -> "Sam".equals(firstName.getText().toString()));
        // A five-digit code from 10000 to 99999 for a non-negative nanoTime. For example, nanoTime
        // ending in 123456 gives 123456 % 90000 = 33456, so the code is 43456. Changing it between
        // runs means the reopen check sees this save rather than a value left by an earlier run.
        String postalCode = String.valueOf(10000 + (int) (System.nanoTime() % 90000));
        ((EditText) screen.findViewById(R.id.postalCode)).setText(postalCode);
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Changes Saved", waitForToast());
        EditText reopened = Robolectric.buildActivity(EditAccountActivityDesign1.class, edit).setup().get().findViewById(R.id.postalCode);
        waitFor(() -> postalCode.equals(reopened.getText().toString()));
    }

    @Test
    public void anEmptyFirstNameAndABadEmailAreNamedInWords() throws Exception {
        String email = newMember();
        EditAccountActivityDesign1 screen = Robolectric.buildActivity(EditAccountActivityDesign1.class, editIntent()).setup().get();
        EditText firstName = screen.findViewById(R.id.firstName);
        waitFor(() -> "Alex".equals(firstName.getText().toString()));
        Button save = screen.findViewById(R.id.btn_save);
        assertTrue(firstName.isShown() && save.isShown());
        assertEquals("Save", save.getText().toString());
        firstName.setText("");
        // The first-name error is checked right after the click with no wait, so this check runs
        // on the click itself.
        save.performClick();
        TextView firstNameError = screen.findViewById(R.id.tv_firstName);
        assertTrue(firstNameError.isShown());
        assertEquals("Firstname is required", firstNameError.getText().toString());
        firstName.setText("Alex");
        ((EditText) screen.findViewById(R.id.email)).setText("alex.example.com");
        screen.findViewById(R.id.btn_save).performClick();
        TextView emailError = screen.findViewById(R.id.tv_email);
        waitFor(() -> app.getString(R.string.email_format_alert).equals(emailError.getText().toString()));
        assertEquals(email, AppUtil.sPxAPI.getUserInformation(app, null).getFields().getEmail());
    }

    @Test
    public void classicSavesTheNewName() throws Exception {
        newMember();
        locationHeldWhenHomeOpens();
        // The drawer's "editaccount" row opens it so in the classic design
        ClassicEdit screen = Robolectric.buildActivity(ClassicEdit.class, new Intent(app, EditAccount.class)
                .putExtra("title", "Edit account")).setup().get();
        saves(screen, R.id.do_submit);
        assertEquals(1, screen.geofenceSteps);
    }

    @Test
    public void classicListsTheStoresOfTheStateChosenAndSavesThePickedOne() throws Exception {
        newMember();
        StateShown screen = Robolectric.buildActivity(StateShown.class, new Intent(app, EditAccount.class)
                .putExtra("title", "Edit account")).setup().get();
        EditText firstName = screen.findViewById(R.id.firstName);
        waitFor(() -> "Alex".equals(firstName.getText().toString()));
        Spinner state = screen.findViewById(R.id.stateProvince);
        assertTrue(state.isShown());
        choose(state, "New York");
        Spinner stores = screen.findViewById(R.id.favorite_store);
        // Four entries: the store names asked for at positions 1 to 3, plus whatever sits at
        // position 0. The wait lasts until the list for New York has been filled.
        waitFor(() -> stores.isShown() && stores.getCount() == 4);
        assertEquals("Brooklyn Downtown Midtown",
                stores.getItemAtPosition(1) + " " + stores.getItemAtPosition(2) + " " + stores.getItemAtPosition(3));
        // Position 3 is Midtown, which favoriteStoreLabel must report after the save.
        stores.setSelection(3);
        screen.findViewById(R.id.do_submit).performClick();
        assertEquals("Changes Saved", waitForToast());
        assertEquals("Midtown", favoriteStoreLabel());
    }

    @Test
    public void designOneListsTheStoresOfTheMembersStateAndSavesThePickedOne() throws Exception {
        newMember();
        UserFields newYork = new UserFields();
        newYork.setStateProvince("New York");
        // Stores New York as the member's state before the screen opens, so the design-one screen
        // shows it and lists that state's stores.
        AppUtil.sPxAPI.editAccount(app, newYork, new AccountFields(), null);
        DesignOneStoresShown screen = Robolectric.buildActivity(DesignOneStoresShown.class, editIntent()).setup().get();
        TextView store = screen.findViewById(R.id.favoriteStore);
        waitFor(() -> "New York".equals(((TextView) screen.findViewById(R.id.stateProvince)).getText().toString()));
        // Lets background work finish before the store field is checked and opened.
        Member.finishBackgroundTasks();
        assertTrue(store.isShown());
        store.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        WheelView wheel = sheet.findViewById(R.id.statepicker);
        assertEquals("Brooklyn Downtown Midtown", wheel.getViewAdapter().getItemText(1) + " "
                + wheel.getViewAdapter().getItemText(2) + " " + wheel.getViewAdapter().getItemText(3));
        // Item 3 on the wheel is Midtown; doneLayout confirms the choice, and the field must then
        // show it.
        wheel.setCurrentItem(3);
        sheet.findViewById(R.id.doneLayout).performClick();
        Member.finishBackgroundTasks();
        assertEquals("Midtown", store.getText().toString());
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Changes Saved", waitForToast());
        assertEquals("Midtown", favoriteStoreLabel());
    }

    @Test
    public void designOneHomeOpensTheHomeScreen() throws Exception {
        newMember();
        EditAccountActivityDesign1 screen = Robolectric.buildActivity(EditAccountActivityDesign1.class, editIntent()).setup().get();
        screen.homeButton.performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        // The started intent is resolved through the package manager rather than read from
        // getComponent, so the check holds however the intent names its target.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
    }

    @Test
    public void anEmailAnotherMemberHoldsIsRefused() throws Exception {
        String email = newMember();
        EditAccountActivityDesign1 screen = Robolectric.buildActivity(EditAccountActivityDesign1.class, editIntent()).setup().get();
        EditText emailText = screen.findViewById(R.id.email);
        waitFor(() -> email.equals(emailText.getText().toString()));
        // MEMBER is an email already held by another member. The save must be refused with the
        // uniqueness message for the email field, and the stored email stays unchanged.
        emailText.setText(MEMBER);
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(AppUtil.editformatUniquenessError(screen, "email"), waitForToast());
        assertEquals(email, AppUtil.sPxAPI.getUserInformation(app, null).getFields().getEmail());
    }

    @Test
    public void aTenDigitMobileNumberIsSavedWhereNoDigitCountIsSet() throws Exception {
        newMember();
        NoDigitCount screen = Robolectric.buildActivity(NoDigitCount.class, editIntent()).setup().get();
        EditText firstName = screen.findViewById(R.id.firstName);
        waitFor(() -> "Alex".equals(firstName.getText().toString()));
        EditText mobile = screen.findViewById(R.id.mobilePhone);
        mobile.setText("5551234567"); // the formatting watcher shows it as (555) 123-4567
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Changes Saved", waitForToast());
        // Non-digits are stripped before comparing, so the check holds whether the number was
        // stored formatted or as bare digits.
        assertEquals("5551234567", AppUtil.sPxAPI.getUserInformation(app, null).getFields().getMobilePhone().replaceAll("[^0-9]", ""));
    }

    /** Design-one edit under a brand's settings that set no phone digit count (the formatted US number then). */
    public static class NoDigitCount extends EditAccountActivityDesign1 {
        private Resources settings;

        @Override
        public Resources getResources() {
            // Built on the first call and cached in settings, so every later call returns the same
            // Resources. withSetting wraps the activity's own resources with
            // NumberOfDigitsForPhone set to an empty string.
            return settings != null ? settings : (settings = withSetting(super.getResources(), R.string.NumberOfDigitsForPhone, ""));
        }
    }

    /** The user allows location when Home asks for it (every result PERMISSION_GRANTED, 0), and Home records the answer. */
    private void grantLocationOnHome() {
        // Only created, not resumed. The permission request Home makes on creation is read back
        // from its shadow.
        Home home = Robolectric.buildActivity(Home.class).create().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Grants the permissions in the shadow as well as answering the callback, so later
        // permission checks agree with the granted result.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for each requested permission.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /** The user allowed location on the program's first screen, so Home finds it held and records that. */
    private void locationHeldWhenHomeOpens() {
        // Granted before Home is created, so Home finds both location permissions already held;
        // the built activity is not kept.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(Home.class).create();
    }

    /** The edit screens, counting the save's geofence step (its favourite-store check decides whether it goes on). */
    public static class ClassicEdit extends EditAccount {
        int geofenceSteps;
        /**
         * Counts before calling super, so the step is counted even if the real geofence start
         * fails.
         */
        @Override public void startGeofence() { geofenceSteps++; super.startGeofence(); }
    }

    /** Classic edit under a brand's settings that show the state field (the shipped ones show mobile phone and postal code). */
    public static class StateShown extends EditAccount {
        private Resources settings;

        @Override
        public Resources getResources() {
            // Same cached-wrapper pattern as NoDigitCount. edit_optional_fields becomes a
            // comma-separated list that adds stateProvince to the two fields shown by default.
            return settings != null ? settings : (settings = withSetting(super.getResources(), R.string.edit_optional_fields, "mobilePhone,postalCode,stateProvince"));
        }
    }

    /** Design-one edit under a brand's settings that show the state and favourite-store fields. */
    public static class DesignOneStoresShown extends EditAccountActivityDesign1 {
        private Resources settings;

        @Override
        public Resources getResources() {
            // Adds both stateProvince and favoriteStore to the optional field list, which the
            // design-one stores test needs.
            return settings != null ? settings : (settings = withSetting(super.getResources(), R.string.edit_optional_fields, "mobilePhone,postalCode,stateProvince,favoriteStore"));
        }
    }

    public static class DesignOneEdit extends EditAccountActivityDesign1 {
        /**
         * Read by the design-one save test to check that one save makes one geofence step.
         */
        int geofenceSteps;
        @Override public void startGeofence() { geofenceSteps++; super.startGeofence(); }
    }

    /** The design-one edit profile as the drawer's "editaccount" row opens it. */
    private Intent editIntent() {
        return new Intent(app, EditAccountActivityDesign1.class).putExtra("title", "Edit account");
    }

    /** Changes the loaded first name, saves, and reads the profile back from the stand-in. */
    private void saves(Activity screen, int save) throws Exception {
        EditText firstName = screen.findViewById(R.id.firstName);
        // Alex is the first name newMember's profile loads with; editing before it appears could
        // be overwritten by the load.
        waitFor(() -> "Alex".equals(firstName.getText().toString()));
        firstName.setText("Jordan");
        screen.findViewById(save).performClick();
        assertEquals("Changes Saved", waitForToast());
        // Reads the first name from the API, not from the screen, so the check proves the save
        // reached the stored profile.
        assertEquals("Jordan", AppUtil.sPxAPI.getUserInformation(app, null).getFields().getFirstName());
    }
}
