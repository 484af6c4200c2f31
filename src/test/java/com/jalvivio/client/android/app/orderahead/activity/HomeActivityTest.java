/*
 * Drives the dashboard through Robolectric against the local test server, with a member signed in
 * before each test. One test resolves the screen from its implicit action and lays out the tile
 * grid. It then checks the drawer header and the saved contact email, and clicks the basket tile
 * to check the intent that opens the basket. The other test compares the unread badge with the
 * message count fetched from the same API.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.orderahead.adapter.HomeContentGridAdapter;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dashboard as the sign-in screens open it, by the action "&lt;package&gt;.HomeActivity": a
 * signed-in member sees the tiles, the basket tile opens the saved basket, and the badge counts the
 * unread messages.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before sign-in so that the session exists before any test reads
        // the member's tiles, header or messages.
        OrderingScreens.startServer();
        OrderingScreens.signIn();
    }

    @Test
    public void tilesShowAndTheBasketTileOpensTheBasket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The basket is created before the dashboard opens, so the basket tile has a saved basket
        // to open.
        JSONObject basket = OrderingScreens.basketWith(100102);
        Intent intent = new Intent(app.getPackageName() + ".HomeActivity");
        // Resolving the action through the package manager checks that the manifest maps it to
        // this screen; if nothing matches, resolveActivity returns null and the next line fails
        // with a NullPointerException rather than an assertion.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(HomeActivity.class.getName(), target.activityInfo.name);

        // Naming the resolved class makes the intent explicit, so Robolectric builds exactly that
        // activity.
        intent.setClassName(app, target.activityInfo.name);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        final RecyclerView tiles = (RecyclerView) home.findViewById(R.id.homeContentRecyclerView);
        // The adapter is set after the screen loads asynchronously, so the test waits for it; then
        // it measures and lays out the list at 1080 by 1920 so the RecyclerView creates and binds
        // its tile views.
        OrderingScreens.waitFor(() -> tiles.getAdapter() != null);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        assertEquals(7, tiles.getAdapter().getItemCount());

        // The drawer header greets the signed-in member; the order's contact email is kept for checkout.
        TextView header = (TextView) home.findViewById(R.id.card_number_txt);
        OrderingScreens.waitFor(() -> "Sam".contentEquals(header.getText()));
        assertEquals("Sam", header.getText().toString());
        assertEquals("member@example.com", AppUtil.getStringToPrefs(app, "EmailId"));

        // The basket tile is taken by position; the page check guards against the tile order
        // changing.
        HomeActivity.HomeContentInfo basketTile = home.contentInfos.get(1);
        assertEquals("basket", basketTile.getsPage());
        // The tile's words stand on the tile a user taps.
        HomeContentGridAdapter.ViewHolder tile = HomeContentGridAdapter.GetInstance().getViewHolder(basketTile);
        // The text view's direct parent is the clickable options layout, so a tap on the words
        // lands on the tile's handler.
        assertEquals(tile.getOptionsLayout(), tile.getContentTextView().getParent());
        tile.getOptionsLayout().performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("storeId"));
    }

    @Test
    public void badgeCountsTheUnreadMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The expected count is read through the same API object and username the app uses, so the
        // test follows whatever messages the server holds.
        int messages = AppUtil.sPxAPI.getMyMessages(app, AppUtil.sPxAPI.getTokenInfo().getUsername()).getJSONArray("messages").length();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // The badge is filled after an asynchronous fetch, so the test waits until its text equals
        // the count as a string.
        OrderingScreens.waitFor(() -> home.batchIcon.getText().toString().equals(String.valueOf(messages)));
        assertEquals(String.valueOf(messages), home.batchIcon.getText().toString());
    }
}
