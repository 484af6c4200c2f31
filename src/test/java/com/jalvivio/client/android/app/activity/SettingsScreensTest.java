/*
 * Opens the classic location settings and MobileNotificationDesign1 for a signed-in member, with
 * location permissions granted and GPS enabled. It clicks their geofence and push checkboxes and
 * reads the results back through AppUtil.getStringToPrefs, where they are stored as "true" and
 * "false". The @After step waits for the screens' background tasks, so none ends inside a later
 * test.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Location (geofence) and push settings, classic and design1, opened as the home tile opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application app;

    @Before
    public void signIn() throws Exception {
        Member.signIn();
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and the GPS provider enabled before any screen is
        // built, so the screens open with location allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Lets the screens' background tasks end in their own test, not in the next one's (a late answer there dismisses a gone dialog). */
    @After
    public void finishBackgroundTasks() throws InterruptedException {
        Member.finishBackgroundTasks();
    }

    @Test
    public void locationSettingsKeepBothToggles() throws Exception {
        LocationSettings settings = Robolectric.buildActivity(LocationSettings.class,
                new Intent(app, LocationSettings.class).putExtra("title", "Settings")).setup().get();
        // Checks that each box carries its own label, geofence and push, rather than the same one
        // twice.
        assertEquals(app.getString(R.string.location_settings_geofence_checkbox),
                ((CheckBox) settings.findViewById(R.id.location_setting_checkbox)).getText().toString());
        assertEquals(app.getString(R.string.location_settings_push_checkbox),
                ((CheckBox) settings.findViewById(R.id.gcm_notification_checkbox)).getText().toString());
        // The geofence box starts checked, so the first click stores "false" and the second stores
        // "true" again.
        settings.findViewById(R.id.location_setting_checkbox).performClick();
        assertEquals("false", AppUtil.getStringToPrefs(settings, "location_geofence"));
        settings.findViewById(R.id.location_setting_checkbox).performClick();
        assertEquals("true", AppUtil.getStringToPrefs(settings, "location_geofence"));

        // A single click of the push box stores "true", so it starts unchecked.
        settings.findViewById(R.id.gcm_notification_checkbox).performClick();
        assertEquals("true", AppUtil.getStringToPrefs(settings, "gcm_checkbox_mode"));
    }

    @Test
    public void geofencingTurnedOffStaysOffOnReturn() {
        ActivityController<MobileNotificationDesign1> controller = Robolectric.buildActivity(MobileNotificationDesign1.class,
                new Intent(app, MobileNotificationDesign1.class).putExtra("title", "Notifications")).setup();
        CheckBox geofence = controller.get().findViewById(R.id.checkbox_enable_geofence);
        // On this screen too the geofence box starts checked.
        assertTrue(geofence.isChecked());
        // the box stands in its row beside the words that name it
        assertTrue(geofence.getParent() == controller.get().findViewById(R.id.rl_checkbox_geofence)
                && ((TextView) controller.get().findViewById(R.id.tv_geofence)).getText().length() > 0);

        geofence.performClick();
        // The setting is read through the application context under the same "location_geofence"
        // key the classic screen writes.
        assertEquals("false", AppUtil.getStringToPrefs(app, "location_geofence"));
        // Pausing and resuming the same activity stands for leaving and returning. The box must
        // still be unchecked, in line with the stored "false".
        controller.pause().resume();
        assertFalse(geofence.isChecked());
    }
}
