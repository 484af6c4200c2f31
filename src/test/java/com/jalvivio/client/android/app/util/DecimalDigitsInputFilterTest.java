package com.jalvivio.client.android.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecimalDigitsInputFilterTest {

    private final DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(2);

    @Test
    public void limitsDigitsAfterTheSeparator() {
        // "10.5" + "0" at the end gives two decimals: accepted
        assertNull(filter.filter("0", 0, 1, new SpannedString("10.5"), 4, 4));
        // "10.50" + "1" would give three: rejected
        assertEquals("", filter.filter("1", 0, 1, new SpannedString("10.50"), 5, 5));
        // a second separator is refused, digits before the separator are not limited
        assertEquals("", filter.filter(",", 0, 1, new SpannedString("10.5"), 4, 4));
        assertNull(filter.filter("9", 0, 1, new SpannedString("10.50"), 0, 0));
    }

    @Test
    public void pastedDigitsCountTowardsTheLimit() {
        // "10.5" + pasted "25" would give three decimals: rejected; "10." + "25" gives two
        assertEquals("", filter.filter("25", 0, 2, new SpannedString("10.5"), 4, 4));
        assertNull(filter.filter("25", 0, 2, new SpannedString("10."), 3, 3));
    }
}
