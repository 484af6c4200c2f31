/*
 * Checks the ordering rewards screen against the loyalty API held in AppUtil.sPxAPI and the local
 * test server. The first test makes sure the signed-in member has at least one reward balance,
 * running a sale when there are none. It then waits for the expandable list to show one group per
 * balance. The other two sign in twice so a second card is saved, then open the card list from the
 * card number. The last does so through a subclass whose resources report the home screen and
 * ordering web sign-in flags as false, and it expects a Balance screen.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.Balance;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ordering rewards screen, as the dashboard's rewards tile opens it, lists the signed-in
 * member's reward balances from the loyalty server.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

    @Test
    public void listsTheMembersRewardBalances() throws Exception {
        OrderingScreens.startServer();
        OrderingScreens.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Balances may already exist, so a sale runs only when the list is empty and the test
        // passes either way.
        if (AppUtil.sPxAPI.getAccountInformation(app).getRewardBalances().isEmpty()) {
            // The member spends points on an on-card reward, as the loyalty rewards screens do.
            AppUtil.sPxAPI.executeSaleForAccount(app, null, AppUtil.sPxAPI.getSaleConfigForAccount(app, null).getItemConfig().get(0),
                    1, 1, 1, "100", null, null);
        }
        // Counted after the optional sale, so the screen is compared with the server's current
        // count.
        final int balances = AppUtil.sPxAPI.getAccountInformation(app).getRewardBalances().size();
        assertTrue(balances > 0);

        RewardActivity screen = Robolectric.buildActivity(RewardActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.rewardListView);
        // The adapter is only set once balances arrive, so both its presence and its group count
        // are awaited.
        OrderingScreens.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == balances);
        assertEquals(balances, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void theCardNumberOpensTheListOfTheOtherSavedCards() throws Exception {
        OrderingScreens.startServer();
        OrderingScreens.signInAsNew(); // a second card saved on this device
        OrderingScreens.signIn();

        RewardActivity screen = Robolectric.buildActivity(RewardActivity.class).setup().get();
        screen.findViewById(R.id.cardNumberValueTextView).performClick();
        RecyclerView cards = (RecyclerView) screen.findViewById(R.id.cardNumbersRecyclerView);
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 1920);
        assertTrue(cards.getAdapter().getItemCount() > 0);
        // Every card row gets a child view within the 1920-pixel height, so none is left off
        // screen.
        assertEquals(cards.getAdapter().getItemCount(), cards.getChildCount());
    }

    /** The rewards screen of a brand that ships without the home screen and without the ordering web sign-in. */
    public static class WithoutHomeScreen extends RewardActivity {
        /**
         * Created on the first getResources call and reused after that.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            if (settings == null) {
                Resources shipped = super.getResources();
                // Anonymous Resources that answers false for the two flags and passes every other
                // boolean through to the shipped values.
                settings = new Resources(shipped.getClassLoader()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // For either flag id the && short-circuits before super is consulted.
                        return id != R.bool.is_home_screen_enabled && id != R.bool.is_olo_configuration_enabled && super.getBoolean(id);
                    }
                };
                // Shares the shipped implementation, so strings, layouts and other lookups behave
                // as usual.
                settings.setImpl(shipped.getImpl());
            }
            return settings;
        }
    }

    @Test
    public void switchingToAnotherSavedCardWithoutAHomeScreenOpensTheBalanceScreen() throws Exception {
        OrderingScreens.startServer();
        OrderingScreens.signInAsNew(); // a second card saved on this device
        OrderingScreens.signIn();

        RewardActivity screen = Robolectric.buildActivity(WithoutHomeScreen.class).setup().get();
        screen.findViewById(R.id.cardNumberValueTextView).performClick();
        // Row 0 is another saved card; choosing it should start the balance screen.
        OrderingScreens.tap((RecyclerView) screen.findViewById(R.id.cardNumbersRecyclerView), 0);
        StoreLocatorOrderTest.started(screen, Balance.class);
    }
}
