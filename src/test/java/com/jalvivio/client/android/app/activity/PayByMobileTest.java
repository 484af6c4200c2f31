/*
 * Checks checking in from the design1 dashboard. At a store, the open check gets its first card
 * added from the check, a second card beside it, a 15% tip and a payment. In another case the
 * check-in tile leads to the timed QR code. checkInFromTheDashboard first picks store 1001 for
 * ordering and turns location on. It then taps the Check in tile and collects the two screens it
 * starts, returning the one the test asks for. Each test joins as a new member, which starts with
 * no saved card.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.activity.HomeActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderingScreens;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Checking in from the dashboard: the timed code, and at a store the check paid by phone with a first card added from
 * the check (a second one beside it) and a tip, then the payment history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment")
public class PayByMobileTest {

    private Application app;

    @Before
    public void signIn() throws Exception {
        // A new member has no saved card, which the first test relies on when it adds one from the
        // check.
        Member.joinAsNew(new UserFields());
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The store chosen for ordering from the dashboard's Order tile (Downtown, 1001), then the dashboard opened again
     * and its check-in tile tapped with location on; returns the Intent the check-in sent to the given screen.
     */
    private Intent checkInFromTheDashboard(Class<?> screen) throws Exception {
        // Picking store 1001 on the order screen is what makes the later check-in go to that
        // store.
        OrderingScreens.itemAt(Robolectric.buildActivity(HomeActivity.class).setup().get(), "1001");
        // Location permissions and an enabled GPS provider are both granted, so the check-in tile
        // can go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        RecyclerView tiles = home.findViewById(R.id.homeContentRecyclerView);
        Member.await(() -> tiles.getAdapter() != null);
        // Measuring and laying out the tiles makes them child views that can be searched by their
        // text.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView name = tiles.getChildAt(i).findViewById(R.id.contentTextView);
            if (name.getText().toString().equals("Check in")) {
                tiles.getChildAt(i).findViewById(R.id.optionsLayout).performClick();
            }
        }
        List<Intent> started = new ArrayList<>();
        // Each poll drains every started Intent into the list, because the check-in starts two
        // screens; the wait ends at exactly two.
        Member.await(() -> {
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            return started.size() == 2;
        });
        // Returns the Intent that names the given class; for example, if the first targets
        // QrCheckinDesign1 and PBMOpenCheckActivity was asked for, index 1 is returned. If neither
        // matches, the second is returned.
        return started.get(started.get(0).getComponent().getClassName().equals(screen.getName()) ? 0 : 1);
    }

    @Test
    public void aFirstCardAddedOnTheOpenCheckPaysItWithATip() throws Exception {
        Intent open = checkInFromTheDashboard(PBMOpenCheckActivity.class);
        assertEquals("1001", open.getStringExtra("storeCode"));
        ActivityController<PBMOpenCheckActivity> controller = Robolectric.buildActivity(PBMOpenCheckActivity.class, open).setup();
        PBMOpenCheckActivity check = controller.get();
        // The pay button shows the amount once the open check is loaded.
        TextView pay = check.findViewById(R.id.btnPayByCheck);
        Member.await(() -> pay.getText().toString().contains(app.getString(R.string.pbm_currency_sign)));

        // The member has no card yet: its first one is added from the check's card section, on the add-card sheet.
        check.findViewById(R.id.tvManageCard).performClick();
        CardSettingActivityDesign1 cards = Robolectric.buildActivity(CardSettingActivityDesign1.class,
                shadowOf(check).getNextStartedActivity()).setup().get();
        // The first card added becomes the card that pays; its last four digits, 1111, are looked
        // for below.
        Dialog sheet = CardSettingsTest.addOnSheet(cards, "4111111111111111");
        Member.await(() -> !sheet.isShowing());
        // A second card, not made the default, leaves the first one paying.
        Dialog second = CardSettingsTest.addOnSheet(cards, "5555555555554444");
        Member.await(() -> !second.isShowing());
        // Going back from the card screen and resuming the check makes it show the card just
        // added.
        cards.onBackPressed();
        controller.pause().resume();
        TextView card = check.findViewById(R.id.tvCardNumber);
        Member.await(() -> card.isShown() && card.getText().toString().equals(app.getString(R.string.recharge_star) + "1111"));

        // A 15% tip is 15% of the subtotal shown.
        check.findViewById(R.id.tvAddTip).performClick();
        PBMTipActivity tip = Robolectric.buildActivity(PBMTipActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        RecyclerView percents = tip.findViewById(R.id.tipValueRecyclerView);
        // Taps whichever tip row reads 15%.
        for (int i = 0; i < percents.getChildCount(); i++) {
            TextView percent = percents.getChildAt(i).findViewById(R.id.tipPercentValueTextView);
            if (percent.getText().toString().equals("15%")) {
                percent.performClick();
            }
        }
        tip.findViewById(R.id.continueTextView).performClick();
        controller.pause().resume();
        TextView tipShown = check.findViewById(R.id.tvTipValue);
        Member.await(() -> tipShown.isShown() && pay.isClickable());
        String sign = app.getString(R.string.pbm_currency_sign);
        // The subtotal is read from the screen with the currency sign removed. A subtotal of 16.00
        // gives an expected tip of 2.40, written with %.2f in the US locale.
        double subTotal = Double.parseDouble(((TextView) check.findViewById(R.id.tvSubTotalValue)).getText().toString().replace(sign, ""));
        assertEquals(sign + String.format(Locale.US, "%.2f", subTotal * 0.15), tipShown.getText().toString());
        check.findViewById(R.id.btnPayByCheck).performClick();

        Member.await(() -> shadowOf(check).peekNextStartedActivity() != null);
        Intent success = shadowOf(check).getNextStartedActivity();
        assertEquals(PBMSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The server's tip may round differently from the double product, so half a cent is
        // allowed.
        assertEquals(subTotal * 0.15, Double.parseDouble(AppUtil.sPxAPI.getClosedCheckDetails(app,
                success.getStringExtra("mobilePaymentCode")).getTotals().getTipTotal()), 0.005);

        PBMTransactionListActivity history = Robolectric.buildActivity(PBMTransactionListActivity.class,
                new Intent(app, PBMTransactionListActivity.class)).setup().get();
        RecyclerView payments = history.findViewById(R.id.recentOrderRecyclerView);
        // The new payment means the history has at least one row.
        Member.await(() -> payments.getAdapter() != null && payments.getAdapter().getItemCount() > 0);
    }

    @Test
    public void checkInTileShowsTheTimedCodeAsACode() throws Exception {
        Intent timed = checkInFromTheDashboard(QrCheckinDesign1.class);
        // The timed code screen must get a positive auto_interval.
        assertTrue(timed.getLongExtra("auto_interval", 0) > 0);
        QrCheckinDesign1 screen = Robolectric.buildActivity(QrCheckinDesign1.class, timed).setup().get();
        // The code is drawn once the QR image view gets a drawable.
        Member.await(() -> ((ImageView) screen.findViewById(R.id.imgqrcode)).getDrawable() != null);
    }
}
