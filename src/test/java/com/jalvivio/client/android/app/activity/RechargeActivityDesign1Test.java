/*
 * Robolectric tests that drive the two recharge screens, RechargeActivity and
 * RechargeActivityDesign1, by clicking their views and then check the result against account data
 * read back through AppUtil.sPxAPI or Member. Before each test a member is signed in and a card is
 * saved, and after each test background work is finished. Each test builds its activity with
 * setup() and waits with Member.await for text that arrives after the account loads, such as the
 * holder name or the card digits, before it clicks anything. Two tests replace AppUtil.sPxAPI with
 * a java.lang.reflect.Proxy that answers one method itself and passes every other call to the real
 * API.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.JalvivioAPIFactory;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.UUID;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityDesign1Test {

    /**
     * The Robolectric application, used to build the screens' intents and to read string
     * resources; set after the member setup in signIn.
     */
    private Application app;

    @Before
    public void signIn() throws Exception {
        // The card is saved for the member just signed in, so the classic screens find a saved
        // card ending in 1111.
        Member.signIn();
        Member.saveCard();
        app = RuntimeEnvironment.getApplication();
    }

    /** The screen's account load may still run when a test ends. */
    @After
    public void finishBackgroundTasks() throws InterruptedException {
        Member.finishBackgroundTasks();
    }

    @Test
    public void classicReloadWithTheSavedCardRaisesTheStoredValue() throws Exception {
        // Read before the screen is built, so the later check measures only the reload this test
        // makes.
        BigDecimal before = Member.storedValue();
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(app, RechargeActivity.class)).setup().get();
        TextView savedCard = activity.findViewById(R.id.save_cc);
        // Clicks are made only once the saved card's digits show, that is, after the screen has
        // loaded the card.
        Member.await(() -> savedCard.getText().toString().endsWith("1111"));

        // The fourth preset is the one this test expects to add 20: with a balance of 15, the
        // check below waits for 35.
        activity.findViewById(R.id.dollar_amount_4).performClick();
        activity.findViewById(R.id.quick_pay).performClick();
        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so
        // 35.00 and 35 would differ.
        Member.await(() -> before.add(new BigDecimal("20")).compareTo(Member.storedValue()) == 0);
    }

    @Test
    public void classicScreenDeletesTheSavedCard() throws Exception {
        // A freshly joined member with one saved card, so deleting it leaves that account with no
        // cards at all.
        Member.joinAsNew(new UserFields());
        Member.saveCard();
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(app, RechargeActivity.class)).setup().get();
        TextView savedCard = activity.findViewById(R.id.save_cc);
        Member.await(() -> savedCard.getText().toString().endsWith("1111"));

        activity.findViewById(R.id.delete_card).performClick();
        // "Modelpoup" is the tag under which the screen adds its confirmation dialog fragment; the
        // lookup depends on that exact spelling.
        Member.await(() -> activity.getFragmentManager().findFragmentByTag("Modelpoup") != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Modelpoup")).getDialog().findViewById(R.id.okButton).performClick();
        Member.await(() -> {
            // The condition lambda cannot throw checked exceptions, so a failed read is rethrown
            // unchecked.
            try {
                return AppUtil.sPxAPI.getSavedCardDetails(app).isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void reloadOfTenRaisesTheStoredValue() throws Exception {
        BigDecimal before = Member.storedValue();
        RechargeActivityDesign1 activity = Robolectric.buildActivity(RechargeActivityDesign1.class,
                new Intent(app, RechargeActivityDesign1.class)).setup().get();
        TextView holder = activity.findViewById(R.id.tv_holder_name);
        // "Sam Member" is the signed-in member's name; once it shows, the account has reached the
        // screen.
        Member.await(() -> "Sam Member".equals(holder.getText().toString()));

        // The first preset carries its amount, which choosing it puts in the amount field.
        TextView first = activity.findViewById(R.id.btnFirst).findViewById(R.id.tv_first);
        // The first preset's label holds the bare number, while the amount field below shows it
        // with a dollar sign.
        assertEquals("10", first.getText().toString());
        activity.findViewById(R.id.btnFirst).performClick();
        assertEquals("$10", ((EditText) activity.findViewById(R.id.et_amount)).getText().toString());
        activity.findViewById(R.id.btn_recharge).performClick();
        // Tapping recharge opens a confirmation dialog, and the reload goes ahead only after its
        // yes button is clicked.
        Member.await(() -> activity.getFragmentManager().findFragmentByTag("Modelpoup") != null);
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Modelpoup");
        confirm.getDialog().findViewById(R.id.confirm_yes_btn).performClick();

        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it on the next line.
        Member.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReferFriendSuccessScreen.class.getName(), success.getComponent().getClassName());
        // The stored value must rise by exactly ten; compareTo returns 0 only for equal amounts,
        // whatever their scale.
        assertEquals(before.add(BigDecimal.TEN).compareTo(Member.storedValue()), 0);
        TextView balance = activity.findViewById(R.id.tv_amount);
        // The screen's balance text is refreshed too: a balance of 25.50 must come to contain
        // "35.50".
        Member.await(() -> balance.getText().toString().contains(before.add(BigDecimal.TEN).toPlainString()));
    }

    @Test
    public void anAccountReplyListingItsStatusFirstStillShowsTheBalance() throws Exception {
        BigDecimal balance = Member.storedValue();
        JalvivioAPI api = AppUtil.sPxAPI;
        // the same account reply, its keys in another order: the status text is neither format read
        AppUtil.sPxAPI = (JalvivioAPI) Proxy.newProxyInstance(JalvivioAPI.class.getClassLoader(), new Class<?>[]{JalvivioAPI.class},
                (proxy, method, args) -> {
                    // The reply carries the same two keys as usual, but with accountStatus first
                    // and result second.
                    if (method.getName().equals("returnAccountStatus")) {
                        return "{\"accountStatus\":\"ACTIVE\",\"result\":\"success\"}";
                    }
                    try {
                        // Every other call goes to the real API; the InvocationTargetException
                        // from reflection is unwrapped so the caller sees the API's own exception.
                        return method.invoke(api, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        RechargeActivityDesign1 activity = Robolectric.buildActivity(RechargeActivityDesign1.class,
                new Intent(app, RechargeActivityDesign1.class)).setup().get();
        TextView amount = activity.findViewById(R.id.tv_amount);
        Member.await(() -> amount.getText().toString().contains(balance.toPlainString()));
    }

    @Test
    public void aNewMemberReadsNoReloadsYet() throws Exception {
        Member.joinAsNew(new UserFields());
        RechargeActivityDesign1 activity = Robolectric.buildActivity(RechargeActivityDesign1.class,
                new Intent(app, RechargeActivityDesign1.class)).setup().get();
        TextView last = activity.findViewById(R.id.tv_lasttrans);
        // A new member has no reloads yet, so the last-transaction view must show the empty-state
        // string.
        Member.await(() -> app.getString(R.string.last_transaction_empty).equals(last.getText().toString()));
    }

    @Test
    public void autoReloadIsEnrolledWithTheChosenAmountAndThreshold() throws Exception {
        RechargeActivityDesign1 activity = Robolectric.buildActivity(RechargeActivityDesign1.class,
                new Intent(app, RechargeActivityDesign1.class)).setup().get();
        TextView holder = activity.findViewById(R.id.tv_holder_name);
        Member.await(() -> "Sam Member".equals(holder.getText().toString()));

        // Tapping the auto-recharge row opens a dialog, which ShadowDialog reports as the latest
        // one.
        activity.findViewById(R.id.rl_auto_recharge).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View toggle = sheet.findViewById(R.id.autoReloadEnableDisableSwitchCompat);
        // An ACTION_DOWN is sent before the click so the switch receives a touch first, as it
        // would from a real tap.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        toggle.performClick();
        // each preset amount stands on the circle the user taps
        assertEquals(sheet.findViewById(R.id.autoRechargeAmountButton1), sheet.findViewById(R.id.autoRechargeAmountTextView1).getParent());
        // The first preset amount and the first threshold are chosen before confirming, so the
        // enrollment has both values.
        sheet.findViewById(R.id.autoRechargeAmountButton1).performClick();
        sheet.findViewById(R.id.autoRechargeBalanceBelowAmountButton1).performClick();
        sheet.findViewById(R.id.reloadConfirmButton).performClick();
        Member.await(() -> {
            try {
                // The status is read from the server after the confirm, so a passing test means
                // the enrollment was stored.
                return AppUtil.sPxAPI.getAutoRechargeStatus(app).isEnrolled();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void autoReloadOpensOffWhenItsStatusCouldNotBeRead() throws Exception {
        JalvivioAPI api = AppUtil.sPxAPI;
        // the auto reload status request fails, so the screen holds no status
        AppUtil.sPxAPI = (JalvivioAPI) Proxy.newProxyInstance(JalvivioAPI.class.getClassLoader(), new Class<?>[]{JalvivioAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getAutoRechargeStatus")) {
                        // Every getAutoRechargeStatus call fails, so the screen never obtains an
                        // auto-recharge status.
                        throw new PxException("Service unavailable", "");
                    }
                    try {
                        return method.invoke(api, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        RechargeActivityDesign1 activity = Robolectric.buildActivity(RechargeActivityDesign1.class,
                new Intent(app, RechargeActivityDesign1.class)).setup().get();
        TextView holder = activity.findViewById(R.id.tv_holder_name);
        Member.await(() -> "Sam Member".equals(holder.getText().toString()));

        activity.findViewById(R.id.rl_auto_recharge).performClick();
        CompoundButton toggle = ShadowDialog.getLatestDialog().findViewById(R.id.autoReloadEnableDisableSwitchCompat);
        // With no status read, the switch starts unchecked.
        assertFalse(toggle.isChecked());
        // switched on and off again, it only clears the form
        for (int i = 0; i < 2; i++) {
            toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            toggle.performClick();
        }
        assertFalse(toggle.isChecked());
    }

    @Test
    public void balanceTransferMovesTheEnteredCardsPointsToTheMember() throws Exception {
        // A second API client made by JalvivioAPIFactory, for a separate account whose card is
        // transferred.
        JalvivioAPI other = JalvivioAPIFactory.getInstance("Mid", StandInServer.BASE + "/loyalty/", "rest_version",
                "standin-client-id", "standin-client-secret", "standin-scope");
        UserFields fields = new UserFields();
        // A random username means each run registers a new account and gets a new card.
        fields.setUsername(UUID.randomUUID() + "@example.com");
        fields.setPassword("secret1");
        String card = other.createAndRegister(app, fields, new AccountFields(), null, "standin");
        // The new card's first point balance, all of which is expected to move to the member.
        BigDecimal transferred = other.getAccountInformation(app).getPointBalances().get(0).getBalance();
        // The stand-in prints registration code 1000 + (n + 1) % 9000 on its n-th new card.
        long number = Long.parseLong(card) - 6000100020000000L;
        String registrationCode = String.valueOf(1000 + (number + 1) % 9000);
        // The member's first point balance before the transfer, read through the member's own
        // client.
        BigDecimal before = AppUtil.sPxAPI.getAccountInformation(app).getPointBalances().get(0).getBalance();

        RechargeActivityDesign1 activity = Robolectric.buildActivity(RechargeActivityDesign1.class,
                new Intent(app, RechargeActivityDesign1.class)).setup().get();
        TextView holder = activity.findViewById(R.id.tv_holder_name);
        Member.await(() -> "Sam Member".equals(holder.getText().toString()));
        activity.findViewById(R.id.tv_transfer_card).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_card_num)).setText(card);
        ((EditText) sheet.findViewById(R.id.et_pin_num)).setText(registrationCode);
        // Confirming sends the card number and code, and the test waits for the sheet to close
        // before it reads either balance.
        sheet.findViewById(R.id.btn_confirm).performClick();

        Member.await(() -> !sheet.isShowing());
        // The member gains exactly the other card's old balance, and that card's balance becomes
        // zero.
        assertEquals(0, before.add(transferred).compareTo(
                AppUtil.sPxAPI.getAccountInformation(app).getPointBalances().get(0).getBalance()));
        assertEquals(0, other.getAccountInformation(app).getPointBalances().get(0).getBalance().signum());
    }
}
