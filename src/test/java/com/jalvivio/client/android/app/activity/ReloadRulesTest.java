/*
 * Drives the reload screens, RechargeActivityDesign1 and the classic RechargeActivity, and checks
 * what they refuse, how auto reload is turned on and off, and that a balance transfer from the
 * wrong card is refused. Most tests start from openWithNewMembersCard, which prepares a member and
 * card before the screen is built and waits until the screen shows the holder. Confirmations go
 * through the fragment tagged "Modelpoup", which answer finds, clicks and waits out. Results are
 * read back from the server through AppUtil.sPxAPI, not from the screen, so the assertions check
 * what was stored.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** What the reload screens refuse, and what they ask before they change auto reload. */
@RunWith(RobolectricTestRunner.class)
public class ReloadRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The member and card are created before the activity is built. The method returns only once
     * the holder name reads "Sam Member", so callers start from a screen that is already showing
     * the card.
     */
    private RechargeActivityDesign1 openWithNewMembersCard() throws Exception {
        Member.joinAsNew(new UserFields());
        Member.saveCard();
        RechargeActivityDesign1 activity = Robolectric.buildActivity(RechargeActivityDesign1.class,
                new Intent(app, RechargeActivityDesign1.class)).setup().get();
        TextView holder = activity.findViewById(R.id.tv_holder_name);
        Member.await(() -> "Sam Member".equals(holder.getText().toString()));
        return activity;
    }

    /**
     * Asks the server, not the screen. Checked exceptions from the call are wrapped in
     * IllegalStateException, so callers can use it directly, including as a Member.await
     * condition.
     */
    private boolean autoReloadEnrolled() {
        try {
            return AppUtil.sPxAPI.getAutoRechargeStatus(app).isEnrolled();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The switch gets an ACTION_DOWN touch before the click, so the change arrives after a touch,
     * as it would from a finger, rather than as a bare click.
     */
    private static void toggle(View autoReloadSwitch) {
        // MotionEvent.obtain arguments: down time 0, event time 0, action, x 0, y 0, meta state 0.
        autoReloadSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        autoReloadSwitch.performClick();
    }

    /**
     * Waits for the confirmation fragment to be added, clicks the view with the given id in its
     * dialog, then waits for the fragment to be removed. The caller continues only after the
     * answer has been handled.
     */
    private static void answer(RechargeActivityDesign1 activity, int button) throws InterruptedException {
        Member.await(() -> activity.getFragmentManager().findFragmentByTag("Modelpoup") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Modelpoup");
        dialog.getDialog().findViewById(button).performClick();
        Member.await(() -> activity.getFragmentManager().findFragmentByTag("Modelpoup") == null);
    }

    @Test
    public void aReloadTheServerRefusesShowsWhyAndTheBalanceStays() throws Exception {
        RechargeActivityDesign1 activity = openWithNewMembersCard();
        ((EditText) activity.findViewById(R.id.et_amount)).setText("0");
        activity.findViewById(R.id.btn_recharge).performClick();
        answer(activity, R.id.confirm_yes_btn);

        Member.await(() -> "Amount is too low.".equals(Member.toast()));
        // After the refusal no activity has been started, and the stored value is still zero
        // (signum 0).
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, Member.storedValue().signum());
    }

    @Test
    public void classicNewCardReloadNeedsEveryCardFieldAndAValidCard() throws Exception {
        // A new member with no saved card, so the classic screen asks for every card field.
        Member.joinAsNew(new UserFields());
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(app, RechargeActivity.class)).setup().get();
        // The card type can only be selected once the spinner has an adapter, so the test waits
        // for one.
        Member.await(() -> ((Spinner) activity.findViewById(R.id.card_type_spinner)).getAdapter() != null);
        // a MasterCard, kept for later reloads
        ((Spinner) activity.findViewById(R.id.card_type_spinner)).setSelection(1);
        ((CheckBox) activity.findViewById(R.id.save_card_checkbox)).setChecked(true);
        ((EditText) activity.findViewById(R.id.cardholder_name_edittext)).setText("Sam Member");
        ((EditText) activity.findViewById(R.id.credit_card_number_edittext)).setText("4111");
        ((EditText) activity.findViewById(R.id.billing_address_edittext)).setText("1 Main St");
        ((EditText) activity.findViewById(R.id.city_edittext)).setText("New York");
        ((EditText) activity.findViewById(R.id.zip_edittext)).setText("10001");
        // the amount the user taps is the one whose words it carries, beside a Reload on screen
        Button twenty = activity.findViewById(R.id.dollar_amount_4_cc);
        assertEquals("$20", twenty.getText().toString());
        // Both the $20 button and the submit button must be visible, not merely present in the
        // layout.
        assertTrue(twenty.isShown() && activity.findViewById(R.id.recharge_submit_button).isShown());
        twenty.performClick();

        // no security code: refused before anything is sent
        activity.findViewById(R.id.recharge_submit_button).performClick();
        // The test expects this toast at once, with no wait, so the check happens before any
        // request.
        assertEquals(app.getString(R.string.invalidfields), Member.toast());
        // a card number the processor rejects as too short: the server's refusal is named
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.cvv_edittext)).setText("123");
        activity.findViewById(R.id.recharge_submit_button).performClick();
        // "4111" with CVV 123 gets past the screen's own checks. The refusal text comes from the
        // server, and the stored value stays 0.
        Member.await(() -> "Card Number is too short".equals(Member.toast()));
        assertEquals(0, Member.storedValue().signum());

        ((EditText) activity.findViewById(R.id.credit_card_number_edittext)).setText("5555555555554444");
        activity.findViewById(R.id.recharge_submit_button).performClick();
        // compareTo ignores scale, so a stored 20.00 also matches 20.
        Member.await(() -> new BigDecimal("20").compareTo(Member.storedValue()) == 0);
        // saved under the type code the saved-card screens read
        assertEquals("MASTERCARD", AppUtil.sPxAPI.getSavedCardDetails(app).get(0).getCardType());
    }

    @Test
    public void autoReloadIsNotSentWithoutAThreshold() throws Exception {
        // Only a reload amount is chosen, with no balance-below threshold. The confirm button is
        // disabled after the click, the sheet stays open and the server reports no enrolment.
        RechargeActivityDesign1 activity = openWithNewMembersCard();
        activity.findViewById(R.id.rl_auto_recharge).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        toggle(sheet.findViewById(R.id.autoReloadEnableDisableSwitchCompat));
        sheet.findViewById(R.id.autoRechargeAmountButton1).performClick();
        View confirm = sheet.findViewById(R.id.reloadConfirmButton);
        confirm.performClick();

        assertFalse(confirm.isEnabled());
        assertTrue(sheet.isShowing());
        assertFalse(autoReloadEnrolled());
    }

    @Test
    public void turningAutoReloadOffAsksFirst() throws Exception {
        // The first half enrols: switch on, first amount, first threshold, confirm, then wait
        // until the server reports enrolment.
        RechargeActivityDesign1 activity = openWithNewMembersCard();
        activity.findViewById(R.id.rl_auto_recharge).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        toggle(sheet.findViewById(R.id.autoReloadEnableDisableSwitchCompat));
        sheet.findViewById(R.id.autoRechargeAmountButton1).performClick();
        sheet.findViewById(R.id.autoRechargeBalanceBelowAmountButton1).performClick();
        sheet.findViewById(R.id.reloadConfirmButton).performClick();
        Member.await(this::autoReloadEnrolled);
        // The sheet is built from the status the screen holds. The screen learns of the enrolment from its own refresh
        // after the update (account, cards, then status); the fetch the tap starts can lose the race to the sheet.
        Member.await(() -> activity.autoRechargeStatus != null && activity.autoRechargeStatus.isEnrolled());

        // A new sheet is built from the status the screen now holds, so its switch becomes
        // checked.
        activity.findViewById(R.id.rl_auto_recharge).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        CompoundButton autoReload = again.findViewById(R.id.autoReloadEnableDisableSwitchCompat);
        Member.await(autoReload::isChecked);
        // Switching off asks first. Answering no leaves the switch checked and the server still
        // enrolled.
        toggle(autoReload);
        answer(activity, R.id.confirm_no_btn);
        assertTrue(autoReload.isChecked());
        assertTrue(autoReloadEnrolled());

        // Answering yes this time: the server must eventually report no enrolment.
        toggle(autoReload);
        answer(activity, R.id.confirm_yes_btn);
        Member.await(() -> !autoReloadEnrolled());
    }

    @Test
    public void balanceTransferFromAWrongCardIsRefused() throws Exception {
        // An existing member signs in, so the transfer sheet is tried against the member's own
        // card.
        Member.signIn();
        Member.saveCard();
        // The first point balance is taken before the transfers, so the end can show that neither
        // refused attempt moved any points.
        BigDecimal points = AppUtil.sPxAPI.getAccountInformation(app).getPointBalances().get(0).getBalance();
        RechargeActivityDesign1 activity = Robolectric.buildActivity(RechargeActivityDesign1.class,
                new Intent(app, RechargeActivityDesign1.class)).setup().get();
        TextView holder = activity.findViewById(R.id.tv_holder_name);
        Member.await(() -> "Sam Member".equals(holder.getText().toString()));
        activity.findViewById(R.id.tv_transfer_card).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText card = sheet.findViewById(R.id.et_card_num);
        EditText code = sheet.findViewById(R.id.et_pin_num);

        // a registration code that does not belong to the card
        card.setText("6000100020003000");
        // "9999" is the wrong code for this card, so the server refuses the card and code pair.
        code.setText("9999");
        sheet.findViewById(R.id.btn_confirm).performClick();
        Member.await(() -> "The card number or registration code is not valid".equals(Member.toast()));
        // the member's own card
        code.setText("1234");
        sheet.findViewById(R.id.btn_confirm).performClick();
        // The right code makes the pair valid, but transferring from one's own card is refused
        // with a different message.
        Member.await(() -> "The card to transfer from is not valid".equals(Member.toast()));

        assertTrue(sheet.isShowing());
        // The sheet is still open after both refusals, and the balance compares equal to the one
        // read at the start.
        assertEquals(0, points.compareTo(AppUtil.sPxAPI.getAccountInformation(app).getPointBalances().get(0).getBalance()));
    }
}
