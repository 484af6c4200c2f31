/*
 * Runs CardSettingsAdapter against a freshly registered account on StandInServer. The test creates
 * a user with a random address, saves one VISA card, installs the API in AppUtil.sPxAPI and binds
 * the saved card into a row. CardScreen implements the edit and delete callbacks, so the test sees
 * what the adapter reports back. Tapping edit must hand the same card object to the screen, and
 * delete then confirm must call deleteCall once and leave the server with no saved cards.
 */
package com.jalvivio.client.android.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.CreditCardPaymentMethod;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.JalvivioAPIFactory;
import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.AfterDeleteCall;
import com.jalvivio.client.android.app.common.AfterEditCall;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CardSettingsAdapterTest {

    /**
     * Host activity that records the last card passed to afterEditCall and counts deleteCall calls
     * in reloads.
     */
    public static class CardScreen extends Activity implements AfterEditCall, AfterDeleteCall {
        SavedCreditCardResponsePaymentMethod edited;
        int reloads;

        @Override
        public void afterEditCall(int position, SavedCreditCardResponsePaymentMethod card) {
            edited = card;
        }

        @Override
        public void deleteCall() {
            reloads++;
        }
    }

    @Test
    public void savedCardIsEditedByTheScreenAndDeletedOnTheServerAfterConfirming() throws Exception {
        StandInServer.start();
        CardScreen screen = Robolectric.buildActivity(CardScreen.class).setup().get();
        Context context = screen.getApplicationContext();
        JalvivioAPI api = JalvivioAPIFactory.getInstance("Mid", StandInServer.BASE + "/loyalty/", "rest_version",
                "standin-client-id", "standin-client-secret", "standin-scope");
        UserFields user = new UserFields();
        // A random username makes each run register a new account, so the saved-card list holds
        // only the card added below.
        user.setUsername(UUID.randomUUID() + "@example.com");
        user.setEmail(user.getUsername());
        user.setPassword("secret1");
        api.createAndRegister(context, user, new AccountFields(), Collections.singletonList("email"), "standin");
        CreditCardPaymentMethod visa = new CreditCardPaymentMethod();
        visa.setCardNumber("4111111111111111");
        visa.setCardSecurityCode("123");
        visa.setCardHolderName("Alex");
        visa.setCardType("VISA");
        visa.setExpirationMonth(12L);
        visa.setExpirationYear(2030L);
        Address2 address = new Address2();
        address.setPostalCode("80202");
        api.addPaymentDetails(context, "save", null, null, visa, address, false, false, "Work");
        // Installed in AppUtil.sPxAPI so code that reads the shared API reaches the account just
        // created.
        AppUtil.sPxAPI = api;

        List<SavedCreditCardResponsePaymentMethod> cards = api.getSavedCardDetails(context);
        // The 1080 and 1920 arguments are passed as the screen sizes the adapter is built with.
        CardSettingsAdapter adapter = new CardSettingsAdapter(screen, screen, cards, 1080, 1920, null, null);
        CardSettingsAdapter.CardViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(row, 0);
        // The number is masked to its last four digits: 4111111111111111 shows as "**** 1111".
        assertEquals("**** 1111", ((TextView) row.itemView.findViewById(R.id.saved_card_number)).getText().toString());

        row.itemView.findViewById(R.id.saved_card_edit).performClick();
        // assertSame proves the callback receives the very object held in the list, not an equal
        // copy.
        assertSame(cards.get(0), screen.edited);

        row.itemView.findViewById(R.id.saved_card_delete).performClick();
        // Idling the main looper lets the confirmation dialog show before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_yes_btn).performClick();
        // The delete finishes asynchronously, so the loop polls up to 100 times at 50 ms, about 5
        // s, idling the looper each time so the posted callback can run.
        for (int i = 0; i < 100 && screen.reloads == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, screen.reloads);
        // The server is asked again, so the card must really be gone and not only dropped from the
        // list.
        assertTrue(api.getSavedCardDetails(context).isEmpty());
    }
}
