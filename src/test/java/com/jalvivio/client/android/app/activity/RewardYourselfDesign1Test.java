package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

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
        assertEquals(Confetti.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, before.subtract(new BigDecimal("100")).compareTo(points()));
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
