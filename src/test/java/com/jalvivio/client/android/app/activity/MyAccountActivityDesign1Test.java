/*
 * Checks the design1 account screen: the printed card number, the wallets list, the rating sheet
 * and where tapping a wallet leads. Each test first makes a new member through the inherited
 * newMember, then builds the activity and polls with waitFor until the loaded data shows.
 * rewardPointsIndex turning positive is the sign that the wallets have loaded. The rating tests
 * then pause and resume the screen so the rating sheet appears.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // The card number shown must equal the API's default card for this member, once loading
        // finishes.
        waitFor(() -> card.equals(cardView.getText().toString()));
        ExpandableListView wallets = account.findViewById(android.R.id.list);
        waitFor(() -> wallets.getExpandableListAdapter().getGroupCount() > 0);
        // The wallets list must sit directly inside swipe_container.
        assertSame(account.findViewById(R.id.swipe_container), wallets.getParent());
    }

    @Test
    public void theRatingSheetOffersFiveWordedChoices() throws Exception {
        newMember();
        ActivityController<MyAccountActivityDesign1> controller = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup();
        MyAccountActivityDesign1 account = controller.get();
        // Waits for the wallets to load before the pause and resume, so the sheet appears on a
        // screen that has its data.
        waitFor(() -> account.rewardPointsIndex > 0);
        // the sheet shows on the screen's second visit after an install
        controller.pause().resume();
        waitFor(() -> account.rateDialog != null && account.rateDialog.isShowing());
        // Each of the five choice labels must pass the inherited assertWorded check.
        for (int choice : new int[]{R.id.tvrate1, R.id.tvrate2, R.id.tvrate3, R.id.tvrate4, R.id.tvrate5}) {
            assertWorded(account.rateDialog.findViewById(choice));
        }
        // the longest word stands on one line under its circle, which has a size to tap
        assertEquals(1, ((TextView) account.rateDialog.findViewById(R.id.tvrate5)).getLineCount());
        assertTrue(account.rateDialog.findViewById(R.id.img_rating_four).getWidth() > 0);
        // Picking a rating is what enables the submit button.
        account.rateDialog.findViewById(R.id.img_rating_four).performClick();
        assertTrue(account.rateDialog.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void theFirstRatingLeavesTheOtherChoicesAsEmptyStars() throws Exception {
        newMember();
        ActivityController<MyAccountActivityDesign1> controller = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup();
        MyAccountActivityDesign1 account = controller.get();
        waitFor(() -> account.rewardPointsIndex > 0);
        controller.pause().resume();
        waitFor(() -> account.rateDialog != null && account.rateDialog.isShowing());
        // After the first circle is tapped, the first label shows the first entry of
        // rating_text_label, while the second label keeps its plain rate2 text.
        account.rateDialog.findViewById(R.id.img_rating_one).performClick();
        assertEquals(app.getResources().getStringArray(R.array.rating_text_label)[0],
                ((TextView) account.rateDialog.findViewById(R.id.tvrate1)).getText().toString());
        assertEquals(app.getString(R.string.rate2), ((TextView) account.rateDialog.findViewById(R.id.tvrate2)).getText().toString());
    }

    @Test
    public void storedValueOpensReloadAndPointsOpenRewards() throws Exception {
        newMember();
        MyAccountActivityDesign1 account = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup().get();
        ExpandableListView wallets = account.findViewById(android.R.id.list);
        waitFor(() -> account.rewardPointsIndex > 0);
        // storedValueIndex and rewardPointsIndex are group positions in the wallets list;
        // waitForNext gives the next Intent the account screen started.
        tap(wallets, account.storedValueIndex);
        assertEquals(RechargeActivityDesign1.class.getName(), waitForNext(account).getComponent().getClassName());
        tap(wallets, account.rewardPointsIndex);
        assertEquals(RewardYourselfDesign1.class.getName(), waitForNext(account).getComponent().getClassName());
    }

    /** Taps a wallet's row, as a finger on the list does. */
    private static void tap(ExpandableListView wallets, int group) {
        // performItemClick takes a flat list position, which also counts headers and the children
        // of expanded groups. The group is therefore packed first and then mapped to its flat
        // position. The view passed in is a fresh group view from the adapter.
        int position = wallets.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        wallets.performItemClick(wallets.getExpandableListAdapter().getGroupView(group, false, null, wallets), position, group);
    }
}
