/*
 * Checks the rules RewardYourselfDesign1 applies to spending points. A reward dearer than the
 * balance offers nothing, a redemption the screen allowed is refused by the server once the points
 * are gone, and a shipped reward needs its address before the order goes through. Each test joins
 * a new member, opens the screen, waits in rewards until both rows are laid out, then clicks a
 * row's redeem view and the confirm dialog's positive button. Balances are read from the server
 * through points.
 */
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
import android.widget.EditText;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.JalvivioAPIFactory;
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
import java.util.UUID;

import standin.StandInServer;

/** Which rewards a member may buy with points, and what a shipped reward needs. */
@RunWith(RobolectricTestRunner.class)
public class RewardRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the first point balance from the server's account information, not from the screen.
     */
    private BigDecimal points() throws Exception {
        return AppUtil.sPxAPI.getAccountInformation(app).getPointBalances().get(0).getBalance();
    }

    /** The rewards screen once its rows (cheapest first: the $5 reward, then the mug) are laid out and the member read. */
    private RecyclerView rewards(RewardYourselfDesign1 activity) throws InterruptedException {
        RecyclerView rewards = activity.findViewById(R.id.recyclerview);
        Member.await(() -> rewards.getAdapter() != null && rewards.getAdapter().getItemCount() == 2 && activity.currentTask == null);
        // A RecyclerView creates view holders only during layout. Measuring and laying it out at
        // 1080 by 1920 pixels lets findViewHolderForAdapterPosition return holders for both rows.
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
        // The latest dialog before the click. If the mug's click opened a dialog, getLatestDialog
        // would return a different object and assertSame would fail.
        Dialog before = ShadowDialog.getLatestDialog();

        // 100 welcome points: the 250-point mug asks nothing
        rewards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvRedeemPoints).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // the points go elsewhere after the screen showed the $5 reward as affordable
        AppUtil.sPxAPI.executeSaleForAccount(app, null, AppUtil.sPxAPI.getSaleConfigForAccount(app, null).getItemConfig().get(0),
                1, 1, 1, "100", null, null);
        rewards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvRedeemPoints).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The redemption reaches the server, which answers "Not enough points". No activity is
        // started, and the balance stays 0.
        Member.await(() -> "Not enough points".equals(Member.toast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, points().signum());
    }

    @Test
    public void aShippedRewardNeedsTheWholeAddress() throws Exception {
        // The member joins with a name, state and country already set. After the first order click
        // the full-name label is GONE, while the address and phone labels are VISIBLE.
        UserFields fields = new UserFields();
        fields.setFirstName("Sam");
        fields.setLastName("Member");
        fields.setStateProvince("NY");
        fields.setCountry("US");
        String card = Member.joinAsNew(fields);
        // two friends' welcome points make 300, enough for the mug
        for (int i = 0; i < 2; i++) {
            // Each friend uses its own API instance and a random username, so the two
            // registrations are separate accounts. Each friend's welcome points are then
            // transferred to the member's card: 100 + 100 + 100 = 300.
            JalvivioAPI friend = JalvivioAPIFactory.getInstance("Mid", StandInServer.BASE + "/loyalty/", "rest_version",
                    "standin-client-id", "standin-client-secret", "standin-scope");
            UserFields friendFields = new UserFields();
            friendFields.setUsername(UUID.randomUUID() + "@example.com");
            friendFields.setPassword("secret1");
            String friendCard = friend.createAndRegister(app, friendFields, new AccountFields(), null, "standin");
            AppUtil.sPxAPI.transferBalances(app, card, friendCard, app.getString(R.string.external_identifier));
        }
        RewardYourselfDesign1 activity = open();
        RecyclerView rewards = rewards(activity);
        rewards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvRedeemPoints).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Dialog shipping = ShadowDialog.getLatestDialog();

        // With the address fields empty, clicking the order view places no order. It leaves the
        // address and phone labels visible, and the balance is still 300.
        shipping.findViewById(R.id.shippingAddressOrderTextView).performClick();
        assertEquals(View.VISIBLE, shipping.findViewById(R.id.address1TextView).getVisibility());
        assertEquals(View.VISIBLE, shipping.findViewById(R.id.phoneTextView).getVisibility());
        assertEquals(View.GONE, shipping.findViewById(R.id.fullNameTextView).getVisibility());
        assertEquals(0, new BigDecimal("300").compareTo(points()));

        ((EditText) shipping.findViewById(R.id.address1EditText)).setText("1 Main St");
        ((EditText) shipping.findViewById(R.id.cityEditText)).setText("New York");
        ((EditText) shipping.findViewById(R.id.postalCodeEditText)).setText("10001");
        ((EditText) shipping.findViewById(R.id.phoneEditText)).setText("5550100");
        ((EditText) shipping.findViewById(R.id.emailEditText)).setText("sam@example.com");
        // With address, city, postal code, phone and email filled in, the same click places the
        // order.
        shipping.findViewById(R.id.shippingAddressOrderTextView).performClick();
        Member.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Confetti.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The mug costs 250, so 300 − 250 = 50 points remain on the server.
        assertEquals(0, new BigDecimal("50").compareTo(points()));
    }
}
