package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.activity.HomeActivity;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * The loyalty dashboard is the page Home's promotional pager makes of the promotional_images entry that is no
 * drawable (the shipped settings: boudin off, the dashboard first). A signed-in member lands on the ordering
 * dashboard; its drawer's "Online ordering" opens the OLO page signed in, whose bottom bar's home button opens Home.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AccountScreenTest {

    @Test
    public void dashboardShowsTheStoredValueFromTheServer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(MEMBER);
        ((EditText) login.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        login.findViewById(R.id.txtLogin).performClick();
        Intent landing = waitForNext(login);
        assertEquals(app.getPackageName() + ".HomeActivity", landing.getAction());
        HomeActivity landed = Robolectric.buildActivity(HomeActivity.class, landing.setClass(app, HomeActivity.class)).setup().get();

        DrawerActivityTest.clickRow(landed, "Online ordering");
        OloSSO olo = Robolectric.buildActivity(OloSSO.class, waitForNext(landed)).setup().get();
        // The OLO page, fetched as the screen loads it (its URL and headers), knows the member.
        WebView webView = olo.findViewById(R.id.oloWebView);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        URLConnection page = new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        shadowOf(webView).getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
        try (InputStream in = page.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("Signed in: " + MEMBER));
        }
        View homeButton = olo.findViewById(R.id.homebtn);
        assertWorded(homeButton);
        homeButton.performClick();
        Home home = Robolectric.buildActivity(Home.class, waitForNext(olo)).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof DashboardScreen);

        ListView rewards = home.findViewById(R.id.list);
        Member.await(() -> rewards.getAdapter() != null && rewards.getAdapter().getCount() > 0);
        View row = rewards.getAdapter().getView(0, null, rewards);
        assertEquals("Stored Value", ((TextView) row.findViewById(R.id.rewards_name)).getText().toString());
        assertEquals(Member.storedValue().toString(), ((TextView) row.findViewById(R.id.rewards_balence)).getText().toString());

        // The spend line counts down to the next reward from the member's points wallet (a point a dollar spent).
        int points = AppUtil.sPxAPI.getAccountInformation(app).getPointBalances().get(0).getBalance().intValue();
        int toGo = Integer.parseInt(app.getString(R.string.spend_maxvalue)) - points;
        assertTrue(toGo > 0);
        TextView spendLine = home.findViewById(R.id.generic_message);
        Member.await(() -> spendLine.getText().toString().startsWith(app.getString(R.string.generic_countdown_label_prefix)));
        assertEquals(app.getString(R.string.generic_countdown_label_prefix) + toGo + app.getString(R.string.generic_countdown_label_suffix),
                spendLine.getText().toString());
    }
}
