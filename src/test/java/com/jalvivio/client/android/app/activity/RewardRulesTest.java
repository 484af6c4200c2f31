package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** Which rewards a member may buy with points. */
@RunWith(RobolectricTestRunner.class)
public class RewardRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private BigDecimal points() throws Exception {
        return AppUtil.sPxAPI.getAccountInformation(app).getPointBalances().get(0).getBalance();
    }

    /** The rewards screen once its rows (cheapest first: the $5 reward, then the mug) are laid out. */
    private RecyclerView rewards(RewardYourselfDesign1 activity) throws InterruptedException {
        RecyclerView rewards = activity.findViewById(R.id.recyclerview);
        Member.await(() -> rewards.getAdapter() != null && rewards.getAdapter().getItemCount() == 2);
        rewards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rewards.layout(0, 0, 1080, 1920);
        return rewards;
    }

    private RewardYourselfDesign1 open() {
        return Robolectric.buildActivity(RewardYourselfDesign1.class, new Intent(app, RewardYourselfDesign1.class)).setup().get();
    }

    @Test
    public void aRewardDearerThanThePointsIsNotOfferedAndTheServerRefusesPointsSpentMeanwhile() throws Exception {
        Member.joinAsNew(new UserFields());
        RewardYourselfDesign1 activity = open();
        RecyclerView rewards = rewards(activity);
        Dialog before = ShadowDialog.getLatestDialog();

        // 100 welcome points: the 250-point mug asks nothing
        rewards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvRedeemPoints).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // the points go elsewhere after the screen showed the $5 reward as affordable
        AppUtil.sPxAPI.executeSaleForAccount(app, null, AppUtil.sPxAPI.getSaleConfigForAccount(app, null).getItemConfig().get(0),
                1, 1, 1, "100", null, null);
        rewards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvRedeemPoints).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Member.await(() -> "Not enough points".equals(Member.toast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, points().signum());
    }
}
