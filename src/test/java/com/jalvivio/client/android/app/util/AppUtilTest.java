/*
 * Checks AppUtil's validation, formatting, age, notification and payment helpers. Unlike the other
 * Robolectric classes here it sets no @Config application. Views carrying the app's R.id values
 * are built inside a bare Activity, because requiredFields and getPaymentDetails read what was
 * typed straight from such views. getPaymentDetails leaves its result both in the returned
 * PaymentObject and in the static AppUtil.mPayment, and the card test reads one value from each.
 */
package com.jalvivio.client.android.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.database.Notification;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void validationRules() {
        assertTrue(AppUtil.isEmailValid("jo.doe@mail.example.com"));
        assertFalse(AppUtil.isEmailValid("jo.doe@mail"));
        assertFalse(AppUtil.isEmailValid("jo doe@mail.com"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the third argument true and all three URLs set, the check passes. An empty third
        // URL, or a false third argument, makes it fail.
        assertTrue(AppUtil.validateOloUrl(activity, false, true, "http://a/XXX", "http://a/guest", "http://a/back", "client"));
        assertFalse(AppUtil.validateOloUrl(activity, false, true, "http://a/XXX", "http://a/guest", "", "client"));
        assertFalse(AppUtil.validateOloUrl(activity, false, false, "http://a/XXX", "http://a/guest", "http://a/back", "client"));
        // Text that is not a number returns -1 rather than throwing.
        assertEquals(-1, AppUtil.parseInt("two"));

        // sign-up form: a filled email passes, an empty name and a phone without digits are missing
        LinearLayout form = new LinearLayout(activity);
        // Only the three ids named in the required list get an EditText. setId lets findViewById
        // reach them once setContentView attaches the form.
        for (int id : new int[]{R.id.email, R.id.firstName, R.id.phone}) {
            EditText field = new EditText(activity);
            field.setId(id);
            form.addView(field);
        }
        activity.setContentView(form);
        ((EditText) activity.findViewById(R.id.email)).setText(" jo@mail.com ");
        ((EditText) activity.findViewById(R.id.phone)).setText("( ) -");
        // Names are trimmed before lookup, so " firstName" still finds its field. The sixth
        // argument lists phone, and a phone value with no digits counts as empty.
        List<String> missing = AppUtil.requiredFields(activity, Arrays.asList("email", " firstName", "phone"),
                Collections.<String, DatePickerHelper>emptyMap(), Collections.<String, CheckBoxHelper>emptyMap(),
                Collections.<String>emptyList(), Collections.singletonList("phone"), Collections.<String>emptyList());
        // The email passes once its spaces are trimmed. firstName contributes its label and phone
        // contributes null, so the list holds two entries, one of them null.
        assertEquals(Arrays.asList("First name", null), missing);
    }

    @Test
    public void formattingRules() {
        // Each value rounds up, with fewer decimals the larger it is: 25.3 gives 26, 3.21 gives
        // 3.3 and 0.123 gives 0.13. A negative distance gives null.
        assertEquals("26", AppUtil.formatDistance(25.3));
        assertEquals("3.3", AppUtil.formatDistance(3.21));
        assertEquals("0.13", AppUtil.formatDistance(0.123));
        assertNull(AppUtil.formatDistance(-1.0));
        // Ten digits are split 3-3-4. A number starting with + is returned as typed.
        assertEquals("303-555-0147", AppUtil.formatPhone("3035550147"));
        assertEquals("+13035550147", AppUtil.formatPhone("+13035550147"));
    }

    @Test
    public void ageCheckCountsFullYearsAndMonths() {
        // born 4 July 1990: the day before the 34th birthday, and on it
        assertArrayEquals(new String[]{"11", "33"}, AppUtil.calculateAgeAudit("7-4-1990", "2024-7-3"));
        // The result is {months, years} as strings: the day before the birthday gives 11 months
        // and 33 years, the birthday itself 0 months and 34 years.
        assertArrayEquals(new String[]{"0", "34"}, AppUtil.calculateAgeAudit("7-4-1990", "2024-7-4"));
        // A birth date that cannot be parsed gives zeros, not an exception.
        assertArrayEquals(new String[]{"0", "0"}, AppUtil.calculateAgeAudit("not a date", "2024-7-4"));
    }

    @Test
    public void notificationStoreKeepsTheLatestMessage() {
        AppUtil.saveNotification(RuntimeEnvironment.getApplication(), "Double points today", new Date(2_000_000_000_000L));
        AppUtil.saveNotification(RuntimeEnvironment.getApplication(), "Free coffee", new Date(2_100_000_000_000L));
        Notification latest = AppUtil.getLatestNotification(RuntimeEnvironment.getApplication());
        // The second saved message, which also has the later expiry, is the one returned, with its
        // expiry millis unchanged.
        assertEquals("Free coffee", latest.message);
        assertEquals(2_100_000_000_000L, latest.expirationDate.getTime());
    }

    @Test
    public void cardEntryKeepsTheSecurityCodeAndThePostalCodeApart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] typed = {"Alex Doe", "4111111111111111", "123", "80202"};
        EditText[] fields = new EditText[typed.length];
        for (int i = 0; i < typed.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setText(typed[i]);
        }
        // The typed value at index 2 ends up as the security code and the one at index 3 as the
        // postal code, kept in separate fields.
        PaymentObject payment = AppUtil.getPaymentDetails(fields, "VISA", 12, 30, "VISA");
        // The address is read from PaymentObject's mAddress field by reflection.
        Field address = PaymentObject.class.getDeclaredField("mAddress");
        address.setAccessible(true);
        assertEquals("123", AppUtil.mPayment.getCardSecurityCode());
        assertEquals("80202", ((Address2) address.get(payment)).getPostalCode());
    }
}
