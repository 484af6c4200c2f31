/*
 * Tests the RewardYourselfDesign1 list and the classic RewardYourself grid for a signed-in member.
 * It checks that redeeming a reward lowers the server balance by 100 and starts Confetti, that the
 * title uses the header font, that a search before loading does no harm, and that grid cards bind
 * to the right reward when reused or scrolled. Each redeeming test builds the activity with an
 * explicit Intent, waits for rows and for the latest dialog to be hidden, then clicks a card's
 * redeem view and a dialog button. Balances come from the server through points.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.JalvivioAPIFactory;
import com.jalvivio.client.android.api.RewardItemConfig;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.UUID;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RewardYourselfDesign1Test {

    private Application app;

    /**
     * Runs before every test, so each one starts signed in and has app set.
     */
    @Before
    public void signIn() throws Exception {
        Member.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the first point balance from the server's account information.
     */
    private BigDecimal points() throws Exception {
        return AppUtil.sPxAPI.getAccountInformation(app).getPointBalances().get(0).getBalance();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the confetti pieces are decoded for real
    public void redeemedRewardLowersThePointsAndCelebrates() throws Exception {
        // Taken before the screen opens. The first reward costs 100, so afterwards the server must
        // report before − 100.
        BigDecimal before = points();
        RewardYourselfDesign1 activity = Robolectric.buildActivity(RewardYourselfDesign1.class,
                new Intent(app, RewardYourselfDesign1.class)).setup().get();
        RecyclerView rewards = activity.findViewById(R.id.recyclerview);
        // The loading ends with the member's details, which the sale reads.
        Member.await(() -> rewards.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());

        // getChildAt(0) is the first row on screen, the reward at position 0.
        rewards.getChildAt(0).findViewById(R.id.tvRedeemPoints).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // take it.
        Member.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent celebration = shadowOf(activity).getNextStartedActivity();
        assertEquals(Confetti.class.getName(), celebration.getComponent().getClassName());
        assertEquals(0, before.subtract(new BigDecimal("100")).compareTo(points()));

        // The confetti falls for 3 s from pieces decoded from the confetti images, then the success text shows.
        Confetti confetti = Robolectric.buildActivity(Confetti.class, celebration).setup().get();
        // Idling the main looper for 4 seconds runs past the 3-second fall, so by the check the
        // bitmap has been decoded and the success text shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotNull(confetti.confettoBitmap);
        assertEquals(View.VISIBLE, confetti.findViewById(R.id.tvSuccess).getVisibility());
    }

    @Test
    public void theTitleShowsTheHeaderFont() {
        RewardYourselfDesign1 activity = Robolectric.buildActivity(RewardYourselfDesign1.class,
                new Intent(app, RewardYourselfDesign1.class)).setup().get();
        // The shadow of the title's typeface records the font description it was made from. Its
        // family name must equal the header_font string resource.
        assertEquals(app.getString(R.string.header_font),
                shadowOf(activity.titleTextView.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void aKeyboardSearchBeforeTheRewardsLoadLeavesTheScreenWorking() throws Exception {
        // Only create() runs here, so start and resume have not happened when the search is sent.
        ActivityController<RewardYourselfDesign1> controller = Robolectric.buildActivity(RewardYourselfDesign1.class,
                new Intent(app, RewardYourselfDesign1.class)).create();
        // The rewards are not loaded yet when the search key is pressed.
        EditText search = controller.get().findViewById(R.id.edSearchText);
        search.setText("Mug");
        // Sends the search action as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The rest of the lifecycle then runs. The test passes only if rows still appear after the
        // early search.
        RecyclerView rewards = controller.start().resume().visible().get().findViewById(R.id.recyclerview);
        Member.await(() -> rewards.getChildCount() > 0);
    }

    @Test
    public void classicGridRedeemsTheRewardToo() throws Exception {
        BigDecimal before = points();
        RewardYourself activity = Robolectric.buildActivity(RewardYourself.class,
                new Intent(app, RewardYourself.class)).setup().get();
        GridView rewards = activity.findViewById(R.id.gridReward);
        Member.await(() -> rewards.getAdapter() != null && rewards.getAdapter().getCount() > 0
                && !ShadowDialog.getLatestDialog().isShowing());

        // The grid is not laid out in this test, so the adapter is asked for a fresh view for
        // position 0 with no convertView, and its redeem view is clicked.
        rewards.getAdapter().getView(0, null, rewards).findViewById(R.id.tvRedeemPoints).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        Member.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Confetti.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, before.subtract(new BigDecimal("100")).compareTo(points()));
    }

    @Test
    public void classicGridCardsOfferTheirOwnRewardWhenReusedOrScrolled() throws Exception {
        // a new member with two friends' welcome points, 300, can afford both rewards
        String card = Member.joinAsNew(new UserFields());
        // Each friend's welcome points go to the new member's card, bringing it to 300, which
        // affords both rewards.
        for (int i = 0; i < 2; i++) {
            JalvivioAPI friend = JalvivioAPIFactory.getInstance("Mid", StandInServer.BASE + "/loyalty/", "rest_version",
                    "standin-client-id", "standin-client-secret", "standin-scope");
            UserFields friendFields = new UserFields();
            friendFields.setUsername(UUID.randomUUID() + "@example.com");
            friendFields.setPassword("secret1");
            AppUtil.sPxAPI.transferBalances(app, card, friend.createAndRegister(app, friendFields, new AccountFields(), null, "standin"),
                    app.getString(R.string.external_identifier));
        }
        RewardYourself activity = Robolectric.buildActivity(RewardYourself.class,
                new Intent(app, RewardYourself.class)).setup().get();
        GridView rewards = activity.findViewById(R.id.gridReward);
        Member.await(() -> rewards.getAdapter() != null && rewards.getAdapter().getCount() == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        // The label of position 1, the mug, is what both the reused card and its confirm dialog
        // must show.
        String mug = ((RewardItemConfig) rewards.getAdapter().getItem(1)).getLabel();

        // the first card, scrolled off and reused for the mug, shows and offers the mug
        View reused = rewards.getAdapter().getView(1, rewards.getAdapter().getView(0, null, rewards), rewards);
        assertEquals(mug, ((TextView) reused.findViewById(R.id.tvLinksPoints)).getText().toString());
        reused.findViewById(R.id.tvRedeemPoints).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's description ends with the mug's label, so the reused card's click
        // offers the mug and not the item the view first showed.
        assertTrue(((TextView) confirm.findViewById(R.id.tvItemDescription)).getText().toString().endsWith(mug));
        confirm.dismiss();

        // scrolled so the mug is the only card on screen, its redemption is declined
        rewards.setSelection(1);
        // Laying the grid out at 1080 by 50 pixels after setSelection(1) makes position 1 the
        // first visible one, so getChildAt(0) is the mug's card.
        rewards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        rewards.layout(0, 0, 1080, 50);
        assertEquals(1, rewards.getFirstVisiblePosition());
        rewards.getChildAt(0).findViewById(R.id.tvRedeemPoints).performClick();
        // Clicking the but_nagative button of the mug's confirm dialog must close it.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_nagative).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
