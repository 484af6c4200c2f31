/*
 * Exercises static helpers in Utils under Robolectric: catering date formatting, option-group
 * selection limits and clearing the basket. setUp points BaseAndroidApp's static appContext at the
 * Robolectric application by reflection, and restoreAppContext puts the earlier value back, so the
 * swap does not outlive the test. group() builds the OptionGroup fixtures for the limit checks.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.orderahead.api.model.Option;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The ordering rules kept in Utils: the catering time sent to the back end, option-group limits,
 * and the basket state an emptied basket clears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    private Field appContext;
    private Object previousAppContext;

    @Before
    public void setUp() throws Exception {
        // getDeclaredField with setAccessible reaches the field whatever its access modifier. The
        // null receiver in get and set works because the field is static.
        appContext = BaseAndroidApp.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        previousAppContext = appContext.get(null);
        appContext.set(null, RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreAppContext() throws Exception {
        appContext.set(null, previousAppContext);
    }

    @Test
    public void cateringTimeIsSentAsIsoLocalDateTime() {
        // The catering screens join the picked date (MM-dd-yyyy) and time slot end (hh:mm a).
        assertEquals("2027-03-15T14:30", Utils.changeDateFormat("03-15-2027 02:30 PM", "MM-dd-yyyy hh:mm a", "yyyy-MM-dd'T'HH:mm"));
        // The first call turns 02:30 PM read with hh and a into 14:30 written with HH. Input that
        // does not match the source pattern comes back unchanged instead of throwing.
        assertEquals("not a date", Utils.changeDateFormat("not a date", "MM-dd-yyyy hh:mm a", "yyyy-MM-dd'T'HH:mm"));
    }

    private static OptionGroup group(boolean mandatory, String min, String max, boolean... checked) {
        OptionGroup group = new OptionGroup();
        group.setMandatory(mandatory);
        group.setMinSelects(min);
        group.setMaxSelects(max);
        // One Option per flag, in order. Option takes its checked state as the string "true" or
        // "false", not a boolean.
        Option[] options = new Option[checked.length];
        for (int i = 0; i < checked.length; i++) {
            options[i] = new Option();
            options[i].setChecked(checked[i] ? "true" : "false");
        }
        group.setOptions(Arrays.asList(options));
        return group;
    }

    @Test
    public void optionGroupLimits() {
        // Mandatory with blank limits: none checked fails and one checked passes, so being
        // mandatory alone requires at least one pick.
        assertFalse(Utils.isValidMiniSelectionOptions(null, group(true, "", "", false, false)));
        assertTrue(Utils.isValidMiniSelectionOptions(null, group(true, "", "", true, false)));
        // Not mandatory with a minimum of "0": nothing checked is valid.
        assertTrue(Utils.isValidMiniSelectionOptions(null, group(false, "0", "2", false, false)));
        // A maximum of "1" with two checked fails. A blank maximum is treated as no limit, so two
        // checked passes.
        assertFalse(Utils.isValidMaxSelectionOptions(null, group(false, "0", "1", true, true)));
        assertTrue(Utils.isValidMaxSelectionOptions(null, group(false, "0", "", true, true)));
    }

    @Test
    public void emptiedBasketForgetsTheGuestDetails() {
        Application app = RuntimeEnvironment.getApplication();
        new PreferencesManager(app).setStringValue("firstname", "Ann");
        Utils.saveBasketProductListCount(app, 3);
        Utils.clearBasketProductListCount(app);
        // Clearing sets the stored count back to 0 and also wipes the firstname preference, which
        // getStringValue then returns as an empty string.
        assertEquals(0, Utils.getBasketProductListCount(app));
        assertEquals("", new PreferencesManager(app).getStringValue("firstname"));
    }
}
