package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyAccountActivityDesign1Test extends AccountScreenTest {

    @Test
    public void theCardAndItsWalletsAreShown() throws Exception {
        newMember();
        String card = AppUtil.sPxAPI.getDefaultCardNumber(app);
        MyAccountActivityDesign1 account = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup().get();
        TextView cardView = account.findViewById(R.id.tv_myaccount_printedcardnumber);
        waitFor(() -> card.equals(cardView.getText().toString()));
        ExpandableListView wallets = account.findViewById(android.R.id.list);
        waitFor(() -> wallets.getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void storedValueOpensReloadAndPointsOpenRewards() throws Exception {
        newMember();
        MyAccountActivityDesign1 account = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup().get();
        ExpandableListView wallets = account.findViewById(android.R.id.list);
        waitFor(() -> account.rewardPointsIndex > 0);
        tap(wallets, account.storedValueIndex);
        assertEquals(RechargeActivityDesign1.class.getName(), waitForNext(account).getComponent().getClassName());
        tap(wallets, account.rewardPointsIndex);
        assertEquals(RewardYourselfDesign1.class.getName(), waitForNext(account).getComponent().getClassName());
    }

    /** Taps a wallet's row, as a finger on the list does. */
    private static void tap(ExpandableListView wallets, int group) {
        int position = wallets.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        wallets.performItemClick(wallets.getExpandableListAdapter().getGroupView(group, false, null, wallets), position, group);
    }
}
