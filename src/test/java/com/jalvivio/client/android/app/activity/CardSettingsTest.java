/*
 * Tests the saved-payment-card screen, CardSettingActivityDesign1, for a member set up by
 * Member.signIn and Member.saveCard before each test. Tests open the screen with the drawer's
 * title and from extras, fill its add or edit sheet dialog by setting field texts, and tap
 * tvAddNewCard. They then poll with Member.await until the RecyclerView binds a row with the
 * expected text, and compare against the cards the API client reads back. addCard keeps the last
 * sheet in a field, so the refusal test can read the error labels under its fields. One test only
 * checks AppUtil.getCardTyp against known card numbers.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Saved payment cards, managed from the drawer's card settings. card.io's classes carry no stack map frames, which the
 * JVM (unlike Android) requires; instrumenting them lets Robolectric write the frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment")
public class CardSettingsTest {

    private Application app;
    /**
     * The sheet the latest addCard call filled; each call replaces it, and the refusal test reads
     * its error labels.
     */
    private Dialog sheet;

    @Before
    public void signIn() throws Exception {
        Member.signIn();
        Member.saveCard();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the drawer's card settings, fills the add sheet with the given card number and taps Add. */
    private CardSettingActivityDesign1 addCard(String number) {
        CardSettingActivityDesign1 settings = Robolectric.buildActivity(CardSettingActivityDesign1.class,
                new Intent(app, CardSettingActivityDesign1.class).putExtra("title", "Cards").putExtra("from", "drawer")).setup().get();
        TextView add = settings.findViewById(R.id.tvAddAnotherCard);
        // The add link must be shown and worded, and must sit directly inside rl_manage_card,
        // which is the view addOnSheet actually clicks.
        assertTrue(add.isShown() && add.getText().length() > 0 && add.getParent() == settings.findViewById(R.id.rl_manage_card));
        sheet = addOnSheet(settings, number);
        return settings;
    }

    /** On the card settings screen, taps Add card, fills the sheet with the given card number and taps Add; returns the sheet. */
    static Dialog addOnSheet(CardSettingActivityDesign1 settings, String number) {
        settings.findViewById(R.id.rl_manage_card).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Each row pairs a view id name with the text to type, and getIdentifier resolves the name
        // at run time. The expiry of March 2031 and the state of New York come back in the first
        // test as month 3 and NY.
        String[][] fields = {{"edtCardNumber", number}, {"edtCardName", "Sam Member"}, {"edtCvvNumber", "321"},
                {"tvExpirayMonth", "March"}, {"tvCardExpirayYear", "2031"}, {"edtBillingAddress", "1 Main St"},
                {"edtCardCity", "New York"}, {"edtCardZipCode", "10001"}, {"tvStateProvince", "New York"}, {"tvCountry", "United States"}};
        for (String[] field : fields) {
            ((TextView) sheet.findViewById(settings.getResources().getIdentifier(field[0], "id", settings.getPackageName()))).setText(field[1]);
        }
        sheet.findViewById(R.id.tvAddNewCard).performClick();
        return sheet;
    }

    @Test
    public void aCardAddedOnTheSheetIsSavedAndListed() throws Exception {
        CardSettingActivityDesign1 settings = addCard("5555555555554444");
        RecyclerView cards = settings.findViewById(R.id.recycler_view);
        // Rows show the number masked to its last four digits, so 5555555555554444 is looked for
        // as "**** 4444".
        Member.await(() -> cards.getAdapter() != null && listed(cards, "**** 4444"));
        boolean held = false;
        for (SavedCreditCardResponsePaymentMethod card : AppUtil.sPxAPI.getSavedCardDetails(app)) {
            // held becomes true once any saved card matches on every field, and |= keeps it true
            // afterwards, so the order in which cards come back does not matter.
            held |= "4444".equals(card.getLastFour()) && card.getExpirationMonth() == 3L && "NY".equals(card.getAddress2().getStateProvince())
                    && "MASTERCARD".equals(card.getCardType());
        }
        assertTrue(held);
    }

    @Test
    public void anEditedCardIsListedWithItsNewNameAndExpiry() throws Exception {
        Member.joinAsNew(new UserFields());
        // A fresh member with one saved card, so the first bound row is the card ending 1111.
        Member.saveCard();
        CardSettingActivityDesign1 settings = Robolectric.buildActivity(CardSettingActivityDesign1.class,
                new Intent(app, CardSettingActivityDesign1.class).putExtra("title", "Cards").putExtra("from", "drawer")).setup().get();
        RecyclerView cards = settings.findViewById(R.id.recycler_view);
        Member.await(() -> cards.getAdapter() != null && listed(cards, "**** 1111"));
        row(cards).findViewById(R.id.saved_card_edit).performClick();
        // the sheet holds the card's name, expiry and address; number and security code are typed again
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edtCardNumber)).setText("4111111111111111");
        ((TextView) edit.findViewById(R.id.edtCvvNumber)).setText("321");
        ((TextView) edit.findViewById(R.id.edtCardName)).setText("Sam Q Member");
        ((TextView) edit.findViewById(R.id.tvCardExpirayYear)).setText("2033");
        edit.findViewById(R.id.tvAddNewCard).performClick();
        // The row's details are expected as the name, two spaces, then month/year, here "Sam Q
        // Member  12/2033" after the name and year were retyped.
        Member.await(() -> "Sam Q Member  12/2033".equals(((TextView) row(cards).findViewById(R.id.saved_card_details)).getText().toString()));
    }

    @Test
    public void aCardAddedAfterCancellingTheDefaultCardsEditIsNotMadeTheDefault() throws Exception {
        Member.joinAsNew(new UserFields());
        Member.saveCard();
        CardSettingActivityDesign1 settings = Robolectric.buildActivity(CardSettingActivityDesign1.class,
                new Intent(app, CardSettingActivityDesign1.class).putExtra("title", "Cards").putExtra("from", "drawer")).setup().get();
        RecyclerView cards = settings.findViewById(R.id.recycler_view);
        Member.await(() -> cards.getAdapter() != null && listed(cards, "**** 1111"));
        row(cards).findViewById(R.id.saved_card_edit).performClick();
        // The edit of the card ending 1111 is cancelled without saving, and a second card is then
        // added on a fresh sheet.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        addOnSheet(settings, "5555555555554444");
        Member.await(() -> listed(cards, "**** 4444"));
        for (SavedCreditCardResponsePaymentMethod card : AppUtil.sPxAPI.getSavedCardDetails(app)) {
            // The assertion message is the last four digits: only the card ending 1111 may be the
            // pay-by-mobile default, so the new card ending 4444 must report false.
            assertEquals(card.getLastFour(), "1111".equals(card.getLastFour()), card.getPayByMobileDefault());
        }
    }

    private static android.view.View row(RecyclerView cards) {
        // A fresh holder is created and bound outside the layout, so its views show position 0's
        // current data even if the list has not been laid out.
        RecyclerView.ViewHolder row = cards.getAdapter().createViewHolder(cards, cards.getAdapter().getItemViewType(0));
        cards.getAdapter().bindViewHolder(row, 0);
        return row.itemView;
    }

    @Test
    public void aCardNumberTheServerRefusesIsFlaggedUnderTheNumber() throws Exception {
        int saved = AppUtil.sPxAPI.getSavedCardDetails(app).size();
        // Each pair is a number and the exact text expected under the number field, with a leading
        // space: 20 digits give " is too long" and 7 digits give " is too short".
        for (String[] refused : new String[][]{{"41111111111111111111", " is too long"}, {"4111111", " is too short"}}) {
            addCard(refused[0]);
            TextView numberError = sheet.findViewById(R.id.cardNumberTextView);
            Member.await(() -> numberError.getText().length() > 0);
            assertEquals(refused[1], numberError.getText().toString());
            // Only the number is flagged, and the name's error label must stay hidden.
            assertFalse(sheet.findViewById(R.id.cardNameTextView).isShown());
        }
        // Neither refused number may have been saved, so the count must equal the one read before
        // the loop.
        assertEquals(saved, AppUtil.sPxAPI.getSavedCardDetails(app).size());
    }

    @Test
    public void eachCardNumberIsTypedAsTheSavedCardsNameIt() {
        CardSettingActivityDesign1 settings = Robolectric.buildActivity(CardSettingActivityDesign1.class,
                new Intent(app, CardSettingActivityDesign1.class).putExtra("title", "Cards").putExtra("from", "drawer")).setup().get();
        // getCardTyp also takes an ImageView, so a detached one is passed here.
        ImageView icon = new ImageView(settings);
        String[][] cards = {{"4111111111111111", "VISA"}, {"378282246310005", "AMEX"}, {"6011111111111117", "DISCOVER"},
                {"30569309025904", "DINERS_CLUB"}, {"3530111333300000", "JCB"}};
        for (String[] card : cards) {
            assertEquals(card[1], AppUtil.getCardTyp(card[0], settings, icon));
        }
    }

    /**
     * Each position is bound in turn, and the method returns true at the first row whose
     * saved_card_number text equals the given masked number. An empty adapter gives false.
     */
    private static boolean listed(RecyclerView cards, String number) {
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = cards.getAdapter().createViewHolder(cards, cards.getAdapter().getItemViewType(i));
            cards.getAdapter().bindViewHolder(row, i);
            if (number.equals(((TextView) row.itemView.findViewById(R.id.saved_card_number)).getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
