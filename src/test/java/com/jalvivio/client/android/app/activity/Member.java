package com.jalvivio.client.android.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.CreditCardPaymentMethod;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The stand-in's seeded member, signed in the way LoginActivity signs in, and a wait on the main looper. */
final class Member {

    private Member() {
    }

    static void signIn() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(context);
        GuestAuthenticationFields fields = new GuestAuthenticationFields();
        fields.setUsername("member@example.com");
        fields.setPassword("secret1");
        AppUtil.sPxAPI.signIn(context, context.getResources().getStringArray(R.array.card_template_code)[0], fields);
    }

    /** Enrols a new member (the stand-in gives it welcome points) and signs it in; returns its card number. */
    static String joinAsNew(UserFields fields) throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(context);
        fields.setUsername(UUID.randomUUID() + "@example.com");
        fields.setPassword("secret1");
        return AppUtil.sPxAPI.createAndRegister(context, fields, new AccountFields(), null,
                context.getResources().getStringArray(R.array.card_template_code)[0]);
    }

    /** The text of the latest toast (the app's own toast view carries it in tvtoast). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.tvtoast);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Saves a card as the member's pay-by-mobile default, as the card settings screen does, once. */
    static void saveCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (!AppUtil.sPxAPI.getSavedCardDetails(context).isEmpty()) {
            return;
        }
        CreditCardPaymentMethod card = new CreditCardPaymentMethod();
        card.setCardHolderName("Sam Member");
        card.setCardNumber("4111111111111111");
        card.setCardSecurityCode("123");
        card.setCardType("VISA");
        card.setExpirationMonth(12L);
        card.setExpirationYear(2030L);
        Address2 address = new Address2();
        address.setStreet("1 Main St");
        address.setCity("New York");
        address.setState("NY");
        address.setPostalCode("10001");
        address.setCountry("US");
        AppUtil.sPxAPI.addPaymentDetails(context, "save", null, null, card, address, false, true, "card");
    }

    static BigDecimal storedValue() {
        try {
            return AppUtil.sPxAPI.getAccountInformation(RuntimeEnvironment.getApplication()).getStoredValueBalance().getBalance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets a test's background tasks end, and their results arrive, in that test rather than in the next one. */
    static void finishBackgroundTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A result delivered on the main looper may start the next task, so the pool is checked after each delivery.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; waited < 200; waited++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out, last toast: " + toast());
    }
}
