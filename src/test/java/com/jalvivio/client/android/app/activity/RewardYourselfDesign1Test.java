package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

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

@RunWith(RobolectricTestRunner.class)
public class RewardYourselfDesign1Test {

    private Application app;

    @Before
    public void signIn() throws Exception {
        Member.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    private BigDecimal points() throws Exception {
        return AppUtil.sPxAPI.getAccountInformation(app).getPointBalances().get(0).getBalance();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the confetti pieces are decoded for real
    public void redeemedRewardLowersThePointsAndCelebrates() throws Exception {
        BigDecimal before = points();
        RewardYourselfDesign1 activity = Robolectric.buildActivity(RewardYourselfDesign1.class,
                new Intent(app, RewardYourselfDesign1.class)).setup().get();
        RecyclerView rewards = activity.findViewById(R.id.recyclerview);
        // The loading ends with the member's details, which the sale reads.
        Member.await(() -> rewards.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());

        rewards.getChildAt(0).findViewById(R.id.tvRedeemPoints).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        Member.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent celebration = shadowOf(activity).getNextStartedActivity();
        assertEquals(Confetti.class.getName(), celebration.getComponent().getClassName());
        assertEquals(0, before.subtract(new BigDecimal("100")).compareTo(points()));

        // The confetti falls for 3 s from pieces decoded from the confetti images, then the success text shows.
        Confetti confetti = Robolectric.buildActivity(Confetti.class, celebration).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotNull(confetti.confettoBitmap);
        assertEquals(View.VISIBLE, confetti.findViewById(R.id.tvSuccess).getVisibility());
    }

    @Test
    public void theTitleShowsTheHeaderFont() {
        RewardYourselfDesign1 activity = Robolectric.buildActivity(RewardYourselfDesign1.class,
                new Intent(app, RewardYourselfDesign1.class)).setup().get();
        assertEquals(app.getString(R.string.header_font),
                shadowOf(activity.titleTextView.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void aKeyboardSearchBeforeTheRewardsLoadLeavesTheScreenWorking() throws Exception {
        ActivityController<RewardYourselfDesign1> controller = Robolectric.buildActivity(RewardYourselfDesign1.class,
                new Intent(app, RewardYourselfDesign1.class)).create();
        // The rewards are not loaded yet when the search key is pressed.
        EditText search = controller.get().findViewById(R.id.edSearchText);
        search.setText("Mug");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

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

        rewards.getAdapter().getView(0, null, rewards).findViewById(R.id.tvRedeemPoints).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        Member.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Confetti.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, before.subtract(new BigDecimal("100")).compareTo(points()));
    }
}
