package com.jalvivio.client.android.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

    @Test
    public void keepsOnlyTheLatestNotification() {
        AppDatabase database = new AppDatabase(RuntimeEnvironment.getApplication());
        assertNull(database.getNotification());
        database.setNotification("Double points today", new Date(2_000_000_000_000L), new Date(1_000_000_000_000L));
        database.setNotification("Free coffee", new Date(2_100_000_000_000L), new Date(1_100_000_000_000L));

        Notification latest = new AppDatabase(RuntimeEnvironment.getApplication()).getNotification();
        assertEquals("Free coffee", latest.message);
        assertEquals(2_100_000_000_000L, latest.expirationDate.getTime());
        assertEquals(1, latest.id);
    }
}
