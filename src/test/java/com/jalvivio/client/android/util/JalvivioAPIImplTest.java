/*
 * Runs the loyalty client end to end through the API object that JalvivioAPIFactory builds,
 * against an HTTP server StandInServer starts at a local base URL. Server state persists across
 * tests in a run, so tests that change data enrol a new member under a random username, and the
 * seeded member is mostly signed in to read or compare. Identities, tokens and fingerprints are
 * kept locally in PxDatabase through the Robolectric application context. Server failures reach
 * the caller as Px exception subclasses, whose field names, messages and codes the tests inspect.
 */
package com.jalvivio.client.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.CheckWithRewards;
import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.Coordinates;
import com.jalvivio.client.android.api.CreditCardPaymentMethod;
import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.EnrollmentConfigMultiSelectionField;
import com.jalvivio.client.android.api.GeoCodingCitySearchStatus;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.JalvivioAPIFactory;
import com.jalvivio.client.android.api.NeedSomethingItems;
import com.jalvivio.client.android.api.Program;
import com.jalvivio.client.android.api.Region;
import com.jalvivio.client.android.api.RegionDefinitions;
import com.jalvivio.client.android.api.SelectedItem;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.SurveyAnswers;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.api.TransactionHistory;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.api.exception.PxAlreadyCheckedInException;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxUniquenessException;
import com.jalvivio.client.android.database.PxDatabase;
import com.jalvivio.client.android.json.CheckWithRewardsJSON;
import com.jalvivio.client.android.json.CitySearchDataParser;
import com.jalvivio.client.android.json.MessageJSON;
import com.jalvivio.client.android.json.PBMMobilePaymentJSON;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.StandInServer;

