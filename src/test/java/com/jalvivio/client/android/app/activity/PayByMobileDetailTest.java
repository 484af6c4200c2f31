/*
 * Checks pay by mobile past the plain payment: rewards points and a tip applied to an open check,
 * the paid check's totals, the success and detail screens mailing a receipt, the history list, and
 * input edge cases. Most tests find the first store near postal code 10001 and check in there.
 * They open PBMOpenCheckActivity with the check-in code and store extras, then build each
 * follow-on screen from the Intent the check screen started. Payments are confirmed against the
 * API by the mobilePaymentCode carried in the success Intent. points reads the member's first
 * point balance, and mailReceipt drives the receipt dialog.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Check;
import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.CompletedMobilePayment;
import com.jalvivio.client.android.api.SavedCreditCardPaymentMethod;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.PBMTransactionListRecyclerAdapter;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** Pay by mobile beyond the plain payment: points and a tip on the check, the receipt, and a past payment's details. */
@RunWith(RobolectricTestRunner.class)
public class PayByMobileDetailTest {

    /**
     * Set in signIn before each test and read by the helpers.
     */
    private Application app;

    @Before
    public void signIn() throws Exception {
        Member.signIn();
        Member.saveCard();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pointsAndATipGoOnThePaidCheck() throws Exception {
        // The check-in code from the store's check-in is what the check screen takes as
        // checkInCode.
        Store store = AppUtil.sPxAPI.nearbyLocationsForPostalCode(app, "10001", 10.0, 1L, null).get(0);
        CheckinReply checkIn = AppUtil.sPxAPI.checkIn(app, store);
        ActivityController<PBMOpenCheckActivity> controller = Robolectric.buildActivity(PBMOpenCheckActivity.class,
                new Intent(app, PBMOpenCheckActivity.class).putExtra("checkInCode", checkIn.getShortCardNumber())
                        .putExtra("storeCode", store.getCode()).putExtra("storeName", store.getName()).putExtra("title", "Pay")).setup();
        PBMOpenCheckActivity check = controller.get();
        // The pay button shows the amount once the open check is loaded.
        TextView pay = check.findViewById(R.id.btnPayByCheck);
        Member.await(() -> pay.isClickable() && pay.getText().toString().contains(app.getString(R.string.pbm_currency_sign)));
        // Reads the balance before rewards are applied, so the drop can be checked afterwards.
        BigDecimal points = points();

        check.findViewById(R.id.llApplyRewardsLayout).performClick();
        // The rewards screen is built from the Intent the check screen recorded, so it gets the
        // same extras the app sent.
        PBMRewardsActivity rewards = Robolectric.buildActivity(PBMRewardsActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        // the points are offered as the dollars they are worth, and a dollar takes 100 of them
        assertEquals(app.getString(R.string.pbm_currency_sign) + points.movePointLeft(2).doubleValue(),
                ((TextView) rewards.findViewById(R.id.pointBalanceValueTextView)).getText().toString());
        ((EditText) rewards.findViewById(R.id.pointBalanceEditText)).setText("1");
        AccountScreenTest.assertWorded(rewards.findViewById(R.id.applyText));
        rewards.findViewById(R.id.applyText).performClick();
        // Applying the points finishes the rewards screen once the request returns; the balance is
        // read only after that.
        Member.await(rewards::isFinishing);
        assertEquals(points.subtract(new BigDecimal(100)), points());

        check.findViewById(R.id.tvAddTip).performClick();
        PBMTipActivity tip = Robolectric.buildActivity(PBMTipActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        ((EditText) tip.findViewById(R.id.tipValueEditText)).setText("1.00");
        AccountScreenTest.assertWorded(tip.findViewById(R.id.continueTextView));
        tip.findViewById(R.id.continueTextView).performClick();
        // The tip screen finishes as soon as continue is tapped.
        assertTrue(tip.isFinishing());

        // Pausing and resuming makes the check screen show the tip it was given and enable paying
        // again.
        controller.pause().resume();
        TextView tipShown = check.findViewById(R.id.tvTipValue);
        Member.await(() -> tipShown.getVisibility() == View.VISIBLE && check.findViewById(R.id.btnPayByCheck).isClickable());
        check.findViewById(R.id.btnPayByCheck).performClick();
        Member.await(() -> shadowOf(check).peekNextStartedActivity() != null);
        Intent success = shadowOf(check).getNextStartedActivity();
        // The success Intent carries the mobilePaymentCode, which fetches the closed check from
        // the server to confirm what was charged.
        Check paid = AppUtil.sPxAPI.getClosedCheckDetails(app, success.getStringExtra("mobilePaymentCode"));
        // 100 points took 1.00 off the 16.00 of food
        assertEquals("15.00", paid.getTotals().getSubTotal());
        assertEquals(1.00, Double.parseDouble(paid.getTotals().getTipTotal()), 0.001);

        // The success screen is built from the very Intent the check screen sent.
        PBMSuccessActivity done = Robolectric.buildActivity(PBMSuccessActivity.class, success).setup().get();
        TextView thanks = done.findViewById(R.id.thankyouTextView);
        assertTrue(thanks.isShown() && thanks.getText().length() > 0);
        mailReceipt(done);
    }

    @Test
    public void aPastPaymentShowsItsCheckAndMailsItsReceipt() throws Exception {
        // Pays the check straight through the API with the first saved card, the full total and no
        // tip, so the history gets a payment whose code is known.
        Store store = AppUtil.sPxAPI.nearbyLocationsForPostalCode(app, "10001", 10.0, 1L, null).get(0);
        CheckinReply checkIn = AppUtil.sPxAPI.checkIn(app, store);
        JSONObject open = AppUtil.sPxAPI.getOpenCheckWithAvailableRewardsBranded(app, checkIn.getShortCardNumber(), store.getCode())
                .getJSONObject("check");
        // The total is kept as the server's text, so it can be compared as shown on the detail
        // screen.
        String total = open.getJSONObject("totals").getString("checkTotal");
        SavedCreditCardPaymentMethod card = new SavedCreditCardPaymentMethod();
        card.setSavedCardCode(AppUtil.sPxAPI.getSavedCardDetails(app).get(0).getSavedCardCode());
        String code = AppUtil.sPxAPI.payCheck(app, checkIn.getShortCardNumber(), open.getJSONObject("headerInfo").getString("number"),
                store.getCode(), card, Double.parseDouble(total), 0.0).getString("mobilePaymentCode");

        PBMTransactionListActivity history = Robolectric.buildActivity(PBMTransactionListActivity.class,
                new Intent(app, PBMTransactionListActivity.class)).setup().get();
        RecyclerView payments = history.findViewById(R.id.recentOrderRecyclerView);
        Member.await(() -> payments.getAdapter() != null && payments.getAdapter().getItemCount() > 0);
        // Layout turns the adapter's items into child views; without it getChildAt finds nothing.
        payments.measure(0, 0);
        payments.layout(0, 0, 1000, 2000);
        Intent shown = null;
        // shown starts null, so the first row is always tapped. Rows are tried in order until the
        // started Intent carries the payment's code. If the code never appears, getChildAt runs
        // out of rows and the test fails.
        for (int row = 0; shown == null || !code.equals(shown.getStringExtra("mobilePaymentCode")); row++) {
            View tapped = payments.getChildAt(row).findViewById(R.id.contentLayout);
            // the row's date and amount stand inside the part a finger taps
            assertTrue(tapped.findViewById(R.id.itemDateTextView) != null && tapped.findViewById(R.id.itemPriceTextView) != null);
            tapped.performClick();
            // Each tap must start a screen, and getNextStartedActivity removes it, so the next
            // turn waits for a new one.
            Member.await(() -> shadowOf(history).peekNextStartedActivity() != null);
            shown = shadowOf(history).getNextStartedActivity();
        }

        PBMTransactionDetailActivity detail = Robolectric.buildActivity(PBMTransactionDetailActivity.class, shown).setup().get();
        assertEquals(app.getString(R.string.pbm_currency_sign) + total,
                ((TextView) detail.findViewById(R.id.tvTotalValue)).getText().toString());
        assertEquals(app.getString(R.string.basket_total_text), ((TextView) detail.findViewById(R.id.tvTotal)).getText().toString());
        // The payment was made during this test, so its date must be today in MM/dd/yyyy with US
        // formatting.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()),
                ((TextView) detail.findViewById(R.id.dateValueTextView)).getText().toString());
        mailReceipt(detail);
    }

    @Test
    public void aPaymentRowBoundAgainAfterLaterRowsShowsItsOwnDate() {
        // A bare Activity is enough as context, since the adapter is driven by hand without a
        // RecyclerView.
        Activity history = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<CompletedMobilePayment> payments = new ArrayList<>();
        // Each date goes in as yyyy-MM-dd and is expected back as MM/dd/yyyy.
        for (String date : new String[]{"2024-01-02", "2024-03-04"}) {
            CompletedMobilePayment payment = new CompletedMobilePayment();
            payment.setDate(date);
            payment.setAmount("5.00");
            payments.add(payment);
        }
        PBMTransactionListRecyclerAdapter adapter = new PBMTransactionListRecyclerAdapter(history, payments, 1080, 1920);
        FrameLayout list = new FrameLayout(history);
        // Both holders are made before either is bound, and position 1 is bound before position 0.
        // Each row must then show its own payment's date, not the date from the last bind.
        PBMTransactionListRecyclerAdapter.MyViewHolder first = adapter.onCreateViewHolder(list, 0);
        PBMTransactionListRecyclerAdapter.MyViewHolder second = adapter.onCreateViewHolder(list, 1);
        adapter.onBindViewHolder(second, 1);
        // scrolling back binds the first row again, after the second row was made
        adapter.onBindViewHolder(first, 0);
        assertEquals("01/02/2024", ((TextView) first.itemView.findViewById(R.id.itemDateTextView)).getText().toString());
        assertEquals("03/04/2024", ((TextView) second.itemView.findViewById(R.id.itemDateTextView)).getText().toString());
    }

    @Test
    public void aTipDeletedBeforePayingIsNotPaid() throws Exception {
        Store store = AppUtil.sPxAPI.nearbyLocationsForPostalCode(app, "10001", 10.0, 1L, null).get(0);
        CheckinReply checkIn = AppUtil.sPxAPI.checkIn(app, store);
        ActivityController<PBMOpenCheckActivity> controller = Robolectric.buildActivity(PBMOpenCheckActivity.class,
                new Intent(app, PBMOpenCheckActivity.class).putExtra("checkInCode", checkIn.getShortCardNumber())
                        .putExtra("storeCode", store.getCode()).putExtra("storeName", store.getName()).putExtra("title", "Pay")).setup();
        PBMOpenCheckActivity check = controller.get();
        TextView pay = check.findViewById(R.id.btnPayByCheck);
        Member.await(() -> pay.isClickable() && pay.getText().toString().contains(app.getString(R.string.pbm_currency_sign)));
        check.findViewById(R.id.tvAddTip).performClick();
        PBMTipActivity tip = Robolectric.buildActivity(PBMTipActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        ((EditText) tip.findViewById(R.id.tipValueEditText)).setText("1.00");
        tip.findViewById(R.id.continueTextView).performClick();
        controller.pause().resume();
        TextView tipShown = check.findViewById(R.id.tvTipValue);
        Member.await(() -> tipShown.getVisibility() == View.VISIBLE && pay.isClickable());

        // the member deletes the tip and pays at once
        check.findViewById(R.id.imgDelete).performClick();
        // Deleting asks for confirmation in the "Modelpoup" dialog fragment; the test waits for it
        // before tapping yes.
        Member.await(() -> check.getFragmentManager().findFragmentByTag("Modelpoup") != null);
        ((DialogFragment) check.getFragmentManager().findFragmentByTag("Modelpoup")).getDialog()
                .findViewById(R.id.confirm_yes_btn).performClick();
        // Pay is tapped right after confirming, with no wait, and the server must still record no
        // tip.
        pay.performClick();
        Member.await(() -> shadowOf(check).peekNextStartedActivity() != null);
        Check paid = AppUtil.sPxAPI.getClosedCheckDetails(app, shadowOf(check).getNextStartedActivity().getStringExtra("mobilePaymentCode"));
        assertEquals(0.0, Double.parseDouble(paid.getTotals().getTipTotal()), 0.001);
    }

    @Test
    public void aCheckPaidOnADeviceWritingDecimalCommasIsPaid() throws Exception {
        Store store = AppUtil.sPxAPI.nearbyLocationsForPostalCode(app, "10001", 10.0, 1L, null).get(0);
        CheckinReply checkIn = AppUtil.sPxAPI.checkIn(app, store);
        Locale device = Locale.getDefault();
        // Locale.GERMANY writes decimals with commas; the check must still be paid when the device
        // formats amounts that way.
        Locale.setDefault(Locale.GERMANY);
        try {
            PBMOpenCheckActivity check = Robolectric.buildActivity(PBMOpenCheckActivity.class,
                    new Intent(app, PBMOpenCheckActivity.class).putExtra("checkInCode", checkIn.getShortCardNumber())
                            .putExtra("storeCode", store.getCode()).putExtra("storeName", store.getName()).putExtra("title", "Pay")).setup().get();
            TextView pay = check.findViewById(R.id.btnPayByCheck);
            Member.await(() -> pay.isClickable() && pay.getText().toString().contains(app.getString(R.string.pbm_currency_sign)));
            pay.performClick();
            Member.await(() -> shadowOf(check).peekNextStartedActivity() != null);
            // Reaching PBMSuccessActivity is taken as the payment being accepted.
            assertEquals(PBMSuccessActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The default locale is put back even if the test fails, so later tests keep the
            // device's locale.
            Locale.setDefault(device);
        }
    }

    @Test
    public void aLoneDecimalPointAsTipOrPointsLeavesTheScreensStanding() throws Exception {
        // a member of its own, as the check is left open
        Member.joinAsNew(new UserFields());
        // Saves a card for the new member, since signIn's card belongs to the member signed in
        // before.
        Member.saveCard();
        Store store = AppUtil.sPxAPI.nearbyLocationsForPostalCode(app, "10001", 10.0, 1L, null).get(0);
        CheckinReply checkIn = AppUtil.sPxAPI.checkIn(app, store);
        ActivityController<PBMOpenCheckActivity> controller = Robolectric.buildActivity(PBMOpenCheckActivity.class,
                new Intent(app, PBMOpenCheckActivity.class).putExtra("checkInCode", checkIn.getShortCardNumber())
                        .putExtra("storeCode", store.getCode()).putExtra("storeName", store.getName()).putExtra("title", "Pay")).setup();
        PBMOpenCheckActivity check = controller.get();
        TextView pay = check.findViewById(R.id.btnPayByCheck);
        Member.await(() -> pay.isClickable() && pay.getText().toString().contains(app.getString(R.string.pbm_currency_sign)));
        BigDecimal points = points();

        check.findViewById(R.id.llApplyRewardsLayout).performClick();
        PBMRewardsActivity rewards = Robolectric.buildActivity(PBMRewardsActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        ((EditText) rewards.findViewById(R.id.pointBalanceEditText)).setText(".");
        rewards.findViewById(R.id.applyText).performClick();
        // Lets any apply request finish before the balance is compared, so an unchanged balance is
        // a real result.
        Member.finishBackgroundTasks();
        assertEquals(points, points());

        check.findViewById(R.id.tvAddTip).performClick();
        PBMTipActivity tip = Robolectric.buildActivity(PBMTipActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        ((EditText) tip.findViewById(R.id.tipValueEditText)).setText(".");
        tip.findViewById(R.id.continueTextView).performClick();
        // The tip screen still closes on continue, but stores no tip under TIP_VALUE in the prefs.
        assertTrue(tip.isFinishing());
        assertNull(AppUtil.getStringToPrefs(app, PBMOpenCheckActivity.TIP_VALUE));
    }

    /** Asks for the payment's receipt by e-mail from the screen's button; the server accepts it. */
    private void mailReceipt(Activity screen) throws InterruptedException {
        // The fab opens the e-mail dialog; ShadowDialog gives the dialog shown most recently.
        screen.findViewById(R.id.fab).performClick();
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.emailEditText)).setText("member@example.com");
        mail.findViewById(R.id.confirm_yes_btn).performClick();
        // The server's acceptance shows as the email_send_message toast.
        Member.await(() -> app.getString(R.string.email_send_message).equals(Member.toast()));
    }

    private BigDecimal points() throws Exception {
        // Reads the first point balance on the account.
        return AppUtil.sPxAPI.getAccountInformation(app).getPointBalances().get(0).getBalance();
    }
}
