package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The loyalty dashboard is the page Home's promotional pager makes of the promotional_images entry that is no
 * drawable (the shipped settings: boudin off, the dashboard first).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void dashboardShowsTheStoredValueFromTheServer() throws Exception {
        Member.signIn();
        // the classic landing, Balance, opens Home with its home button
        Balance balance = Robolectric.buildActivity(Balance.class, new Intent(RuntimeEnvironment.getApplication(), Balance.class)).setup().get();
        balance.findViewById(R.id.homebtn).performClick();
        Home home = Robolectric.buildActivity(Home.class, shadowOf(balance).getNextStartedActivity()).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof DashboardScreen);

        ListView rewards = home.findViewById(R.id.list);
        Member.await(() -> rewards.getAdapter() != null && rewards.getAdapter().getCount() > 0);
        View row = rewards.getAdapter().getView(0, null, rewards);
        assertEquals("Stored Value", ((TextView) row.findViewById(R.id.rewards_name)).getText().toString());
        assertEquals(Member.storedValue().toString(), ((TextView) row.findViewById(R.id.rewards_balence)).getText().toString());
    }
}
