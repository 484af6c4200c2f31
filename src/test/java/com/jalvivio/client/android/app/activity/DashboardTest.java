package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The loyalty dashboard is the page Home's promotional pager makes of an entry that is no drawable
 * (with boudin off; the shipped settings have boudin on and no such entry).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void dashboardShowsTheStoredValueFromTheServer() throws Exception {
        Member.signIn();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        // rating_text_label holds words, not drawables: each page falls back to the dashboard
        pager.setAdapter(new Home.PromotionalAdapter(home.getSupportFragmentManager(),
                home.getResources().obtainTypedArray(R.array.rating_text_label)));

        ListView rewards = home.findViewById(R.id.list);
        Member.await(() -> rewards.getAdapter() != null && rewards.getAdapter().getCount() > 0);
        View row = rewards.getAdapter().getView(0, null, rewards);
        assertEquals("Stored Value", ((TextView) row.findViewById(R.id.rewards_name)).getText().toString());
        assertEquals(Member.storedValue().toString(), ((TextView) row.findViewById(R.id.rewards_balence)).getText().toString());
    }
}