/**
 * The loyalty jobs through JalvivioAPIImpl and RestClient against the loyalty stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JalvivioAPIImplTest {

    /**
     * The seeded member's printed card number, which the member sign-in tests expect back.
     */
    private static final String MEMBER_CARD = "6000100020003000";
    /**
     * Template name passed to the sign-in, enrolment and referral calls.
     */
    private static final String TEMPLATE = "standin";

    private Context context;

    @Before
    public void startServer() throws Exception {
        // Runs before every test. The application context is the one PxDatabase and the API calls
        // use for local storage.
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private static JalvivioAPI newApi() {
        // Each call gives a separate session, which is how the resume, SSO and token-refresh tests
        // hold two sessions for one card.
        return JalvivioAPIFactory.getInstance("Mid", StandInServer.BASE + "/loyalty/", "rest_version",
                "standin-client-id", "standin-client-secret", "standin-scope");
    }

    private static UserFields user(String username, String password) {
        UserFields fields = new UserFields();
        fields.setUsername(username);
        // The username doubles as the email.
        fields.setEmail(username);
        fields.setPassword(password);
        fields.setFirstName("Alex");
        return fields;
    }

    /** A new member, enrolled and signed in. */
    private JalvivioAPI enrol() throws Exception {
        JalvivioAPI api = newApi();
        // The random username keeps each enrolment unique, so repeated enrolments against the same
        // server state never hit the uniqueness check. The new member is left signed in on the
        // returned API.
        api.createAndRegister(context, user(UUID.randomUUID() + "@example.com", "secret1"), new AccountFields(),
                Collections.singletonList("email"), TEMPLATE);
        return api;
    }

    private static GuestAuthenticationFields login(String username, String password) {
        GuestAuthenticationFields fields = new GuestAuthenticationFields();
        fields.setUsername(username);
        fields.setPassword(password);
        return fields;
    }

    /**
     * Security code, type and expiry are fixed and only the number varies, which lets tests send
     * an invalid number.
     */
    private static CreditCardPaymentMethod visa(String number) {
        CreditCardPaymentMethod card = new CreditCardPaymentMethod();
        card.setCardNumber(number);
        card.setCardSecurityCode("123");
        card.setCardHolderName("Alex");
        card.setCardType("VISA");
        card.setExpirationMonth(12L);
        card.setExpirationYear(2030L);
        return card;
    }

    @Test
    public void signsInWithUsernameAndPasswordAndSavesTheDefaultCard() throws Exception {
        JalvivioAPI api = newApi();
        // Password sign-in returns the seeded account and leaves the API signed in. The same card
        // is also stored locally as the default.
        AccountInformation account = api.signIn(context, TEMPLATE, login("member@example.com", "secret1"));
        assertEquals(MEMBER_CARD, account.getPrimaryCard().getPrintedCardNumber());
        assertTrue(account.isRegistered());
        assertTrue(api.isSignedIn());
        assertEquals(MEMBER_CARD, api.getDefaultCardNumber(context));
    }

    @Test
    public void signingInAndKeepingTheIdentitySavesItsExpiry() throws Exception {
        // The trailing true keeps the identity, so PxDatabase is expected to hold it under the
        // member card with an expiry time.
        newApi().signIn(context, TEMPLATE, login("member@example.com", "secret1"), true);
        PxDatabase db = new PxDatabase(context);
        assertNotNull(db.getIdentity(null, MEMBER_CARD).expirationTime);
        db.close();
    }

    @Test
    public void resumesASavedCardWithItsRefreshToken() throws Exception {
        JalvivioAPI first = enrol();
        String card = first.getCardNumber();
        JalvivioAPI resumed = newApi();
        // A fresh API resumes from the saved card alone, through the refresh token stored at
        // enrolment. It must obtain its own access token, different from the first session's.
        AccountInformation account = resumed.signInWithExistingCard(context, card);
        assertEquals(card, account.getPrimaryCard().getPrintedCardNumber());
        assertTrue(resumed.isCardSaved(context, card));
        assertNotEquals(first.getTokenInfo().getAccessToken(), resumed.getTokenInfo().getAccessToken());
    }

    @Test
    public void singleSignOnTokenComesFromTheStoredSsoRefreshToken() throws Exception {
        JalvivioAPI api = newApi();
        api.signIn(context, TEMPLATE, login("member@example.com", "secret1"));
        TokenInfo sso = api.signInSSO(context, TEMPLATE, login("member@example.com", "secret1"), "partner", "partner-secret",
                "user_read account_read");
        // ssoAccessToken trades the SSO refresh token stored for the card, so it yields a new
        // access token rather than the one signInSSO returned.
        String accessToken = api.ssoAccessToken(context, MEMBER_CARD, "partner", "partner-secret");
        assertNotNull(accessToken);
        assertNotEquals(sso.getAccessToken(), accessToken);
    }

    @Test
    public void orderingSignOnUsesTheThirdPartyGrant() throws Exception {
        JalvivioAPI api = enrol();
        api.requestAuthGrant(context, "olo-client", null);
        String first = api.oloSSOAccessToken(context, "olo-client", "olo-secret", "http://127.0.0.1/cb", "ctc");
        // the next sign-on trades the refresh token kept from the first; both give the member's own ordering token
        String second = api.oloSSOAccessToken(context, "olo-client", "olo-secret", "http://127.0.0.1/cb", "ctc");
        // The server issues the ordering token as "member-" plus the card number. Two equal tokens
        // therefore show that both sign-ons, the second trading the kept refresh token, resolved
        // to the same member.
        assertEquals("member-" + api.getCardNumber(), first);
        assertEquals(first, second);
    }

    @Test
    public void enrolsFromTheServerFormAndRejectsATakenEmail() throws Exception {
        JalvivioAPI api = newApi();
        EnrollmentConfig config = api.getEnrollmentConfig(context, TEMPLATE);
        // The server's enrolment form has a multi-select field at index 4, so config parsing must
        // build that subtype there.
        assertTrue(config.getConfig()[4] instanceof EnrollmentConfigMultiSelectionField);
        String email = UUID.randomUUID() + "@example.com";
        String card = api.createAndRegister(context, user(email, "secret1"), new AccountFields(),
                Collections.singletonList("email"), TEMPLATE);
        // createAndRegister also signs the member in, since getAccountInformation works straight
        // after it.
        assertEquals(card, api.getAccountInformation(context).getPrimaryCard().getPrintedCardNumber());
        try {
            // Registering the same email again from a new session fails with PxUniquenessException
            // naming the email field.
            newApi().createAndRegister(context, user(email, "secret2"), new AccountFields(),
                    Collections.singletonList("email"), TEMPLATE);
            fail();
        } catch (PxUniquenessException e) {
            assertEquals("email", e.getField());
        }
    }

    @Test
    public void editsTheProfile() throws Exception {
        JalvivioAPI api = enrol();
        UserFields changed = new UserFields();
        changed.setFirstName("Robin");
        // Only the first name is set on the changed fields. It must read back through
        // getUserInformation for the token's username.
        api.editAccount(context, changed, new AccountFields(), null);
        String username = api.getTokenInfo().getUsername();
        assertEquals("Robin", api.getUserInformation(context, username).getFields().getFirstName());
        // sendVerificationEmail returns the username it sent to.
        assertEquals(username, api.sendVerificationEmail(context, username));
    }

    @Test
    public void resetsThePasswordAfterTheHintQuestion() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        UserFields fields = user(email, "secret1");
        fields.setPasswordHintQuestion("Pet?");
        fields.setPasswordHintAnswer("cat");
        newApi().createAndRegister(context, fields, new AccountFields(), null, TEMPLATE);
        try {
            // With no answer the reset fails, and the exception message carries the hint question.
            newApi().resetPassword(context, null, email, null, null);
            fail();
        } catch (PxException e) {
            assertEquals("Pet?", e.getMessage());
        }
        // With the matching answer the reset succeeds and returns the account's email.
        assertEquals(email, newApi().resetPassword(context, null, email, null, "cat").getEmail());
        try {
            // After the reset the old password fails with invalid_credentials.
            newApi().signIn(context, TEMPLATE, login(email, "secret1"));
            fail();
        } catch (PxException e) {
            assertEquals("invalid_credentials", e.getMessage());
        }
    }

    @Test
    public void readsBalancesWithCardAndRegistrationCode() throws Exception {
        // The card number plus its registration code read the account without a sign-in.
        AccountInformation account = newApi().getAccountInformationWithCardAuth(context, "1234", MEMBER_CARD);
        assertEquals(MEMBER_CARD, account.getPrimaryCard().getPrintedCardNumber());
        // the member's own signed-in view of the card: other tests may have reloaded it since the seed
        JalvivioAPI member = newApi();
        member.signIn(context, TEMPLATE, login("member@example.com", "secret1"));
        AccountInformation held = member.getAccountInformation(context);
        // BigDecimal.equals also compares scale, so 25 and 25.00 would differ; compareTo returning
        // 0 compares the values only.
        assertEquals(0, account.getStoredValueBalance().getBalance().compareTo(held.getStoredValueBalance().getBalance()));
        assertEquals(Long.valueOf(1), account.getPointBalances().get(0).getWalletCode());
    }

    @Test
    public void listsTheTransactionHistory() throws Exception {
        // A new member's first transaction is the welcome bonus accruing 100, and two wallets are
        // reported.
        TransactionHistory history = enrol().getTransactionHistory(context, "2020-01-01");
        assertEquals("Welcome bonus", history.getTransactions().get(0).getTransactionType());
        assertEquals("100", history.getTransactions().get(0).getTransactionsList().get(0).getAccrued());
        assertEquals(2, history.getWalletInfo().size());
    }

    @Test
    public void checksInAndReusesTheCodeWhenAlreadyCheckedIn() throws Exception {
        JalvivioAPI api = enrol();
        Store store = api.getStoresByCodeNumber(context, "1003");
        CheckinReply reply = api.checkIn(context, store);
        // While the check-in is open, getOneCheckinCode returns the same short card number.
        assertEquals(reply.getShortCardNumber(), api.getOneCheckinCode(context, "1003").getShortCardNumber());
        try {
            // A second check-in at the same store fails, and the exception carries the existing
            // short code for reuse.
            api.checkIn(context, store);
            fail();
        } catch (PxAlreadyCheckedInException e) {
            assertEquals(reply.getShortCardNumber(), e.getShortCardNumber());
        }
    }

    @Test
    public void findsStoresNearAPlaceAPostalCodeAStateAndACity() throws Exception {
        JalvivioAPI api = newApi();
        List<Store> near = api.nearbyLocations(context, 40.7128, -74.0060, 5.0, 10L, null);
        assertEquals("Downtown", near.get(0).getName());
        assertEquals("Brooklyn", api.nearbyLocationsForPostalCode(context, "11201", 1.0, 10L, null).get(0).getName());
        assertEquals("Jersey City", api.locationsForStateProvince(context, 10L, "NJ", "US").get(0).getName());
        String geocode = api.getCitySearch(context, "Brooklyn", "standin-key");
        // The city search returns raw geocode text, which CitySearchDataParser turns into a
        // location.
        assertEquals(40.6782, new CitySearchDataParser(context).getCityLocation(geocode).getCityLocation().getLatitude(), 1e-4);
    }

    @Test
    public void aCitySearchStatusIsPassedWithItsLocation() throws Exception {
        String geocode = newApi().getCitySearch(context, "Brooklyn", "standin-key");
        // The parsed status is serialized and read back, so GeoCodingCitySearchStatus and its
        // location must both be Serializable, and status and coordinates must survive the trip.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new CitySearchDataParser(context).getCityLocation(geocode));
        GeoCodingCitySearchStatus read = (GeoCodingCitySearchStatus) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("OK", read.getCitySearchStatus());
        assertEquals(40.6782, read.getCityLocation().getLatitude(), 1e-4);
        assertEquals(-73.9442, read.getCityLocation().getLongitude(), 1e-4);
    }

    @Test
    public void paysAnOpenCheckByPhone() throws Exception {
        JalvivioAPI api = enrol();
        CheckinReply checkin = api.checkIn(context, api.getStoresByCodeNumber(context, "1001"));
        String shortCode = checkin.getShortCardNumber();
        // The open check is fetched by the short code that check-in returned, together with the
        // store code.
        CheckWithRewards open = CheckWithRewardsJSON.fromJSON(api.getOpenCheckWithAvailableRewardsBranded(context, shortCode, "1001"));
        double total = Double.parseDouble(open.getCheck().getTotals().getCheckTotal());
        // Pays the full total parsed from the open check with a valid card number.
        JSONObject paid = api.payCheck(context, shortCode, open.getCheck().getHeaderInfo().getNumber(), "1001", visa("4111111111111111"),
                total, 2.0);
        assertEquals("success", paid.getString("result"));
        // The returned mobile payment code links the payment to the completed orders, to the
        // closed check whose tender total equals the check total, and to the receipt request.
        String code = paid.getString("mobilePaymentCode");
        assertEquals(code, PBMMobilePaymentJSON.fromJSON(api.getCompletedOrders(context)).get(0).getCode());
        assertEquals(open.getCheck().getTotals().getCheckTotal(), api.getClosedCheckDetails(context, code).getTotals().getTenderTotal());
        assertEquals("success", api.requestEmailReceipt(context, code, "me@example.com", "EMAIL").getString("result"));
    }

    @Test
    public void readsTheOrderableCategoriesWithTheirCodes() throws Exception {
        JalvivioAPI api = enrol();
        String shortCode = api.checkIn(context, api.getStoresByCodeNumber(context, "1001")).getShortCardNumber();
        // Order items need the check-in short code and the store code, and the first category is
        // DRINKS.
        NeedSomethingItems drinks = api.getOrderItems(context, TEMPLATE, shortCode, "1001").get(0);
        assertEquals("DRINKS", drinks.getCategoryId());
        assertEquals("Drinks", drinks.getName());
    }

    @Test
    public void rechargesAndKeepsSavedCards() throws Exception {
        JalvivioAPI api = enrol();
        Address2 address = new Address2();
        address.setStreet("1 Main St");
        api.recharge(context, 25.0, visa("4111111111111111"), address);
        // A recharge of 25 on a new member makes the stored value exactly 25.
        assertEquals(0, api.getAccountInformation(context).getStoredValueBalance().getBalance().compareTo(new java.math.BigDecimal("25")));
        api.addPaymentDetails(context, "save", null, null, visa("5500000000000004"), address, true, false, "Work");
        // The saved card is reported by its last four digits.
        assertEquals("0004", api.getSavedCardDetails(context).get(0).getLastFour());
        try {
            // A two-digit card number fails validation under the paymentMethod/cardNumber path.
            api.recharge(context, 10.0, visa("12"), address);
            fail();
        } catch (PxInvalidInputsException e) {
            assertTrue(e.getErrorsByField().containsKey("paymentMethod/cardNumber"));
        }
    }

    @Test
    public void redeemsPointsForAnOnCardReward() throws Exception {
        JalvivioAPI api = enrol();
        Program program = api.getSaleConfigForAccount(context, StandInServer.BASE + "/loyalty/web/");
        assertEquals("R5", program.getItemConfig().get(0).getCode());
        // Redeeming the first item once spends the new member's points to zero and adds a reward
        // balance in wallet 3.
        api.executeSaleForAccount(context, null, program.getItemConfig().get(0), 1, 1, 1, "100", null, null);
        AccountInformation account = api.getAccountInformation(context);
        assertEquals(0, account.getPointBalances().get(0).getBalance().signum());
        assertEquals(Long.valueOf(3), account.getRewardBalances().get(0).getWalletCode());
    }

    @Test
    public void readsAndDeletesInboxMessages() throws Exception {
        JalvivioAPI api = enrol();
        String username = api.getTokenInfo().getUsername();
        JSONArray messages = api.getMyMessages(context, username).getJSONArray("messages");
        // MessageJSON pulls each message's numeric code, which the update, read and delete calls
        // take.
        long code = MessageJSON.fromJSON(messages.getJSONObject(0)).getCode();
        api.updateMessages(context, String.valueOf(code), 0);
        // After updateMessages with 0 the unread count is 1, and marking the message read brings
        // it back to 0.
        assertEquals(1, api.getUnreadMessageCount(context));
        api.setMessageAsRead(context, String.valueOf(code));
        assertEquals(0, api.getUnreadMessageCount(context));
        api.deleteMessage(context, username, code);
        // Once deleted, the inbox list is empty.
        assertEquals(0, api.getMyMessages(context, username).getJSONArray("messages").length());
    }

    @Test
    public void answersASurvey() throws Exception {
        JalvivioAPI api = enrol();
        SurveyDetails survey = api.getSurveyDetails(context, "501");
        assertEquals(2, survey.getQuestions().size());
        SurveyAnswers answer = new SurveyAnswers();
        answer.setQuestionCode(survey.getQuestions().get(0).getCode());
        SelectedItem item = new SelectedItem();
        // The answer picks the third item of the first question, with value 3.
        item.setCode(survey.getQuestions().get(0).getItems().get(2).getCode());
        item.setValue("3");
        answer.setSelectedItems(Collections.singletonList(item));
        assertEquals("success", api.submitSurvey(context, "501", Collections.singletonList(answer)).getString("result"));
    }

    @Test
    public void refersFriends() throws Exception {
        JalvivioAPI api = enrol();
        // The referral code starts with REF.
        assertTrue(api.referral(context).getString("code").startsWith("REF"));
        String username = api.getTokenInfo().getUsername();
        assertEquals("success", api.addreferral(context, username, Arrays.asList("a@example.com"), "Join", TEMPLATE).getString("result"));
        try {
            // An invalid address is rejected under the addReferrals/emails path.
            api.addreferral(context, username, Arrays.asList("not-an-email"), "Join", TEMPLATE);
            fail();
        } catch (PxInvalidInputsException e) {
            assertTrue(e.getErrorsByField().containsKey("addReferrals/emails"));
        }
    }

    @Test
    public void reportsAGeofenceEntryAndGetsTheStoreMessage() throws Exception {
        JalvivioAPI api = enrol();
        RegionDefinitions definitions = api.getRegionDefinitions(context);
        assertEquals("1001", definitions.getGeoRegions().get(0).getStoreCode());
        Region region = new Region();
        region.setRegionType("storeCode");
        region.setStoreCode("1001");
        Coordinates coordinates = definitions.getGeoRegions().get(0).getCoordinates();
        // The definitions carry their own access token and the geofence coordinates. An ENTER
        // event for store 1001 returns that store's welcome message.
        String message = api.regionEvent(context, definitions.getRegionEventAccessToken(), coordinates, "ENTER", region, api.getCardNumber());
        assertEquals("Welcome to Downtown", message);
    }

    @Test
    public void keepsLocalIdentitiesDefaultCardAndFingerprint() throws Exception {
        JalvivioAPI api = enrol();
        String card = api.getCardNumber();
        api.updateDefaultIdentity(context);
        // updateDefaultIdentity makes the current card the default, so its position in the saved
        // cards equals the default index.
        assertEquals(api.getSavedCards(context).indexOf(card), api.getDefaultCardIndex(context));
        api.addFingerPrintAutheticate(context, api.getTokenInfo().getRefreshToken(), "device-1");
        assertEquals(card, api.getFingerprintAutheticate(context).getCardNum());
        api.deleteFingerprint(context, api.getTokenInfo().getRefreshToken());
        // The fingerprint entry stored with the refresh token maps back to the card. Deleting it
        // with the same token makes the lookup return null.
        assertEquals(null, api.getFingerprintAutheticate(context));
        api.deleteIdentity(context, card);
        // Deleting the identity removes the card from the saved cards.
        assertFalse(api.isCardSaved(context, card));
    }

    @Test
    public void refreshesARejectedTokenAndRetriesOnce() throws Exception {
        JalvivioAPI first = enrol();
        String card = first.getCardNumber();
        String rejected = first.getTokenInfo().getAccessToken();
        // Signing in again elsewhere spends the refresh token, which ends the first session's token.
        newApi().signInWithExistingCard(context, card);
        first.recharge(context, 5.0, visa("4111111111111111"), null);
        assertNotEquals(rejected, first.getTokenInfo().getAccessToken());
        // The recharge first meets the rejected token, then the client refreshes it and retries.
        // The new access token and a balance of exactly 5 show the recharge went through once.
        assertEquals(0, first.getAccountInformation(context).getStoredValueBalance().getBalance().compareTo(new java.math.BigDecimal("5")));
    }

    @Test
    public void mapsTokenEndpointErrorsToExceptions() throws Exception {
        try {
            // A null password fails as invalid input on fields/password.
            newApi().signIn(context, TEMPLATE, login("member@example.com", null));
            fail();
        } catch (PxInvalidInputsException e) {
            assertTrue(e.getErrorsByField().containsKey("fields/password"));
        }
        GuestAuthenticationFields cardOnly = new GuestAuthenticationFields();
        cardOnly.setPrintedCardNumber(MEMBER_CARD);
        try {
            // A card number alone is not enough. The exception lists the accepted methods, and the
            // first method's second required field is registrationCode.
            newApi().signIn(context, TEMPLATE, cardOnly);
            fail();
        } catch (PxInsufficientAuthInfoException e) {
            assertEquals("registrationCode", e.getAuthenticationMethods().get(0).getRequiredFields().get(1));
        }
        try {
            // A wrong registration code surfaces the server's error text as the message.
            newApi().getAccountInformationWithCardAuth(context, "0000", MEMBER_CARD);
            fail();
        } catch (PxException e) {
            assertEquals("The card number or registration code is not valid", e.getMessage());
        }
    }
}
